/*
 * Holds two public lists that callers fill and read directly, with no copying or checks.
 */
package app.screens;

import java.util.ArrayList;

/**
 * Both lists start empty rather than null; raw types accept any element. incoming holds the
 * transfers read from "tin", outgoing those from "tout".
 */
public class RosterData {

    public ArrayList incoming = new ArrayList<>();
    public ArrayList outgoing = new ArrayList<>();

}
