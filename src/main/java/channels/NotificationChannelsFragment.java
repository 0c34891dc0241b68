/*
 * Builds a settings screen in code, without a preference XML, listing this app's notification
 * channels whose ids begin with ID_CANALE_2_. Each listed channel becomes a Preference whose
 * intent opens the system page for that channel, so changes are made there, not here. The class
 * needs API 26, where channels exist.
 */
package channels;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.RequiresApi;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

/**
 * One entry per ID_CANALE_2_* channel made by app.notify.NotificationChannels, titled with the
 * channel's label; a tap opens the system settings of that channel.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public class NotificationChannelsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Context context = getPreferenceManager().getContext();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If the service is missing, the empty screen is still set, so the fragment always has a
        // screen.
        if (notificationManager != null) {
            for (NotificationChannel channel : notificationManager.getNotificationChannels()) {
                if (!channel.getId().startsWith("ID_CANALE_2_")) continue;

                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channel.getId());

                Preference preference = new Preference(context);
                preference.setKey(channel.getId());
                preference.setTitle(channel.getName());
                preference.setIntent(intent);
                // No entry has an icon, so reserving none keeps the titles aligned with the screen
                // edge.
                preference.setIconSpaceReserved(false);
                screen.addPreference(preference);
            }
        }
        setPreferenceScreen(screen);
    }
}
