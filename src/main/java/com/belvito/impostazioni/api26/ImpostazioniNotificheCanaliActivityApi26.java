/*
 * Hosts the notification-channel settings screen, which exists only on API 26 and later. It
 * inflates its layout, gives the toolbar a white title and a grey subtitle, wires the navigation
 * arrow to the back action, and places a NotificationChannelsFragment in the content frame.
 */
package com.belvito.impostazioni.api26;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belvito.R;

import channels.NotificationChannelsFragment;

@RequiresApi(api = Build.VERSION_CODES.O)
public class ImpostazioniNotificheCanaliActivityApi26 extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impostazioni_notifiche_canali_api26);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setSubtitle(getString(R.string.SETTINGS_TXT_NOMESUBTOOLBARCANALIAPIHIGHER));
            toolbar.setSubtitleTextColor(Color.parseColor("#DDDDDD"));

            setSupportActionBar(toolbar);
            // getSupportActionBar is not null here because setSupportActionBar has just installed
            // the toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace swaps out whatever is in contentFrame, so a recreated activity ends up with one
        // fresh fragment instead of stacking a second one.
        ft.replace(R.id.contentFrame, new NotificationChannelsFragment());
        ft.commit();
    }
}
