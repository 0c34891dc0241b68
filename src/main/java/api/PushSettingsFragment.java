/*
 * Push notification settings: besides three entries that open further settings activities, it
 * builds one multi-select team list for each non-live league in LeagueRepository.leagues. Each
 * list is keyed by CHAMPIONSHIP_KEY_PREFIX plus the league id and stored as a string set. A list's
 * summary shows the names of its selected teams; it is built at creation from stored values and
 * rebuilt by the change listener whenever a list key changes. The listener also sets
 * campionatiChanged, which onStop uses to set AppConfig.highlightChanged and run
 * MatchNotificationManager.syncPushSubscriptions once per visit rather than on every toggle. The
 * listener is registered in onResume and removed in onStop.
 */
package api;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.league.League;
import app.league.LeagueRepository;
import app.league.Team;
import app.notify.MatchNotificationManager;

import com.belvito.R;
import com.belvito.impostazioni.ImpostazioniNotificheSuonoActivity;
import com.belvito.impostazioni.ImpostazioniTipoNotificheActivity;
import com.belvito.impostazioni.api26.ImpostazioniNotificheCanaliActivityApi26;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    private SharedPreferences preferences = null;
    /**
     * Set by the change listener and cleared once onStop has synced.
     */
    private boolean campionatiChanged = false;

    /**
     * League id "42" gives the key "pref_push_campionato_42".
     */
    public static String CHAMPIONSHIP_KEY_PREFIX = "pref_push_campionato_";

    public PushSettingsFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_notifiche, rootKey);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        PreferenceCategory championshipsCategory = findPreference("pref_push_gruppo_listacampionati");

        Preference notifichePreference = findPreference("pref_push_tipo_notifiche");
        if (notifichePreference != null) {
            notifichePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent settingsIntent = new Intent(getActivity(),
                            ImpostazioniTipoNotificheActivity.class);
                    startActivity(settingsIntent);
                    return true;
                }
            });
        }

        Preference suonoPreference = findPreference("pref_push_notifiche_suono");
        if (suonoPreference != null) {
            suonoPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent settingsIntent = new Intent(getActivity(),
                            ImpostazioniNotificheSuonoActivity.class);
                    startActivity(settingsIntent);
                    return true;
                }
            });
        }

        Preference canaliPreference = findPreference("pref_push_canali_api26");
        if (canaliPreference != null) {
            // The entry gets a click handler only on API 26 and above; on older versions tapping
            // it opens nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                canaliPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent settingsIntent = new Intent(getActivity(),
                                ImpostazioniNotificheCanaliActivityApi26.class);
                        startActivity(settingsIntent);
                        return true;
                    }
                });
            }
        }

        for (League championship : (List<League>) LeagueRepository.leagues) {

            // Live leagues get no team list.
            if (championship.live) continue;

            MultiSelectListPreference listPref = new MultiSelectListPreference(getActivity());
            listPref.setKey(CHAMPIONSHIP_KEY_PREFIX + championship.id);
            listPref.setTitle(championship.leagueName);
            listPref.setDialogTitle(getString(R.string.scegli_squadre));
            try {
                // getIdentifier returns 0 when no drawable named "b_" + country id exists, so only
                // positive ids are applied.
                int id = getResources().getIdentifier("b_" + championship.countryId,
                        "drawable",
                        getActivity().getPackageName());
                if (id > 0) {
                    listPref.setIcon(id);
                    listPref.setDialogIcon(id);
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().log("ImpostazioniNotificheFragment:onCreate: fallita impostazione icona vettoriale");
            }

            // Null when nothing is stored yet, in which case no summary is set.
            Set <String> selectedTeams = preferences.getStringSet(listPref.getKey(), null);

            List <CharSequence> teamNames = new ArrayList<>();
            List <CharSequence> teamIds = new ArrayList<>();

            // Entries follow the teams map's iteration order; teams with visible false are left
            // out, so a stored id of a hidden team shows neither as an entry nor in the summary.
            for (Object object : championship.teams.entrySet()) {
                Map.Entry entry = (Map.Entry) object;
                Team team = (Team)entry.getValue();
                if (!team.visible) continue;
                teamNames.add(team.name);
                teamIds.add(team.id);
                // Selected names are joined in map order with " - ", e.g. "Team A - Team B".
                if (selectedTeams != null && selectedTeams.contains(team.id)) {
                    if (listPref.getSummary() == null || listPref.getSummary().length() == 0)
                        listPref.setSummary(team.name);
                    else
                        listPref.setSummary(listPref.getSummary() + " - " + team.name);
                }
            }

            listPref.setEntries(teamNames.toArray(new CharSequence[teamNames.size()]));
            listPref.setEntryValues(teamIds.toArray(new CharSequence[teamIds.size()]));

            // The key is set before the list is added, so the stored selection is bound under that
            // key.
            championshipsCategory.addPreference(listPref);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Only the generated league lists are handled; every other key is ignored.
        if (!key.startsWith(CHAMPIONSHIP_KEY_PREFIX)) return;
        Set <String> selectedTeams = preferences.getStringSet(key, null);
        if (selectedTeams == null) return;
        Log.d("TEST", "id campionato: "+key.substring(CHAMPIONSHIP_KEY_PREFIX.length())+" - id squadre: "+selectedTeams);
        MultiSelectListPreference listPref = findPreference(key);
        // The flag is set before the summary is rebuilt, so a failure while building it still
        // triggers the sync in onStop.
        campionatiChanged = true;
        try {
            String summary = "";
            CharSequence [] entries = listPref.getEntries();
            // Names follow the set's iteration order, which can differ from the order used at
            // creation.
            for (String id : selectedTeams) {
                int idx = listPref.findIndexOfValue(id);
                // Ids not among the current entry values give -1 and are skipped.
                if (idx >= 0 && idx < entries.length) {
                    String item = (String) entries[idx];
                    summary += (summary.length() == 0 ? "" : " - ") + item;
                }
            }
            listPref.setSummary(summary);
        } catch (Exception ex) {
            Log.d("TEST", "fallita generazione sommario preferenza");
        }
    }

    @Override
    public void onStop() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        // Syncs only if a league list changed during this visit, then clears the flag so the next
        // stop does not sync again.
        if (campionatiChanged) {
            AppConfig.highlightChanged = true;
            MatchNotificationManager.syncPushSubscriptions(preferences);
            campionatiChanged = false;
        }
        super.onStop();
    }
}
