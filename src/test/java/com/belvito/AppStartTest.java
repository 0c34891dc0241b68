package com.belvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The app starts on its main screen with the leagues and today's matches of the feed stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsWithLeagueTabsAndTodaysMatches() {
        MainActivity activity = AppRunner.startMain();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(6, tabs.getTabCount());
        String[] leagues = {"Serie A", "Serie B", "Premier League", "La Liga", "Champions League"};
        for (int i = 0; i < leagues.length; i++)
            assertEquals(leagues[i], tabs.getTabAt(i + 1).getText().toString().trim());

        List<String> texts = new ArrayList<>();
        collect(activity.findViewById(R.id.pager), texts);
        // live now, at half time and later today, under their league
        assertTrue(texts.toString(), texts.contains("Juventus") && texts.contains("Inter") && texts.contains("67'"));
        assertTrue(texts.toString(), texts.contains("Napoli") && texts.contains("Roma"));
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
