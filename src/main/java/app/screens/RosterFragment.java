/*
 * Shows a team's transfers for one season as two lists of rows, players in and players out.
 * newInstance stores the team and season ids in the arguments bundle, onCreateView reads them back
 * and finds the progress bar, row container and empty-state label, and onViewCreated then calls
 * getTransfers, which shows the spinner and starts a TransferJsonTask on a URL built from the ids.
 * setTransfers takes a RosterData, hides the spinner and either shows the empty-state label or
 * appends a header and one row per TransferEntry for each non-empty list. Both methods use the
 * view fields directly, so they must run after onCreateView has set them.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvito.R;

import api.AppConfig;

import java.util.Iterator;

public class RosterFragment extends Fragment {

    /**
     * Team and season ids, read from the arguments in onCreateView and substituted into the
     * transfers URL.
     */
    private String idSquadra;
    private String idStagione;

    /**
     * Set in onCreateView; made visible when a request starts and hidden again at the start of
     * setTransfers.
     */
    private ProgressBar progressBar;
    /**
     * Receives the header and row views built in setTransfers; setTransfers only adds views to it.
     */
    private LinearLayout contenitore;
    private TextView noData;

    private void getTransfers() {
        progressBar.setVisibility(View.VISIBLE);

        // The two placeholders in the configured URL template are replaced by the ids; for
        // example, with team "12" and season "5" the [ID_SQUADRA] token becomes 12 and
        // [ID_STAGIONE] becomes 5.
        TransferJsonTask transferJsonTask = new TransferJsonTask(this, true, "xxx");
        transferJsonTask.execute(AppConfig.teamTransfersUrl.replace("[ID_SQUADRA]", idSquadra).replace("[ID_STAGIONE]", idStagione));
    }

    /**
     * Stores the ids under the same keys that onCreateView reads; they are put with
     * putSerializable and read back with getString, which works because the values are Strings.
     */
    public static RosterFragment newInstance(String IdSquadra, String IdStagione) {
        RosterFragment myFragment = new RosterFragment();

        Bundle args = new Bundle();
        args.putSerializable("dati_idsquadra", IdSquadra);
        args.putSerializable("dati_idstagione", IdStagione);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Hides the spinner in every case, then chooses between the empty state and the two lists. The
     * method is synchronized on the fragment, so calls from different threads run one after
     * another.
     */
    public synchronized void setTransfers(RosterData r) {

        progressBar.setVisibility(View.GONE);

        // Two empty lists count as no data, the same as a null result, and the row container is
        // hidden.
        if (r == null || (r.incoming.size() == 0 && r.outgoing.size() == 0)) {
            noData.setVisibility(View.VISIBLE);
            contenitore.setVisibility(View.GONE);
        } else {

            noData.setVisibility(View.GONE);

            // Position within the current list, used only to alternate row backgrounds.
            int rowCount = 0;

            // Any exception while building rows, for example getActivity() returning null after
            // the fragment is detached, is printed and stops the rendering; rows already added
            // stay visible.
            try {

                // The header for the incoming list is added only when that list has entries.
                if (r.incoming != null && r.incoming.size() > 0) {
                    View view = getActivity().getLayoutInflater().inflate(R.layout.includi_transferimento_header, contenitore, false);

                    ((TextView) view.findViewById(R.id.testo_transferimento_header)).setText(R.string.testo_giocatori_in_rosa);

                    contenitore.addView(view);
                }

                Iterator iter = r.incoming.iterator();
                while (iter.hasNext()) {
                    // The raw Iterator returns Object, so each element is cast to TransferEntry.
                    TransferEntry p = (TransferEntry) iter.next();

                    // Inflated with the container as parent only for layout parameters; the row is
                    // attached separately by addView below.
                    View view = getActivity().getLayoutInflater().inflate(R.layout.includi_transferimento_singolo, contenitore, false);

                    ((TextView) view.findViewById(R.id.transferimento_ruolo)).setText(p.playerPosition);

                    // A null or non-numeric kind makes parseInt throw, which leaves the type label
                    // blank, the same as a number outside 1 to 4.
                    try {
                        // Codes 1 to 4 each pick a fixed string resource for the type label.
                        switch (Integer.parseInt(p.kind)) {
                            case 1:
                                ((TextView) view.findViewById(R.id.transferimento_tipo)).setText(R.string.testo_giocatore_in_arrivo);
                                break;
                            case 2:
                                ((TextView) view.findViewById(R.id.transferimento_tipo)).setText(R.string.testo_giocatore_in_prestito);
                                break;
                            case 3:
                                ((TextView) view.findViewById(R.id.transferimento_tipo)).setText(R.string.testo_giocatore_ceduto);
                                break;
                            case 4:
                                ((TextView) view.findViewById(R.id.transferimento_tipo)).setText(R.string.testo_giocatore_prestato);
                                break;
                            default:
                                ((TextView) view.findViewById(R.id.transferimento_tipo)).setText("");
                                break;
                        }
                    } catch (Exception g) {
                        ((TextView) view.findViewById(R.id.transferimento_tipo)).setText("");
                    }

                    ((TextView) view.findViewById(R.id.transferimento_nome)).setText(p.playerName);
                    ((TextView) view.findViewById(R.id.transferimento_dettagli)).setText(p.otherTeamName);
                    // Keywords in transferType are matched case-insensitively and replaced by localized
                    // text. UNKNOWN becomes empty, so amount is shown on its own.
                    String stringa = p.transferType;
                    // The checks run in sequence on the updated value, so after UNKNOWN becomes
                    // empty no later keyword can match; a value matching none of them, such as
                    // "swap", is shown as received.
                    if (stringa != null) {
                        if (stringa.toUpperCase().equals("UNKNOWN")) stringa = "";
                        if (stringa.toUpperCase().equals("LOAN")) stringa = getString(R.string.loan);
                        if (stringa.toUpperCase().equals("BOUGHT") || stringa.toUpperCase().equals("SOLD"))
                            stringa = getString(R.string.definitivo);
                        if (stringa.toUpperCase().equals("FREE")) stringa = getString(R.string.free);
                    }
                    // amount is appended in parentheses when stringa has text, or used alone otherwise.
                    // For example, transferType "loan" with amount "2M" gives the loan text followed
                    // by " (2M)", and transferType "unknown" with amount "2M" gives "2M".
                    if (p.amount == null || p.amount.isEmpty()) {
                        //nulla
                    } else {
                        if (stringa == null || stringa.isEmpty()) {
                            stringa = p.amount;
                        } else stringa += " (" + p.amount + ")";
                    }
                    // A transferType of UNKNOWN with no amount leaves the fee field blank.
                    if (stringa == null || stringa.isEmpty()) {
                        ((TextView) view.findViewById(R.id.transferimento_tassi)).setText("");
                    } else {
                        ((TextView) view.findViewById(R.id.transferimento_tassi)).setText(stringa);
                    }

                    // Rows 0, 2, 4 and so on get the alternate background colour; rows 1, 3, 5
                    // keep the layout's default.
                    if (rowCount % 2 == 0) view.setBackgroundResource(R.color.sfondo_riga1);
                    contenitore.addView(view);

                    rowCount++;

                }

                // The header for the outgoing list is added only when that list has entries.
                if (r.outgoing != null && r.outgoing.size() > 0) {
                    View view = getActivity().getLayoutInflater().inflate(R.layout.includi_transferimento_header, contenitore, false);

                    ((TextView) view.findViewById(R.id.testo_transferimento_header)).setText(R.string.testo_giocatori_in_uscita);

                    contenitore.addView(view);
                }

                // row striping starts over for the second list
                rowCount = 0;

                // Outgoing rows are built exactly as incoming ones, with the same kind codes,
                // keyword replacement and fee formatting.
                Iterator iterPassate = r.outgoing.iterator();
                while (iterPassate.hasNext()) {
                    TransferEntry p = (TransferEntry) iterPassate.next();

                    View view = getActivity().getLayoutInflater().inflate(R.layout.includi_transferimento_singolo, contenitore, false);

                    ((TextView) view.findViewById(R.id.transferimento_ruolo)).setText(p.playerPosition);

                    try {
                        switch (Integer.parseInt(p.kind)) {
                            case 1:
                                ((TextView) view.findViewById(R.id.transferimento_tipo)).setText(R.string.testo_giocatore_in_arrivo);
                                break;
                            case 2:
                                ((TextView) view.findViewById(R.id.transferimento_tipo)).setText(R.string.testo_giocatore_in_prestito);
                                break;
                            case 3:
                                ((TextView) view.findViewById(R.id.transferimento_tipo)).setText(R.string.testo_giocatore_ceduto);
                                break;
                            case 4:
                                ((TextView) view.findViewById(R.id.transferimento_tipo)).setText(R.string.testo_giocatore_prestato);
                                break;
                            default:
                                ((TextView) view.findViewById(R.id.transferimento_tipo)).setText("");
                                break;
                        }
                    } catch (Exception g) {
                        ((TextView) view.findViewById(R.id.transferimento_tipo)).setText("");
                    }

                    ((TextView) view.findViewById(R.id.transferimento_nome)).setText(p.playerName);
                    ((TextView) view.findViewById(R.id.transferimento_dettagli)).setText(p.otherTeamName);
                    String stringa = p.transferType;
                    if (stringa != null) {
                        if (stringa.toUpperCase().equals("UNKNOWN")) stringa = "";
                        if (stringa.toUpperCase().equals("LOAN")) stringa = getString(R.string.loan);
                        if (stringa.toUpperCase().equals("BOUGHT") || stringa.toUpperCase().equals("SOLD"))
                            stringa = getString(R.string.definitivo);
                        if (stringa.toUpperCase().equals("FREE")) stringa = getString(R.string.free);
                    }
                    if (p.amount == null || p.amount.isEmpty()) {
                    } else {
                        if (stringa == null || stringa.isEmpty()) {
                            stringa = p.amount;
                        } else stringa += " (" + p.amount + ")";
                    }
                    if (stringa == null || stringa.isEmpty()) {
                        ((TextView) view.findViewById(R.id.transferimento_tassi)).setText("");
                    } else {
                        ((TextView) view.findViewById(R.id.transferimento_tassi)).setText(stringa);
                    }

                    if (rowCount % 2 == 0) view.setBackgroundResource(R.color.sfondo_riga1);
                    contenitore.addView(view);

                    rowCount++;

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Reads the ids and finds the three views before onViewCreated starts the request; it needs
     * the arguments set by newInstance, since getArguments() is null otherwise and this throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // prima visualizzo l'interfaccia
        View view = inflater.inflate(R.layout.fragment_transferimenti, container, false);

        idSquadra = getArguments().getString("dati_idsquadra");
        idStagione = getArguments().getString("dati_idstagione");

        progressBar = view.findViewById(R.id.caricaTransferimenti);
        contenitore = view.findViewById(R.id.layout_lista_transferimenti);
        noData = view.findViewById(R.id.transferimenti_no_data);

        return view;
    }

    /**
     * The request starts only once the view and its fields exist, so each creation of the view
     * makes a new request.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getTransfers();
    }
}
