/*
 * Fills the rows of a list widget from an ArrayList of TmpEnvase records. The constructor stores
 * the caller's list itself, not a copy, so every position-based call reads its current contents.
 * getView inflates a row or reuses a recycled one, then fills in the code, presentation,
 * description, delivered quantity and the getdFianza amount, and hides the info button. The
 * position getters let callers read single fields of a row's record without casting getItem.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.app.R;
import quaritix.beans.MdShared;
import quaritix.beans.TmpEnvase;

public class LinTmpEnvAdapter extends BaseAdapter {
    protected Activity activity;
    /**
     * The field shares its name with the element type. TmpEnvase.get(...) reads this list, while
     * TmpEnvase in a declaration still names the type.
     */
    protected ArrayList<TmpEnvase> TmpEnvase;


    public LinTmpEnvAdapter(Activity activity, ArrayList<TmpEnvase> items) {
        this.activity = activity;
        TmpEnvase = items;
    }

    @Override
    public int getCount() {
        return TmpEnvase.size();
    }

    @Override
    public Object getItem(int position) {
        return TmpEnvase.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the record's getiInd value, not its position, so it stays with the record
        // if the list is reordered.
        return TmpEnvase.get(position).getiInd();
    }


    /**
     * This getter and the ones below read one field of the record at position. Like getItem, they
     * throw IndexOutOfBoundsException for a position outside 0..getCount()-1.
     */
    public String getArticulo(int position) {
        return TmpEnvase.get(position).getcCod();
    }

    public int getPress(int position) {
        return TmpEnvase.get(position).getiPres();

    }

    public String getDesc(int position) {
        return TmpEnvase.get(position).getcDes();
    }

    public String getTiV(int position) {
        return TmpEnvase.get(position).getcTiv();
    }

    public String getDtopp(int position) {
        return TmpEnvase.get(position).getcDtoPP();
    }

    public String getSwDep(int position) {
        return TmpEnvase.get(position).getcSwDep();
    }

    public float getCanEnt(int position) {
        return TmpEnvase.get(position).getdCanEnt();
    }

    public float getCanCamb(int position) {
        return TmpEnvase.get(position).getdCanCamb();
    }

    public float getCanDepo(int position) {
        return TmpEnvase.get(position).getdCanDepo();
    }

    public float getCanVta(int position) {
        return TmpEnvase.get(position).getdCanVenta();
    }

    public float getPreci(int position) {
        return TmpEnvase.get(position).getdPrecio();
    }

    public float getFia(int position) {
        return TmpEnvase.get(position).getdFianza();
    }

    public float getImpo(int position) {
        return TmpEnvase.get(position).getdImpo();
    }

    public float getTarCli(int position) {
        return TmpEnvase.get(position).getdTarCli();
    }

    public float getFiaCli(int position) {
        return TmpEnvase.get(position).getdFianCli();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parrent) {
        View vi = convertView;

        try {
            // A non-null convertView is a recycled row from the list widget and is refilled in
            // place. Only a null one costs an inflate.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.item_lineasenv, null);
            }
            TmpEnvase eVentas = TmpEnvase.get(position);
            TextView tvDescripcion;
            TextView tvCantidad;
            TextView tvPrecio;
            TextView tvCodigo;
            TextView tvpres;
            TextView textView3;
            TextView textView4;
            TextView textView1;
            TextView textView2;

            Button btninfo;
            tvDescripcion = (TextView) vi.findViewById(R.id.tvDescripcion);
            tvCantidad = (TextView) vi.findViewById(R.id.tvCantidad);
            tvPrecio = (TextView) vi.findViewById(R.id.tvPrecio);
            tvCodigo = (TextView) vi.findViewById(R.id.tvCodigo);
            tvpres = (TextView) vi.findViewById(R.id.tvpres);
            btninfo = (Button) vi.findViewById(R.id.btninfo);

            textView3 = (TextView) vi.findViewById(R.id.textView3);
            textView4 = (TextView) vi.findViewById(R.id.textView4);
            textView1 = (TextView) vi.findViewById(R.id.textView1);
            textView2 = (TextView) vi.findViewById(R.id.textView2);

            // A recycled row still holds its previous item, so the four value fields are blanked
            // first. Every view this method may hide is also made visible again before the new
            // values go in.
            tvCodigo.setText("");
            tvpres.setText("");
            tvCantidad.setText("");
            tvPrecio.setText("");
            tvDescripcion.setText(eVentas.getcDes());
            textView3.setVisibility(View.VISIBLE);
            textView4.setVisibility(View.VISIBLE);
            textView1.setVisibility(View.VISIBLE);
            textView2.setVisibility(View.VISIBLE);
            btninfo.setVisibility(View.VISIBLE);
            // The description color is set back to black on each bind, so no other color stays on
            // a recycled row.
            tvDescripcion.setTextColor(Color.parseColor("#000000"));
            // The code is trimmed before display. A null getcCod would throw here and stop binding
            // at this step.
            tvCodigo.setText(eVentas.getcCod().trim());

            // Presentation is an integer printed in the default locale, e.g. 12 shows as "12".
            tvpres.setText(String.format(Locale.getDefault(), "%d", eVentas.getiPres()));
            // Quantity and amount go through MdShared.fFormataVer with the decimal counts carried
            // by the record: getDeciCan for the quantity and getDeciPre for the amount.
            tvCantidad.setText(MdShared.fFormataVer(eVentas.getdCanEnt(), eVentas.getDeciCan()));
            // The price field shows getdFianza, not getdPrecio.
            tvPrecio.setText(MdShared.fFormataVer(eVentas.getdFianza(), eVentas.getDeciPre()));

            // The button gets its background and is then hidden, so after a bind that completes it
            // is not on screen. The VISIBLE set above only holds if binding stops before this
            // line.
            btninfo.setBackgroundResource(R.drawable.efecto_infart);
            btninfo.setVisibility(View.GONE);


        } catch (Exception ie) {
            // A failure while binding is only logged. The row is returned as far as it was filled;
            // its value fields are cleared before binding, so none keeps its previous item's value.
            System.err.println("Error occured: " + ie.getMessage());
            ie.printStackTrace();
        }
        return vi;
    }
}
