package quaritix.uti;

import android.app.Dialog;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import java.util.ArrayList;
import quaritix.adapters.ListViewPromAdapter;
import quaritix.app.R;
import quaritix.beans.ArtiDat;
import quaritix.beans.Articulo;
import quaritix.beans.Combo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosLin;

/**
 * Article entry dialog. Fields are addressed by focus positions 3 to 11 (almacén, base, log, com,
 * und, cantidad, lote, precio, dto). Price can be picked from a list or worked out from a
 * tax-inclusive amount.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener,
		DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener {

	public SQLiteDatabase db;
	public General oGeneral;
	public String pcShLicencia;
	public Articulo oArticulo;
	public ArtiDat oArtiDat;
	public String pcAgeVar;
	public int piDeciPre;
	private View vAnterior;
	private String pcOpci;

	/**
	 * Chooses the price list with a selectable row (true) over DialogoPrecios (false).
	 */
	private boolean plConsciente=false;
	private boolean plAgePreC;
	private boolean plAgePreU;
	private boolean plAgeTar1;	//Muestra la tarifa-1
	private boolean plAgeTar2;
	private boolean plAgeTar3;
	private boolean plAgeTar4;
	private boolean plAgeTar5;
	private boolean plAgeTar6;
	private boolean plYaPrecio=false;

	private boolean plDispoGrande;
	private boolean plTumbado;
	private EditText etWWPrecio;
	private EditText etWWII;
	private boolean plSwPri;
	private int piFoco;
	private boolean plDedo;
	private ListViewPromAdapter adapterLV;
	private Dialog customDialog = null;
	private int piSeleccionado = -1;

	/**
	 * Moves focus to the next visible, enabled field after piFoco, wrapping from 11 back to 3.
	 * Example: piFoco 8 with lote shown goes to 9; piFoco 11 goes to 3.
	 */
	private void EnviaFocoNext() {


		try {

			int liPos = piFoco;
			Boolean llSale = false;
			boolean llDedo = plDedo;
			// plDedo is cleared before the loop, so the price, discount, lote preference applies
			// to one call only.
			plDedo=false; // Solo se entra la 1ª vez

			// Position 2 or lower skips the search and falls through to cantidad below.
			while (liPos>2 && llSale==false) {

				liPos ++;
				if (liPos>11) {
					liPos = 3;
				}

				if (etAlm.getVisibility()==View.VISIBLE && etAlm.isEnabled() && liPos==3) {
					piFoco = 3;
					etAlm.requestFocus();
					llSale = true;
				} else if (etBas.getVisibility()==View.VISIBLE && etBas.isEnabled() && liPos==4) {
					piFoco = 4;
					etBas.requestFocus();
					llSale = true;
				} else if (etLog.getVisibility()==View.VISIBLE && etLog.isEnabled() && liPos==5) {
					piFoco = 5;
					etLog.requestFocus();
					llSale = true;
				} else if (etCom.getVisibility()==View.VISIBLE && etCom.isEnabled() && liPos==6) {
					piFoco = 6;
					etCom.requestFocus();
					llSale = true;
				} else if (etUnd.getVisibility()==View.VISIBLE && etUnd.isEnabled() && liPos==7) {
					piFoco = 7;
					etUnd.requestFocus();
					llSale = true;
				} else if (etCan.getVisibility()==View.VISIBLE && etCan.isEnabled() && liPos==8) {
					piFoco = 8;
					etCan.requestFocus();
					llSale = true;
				} else if (llDedo) {
					if (etPrec.getVisibility()==View.VISIBLE && etPrec.isEnabled()) {
						piFoco = 10;
						etPrec.requestFocus();
						llSale = true;
					} else if (etDto.getVisibility()==View.VISIBLE && etDto.isEnabled()) {
						piFoco = 11;
						etDto.requestFocus();
						llSale = true;
					} else if (etLote.getVisibility()==View.VISIBLE && etLote.isEnabled()) {
						piFoco = 9;
						etLote.requestFocus();
						llSale = true;
					}

				} else if (etLote.getVisibility()==View.VISIBLE && etLote.isEnabled() && liPos==9) {
					piFoco = 9;
					etLote.requestFocus();
					llSale = true;
				} else if (etPrec.getVisibility()==View.VISIBLE && etPrec.isEnabled() && liPos==10) {
					piFoco = 10;
					etPrec.requestFocus();
					llSale = true;
				} else if (etDto.getVisibility()==View.VISIBLE && etDto.isEnabled() && liPos==11) {
					piFoco = 11;
					etDto.requestFocus();
					llSale = true;
				}

			}

			if (llSale == false) {
				etCan.requestFocus();
			}

		} catch (Exception ex) {
			Toast.makeText(getActivity(), "EnviaFocoNext() " + ex.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Uses the same position numbers as EnviaFocoNext. Any other value, including 0 or negative,
	 * lands on cantidad.
	 */
	private void PonerFoco() {

		try {
			switch (piFoco) {
			case 3:
				etAlm.requestFocus();
				break;

			case 4:
				etBas.requestFocus();
				break;

			case 5:
				etLog.requestFocus();
				break;

			case 6:
				etCom.requestFocus();
				break;

			case 7:
				etUnd.requestFocus();
				break;

			case 8:
				etCan.requestFocus();
				break;

			case 9:
				etLote.requestFocus();
				break;

			case 10:
				etPrec.requestFocus();
				break;

			case 11:
				etDto.requestFocus();
				break;

			default:
				etCan.requestFocus();
				break;
			}

		} catch (Exception ex) {
			Toast.makeText(getActivity(), "PonerFoco() " + ex.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	private void Precios() {

		try {

			// Character 17 of the function string set to "1" switches to the tax-inclusive dialog.
			// A string shorter than 18 throws and ends in the toast.
			if (oGeneral.getFun().substring(17,18).trim().equals("1")) {	//Calculo de precio II
				DialogoII();
			} else {

				// The list only opens while the button reads exactly "Precio" after trimming.
				if (btnPrecio.getText().toString().trim().equals("Precio")) {

					// Both branches build a new dialog. plConsciente alone picks which one.
					if (customDialog==null ) {
						if (plConsciente==true) {
							DialogoPreciosListView("PRECIOS", "");
						} else {
							DialogoPrecios("PRECIOS", "");
						}
					} else {
						customDialog = null;
						if (plConsciente==true) {
							DialogoPreciosListView("PRECIOS", "");
						} else {
							DialogoPrecios("PRECIOS", "");
						}
					}

				}
			}

			
		} catch (Exception ex) {
			Toast.makeText(getActivity(), "Precios() " + ex.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	private EditText etAlm;
	private EditText etBas;
	private EditText etLog;
	private EditText etCom;
	private EditText etUnd;
	private EditText etCan;
	private EditText etPrec;
	private EditText etDto;
	private Button btnPrecio;
	private Button btnAceptar;
	private Button btnOkDialogo;
	private ListView lvPrecios;
	private EditText etLote;


	/**
	 * Shows the article's enabled tariffs, last sale, last purchase, cost and supplier price. Only
	 * sale prices that are not zero can be picked. The chosen option goes to pcOpci before
	 * PreciosII runs.
	 */
	public void DialogoPreciosListView(String pcTitu, String pcTexto) {

		ArrayList arlPrecios = new ArrayList<Combo>();

		// ------------------------
		// Configurar dialogo
		// ------------------------
		if (customDialog!=null) {
			// A previous dialog is closed first, so only one stays on screen.
			customDialog.dismiss();
		}
		customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_precios_listview);

		btnOkDialogo = (Button) customDialog.findViewById(R.id.btnAceptar);

		// Kept hidden until a selectable row is tapped, so OK always has a valid piSeleccionado.
		btnOkDialogo.setVisibility(View.GONE);

		TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitulo.setText(pcTitu);

		if (plAgeTar1==true ) {
			Combo lcCombo02 = new Combo("", "");
			lcCombo02.setCod("(Tarifa-1)");
			lcCombo02.setNom(fFormataVer(oArticulo.getTar1(), piDeciPre));
			arlPrecios.add(lcCombo02);
		}

		if (plAgeTar2==true) {
			Combo lcCombo02 = new Combo("", "");
			lcCombo02.setCod("(Tarifa-2)");
			lcCombo02.setNom(fFormataVer(oArticulo.getTar2(), piDeciPre));
			arlPrecios.add(lcCombo02);
		}

		if (plAgeTar3==true) {
			Combo lcCombo02 = new Combo("", "");
			lcCombo02.setCod("(Tarifa-3)");
			lcCombo02.setNom(fFormataVer(oArticulo.getTar3(), piDeciPre));
			arlPrecios.add(lcCombo02);
		}

		if (plAgeTar4==true) {
			Combo lcCombo02 = new Combo("", "");
			lcCombo02.setCod("(Tarifa-4)");
			lcCombo02.setNom(fFormataVer(oArticulo.getTar4(), piDeciPre));
			arlPrecios.add(lcCombo02);
		}

		if (plAgeTar5==true) {
			Combo lcCombo02 = new Combo("", "");
			lcCombo02.setCod("(Tarifa-5)");
			lcCombo02.setNom(fFormataVer(oArticulo.getTar5(), piDeciPre));
			arlPrecios.add(lcCombo02);
		}

		if (plAgeTar6==true) {
			Combo lcCombo02 = new Combo("", "");
			lcCombo02.setCod("(Tarifa-6)");
			lcCombo02.setNom(fFormataVer(oArticulo.getTar6(), piDeciPre));
			arlPrecios.add(lcCombo02);
		}

		// Ultimo precio
		Combo lcCombo03 = new Combo("", "");
		// Last sale is always listed, even when it is zero.
		lcCombo03.setCod("(Ultima Venta)");
		lcCombo03.setNom(fFormataVer(PreUltimo(), piDeciPre));
		arlPrecios.add(lcCombo03);

		if (plAgePreU==true && oArtiDat!=null) {		// Ultima compra
			lcCombo03 = new Combo("", "");
			lcCombo03.setCod("(Ultima Compra)");
			lcCombo03.setNom(fFormataVer(oArtiDat.getdPreU(), piDeciPre));
			arlPrecios.add(lcCombo03);
		}

		// Cost is never listed under the "CHC" licence.
		if (plAgePreC==true  && oArtiDat!=null && !pcShLicencia.trim().equals("CHC")) {			// Coste
			lcCombo03 = new Combo("", "");
			lcCombo03.setCod("(Coste)");
			lcCombo03.setNom(fFormataVer(oArtiDat.getdPreC(), piDeciPre));
			arlPrecios.add(lcCombo03);
		}

		// Needs pcAgeVar to have at least 43 characters, or substring throws. oArtiDat is read
		// here without the null check used above.
		if (pcAgeVar.substring(42,43).equals("1") ) {		// Precio proveedor
			lcCombo03 = new Combo("", "");
			lcCombo03.setCod("(Proveedor)");
			lcCombo03.setNom(fFormataVer(oArtiDat.getdPreP(),piDeciPre));
			arlPrecios.add(lcCombo03);
		}

		btnOkDialogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				plYaPrecio = false;
				customDialog.dismiss();

				customDialog = null;

				Combo lcCombo = (Combo) adapterLV.getItem(piSeleccionado);
				// Matched by label text, so the Cod labels set above and these checks must change
				// together. Tarifa-n gives "n" and Ultima Venta gives "7". Other rows cannot be
				// selected, so pcOpci is not set for them.
				if (lcCombo.getCod().contains("(Tarifa-1)")) {
					pcOpci = "1";
				}

				if (lcCombo.getCod().contains("(Tarifa-2)")) {
					pcOpci = "2";
				}

				if (lcCombo.getCod().contains("(Tarifa-3)")) {
					pcOpci = "3";
				}

				if (lcCombo.getCod().contains("(Tarifa-4)")) {
					pcOpci = "4";
				}

				if (lcCombo.getCod().contains("(Tarifa-5)")) {
					pcOpci = "5";
				}

				if (lcCombo.getCod().contains("(Tarifa-6)")) {
					pcOpci = "6";
				}

				if (lcCombo.getCod().contains("(Ultima Venta)")) {
					pcOpci = "7";
				}

				PreciosII();
			}
		});

		adapterLV = new ListViewPromAdapter(getActivity(), arlPrecios, true);
		lvPrecios = (ListView) customDialog.findViewById(R.id.lvPrecios);
		lvPrecios.setAdapter(adapterLV);

		// When the line price cannot be edited, prices can be viewed but not picked.
		if (etPrec.isEnabled()==false) {
			lvPrecios.setEnabled(false);
		}

		Button btcancelar = (Button) customDialog.findViewById(R.id.btncancelar);
		btcancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// "0" tells PreciosII that nothing was chosen.
				pcOpci = "0";

				customDialog.dismiss();
				customDialog = null;

				PreciosII();
				plYaPrecio = false;


			}
		});

		lvPrecios.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

				Combo lcCombo = (Combo) arlPrecios.get(position);

				// Solo se seleccionan precios de venta distintos de cero
				if (lcCombo.getCod().equalsIgnoreCase("(Proveedor)") || lcCombo.getCod().equalsIgnoreCase("(Coste)")
						|| lcCombo.getCod().equalsIgnoreCase("(Proveedor)")
						|| lcCombo.getCod().equalsIgnoreCase("(Ultima Compra)")
						|| StringTofloat(lcCombo.getNom())==0) {
				}  else {

					// Only one row is highlighted at a time. vAnterior holds the last one so its
					// colour can be restored.
					if (piSeleccionado==-1) {
						view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
						vAnterior=view;
					} else {
						vAnterior.setBackgroundColor(getResources().getColor(R.color.verdeclaro));
						vAnterior = view;
						view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
					}
					piSeleccionado = position;
					btnOkDialogo.setVisibility(View.VISIBLE);
				}

			}
		});



		customDialog.show();

	}

	/**
	 * Two linked fields: a net price and a tax-inclusive amount. Enter in either one fills the
	 * other through CalculaPreGas. Si copies the net price into the line.
	 */
	public void DialogoII() {

		// ------------------------
		// Configurar dialogo
		// ------------------------
		customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_cantidad);
		TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitu);
		TextView tvTitu2 = (TextView) customDialog.findViewById(R.id.tvTitu2);

		LinearLayout lyCan1 = (LinearLayout) customDialog.findViewById(R.id.lyCan1);
		LinearLayout lyCan2 = (LinearLayout) customDialog.findViewById(R.id.lyCan2);
		LinearLayout lyPrecioII = (LinearLayout) customDialog.findViewById(R.id.lyPrecioII);

		lyCan1.setVisibility(View.GONE);
		lyCan2.setVisibility(View.GONE);
		lyPrecioII.setVisibility(View.VISIBLE);

		etWWPrecio = (EditText) customDialog.findViewById(R.id.editPrecio);
		etWWII = (EditText) customDialog.findViewById(R.id.editPrecioII);

		tvTitu.setText("Calculo de precios I.I");
		tvTitu2.setText("Cantidad");

		etWWPrecio.setText(fFormataVer(0, piDeciPre));
		etWWII.setText(fFormataVer(0, piDeciPre));


		etWWPrecio.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {

						if (!etWWPrecio.getText().toString().trim().equals("")) {
							etWWII.setText(fFormataVer(CalculaPreGas(etWWPrecio.getText().toString(), ""),piDeciPre));

							return true;
						}
					}
				}
				return false;
			}
		});

		etWWPrecio.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					// A large device or portrait gets the 12-key input. A small landscape device
					// gets TYPE_NULL, which stops the soft keyboard.
					if (plDispoGrande || plTumbado==false) {
						etWWPrecio.setRawInputType(Configuration.KEYBOARD_12KEY);
					} else {
						etWWPrecio.setInputType(InputType.TYPE_NULL);
					}
					plSwPri = true;
				}
			}
		});

		etWWPrecio.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

				if (etWWPrecio.getText().toString().trim().length() > 0) {
					// A trailing '#' becomes the decimal point. setText fires this watcher again,
					// but the last character is then '.', so it does not loop.
					if (etWWPrecio.getText().toString().charAt((s.length() - 1)) == '#') {
						String lcTexto = s.toString().substring(0, (s.length() - 1)) + ".";
						etWWPrecio.setText(lcTexto);
						etWWPrecio.setSelection(etWWPrecio.length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}
		});

		etWWII.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						if (!etWWII.getText().toString().trim().equals("")) {
							etWWPrecio.setText(fFormataVer(CalculaPreGas("", etWWII.getText().toString() ),piDeciPre));
							return true;
						}
					}
				}
				return false;
			}
		});

		etWWII.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					if (plDispoGrande || plTumbado==false) {
						etWWII.setRawInputType(Configuration.KEYBOARD_12KEY);
					} else {
						etWWII.setInputType(InputType.TYPE_NULL);
					}
					plSwPri = true;
				}
			}
		});

		etWWII.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

				if (etWWII.getText().toString().trim().length() > 0) {
					if (etWWII.getText().toString().charAt((s.length() - 1)) == '#') {
						String lcTexto = s.toString().substring(0, (s.length() - 1)) + ".";
						etWWII.setText(lcTexto);
						etWWII.setSelection(etWWII.length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}
		});

		
		//--- BOTON NO ---
	    Button btNo = (Button) customDialog.findViewById(R.id.btNo);
		btNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				plYaPrecio = false;
				customDialog.dismiss();
				
			}
		});
	    
	    //--- BOTON SI ---
	    Button btSi = (Button) customDialog.findViewById(R.id.btSi);
		btSi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A zero price with a non-zero tax-inclusive amount means Enter was never pressed
				// in that field. The price is derived here so Si still carries a value.
				if (MdShared.isNumerico(etWWPrecio.getText().toString().trim(), oGeneral.getDeciPre()) &&
						StringTofloat(etWWPrecio.getText().toString().trim())==0 &&
						MdShared.isNumerico(etWWII.getText().toString().trim(), oGeneral.getDeciPre()) &&
						StringTofloat(etWWII.getText().toString().trim())!=0) {
					etWWPrecio.setText(fFormataVer(CalculaPreGas("", etWWII.getText().toString() ),piDeciPre));
				}

				plYaPrecio = false;
				ValidaPreII();
				customDialog.dismiss();

			}
		});

		etWWII.requestFocus();

		customDialog.show();

	}

	/**
	 * Copies only a numeric, non-zero price into etPrec. Empty, invalid or zero input leaves the
	 * line price unchanged.
	 */
	private void ValidaPreII() {

		String lcPreII;
		float piPrecio=0;

		lcPreII = etWWPrecio.getText().toString().trim();

		if (!lcPreII.trim().equals("")) {
			if (MdShared.isNumerico(lcPreII.trim(), oGeneral.getDeciPre())) {
				piPrecio = StringTofloat(lcPreII);
				if (piPrecio!=0) {
					etPrec.setText(fFormataVer(piPrecio,piDeciPre));
				}
			}
		}
	}


	/**
	 * Converts in one direction only. A non-empty pcPrecio adds tax; otherwise pcPrecioII is
	 * stripped of tax. Example at rate 21 with 2 decimals: 10.00 gives 10 + 2.10 = 12.10, and
	 * 12.10 / 1.21 gives 10.00. Invalid, zero or failing input returns 0.
	 */
	public float CalculaPreGas(String pcPrecio, String pcPrecioII) {

		float liCalc=0;
		float liIvas=0;

		String lcSQL = "";

		try {

			// Obtenemos el valor del IVA

			liIvas = 0;
			// Rows come newest date first, and the loop overwrites liIvas on each row. The rate
			// kept is the one on the last row, which has the earliest fcIvaFec.
			lcSQL = "SELECT * FROM Ivas WHERE fiIvaCod = " + oArticulo.getTiva() + " ORDER BY Ivas.fcIvaFec DESC";

			Cursor lCur = db.rawQuery(lcSQL, null);

			if (lCur.moveToFirst()) {
				do {
					liIvas = lCur.getFloat(1);

				} while (lCur.moveToNext());
			}
			lCur.close();

		} catch (Exception ex) {
			// If the lookup fails, the rate is 0, so the amounts pass through unchanged.
			liIvas=0;
		}


		try {

			// Precio
			if (!pcPrecio.trim().equals("")) {
				
				if (MdShared.isNumerico(pcPrecio.trim(), oGeneral.getDeciPre())) {
				
					// Calculo por IVA
					liCalc = StringTofloat(pcPrecio);
					if (liCalc != 0) {
						liCalc = liCalc + MdShared.Redondea(MdShared.bDivisionD(MdShared.bMultiplica(liCalc,liIvas), 100, piDeciPre),piDeciPre);
					}
				}
				
				// Precio II
			} else {
				
				if (!pcPrecioII.trim().equals("")) {
					
					if (MdShared.isNumerico(pcPrecioII.trim(), oGeneral.getDeciPre())) {
				
						liCalc = StringTofloat(pcPrecioII);
						if (liCalc != 0) {
							// This reduces to the rounded quotient amount / ((rate+100)/100). The
							// divisor itself is rounded to 2 decimals first.
							liCalc = liCalc - ( liCalc -
									MdShared.Redondea(MdShared.bDivisionD(liCalc,
											MdShared.bDivisionD(liIvas + 100, 100, 2),  oGeneral.getDeciPre())
											,oGeneral.getDeciPre()) );
							liCalc = MdShared.Redondea(liCalc, oGeneral.getDeciPre());
						}
					}
				}
				
			}

		} catch (Exception ex) {
			liCalc = 0;
		}

		return liCalc;

	}

	public interface onSubmitListener {
		void setOnSubmitListener(String dato, PedidosLin io, boolean pcDedo,
								 boolean pcEnviaPendi);
	}

}
