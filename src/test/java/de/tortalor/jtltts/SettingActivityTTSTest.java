/*
 * A Robolectric test that opens the speech-text screen and reads its list adapter row by row. Row
 * 0 is a header holding the speech options title. Each later row holds a title, the default text
 * with its placeholder in braces, and a spinner of placeholder labels.
 */
package de.tortalor.jtltts;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.tortalor.jtl_wms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTTSTest
{
	@Test
	public void showsHeaderThenSpeechTextsWithTheirPlaceholders()
	{
		SettingActivityTTS activity = Robolectric.buildActivity(SettingActivityTTS.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		ListAdapter adapter = list.getAdapter();
		// One header plus three speech-text rows.
		assertEquals(4, adapter.getCount());

		View header = adapter.getView(0, null, list);
		assertEquals(activity.getString(R.string.settingsSpeechOptions), ((TextView) header.findViewById(R.id.txtHeader)).getText().toString());

		// Each row gives the title, the default text, then the expected spinner labels in order.
		String[][] rows = {{"Allgemein", "{cText}", "Meldung"},
				{"Buchung erfolgreich", "Jetzt {fAnzahlAufPlatz} auf Platz", "Platzname", "Artikelname", "Artikelnummer", "EAN-Nummer", "Anzahl auf Platz", "Anzahl"},
				{"Buchung fehlgeschlagen", "{cText}", "Meldung"}};
		for (int i = 0; i < rows.length; i++)
		{
			View row = adapter.getView(i + 1, null, list);
			assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.txtRowTitel)).getText().toString());
			assertEquals(rows[i][1], ((EditText) row.findViewById(R.id.editRowContent)).getText().toString());
			Spinner wildcards = (Spinner) row.findViewById(R.id.spinnerWildcards);
			// The first two entries of each row are the title and text, so the rest is the number
			// of labels.
			assertEquals(rows[i].length - 2, wildcards.getCount());
			for (int w = 2; w < rows[i].length; w++)
				assertEquals(rows[i][w], wildcards.getItemAtPosition(w - 2));
		}
	}
}
