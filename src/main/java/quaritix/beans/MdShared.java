/*
 * Static helpers for an Android app. They build folder paths under the app's external files
 * directory, in the MiBaseDeDatos tree, and build file names from a base plus zero-padded numeric
 * codes. They round and format float amounts through BigDecimal, DecimalFormat and String.format,
 * and they pad or filter text. Other helpers zip and unzip files in BUFFER_SIZE chunks, write or
 * delete a marker file, re-enable a button or layout one second later, place a toast beside a
 * view, and render a QR code into an image file. NombreBDTotal and the QR writer compose their
 * paths from RutaBD, and mHandler carries delayed work back to the thread that first loaded the
 * class.
 */
package quaritix.beans;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class MdShared {	
	/**
	 * Chunk size for the zip and unzip byte buffers and their buffered streams; it is public and
	 * not final, so changing it at runtime changes every later call.
	 */
	public static int BUFFER_SIZE = 8192;//Constantes
	public static String NAMESPACE = "urn:Tera:WSPrueba";
	public static String SOAP_ACTION = "http://urn:Tera/WSPrueba/";
	public static String cshVerTeragest="1.21.08.02";//Version de teragest
	public static String cshVersion="3.8";
	public static String API_GEOLOCALIZA="&key=YOUR_API_KEY";
	/**
	 * Returns the MiBaseDeDatos folder path with a trailing slash, without creating it;
	 * FormaPathBD and FormaPathLOGO are the variants that create it.
	 */
	static public String RutaBD(Context miContex){       
			File sdActual = miContex.getExternalFilesDir(null);
		  File sdPrueba = new File(sdActual + "/MiBaseDeDatos/");  	
		  return(sdPrueba.getAbsolutePath() + "/");          
			}
	/**
	 * mkdir creates only the last level, so Firmas is created only when MiBaseDeDatos already
	 * exists; the returned path ends with a slash either way.
	 */
	static public String RutaFirmas(Context miContex){       
		File sdActual = miContex.getExternalFilesDir(null);
	  File sdPrueba = new File(sdActual + "/MiBaseDeDatos/Firmas/");  	
	  if(!sdPrueba.exists()){ sdPrueba.mkdir(); }  
	  sdPrueba = new File(miContex.getExternalFilesDir(null) + "/MiBaseDeDatos/Firmas/");  		  
	  return(sdPrueba.getAbsolutePath() + "/");          
}	

	/**
	 * Appends each code only when it parses as an int, padded to 2, 3 and 2 digits. For example
	 * ("X","1","5","3") gives BDMOVX0100503.db, and a non-numeric Delegacion is dropped, giving
	 * BDMOVX0103.db. A null code throws inside isNumerico.
	 */
	public static String FormaNombreBD(String Base, String Empresa,String Delegacion,String Teraman){
		String C001X=Base;String C053X="BDMOV"+C001X;
			if(MdShared.isNumerico(Empresa,0)){C053X=C053X+String.format(Locale.getDefault(), "%02d",Integer.parseInt(Empresa));}
			if(MdShared.isNumerico(Delegacion,0)){C053X=C053X+String.format(Locale.getDefault(), "%03d",Integer.parseInt(Delegacion));}
			if(MdShared.isNumerico(Teraman,0)){C053X=C053X+String.format(Locale.getDefault(), "%02d",Integer.parseInt(Teraman));}
			C053X=C053X+".db";
			return(C053X);
		}
	/**
	 * Same layout as FormaNombreBD with the XXMOV prefix, so the two names differ only in their
	 * first two letters.
	 */
	public static String FormaNombreBDXX(String Base, String Empresa,String Delegacion,String Teraman){
		String C001X=Base;String C053X="XXMOV"+C001X;
			if(MdShared.isNumerico(Empresa,0)){C053X=C053X+String.format(Locale.getDefault(), "%02d",Integer.parseInt(Empresa));}
			if(MdShared.isNumerico(Delegacion,0)){C053X=C053X+String.format(Locale.getDefault(), "%03d",Integer.parseInt(Delegacion));}
			if(MdShared.isNumerico(Teraman,0)){C053X=C053X+String.format(Locale.getDefault(), "%02d",Integer.parseInt(Teraman));}
			C053X=C053X+".db";
			return(C053X);
		}
	/**
	 * Full database path: the RutaBD folder followed by the FormaNombreBD file name; the folder is
	 * not created here.
	 */
	static public String NombreBDTotal(String Base, String Empresa,String Delegacion,String Teraman,Context miContex){
		String C001X=Base;
			return(MdShared.RutaBD(miContex)+MdShared.FormaNombreBD(C001X,Empresa,Delegacion,Teraman));
		}
	/**
	 * Same code padding as FormaNombreBD but with no prefix and a lower-case .txt extension;
	 * FormaNomFICHmayu differs only by an upper-case .TXT.
	 */
	public static String FormaNomFICH(String Base, String Empresa,String Delegacion,String Teraman){
		String C001X=Base;String C053X=C001X;
			if(MdShared.isNumerico(Empresa,0)){C053X=C053X+String.format(Locale.getDefault(), "%02d",Integer.parseInt(Empresa));}
			if(MdShared.isNumerico(Delegacion,0)){C053X=C053X+String.format(Locale.getDefault(), "%03d",Integer.parseInt(Delegacion));}
			if(MdShared.isNumerico(Teraman,0)){C053X=C053X+String.format(Locale.getDefault(), "%02d",Integer.parseInt(Teraman));}
			C053X=C053X+".txt";
			return(C053X);
		}
	public static String FormaNomFICHmayu(String Base, String Empresa,String Delegacion,String Teraman){
		String C001X=Base;String C053X=C001X;
			if(MdShared.isNumerico(Empresa,0)){C053X=C053X+String.format(Locale.getDefault(), "%02d",Integer.parseInt(Empresa));}
			if(MdShared.isNumerico(Delegacion,0)){C053X=C053X+String.format(Locale.getDefault(), "%03d",Integer.parseInt(Delegacion));}
			if(MdShared.isNumerico(Teraman,0)){C053X=C053X+String.format(Locale.getDefault(), "%02d",Integer.parseInt(Teraman));}
			C053X=C053X+".TXT";
			return(C053X);
		}
	/**
	 * mkdirs creates the whole chain, including MiBaseDeDatos, before the path with a trailing
	 * slash is returned.
	 */
	public static String FormaPathIMG(Context miContext){
		File sdPrueba = new File(miContext.getExternalFilesDir(null) + "/MiBaseDeDatos/Pictures/");
		if(!sdPrueba.exists()){sdPrueba.mkdirs();}
			return(miContext.getExternalFilesDir(null) + "/MiBaseDeDatos/Pictures/");
		}
	static public String FormaPathBD(Context miContext){
		File sdPrueba = new File(miContext.getExternalFilesDir(null) + "/MiBaseDeDatos/");
		if(!sdPrueba.exists()){sdPrueba.mkdirs();}
			return(miContext.getExternalFilesDir(null) + "/MiBaseDeDatos/");}
	
	/**
	 * Returns RutaBD's folder, creating it with mkdir when it is missing; saveToInternalStorage
	 * writes the QR image here.
	 */
	static public String FormaPathLOGO(Context miContex){
		String LcPath=RutaBD(miContex); 
		File sDe = new File(LcPath);
		if(!sDe.exists()) sDe.mkdir(); 
	    return(LcPath);
       }
	
	/**
	 * External mode points at the MiBaseDeDatos folder; internal mode points at the databases
	 * folder beside the app's private files directory. A slash is always appended.
	 */
	static public String RutaCopiaPatametros(boolean bExterna,Context miContex){
		String DB_PATH_B;	 
		if(bExterna){
			DB_PATH_B = new File(miContex.getExternalFilesDir(null) + "/MiBaseDeDatos").getAbsolutePath(); 
		}else{
			DB_PATH_B =miContex.getFilesDir().getParentFile().getPath() +"/databases/";}
	    return(DB_PATH_B+'/');
       }

	/**
	 * Rounds half up at numDeci decimals from the float's decimal text, but %f always prints six
	 * decimals. For example 2.345f with 2 gives 2.35, printed as 2.350000. The replace turns a
	 * locale comma into a point; NaN or infinite input makes the BigDecimal constructor throw.
	 */
	public static String floatToString(float numero, int numDeci){
        String cantidad="";
        cantidad+=numero;
        java.math.BigDecimal bigDecimal = new java.math.BigDecimal(cantidad);
        bigDecimal = bigDecimal.setScale(numDeci,java.math.BigDecimal.ROUND_HALF_UP);
        return String.format(Locale.getDefault(), "%f",bigDecimal.floatValue()).replace(",", ".");
    }
	static public String FloatToString(float numero, int numDeci){
        String cantidad="";
        cantidad+=numero;
        java.math.BigDecimal bigDecimal = new java.math.BigDecimal(cantidad);
        bigDecimal = bigDecimal.setScale(numDeci,java.math.BigDecimal.ROUND_HALF_UP);
        return String.format(Locale.getDefault(), "%f",bigDecimal.floatValue()).replace(",", ".");
    }
	/**
	 * Null becomes empty and the text is trimmed before measuring. Shorter text is padded on the
	 * left with spaces; text already at or over the width comes back trimmed but not cut.
	 */
	public static String LPAD(String C055P,int C059P){
		String C002X="";
		if(C055P==null){C055P="";}
		C055P=C055P.trim();
		int tam=C059P-C055P.length();
		if(tam>=1){// si falta tamaño se rellena por la izquierda
			for(int C040I=0;C040I < tam;C040I++){// construyo  blancos
				C002X=C002X+" ";
			}
			C002X=C002X+C055P;
		}else{C002X=C055P;}
		return C002X;
	}
	/**
	 * Cuts to at most C059P characters, then trims, so the result can be shorter than C059P. For
	 * example ("ABCDEF ",4) gives ABCD.
	 */
	static public String LoteBD(String C052X,int C059P){
		if(C052X.length()>C059P){
			C052X = C052X.substring( 0,C059P);
			}//Cortar si mayor
			return (C052X.trim());
			}

	/**
	 * Mirror of LPAD: trimmed text is padded with spaces on the right, and longer text is not cut.
	 */
	public static String RPAD(String C055P,int C059P){
		String C002X="";
		if(C055P==null){C055P="";}
		C055P=C055P.trim();
		int tam=C059P-C055P.length();
		if(tam>=1){// si falta tamaño se rellena por la derecha
			for(int C040I=0;C040I < tam;C040I++){// construyo  blancos
				C002X=C002X+" ";
			}
			C002X=C055P+C002X;
		}else{C002X=C055P;}
		return C002X;
	}
	/**
	 * The sign is dropped by taking the absolute value first. Only case 2 is left-justified into
	 * 14 characters with trailing spaces. The decimal separator follows the default locale, so
	 * -3.456f with 2 gives "3.46" padded to 14 under a locale that uses a point.
	 */
	public static String DASENV1(float nNum1, int nDeci){
		String LcSal;
		if(nNum1<0){
			nNum1=Math.abs(nNum1);
		}
		switch (nDeci){
		case 1: // Igualar la anchura a 1 digito deciamles
			LcSal= String.format(Locale.getDefault(), "%.1f",nNum1);
		 break;
		case 2: // igualar la anchura a 2 digitos decimale
  		    LcSal= String.format(Locale.getDefault(), "%-14.2f",nNum1);
		break;
		case 3: // igualar la anchura a 3 decimaales
		    LcSal= String.format(Locale.getDefault(), "%.3f",nNum1);
		break;
		case 4: // igualar la anchura a 4 decimaales
		    LcSal= String.format(Locale.getDefault(), "%.4f",nNum1);
		break;
		case 5: // igualar la anchura a 5 decimaales
		    LcSal= String.format(Locale.getDefault(), "%.5f",nNum1);
		break;
		default: // igualar la anchura a 2 digitos decimaales
		    LcSal= String.format(Locale.getDefault(), "%.2f",nNum1);
		break;			
		}
		return(LcSal);
    }
	/**
	 * Values beyond plus or minus 9999999999 are replaced by 0 before formatting, so at most ten
	 * integer digits come out.
	 */
	public static String DASENV(float nNum1, int nDeci){
		String LcSal="";
		DecimalFormat myFormatter; 
		double Numdou=nNum1;
		if (Numdou>9999999999.0){nNum1=0;}// error si es mayor
		if (Numdou<-9999999999.0){nNum1=0;}// error si es menor
		// Each pattern keeps at least as many integer digits as its zeros before the point. Any
		// nDeci not listed, including 2 and negatives, uses two decimals.
		switch (nDeci){
			case 0: // Igualar la anchura a 1 digito Entero
		  	    LcSal= "0000000000000";
		    break;
			case 1: // Igualar a 1 digito decimal
		  	    LcSal= "00000000000.0";
		    break;
			default:// 2 digitos decimaales
		  	    LcSal= "0000000000.00";
			break;
			case 3: // igualar la anchura a 3 decimaales
		  	    LcSal= "000000000.000";
			break;
			case 4: // igualar la anchura a 4 decimaales
		  	    LcSal= "00000000.0000";
			break;
			case 5: // igualar la anchura a 5 decimaales
		  	    LcSal= "0000000.00000";
			break;
			case 6: // igualar la anchura a 6 decimaales
		  	    LcSal= "000000.000000";
			break;
			case 7: // igualar la anchura a 7 decimaales
		  	    LcSal= "00000.0000000";
			break;
			case 8: // igualar la anchura a 8 decimaales
		  	    LcSal= "0000.00000000";
			break;
			case 9: // igualar la anchura a 9 decimaales
		  	    LcSal= "000.000000000";
			break;
			case 10: // igualar la anchura a 10 decimaales
		  	    LcSal= "00.0000000000";
			break;
			
		}
		// DecimalFormat adds a minus for negatives and uses the default locale's separator. 12.5f
		// with 2 becomes 0000000012.50, and the plus sign below makes it +0000000012.50; zero also
		// gets a plus.
		myFormatter = new DecimalFormat(LcSal);
		LcSal=myFormatter.format(nNum1);
		if(nNum1>=0){LcSal="+"+LcSal;}// si es positivo se pone signo +
		return(LcSal);		
	}
	/**
	 * Commas become points first, so "1,5" counts as numeric for cpTipo other than 0, while cpTipo
	 * 0 needs a plain int. Blank text ends up false because parsing the trimmed empty string
	 * fails; null throws.
	 */
	static public boolean isNumerico(String C059X,int cpTipo){
		C059X=C059X.replace(",", ".");
		if(C059X.trim()==""){
			return false;
		}else{
			try{
				if(cpTipo==0){
					Integer.parseInt(C059X.trim());                 
				}else{
					Float.parseFloat(C059X.trim());                 
				}
				return true;
			}catch(NumberFormatException excepcion){
				return false;
			}			
		}

	}
	
	/**
	 * Uses grouping separators with a fixed count of decimals; separators and rounding follow
	 * DecimalFormat defaults for the current locale. For example 1234.5f with 2 gives 1,234.50
	 * under an English locale. Unlisted nDeci values print no decimals.
	 */
	static public String fFormataVer(float nFloat,int nDeci){
		String LcSal="";
		DecimalFormat myFormatter; 
		switch (nDeci){
			case 0: // sin decimales
		  	    myFormatter = new DecimalFormat("###,##0");  
		  	    LcSal = myFormatter.format(nFloat);
		    break;
			case 1: // igualar la anchura a 1 digito deciamles
		  	    myFormatter = new DecimalFormat("###,##0.0");  
		  	    LcSal = myFormatter.format(nFloat);
		    break;
			case 2: // igualar la anchura a 2 digitos decimale
		  	    myFormatter = new DecimalFormat("###,##0.00");  
		  	    LcSal = myFormatter.format(nFloat);		    
		    break;
			case 3: // igualar la anchura a 3 digitos deciamles
		  	    myFormatter = new DecimalFormat("###,##0.000");  
		  	    LcSal = myFormatter.format(nFloat);		    
		    break;
			case 4: // igualar la anchura a 4 digitos deciamles
		  	    myFormatter = new DecimalFormat("###,##0.0000");  
		  	    LcSal = myFormatter.format(nFloat);		    
		    break;
			case 5: // igualar la anchura a 5 digitos deciamles
		  	    myFormatter = new DecimalFormat("###,##0.00000");  
		  	    LcSal = myFormatter.format(nFloat);		    
		    break;
			case 6: // igualar la anchura a 6 digitos deciamles
		  	    myFormatter = new DecimalFormat("###,##0.000000");  
		  	    LcSal = myFormatter.format(nFloat);		    
		    break;
			case 7: // igualar la anchura a 7 digitos deciamles
		  	    myFormatter = new DecimalFormat("###,##0.0000000");  
		  	    LcSal = myFormatter.format(nFloat);		    
		    break;
			case 8: // igualar la anchura a 8 digitos deciamles
		  	    myFormatter = new DecimalFormat("###,##0.00000000");  
		  	    LcSal = myFormatter.format(nFloat);		    
		    break;
			case 9: // igualar la anchura a 9 digitos deciamles
				myFormatter = new DecimalFormat("###,##0.000000000");  
				LcSal = myFormatter.format(nFloat);		    
		    break;
			case 10: // igualar la anchura a 10 digitos deciamles
		  	    myFormatter = new DecimalFormat("###,##0.0000000000");  
		  	    LcSal = myFormatter.format(nFloat);		    
		    break;
		default: // sin decimales
  	    myFormatter = new DecimalFormat("###,##0");  
  	    LcSal = myFormatter.format(nFloat);		    
}		
		return(LcSal);
	}
	/**
	 * The result comes from the US-symbol formatter, which keeps at most four decimals with no
	 * grouping and rounds half even. For example 1.23456f becomes "1.2346" and then the float
	 * 1.2346.
	 */
	static public float Das(float nNum1){
		String LcSal=String.format(Locale.getDefault(), "%.2f",nNum1);
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		otherSymbols.setDecimalSeparator('.');
		DecimalFormat df = new DecimalFormat("####.####",otherSymbols);
		LcSal = df.format(nNum1);
		return(Float.parseFloat(LcSal));
    }
	/**
	 * Building the BigDecimal from the float's text rounds the value as printed: 2.675f gives
	 * "2.675" and rounds half up to 2.68, where its exact binary value would round to 2.67.
	 */
	static public float Redondea(float nNum1, int nDeci){
        String cantidad="";
        cantidad+=nNum1;
        java.math.BigDecimal bigDecimal = new java.math.BigDecimal(cantidad);
        bigDecimal = bigDecimal.setScale(nDeci,java.math.BigDecimal.ROUND_HALF_UP);
        return(bigDecimal.floatValue());
    }
	/**
	 * Unlike Redondea, each operand uses the float's exact binary value. 2.675f is really
	 * 2.67499995..., so it rounds to 2.67 before the add. SumaFloat below repeats this exactly.
	 */
	static public float Sumafloat(float numA,float numb){
		BigDecimal bgA  = new BigDecimal(numA);
		BigDecimal bgB  = new BigDecimal(numb);
		bgA = bgA.setScale(2,BigDecimal.ROUND_HALF_UP);
		bgB = bgB.setScale(2,BigDecimal.ROUND_HALF_UP);
		BigDecimal result = bgA.add(bgB);
		return(result.floatValue());
	}
	static public float SumaFloat(float numA,float numb){
		BigDecimal bgA  = new BigDecimal(numA);
		BigDecimal bgB  = new BigDecimal(numb);
		bgA = bgA.setScale(2,BigDecimal.ROUND_HALF_UP);
		bgB = bgB.setScale(2,BigDecimal.ROUND_HALF_UP);
		BigDecimal result = bgA.add(bgB);
		return(result.floatValue());
	}

	/**
	 * Scales by 10^nDec, rounds half up, and scales back, so 3.14159f with 2 gives 314.159, then
	 * 314, then 3.14. Math.round on a float returns an int, so the result holds only while
	 * nNum*10^nDec fits in an int.
	 */
	public static float Redondear(float nNum, int nDec){
		long ten = (long) Math.pow(10, nDec);
		return (float)Math.round(nNum*ten)/ten;// (redondeo+punto 2  dec)/ redondeo
	}
	/**
	 * Runs one ping and blocks the calling thread until it exits; exit code 0 means true, and any
	 * exception gives false.
	 */
	public static Boolean isOnlineNet(){

        Process p;
        try {
            p = Runtime.getRuntime().exec("ping -c 1 www.google.es");
            int val = p.waitFor();
            return (val == 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }
/**
 * A comma marks the decimal part, so every point is first removed as a thousands mark: "1.234,5"
 * becomes 1234.5, while "1.234" with no comma parses as 1.234. Unparsable text returns 0; null
 * throws, because only NumberFormatException is caught.
 */
public static float StringToFloat(String nTexto){
		try {
			if(nTexto.indexOf(",")!= -1){nTexto=nTexto.replace(".", "");}
			nTexto=nTexto.trim();
			nTexto=nTexto.replace(",", ".");
			return(Float.parseFloat(nTexto));
		} catch(NumberFormatException e) {
			return(0);
		}
	}	
	/**
	 * Builds nVeces NUL characters and replaces each with cOrigen, so ("ab",3) gives ababab and 0
	 * gives an empty string; a negative count throws.
	 */
	public static String Repite(String cOrigen,int nVeces){
	   return new String(new char[nVeces]).replace("\0", cOrigen);
	}	

	/**
	 * The no-argument Handler binds to the Looper of whichever thread first loads this class, and
	 * throws if that thread has none. The re-enable runnables therefore run on that thread.
	 */
	final static Handler mHandler = new Handler();
	
	/**
	 * Only re-enables; the caller disables the button first. A background thread sleeps one second
	 * and then posts createRunnable to mHandler, because the view must be changed on its own
	 * thread.
	 */
	public static void DormirBoton(final Button boton)
    {
	    new Thread() {
	        @Override
	        public void run() {
	            try {
	                Thread.sleep(1000);// espero en milisegundos     
	            } catch (Exception e) {
	                e.printStackTrace();
	            }

	            // Desbloqueamos el hilo            
	            mHandler.post(createRunnable(boton));
	        }
	    }.start();
    }
    public static Runnable createRunnable(final Button boton) {
        return new Runnable() {
            public void run() {

            	boton.setEnabled(true);
            }
        };
    }	
	/**
	 * Same delay as DormirBoton; setEnabled on the layout changes the layout's own flag, not its
	 * children's.
	 */
	public static void DormirLinearLayout(final LinearLayout Linea)
    {
	    new Thread() {
	        @Override
	        public void run() {
	            try {
	                Thread.sleep(1000);// espero en milisegundos     
	            } catch (Exception e) {
	                e.printStackTrace();
	            }

	            // Desbloqueamos el hilo            
	            mHandler.post(createLRunnable(Linea));
	        }
	    }.start();
    }
    public static Runnable createLRunnable(final LinearLayout Linea) {
        return new Runnable() {
            public void run() {

            	Linea.setEnabled(true);
            }
        };
    }   
    // Comprimir varios ficheros en un ZIP
 public static void zip (String _files[], String _zipFile) throws IOException {
    BufferedInputStream origin = null;
    ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
      new FileOutputStream(_zipFile)));
    try {
        byte data[] = new byte[BUFFER_SIZE];
        // Each entry is named by the text after the last slash, so two inputs with the same file
        // name in different folders collide, and ZipOutputStream rejects the duplicate name.
        for (int i = 0; i < _files.length; i++) {

            FileInputStream fi = new FileInputStream(_files[i]);
            origin = new BufferedInputStream(fi, BUFFER_SIZE);
            try {
                ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;
                // Copies in BUFFER_SIZE chunks; the inner finally closes each input even when
                // writing fails, and the outer finally always closes the archive.
                while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                    out.write(data, 0, count);
                }
            } finally{
                origin.close();
            }
        }
    } finally{
        out.close();

    }
}
 // Descomprimir un fichero zip
 public static boolean unzip(String _zipFile, String _targetLocation) throws IOException {

     //create target location folder if not exist
     byte[] buffer = new byte[BUFFER_SIZE];
     // Adding the slash first lets the target be joined directly to each entry name below.
     try{
         if (!_targetLocation.endsWith("/")) {
             _targetLocation += "/";
         }
         File f = new File(_targetLocation);
         if(!f.isDirectory()) {
             f.mkdirs();
         }
         // The canonical base is what every entry is compared against, so paths using .. or links
         // are judged after they are resolved.
         String basePath = f.getCanonicalPath();
         ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(_zipFile), BUFFER_SIZE));
         ZipEntry ze = null;
         try {
             while ((ze = zin.getNextEntry()) != null) {

                 String path = _targetLocation + ze.getName();
                 File unzipFile = new File(path);
                 String unzipPath = unzipFile.getCanonicalPath();
                 // An entry resolving outside the target, such as ../x.txt into /a/b, which
                 // resolves to /a/x.txt, aborts extraction. Files written before it stay on disk.
                 if (!unzipPath.equals(basePath) && !unzipPath.startsWith(basePath + File.separator)) {
                     throw new IOException("Entrada de zip fuera del destino: " + ze.getName());
                 }

                 if (ze.isDirectory()) {
                     if(!unzipFile.isDirectory()) {
                         unzipFile.mkdirs();
                     }
                 } else {

                     File dir = unzipFile.getParentFile();
                     if(dir!= null && !dir.isDirectory()) {
                         dir.mkdirs();
                     }
                     // An existing file is overwritten, not appended to.
                     FileOutputStream out = new FileOutputStream(unzipFile, false);
                     BufferedOutputStream fout = new BufferedOutputStream(out, BUFFER_SIZE);
                     try {
                         int n;
                         while ((n = zin.read(buffer, 0, BUFFER_SIZE)) != -1) {
                             fout.write(buffer, 0, n);

                         }
                         zin.closeEntry();
                         
                     }finally{
                         fout.flush();
                         fout.close();
                     }
                 }

             }
         }finally{
             zin.close();
         }

     }catch(Exception e){// si no el mensaje
    	 Log.e("Error", "Unzip exception", e);
         return(false);
     }

     return(true);
  }
 
/**
 * Creates usbyawork.txt holding a single byte only when it is absent; the path depends only on the
 * context. MiBaseDeDatos must already exist, or opening the stream throws.
 */
public static void GrabarFicheroSemaforoVentas(String db,String jk, String lkj,
		String vbmn, Context miContex) throws IOException {

		String C001X=new File(miContex.getExternalFilesDir(null) + "/MiBaseDeDatos/").getAbsolutePath() + 
		"/usbyawork.txt";	
		if(! new File(C001X).exists()){ 
			OutputStream out = new FileOutputStream(C001X);
			try { out.write(1); } finally { out.close(); }	
		}
	} 
/**
 * Removes the same marker file when present; the result of delete is not checked.
 */
public static void BorrarFicheroSemaforoVentas(String db,String jk, String lkj,
		String vbmn, Context miContex){
	
	String C001X=new File(miContex.getExternalFilesDir(null) + "/MiBaseDeDatos/").getAbsolutePath() + 
	"/usbyawork.txt";	
	File sd_backup = new File(C001X);
	if(sd_backup.exists()){
		sd_backup.delete(); 
	}
}
/**
 * Espera un número determinado de segundos de una forma no intrusiva
 *
 * @param secs Número de segundos de espera
 */
public void esperarXsegundos(int secs){

    // Blocks the calling thread; a negative count makes Thread.sleep throw, and secs*1000
    // overflows int beyond about 2147483 seconds.
    try {
        Thread.sleep(secs * 1000);
    } catch (InterruptedException e) {
        // Restore the interrupted status
		Thread.currentThread().interrupt();
    }
}
/**
 * The BigDecimal helpers build each operand from the float's text, so 0.1f times 0.2f is computed
 * as exactly 0.02 before the final float conversion. NaN or infinite input makes the constructor
 * throw.
 */
public static float bMultiplica(float Loa, float Lob) {
	BigDecimal LoaB = new BigDecimal(String.valueOf(Loa));
	BigDecimal LobB = new BigDecimal(String.valueOf(Lob));
	LoaB = LoaB.multiply(LobB);
	return LoaB.floatValue();
}

public static float bResta(float Loa, float Lob) {
	BigDecimal LoaB = new BigDecimal(String.valueOf(Loa));
	BigDecimal LobB = new BigDecimal(String.valueOf(Lob));
	LoaB = LoaB.subtract(LobB);
	return LoaB.floatValue();
}

/**
 * Returns Lob percent of Loa, for example 200f and 15f giving 30. Dividing by 100 always ends, so
 * no MathContext is needed here.
 */
public static float bPorcen(float Loa, float Lob) {
	BigDecimal LoaB = new BigDecimal(String.valueOf(Loa));
	BigDecimal LobB = new BigDecimal(String.valueOf(Lob));
	LobB = LobB.divide(new BigDecimal("100"));
	LoaB = LoaB.multiply(LobB);
	return LoaB.floatValue();
}

public static float bSuma(float Loa, float Lob) {
	BigDecimal LoaB = new BigDecimal(String.valueOf(Loa));
	BigDecimal LobB = new BigDecimal(String.valueOf(Lob));
	LoaB = LoaB.add(LobB);
	return LoaB.floatValue();
}

/**
 * The quotient is taken to 16 significant digits, so 1/3 gives 0.33333334f and an exact quotient
 * such as a division by 100 is unchanged. A zero divisor throws ArithmeticException.
 */
public static float bDivision(float Loa, float Lob) {
	BigDecimal LoaB = new BigDecimal(String.valueOf(Loa));
	BigDecimal LobB = new BigDecimal(String.valueOf(Lob));
	LoaB = LoaB.divide(LobB, MathContext.DECIMAL64);
	return LoaB.floatValue();
}

/**
 * The quotient is rounded half up to nDeci decimals, so 10f by 3f with 2 gives 3.33; a zero
 * divisor throws ArithmeticException.
 */
public static float bDivisionD(float Loa, float Lob, int nDeci) {
	BigDecimal LoaB = new BigDecimal(String.valueOf(Loa));
	BigDecimal LobB = new BigDecimal(String.valueOf(Lob));
	LoaB = LoaB.divide(LobB,nDeci,RoundingMode.HALF_UP);
	return LoaB.floatValue();
}
/**
 * The comma-to-point swap makes "1,5" fail as an int, so it returns 0 like any other unparsable
 * text; null throws.
 */
public static int StringToInteger(String nTexto){
	try {
		nTexto=nTexto.trim();	
		nTexto=nTexto.replace(",", ".");
		return(Integer.parseInt(nTexto));
	} catch(NumberFormatException e) {
		return(0);
		}		
	}
/**
 * A null Boolean throws when unboxed.
 */
public static String fxLOGSTR(Boolean lCgtLig){
	if(lCgtLig){return("1");}else{return("0");}
	}
/**
 * Only the exact lower-case text true, after trimming, gives "1".
 */
public static String fxLOGSTR2(String lCgtLig){
	if(lCgtLig.trim().equals("true")){return("1");}else{return("0");}
	}
/**
 * Creates MiBaseDeDatos when missing and returns a File for AuditoriaWS.TXT whether or not it
 * exists, so callers must check exists() themselves. Null comes back only if an exception is
 * raised before the File is built.
 */
public static File ExisteFicheroPDA(Activity MiActivi){
    File PDAAudi = null;
    try {
    	    File sdPruebaF = new File(MiActivi.getExternalFilesDir(null) + "/MiBaseDeDatos/");  
    		if(!sdPruebaF.exists()) { System.out.println("creando directorio: " + "MiBaseDeDatos"); sdPruebaF.mkdirs(); }
    		  PDAAudi = new File(sdPruebaF, "AuditoriaWS.TXT");
    		  PDAAudi.exists();
    }catch (Exception e) {}
    return(PDAAudi);
    }
 /**
  * First pass: characters with code 165 or 209 become N, and all others are copied as they are.
  */
 public static String Filtro(String C150W){
		String C002X="";
		for(int C040I= 0;C040I < C150W.length(); C040I++) {
	         char c  = C150W.charAt(C040I);
		      if( c== 165 || c== 209){
		    	     C002X=C002X+"N"; 
		         }else{
		        	 C002X=C002X+C150W.substring( C040I, C040I+1);
		         }
		}
		C150W=C002X;C002X="";int C003T=0;
		String C040TX,C053X="";
		// Second pass: each character is tested against the fixed literals in order, and each
		// match overwrites C053X, so the last match wins. An apostrophe ends as a point, not a
		// dash. Characters that trim to empty, such as spaces, find no match and are copied
		// unchanged.
		while (C003T<C150W.length()){// sustituyo caracteres especiales
			C040TX=C150W.substring( C003T, C003T+1);
			C053X="";
			if(C040TX.trim().equals("\u00ef\u00bf\u00bd") || C040TX.trim().equals("\u00ef\u00bf\u00bd")){C053X="c";}
			if(C040TX.trim().equals("'") || C040TX.trim().equals("\u00ef\u00bf\u00bd")){C053X="-";}
			if(C040TX.trim().equals("\u00ef\u00bf\u00bd") || C040TX.trim().equals("\u00ef\u00bf\u00bd")){C053X="N";}
			if(C040TX.trim().equals("\u00ef\u00bf\u00bd") || C040TX.trim().equals("\u00ef\u00bf\u00bd")){C053X="a";}
			if(C040TX.trim().equals("\u00ef\u00bf\u00bd") || C040TX.trim().equals("\u00ef\u00bf\u00bd")){C053X="e";}
			if(C040TX.trim().equals("\u00ef\u00bf\u00bd") || C040TX.trim().equals("\u00ef\u00bf\u00bd")){C053X="i";}
			if(C040TX.trim().equals("\u00ef\u00bf\u00bd") || C040TX.trim().equals("\u00ef\u00bf\u00bd")){C053X="o";}
			if(C040TX.trim().equals("\u00ef\u00bf\u00bd") || C040TX.trim().equals("\u00ef\u00bf\u00bd")){C053X="u";}
			if(C040TX.trim().equals("\u00ef\u00bf\u00bd") || C040TX.trim().equals("\u00ef\u00bf\u00bd")){C053X="A";}
			if(C040TX.trim().equals("\u00ef\u00bf\u00bd") || C040TX.trim().equals("\u00ef\u00bf\u00bd")){C053X="E";}
			if(C040TX.trim().equals("\u00ef\u00bf\u00bd") || C040TX.trim().equals("\u00ef\u00bf\u00bd")){C053X="I";}
			if(C040TX.trim().equals("\u00ef\u00bf\u00bd") || C040TX.trim().equals("\u00ef\u00bf\u00bd")){C053X="O";}
			if(C040TX.trim().equals("\u00ef\u00bf\u00bd") || C040TX.trim().equals("\u00ef\u00bf\u00bd")){C053X="U";}
			if(C040TX.trim().equals("\u00ef\u00bf\u00bd")){C053X="a";}
			if(C040TX.trim().equals("'")){C053X=".";}
			if(!C053X.trim().equals("")){

				C002X=C002X+C053X;
			}else{
				C002X=C002X+C150W.substring(C003T,C003T+1);
			}
			C003T=C003T+1;
		}				
		return(C002X);
	}
 /**
  * Returns false and shows nothing for empty text. Otherwise it shows a short toast centred on the
  * view, placed below the view when its top is nearer the screen top than an estimated toast
  * height of 48dp.
  */
 public static boolean showCheatSheet(View v, CharSequence text) {
     if (TextUtils.isEmpty(text)) {
         return false;
     }

     final int[] screenPos = new int[2]; // origin is device display
     final Rect displayFrame = new Rect(); // includes decorations (e.g. status bar)
     v.getLocationOnScreen(screenPos);
     v.getWindowVisibleDisplayFrame(displayFrame);

     final Context context = v.getContext();
     final int viewWidth = v.getWidth();
     final int viewHeight = v.getHeight();
     final int viewCenterX = screenPos[0] + viewWidth / 2;
     final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
     // At density 2 this is 96 pixels; a view whose top sits at y=60 is then too high for the
     // toast above it, so it goes below.
     final int estimatedToastHeight = (int) (48 * context.getResources().getDisplayMetrics().density);

     Toast cheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);
     boolean showBelow = screenPos[1] < estimatedToastHeight;
     if (showBelow) {
         // Show below
         // Offsets are after decorations (e.g. status bar) are factored in
         cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                 viewCenterX - screenWidth / 2,
                 screenPos[1] - displayFrame.top + viewHeight);
     } else {
         // Show above
         // Offsets are after decorations (e.g. status bar) are factored in
         cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                 viewCenterX - screenWidth / 2,
                 screenPos[1] - displayFrame.top - estimatedToastHeight);
     }
     cheatSheet.show();
     return true;
 }
 
 /**
  * Encodes the message into a 200 by 200 QR matrix and copies each module into a bitmap as black
  * or white. It then saves the bitmap; encoding or saving errors are only printed, and nothing is
  * returned.
  */
 public static void QRCodeButton(String Mensaje,Activity MiActivi){ 
	 com.google.zxing.qrcode.QRCodeWriter eWriter = new com.google.zxing.qrcode.QRCodeWriter();
	     try {

	         com.google.zxing.common.BitMatrix Matix = eWriter.encode(Mensaje, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
	         android.graphics.Bitmap bitMap1 = android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.RGB_565);
	         for (int ix = 0; ix < 200; ix++) {
	             for (int iy = 0; iy < 200; iy++) {
	                 bitMap1.setPixel(ix, iy, Matix.get(ix, iy) ? Color.BLACK : Color.WHITE);
	             }
	         }
	          saveToInternalStorage(bitMap1,MiActivi);
	         
	     } catch (Exception ex) {
	         ex.printStackTrace();
	     } 
	 }
 /**
  * Writes PNG data at quality 100, which PNG ignores, to QRTBAI.bmp in the FormaPathLOGO folder,
  * replacing any earlier file. The path is returned even if writing failed.
  */
 private static String  saveToInternalStorage(Bitmap bitmapImage,Activity MiActivi){ 
	 ContextWrapper cw = new ContextWrapper(MiActivi);
	 String C002NOMBW=FormaPathLOGO(MiActivi)+"QRTBAI.bmp";
	 File mypath = new File(C002NOMBW);
	 FileOutputStream fos = null;
	 try {        
		 fos = new FileOutputStream(mypath);   // Use the compress method on the BitMap object to write image to the OutputStream
		 bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos); 
	 } catch (Exception e) {
	     e.printStackTrace();
	 } finally {
	     try {
	         if (fos != null) {
	             fos.close();
	         }
	     } catch (IOException ex) {
	         ex.printStackTrace();
	}}     
	 return mypath.getAbsolutePath();
	 }
 /**
  * 24-hour time in the default time zone; getFechaActual returns the date as day/month/four-digit
  * year.
  */
 public static String getHoraActual(){
	    Date ahora = new Date();
	    SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss");
	    return formateador.format(ahora);
	 }
 public static String getFechaActual(){
    return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
 }	
 /**
  * Divides by 10^nDeci, so 12345 with 2 gives 123.45; a zero or negative nDeci leaves the number
  * unchanged.
  */
 private static float MeterDeci(float nNumero,int nDeci){

	    float nTtra = 1;
        for (int nInt=1;nInt<(nDeci+1);nInt++){
          nTtra = nTtra*10;
        }
        if(nTtra!=0){nNumero=nNumero/nTtra;}
      return(nNumero);
      }
 /**
  * Truncates toward zero rather than rounding: (2, 3.789f) gives 378.9, then 378, then 3.78, and
  * (1, -2.57f) gives -2.5. The int cast means num*10^decim must fit in an int, and decim of 10 or
  * more overflows con.
  */
 public static float Trunca(int decim,float num)
 { // Ejemplo: Trunca(4,1111.5555555)
	    float nTrun=0;

	    if (decim==0){
	      nTrun=(int)num;
	    }else{

	      int con=1;
	    	    for (int i=0;i<decim;i++)
	    	          con=con*10;
	    	    float cona=con;
	    	    cona=(int)(num*cona);
	    	    nTrun=cona/con;

	    	    }
	       return(nTrun);
	}
 
}
