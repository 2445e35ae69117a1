package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import quaritix.app.FrmInfoArt;
import quaritix.app.R;
import quaritix.beans.DepoCli;
import quaritix.beans.MdShared;

/**
 * Adaptador para el listado de depósitos de clientes (items con imagen, artículo, cantidades y fianza).
 */
public class DepoCliAdapter extends BaseAdapter {
    /** Activity contenedora para obtener el inflater. */
    protected Activity activity;
    /** Lista de elementos de depósito a mostrar. */
    protected ArrayList<DepoCli> items;

    /**
     * Crea el adaptador para los depósitos de cliente.
     *
     * @param activity Activity actual.
     * @param items    Lista de objetos DepoCli a pintar.
     */
    public DepoCliAdapter(Activity activity, ArrayList<DepoCli> items) {
        // The list is stored as passed, not copied; every accessor below reads it by position, so
        // positions must stay below its size.
        this.activity = activity;
        this.items = items;
    }

    /** Devuelve el tamaño de la lista. */
    @Override
    public int getCount() {
        return items.size();
    }

    /** Devuelve el elemento en la posición indicada. */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /** Devuelve el identificador interno del depósito. */
    @Override
    public long getItemId(int position) {
        return items.get(position).get_id();
    }

    /** Devuelve el código de cliente del item en una posición. */
    public String getCli(int posicion) {
        return items.get(posicion).getcCli();
    }

    /** Devuelve el DE del item en una posición. */
    public int getDE(int posicion) {
        return items.get(posicion).getiDE();
    }

    /** Devuelve el código de artículo del item en una posición. */
    public String getArt(int posicion) {
        return items.get(posicion).getcArt();
    }

    /** Devuelve la presentación del item en una posición. */
    public int getPress(int posicion) {
        return items.get(posicion).getiPress();
    }

    /** Devuelve la descripción del item en una posición. */
    public String getDescripcion(int posicion) {
        return items.get(posicion).getcNom();
    }

    /** Indica si el depósito está regularizado. */
    public int getRegularizado(int posicion) {
        return items.get(posicion).getiRegularizado();
    }

    /** Devuelve la cantidad actual del depósito. */
    public float getCantidad(int posicion) {
        return items.get(posicion).getdCan();
    }

    /** Devuelve la cantidad anterior del depósito. */
    public float getCantidadAnt(int posicion) {
        return items.get(posicion).getdCanAnt();
    }

    /**
     * Devuelve la vista formateada para el depósito en la posición indicada.
     * Adjunta imagen (o placeholder), artículo, presentación y cantidades/fianza.
     */
    @Override
    public View getView(int posicion, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Rows are recycled, so a reused view keeps its old texts, background, listener and image.
        // Everything below must be set on every call, in both branches.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_depocli, null);
        }
        // Final so the click listener below reads the item of this binding.
        final DepoCli item = items.get(posicion);
        ImageButton ibImagen = (ImageButton)vi.findViewById(R.id.imagen);
        TextView tvNombre = (TextView)vi.findViewById(R.id.tvtexto);
        TextView tvCodigo = (TextView)vi.findViewById(R.id.tvCodigo);
        TextView tvPresen = (TextView)vi.findViewById(R.id.tvprese);
        TextView tvCant   = (TextView)vi.findViewById(R.id.tvInfo);
        Button   btnInfo  = (Button) vi.findViewById(R.id.btninfo);
        LinearLayout layout=(LinearLayout)vi.findViewById(R.id.lyElemento);
        tvNombre.setText(item.getcNom());
        tvCodigo.setText(item.getcArt().trim());
        // The presentation is padded to three digits, e.g. 7 shows as 007.
        tvPresen.setText(String.format(Locale.getDefault(),"%03d",item.getiPress()));
        String cantidad="";
        // With both quantity and deposit at zero the text stays empty. With only a deposit it
        // begins with a space.
        if (item.getdCan()!=0) cantidad="Cantidad : "+ MdShared.fFormataVer(item.getdCan(),item.getiDeciCan());
        if (item.getdFia()!=0) cantidad=cantidad+" Fianza : "+MdShared.fFormataVer(item.getdFia(),item.getiDeciPre());

        // Regularised rows replace the whole text: the current quantity always shows, even at
        // zero, then the deposit if non-zero, then the previous quantity from getdCanAnt.
        if (item.getiRegularizado()==1) {
            layout.setBackgroundResource(R.drawable.degradado_azulclaro);
            cantidad="Regularizada : "+ MdShared.fFormataVer(item.getdCan(),item.getiDeciCan());
            if (item.getdFia()!=0) cantidad=cantidad+" Fianza : "+MdShared.fFormataVer(item.getdFia(),item.getiDeciPre());
            cantidad=cantidad+" Cantidad : "+MdShared.fFormataVer(item.getdCanAnt(),item.getiDeciCan());
        } else {
            layout.setBackgroundResource(R.drawable.degradado_verdeclaro);
            cantidad="";
            if (item.getdCan()!=0) cantidad="Cantidad : "+ MdShared.fFormataVer(item.getdCan(),item.getiDeciCan());
            if (item.getdFia()!=0) cantidad=cantidad+" Fianza : "+MdShared.fFormataVer(item.getdFia(),item.getiDeciPre());
        }
        tvCant.setText(cantidad);
        // A new listener is set on every bind so a recycled row opens the article it now shows.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), FrmInfoArt.class);
                Bundle params = new Bundle();
                // The article code is sent untrimmed, unlike the trimmed text shown in tvCodigo.
                String cod = item.getcArt();
                Integer presen=item.getiPress();
                params.putString("ARTICULOS", cod);
                params.putInt("Presentacion",presen);
                intent.putExtras(params);
                activity.startActivity(intent);
            }
        });

        String ruta = MdShared.FormaPathIMG(vi.getContext());
        // A null image name falls back to no.jpg. The name is appended directly to ruta, so ruta
        // has to end with a separator.
        String foto = item.getImagen() == null ? "no.jpg" : item.getImagen().trim();

        File imagenFile = new File(ruta + foto);
        if (imagenFile.exists()) {
            // Size in megabytes: 1,048,576 bytes gives 1.0, which is over the 0.9 limit (about
            // 943,718 bytes), so the placeholder shows without decoding.
            float tamArch=imagenFile.length()/1024f/1024f;
            if (tamArch>0.9){
                //"La imagen pesa mucho"
                ibImagen.setImageResource(R.drawable.no);
            } else {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Decodes at half width and half height, a quarter of the pixels, e.g. 800x600
                // becomes 400x300.
                opts.inSampleSize = 2;
                Bitmap myBitmap = BitmapFactory.decodeFile(imagenFile.getAbsolutePath(), opts);
                ibImagen.setImageBitmap(myBitmap);
            }
        } else {
            //"No existe la imagen";
            ibImagen.setImageResource(R.drawable.no);
        }
        return vi;
    }
}
