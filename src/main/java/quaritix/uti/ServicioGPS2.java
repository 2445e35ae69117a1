package quaritix.uti;

import android.content.Context;

/**
 * Posición para altas/modificaciones de cliente y firmas: el mismo servicio que ServicioGPS.
 */
public class ServicioGPS2 extends ServicioGPS {

    public ServicioGPS2(Context context) {
        super(context);
    }
}
