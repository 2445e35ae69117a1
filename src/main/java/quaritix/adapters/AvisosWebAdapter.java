/*
 * Binds AvisosWeb notices to rows showing the text, a formatted date and, when the notice has a
 * client code, a client line. Each new row stores its layout's starting background in its tag, so
 * a reused row can go back to that look when neither colour rule applies. Position-based getters
 * let callers read a notice's user, client code, DE, getNomFis value and index without casting
 * getItem. Binding errors are printed, and the view is returned as it stands.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.app.R;
import quaritix.beans.AvisosWeb;

public class AvisosWebAdapter extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<AvisosWeb> items;
    public AvisosWebAdapter(Activity activity, ArrayList<AvisosWeb> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Only the Activity constructor sets activity. getView inflates new rows from the parent's context.
     */
    public AvisosWebAdapter(View.OnTouchListener touchListener,
                            ArrayList<AvisosWeb> items) {
        this.items = items;
    }

    /**
     * The listener argument is not stored, and activity stays null.
     */
    public AvisosWebAdapter(AdapterView.OnItemClickListener itemListener,
                            ArrayList<AvisosWeb> items) {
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

    /**
     * These per-position getters read straight from the list, so an invalid position throws as
     * items.get does.
     */
    public String getCli(int position) {return (items.get(position).getCod());}

    public String getUsu(int position) {return (items.get(position).getUsu());}

    public int getDE(int position) {return (items.get(position).getDE());}

    public String getNomFis(int position) {return (items.get(position).getNomFis());}

    public int getInd(int position) {return (items.get(position).getInd());}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        try {
            if (convertView == null) {
                LayoutInflater vi2 = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = vi2.inflate(R.layout.item_avisosweb, null);
                // The tag is saved once per inflated row, before any resource background is
                // applied, so it holds the layout's own drawable.
                vi.setTag(vi.findViewById(R.id.lyCliente).getBackground());
            }

          LinearLayout lyCliente = vi.findViewById(R.id.lyCliente);
          TextView tvDescripcion = vi.findViewById(R.id.tvDescripcion);
          TextView tvFecha = vi.findViewById(R.id.tvFecha);
          TextView tvCliente = vi.findViewById(R.id.tvCliente);

            AvisosWeb items1= items.get(position);
            String cUsu= items1.getUsu();
            String cCli= items1.getCod();
            int nDE= items1.getDE();
            String cFecha=items1.getFecha();
            // Reads YYYYMMDD and rewrites it as DD/MM/YYYY. A blank value is shown unchanged, and
            // any other value needs at least eight characters for the substrings.
            if (!cFecha.trim().equals(""))
              {
              String cDia=cFecha.substring(6,8);
              String cMes=cFecha.substring(4,6);
              String cAno=cFecha.substring(0,4);
              cFecha=cDia+"/"+cMes+"/"+cAno;
            }

            // Cleared first so a reused row doesn't keep the previous notice's client line.
            tvCliente.setText("");
            tvDescripcion.setText(items1.getTexto().trim());
            // User "*" gets light green with blue text, and no client gets grey with black text.
            // Otherwise the text is dark red and the layout's original background is restored.
            if (cUsu.trim().equals("*")) {
              lyCliente.setBackgroundResource(R.drawable.degradado_verdeclaro);
              tvDescripcion.setTextColor(Color.parseColor("#045DE3"));
            } else if (cCli.trim().equals("")) {
              lyCliente.setBackgroundResource(R.drawable.degradado_grisini);
              tvDescripcion.setTextColor(Color.parseColor("#000000"));
            } else {
              lyCliente.setBackground((Drawable) vi.getTag());
              tvDescripcion.setTextColor(Color.parseColor("#880000"));
            }
            if (!cCli.trim().equals("")) {
              // Uses the untrimmed code, so client "C001" with DE 5 shows "Cliente:C001/005".
              tvCliente.setText("Cliente:"+cCli+"/"+String.format(Locale.getDefault(), "%03d",nDE));
              tvCliente.setTextColor(Color.parseColor("#045DE3"));
            }
            tvFecha.setText(cFecha);
        } catch (Exception e) {
            System.err.println("Error occured: " + e.getMessage());
            e.printStackTrace();
        }
        return vi;
    }
}
