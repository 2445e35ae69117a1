/*
 * A fragment that lists the rows of the TmpPagares table, shows the sum of their amounts, and lets
 * the user delete a row after a confirmation dialog or pass a row's id to the host activity for
 * editing. The host must implement llamadasActivity, which onAttach checks. onCreateView opens a
 * writable database, builds the gestor helpers on it, and loads the rows only when
 * gestorTmpPagares.Hay() is true. onDestroyView closes the database. The scroll position is saved
 * on each click and restored on every reload, so deleting a row keeps the list roughly where it
 * was.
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

import quaritix.adapters.LinTmpPagaresAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpPagares;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.TmpPagares;

public class FrmLineasPagares extends Fragment {

    /**
     * Host activity, set in onAttach; all navigation (Volver, ModificaLin, MoveraLineas) goes
     * through it.
     */
    llamadasActivity mllamar;

    private General oGeneral;

    private TmpPagares oTmpPagares;

    private boolean plTieneLineas;

    /**
     * Id of the row last clicked, read from the adapter's getItemId; BorraLinea deletes by this
     * value.
     */
    private int piLinea=0;
    /**
     * piPosition and piOffset hold a list position and the top pixel offset of the first child;
     * setSelectionFromTop reapplies them after each reload, and both are 0 on the first load.
     */
    private int piPosition;
    private int piOffset;

    private GestorGeneral gestorGEN;

    private GestorTmpPagares gestorTmpPagares;

    /**
     * Used only inside CargarLineas and closed in its finally block.
     */
    private Cursor crLINREC;

    private Button btnSalir;

    private String pcResp;

    private TextView tvTitu;
    private TextView tvTot;

    private ListView lvLinRec;

    private GestorBD myBDAdapter;

    private Dialog customDialog = null;

    /**
     * Opened by AbrirBD, shared by both gestor objects and the raw SQL here, and closed in
     * onDestroyView.
     */
    private SQLiteDatabase db;

    /**
     * Cleared and refilled on every CargarLineas call.
     */
    private ArrayList<TmpPagares> Lista_traslin = new ArrayList<TmpPagares>();

    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
    }

    /**
     * The index is not used; each call returns a fresh fragment with no arguments.
     */
    public static FrmLineasPagares newInstance(int index) {
        return new FrmLineasPagares();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("Lineas Pagares");
        setHasOptionsMenu(true);
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement llamadasActivity, otherwise attaching fails with a
            // RuntimeException.
            if(!(context instanceof llamadasActivity)){
                throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
            }
            mllamar = (llamadasActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " se debe implementar PintarListener");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pantalla_lineasgastos, container, false);

        lvLinRec = view.findViewById(R.id.lvlineasPed);
        tvTot = view.findViewById(R.id.tvTot);
        tvTitu = view.findViewById(R.id.lblTitu);

        tvTitu.setText("Pagares recogidos");

        btnSalir = view.findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View param2View) {
                mllamar.Volver();
            }
        });
        // The database must be open before the gestor objects are built on db, and CargaGenerales
        // needs gestorGEN.
        AbrirBD();

        gestorGEN=new GestorGeneral(db);
        gestorTmpPagares=new GestorTmpPagares(db);

        CargaGenerales();

        // Kept so onViewCreated calls MoveraLineas only when there are lines.
        plTieneLineas= gestorTmpPagares.Hay();
        if (plTieneLineas)
            DibujaLinea(db);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has returned the view and filled the list.
        if (plTieneLineas)
            mllamar.MoveraLineas();
    }

    @Override
    public void onDestroyView() {
        // Closes the connection opened in onCreateView; the next onCreateView opens a new one.
        if (db != null) db.close();
        super.onDestroyView();
    }

    //dibuja el detalle de la bbdd
    public void DibujaLinea(SQLiteDatabase db){
        try{
            // CargarLineas reads the db field, not this parameter, so the argument only decides
            // whether AbrirBD runs.
            if (db == null) {
                AbrirBD();
            }
            CargarLineas();
        }catch (Exception e) {Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG ).show();}
    }

    public void CargarLineas() {
        try {
            float lfTotal;

            lfTotal=0;

            // Columns are read by index: 0 is the int id, 1 and 2 are strings, and 3 is the float
            // amount.
            crLINREC = db.rawQuery("SELECT * FROM TmpPagares " , null);

            Lista_traslin.clear();
            if (crLINREC.moveToFirst()) {
                do {
                    // Amounts are summed as a float, so 10.25 and 5.5 give 15.75, which is then
                    // formatted with a precision argument of 2.
                    lfTotal += crLINREC.getFloat(3);
                    oTmpPagares = new TmpPagares (crLINREC.getInt(0),crLINREC.getString(1),crLINREC.getString(2), crLINREC.getFloat(3));
                    Lista_traslin.add(oTmpPagares);
                } while (crLINREC.moveToNext());
            }

            String lcTot=MdShared.fFormataVer(lfTotal,2);

            tvTot.setText(lcTot);
            // A new adapter is built on each reload, so a deleted row disappears and the total
            // updates.
            LinTmpPagaresAdapter adapter = new LinTmpPagaresAdapter(getActivity(), Lista_traslin);
            lvLinRec.setAdapter(adapter);

            lvLinRec.setSelectionFromTop(piPosition, piOffset);

            OcultaTeclado();

            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // A long press saves the first visible row and its offset, so the reload after
                    // a delete returns to the same scroll position.
                    piPosition = lvLinRec.getFirstVisiblePosition();

                    View v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();

                    LinTmpPagaresAdapter adapter1 = (LinTmpPagaresAdapter) parent.getAdapter();
                    // The adapter's item id is cast to int and used as the row key for deletion.
                    piLinea = (int) adapter1.getItemId(position);

                    DialogAnu();
                    return true;
                }
            });

            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A short click stores the clicked position instead of the first visible row,
                    // so the next reload scrolls that row to the top.
                    piPosition = position;
                    View v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();

                    LinTmpPagaresAdapter adapter1 = (LinTmpPagaresAdapter) parent.getAdapter();
                    piLinea = (int) adapter1.getItemId(position);

                    // Editing is handed to the host activity with the row id.
                    mllamar.ModificaLin(piLinea);
                }
            });

        } catch (Exception e) {Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG ).show();}
        finally { if (crLINREC != null) crLINREC.close(); }
    }

    public void DialogAnu(){
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);

        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be dismissed by back or outside taps, so the user must choose Sí or
        // No.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);

        TextView text = customDialog.findViewById(R.id.textView6);
        String lcTxt="¿Anulamos linea?";
        text.setText(lcTxt);

        Button dialogButton = customDialog.findViewById(R.id.btNo);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        dialogButton = customDialog.findViewById(R.id.btSi);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Delete first, then reload so the list and total show the change, then close the
                // dialog.
                BorraLinea();
                CargarLineas();
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    private void BorraLinea () {
        try {
            String lcComa = "DELETE FROM TmpPagares " +
                    " WHERE TmpPagares.fiTPTmp_Ind = " +  String.format(Locale.getDefault(), "%d", piLinea);
            db.execSQL(lcComa);
        } catch (Exception e) {Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();}
    }

    //region Metodos de conexion a bbdd

    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(getActivity());
            // Writable access is needed because BorraLinea deletes rows. On an exception this
            // shows a toast and returns false, and db keeps its previous value.
            db =  myBDAdapter.getWritableDatabase();
        } catch (Exception e) {Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG ).show();  return false;}
        return true;
    }

    //endregion

    //region Funciones generales para leer ficheros generales

    private boolean CargaGenerales( ) {
        // Returns true only when leeGeneral returns a non-null record, which is kept in oGeneral.
        // Any exception is swallowed and gives false.
        Boolean lreturn = false;
        try {
            if ((oGeneral = gestorGEN.leeGeneral()) != null) lreturn = true;
        } catch (Exception e) {}
        return lreturn;
    }
    public void Aviso (String mensaje){
        // pcResp is cleared both when the dialog opens and when Aceptar is pressed.
        pcResp="";
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Teradroid (Ejemplo)");
        dialog.setMessage(mensaje);
        dialog.setCancelable(false);
        dialog.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int buttonId) {
                pcResp = "";
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }
    public void OcultaTeclado() {
        // Sets the window to keep the keyboard hidden, then also hides it from the currently
        // focused view, if there is one.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager  imm;
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //endregion

    public interface llamadasActivity {
        /**
         * Called by the Salir button to leave this screen.
         */
        void Volver();
        void ModificaLin(int liAlb);
        void MoveraLineas();  //me lleva a las lineas

    }

}
