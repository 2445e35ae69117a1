/*
 * Opens the SQLite database through SQLiteOpenHelper, using a file name that
 * MdShared.NombreBDTotal builds from static FrmStart values and the context. onCreate and
 * onUpgrade do nothing, so the tables must already exist in that file at version 1.
 */
package quaritix.bbdd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

import quaritix.app.FrmStart;
import quaritix.beans.MdShared;

public class GestorBD extends SQLiteOpenHelper{
	
	private final Context myContext;
	   
	public GestorBD(Context context) {
	    // The name is computed once, at construction, so the static FrmStart values must already
	    // be set.
	    super(context, MdShared.NombreBDTotal(FrmStart.cshLicencia, FrmStart.cshEmisor, FrmStart.cshEmpresa, FrmStart.cshDelegacion, context), null, 1);
	    this.myContext = context;
	}
	  
	/**
	 * Only checks whether the file can be opened and then discards the result, so this never
	 * creates or copies anything.
	 */
	public void createDataBase() throws IOException{
		checkDataBase();
	}
	
	private boolean checkDataBase(){
	    SQLiteDatabase checkDB = null;
	    
	    try{
	        String myPath = MdShared.NombreBDTotal(FrmStart.cshLicencia, FrmStart.cshEmisor, FrmStart.cshEmpresa, FrmStart.cshDelegacion, myContext);
	        // These flags do not include CREATE_IF_NECESSARY, so a missing file throws
	        // SQLiteException instead of creating an empty database. The catch turns that into
	        // false.
	        checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	    }
	    catch(SQLiteException e) {
	        // database doesn't exist yet.
	    }

	    if(checkDB != null)
	        checkDB.close();
	        
	    return checkDB != null;
	}
	
	@Override
    public void onCreate(SQLiteDatabase db) {
   	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
