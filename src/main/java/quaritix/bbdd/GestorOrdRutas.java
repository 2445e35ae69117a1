/*
 * Keeps the per-client rows of table ORDRUT, keyed by route, order, client code, DE and, in the
 * daily variants, weekday, and mostly edits their fcOrdSwVis flag string. Each Marca method except
 * the two MarcaEnviado ones reads each matching row's flag string, rewrites one character in a
 * StringBuilder (index 0 in MarcaVisita*, 1 in MarcaCobro*, 2 in MarcaIncidencia*) and writes it
 * back with an UPDATE matched on the old string. The daily variants also stamp fcOrdFecha and
 * fiOrdAge. MarcaEnviado and MarcaEnviado2 overwrite the whole string with a fixed value, empty
 * fcOrdFecha and zero fiOrdAge, and DiaGestionado then sees those rows as having no date. The
 * remaining methods look up the order, the route or the full row for a client.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.MdShared;
import quaritix.beans.OrdRutas;

//##################################################################################################
public class GestorOrdRutas {

	//**************************************************************************************************
	private SQLiteDatabase bd;

	//**************************************************************************************************
	/*Constructor*/
	public GestorOrdRutas(SQLiteDatabase bd)
	{
		// Keeps the caller's open database; every method below queries and writes through it, and
		// none of them opens or closes it.
		this.bd=bd;
	}

	//**************************************************************************************************
	public void MarcaVisita(int pRuta, int pOrden, String pCodCli, int pDE) throws SQLException
	{
		String campo, vCampo, registro;
		StringBuilder vRegistro;
		Cursor c;
		
		// This default is never written: with no matching row, the loop and its UPDATE never run.
		vCampo="0000000";
		
		// A route of 0 selects every row of the client and DE, whatever its route and order; any
		// other value narrows the match to that route and order. DE is padded to three digits,
		// e.g. 7 becomes 007.
		if(pRuta == 0)
			registro="SELECT fcOrdSwVis FROM ORDRUT " 
				    +"  WHERE ORDRUT.fcOrdCli = ?"
				    +"  AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE);
		
		else
			registro="SELECT fcOrdSwVis FROM ORDRUT " 
				    +"  WHERE ORDRUT.fiOrdRuta = "+String.format(Locale.getDefault(), "%d", pRuta) 
				    +"  AND ORDRUT.fiOrdOrden = "+String.format(Locale.getDefault(), "%d", pOrden)
				    +"  AND ORDRUT.fcOrdCli = ?"
				    +"  AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE);
		
		// Only the client code is bound as a parameter; route, order and DE are inlined as
		// numbers.
		c=bd.rawQuery(registro,new String[]{String.valueOf(pCodCli)});
		while(c.moveToNext())
		{
			vCampo=c.getString(0);
			vRegistro=new StringBuilder(vCampo);
			// Sets the first character to 1 and keeps the rest, e.g. 0000000 becomes 1000000; on
			// an empty string the replace just yields 1.
			vRegistro.replace(0, 1, "1");
			// The UPDATE repeats the SELECT's filter, so it reaches the same rows the cursor
			// returned.
			if(pRuta == 0)
				campo="UPDATE ORDRUT SET fcOrdSwVis = '"+vRegistro+"' "  
					 +" WHERE ORDRUT.fcOrdCli = ?"
				     +"  AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE)
				     +"  AND ORDRUT.fcOrdSwVis = ?";
			
			else
				campo="UPDATE ORDRUT SET fcOrdSwVis = '"+vRegistro+"' " 
					 +" WHERE ORDRUT.fiOrdRuta = "+String.format(Locale.getDefault(), "%d", pRuta) 
					 +"   AND ORDRUT.fiOrdOrden = "+String.format(Locale.getDefault(), "%d", pOrden)
					 +"   AND ORDRUT.fcOrdCli = ?"
					 +"  AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE)
					 +"  AND ORDRUT.fcOrdSwVis = ?";
			
			// Each pass's UPDATE targets only the rows for the client and DE that still hold
			// the flag string just read.
			bd.execSQL(campo, new Object[]{String.valueOf(pCodCli), vCampo});
		}
		c.close();
	}


	//**************************************************************************************************
	public void MarcaVisitaDiaria(int pRuta, int pOrden, String pCodCli, int pDE, String pFecha, int pAge, int pDiaSem) throws SQLException
	{
		String campo, vCampo, registro;
		StringBuilder vRegistro;
		Cursor c;
		
		vCampo="0000000";
		
		// Same filter as MarcaVisita, plus the weekday compared as text, e.g. 3 becomes '3'.
		if(pRuta == 0)
			registro="SELECT fcOrdSwVis FROM ORDRUT " 
				    +"  WHERE ORDRUT.fcOrdCli = ?"
				    +"  AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE)
					  +"  AND ORDRUT.fcOrdDiaSem = '"+String.format(Locale.getDefault(), "%d", pDiaSem)+"'";
		
		else
			registro="SELECT fcOrdSwVis FROM ORDRUT " 
				    +"  WHERE ORDRUT.fiOrdRuta = "+String.format(Locale.getDefault(), "%d", pRuta) 
				    +"  AND ORDRUT.fiOrdOrden = "+String.format(Locale.getDefault(), "%d", pOrden)
				    +"  AND ORDRUT.fcOrdCli = ?"
				    +"  AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE)
					  +"  AND ORDRUT.fcOrdDiaSem = '"+String.format(Locale.getDefault(), "%d", pDiaSem)+"'";
		
		c=bd.rawQuery(registro,new String[]{String.valueOf(pCodCli)});
		while(c.moveToNext())
		{
			vCampo=c.getString(0);
			vRegistro=new StringBuilder(vCampo);
			// Same change as MarcaVisita, first character to 1; the UPDATE also writes pFecha into
			// fcOrdFecha and pAge into fiOrdAge.
			vRegistro.replace(0, 1, "1");
			if(pRuta == 0)
			  campo="UPDATE ORDRUT SET fcOrdSwVis = '"+vRegistro+"', fcOrdFecha = ?, fiOrdAge = "+String.format(Locale.getDefault(), "%d", pAge)
				     +"  WHERE ORDRUT.fcOrdCli = ?"
				     +"  AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE)
					   +"   AND ORDRUT.fcOrdDiaSem = '"+String.format(Locale.getDefault(), "%d", pDiaSem)+"'"
					   +"  AND ORDRUT.fcOrdSwVis = ?";
			
			else
				campo="UPDATE ORDRUT SET fcOrdSwVis = '"+vRegistro+"', fcOrdFecha = ?, fiOrdAge = "+String.format(Locale.getDefault(), "%d", pAge)
					 +" WHERE ORDRUT.fiOrdRuta = "+String.format(Locale.getDefault(), "%d", pRuta) 
					 +"   AND ORDRUT.fiOrdOrden = "+String.format(Locale.getDefault(), "%d", pOrden)
					 +"   AND ORDRUT.fcOrdCli = ?"
					 +"  AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE)
					  +"   AND ORDRUT.fcOrdDiaSem = '"+String.format(Locale.getDefault(), "%d", pDiaSem)+"'"
					  +"  AND ORDRUT.fcOrdSwVis = ?";

			// Bind order follows the placeholders: fcOrdFecha comes before fcOrdCli, so pFecha
			// must come first, and the flag string just read last.
			bd.execSQL(campo, new Object[]{String.valueOf(pFecha), String.valueOf(pCodCli), vCampo});
		}
		c.close();
	}

	//**************************************************************************************************
	public void MarcaCobro(String pCodCli, int pDE, boolean pCobrado) throws SQLException
	{
		String campo, vCampo, registro;
		StringBuilder vRegistro;
		Cursor c;

		// Unlike MarcaVisita there is no route or order filter, so every row of the client and DE
		// is read.
		registro="SELECT fcOrdSwVis FROM ORDRUT " 
			    +"  WHERE ORDRUT.fcOrdCli = ?"
			    +"  AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE);
		
		c=bd.rawQuery(registro,new String[]{String.valueOf(pCodCli)});
		if(c.moveToFirst())
		{
			do{
				vCampo=c.getString(0);
				vRegistro=new StringBuilder(vCampo);

				// Sets the second character to 1 or 0 from pCobrado, e.g. 1000000 with true
				// becomes 1100000. An empty string makes replace throw
				// StringIndexOutOfBoundsException, because index 1 lies past its end.
				if(pCobrado) vRegistro.replace(1, 2, "1");
				else vRegistro.replace(1, 2, "0");
				campo="UPDATE ORDRUT SET fcOrdSwVis = '"+vRegistro+"' "  
					 +"WHERE ORDRUT.fcOrdCli = ? "
					 +"AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE)
					 +" AND ORDRUT.fcOrdSwVis = ?";
				// Each pass's UPDATE targets only the rows for the client and DE that still hold
				// the flag string just read.
				bd.execSQL(campo, new Object[]{String.valueOf(pCodCli), vCampo});
			}while(c.moveToNext());
		}
		c.close();
	}
	
	//**************************************************************************************************
	public void MarcaCobroDiaria(String pCodCli, int pDE, boolean pCobrado, String pFecha, int pAge, int pDiaSem) throws SQLException
	{
		String campo, vCampo, registro;
		StringBuilder vRegistro;
		Cursor c;

		// Same as MarcaCobro with the weekday added to the filter; the UPDATE also stamps pFecha
		// and pAge.
		registro="SELECT fcOrdSwVis FROM ORDRUT " 
			    +"  WHERE ORDRUT.fcOrdCli = ?"
			    +"  AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE)
					+"  AND ORDRUT.fcOrdDiaSem = '"+String.format(Locale.getDefault(), "%d", pDiaSem)+"'";
		
		c=bd.rawQuery(registro,new String[]{String.valueOf(pCodCli)});
		if(c.moveToFirst())
		{
			do{
				vCampo=c.getString(0);
				vRegistro=new StringBuilder(vCampo);

				if(pCobrado) vRegistro.replace(1, 2, "1");
				else vRegistro.replace(1, 2, "0");
				campo="UPDATE ORDRUT SET fcOrdSwVis = '"+vRegistro+"', fcOrdFecha = ?, fiOrdAge = "+String.format(Locale.getDefault(), "%d", pAge)
					 +" WHERE ORDRUT.fcOrdCli = ? "
					 +" AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE)
					   +"  AND ORDRUT.fcOrdDiaSem = '"+String.format(Locale.getDefault(), "%d", pDiaSem)+"'"
					   +"  AND ORDRUT.fcOrdSwVis = ?";
				// pFecha binds first because the fcOrdFecha placeholder comes before the client
				// one.
				bd.execSQL(campo, new Object[]{String.valueOf(pFecha), String.valueOf(pCodCli), vCampo});
			}while(c.moveToNext());
		}
		c.close();
	}

	//**************************************************************************************************
	public void MarcaIncidencia(int pRuta, int pOrden, String pCodCli, int pDE) throws SQLException
	{
		String campo, vCampo, registro;
		StringBuilder vRegistro;
		Cursor c;
		
		vCampo="0000000";
		
		if(pRuta == 0)
			registro="SELECT fcOrdSwVis FROM ORDRUT " 
				    +"  WHERE ORDRUT.fcOrdCli = ?"
				   +"  AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE);
		
		else
			registro="SELECT fcOrdSwVis FROM ORDRUT " 
				    +"  WHERE ORDRUT.fiOrdRuta = "+String.format(Locale.getDefault(), "%d", pRuta) 
				    +"  AND ORDRUT.fiOrdOrden = "+String.format(Locale.getDefault(), "%d", pOrden)
				    +"  AND ORDRUT.fcOrdCli = ?"
				    +"  AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE);
		
		c=bd.rawQuery(registro,new String[]{String.valueOf(pCodCli)});
		while(c.moveToNext())
		{
			vCampo=c.getString(0);
			vRegistro=new StringBuilder(vCampo);
			// Sets the third character to 1, e.g. 1100000 becomes 1110000. Strings shorter than
			// two characters make replace throw.
			vRegistro.replace(2, 3, "1");
			if(pRuta == 0)
			   campo="UPDATE ORDRUT SET fcOrdSwVis = '"+vRegistro+"' "  
				     +" WHERE ORDRUT.fcOrdCli = ?"
				     +"  AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE)
				     +"  AND ORDRUT.fcOrdSwVis = ?";
			
			else
			   campo="UPDATE ORDRUT SET fcOrdSwVis = '"+vRegistro+"' " 
				 	  +" WHERE ORDRUT.fiOrdRuta = "+String.format(Locale.getDefault(), "%d", pRuta) 
				 	  +"   AND ORDRUT.fiOrdOrden = "+String.format(Locale.getDefault(), "%d", pOrden)
				 	  +"   AND ORDRUT.fcOrdCli = ?"
				 	  +"  AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE)
				 	  +"  AND ORDRUT.fcOrdSwVis = ?";
			    
			bd.execSQL(campo, new Object[]{String.valueOf(pCodCli), vCampo});
		}
		c.close();
	}

	//**************************************************************************************************
	public void MarcaIncidenciaDiaria(int pRuta, int pOrden, String pCodCli, int pDE, String pFecha, int pAge, int pDiaSem) throws SQLException
	{
		String campo, vCampo, registro;
		StringBuilder vRegistro;
		Cursor c;
		
		vCampo="0000000";
		
		if(pRuta == 0)
			registro="SELECT fcOrdSwVis FROM ORDRUT " 
				    +"  WHERE ORDRUT.fcOrdCli = ?"
				    +"  AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE)
					  +"  AND ORDRUT.fcOrdDiaSem = '"+String.format(Locale.getDefault(), "%d", pDiaSem)+"'";
		
		else
			registro="SELECT fcOrdSwVis FROM ORDRUT " 
				    +"  WHERE ORDRUT.fiOrdRuta = "+String.format(Locale.getDefault(), "%d", pRuta) 
				    +"  AND ORDRUT.fiOrdOrden = "+String.format(Locale.getDefault(), "%d", pOrden)
				    +"  AND ORDRUT.fcOrdCli = ?"
				    +"  AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE)
					  +"  AND ORDRUT.fcOrdDiaSem = '"+String.format(Locale.getDefault(), "%d", pDiaSem)+"'";
		
		c=bd.rawQuery(registro,new String[]{String.valueOf(pCodCli)});
		while(c.moveToNext())
		{
			vCampo=c.getString(0);
			vRegistro=new StringBuilder(vCampo);
			// Third character to 1 as in MarcaIncidencia, plus the fcOrdFecha and fiOrdAge stamp;
			// binding order is date, client, old flag string.
			vRegistro.replace(2, 3, "1");
			if(pRuta == 0)
			   campo="UPDATE ORDRUT SET fcOrdSwVis = '"+vRegistro+"', fcOrdFecha = ?, fiOrdAge = "+String.format(Locale.getDefault(), "%d", pAge)
				     +"  WHERE ORDRUT.fcOrdCli = ?"
				     +"  AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE)
					   +"  AND ORDRUT.fcOrdDiaSem = '"+String.format(Locale.getDefault(), "%d", pDiaSem)+"'"
					   +"  AND ORDRUT.fcOrdSwVis = ?";
			
			else
		     campo="UPDATE ORDRUT SET fcOrdSwVis = '"+vRegistro+"', fcOrdFecha = ?, fiOrdAge = "+String.format(Locale.getDefault(), "%d", pAge)
				 	  +"  WHERE ORDRUT.fiOrdRuta = "+String.format(Locale.getDefault(), "%d", pRuta) 
				 	  +"   AND ORDRUT.fiOrdOrden = "+String.format(Locale.getDefault(), "%d", pOrden)
				 	  +"   AND ORDRUT.fcOrdCli = ?"
				 	  +"  AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE)
					    +"  AND ORDRUT.fcOrdDiaSem = '"+String.format(Locale.getDefault(), "%d", pDiaSem)+"'"
					    +"  AND ORDRUT.fcOrdSwVis = ?";
			    
			bd.execSQL(campo, new Object[]{String.valueOf(pFecha), String.valueOf(pCodCli), vCampo});
		}
		c.close();
	}

	//**************************************************************************************************
	public void MarcaEnviado(String pCodCli, int pDE, int pDiaSem) throws SQLException
	{
		String campo, vCampo, registro;
		Cursor c;
		Boolean hay=false;
		
		vCampo="0000000";
		
		// The SELECT only decides whether any row exists for client, DE and weekday; the value it
		// reads does not affect what is written.
		registro="SELECT fcOrdSwVis FROM ORDRUT " 
			    +"  WHERE ORDRUT.fcOrdCli = ?"
			    +"  AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE)
				+"  AND ORDRUT.fcOrdDiaSem = '"+String.format(Locale.getDefault(), "%d", pDiaSem)+"'";
		
		c=bd.rawQuery(registro,new String[]{String.valueOf(pCodCli)});
		if(c.moveToFirst())
		{
			hay=true;
			vCampo=c.getString(0);
		}
		c.close();
		if(hay){
			// Every matching row gets this fixed ten-character string whatever it held, so earlier
			// flag changes are dropped. fcOrdFecha is emptied and fiOrdAge set to 0, which makes
			// these rows count as dateless in DiaGestionado.
			vCampo="0000100000";
			  campo="UPDATE ORDRUT SET fcOrdSwVis = '"+vCampo+"', fcOrdFecha = '', fiOrdAge = "+String.format(Locale.getDefault(), "%d", 0)
				     +"  WHERE ORDRUT.fcOrdCli = ?"
				     +"  AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE)
					   +"  AND ORDRUT.fcOrdDiaSem = '"+String.format(Locale.getDefault(), "%d", pDiaSem)+"'";
			bd.execSQL(campo, new Object[]{String.valueOf(pCodCli)});
		}
	}

	//**************************************************************************************************
	public void MarcaEnviado2(String pCodCli, int pDE) throws SQLException
	{
		String campo, vCampo, registro;
		Cursor c;
		Boolean hay=false;
		
		vCampo="0000000";
		
		// Same reset as MarcaEnviado, but across all weekdays of the client and DE.
		registro="SELECT fcOrdSwVis FROM ORDRUT " 
			    +"  WHERE ORDRUT.fcOrdCli = ?"
			    +"  AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE);
		
		c=bd.rawQuery(registro,new String[]{String.valueOf(pCodCli)});
		if(c.moveToFirst())
		{
			hay=true;
			vCampo=c.getString(0);
		}
		c.close();
		if(hay){
			vCampo="0000100000"; 
			  campo="UPDATE ORDRUT SET fcOrdSwVis = '"+vCampo+"', fcOrdFecha = '', fiOrdAge = "+String.format(Locale.getDefault(), "%d", 0)
				     +"  WHERE ORDRUT.fcOrdCli = ?"
				     +"  AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE);
			bd.execSQL(campo, new Object[]{String.valueOf(pCodCli)});
		}
	}

	//**************************************************************************************************
	public int OrdenVisita(int pRuta, String pCodCli, int pDE)throws SQLException
	{
		int orden=0;
		String registro="SELECT fiOrdOrden FROM ORDRUT "   
	                   +"  WHERE ORDRUT.fiOrdRuta = "+String.format(Locale.getDefault(), "%d", pRuta)
	                   +"  AND ORDRUT.fcOrdCli = ?"
	                   +"  AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE);
		Cursor c=bd.rawQuery(registro,new String[]{String.valueOf(pCodCli)});
		
		// When several rows match, the loop keeps the last one's fiOrdOrden; with no match the
		// method returns 0.
		if(c.moveToFirst())
		{
			do{
				orden=c.getInt(0);
			}while(c.moveToNext());
		}
		
		c.close();
	    
		return orden;
		
	}
	
	//**************************************************************************************************
	public int OrdenVisitaDiaria(int pRuta, String pCodCli, int pDE, int pDiaSem)throws SQLException
	{
		int orden=0;
		// Same as OrdenVisita with the weekday added; %01d gives the same text as %d.
		String registro="SELECT fiOrdOrden FROM ORDRUT "   
	                  +"  WHERE ORDRUT.fiOrdRuta = "+String.format(Locale.getDefault(), "%d", pRuta)
	                  +"  AND ORDRUT.fcOrdCli = ?"
	                  +"  AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE)
									  +"  AND ORDRUT.fcOrdDiaSem = '"+String.format(Locale.getDefault(), "%01d", pDiaSem)+"' ";
	
		Cursor c=bd.rawQuery(registro,new String[]{String.valueOf(pCodCli)});
		
		if(c.moveToFirst())
		{
			do{
				orden=c.getInt(0);
			}while(c.moveToNext());
		}
		
		c.close();
	    
		return orden;
		
	}

	//**************************************************************************************************
	public boolean DiaGestionado(int pDiaSem) throws SQLException{
		
		boolean gestionado=false;
		String consulta;
		String fecha="";

		// Reads every row for the weekday, with no client filter.
		consulta="SELECT ORDRUT.fcOrdFecha FROM ORDRUT WHERE "
				  +"ORDRUT.fcOrdDiaSem = '"+String.format(Locale.getDefault(), "%d", pDiaSem)+"'";
	
		Cursor c=bd.rawQuery(consulta,null);

		if(c.moveToFirst())	
		{
			do{
				// After a non-blank date is found, later rows are not read. The result is true if
				// any row's trimmed fcOrdFecha is non-empty, and false if none is or no row
				// matches.
				if (!gestionado) {
					fecha=c.getString(0).trim();
					if(!fecha.equals("")){
						gestionado=true;
					}
				}
			}while(c.moveToNext());
		}
		c.close();
		return gestionado;
	}

	//**************************************************************************************************
	public int RutaDiaria(String pCodCli, int pDE, int pDiaSem)throws SQLException
	{
		int ruta=0;
		String consulta="SELECT fiOrdRuta FROM ORDRUT WHERE       ORDRUT.fcOrdCli = ?"
	                  +"  AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(), "%03d", pDE)
									  +"  AND ORDRUT.fcOrdDiaSem = '"+String.format(Locale.getDefault(), "%d", pDiaSem)+"'";
		Cursor c=bd.rawQuery(consulta,new String[]{String.valueOf(pCodCli)});
		// Returns the route of the last matching row, or 0 when none matches.
		if(c.moveToFirst())
		{
			do{
				ruta=c.getInt(0);
			}while(c.moveToNext());
		}
		c.close();
	    
		return ruta;	
	}

	/**
	 * Returns the first row for the client, DE and route as an OrdRutas, or null if there is none.
	 * OrdRut names the same table as ORDRUT, since SQLite table names ignore case. The client code
	 * goes through MdShared.LPAD with width 10 before binding, and DE is inlined unpadded. The
	 * twelve columns are read by position, so the constructor arguments follow the table's column
	 * order.
	 */
	public OrdRutas Frecuencia(String codCli,int de, int ruta)
	{
		OrdRutas orden;
		String consulta="Select * From OrdRut where fcOrdCli = ? and fiOrdDE = "+de+" and fiOrdRuta = "+ruta;
		Cursor c=bd.rawQuery(consulta,new String[]{String.valueOf(MdShared.LPAD(codCli,10))});
		if(c.moveToFirst())
		{
			orden=new OrdRutas(c.getInt(0),
					c.getInt(1),
					c.getInt(2),
					c.getString(3),
					c.getInt(4),
					c.getString(5),
					c.getString(6),
					c.getString(7),
					c.getString(8),
					c.getString(9),
					c.getString(10),
					c.getInt(11));

			// The cursor is closed on both the found and the not-found path before returning.
			c.close();
			return orden;
		}
		else
		{
			c.close();
			return null;
		}
	}
}
