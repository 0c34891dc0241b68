package app.screens;

import java.util.ArrayList;

/**
 * Both lists start empty rather than null; raw types accept any element. primaryList holds the
 * incoming transfers ("tin"), secondaryList the outgoing ones ("tout").
 */
public class RosterData {

    public ArrayList primaryList = new ArrayList<>();
    public ArrayList secondaryList = new ArrayList<>();

}
