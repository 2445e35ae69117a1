/*
 * Reads and writes rows of the TmpCob table through one SQLite handle passed in by the caller.
 * Each row is found either by the single index fiTmp_Ind or by a composite key of document, year,
 * series, centre, terminal, number, due number and devolution number. New rows go in through
 * GrabaTmp, whose index and group number can come from siguienteID and sigMultipleID. Amounts and
 * payment breakdowns are changed by ReGrabaTmp, ReGrabaCHK, ReGrabaCHK2 and MarcaCHK, and fiApunte
 * is stamped by GrabaPagare or GrabaApunte. Rows with fcM = '1' are the ones GrabaPagare acts on,
 * and rows sharing a nonzero fiTmpMultiple are updated together by MarcaCHK.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.MdShared;
import quaritix.beans.TmpCob;

public class GestorTmpCob 
{
	/**
	 * Handle used by every method here; this class neither opens nor closes it, so the caller
	 * keeps it open for the object's lifetime.
	 */
	private SQLiteDatabase bd;
	
	public GestorTmpCob(SQLiteDatabase _bd)
	{
		this.bd=_bd;
	}
	
	/**
	 * Deletes every row of TmpCob. Any exception is printed and swallowed, so the caller gets no
	 * signal when the rows stay in place.
	 */
	public void Acerado() throws SQLException 
	{
		try
		{
			bd.delete("TmpCob", null, null);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns one more than the largest fiTmp_Ind. On an empty table MAX yields NULL, which the
	 * cursor reads as 0, so the first id is 1; with a largest index of 41 the result is 42.
	 */
	public int siguienteID() throws SQLException 
	{
		Cursor cursor = bd.rawQuery("SELECT MAX(fiTmp_Ind) FROM TmpCob", null);
		if (cursor.moveToFirst())
		{
			int id = cursor.getInt(0);
			cursor.close();
			return(id + 1);
		}
		else return(1);
	}
	
	public TmpCob lee(String doc, int eje, String ser, int cen, int ter, float num, int vto,int tmpdevo) throws SQLException
	{
		// Only doc and ser are bound as parameters; the other key parts are formatted into the
		// SQL. Zero padding of year, terminal and due does not change the integer literal (05
		// still reads as 5). The number uses %f with six decimals and the comma is swapped for a
		// dot, so 12.5 becomes 12.500000 even under a locale that writes 12,500000. A row matches
		// only if its stored fdNum equals that value.
		String Sql = "SELECT * FROM TmpCob WHERE TmpCob.fcDoc = ? AND TmpCob.fiEje = " + String.format(Locale.getDefault(),"%04d",eje) + " AND TmpCob.fcSer = ? AND TmpCob.fiCen = " + String.format(Locale.getDefault(),"%d",cen) + " AND TmpCob.fiTer = " + String.format(Locale.getDefault(),"%02d",ter) + " AND TmpCob.fdNum = " + String.format(Locale.getDefault(),"%f",num).replace(",", ".") + " AND TmpCob.fiVto = " + String.format(Locale.getDefault(),"%02d",vto)+ " AND TmpCob.fiTmpNumDevo = " + String.format(Locale.getDefault(), "%d" ,tmpdevo);
		Cursor cursor = bd.rawQuery(Sql, new String[]{doc, ser});
        if (cursor.moveToFirst())
        {
        	// Maps result columns 0 to 32 by position, so it depends on the table's column order.
        	// leeInd and MarcaCHK use the same mapping and must change with it.
        	TmpCob TmpC= new TmpCob(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getFloat(6),cursor.getInt(7),cursor.getFloat(8),cursor.getFloat(9),cursor.getFloat(10),cursor.getString(11),cursor.getString(12),cursor.getString(13),cursor.getString(14),cursor.getFloat(15),cursor.getString(16),cursor.getString(17),cursor.getFloat(18),cursor.getString(19),cursor.getInt(20),cursor.getInt(21),cursor.getFloat(22), cursor.getFloat(23),cursor.getFloat(24),cursor.getFloat(25),cursor.getFloat(26),cursor.getFloat(27),cursor.getFloat(28), cursor.getString(29),cursor.getString(30),cursor.getInt(31),cursor.getInt(32));
        	cursor.close();
        	return TmpC;
        }
        else 
        {
        	cursor.close();
        	// Null means no row has this composite key.
        	return null;
        }  
	}
	
	/**
	 * Returns the fiApunte of the row with this index, or 0 when there is no such row. A missing
	 * row therefore looks the same as a row with no apunte assigned.
	 */
	public int leeApunte(int _tmpInd) throws SQLException
	{
		String Sql = "SELECT fiApunte FROM TmpCob WHERE TmpCob.fiTmp_Ind  = " + String.format(Locale.getDefault(),"%d",_tmpInd);
		int appID=0;
		Cursor cursor = bd.rawQuery(Sql, null);
        if (cursor.moveToFirst())
        {
        	appID= cursor.getInt(0);
        	cursor.close();
        	return appID;
        }
        else 
        {
        	cursor.close();
        	return appID;
        }  
	}
	
	public void AceraApunte(int _apunte) throws SQLException
	{
		// Resets fiApunte to 0 on every row carrying this apunte. Those rows then match
		// GrabaPagare's paid-case filter (fcM = '1' AND fiApunte = 0) again.
		String Sql = "UPDATE TmpCob SET fiApunte = " + "0"+ " WHERE fiApunte = " + _apunte   ;
		bd.execSQL(Sql);
	}
	
	public TmpCob leeInd( int ind) throws SQLException
	{
		// Same lookup and column mapping as lee, but by the single index; returns null when it is
		// absent.
		String Sql = "SELECT * FROM TmpCob WHERE TmpCob.fiTmp_Ind  = " + String.format(Locale.getDefault(),"%d",ind);
		Cursor cursor = bd.rawQuery(Sql, null);
        if (cursor.moveToFirst())
        {
        	TmpCob TmpC= new TmpCob(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getFloat(6),cursor.getInt(7),cursor.getFloat(8),cursor.getFloat(9),cursor.getFloat(10),cursor.getString(11),cursor.getString(12),cursor.getString(13),cursor.getString(14),cursor.getFloat(15),cursor.getString(16),cursor.getString(17),cursor.getFloat(18),cursor.getString(19),cursor.getInt(20),cursor.getInt(21),cursor.getFloat(22), cursor.getFloat(23),cursor.getFloat(24),cursor.getFloat(25),cursor.getFloat(26),cursor.getFloat(27),cursor.getFloat(28), cursor.getString(29),cursor.getString(30),cursor.getInt(31),cursor.getInt(32));
        	cursor.close();
        	return TmpC;
        }
        else 
        {
        	cursor.close();
        	return null;
        }  
	}
	
	/**
	 * efe, cob, pen and impPag are rounded to two decimals by %.2f. The method totals are
	 * concatenated through Float.toString, which always uses a dot, so they need no replacement.
	 * Setting fcM = '1' makes the row eligible for GrabaPagare. The six placeholders are bound in
	 * SQL order: pagare, pagVto, pagare, pagVto, strPagareNum, strPagareVto.
	 */
	public void ReGrabaCHK(int tmpInd,float pen, float cob, float efe, String pagare, String pagVto, float impPag,float tApMov,float tTarjeta,float tTalon, float tPagare,float tTransferencia,float tPicos,float tOtros,String strPagareNum,String strPagareVto,int mult) 
	{
		String Sql = "UPDATE TmpCob SET fdEfe = " +  String.format(Locale.getDefault(),"%.2f",efe).replace(",", ".")  + ", fdCob = " +  String.format(Locale.getDefault(),"%.2f",cob).replace(",", ".") +  ",fdPen = "+ String.format(Locale.getDefault(),"%.2f",pen).replace(",", ".") + ", fcM = '1'"+", fcTmpPagare = ?,fcTmpPagVto = ?,fdTmpImpPag = " + String.format(Locale.getDefault(),"%.2f",impPag).replace(",", ".")+", fcTmpPagare = ? ,"+"fcTmpPagVto = ?, "+"fdTmpAppsMovil = " + tApMov +", fdTmpTarjeta = "+tTarjeta+", fdTmpTalon = "+ tTalon +", fdTmpPagare = "+ tPagare +", fdTmpTransferencia = "+ tTransferencia +", fdTmpPicos = "+ tPicos +", fdTmpOtros = "+ tOtros +", fcTmpPagareNum = ?, fcTmpPagareVto = ?, fiTmpMultiple = "+mult + " WHERE TmpCob.fiTmp_Ind  = " + String.format(Locale.getDefault(),"%d",tmpInd);
		bd.execSQL(Sql, new Object[]{pagare, pagVto, pagare, pagVto, strPagareNum, strPagareVto});
	}
	
	/**
	 * Same update as ReGrabaCHK except that it sets fcM = '0' and fiTmpCheck = 1. Because of fcM =
	 * '0', GrabaPagare skips this row.
	 */
	public void ReGrabaCHK2(int tmpInd,float pen, float cob, float efe, String pagare, String pagVto, float impPag,float tApMov,float tTarjeta,float tTalon, float tPagare,float tTransferencia,float tPicos,float tOtros,String strPagareNum,String strPagareVto,int mult) 
	{
		String Sql = "UPDATE TmpCob SET fdEfe = " +  String.format(Locale.getDefault(),"%.2f",efe).replace(",", ".")  + ", fdCob = " +  String.format(Locale.getDefault(),"%.2f",cob).replace(",", ".") +  ",fdPen = "+ String.format(Locale.getDefault(),"%.2f",pen).replace(",", ".") + ", fcM = '0'"+", fcTmpPagare = ?,fcTmpPagVto = ?,fdTmpImpPag = " + String.format(Locale.getDefault(),"%.2f",impPag).replace(",", ".")+", fcTmpPagare = ? ,"+"fcTmpPagVto = ?, "+"fdTmpAppsMovil = " + tApMov +", fdTmpTarjeta = "+tTarjeta+", fdTmpTalon = "+ tTalon +", fdTmpPagare = "+ tPagare +", fdTmpTransferencia = "+ tTransferencia +", fdTmpPicos = "+ tPicos +", fdTmpOtros = "+ tOtros +", fcTmpPagareNum = ?, fcTmpPagareVto = ?, fiTmpCheck =  1"+", fiTmpMultiple = "+mult + " WHERE TmpCob.fiTmp_Ind  = " + String.format(Locale.getDefault(),"%d",tmpInd);
		bd.execSQL(Sql, new Object[]{pagare, pagVto, pagare, pagVto, strPagareNum, strPagareVto});
	}
	
	// Marks or clears the entry as paid, then does the same for every entry of its multiple group
	public void MarcaCHK(int tmpInd,boolean pagado) 
	{
		// multi stays 0 when this index has no row, so the group pass below is skipped as well.
		String Sql1 = "SELECT * FROM TmpCob WHERE TmpCob.fiTmp_Ind  = " + String.format(Locale.getDefault(),"%d",tmpInd);
		int multi=0;
		Cursor cursor1 = bd.rawQuery(Sql1, null);
	    if (cursor1.moveToFirst())
	    {
	    	TmpCob TmpC= new TmpCob(cursor1.getInt(0), cursor1.getString(1), cursor1.getInt(2), cursor1.getString(3), cursor1.getInt(4), cursor1.getInt(5), cursor1.getFloat(6),cursor1.getInt(7),cursor1.getFloat(8),cursor1.getFloat(9),cursor1.getFloat(10),cursor1.getString(11),cursor1.getString(12),cursor1.getString(13),cursor1.getString(14),cursor1.getFloat(15),cursor1.getString(16),cursor1.getString(17),cursor1.getFloat(18),cursor1.getString(19),cursor1.getInt(20),cursor1.getInt(21),cursor1.getFloat(22), cursor1.getFloat(23),cursor1.getFloat(24),cursor1.getFloat(25),cursor1.getFloat(26),cursor1.getFloat(27),cursor1.getFloat(28), cursor1.getString(29),cursor1.getString(30),cursor1.getInt(31),cursor1.getInt(32));
	    	
	    	float pEnt, pEfe, pCob;
	    	pEnt=cursor1.getFloat(8);
	    	pCob=cursor1.getFloat(9);
	    	pEfe=cursor1.getFloat(10);
	    	
	    	// Values are rounded to two decimals before the columns 8 and 9 values are summed for
	    	// the updates below. For example, 20.004 and 30.00 round to 20.00 and 30.00 and give
	    	// 50.00.
	    	pEnt=MdShared.Redondea(pEnt, 2);
	    	pCob=MdShared.Redondea(pCob, 2);
	    	pEfe=MdShared.Redondea(pEfe, 2);
	    	// A nonzero value here is the apunte whose TmpPagCob rows are deleted when the entry
	    	// is marked unpaid.
	    	int borraPtoApp=cursor1.getInt(21);
		    float tApMov=cursor1.getFloat(22);
	    	float tTarjeta=cursor1.getFloat(23);
	    	float tTalon=cursor1.getFloat(24);
	    	float tEfectivo=cursor1.getFloat(25);
	    	float tTransferencia=cursor1.getFloat(26);
	    	float tPicos=cursor1.getFloat(27);
	    	float tOtros=cursor1.getFloat(28);
	    	
	    	
	    	String strPagareNum=cursor1.getString(29);
	    	String strPagareVto=cursor1.getString(30);
	    	
	    	
	    	// Read before any update, so the group number survives even when the unpaid branch
	    	// writes fiTmpMultiple = 0.
	    	multi=cursor1.getInt(31);
	    	
    	    // Closed before the updates run, because the rest of the method only works from the
    	    // values copied out above.
    	    cursor1.close();
    	    
    	    // Unpaid case: zeroes fdEfe and fdCob and puts the columns 8 plus 9 sum back into
    	    // fdPen. It clears the document fields, the method totals and the group, sets fiApunte
    	    // to 0, and drops the TmpPagCob rows of the old apunte. Paid case: writes the sum into
    	    // fdEfe and fdCob, sets fdPen to 0 and writes the stored totals and group back.
    	    if(!pagado)
	    	{
	    		String Sql = "UPDATE TmpCob SET " +"  fcTmpPagare = '', fcTmpPagVto = ''"+", fdEfe = 0" + ", fdCob = 0" + ", fdPen = "+ String.format(Locale.getDefault(),"%.2f",(pCob+pEnt)).replace(",", ".") + ", fcM = '1'"+", fcTmpPagare = '', fcTmpPagVto = ''"+", fiApunte = " + "0" + " , fdTmpAppsMovil = 0 , fdTmpTarjeta = 0 , fdTmpTalon = 0 , fdTmpPagare = 0 , fdTmpTransferencia = 0 , fdTmpPicos = 0 , fdTmpOtros = 0 , fcTmpPagareNum = '', fcTmpPagareVto = '', fiTmpMultiple = 0 WHERE TmpCob.fiTmp_Ind  = " + String.format(Locale.getDefault(),"%d",tmpInd);
	    		bd.execSQL(Sql);
	    		if(borraPtoApp != 0)bd.execSQL("DELETE FROM TmpPagCob WHERE TmpPagCob.fiTPCApunte = " + borraPtoApp);
	    	}
	    	else
	    	{
	    		
	    		String Sql = "UPDATE TmpCob SET fdEfe = " +  String.format(Locale.getDefault(),"%.2f",(pCob+pEnt)).replace(",", ".")  + ", fdCob = " +  String.format(Locale.getDefault(),"%.2f",(pCob+pEnt)).replace(",", ".") +  ", fdPen = 0"+ ", fcM = '1'"+", fcTmpPagare = '',fcTmpPagVto = '', fdTmpAppsMovil = "+tApMov +", fdTmpTarjeta = "+tTarjeta+", fdTmpTalon = "+ tTalon +", fdTmpPagare = "+ tEfectivo +", fdTmpTransferencia = "+ tTransferencia +", fdTmpPicos = "+ tPicos +", fdTmpOtros = "+ tOtros +", fcTmpPagareNum = ?, fcTmpPagareVto = ?, fiTmpMultiple = "+multi + "   WHERE TmpCob.fiTmp_Ind  = " + String.format(Locale.getDefault(),"%d",tmpInd);
				bd.execSQL(Sql, new Object[]{strPagareNum, strPagareVto});
	    		
	    	}
	    } else { cursor1.close(); }
	    // The group query runs after the starting row was updated. In the unpaid case that row now
	    // has fiTmpMultiple = 0 and is not revisited. For example, with rows 3 and 4 in group 7,
	    // MarcaCHK(3, false) clears row 3 and then finds only row 4. In the paid case the starting
	    // row is rewritten again with the same values.
	    if (multi!=0)
	    {
	    	Sql1 = "SELECT * FROM TmpCob WHERE TmpCob.fiTmpMultiple  = " + multi;
			cursor1 = bd.rawQuery(Sql1, null);
		    if (cursor1.moveToFirst())
		    {
		    	do {
			    	TmpCob TmpC= new TmpCob(cursor1.getInt(0), cursor1.getString(1), cursor1.getInt(2), cursor1.getString(3), cursor1.getInt(4), cursor1.getInt(5), cursor1.getFloat(6),cursor1.getInt(7),cursor1.getFloat(8),cursor1.getFloat(9),cursor1.getFloat(10),cursor1.getString(11),cursor1.getString(12),cursor1.getString(13),cursor1.getString(14),cursor1.getFloat(15),cursor1.getString(16),cursor1.getString(17),cursor1.getFloat(18),cursor1.getString(19),cursor1.getInt(20),cursor1.getInt(21),cursor1.getFloat(22), cursor1.getFloat(23),cursor1.getFloat(24),cursor1.getFloat(25),cursor1.getFloat(26),cursor1.getFloat(27),cursor1.getFloat(28), cursor1.getString(29),cursor1.getString(30),cursor1.getInt(31),cursor1.getInt(32));
			    	int regTmpInd=cursor1.getInt(0);
			    	float pEnt, pEfe, pCob;
			    	pEnt=cursor1.getFloat(8);
			    	pCob=cursor1.getFloat(9);
			    	pEfe=cursor1.getFloat(10);
			    	
			    	pEnt=MdShared.Redondea(pEnt, 2);
			    	pCob=MdShared.Redondea(pCob, 2);
			    	pEfe=MdShared.Redondea(pEfe, 2);
			    	int borraPtoApp=cursor1.getInt(21);
				    float tApMov=cursor1.getFloat(22);
			    	float tTarjeta=cursor1.getFloat(23);
			    	float tTalon=cursor1.getFloat(24);
			    	float tEfectivo=cursor1.getFloat(25);
			    	float tTransferencia=cursor1.getFloat(26);
			    	float tPicos=cursor1.getFloat(27);
			    	float tOtros=cursor1.getFloat(28);
			    	
			    	
			    	String strPagareNum=cursor1.getString(29);
			    	String strPagareVto=cursor1.getString(30);
			    	
			    	// Each group row writes back its own group number, which equals multi because
			    	// of the WHERE filter.
			    	int rMulti=cursor1.getInt(31);
			    	
			    	if(!pagado)
			    	{
			    		String Sql = "UPDATE TmpCob SET " +"  fcTmpPagare = '', fcTmpPagVto = ''"+", fdEfe = 0" + ", fdCob = 0" + ", fdPen = "+ String.format(Locale.getDefault(),"%.2f",(pCob+pEnt)).replace(",", ".") + ", fcM = '1'"+", fcTmpPagare = '', fcTmpPagVto = ''"+", fiApunte = " + "0" + " , fdTmpAppsMovil = 0 , fdTmpTarjeta = 0 , fdTmpTalon = 0 , fdTmpPagare = 0 , fdTmpTransferencia = 0 , fdTmpPicos = 0 , fdTmpOtros = 0 , fcTmpPagareNum = '', fcTmpPagareVto = '', fiTmpMultiple = 0 WHERE TmpCob.fiTmp_Ind  = " + String.format(Locale.getDefault(),"%d",regTmpInd);
			    		bd.execSQL(Sql);
			    		// Same as the single-row case: only a nonzero apunte triggers deletion of
			    		// its TmpPagCob rows.
			    		if(borraPtoApp != 0)bd.execSQL("DELETE FROM TmpPagCob WHERE TmpPagCob.fiTPCApunte = " + borraPtoApp);
			    	}
			    	else
			    	{
			    		
			    		String Sql = "UPDATE TmpCob SET fdEfe = " +  String.format(Locale.getDefault(),"%.2f",(pCob+pEnt)).replace(",", ".")  + ", fdCob = " +  String.format(Locale.getDefault(),"%.2f",(pCob+pEnt)).replace(",", ".") +  ", fdPen = 0"+ ", fcM = '1'"+", fcTmpPagare = '',fcTmpPagVto = '', fdTmpAppsMovil = "+tApMov +", fdTmpTarjeta = "+tTarjeta+", fdTmpTalon = "+ tTalon +", fdTmpPagare = "+ tEfectivo +", fdTmpTransferencia = "+ tTransferencia +", fdTmpPicos = "+ tPicos +", fdTmpOtros = "+ tOtros +", fcTmpPagareNum = ?, fcTmpPagareVto = ?, fiTmpMultiple = "+rMulti + "   WHERE TmpCob.fiTmp_Ind  = " + String.format(Locale.getDefault(),"%d",regTmpInd);
						bd.execSQL(Sql, new Object[]{strPagareNum, strPagareVto});
			    		
			    	}
		    	} 
		    	while(cursor1.moveToNext());
			    cursor1.close();
		    	
		    }    
	    	
	    	
	    }
	    
	}
	
	/**
	 * Stamps ID as fiApunte on rows with fcM = '1', sets fdPen to 0 and clears the document
	 * fields, method totals and group. When pagado is true, only rows that still have fiApunte = 0
	 * are touched. Otherwise every fcM = '1' row is overwritten whatever its apunte, and fdEfe is
	 * also zeroed.
	 */
	public void GrabaPagare(int ID, boolean pagado)
	{   
		if(pagado)
		{	
			String Sql = "UPDATE TmpCob SET fiApunte = " + ID +",fdPen = 0, fcTmpPagare = '',fcTmpPagVto = '', fdTmpAppsMovil = 0 , fdTmpTarjeta = 0 , fdTmpTalon = 0 , fdTmpPagare = 0 , fdTmpTransferencia = 0 , fdTmpPicos = 0 , fdTmpOtros = 0 , fcTmpPagareNum = '', fcTmpPagareVto = '', fiTmpMultiple = 0 WHERE TmpCob.fcM = '1' AND TmpCob.fiApunte = 0";
			bd.execSQL(Sql);
		}else
		{
			String Sql = "UPDATE TmpCob SET fiApunte = " + ID +",fdEfe = 0,fdPen = 0, fcTmpPagare = '',fcTmpPagVto = '', fdTmpAppsMovil = 0 , fdTmpTarjeta = 0 , fdTmpTalon = 0 , fdTmpPagare = 0 , fdTmpTransferencia = 0 , fdTmpPicos = 0 , fdTmpOtros = 0 , fcTmpPagareNum = '', fcTmpPagareVto = '', fiTmpMultiple = 0  WHERE TmpCob.fcM = '1'" ;
			bd.execSQL(Sql);
		}
		
		
	}
	
	public void GrabaApunte(String doc, int eje, String ser, int cen, int ter, float num, int vto, int tmpdevo,int ID)
	{
		// Uses the same composite-key filter and number formatting as lee. Every row that matches
		// gets fiApunte = ID, so duplicate keys would all be stamped.
		String Sql = "UPDATE TmpCob SET fiApunte = " + ID +" WHERE TmpCob.fcDoc  = ?" +" AND TmpCob.fiEje = " + String.format(Locale.getDefault(),"%04d",eje) + " AND TmpCob.fcSer = ? AND TmpCob.fiCen = " + String.format(Locale.getDefault(),"%d",cen) + " AND TmpCob.fiTer = " + String.format(Locale.getDefault(),"%02d",ter) + " AND TmpCob.fdNum = " + String.format(Locale.getDefault(),"%f",num).replace(",", ".") + " AND TmpCob.fiVto = " + String.format(Locale.getDefault(),"%02d",vto)+ " AND TmpCob.fiTmpNumDevo = " + String.format(Locale.getDefault(), "%d" ,tmpdevo);
		bd.execSQL(Sql, new Object[]{doc, ser});
	}
	
	public void ReGrabaTmp(String doc, int eje, String ser, int cen, int ter, float num, int vto,float pen, float cob, float efe, String pagare, String pagVto, float impPag,int devo,float tApMov,float tTarjeta,float tTalon, float tPagare,float tTransferencia,float tPicos,float tOtros,String strPagareNum,String strPagareVto,int mult)
	{
		// Same SET part as ReGrabaCHK, but it selects the row by composite key and writes each
		// document field once. Placeholder order matters: pagare, pagVto, strPagareNum and
		// strPagareVto fill the SET part, then doc and ser fill the WHERE part.
		String Sql = "UPDATE TmpCob SET fdEfe = " +  String.format(Locale.getDefault(),"%.2f",efe).replace(",", ".")  + ", fdCob = " +  String.format(Locale.getDefault(),"%.2f",cob).replace(",", ".") +  ",fdPen = "+ String.format(Locale.getDefault(),"%.2f",pen).replace(",", ".") + ", fcM = '1'"+", fcTmpPagare = ?,fcTmpPagVto = ?,fdTmpImpPag = " + String.format(Locale.getDefault(),"%.2f",impPag).replace(",", ".")+",fdTmpAppsMovil = "+tApMov +", fdTmpTarjeta = "+tTarjeta+", fdTmpTalon = "+ tTalon +", fdTmpPagare =  "+ tPagare +", fdTmpTransferencia = "+ tTransferencia +", fdTmpPicos = "+ tPicos +", fdTmpOtros = "+ tOtros +", fcTmpPagareNum = ?, fcTmpPagareVto = ?, fiTmpMultiple = "+mult + " WHERE TmpCob.fcDoc  = ?" +" AND TmpCob.fiEje = " + String.format(Locale.getDefault(),"%04d",eje) + " AND TmpCob.fcSer = ? AND TmpCob.fiCen = " + String.format(Locale.getDefault(),"%d",cen) + " AND TmpCob.fiTer = " + String.format(Locale.getDefault(),"%02d",ter) + " AND TmpCob.fdNum = " + String.format(Locale.getDefault(),"%f",num).replace(",", ".") + " AND TmpCob.fiVto = " + String.format(Locale.getDefault(),"%02d",vto)+ " AND TmpCob.fiTmpNumDevo = " + String.format(Locale.getDefault(), "%d" ,devo);
		bd.execSQL(Sql, new Object[]{pagare, pagVto, strPagareNum, strPagareVto, doc, ser});
	}
	
	
	public void GrabaTmp(int ind,String doc, int eje, String ser, int cen, int ter, float num, int vto,float pen, float cob, float efe, String def, String fe1, String fe2, float totdoc, String pagare, String pagVto, float impPag, String tip,int devo,int apunte, String M,float tApMov,float tTarjeta,float tTalon, float tPagare,float tTransferencia,float tPicos,float tOtros,String strPagareNum,String strPagareVto,int mult) throws SQLException 
	{
		// The caller supplies the index, for example from siguienteID. The eleven placeholders
		// follow the column list: doc, ser, then def, fe1 and fe2 into fcDos, fcfec and fcFeV, and
		// M into fcM. After those come pagare, pagVto, tip, strPagareNum and strPagareVto. Passing
		// M as '1' makes the row eligible for GrabaPagare.
		String Sql = "INSERT INTO TmpCob(fiTmp_Ind, fcDoc, fiEje, fcSer, fiCen, fiTer, fdNum, fiVto, fdPen, fdCob, fdEfe,  fcDos, fcfec, fcFeV, fcM, fdTotDoc, fcTmpPagare, fcTmpPagVto, fdTmpImpPag, fcTmpTip, fiTmpNumDevo, fiApunte,fdTmpAppsMovil , fdTmpTarjeta ,fdTmpTalon , fdTmpPagare , fdTmpTransferencia , fdTmpPicos ,fdTmpOtros ,fcTmpPagareNum , fcTmpPagareVto, fiTmpMultiple ) VALUES (" + String.format(Locale.getDefault(),"%d",ind) + ",?," + String.format(Locale.getDefault(),"%04d",eje) + ",?," + String.format(Locale.getDefault(),"%d",cen) +  "," + String.format(Locale.getDefault(),"%02d",ter) +  "," + String.format(Locale.getDefault(),"%f",num).replace(",", ".") + "," + String.format(Locale.getDefault(),"%02d",vto) +"," + String.format(Locale.getDefault(),"%.2f",pen).replace(",", ".")+ "," + String.format(Locale.getDefault(),"%.2f",cob).replace(",", ".")+ "," + String.format(Locale.getDefault(),"%.2f",efe).replace(",", ".")  + ",?,?,?,?," + String.format(Locale.getDefault(),"%.2f",totdoc).replace(",", ".") +",?,?,"+String.format(Locale.getDefault(),"%.2f",impPag).replace(",", ".")+",?,"+String.format(Locale.getDefault(), "%d" ,devo) + "," +String.format(Locale.getDefault(), "%d" ,apunte)+ "," +tApMov+ ","+tTarjeta+","+ tTalon +","+ tPagare +","+ tTransferencia +","+ tPicos +","+ tOtros+",?,?, " +mult + " )";
		bd.execSQL(Sql, new Object[]{doc, ser, def, fe1, fe2, M, pagare, pagVto, tip, strPagareNum, strPagareVto});
	}
	// Falls back to the highest multiple id in Cobros when TmpCob has none
	public int sigMultipleID() throws SQLException {

		// Stays 0 if neither query yields a positive maximum, so the first group number is 1.
		int id=0;

		Cursor cur= bd.rawQuery("SELECT MAX(fiTmpMultiple) FROM TmpCob", null);

		if(cur.moveToFirst())
		{
			id=cur.getInt(0);
			// Cobros is consulted only when TmpCob's maximum is 0 or NULL. So a TmpCob maximum of
			// 5 gives 6, and an empty TmpCob with a Cobros maximum of 12 gives 13.
			if(id==0){
				Cursor curCob= bd.rawQuery("SELECT MAX(fiCobMultiple) FROM Cobros", null);
				if(curCob.moveToFirst()) {
					// A zero or negative maximum in Cobros is ignored and id stays 0.
					if(curCob.getInt(0)>0){
						id=curCob.getInt(0);
					}
				}
				curCob.close();
			}
			// The Cobros cursor is already closed at this point, so only the TmpCob cursor remains
			// open.
			cur.close();
		}

		return(id+1);
	}

}
