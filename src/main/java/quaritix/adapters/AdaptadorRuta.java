/*
 * Backs an ExpandableListView in which each group is a Rutas route and each child is one OrdRutas
 * entry from that route's own list. Group rows show the route name and its child count. Child rows
 * show client data and a frequency label, plus four action buttons and an extra label whose
 * visibility comes from a per-entry flag string. Two of the buttons open FrmPendCobro for the
 * client, one plainly and one for a result. The activity field is used to inflate rows and start
 * activities, so it must be set by the constructor before any row is drawn.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.app.FrmPendCobro;
import quaritix.app.R;
import quaritix.beans.OrdRutas;
import quaritix.beans.Rutas;

public class AdaptadorRuta extends BaseExpandableListAdapter {
	public  LayoutInflater inflater;
	public  Activity activity;
	private final ArrayList<Rutas> grupos;
	private boolean plVisDiaria;
	
	
	public AdaptadorRuta(Activity act, ArrayList<Rutas> grupos,boolean plVisDiaria) {
	    activity = act;
	    this.grupos=grupos;
	    this.plVisDiaria=plVisDiaria;
	}
	
	/**
	 * These overloads take the listener that owns the list. activity is set only when that
	 * listener is an Activity; otherwise it stays null and the first inflate in getChildView or
	 * getGroupView throws NullPointerException.
	 */
	public AdaptadorRuta(ExpandableListView.OnGroupExpandListener ctx,
		      ArrayList<Rutas> grupos,boolean plVisDiaria) {	
		if (ctx instanceof Activity) activity = (Activity) ctx;
		this.grupos=grupos;
		this.plVisDiaria=plVisDiaria;
	}
	
	public AdaptadorRuta(ExpandableListView.OnChildClickListener ctx,
		      ArrayList<Rutas> grupos,boolean plVisDiaria) {	
		if (ctx instanceof Activity) activity = (Activity) ctx;
		this.grupos=grupos;
		this.plVisDiaria=plVisDiaria;
	}
	
	

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The group position indexes grupos, and the child position then indexes that route's own
		// OrdRutas list.
		return grupos.get(groupPosition).getArrOrdRuta().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is the entry's iInd, the same value getOrdenCod and getiIND return. With
		// hasStableIds true, these should stay unique and fixed within a route.
		return (grupos.get(groupPosition).getArrOrdRuta().get(childPosition).getiInd());
	}

	public String getCodCli(int groupPosition, int childPosition) {
		return (grupos.get(groupPosition).getArrOrdRuta().get(childPosition).getcCli());
	}

    public int getDE(int groupPosition, int childPosition) {
        return (grupos.get(groupPosition).getArrOrdRuta().get(childPosition).getiDE());
    }


    public int getOrdenCod(int groupPosition, int childPosition) {
		return (grupos.get(groupPosition).getArrOrdRuta().get(childPosition).getiInd());
	}

    public int getOrdenVis(int groupPosition, int childPosition) {
		return (grupos.get(groupPosition).getArrOrdRuta().get(childPosition).getiOrd());
	}
	
	public String getiDiaSem(int groupPosition, int childPosition) {
		return (grupos.get(groupPosition).getArrOrdRuta().get(childPosition).getcDiaSem());
	}
	
	public int getiRuta(int groupPosition, int childPosition) {
		return (grupos.get(groupPosition).getArrOrdRuta().get(childPosition).getiCodRuta());
	}

	
	public int getiIND(int groupPosition, int childPosition) {
		return (grupos.get(groupPosition).getArrOrdRuta().get(childPosition).getiInd());
	}
	
	
	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

            // Binding always starts from the bean at the given positions and overwrites every text
            // and button visibility, so a recycled row shows only this entry's data.
            final OrdRutas oOrd = (OrdRutas) getChild(groupPosition,childPosition);
            View rowView = convertView;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.item_rutaorden, null);
            }

            TextView tvFreq =  (TextView)rowView.findViewById(R.id.tvFreq);
            TextView tvNomF =  (TextView)rowView.findViewById(R.id.textView1);
            TextView tvNomC =  (TextView)rowView.findViewById(R.id.textView2);
            TextView tvCli =  (TextView)rowView.findViewById(R.id.textView3);
            TextView tvDe =  (TextView)rowView.findViewById(R.id.textView5);
            TextView tvDir =  (TextView)rowView.findViewById(R.id.tvDir);
            TextView tvInf =  (TextView)rowView.findViewById(R.id.tvInf);
            TextView tvPedImp =  (TextView)rowView.findViewById(R.id.tvPedImp);
            Button btn1 = (Button)rowView.findViewById(R.id.button1);
            Button btn2 = (Button)rowView.findViewById(R.id.button2);
            Button btn3 = (Button)rowView.findViewById(R.id.button3);
            Button btn4 = (Button)rowView.findViewById(R.id.button4);
            
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                           
                }
            });
            
            // Opens FrmPendCobro for this entry, passing client code, DE, both names and route
            // code under the keys Cliente, DE, NomF, NomC and Ruta.
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), FrmPendCobro.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Cliente", oOrd.getcCli()); bundle.putInt("DE", oOrd.getiDE());  bundle.putString("NomF",oOrd.getcNomF());
                    bundle.putString("NomC", oOrd.getcNomC()); bundle.putInt("Ruta", oOrd.getiCodRuta());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });

            // Passes the same extras as btn2 but starts for a result with request code 9, so the
            // activity's onActivityResult receives 9 when FrmPendCobro finishes.
            btn4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), FrmPendCobro.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Cliente", oOrd.getcCli()); bundle.putInt("DE", oOrd.getiDE());  bundle.putString("NomF",oOrd.getcNomF());
                    bundle.putString("NomC", oOrd.getcNomC()); bundle.putInt("Ruta", oOrd.getiCodRuta());
                    intent.putExtras(bundle);
                    activity.startActivityForResult(intent,9);
                }
            });

            // The first five characters of cSWVis switch btn1, btn2, btn3, btn4 and tvPedImp in
            // that order: "1" shows the view and anything else hides it, so "01011" shows btn2,
            // btn4 and tvPedImp. The string needs at least five characters or substring throws,
            // and nothing here catches it.
            String sWVis = oOrd.getcSWVis();
            if (sWVis.substring(0, 1).trim().equals("1"))  btn1.setVisibility(View.VISIBLE); else btn1.setVisibility(View.GONE);
            if (sWVis.substring(1, 2).trim().equals("1"))  btn2.setVisibility(View.VISIBLE); else btn2.setVisibility(View.GONE);
            if (sWVis.substring(2, 3).trim().equals("1"))  btn3.setVisibility(View.VISIBLE); else btn3.setVisibility(View.GONE);
            if (sWVis.substring(3, 4).trim().equals("1"))  btn4.setVisibility(View.VISIBLE); else btn4.setVisibility(View.GONE);
            if (sWVis.substring(4, 5).trim().equals("1"))  tvPedImp.setVisibility(View.VISIBLE); else tvPedImp.setVisibility(View.GONE);


            // In the daily view the frequency is printed raw. Otherwise codes 1 to 9 and 0 map to
            // labels, and any other code leaves the label empty.
            if (plVisDiaria) tvFreq.setText("("+oOrd.getcFreq().trim()+")");
            else {
                // Cleared first because a recycled row would otherwise keep the previous entry's
                // label when the code matches none of the cases.
                tvFreq.setText("");
                if (oOrd.getcFreq().trim().equals("1")) tvFreq.setText("(S)");
                if (oOrd.getcFreq().trim().equals("2")) tvFreq.setText("(QI)");
                if (oOrd.getcFreq().trim().equals("3")) tvFreq.setText("(QP)");
                if (oOrd.getcFreq().trim().equals("4")) tvFreq.setText("(M1)");
                if (oOrd.getcFreq().trim().equals("5")) tvFreq.setText("(M2)");
                if (oOrd.getcFreq().trim().equals("6")) tvFreq.setText("(M3)");
                if (oOrd.getcFreq().trim().equals("7")) tvFreq.setText("(M4)");
                if (oOrd.getcFreq().trim().equals("8")) tvFreq.setText("(T1)");
                if (oOrd.getcFreq().trim().equals("9")) tvFreq.setText("(T2)");
                if (oOrd.getcFreq().trim().equals("0")) tvFreq.setText("(T3)");
            }

            tvNomF.setText(oOrd.getcNomF().trim());
            tvNomC.setText(oOrd.getcNomC().trim());
            tvCli.setText(oOrd.getcCli().trim());

            String sDir = oOrd.getcDir().trim();
            // The town is appended in parentheses with no space, so address A and town B show as
            // "A(B)". An empty town leaves the address unchanged.
            if (!oOrd.getcPob().trim().equals("")) sDir=sDir+"("+oOrd.getcPob().trim()+")";
            tvDir.setText(sDir);


            // DE is zero-padded to three digits, so 7 shows as "007" and 1234 stays "1234".
            tvDe.setText(String.format(Locale.getDefault(),"%03d", oOrd.getiDE()));
            // cNomInc is shown in the fixed magenta colour only when it is not blank. Clearing the
            // text first keeps a recycled row from showing an earlier entry's value.
            tvInf.setText("");
            if (!oOrd.getcNomInc().trim().equals("")) {
                tvInf.setTextColor(Color.parseColor("#C1098A"));
                tvInf.setText(oOrd.getcNomInc().trim());
            }

            return rowView;

		}

	@Override
	public int getChildrenCount(int groupPosition) {
		return grupos.get(groupPosition).getArrOrdRuta().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return grupos.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return grupos.size();
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are the route code, and hasStableIds below declares these fixed for the same
		// route across data changes.
		return grupos.get(groupPosition).getCod();
	}
	
	public int getRutaCod(int groupPosition) {
		return grupos.get(groupPosition).getCod();
		}
	
	@Override
	public View getGroupView(int groupPosition,boolean isExpanded, View convertView, ViewGroup parent) {
		Rutas oRuta=(Rutas) getGroup(groupPosition);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_ruta, null);
		}

		// The count in brackets is the route's number of children, so a route with 12 entries
		// shows its trimmed name followed by " (12)".
		int iPedidos=oRuta.getArrOrdRuta().size();
		TextView tv = (TextView)convertView.findViewById(R.id.textView1);		
		tv.setText(oRuta.getNom().trim()+" ("+String.format(Locale.getDefault(), "%d",iPedidos)+")");
		
		return convertView;
	}

	/**
	 * Stable ids let the list tie expansion and selection to getGroupId and getChildId values
	 * rather than to positions when the data changes.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}
}
