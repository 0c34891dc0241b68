/*
 * Opens the root settings page and provides setupToolbar, the toolbar helper the other settings
 * screens in this package call right after setContentView. Every screen inflates a layout with a
 * contentFrame, into which its fragment goes only on the first creation.
 */
package com.belvito.impostazioni;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvito.R;

import api.MainSettingsFragment;

/**
 * Root settings screen: hosts MainSettingsFragment (R.xml.settings).
 */
public class ImpostazioniActivity extends AppCompatActivity {

    /**
     * Toolbar with the up arrow, shared by the settings screens of this package.
     */
    static void setupToolbar(final AppCompatActivity activity, int subtitleResId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Layouts without a toolbar skip the whole setup, and the activity then has no support
        // action bar from this helper.
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
            // The action bar is non-null here because setSupportActionBar was just given a
            // toolbar.
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setSubtitle(subtitleResId);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impostazioni);
        setupToolbar(this, R.string.SETTINGS_TXT_IMPOSTAZIONI);

        // After recreation the fragment manager restores the existing fragment, and replacing it
        // again would build a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contentFrame, new MainSettingsFragment())
                    .commit();
        }
    }
}
