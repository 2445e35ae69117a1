package quaritix.uti;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.DialogFragment;
import java.util.Locale;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosLin;

public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener {

    public SQLiteDatabase db;
    public General oGeneral;
    public Cliente oCliente;

    //-----Condición Vigente------------------------------------------------
    private int piOfTip;
    private int piOfApl;
    private String pcOfCla = "";
    private float pdOfPor;
    private float pdOfVal;
    private float pdOfDesRES;
    private float pdOfPreRES;
    private String pcOfTipRES = "";
    private String pcOfeMensa = "";
    private String pcOfDes = "";

    // - Datos de la linea de oferta
    private int piApl10 = 0;
    private float pdPre10 = 0.0f;

    // - Datos de la linea de precont
    private String pcPreCla = "";
    private int piPreTip;
    private float pdPrePor;
    private float pdPreVal;
    private String pcPreMensa = "";

    public interface onSubmitListener  {void setOnSubmitListener ( String NewArt, PedidosLin oPdclinNew, boolean MostrarAlerta, boolean NewFoto );}

    private void AceraOfertas(){
        this.piOfTip = 0; this.piOfApl = 0;this.pcOfCla = "";this.pdOfPor = 0.0f;this.pdOfVal = 0.0f;
        this.pdOfDesRES = 0.0f;this.pdOfPreRES = 0.0f;this.pcOfTipRES = "";this.pcOfeMensa = "";this.pcOfDes = "";
    }


    /**
     * Looks up the quantity tier of offer table fnOfeNum and stores its type in piApl10 and its
     * tier value in pdPre10. A zero quantity leaves both fields unchanged; no matching rows set
     * both to 0.
     */
    private void pLeeCanPreOfe10(float fnOfeNum, float fnCan) {
        int iApl;
        // This local hides the field of the same name, so the field is never changed here.
        float pdOfPor;

        // Returns are looked up by their size, so -5 uses the same tier as 5.
        if (fnCan < 0) fnCan = 0.0f - fnCan;
        if (fnCan != 0 ) {
            iApl = 0; pdOfPor = 0.0f;
            String c_query = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " +
                    String.format(Locale.getDefault(), "%03d", (int) fnOfeNum);
            Cursor c = db.rawQuery(c_query, null);
            if (c.moveToFirst()) {
                do {
                    iApl = c.getInt(1);
                    // Columns 2 to 11 are upper limits and 12 to 21 their values, and the first
                    // match wins. A limit of 0 is open-ended: with limits 10, 50, 0, a quantity of
                    // 30 takes column 13 and 80 takes column 14. If no limit matches, the previous
                    // value is kept. With several rows, the last row decides.
                    if (fnCan <= c.getFloat(2) || c.getFloat(2) == 0) { pdOfPor = c.getFloat(12); }
                    else if (fnCan <= c.getFloat(3) || c.getFloat(3) == 0) { pdOfPor = c.getFloat(13); }
                    else if (fnCan <= c.getFloat(4) || c.getFloat(4) == 0) { pdOfPor = c.getFloat(14); }
                    else if (fnCan <= c.getFloat(5) || c.getFloat(5) == 0) { pdOfPor = c.getFloat(15); }
                    else if (fnCan <= c.getFloat(6) || c.getFloat(6) == 0) { pdOfPor = c.getFloat(16); }
                    else if (fnCan <= c.getFloat(7) || c.getFloat(7) == 0) { pdOfPor = c.getFloat(17); }
                    else if (fnCan <= c.getFloat(8) || c.getFloat(8) == 0) { pdOfPor = c.getFloat(18); }
                    else if (fnCan <= c.getFloat(9) || c.getFloat(9) == 0) { pdOfPor = c.getFloat(19); }
                    else if (fnCan <= c.getFloat(10) || c.getFloat(10) == 0) { pdOfPor = c.getFloat(20); }
                    else if (fnCan <= c.getFloat(11) || c.getFloat(11) == 0) { pdOfPor = c.getFloat(21); }
                } while (c.moveToNext());
            }
            c.close();
            piApl10 = iApl;
            pdPre10 = pdOfPor;
        }
    }

    private void fxPrE(boolean pvActiva) {
        // Si tiene activada la gestion de los precontratos
        if (oCliente.getCliSW().substring(21, 22).trim().equals("1")) {
            // When false, the precontract fields already loaded are reused.
            if (pvActiva) {
                AceraPrE();
                LeeCondicionesPRE();
            }
            if (!pcPreCla.trim().equals("")) {
                switch (piPreTip) {
                    case 2:
                        pcPreMensa = "AxB  " + MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()).trim() + " + " + MdShared.fFormataVer(pdPrePor, oGeneral.getDeciCan()).trim();
                        break;
                    case 3: pcPreMensa = "OBSQ." + MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()).trim() + " + " + MdShared.fFormataVer(pdPrePor, oGeneral.getDeciCan()).trim();
                        break;
                    case 4: pcPreMensa = "DTO. " + MdShared.fFormataVer(pdPreVal, 2).trim() + "%";
                        break;
                    case 7:
                        // If either value is zero, the generic label is shown instead.
                        if (pdPreVal != 0 && pdPrePor != 0) pcPreMensa = "PROM. " + MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()).trim() + " + " + MdShared.fFormataVer(pdPrePor, oGeneral.getDeciCan());
                        else pcPreMensa = "PROM. A + B";
                        break;
                    case 8:
                        pcPreMensa = "IMP.DTO. " + MdShared.fFormataVer(pdPreVal, oGeneral.getDeciPre()).trim();
                        break;
                    case 9: pcPreMensa = "DTO.TABLA " + MdShared.fFormataVer(pdPreVal, 0);
                        break;
                    case 10: pcPreMensa = "DTO.TABLA " + MdShared.fFormataVer(pdPreVal, 0);
                        break;
                }
            }
        } else AceraPrE();
    }
}
