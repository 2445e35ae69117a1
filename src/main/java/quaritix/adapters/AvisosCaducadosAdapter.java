/*
 * Binds AvisosCaducados items to rows showing the article code with its press number, the
 * description and a background chosen by getTipCad. Each row has a button that opens
 * FrmEstadisticas2Det for that client and article. Views are looked up again on every bind, and
 * the button gets a new click listener each time, so a reused row launches for the item it now
 * shows. Both inflation and the launch go through activity, which only the first constructor sets.
 * Binding errors are printed, and the view is returned as it stands.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.app.FrmEstadisticas2Det;
import quaritix.app.R;
import quaritix.beans.AvisosCaducados;

public class AvisosCaducadosAdapter extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<AvisosCaducados> items;
    public AvisosCaducadosAdapter(Activity activity, ArrayList<AvisosCaducados> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * The listener argument is not stored, and activity stays null.
     */
    public AvisosCaducadosAdapter(View.OnTouchListener touchListener,
                                  ArrayList<AvisosCaducados> items) {
        this.items = items;
    }

    /**
     * The listener argument is not stored, and activity stays null.
     */
    public AvisosCaducadosAdapter(AdapterView.OnItemClickListener itemListener,
                                  ArrayList<AvisosCaducados> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Empties the caller's list and notifies no observers.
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
        try {
            if (convertView == null) {
                LayoutInflater vi2 = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = vi2.inflate(R.layout.item_avisoscaducados, null);
            }
            LinearLayout lyCliente = ((LinearLayout) vi.findViewById(R.id.lyCliente));
            TextView tvArticulo = ((TextView) vi.findViewById(R.id.tvArticulo));
            TextView tvDescripcionArt = ((TextView) vi.findViewById(R.id.tvDescripcionArt));
            Button btnEstadisticas = ((Button) vi.findViewById(R.id.btnEstadisticas));

            AvisosCaducados items1=items.get(position);
            // These values are copied to final locals so the click listener created below can
            // capture them for this position.
            final String fcChagCli = items1.getCodCli();
            final int fiChagDE = items1.getDE();
            final String cNomFis = items1.getNomFisCli();

            final String fcChagArt=items1.getCod();
            final int fiChagPress=items1.getPress();
            final String fcChagDes=items1.getDes();
            String fcChagDia=items1.getDia();
            // getDia is read as YYYYMMDD after trimming: positions 0-3 are the year, 4-5 the month
            // and 6-7 the day. A shorter string leaves the date parts empty and the row is still
            // filled.
            fcChagDia=fcChagDia.trim();
            String cDia="";
            String cMes="";
            String cAno="";
            if (fcChagDia.length()>=8) {
                cDia=fcChagDia.substring(6,8);
                cMes=fcChagDia.substring(4,6);
                cAno=fcChagDia.substring(0,4);
            }
            String cTipCad=items1.getTipCad();
            // Shows the trimmed code, a slash and the press number padded to three digits, so code
            // "ABC " with press 7 shows "ABC/007".
            tvArticulo.setText(fcChagArt.trim()+"/"+String.format(Locale.getDefault(), "%03d",fiChagPress));
            tvDescripcionArt.setText(fcChagDes.trim());
            // After trimming, "1" and "2" pick the two backgrounds. Any other value leaves the
            // background the row already had, which on a reused row is the one set for an earlier
            // item.
            if (cTipCad.trim().equals("1")) {
                lyCliente.setBackgroundResource(R.drawable.celda_articulocad); //caducado
            };
            if (cTipCad.trim().equals("2")) {
                lyCliente.setBackgroundResource(R.drawable.celda_articulocasicad);
            };
            btnEstadisticas.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v)  {
                    try {
                        Intent intent = new Intent(v.getContext(), FrmEstadisticas2Det.class);
                        intent.putExtra("Cliente", fcChagCli);
                        intent.putExtra("DE", fiChagDE);
                        intent.putExtra("NomF",cNomFis);
                        intent.putExtra("Articulo",fcChagArt);
                        intent.putExtra("Press",fiChagPress);
                        intent.putExtra("Descripcion",fcChagDes);
                        // The last three extras have the same fixed values on every launch from
                        // this list.
                        intent.putExtra("DOS",false);
                        intent.putExtra("VerDOS", "0");
                        intent.putExtra("Pegar", false);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        // A failed launch shows the exception message to the user as a long toast.
                        Toast.makeText(v.getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }
            });

        } catch (Exception e) {
            System.err.println("Error occured: " + e.getMessage());
            e.printStackTrace();
        }
        return vi;

    }

}
