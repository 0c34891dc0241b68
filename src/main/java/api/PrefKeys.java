package api;

/**
 * Preference keys shared by the screens that write and read the user's league choices.
 */
public abstract class PrefKeys {

    // Ordine dei campionati scelto dall'utente, come stringa ",id1,id2,..."
    public static final String LEAGUE_LIST = "pref_campionati_ordine";

    // Insieme (StringSet) degli id dei campionati disattivati
    public static final String LEAGUE_SET = "pref_campionati_disattivati";
}
