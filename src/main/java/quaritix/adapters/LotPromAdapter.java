/*
 * Renders TmpLotProm promotion lots in item_lotprom rows, showing the zero-padded lot number, the
 * description and, when flagged, a validity range built from two date strings. Each row's info
 * button opens the lot detail screen with that lot's number and name.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.app.FrmLotPromDes;
import quaritix.app.R;
import quaritix.beans.TmpLotProm;

public class LotPromAdapter extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<TmpLotProm> tmplotprom;

    public LotPromAdapter(Activity activity, ArrayList<TmpLotProm> tmplotprom) {
        this.activity = activity;
        this.tmplotprom = tmplotprom;
    }

    @Override
    public int getCount() {
        return tmplotprom.size();
    }

    @Override
    public Object getItem(int position) {
        return tmplotprom.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are not used; rows are identified by position, and getNumero gives the lot number.
        return 0;
    }

    public int getNumero(int position) {
        return tmplotprom.get(position).getiNum();
    }

    public String getDes(int position) {
        return tmplotprom.get(position).getcDes();
    }

    public String getExt(int position) {
        return tmplotprom.get(position).getcExt();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null) {
            LayoutInflater li = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            vi = li.inflate(R.layout.item_lotprom, null);
        }

        final TmpLotProm tmpLotProm = tmplotprom.get(position);

        TextView tvnum = vi.findViewById(R.id.tvnum);
        TextView tvdes = vi.findViewById(R.id.tvdes);
        TextView tvcom = vi.findViewById(R.id.tvcom);
        Button btninfo = vi.findViewById(R.id.btninfo);

        // The number is padded to six digits, so lot 42 shows " Numero (000042)".
        tvnum.setText(" Numero (" + String.format(Locale.getDefault(), "%06d", tmpLotProm.getiNum()) + ")");
        tvdes.setText(tmpLotProm.getcDes());

        // Only a trimmed "1" enables the date range. Any other value clears the text so a recycled
        // row shows no stale range.
        if (tmpLotProm.getcSiFec().trim().equals("1")) {
            String cFe = tmpLotProm.getcIniFec();
            // The date string is expected in year-month-day digit order, at least eight characters
            // long. Characters 6–7, 4–5 and 0–3 are reordered into day/month/year, and a shorter
            // string throws, with no catch here.
            String cFecha = cFe.substring(6, 8) + "/" + cFe.substring(4, 6) + "/" + cFe.substring(0, 4);

            String cFeH = tmpLotProm.getcFinFec();
            String cFechaH = cFeH.substring(6, 8) + "/" + cFeH.substring(4, 6) + "/" + cFeH.substring(0, 4);
            tvcom.setText("Desde fecha (" + cFecha + ")" + "   Hasta fecha (" + cFechaH + ")");
        } else {
            tvcom.setText("");
        }

        btninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), FrmLotPromDes.class);

                Bundle bundle = new Bundle();
                // The lot number is passed as a decimal string, not an int, under the key "Lote",
                // with the description under "Nombre".
                bundle.putString("Lote", String.format(Locale.getDefault(), "%d", tmpLotProm.getiNum()));
                bundle.putString("Nombre", tmpLotProm.getcDes());
                intent.putExtras(bundle);

                activity.startActivity(intent);
            }
        });

        return vi;
    }
}
