package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import androidx.core.content.FileProvider;
import com.epson.epos2.printer.ReceiveListener;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import quaritix.beans.Agente;
import quaritix.beans.MdShared;

public class FrmImpriRecarga extends Activity implements  ReceiveListener {
	BluetoothDevice mmDevice;
	OutputStream mmOutputStream;
	InputStream mmInputStream;
	Thread workerThread;
	BluetoothSocket mmSocket;
	byte[] readBuffer;
	int readBufferPosition;
	int piRecarga;
	/**
	 * volatile, because the worker thread reads it while closeBT and the loop itself set it from
	 * other threads.
	 */
	volatile boolean stopWorker;
	private Integer piERROR_CODE=0;
	private String pcERROR_MENS="";
	private int piRetardoBT;
    private static String pcNomFichero;
    private String pcNomFac;
    private String pcNomLogo;
	private Font arialSmall,arial15,arial;

	private boolean plSD;
    private String pcShEmisor;
    private Agente oAgente;
    private boolean plEmpieza=false;
    private Handler handler = null;
	private ProgressDialog progress;

	private final String[] listaCampos;

	public int piNumCamposMinimo;


	private boolean openBT() {
		try {
			Retardo(piRetardoBT);
			// The fixed UUID is the standard Serial Port Profile identifier, which RFCOMM printers
			// expose. Both waits use piRetardoBT milliseconds, one before the socket is created
			// and one before it connects.
			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

			try {
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			} catch (Exception ignored) {
			}

			Retardo(piRetardoBT);

			if (mmSocket.isConnected()){
				mmSocket.close();
			}

			try {
				mmSocket.connect();
				mmOutputStream = mmSocket.getOutputStream();
				mmInputStream = mmSocket.getInputStream();
			}catch (IOException e1){
				try {
					mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
					mmSocket.connect();
					mmOutputStream = mmSocket.getOutputStream();
					mmInputStream = mmSocket.getInputStream();
				}catch (Exception e2) {
					pcERROR_MENS="Abriendo Dispositivo "+e1.getMessage();
					return false;
				}
			}
		}catch (NullPointerException e) {
			piERROR_CODE=5;
			pcERROR_MENS="Abriendo Dispositivo "+e.getMessage();
			return false;
		}catch (Exception e) {
			piERROR_CODE=6;
			pcERROR_MENS="Abriendo Dispositivo "+e.getMessage();
			return false;
		}
		return true;
	}	
	// Close the connection to bluetooth printer.
	void closeBT() throws IOException {
		try {
			// This is set before the streams close, so the listener loop stops on its next check.
			// Every exception here is printed and swallowed.
			stopWorker = true;
			mmOutputStream.close();
			mmInputStream.close();
			mmSocket.close();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
    public void pSUBRASI() throws IOException{
        mmOutputStream.write(27);
        mmOutputStream.write(45);
        mmOutputStream.write(1);
    }
    public void pSUBRANO() throws IOException{
        mmOutputStream.write(27);
        mmOutputStream.write(45);
        mmOutputStream.write(0);
    }
    public void pDOBLESI() throws IOException{
        mmOutputStream.write(14);
    }
	public void pDOBLENO() throws IOException{
		mmOutputStream.write(20);
	}
	public void pSALTA(int NumLineas) throws IOException{
        mmOutputStream.write(27);
        mmOutputStream.write(97);
        // OutputStream.write(int) sends only the low 8 bits, so values above 255 wrap, for example
        // 300 becomes 44.
        mmOutputStream.write((char)NumLineas);
    }
	public void pSALTAFINAL(int NumLineas) throws IOException{
		mmOutputStream.write(27);
		mmOutputStream.write(97);
		mmOutputStream.write((char)NumLineas);
		String pcLin1=MdShared.Repite(" ",60);
		// After the command, 60 spaces are written as printable text.
		mmOutputStream.write(pcLin1.getBytes());
	}

    void beginListenForData() {
        try {
            final byte delimiter = 10; //This is the ASCII code for a newline character

            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {
                public void run() {

                    // This polls available() without blocking. Once plEmpieza is set and no bytes
                    // are waiting, the loop flushes, dismisses the progress dialog and ends
                    // itself.
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    // Bytes gather in readBuffer until a newline. The completed
                                    // line is then copied out and the position reset for the next
                                    // one.
                                    if (b == delimiter) {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        readBufferPosition = 0;
                                        handler.post(new Runnable() {
                                            public void run() {
                                            }
                                        });
                                    } else
                                        readBuffer[readBufferPosition++] = b;
                                }
                            } else {
								if (plEmpieza){
									stopWorker = true;
									mmOutputStream.flush();
									progress.dismiss();
								}
                            }
                        } catch (IOException ex) {
                            stopWorker = true;
                        }
                    }
                }
            });

            workerThread.start();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Interruptions during the wait are ignored, so the pause cannot be cut short by interrupting
     * the thread.
     */
    public void Retardo(int pause){
        try {
            Thread.sleep(pause);
        }catch(Exception e) {
        }
    }

	private void AbrirPDF() {
		Intent pdf = new Intent(Intent.ACTION_VIEW);
		pdf.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		pdf.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The authority must match the FileProvider declared for the app. The read grant lets the
		// viewer open the content URI.
		Uri photoURI = FileProvider.getUriForFile(FrmImpriRecarga.this,"quaritix.app.provider",new File(pcNomFac));
		pdf.setDataAndType(photoURI,"application/pdf");
		startActivity(pdf);
	}

	private Element CABPDF(int NumPage){
		PdfPTable tableCAB = new PdfPTable(1);
		tableCAB.setWidthPercentage(100);
		tableCAB.getDefaultCell().setBorderWidth(0.5f);

		Element etTipDoc=TipoDocu(NumPage);
		PdfPTable pTabIzq; PdfPCell pCellTitu;
		PdfPCell cellDump = createCell(1,1);
		cellDump.addElement(etTipDoc); tableCAB.addCell(cellDump);

		pTabIzq=(PdfPTable) TituLin();
		pCellTitu=new PdfPCell(pTabIzq);
		pCellTitu.setColspan(2);
		pCellTitu.setBorderWidth(0.3f);
		tableCAB.addCell(pCellTitu);
		return tableCAB;
	}
	private Element LINEAPDF(String campo1,String campo2,String campo3,String campo4,String campo5,String campo6,String campo7,String campo8){
		float[] valores;
		// The widths are relative, and their count sets the column count. For 1 to 3 fields and
		// any other value there are three columns: 9:35:6 of 50 gives 18%, 70% and 12%. For 4 to 8
		// there is one column per field. TituLin must pick the same widths so headers line up with
		// rows.
		switch (piNumCamposMinimo) {
			case 1:
				valores=new float[]{9f,35f,6f};break;
			case 2:
				valores=new float[]{9f,35f,6f};break;
			case 3:
				valores=new float[]{9f,35f,6f};break;
			case 4:
				valores=new float[]{9f,35f,6f,16f};break;
			case 5:
				valores=new float[]{9f,35f,6f,16f,6f};break;
			case 6:
				valores=new float[]{9f,35f,6f,16f,6f,6f};break;
			case 7:
				valores=new float[]{9f,35f,6f,16f,6f,6f,6f};break;
			case 8:
				valores=new float[]{9f,35f,6f,16f,6f,6f,6f,6f};break;
			default:
				valores=new float[]{9f,35f,6f};
		}

		PdfPTable tableLin = new PdfPTable(valores);
		tableLin.setWidthPercentage(100);
		PdfPCell pCell1a = new PdfPCell(new Paragraph(campo1, arial));pCell1a.setBorderWidth(0f);pCell1a.setBorderWidthLeft(0f);pCell1a.setBorderWidthRight(0f);pCell1a.setBorderWidthTop(0f);pCell1a.setBorderWidthBottom(0f);pCell1a.setHorizontalAlignment(Element.ALIGN_RIGHT);tableLin.addCell(pCell1a);
		PdfPCell pCell2a = new PdfPCell(new Paragraph(campo2, arial));pCell2a.setBorderWidth(0f);pCell2a.setBorderWidthLeft(0f);pCell2a.setBorderWidthRight(0f);pCell2a.setBorderWidthTop(0f);pCell2a.setBorderWidthBottom(0f);pCell2a.setHorizontalAlignment(Element.ALIGN_LEFT);tableLin.addCell(pCell2a);
		PdfPCell pCell3a = new PdfPCell(new Paragraph(campo3, arial));pCell3a.setBorderWidth(0f);pCell3a.setBorderWidthLeft(0f);pCell3a.setBorderWidthRight(0f);pCell3a.setBorderWidthTop(0f);pCell3a.setBorderWidthBottom(0f);pCell3a.setHorizontalAlignment(Element.ALIGN_RIGHT);tableLin.addCell(pCell3a);
		// last cell created; the image of the seventh field is added to a copy of it
		PdfPCell pCellUltima = pCell3a;
		if (piNumCamposMinimo>=4){
			PdfPCell pCell4a = new PdfPCell(new Paragraph(campo4, arial));pCell4a.setBorderWidth(0f);pCell4a.setBorderWidthLeft(0f);pCell4a.setBorderWidthRight(0f);pCell4a.setBorderWidthTop(0f);pCell4a.setBorderWidthBottom(0f);pCell4a.setHorizontalAlignment(Element.ALIGN_LEFT);tableLin.addCell(pCell4a);
			pCellUltima = pCell4a;
		}
		if (piNumCamposMinimo>=5){
			PdfPCell pCell5a = new PdfPCell(new Paragraph(campo5, arial));pCell5a.setBorderWidth(0f);pCell5a.setBorderWidthLeft(0f);pCell5a.setBorderWidthRight(0f);pCell5a.setBorderWidthTop(0f);pCell5a.setBorderWidthBottom(0f);pCell5a.setHorizontalAlignment(Element.ALIGN_RIGHT);tableLin.addCell(pCell5a);
			pCellUltima = pCell5a;
		}
		if (piNumCamposMinimo>=6){
			PdfPCell pCell6a = new PdfPCell(new Paragraph(campo6, arial));pCell6a.setBorderWidth(0f);pCell6a.setBorderWidthLeft(0f);pCell6a.setBorderWidthRight(0f);pCell6a.setBorderWidthTop(0f);pCell6a.setBorderWidthBottom(0f);pCell6a.setHorizontalAlignment(Element.ALIGN_RIGHT);tableLin.addCell(pCell6a);
			pCellUltima = pCell6a;
		}
		if (piNumCamposMinimo>=7){
			Image image = null;
			try {
				// campo7 is taken as a file name under MiBaseDeDatos/Pictures in the app's
				// external files directory. Any load failure is printed and leaves image null.
				image = Image.getInstance(new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Pictures/").getAbsolutePath() + "/" + campo7);
			} catch (BadElementException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (image!=null){
				// The chunk offsets place the image 5 points to the right and 5 points below the
				// text baseline.
				pCellUltima.addElement (new Chunk(image,5f,-5f));
			}else{
				pCellUltima = new PdfPCell(new Paragraph(campo7, arial));pCellUltima.setBorderWidth(0f);pCellUltima.setBorderWidthLeft(0f);pCellUltima.setBorderWidthRight(0f);pCellUltima.setBorderWidthTop(0f);pCellUltima.setBorderWidthBottom(0f);pCellUltima.setHorizontalAlignment(Element.ALIGN_RIGHT);
			}
			tableLin.addCell(pCellUltima);
		}
		if (piNumCamposMinimo>=8){
			PdfPCell pCell7a = new PdfPCell(new Paragraph(campo8, arial));pCell7a.setBorderWidth(0f);pCell7a.setBorderWidthLeft(0f);pCell7a.setBorderWidthRight(0f);pCell7a.setBorderWidthTop(0f);pCell7a.setBorderWidthBottom(0f);pCell7a.setHorizontalAlignment(Element.ALIGN_RIGHT);tableLin.addCell(pCell7a);
		}

		return tableLin;
	}
	private Element TipoDocu(int NumPage){

		PdfPTable tDocu = new PdfPTable(1);	tDocu.setWidthPercentage(100);
		PdfPCell pCellCab=new PdfPCell(new Paragraph("Tipo documento", arialSmall));
		pCellCab.setPadding(2);
		pCellCab.setGrayFill(0.85f);
		pCellCab.setBorderWidth(0.3f);
		tDocu.addCell(pCellCab);

		PdfPCell cell = new PdfPCell();

		cell.setBorderWidth(0.3f);
		// The fixed 72-point height keeps the header block the same size on every page.
		cell.setFixedHeight(72f);

		// If reading the vehicle data fails, the agent line simply omits it.
		String pcDirAgen="";try {pcDirAgen=LeerDatosVehiculo(String.valueOf(oAgente.getCodigo()));}catch (Exception ignored){}
		String pcCabe;
		// %03d pads the load number with zeros, so 7 prints as "007". %3d pads the agent code with
		// spaces, so 5 prints as "  5".
		pcCabe="Listado de Recarga("+ String.format(Locale.getDefault(), "%03d", piRecarga)+") del "+getFechaActual()+"    Emisor("+pcShEmisor+")";
		String pcAgente="Agente: "+String.format(Locale.getDefault(), "%3d", oAgente.getCodigo())+" - "+oAgente.getNom()+"  "+pcDirAgen;
		// The agent line is right-padded to 195 characters.
		pcAgente=MdShared.RPAD(pcAgente,195);
		String pcPag="Página: "+String.format(Locale.getDefault(), "%3d", NumPage);
		Paragraph everything = new Paragraph();
		everything.add(new Phrase(pcCabe+"\n", arial15));
		everything.add(new Phrase(pcAgente+"\n", arial));
		everything.add(new Phrase(pcPag+"\n", arial));
		cell.addElement(everything);
		tDocu.addCell(cell);
		return tDocu;
	}
	/**
	 * Produces a single full-width, borderless row holding campo1 aligned right.
	 */
	private Element PIEPDF(String campo1,String campo2,String campo3,String campo4,String campo5,String campo6,String campo7,String campo8){
		PdfPTable tableLin = new PdfPTable(1);
		tableLin.setWidthPercentage(100);
		PdfPCell pCell1a = new PdfPCell(new Paragraph(campo1, arial));pCell1a.setBorderWidth(0f);pCell1a.setBorderWidthLeft(0f);pCell1a.setBorderWidthRight(0f);pCell1a.setBorderWidthTop(0f);pCell1a.setBorderWidthBottom(0f);pCell1a.setHorizontalAlignment(Element.ALIGN_RIGHT);tableLin.addCell(pCell1a);
		return tableLin;
	}

	/**
	 * Builds an unpadded cell with a thin border and the given spans. CABPDF uses it to hold the
	 * document-type block.
	 */
	private PdfPCell createCell(int colSpan, int rowSpan) {
		PdfPCell cell = new PdfPCell();
		cell.setPadding(0);
		cell.setBorderWidth(0.3f);
		cell.setColspan(colSpan);
		cell.setRowspan(rowSpan);
		return cell;
	}
	private Element TituLin(){
		PdfPTable tableLin;

		float[] valores;
		switch (piNumCamposMinimo) {
			case 1:
				valores=new float[]{9f,35f,6f};break;
			case 2:
				valores=new float[]{9f,35f,6f};break;
			case 3:
				valores=new float[]{9f,35f,6f};break;
			case 4:
				valores=new float[]{9f,35f,6f,16f};break;
			case 5:
				valores=new float[]{9f,35f,6f,16f,6f};break;
			case 6:
				valores=new float[]{9f,35f,6f,16f,6f,6f};break;
			case 7:
				valores=new float[]{9f,35f,6f,16f,6f,6f,6f};break;
			case 8:
				valores=new float[]{9f,35f,6f,16f,6f,6f,6f,6f};break;
			default:
				valores=new float[]{9f,35f,6f};
		}

		tableLin = new PdfPTable(valores);
		tableLin.setWidthPercentage(100);
		PdfPCell pCell1a = new PdfPCell(new Paragraph(listaCampos[1], arialSmall));pCell1a.setPadding(2);pCell1a.setBorderWidth(0.3f);pCell1a.setGrayFill(0.85f);pCell1a.setVerticalAlignment(Element.ALIGN_BOTTOM);pCell1a.setHorizontalAlignment(Element.ALIGN_RIGHT);tableLin.addCell(pCell1a);
		PdfPCell pCell2a = new PdfPCell(new Paragraph(listaCampos[2], arialSmall));pCell2a.setPadding(2);pCell2a.setBorderWidth(0.3f);pCell2a.setGrayFill(0.85f);pCell2a.setVerticalAlignment(Element.ALIGN_BOTTOM);pCell2a.setHorizontalAlignment(Element.ALIGN_LEFT);tableLin.addCell(pCell2a);
		PdfPCell pCell3a = new PdfPCell(new Paragraph(listaCampos[3], arialSmall));pCell3a.setPadding(2);pCell3a.setBorderWidth(0.3f);pCell3a.setGrayFill(0.85f);pCell3a.setVerticalAlignment(Element.ALIGN_BOTTOM);pCell3a.setHorizontalAlignment(Element.ALIGN_RIGHT);tableLin.addCell(pCell3a);
		PdfPCell pCell4a = new PdfPCell(new Paragraph(listaCampos[4], arialSmall));pCell4a.setPadding(2);pCell4a.setBorderWidth(0.3f);pCell4a.setGrayFill(0.85f);pCell4a.setVerticalAlignment(Element.ALIGN_BOTTOM);pCell4a.setHorizontalAlignment(Element.ALIGN_LEFT);tableLin.addCell(pCell4a);
		// listaCampos is read from index 1; index 0 is never used here. Headers 1 to 4 are always
		// added. From 5 up to piNumCamposMinimo, an empty title adds no cell.
		for (int i = 5; i <= piNumCamposMinimo; i++) {
			if (!listaCampos[i].equals("")) {
				PdfPCell campo = new PdfPCell(new Paragraph(listaCampos[i], arialSmall));
				campo.setPadding(2);
				campo.setBorderWidth(0.3f);
				campo.setGrayFill(0.85f);
				campo.setVerticalAlignment(Element.ALIGN_BOTTOM);
				campo.setHorizontalAlignment(Element.ALIGN_RIGHT);
				tableLin.addCell(campo);
			}
		}
		return tableLin;
	}
	private boolean CargaPath() {
		boolean plFile = false;
		pcNomFichero.trim();
		String pcFileName;

		try {
			final SimpleDateFormat formato =
					new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
			final Date date = new Date();
			// The file name becomes the base name plus "-yyyy_MM_dd". If formatting fails, the
			// trimmed base name alone is used.
			pcFileName = pcNomFichero.trim() + "-" + formato.format(date);
		} catch (Exception e) {
			pcFileName = pcNomFichero.trim();
		}
		try {
			// plSD chooses between the app's external files directory and the databases folder
			// next to its internal files directory. mkdirs creates MiBaseDeDatos together with any
			// missing parents, but neither result is checked.
			if (plSD) {
                File file = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
                if (!file.exists()){
					System.out.println("creando directorio: " + "MiBaseDeDatos");
                    file.mkdirs();
                }
                pcNomFac=file.getAbsolutePath()+"/"+pcFileName + ".pdf";
				pcNomLogo=file.getAbsolutePath()+"/"+"logo.jpg";
			} else {
                File file = new File(getFilesDir().getParentFile().getPath() + "/databases/");
                if (!file.exists()){
					System.out.println("creando directorio: " + "databases");
                    file.mkdir();
                }
                pcNomFac=file.getAbsolutePath() + "/"+pcFileName + ".pdf";
				pcNomLogo=file.getAbsolutePath() + "/"+"logo.jpg";
			}
			// This returns true once both paths are set; it returns false only if building them
			// threw.
			plFile = true;
		} catch (Exception ignored) {
		}
		return plFile;
	}
}
