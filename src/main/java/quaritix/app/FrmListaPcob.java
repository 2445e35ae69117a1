/*
 * Shows a read-only list of pending collection documents passed in through the intent as a
 * serialized PenCobro list under "arrapcob". It reuses the inventory screen layout with a
 * "Documentos" title and the total hidden. The inner PendCobAdapter turns each PenCobro into a row
 * of the item_compleprom layout. The exit button only closes the screen.
 */
package quaritix.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import quaritix.beans.PenCobro;

public class FrmListaPcob extends Activity {


    private  ArrayList<PenCobro> lista_pendcob = new ArrayList<PenCobro>();
    private  PenCobro  oPenCobro;

    private ListView listView1;
    private TextView tvTitulo, tvTotal;
    private Button btnSalir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_listainven);

        getIntent().getExtras();

        // The list arrives as a serialized extra and is used as is by the adapter; no database
        // access happens here.
        lista_pendcob = (ArrayList<PenCobro>) getIntent().getSerializableExtra("arrapcob");
        tvTitulo = (TextView) findViewById(R.id.tvTitulo);
        tvTotal =  (TextView) findViewById(R.id.tvTotal);
        tvTotal.setVisibility(View.GONE);
        tvTitulo.setText("Documentos");


        listView1 = (ListView) findViewById(R.id.listView1);

        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {finish();  }});

        DocPend();

    };

private void DocPend() {

        PendCobAdapter adapter = new PendCobAdapter (this, lista_pendcob);
        listView1.setAdapter(adapter);
}



    /**
     * Reads straight from the list it was given, so positions map one to one onto the intent's
     * list order.
     */
    public class PendCobAdapter extends BaseAdapter {
        protected Activity activity;
        protected ArrayList<PenCobro> ArrPenCob;
        public PendCobAdapter(Activity activity, ArrayList<PenCobro> items) {
            this.activity = activity;
            this.ArrPenCob = items;
        }

        @Override
        public int getCount() {
            return ArrPenCob.size();
        }

        @Override
        public Object getItem(int arg0) {
            return ArrPenCob.get(arg0);
        }

        @Override
        public long getItemId(int position) {
            // Row ids come from each PenCobro's own index rather than from the list position.
            return ArrPenCob.get(position).getInd();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {

                PenCobro elemento = ArrPenCob.get(position);

                // Inflates a row only when the ListView has no recycled view to reuse; recycled
                // rows get every text reset below.
                if (convertView == null) {
                    LayoutInflater inf = (LayoutInflater) activity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inf.inflate(R.layout.item_compleprom, null);
                }

                TextView tvdoc = (TextView) convertView.findViewById(R.id.tvDescripcion);
                TextView tvImporte = (TextView) convertView.findViewById(R.id.tvcantidad);
                TextView tvDias = (TextView) convertView.findViewById(R.id.tvcantidadFalt);
                TextView fechaVto = (TextView) convertView.findViewById(R.id.textView1);
                TextView diasVto = (TextView) convertView.findViewById(R.id.textView2);


                tvdoc.setText(elemento.getDoc());
                // The due date goes into the view with the cantidad id and the days into the one
                // with cantidadFalt, while the two label views are given fixed captions.
                tvImporte.setText(elemento.getFevto());
                tvDias.setText(elemento.getiDias()+"");
                fechaVto.setText("Fecha Vencimiento:");
                diasVto.setText("Dias vencido: ");

            } catch (Exception e) {
                System.err.println("Error occured: "+ e.getMessage());
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
