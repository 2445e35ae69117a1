/*
 * Binds a list of TmpReenvio records to rows of the item_verreenvio layout, one row per record.
 * Each row shows either an order or its collection document, chosen by whether getcCobDocum is
 * null, and each case has its own background gradient and source fields. Recycled row views are
 * reused, so every pass through getView sets the background and the visibility of the collected
 * and cash fields again. The position-based getters let a caller read a row's fields without
 * casting getItem.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import quaritix.app.R;
import quaritix.beans.MdShared;
import quaritix.beans.TmpReenvio;

public class ReenvioAdapter extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<TmpReenvio> items;
    /**
     * activity supplies the layout inflater service and context supplies the background drawables,
     * so both must stay valid while the list is shown.
     */
    Context context;

    public ReenvioAdapter(Activity activity, ArrayList<TmpReenvio> items, Context context) {
        this.activity = activity;
        this.items = items;
        this.context = context;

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
        // The row id is the bean's getId widened to long, so two records with the same id report
        // the same row id.
        return (long) items.get(position).getId();
    }

    /**
     * Each of these getters reads one field of the record at the given position. An out-of-range
     * position fails with the IndexOutOfBoundsException of ArrayList.get.
     */
    public String getcPedido(int position) {
        return items.get(position).getcPedido();
    }
    public String getcNomFis(int position) {
        return items.get(position).getcNomFis();
    }
    public float getdTotal(int position) {
        return items.get(position).getdTotal();
    }

    public String getcCobDocum(int position) {
        return items.get(position).getcCobDocum();
    }

    public int getiEjer(int position) {
        return items.get(position).getiEje();
    }

    public String getcSer(int position) {
        return items.get(position).getcSerie();
    }

    public int getiCentro(int position) {
        return items.get(position).getiCentro();
    }

    public int getiTer(int position) {
        return items.get(position).getiTermi();
    }

    public float getdNum(int position) {
        return items.get(position).getdNumero();
    }

    public String getcCliente(int position) {
        return items.get(position).getcCliente();
    }

    public int getiDE(int position) {
        return items.get(position).getiDE();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A new row is inflated only when no recycled view is offered. Otherwise the old view
        // keeps whatever background and visibility its last record left, which is why both
        // branches below set them again.
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inf.inflate(R.layout.item_verreenvio, null);

        }
        TextView lblcobrado = (TextView) v.findViewById(R.id.lblcobrado);
        TextView lblEfectivo = (TextView) v.findViewById(R.id.lblEfectivo);
        TmpReenvio oPedido = items.get(position);
        String cCobDocum = oPedido.getcCobDocum();
        String cPedido  = oPedido.getcPedido();
        // A null collection document means the row shows the order itself on the light-blue
        // background. Any non-null value, including an empty string, takes the green collection
        // branch.
        if (cCobDocum == null) {
            ((LinearLayout)v.findViewById(R.id.fondo)).setBackground(context.getResources().getDrawable(R.drawable.degradado_azulclaro));
            TextView tvPedido = (TextView) v.findViewById(R.id.tvpedido);
            TextView tvcliente = (TextView) v.findViewById(R.id.tvcliente);
            TextView tvtotal = (TextView) v.findViewById(R.id.tvtotal);
            TextView tvcobrado = (TextView) v.findViewById(R.id.tvcobrado);
            TextView tvefectivo = (TextView) v.findViewById(R.id.tvefectivo);
            TextView tvcomercial = (TextView) v.findViewById(R.id.tvcomercial);
            tvPedido.setText(oPedido.getcPedido());
            tvcliente.setText(oPedido.getcNomFis());
            tvcomercial.setText(oPedido.getcNomCom());
            tvtotal.setText(MdShared.fFormataVer(oPedido.getdTotal(), 2));
            tvcobrado.setText(MdShared.fFormataVer(oPedido.getdFacCobrado(), 2));
            tvefectivo.setText(MdShared.fFormataVer(oPedido.getdFacEfectivo(), 2));

            // The first two characters of the order code are its type prefix. For example "PV0012"
            // gives "PV", which hides the collected and cash amounts and their labels, while any
            // other prefix shows them.
            String tipo = cPedido.substring(0,2);
            if(tipo.equals("PV")){
                tvcobrado.setVisibility(View.GONE);
                tvefectivo.setVisibility(View.GONE);
                lblcobrado.setVisibility(View.GONE);
                lblEfectivo.setVisibility(View.GONE);
            }else{
                tvcobrado.setVisibility(View.VISIBLE);
                tvefectivo.setVisibility(View.VISIBLE);
                lblcobrado.setVisibility(View.VISIBLE);
                lblEfectivo.setVisibility(View.VISIBLE);
            }
        } else {
            ((LinearLayout)v.findViewById(R.id.fondo)).setBackground(context.getResources().getDrawable(R.drawable.degradado_verdeclaro));
            // With a collection document, the same views show the document number, the
            // collection's fiscal name and the collection totals instead of the order's values,
            // while the commercial name still comes from getcNomCom.
            TextView tvPedido = (TextView) v.findViewById(R.id.tvpedido);
            TextView tvcliente = (TextView) v.findViewById(R.id.tvcliente);
            TextView tvcomercial = (TextView) v.findViewById(R.id.tvcomercial);
            TextView tvtotal = (TextView) v.findViewById(R.id.tvtotal);
            TextView tvcobrado = (TextView) v.findViewById(R.id.tvcobrado);
            TextView tvefectivo = (TextView) v.findViewById(R.id.tvefectivo);
            // Visibility is forced on here because a recycled view may come from a "PV" row that
            // hid these fields.
            tvcobrado.setVisibility(View.VISIBLE);
            tvefectivo.setVisibility(View.VISIBLE);
            lblcobrado.setVisibility(View.VISIBLE);
            lblEfectivo.setVisibility(View.VISIBLE);
            tvPedido.setText(oPedido.getcCobDocum());
            tvcliente.setText(oPedido.getcCobNomFis());
            tvcomercial.setText(oPedido.getcNomCom());
            tvtotal.setText(MdShared.fFormataVer(oPedido.getdCobTotal(), 2));
            tvcobrado.setText(MdShared.fFormataVer(oPedido.getdCobCobrado(), 2));
            tvefectivo.setText(MdShared.fFormataVer(oPedido.getdCobEfectivo(), 2));
        }
        return v;
    }

}
