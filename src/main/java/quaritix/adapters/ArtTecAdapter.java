/*
 * Backs a list of ArtTec items, each row showing the item's description, a zero-padded number, its
 * trimmed code, two more text fields and a button whose icon reflects the kind of attached file.
 * _TestTipoFichero turns the item's file name into a code from 0 to 12 by looking for extension or
 * "http" substrings. getView uses that code twice: once to choose the icon, and again on click to
 * choose a MIME type and a way to open the file. Web links open through a view intent, videos go
 * to FrmVideoPlayer, and other files open through a file or FileProvider URI depending on the
 * Android version.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import quaritix.app.FrmVideoPlayer;
import quaritix.app.R;
import quaritix.beans.ArtTec;
import quaritix.beans.MdShared;

/**
 * The list is held by reference, so every count, item and id lookup reads the caller's list as it
 * stands at call time.
 */
public class ArtTecAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<ArtTec> articulo;

	public ArtTecAdapter(Activity activity, ArrayList<ArtTec> items) {
		this.activity = activity;
		articulo = items;
	}

	@Override
	public int getCount() {
		return articulo.size();
	}

	@Override
	public Object getItem(int position) {
		return articulo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the item's own id rather than its position.
		return articulo.get(position).get_idImt();
	}

	public String getCodigo(int position) {
		return articulo.get(position).getArtImtCod();
	}

	public int getPress(int position) {
		return articulo.get(position).getArtImtPrese();
	}

	public String getDescripcion(int position) {
		return articulo.get(position).getArtImtDes();
	}

	public String getFichero(int position) {
		return articulo.get(position).getArtImtFich();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		try {
			// A recycled row is refilled in place, and a new one is inflated only when none is
			// offered. Passing false leaves attaching the row to the list.
			if (convertView == null) {
				LayoutInflater inf = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inf.inflate(R.layout.item_articulotec, parent, false);
			}

			ArtTec item = articulo.get(position);

			String descrip = item.getArtImtDes();

			TextView tview = (TextView) vi.findViewById(R.id.texto);
			tview.setText(descrip);

			// Pads to at least three digits: 7 becomes "007", while 1234 stays "1234".
			String sFormat = "%03d";
			String sCursor = String.format(Locale.getDefault(), sFormat,
					item.getArtImtPrese());
			TextView viewDatoCantidad = (TextView) vi.findViewById(R.id.tvprese);
			viewDatoCantidad.setText(sCursor);

			// seteo la imagen del boton segun el tipo de fichero
			ImageButton b = (ImageButton) vi.findViewById(R.id.imagen);

			//poner el codigo
			TextView tviewCod = (TextView) vi.findViewById(R.id.tvCodigo);
			tviewCod.setText(item.getArtImtCod().trim());

			String das1 = item.getArtImtFamNom();
			TextView tview1 = (TextView) vi.findViewById(R.id.tvTexto);
			tview1.setText(das1);

			String das2 = item.getArtImtSubfNom();
			TextView tview2 = (TextView) vi.findViewById(R.id.tvTexto2);
			tview2.setText(das2);

			// The same code drives the MIME choice in the click handler, so an icon and the way
			// its file opens always agree.
			switch (_TestTipoFichero(item)) {
			case 1: {
				b.setImageResource(R.drawable.file_word);
				break;
			}
			case 2: {
				b.setImageResource(R.drawable.file_pdf);
				break;
			}
			case 3: {
				b.setImageResource(R.drawable.file_ppt);
				break;
			}
			case 4: {
				b.setImageResource(R.drawable.file_excel);
				break;
			}
			case 5: {
				b.setImageResource(R.drawable.file_zip);
				break;
			}
			case 6: {
				b.setImageResource(R.drawable.file_rtf);
				break;
			}
			case 7: {
				b.setImageResource(R.drawable.file_audio);
				break;
			}
			case 8: {
				b.setImageResource(R.drawable.file_gif);
				break;
			}
			case 9: {
				b.setImageResource(R.drawable.file_jpg);
				break;
			}
			case 10: {
				b.setImageResource(R.drawable.file_txt);
				break;
			}
			case 11: {
				b.setImageResource(R.drawable.file_video);
				break;
			}
			case 12: {
				b.setImageResource(R.drawable.file_url);
				break;
			}
			default: {
				b.setImageResource(R.drawable.no);
				break;
			}
			}

			// Click en cada uno de los botones del listado
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Uri uri;

					String strMimeType, strRuta;
					int nTipoFichero = 0;

					// The type is worked out again at click time from the item captured for this
					// row, not read back from the icon.
					nTipoFichero = _TestTipoFichero(item);

					// definir el tipo de mimetipo por el tipo de fichero
					switch (nTipoFichero) {
					case 1: {
						strMimeType = "application/msword";
						break;
					}
					case 2: {
						strMimeType = "application/pdf";
						break;
					}
					case 3: {
						strMimeType = "application/vnd.ms-powerpoint";
						break;
					}
					case 4: {
						strMimeType = "application/vnd.ms-excel";
						break;
					}
					case 5: {
						strMimeType = "application/zip";
						break;
					}
					case 6: {
						strMimeType = "application/rtf";
						break;
					}
					case 7: {
						strMimeType = "audio/x-wav";
						break;
					}
					case 8: {
						strMimeType = "image/gif";
						break;
					}
					case 9: {
						strMimeType = "image/jpeg";
						break;
					}
					case 10: {
						strMimeType = "text/plain";
						break;
					}
					case 11: {
						strMimeType = "video/*";
						break;
					}
					case 12: {
						strMimeType = "url/*";
						break;
					}
					default: {
						strMimeType = "*/*";
						break;
					}
					}

					// The local file is the shared folder plus "/" plus the trimmed stored name.
					strRuta = MdShared.FormaPathIMG(v.getContext());

					String strFichero = item.getArtImtFich().toString()
							.trim();
					File file = new File(strRuta + "/" + strFichero);

					//Lanzar el intent correspondiente segun el tipo de fichero
					if (nTipoFichero == 12) {
				        // For links the stored name itself is parsed as the URI, and the local
				        // file built above is not used.
				        Intent i = new Intent(Intent.ACTION_VIEW);
				        i.setData(Uri.parse(strFichero));
				        activity.startActivity(i);
					} else if (nTipoFichero == 11) {
						// The video screen gets the folder and the file name as two separate
						// extras.
						Intent intentObj = new Intent(v.getContext(),FrmVideoPlayer.class);
						// For passing arguments you need to call putExtra method of intent object
						intentObj.putExtra("filePath", strRuta);
						intentObj.putExtra("fileRes", strFichero);
						activity.startActivityForResult(intentObj, 1);
					} else {
						// Up to KitKat a plain file URI is passed to the viewer. Later versions
						// use a FileProvider content URI, whose authority string must match a
						// provider declared under that name.
						if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
							uri = Uri.fromFile(file);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setDataAndType(uri, strMimeType);
							activity.startActivity(intent);
						} else {
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								// setFlags replaces rather than adds, so after this line the
								// intent carries only the read grant, which lets the viewer open
								// the content URI.
								intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								Uri apkURI = FileProvider.getUriForFile(activity, "quaritix.app.provider", file);
								intent.setDataAndType(apkURI, strMimeType);
								activity.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								// Only a missing viewer app is caught here. Other failures reach
								// no handler inside the click.
								Toast.makeText(activity, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}// ------fin funcion----
			});
			//-----fin try--------------
		} catch (Exception exception) {
			// Any exception while filling the row, such as a null code before trim, is logged
			// here, and the row is returned filled only up to that point.
			System.err.println("Error occured: " + exception.getMessage());
			exception.printStackTrace();
		}
		return vi;
	}

	//Comprobar que tipo de fichero tiene cada objeto
	public int _TestTipoFichero(ArtTec item) {
		File fichero;

		// Only the path string is examined. The file is never checked for existence.
		fichero = new File(activity.getExternalFilesDir(null) + "/MiBaseDeDatos/Pictures/" + item.getArtImtFich().toString().trim());

		if (fichero.toString().contains(".doc") || fichero.toString().contains(".docx"))
			return (1);
		else if (fichero.toString().contains(".pdf"))
			return (2);
		else if (fichero.toString().contains(".ppt") || fichero.toString().contains(".pptx"))
			return (3);
		else if (fichero.toString().contains(".xls") || fichero.toString().contains(".xlsx"))
			return (4);
		else if (fichero.toString().contains(".zip") || fichero.toString().contains(".rar"))
			return (5);
		else if (fichero.toString().contains(".rtf"))
			return (6);
		else if (fichero.toString().contains(".wav") || fichero.toString().contains(".mp3"))
			return (7);
		else if (fichero.toString().contains(".gif"))
			return (8);
		else if (fichero.toString().contains(".jpg") || fichero.toString().contains(".jpeg") || fichero.toString().contains(".png"))
			return (9);
		else if (fichero.toString().contains(".txt"))
			return (10);
		else if (fichero.toString().contains(".3gp") || fichero.toString().contains(".mpg") || fichero.toString().contains(".mpeg")
				|| fichero.toString().contains(".mpe") || fichero.toString().contains(".mp4") || fichero.toString().contains(".avi") )
			return (11);
		else if (fichero.toString().contains("http") || fichero.toString().contains("https"))
			return (12);
		else
			return (0);
	}//fin comprobacion tipo fichero
}
