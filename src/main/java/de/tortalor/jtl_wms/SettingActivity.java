/*
 * Lets the user edit the app's settings, which are kept in one private SharedPreferences file.
 * onCreate fills the form from the stored values. saveSettings writes the form back, reports which
 * of four connection settings changed in the activity result, and closes the screen. The server
 * address history is stored as a JSON object string: getIPs reads its IPList array into the lIPs
 * field, and getIPList rebuilds it with the newly entered address first. Choosing an address in
 * the spinner copies it into the text field through onItemSelected, and getIPList iterates lIPs,
 * so it relies on onCreate having filled that field.
 */
package de.tortalor.jtl_wms;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements AdapterView.OnItemSelectedListener
{
	/**
	 * All keys below live in the PREFS_NAME file. The sound and keyboard flags fall back to the
	 * DEFAULT_VALUE constants when absent, while TTS and SPP fall back to false.
	 */
	public static final String PREFS_NAME = "JTLWMSSETTINGS";
	public static final String PREFS_IPPORT = "IPPORT";
	public static final String PREFS_TTS = "TTS";
	public static final String PREFS_BLUETOOTHDEV = "PREFS_BLUETOOTHDEV";
	public static final String PREFS_SOUNDS_MENU = "PREFS_SOUNDS_MENU";
	public static final String PREFS_SOUNDS_ACCEPT = "PREFS_SOUNDS_ACCEPT";
	public static final String PREFS_SOUNDS_ERROR = "PREFS_SOUNDS_ERROR";
	public static final String PREFS_SOUNDS_READY = "PREFS_SOUNDS_READY";
	public static final String PREFS_KEYBOARDVISIBILITY = "PREFS_KEYBOARDVISIBILITY";
	public static final boolean DEFAULT_VALUE_SOUND_ENABLED = true;
	public static final boolean DEFAULT_VALUE_KEYBOARD_VISIBILITY = true;
	public static final String PREFS_SPP = "SPP";
    
	/**
	 * Holds a JSON string of the form {"IPList":[...]}, which saveSettings writes through
	 * getIPList.
	 */
	public static final String PREFS_IPLIST = "IPLIST";
	
	/**
	 * Past server addresses in stored order, with the newest first. onCreate fills it and
	 * getIPList reads it. It stays null if the stored list cannot be parsed.
	 */
	private ArrayList<String> lIPs = null;
	
	// A preview player is released once its sample has played.
	private final MediaPlayer.OnCompletionListener releasePreview = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setupActionBar();
		
		EditText txtIPPort = (EditText) findViewById(R.id.txtIPPort);
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		txtIPPort.setText(settings.getString(PREFS_IPPORT, ""));

		CheckBox tbSprachausgabe = (CheckBox) findViewById(R.id.tbSprachausgabe);
		tbSprachausgabe.setChecked(settings.getBoolean(PREFS_TTS, false));
		
		// getDefaultAdapter returns null on devices without Bluetooth. In that case the spinner
		// gets no adapter, and saveSettings later stores an empty device name.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Spinner lvBluetoothDev = (Spinner) findViewById(R.id.lvBluetoothDev);
		if (mBluetoothAdapter != null)
		{
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

			if (pairedDevices.size() > 0)
			{
				ArrayList<String> dev = new ArrayList<String>();
				// Audio/video devices, phones and computers are not offered as scanners
				for (BluetoothDevice device : pairedDevices)
				{
					int majorDeviceClass = device.getBluetoothClass().getMajorDeviceClass();
					if (majorDeviceClass != BluetoothClass.Device.Major.AUDIO_VIDEO && majorDeviceClass != BluetoothClass.Device.Major.PHONE
							&& majorDeviceClass != BluetoothClass.Device.Major.COMPUTER)
						dev.add(device.getName());
				}
				
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, dev);
				lvBluetoothDev.setAdapter(arrayAdapter);
				
				// indexOf gives -1 when the stored name is absent or no longer paired, and both
				// that case and a match at 0 select the first entry. For example, a stored name at
				// index 2 selects entry 2, and an unknown name selects entry 0.
				int devicePos = dev.indexOf(settings.getString(PREFS_BLUETOOTHDEV, ""));
				
				if( devicePos > 0 )
					lvBluetoothDev.setSelection( devicePos );
				else
					lvBluetoothDev.setSelection( 0 );
				
			}
		}
		
		try {
			lIPs = getIPs(settings);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Spinner of previously used addresses, whose selection is handled by onItemSelected
		// below.
		Spinner spIPPort = (Spinner) findViewById(R.id.spIPPort);
		ArrayAdapter<String> aaIPPort = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, lIPs);
		spIPPort.setAdapter(aaIPPort);
		spIPPort.setOnItemSelectedListener(this);
		
		CheckBox soundMenu = (CheckBox) findViewById(R.id.settingsSoundMenu);
		soundMenu.setChecked(settings.getBoolean(PREFS_SOUNDS_MENU, DEFAULT_VALUE_SOUND_ENABLED));
		// Checking a sound box plays that sound once as a preview, and unchecking plays nothing.
		// MediaPlayer.create returns null when the resource cannot be prepared, which is why start
		// is guarded.
		soundMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) 
				{
					MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.menuclick);
					if (mediaPlayer != null) {
						mediaPlayer.setOnCompletionListener(releasePreview);
						mediaPlayer.start();
					}
				}
			}
		});
		
		CheckBox soundAccept = (CheckBox) findViewById(R.id.settingsSoundAccept);
		soundAccept.setChecked(settings.getBoolean(PREFS_SOUNDS_ACCEPT, DEFAULT_VALUE_SOUND_ENABLED));
		soundAccept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) 
				{
					MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.acceptsound3);
					if (mediaPlayer != null) {
						mediaPlayer.setOnCompletionListener(releasePreview);
						mediaPlayer.start();
					}
				}
			}
		});
		
		CheckBox soundError = (CheckBox) findViewById(R.id.settingsSoundError);
		soundError.setChecked( settings.getBoolean(PREFS_SOUNDS_ERROR, DEFAULT_VALUE_SOUND_ENABLED) );		
		soundError.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) 
				{
					MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.errorsound1);
					if (mediaPlayer != null) {
						mediaPlayer.setOnCompletionListener(releasePreview);
						mediaPlayer.start();
					}
				}
			}
		});
		
		CheckBox soundReady = (CheckBox) findViewById(R.id.settingsSoundReady);
		soundReady.setChecked( settings.getBoolean(PREFS_SOUNDS_READY, DEFAULT_VALUE_SOUND_ENABLED) );
		soundReady.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) 
				{
					MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.ready);
					if (mediaPlayer != null) {
						mediaPlayer.setOnCompletionListener(releasePreview);
						mediaPlayer.start();
					}
				}
			}
		});

		CheckBox keyboard = (CheckBox) findViewById(R.id.settingsKeyboard);
		keyboard.setChecked( settings.getBoolean(PREFS_KEYBOARDVISIBILITY, DEFAULT_VALUE_KEYBOARD_VISIBILITY) );
		
		CheckBox spp = (CheckBox) findViewById(R.id.settingsSpp);
		boolean sppEnabled = settings.getBoolean(PREFS_SPP, false);
		spp.setChecked( sppEnabled );
		
		// The device picker only matters when SPP is enabled, so it starts in the stored state and
		// then follows the checkbox.
		lvBluetoothDev.setEnabled( sppEnabled );
		lvBluetoothDev.setClickable( sppEnabled );
				
		spp.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				lvBluetoothDev.setEnabled( isChecked );
				lvBluetoothDev.setClickable( isChecked );
			}
		});
	}
	
	/**
	 * Reads the stored address list. When the key is absent, it parses a default object with an
	 * empty IPList, which yields an empty list rather than an error. A stored value that is not
	 * such an object makes the JSON parser throw.
	 */
	public ArrayList<String> getIPs( SharedPreferences settings ) throws JSONException
	{
		JSONArray jaIPs;
		jaIPs = new JSONArray();
		JSONObject joBlank = new JSONObject();
		joBlank.put("IPList", jaIPs);
		String cBlank = joBlank.toString();
		String cIPs = settings.getString(PREFS_IPLIST, cBlank );

		jaIPs = new JSONObject(cIPs).getJSONArray("IPList");
		ArrayList<String> lIPs = new ArrayList<String>();
		for (int i = 0; i < jaIPs.length(); i++)
		{
			String cIP = jaIPs.getString(i);
			lIPs.add(cIP);
		}
		
		return lIPs;
	}

	/**
	 * Builds the string to store: cCurrentIP first, then the entries of lIPs in order with any
	 * copy of cCurrentIP skipped. The size check runs before each put, so up to ten older entries
	 * follow, for at most 11 in total. For example, current B with lIPs [A, B, C] gives
	 * {"IPList":["B","A","C"]}.
	 */
	public String getIPList(String cCurrentIP) throws JSONException
	{
		JSONArray jaIPs;
		jaIPs = new JSONArray();
		JSONObject joIPs = new JSONObject();
		
		jaIPs.put( cCurrentIP );
		int nMaxIps = 10;
		for (String cIP: lIPs ) {
			if ( cIP.equals( cCurrentIP ) )
				continue;
			
			if ( jaIPs.length() <= nMaxIps )
				jaIPs.put( cIP );
		}
		joIPs.put( "IPList", jaIPs );
		
		return joIPs.toString();
	}
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void setupActionBar()
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean bConsume = true;
		// The item with id android.R.id.button1 returns to the parent activity, and every other
		// item gets the default handling.
		switch (item.getItemId())
		{
		case android.R.id.button1:
			NavUtils.navigateUpFromSameTask(this);
			break;
		default:
			bConsume = super.onOptionsItemSelected(item);
			break;
		}
		return bConsume;
	}
	
	/**
	 * Saves every form value in one editor batch, sets a change mask as the result, hides the
	 * keyboard and closes the screen. The View argument is not read.
	 */
	public void saveSettings(View view)
	{
		final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		CheckBox tbSprachausgabe;

		EditText txtIPPort = (EditText) findViewById(R.id.txtIPPort);
		tbSprachausgabe = (CheckBox) findViewById(R.id.tbSprachausgabe);
		Spinner lvBluetoothDev = (Spinner) findViewById(R.id.lvBluetoothDev);

		String newDev = "";
		// With no adapter or nothing selected, the position is negative and an empty device name
		// is saved.
		int selectedItemPos = lvBluetoothDev.getSelectedItemPosition();
		if ( selectedItemPos >= 0 )
			newDev = (String) lvBluetoothDev.getItemAtPosition(selectedItemPos);
		
		// The old values are read from the file before apply, so each comparison below sees what
		// was stored when the screen opened.
		String oldDev = settings.getString(PREFS_BLUETOOTHDEV, "");
		
		String newIPPort = txtIPPort.getText().toString();
		String oldIPPort = settings.getString(PREFS_IPPORT, "");

		Boolean newTTS = tbSprachausgabe.isChecked();
		Boolean oldTTS = settings.getBoolean(PREFS_TTS, false);
		
		editor.putBoolean(PREFS_SOUNDS_MENU, ((CheckBox) findViewById(R.id.settingsSoundMenu)).isChecked());
		editor.putBoolean(PREFS_SOUNDS_ACCEPT, ((CheckBox) findViewById(R.id.settingsSoundAccept)).isChecked());
		editor.putBoolean(PREFS_SOUNDS_ERROR, ((CheckBox) findViewById(R.id.settingsSoundError)).isChecked());
		
		editor.putBoolean(PREFS_SOUNDS_READY, ((CheckBox) findViewById(R.id.settingsSoundReady)).isChecked());
		editor.putBoolean(PREFS_KEYBOARDVISIBILITY, ((CheckBox) findViewById(R.id.settingsKeyboard)).isChecked());
		
		CheckBox spp;
		spp = (CheckBox) findViewById(R.id.settingsSpp);
		Boolean newSpp = spp.isChecked();
		Boolean oldSpp = settings.getBoolean(PREFS_SPP, false);
		
		Intent in = new Intent();
	
		// Result code is a bit mask: leading 1, then device, IP/port, TTS and SPP changes
		String cDev = "0";
		if ( !oldDev.equals(newDev) ) cDev = "1";
		
		String cIPPort = "0";
		if ( !oldIPPort.equals(newIPPort) ) cIPPort = "1";
		
		String cTTS = "0";
		// The ! binds before ==, so this reads (!oldTTS) == newTTS, which holds exactly when the
		// two values differ. The SPP test below works the same way.
		if ( !oldTTS == newTTS ) cTTS = "1";

		String cSpp = "0";
		if ( !oldSpp == newSpp ) cSpp = "1";
		
		// The leading 1 keeps the result between 16 and 31, so it never equals RESULT_CANCELED (0)
		// or RESULT_OK (-1). For example, a change to only the IP gives binary 10100, which is 20,
		// and no change gives 16.
		int changes = Integer.parseInt( "1"+cDev+cIPPort+cTTS+cSpp, 2 );
		
		editor.putBoolean(PREFS_TTS, newTTS);
		editor.putString(PREFS_IPPORT, newIPPort);
		editor.putString(PREFS_BLUETOOTHDEV, newDev);
		editor.putBoolean(PREFS_SPP, newSpp);
		try {
			// If the list cannot be built, the previously stored list is kept while the other
			// settings are still saved.
			String newIPList = getIPList(newIPPort);
			editor.putString(PREFS_IPLIST, newIPList );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// the caller sees the new values as soon as this screen finishes.
		editor.apply();
		
		setResult(changes, in);
		
		// Hides the soft keyboard of whatever view has focus, if any, before the screen closes.
		final InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if( this.getCurrentFocus() != null )
			keyboard.hideSoftInputFromWindow( this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );

		finish();
	}

	@Override
	public void onItemSelected(AdapterView<?> oSpinner, View oView, int nIndex, long id) {
		// Copies the chosen past address into the editable field, so saving reuses it and moves it
		// to the front of the stored list.
		ArrayAdapter<String> aaIPs = (ArrayAdapter<String>)oSpinner.getAdapter();
		String cIP = aaIPs.getItem(nIndex);
		EditText txtIPPort = (EditText) findViewById(R.id.txtIPPort);
		txtIPPort.setText(cIP);		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
