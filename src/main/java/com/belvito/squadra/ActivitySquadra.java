/*
 * Team detail screen. onCreate reads the team id, season id, name and Twitter account from the
 * launching intent and titles the toolbar. It adds a tabbed SquadTabsFragment with those values
 * unless one is already attached under the tag "PAGER_SQUADRA", then starts a bottom banner. The
 * options menu sets up the calendar action and a pair of Twitter push toggles only when this team
 * is the favourite stored in shared preferences. Banner results and window focus changes drive
 * fullscreen mode through FullscreenHelper, with m_bFullScreenOnWindowFocusChange carrying the
 * state between them; the banner controller follows the activity's pause, resume and destroy.
 */
package com.belvito.squadra;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.belvito.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ads.BannerController;
import app.results2.CalendarReminder;
import app.util.FullscreenHelper;
import app.screens.SquadTabsFragment;
import app.notify.MatchNotificationManager;

public class ActivitySquadra
        extends AppCompatActivity
        implements BannerController.BannerHost
{
    private SharedPreferences m_preferencesApp;
    /**
     * Only m_sAccountTwitter starts as "", and the intent read can still set it to null, since
     * getStringExtra returns null for a missing key.
     */
    private String m_sIdSquadra, m_sIdStagione, m_sSquadra, m_sAccountTwitter = "";

    private FrameLayout m_mll_PubBanner;
    /**
     * Assigned only in onCreateOptionsMenu when the team is the favourite; otherwise they stay
     * null.
     */
    private MenuItem m_Twitter_EnablePush = null, m_Twitter_DisablePush = null;

    private BannerController m_pubBanner = null;
    /**
     * Set to true when a banner loads and to false after a failure; onWindowFocusChanged reapplies
     * it each time the window regains focus.
     */
    public boolean m_bFullScreenOnWindowFocusChange = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_squadra);

        m_preferencesApp = PreferenceManager.getDefaultSharedPreferences(this);

        Intent intent = getIntent();
        if (intent != null) {
            m_sIdSquadra = intent.getStringExtra("DATI_S_ID_SQUADRA");
            m_sIdStagione =intent.getStringExtra("DATI_S_ID_STAGIONE");
            m_sSquadra = intent.getStringExtra("DATI_S_SQUADRA");
            m_sAccountTwitter = intent.getStringExtra("DATI_S_ACCOUNT_TWITTER");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            if (m_sSquadra != null)
                getSupportActionBar().setTitle(m_sSquadra);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        // After recreation the fragment manager restores the fragment under its tag, so this
        // lookup prevents adding a second pager on top of it.
        SquadTabsFragment pagerFragment = (SquadTabsFragment)
				getSupportFragmentManager().findFragmentByTag("PAGER_SQUADRA");
		if (pagerFragment == null) {
			pagerFragment = new SquadTabsFragment();

			Bundle bundle = new Bundle();
			bundle.putString("DATI_S_ID_SQUADRA", m_sIdSquadra);
			bundle.putString("DATI_S_ID_STAGIONE", m_sIdStagione);
			bundle.putString("DATI_S_ACCOUNT_TWITTER", m_sAccountTwitter);

			pagerFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.mll_Jugadores, pagerFragment, "PAGER_SQUADRA").commit();
		}

        m_mll_PubBanner = findViewById(R.id.piv_PublicidadBanner_bottom);

        String bannerId = "ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN";
        m_pubBanner = new BannerController(this, m_preferencesApp, m_mll_PubBanner, bannerId, null);
        m_pubBanner.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_squadra, menu);

        MenuItem item_Calendar = menu.findItem(R.id.menu_calendar);
        // The "" default means that a user with no favourite never matches a real team id.
        String idSquadraPreferida = m_preferencesApp.getString("pref_ext_idsquadrapreferita", "");
        // Returning false keeps the inflated menu from being shown when the team id is missing.
        if (m_sIdSquadra == null) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("ActivitySquadra.onCreateOptionsMenu(): m_sIdSquadra NULL."));
            return false;
        }

        // For any other team the menu items keep the visibility set in the menu resource.
        if (m_sIdSquadra.equals(idSquadraPreferida)) {
            item_Calendar.setVisible(true);

            m_Twitter_EnablePush = menu.findItem(R.id.menu_push_twitter_enable);
            m_Twitter_DisablePush = menu.findItem(R.id.menu_push_twitter_disable);

            boolean tienePreferidaActivadoTwitterPush = m_preferencesApp.getBoolean("pref_squadra_preferita_pushtwitter", false);
            // Exactly one of the two push items is visible, matching the stored flag, which
            // defaults to false.
            if (tienePreferidaActivadoTwitterPush) {
                m_Twitter_EnablePush.setVisible(false);
                m_Twitter_DisablePush.setVisible(true);
            } else {
                m_Twitter_EnablePush.setVisible(true);
                m_Twitter_DisablePush.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        if (m_pubBanner != null)
            m_pubBanner.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.menu_calendar) {
            new CalendarReminder(this).showTeamDialog(m_sSquadra, m_sIdSquadra);
            return true;
        } else if (id == R.id.menu_push_twitter_enable) {
            // Sends the favourite's id from preferences rather than m_sIdSquadra; the two are
            // equal whenever these items were set up. The stored flag and the visible item are
            // then switched to match.
            MatchNotificationManager.updateTwitterPush(true, m_preferencesApp.getString("pref_ext_idsquadrapreferita", ""), "");

            m_preferencesApp.edit().putBoolean("pref_squadra_preferita_pushtwitter", true).apply();
            m_Twitter_EnablePush.setVisible(false);
            m_Twitter_DisablePush.setVisible(true);
            Toast.makeText(this, getString(R.string.SQUADRA_STR_PREFTWITTERPUSHOK), Toast.LENGTH_SHORT).show();
            return true;
        } else if (id == R.id.menu_push_twitter_disable) {
            // Mirrors the enable branch, with the flag set to false and the other item shown.
            MatchNotificationManager.updateTwitterPush(false, m_preferencesApp.getString("pref_ext_idsquadrapreferita", ""), "");

            m_preferencesApp.edit().putBoolean("pref_squadra_preferita_pushtwitter", false).apply();
            m_Twitter_EnablePush.setVisible(true);
            m_Twitter_DisablePush.setVisible(false);
            Toast.makeText(this, getString(R.string.SQUADRA_STR_PREFTWITTERPUSHFAIL), Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        if (m_pubBanner != null)
            m_pubBanner.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (m_pubBanner != null)
            m_pubBanner.resume();
    }

    @Override
    public void onBannerLoaded() {
        // Applies fullscreen and sets the flag so later focus changes keep reapplying it.
        m_bFullScreenOnWindowFocusChange = true;
        FullscreenHelper.applyFullscreen(this, true, true);
    }

    @Override
    public void onBannerFailed() {
        // Uses the flag's previous value before clearing it. After a load, a failure calls
        // applyFullscreen(this, false, true) and then stores false, so later focus changes leave
        // fullscreen off.
        FullscreenHelper.applyFullscreen(this, false, m_bFullScreenOnWindowFocusChange);
        m_bFullScreenOnWindowFocusChange = false;
    }

    @Override
    public Activity getActivity() {
        // Serves the BannerHost interface with the activity itself.
        return this;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Acts only on gaining focus; losing focus changes nothing.
        if (hasFocus)
            FullscreenHelper.setFullscreen(this, m_bFullScreenOnWindowFocusChange);
    }
}
