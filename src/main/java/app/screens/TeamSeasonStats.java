/*
 * A plain holder whose public String fields all start as empty strings, so an unset value is never
 * null; intervalStats starts as an empty raw list.
 */
package app.screens;

import java.util.ArrayList;

/**
 * One season of a team's statistics, filled by StatsLoader and shown by SquadStatsFragment as one
 * row. Values the feed does not send stay empty and are shown as a dash.
 */
public class TeamSeasonStats {

    public String teamId = "";
    public String seasonId = "";
    /**
     * Title of the row: "<league name> - <season name>".
     */
    public String title = "";

    public String partite = "";
    /**
     * Each of these rows pairs a total with its Home and Away split, all kept as text, so no
     * arithmetic is done on them here.
     */
    public String vittorie = "", winsHome = "", winsAway = "";
    public String pareggi = "", drawsHome = "", drawsAway = "";
    public String sconfitte = "", lossesHome = "", lossesAway = "";
    /**
     * Goals scored: total, at home, away.
     */
    public String golFatti = "", goalProCasa = "", goalProFuori = "";
    /**
     * Goals conceded: total, at home, away.
     */
    public String golSubiti = "", goalSubCasa = "", goalSubFuori = "";
    public String golSubitiInc = "";
    public String cleanSheet = "", cleanSheetsHome = "", cleanSheetsAway = "";
    public String cleanGols = "";
    public String primoTempo = "", ultimoTempo = "";

    /**
     * Per-game, first-goal and failed-to-score values follow the same Total, Home, Away pattern.
     */
    public String goalsPerGameScoredTotal = "", goalsPerGameScoredHome = "", goalsPerGameScoredAway = "";
    public String goalsPerGameConcededTotal = "", goalsPerGameConcededHome = "", goalsPerGameConcededAway = "";
    public String firstGoalScoredTotal = "", firstGoalScoredHome = "", firstGoalScoredAway = "";
    public String firstGoalConcededTotal = "", firstGoalConcededHome = "", firstGoalConcededAway = "";
    public String failedToScoreTotal = "", failedToScoreHome = "", failedToScoreAway = "";

    /**
     * These averages and percentages have no home or away split and are single strings.
     */
    public String mediaQt = "", mediaRaddoppi = "", mediaQtecrt = "", mediaQteRafferem = "", mediaQteRaff1 = "";
    public String mediaTotFinalProposti = "", totPaliPrese = "";
    public String mediaCartiniera = "", mediaCartiera = "", mediaCartiniere = "", mediaCartiro = "";
    public String mediaFalli = "", mediaMischia = "", mediaCambi = "", mediaFalliSubiti = "";
    public String percentualeMin = "", percentualeMinFinale = "", percentualeMinEstemp = "";

    /**
     * Goals by time slot, one StatEntry per slot; shown only when there are exactly 6.
     */
    public ArrayList intervalStats = new ArrayList();

}
