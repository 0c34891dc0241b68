/*
 * Shows the notification sounds page, with the toolbar subtitle from SETTINGS_TXT_SUONO.
 */
package com.belvito.impostazioni;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belvito.R;

import api.NotificationSoundFragment;

/**
 * Notification sounds: hosts NotificationSoundFragment, a framework PreferenceFragment, so it goes
 * through the framework fragment manager.
 */
public class ImpostazioniNotificheSuonoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impostazioni);
        ImpostazioniActivity.setupToolbar(this, R.string.SETTINGS_TXT_SUONO);

        if (savedInstanceState == null) {
            // The framework fragment manager is used here, not the support one, because this
            // fragment is a framework fragment. It is added only on first creation.
            getFragmentManager().beginTransaction()
                    .replace(R.id.contentFrame, new NotificationSoundFragment())
                    .commit();
        }
    }
}
