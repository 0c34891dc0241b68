/*
 * Carries the fields of one live push message as strings and derives the two notification ids from
 * them. The event id groups repeats of the same event, and the match id groups everything about
 * one match.
 */
package com.belvito.push;

/**
 * The data of one live push message (keys ids, idp, evt, evttm, scr, scrtm, scrtmid, ass, sqc,
 * sqt, gsqc, gsqt, sqcid, sqtid, nrsho, titolo, testo), as filled by MyFirebaseMessagingService.
 */
public class MatchEvent {
    public String seasonId;
    public String matchId;
    public String eventType;
    public String eventMinute;
    public String scorerName;
    public String scorerTeamName;
    public String scorerTeamId;
    public String assistName;
    public String homeTeamName;
    public String awayTeamName;
    public String homeGoals;
    public String awayGoals;
    public String homeTeamId;
    public String awayTeamId;
    public String shootoutKickNumber;
    public String title;
    public String text;

    /**
     * One id per event: the same event sent twice replaces its notification, another event of the
     * same match gets its own.
     */
    public int getEventNotificationId() {
        // All five parts are joined with "|" and hashed with String.hashCode. A null field joins
        // as the text "null", and identical parts always give the same id.
        return (matchId + "|" + eventType + "|" + eventMinute + "|" + scorerName + "|" + title).hashCode();
    }

    /**
     * One id per match, the digits of the match id (as the PendingIntent request code); 0 when
     * there are none.
     */
    public int getMatchNotificationId() {
        if (matchId == null) return 0;
        // Every non-digit is stripped: for example, "m12345" becomes "12345", giving 12345, while
        // "abc" leaves nothing and gives 0.
        String digits = matchId.replaceAll("[\\D]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
