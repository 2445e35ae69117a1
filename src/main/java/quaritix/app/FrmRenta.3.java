package quaritix.app;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import quaritix.beans.General;
import quaritix.beans.TabRenta;

public class FrmRenta extends Activity {
    private Button btnSalir;            private String  pcDocReco;
    private boolean plSWFR;
    private String pcProvNota;
    private TabRenta oTabRenta;
    private General oGeneral;

    // Looks up the value of the first bracket whose limit covers the amount (a zero limit counts as open);
    // the sign of the amount is kept on the result.
    private float CalMaxRenta (float vlImpRent)
    {   boolean vlNeg = (vlImpRent < 0);
        float vlMRen  = 0;
        // The magnitude is compared, so -150 is looked up as 150.
        float vlImp   = (vlNeg ? 0 - vlImpRent : vlImpRent);

        // Limits are tried in order and the first match wins, so they must ascend; a zero limit
        // stops the search at that bracket.
        if (vlImp <= oTabRenta.getdHasta1() || oTabRenta.getdHasta1() == 0) vlMRen = oTabRenta.getdValor1();
        else
        if (vlImp <= oTabRenta.getdHasta2() || oTabRenta.getdHasta2() == 0) vlMRen = oTabRenta.getdValor2();
        else
        if (vlImp <= oTabRenta.getdHasta3() || oTabRenta.getdHasta3() == 0) vlMRen = oTabRenta.getdValor3();
        else
        if (vlImp <= oTabRenta.getdHasta4() || oTabRenta.getdHasta4() == 0) vlMRen = oTabRenta.getdValor4();
        else
            if (vlImp <= oTabRenta.getdHasta5() || oTabRenta.getdHasta5() == 0) vlMRen = oTabRenta.getdValor5();
        else
        if (vlImp <= oTabRenta.getdHasta6() || oTabRenta.getdHasta6() == 0) vlMRen = oTabRenta.getdValor6();
        else
            if (vlImp <= oTabRenta.getdHasta7() || oTabRenta.getdHasta7() == 0) vlMRen = oTabRenta.getdValor7();
        else
            if (vlImp <= oTabRenta.getdHasta8() || oTabRenta.getdHasta8() == 0) vlMRen = oTabRenta.getdValor8();
        else
            if (vlImp <= oTabRenta.getdHasta9() || oTabRenta.getdHasta9() == 0) vlMRen = oTabRenta.getdValor9();
        else
            if (vlImp <= oTabRenta.getdHasta10() || oTabRenta.getdHasta10() == 0) vlMRen = oTabRenta.getdValor10();
        else
            vlMRen = 0;
      // An amount above all ten nonzero limits yields 0.
      return (vlNeg ? 0 - vlMRen : vlMRen);
    }

    private void Eventos()
    { btnSalir.setOnClickListener (new View.OnClickListener() {
           @Override
           public void onClick (View v) {  FrmRenta.this.finish(); }
       });
     }

    /**
     * Does nothing when pcDocReco trims to "1". getFun needs at least 7 characters and getPlus at
     * least 8, or substring throws.
     */
    private void CalcularPie ()
    { if (!pcDocReco.trim().equals("1"))
    {   if (oGeneral.getFun().substring(6,7).equals("1") &&
            pcProvNota.trim().equals("")                 && !plSWFR) fxCOfe();
        if (oGeneral.getPlus().substring(7,8).trim().equals("1") && !plSWFR) { fxCPrE(); fxPxE(); }
        // Sorting runs whenever pcDocReco is not "1", even when plSWFR skipped both calculations.
        fxOrdena();
        fxOrdenaT();
    }
    }

}
