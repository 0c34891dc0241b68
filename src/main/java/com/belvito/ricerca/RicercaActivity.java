/*
 * Search screen where a text field and a players/teams radio choice feed a RicercaFragment
 * declared in the layout. The keyboard's search action hides the keyboard and passes the typed
 * text to the fragment's search method, with type "P" when the players button is checked and "T"
 * otherwise. Changing the radio selection brings the keyboard back on the text field so a new
 * query can be typed.
 */
package com.belvito.ricerca;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvito.R;

public class RicercaActivity extends AppCompatActivity {
    private EditText m_editText_Ricerca;
    private RadioButton m_radioPlayers;

    private void performSearch() {
        hideKeyboard(m_editText_Ricerca);

        // The fragment is looked up by id on every search rather than kept in a field, so it must
        // be present in activity_ricerca.
        RicercaFragment fragment = ((RicercaFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_ricerca));
        // Any state other than players checked, including no selection, searches teams.
        String type = m_radioPlayers.isChecked() ? "P" : "T";
        fragment.search(m_editText_Ricerca.getText().toString(), type);
    }

    private void showKeyboard(View view) {
        // The field must hold focus for showSoftInput to attach the keyboard to it.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    private void hideKeyboard(View view) {
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ricerca);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        m_editText_Ricerca = findViewById(R.id.editText_Ricerca);
        m_editText_Ricerca.requestFocus();
        m_editText_Ricerca.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    // Returning true consumes the search action; other actions return false so
                    // their default handling still runs.
                    return true;
                }
                return false;
            }
        });

        m_radioPlayers = findViewById(R.id.rdbPlayers);
        RadioGroup radioGroup = findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showKeyboard(m_editText_Ricerca);
            }
        });
    }
}
