/*
 * Appends one row to the Auditoria table for each Graba call and stamps it with the device's
 * current date and time. Numeric arguments are written into the SQL text, while the type,
 * document, series and comment go to execSQL as bound arguments.
 */
package quaritix.bbdd;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GestorAuditoria {
	
	private SQLiteDatabase bd;
	
	public GestorAuditoria(SQLiteDatabase bd) {
		this.bd = bd;
	}
	
	public void Graba(int iCodigoEmi, String sTipo, int iCliente, int iDireccion, int iRuta, String sDocu,
			String sSerie, int iCentro, int iPropietario, float iNumero, int iOrden, float fImporte,
			String sComentario) throws SQLException {
		
     	String sFecha = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
     	Date dateActual = new Date();
     	String sHora = new SimpleDateFormat("HH:mm:ss").format(dateActual);
		
     	// Values match the column list by position only, so adding or moving a column means
     	// changing this list and the argument array in the same order. %03d pads integers, so 7
     	// becomes 007. Any comma in the %.3f number becomes a dot, so a locale that uses a decimal
     	// comma still gives a SQL literal: 12.5 prints as 12,500 and is stored as 12.500.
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
     			 "?, " + "0.0" + ", " + "0.0" +
     	         ")";
        
        bd.execSQL(sql, new Object[] {sTipo, sDocu, sSerie, sComentario});
	}
	
}
