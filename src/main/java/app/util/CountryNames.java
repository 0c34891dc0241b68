/*
 * Maps a few lowercase country or region names to localized string resources. Any other name comes
 * back unchanged, and null gives an empty string.
 */
package app.util;

import android.content.Context;

import com.belvito.R;

public abstract class CountryNames {

    public static String localizeCountry(String name, Context context){

        if(name == null)
            return "";
        // Lowercasing makes the match case-insensitive: "ITALIA" hits the italia case and returns
        // the italy resource.
        switch (name.toLowerCase()){
            case "england":     return context.getResources().getString(R.string.england);
            case "europe":      return context.getResources().getString(R.string.europe);
            case "france":      return context.getResources().getString(R.string.france);
            case "italia":      return context.getResources().getString(R.string.italy);
            case "germany":     return context.getResources().getString(R.string.germany);
            case "spain":       return context.getResources().getString(R.string.spain);
            case "netherlands": return context.getResources().getString(R.string.netherlands);
            default: return name;
        }
    }
}
