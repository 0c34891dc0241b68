/*
 * Shows the notifications settings page inside the shared settings layout, with the toolbar
 * subtitle from SETTINGS_TXT_NOTIFICHE.
 */
package com.belvito.impostazioni;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belvito.R;

import api.PushSettingsFragment;

/**
 * Notifications settings: hosts PushSettingsFragment (R.xml.settings_notifiche).
 */
public class ImpostazioniNotificheActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impostazioni);
        ImpostazioniActivity.setupToolbar(this, R.string.SETTINGS_TXT_NOTIFICHE);

        // On recreation the restored fragment is kept rather than replaced.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contentFrame, new PushSettingsFragment())
                    .commit();
        }
    }
}
