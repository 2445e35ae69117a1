/*
 * Binds inventory entry lines (TmpINV) to list rows. For each row, getView reuses or inflates
 * item_lineasentinv and reads an eight-character flag string from the item. It then shows or hides
 * each block of fields by its flag, and some blocks are also hidden when their quantity is zero.
 * Rows flagged as negative are drawn in red. Two buttons per row start further screens with the
 * row's article data as Intent extras, which is why the adapter keeps the Activity.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.app.FrmDesgloInvEntTRZ;
import quaritix.app.FrmInfoArt;
import quaritix.app.R;
import quaritix.beans.TmpINV;

/**
 * Holds the caller's list by reference without copying it, so getCount and getView always read the
 * list as it is at that moment.
 */
public class LinEntInvAdapter extends BaseAdapter{
	protected Activity activity;
    protected ArrayList<TmpINV> items;
    
    public LinEntInvAdapter (Activity activity,ArrayList<TmpINV> items) {
        this.activity = activity;
        this.items=items;
        
    }
    
    @Override
    public int getCount() {
        return items.size();
    }
 
    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }
 
    @Override
    public long getItemId(int position) {       
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a row the list is recycling and is inflated only when none is given.
        // Every field below is therefore set or hidden on both branches, or a recycled row would
        // keep an earlier item's values.
        View vi=convertView;
        if(convertView==null){
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so layout parameters declared on the layout's root
            // element are not applied.
            vi = inflater.inflate(R.layout.item_lineasentinv, null);
        }
        final TmpINV dir = items.get(position);
        
        TextView tvDescripcion=(TextView)vi.findViewById(R.id.tvDescripcion);//Descricion
        TextView lblcodigo=(TextView)vi.findViewById(R.id.lblCod);//Codigo
        TextView tvCodigo=(TextView)vi.findViewById(R.id.tvCod);//Codigo
        TextView lblPresentacion=(TextView)vi.findViewById(R.id.lblPress);//Presentacion
        TextView tvPresentacion=(TextView)vi.findViewById(R.id.tvPress);//Presentacion
        LinearLayout lyCanteo=(LinearLayout)vi.findViewById(R.id.lyExi);//Canteo
        TextView lblCanteo=(TextView)vi.findViewById(R.id.lblExi);//Canteo
        TextView tvCanteo=(TextView)vi.findViewById(R.id.tvExi);//Canteo
        TextView lblAgru=(TextView)vi.findViewById(R.id.lblAgru);//Cantidad Agrupacion
        TextView tvAgru=(TextView)vi.findViewById(R.id.tvAgru);//Cantidad Agrupacion
        TextView lblResto=(TextView)vi.findViewById(R.id.lblRes);//Cantidad Resto
        TextView tvResto=(TextView)vi.findViewById(R.id.tvRes);//Cantidad Resto
        LinearLayout lyValores=(LinearLayout)vi.findViewById(R.id.lyVal);//Valores("PVP", "Imp.", "UNIDADES")
        TextView lblUnidades=(TextView)vi.findViewById(R.id.lblUnd);//Valores=UNIDADES
        TextView tvUnidades=(TextView)vi.findViewById(R.id.tvUnd);//Valores=Unidades
        TextView lblPVP=(TextView)vi.findViewById(R.id.lblPre);//Valores=PVP
        TextView tvPVP=(TextView)vi.findViewById(R.id.tvPre);//Valores=PVP
        TextView lblImp=(TextView)vi.findViewById(R.id.lblImp);//Valores=IMP
        TextView tvImp=(TextView)vi.findViewById(R.id.tvImp);//Valores=IMP
        Button btndesglosetrz=(Button)vi.findViewById(R.id.btntrz);
        Button btninfo=(Button)vi.findViewById(R.id.btninfo);
        
        
        // Campos holds one character per section, in this order: code and presentation,
        // description, counted quantity, group quantity, remainder, price, tax, units. A trimmed
        // "1" shows that section. The string must be at least eight characters long, or substring
        // throws StringIndexOutOfBoundsException.
        String Campos=dir.getINVCampos();
        String dec,descripcion, canteo, agrup, resto,precio,impuesto,unidades;
        dec=Campos.substring(0, 1);
        descripcion=Campos.substring(1, 2);
        canteo=Campos.substring(2, 3);
        agrup=Campos.substring(3, 4);
        resto=Campos.substring(4, 5);
        precio=Campos.substring(5, 6);
        impuesto=Campos.substring(6, 7);
        unidades=Campos.substring(7, 8);
        // The caption is set on every bind, whether or not the counted block ends up visible.
        lblCanteo.setText("Contado:");
        
        
        if(!dec.trim().equals("1")){
        	lblcodigo.setVisibility(View.GONE);
        	tvCodigo.setVisibility(View.GONE);
        	lblPresentacion.setVisibility(View.GONE);
        	tvPresentacion.setVisibility(View.GONE);
        }else{
        	lblcodigo.setVisibility(View.VISIBLE);
        	tvCodigo.setVisibility(View.VISIBLE);
        	lblPresentacion.setVisibility(View.VISIBLE);
        	tvPresentacion.setVisibility(View.VISIBLE);
        	tvCodigo.setText(dir.getINVArt().trim());
        	// The presentation number is zero-padded to three digits, e.g. 5 becomes "005".
        	tvPresentacion.setText(String.format(Locale.getDefault(), "%03d", dir.getINVPress()));
        	
        }
        //======Descripcion=====//
        if(!descripcion.trim().equals("1")){
        	tvDescripcion.setVisibility(View.GONE);
        }else{
        	tvDescripcion.setVisibility(View.VISIBLE);
        	tvDescripcion.setText(dir.getINVDes());
        }
        //======Canteo=====
        if(!canteo.trim().equals("1")){
        	lblCanteo.setVisibility(View.GONE);
        	tvCanteo.setVisibility(View.GONE);
        }else{
        	lblCanteo.setVisibility(View.VISIBLE);
        	tvCanteo.setVisibility(View.VISIBLE);
        	tvCanteo.setText(dir.getINVCan());
        	// A negative line (INVNeg "1") turns the counted caption and value red. The black
        	// branch matters too, because it resets recycled rows that were red.
        	if(dir.getINVNeg().trim().equals("1")){
            	lblCanteo.setTextColor(Color.parseColor("#F50D0D"));
            	tvCanteo.setTextColor(Color.parseColor("#F50D0D"));
            }else{
            	lblCanteo.setTextColor(Color.parseColor("#000000"));
            	tvCanteo.setTextColor(Color.parseColor("#000000"));
            }
        	
        }
      //======Agrupacion=====
        
        if(!agrup.trim().equals("1") || dir.getINVCanAgru()==0 ){//Agrupacion
          lblAgru.setVisibility(View.GONE);
          tvAgru.setVisibility(View.GONE);
        }else{
        	lblAgru.setVisibility(View.VISIBLE);
        	lblAgru.setText(dir.getINVNomAgru().trim());
        	tvAgru.setVisibility(View.VISIBLE);
        	tvAgru.setText(dir.getINVAgru());
            if(dir.getINVNeg().trim().equals("1")){
            	lblAgru.setTextColor(Color.parseColor("#F50D0D"));
            	tvAgru.setTextColor(Color.parseColor("#F50D0D"));
            }else{
            	lblAgru.setTextColor(Color.parseColor("#000000"));
            	tvAgru.setTextColor(Color.parseColor("#000000"));
            }
            
        }
        //======Resto=====
        if(resto.trim().equals("1") && dir.getINVdResto()!=0){
          lblResto.setVisibility(View.VISIBLE);
          tvResto.setVisibility(View.VISIBLE);
          tvResto.setText(dir.getINVResto());
          if(dir.getINVNeg().trim().equals("1")){
          	lblResto.setTextColor(Color.parseColor("#F50D0D"));
          	tvResto.setTextColor(Color.parseColor("#F50D0D"));
          }else{
          	lblResto.setTextColor(Color.parseColor("#000000"));
          	tvResto.setTextColor(Color.parseColor("#000000"));
          }
        }else{
        	lblResto.setVisibility(View.GONE);
        	tvResto.setVisibility(View.GONE);
      }
        //===Unidades
        lblUnidades.setVisibility(View.GONE);
        tvUnidades.setVisibility(View.GONE);
        if(dir.getINVTip().trim().equals("2") && unidades.trim().equals("1")){
        	lblUnidades.setVisibility(View.VISIBLE);
        	tvUnidades.setVisibility(View.VISIBLE);
        	tvUnidades.setText(dir.getINVUnd());
        }
        //=====Precio====
        if(!precio.trim().equals("1")){
        	lblPVP.setVisibility(View.GONE);
        	tvPVP.setVisibility(View.GONE);
        }else{
        	lblPVP.setVisibility(View.VISIBLE);
            tvPVP.setVisibility(View.VISIBLE);
            tvPVP.setText(dir.getINVTari());
        }
        //======Impuesto=====
        if(!impuesto.trim().equals("1")){
        	lblImp.setVisibility(View.GONE);
        	tvImp.setVisibility(View.GONE);
        }else{
        	lblImp.setVisibility(View.VISIBLE);
        	tvImp.setVisibility(View.VISIBLE);
            tvImp.setText(dir.getINVImp());
        }
        
        
        // The background is reapplied on every bind, and the button shows only when INVTrz is "1".
        btndesglosetrz.setBackgroundResource(R.drawable.efecto_desglosetrz);
        if(dir.getINVTrz().trim().equals("1")){
        	btndesglosetrz.setVisibility(View.VISIBLE);
        }else{
        	btndesglosetrz.setVisibility(View.GONE);
        }
        // Listeners are replaced on each bind, so they capture this row's item and not the item
        // the recycled view showed before.
        btndesglosetrz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(v.getContext(), FrmDesgloInvEntTRZ.class);
                Bundle b=new Bundle();
                // Passes the breakdown screen the article, presentation, description, quantity
                // decimals, group name and the same flag string.
                b.putString("Articulo", dir.getINVArt());
                b.putInt("Pres", dir.getINVPress());
                b.putString("Descripcion", dir.getINVDes());
                b.putInt("Decican", dir.getINVDeciCan());
                b.putString("NomAgru", dir.getINVNomAgru());
                b.putString("Campos", dir.getINVCampos());
                i.putExtras(b);
                activity.startActivity(i);
            }
        });
        btninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the article info screen with only the article code and presentation.
                Intent i=new Intent(v.getContext(), FrmInfoArt.class);
                Bundle b=new Bundle();
                String articulo = dir.getINVArt();
                Integer presentacion=dir.getINVPress();
                b.putString("ARTICULOS", articulo);
                b.putInt("Presentacion", presentacion);
                i.putExtras(b);
                activity.startActivity(i);
            }
        });
        
        return vi;
    }
    
}
