/*
 * Shows one match. It takes a Match from the intent, either serialized or rebuilt from separate
 * string extras, fills the header views, hosts MatchDetailTabsFragment for the tabbed details, and
 * runs a banner through BannerController tied to the activity lifecycle. A floating button toggles
 * a panel holding share, standings and statistics actions, and back closes that panel before
 * leaving the screen. bindMatch is public and accepts a different Match to refresh the header,
 * while showMinute only rewrites the minute text. In onCreate the views must be looked up before
 * bindMatch writes to them. setupViews must run before the menu can open, because it assigns fab,
 * detailPanel and the animations.
 */
package com.belvito.dettaglio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.belvito.R;
import com.belvito.classifica.ActivityClassifica;
import com.belvito.squadra.ActivitySquadra;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ad.fetch.MatchDetailTabsFragment;

import app.ads.BannerController;
import app.league.Team;
import app.league.DetailedMatch;
import app.league.League;
import app.league.LeagueRepository;
import app.league.Match;
import app.util.DateFormats;

import java.util.Date;

/**
 * Activity di visualizzazione dei dettagli (di feed) di una partita.
 *
 */
public class ActivityDettaglio extends AppCompatActivity implements BannerController.BannerHost
{
    private final String tag = "ActivityDettaglio";
    public static int lastSelectedTab = 4;
    /**
     * The match on screen. bindMatch copies refreshed fields into it, and the share, standings,
     * statistics and team actions read it when tapped.
     */
    private Match mdItem;
    /**
     * The tab requested through the tab_selezionato extra. A value of 0 is not forwarded to the
     * fragment.
     */
    private int tabIndex = 0;
    private BannerController adBanner = null;
    private FrameLayout adContainer;
    // FAM MENU
    private boolean menuOpen = false;
    private FloatingActionButton fab;
    private Animation openAnim, closeAnim;
    /**
     * The panel with the share, standings and statistics buttons. It becomes visible before the
     * open animation and is hidden only when the close animation ends.
     */
    private ConstraintLayout detailPanel;
    // DETTAGLIO
    private TextView homeTeamLink, awayTeamLink, homeLabel, awayLabel,
            minuteText, dateText, stadiumText, refereeText, infoText, statusText;
    private ImageView channelLogo, eventIcon;

    // IN RIFERIMENTO AL MENU FLOTTANTE

    private void openFabMenu()
    {
        // The call returns early when the menu is already open. menuOpen is set before animating,
        // so a second call made during the animation is ignored too.
        if (menuOpen) return;
        menuOpen = true;
        // Rotates the button to 45 degrees over 300 ms with a strong overshoot. closeFabMenu turns
        // it back to 0.
        ViewCompat.animate(fab).rotation(45.0F).withLayer().setDuration(300L).setInterpolator(new OvershootInterpolator(10.0F)).start();
        // The panel is made visible before openAnim starts so the animation is drawn on a shown
        // view.
        detailPanel.setVisibility(View.VISIBLE);
        detailPanel.startAnimation(openAnim);
    }
    public void closeFabMenu()
    {
        // Closing a menu that is already closed does nothing, so every panel action can call this
        // without checking first.
        if (!menuOpen) return;
        menuOpen = false;
        ViewCompat.animate(fab).rotation(0.0F).withLayer().setDuration(300L).setInterpolator(new OvershootInterpolator(10.0F)).start();
        // The panel is not hidden here. The listener set in setupViews hides it when closeAnim
        // ends, so the animation plays out first.
        detailPanel.startAnimation(closeAnim);
    }

    /**
     * Builds a plain-text ACTION_SEND intent: the formatted date, then homeCode followed by "': "
     * when it is set and progress is 1, then home name, awayCode, homeLogo and away name. For
     * example, homeCode "37" with progress 1 adds "37': ". If any step throws, such as a null
     * homeTeam, the method returns null.
     */
    private Intent buildShareIntent ()
    {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        Intent shareIntent = null;
        try
        {
            sendIntent.setType("text/plain");
            String txt = DateFormats.formatDayDateTime(mdItem.date) + "\n";
            if (mdItem.homeCode != null && !mdItem.homeCode.isEmpty() && mdItem.progress == 1)
                txt += mdItem.homeCode+ "': ";
            txt += mdItem.homeTeam.name+" "+mdItem.awayCode+" - "+mdItem.homeLogo+" "+mdItem.awayTeam.name;
            // The body adds the app description after a blank line, while the subject keeps only
            // the match line.
            String link = txt + " \n\n" + getString(R.string.desc_app);
            sendIntent.putExtra(Intent.EXTRA_TEXT, link);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, txt);
            // shareIntent is assigned only after every step has succeeded, so a failure part-way
            // through returns null.
            shareIntent = sendIntent;
        }
        catch (Exception e) {sendIntent = null;}

        return shareIntent;
    }

    // ACTIVITY STATE

    @Override
    protected void onNewIntent(Intent intent)
    {
        // The new intent is not read, so the screen keeps the match it was created with.
        super.onNewIntent(intent);
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettaglio);

        // IN RIFERIMENTO ALLA SOSTITUZIONE DELLA ACTION-BAR CON LA TOOL-BAR PER FACILITARE LA GESTIONE
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // PRELEVAMENTO DEI DATI DALL'ACTIVITY PRECEDENTE (PASSIAMO COME COSTRUTTORE IL NOSTRO ELEMENTO DI ELENCO)
        Intent extra_data = getIntent();
        // The Match arrives as a Serializable extra under the key dati_dettaglio.
        mdItem = (Match) extra_data.getSerializableExtra("dati_dettaglio");
        // Se l'elemento non è stato passato, lo ricostruiamo dai singoli extra.
        if (mdItem == null) mdItem = matchFromIntent(getIntent());
        // Se manca il nome della lega lo recuperiamo dalla stagione.
        String leagueName = mdItem.liveMinute;
        if (leagueName == null || leagueName.isEmpty())
        {
            // stadium is used as the season id. It is looked up with findLeagueBySeason and passed
            // on as DATI_S_ID_STAGIONE.
            if (mdItem.stadium != null)
            {
                League lega = LeagueRepository.findLeagueBySeason(mdItem.stadium);
                // When the season is known, the league name and the league id are written onto the
                // match itself, so the fragment and the later actions see them.
                if (lega!= null) {mdItem.liveMinute = lega.leagueName; mdItem.venue = lega.id;}
            }
        }
        tabIndex = extra_data.getIntExtra("tab_selezionato", 0);
        // Creiamo e impostiamo, nell'apposita struttura interna del Fragment, i dati passati.
        MatchDetailTabsFragment fragmentMatchDetail = null;
        FragmentManager fm = getSupportFragmentManager();
        fragmentMatchDetail = (MatchDetailTabsFragment) fm.findFragmentByTag("PAGER_DETTAGLIO");
        // A fragment restored under "PAGER_DETTAGLIO" is reused as it is. Only a fresh one gets
        // the bundle below.
        if (fragmentMatchDetail != null) {}
        else
        {
            fragmentMatchDetail = new MatchDetailTabsFragment();
            Bundle bnd = new Bundle();
            bnd.putSerializable("dati_dettaglio", mdItem);
            // When the intent asked for tab 0 or gave no tab, the key is left out of the bundle.
            if (tabIndex!=0) bnd.putInt("tab_selezionato", tabIndex);
            fragmentMatchDetail.setArguments(bnd);
            fm.beginTransaction().add(R.id.content_frame_dettaglio, fragmentMatchDetail, "PAGER_DETTAGLIO").commit();
        }


        // The views are looked up before bindMatch runs, because bindMatch and bindStatus write to
        // them directly.
        homeTeamLink = findViewById(R.id.idtextlink1);
        awayTeamLink = findViewById(R.id.idtextlink2);

        homeLabel = findViewById(R.id.idtexthome);
        awayLabel = findViewById(R.id.idtextaway);

        minuteText = findViewById(R.id.idtextminute);
        channelLogo = findViewById(R.id.idimgchannel);
        dateText = findViewById(R.id.idtextdate);

        statusText = findViewById(R.id.idtextstatus);
        refereeText = findViewById(R.id.idtextreferee);
        infoText = findViewById(R.id.idtextstats);

        stadiumText = findViewById(R.id.idtextvenue);
        eventIcon = findViewById(R.id.idimgevent);

        // bindMatch receives mdItem itself, so its copy block is skipped on this first call.
        bindMatch(mdItem);
        // The floating button, the panel and the animations are created here, after the header is
        // bound.
        setupViews();

        // IN RIFERIMENTO ALLA GESTIONE DEI BANNER PUBBLICITARI
        // I dati necessari, costanti e preferenze, sono impostati.
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        adContainer = findViewById(R.id.idadd);

        // Costruiamo il controller (bound con activity, container e costanti)
        adBanner = new BannerController(this, defaultPrefs, adContainer, "ca-app-pub-0000000000000000/0000000000", null);
        adBanner.start();

        return;
    }

    @Override
    public void onPause()
    {
        // The banner pauses before super.onPause and resumes after super.onResume, so it runs only
        // while the activity is in the foreground.
        if (adBanner!=null) adBanner.pause();
        super.onPause();
    }
    @Override
    public void onResume()
    {
        super.onResume();
        if (adBanner!=null) adBanner.resume();
        return;
    }
    @Override
    public void onDestroy()
    {
        // Destroying the banner before super.onDestroy releases it while the activity is still
        // valid.
        if (adBanner!=null) adBanner.destroy();
        super.onDestroy();
        return;
    }
    /**
     * Neither banner callback does anything here. The activity does not react to a load or a
     * failure.
     */
    @Override
    public void onBannerLoaded() {
    }
    @Override
    public void onBannerFailed() {
    }
    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onBackPressed()
    {
        // When the menu is open, back only closes the panel and the activity stays.
        if (menuOpen) {closeFabMenu(); return;}

        super.onBackPressed();
    }

    // POPOLAMENTO INTERFACCIA

    private Match matchFromIntent(final Intent intent) {
        // Rebuilds a Match from flat string extras. idp becomes round and ids becomes stadium, and
        // null is returned if either is missing. A team is set only when both its id and its name
        // are present, so sqcid without sqc leaves homeTeam as it is.
        String round = intent.getStringExtra("idp");
        if (round == null) return null;
        String stadium = intent.getStringExtra("ids");
        if (stadium == null) return null;
        String homeId = intent.getStringExtra("sqcid");
        String awayId = intent.getStringExtra("sqtid");
        String homeName = intent.getStringExtra("sqc");
        String awayName = intent.getStringExtra("sqt");


        Match matchItem = new Match();

        matchItem.round = round;
        matchItem.stadium = stadium;

        if (homeId != null && homeName != null){
            if (matchItem.homeTeam == null) matchItem.homeTeam = new Team();
            matchItem.homeTeam.id = homeId;
            matchItem.homeTeam.name = homeName;
        }

        if (awayId != null && awayName != null){
            if (matchItem.awayTeam == null) matchItem.awayTeam = new Team();
            matchItem.awayTeam.id = awayId;
            matchItem.awayTeam.name = awayName;
        }

        return matchItem;
    }

    /**
     * The channel logo is chosen from awayId. Any value other than the two listed keys leaves the
     * image unchanged.
     */
    private void bindStatus(final  Match item)
    {
        if (item.awayId != null && !item.awayId.isEmpty())
        {
            switch (item.awayId)
            {
                case "SKY":
                    channelLogo.setImageResource(R.drawable.ic_tv_pay_logo);
                    break;
                case "DAZN":
                    channelLogo.setImageResource(R.drawable.ic_tv_free_logo);
                    break;
            }
        }

        // For progress 0 and 9 only the date is shown; case 0 puts the start time in statusText
        // instead. Every other state shows "date, time".
        if (item.date!=null)
            if (item.progress == 0 || item.progress == 9)
                dateText.setText(DateFormats.formatDate (item.date));
            else dateText.setText(DateFormats.formatDate (item.date) + ", " + DateFormats.formatTime(item.date));

        // Configurazione di base
        minuteText.setVisibility(View.GONE);
        // All three views start hidden and each case turns on only what it needs. Unlisted values
        // such as 6 reach the default case and leave all three hidden.
        eventIcon.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        // Stato della partita
        switch (item.progress)
        {
            // Not started: statusText shows the start time and the labels are white.
            case 0:
                if (item!=null && item.date!= null)
                    statusText.setText(DateFormats.formatTime(item.date));

                homeLabel.setTextColor(Color.WHITE);
                awayLabel.setTextColor(Color.WHITE);
                statusText.setVisibility(View.VISIBLE);

                break;
            // Live: the labels turn red and the minute and event icon are shown. The minute text
            // itself comes from bindMatch or showMinute.
            case 1:
                homeLabel.setTextColor(Color.RED);
                awayLabel.setTextColor(Color.RED);
                minuteText.setVisibility(View.VISIBLE);
                eventIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                statusText.setText(getString(R.string.match_suspended));
                homeLabel.setTextColor(Color.RED);
                awayLabel.setTextColor(Color.RED);
                statusText.setVisibility(View.VISIBLE);
                eventIcon.setVisibility(View.VISIBLE);
                break;
            case 3:
                statusText.setText(getString(R.string.match_break));
                homeLabel.setTextColor(Color.WHITE);
                awayLabel.setTextColor(Color.WHITE);
                statusText.setVisibility(View.VISIBLE);
                // At the break, penalties take precedence over inPlay for the minute line. When
                // neither is set the minute stays hidden.
                if (item.penalties)
                {
                    minuteText.setText(R.string.penalites);
                    minuteText.setVisibility(View.VISIBLE);
                }
                else if (item.inPlay)
                {
                    minuteText.setText(R.string.att_extra_time);
                    minuteText.setVisibility(View.VISIBLE);
                }
                break;
            // Finished: minuteText becomes visible again and keeps whatever text it already had.
            case 4:
                statusText.setText(getString(R.string.match_finished));
                homeLabel.setTextColor(Color.WHITE);
                awayLabel.setTextColor(Color.WHITE);
                statusText.setVisibility(View.VISIBLE);
                minuteText.setVisibility(View.VISIBLE);
                break;
            case 5:
                statusText.setText(getString(R.string.match_interrupted));
                homeLabel.setTextColor(Color.WHITE);
                awayLabel.setTextColor(Color.WHITE);
                statusText.setVisibility(View.VISIBLE);
                break;
            case 7:
                statusText.setText(getString(R.string.match_started));
                homeLabel.setTextColor(Color.RED);
                awayLabel.setTextColor(Color.RED);
                statusText.setVisibility(View.VISIBLE);
                eventIcon.setVisibility(View.VISIBLE);
                break;
            case 8:
                // Penalty shoot-out in progress: red labels and the event icon, as for the other
                // ongoing states 1, 2 and 7.
                statusText.setText(getString(R.string.penalites));
                homeLabel.setTextColor(Color.RED);
                awayLabel.setTextColor(Color.RED);
                statusText.setVisibility(View.VISIBLE);
                eventIcon.setVisibility(View.VISIBLE);
                break;
            case 9:
                statusText.setText(getString(R.string.match_rescheduled));
                homeLabel.setTextColor(Color.WHITE);
                awayLabel.setTextColor(Color.WHITE);
                statusText.setVisibility(View.VISIBLE);
                break;
            case 10:
                statusText.setText(getString(R.string.match_cancelled));
                homeLabel.setTextColor(Color.WHITE);
                awayLabel.setTextColor(Color.WHITE);
                statusText.setVisibility(View.VISIBLE);
                break;
            // An unknown progress keeps the status hidden and the labels white.
            default:
                statusText.setVisibility(View.GONE);
                homeLabel.setTextColor(Color.WHITE);
                awayLabel.setTextColor(Color.WHITE);
                break;
        }

        return;
    }

    /**
     * Loads the panel animations and binds the floating button and the three panel actions. This
     * must run before openFabMenu or closeFabMenu is used.
     */
    private void setupViews()
    {
        // ANIMAZIONI DEL MENU FLOTTANTE.
        openAnim = AnimationUtils.loadAnimation(this, R.anim.fab_open);
        closeAnim = AnimationUtils.loadAnimation(this, R.anim.fab_close);
        // Hiding the panel when closeAnim ends lets the close animation show before the panel
        // disappears.
        closeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                detailPanel.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });

        // IMPOSTAZIONE: ASSOCIAZIONE AI VIEW DI EVENTI E DATI.
        LinearLayout shareButton = findViewById(R.id.button_share);
        LinearLayout rankButton = findViewById(R.id.button_rank);
        LinearLayout statsButton = findViewById(R.id.button_stats);
        fab = findViewById(R.id.fab);
        detailPanel = findViewById(R.id.constraintLayout2);
        // Il bottone apre o chiude il menu flottante.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles on menuOpen, so a tap during either animation reverses the
                // state at once.
                if (menuOpen) closeFabMenu();
                else openFabMenu();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chiudiamo la modalita FAB
                closeFabMenu();

                // A null intent means building it failed. The else branch records a Crashlytics
                // exception and shows a short "Error" toast.
                Intent shareIntent = buildShareIntent();
                if (shareIntent != null) {
                    Bundle params = new Bundle();
                    // The analytics share event carries round as the item id and the league name
                    // as the content type.
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, mdItem.round);
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, mdItem.liveMinute);
                    FirebaseAnalytics.getInstance(getBaseContext()).logEvent(FirebaseAnalytics.Event.SHARE, params);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_sel)));
                } else {
                    Exception ex = new Exception ("ActivityDettaglio: intent NULL");
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Toast.makeText(getBaseContext(), "Error", Toast.LENGTH_SHORT).show();
                }


                return;
            }
        });
        rankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chiudiamo la modalita FAB
                closeFabMenu();
                // Without a season id, the tap only closes the menu.
                if (mdItem.stadium!=null) {
                    Intent intent = new Intent(ActivityDettaglio.this, ActivityClassifica.class);
                    intent.putExtra("DATI_S_ID_STAGIONE", mdItem.stadium);
                    intent.putExtra("DATI_S_LEGA", mdItem.liveMinute);
                    // Type 1 here and type 2 in the statistics button tell ActivityClassifica
                    // which kind of statistics to open.
                    intent.putExtra("DATI_I_TIPO_STATISTICA", 1);
                    startActivity(intent);
                }
                return;
            }
        });
        statsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chiudiamo la modalita FAB
                closeFabMenu();
                if (mdItem.stadium!=null) {
                    Intent intent = new Intent(ActivityDettaglio.this, ActivityClassifica.class);
                    intent.putExtra("DATI_S_ID_STAGIONE", mdItem.stadium);
                    intent.putExtra("DATI_S_LEGA", mdItem.liveMinute);
                    intent.putExtra("DATI_I_TIPO_STATISTICA", 2);
                    startActivity(intent);
                }
                return;
            }
        });
    }

    /**
     * Fills the team links, score labels, aggregate, referee, extra info and minute, then calls
     * bindStatus. The click listeners capture this item, so each call replaces them and a tap
     * opens ActivitySquadra for the teams bound last.
     */
    public void bindMatch(final Match item)
    {
        // When another Match is passed, only date, progress, teams, awayCode, homeLogo and
        // homeCode are copied. stadium, liveMinute and homeColor stay from the original, while
        // most views below read from item.
        if (item!=mdItem) {
            mdItem.date = item.date;
            mdItem.progress = item.progress;

            mdItem.homeTeam = item.homeTeam;
            mdItem.awayCode = item.awayCode;

            mdItem.awayTeam = item.awayTeam;
            mdItem.homeLogo = item.homeLogo;

            mdItem.homeCode = item.homeCode;
        }

        if (item.homeTeam!= null) {
            homeTeamLink.setText(item.homeTeam.name);
            homeTeamLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ActivityDettaglio.this, ActivitySquadra.class);
                    intent.putExtra("DATI_S_ID_SQUADRA", item.homeTeam.id);
                    intent.putExtra("DATI_S_SQUADRA", item.homeTeam.name);
                    // The team screen takes the team id and name from item and the season from
                    // mdItem. The account extra stays an empty string unless that season's league
                    // lists the team.
                    intent.putExtra("DATI_S_ID_STAGIONE", mdItem.stadium);
                    String twitter = "";
                    League lega = LeagueRepository.findLeagueBySeason(mdItem.stadium);
                    if (lega!= null)
                    {
                        Team team = lega.getTeam(item.homeTeam.id);
                        if (team!= null) twitter = team.twitter;
                    }
                    intent.putExtra("DATI_S_ACCOUNT_TWITTER", twitter);
                    startActivity(intent);
                }
            });
        }
        if (item.awayTeam!= null) {
            awayTeamLink.setText(item.awayTeam.name);
            awayTeamLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ActivityDettaglio.this, ActivitySquadra.class);
                    intent.putExtra("DATI_S_ID_SQUADRA", item.awayTeam.id);
                    intent.putExtra("DATI_S_SQUADRA", item.awayTeam.name);
                    intent.putExtra("DATI_S_ID_STAGIONE", mdItem.stadium);
                    String twitter = "";
                    League lega = LeagueRepository.findLeagueBySeason(mdItem.stadium);
                    if (lega!= null)
                    {
                        Team team = lega.getTeam(item.awayTeam.id);
                        if (team!= null) twitter = team.twitter;
                    }
                    intent.putExtra("DATI_S_ACCOUNT_TWITTER", twitter);
                    startActivity(intent);
                }
            });
        }

        // With penalties set and homeId "4-3", awayCode "1" and homeLogo "1", the split gives two
        // parts and the labels read "1 (4)" and "1 (3)". Any other number of parts leaves both
        // labels unchanged.
        if (item.penalties && item.homeId!= null && !item.homeId.isEmpty())
        {
            String [] result = item.homeId.split("-");
            if (result!= null && result.length == 2)
            {
                homeLabel.setText(item.awayCode+" ("+result[0]+")");
                awayLabel.setText(item.homeLogo+" ("+result[1]+")");
            }
        }
        else
        {
            homeLabel.setText(item.awayCode);
            awayLabel.setText(item.homeLogo);
        }
        // homeColor (the aggregate) must be non-null here. An empty value hides the aggregate line.
        if (!mdItem.homeColor.equals(""))
        {
            // The aggregate is wrapped in parentheses, so "2-1" is shown as "(2-1)".
            stadiumText.setText("(" +mdItem.homeColor+")");
            stadiumText.setVisibility(View.VISIBLE);
        }
        else stadiumText.setVisibility(View.GONE);
        // The referee and info lines are only ever made visible, never hidden, so once shown they
        // stay on screen through later calls.
        if (item.statusText!= null && !item.statusText.isEmpty())
        {
            refereeText.setText(getString(R.string.filtro_referee) +": "+ item.statusText);
            refereeText.setVisibility(View.VISIBLE);
        }
        if (item.extraInfo!= null && !item.extraInfo.isEmpty())
        {
            // Replaces each literal "andapos;" with an apostrophe. lastUpdate is appended in
            // parentheses unless it is empty or "0".
            String info = item.extraInfo.replace("andapos;", "\'");
            if (item.lastUpdate!=null && !item.lastUpdate.isEmpty() && !item.lastUpdate.equals("0"))
                info+=" ("+item.lastUpdate+")";
            infoText.setText(info);
            infoText.setVisibility(View.VISIBLE);
        }

        // mdItem.progress equals item.progress after the copy block, so the test matches the state
        // being bound. For example, homeCode "37" shows "37'".
        if (item.homeCode != null && !item.homeCode.isEmpty() && mdItem.progress == 1)
        {
            minuteText.setText(item.homeCode+"'");
        }

        // bindStatus runs last and sets visibility, so the minute written above shows only in
        // states that make minuteText visible.
        bindStatus(item);

        return;
    }

    /**
     * Rewrites only the minute text, for example "52'", and only when homeCode is set and
     * Match.isActiveStatus accepts the update's progress. Visibility is left as bindStatus set it.
     */
    public void showMinute(final DetailedMatch update)
    {
        if (update.homeCode!= null && !update.homeCode.isEmpty())
        {
            if (Match.isActiveStatus(update.progress)) {
                minuteText.setText(update.homeCode + "'");
            }

        }

        return;
    }

}
