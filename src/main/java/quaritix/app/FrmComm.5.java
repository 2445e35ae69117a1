package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.CheckBox;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import quaritix.WeService.WSEnviaFichero;
import quaritix.beans.MdShared;

@SuppressWarnings("deprecation")
public class FrmComm extends Activity implements WSEnviaFichero.AsyncResponse{
	ProgressDialog dialog,dialog2;

	private String pcHttp, pcPuerto, pcUser, pcPass,pcHttpEX,pcPuertoExt;
	private String pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion;
	private boolean plSD,plYaAccion;
	private Boolean plOkEnviado,plErrloggin;
	private File[] pListFirmas,pListFotosCli;
	private String pcFichActuPC, pcFichEnvioPDA,pcMenERR;
	
	private String pcNomFicCop;
	private int piUltimaCopia;
	
	private File fEnvio;
	private Integer piERROR_CODE;
	Drive googleDriveService;

	CheckBox chkIP;
	
	SharedPreferences prefe;
	
private void subirarchivo() {

	try {
		int i= (piUltimaCopia) + 1;
		String a=i + pcNomFicCop;

		retrieveAllFiles(googleDriveService,a);
		i= (piUltimaCopia) + 1;
		com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
		body.setName(i+pcNomFicCop);

		java.io.File fileContent = new java.io.File(MdShared.RutaBD(FrmComm.this)+pcNomFicCop);

		FileContent mediaContent = new FileContent("text/plain", fileContent);
		com.google.api.services.drive.model.File file = googleDriveService.files().create(body, mediaContent)
				.setFields("id")
				.execute();
		
		dialog2.dismiss();
		prefe.edit().putInt("copiaSrv", i).commit();
		fEnvio.delete();
		FrmComm.this.finish();

	} catch (IOException e) {
		fEnvio.delete();
		FrmComm.this.finish();
		e.printStackTrace();
	}
}

	@Override
	public void processFinish() {
		int i= (piUltimaCopia) + 1;
		prefe.edit().putInt("copiaSrv", i).commit();
		//Eliminar fichero temporal
		fEnvio.delete();
		FrmComm.this.finish();
	}  
	
	private void Segundo(){
	}
	
private class Hilo3 extends AsyncTask<String, Integer, Integer> {
		
		@Override
		protected void onPreExecute() {
		}
		

		@Override
		protected Integer doInBackground(String... arg0) {
			subirarchivo();
			
			return null;
		}


		@Override
		protected void onPostExecute(Integer result) {
			
		}

}

private void retrieveAllFiles(Drive image, String nombreficher) throws IOException {

	try{
	List<com.google.api.services.drive.model.File> result1 = new ArrayList<com.google.api.services.drive.model.File>();
	Drive.Files.List request = image.files().list();

	do {
		try {
			FileList files = request.execute();

			result1.addAll(files.getFiles());
			request.setPageToken(files.getNextPageToken());

			for (com.google.api.services.drive.model.File file1 : result1) {
				System.out.printf("%s (%s)\n", file1.getName(), file1.getId());
				if (nombreficher.trim().equals(file1.getName().trim())){
					String idarch = file1.getId();
					image.files().delete(idarch).execute();
				}
			}
		} catch (IOException e) {
			System.out.println("An error occurred: " + e);
			request.setPageToken(null);
		}
	} while (request.getPageToken() != null &&
			request.getPageToken().length() > 0);
	} catch (Exception e) {
		FrmComm.this.finish();
	}
}

private class EnviaFotosCli extends AsyncTask<String, Float, Integer> {
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Enviando....");
			dialog.setTitle("Progreso");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			dialog.setProgress(0);
			dialog.setMax(100);
			dialog.show();
			piERROR_CODE = 0; 			
		}
		

		@Override
		protected Integer doInBackground(String... arg0) {
			
			try {
				FTPClient cliente = new FTPClient();
				int iSalFTP =0;
				//Conexion con la direccion del servidor
				if(chkIP.isChecked()){
					iSalFTP = StringToInteger(pcPuertoExt.trim());
					cliente.connect(InetAddress.getByName(pcHttpEX.trim()),iSalFTP);
				}else{
					iSalFTP = StringToInteger(pcPuerto.trim());
					cliente.connect(InetAddress.getByName(pcHttp.trim()), iSalFTP);
				}
				//Si se requiere loggeo enviar usuario y password.
				cliente.login(pcUser, pcPass);
				if(cliente.getReplyCode()==530){
					plErrloggin = true;
				}

				cliente.changeWorkingDirectory(""); 

				cliente.setFileType(FTP.BINARY_FILE_TYPE); //Establecer tipo stream
				if(!FTPReply.isPositiveCompletion(cliente.getReplyCode()) || !cliente.getReplyString().contains("200"))
				{
					piERROR_CODE = 1; //FTP no contesta
				}
				else{ 
					cliente.enterLocalPassiveMode(); //Entrar en modo pasivo
					cliente.setFileType(FTP.BINARY_FILE_TYPE); //Establecer tipo stream
					for (int i = 0; i < pListFotosCli.length; i++) {
						if(pListFotosCli[i].isFile()){
							String nombreFichero=pListFotosCli[i].getName();
					  		InputStream lIFile = new FileInputStream(pListFotosCli[i]);
							OutputStream lOutFile = cliente.storeFileStream(nombreFichero);
							
							byte[] data = new byte[4096];
							int count;
							long total = 0;
							while ((count = lIFile.read(data)) != -1) {
								total += count;
								publishCLProgress((int)((float)(total * 100) / TOTAL_SIZE));
		
								lOutFile.write(data, 0, count);
							}
							
							lIFile.close();
							lOutFile.close();
							if(cliente.completePendingCommand()){
								publishCLProgress(0);
								plOkEnviado = true;
							}else{
								plOkEnviado = false;
								piERROR_CODE = 999;
							}
						}
					}
						
					cliente.logout();
					cliente.disconnect();
						
				}
			}catch(SocketException e){
				pcMenERR = e.getMessage();
				Log.e("Citizen Cam FTP",e.getStackTrace().toString());
				piERROR_CODE = 4;
			} catch (UnknownHostException e) {
				pcMenERR = e.getMessage();
				Log.e("Citizen Cam FTP", e.getStackTrace().toString());
				piERROR_CODE = 5;
	        } catch (IOException e) {
	        	 pcMenERR = e.getMessage();
	            Log.e("Citizen Cam FTP", e.getStackTrace().toString());
	            piERROR_CODE = 6;
	        }catch(Exception e)
			{
				pcMenERR = e.getMessage();
				e.printStackTrace();
				piERROR_CODE = 7;
			}
			return null;
		}
		
		private final long TOTAL_SIZE = 10;

		
		private void publishCLProgress(int i) {
			dialog.setProgress(i);
		}


		@Override
		protected void onPostExecute(Integer result) {
			dialog.dismiss();
			String lcMensError = "";
			switch(piERROR_CODE){
			case 1:
				lcMensError = "FTP no contesta!";break;
			case 2:
				lcMensError = "Fichero no existe en dispositivo!";break;
			case 3:
				lcMensError = "SD no disponible!";break;
			case 4:
				lcMensError = "Socket Exception!";break;
			case 5:
				lcMensError = "UnknownHostException!";break;
			case 6:
				lcMensError = "IO Exception!";break;
			case 7:
				lcMensError = "Trace Exception!";break;
			case 999:
				lcMensError = "Actualizacion pendiente en servidor";break;
			}	
			
			if(lcMensError.trim()==""){				
				if(!plOkEnviado){
					lcMensError = "ERROR en envio de fotos";
				}else{
					BorraFichCLI();
					lcMensError = "Fotos enviados CORRECTAMENTE";
				}
			}
			
			//Mostrar aviso con el resultado
			AvisoVOLVER("Envio de fichero.", lcMensError, "","BORRCLI");			
		}
	}
private class EnviaFirma extends AsyncTask<String, Float, Integer> {
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Enviando....");
			dialog.setTitle("Progreso");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			dialog.setProgress(0);
			dialog.setMax(100);
			dialog.show();
			piERROR_CODE = 0; 			
		}
		

		@Override
		protected Integer doInBackground(String... arg0) {
			
			try {
				FTPClient cliente = new FTPClient();
				int iSalFTP =0;
				//Conexion con la direccion del servidor
				if(chkIP.isChecked()){
					iSalFTP = StringToInteger(pcPuertoExt.trim());
					cliente.connect(InetAddress.getByName(pcHttpEX.trim()),iSalFTP);
				}else{
					iSalFTP = StringToInteger(pcPuerto.trim());
					cliente.connect(InetAddress.getByName(pcHttp.trim()), iSalFTP);
				}
				//Si se requiere loggeo enviar usuario y password.
				cliente.login(pcUser, pcPass);
				
				if(cliente.getReplyCode()==530){
					plErrloggin = true;
				}
				cliente.changeWorkingDirectory(""); 
				
				cliente.setFileType(FTP.BINARY_FILE_TYPE); //Establecer tipo stream
				if(!FTPReply.isPositiveCompletion(cliente.getReplyCode()) || !cliente.getReplyString().contains("200"))
				{
					piERROR_CODE = 1; //FTP no contesta
				}
				else{ 
					cliente.enterLocalPassiveMode(); //Entrar en modo pasivo
					cliente.setFileType(FTP.BINARY_FILE_TYPE); //Establecer tipo stream
					for (int i = 0; i < pListFirmas.length; i++) {
						if(pListFirmas[i].isFile()){
							String nombreFichero=pListFirmas[i].getName();
					  		InputStream lIFile = new FileInputStream(pListFirmas[i]);
							OutputStream lOutFile = cliente.storeFileStream(nombreFichero);
							
							byte[] data = new byte[4096];
							int count;
							long total = 0;
							while ((count = lIFile.read(data)) != -1) {
								total += count;
								publishCLProgress((int)((float)(total * 100) / TOTAL_SIZE));
		
								lOutFile.write(data, 0, count);
							}
							
							lIFile.close();
							lOutFile.close();
							if(cliente.completePendingCommand()){
								publishCLProgress(0);
								plOkEnviado = true;
							}else{
								plOkEnviado = false;
								piERROR_CODE = 999;
							}
						}
					}
						
					cliente.logout();
					cliente.disconnect();
						
				}
			}catch(SocketException e){
				pcMenERR = e.getMessage();
				Log.e("Citizen Cam FTP",e.getStackTrace().toString());
				piERROR_CODE = 4;
			} catch (UnknownHostException e) {
				pcMenERR = e.getMessage();
				Log.e("Citizen Cam FTP", e.getStackTrace().toString());
				piERROR_CODE = 5;
	        } catch (IOException e) {
	        	 pcMenERR = e.getMessage();
	            Log.e("Citizen Cam FTP", e.getStackTrace().toString());
	            piERROR_CODE = 6;
	        }catch(Exception e)
			{
				pcMenERR = e.getMessage();
				e.printStackTrace();
				piERROR_CODE = 7;
			}
			return null;
		}
		
		private final long TOTAL_SIZE = 10;

		
		private void publishCLProgress(int i) {
			dialog.setProgress(i);
		}


		@Override
		protected void onPostExecute(Integer result) {
			dialog.dismiss();
			String lcMensError = "";
			switch(piERROR_CODE){
			case 1:
				lcMensError = "FTP no contesta!";break;
			case 2:
				lcMensError = "Fichero no existe en dispositivo!";break;
			case 3:
				lcMensError = "SD no disponible!";break;
			case 4:
				lcMensError = "Socket Exception!";break;
			case 5:
				lcMensError = "UnknownHostException!";break;
			case 6:
				lcMensError = "IO Exception!";break;
			case 7:
				lcMensError = "Trace Exception!";break;
			case 999:
				lcMensError = "Actualizacion pendiente en servidor";break;
			}	
			
			if(lcMensError.trim()==""){				
				if(!plOkEnviado){
					lcMensError = "ERROR en envio de fotos";
				}else{
					BorraFirma();
					lcMensError = "Fotos enviados CORRECTAMENTE";
				}
			}
			
			//Mostrar aviso con el resultado
			AvisoVOLVER("Envio de fichero.", lcMensError, "","BORRCLI");			
		}
	}
	
	private class EnviaFichero2 extends AsyncTask<String, Float, Integer> {
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Enviando....");
			dialog.setTitle("Progreso");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			dialog.setProgress(0);
			dialog.setMax(100);
			dialog.show();
			piERROR_CODE = 0; 			
		}

		@Override
		protected Integer doInBackground(String... arg0) {

			try {
				FTPClient cliente = new FTPClient();
				int iSalFTP =0;
				//Conexion con la direccion del servidor

				chkIP.setChecked(false);

				if(chkIP.isChecked()){
					iSalFTP = StringToInteger(pcPuertoExt.trim());
					cliente.connect(InetAddress.getByName(pcHttpEX.trim()),iSalFTP);
				}else{
					iSalFTP = StringToInteger(pcPuerto.trim());
					cliente.connect(InetAddress.getByName(pcHttp.trim()), iSalFTP);
				}
				//Si se requiere loggeo enviar usuario y password.
				cliente.login(pcUser, pcPass);
				if(cliente.getReplyCode()==530){
					plErrloggin = true;
				}


				FTPFile[] ficherosFTPRemotos=cliente.listFiles();
				boolean dirncrear =false;
				for (int i = 0; i < ficherosFTPRemotos.length; i++) {
					if(ficherosFTPRemotos[i].getName().trim().equals("CopiasAndroid")){
						dirncrear =true;
					}

				}
				if (!dirncrear){
					cliente.makeDirectory("/CopiasAndroid");
				}
				cliente.changeWorkingDirectory("/CopiasAndroid/");

				cliente.setFileType(FTP.BINARY_FILE_TYPE); //Establecer tipo stream
				if(!FTPReply.isPositiveCompletion(cliente.getReplyCode()) || !cliente.getReplyString().contains("200"))
				{
					piERROR_CODE = 1; //FTP no contesta
				}
				else{
					boolean lbSDEncendida = true;
					if (plSD) {
						lbSDEncendida = false;
						boolean sDisponible = true;
						String estado = Environment.getExternalStorageState();
						if (!estado.equals(Environment.MEDIA_MOUNTED)) {
							sDisponible = false;
							if (estado.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
								sDisponible = false;
							}
							lbSDEncendida = ((sDisponible) ? true : false);
						} else
							lbSDEncendida = true;
					}
					if (lbSDEncendida & lbSDEncendida) {
						boolean lbExistentFile = false;
						cliente.enterLocalPassiveMode(); //Entrar en modo pasivo
						cliente.setFileType(FTP.BINARY_FILE_TYPE); //Establecer tipo stream
						//Control Carpeta MiBaseDeDatos en memoria externa de la tablet - Prepara el Array de File para leer el contenido de la carpeta.
						String lcRutaCarpetaSalida = FrmComm.this.getExternalFilesDir(null) + "/MiBaseDeDatos/";
						File[] ListFicheros = new File(lcRutaCarpetaSalida).listFiles();
						//Comprueba que el fich. existe en la ruta de salida
						int lFicheroSalida = 0;
						for (int i = 0; i < ListFicheros.length; i++) {
							String lcFichLista = ListFicheros[i].getAbsolutePath();
							String lcFichEnvio = fEnvio.getAbsolutePath();
							if(lcFichLista.trim().equals(lcFichEnvio.trim())){
								lbExistentFile = true;
								lFicheroSalida = i;
							}
						}
						if (lbExistentFile == true && ListFicheros[lFicheroSalida].isFile()) {
							try {

								FTPFile[] files = cliente.listFiles();
								int i= (piUltimaCopia) + 1;
								for(FTPFile file : files) {
									if (file.getName().trim().equals(i+pcFichActuPC.trim())) {
										cliente.deleteFile(i + pcFichActuPC.trim());
									}
								}

								String nombreFichero = pcFichEnvioPDA;
								InputStream lIFile = new FileInputStream(ListFicheros[lFicheroSalida]);
								OutputStream lOutFile = cliente.storeFileStream(nombreFichero);
								byte[] data = new byte[4096];
								int count;
								long total = 0;
								while ((count = lIFile.read(data)) != -1) {
									total += count;
									publishProgress((int)((float)(total * 100) / TOTAL_SIZE));

									lOutFile.write(data, 0, count);
								}



								lIFile.close();
								lOutFile.close();
								if(cliente.completePendingCommand()){
									if(cliente.getReplyCode()==550){
										plOkEnviado = false;
									}
									String  nuevonombre="CopiaTLXREC" + MdShared.FormaNomFICH(pcShLicencia,pcShEmisor,pcShEmpresa,pcShDelegacion);
									String  nuevonombre1=i +"CopiaACXREC" + MdShared.FormaNomFICH(pcShLicencia,pcShEmisor,pcShEmpresa,pcShDelegacion);
									plOkEnviado=cliente.rename(nuevonombre, nuevonombre1);
									if (i==10){
										i=0;
									}
									prefe.edit().putInt("copiaSrv", i).commit();
								}
							} catch(FileNotFoundException e) {
								piERROR_CODE = 8;
								throw new FileNotFoundException();
							}
						} else
							piERROR_CODE = 2; //Fichero no existe en dispositivo
					} else
						piERROR_CODE = 3; //SD no disponible


					cliente.logout();
					cliente.disconnect();


				}
			}catch(SocketException e){
				plYaAccion = false;
				pcMenERR = e.getMessage();
				Log.e("Citizen Cam FTP",e.getStackTrace().toString());
				piERROR_CODE = 4;
			} catch (UnknownHostException e) {
				plYaAccion = false;
				pcMenERR = e.getMessage();
				Log.e("Citizen Cam FTP", e.getStackTrace().toString());
				piERROR_CODE = 5;
			} catch (IOException e) {
				plYaAccion = false;
				pcMenERR = e.getMessage();
				Log.e("Citizen Cam FTP", e.getStackTrace().toString());
				piERROR_CODE = 6;
			}catch(Exception e)
			{
				plYaAccion = false;
				pcMenERR = e.getMessage();
				e.printStackTrace();
				piERROR_CODE = 7;
			}
			return null;
		}

		private final long TOTAL_SIZE =10;

		private void publishProgress(int i) {
			dialog.setProgress(i);
		}


		@Override
		protected void onPostExecute(Integer result) {
			plYaAccion = false;
			dialog.dismiss();

			switch(piERROR_CODE){
			case 1:break;
			case 2:break;
			case 3:break;
			case 4:break;
			case 5:break;
			case 6:break;
			case 7:break;
			case 8:break;
			}


		}
	}



	
}
