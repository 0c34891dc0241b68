/*
 * Runs the app's main screen: a tab pager with one page per enabled league, a date picker and a
 * floating option menu for the current page, a search box, a side drawer and an ad banner.
 * onCreate wires the views and calls loadLeagues, which either reuses leagues already in
 * LeagueRepository or starts a LeagueLoadTask. onLeaguesLoaded fills LeagueRepository.cache with
 * the enabled leagues, and initPager builds the adapter and tabs from that cache, so a tab
 * position is also a cache index. Pages are driven through ChampionshipTab calls and the local
 * broadcasts TAG_REFRESH and TAG_RICERCA. Static fields such as searchQuery, bannerLoaded and
 * filterItem keep their values across instances in the same process.
 */
package com.belvito;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.belvito.dettaglio.ActivityDettaglio;
import com.belvito.impostazioni.ImpostazioniActivity;
import com.belvito.impostazioni.ImpostazioniSquadraPreferitaActivity;
import com.belvito.ricerca.RicercaActivity;
import com.belvito.squadra.ActivitySquadra;
import com.belvito.twitter.TwitterActivity;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import api.AppConfig;
import api.PrefKeys;
import api.PushSettingsFragment;

import app.ads.BannerController;
import app.league.Team;
import app.league.League;
import app.league.LeagueLoadTask;
import app.league.LeagueRepository;
import app.league.Match;
import app.notify.MatchNotificationManager;
import app.notify.NotificationChannels;
import app.results.ChampionshipTab;
import app.util.DateFormats;
import app.util.FullscreenHelper;
import app.util.ImageFileCache;
import app.util.ReviewPrompter;

import ui.ChampionshipDialog;
import ui.ChampionshipPagerAdapter;
import ui.PairListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

/**
 * Besides running its own lifecycle, the activity is the callback target for the drawer menu, the
 * search box and the date picker dialog. It also receives tab badge updates through notifyPair and
 * the banner's load results through onBannerLoaded and onBannerFailed.
 */
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        SearchView.OnQueryTextListener,
        DatePickerDialog.OnDateSetListener,
        PairListener,
        BannerController.BannerHost {

    //tabLayout: la barra di tab
    private TabLayout tabLayout;

    //progressBar: la barra di avanzamento durante l'inizializzazione iniziale
    private ProgressBar progressBar;

    //emptyLayout: il layout da mostrare in caso di problemi col caricamento dei campionati
    private LinearLayout emptyLayout;

    //viewPager: il ViewPager con le varie tab dinamiche
    private ViewPager2 viewPager;

    //pagerAdapter: l'Adapter del ViewPager per le varie tab dinamiche
    private ChampionshipPagerAdapter pagerAdapter;

    //tabLayoutMediator: lega le tab al ViewPager, staccato quando il pager viene ricostruito
    private TabLayoutMediator tabLayoutMediator;

    //impostato a true al caricamento del banner, azzerato se il banner non viene caricato
    public static boolean bannerLoaded = false;

    /**
     * Created in onCreate before the leagues are loaded and held statically, so other code can
     * reach it as MainActivity.imageCache; each onCreate replaces it with a new instance.
     */
    public static ImageFileCache imageCache;

    //listener che controlla le variazioni sul ViewPager
    private ViewPager2.OnPageChangeCallback pageListener = null;

    //adBanner: la classe che si occupa della gestione della visualizzazione del banner
    private BannerController adBanner = null;

    //container di adBanner
    private FrameLayout adContainer = null;
    
    //representa si hemos pasado por las preferencias, re-muestra el banner
    private boolean returningFromSettings = false;
    
    // Preferencias generales de la aplicacion
    public SharedPreferences prefs = null;

    //teamItem: la voce del menu laterale per la squadra preferita
    private MenuItem teamItem;

    //filterItem: la voce del menu per il flusso Twitter del campionato corrente
    private static MenuItem filterItem;

    //searchView: la casella di ricerca
    private SearchView searchView;

    //searchQuery: il testo della ricerca corrente
    public static String searchQuery = "";

    //titleView: il titolo mostrato nella prima pagina
    private TextView titleView;

    //spinner: la tendina per la selezione della stagione del campionato corrente
    private AppCompatSpinner spinner;

    //Indicazione se il cambiamento dello spinner è stato effettuato tramite codice o dall'utente
    private boolean suppressSpinner = true;

    //Indicazione se al caricamento dell'app avvenuto correttamente, si debba andare alla pagina predefinita o meno
    private boolean pageSwitchAllowed = true;

    //drawerLayout: il menu laterale estraibile
    private DrawerLayout drawerLayout = null;

    //dateFab: il FAB per la scelta della data, menuFab: il FAB che apre il Fab Menu
    private FloatingActionButton dateFab, menuFab;

    //selectedDate: la data scelta dall'utente con il DatePicker (se presente)
    public Calendar selectedDate = null;

    //menuOverlay: il layer semitrasparente per lo sfondo del menu attivo
    private ConstraintLayout menuOverlay;

    //fabMenuOpen: indica se il Fab Menu è aperto
    private boolean fabMenuOpen = false;

    //optionLayoutA: la prima voce del Fab Menu, nascosta nelle pagine live
    private LinearLayout optionLayoutA;

    //optionLayoutB: la seconda voce del Fab Menu, nascosta nelle pagine live
    private LinearLayout optionLayoutB;

    //showAnimation: l'animazione per rendere visibile il Fab Menu
    private Animation showAnimation;

    //hideAnimation: l'animazione per rendere l'overlay del Fab Menu invisibile di nuovo
    private Animation hideAnimation;

    /**
     * Rebuilds the pager from LeagueRepository.cache. Pending notification extras in the launch
     * intent are handled first, with no refresh broadcast, and then a fresh
     * ChampionshipPagerAdapter and TabLayoutMediator replace the old ones. It runs after a
     * successful league load, and again from onResume when LeagueRepository.loading is set.
     */
    private void initPager()
    {
        // The launch intent is checked here because the pager is only built after the leagues
        // load. handleIntent empties its extras, so a later rebuild does not open the same screen
        // twice.
        Intent i = getIntent();
        if(i!=null)handleIntent(i,false);

        // The previous adapter and mediator let go of the pager and tabs before new ones take them.
        if(pagerAdapter!=null)pagerAdapter.release();
        if(tabLayoutMediator!=null)tabLayoutMediator.detach();
        pagerAdapter = new ChampionshipPagerAdapter(this);

        pagerAdapter.clearFragments();
        pagerAdapter.register();

        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        // The mediator creates one tab per adapter item and asks configureTab for each label,
        // which reads LeagueRepository.cache at the tab's position.
        tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                configureTab(tab,position);
            }
        });
        tabLayoutMediator.attach();
    }

    /**
     * Dato il TAB e la sua posizione, mostra la data scelta o l'icona LIVE per la pagina live,
     * altrimenti il nome del campionato con la bandiera (se presente)
     * @param tab
     * @param position
     */
    private void configureTab(TabLayout.Tab tab, int position)
    {
        //lo stile LIVE non necessita della bandiera
        if(LeagueRepository.cache.get(position).live)
        {
            // A live page labels its tab with the date the user picked, so the tab shows which day
            // is on screen. With no date picked, the label is the red ball image.
            SpannableStringBuilder sp;
            if(selectedDate!=null)
            {
                sp = new SpannableStringBuilder(DateFormats.formatIsoDateLocal(selectedDate.getTime()));
            }
            else
            {
                // The two spaces give the ImageSpan a character to cover, and the span replaces
                // the first one. setBounds takes left, top, right and bottom, so the image runs
                // from 5,5 to tabB across and tabA down.
                sp = new SpannableStringBuilder("  ");
                try
                {
                    Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.redball);
                    drawable.setBounds(5, 5, getResources().getInteger(R.integer.tabB), getResources().getInteger(R.integer.tabA));
                    ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
                    sp.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                catch(Exception ex)
                {
                    // If the drawable cannot be loaded or sized, the failure is recorded and the
                    // tab falls back to the plain text LIVE.
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    sp = new SpannableStringBuilder("LIVE");
                }
            }
            tab.setText(sp);
        }
        else
        {
            // The two leading spaces leave the first character for the flag span and a gap before
            // the league name. With no flag, the name simply follows two spaces.
            SpannableStringBuilder sp = new SpannableStringBuilder("  " + LeagueRepository.cache.get(position).leagueName);
            // The flag is looked up by name as "b_" plus countryId in the package stored in
            // AppConfig.packageName, which onCreate sets to this app's package. getIdentifier
            // returns 0 when no such drawable exists, and the tab then shows the name only.
            int resId2 = getResources().getIdentifier("b_" + LeagueRepository.cache.get(position).countryId, "drawable", AppConfig.packageName);
            if (resId2 > 0)
            {
                Drawable drawable = AppCompatResources.getDrawable(this, resId2);
                if (drawable != null)
                {
                    // Same sizing as the live icon, but with the tabD and tabC integer resources
                    // as the right and bottom edges.
                    drawable.setBounds(5, 5, getResources().getInteger(R.integer.tabD), getResources().getInteger(R.integer.tabC));
                    ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
                    sp.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            tab.setText(sp);
        }
    }

    /**
     * Loads the show and hide animations and binds the four option rows. Each option closes the
     * menu first and then forwards to the ChampionshipTab at the pager's current item. Rows C and
     * D stay visible on every page, while openFabMenu hides A and B on live pages.
     */
    private void initFabMenu() {
        // load the animation
       showAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_menu_display);
       hideAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_menu_hide);
       // The overlay is set to GONE only when the hide animation ends, so it stays on screen while
       // it fades. closeFabMenu relies on this listener rather than hiding the overlay itself.
       hideAnimation.setAnimationListener(new Animation.AnimationListener() {
           @Override
           public void onAnimationStart(Animation animation) {}

           @Override
           public void onAnimationEnd(Animation animation) {menuOverlay.setVisibility(View.GONE);}

           @Override
           public void onAnimationRepeat(Animation animation) {}
       });

       optionLayoutA = findViewById(R.id.option_layout_a);
       optionLayoutB = findViewById(R.id.option_layout_b);
       LinearLayout optionLayoutC = findViewById(R.id.option_layout_c);
       LinearLayout optionLayoutD = findViewById(R.id.option_layout_d);
       menuFab = findViewById(R.id.menuFab);
       menuOverlay = findViewById(R.id.menuOverlay);

       // The same button toggles the menu, and fabMenuOpen decides whether a tap opens or closes
       // it.
       menuFab.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               if(fabMenuOpen)closeFabMenu();
               else openFabMenu();
           }
       });

        optionLayoutA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFabMenu();
                // The pagerAdapter check covers taps that arrive before the first league load has
                // built the pager.
                if(pagerAdapter!=null)pagerAdapter.getFragment(viewPager.getCurrentItem()).onFabOptionA();
            }
        });

        optionLayoutB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFabMenu();
                if(pagerAdapter!=null)pagerAdapter.getFragment(viewPager.getCurrentItem()).onFabOptionB();
            }
        });

        optionLayoutC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFabMenu();
                if(pagerAdapter!=null)pagerAdapter.getFragment(viewPager.getCurrentItem()).onFabOptionC();
            }
        });

        optionLayoutD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFabMenu();
                // Option D passes false to onFabOptionD; the other three options take no argument.
                if(pagerAdapter!=null)pagerAdapter.getFragment(viewPager.getCurrentItem()).onFabOptionD(false);
            }
        });
    }

    /**
     * Opens a DatePickerDialog at the date already chosen for the live page, or at today when none
     * is set. The activity itself is the dialog's listener, so the choice arrives in onDateSet.
     */
    private void initDateFab() {
        dateFab = findViewById(R.id.dateFab);
        dateFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFabMenu();
                // selectedDate is only read once the pager exists. Before that, or when it is null
                // (meaning today), the dialog opens on the current date.
                Calendar c = null;
                if(pagerAdapter!=null) c = MainActivity.this.getSelectedDate();
                if(c==null) c = Calendar.getInstance();
                // Calendar.MONTH is zero based, as DatePickerDialog expects, so it is passed
                // without adjustment.
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        MainActivity.this,
                        MainActivity.this,
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH)
                );
                datePickerDialog.show();
            }
        });
    }

    /**
     * Sends the local TAG_REFRESH broadcast, but only once the pager has been built.
     */
    private void sendRefreshBroadcast() {
        if(pagerAdapter!=null) LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("TAG_REFRESH"));
    }

    /**
     * Reads notification extras. A type of "text" opens TwitterActivity, any other non-empty type
     * opens the match detail screen, and a missing or empty type does nothing. executeRefresh is
     * true when the intent comes through onNewIntent and false when it comes from initPager.
     */
    private void handleIntent(Intent i,boolean executeRefresh)
    {
        //se l'activity è stata riaperta dalla cronologia, gli extra sono già stati gestiti
        int flags = i.getFlags();
        // The flags come from i, the intent being handled. A launch from recents skips the extras
        // entirely.
        if((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
        {
            return;
        }

        String tipo = i.getStringExtra("type");
        if(tipo!=null && !tipo.isEmpty())
        {
            if(tipo.equals("text"))
            {
                openTwitterFromIntent(i,executeRefresh);
            }
            else
            {
                openDettaglioFromIntent(i,executeRefresh);
            }

            //rimuovo subito gli extra dall'intent così non verranno gestiti di nuovo
            i.replaceExtras(new Bundle());
        }
    }

    /**
     * Builds a Match from the extras and opens ActivityDettaglio with it under dati_dettaglio. idp
     * and ids are required, and if either is missing the method returns without opening anything.
     * A requested refresh has already been sent by then.
     */
    private void openDettaglioFromIntent(Intent i,boolean executeRefresh)
    {
        if(executeRefresh)sendRefreshBroadcast();

        String idp = i.getStringExtra("idp");
        if(idp==null)return;

        String ids = i.getStringExtra("ids");
        if(ids==null)return;

        String sqcid = i.getStringExtra("sqcid");
        String sqtid = i.getStringExtra("sqtid");
        String sqc = i.getStringExtra("sqc");
        String sqt = i.getStringExtra("sqt");

        Match m = new Match();

        // idp is stored in round and ids in stadium, unchanged.
        m.round = idp;
        m.stadium = ids;

        // A team is filled only when both its id and its name extras are present. If either is
        // missing, homeTeam keeps whatever the new Match holds.
        if(sqcid!=null && sqc!= null)
        {
            // A Team is created only when the Match does not already have one.
            if(m.homeTeam==null)
            {
                m.homeTeam = new Team();
            }

            // The "id" extra is the team id and the plain extra its name.
            m.homeTeam.id = sqcid;
            m.homeTeam.name = sqc;
        }

        // Same rule for the away team: sqtid and sqt must both be present.
        if(sqtid!=null && sqt!= null)
        {
            if(m.awayTeam==null)
            {
                m.awayTeam = new Team();
            }

            m.awayTeam.id = sqtid;
            m.awayTeam.name = sqt;
        }

        Intent dett = new Intent(this, ActivityDettaglio.class);
        dett.putExtra("dati_dettaglio",m);
        startActivity(dett);

    }

    /**
     * Opens TwitterActivity with the flow name from nsq and the account from acc, taken straight
     * from the extras. Either may be null, and executeRefresh is not used on this path.
     */
    private void openTwitterFromIntent(Intent i,boolean executeRefresh)
    {
        String flow = i.getStringExtra("nsq");
        String account = i.getStringExtra("acc");


        Intent twitter = new Intent(this, TwitterActivity.class);
        twitter.putExtra("DATI_NOME_FLUSSO", flow);
        twitter.putExtra("DATI_ACCOUNT_TWITTER", account);
        startActivity(twitter);
    }

    /**
     * With no favorite team saved, opens the screen to choose one and sets highlightChanged, so
     * the next onResume sends TAG_REFRESH. Otherwise it opens ActivitySquadra for that team, with
     * the selected season of its league.
     */
    private void openFavoriteTeam()
    {
        if (AppConfig.favoriteTeamId.isEmpty())
        {
            AppConfig.highlightChanged = true;

            Intent in = new Intent(this, ImpostazioniSquadraPreferitaActivity.class);
            startActivity(in);
        }
        else
        {
            Intent in = new Intent(this, ActivitySquadra.class);
            in.putExtra("DATI_S_ID_SQUADRA", AppConfig.favoriteTeamId);
            in.putExtra("DATI_S_SQUADRA", AppConfig.favoriteTeamName);
            in.putExtra("DATI_S_ID_STAGIONE", LeagueRepository.getSelectedSeasonId(AppConfig.favoriteLeagueId));

            Team t;
            // The account stays an empty string when the favorite league is not in
            // LeagueRepository or has no team with that id.
            String twitter="";
            League league = LeagueRepository.findLeagueById(AppConfig.favoriteLeagueId);
            if(league!=null)
            {
                t = league.getTeam(AppConfig.favoriteTeamId);
                if(t!=null)
                {
                    twitter = t.twitter;
                }
            }

            in.putExtra("DATI_S_ACCOUNT_TWITTER",twitter);
            startActivity(in);
        }
    }

    /**
     * Returns true when it consumed a back press by clearing and collapsing an expanded search
     * box. It returns false when the menu has not created searchView yet or the box is already
     * collapsed.
     */
    private boolean closeSearch()
    {
        //azione: quando il tasto back viene premuto, chiudo il box della ricerca se è aperto
        if (searchView == null) return false;

        if (!searchView.isIconified())
        {
            // The static query is cleared as well, so a rebuilt menu does not restore it. setQuery
            // with false changes the text without submitting it.
            if (searchQuery.length() > 0)
            {
                searchQuery = "";
                searchView.setQuery("",false);
            }
            searchView.setIconified(true);
            return true;
        }

        return false;
    }

    /**
     * Returns a plain text ACTION_SEND intent carrying the share message and the app name, or null
     * if building it throws; the share menu item checks for that null.
     */
    private Intent buildShareIntent()
    {
        Intent share = new Intent(Intent.ACTION_SEND);
        try
        {
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app));
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        }
        catch(Exception ex)
        {
            share = null;
        }

        return share;
    }

    /**
     * Does nothing when the menu is already open or before the pager exists. The active page
     * decides which rows show, and a live page hides options A and B.
     */
    private void openFabMenu()
    {
        if(fabMenuOpen)
        {
            return;
        }
        if(pagerAdapter==null||viewPager==null)
        {
            return;
        }

        //Estraggo la pagina attualmente attiva nel viewpager
        ChampionshipTab page = pagerAdapter.getFragment(viewPager.getCurrentItem());

        if(page==null)
        {
            // A missing page is reported to Crashlytics and the menu stays closed, with
            // fabMenuOpen still false.
            FirebaseCrashlytics.getInstance().recordException(new Exception("apriFabMenu(): Errore nel determinare la pagina attiva nel View Pager"));
            return;
        }

        //Stabilisco quali tra le voci possono essere visualizzate
        if(page.isLive()){
            //voci live
            optionLayoutA.setVisibility(View.GONE);
            optionLayoutB.setVisibility(View.GONE);
        }else{
            //voci risultati
            optionLayoutA.setVisibility(View.VISIBLE);
            optionLayoutB.setVisibility(View.VISIBLE);
        }

        // The flag is set before the animation starts, so a quick second tap sees the menu as open
        // and closes it.
        fabMenuOpen = true;

        // Rotates the button 45 degrees over 300 ms. The overshoot interpolator with tension 10
        // swings past the target before settling. closeFabMenu runs the same animation back to 0.
        ViewCompat.animate(menuFab)
                .rotation(45.0F)
                .withLayer()
                .setDuration(300)
                .setInterpolator(new OvershootInterpolator(10.0f))
                .start();

        // The overlay is made visible before showAnimation starts, because an animation on a GONE
        // view would not be seen.
        menuOverlay.setVisibility(View.VISIBLE);

        menuOverlay.startAnimation(showAnimation);
    }

    /**
     * When LeagueRepository already holds leagues, for example after the activity is recreated in
     * the same process, the pager is rebuilt at once. Otherwise the progress bar shows and a
     * LeagueLoadTask starts with AppConfig.leaguesUrl and the name campionati-locale. The task
     * also gets whether the saved data is stale and the preference key that holds the last update
     * time. The retry button calls this method again.
     */
    private synchronized void loadLeagues()
    {
        //Controllo se il caricamento dati è già avvenuto precedentemente o meno
        if(LeagueRepository.leagues.isEmpty()==false)
        {
            //Se i campionati sono già stati caricati precedentemente, è sufficiente continuare e nascondere la schermata di caricamento
            emptyLayout.setVisibility(View.GONE);
            initPager();
        }
        else
        {
            //Se i campionati non sono ancora stati caricati, è necessario inizializzare tutto visualizzando la schermata di caricamento
            progressBar.setVisibility(View.VISIBLE);
            LeagueRepository.leagues.clear();
            //i dati salvati sono considerati vecchi dopo due ore dall'ultimo aggiornamento
            long ultimoAggiornamento = prefs.getLong("pref_campionati_millisecondi", 0);
            Calendar ora = Calendar.getInstance();
            // Data counts as stale when no update time is saved (the default 0) or when at least
            // 1000*60*60*2 = 7,200,000 ms have passed. Saved three hours ago gives 10,800,000, so
            // vecchio is true; saved one hour ago gives 3,600,000, so it is false.
            boolean vecchio = ultimoAggiornamento<=0 || ora.getTimeInMillis()-ultimoAggiornamento >= 1000*60*60*2;

            LeagueLoadTask task = new LeagueLoadTask(this,vecchio, "pref_campionati_millisecondi");
            task.execute(AppConfig.leaguesUrl,"campionati-locale");
        }
    }

    /**
     * Stores the loaded list in LeagueRepository.leagues and hides the loading views. A non-empty
     * list rebuilds LeagueRepository.cache from the enabled leagues and builds the pager. A null
     * or empty list shows the empty layout with a retry button.
     */
    public synchronized void onLeaguesLoaded(ArrayList<League> leagues) {
        progressBar.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);

        LeagueRepository.leagues = leagues;

        if (leagues!=null && leagues.size()!=0)
        {
            // The cache is cleared first so repeated loads do not add duplicates, and tab
            // positions follow the order of enabled leagues. For example, A enabled, B disabled
            // and C enabled give tab 0 for A and tab 1 for C.
            LeagueRepository.cache.clear();

            for(League l:leagues)
            {
                if(l.enabled) LeagueRepository.cache.add(l);
                // Saved followed teams are read for every league, disabled ones included, and put
                // into MatchNotificationManager.pushTopics keyed by league id. Leagues with no
                // saved set leave pushTopics untouched.
                Set<String> followedTeams = prefs.getStringSet(PushSettingsFragment.CHAMPIONSHIP_KEY_PREFIX + l.id,null);
                if(followedTeams!=null)
                {
                    MatchNotificationManager.pushTopics.put(l.id,followedTeams);
                }
            }
            initPager();
        }
        else
        {
            emptyLayout.setVisibility(View.VISIBLE);

            AppCompatButton retry = findViewById(R.id.retry);
            // Setting the listener on each failure replaces the previous one, so one tap starts
            // one loadLeagues.
            retry.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    loadLeagues();
                }
            });
        }
    }

    /**
     * Moves to page 1 at most once per activity. Any call clears pageSwitchAllowed, whatever its
     * argument, so later calls do nothing. For example, showFirstPage(false) followed by
     * showFirstPage(true) leaves the pager where it is.
     */
    public synchronized void showFirstPage(boolean permesso)
    {
        if(permesso && pageSwitchAllowed)
        {
            pageSwitchAllowed = false;
            viewPager.setCurrentItem(1);
        }
        else
        {
            pageSwitchAllowed= false;
        }
    }

    /**
     * Returns null while the live page shows today.
     */
    public final Calendar getSelectedDate()
    {
        return selectedDate;
    }

    public void setSelectedDate(Calendar c) {
        selectedDate = c;
    }

    /**
     * bannerLoaded is passed as it was and only then cleared, so this call still sees the value
     * from the last successful load.
     */
    @Override
    public void onBannerFailed() {
        FullscreenHelper.applyFullscreen(this, false, bannerLoaded);
        bannerLoaded = false;
    }

    /**
     * Gives BannerController the activity it runs in, as the BannerHost interface requires.
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Shows pairsCount as a badge on the tab at index and hides it when the count is zero or less;
     * an index with no tab changes nothing. Any exception is recorded rather than thrown, so a
     * badge update cannot stop the screen.
     */
    @Override
    public void notifyPair(final int index, final int pairsCount)
    {
        synchronized(""+index)
        {
            try
            {
                if(tabLayout!=null)
                {
                    TabLayout.Tab t = tabLayout.getTabAt(index);
                    if (t != null)
                    {
                        BadgeDrawable badge = t.getOrCreateBadge();
                        // The number is set even when the badge is then hidden, so it is already
                        // current when the badge shows again.
                        badge.setNumber(pairsCount);

                        if (pairsCount > 0)
                        {
                            badge.setVisible(true);
                        }
                        else
                        {
                            badge.setVisible(false);
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                //eventuali problemi di concorrenza o di Thread non compromettono l'applicazione
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    /**
     * The flag is set before applyFullscreen, so later calls from the search and focus handlers
     * pass true as well.
     */
    @Override
    public void onBannerLoaded() {
        bannerLoaded = true;
        FullscreenHelper.applyFullscreen(this, true,true);
    }

    /**
     * Returns at once when the menu is closed, so callers such as a page change, the drawer
     * opening, onResume and every option tap can call it freely.
     */
    private void closeFabMenu()
    {
        if(!fabMenuOpen)
        {
            return;
        }
        fabMenuOpen = false;

        ViewCompat.animate(menuFab)
                .rotation(0.0F)
                .withLayer()
                .setDuration(300)
                .setInterpolator(new OvershootInterpolator(10.0f))
                .start();

        // The overlay itself is hidden by the hideAnimation listener when the animation ends.
        menuOverlay.startAnimation(hideAnimation);
    }

    /**
     * Each press undoes one layer, in this order: an open drawer, an open fab menu, an expanded
     * search, a later season on a league page, and a chosen date on the live page. Only when none
     * of these applies does it clear the search text, let MatchNotificationManager drop old
     * matches and leave through super.
     */
    @Override
    public void onBackPressed()
    {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
        {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        if (fabMenuOpen)
        {
            closeFabMenu();
            return;
        }
        else if(closeSearch()) return;
        else if(spinner.getSelectedItemPosition()>0 && viewPager.getCurrentItem()>0)
        {
            //resetto lo spinner
            spinner.setSelection(0, true);
            // Resetting the spinner above reaches the page through the spinner's onItemSelected
            // listener, not by calling the page directly.
            return;
        }
        else if(viewPager!=null && pagerAdapter!=null && viewPager.getCurrentItem()==0 && selectedDate!=null)
        {
            //torno alla data odierna
            ChampionshipTab page = pagerAdapter.getFragment(0);
            // Clearing the date returns the live tab label to the red ball icon and shows menuFab
            // again, which stays hidden while a date is set.
            page.setDate(null);
            setSelectedDate(null);
            configureTab(tabLayout.getTabAt(0),0);
            menuFab.show();
            return;
        }

        searchQuery = "";

        MatchNotificationManager.removeOldMatches(this);

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("TEST","MainActivity.onCreate()");

        //Installo i VectorDrawables Support
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Below API level S, the HoloTheme style is applied. setTheme comes before setContentView
        // so the layout is inflated with that theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
        {
            setTheme(R.style.HoloTheme);

        }

        setContentView(R.layout.activity_main);

        drawerLayout = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            // The toolbar title is hidden because titleView and the season spinner in the layout
            // take its place.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        adContainer = findViewById(R.id.adBox);

        // BannerController gets this activity as its host and starts loading at once; results come
        // back through onBannerLoaded and onBannerFailed.
        adBanner = new BannerController(this,prefs, adContainer, "ca-app-pub-0000000000000000/0000000000", null);
        adBanner.start();

        // The toggle links the toolbar's drawer button to the drawer. The banner is hidden as soon
        // as the drawer starts settling and shown again when the drawer closes. Opening the drawer
        // also closes the fab menu.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        {
            @Override
            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);

                adBanner.setBannerVisibility(View.VISIBLE);
            }

            @Override
            public void onDrawerStateChanged(int newState)
            {
                super.onDrawerStateChanged(newState);
                if(newState == DrawerLayout.STATE_SETTLING)
                {
                    adBanner.setBannerVisibility(View.GONE);
                }
            }

            @Override
            public void onDrawerOpened(View il)
            {
                super.onDrawerOpened(il);
                closeFabMenu();
            }
        };

        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView nvDrawer = findViewById(R.id.nv);
        nvDrawer.setNavigationItemSelectedListener(this);
        //le icone del menu laterale mantengono i propri colori
        nvDrawer.setItemIconTintList(null);
        // teamItem is kept so onStart can show the favorite team's name and icon in the drawer.
        teamItem = nvDrawer.getMenu().findItem(R.id.team);

        //Creo i canali delle notifiche
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26, where notification channels exist, the channels are deleted and created
            // again on every onCreate.
            NotificationChannels.deleteChannels(this);
            NotificationChannels.createChannels(this);
        }

        String strLig = prefs.getString(PrefKeys.LEAGUE_LIST,null);
        // The saved list is comma separated, so "a,b" becomes {a, b}. A missing or empty value
        // falls back to the R.array.lig resource.
        String []ligs = strLig==null || strLig.isEmpty() ? null: strLig.split(",");

        AppConfig.setLeagueIndex(
                ligs==null ? getResources().getStringArray(R.array.lig) : ligs,
                prefs.getStringSet(PrefKeys.LEAGUE_SET, new HashSet<String>()));

        // Set before loadLeagues, so configureTab can resolve flag drawables.
        AppConfig.packageName = getApplicationContext().getPackageName();

        MatchNotificationManager.loadMatches(this);

        titleView = findViewById(R.id.titlebar);
        spinner = findViewById(R.id.titlespinner);

        titleView.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.GONE);

        // User changes go to the current page's selectSeason. The suppressSpinner flag, set while
        // onPageSelected swaps the adapter, makes the next event skip the page and then clears
        // itself, so only later choices are forwarded. The field starts true so the first
        // selection event is skipped as well.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent,View view, int pos, long id)
            {
                if(!suppressSpinner && pagerAdapter != null && viewPager != null)
                {
                    ChampionshipTab page = pagerAdapter.getFragment(viewPager.getCurrentItem());

                    if(page!=null)
                    {
                        page.selectSeason((String)spinner.getSelectedItem());
                    }
                }
                suppressSpinner = false;
            }

            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        initDateFab();
        initFabMenu();

        tabLayout = findViewById(R.id.tabs);

        progressBar = findViewById(R.id.progressBar);
        emptyLayout = findViewById(R.id.empty);

        viewPager = findViewById(R.id.pager);
        // Up to two pages on each side of the current one are kept alive.
        viewPager.setOffscreenPageLimit(2);

        // On each page change the fab menu closes and the toolbar adapts. League pages get the
        // season spinner and the feed item, while page 0 gets the title and the date button.
        pageListener = new ViewPager2.OnPageChangeCallback()
        {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Log.d("TEST2", "onPageSelected: "+position);


                closeFabMenu();

                // Set before the adapter is replaced, so the selection event it causes does not
                // reach selectSeason.
                suppressSpinner = true;

                if(position>0)
                {
                    dateFab.hide();
                    menuFab.show();

                    // The seasons map's keys fill the spinner in TreeMap order, ascending by
                    // string. A league with no seasons gets a single placeholder entry, so the
                    // spinner is never empty.
                    TreeMap<String,String> seasons = LeagueRepository.cache.get(position).seasons;

                    if(seasons==null)
                    {
                        seasons = new TreeMap<String,String>();
                        seasons.put("---","-");
                    }

                    ArrayList<String> values = new ArrayList(seasons.keySet());

                    ArrayAdapter arrayAdapter = new ArrayAdapter<String>(MainActivity.this,R.layout.spinner_item,values);

                    arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

                    spinner.setAdapter(arrayAdapter);

                    //Ripristino la selezione salvata per il campionato
                    String selected = LeagueRepository.cache.get(position).selectedSeason;
                    // The league's saved season is selected again when it is among the keys.
                    // Otherwise getPosition returns -1 and the first item stays selected.
                    if(selected!=null)
                    {
                        int i = arrayAdapter.getPosition(selected);
                        if(i >= 0)
                        {
                            spinner.setSelection(i);
                        }
                    }

                    titleView.setVisibility(View.GONE);
                    spinner.setVisibility(View.VISIBLE);
                    spinner.setEnabled(true);

                    // filterItem opens the league's feed, so it appears only on league pages.
                    if(filterItem!=null) filterItem.setVisible(true);
                }
                else
                {
                    dateFab.show();
                    // menuFab stays hidden while the live page shows a chosen date, matching
                    // onDateSet.
                    if(selectedDate!=null) menuFab.hide();
                    else menuFab.show();

                    titleView.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.GONE);

                    if(filterItem!=null) filterItem.setVisible(false);
                }
            }
        };

        viewPager.registerOnPageChangeCallback(pageListener);

        imageCache = new ImageFileCache(this);

        // Leagues are loaded last, after every view that the load callbacks touch has been found.
        loadLeagues();
        ReviewPrompter.requestReview(this);
    }

    /**
     * Builds the toolbar menu each time it is invalidated, for example from onStart when a
     * favorite team is set. It stores the filter item statically, picks the favorite team icon and
     * wires the search box, restoring any query kept in the static searchQuery.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater m = getMenuInflater();
        m.inflate(R.menu.menu_main, menu);

        filterItem = menu.findItem(R.id.filter);

        // Page 0 has no league feed, so the filter item is hidden there.
        if(filterItem!=null && viewPager !=null)
        {
            if (viewPager.getCurrentItem() == 0) filterItem.setVisible(false);
            else filterItem.setVisible(true);
        }

        MenuItem squadra = menu.findItem(R.id.squadra);
        // The toolbar icon checks only the team id, while onStart also needs a name and a league
        // before showing the team in the drawer.
        if (AppConfig.favoriteTeamId ==  null || AppConfig.favoriteTeamId.isEmpty())
        {
            //Icona squadra NON selezionata
            squadra.setIcon(R.drawable.ic_teamstrip_border);
        }
        else
        {
            //Icona squadra SELEZIONATA
            squadra.setIcon(R.drawable.ic_teamstrip);
        }

        MenuItem sItem = menu.findItem(R.id.search);
        searchView = (SearchView) sItem.getActionView();

        // Expanding and collapsing both reapply fullscreen with the current banner state.
        // Collapsing also sends an empty query, so pages drop the filter.
        sItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener()
        {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item)
            {
                //alla chiusura della ricerca azzero il filtro
                onQueryTextChange("");
                FullscreenHelper.applyFullscreen(MainActivity.this,true, bannerLoaded);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item)
            {
                FullscreenHelper.applyFullscreen(MainActivity.this,true, bannerLoaded);
                return true;
            }
        });

        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(this);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Fullscreen is turned off, by passing false, when the text field gains focus;
                // losing focus changes nothing here.
                if(hasFocus)FullscreenHelper.applyFullscreen(MainActivity.this,false, bannerLoaded);
            }
        });

        // A non-empty searchQuery means a search was in progress when the menu was rebuilt. The
        // box is expanded, the text is put back without submitting and focus is removed.
        if (searchQuery.length() > 0)
        {
            //ripristino la ricerca in corso
            if (searchView.isIconified())
            {
                searchView.setIconified(false);
                searchView.setQuery(searchQuery, false);
                searchView.clearFocus();
            }
        }
        else
        {
            searchView.setQuery("",false);
            searchView.setIconified(true);
        }

        return true;
    }

    /**
     * Applies the picked day only when the current page is live. Picking today resets selectedDate
     * to null and shows menuFab; any other day stores the calendar and hides menuFab. The tab
     * label is then redrawn.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
    {
        if (pagerAdapter == null || viewPager == null)return;

        int corrente = viewPager.getCurrentItem();

        //Estraggo la pagina attualmente attiva nel viewpager
        ChampionshipTab page = pagerAdapter.getFragment(corrente);

        if(page==null || !page.isLive())return;

        //Imposto la data scelta
        Calendar calendar = Calendar.getInstance();
        // set keeps the current time of day, which does not matter because isToday compares whole
        // days. month arrives zero based from the dialog, as Calendar expects.
        calendar.set(year, month, dayOfMonth);
        Date d = calendar.getTime();
        page.setDate(d);

        //Modifico subito lo stile del tab
        if(DateUtils.isToday(d.getTime()))
        {
            //visualizzazione di oggi: FAB visibile
            setSelectedDate(null);
            menuFab.show();
        }
        else
        {
            //visualizzazione di una data scelta: FAB nascosto
            setSelectedDate(calendar);
            menuFab.hide();
        }
        configureTab(tabLayout.getTabAt(corrente),0);
    }

    /**
     * Releases what onCreate and initPager set up, namely the banner, the page change callback and
     * the adapter, before super.onDestroy.
     */
    @Override
    public void onDestroy()
    {
        if(adBanner!=null)adBanner.destroy();

        if(viewPager !=null && pageListener!=null) viewPager.unregisterOnPageChangeCallback(pageListener);

        if(pagerAdapter !=null)
        {
            pagerAdapter.clearFragments();
            pagerAdapter.release();
        }

        super.onDestroy();

    }

    /**
     * Every drawer item closes the drawer after its action, including exit, which calls finish.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem)
    {
        int id = menuItem.getItemId();
        if(id == R.id.settings)
        {
            // The flag makes onResume reload the banner on return from settings.
            returningFromSettings = true;
            Intent in = new Intent(this, ImpostazioniActivity.class);
            startActivity(in);
        }
        else if(id == R.id.team)
        {
            openFavoriteTeam();
        }
        else if(id == R.id.nav_search)
        {
            Intent in = new Intent(this, RicercaActivity.class);
            startActivity(in);
        }
        else if(id == R.id.feedback)
        {
            final Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a mailto: URI restricts the chooser to mail apps.
            feedbackIntent.setData(Uri.parse("mailto:"));
            feedbackIntent.putExtra(Intent.EXTRA_EMAIL,new String[]{ "feedback@app.example" });

            PackageInfo pInfo = null;
            try
            {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            // The version falls back to nd when the package info cannot be read.
            String version = pInfo != null ? pInfo.versionName : "nd";

            feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - ver. " + version);

            //creazione dei dati di utilizzo
            String token = prefs.getString("pref_token",null);
            if(token==null || token.isEmpty()) token = "NO Token";

            // Five blank lines come first and leave room above the diagnostic lines: the saved
            // token (or NO Token), the device's ANDROID_ID and the state text from
            // MatchNotificationManager.
            String body = "\n\n\n\n\n";
            body +="Token: "+token;
            body +="\nID: "+Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            body +="\n"+MatchNotificationManager.describeState();

            feedbackIntent.putExtra(Intent.EXTRA_TEXT, body);

            try
            {
                startActivity(Intent.createChooser(feedbackIntent, getString(R.string.menu_feed)));
            }
            catch (ActivityNotFoundException ex)
            {
                // When no app can handle the chooser, a short toast is shown instead.
                Toast.makeText(this, getString(R.string.nofeed),
                                Toast.LENGTH_SHORT).show();
            }
        }
        else if (id == R.id.share)
        {
            Intent share = buildShareIntent();
            if(share!= null)
            {
                // The share event is logged to Firebase Analytics only when the intent was built.
                Bundle pars = new Bundle();
                pars.putString(FirebaseAnalytics.Param.ITEM_ID, "0");
                pars.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "app");

                FirebaseAnalytics fba = FirebaseAnalytics.getInstance(this);
                fba.logEvent("share", pars);

                startActivity(Intent.createChooser(share, getString(R.string.share_title)));
            }
            else
            {
                FirebaseCrashlytics.getInstance().recordException(new Exception("MainActivity: intent NULL"));
                Toast.makeText(getBaseContext(), "Error", Toast.LENGTH_SHORT).show();
            }

        }
        else if (id == R.id.vota)
        {
            // Any exception in this block, including no handler for the market scheme, falls back
            // to the store's web page for this package.
            try
            {
                Bundle pars = new Bundle();
                pars.putString("modo", "menu");
                FirebaseAnalytics fba = FirebaseAnalytics.getInstance(this);
                fba.logEvent("vota_app", pars);

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
            }
            catch (Exception ex)
            {
                //Se l'Uri market:// non è gestibile, apro la pagina web dello store
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
            }
        }
        else if(id == R.id.exit)
        {
            finish();
        }
      
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * When the activity is already running, a new notification intent is handled with
     * executeRefresh true, so the detail path sends TAG_REFRESH first. getIntent still returns the
     * earlier intent, because setIntent is not called.
     */
    @Override
    protected void onNewIntent(Intent i)
    {
        super.onNewIntent(i);
        handleIntent(i,true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if(id == R.id.filter)
        {
            Intent in = new Intent(this, TwitterActivity.class);
            Bundle b = new Bundle();
            // The feed account and flow name come from the cache entry at the current item, the
            // same index the tabs use.
            b.putString("DATI_ACCOUNT_TWITTER", LeagueRepository.cache.get(viewPager.getCurrentItem()).twitter);
            b.putString("DATI_NOME_FLUSSO", LeagueRepository.cache.get(viewPager.getCurrentItem()).leagueName);
            in.putExtras(b);
            startActivity(in);
            return true;
        }
        if (id == R.id.search)
        {
            onSearchRequested();
            return true;
        }
        else if (id == R.id.squadra)
        {
            openFavoriteTeam();
            return true;
        }
        else if(id == R.id.refresh)
        {
            // The banner is hidden while ChampionshipDialog is open and shown again when it is
            // dismissed.
            adBanner.setBannerVisibility(View.GONE);

            Dialog dialog = new ChampionshipDialog(this, viewPager);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    adBanner.setBannerVisibility(View.VISIBLE);
                }
            });
            dialog.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        // Pauses the banner before super.onPause; onResume resumes it.
        if(adBanner!=null)adBanner.pause();

        super.onPause();
    }

    /**
     * Before the pager exists, the text is neither stored nor sent. Otherwise it becomes the
     * static searchQuery and goes out in a local TAG_RICERCA broadcast under the extra EXTRA_TEST.
     * Returning false keeps the SearchView's default handling.
     */
    @Override
    public boolean onQueryTextChange(String newText)
    {
        if (pagerAdapter == null)return false;

        searchQuery = newText;

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("TAG_RICERCA").putExtra("EXTRA_TEST",newText));

        return false;
    }

    /**
     * Submitting only removes focus from the box, since filtering already happens on each text
     * change. Returning true marks the submit as handled.
     */
    @Override
    public boolean onQueryTextSubmit(String query)
    {
        if (searchView != null) searchView.clearFocus();

        return true;
    }


    @Override
    public void onResume()
    {
        super.onResume();

        if(adBanner!=null)adBanner.resume();

        // Set when the settings item was chosen, so the banner is loaded again once on return.
        if(returningFromSettings)
        {
            returningFromSettings = false;
            //se arrivo dalle impostazioni devo ricaricare il banner
            adBanner.loadBanner();
        }

        // LeagueRepository.loading asks for a pager rebuild, after which the title replaces the
        // spinner. Otherwise a pending highlightChanged, such as one set by openFavoriteTeam,
        // sends TAG_REFRESH once and is cleared.
        if (LeagueRepository.loading)
        {
           LeagueRepository.loading = false;

              initPager();

            titleView.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
        }
        else if (AppConfig.highlightChanged)
        {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("TAG_REFRESH"));
            AppConfig.highlightChanged = false;
        }

        // The fab menu and the search focus are reset each time the screen comes back.
        closeFabMenu();

        if (searchView != null) searchView.clearFocus();
    }

    /**
     * Reads the favorite team from preferences on every start, so choices made in the settings
     * screens take effect on return. The drawer item shows the team only when its id, name and
     * league are all non-empty. In that case invalidateOptionsMenu rebuilds the toolbar so the
     * team icon matches.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        AppConfig.favoriteTeamId = prefs.getString("pref_ext_idsquadrapreferita", "");
        AppConfig.favoriteTeamName = prefs.getString("pref_ext_nomesquadrapreferita", "");
        AppConfig.favoriteLeagueId = prefs.getString("pref_ext_idlegapreferito", "");
        AppConfig.highlightFavoriteTeam = prefs.getBoolean("pref_squadra_preferita_evidenziata", true);

        if (AppConfig.favoriteTeamId.isEmpty()
                || AppConfig.favoriteTeamName.isEmpty()
                || AppConfig.favoriteLeagueId.isEmpty())
        {
            //Squadra
            teamItem.setTitle(R.string.menu_team);
            teamItem.setIcon(R.drawable.ic_drawer_team_border);
        }
        else
        {
            invalidateOptionsMenu();
            teamItem.setTitle(AppConfig.favoriteTeamName);
            teamItem.setIcon(R.drawable.ic_drawer_team);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus, for example after a dialog closes, fullscreen is
        // applied again with the current banner state.
        if (hasFocus)FullscreenHelper.applyFullscreen(this, true, bannerLoaded);
    }

}
