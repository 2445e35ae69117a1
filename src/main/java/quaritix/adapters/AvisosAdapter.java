/*
 * Binds a list of Avisos to rows that show an icon chosen by the item's type and its description.
 * Each row's views are found once and kept in a Holder set as the row's tag, so a reused row is
 * refilled without searching its views again. The list is held by reference, so changes made
 * through clear or by the caller show up once observers are notified. Any exception while binding
 * is printed, and the view is returned as it stands.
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
import quaritix.beans.Avisos;

public class AvisosAdapter extends BaseAdapter {
    static SparseArray<Bitmap> imagenesEscaladas = new SparseArray<Bitmap>(7);
    protected Activity activity;
    protected ArrayList<Avisos> items;
    public AvisosAdapter(Activity activity, ArrayList<Avisos> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Only the Activity constructor sets activity; without it getView inflates new rows from the parent's context.
     */
    public AvisosAdapter(View.OnTouchListener touchListener,
                         ArrayList<Avisos> items) {
        this.items = items;
    }

    /**
     * As with the touch-listener constructor, the listener argument is not stored.
     */
    public AvisosAdapter(AdapterView.OnItemClickListener itemListener,
                         ArrayList<Avisos> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Empties the list given to the constructor, which the caller shares, and notifies no
     * observers.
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
                LayoutInflater vi2 = (LayoutInflater) (activity != null ? activity : parent.getContext())
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = vi2.inflate(R.layout.item_avisopencobro, null);
                holder.setTextView((TextView) vi.findViewById(R.id.tvDescripcion));
                holder.setImage((ImageView) vi.findViewById(R.id.imagen));
                vi.setTag(holder);
            } else {
                // A recycled row already carries its Holder from the branch above.
                holder = (Holder)vi.getTag();
            }
            Avisos items1= items.get(position);
            // Types 1 to 4 each pick their own drawable, and any other value, including 0, shows
            // R.drawable.no.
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
                default:
                    //SIN FUNCIONALIDAD DEFINIDA
                    holder.getImage().setImageResource(R.drawable.no);
            }
            // A null description shows as empty text. Otherwise surrounding spaces are trimmed.
            holder.getTextView().setText(items1.getDescripcion() == null ? "" : items1.getDescripcion().trim());
        } catch (Exception e) {
            System.err.println("Error occured: " + e.getMessage());
            e.printStackTrace();
        }
        return vi;

    }
    /**
     * Caches the icon and text views of one inflated row.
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
