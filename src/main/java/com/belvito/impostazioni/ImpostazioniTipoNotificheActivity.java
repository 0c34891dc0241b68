/*
 * Hosts the notification type switches, loaded from R.xml.settings_tipo_notifiche by a nested
 * preference fragment, inside the shared settings layout.
 */
package com.belvito.impostazioni;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.belvito.R;

/**
 * Notification types: the pref_push_tipo_* switches (R.xml.settings_tipo_notifiche) read by the
 * push service below Android 8.
 */
public class ImpostazioniTipoNotificheActivity extends AppCompatActivity {

    /**
     * The fragment class is public and static with the default constructor, which the fragment
     * manager needs to recreate it after a configuration change or a process restart.
     */
    public static class TipoNotificheFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings_tipo_notifiche, rootKey);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impostazioni);
        ImpostazioniActivity.setupToolbar(this, R.string.SETTINGS_TXT_TIPONOTIFICHE);

        // The fragment is added only on first creation, because on recreation the manager restores
        // it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contentFrame, new TipoNotificheFragment())
                    .commit();
        }
    }
}
