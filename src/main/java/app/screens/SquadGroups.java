package app.screens;

import java.util.ArrayList;

/**
 * Both lists start empty rather than null; raw types accept any element.
 */
public class SquadGroups {

    public ArrayList primaryList = new ArrayList<>();
    public ArrayList secondaryList = new ArrayList<>();

}
