/*
 * Binds a list of AvisosLista to rows with a type icon and a trimmed description. Each row's image
 * and text views are found once at inflation and kept in a Holder set as the row's tag for later
 * reuse. Inflation uses the stored activity, which only the first constructor sets. The list is
 * shared by reference with the caller, and clear empties it in place. Exceptions during binding
 * are printed, and the view is returned as it stands.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import quaritix.app.R;
import quaritix.beans.AvisosLista;

public class AvisosListaAdapter extends BaseAdapter {
    static SparseArray<Bitmap> imagenesEscaladas = new SparseArray<Bitmap>(7);
    protected Activity activity;
    protected ArrayList<AvisosLista> items;
    public AvisosListaAdapter(Activity activity, ArrayList<AvisosLista> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * The listener is not stored and activity stays null, while getView inflates new rows through
     * activity.
     */
    public AvisosListaAdapter(View.OnTouchListener touchListener,
                              ArrayList<AvisosLista> items) {
        this.items = items;
    }

    /**
     * The listener is not stored and activity stays null, as with the constructor above.
     */
    public AvisosListaAdapter(AdapterView.OnItemClickListener itemListener,
                              ArrayList<AvisosLista> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Empties the caller's list in place and notifies no observers.
     */
    public void clear() {
        items.clear();
    }


    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The row id is the item's getInd value, not its position.
        return (items.get(position).getInd());
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        Holder holder;
        try {
            if (convertView == null) {
                holder = new Holder();
                LayoutInflater vi2 = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = vi2.inflate(R.layout.item_avisopencobro, null);
                holder.setTextView((TextView) vi.findViewById(R.id.tvDescripcion));
                holder.setImage((ImageView) vi.findViewById(R.id.imagen));
                vi.setTag(holder);
            } else {
                // A recycled row already carries the Holder set when it was inflated.
                holder = (Holder)vi.getTag();
            }
            AvisosLista items1= items.get(position);
            // Types 1 to 6 have cases. Types 4 and 6 share the same drawable, and any other value
            // shows R.drawable.no.
            switch (items1.getTipo()) {
                case 1:
                    //AVISOS WEB
                    holder.getImage().setImageResource(R.drawable.avisos_web);
                    break;
                case 2:
                    //PENDIENTE DE COBRO
                    holder.getImage().setImageResource(R.drawable.avisos_pendientecobro);
                    break;
                case 3:
                    //PRODUCTOS CADUCADOS
                    holder.getImage().setImageResource(R.drawable.avisos_caducados);
                    break;
                case 4:
                    //PRODUCTOS OBJETIVOS
                    holder.getImage().setImageResource(R.drawable.avisos_objetivos);
                    break;
                case 5:
                    //NOTAS E INCIDENCIAS
                    holder.getImage().setImageResource(R.drawable.notas_web);
                    break;
                case 6:
                    //NOTAS Y OBJETIVOS
                    holder.getImage().setImageResource(R.drawable.avisos_objetivos);
                    break;
                default:
                    //SIN FUNCIONALIDAD DEFINIDA
                    holder.getImage().setImageResource(R.drawable.no);
            }
            // Surrounding spaces are trimmed from the description before it is shown.
            holder.getTextView().setText(items1.getDescripcion().trim());
        } catch (Exception e) {
            System.err.println("Error occured: " + e.getMessage());
            e.printStackTrace();
        }
        return vi;

    }
    /**
     * Holds the icon and text views of one inflated row, so rebinding skips the view lookups.
     */
    class Holder {
        ImageView image;

        public ImageView getImage() {
            return image;
        }

        public void setImage(ImageView image) {
            this.image = image;
        }

        TextView textView;
        public TextView getTextView() {return textView;}

        public void setTextView(TextView textView) {
            this.textView = textView;
        }
    }

}
