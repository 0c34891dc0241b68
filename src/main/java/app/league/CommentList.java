/*
 * Plain holder whose public list callers read and fill directly.
 */
package app.league;

import java.util.ArrayList;

/**
 * items starts empty, never null.
 */
public class CommentList
{

    public ArrayList<Comment> items = new ArrayList<>();

}
