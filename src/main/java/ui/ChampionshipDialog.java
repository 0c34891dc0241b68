/*
 * Builds a cancelable dialog that lists every enabled league from LeagueRepository.leagues with a
 * flag image and a name. Tapping a row moves the given ViewPager2 to that position and closes the
 * dialog. One button starts ImpostazioniCampionatiActivity and another only closes the dialog.
 */
package ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import app.league.League;
import app.league.LeagueRepository;

import com.belvito.R;
import com.belvito.impostazioni.campionati.ImpostazioniCampionatiActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class ChampionshipDialog extends Dialog {

    private final ViewPager2 pager;

    public ChampionshipDialog(@NonNull Context context, ViewPager2 pager) {
        super(context);
        this.pager = pager;

        setContentView(R.layout.championships);

        setCancelable(true);
        // Back press cancels the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false);

        setTitle(context.getResources().getString(R.string.competizioni));

        ListView champList = findViewById(R.id.lista_competizioni);
        ArrayList<HashMap<String, String>> elements = new ArrayList<>();

        for (int i = 0; i < LeagueRepository.leagues.size(); i++) {
            League league = (League) LeagueRepository.leagues.get(i);
            // Disabled leagues are skipped, so list positions count enabled leagues only.
            if (!league.enabled) continue;

            HashMap<String, String> map = new HashMap<>();

            // Live leagues share one fixed drawable. Other leagues look up a drawable field named
            // b_ plus the country id by reflection. Its resource id is stored as a string, which
            // SimpleAdapter binds to the image view.
            if (league.live) {
                map.put("bandiera", R.drawable.belvito_1024_r + "");
            } else {
                try {
                    String name = league.countryId;
                    Field field = R.drawable.class.getField("b_" + name);
                    String val = field.getInt(null) + "";
                    map.put("bandiera", val);
                } catch (Exception e) {
                    Log.e("TEST", "Failure to get drawable id.", e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            map.put("nome", league.leagueName);

            elements.add(map);
        }

        // Keys pair with view ids by index: bandiera goes to the image view and nome goes to the
        // label.
        String[] fields = {"bandiera", "nome"};
        int[] views = {R.id.champion_country_image, R.id.champion_label};
        SimpleAdapter adapter = new SimpleAdapter(context, elements,
                R.layout.bandiere_lista, fields, views);

        champList.setAdapter(adapter);
        champList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position, which counts enabled leagues only, is used directly as the
                // pager page index.
                pager.setCurrentItem(position);
                dismiss();
            }
        });

        Button setupLeague = findViewById(R.id.button_setup);
        setupLeague.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started from the pager's context, and then the dialog is
                // dismissed.
                Intent i = new Intent(pager.getContext(), ImpostazioniCampionatiActivity.class);
                pager.getContext().startActivity(i);
                dismiss();
            }
        });

        Button close = findViewById(R.id.button_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
