/*
 * Starts the main activity once through AppRunner and checks the first screen: the tab strip with
 * its league names, and the texts of the pager holding the day's matches. Tab 0 is left out of the
 * name check because its title is not a league name.
 */
package com.belvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The app starts on its main screen with the leagues and today's matches of the feed stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsWithLeagueTabsAndTodaysMatches() {
        MainActivity activity = AppRunner.startMain();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Six tabs are the five league tabs checked below plus tab 0, which the loop skips by
        // reading index i + 1.
        assertEquals(6, tabs.getTabCount());
        String[] leagues = {"Serie A", "Serie B", "Premier League", "La Liga", "Champions League"};
        for (int i = 0; i < leagues.length; i++)
            assertEquals(leagues[i], tabs.getTabAt(i + 1).getText().toString().trim());

        List<String> texts = AppRunner.texts(activity.findViewById(R.id.pager));
        // live now, at half time and later today, under their league
        assertTrue(texts.toString(), texts.contains("Juventus") && texts.contains("Inter") && texts.contains("67'"));
        // Passing the collected texts as the message prints everything on screen when a check
        // fails.
        assertTrue(texts.toString(), texts.contains("Napoli") && texts.contains("Roma"));
    }
}
