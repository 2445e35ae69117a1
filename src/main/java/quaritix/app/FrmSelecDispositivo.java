package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanranex.ecoa10.Device;
import com.lanranex.ecoa10.DeviceBluetooth;
import com.lanranex.ecoa10.DeviceSerial;
import com.lanranex.ecoa10.DeviceTcpip;
import com.lanranex.ecoa10.EcoA10;

import java.util.ArrayList;
import java.util.List;

public class FrmSelecDispositivo extends Activity {
	
	private TextView tvTitulo;
	private TextView tvTot;
	
	private ListView  lvDispositivos;

	private Button btnSalir;
	 
	ArrayAdapter<String> listAdapter;

	ProgressDialog progressDialog;

	List<Device> availableDevicesList;
	
	SharedPreferences sharedPreferences;
 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_lineasgastos);
		
		tvTitulo = (TextView)findViewById(R.id.lblTitu);
	    
	    tvTot = (TextView)findViewById(R.id.tvTot);
	    // The total view in this layout is hidden, as this screen shows only the device list.
	    tvTot.setVisibility(View.GONE);
		
	    lvDispositivos = (ListView)findViewById(R.id.lvlineasPed);
        btnSalir       = (Button  )findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        lvDispositivos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long itemId) {
				
				if (arg0.getId() == R.id.lvlineasPed)
				{
					// ArrayAdapter's item id equals the row position, and labels were added in
					// list order, so the id picks the same device that was tapped.
					Device device = availableDevicesList.get((int)itemId);
					// Fields that do not apply to a type are saved as empty text or port 0, so a
					// previous selection's values are overwritten rather than left behind.
					switch (device.getType())
					{
						case BLUETOOTH:
							saveSelectedDevice(device.getType().toString(),device.getName(),((DeviceBluetooth)device).getAddress(),"",0);
							break;
	
						case TCPIP:
							DeviceTcpip deviceTcpip = (DeviceTcpip)device;
							saveSelectedDevice(device.getType().toString(),device.getName(),"",deviceTcpip.getIpAddress(),deviceTcpip.getPort());
							break;

						case SERIAL:
							saveSelectedDevice(device.getType().toString(),device.getName(),"","",0);
							break;
					}
					finish();
				}
			}
		});        
	    
		// Loading runs on the UI thread. showDevices dismisses this dialog when done.
		progressDialog = ProgressDialog.show(this, "Loading Devices", "Please wait...");
		
		// loadDevices must run first because showDevices reads availableDevicesList.
		loadDevices();
		showDevices();
	}
	
	private void loadDevices() {
		availableDevicesList = new ArrayList<Device>();
		
		//LOCAL DEVICE
		DeviceTcpip localDevice = new DeviceTcpip("Local Device", "127.0.0.1", 5556);
		availableDevicesList.add(localDevice);
		
		//SERIAL DEVICE
		DeviceSerial serialDevice = new DeviceSerial();
		availableDevicesList.add(serialDevice);
		

		//BLUETOOTH DEVICE
		List<DeviceBluetooth> btDiscovered = EcoA10.getBluetoothPairedDevices();
		availableDevicesList.addAll(btDiscovered);
	}
	
	private void showDevices() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i=0; i < availableDevicesList.size(); i++)
		{
			Device device = availableDevicesList.get(i);
			String dev_recorded = "";

			// A type outside these three cases still adds an empty label, which keeps labels and
			// devices aligned.
			switch (device.getType())
			{
			case BLUETOOTH:
				dev_recorded = "BT: "+device.getName();
				break;
			case TCPIP:
				dev_recorded = device.getName();
				break;
			case SERIAL:
				dev_recorded = "Serial Port Device";
				break;
			}
			list.add(dev_recorded);
		}
		listAdapter = new ArrayAdapter<String>(FrmSelecDispositivo.this, android.R.layout.simple_list_item_1, list);
		lvDispositivos.setAdapter(listAdapter);
    	progressDialog.dismiss();
	}
	
	private void saveSelectedDevice(String deviceType, String deviceName, String btDeviceAddress, String tcpIpAddress, int tcpIpPort) {
		SharedPreferences settings = getSharedPreferences("parametros", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// commit writes synchronously, so the values are stored before finish is called.
		editor.putString("DEVICE_TYPE", deviceType)
			  .putString("DEVICE_NAME", deviceName)
			  .putString("DEVICE_ADDRESS", btDeviceAddress)
			  .putString("DEVICE_IP_ADDRESS", tcpIpAddress)
			  .putInt("DEVICE_PORT", tcpIpPort)
			  .commit();
	}
	
	
   

}
