/*
 * Registers a fixed set of high-importance notification channels and removes another set by ID.
 * createChannels calls createChannel once per channel. Each channel is built with lights on,
 * vibration off and notification-usage audio, then passed to the system NotificationManager.
 * Failures are only logged, through logError, and nothing is thrown to the caller. The IDs that
 * deleteChannels removes lack the "_2" part of the IDs that createChannels registers, so the two
 * methods act on disjoint sets of channels.
 */
package app.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.belvito.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class NotificationChannels {
    public static void createChannels(Context context) {
        // Both goal channels share one raw sound, and the second-half start reuses the start
        // sound; the two channels given null get the device default notification sound.
        createChannel(context, "ID_CANALE_2_PREFERITA_GOAL_FATTO", context.getString(R.string.canale_preferita_goal_fatto), "/raw/suono_goal");

        createChannel(context, "ID_CANALE_2_PREFERITA_GOAL_SUBITO", context.getString(R.string.canale_preferita_goal_subito), null);

        createChannel(context, "ID_CANALE_2_GOAL", context.getString(R.string.canale_goal), "/raw/suono_goal");

        createChannel(context, "ID_CANALE_2_INIZIO", context.getString(R.string.canale_inizio), "/raw/suono_inizio");

        createChannel(context, "ID_CANALE_2_FINE", context.getString(R.string.canale_fine), "/raw/suono_fine");

        createChannel(context, "ID_CANALE_2_FINE_PRIMO_TEMPO", context.getString(R.string.canale_fine_primo_tempo), "/raw/suono_fine_primo_tempo");

        createChannel(context, "ID_CANALE_2_INIZIO_SECONDO_TEMPO", context.getString(R.string.canale_inizio_secondo_tempo), "/raw/suono_inizio");

        createChannel(context, "ID_CANALE_2_ALTRO", context.getString(R.string.canale_altro), null);
    }

    private static void createChannel(Context context, String channelId, String label, String soundUrl) {
        // The whole body is inside one try, so if one channel fails, the failure is logged and
        // createChannels goes on to the next ID.
        try {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, label, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(false);
            AudioAttributes build = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            if (soundUrl == null) {
                notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), build);
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("android.resource://");
                sb.append(context.getPackageName());
                sb.append(soundUrl);
                notificationChannel.setSound(Uri.parse(sb.toString()), build);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                logError("creaCanale(): notificationManager null");
            } else {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        } catch (Exception e) {
            logError("creaCanale():" + e.getMessage());
        }
    }

    private static void logError(String message) {
        String tag = "GestoreCanaliApi26";

        Log.e(tag, message);
        // Each message goes to Logcat and is also added to the Crashlytics log, prefixed with the
        // same tag.
        FirebaseCrashlytics.getInstance().log(tag + ": " + message);
    }

    public static void deleteChannels(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            logError("rimuoviTuttiCanali(): notificationManager null");
            return;
        }

        notificationManager.deleteNotificationChannel("ID_CANALE_PREFERITA_GOAL_FATTO");
        notificationManager.deleteNotificationChannel("ID_CANALE_PREFERITA_GOAL_SUBITO");
        notificationManager.deleteNotificationChannel("ID_CANALE_GOAL");
        notificationManager.deleteNotificationChannel("ID_CANALE_INIZIO");
        notificationManager.deleteNotificationChannel("ID_CANALE_FINE");
        notificationManager.deleteNotificationChannel("ID_CANALE_FINE_PRIMO_TEMPO");
        notificationManager.deleteNotificationChannel("ID_CANALE_INIZIO_SECONDO_TEMPO");
        notificationManager.deleteNotificationChannel("ID_CANALE_ALTRO");
    }
}
