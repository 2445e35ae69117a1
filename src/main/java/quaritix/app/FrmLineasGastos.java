/*
 * Lists the rows of the IncDay table with a signed running total. A short tap hands the row's
 * order value to the host activity, and a long tap asks for confirmation and then deletes the row.
 * onCreateView opens one writable connection, builds the two managers on it and fills the list
 * only when rows exist. Every later query uses that same connection, which is closed in
 * onDestroyView. piPosition and piOffset carry the scroll position from the tap handlers into the
 * next CargarLineas, so a reload shows the same part of the list.
 */
package quaritix.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.LinGastosAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorIncDay;
import quaritix.beans.General;
import quaritix.beans.IncDay;
import quaritix.beans.MdShared;

public class FrmLineasGastos  extends Fragment {

    /**
     * Host activity, set in onAttach and used by the exit button, by short taps and by
     * onViewCreated.
     */
    llamadasActivity mllamar;

    /**
     * The host must implement this. ModificaLin receives the order value of the tapped row, and
     * MoveraLineas is called only when rows were found.
     */
    public interface llamadasActivity {
        void Volver();
        void ModificaLin(int nLinea);
        void MoveraLineas();
    }

    private ListView lvLinRec;
    private Cursor crLINREC;
    private TextView tvTot;
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private Button btnSalir;
    private Dialog customDialog= null;
    /**
     * Order value (from getOrden) of the row last tapped; BorraLinea deletes by it.
     */
    private int piLinea;
    private int piPosition; // Referente a la posicion del listview
    /**
     * Pixel top of the first visible child at tap time, paired with piPosition in
     * setSelectionFromTop; 0 when the list has no child.
     */
    private int piOffset;
    private IncDay oIncDay;
    /**
     * Cleared and refilled on every CargarLineas, and handed as-is to the adapter.
     */
    private ArrayList<IncDay> Lista_traslin = new ArrayList<IncDay>();


    private General oGeneral;
    private String pcResp;
    private GestorGeneral gestorGEN;
    private GestorIncDay gestorINCDAY;

    /**
     * Set once in onCreateView; it gates both the first load and the MoveraLineas callback.
     */
    private boolean plTieneLineas;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }

    public static FrmLineasGastos newInstance(int index) {
        return new FrmLineasGastos();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The instanceof test guards the cast, so a host without the interface gets the
            // RuntimeException from the else branch.
            if (context instanceof llamadasActivity) {
                mllamar = (llamadasActivity) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " se debe implementar PintarListener");
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.pantalla_lineasgastos, container, false);
        getActivity().setTitle("Lineas Gastos");

        setHasOptionsMenu(true);

        lvLinRec = (ListView) rootView.findViewById(R.id.lvlineasPed);
        tvTot = (TextView) rootView.findViewById(R.id.tvTot);

        btnSalir = (Button) rootView.findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mllamar.Volver();

            }
        });

        // The order matters: db must be open before both managers are built on it, and gestorGEN
        // must exist before CargaGenerales reads through it.
        AbrirBD();
        gestorGEN = new GestorGeneral(db);
        gestorINCDAY = new GestorIncDay(db);
        CargaGenerales();

        plTieneLineas = gestorINCDAY.HayInci();
        // With no rows the list gets no adapter, and tvTot keeps whatever text the layout gives
        // it.
        if (plTieneLineas) {
            DibujaLinea(db);
        }


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Una vez creados todos los componen a via moverme a la última línea
        if (plTieneLineas) {
            mllamar.MoveraLineas();
        }
    }

    @Override
    public void onDestroyView() {
        // After this the field still holds a closed connection. DibujaLinea reopens only when
        // handed null, and CargarLineas always reads the field db.
        if (db != null && db.isOpen()) {
            db.close();
        }
        super.onDestroyView();
    }

    /**
     * The argument is only tested for null; the query itself always runs on the field db.
     */
    public void DibujaLinea(SQLiteDatabase dbase) {
        try {
            if (dbase==null) {
                AbrirBD();
            }

            CargarLineas();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage() , Toast.LENGTH_LONG).show();
        }


    }


    public void CargarLineas() {
        // Rows whose column 3 is "2" are subtracted and all others added. For example, amounts 10,
        // 4 (type "2") and 3 give 10 - 4 + 3 = 9.
        float fTot = 0;

        try {
            //Se abre consulta sobre la tabla IncDay
            crLINREC = db.rawQuery("SELECT * FROM IncDay ORDER BY fiDayOrd ", null);
            Lista_traslin.clear();
            // On an empty table moveToFirst is false, so the list stays empty and the total shows
            // 0. Columns are read by index, so their order must match the IncDay constructor.
            if (crLINREC.moveToFirst()) {

                do {
                    // Si restamos

                    if (crLINREC.getString(3).trim().equals("2")) {


                        fTot -= crLINREC.getFloat(4);
                    } else {


                        fTot += crLINREC.getFloat(4);
                    }

                    oIncDay = new IncDay(crLINREC.getInt(0), crLINREC.getInt(1), crLINREC.getString(2),
                            crLINREC.getString(3), crLINREC.getFloat(4),
                            crLINREC.getFloat(5), crLINREC.getString(6),crLINREC.getString(7),
                            crLINREC.getInt(8));
                    Lista_traslin.add(oIncDay);

                } while (crLINREC.moveToNext());
            }

            // The total is set only after the whole cursor has been read.
            tvTot.setText(MdShared.fFormataVer(fTot, 2));
            LinGastosAdapter adapter = new LinGastosAdapter(getActivity(), Lista_traslin);
            lvLinRec.setAdapter(adapter);
            // On the first load both values are 0, so the list starts at its top.
            lvLinRec.setSelectionFromTop(piPosition, piOffset);

            OcultaTeclado();

            //Mantener el item pulsado
            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> listView, View itemView,
                                               final int position, long id) {


                    // Unlike the short tap, this saves the first visible row, not the pressed one.
                    piPosition = lvLinRec.getFirstVisiblePosition(); // Esta posicion es referente al listview

                    View v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();

                    // Obtiene el item que ha sido pulsado en el listView
                    LinGastosAdapter adapter = (LinGastosAdapter) listView.getAdapter();
                    // Maps the list position to the row's order key, which is what the DELETE
                    // matches on.
                    piLinea = adapter.getOrden(position);

                    DialogAnu();

                    return true;
                }
            });



            //Pulsacion corta

            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Here piPosition becomes the tapped row, so a reload puts that row at the saved
                // offset.
                public void onItemClick(AdapterView<?> listView, View itemView, int position, long l) {
                    // Obtiene el item que ha sido pulsado en el listView


                    piPosition = position;
                    View v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();


                    LinGastosAdapter adapter = (LinGastosAdapter) listView.getAdapter();
                    piLinea = adapter.getOrden(position);
                    mllamar.ModificaLin(piLinea);
                }
            });


        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage() , Toast.LENGTH_LONG).show();
        } finally {
            // The rows were already copied into IncDay objects, so closing the cursor does not
            // affect the adapter.
            if (crLINREC != null) {
                crLINREC.close();
            }
        }
    }

    public void DialogAnu () {

        // The dialog is not cancelable, so only the two buttons close it.
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);

        TextView textView = (TextView) customDialog.findViewById(R.id.textView6);
        textView.setText("¿Anulamos linea?");

        Button btCancelar = (Button) customDialog.findViewById(R.id.btNo);
        btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        Button btAceptar = (Button) customDialog.findViewById(R.id.btSi);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting first and then reloading updates both the list and the total; the
                // reload reuses the position saved by the long tap.
                BorraLinea();
                CargarLineas();
                customDialog.dismiss();
            }
        });

        customDialog.show();

    }

    private void BorraLinea() {
        try {
            String sql;

            // piLinea is formatted as an integer, and every row with that fiDayOrd is removed.
            sql = "DELETE FROM IncDay  WHERE IncDay.fiDayOrd = "+
                    String.format(Locale.getDefault(), "%d", piLinea);

            db.execSQL(sql);

        }
        catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage() , Toast.LENGTH_LONG).show();

        }


    }

    /**
     * Each call builds a new GestorBD and replaces db. On failure it shows the message and returns
     * false, leaving db as it was.
     */
    public boolean AbrirBD() {
        try {
            this.myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();

            return true;

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

            return false;
        }
    }

    /**
     * Exceptions are swallowed. The result is true only when leeGeneral returns a non-null object,
     * and onCreateView ignores it.
     */
    private boolean CargaGenerales() {
        boolean rdo = false;
        try {
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral != null) {

                rdo = true;
            }
        } catch (Exception e) {
        }

        return rdo;


    }

    /**
     * Shows a modal message with a single accept button; pcResp is cleared both before showing and
     * on accept.
     */
    public void Aviso(String Cadena) {
        pcResp = "";
        AlertDialog.Builder alerta = new AlertDialog.Builder(getActivity());

        alerta.setTitle("Teradroid (Acme)");
        alerta.setMessage(Cadena);
        alerta.setCancelable(false);

        alerta.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                pcResp = "";
                dialog.cancel();
                dialog.dismiss();
            }
        });

        AlertDialog alert = alerta.create();
        alert.show();

    }
    /**
     * Sets the window to keep the keyboard hidden, then also closes it for the focused view if
     * there is one.
     */
    public void OcultaTeclado() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

}
