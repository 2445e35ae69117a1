/*
 * Binds a list of client email records to list rows, each showing fiscal and commercial names, tax
 * id, code, DE number and email. The list passed in is held by reference and read on every call,
 * so getCount, getItem and the position getters all index the same list. getView recycles row
 * views and wires a per-row info button that opens the FrmInfoCli screen with the row's code and
 * DE as extras.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import quaritix.app.FrmInfoCli;
import quaritix.app.R;
import quaritix.beans.ClienteEmail;

public class CliEmailAdapter extends BaseAdapter{
	
	protected Activity activity;
    protected ArrayList<ClienteEmail> items;
    /**
     * Reassigned on every getView call, so it only ever refers to the layout of the row bound most
     * recently.
     */
    private LinearLayout lyDatos;

    public CliEmailAdapter(Activity activity, ArrayList<ClienteEmail> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the bean's own _id, not the list position.
        return items.get(position).get_id();
    }

    public String getCodigo(int position){
    	return items.get(position).getCodigo();
    }
    
    public int getDE(int position){
    	return items.get(position).getDE();
    }

    public String getNombreFis(int position){
    	return items.get(position).getNomFis();
    }
    
    public String getNombreCom(int position){
    	return items.get(position).getNomCom();
    }
    
    public String getEmailCli(int position){
    	return items.get(position).getEmail();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled row of the same layout, so it is refilled instead
        // of being inflated again.
        View vi = convertView;
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inf.inflate(R.layout.item_clienteemail, null);
        }

        // Declared final so the click listener can capture it; the listener is replaced on each
        // bind, so a recycled row opens the client it currently shows. DE is printed zero-padded
        // to three digits, e.g. 7 as "007".
        final ClienteEmail item = items.get(position);
        
        lyDatos = (LinearLayout) vi.findViewById(R.id.lyDatos);
        if (position==-1){
        	((TextView) vi.findViewById(R.id.tvnombre)).setText(item.getNomFis());
        	((TextView) vi.findViewById(R.id.tvres)).setText(item.getNomCom());
        	lyDatos.setVisibility(View.GONE);
        }else{
	        ((TextView) vi.findViewById(R.id.tvnombre)).setText(item.getNomFis());
	        ((TextView) vi.findViewById(R.id.tvres)).setText(item.getNomCom());
	        ((TextView) vi.findViewById(R.id.tvcif)).setText(item.getCif());
	        ((TextView) vi.findViewById(R.id.tvcod)).setText(item.getCodigo().trim());
	        ((TextView) vi.findViewById(R.id.tvde)).setText(String.format(Locale.getDefault(), "%03d", item.getDE() ));
	        ((TextView) vi.findViewById(R.id.tvemail)).setText(item.getEmail());
	        
	        ((Button) vi.findViewById(R.id.btninfo)).setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					// The code and DE identify the client for FrmInfoCli and travel in the bundle
					// under the keys CODIGO and DE.
					Intent intent = new Intent(v.getContext(), FrmInfoCli.class);
					Bundle bundle = new Bundle();
					String codigo = item.getCodigo();
					Integer de = item.getDE();
					bundle.putString("CODIGO",codigo);
					bundle.putInt("DE",de);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			});
        }
        
        return vi;
    }
}
