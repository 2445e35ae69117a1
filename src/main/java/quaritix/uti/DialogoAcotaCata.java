/*
 * A dialog for narrowing an article catalogue by class, group, section, manufacturer, brand,
 * family and subfamily, plus a search text and a two-way radio option. onCreate fills each spinner
 * from db, with a leading "all" entry coded "000". It then restores earlier choices from the
 * "parametros" shared preferences and only after that attaches selection listeners, which copy
 * each chosen code, name and position into fields. Accepting writes two groups of preference keys
 * and passes those fields to the Acotaciones callback. Cancelling passes empty values and false.
 */
package quaritix.uti;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.ComboAdapter;
import quaritix.app.R;
import quaritix.beans.Combo;

public class DialogoAcotaCata extends Dialog implements View.OnClickListener {

	/**
	 * Activity used to open the shared preferences and as the context for every ComboAdapter.
	 */
	public Activity c;

	private Button btnOK, btnCancelar, btnDeshacer;

	Spinner spFamilias, spSubfamilias, spClases, spGrupos, spSecciones,
			spFabricantes, spMarcas;

	EditText etTextoBuscar;

	LinearLayout lySubfamilias;

	private Combo oCombo;

	/**
	 * Receives the result through finDialogoCC on both accept and cancel.
	 */
	public Acotaciones myListener;

	/**
	 * Numeric codes of the current selections, parsed from the adapter code strings, so any "all"
	 * entry ("000") gives 0. piOpcion is 0 or 1.
	 */
	private int piOpcion, piClase, piGrupo, piSeccion, piFabricante, piMarca,
			piFamilia, piSubfamilia;

	/**
	 * Names of the current selections as set by the listeners. pcClase holds only the part before
	 * the first '/'.
	 */
	private String pcClase, pcGrupo, pcSeccion, pcFabricante, pcMarca,
			pcTextoBuscar;

	/**
	 * Positions read from the "...G" preference keys, range-checked in cargarParamFiltros and
	 * applied to the spinners.
	 */
	private int iPosFabricanteG, iPosMarcaG, iPosFamiliaG, iPosSubfamiliaG,
			iPosGrupoG, iPosClaseG, iPosSeccionG;
	/**
	 * Positions read from the "...RC" preference keys.
	 */
	private int iPosFabricanteRC, iPosMarcaRC, iPosFamiliaRC, iPosSubfamiliaRC,
			iPosGrupoRC, iPosClaseRC, iPosSeccionRC;
	/**
	 * Item counts of the spinner lists, including the leading "all" entry. They bound the restored
	 * G positions.
	 */
	private int iNumFam;

	private int iNumMarc, iNumSUbFam;

	private int iNumFabri;

	private int iNunClase, iNunGrupo, iNumSec;

	/**
	 * Positions last reported by the selection listeners. grabarParamFiltros saves them under the
	 * G keys.
	 */
	private int piCLAPosi, piGRUPosi, piSECCPosi, piFABPosi, piMARPosi,
			piSUBFPosi, piFamPosi;

	RadioButton rbTodos, rbEspeciales;
	/**
	 * Radio choice restored from preferences: true selects rbTodos, false selects rbEspeciales.
	 */
	private Boolean lRadioBtnTodos;

	private String cArtiBuscaRC;

	/**
	 * Keeps the activity and callback. db is not set here and has to be assigned before the dialog
	 * is shown, because every loader queries it during onCreate.
	 */
	public DialogoAcotaCata(Activity a, Acotaciones lis) {
		super(a);
		c = a;
		myListener = lis;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, since Android rejects
		// feature requests once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialogo_filtroscatalogo);
		btnOK = (Button) findViewById(R.id.btnaceptar);
		btnCancelar = (Button) findViewById(R.id.btncancelar);
		btnDeshacer = (Button) findViewById(R.id.btndeshacer);
		spClases = (Spinner) findViewById(R.id.spclases);
		spGrupos = (Spinner) findViewById(R.id.spgrupos);
		spSecciones = (Spinner) findViewById(R.id.spsecciones);
		spFabricantes = (Spinner) findViewById(R.id.spfabricantes);
		spMarcas = (Spinner) findViewById(R.id.spmarcas);
		spSubfamilias = (Spinner) findViewById(R.id.spsubfamilias);
		spFamilias = (Spinner) findViewById(R.id.spfamilias);

		rbTodos = (RadioButton) findViewById(R.id.rbTodos);
		rbEspeciales = (RadioButton) findViewById(R.id.rbEspeciales);

		etTextoBuscar = (EditText) findViewById(R.id.editText1);
		// The subfamily spinner starts disabled. The family listener enables it only for a family
		// whose code is not 0.
		spSubfamilias.setEnabled(false);
		// Moves every spinner back to index 0, the "all" entry, and clears the search text. Radio
		// buttons and stored preferences are left unchanged.
		btnDeshacer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                spFamilias.setSelection(0);
                spSubfamilias.setSelection(0);
                spClases.setSelection(0);
                spGrupos.setSelection(0);
                spSecciones.setSelection(0);
                spFabricantes.setSelection(0);
                spMarcas.setSelection(0);
                etTextoBuscar.setText("");
            }
        });
		btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Neither check true keeps piOpcion's previous value, which starts at 0.
                if (rbTodos.isChecked())
                    piOpcion = 0;
                if (rbEspeciales.isChecked())
                    piOpcion = 1;

                if (etTextoBuscar.getText().toString().equals("")) {
                    pcTextoBuscar = "";
                } else {
                    pcTextoBuscar = etTextoBuscar.getText().toString();
                    etTextoBuscar.setText(pcTextoBuscar);
                }
                // Preferences are written before the callback, so reopening the dialog restores
                // the accepted state.
                grabarParamFiltros();
	
				// The "Todas" class entry is passed on as an empty class name.
				if (pcClase.equalsIgnoreCase("Todas"))
					pcClase = "";
				// bAceptado is true here. The order of arguments has to match the finDialogoCC
				// declaration.
				myListener.finDialogoCC(pcTextoBuscar, pcClase, pcGrupo,
						pcSeccion, pcFabricante, pcMarca, piClase, piGrupo,
						piSeccion, piFabricante, piMarca, piFamilia,
						piSubfamilia, piOpcion, true);
				dismiss();

            }
        });
		btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling writes no preferences and reports empty names, zero codes and false.
                myListener.finDialogoCC("", "", "", "", "", "", 0, 0, 0, 0, 0,
                        0, 0, 0, false);
                dismiss();
            }
        });

		// Call order matters. cargaSpClases assigns prefe, which the Secciones, Fabricantes,
		// Marcas, Familias and Subfamilias loaders read without assigning. cargaSpSubfamilias runs
		// while piFamilia is still 0, so it lists every subfamily.
		cargaSpClases();

		cargaSpGrupos();

		cargaSpSecciones();

		cargaSpFabricantes();

		cargaSpMarcas();

		cargaSpFamilias();

		cargaSpSubfamilias();

		// Runs after all loaders because it needs their item counts and the G positions they read.
		cargarParamFiltros();
		Eventos();

	}

	/**
	 * Writes two key groups with synchronous commits. The RC group holds the spinners' current
	 * positions, the class code parsed from the selected item, the option and the text. The G
	 * group holds the listener positions, pcClase, the option and the text.
	 */
	protected void grabarParamFiltros() {
		SharedPreferences prefe =  c
                .getSharedPreferences("parametros",				Context.MODE_PRIVATE);

		// The stored option is 1 for rbTodos and 2 otherwise. That differs from the 0/1 piOpcion
		// sent to the callback.
		int vnOpcion=1;
		if (rbTodos.isChecked())
			vnOpcion=1;
		else
			vnOpcion=2;
		
		// Class code: text between "Nom='" and the first '/' of the selected item
		String cTexto=String.valueOf(spClases.getItemAtPosition(spClases.getSelectedItemPosition()));
		// nNulo is the -1 that indexOf returns when nothing is found. For an item text containing
		// "Nom='ABC/..." the slice starts five characters after the marker and gives "ABC".
		int nPos=cTexto.indexOf("Nom='"),nPos1,nNulo=-1;
		nPos1=cTexto.indexOf((byte)47);
		// Without any '/', the stored text becomes the marker itself.
		if(nPos1!=nNulo)
		 cTexto=cTexto.substring(nPos+5,nPos1);
		else
			cTexto="Nom='";
		// An item text equal to "Todas" is stored as an empty class.
		if(cTexto.equalsIgnoreCase("Todas"))
		  cTexto="";

		prefe.edit()
                .putInt("FamiliaRC", spFamilias.getSelectedItemPosition())
                .putInt("SubfamiliaRC", spSubfamilias.getSelectedItemPosition())
                .putInt("GrupoRC", spGrupos.getSelectedItemPosition())
                .putInt("ClaseRC", spClases.getSelectedItemPosition())
                .putString("cClaseRC", cTexto)
                .putInt("SeccionRC", spSecciones.getSelectedItemPosition())
                .putInt("FabricanteRC", spFabricantes.getSelectedItemPosition())
                .putInt("MarcaRC", spMarcas.getSelectedItemPosition())
                .putInt("rbOpcionRC", vnOpcion)
                .putString("ArtiBuscaRC", etTextoBuscar.getText().toString())
                .commit();

        // No integer class position is written to this group. cargaSpClases restores the class by
        // matching the stored class code against each row's code.
        prefe.edit()
                .putInt("FamiliaG", piFamPosi)
                .putInt("SubfamiliaG", piSUBFPosi)
                .putInt("GrupoG", piGRUPosi)
                .putString("cClaseG", pcClase)
                .putInt("SeccionG", piSECCPosi)
                .putInt("FabricanteG", piFABPosi)
                .putInt("MarcaG", piMARPosi)
                .putInt("rbOpcionG", vnOpcion)
                .putString("ArtiBuscaG", etTextoBuscar.getText().toString())
                .commit();
	}

	/**
	 * Shared preferences handle, reassigned by cargaSpClases, cargaSpGrupos and
	 * cargarParamFiltros.
	 */
	SharedPreferences prefe;

	private void cargarParamFiltros() {
		try {
			prefe = c.getSharedPreferences("parametros",
					Context.MODE_PRIVATE);
			// An option of 1 (the default) or 0 selects rbTodos. Any other value, such as the 2
			// written for the special option, selects rbEspeciales.
			int nRC = prefe.getInt("rbOpcionRC", 1);
			lRadioBtnTodos = (nRC == 1);
			if (nRC == 0)
				lRadioBtnTodos = true;

			// The search text is restored from the RC key and trimmed before display.
			cArtiBuscaRC = prefe.getString("ArtiBuscaRC", "");

			// A stored position not below the current item count is reset to the first entry,
			// so a shrunken table does not restore a stale index.
			if (iPosFabricanteG >= iNumFabri)
				iPosFabricanteG = 0;
			if (iPosFamiliaG >= iNumFam)
				iPosFamiliaG = 0;
			if (iPosSubfamiliaG >= iNumSUbFam)
				iPosSubfamiliaG = 0;
			if (iPosGrupoG >= iNunGrupo)
				iPosGrupoG = 0;
			if (iPosSeccionG >= iNumSec)
				iPosSeccionG = 0;
			if (iPosMarcaG >= iNumMarc)
				iPosMarcaG = 0;
			if (iPosClaseG >= iNunClase)
				iPosClaseG = 0;

			// The restored selection comes from the G positions, range-checked above.
			spFamilias.setSelection(iPosFamiliaG);
			spSubfamilias.setSelection(iPosSubfamiliaG);
			spGrupos.setSelection(iPosGrupoG);
			spClases.setSelection(iPosClaseG);
			spSecciones.setSelection(iPosSeccionG);
			spFabricantes.setSelection(iPosFabricanteG);
			spMarcas.setSelection(iPosMarcaG);
			if (lRadioBtnTodos)
				rbTodos.setChecked(true);
			else
				rbEspeciales.setChecked(true);

			etTextoBuscar.setText(cArtiBuscaRC.trim());
		} catch (Exception e) {
			// Any failure shows a short toast and skips the restoration steps after the failing
			// one.
			Toast.makeText(getContext(), "aa", Toast.LENGTH_SHORT).show();
		}

	}

	private void Eventos() {
		spClases.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ComboAdapter fecomboAdapter = (ComboAdapter) adapterView
                        .getAdapter();
                // Integer.parseInt of the padded code: "007" gives 7 and "000" gives 0.
                piClase = Integer.parseInt(fecomboAdapter.getCodigo(i));
                // The item name is "code/name", so "ABC/Widgets" gives pcClase "ABC". "Todas" has
                // no '/' and is kept whole.
                int nPos = fecomboAdapter.getNombre(i).trim().indexOf("/");
                if (nPos != -1) {
                    pcClase = fecomboAdapter.getNombre(i).trim()
                            .substring(0, nPos);
                } else {
                    pcClase = fecomboAdapter.getNombre(i).trim();

                }
                piCLAPosi = i;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

		spGrupos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ComboAdapter fecomboAdapter = (ComboAdapter) adapterView
                        .getAdapter();
                // Group, section, manufacturer and brand listeners store the full name, with no
                // '/' split.
                piGrupo = Integer.parseInt(fecomboAdapter.getCodigo(i));
                pcGrupo = fecomboAdapter.getNombre(i);
                piGRUPosi = i;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

		spSecciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ComboAdapter fecomboAdapter = (ComboAdapter) adapterView
                        .getAdapter();
                piSeccion = Integer.parseInt(fecomboAdapter.getCodigo(i));
                pcSeccion = fecomboAdapter.getNombre(i);
                piSECCPosi = i;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
		spFabricantes
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        ComboAdapter fecomboAdapter = (ComboAdapter) adapterView
                                .getAdapter();
                        piFabricante = Integer.parseInt(fecomboAdapter
                                .getCodigo(i));
                        pcFabricante = fecomboAdapter.getNombre(i);
                        piFABPosi = i;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
		spMarcas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ComboAdapter fecomboAdapter = (ComboAdapter) adapterView
                        .getAdapter();
                piMarca = Integer.parseInt(fecomboAdapter.getCodigo(i));
                pcMarca = fecomboAdapter.getNombre(i);
                piMARPosi = i;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

		spFamilias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ComboAdapter fecomboAdapter = (ComboAdapter) adapterView
                        .getAdapter();
                piFamilia = Integer.parseInt(fecomboAdapter.getCodigo(i));
                piFamPosi = i;
                // Each family change rebuilds the subfamily adapter and resets it to index 0. The
                // saved subfamily position is reapplied only when the saved family is chosen.
                cargaSpSubfamilias();
                // Code 0 is the "Todas" family. The subfamily spinner is disabled and keeps the
                // full list loaded by cargaSpSubfamilias.
                if (piFamilia == 0) {
                    spSubfamilias.setEnabled(false);
                } else {
                    spSubfamilias.setEnabled(true);
                    // Checked against the count of the list just rebuilt. For example, with saved
                    // subfamily 2 and a family having four subfamilies, the count is 5 and
                    // position 2 is applied.
                    if (i == iPosFamiliaG && iPosSubfamiliaG < iNumSUbFam)
                        spSubfamilias.setSelection(iPosSubfamiliaG);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
		spSubfamilias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ComboAdapter fecomboAdapter = (ComboAdapter) adapterView
                        .getAdapter();
                // Tracks the subfamily code and position only. No name is kept for it.
                piSubfamilia = Integer.parseInt(fecomboAdapter.getCodigo(i));
                piSUBFPosi = i;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
	}

	/**
	 * Builds the class list and works out the saved class position by code rather than by stored
	 * index.
	 */
	private void cargaSpClases() {
		try {
			prefe = c.getSharedPreferences("parametros",
					Context.MODE_PRIVATE);
			iPosClaseRC = prefe.getInt("ClaseRC", 0);
			// Stored class code written by grabarParamFiltros. Empty when nothing was saved or
			// "Todas" was chosen.
			String ClaseRC = prefe.getString("cClaseRC", "");
			// Fallback position, replaced below when a row's code matches the stored code.
			iPosClaseG = prefe.getInt("ClaseG", 0);
			ArrayList<Combo> list = new ArrayList<Combo>();
			Cursor cursor = db
					.rawQuery(
							"Select fiClaInd, fcClaClase, fcClaNombre From Clases WHERE fcClaTipo = 'ART' ",
							null);
			oCombo = new Combo("000", "Todas");
			list.add(oCombo);
			if (cursor.moveToFirst()) {
				// Counts from 1 because index 0 is "Todas". With stored code "B" and rows "A",
				// "B", the match sets iPosClaseG to 2. If several rows match, the last one wins.
				int nPos = 0;
				do {
					nPos++;
					// Zero-pads the code to three digits: 7 becomes "007". Values above 999 keep
					// all their digits, and the listeners parse any of them back.
					String cInd = String.format(Locale.getDefault(), "%03d",cursor.getInt(0));
					// Joins code and name with '/'. The class listener and grabarParamFiltros
					// split at the first '/'.
					String nomb = cursor.getString(1).trim() + "/"
							+ cursor.getString(2).trim();
					if (cursor.getString(1).toUpperCase().trim()
							.equals(ClaseRC.toUpperCase().trim())) {
						iPosClaseG = nPos;
					}
					oCombo = new Combo(cInd, nomb);
					list.add(oCombo);
				} while (cursor.moveToNext());
			}
			cursor.close();
			ComboAdapter adapter = new ComboAdapter(c, list);
			spClases.setAdapter(adapter);
			// Starts at "Todas". The saved position is applied later by cargarParamFiltros.
			spClases.setSelection(0);
			// The count includes "Todas", so a saved position equal to the number of table rows is
			// still in range.
			iNunClase = list.size();
		} catch (Exception e) {
			Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	private void cargaSpGrupos() {
		try {
			prefe = c.getSharedPreferences("parametros",
					Context.MODE_PRIVATE);
			// Reassigns prefe before reading, so this loader does not depend on cargaSpClases.
			iPosGrupoRC = prefe.getInt("GrupoRC", 0);
			iPosGrupoG = prefe.getInt("GrupoG", 0);
			ArrayList<Combo> list = new ArrayList<Combo>();
			Cursor cursor = db.rawQuery(
					"Select fiGruCodigo, fcGruNombre From Grupos ", null);
			// The leading entry's code "000" parses to 0 in the listener, which stands for no
			// group restriction.
			oCombo = new Combo("000", "Todos");
			list.add(oCombo);
			if (cursor.moveToFirst()) {
				do {
					String cInd = String.format(Locale.getDefault(), "%03d",cursor.getInt(0));
					String nomb = cursor.getString(1);
					oCombo = new Combo(cInd, nomb);
					list.add(oCombo);
				} while (cursor.moveToNext());
			}
			cursor.close();
			ComboAdapter adapter = new ComboAdapter(c, list);
			spGrupos.setAdapter(adapter);
			spGrupos.setSelection(0);
			iNunGrupo = list.size();
		} catch (Exception e) {
			Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}

	private void cargaSpSecciones() {
		try {
			// Reads prefe without assigning it, so it has to run after a loader that does assign
			// it.
			iPosSeccionRC = prefe.getInt("SeccionRC", 0);
			iPosSeccionG = prefe.getInt("SeccionG", 0);
			ArrayList<Combo> list = new ArrayList<Combo>();
			Cursor cursor = db
					.rawQuery(
							"Select fiSecCodigo, fcSecDescripcion From Secciones ",
							null);
			oCombo = new Combo("000", "Todas");
			list.add(oCombo);
			if (cursor.moveToFirst()) {
				do {
					String cInd = String.format(Locale.getDefault(), "%03d",cursor.getInt(0));
					String nomb = cursor.getString(1);
					oCombo = new Combo(cInd, nomb);
					list.add(oCombo);
				} while (cursor.moveToNext());
			}
			cursor.close();
			ComboAdapter adapter = new ComboAdapter(c, list);
			spSecciones.setAdapter(adapter);
			spSecciones.setSelection(0);
			iNumSec = list.size();
		} catch (Exception e) {
			Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}

	private void cargaSpFabricantes() {
		try {
			iPosFabricanteRC = prefe.getInt("FabricanteRC", 0);
			// Both positions are read here. cargarParamFiltros resets the G value to 0 if it is
			// not below iNumFabri.
			iPosFabricanteG = prefe.getInt("FabricanteG", 0);
			ArrayList<Combo> list = new ArrayList<Combo>();
			Cursor cursor = db.rawQuery(
					"Select fiFabCodigo, fcFabNombre From Fabricantes ", null);
			oCombo = new Combo("000", "Todos");
			list.add(oCombo);
			if (cursor.moveToFirst()) {
				do {
					String cInd = String.format(Locale.getDefault(), "%03d",cursor.getInt(0));
					String nomb = cursor.getString(1);
					oCombo = new Combo(cInd, nomb);
					list.add(oCombo);
				} while (cursor.moveToNext());
			}
			cursor.close();
			ComboAdapter adapter = new ComboAdapter(c, list);
			spFabricantes.setAdapter(adapter);
			spFabricantes.setSelection(0);
			iNumFabri = list.size();
		} catch (Exception e) {
			Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}

	private void cargaSpMarcas() {
		try {
			iPosMarcaRC = prefe.getInt("MarcaRC", 0);
			// Same pattern as the other loaders: a "Todas" entry first, then one Combo per row in
			// cursor order.
			iPosMarcaG = prefe.getInt("MarcaG", 0);
			ArrayList<Combo> list = new ArrayList<Combo>();
			Cursor cursor = db.rawQuery(
					"Select fiMarCodigo, fcMarDescripcion From Marcas ", null);
			oCombo = new Combo("000", "Todas");
			list.add(oCombo);
			if (cursor.moveToFirst()) {
				do {
					String cInd = String.format(Locale.getDefault(), "%03d",cursor.getInt(0));
					String nomb = cursor.getString(1);
					oCombo = new Combo(cInd, nomb);
					list.add(oCombo);
				} while (cursor.moveToNext());
			}
			cursor.close();
			ComboAdapter adapter = new ComboAdapter(c, list);
			spMarcas.setAdapter(adapter);
			spMarcas.setSelection(0);
			iNumMarc = list.size();
		} catch (Exception e) {
			Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	private void cargaSpFamilias() {
		try {
			iPosFamiliaRC = prefe.getInt("FamiliaRC", 0);
			// The family listener also compares this position with the selected index to decide
			// whether to restore the saved subfamily.
			iPosFamiliaG = prefe.getInt("FamiliaG", 0);
			ArrayList<Combo> list = new ArrayList<Combo>();
			Cursor cursor = db.rawQuery(
					"Select fiFamCod, fcFamNom From Familias ", null);
			oCombo = new Combo("000", "Todas");
			list.add(oCombo);
			if (cursor.moveToFirst()) {
				do {
					String cInd = String.format(Locale.getDefault(), "%03d",cursor.getInt(0));
					String nomb = cursor.getString(1);
					oCombo = new Combo(cInd, nomb);
					list.add(oCombo);
				} while (cursor.moveToNext());
			}
			cursor.close();
			ComboAdapter adapter = new ComboAdapter(c, list);
			spFamilias.setAdapter(adapter);
			// Index 0 keeps piFamilia at 0 until a listener reports another family.
			spFamilias.setSelection(0);
			iNumFam = list.size();
		} catch (Exception e) {
			Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	private void cargaSpSubfamilias() {
		try {
			// Rereading the G position on every family change makes each rebuild start from the
			// stored value, not from the last subfamily the listener reported.
			iPosSubfamiliaRC = prefe.getInt("SubfamiliaRC", 0);
			iPosSubfamiliaG = prefe.getInt("SubfamiliaG", 0);
			ArrayList<Combo> list = new ArrayList<Combo>();
			// A nonzero family code is appended as a number, limiting the list to that family.
			// Code 0 lists every subfamily.
			String cSQL = (piFamilia != 0) ? "Select fiSSubfCod, fcSFNom From Subfamilias  WHERE fiSFamCod = "
					+ String.valueOf(piFamilia)
					: "Select fiSSubfCod, fcSFNom From Subfamilias ";
			oCombo = new Combo("000", "Todas");
			list.add(oCombo);
			Cursor cursor = db.rawQuery(cSQL, null);
			if (cursor.moveToFirst()) {
				do {
					String cInd = String.format(Locale.getDefault(), "%03d",cursor.getInt(0));
					String nomb = cursor.getString(1);
					oCombo = new Combo(cInd, nomb);
					list.add(oCombo);
				} while (cursor.moveToNext());
			}
			cursor.close();
			ComboAdapter adapter = new ComboAdapter(c, list);
			// Replacing the adapter drops any earlier subfamily selection. The rebuilt list starts
			// at "Todas".
			spSubfamilias.setAdapter(adapter);
			spSubfamilias.setSelection(0);
			// Updated on every rebuild, so the family listener checks against the current family's
			// list.
			iNumSUbFam = list.size();
		} catch (Exception e) {
			Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Open database queried by every loader. It is public and assigned from outside this class.
	 */
	public SQLiteDatabase db;

	/**
	 * Callback that receives the filter when the dialog closes.
	 */
	public interface Acotaciones {
		/**
		 * bAceptado is true on accept, with the selected codes and names. It is false on cancel,
		 * with empty strings and zeros. iOpcion is 0 for all items and 1 for the special option.
		 */
		public void finDialogoCC(String cTextoBuscar, String cClase,
                                 String cGrupo, String cSeccion, String cFabricante,
                                 String cMarca, int iClase, int iGrupo, int iSeccion,
                                 int iFabricante, int iMarca, int iFamilia,
                                 int iSubfamilia, int iOpcion, boolean bAceptado);
	}

}
