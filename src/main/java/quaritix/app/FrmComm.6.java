package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.CheckBox;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import quaritix.WeService.WSEnviaFichero;
import quaritix.beans.MdShared;

public class FrmComm extends Activity implements WSEnviaFichero.AsyncResponse {

	private String pcHttp;
	private String pcHttpEX;
	private String pcUser;
	private String pcPass;
	private String pcPuerto;
	private String pcPuertoExt;
	private File  fEnvio;
	private String  pcNombreBD;
	private String pcFichActuPC;
	private String pcFichErrPC;
	private String pcFichErrPCmayu;
	private boolean plSD;
	private  String pcFichEnvioPDA;
	private Boolean plOkRecibido;
	private Boolean plOkEnviado;
	private String pcDonde;
	private  Integer piERROR_CODE;
	private Boolean plErrloggin;  
	private  String pcMenERR;
	private String pcXXNombreBD;
	private boolean plEnvAuto;
	private String pcShLicencia;
	private String pcShEmisor;
	private String pcShEmpresa;
	private String pcShDelegacion;
    private boolean plYaAccion ;
    private boolean plExterna;
    CheckBox chkIP;    
    ProgressDialog dialog;
    SharedPreferences prefe;
 	public Context mContext;
 	
	private class RecibeFichero extends AsyncTask<String, Integer, Integer> {


		@Override
		protected void onPreExecute() {
			dialog.setMessage("Recibiendo....");
			dialog.setTitle("Progreso");
		    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    dialog.setCancelable(false);  
		    dialog.setProgress(0);   
		    dialog.setMax(100);
		    dialog.show();
		    piERROR_CODE=0;
	   }
		
		@Override
		protected Integer doInBackground(String... params) {

			OutputStream out=null;
		    try 
			{ 
		    
		      int off=0;
		      FTPClient conn = new FTPClient();
	
		      if (plExterna)
		      {
			      int PUERTO =StringToInteger(pcPuertoExt.trim());
			      conn.connect(InetAddress.getByName(pcHttpEX.trim()),PUERTO);
		      }
		      else
		      {
			      int PUERTO =StringToInteger(pcPuerto.trim());
			      conn.connect(InetAddress.getByName(pcHttp.trim()),PUERTO);
		      }
		      
		      conn.login(pcUser, pcPass);
		      int reply = conn.getReplyCode();
		      
		      if (reply==530)
		    	  plErrloggin=true;
		      
		      conn.changeWorkingDirectory("");		      
		      conn.setFileType(FTP.BINARY_FILE_TYPE);

		        if (FTPReply.isPositiveCompletion(conn.getReplyCode()) && conn.getReplyString().contains("200")) 
				{
						String estadoSD ="";
						boolean disponible = false;
						boolean escribible = false;

						if  (plSD)
						{
							// Obtenemos el estado del almacenamiento
							estadoSD =  Environment.getExternalStorageState();

							if  (!estadoSD.equals(Environment.MEDIA_MOUNTED))
							{
									disponible=false;
									escribible=false;
								  	if  (estadoSD.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
								  		disponible=true;
							} else
							{
									disponible=true;
									escribible=true;
							}
						}
						else
						{
							disponible=true;
							escribible=true;
						}

						// Hace falta poder leer y escribir en el almacenamiento
	 		    		if (disponible & escribible)
					    {
		    				conn.enterLocalPassiveMode();
		    				conn.setFileType(FTP.BINARY_FILE_TYPE);

							String pcNombreFichero=pcNombreBD;

						    FTPFile[] subFiles = conn.listFiles(pcNombreFichero);
						    
        				    int card=subFiles.length;
        				    if (card==1)
        				    {
        				    	if (subFiles[0].isFile())
            					{
            					    long lFileLenght= subFiles[0].getSize();
            					    
									if (lFileLenght==0)
										piERROR_CODE=2;
									else
									{
								  		// Se escribe en la ruta por defecto del aplicativo
							    		File directorio = new File(getExternalFilesDir(null)+ "/MiBaseDeDatos/");
							    					
							    		if (!directorio.exists())
							    		{
							    			System.out.println("creando directorio: MiBaseDeDatos");
							           		directorio.mkdirs();
							    		}

								    	File fEnvio= new File(directorio,pcNombreBD);
																		    	
								    	pcDonde=fEnvio.getAbsolutePath();							
		            					
								    	try
										{
								    		InputStream input=null;
									        input = conn.retrieveFileStream(pcNombreFichero);
							        	    	
   										    File fEnviofich= new File(directorio,pcNombreFichero);
   										    
   											out = new FileOutputStream(fEnviofich);						    			
	
           					                byte data[] = new byte[1024];
           					                long total = 0;
           					             	
           					             	//	Se actualiza el progressBar
		           				             	while ((off = input.read(data)) != -1)
		           				    		{
       										total += off;
       										publishProgress((int)((float)(total * 100) / lFileLenght));
       					         			out.write(data, 0, off);         				    			
		           				    		}
       					         			
       					         			input.close();
       					         			input=null;
       					         			out.close();
      					         			out=null;
       					         			
       					         			if (fEnviofich.exists())
       									    {
            	    							plOkRecibido=true;
	            								conn.deleteFile(pcNombreBD);
       									    }
       					         			
								    	}									    	
										catch (FileNotFoundException e)
										{
											piERROR_CODE=8;
											plYaAccion = false;

											 throw new FileNotFoundException();
										}	
									}
            					}
        				    	else
        				    		piERROR_CODE=2;
        				    }
            				else
            					piERROR_CODE=2;
					        
						}
		 		    	else
		 		    		piERROR_CODE=3;

	 		    		conn.logout();
	 		    		conn.disconnect();
				}
				else 
					piERROR_CODE=1;
		}
    	catch (SocketException ex){
    		
		    plYaAccion = false;
    		pcMenERR=ex.getMessage();
    		Log.e("Failed to connect to ftp server", ex.getStackTrace().toString());
    		piERROR_CODE=4;
    
    	}
		catch (UnknownHostException ex)
		{
		    plYaAccion = false;
			pcMenERR=ex.getMessage();
			Log.e("Citizen Cam FTP", ex.getStackTrace().toString());
			piERROR_CODE=5;
		}
		catch (IOException ex)
		{
		    plYaAccion = false;
			pcMenERR=ex.getMessage();
			Log.e("Failed to log to ftp server", ex.getStackTrace().toString());
			piERROR_CODE=6;
		}
		catch (Exception e) 
		{
		    plYaAccion = false;
		    pcMenERR=e.getMessage();
			e.printStackTrace();
			piERROR_CODE=7;
		}
			
		   return null;
		   
		}
		
		protected void onProgressUpdate(Integer... progress) 
		{
	         int p = progress[0];
	         dialog.setProgress(p);
	         super.onProgressUpdate(progress);
	    }

		@Override
		protected void onPostExecute(Integer result) 
		{
			String pcMensaje = "";
		    plYaAccion = false;
		    dialog.dismiss();
		    		    
	   	    switch (piERROR_CODE)
	   	    {
			    case 1:
			    	pcMensaje= "FTP no contesta!";
			    	break;
			    
			    case 2:
			    	pcMensaje= "Fichero no encontrado en servidor ftp!";
			    	break;
	   	    
			    case 3:
			    	pcMensaje= "SD no disponible!";
			    	break;
	   	    
			    case 4:
			    	pcMensaje=  pcMenERR;
			    	break;		   
			   
			    case 5:
			    	pcMensaje= pcMenERR;
			    	break;
	    			   
			    case 6:
			    	pcMensaje=  pcMenERR;
			    	break;		   
			   
			    case 7:
			    	pcMensaje= pcMenERR;
			    	break;
			    case 8:
						pcMensaje = "Error comunicaciones!";
						break;
			}

			if (plErrloggin)
    			pcMensaje ="Error Usuario/Contraseña";

			if  (pcMensaje.trim()=="")
			{
				pcMensaje="Archivo " + pcDonde + "--"+ pcNombreBD + " OK Recibido";
				if  (!plOkRecibido)
					pcMensaje="Archivo " + pcNombreBD + " ERROR comunicacion";
				
			}

			if (plOkRecibido)
			{
			    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", new Locale("es_ES"));				
			    Date fecha = new Date();

				MdShared.BorrarFicheroSemaforoVentas(FrmStart.cshLicencia,FrmStart.cshEmisor, FrmStart.cshEmpresa,FrmStart.cshDelegacion, mContext);

			    prefe.edit().putString("FECHABD",sdf.format(fecha)).commit();

			   	AvisoVOLVER("Recepcion de datos", "Fichero recibido correctamente.", "","EXIT");
			   	
			}
			else   
				AvisoVOLVER("Error de transmisión", pcMensaje, pcNombreBD,"EXIT");

		  }
		
	}
	
	private class EnviaFichero extends AsyncTask<String, Float, Integer> {

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Enviando....");
			dialog.setTitle("Progreso");
		    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    dialog.setCancelable(false);  
		    dialog.setProgress(0);   
		    dialog.setMax(100);
		    dialog.show();
		    piERROR_CODE=0;
	   }
		
		@Override
		protected Integer doInBackground(String... sUrl) {

	    	try
		 	{
                                                                           
		      FTPClient conn = new FTPClient();
		      
		      
		      if (chkIP.isChecked())
		      {
			      int PUERTO =StringToInteger(pcPuertoExt.trim());		      
			      conn.connect(InetAddress.getByName(pcHttpEX.trim()),PUERTO);
		      }
		      else
		      {
			      int PUERTO =StringToInteger(pcPuerto.trim());
			      conn.connect(InetAddress.getByName(pcHttp.trim()),PUERTO);
		      }

		 	      conn.login(pcUser, pcPass);

		 	     int reply = conn.getReplyCode();
		      
		      if (reply==530)
		    	  plErrloggin=true;
		      
			      conn.changeWorkingDirectory("");
			      conn.setFileType(FTP.BINARY_FILE_TYPE);
                                                                           
		        if (FTPReply.isPositiveCompletion(conn.getReplyCode()) && conn.getReplyString().contains("200")) 
				{
						String estadoSD ="";
	 		    		boolean  disponible=false;	
	 		    		boolean  escribible=false;
	 		    		
	 		    		if (plSD)
	 		    		{

		    		    	// Obtenemos el estado del almacenamiento
			    		    estadoSD =  Environment.getExternalStorageState();

	 		    		    if  (!estadoSD.equals(Environment.MEDIA_MOUNTED))
				    		{
	 		    		    	disponible=false;
	 		    		    	escribible=false;
	 		    		    	if  (estadoSD.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
	 		    		    		disponible=true;
				    		}
				    		else
				    		{
				    			disponible=true;   
				    			escribible=true;
				    		}
	 		    		}
	 		    		else
	 		    		{
	 		    			disponible=true;   
	 		    			escribible=true;
	 		    		}

		        		if (disponible & escribible)
						{
		        			conn.enterLocalPassiveMode();
		        		    conn.setFileType(FTP.BINARY_FILE_TYPE);
							File directorio = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
							final File[] files = directorio.listFiles();


							boolean lbExiste = false;
							int i ;
							int liPos =0;
	        					
	        				for(i=0; i<files.length; i++)
	        				{
								String sOrigen =  files[i].getAbsolutePath();
								String destino = fEnvio.getAbsolutePath();

								if (sOrigen.trim().equals(destino.trim()))
								{
									lbExiste = true;
									liPos =i ;
									
								}

							}
							 
							if (lbExiste)
							{
							    if (files[liPos].isFile())
								{
									try
								    {
									  	int lCuantos =0;
									  	
								      	FTPFile[] subFiles = conn.listFiles();
								      
								      	for (  FTPFile subFile:subFiles)
								      	{
								      		String lcArchivo =subFile.getName();
								      	
								      		if (lcArchivo.trim().equals(pcFichActuPC.trim()))
								      			lCuantos++;
								      		
								      		if (lcArchivo.trim().equals(pcFichErrPC.trim()))
								      			lCuantos++;
								      		
								      		if (lcArchivo.trim().equals(pcFichErrPCmayu.trim()))
								      			lCuantos++;
								      		
								      		if (lcArchivo.trim().equals(pcXXNombreBD.trim())){
								      			lCuantos++;
												// El fichero existe pero todavia no se han procesado
												// sus datos en el servidor.
												piERROR_CODE=998;
												
											}
										}

									    if (lCuantos==0)
								      	{

									    	String pcDE = pcFichEnvioPDA;
									    	InputStream input = new FileInputStream(files[liPos]);
	
		      					        
		      					        OutputStream outstream = conn.storeFileStream(pcDE);
		      					        
		      					       	byte[] buffer = new byte[4096];
		      			    			long total = 0;
		      			                int read = 0;
		      			                long size=files[liPos].length();
		                				
					                        while ((read = input.read(buffer)) != -1) 
						                {
					                          total += read;
					                          float lDATO=100;
					                          lDATO=lDATO*total;
					                          publishProgress((int) (lDATO/size));
					                          outstream.write(buffer, 0, read);     
					                    }
					                    
					                    input.close();
					                    outstream.close();
					                        
					                    if(conn.completePendingCommand()) 
					                    {
						                    reply = conn.getReplyCode();
						                    
						                    if (reply==550)
					                    		plOkEnviado=false;
						                    
									        String pcSource= "TLXREC" + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
									        String pcDestino= "ACXREC" + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
					              
									        plOkEnviado = conn.rename(pcSource, pcDestino);
					              
									        if (plOkEnviado)
									        	conn.deleteFile(pcNombreBD);		
				                
						                	conn.deleteFile("TLXENV" + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion));		
						               	
					                    	// Al final hay que borrar la BBDD
						                	conn.deleteFile(MdShared.FormaNombreBD(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion));		
					                    }
				      						    	        
								      	}
									    else
								      	{
								      		plOkEnviado=false;
								      		if (piERROR_CODE==998)
								      			piERROR_CODE=998;
								      		else
								      			piERROR_CODE=999;
							      			
								      	}
						        	    	
								    }									    	
									catch (FileNotFoundException e)
								    {
								    	 piERROR_CODE=8;
								    	 throw new FileNotFoundException();
	      							
									}	
								}
								else
	      							piERROR_CODE=2;
							}
							else
								piERROR_CODE=2;
							
	       				}
						else
	       					piERROR_CODE=3;
							
	        			conn.logout();
	        			conn.disconnect();
							
				}
					else 
						piERROR_CODE=1;
					
				}
				catch (SocketException ex)
				{
				    plYaAccion = false;
		    		pcMenERR=ex.getMessage();
		    		Log.e("Citizen Cam FTP", ex.getStackTrace().toString());
		    		piERROR_CODE=4;
			    		
				}
				
				catch (UnknownHostException ex)
				{
				    plYaAccion = false;
					pcMenERR=ex.getMessage();
					Log.e("Citizen Cam FTP", ex.getStackTrace().toString());
					piERROR_CODE=5;
				}
				
				catch (IOException ex)
				{
				    plYaAccion = false;
					pcMenERR=ex.getMessage();
					Log.e("Citizen Cam FTP", ex.getStackTrace().toString());
					piERROR_CODE=6;
				}
				catch (Exception e) 
				{
				    plYaAccion = false;
				    pcMenERR=e.getMessage();
					e.printStackTrace();
					piERROR_CODE=7;
				}
			
		   return null;
		}
		
		private void publishProgress(int p) {
	         dialog.setProgress(p);
	         
		}

		@Override
		protected void onPostExecute(Integer result) 
		{
			String pcMensaje = "";
			
			plYaAccion=false;
		    dialog.dismiss();

       	    switch (piERROR_CODE)
       	    {
		    case 1:
		    	pcMensaje= "FTP no contesta!";
		    	break;
		    
		    case 2:
		    	pcMensaje= "Fichero no existe en dispositivo!";
		    	break;
       	    
		    case 3:
		    	pcMensaje= "SD no disponible!";
		    	break;
       	    
		    case 4:
		    	pcMensaje = "Socket Exception!";
		    	break;		   
		   
		    case 5:
		    	pcMensaje="UnknownHostException!";
		    	break;
    			   
		    case 6:
		    	pcMensaje= "IO Exception!";
		    	break;		   
		   
		    case 7:
		    	pcMensaje= "Trace Exception!";
		    	break;	
		    	
		    case 998:
		    	pcMensaje="Actualizando información.\n Prueba a enviar el fichero en unos minutos.";
		    	break;
		    	
		    case 999:
		    	pcMensaje= "Actualizacion pendiente en servidor";
		    	break;
		    	
		}
			
			if  (pcMensaje.trim()=="")
	   		{
	    		pcMensaje="Archivo enviado CORRECTAMENTE";
	    		
	    		if  (!plOkEnviado)
	    			pcMensaje="Archivo no enviado. ERROR comunicacion";
	    		else
	    		{
					BorraFichPDA();
					BorraFichPDF();
					MdShared.BorrarFicheroSemaforoVentas(FrmStart.cshLicencia,FrmStart.cshEmisor, FrmStart.cshEmpresa,FrmStart.cshDelegacion, mContext);
				}
	    	}
			if  (plEnvAuto)
			{
				AccionEnvAuto("2**");
				FrmComm.this.setResult(11);
				FrmComm.this.finish();				
			}
	    	else
			AvisoVOLVER("Envio de fichero.", pcMensaje,"","2**");
			
		}

	}

}
