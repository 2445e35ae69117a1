/*
 * Writes the same Auditoria row as the plain audit writer. The difference is that the two last
 * columns take the given latitude and longitude instead of zero.
 */
package quaritix.bbdd;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GestorAuditoriaGPS {
	
	private final SQLiteDatabase bd;
	
	public GestorAuditoriaGPS(SQLiteDatabase bd) {
		this.bd = bd;
	}
	
	public void Graba(int iCodigoEmi, String sTipo, int iCliente, int iDireccion, int iRuta, String sDocu,
			String sSerie, int iCentro, int iPropietario, float iNumero, int iOrden, float fImporte,
			String sComentario, double dLatitud, double dLongitud) throws SQLException {
		
     	String sFecha = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
     	Date dateActual = new Date();
     	String sHora = new SimpleDateFormat("HH:mm:ss").format(dateActual);
		
     	// Values line up with the column list by position alone. Each coordinate is cast to float
     	// before %.8f, so the eight printed decimals carry only float precision, about seven
     	// significant digits in total. As with the number column, any comma becomes a dot so the
     	// literal parses whatever the default locale is.
     	String sql = "INSERT INTO Auditoria(" +
     	 			 " fiAudCodigo, fcAudCliente, fiAudDirecc, fiAudRuta," +
     	 			 " fiAudOrden, fcAudDocu, fcAudSer, fiAudCen," +
     	 			 " fiAudTer, fdAudNum, fiAudAge," +
     	 			 " fcAudFecha, fcAudHora, fdAudImp, fcAudCom," +
     	 			 " fdAudGPSLat, fdAudGPSLong" +
     	 			 ") VALUES (" +
     			 iCodigoEmi + ",?," + String.format(Locale.getDefault(),"%03d", iCliente) + "," + 
     			 String.format(Locale.getDefault(),"%03d", iDireccion) + "," + String.format(Locale.getDefault(),"%03d", iRuta) + "," +
     			 "?,?," +
     			 String.format(Locale.getDefault(),"%03d", iCentro) + "," + String.format(Locale.getDefault(),"%03d", iPropietario) + "," + 
     			 String.format(Locale.getDefault(),"%.3f", iNumero).replace(",", ".") + "," + String.format(Locale.getDefault(),"%03d", iOrden) + "," + 
     			 "'" + sFecha + "','" + sHora + "', " + "0" + "," +
     			 "?," + String.format(Locale.getDefault(),"%.8f",(float) dLatitud).replace(",", ".") + "," + 
     			                             String.format(Locale.getDefault(),"%.8f",(float) dLongitud).replace(",", ".") +
     	         ")";
        
        // The four objects fill the ? markers from left to right, so their order has to match the
        // markers in the VALUES text.
        bd.execSQL(sql, new Object[] {sTipo, sDocu, sSerie, sComentario});
	}
	
}
