/*
 * Robolectric tests that drive TwitterActivity and check what it hands its WebView, as
 * Robolectric's shadow records it. One test reaches the activity through MainActivity's pager and
 * toolbar menu, then checks the loaded page, a pull-to-refresh reload, the scroll-to-top button
 * and how tapped links go to other apps. The other two tests build the activity straight from an
 * intent that carries a stream name and an account extra. All tests share the static
 * AppConfig.themeMode.
 */
package com.belvito.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.belvito.AppRunner;
import com.belvito.MainActivity;
import com.belvito.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

import api.AppConfig;

/** The Twitter stream screen, from the toolbar's "filter" item on a league page. */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

    /**
     * Page 1 is selected without smooth scrolling so it is current at once. After
     * AppRunner.idle(), the toolbar's filter item goes to MainActivity, and the activity it
     * started is returned, which the test expects to be titled with that page's league.
     */
    private static TwitterActivity fromLeaguePage() {
        MainActivity main = AppRunner.startMain();
        ((ViewPager2) main.findViewById(R.id.pager)).setCurrentItem(1, false); // Serie A
        AppRunner.idle();
        main.onOptionsItemSelected(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.filter));
        return AppRunner.startNext(main);
    }

    /**
     * SwipeRefreshLayout has a setter for its refresh listener but no getter, so the private field
     * mListener is read by reflection. If the field is missing, the ReflectiveOperationException
     * becomes an AssertionError and the test fails.
     */
    private static SwipeRefreshLayout.OnRefreshListener refreshListenerOf(SwipeRefreshLayout swipe) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            return (SwipeRefreshLayout.OnRefreshListener) listener.get(swipe);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Robolectric records each loadDataWithBaseURL call as a new object, so comparing two results
     * by identity tells whether the page was loaded again.
     */
    private static ShadowWebView.LoadDataWithBaseURL page(TwitterActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.twitter_web_view)).getLastLoadDataWithBaseURL();
    }

    @Test
    public void leagueStreamIsLoadedRefreshedScrolledAndOpensLinks() {
        TwitterActivity a = fromLeaguePage();
        assertEquals("Serie A", a.getSupportActionBar().getTitle().toString());
        ShadowWebView.LoadDataWithBaseURL loaded = page(a);
        assertEquals("https://twitter.com", loaded.baseUrl);
        assertTrue(loaded.data.contains("data-theme=\"light\" href=\"https://twitter.com/SerieA\""));
        assertTrue(loaded.data.contains("platform.twitter.com/widgets.js"));

        // pull to refresh: the layout's refresh listener runs and the page is loaded again
        SwipeRefreshLayout swipe = a.findViewById(R.id.swiperefresh_lista_twitter);
        // The listener is called directly, in place of a swipe gesture; the reload must give a new
        // record with the very same HTML.
        refreshListenerOf(swipe).onRefresh();
        assertTrue(loaded != page(a));
        assertEquals(loaded.data, page(a).data);

        // a page taller than the screen scrolled down shows the button, which scrolls back up
        WebView web = a.findViewById(R.id.twitter_web_view);
        // The WebView is forced to 3000 pixels and the scroll view is measured and laid out by
        // hand at 320 by 400, so it can scroll down to 500.
        web.setMinimumHeight(3000);
        NestedScrollView scroll = a.findViewById(R.id.scroll_lista_twitter);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 320, 400);
        View top = a.findViewById(R.id.vai_cima_twitter);
        scroll.scrollTo(0, 50);
        // The button stays hidden at 50 and shows at 500, so the activity's threshold lies between
        // those offsets.
        assertEquals(View.GONE, top.getVisibility());
        scroll.scrollTo(0, 500);
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        assertEquals(0, scroll.getScrollY());
        assertEquals(View.GONE, top.getVisibility());

        // a link: no app can open it, then a browser can
        String link = "https://twitter.com/SerieA/status/1";
        // The client returns true, so the WebView never follows the link itself; with no activity
        // able to handle it, a toast is shown instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals("Nessuna app disponibile per aprire il link", ShadowToast.getTextOfLatestToast());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Robolectric's package manager now resolves a view intent for this very link to the fake
        // browser, so the second tap starts an activity carrying the link.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(view, browser);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(view.getData(), shadowOf(a).getNextStartedActivity().getData());
    }

    @Test
    public void darkThemeAndNewsListAccounts() {
        AppRunner.startApp();
        // Dark mode must be set before the activity is built, and it is reset before the
        // assertions so that a failing assertion does not leave it on for later tests.
        AppConfig.themeMode = 1;
        Intent intent = new Intent().putExtra("DATI_NOME_FLUSSO", "Notizie").putExtra("DATI_ACCOUNT_TWITTER", "notizie-serie-a");
        TwitterActivity a = Robolectric.buildActivity(TwitterActivity.class, intent).setup().get();
        AppConfig.themeMode = 0;
        String data = page(a).data;
        assertTrue(data.contains("data-theme=\"dark\" href=\"https://twitter.com/example_team/lists/notizie-serie-a\""));
        assertTrue(data.contains("background-color:#000000"));
    }

    @Test
    public void missingAccountShowsItsTextAndHidesThePage() {
        // as a team message without an account opens it (MainActivity passes the null "acc" on)
        AppRunner.startApp();
        // The cast picks the putExtra(String, String) overload, which a bare null would leave
        // ambiguous.
        Intent intent = new Intent().putExtra("DATI_NOME_FLUSSO", "Bari").putExtra("DATI_ACCOUNT_TWITTER", (String) null);
        TwitterActivity a = Robolectric.buildActivity(TwitterActivity.class, intent).setup().get();
        assertEquals("Nessun account Twitter disponibile", ((TextView) a.findViewById(R.id.twitter_lista_messaggio)).getText().toString());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.twitter_web_view).getVisibility());
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.swiperefresh_lista_twitter)).isRefreshing());
    }
}
