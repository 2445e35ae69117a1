/*
 * Feeds a ListView with rows for either promotional groupings or their article lines, and a mode
 * flag fixed by the constructor picks the layout and how rows are filled. The first constructor
 * works on an AgruPromocional list and the other three on an AgruPromLin list, so only one of the
 * two list fields is ever set. getCount, getItem and getItemId switch on plAgProm to pick the
 * list, while the line accessors read the line list directly. getView inflates one of two layouts
 * the first time a row is drawn, then runs the fill block for the active flag. Line rows can load
 * a thumbnail from the device image folder and open FrmGaleria on tap.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import quaritix.app.FrmGaleria;
import quaritix.app.R;
import quaritix.beans.AgruPromLin;
import quaritix.beans.AgruPromocional;
import quaritix.beans.MdShared;

public class AdaptadorAgruProm extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<AgruPromocional> arrAgProm;
	protected ArrayList<AgruPromLin> arrAgPromLin;
	
	/**
	 * Each constructor sets at most one of plAgProm, plAgPromLin, plAgPromLinSelec and plInfo, so
	 * getView runs at most one fill block per row. plSimple separately decides whether the line
	 * modes hide the image button.
	 */
	protected boolean plSimple=false;
	protected boolean plAgProm=false;
	protected boolean plAgPromLin=false;
	protected boolean plAgPromLinSelec=false;
    protected boolean plInfo=false;
	
		
	/**
	 * Grouping mode: rows come from arrAgProm and use the item_agruprom layout. arrAgPromLin stays
	 * null, so the line-only accessors below must not be called on this instance.
	 */
	public AdaptadorAgruProm (Activity activity, ArrayList<AgruPromocional> arrAgrup) {
		this.activity = activity;
		this.arrAgProm = arrAgrup;
		this.plSimple=true;				
		this.plAgProm=true;
	}
	

	/**
	 * Selectable line mode: rows use item_agrupromlin and get a background that reflects whether
	 * the line's quantity is zero. plSimple false turns on the thumbnail button.
	 */
	public AdaptadorAgruProm (Activity activity, ArrayList<AgruPromLin> arrAgrup,boolean plSimple) {
		this.activity = activity;
		this.arrAgPromLin = arrAgrup;
		this.plSimple=plSimple;
		this.plAgPromLinSelec=true;				
	}

    /**
     * Information mode over lines: rows reuse the grouping layout item_agruprom and show the line
     * and sub-line in the code field.
     */
    public AdaptadorAgruProm (Activity activity, ArrayList<AgruPromLin> arrAgrup,boolean plInfo,String cod,String nombre) {
        this.activity = activity;
        this.arrAgPromLin = arrAgrup;
        this.plSimple=true;
        this.plAgProm=false;
        this.plInfo=plInfo;
    }


    /**
     * Plain line mode: the same binding as the selectable mode but without the quantity-based
     * background.
     */
    public AdaptadorAgruProm (Activity activity, ArrayList<AgruPromLin> arrAgrup,boolean plSimple,boolean plPedido) {
		this.activity = activity;
		this.arrAgPromLin = arrAgrup;
		this.plSimple=plSimple;
		this.plAgPromLin=true;
	}

	

	


	@Override
	public int getCount() {
		// The list is chosen by plAgProm alone; in every other mode arrAgPromLin is the source.
		if (plAgProm) return arrAgProm.size();
		return arrAgPromLin.size();
	}

	@Override
	public Object getItem(int position) {
		if (plAgProm) return arrAgProm.get(position);
		return arrAgPromLin.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the beans: the grouping's index in grouping mode, the line's ID
		// otherwise.
		if (plAgProm) return arrAgProm.get(position).getiInd();
		return arrAgPromLin.get(position).getiID();
	}

	/**
	 * In grouping mode this returns the grouping code, because AgruPromocional is read through
	 * getcAgrupacion here.
	 */
	public String getTipoCAn(int position) {	
		if (plAgProm) return arrAgProm.get(position).getcAgrupacion();
		return arrAgPromLin.get(position).getcTipoCant();
	}
	
	public String getAgrupacion(int position) {
		if (plAgProm) return arrAgProm.get(position).getcAgrupacion();
		return arrAgPromLin.get(position).getcAgrupacion();
	}

	/**
	 * Line rows have no name of their own, so outside grouping mode an empty string is returned
	 * instead of reading the line list.
	 */
	public String getNombre(int position) {
		if (plAgProm) return arrAgProm.get(position).getcNombre();
		return ("");
	}
	
	/**
	 * The accessors from here down read arrAgPromLin unconditionally, so they throw
	 * NullPointerException on an adapter built with the grouping constructor.
	 */
	public int getLinea(int position) {		
		return arrAgPromLin.get(position).getiLinea();			 
	}

	public int getSubLinea(int position) {		
		return arrAgPromLin.get(position).getiSubLin();			 
	}

	public int getPres(int position) {		
		return arrAgPromLin.get(position).getiMas();			 
	}

	public String getCodigo(int position) {		
		return arrAgPromLin.get(position).getcCodigo();			 
	}      
	
	public float getCan(int position) {
		return arrAgPromLin.get(position).getdCantidad();			 
	}

	public float getCanObli(int position) {
		return arrAgPromLin.get(position).getdCantObli();			 
	}
	
	/**
	 * Writes straight into the AgruPromLin bean held in the caller's list, so the caller sees the
	 * new quantity. The row text only changes on the next bind, since getView reads getdCantidad
	 * when filling the row.
	 */
	public void setCan(int position,float dValor) {
		arrAgPromLin.get(position).setdCantidad(dValor);			 
	}
	
	/**
	 * Returns the same obligatory quantity as getCanObli.
	 */
	public float getSub(int position) {
			return arrAgPromLin.get(position).getdCantObli();			 
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;		
		try	{
			 // A recycled row is reused as is; the layout depends only on flags fixed at
			 // construction, so any recycled view already has the right layout.
			 if (convertView==null) {
				 LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);				  	
				  // Grouping and information rows use item_agruprom, and both line modes use
				  // item_agrupromlin. Inflating with a null parent means the XML root's layout
				  // params are not applied.
				  if (plAgProm || plInfo) vi = inflater.inflate(R.layout.item_agruprom, null);				  	
                else vi = inflater.inflate(R.layout.item_agrupromlin, null);
			 }
		}
		catch	(Exception E)	{
			// If inflation fails the row is returned as it stands, which is null when there was no
			// recycled view.
			Toast.makeText(activity, "Error (AdaptadorAgruProm)", Toast.LENGTH_SHORT).show();
			return(vi);
		}
				
		
		try {	
			if (plAgProm) {
				TextView tvCodProm = (TextView)vi.findViewById(R.id.tvCodProm);
				TextView tvDescripcion=(TextView)vi.findViewById(R.id.tvdescripcion);
				TextView tvDFecha=(TextView)vi.findViewById(R.id.tvdfecha);
				TextView tvTxtFecha=(TextView)vi.findViewById(R.id.textView85);
				TextView tvHFecha=(TextView)vi.findViewById(R.id.tvhfecha);
                TextView tvPorcPE=(TextView)vi.findViewById(R.id.tvPorcPE);

				AgruPromocional aux=this.arrAgProm.get(position);
				tvCodProm.setText(aux.getcAgrupacion());
				tvDescripcion.setText(aux.getcNombre());
                // A flag value of "0" hides both date fields and their label; any other value
                // expects both date strings to hold at least eight characters.
                if (aux.getlFecha().trim().equals("0")) {
                    tvDFecha.setVisibility(View.GONE);
                    tvTxtFecha.setVisibility(View.GONE);
                    tvHFecha.setVisibility(View.GONE);
                }
                else {
                    // yyyyMMdd -> dd/MM/yyyy
                    String sDFecha = aux.getcDFecha();
                    String sHFecha = aux.getcHFecha();
                    // A string shorter than eight characters makes substring throw. The outer
                    // catch then shows the error toast, and the row keeps the code and name
                    // already set.
                    String sFFecha = sDFecha.substring(6, 8) + "/" + sDFecha.substring(4, 6) + "/" + sDFecha.substring(0, 4);
                    String sFHora = sHFecha.substring(6, 8) + "/" + sHFecha.substring(4, 6) + "/" + sHFecha.substring(0, 4);

                    // Visibility is restored explicitly because a recycled row may have had these
                    // views hidden by an earlier grouping without dates.
                    tvDFecha.setVisibility(View.VISIBLE);
                    tvTxtFecha.setVisibility(View.VISIBLE);
                    tvHFecha.setVisibility(View.VISIBLE);


                    tvDFecha.setText(sFFecha);
                    tvHFecha.setText(sFHora);

                }

                // String.valueOf prints the float in full, so 5 shows as "Prom.Ext: 5.0%"; zero or
                // a negative value hides the label.
                if (aux.getdPExterna()>0) {
                    tvPorcPE.setVisibility(View.VISIBLE);
                    tvPorcPE.setText("Prom.Ext: "+String.valueOf(aux.getdPExterna())+"%");
                }
                else tvPorcPE.setVisibility(View.GONE);


			}
		
			
			if (plAgPromLin) {
				TextView tvLin = (TextView) vi.findViewById(R.id.tvlin);
				TextView tvSubLin=(TextView)vi.findViewById(R.id.tvsunlin);
				TextView tvCodigo=(TextView)vi.findViewById(R.id.tvcodigo);
				TextView tvPress=(TextView)vi.findViewById(R.id.tvprese);
				TextView tvDescripcion=(TextView)vi.findViewById(R.id.tvdescripcion);
				TextView tvCant=(TextView)vi.findViewById(R.id.tvcantidad);
				TextView tvTipoCant=(TextView)vi.findViewById(R.id.tvUndventa);
				ImageButton ib = (ImageButton) vi.findViewById(R.id.imagen);
				// Copied into finals so the anonymous click listener can capture them. The
				// listener is replaced on every bind, so a recycled row always opens the article
				// it currently shows.
				final String cArt;
				final int iPres;

				
				AgruPromLin aux=this.arrAgPromLin.get(position);
				// Every field is forced visible on each bind, so the row shows all line data
				// whatever state the recycled view was left in.
				tvLin.setVisibility(View.VISIBLE);
				tvSubLin.setVisibility(View.VISIBLE);
				tvCodigo.setVisibility(View.VISIBLE);
				tvPress.setVisibility(View.VISIBLE);
				tvDescripcion.setVisibility(View.VISIBLE);
				tvCant.setVisibility(View.VISIBLE);
				tvTipoCant.setVisibility(View.VISIBLE);

				tvLin.setText(String.valueOf(aux.getiLinea()));
				tvSubLin.setText(String.valueOf(aux.getiSubLin()));
				tvCodigo.setText(aux.getcCodigo());
				tvPress.setText(String.valueOf(aux.getiMas()));
				tvDescripcion.setText(aux.getcDescripcion());
				tvCant.setText(String.valueOf(aux.getdCantidad()));
				tvTipoCant.setText(aux.getcTipoCant());
				cArt=aux.getcCodigo();
				iPres=aux.getiMas();


				// plSimple hides the thumbnail. Otherwise the bean's image name is resolved
				// against the folder from MdShared.FormaPathIMG, falling back to no.jpg when it is
				// null or blank.
				if (plSimple) ib.setVisibility(View.GONE);
				else {
                    String cDir = MdShared.FormaPathIMG(vi.getContext());
                    String cNomImg = aux.getcImg();
                    if ((cNomImg==null) || (cNomImg.trim().equals("")) ) cNomImg="no.jpg";
                    else cNomImg=aux.getcImg().trim();

					String cImagen = cDir +cNomImg;
                    File file = new File(cImagen);

                    // A missing file, including a missing no.jpg fallback, shows the bundled "no"
                    // drawable instead.
                    if (file.exists()) {
                        // file.length is in bytes, so dividing by 1024*1024 gives megabytes:
                        // 1,000,000 bytes is about 0.95 and gets the placeholder, while 500,000
                        // bytes is about 0.48 and is decoded.
                        float lenKb = file.length();
                        float lenMb = lenKb / (1024 * 1024);

                        if (lenMb > 0.9) ib.setImageResource(R.drawable.no);
                        else {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Every second pixel is kept in each direction, so a 1600x1200 file
                            // becomes an 800x600 bitmap using a quarter of the memory.
                            options.inSampleSize = 2;//1/2 del tamaño normal
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                            ib.setImageBitmap(bitmap);
                        }
                    } else ib.setImageResource(R.drawable.no);

                }

                 ib.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ImageButton clickedButton = (ImageButton) v;
                        				
						String cArtSel=cArt;
						Integer iPresSel=iPres;
			            // Opens FrmGaleria with the row's article code under "ARTICULOS" and its
			            // presentation number under "Presentacion".
			            final Intent intent = new Intent(v.getContext(), FrmGaleria.class);
						Bundle bundle = new Bundle();
						
						bundle.putString("ARTICULOS", cArtSel);
						bundle.putInt("Presentacion", iPresSel);
						intent.putExtras(bundle);
						
	                    activity.startActivity(intent);
					    	                 							                 	
                    }
                });
                
			}
			
			
			// The same binding as plain line mode, plus a background that marks the row's quantity
			// state.
			if (plAgPromLinSelec) {
				TextView tvLin = (TextView) vi.findViewById(R.id.tvlin);
				TextView tvSubLin=(TextView)vi.findViewById(R.id.tvsunlin);
				TextView tvCodigo=(TextView)vi.findViewById(R.id.tvcodigo);
				TextView tvPress=(TextView)vi.findViewById(R.id.tvprese);
				TextView tvDescripcion=(TextView)vi.findViewById(R.id.tvdescripcion);
				TextView tvCant=(TextView)vi.findViewById(R.id.tvcantidad);
				TextView tvTipoCant=(TextView)vi.findViewById(R.id.tvUndventa);
				LinearLayout ly = (LinearLayout)vi.findViewById(R.id.lyfondo);
				ImageButton ib = (ImageButton) vi.findViewById(R.id.imagen);
				final String cArt;
				final int iPres;

				
				AgruPromLin aux=this.arrAgPromLin.get(position);
				tvLin.setVisibility(View.VISIBLE);
				tvSubLin.setVisibility(View.VISIBLE);
				tvCodigo.setVisibility(View.VISIBLE);
				tvPress.setVisibility(View.VISIBLE);
				tvDescripcion.setVisibility(View.VISIBLE);
				tvCant.setVisibility(View.VISIBLE);
				tvTipoCant.setVisibility(View.VISIBLE);

				tvLin.setText(String.valueOf(aux.getiLinea()));
				tvSubLin.setText(String.valueOf(aux.getiSubLin()));
				tvCodigo.setText(aux.getcCodigo());
				tvPress.setText(String.valueOf(aux.getiMas()));
				tvDescripcion.setText(aux.getcDescripcion());
				tvCant.setText(String.valueOf(aux.getdCantidad()));
				tvTipoCant.setText(aux.getcTipoCant());
				cArt=aux.getcCodigo();
				iPres=aux.getiMas();

				// Any nonzero quantity, positive or negative, gives the azulclaro gradient;
				// exactly zero gives the verdeclaro one.
				if (aux.getdCantidad()!=0) ly.setBackgroundResource(R.drawable.degradado_azulclaro);
				else ly.setBackgroundResource(R.drawable.degradado_verdeclaro);

				if (plSimple) ib.setVisibility(View.GONE);
				else {
                    String cDir = MdShared.FormaPathIMG(vi.getContext());
                    String cNomImg = aux.getcImg();
                    if ((cNomImg==null) || (cNomImg.trim().equals("")) ) cNomImg="no.jpg";
                    else cNomImg=aux.getcImg().trim();

					String cImagen = cDir +cNomImg;
                    File file = new File(cImagen);

                    if (file.exists()) {
                        float lenKb = file.length();
                        float lenMb = lenKb / (1024 * 1024);

                        if (lenMb > 0.9) ib.setImageResource(R.drawable.no);
                        else {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 2;//1/2 del tamaño normal
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                            ib.setImageBitmap(bitmap);
                        }
                    } else ib.setImageResource(R.drawable.no);

            }
								
				
				
				
				
				 // The same gallery launch as in plain line mode, bound to this row's captured
				 // article and presentation.
				 ib.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(final View v) {
	                        final ImageButton clickedButton = (ImageButton) v;
	                                                
	                        String cArtSel=cArt;
							Integer iPresSel=iPres;
				            final Intent intent = new Intent(v.getContext(), FrmGaleria.class);
							Bundle bundle = new Bundle();
							
							bundle.putString("ARTICULOS", cArtSel);
							bundle.putInt("Presentacion", iPresSel);
							intent.putExtras(bundle);
							
		                    activity.startActivity(intent);
						    	                 							                 	
	                    }
	                });					

			}


            if (plInfo) {
                TextView tvCodProm = (TextView)vi.findViewById(R.id.tvCodProm);
                TextView tvDescripcion=(TextView)vi.findViewById(R.id.tvdescripcion);
                TextView tvDFecha=(TextView)vi.findViewById(R.id.tvdfecha);
                TextView tvTxtFecha=(TextView)vi.findViewById(R.id.textView85);
                TextView tvHFecha=(TextView)vi.findViewById(R.id.tvhfecha);
                TextView tvPorcPE=(TextView)vi.findViewById(R.id.tvPorcPE);
                LinearLayout ly = (LinearLayout)vi.findViewById(R.id.lyfondo);

                AgruPromLin aux=this.arrAgPromLin.get(position);
                tvCodProm.setText(String.valueOf(aux.getiLinea())+"/"+String.valueOf(aux.getiSubLin()));
                tvDescripcion.setText(aux.getcTipoCod()+"\n"+aux.getcCodigo().trim()+"\n"+aux.getcDescripcion());


                if (aux.getcTipoLinea().trim().equals("V")) ly.setBackgroundResource(R.drawable.degradado_grisfin);
                else ly.setBackgroundResource(R.drawable.degradado_grisfin);

            }

			
		}
		catch (Exception e) {
			// Any failure while binding, such as a missing view id, a null bean string or a short
			// date, shows a short toast and still returns the row, possibly only partly filled.
			Toast.makeText(activity, "Error (AdaptadorAgruProm)", Toast.LENGTH_SHORT).show();
		}			
		return vi;
	}
	
	
	}
