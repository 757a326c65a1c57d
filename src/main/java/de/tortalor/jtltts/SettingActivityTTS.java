/*
 * Shows a settings screen of spoken message templates. It builds three fixed SettingsItem entries,
 * each with a default template holding brace-wrapped placeholders and the wildcards allowed in it.
 * It hands them to SettingsItemAdapter to fill a ListView shown below a header. The activity also
 * acts as the item-selected listener for every row's spinner, which the adapter wires up by
 * casting its context.
 */
package de.tortalor.jtltts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.tortalor.jtl_wms.R;

import java.util.ArrayList;

public class SettingActivityTTS extends Activity implements AdapterView.OnItemSelectedListener {

	static final String PREFS_BLUETOOTHDEV = "PREFS_BLUETOOTHDEV";
	public static final String PREFS_IPLIST = "IPLIST";
	public static final String PREFS_IPPORT = "IPPORT";
	public static final String PREFS_NAME = "JTLWMSSETTINGS";
	public static final String PREFS_SPP = "SPP";
	public static final String PREFS_TTS = "TTS";
	private ArrayList<String> lIPs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_tts);
		
		// Each entry pairs a title, a default template whose brace tokens match the name of one of
		// its WildcardItems, and the wildcards offered in that row's spinner.
		SettingsItem[] data = new SettingsItem[]{
				new SettingsItem("Allgemein", "{cText}", new WildcardItem[]{new WildcardItem("Meldung","{cText}")}),
				new SettingsItem("Buchung erfolgreich", "Jetzt {fAnzahlAufPlatz} auf Platz", new WildcardItem[]{
						new WildcardItem("Platzname","{cPlatz}"),
						new WildcardItem("Artikelname","{cName}"),
						new WildcardItem("Artikelnummer","{cArtNr}"),
						new WildcardItem("EAN-Nummer","{cEAN}"),
						new WildcardItem("Anzahl auf Platz","{fAnzahlAufPlatz}"),
						new WildcardItem("Anzahl","{fAnzahl}")
				}),
				new SettingsItem("Buchung fehlgeschlagen", "{cText}", new WildcardItem[]{new WildcardItem("Meldung","{cText}")}),
		};
		
		SettingsItemAdapter adapter = new SettingsItemAdapter(this, R.layout.activity_settings_tts_item_row, data);

		ListView listView1 = (ListView)findViewById(R.id.listView1);

		View header = getLayoutInflater().inflate(R.layout.activity_settings_tts_header, null);
		// The header is added before setAdapter, which older Android versions require.
		listView1.addHeaderView(header);

		listView1.setAdapter(adapter);

	}
		
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
	    
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	
}
