package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.app.R;
import quaritix.beans.DepoCli;
import quaritix.beans.MdShared;

/**
 * Adaptador para mostrar los depósitos de clientes con solo datos de ventas (sin imagen ni botón info).
 */
public class DepoCliVentasAdapter extends BaseAdapter {
    /** Activity para obtener el inflater. */
    protected Activity activity;
    /** Ítems de depósitos de ventas. */
    protected ArrayList<DepoCli> items;

    /**
     * Crea el adaptador para el listado de depósitos de clientes en modo ventas.
     *
     * @param activity Activity contenedora.
     * @param items    Lista de objetos DepoCli a mostrar.
     */
    public DepoCliVentasAdapter(Activity activity, ArrayList<DepoCli> items) {
        this.activity = activity;
        this.items = items;
    }

    /** Devuelve el tamaño de la lista. */
    @Override
    public int getCount() {
        return items.size();
    }

    /** Devuelve el elemento de la posición dada. */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /** Devuelve el identificador interno del ítem. */
    @Override
    public long getItemId(int position) {
        return items.get(position).get_id();
    }

    /** Obtiene la vista personalizada con nombre, código, presentación y cantidad/fianza. */
    @Override
    public View getView(int posicion, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Recycled rows keep their old texts, so all four fields are set on every call.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_depocliventas, null);
        }
        DepoCli item = items.get(posicion);
        TextView tvNombre = (TextView)vi.findViewById(R.id.tvtexto);
        TextView tvCodigo = (TextView)vi.findViewById(R.id.tvCodigo);
        TextView tvPresen = (TextView)vi.findViewById(R.id.tvprese);
        TextView tvCant   = (TextView)vi.findViewById(R.id.tvInfo);
        tvNombre.setText(item.getcNom());
        tvCodigo.setText(item.getcArt().trim());
        // Padded to three digits, e.g. 12 shows as 012.
        tvPresen.setText(String.format(Locale.getDefault(),"%03d",item.getiPress()));
        // Unlike the list with images, the quantity always shows here, even at zero, and has no
        // Cantidad label. The deposit is appended only when non-zero.
        String cantidad=MdShared.fFormataVer(item.getdCan(),item.getiDeciCan());
        if (item.getdFia()!=0) cantidad=cantidad+" Fianza : "+MdShared.fFormataVer(item.getdFia(),item.getiDeciPre());
        tvCant.setText(cantidad);
        return vi;
    }
}
