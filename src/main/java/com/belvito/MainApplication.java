/*
 * Reads the saved theme choice when the process starts, stores it in AppConfig.themeMode and
 * applies it as the app's night mode before any activity is created. A value of 0 means light, 1
 * means dark, and any other value follows the system. Below Android 12 the mode goes through
 * AppCompatDelegate; on Android 12 and later it goes to UiModeManager.
 */
package com.belvito;

import android.app.Application;
import android.app.UiModeManager;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import api.AppConfig;

/**
 * Classe applicazione.
 * Reso esplicito in onCreate, applicazione del tema scuro/chiaro.
 *
 */
public class MainApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        // IN RIFERIMENTO ALL'ADOZIONE DEL TEMA SCURO.
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key yields "0". A stored value that is not a number throws, falls back to
        // light mode (0) and is recorded in Crashlytics, so startup goes on.
        try {AppConfig.themeMode = Integer.parseInt(defaultPrefs.getString ("pref_tema_scuro", "0"));}
        catch (Exception e) {AppConfig.themeMode = 0; FirebaseCrashlytics.getInstance().recordException(e);}
        // Al di sotto di android 12 il tema viene impostato tramite AppCompatDelegate.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S)
        {
            int currentNightMode = AppCompatDelegate.getDefaultNightMode();
            // The current default is checked first so the setter is called only on a real change.
            // For example, themeMode 1 with the default already MODE_NIGHT_YES makes no call.
            if (AppConfig.themeMode == 0) {if (currentNightMode!=AppCompatDelegate.MODE_NIGHT_NO) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);}
            else if (AppConfig.themeMode == 1) {if (currentNightMode!=AppCompatDelegate.MODE_NIGHT_YES) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);}
            else {if (currentNightMode!=AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);}
        }
        // Su android 12+ invece si usa UiModeManager.
        else
        {
            UiModeManager uiModeManager = (UiModeManager) getApplicationContext().getSystemService(UI_MODE_SERVICE);
            int currentNightMode = uiModeManager.getNightMode();
            // Any themeMode other than 0 or 1 maps to MODE_NIGHT_AUTO, leaving the choice to the
            // system.
            if (AppConfig.themeMode == 0) uiModeManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_NO);
            else if (AppConfig.themeMode == 1) uiModeManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_YES);
            else uiModeManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_AUTO);
        }
    }
}
