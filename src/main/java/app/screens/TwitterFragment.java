/*
 * Shows a Twitter timeline for one account by loading a small generated HTML page with the Twitter
 * widget script into a WebView inside a pull-to-refresh scroll view. newInstance stores the
 * account in the arguments; onCreateView reads it, configures the WebView and wires the refresh,
 * scroll and scroll-to-top listeners; onViewCreated makes the first loadContents call.
 * loadContents builds the page once into cache_html and loads that same page on every later
 * refresh. The refresh spinner stops when the page finishes loading, or at once when there is no
 * account to show.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvito.R;

import api.AppConfig;

public class TwitterFragment extends Fragment {

    private TextView messageView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Assigned near the end of onCreateView; the scroll listener shows or hides it and its own
     * click handler hides it after scrolling to the top.
     */
    private ImageButton scrollTopButton = null;
    private NestedScrollView scrollView;
    private WebView webView;
    /**
     * Empty by default; a null or empty account shows an error message instead of the timeline.
     */
    private String account = "";
    /**
     * Generated page, built on the first successful load; the account and theme are applied only
     * when it is built, and later refreshes reuse it unchanged.
     */
    private String cache_html = null;

    private void loadContents() {

        swipeRefresh.setRefreshing(true);

        if (cache_html == null) {
            // Nothing is cached on this path, so the next refresh checks the account again.
            if (account == null || account.isEmpty()) {
                messageView.setText(R.string.errore_twitter_mancante);
                webView.setVisibility(View.INVISIBLE);

                swipeRefresh.setRefreshing(false);
                return;
            }

            String thema = "light";
            String colore_sfondo = "#FFFFFF";

            // themeMode 1 selects the dark widget theme on a black page; any other value keeps the
            // light theme on white.
            if (AppConfig.themeMode == 1) {
                thema = "dark";
                colore_sfondo = "#000000";
            }

            // accounts prefixed with "notizie-" are shown as a list timeline
            if (account.startsWith("notizie-")) {

                // Both templates put the account into the link target and its text and set the
                // body colour and widget theme; only the link path differs.
                cache_html = "<html><body style=\"background-color:[WEB_COLORE_SFONDO];\"><a class=\"twitter-timeline\" data-dnt=\"true\" data-theme=\"[WEB_THEMA]\" href=\"https://twitter.com/example_team/lists/[TWITTER_UTENTE]\">[TWITTER_NOME]</a><script async src=\"https://platform.twitter.com/widgets.js\" charset=\"utf-8\"></script></body></html>".replace("[TWITTER_UTENTE]", account).replace("[TWITTER_NOME]", account).replace("[WEB_COLORE_SFONDO]", colore_sfondo).replace("[WEB_THEMA]", thema);

            } else {
                cache_html = "<html><body style=\"background-color:[WEB_COLORE_SFONDO];\"><a class=\"twitter-timeline\" data-dnt=\"true\" data-theme=\"[WEB_THEMA]\" href=\"https://twitter.com/[TWITTER_UTENTE]\">[TWITTER_NOME]</a><script async src=\"https://platform.twitter.com/widgets.js\" charset=\"utf-8\"></script></body></html>".replace("[TWITTER_UTENTE]", account).replace("[TWITTER_NOME]", account).replace("[WEB_COLORE_SFONDO]", colore_sfondo).replace("[WEB_THEMA]", thema);
            }
        }
        webView.setVisibility(View.VISIBLE);
        // Loaded with a Twitter base URL rather than as plain data, so the inline page and its
        // script run with that origin.
        webView.loadDataWithBaseURL("https://twitter.com", cache_html, "text/html", "UTF-8", null);
    }

    /**
     * The account is read back in onCreateView under the same key, with "" when the key is absent.
     */
    public static TwitterFragment newInstance(String account) {
        TwitterFragment myFragment = new TwitterFragment();

        Bundle args = new Bundle();
        args.putSerializable("DATI_S_ACCOUNT_TWITTER", account);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_lista_twitter, container, false);

        account = getArguments().getString("DATI_S_ACCOUNT_TWITTER", "");

        swipeRefresh = view.findViewById(R.id.swiperefresh_lista_twitter);
        messageView = view.findViewById(R.id.twitter_lista_messaggio);
        webView = view.findViewById(R.id.twitter_web_view);
        scrollView = view.findViewById(R.id.scroll_lista_twitter);

        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);
        // JavaScript and DOM storage are enabled because the timeline is drawn by the widget
        // script; without it the page would show only the plain link.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                swipeRefresh.setRefreshing(false);
            }

            // Every navigation from the page, such as a tapped tweet link, is handed to another
            // app through ACTION_VIEW. Returning true keeps the WebView on the timeline in all
            // cases, and a toast appears when no app can open the link or the fragment has no
            // activity.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {// Otherwise allow the OS to handle it

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Context eContext = getActivity();
                if (eContext != null) {
                    if (intent.resolveActivity(eContext.getPackageManager()) != null) {
                        startActivity(intent);
                        return true;
                    }
                }

                Toast.makeText(getContext(), getString(R.string.errore_browser_generico), Toast.LENGTH_SHORT).show();

                return true;
            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // The scroll-to-top button appears once the content is scrolled more than 70
                // pixels down and hides again above that.
                if (scrollY > 70) {
                    scrollTopButton.setVisibility(View.VISIBLE);
                } else {
                    scrollTopButton.setVisibility(View.GONE);
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the cached page, or repeats the account check if nothing was
                // cached.
                loadContents();
            }
        });

        //TOP
        scrollTopButton = view.findViewById(R.id.vai_cima_twitter);
        // The click handler is set only if the layout contains the button.
        if (scrollTopButton != null) {
            scrollTopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (scrollView != null) {
                        scrollView.scrollTo(0, 0);
                        scrollTopButton.setVisibility(View.GONE);
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first load runs only after onCreateView has found the views and set up the WebView.
        loadContents();
    }
}
