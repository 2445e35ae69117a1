package quaritix.uti;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Selector de fecha. Se abre en los "year", "month" (0-11) y "day" de los argumentos y entrega la
 * fecha elegida al OnDateSetListener dado con setCallBack.
 */
public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener ondateSet;

    public void setCallBack(DatePickerDialog.OnDateSetListener ondate) {
        ondateSet = ondate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int piAno = args.getInt("year");
        int piMes = args.getInt("month");
        int piDia = args.getInt("day");
        return new DatePickerDialog(getActivity(), ondateSet, piAno, piMes, piDia);
    }
}
