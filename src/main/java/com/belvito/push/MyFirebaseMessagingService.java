/*
 * Receives Firebase Cloud Messaging data messages and turns them into Android notifications.
 * onMessageReceived routes each message by its sender topic to a test notification, a multi-line
 * text notification for "twt" topics, or a live match event. Live events are parsed into a
 * MatchEvent and filtered by followed teams per championship, test topics or the match's scheduled
 * state. They are then rendered with a channel chosen per event type on Android O and later, or
 * with per-type preferences, sounds and a 2-second mute window on earlier versions. Default
 * SharedPreferences hold the shared state: token, favourite team, sound choices, grouping mode and
 * last-notification time.
 */
package com.belvito.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.belvito.MainActivity;
import com.belvito.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import api.PushSettingsFragment;

import java.io.File;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;

import app.notify.MatchNotificationManager;

/**
 * Declares no fields, so all state lives in default SharedPreferences. The display and filter
 * helpers are synchronized on this service instance, which runs them one at a time, including the
 * read-then-write of the last-notification timestamp in the legacy renderer.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    // -----------------------------------------------------------------------
    // FCM callbacks
    // -----------------------------------------------------------------------

    @Override
    public void onNewToken(@NonNull final String sToken) {
        Log.d("MyFirebaseMsgService", "Nuovo Token ricevuto");

        // Runs before the put below, so anything this call reads from pref_token is still the
        // previous token, not sToken.
        MatchNotificationManager.restoreSubscriptions(this);

        SharedPreferences mSh = PreferenceManager.getDefaultSharedPreferences(MyFirebaseMessagingService.this);
        if (mSh != null) {
            // The token is kept only under pref_token. apply() updates the in-memory preferences
            // at once and writes to disk in the background.
            mSh.edit().putString("pref_token", sToken).apply();
        }
    }

    @Override
    public void onMessageReceived(@NonNull final RemoteMessage message) {
        // Every failure below ends in this catch, which only logs the message to Crashlytics. That
        // covers NumberFormatException from Integer.parseInt on event type or id digits,
        // NullPointerException on absent fields and substring errors, so a malformed payload
        // yields no notification and does not escape the service.
        try {
            Log.d("MyFirebaseMsgService", "From: " + message.getFrom());

            // For topic messages getFrom() returns a string starting with "/topics/", which the
            // filter methods strip by its 8-character length.
            String sTopic = message.getFrom();
            if (sTopic != null) {
                SharedPreferences mSh;
                // Test traffic is matched here case-sensitively on "TEST", while
                // shouldSendLiveNotification later matches "test" in any case. Below Android O
                // test messages are dropped without a log, because both test paths build channel
                // notifications.
                if (sTopic.contains("TEST")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Map<String, String> mData = message.getData();
                        // A test message carrying an evttm key is treated as a real live event and
                        // goes through the same parsing, filtering and channel rendering. Without
                        // evttm only its text is shown.
                        if (mData.get("evttm") != null) {
                            mSh = PreferenceManager.getDefaultSharedPreferences(MyFirebaseMessagingService.this);

                            handleLiveMessage(mData, mSh, sTopic);
                        }
                        else {
                            sendTestNotification(mData);
                        }
                    }
                }
                else {
                    mSh = PreferenceManager.getDefaultSharedPreferences(MyFirebaseMessagingService.this);

                    // Dietro di questa chiamata, in base alla versione della piattaforma,
                    // invia una notifica DEPRECATA - con la vecchia interfaccia - oppure
                    // una notifica con la nuova interfaccia

                    Map<String, String> mData = message.getData();
                    // A topic containing "twt" takes the text-list path with no team filtering.
                    // Any other topic, such as "/topics/serie_a", is parsed as a live match event.
                    if (sTopic.contains("twt")) {
                        handleTwitterMessage(mData, mSh);
                    }
                    else {
                        handleLiveMessage(mData, mSh, sTopic);
                    }
                }
            }
            else {
                // With no sender there is nothing to route on, so the message is only logged and
                // dropped.
                FirebaseCrashlytics.getInstance().log("E: Push: onMessageReceived: sTopic NULL");
            }
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("ERRORE: " + e.getMessage());
        }
    }

    // -----------------------------------------------------------------------
    // Private helpers — routing
    // -----------------------------------------------------------------------

    private void sendTestNotification(final Map<String, String> mData) {
        // Shown on channel ID_CANALE_2_ALTRO under the fixed id 10000, so each new test
        // notification replaces the previous one instead of stacking. Notification.Builder with a
        // channel id needs API 26, which the caller's SDK check guarantees. A null text shows an
        // empty body.
        String sText = mData.get("text");

        Notification.Builder mBuild = new Notification.Builder(MyFirebaseMessagingService.this, "ID_CANALE_2_ALTRO")
                .setSmallIcon(R.drawable.ic_stat_small_icon)
                .setContentTitle("TEST")
                .setContentText(sText)
                .setAutoCancel(true);

        NotificationManager mNotMng = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (mNotMng != null) {
            mNotMng.notify(10000, mBuild.build());
        }
        else {
            FirebaseCrashlytics.getInstance().recordException(new Exception("notificationManager NULL, notifica di TEST NON inviata"));
        }
    }
    /**
     * Pulls the four keys both text-list renderers use and picks one by platform version. Unlike
     * live events, nothing here checks followed teams, test topics or scheduled matches.
     */
    private void handleTwitterMessage(final Map<String, String> mData, final SharedPreferences mSh) {
        String sId = mData.get("idsq");
        String sTm = mData.get("nsq");
        String sAcc = mData.get("acc");
        String sText = mData.get("text");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showTwitterNotification(sId, sTm, sAcc, sText, mSh);
        }
        else {
            showLegacyTwitterNotification(sId, sTm, sAcc, sText, mSh);
        }
    }

    private void handleLiveMessage(final Map<String, String> mData, final SharedPreferences mSh, final String sTopic) {
        // Copies each payload key into a MatchEvent field, and absent keys leave the field null.
        // The renderers write the same keys back as extras of the tap intent.
        MatchEvent mEvt = new MatchEvent();
        mEvt.seasonId    = mData.get("ids");
        mEvt.matchId     = mData.get("idp");
        mEvt.eventType   = mData.get("evt");

        String sEventMinute = mData.get("evttm");
        // Defaulting to "" keeps titles that prepend the minute from printing the text "null". For
        // example, a suspended match (type 4) with no evttm shows only the suspended string, and a
        // goal title starts directly with the goal string.
        if (sEventMinute != null) {
            mEvt.eventMinute = sEventMinute;
        }
        else {
            mEvt.eventMinute = "";
        }

        mEvt.scorerName  = mData.get("scr");
        mEvt.scorerTeamName = mData.get("scrtm");
        mEvt.scorerTeamId = mData.get("scrtmid");
        mEvt.assistName  = mData.get("ass");
        mEvt.homeTeamName = mData.get("sqc");
        mEvt.awayTeamName = mData.get("sqt");
        mEvt.homeGoals   = mData.get("gsqc");
        mEvt.awayGoals   = mData.get("gsqt");
        mEvt.homeTeamId  = mData.get("sqcid");
        mEvt.awayTeamId  = mData.get("sqtid");
        mEvt.shootoutKickNumber = mData.get("nrsho");
        mEvt.title       = mData.get("titolo");
        mEvt.text        = mData.get("testo");

        // scorerTeamId is later used as the receiver of equals(), so it is never left null. The team
        // ids get no such default.
        if (mEvt.scorerTeamId == null) {
            mEvt.scorerTeamId = "";
        }

        // An empty or missing titolo marks a live event, filtered by shouldSendLiveNotification. A
        // non-empty titolo marks a free-text notification, filtered by shouldSendTextNotification,
        // and rendered from title and text when evt is 98.
        if (mEvt.title == null || mEvt.title.isEmpty()) {
            // Both team ids must be present on this path. The renderers later call equals on them
            // for goal events without any null check of their own.
            if ((sTopic != null) && (mEvt.homeTeamId != null) && (mEvt.awayTeamId != null)) {
                if (!shouldSendLiveNotification(mSh, mEvt.homeTeamId, mEvt.awayTeamId, mEvt.matchId, sTopic)) {
                    return;
                }
            }
            else {
                FirebaseCrashlytics.getInstance().recordException(new Exception("topic o id di una squadra NULL, notifica live NON inviata"));

                return;
            }
        }
        else {
            if (sTopic != null) {
                // Team ids may be null on this path; shouldSendTextNotification checks each one
                // before use.
                if (!shouldSendTextNotification(mSh, mEvt.homeTeamId, mEvt.awayTeamId, mEvt.matchId, sTopic)) {
                    return;
                }
            }
            else {
                FirebaseCrashlytics.getInstance().recordException(new Exception("topic NULL, notifica testuale NON inviata"));

                return;
            }
        }

        // From Android O, sound and importance come from notification channels. So the channel
        // renderer only picks a channel, while the legacy one applies per-event preferences and
        // sounds itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showChannelLiveNotification(mEvt, mSh);
        }
        else {
            showLegacyLiveNotification(mEvt, mSh);
        }
    }

    // -----------------------------------------------------------------------
    // Private helpers — display
    // -----------------------------------------------------------------------

    private synchronized void showLegacyLiveNotification(final MatchEvent mEvt, final SharedPreferences mSh) {
        // Create and show notification
        String sTitle = "";
        // Builds the pre-O notification. Each event type is gated by its own boolean preference,
        // and a disabled type returns without notifying. The method picks title, text and sound,
        // converts file sounds for sharing, mutes sounds that follow within 2 seconds, and posts
        // with an id chosen by pref_raggruppa. sTeamNames carries only the optional "Assist: ..."
        // line shown as sub text.
        String sText = "";
        String sTeamNames= "";
        // Stays null for types 16, 19 and 98 and for a conceded goal with no sound stored. Null
        // falls back to the default notification sound further down.
        String sSound = null;

        // Both a missing and an empty favourite fall back to the sentinel. scorerTeamId is forced to
        // "" when absent, so an empty favourite would otherwise match every goal that has no
        // scorer id.
        String sDefaultFav = "NO_SQUADRA_PREFERITA";
        String sFav = mSh.getString("pref_ext_idsquadrapreferita", sDefaultFav);
        if (sFav != null && !sFav.isEmpty()) {
            sDefaultFav = sFav;
        }

        // Integer.parseInt throws NumberFormatException for a missing or non-numeric evt, which is
        // caught in onMessageReceived. Numbers without a case, such as 13, hit default and show
        // nothing.
        switch (Integer.parseInt(mEvt.eventType)) {
            case 1: { // Inizio partita
                // Preference defaults differ by type. Start, end, extra-time, goal and red-card
                // types default to on, while half-time (2) and second-half start (6) default to
                // off. Suspended and postponed (4, 5) reuse the pref_push_tipo_finepartita switch,
                // and type 98 has no switch.
                if (mSh.getBoolean("pref_push_tipo_iniziopartita", true)) {
                    sTitle = MyFirebaseMessagingService.this.getString(R.string.start_match);
                    sText = mEvt.homeTeamName + " - " + mEvt.awayTeamName;

                    String sSetSound = mSh.getString("pref_push_suono_inizio", null);
                    if (sSetSound == null || sSetSound.contains("notification_sound")) {
                        sSetSound = "android.resource://" + MyFirebaseMessagingService.this.getPackageName() + "/" + R.raw.start_match;
                    }

                    sSound = sSetSound;
                }
                else {
                    return;
                }

                break;
            }
            case 2: { // Fine primo tempo
                if (mSh.getBoolean("pref_push_tipo_fineprimotempo", false)) {
                    sTitle = MyFirebaseMessagingService.this.getString(R.string.half_match);
                    // Score format example: home "A", goals "1" and "0", away "B" give "A 1 - 0
                    // B". A missing goal count prints "null".
                    sText = mEvt.homeTeamName + " " + mEvt.homeGoals + " - " + mEvt.awayGoals + " " + mEvt.awayTeamName;

                    // Types 2, 3, 4, 5, 7 and 9 all read pref_push_suono_fine. Only type 2 falls
                    // back to end_match_half; the others fall back to end_match.
                    String sSetSound = mSh.getString("pref_push_suono_fine", null);
                    if (sSetSound == null || sSetSound.contains("notification_sound")) {
                        sSetSound = "android.resource://" + MyFirebaseMessagingService.this.getPackageName() + "/" + R.raw.end_match_half;
                    }

                    sSound = sSetSound;
                }
                else {
                    return;
                }

                break;
            }
            case 3: { // Fine partita
                if (mSh.getBoolean("pref_push_tipo_finepartita", true)) {
                    sTitle = MyFirebaseMessagingService.this.getString(R.string.end_match);
                    sText = mEvt.homeTeamName + " " + mEvt.homeGoals + " - " + mEvt.awayGoals + " " + mEvt.awayTeamName;

                    String sSetSound = mSh.getString("pref_push_suono_fine", null);
                    if (sSetSound == null || sSetSound.contains("notification_sound")) {
                        sSetSound = "android.resource://" + MyFirebaseMessagingService.this.getPackageName() + "/" + R.raw.end_match;
                    }

                    sSound = sSetSound;
                }
                else {
                    return;
                }
                break;
            }
            case 4: {
                if (mSh.getBoolean("pref_push_tipo_finepartita", true)) {
                    if (mEvt.eventMinute != null && !mEvt.eventMinute.isEmpty()) {
                        // With evttm "67" the title is "67' " followed by the suspended string.
                        // With the "" default set in handleLiveMessage only the string is shown.
                        sTitle = mEvt.eventMinute + "' " + MyFirebaseMessagingService.this.getString(R.string.suspended_match);
                    }
                    else {
                        sTitle = MyFirebaseMessagingService.this.getString(R.string.suspended_match);
                    }
                    sText = mEvt.homeTeamName + " " + mEvt.homeGoals + " - " + mEvt.awayGoals + " " + mEvt.awayTeamName;

                    String sSetSound = mSh.getString("pref_push_suono_fine", null);
                    if (sSetSound == null || sSetSound.contains("notification_sound")) {
                        sSetSound = "android.resource://" + MyFirebaseMessagingService.this.getPackageName() + "/" + R.raw.end_match;
                    }

                    sSound = sSetSound;
                }
                else {
                    return;
                }
                break;
            }
            case 5: {
                if (mSh.getBoolean("pref_push_tipo_finepartita", true)) {
                    if (mEvt.eventMinute != null && !mEvt.eventMinute.isEmpty()) {
                        sTitle = mEvt.eventMinute + "' " + MyFirebaseMessagingService.this.getString(R.string.postponed_match);
                    }
                    else {
                        sTitle = MyFirebaseMessagingService.this.getString(R.string.postponed_match);
                    }
                    sText = mEvt.homeTeamName + " - " + mEvt.awayTeamName;

                    String sSetSound = mSh.getString("pref_push_suono_fine", null);
                    if (sSetSound == null || sSetSound.contains("notification_sound")) {
                        sSetSound = "android.resource://" + MyFirebaseMessagingService.this.getPackageName() + "/" + R.raw.end_match;
                    }

                    sSound = sSetSound;
                }
                else {
                    return;
                }
                break;
            }
            case 6: { // Inizio secondo tempo
                if (mSh.getBoolean("pref_push_tipo_iniziosecondotempo", false)) {
                    sTitle = MyFirebaseMessagingService.this.getString(R.string.start_second_half);
                    sText = mEvt.homeTeamName + " " + mEvt.homeGoals + " - " + mEvt.awayGoals + " " + mEvt.awayTeamName;

                    String sSetSound = mSh.getString("pref_push_suono_inizio", null);
                    if (sSetSound == null || sSetSound.contains("notification_sound")) {
                        sSetSound = "android.resource://" + MyFirebaseMessagingService.this.getPackageName() + "/" + R.raw.start_match;
                    }

                    sSound = sSetSound;
                }
                else {
                    return;
                }

                break;
            }
            case 7: {
                // Types 7, 8 and 9 share pref_push_tipo_supplementari. Types 7 and 9 use the end
                // sound preference and end_match, while 8 uses the start sound preference and
                // start_match.
                if (mSh.getBoolean("pref_push_tipo_supplementari", true)) {
                    sTitle = MyFirebaseMessagingService.this.getString(R.string.end_normaltime);
                    sText = mEvt.homeTeamName + " " + mEvt.homeGoals + " - " + mEvt.awayGoals + " " + mEvt.awayTeamName;

                    String sSetSound = mSh.getString("pref_push_suono_fine", null);
                    if (sSetSound == null || sSetSound.contains("notification_sound")) {
                        sSetSound = "android.resource://" + MyFirebaseMessagingService.this.getPackageName() + "/" + R.raw.end_match;
                    }

                    sSound = sSetSound;
                }
                else {
                    return;
                }

                break;
            }
            case 8: {
                if (mSh.getBoolean("pref_push_tipo_supplementari", true)) {
                    sTitle = MyFirebaseMessagingService.this.getString(R.string.beginpenalties);
                    sText = mEvt.homeTeamName + " " + mEvt.homeGoals + " - " + mEvt.awayGoals + " " + mEvt.awayTeamName;

                    String sSetSound = mSh.getString("pref_push_suono_inizio", null);
                    if (sSetSound == null || sSetSound.contains("notification_sound")) {
                        sSetSound = "android.resource://" + MyFirebaseMessagingService.this.getPackageName() + "/" + R.raw.start_match;
                    }

                    sSound = sSetSound;
                }
                else {
                    return;
                }

                break;
            }
            case 9: {
                if (mSh.getBoolean("pref_push_tipo_supplementari", true)) {
                    sTitle = MyFirebaseMessagingService.this.getString(R.string.start_extratime);
                    sText = mEvt.homeTeamName + " " + mEvt.homeGoals + " - " + mEvt.awayGoals + " " + mEvt.awayTeamName;

                    String sSetSound = mSh.getString("pref_push_suono_fine", null);
                    if (sSetSound == null || sSetSound.contains("notification_sound")) {
                        sSetSound = "android.resource://" + MyFirebaseMessagingService.this.getPackageName() + "/" + R.raw.end_match;
                    }

                    sSound = sSetSound;
                }
                else {
                    return;
                }

                break;
            }
            case 10:
                if (mSh.getBoolean("pref_push_tipo_goal", true)) {
                    // Unlike cases 11, 16 and 19, no "' " separator is inserted between the minute
                    // and the goal string. The minute is "" when evttm was absent.
                    sTitle  = mEvt.eventMinute + MyFirebaseMessagingService.this.getString(R.string.goal) + mEvt.scorerName + " (" + mEvt.scorerTeamName + ")";
                    sText   = mEvt.homeTeamName + " " + mEvt.homeGoals + " - " + mEvt.awayGoals + " " + mEvt.awayTeamName;

                    if (mEvt.assistName != null && !mEvt.assistName.isEmpty()) {
                        sTeamNames = "Assist: " + mEvt.assistName;
                    }

                    // Goal sound selection: if the scorer's team is the favourite, the goal_fatto
                    // preference is used. Otherwise, if either side is the favourite, goal_subito
                    // is used; otherwise the generic goal sound. Example: favourite "55", scorer
                    // team "12", home "55" selects goal_subito.
                    if (mEvt.scorerTeamId.equals(sDefaultFav)) {
                        String sSetSound = mSh.getString("pref_push_suono_squadra_preferita_goal_fatto", null);
                        if (sSetSound == null || sSetSound.contains("notification_sound")) {
                            sSetSound = "android.resource://" + MyFirebaseMessagingService.this.getPackageName() + "/" + R.raw.goal_other;
                        }

                        sSound = sSetSound;
                    }
                    else if (mEvt.homeTeamId.equals(sDefaultFav) || mEvt.awayTeamId.equals(sDefaultFav)) {
                        // This branch has no fallback resource. If nothing is stored, sSound stays
                        // null and the default notification sound plays. A stored value containing
                        // "notification_sound" is parsed unchanged.
                        sSound = mSh.getString("pref_push_suono_squadra_preferita_goal_subito", null);
                    }
                    else {
                        String sSetSound = mSh.getString("pref_push_suono_goal", null);
                        if (sSetSound == null || sSetSound.contains("notification_sound")) {
                            sSetSound = "android.resource://" + MyFirebaseMessagingService.this.getPackageName() + "/" + R.raw.goal_other;
                        }

                        sSound = sSetSound;
                    }
                }
                else {
                    return;
                }

                break;
            case 11:
                if (mSh.getBoolean("pref_push_tipo_goal", true)) {
                    String sInfoGoal = mEvt.shootoutKickNumber;
                    if (sInfoGoal == null || sInfoGoal.isEmpty()) {
                        sInfoGoal = mEvt.eventMinute + "' ";
                    }
                    else {
                        // When shootoutKickNumber is present it replaces the minute in the title prefix.
                        // "2" gives "2° " and a minute of "45" gives "45' ".
                        sInfoGoal = mEvt.shootoutKickNumber + "° ";
                    }

                    // Case 11 sets no assist sub text, unlike 10 and 12, but uses the same
                    // three-way favourite sound choice.
                    sTitle    = sInfoGoal + MyFirebaseMessagingService.this.getString(R.string.goal_own) + mEvt.scorerName + " (" + mEvt.scorerTeamName + ")";
                    sText     = mEvt.homeTeamName + " " + mEvt.homeGoals + " - " + mEvt.awayGoals + " " + mEvt.awayTeamName;

                    if (mEvt.scorerTeamId.equals(sDefaultFav)) {
                        String sSetSound = mSh.getString("pref_push_suono_squadra_preferita_goal_fatto", null);
                        if (sSetSound == null || sSetSound.contains("notification_sound")) {
                            sSetSound = "android.resource://" + MyFirebaseMessagingService.this.getPackageName() + "/" + R.raw.goal_other;
                        }

                        sSound = sSetSound;
                    }
                    else if (mEvt.homeTeamId.equals(sDefaultFav) || mEvt.awayTeamId.equals(sDefaultFav)) {
                        sSound = mSh.getString("pref_push_suono_squadra_preferita_goal_subito", null);
                    }
                    else {
                        String sSetSound = mSh.getString("pref_push_suono_goal", null);
                        if (sSetSound == null || sSetSound.contains("notification_sound")) {
                            sSetSound = "android.resource://" + MyFirebaseMessagingService.this.getPackageName() + "/" + R.raw.goal_other;
                        }

                        sSound = sSetSound;
                    }
                }
                else {
                    return;
                }

                break;
            case 12:
                if (mSh.getBoolean("pref_push_tipo_goal", true)) {
                    sTitle    = mEvt.eventMinute + MyFirebaseMessagingService.this.getString(R.string.penalty_goal) + mEvt.scorerName + " (" + mEvt.scorerTeamName + ")";
                    sText     = mEvt.homeTeamName + " " + mEvt.homeGoals + " - " + mEvt.awayGoals + " " + mEvt.awayTeamName;

                    if (mEvt.assistName != null && !mEvt.assistName.isEmpty()) {
                        sTeamNames = "Assist: " + mEvt.assistName;
                    }

                    if (mEvt.scorerTeamId.equals(sDefaultFav)) {
                        String sSetSound = mSh.getString("pref_push_suono_squadra_preferita_goal_fatto", null);
                        if (sSetSound == null || sSetSound.contains("notification_sound")) {
                            sSetSound = "android.resource://" + MyFirebaseMessagingService.this.getPackageName() + "/" + R.raw.goal_other;
                        }

                        sSound = sSetSound;
                    }
                    else if (mEvt.homeTeamId.equals(sDefaultFav) || mEvt.awayTeamId.equals(sDefaultFav)) {
                        sSound = mSh.getString("pref_push_suono_squadra_preferita_goal_subito", null);
                    }
                    else {
                        String sSetSound = mSh.getString("pref_push_suono_goal", null);
                        if (sSetSound == null || sSetSound.contains("notification_sound")) {
                            sSetSound = "android.resource://" + MyFirebaseMessagingService.this.getPackageName() + "/" + R.raw.goal_other;
                        }

                        sSound = sSetSound;
                    }
                }
                else {
                    return;
                }

                break;
            case 16: {
                // Case 16 has its own switch, pref_push_tipo_norigore, and sets no sound. It plays
                // the default notification sound unless the 2-second rule mutes it.
                if (mSh.getBoolean("pref_push_tipo_norigore", true)) {
                    String sInfoGoal = mEvt.shootoutKickNumber;
                    if (sInfoGoal == null || sInfoGoal.isEmpty()) {
                        sInfoGoal = mEvt.eventMinute + "' ";
                    }
                    else {
                        sInfoGoal = mEvt.shootoutKickNumber + "° ";
                    }

                    sTitle = sInfoGoal + MyFirebaseMessagingService.this.getString(R.string.autogoal) + mEvt.scorerName + " (" + mEvt.scorerTeamName + ")";
                    sText  = mEvt.homeTeamName + " " + mEvt.homeGoals + " - " + mEvt.awayGoals + " " + mEvt.awayTeamName;
                }
                else {
                    return;
                }

                break;
            }
            case 19: {
                if (mSh.getBoolean("pref_push_tipo_goal", true)) {
                    // Reuses the goal switch and the scorer fields for the player and team named
                    // in the title. No sound is set, so the default applies.
                    sTitle = mEvt.eventMinute + "' " + MyFirebaseMessagingService.this.getString(R.string.red_card) + mEvt.scorerName + " (" + mEvt.scorerTeamName + ")";
                    sText  = mEvt.homeTeamName + " " + mEvt.homeGoals + " - " + mEvt.awayGoals + " " + mEvt.awayTeamName;
                }
                else {
                    return;
                }

                break;
            }
            // Text notifications skip every per-type preference. They get no sub text and the
            // default sound.
            case 98: // Notifica testuale
                sTitle = mEvt.title;
                sText  = mEvt.text;
                break;
            default:
                return;
        }

        Uri soundUri;
        if (sSound != null) {
            soundUri = Uri.parse(sSound);
        }
        else
        {
            soundUri = null;
        }

        if ((soundUri != null) && sSound.contains("file:") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File fileToShare = null;

            try {
                fileToShare = new File(soundUri.getPath());
                soundUri = FileProvider.getUriForFile(MyFirebaseMessagingService.this.getBaseContext(), MyFirebaseMessagingService.this.getApplicationContext().getPackageName() + ".fileprovider", fileToShare);
            }
            catch (Exception e) {
                soundUri = null;

                FirebaseCrashlytics.getInstance().log("ImpostazioniPushFragment getUriForFile() bis: " + sSound + ": " + e.getMessage());
            }
        }

        // In caso di errore in precedenza, se il suono è nullo, usa il suono predefinito delle notifiche
        if (soundUri == null) {
            // Reached after a failed conversion and for every branch that left sSound null.
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        long nNow;
        long nOldStoredDate;
        long nElapsedTime = 2000L; // 2sec
        Calendar mCalNow = Calendar.getInstance();

        // Memorizza la data di generazione della notifica
        nNow = mCalNow.getTimeInMillis();

        // Lettura della data dell'ultima notifica in millisecondi
        nOldStoredDate = mSh.getLong("CALCIO_DATA_ULTIMA_NOTIFICA", -1);
        // -1 means no earlier notification, so the first one always keeps its sound. Example: last
        // stored 10,000 ms and now 11,500 ms gives 1,500 < 2,000, so this notification gets no
        // sound. At 12,500 ms the gap would be 2,500 and the sound would stay.
        if (nOldStoredDate > 0) {
            // Nessun suono se la notifica precedente è appena stata generata
            if (nNow-nOldStoredDate < nElapsedTime) {
                // The timestamp is rewritten on every call, muted or not. A burst of events each
                // under 2 seconds after the previous stays silent after its first.
                soundUri = null;
            }
        }

        // Memorizza in una preference di tipo long il tempo corrente in millisecondi
        mSh.edit().putLong("CALCIO_DATA_ULTIMA_NOTIFICA", nNow).apply();

        // The extras reuse the payload key names, so MainActivity reads a tapped notification with
        // the same keys as the data message. Title, text and nrsho are not forwarded.
        Intent intent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
        intent.putExtra("type", "live");
        intent.putExtra("ids", mEvt.seasonId);
        intent.putExtra("idp", mEvt.matchId);
        intent.putExtra("evt", mEvt.eventType);
        intent.putExtra("evttm", mEvt.eventMinute);
        intent.putExtra("scr", mEvt.scorerName);
        intent.putExtra("scrtm", mEvt.scorerTeamName);
        intent.putExtra("scrtmid", mEvt.scorerTeamId);
        intent.putExtra("ass", mEvt.assistName);
        intent.putExtra("sqc", mEvt.homeTeamName);
        intent.putExtra("sqt", mEvt.awayTeamName);
        intent.putExtra("gsqc", mEvt.homeGoals);
        intent.putExtra("gsqt", mEvt.awayGoals);
        intent.putExtra("sqcid", mEvt.homeTeamId);
        intent.putExtra("sqtid", mEvt.awayTeamId);

        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on top of its task. That
        // instance receives this intent through onNewIntent instead of a new instance being
        // stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        int nRequestCode = 0; // Come minimo lasciamo ZERO
        if (mEvt.matchId != null && !mEvt.matchId.isEmpty()) {
            // The request code is the digits of the match id, so "m12x34" gives 1234. An id with
            // no digits leaves "", and one whose digits exceed Integer.MAX_VALUE overflows. Both
            // make parseInt throw, ending in onMessageReceived's catch with no notification.
            nRequestCode = Integer.parseInt(mEvt.matchId.replaceAll("[\\D]", ""));
        }

        int nMyMask = PendingIntent.FLAG_UPDATE_CURRENT;

        // FLAG_IMMUTABLE exists from API 23, hence the check. With it, a fill-in intent passed to
        // send() cannot change the extras set here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nMyMask |= PendingIntent.FLAG_IMMUTABLE; // Questo solo da MARSHMALLOW
        }

        // Attenzione! Usa un request code di tipo integer per generare un id univoco per annullare una determinata notifica
        PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, nRequestCode, intent,
                nMyMask);

        // On pre-O devices the builder's own sound and PRIORITY_HIGH decide how the notification
        // alerts. A null soundUri set here means no sound.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this)
                .setSmallIcon(R.drawable.ic_stat_small_icon)
                .setContentTitle(sTitle)
                .setContentText(sText)
                .setSubText(sTeamNames)
                .setAutoCancel(true)
                .setSound(soundUri) //This sets the sound to play
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Log.e("TEST", "NOTIFICA: id partita: " + mEvt.matchId);

        // pref_raggruppa chooses the notification id. "0" gives one id per event and "1" one per
        // match, so a newer event of that match replaces the older one. "2" or any other value
        // keeps 0, so each live notification replaces the previous. Posting with an id already
        // shown updates that notification.
        int nIdNotifica = 0;
        String sRaggruppa = mSh.getString("pref_raggruppa", "0");
        switch (sRaggruppa) {
            case "0": // Per evento
                nIdNotifica = mEvt.getEventNotificationId();
                break;

            case "1": // Per partita
                nIdNotifica = mEvt.getMatchNotificationId();
                break;

            case "2": // Nessuno
                break;
        }

        notificationManager.notify(nIdNotifica /* ID of notification */, notificationBuilder.build());
    }
    /**
     * Builds the Android O+ notification with no per-type preferences and no sound, since on O+
     * those belong to the channel. Each event type only selects a channel id, which must match a
     * channel registered with NotificationManager, or the platform does not post it. Intent
     * extras, request code and grouping follow the legacy method.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private synchronized void showChannelLiveNotification(final MatchEvent mEvt, final SharedPreferences mSh) {
        // Create and show notification
        String sTitle = "";
        String sText = "";
        String sTeamNames= "";

        String sDefaultFav = "NO_SQUADRA_PREFERITA";
        // ID_CANALE_2_ALTRO is only the starting value; every case that does not return assigns
        // sId itself.
        String sId = "ID_CANALE_2_ALTRO";
        String sFav = mSh.getString("pref_ext_idsquadrapreferita", sDefaultFav);
        if (sFav != null && !sFav.isEmpty()) {
            sDefaultFav = sFav;
        }

        // Channel mapping: 1 and 8 use INIZIO, 2, 7 and 9 use FINE_PRIMO_TEMPO, 3 uses FINE and 6
        // INIZIO_SECONDO_TEMPO. Goals 10 to 12 use one of three goal channels, and 4, 5, 16, 19
        // and 98 use ALTRO. Types without a case return.
        switch (Integer.parseInt(mEvt.eventType)) {
            case 1: { // Inizio partita
                sTitle = MyFirebaseMessagingService.this.getString(R.string.start_match);
                sText = mEvt.homeTeamName + " - " + mEvt.awayTeamName;

                sId = "ID_CANALE_2_INIZIO";

                break;
            }
            case 2: { // Fine primo tempo
                sTitle = MyFirebaseMessagingService.this.getString(R.string.half_match);
                sText = mEvt.homeTeamName + " " + mEvt.homeGoals + " - " + mEvt.awayGoals + " " + mEvt.awayTeamName;

                sId = "ID_CANALE_2_FINE_PRIMO_TEMPO";
                break;
            }
            case 3: { // Fine partita
                sTitle = MyFirebaseMessagingService.this.getString(R.string.end_match);
                sText = mEvt.homeTeamName + " " + mEvt.homeGoals + " - " + mEvt.awayGoals + " " + mEvt.awayTeamName;

                sId = "ID_CANALE_2_FINE";
                break;
            }
            case 4: {
                if (mEvt.eventMinute != null && !mEvt.eventMinute.isEmpty()) {
                    sTitle = mEvt.eventMinute + "' " + MyFirebaseMessagingService.this.getString(R.string.suspended_match);
                }
                else {
                    sTitle = MyFirebaseMessagingService.this.getString(R.string.suspended_match);
                }
                sText = mEvt.homeTeamName + " " + mEvt.homeGoals + " - " + mEvt.awayGoals + " " + mEvt.awayTeamName;

                sId = "ID_CANALE_2_ALTRO";
                break;
            }
            case 5: {
                if (mEvt.eventMinute != null && !mEvt.eventMinute.isEmpty()) {
                    sTitle = mEvt.eventMinute + "' " + MyFirebaseMessagingService.this.getString(R.string.postponed_match);
                }
                else {
                    sTitle = MyFirebaseMessagingService.this.getString(R.string.postponed_match);
                }
                sText = mEvt.homeTeamName + " - " + mEvt.awayTeamName;

                sId = "ID_CANALE_2_ALTRO";
                break;
            }
            case 6: { // Inizio secondo tempo
                sTitle = MyFirebaseMessagingService.this.getString(R.string.start_second_half);
                sText = mEvt.homeTeamName + " " + mEvt.homeGoals + " - " + mEvt.awayGoals + " " + mEvt.awayTeamName;

                sId = "ID_CANALE_2_INIZIO_SECONDO_TEMPO";

                break;
            }
            case 7: {
                sTitle = MyFirebaseMessagingService.this.getString(R.string.end_normaltime);
                sText = mEvt.homeTeamName + " " + mEvt.homeGoals + " - " + mEvt.awayGoals + " " + mEvt.awayTeamName;

                sId = "ID_CANALE_2_FINE_PRIMO_TEMPO";
                break;
            }
            case 8: {
                sTitle = MyFirebaseMessagingService.this.getString(R.string.beginpenalties);
                sText = mEvt.homeTeamName + " " + mEvt.homeGoals + " - " + mEvt.awayGoals + " " + mEvt.awayTeamName;

                sId = "ID_CANALE_2_INIZIO";
                break;
            }
            case 9: {
                sTitle = MyFirebaseMessagingService.this.getString(R.string.start_extratime);
                sText = mEvt.homeTeamName + " " + mEvt.homeGoals + " - " + mEvt.awayGoals + " " + mEvt.awayTeamName;

                sId = "ID_CANALE_2_FINE_PRIMO_TEMPO";
                break;
            }
            case 10:
                sTitle  = mEvt.eventMinute + MyFirebaseMessagingService.this.getString(R.string.goal) + mEvt.scorerName + " (" + mEvt.scorerTeamName + ")";
                sText   = mEvt.homeTeamName + " " + mEvt.homeGoals + " - " + mEvt.awayGoals + " " + mEvt.awayTeamName;

                if (mEvt.assistName != null && !mEvt.assistName.isEmpty()) {
                    sTeamNames = "Assist: " + mEvt.assistName;
                }

                // Same favourite test as the legacy sound choice, but picking a channel. With
                // favourite "55": scorer team "55" gives PREFERITA_GOAL_FATTO, scorer "12" with
                // home "55" gives PREFERITA_GOAL_SUBITO, and neither side "55" gives GOAL.
                if (mEvt.scorerTeamId.equals(sDefaultFav)) {
                    sId = "ID_CANALE_2_PREFERITA_GOAL_FATTO";
                }
                else if (mEvt.homeTeamId.equals(sDefaultFav) || mEvt.awayTeamId.equals(sDefaultFav)) {
                    sId = "ID_CANALE_2_PREFERITA_GOAL_SUBITO";
                }
                else {
                    sId = "ID_CANALE_2_GOAL";
                }

                break;
            case 11: {
                String sInfoGoal = mEvt.shootoutKickNumber;
                if (sInfoGoal == null || sInfoGoal.isEmpty()) {
                    sInfoGoal = mEvt.eventMinute + "' ";
                }
                else {
                    sInfoGoal = mEvt.shootoutKickNumber + "° ";
                }

                sTitle = sInfoGoal + MyFirebaseMessagingService.this.getString(R.string.goal_own) + mEvt.scorerName + " (" + mEvt.scorerTeamName + ")";
                sText = mEvt.homeTeamName + " " + mEvt.homeGoals + " - " + mEvt.awayGoals + " " + mEvt.awayTeamName;

                if (mEvt.scorerTeamId.equals(sDefaultFav)) {
                    sId = "ID_CANALE_2_PREFERITA_GOAL_FATTO";
                }
                else if (mEvt.homeTeamId.equals(sDefaultFav) || mEvt.awayTeamId.equals(sDefaultFav)) {
                    sId = "ID_CANALE_2_PREFERITA_GOAL_SUBITO";
                }
                else {
                    sId = "ID_CANALE_2_GOAL";
                }

                break;
            }
            case 12: {
                sTitle  = mEvt.eventMinute + MyFirebaseMessagingService.this.getString(R.string.penalty_goal) + mEvt.scorerName + " (" + mEvt.scorerTeamName + ")";
                sText   = mEvt.homeTeamName + " " + mEvt.homeGoals + " - " + mEvt.awayGoals + " " + mEvt.awayTeamName;

                if (mEvt.assistName != null && !mEvt.assistName.isEmpty()) {
                    sTeamNames = "Assist: " + mEvt.assistName;
                }

                if (mEvt.scorerTeamId.equals(sDefaultFav)) {
                    sId = "ID_CANALE_2_PREFERITA_GOAL_FATTO";
                }
                else if (mEvt.homeTeamId.equals(sDefaultFav) || mEvt.awayTeamId.equals(sDefaultFav)) {
                    sId = "ID_CANALE_2_PREFERITA_GOAL_SUBITO";
                }
                else {
                    sId = "ID_CANALE_2_GOAL";
                }

                break;
            }
            case 16: {
                String sInfoGoal = mEvt.shootoutKickNumber;
                if (sInfoGoal == null || sInfoGoal.isEmpty()) {
                    sInfoGoal = mEvt.eventMinute + "' ";
                }
                else {
                    sInfoGoal = mEvt.shootoutKickNumber + "° ";
                }

                sTitle = sInfoGoal + MyFirebaseMessagingService.this.getString(R.string.autogoal) + mEvt.scorerName + " (" + mEvt.scorerTeamName + ")";
                sText  = mEvt.homeTeamName + " " + mEvt.homeGoals + " - " + mEvt.awayGoals + " " + mEvt.awayTeamName;

                sId = "ID_CANALE_2_ALTRO";
                break;
            }
            case 19: {
                sTitle = mEvt.eventMinute + "' " + MyFirebaseMessagingService.this.getString(R.string.red_card) + mEvt.scorerName + " (" + mEvt.scorerTeamName + ")";
                sText  = mEvt.homeTeamName + " " + mEvt.homeGoals + " - " + mEvt.awayGoals + " " + mEvt.awayTeamName;

                sId = "ID_CANALE_2_ALTRO";
                break;
            }
            case 98: // Notifica testuale
                sTitle = mEvt.title;
                sText  = mEvt.text;

                sId = "ID_CANALE_2_ALTRO";
                break;
            default:
                return;
        }

        Intent intent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
        intent.putExtra("type", "live");
        intent.putExtra("ids", mEvt.seasonId);
        intent.putExtra("idp", mEvt.matchId);
        intent.putExtra("evt", mEvt.eventType);
        intent.putExtra("evttm", mEvt.eventMinute);
        intent.putExtra("scr", mEvt.scorerName);
        intent.putExtra("scrtm", mEvt.scorerTeamName);
        intent.putExtra("scrtmid", mEvt.scorerTeamId);
        intent.putExtra("ass", mEvt.assistName);
        intent.putExtra("sqc", mEvt.homeTeamName);
        intent.putExtra("sqt", mEvt.awayTeamName);
        intent.putExtra("gsqc", mEvt.homeGoals);
        intent.putExtra("gsqt", mEvt.awayGoals);
        intent.putExtra("sqcid", mEvt.homeTeamId);
        intent.putExtra("sqtid", mEvt.awayTeamId);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        int nRequestCode = 0; // Come minimo lasciamo ZERO
        if (mEvt.matchId != null && !mEvt.matchId.isEmpty()) {
            nRequestCode = Integer.parseInt(mEvt.matchId.replaceAll("[\\D]", ""));
        }

        // As on the legacy path, FLAG_UPDATE_CURRENT keeps the PendingIntent that earlier
        // notifications of the match hold and gives it the newest event's extras, so tapping any
        // of them opens the match.
        int nMyMask = PendingIntent.FLAG_UPDATE_CURRENT;

        // On this path FLAG_IMMUTABLE is added only from Android R. Below R the PendingIntent
        // carries FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Questo solo da R
            nMyMask |= PendingIntent.FLAG_IMMUTABLE;
        }

        // Attenzione! Usa un request code di tipo integer per generare un id univoco per annullare una determinata notifica
        PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, nRequestCode, intent,
                nMyMask);

        // Notification.Builder with a channel id needs API 26, which @RequiresApi and the caller's
        // SDK check ensure. Neither sound nor priority is set, since the channel supplies both.
        Notification.Builder notificationBuilder = new Notification.Builder(MyFirebaseMessagingService.this, sId)
                .setSmallIcon(R.drawable.ic_stat_small_icon)
                .setContentTitle(sTitle)
                .setContentText(sText)
                .setSubText(sTeamNames)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        int nIdNotifica = 0;
        String sRaggruppa = mSh.getString("pref_raggruppa", "0");
        switch (sRaggruppa) {
            case "0": // Per evento
                nIdNotifica = mEvt.getEventNotificationId();
                break;

            case "1": // Per partita
                nIdNotifica = mEvt.getMatchNotificationId();
                break;

            case "2": // Nessuno
                break;
        }

        // A null manager only logs to Crashlytics, and the event is dropped.
        if (notificationManager != null) {
            notificationManager.notify(nIdNotifica /* ID of notification */, notificationBuilder.build());
        }
        else {
            FirebaseCrashlytics.getInstance().log("notificationManager NULL, notifica evento NON inviata");
        }
    }

    /**
     * Pre-O rendering of a "twt" message. The title is the nsq value and the body is the text
     * split on "||" into inbox lines. The digits of idsq serve as both request code and
     * notification id, so a newer message for the same idsq replaces the older one. The default
     * sound plays at high priority.
     */
    private synchronized void showLegacyTwitterNotification(final String sId, final String sTm, final String sAcc, final String sText, final SharedPreferences mSh) {
        Intent intent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
        intent.putExtra("type", "text");
        intent.putExtra("idsq", sId);
        intent.putExtra("nsq", sTm);
        intent.putExtra("acc", sAcc);
        intent.putExtra("text", sText);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // A null idsq throws NullPointerException, and an idsq with no digits or too many makes
        // parseInt throw. Either way it ends in onMessageReceived's catch.
        int nRequestCode = Integer.parseInt(sId.replaceAll("[\\D]", ""));

        int nMyMask = PendingIntent.FLAG_UPDATE_CURRENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nMyMask |= PendingIntent.FLAG_IMMUTABLE; // Questo solo da MARSHMALLOW
        }

        // Attenzione! Usa un request code di tipo integer per generare un id univoco per annullare una determinata notifica
        PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, nRequestCode, intent,
                nMyMask);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this)
                .setSmallIcon(R.drawable.ic_stat_small_icon)
                .setContentTitle(sTm)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)) //This sets the sound to play
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        NotificationCompat.InboxStyle mInboxStyle = new NotificationCompat.InboxStyle();
        mInboxStyle.setBigContentTitle(sTm);

        // split takes a regex, hence the escaped pipes. "A||B||C" gives lines "- A", "- B", "- C"
        // in the expanded view and "A" as collapsed text, while text without "||" is shown whole.
        // A null text throws before anything is posted.
        String[] sSplitText = sText.split("\\|\\|");
        if (sSplitText != null && sSplitText.length > 1) {
            for (String sSubline : sSplitText) {
                mInboxStyle.addLine("- " + sSubline);
            }

            notificationBuilder.setStyle(mInboxStyle);

            notificationBuilder.setContentText(sSplitText[0]);
        }
        else {
            notificationBuilder.setContentText(sText);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Log.e("TEST", "NOTIFICA TWITTER: id squara: " + sId);

        notificationManager.notify(nRequestCode /* ID of notification */, notificationBuilder.build());
    }
    /**
     * O+ counterpart of the legacy text-list method, with the same intent, id and splitting rules.
     * It posts on the ID_CANALE_2_ALTRO channel, which decides sound and importance, and a missing
     * NotificationManager is recorded to Crashlytics.
     */
    private synchronized void showTwitterNotification(final String sId, final String sTm, final String sAcc, final String sText, final SharedPreferences mSh) {
        Intent intent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
        intent.putExtra("type", "text");
        intent.putExtra("idsq", sId);
        intent.putExtra("nsq", sTm);
        intent.putExtra("acc", sAcc);
        intent.putExtra("text", sText);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        int nRequestCode = Integer.parseInt(sId.replaceAll("[\\D]", ""));

        int nMyMask = PendingIntent.FLAG_UPDATE_CURRENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Questo solo da R
            nMyMask |= PendingIntent.FLAG_IMMUTABLE;
        }

        // Attenzione! Usa un request code di tipo integer per generare un id univoco per annullare una determinata notifica
        PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, nRequestCode, intent,
                nMyMask);

        // Uses the context-only constructor and sets the channel through setChannelId. The result
        // is the same as passing the id to the constructor.
        Notification.Builder notificationBuilder = new Notification.Builder(MyFirebaseMessagingService.this)
                .setSmallIcon(R.drawable.ic_stat_small_icon)
                .setContentTitle(sTm)
                .setAutoCancel(true)
                .setChannelId("ID_CANALE_2_ALTRO")
                .setContentIntent(pendingIntent);

        Notification.InboxStyle mInboxStyle = new Notification.InboxStyle();
        mInboxStyle.setBigContentTitle(sTm);

        String[] sSplitText = sText.split("\\|\\|");
        if (sSplitText != null && sSplitText.length > 1) {
            for (String sSubline : sSplitText) {
                mInboxStyle.addLine("- " + sSubline);
            }

            notificationBuilder.setStyle(mInboxStyle);

            notificationBuilder.setContentText(sSplitText[0]);
        }
        else {
            notificationBuilder.setContentText(sText);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(nRequestCode /* ID of notification */, notificationBuilder.build());
        }
        else {
            FirebaseCrashlytics.getInstance().recordException(new Exception("notificationManager NULL, notifica Twitter NON inviata"));
        }
    }

    /**
     * Decides whether a live event is shown. A topic containing "test" in any case always passes.
     * Otherwise a home or away id in the championship's stored set passes. Otherwise a non-null
     * match id is checked with MatchNotificationManager.isMatchScheduled, and a null match id
     * fails with a log.
     */
    private synchronized boolean shouldSendLiveNotification(final SharedPreferences mSh, final String homeTeamId, final String awayTeamId, final String sMatch, final String sTopic) {
        // toLowerCase() uses the default locale, so "Test" and "TEST" both pass here.
        if (sTopic != null && sTopic.toLowerCase().contains("test")) {
            return true;
        }

        // Il topic inizia con "/topics/" (8 caratteri)
        if (sTopic != null && sTopic.length() > 8) {
            // The key is CHAMPIONSHIP_KEY_PREFIX plus the topic after "/topics/", so
            // "/topics/serie_a" reads the set stored under the prefix followed by "serie_a". The
            // length > 8 test skips the lookup when nothing follows the prefix.
            Set<String> mValue = mSh.getStringSet(PushSettingsFragment.CHAMPIONSHIP_KEY_PREFIX + sTopic.substring(8), null);
            if (mValue != null) {
                if (mValue.contains(homeTeamId) || mValue.contains(awayTeamId)) {
                    return true;
                }
            }
        }

        // Only reached when no stored team matched. Without a match id, isMatchScheduled cannot be
        // asked.
        if (sMatch == null) {
            String sLog;
            if (sTopic != null) {
                sLog = "MyFirebaseMessagingService: notificaLiveDaInviare(): id partita NULL - topic: " + sTopic;
            }
            else {
                sLog = "MyFirebaseMessagingService: notificaLiveDaInviare(): id partita NULL";
            }

            FirebaseCrashlytics.getInstance().log(sLog);

            Log.e("MyFirebaseMsgService", sLog);

            return false;
        }

        // For events of teams not followed, the answer comes from MatchNotificationManager for
        // this match id.
        return MatchNotificationManager.isMatchScheduled(MyFirebaseMessagingService.this, sMatch);
    }
    /**
     * Decides whether a free-text notification is shown. A topic containing "tutti" in any case
     * always passes. Otherwise either non-null team id found in the topic's stored set passes.
     * Otherwise a non-null match id is checked with MatchNotificationManager.isMatchScheduled, and
     * with no match id the text is dropped.
     */
    private synchronized boolean shouldSendTextNotification(final SharedPreferences mSh, final String homeTeamId, final String awayTeamId, final String sMatch, final String sTopic) {
        if (sTopic != null && sTopic.toLowerCase().contains("tutti")) {
            return true;
        }

        if (sTopic != null && (homeTeamId != null || awayTeamId != null)) {
            // A topic of exactly 8 characters gives an empty name here. A shorter one makes
            // substring throw StringIndexOutOfBoundsException, which is caught in
            // onMessageReceived.
            Set<String> mValue = mSh.getStringSet(PushSettingsFragment.CHAMPIONSHIP_KEY_PREFIX + sTopic.substring(8), null);
            if (mValue != null) {
                if (homeTeamId != null && mValue.contains(homeTeamId)) {
                    return true;
                }

                if (awayTeamId != null && mValue.contains(awayTeamId)) {
                    return true;
                }
            }
        }

        // Only reached when no stored team matched, or both team ids were null.
        if (sMatch != null) {
            return MatchNotificationManager.isMatchScheduled(MyFirebaseMessagingService.this, sMatch);
        }
        else {
            return false;
        }
    }
}
