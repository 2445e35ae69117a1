/*
 * Feeds a list view with client statistic rows, one per EstCli in the list passed in, using two
 * row layouts. A description that trims to exactly five characters and starts with "XYZ" marks a
 * compact row, type 1. The last two characters of that description give the decimal places for
 * quantity and price. Other rows use the full layout and can take those decimals from a comodin
 * that starts with "XXX". getItemViewType and getView apply the same test, so the list hands
 * getView a recycled view of the matching layout. The per-position getters read fields of the same
 * list for callers that hold only a position.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.app.R;
import quaritix.beans.EstCli;
import quaritix.beans.MdShared;

public class EstadisAdapter extends BaseAdapter{

    /**
     * The constructor replaces this empty list with the caller's own list reference, so items the
     * caller later adds or removes appear on the next refresh.
     */
    private ArrayList<EstCli> lista_estcli = new ArrayList<>();
    private Activity activity;
    /**
     * Holds the item of the latest getView call and is overwritten for every row drawn.
     */
    private EstCli oEstCli;


    public EstadisAdapter(Activity activity, ArrayList<EstCli> lista) {
        super();

        this.activity = activity;
        this.lista_estcli = lista;

    }

    @Override
    public int getCount() {
        return lista_estcli.size();
    }

    @Override
    public Object getItem(int position) {
        return lista_estcli.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's getCli_Ind value, not its position.
        return lista_estcli.get(position).getCli_Ind();
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is the full item_estadis row and type 1 is the compact item_estadis2 row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        String s = lista_estcli.get(position).getDescripcion().trim();
        // Trim runs before the length check. "XYZ23" and " XYZ23 " give 1, while "XYZ2" (length 4)
        // and "XYZ234" (length 6) give 0.
        return (s.length() == 5 && s.substring(0, 3).trim().equals("XYZ")) ? 1 : 0;
    }

    public String getCli(int position) {
        return lista_estcli.get(position).getCli();
    }

    public int getDE(int position) {
        return lista_estcli.get(position).getDE();
    }
    public String getArt(int position) {

        return lista_estcli.get(position).getArt();
    }
    /**
     * Reads the item's getPre value under the name getPress.
     */
    public int getPress(int position) {

        return lista_estcli.get(position).getPre();
    }

    public String getDescripcion(int position) {
        return lista_estcli.get(position).getDescripcion();
    }

    public String getResum(int position) {
        return lista_estcli.get(position).getResumida();
    }

    public String getFecha(int position) {
        return lista_estcli.get(position).getFecha();
    }
    public String getDocum(int position) {
        return lista_estcli.get(position).getDocum();
    }

    public float getCan(int position) {
        return lista_estcli.get(position).getCan();
    }

    public float getPrec(int position) {
        return lista_estcli.get(position).getPrec();
    }

    public String getTipDto(int position) {
        return lista_estcli.get(position).getTipDto();
    }

    public float getDto(int position) {
        return lista_estcli.get(position).getDto();
    }

    /**
     * Reads the item's getLog value under the name getCanLog.
     */
    public float getCanLog(int position) {
        return lista_estcli.get(position).getLog();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Both decimal counts stay 0 unless a "XYZ" description or "XXX" comodin supplies them.
        int decimales_canti = 0;
        int decimales_preci = 0;
        boolean bXYZ = false;
        View vi = convertView;

        try {
            oEstCli =  lista_estcli.get(position);

            if (vi == null) {

                // This block runs only when no view is recycled. The marker test here only picks
                // the layout to inflate, so the decimals are read again below for every call.
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    String sComodinXY = oEstCli.getDescripcion().trim();
                    if (sComodinXY.length() == 5) {
                        if (sComodinXY.substring(0, 3).trim().equals("XYZ")) {
                            // For "XYZ23", character 3 gives quantity decimals 2 and character 4
                            // gives price decimals 3.
                            decimales_canti = StringToInteger(sComodinXY.substring(3, 4));
                            decimales_preci = StringToInteger(sComodinXY.substring(4, 5));
                            bXYZ = true;
                        }
                    }
                    if (bXYZ)
                        vi = inflater.inflate(R.layout.item_estadis2, null);
                    else {
                        // The test uses >= 5, so a longer comodin is accepted, and only characters
                        // 3 and 4 are read as digits.
                        String sComodin = oEstCli.getComodin().trim();
                        // A comodin shorter than five characters leaves both decimals at 0.
                        if (sComodin.length() >= 5 && sComodin.substring(0, 3).trim().equals("XXX")){
                            decimales_canti = StringToInteger(sComodin.substring(3, 4));
                            decimales_preci = StringToInteger(sComodin.substring(4, 5));
                        }
                        vi = inflater.inflate(R.layout.item_estadis, null);
                    }
            }

            // se vuelve a mirar tambien con la vista reciclada
            String sDescripcionXY = oEstCli.getDescripcion().trim();
            if (sDescripcionXY.length() == 5) {
                if (sDescripcionXY.substring(0, 3).trim().equals("XYZ")) {
                    decimales_canti = StringToInteger(sDescripcionXY.substring(3, 4));
                    decimales_preci = StringToInteger(sDescripcionXY.substring(4, 5));
                    bXYZ = true;
                }
            }

            // Fills the compact layout: document, date, price, quantity, log and discount, without
            // description, code or presentation.
            if (bXYZ) {

                TextView txtDocum = (TextView)vi.findViewById(R.id.tvDoc);
                TextView txtFecha = (TextView)vi.findViewById(R.id.tvFecha);
                TextView txtPrecio = (TextView)vi.findViewById(R.id.tvPrecio);
                TextView txtCantidad = (TextView)vi.findViewById(R.id.tvCantidad);

                TextView lbllog = (TextView)vi.findViewById(R.id.lblLog);
                TextView txtlog = (TextView)vi.findViewById(R.id.tvLog);

                TextView lbldto = (TextView)vi.findViewById(R.id.lblDto);
                TextView txtDto = (TextView)vi.findViewById(R.id.tvDto);

                //PONGO LOG
                if (oEstCli.getLog() == 0) {

                    // A log of exactly zero hides both the label and the value, so a recycled row
                    // never shows the previous item's log.
                    lbllog.setVisibility(View.GONE);
                    txtlog.setVisibility(View.GONE);
                }else {


                    lbllog.setVisibility(View.VISIBLE);
                    txtlog.setVisibility(View.VISIBLE);

                    // "%.0f" rounds to a whole number, so 12.6 is shown as "13".
                    String stemp = String .format(Locale.getDefault(),"%.0f",oEstCli.getLog());
                    txtlog.setText(stemp);
                }


                txtDocum.setText(oEstCli.getDocum());

                String fecha_temp = oEstCli.getFecha();
                // The date string is read as four year characters, two month characters and two
                // day characters, and is shown as day/month/year. A string shorter than eight
                // characters throws here, and the catch below handles it.
                String dia =  fecha_temp.substring(6,8);
                String mes =  fecha_temp.substring(4,6);
                String año =  fecha_temp.substring(0,4);
                txtFecha.setText(dia + "/" + mes + "/" + año);

                // Price and quantity use the decimal counts taken from the marker, or 0 when there
                // is none.
                txtPrecio.setText(MdShared.fFormataVer(oEstCli.getPrec(),decimales_preci));
                txtCantidad.setText(MdShared.fFormataVer(oEstCli.getCan(),decimales_canti));

                // PONGO DTO.
                if (oEstCli.getDto() == 0) {

                    // A zero discount hides both discount views. Otherwise they are made visible
                    // again, because a recycled row may have hidden them.
                    lbldto.setVisibility(View.GONE);
                    txtDto.setVisibility(View.GONE);

                }else {


                    lbldto.setVisibility(View.VISIBLE);
                    txtDto.setVisibility(View.VISIBLE);


                    if(oEstCli.getTipDto().trim().equals("%")){

                        // A "%" discount type always shows two decimals with a "(%)" prefix. Any
                        // other type shows "(I)" with the price decimals, so with "XYZ13" a
                        // discount of 5 is formatted to 3 places.
                        txtDto.setText("(%)"+ MdShared.fFormataVer(oEstCli.getDto(),2));

                    }else{

                       txtDto.setText("(I)"+ MdShared.fFormataVer(oEstCli.getDto(),decimales_preci));
                    }

                }

            }else{

                // The comodin is read again here because a recycled full-layout view skipped the
                // inflate block, which left both decimals at 0.
                String sComentario = oEstCli.getComodin().trim();

                if (sComentario.length() >= 5 && sComentario.substring(0, 3).trim().equals("XXX")){

                    decimales_canti = StringToInteger(sComentario.substring(3, 4));
                    decimales_preci = StringToInteger(sComentario.substring(4, 5));

                }


                TextView txtDescripcion = (TextView)vi.findViewById(R.id.tvdes);
                TextView txtResumida = (TextView)vi.findViewById(R.id.tvres);
                TextView txtCodigo = (TextView)vi.findViewById(R.id.tvcodigo);
                TextView txtpress = (TextView)vi.findViewById(R.id.tvprese);
                TextView txtFecha = (TextView)vi.findViewById(R.id.tvFecha);
                TextView txtPrecio = (TextView)vi.findViewById(R.id.tvPrecio);
                TextView txtCantidad = (TextView)vi.findViewById(R.id.tvCantidad);

                TextView lbllog = (TextView)vi.findViewById(R.id.lblLog);
                TextView txtlog = (TextView)vi.findViewById(R.id.tvLog);

                TextView lbldto = (TextView)vi.findViewById(R.id.lblDto);
                TextView txtDto = (TextView)vi.findViewById(R.id.tvDto);

                //PONGO LOG
                if (oEstCli.getLog() == 0) {

                    lbllog.setVisibility(View.GONE);
                    txtlog.setVisibility(View.GONE);
                }else {


                    lbllog.setVisibility(View.VISIBLE);
                    txtlog.setVisibility(View.VISIBLE);

                    String stemp = String .format(Locale.getDefault(),"%.0f",oEstCli.getLog());
                    txtlog.setText(stemp);
                }

                txtDescripcion.setText(oEstCli.getDescripcion());
                txtResumida.setText(oEstCli.getResumida());
                txtCodigo.setText(oEstCli.getArt().trim());
                // "%03d" pads the presentation to three digits, so 7 becomes "007".
                txtpress.setText(String.format(Locale.getDefault(),"%03d",oEstCli.getPre()));

                String fecha_temp = oEstCli.getFecha();
                String dia =  fecha_temp.substring(6,8);
                String mes =  fecha_temp.substring(4,6);
                String año =  fecha_temp.substring(0,4);
                txtFecha.setText(dia + "/" + mes + "/" + año);

                txtPrecio.setText(MdShared.fFormataVer(oEstCli.getPrec(),decimales_preci));
                txtCantidad.setText(MdShared.fFormataVer(oEstCli.getCan(),decimales_canti));

                // PONGO DTO.
                if (oEstCli.getDto() == 0) {

                    lbldto.setVisibility(View.GONE);
                    txtDto.setVisibility(View.GONE);

                }else {


                    lbldto.setVisibility(View.VISIBLE);
                    txtDto.setVisibility(View.VISIBLE);


                    if(oEstCli.getTipDto().trim().equals("%")){

                        txtDto.setText("(%)"+ MdShared.fFormataVer(oEstCli.getDto(),2));

                    }else{

                        txtDto.setText("(I)"+ MdShared.fFormataVer(oEstCli.getDto(),decimales_preci));
                    }

                }
            }

            return vi;

        } catch (Exception ex) {

            // Any failure, such as a short date or a null field, shows ex.toString() in a toast,
            // and the possibly half-filled row is still returned.
            Toast.makeText(activity, ex + "", Toast.LENGTH_SHORT).show();
            return vi;
        }


    }

    /**
     * Trims the text, turns commas into dots, and parses it as an int. Anything that does not
     * parse, such as "," or "a", gives 0. Each caller passes one character taken by substring.
     */
    private int StringToInteger(String vS) {

        int retorna=0;
        String sValorCampo = null;
        try {
            sValorCampo = (vS.trim().replace(",","."));
            retorna = Integer.parseInt(sValorCampo);
        } catch (NumberFormatException e1) {
        }
        return retorna;
    }


}
