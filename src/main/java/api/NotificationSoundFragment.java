/*
 * Notification sound settings built on the framework android.preference fragment API: five
 * ringtone pickers each show their current sound's title appended to a fixed label. onCreate fills
 * every title from the stored URI, falling back to the system default notification sound when
 * nothing is stored. While resumed, a change listener refreshes the title of whichever picker's
 * key changed. getRingtoneTitle turns a URI into a display title, using a string resource for the
 * system default URI and RingtoneManager otherwise. It logs failures to Logcat and Crashlytics
 * instead of throwing. The listener lives between onResume and onStop.
 */
package api;

import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.util.Log;

import com.belvito.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class NotificationSoundFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private RingtonePreference goalSoundPreference;
    private RingtonePreference startSoundPreference;
    private RingtonePreference endSoundPreference;
    private RingtonePreference goalForSoundPreference;
    private RingtonePreference goalAgainstSoundPreference;

    public NotificationSoundFragment() {
        goalSoundPreference = null;
        startSoundPreference = null;
        endSoundPreference = null;
        goalForSoundPreference = null;
        goalAgainstSoundPreference = null;
    }

    /**
     * Reads the stored URI string for the key and sets the title to label + ": " + ringtone title.
     * Any exception is logged and swallowed, so one failing picker does not stop onCreate from
     * filling the rest.
     */
    private void setRingtoneTitle(RingtonePreference preference, String key, int titleResId) {
        try {
            String soundUriString = null;
            if (preference != null)
                soundUriString = getPreferenceManager().getSharedPreferences().getString(key, null);
            // With nothing stored, the default notification URI is used; it equals
            // Settings.System.DEFAULT_NOTIFICATION_URI, so the title comes from the default-sound
            // string resource.
            String title = getRingtoneTitle(soundUriString != null ? Uri.parse(soundUriString) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            preference.setTitle(getString(titleResId) + ": " + title);
        } catch (Exception ex) {
            Log.e("IMPOSTAZIONI", "ImpostazioniNotificheSuonoFragment:setPreferenza: " + ex.getMessage());
            FirebaseCrashlytics.getInstance().log("ImpostazioniNotificheSuonoFragment:setPreferenza: " + ex.getMessage());
        }
    }

    private String getRingtoneTitle(Uri soundUri) {
        // A null URI gives an empty title.
        if (soundUri == null) return "";
        try {
            // The system default URI maps to a fixed resource label; any other URI is resolved
            // through RingtoneManager, and any exception during lookup yields "".
            return soundUri.equals(Settings.System.DEFAULT_NOTIFICATION_URI) ? getString(R.string.notifica_suoneria_default) : RingtoneManager.getRingtone(getActivity(), soundUri).getTitle(getActivity());
        }
        catch (Exception ex) {
            Log.e("IMPOSTAZIONI", "ImpostazioniNotificheSuonoFragment:titoloSuoneria: " + ex.getMessage());
            FirebaseCrashlytics.getInstance().log("ImpostazioniNotificheSuonoFragment:titoloSuoneria: " + ex.getMessage());
            return "";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each key below must be a RingtonePreference in this XML, otherwise the cast throws.
        addPreferencesFromResource(R.xml.settings_notifiche_suono);

        goalSoundPreference = (RingtonePreference) findPreference("pref_push_suono_goal");
        setRingtoneTitle(goalSoundPreference, "pref_push_suono_goal", R.string.suoneria_goal);

        startSoundPreference = (RingtonePreference) findPreference("pref_push_suono_inizio");
        setRingtoneTitle(startSoundPreference, "pref_push_suono_inizio", R.string.suoneria_inizio);

        endSoundPreference = (RingtonePreference) findPreference("pref_push_suono_fine");
        setRingtoneTitle(endSoundPreference, "pref_push_suono_fine", R.string.suoneria_fine);

        goalForSoundPreference = (RingtonePreference) findPreference("pref_push_suono_squadra_preferita_goal_fatto");
        setRingtoneTitle(goalForSoundPreference, "pref_push_suono_squadra_preferita_goal_fatto", R.string.suoneria_goal_fatto);

        goalAgainstSoundPreference = (RingtonePreference) findPreference("pref_push_suono_squadra_preferita_goal_subito");
        setRingtoneTitle(goalAgainstSoundPreference, "pref_push_suono_squadra_preferita_goal_subito", R.string.suoneria_goal_subito);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on resume so picker changes made while visible refresh the titles.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Each branch mirrors onCreate for one key, except that a null stored value leaves the
        // title unchanged instead of falling back to the default sound.
        if (key.equals("pref_push_suono_goal")) {
            String soundUriString = preferences.getString("pref_push_suono_goal", null);
            if (soundUriString != null) {
                Uri soundUri = Uri.parse(soundUriString);
                String title = getRingtoneTitle(soundUri);
                goalSoundPreference.setTitle(getString(R.string.suoneria_goal) + ": " + title);
            }
        }
        else if (key.equals("pref_push_suono_inizio")) {
            String soundUriString = preferences.getString("pref_push_suono_inizio", null);
            if (soundUriString != null) {
                Uri soundUri = Uri.parse(soundUriString);
                String title = getRingtoneTitle(soundUri);
                startSoundPreference.setTitle(getString(R.string.suoneria_inizio) + ": " + title);
            }
        }
        else if (key.equals("pref_push_suono_fine")) {
            String soundUriString = preferences.getString("pref_push_suono_fine", null);
            if (soundUriString != null) {
                Uri soundUri = Uri.parse(soundUriString);
                String title = getRingtoneTitle(soundUri);
                endSoundPreference.setTitle(getString(R.string.suoneria_fine) + ": " + title);
            }
        }
        else if (key.equals("pref_push_suono_squadra_preferita_goal_fatto")) {
            String soundUriString = preferences.getString("pref_push_suono_squadra_preferita_goal_fatto", null);
            if (soundUriString != null) {
                Uri soundUri = Uri.parse(soundUriString);
                String title = getRingtoneTitle(soundUri);
                goalForSoundPreference.setTitle(getString(R.string.suoneria_goal_fatto) + ": " + title);
            }
        }
        else if (key.equals("pref_push_suono_squadra_preferita_goal_subito")) {
            String soundUriString = preferences.getString("pref_push_suono_squadra_preferita_goal_subito", null);
            if (soundUriString != null) {
                Uri soundUri = Uri.parse(soundUriString);
                String title = getRingtoneTitle(soundUri);
                goalAgainstSoundPreference.setTitle(getString(R.string.suoneria_goal_subito) + ": " + title);
            }
        }
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop() so no title update runs while the screen is not
        // visible.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    }
}
