/*
 * Supplies an Android ListView with one row per PedidosLin order line or, in a second mode, one
 * row per AlbCirLin line. Each constructor sets a group of mode flags that getCount, getItem,
 * getItemId and getView read on every call. plAlbCir picks which of the two lists backs the
 * adapter, and the other list stays null. getView inflates a row when no recycled view is given,
 * then sets texts, colours, visibility and click listeners from the line at that position. Those
 * listeners start other activities and pass the line's fields in a Bundle.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import quaritix.app.FrmGaleria;
import quaritix.app.FrmInfoLinea;
import quaritix.app.FrmKittDes;
import quaritix.app.FrmListaPedTRZ;
import quaritix.app.R;
import quaritix.beans.AlbCirLin;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosLin;

public class LinPedListAdapter extends BaseAdapter {
	protected Activity activity;
	protected int iLinInfo=0; // 1: oculta el boton de Info
	/**
	 * The field has the same name as its element type. In expressions such as
	 * PedidosLin.get(position) the name means this field, while in declarations such as
	 * "PedidosLin pedidos" it means the type. It is null when the AlbCirLin constructor is used.
	 */
	protected ArrayList<PedidosLin> PedidosLin;
	/**
	 * Set only by the AlbCirLin constructor and null in every other mode, so the getAbl* accessors
	 * work only in that mode.
	 */
	protected ArrayList<AlbCirLin> AlbLin;
	/**
	 * When true, getView hides the product image button and does not load any image file from
	 * disk.
	 */
	protected boolean plSimple=false;
	protected float pdRenta=0;
	/**
	 * Selects the rentabilidad presentation. It restores the saved row background, shows the cost
	 * next to the price, colours the row from the Imagen value, appends CANLog to the info text
	 * and shows no image.
	 */
	protected boolean plRenta=false;
	/**
	 * Selects the item_compleprom layout and a reduced fill with only the description and two
	 * quantities.
	 */
	protected boolean plCompleta=false;
	/**
	 * Set to true only by the first constructor. Every list access in the adapter branches on this
	 * flag.
	 */
	protected boolean plAlbCir=false;
	/**
	 * Compared as a string. The value "1" hides the info button. It must not be null, because
	 * getView calls trim on it.
	 */
	protected String pcDtoMercancia="0";
	
	/**
	 * AlbCirLin mode. PedidosLin stays null, so the order-line accessors and the order branch of
	 * getView are not usable here.
	 */
	public LinPedListAdapter(Activity activity, ArrayList<AlbCirLin> AlbLin) {
		this.activity = activity;
		this.AlbLin = AlbLin;
		plAlbCir=true;
	}
	
	/**
	 * multipresenta becomes plCompleta, which fixes the row layout for the adapter's whole
	 * lifetime.
	 */
	public LinPedListAdapter(Activity activity, ArrayList<PedidosLin> PedidosLin,boolean plsimple,boolean multipresenta) {
		this.activity = activity;
		this.PedidosLin = PedidosLin;
		this.plSimple=plsimple;
		this.plCompleta=multipresenta;
	}

	/**
	 * Standard order mode with an optional hidden info button. A null pcDtoMercancia would make
	 * getView throw at its trim call.
	 */
	public LinPedListAdapter(Activity activity, ArrayList<PedidosLin> PedidosLin,boolean plsimple,String pcDtoMercancia) {
		this.activity = activity;
		this.PedidosLin = PedidosLin;
		this.plSimple=plsimple;
		this.pcDtoMercancia=pcDtoMercancia;
	}

	/**
	 * Passing 1 as iLinInfo hides the info button on every order row. Getview checks this last, so
	 * it overrides any earlier visibility setting.
	 */
	public LinPedListAdapter(Activity activity, ArrayList<PedidosLin> PedidosLin,int iLinInfo) {
		this.activity = activity;
		this.PedidosLin = PedidosLin;
		this.iLinInfo=iLinInfo;
	}
	
	/**
	 * Rentabilidad mode. plSimple stays false, but the image is still skipped because getView also
	 * tests plRenta.
	 */
	public LinPedListAdapter(Activity activity, ArrayList<PedidosLin> PedidosLin, float pdRenta,boolean plRenta) {
		this.activity = activity;
		this.PedidosLin = PedidosLin;
		this.pdRenta=pdRenta;
		this.plRenta=plRenta;
	}
	
	/**
	 * Returns the size of whichever list the mode selects. A null list in the active mode would
	 * throw.
	 */
	public int getCount() {
		int iRet=0;
		if(!plAlbCir){
			iRet=PedidosLin.size();
		}else{
			iRet=AlbLin.size();
		}
		return iRet;
	}

	public Object getItem(int position) {
		Object objRet=null;
		if(!plAlbCir){
			objRet= PedidosLin.get(position); 
		}else{
			objRet= AlbLin.get(position); 
		}
		return objRet;
	}

	/**
	 * The id comes from the data (PedLin_Ind or _id) and not from the position. Each int is
	 * widened to long.
	 */
	public long getItemId(int position) {
		long lRet=0;
		if(!plAlbCir){
			lRet=PedidosLin.get(position).getPedLin_Ind();
		}else{
			lRet=AlbLin.get(position).get_id();;
		}
		return lRet;
	}
    /**
     * This accessor and the ones below it up to getPrECla always read PedidosLin, whatever
     * plAlbCir says. In AlbCirLin mode they throw because that list is null.
     */
    public String getPed(int position){
    	return PedidosLin.get(position).getPed();
    }
    public int getEje(int position){
    	return PedidosLin.get(position).getEje();
    }
    public String getSer(int position){
    	return PedidosLin.get(position).getSer();
    }
    
    public int getCen(int position){
    	return PedidosLin.get(position).getCen();
    }
    public int getTer(int position){
    	return PedidosLin.get(position).getTer();
    }
    public float getNum(int position){
    	return PedidosLin.get(position).getNum();
    }
    public int getLinea(int position){
    	return PedidosLin.get(position).getLinea();
    }
    public int getSubLinea(int position){
    	return PedidosLin.get(position).getSubLinea();
    }
    public String getArticulo(int position){
    	return PedidosLin.get(position).getArticulo();
    }
    public int getPress(int position){
    	return PedidosLin.get(position).getPress();
    }
    public String getDesc(int position){
    	return PedidosLin.get(position).getDesc();
    }
    public String getRecu(int position){
    	return PedidosLin.get(position).getRecu();
    }
    public float getCanLog(int position){
    	return PedidosLin.get(position).getCANLog();
    }
    public float getCan(int position){
    	return PedidosLin.get(position).getCan();
    }
    public int getUnd(int position){
    	return PedidosLin.get(position).getUnd();
    }
    public float getPrecio(int position){
    	return PedidosLin.get(position).getPrecio();
    }
    public String getImgagen(int position){
    	return PedidosLin.get(position).getImagen();
    }
    public String getTeleventa(int position){
    	return PedidosLin.get(position).getTeleventa();
    }
    public String getClaveLP(int position){
    	return PedidosLin.get(position).getClaveLP();
    }
    
    /**
     * Returns the FcClaveAP value, the same key that getView treats as the promotional grouping
     * key.
     */
    public String getClaveAG(int position){
    	return PedidosLin.get(position).getFcClaveAP();
    }
    public int getOfeTip(int position){
    	return PedidosLin.get(position).getOfeTip();
    }
    
    public int getPrETip(int position){
    	return PedidosLin.get(position).getPrETipo();
    }
    public String getOfeCla(int position){
    	return PedidosLin.get(position).getOfeCla();
    }
    
    public String getPrECla(int position){
    	return PedidosLin.get(position).getPrECla();
    }
    /**
     * This and the following getAbl* accessors read AlbLin, so they are valid only in AlbCirLin
     * mode.
     */
    public String getAblCodigo(int position){
    	return AlbLin.get(position).getcCodigo();
    }
    public int getAblEje(int position){
    	return AlbLin.get(position).getiEje();
    }
    public int getAblTermi(int position){
    	return AlbLin.get(position).getiTer();
    }
    public float getAblNumero(int position){
    	return AlbLin.get(position).getdNum();
    }
    public String getAblArt(int position){
    	return AlbLin.get(position).getcArticulo();
    }
    public int getAblPrese(int position){
    	return AlbLin.get(position).getiPress();
    }
    
    /**
     * Builds or refreshes one row. Any exception is logged and the view is returned as it stands,
     * possibly only partly filled.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
	    
    	View view = convertView;
    	int linea;
    	int subLinea;
    	int lnProm; //1:Prom Interna 2-4:Prom Externa
    	int lnOfeTip; //Tipo Oferta del pedido
    	int lnCoETip; //Tipo Condic Esp del pedido
    	int lnPrETip; //Tipo Promocion externa
    	String lcTipo; //Tipo de articulo
    	String lcInci; //Incidencia
    	String lcClaveLP; //ClaveLP
    	String lcClaveAP; //Clave agrupacion promocional
    	
    	try
        { 
   	    	// A recycled view is reused as is. This works because plCompleta never changes after
   	    	// construction, so every recycled view already has the layout this adapter would
   	    	// inflate.
   	    	if(convertView == null)
   	    	{
   	    		LayoutInflater inflater = (LayoutInflater) activity
   	    	    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   	    		
   	    		if(plCompleta){
   	    			view = inflater.inflate(R.layout.item_compleprom, null);
   	    		}else{
   	    			view = inflater.inflate(R.layout.item_lineaspedido, null);
   	    			// Stores the layout's original background drawable in the tag, so rentabilidad
   	    			// rows can restore it before applying a colour. Only this layout sets the tag.
   	    			view.setTag(view.findViewById(R.id.fondo).getBackground());
   	    		}
   	    	
   	    	}
    	    
    	    if (!plAlbCir){
	    	    View viewFondo = view.findViewById(R.id.fondo);
				LinearLayout linear = (LinearLayout) viewFondo;
				
				// Effectively final and captured by the click listeners below. Each bind replaces
				// the listeners, so a recycled view always opens the line it currently shows.
				PedidosLin pedidos = PedidosLin.get(position);
	
		    	if(!plCompleta){	
		    	    	
				    TextView tvDes = (TextView) view.findViewById(R.id.tvDescripcion);
				    TextView tvCan = (TextView) view.findViewById(R.id.tvCantidad);
				    TextView tvPre = (TextView) view.findViewById(R.id.tvPrecio);
				    TextView tvPremenis = (TextView) view.findViewById(R.id.textView1);
				    TextView tvInfo = (TextView) view.findViewById(R.id.tvInf);
				    TextView tvLblLog = (TextView) view.findViewById(R.id.lblLog);
				    TextView tvLog = (TextView) view.findViewById(R.id.tvLog);
				    TextView tvLblRes = (TextView) view.findViewById(R.id.lblRes);
				    TextView tvRes = (TextView) view.findViewById(R.id.tvRes);
				    TextView tvLin = (TextView) view.findViewById(R.id.tvLin);
				    TextView tvDto = (TextView) view.findViewById(R.id.tvDto);
				    TextView tvArt = (TextView) view.findViewById(R.id.tvCodigo);
				    TextView tvPres = (TextView) view.findViewById(R.id.tvpres);
				    ImageButton ibButton=(ImageButton)view.findViewById(R.id.imagen);
				    Button btninfo = (Button) view.findViewById(R.id.btninfo);
				    Button btnkitt = (Button) view.findViewById(R.id.btnKitt);
				    Button btntrz = (Button) view.findViewById(R.id.btnTrz);
				    TextView tvlbldet = (TextView) view.findViewById(R.id.textView4);
				    TextView tvImg = (TextView) view.findViewById(R.id.textView3);
				    TextView tvcant = (TextView) view.findViewById(R.id.textView2);
				    TextView tvdto = (TextView) view.findViewById(R.id.textView5);
				    TextView tvRecu = (TextView) view.findViewById(R.id.tvRecu);
				    
			    	linea=pedidos.getLinea();
			    	subLinea=pedidos.getSubLinea();
			    	lnProm=pedidos.getProm();
			    	lnOfeTip=pedidos.getOfeTip();
			    	lnCoETip=pedidos.getCoETip();
			    	lnPrETip=pedidos.getPrETipo();
		    	    lcClaveLP=pedidos.getClaveLP();
		    	    String lcLote;
		    	    // lcClaveLP must not be null. The lot is taken from characters 2 to 7, so a
		    	    // key "AB123456XY" gives "123456". A non-blank key shorter than 8 characters
		    	    // throws StringIndexOutOfBoundsException, which the outer catch handles.
		    	    if(lcClaveLP.trim().equals("")){
		    	    	lcLote="";
		    	    }else{
		    	    	lcLote=lcClaveLP.substring(2, 8);
		    	    }
		    	    
		    	    lcClaveAP=pedidos.getFcClaveAP();
		    	    // A null FcClaveAP is treated as empty so that the trim calls further down do
		    	    // not throw.
		    	    if(lcClaveAP==null){
		    	    	lcClaveAP="";
		    	    }
		    	    
			    	// Pads the line number to three digits between spaces, so 7 is shown as " 007
			    	// ".
			    	tvLin.setText(" " + String.format(Locale.getDefault(), "%03d",linea)+" ");
					tvLin.setTextColor(Color.parseColor("#C1098A"));
					if(!lcClaveAP.trim().equals("")){
						tvDes.setText(pedidos.getDesc());;
					}else {
						tvDes.setText(pedidos.getDesc());
					}
					
					// Reserved lines replace the description just set with a "(RES)" prefix.
					if(pedidos.getiReserva()==1){
				    	tvDes.setText("(RES)"+pedidos.getDesc());
			    	}
					
					lcTipo=pedidos.getTipArt();
					lcInci=pedidos.getInci();
					
				    // Puts back the layout's default background first, so a recycled row whose
				    // Imagen is not a known colour does not keep the previous row's colour.
				    if(plRenta){
				    	linear.setBackgroundDrawable((Drawable) view.getTag());
				    }
				    // The header row of a promotional lot has article "***", a non-blank ClaveLP
				    // and sublinea 0. It shows only the lot label and hides or blanks the
				    // quantity, price, unit, discount and button views.
				    if(pedidos.getArticulo().trim().equals("***") && !lcClaveLP.trim().equals("") && subLinea==0 ){
				    	tvPremenis.setVisibility(View.GONE);
				    	tvcant.setVisibility(View.GONE);
				    	tvImg.setVisibility(View.GONE);
				    	tvdto.setVisibility(View.GONE);
				    	tvlbldet.setVisibility(View.GONE);
				    	tvPremenis.setVisibility(View.GONE);
				    	tvLblLog.setVisibility(View.GONE);
				    	tvDes.setTextColor(Color.parseColor("#50C0D9"));
				    	tvArt.setText("(Lote Promocional "+ lcLote+")");
				    	tvPres.setText("");
				    	tvCan.setText("");
				    	tvPre.setText("");
				    	tvDto.setText("");
				    	tvInfo.setText("");
				    	tvLog.setText("");
		    		    btninfo.setVisibility(View.GONE);
		    		    btnkitt.setVisibility(View.GONE);
		    		    btntrz.setVisibility(View.GONE);
		    		    ibButton.setVisibility(View.GONE);
		    		    tvLblRes.setVisibility(View.GONE);
		    		    tvRes.setVisibility(View.GONE);
		    		    tvRecu.setText("");
			    	}else{
			    		// Re-shows the views that a header row may have hidden on a recycled view.
			    		// The kit, traceability, unit and remainder views get their visibility
			    		// further down.
			    		tvPremenis.setVisibility(View.VISIBLE);
				    	tvcant.setVisibility(View.VISIBLE);
				    	tvImg.setVisibility(View.VISIBLE);
				    	tvdto.setVisibility(View.VISIBLE);
				    	tvlbldet.setVisibility(View.VISIBLE);
				    	tvPremenis.setVisibility(View.VISIBLE);
				    	btninfo.setVisibility(View.VISIBLE);
				    	ibButton.setVisibility(View.VISIBLE);
				    	tvDes.setTextColor(Color.parseColor("#000000"));
				    	// Cleared first so that a recycled row does not keep a previous code. R is
				    	// shown only for series FD or a negative quantity, while C, D and O are
				    	// shown whenever present.
				    	tvRecu.setText("");
				    	
		    	    	if(pedidos.getRecu()!=null){
		    	    		if(!pedidos.getRecu().trim().equals("")){
		    	    			
			    	    		if(pedidos.getRecu().trim().equals("R") && (pedidos.getSer().trim().equals("FD")||(pedidos.getCan()<0))){
			    	    			tvRecu.setText("(REC)");
			    	    			tvRecu.setTextColor(Color.parseColor("#0904B2"));
			    	    		};
			    	    		if(pedidos.getRecu().trim().equals("C")){
			    	    			tvRecu.setText("(CAD)");
			    	    			tvRecu.setTextColor(Color.parseColor("#8A0829"));
			    	    		};
			    	    		if(pedidos.getRecu().trim().equals("D")){
			    	    			tvRecu.setText("(DET)");
			    	    			tvRecu.setTextColor(Color.parseColor("#8A0829"));
			    	    		};
			    	    		if(pedidos.getRecu().trim().equals("O")){
			    	    			tvRecu.setText("(OTR)");
			    	    			tvRecu.setTextColor(Color.parseColor("#8A0829"));
			    	    		};
			    	    		
		    	    		}
		    	    	}
				    	
				    	tvArt.setText(pedidos.getArticulo().trim());
				    	tvPres.setText(String.format(Locale.getDefault(), "%d",pedidos.getPress()));
				    	
				    	// Each line carries its own number of decimals for quantity, price and
				    	// discount, and fFormataVer applies them.
				    	int dec=pedidos.getDeciCan();
				    	tvCan.setText(MdShared.fFormataVer(pedidos.getCan(), dec));
				    	
						//Verificamos si la vista es renta o no
						if(!plRenta){
							//Cargamos la vista tradicional de precio
							dec=pedidos.getDeciPre();
							tvPre.setText(MdShared.fFormataVer(pedidos.getPrecio(), dec));
						}else{
							//Si es renta hemos cargado el coste para pintarlo al lado del precio
							
							if(pedidos.getdPreCoste()==-1){
								dec=pedidos.getDeciPre();
								tvPre.setText(MdShared.fFormataVer(pedidos.getPrecio(), dec));
							}else{
								dec=pedidos.getDeciPre();
								tvPre.setText(MdShared.fFormataVer(pedidos.getPrecio(), dec)+"   (Coste: "+pedidos.getdPreCoste()+")");
								
							}
						}
						
						// Splits the quantity into whole logistic units and a remainder. With
						// Multi 1, UCom 6 and ULog 4, presta is 24, so a quantity of 50 gives ulog
						// 2 and ures 2.
						float f=pedidos.getCan();
						float log=pedidos.getULog();
						float presta=0;
						float ulog=0;
						float ures=0;
						// presta is computed only when ULog and UCom are both non-zero. Otherwise
						// it stays 0, ulog stays 0 and the unit views are hidden below.
						if(log!=0 && pedidos.getUCom()!=0 ){
							presta=pedidos.getMulti()*pedidos.getUCom()*pedidos.getULog();
						}

						if(presta!=0){
							boolean negativo=false;
							// Negative quantities are split by their magnitude and then negated,
							// so -50 with presta 24 gives ulog -2 and ures -2.
							if(f<0){
								f=0-f;
								negativo=true;
							}
							// The int cast truncates toward zero, and float % leaves the
							// remainder, which may have decimals for fractional quantities.
							ulog=(int) (f/presta);
							ures=f%presta;
							
							if (negativo==true){
								ulog=0-ulog;
								ures=0-ures;
							}
						}
						
						// Articles of type "2" with a non-zero Und show the unit count padded to
						// three digits instead of the logistic split.
						if(pedidos.getUnd()!=0 && pedidos.getTipArt().trim().equals("2")){
							tvLblLog.setText("Unid: " );
							tvLblLog.setVisibility(View.VISIBLE);
							tvLog.setVisibility(View.VISIBLE);
							tvLog.setText(String.format(Locale.getDefault(), "%03d",pedidos.getUnd()));
							tvLblRes.setVisibility(View.GONE);
							tvRes.setVisibility(View.GONE);
						}else{
							tvLblLog.setText("U.Log:" );
							
							if (ulog!=0){
								tvLblRes.setVisibility(View.GONE);
								tvRes.setVisibility(View.GONE);											
								tvLblLog.setVisibility(View.VISIBLE);
						    	tvLog.setVisibility(View.VISIBLE);
								// The label text is replaced by the article's logistic grouping
								// name from cArtAgLog.
								tvLblLog.setText(pedidos.getcArtAgLog());
								tvLog.setText(String.format(Locale.getDefault(), "%.0f", ulog));
								// The remainder appears only when it is non-zero. Otherwise it
								// stays hidden from the lines just above.
								if(ures!=0){
									tvLblRes.setVisibility(View.VISIBLE);
									tvRes.setVisibility(View.VISIBLE);
									tvRes.setText(String.format(Locale.getDefault(), "%.0f",ures));
								}
							}else{
								tvLblLog.setVisibility(View.GONE);
						    	tvLog.setVisibility(View.GONE);
						    	tvLblRes.setVisibility(View.GONE);
						    	tvRes.setVisibility(View.GONE);
							}
						}
						
				    	// Lines flagged isRojo show quantity, units and remainder in red. All
				    	// other lines reset these views to black so recycled colours do not carry
				    	// over.
				    	if(pedidos.isRojo()){//Rojo
				    		tvPremenis.setTextColor(Color.parseColor("#FD042E"));
				    		tvCan.setTextColor(Color.parseColor("#FD042E"));
				    		tvLblLog.setTextColor(Color.parseColor("#FD042E"));
							tvLog.setTextColor(Color.parseColor("#FD042E"));
					    	tvLblRes.setTextColor(Color.parseColor("#FD042E"));
							tvRes.setTextColor(Color.parseColor("#FD042E"));
				    	}else{//Negro
				    		tvLblLog.setTextColor(Color.parseColor("#000000"));
							tvLog.setTextColor(Color.parseColor("#000000"));
					    	tvLblRes.setTextColor(Color.parseColor("#000000"));
							tvRes.setTextColor(Color.parseColor("#000000"));
							tvPremenis.setTextColor(Color.parseColor("#000000"));
							tvCan.setTextColor(Color.parseColor("#000000"));
				    	}
				    	
				    	// A discount of zero hides both its label and its value. Type "I" is
				    	// marked "(I)" and any other type is marked "(%)".
				    	if(pedidos.getDto()==0){
				    		tvdto.setVisibility(View.GONE);
				    		tvDto.setVisibility(View.GONE);
				    	}else{
				    		tvdto.setVisibility(View.VISIBLE);
				    		tvDto.setVisibility(View.VISIBLE);
					    	String Dto = MdShared.fFormataVer(pedidos.getDto(), pedidos.getDeciDto());
					    	if(pedidos.getTDto().trim().equals("I") ){
								tvDto.setText(Dto+" (I)");
							}else{
								tvDto.setText(Dto+" (%)");
							}
				    	}
				    	
				    	// Type "6" marks a kit and is the only type that shows the kit button.
				    	if(lcTipo.trim().equals("6")){//KIT
				    		btnkitt.setVisibility(View.VISIBLE);
				    	}else{
				    		btnkitt.setVisibility(View.GONE);
				    	}
				    	// getTeleventa must not be null. The value "1" selects the alternative
				    	// info-button background.
				    	if( pedidos.getTeleventa().trim().equals("1")){
			    			btninfo.setBackgroundResource(R.drawable.efecto_infartsrcd);
			    		}else{
			    			btninfo.setBackgroundResource(R.drawable.efecto_infart);
			    		}
			    		// Hidden first and shown only for Trz "MAS". Any other Trz value except
			    		// "1", "0" and blank is shown in brackets at the start of the info text.
			    		btntrz.setVisibility(View.GONE);
				    	
				    	String lcTrz="";
				    	if(pedidos.getTrz().trim().equals("MAS")){
				    		btntrz.setVisibility(View.VISIBLE);
				    	}else{
				    		if(!pedidos.getTrz().trim().equals("1") &&  !pedidos.getTrz().trim().equals("0") && !pedidos.getTrz().trim().equals("")){
				    			lcTrz="("+pedidos.getTrz()+")";
				    		}
				    	}
				    	
				    	// Manual promotion labels apply only when the line has no lot key and no
				    	// grouping key. Otherwise the grouping label wins over the lot label. Prom
				    	// values outside 1 to 4 add nothing.
				    	if(lcClaveLP.trim().equals("") && lcClaveAP.trim().equals("") ){
				    		if(lnProm ==1){//Promocion interna
				    			lcTrz+="Prom.Int(Manual)";
				    		}else if(lnProm==2){//Promocion Externa
				    			lcTrz+="Prom.Ext(Manual)";
				    		}else if(lnProm==3){//Promocion Externa
				    			lcTrz+="Prom.Ext(Imp)(Manual))";
				    		}else if(lnProm==4){//Promocion Externa
				    			lcTrz+="Prom.Ext(%)(Manual)";
				    		}
				    	}else{
				    		if(!lcClaveAP.trim().equals("")){
				    			lcTrz+="(Agrupacion promocional)";
							}else{
				    			lcTrz+="(Lote promocional)";				    				
							}
				    	}
						
						// In the rentabilidad view, the Imagen field carries a colour name rather
						// than a file name. Any value other than Verde, Rojo or Amarillo leaves
						// the layout's default background.
						if(plRenta){
							if(pedidos.getImagen().trim().equals("Verde")){
								linear.setBackgroundResource(R.drawable.degradado_verdeclaro);
					    	}
					    	if(pedidos.getImagen().trim().equals("Rojo")){
					    		linear.setBackgroundResource(R.drawable.degradado_rojo);
					    	}
					    	if(pedidos.getImagen().trim().equals("Amarillo")){
					    		linear.setBackgroundResource(R.drawable.degradado_amarillo);
					    	}
						}else{
							// Outside rentabilidad the row is light green by default, and PrETipo
							// 12 turns it light blue.
							linear.setBackgroundResource(R.drawable.degradado_verdeclaro);
							
							if(lnPrETip == 12){
								linear.setBackgroundResource(R.drawable.degradado_azulclaro);	
							}
						}
						
				    	// The flags are appended in a fixed order. Trz "X", Prom 1 and OfeTip 3
				    	// with no keys give "(X)Prom.Int(Manual)(ATIPICO)".
				    	if(lnPrETip !=0){
				    		lcTrz+="(Promoción Externa)";
				    	}
				    	if(lnOfeTip !=0){	
				    		lcTrz+="(ATIPICO)";							    		
				    	}
				    	if(lnCoETip !=0){	
				    		lcTrz+="(Condicion especial)";							    		
				    	}
				    	if(plRenta){
				    		lcTrz+="(" + String.format(Locale.getDefault(), "%.2f",pedidos.getCANLog()) + ")";
				    	}
				    	
				    	// Non-empty info text is green for lines without keys and blue for
				    	// promotional lines. When the text is empty, the incidence is shown in
				    	// violet, or the field is cleared.
				    	if(!lcTrz.trim().equals("")){
				    		if((lcClaveLP.trim().equals("") && lcClaveAP.trim().equals(""))){
					    		tvInfo.setTextColor(Color.parseColor("#43E11F"));//verde
					    	}else{
					    		tvInfo.setTextColor(Color.parseColor("#50C0D9"));//AZUL
					    	}
				    		
				    		tvInfo.setText(lcTrz);
				    		
				    	}else{
				    		if(!lcInci.trim().equals("")){
					    		tvInfo.setTextColor(Color.parseColor("#C1098A"));//VIOLETA
					    		tvInfo.setText(lcInci);
					    	}else{
					    		tvInfo.setTextColor(Color.parseColor("#000000"));//Negro
					    		tvInfo.setText("");
					    	}
				    	}
				    	
				    	// The image file is looked up at MdShared.FormaPathIMG plus the trimmed
				    	// Imagen name. A null or blank name falls back to "no.jpg".
				    	if(!plSimple && !plRenta){
				    		//Montamos la imagen
				    		String lcPath=MdShared.FormaPathIMG(view.getContext());
				        	String lcNombreFoto="";
				        	if (pedidos.getImagen()==null){
								lcNombreFoto="no.jpg";
							}else{
								if (pedidos.getImagen().trim().equals("")){
									lcNombreFoto="no.jpg";
									
								}else{
									lcNombreFoto=pedidos.getImagen().trim();
								}
							}
				        	
				        	//Montamos el path con el nombre del fichero
				        	String lcFinal=lcPath+lcNombreFoto;
				        
				        	//Comprobamos si existe
				        	File file= new File(lcFinal);
				        	// Files over 0.9 MB get the placeholder, so 1,000,000 bytes (about
				        	// 0.95 MB) is not decoded. Smaller files are decoded at half width and
				        	// height through inSampleSize 2.
				        	if (file.exists()){							        		
				        		//Si supera 0.9 MB ponemos la imagen por defecto
				        		long size = file.length();
				        		float tamMB=(size/1024f/1024f);
				        		if (tamMB>0.9){
				        			ibButton.setImageResource(R.drawable.no);
				        			
				        		}else{//CARGAR IMAGEN
						        	BitmapFactory.Options option = new BitmapFactory.Options();
						    		option.inSampleSize=2;
						    		// BitmapFactory.decodeFile returns null for a file it cannot
						    		// decode, and setImageBitmap(null) then shows no image.
						    		final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), option);
						    		ibButton.setImageBitmap(bitmap);
				        		}
				        	}else{
				        		ibButton.setImageResource(R.drawable.no);//Si no tiene imagen, la de "empty..."
				        	}	
				    	}else{
				    		//Sin imagen en vista simple o de renta
				    		ibButton.setVisibility(View.GONE);
				    	}
				    }
						
			    	// The listener is set even when the button is hidden. It opens FrmGaleria with
			    	// the line's article and presentation.
			    	ibButton.setOnClickListener(new View.OnClickListener() {
			    		public void onClick(View v) {
			    				ImageButton b = (ImageButton) v;
			    				String Articulo=pedidos.getArticulo();
			    				Integer Presentacion=pedidos.getPress();
			    				Intent i = new Intent(v.getContext(), FrmGaleria.class);

			    				Bundle b2=new Bundle();
			    				b2.putString("ARTICULOS", Articulo);
			    				b2.putInt("Presentacion", Presentacion);

			    				i.putExtras(b2);
			    				activity.startActivity(i);
			    			}
			    	});
			    	
			    	/*Creacion boton info mercancia*/
			    	if(pcDtoMercancia.trim().equals("1")){
						// This runs after the visibility set in the branch above, so a "1" flag
						// hides the info button on every order row.
						btninfo.setVisibility(View.GONE);
					}

			    	// Sends the line's key fields (pedido, ejercicio, serie, centro, terminal,
			    	// numero, linea, sublinea), its article data, quantity, price, discount,
			    	// decimals and Televenta value to FrmInfoLinea.
			    	btninfo.setOnClickListener(new View.OnClickListener() {
								
			    		public void onClick(View v) {
								Intent i = new Intent(v.getContext(), FrmInfoLinea.class);
								
								Bundle b2=new Bundle();
								String lcPedido=pedidos.getPed();
								int lnLinea=pedidos.getLinea();
								int lnSubLinea=pedidos.getSubLinea();
								String lcArticulo=pedidos.getArticulo();
								int lnPress=pedidos.getPress();
								String lcDes=pedidos.getDesc();
								int lnDiv=pedidos.getDiv();
								int lnFam=pedidos.getFam();
								int lnSF=pedidos.getSf();
								float lnCan=pedidos.getCan();
								float lnPrecio=pedidos.getPrecio();
								float lnDto=pedidos.getDto();
								int lnEje=pedidos.getEje();
								String lcSer=pedidos.getSer();
								int lnCen=pedidos.getCen();
								int lnTer=pedidos.getTer();
								float lnNum=pedidos.getNum();
								
								int DeciCan=pedidos.getDeciCan();
								int DeciPre=pedidos.getDeciPre();
								int DeciDto=pedidos.getDeciDto();
								
								b2.putString("pedido", lcPedido);
								b2.putInt("linea", lnLinea);
								b2.putInt("sublinea", lnSubLinea);
								b2.putString("codigo", lcArticulo);
								b2.putInt("presentacion", lnPress);
								b2.putString("descripcion", lcDes);
								b2.putString("descripcion1", pedidos.getDesc1());
								b2.putInt("division", lnDiv);
								b2.putInt("familia", lnFam);
								b2.putInt("subfamilia", lnSF);
								b2.putFloat("cantidad", lnCan);
								b2.putFloat("precio", lnPrecio);
								b2.putFloat("Dto", lnDto);
								b2.putInt("ejercicio", lnEje);
								b2.putString("serie", lcSer);
								b2.putInt("centro", lnCen);
								b2.putInt("terminal", lnTer);
								b2.putFloat("numero", lnNum);
								
								b2.putInt("DeciCan", DeciCan);
								b2.putInt("DeciPre", DeciPre);
								b2.putInt("DeciDto", DeciDto);
								String lcTrz=pedidos.getTeleventa();
								b2.putString("Televenta", lcTrz);
								
								i.putExtras(b2);						
								activity.startActivity(i);
							}
					});
					
					/*Creacion boton Kitt*/
					btnkitt.setOnClickListener(new View.OnClickListener() {
						
						// Opens FrmKittDes with the kit's article, presentation and description.
						public void onClick(View v) {
							Intent i = new Intent(v.getContext(), FrmKittDes.class);
														
							Bundle b2=new Bundle();
							String lcArticulo=pedidos.getArticulo();
							int lnPress=pedidos.getPress();
							String lcDes=pedidos.getDesc();
							b2.putString("Articulo", lcArticulo);
							b2.putInt("Press", lnPress);
							b2.putString("Des", lcDes);
							
							i.putExtras(b2);						
							activity.startActivity(i);
						}
					});
						
					/*Creacion boton trz*/
			    	btntrz.setOnClickListener(new View.OnClickListener() {
								
			    		// Opens FrmListaPedTRZ with the order key, the line, the article, the
			    		// presentation, the quantity decimals and the description. The button is
			    		// visible only for Trz "MAS".
			    		public void onClick(View v) {
										Intent i = new Intent(v.getContext(), FrmListaPedTRZ.class);
										Bundle b1=new Bundle();
										
										b1.putString("pedido", pedidos.getPed());
										b1.putInt("ejercicio", pedidos.getEje());
										b1.putString("serie", pedidos.getSer());
										b1.putInt("centro", pedidos.getCen());
										b1.putInt("terminal", pedidos.getTer());
										b1.putFloat("numero", pedidos.getNum());
										
										b1.putInt("linea", pedidos.getLinea());
										b1.putInt("sublinea", pedidos.getSubLinea());
										b1.putString("codigo", pedidos.getArticulo());
										b1.putInt("presentacion", pedidos.getPress());
										b1.putInt("decican", pedidos.getDeciCan());
										b1.putString("descripcion", pedidos.getDesc());
										
										i.putExtras(b1);						
										activity.startActivity(i);
			    				}
			    			});
					
					/*Se oculta el boton de info de la linea si se indica*/
					if(iLinInfo==1){
						// Checked last, so iLinInfo 1 hides the info button even on rows that
						// enabled it earlier.
						btninfo.setVisibility(View.GONE);;
					}
		
		    	}else{
				    //Abrimos la linea de pedido
				    TextView tvDes = (TextView) view.findViewById(R.id.tvDescripcion);
				    // The id tvcantidad belongs to item_compleprom and is not the tvCantidad id of
				    // the other layout. UndCan goes to tvCanFalt and Can to tvcantidad, and this
				    // layout gets no listeners.
				    TextView tvCan = (TextView) view.findViewById(R.id.tvcantidad);
				    TextView tvCanFalt = (TextView) view.findViewById(R.id.tvcantidadFalt);
				    tvDes.setText(pedidos.getDesc());
				    tvCanFalt.setText(String.valueOf(pedidos.getUndCan()));
				    tvCan.setText(	String.valueOf( pedidos.getCan()));
		    	}
		    }else{
		    	// AlbCirLin rows use the item_lineaspedido layout, because plCompleta is false in
		    	// that constructor. They show the description, dCarga in the quantity slot, the
		    	// article and the presentation, and hide the rest.
		    	View viewFondo = view.findViewById(R.id.fondo);
				LinearLayout linear = (LinearLayout) viewFondo;
				
				AlbCirLin pedidosCir = AlbLin.get(position);
		    	TextView tvDesAlbCir = (TextView) view.findViewById(R.id.tvDescripcion);
		    	tvDesAlbCir.setText(pedidosCir.getcDesc());
		    	TextView tvPreAlbCir = (TextView) view.findViewById(R.id.tvCantidad);
		    	tvPreAlbCir.setText(String.valueOf(pedidosCir.getdCarga()));
		    	TextView tvPre = (TextView) view.findViewById(R.id.tvPrecio);
		    	tvPre.setVisibility(View.GONE);
		    	TextView textView1 = (TextView) view.findViewById(R.id.textView1);
		    	TextView tvInf = (TextView) view.findViewById(R.id.tvInf);
		    	tvInf.setVisibility(View.GONE);
		    	TextView lblLog = (TextView) view.findViewById(R.id.lblLog);
		    	lblLog.setVisibility(View.GONE);
		    	TextView tvLog = (TextView) view.findViewById(R.id.tvLog);
		    	tvLog.setVisibility(View.GONE);
		    	TextView lblRes = (TextView) view.findViewById(R.id.lblRes);
		    	lblRes.setVisibility(View.GONE);
		    	TextView tvRes = (TextView) view.findViewById(R.id.tvRes);
		    	tvRes.setVisibility(View.GONE);
		    	TextView tvLin = (TextView) view.findViewById(R.id.tvLin);
		    	tvLin.setVisibility(View.GONE);
		    	TextView tvDto = (TextView) view.findViewById(R.id.tvDto);
		    	tvDto.setVisibility(View.GONE);
		    	TextView tvCodigo = (TextView) view.findViewById(R.id.tvCodigo);
		    	tvCodigo.setText(pedidosCir.getcArticulo().trim());
		    	TextView tvpres = (TextView) view.findViewById(R.id.tvpres);
		    	tvpres.setText(String.valueOf(pedidosCir.getiPress()));
		    	ImageButton imagen = (ImageButton) view.findViewById(R.id.imagen);
		    	imagen.setVisibility(View.GONE);
		    	Button btninfo = (Button) view.findViewById(R.id.btninfo);
		    	btninfo.setVisibility(View.GONE);
		    	Button btnKitt = (Button) view.findViewById(R.id.btnKitt);
		    	btnKitt.setVisibility(View.GONE);
		    	Button btnTrz = (Button) view.findViewById(R.id.btnTrz);
		    	btnTrz.setVisibility(View.GONE);
		    	TextView textView3 = (TextView) view.findViewById(R.id.textView3);
		    	TextView textView4 = (TextView) view.findViewById(R.id.textView4);
		    	TextView textView2 = (TextView) view.findViewById(R.id.textView2);
		    	textView2.setVisibility(View.GONE);
		    	TextView textView5 = (TextView) view.findViewById(R.id.textView5);
		    	textView5.setVisibility(View.GONE);
		    	TextView tvRecu = (TextView) view.findViewById(R.id.tvRecu);
		    	tvRecu.setVisibility(View.GONE);
		    	
		    	// Returns early, so the order-row logic never runs for this mode.
		    	return view;
		    }
	    }

		catch (Exception ex)
	    {
	       	 // Any exception ends up here, including cast failures, null fields and index errors.
	       	 // It is printed to standard error, and the row is returned as filled up to that
	       	 // point.
	       	 System.err.println("Error occured: " + ex.getMessage());
	       	 ex.printStackTrace();
	       	 return view;
	    }
	      
	    return view;
	  }
}
