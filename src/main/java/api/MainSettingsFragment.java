/*
 * Main settings screen: inflates the settings XML, wires three entries to open their own settings
 * activities, shows a consent entry when BannerController says consent is required, and puts the
 * chosen theme in that entry's title. It keeps lastFavoriteTeamId as the favorite-team id last
 * handed to MatchNotificationManager, so a team change made in another activity is noticed on
 * return. While resumed it listens for preference changes. Highlight toggles set
 * AppConfig.highlightChanged, push toggles re-sync the subscription, and theme changes update
 * AppConfig.themeMode and the AppCompat night mode. The listener is registered in onResume and
 * removed in onStop.
 */
package api;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.ads.BannerController;
import app.notify.MatchNotificationManager;

import com.belvito.R;
import com.belvito.impostazioni.ImpostazioniNotificheActivity;
import com.belvito.impostazioni.ImpostazioniSquadraPreferitaActivity;
import com.belvito.impostazioni.campionati.ImpostazioniCampionatiActivity;

public class MainSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    private ListPreference themeListPreference;
    private SharedPreferences preferences;
    /**
     * Baseline favorite-team id, taken at creation and after each push update; onResume compares
     * against it to detect a change.
     */
    private String lastFavoriteTeamId;

    public MainSettingsFragment() {
        themeListPreference = null;
    }

    /**
     * Sends the push flag, the current id and the previous id, then makes the current id the new
     * baseline so the same change is not sent twice.
     */
    private void updatePushFavoriteTeam() {
        MatchNotificationManager.updateTwitterPush(
                preferences.getBoolean("pref_squadra_preferita_pushtwitter", false),
                preferences.getString("pref_ext_idsquadrapreferita", ""),
                lastFavoriteTeamId
        );
        lastFavoriteTeamId = preferences.getString("pref_ext_idsquadrapreferita", "");
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);

        // The default store; onResume reads it through this field, while the change listener uses
        // the instance passed to it.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Selezione campionato preferito
        Preference campionatiPreference = findPreference("pref_campionati_preferencescreen");
        campionatiPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent settingsIntent = new Intent(getActivity(),
                        ImpostazioniCampionatiActivity.class);
                startActivity(settingsIntent);
                return true;
            }
        });

        // Impostazioni generali notifiche
        Preference notifichePreference = findPreference("pref_notifiche_preferencescreen");
        notifichePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent settingsIntent = new Intent(getActivity(),
                        ImpostazioniNotificheActivity.class);
                startActivity(settingsIntent);
                return true;
            }
        });

        // Selezione squadra preferita
        Preference squadraPreferitaPreference = findPreference("pref_squadra_preferita_preferencescreen");
        squadraPreferitaPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent settingsIntent = new Intent(getActivity(),
                        ImpostazioniSquadraPreferitaActivity.class);
                startActivity(settingsIntent);
                return true;
            }
        });

        // Consensi Ads
        Preference consensiPreference = findPreference("pref_consensi");
        // This entry is optional in the XML, hence the null check.
        if (consensiPreference != null) {
            // Visibility reflects consentRequired at creation time only; it is not refreshed on
            // resume.
            consensiPreference.setVisible(BannerController.consentRequired.get());
            consensiPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    BannerController.gatherConsent(getActivity(), preference.getSharedPreferences());
                    return true;
                }
            });
        }

        // Predispone le opzioni del tema correnti
        themeListPreference = findPreference("pref_tema_scuro");
        // Built once from the XML title plus ": " and the label of the current entry.
        themeListPreference.setTitle(themeListPreference.getTitle() + ": " + themeListPreference.getEntry());

        // Initial baseline, so the first onResume only reacts if the id changes after this point.
        lastFavoriteTeamId = preferences.getString("pref_ext_idsquadrapreferita", "");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Controlla che sia stata impostata una squadra preferita, altrimenti disattiva
        // le opzioni di evidenziazione e di push
        String nomeSquadraPreferita = preferences.getString("pref_ext_nomesquadrapreferita", "");
        Preference favoriteTeamPreference = findPreference("pref_squadra_preferita_preferencescreen");
        Preference highlightPreference = findPreference("pref_squadra_preferita_evidenziata");
        Preference pushPreference = findPreference("pref_squadra_preferita_pushtwitter");

        if (nomeSquadraPreferita != null && !nomeSquadraPreferita.isEmpty()) {
            favoriteTeamPreference.setTitle(getString(R.string.preferenza_squadra_preferita) + ": " + nomeSquadraPreferita);
            if (highlightPreference != null) {
                highlightPreference.setEnabled(true);
            }
            if (pushPreference != null) {
                pushPreference.setEnabled(true);
            }

        }
        else {
            if (highlightPreference != null) {
                highlightPreference.setEnabled(false);
            }
            if (pushPreference != null) {
                pushPreference.setEnabled(false);
            }
        }
        // Only when push is on: if the id differs from the baseline, for example after a new team
        // was picked in the activity opened above, the subscription is re-sent for the new team.
        if (preferences.getBoolean("pref_squadra_preferita_pushtwitter", false)) {
            String favoriteTeamId = preferences.getString("pref_ext_idsquadrapreferita", "");
            if (favoriteTeamId != null) {
                if (lastFavoriteTeamId != null && !favoriteTeamId.equals(lastFavoriteTeamId))
                    updatePushFavoriteTeam();
            }
        }

        // Registered on resume so edits made while this screen is visible are handled here;
        // changes made elsewhere are covered by the check above.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

        // The key can be null, which the framework does on newer releases when the preferences are
        // cleared.
        if (key == null) return;

        if (key.equals("pref_squadra_preferita_evidenziata")) {
            AppConfig.highlightChanged = true;
        }
        else if (key.equals("pref_squadra_preferita_pushtwitter")) {
            updatePushFavoriteTeam();
        }
        else if (key.equals("pref_tema_scuro")) {
            // Predisponi titolo pulsante tema
            themeListPreference = findPreference(key);
            // On change the title uses the fixed prefix "Tema: " rather than the XML title used at
            // creation.
            themeListPreference.setTitle("Tema: " + themeListPreference.getEntry());
            // Applica tema preferito
            String mode = themeListPreference.getValue();
            // A non-numeric value falls back to 0; "0" selects MODE_NIGHT_NO, "1" MODE_NIGHT_YES,
            // and any other number, e.g. "2", follows the system.
            try {
                AppConfig.themeMode = Integer.parseInt(mode);
            } catch (Exception ex) {
                AppConfig.themeMode = 0;
            }
            if (AppConfig.themeMode == 0) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            else {
                if (AppConfig.themeMode == 1) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }
                else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                }
            }
        }
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop() so no callback arrives while the screen is not
        // visible.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    }
}
