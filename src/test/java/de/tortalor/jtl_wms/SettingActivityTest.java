/*
 * Robolectric tests for the settings screen: its defaults, the values it restores from
 * preferences, the list of paired Bluetooth scanners and its tie to the SPP box, the sound sample
 * played when a box is checked, copying a history entry into the address field, what a save stores
 * and returns, and Up navigation. Helpers write preferences directly, build the address history in
 * its stored JSON form, and register fake paired devices with a chosen major class on the default
 * adapter. Each test sets up preferences before opening a fresh activity, because the screen reads
 * them when it is created.
 */
package de.tortalor.jtl_wms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest
{
	private static SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences(SettingActivity.PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String ipList(String... ips)
	{
		return "{\"IPList\":" + new JSONArray(Arrays.asList(ips)) + "}";
	}

	private static BluetoothDevice device(String address, String name, int majorClass)
	{
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		// The device class is built by reflection from the raw int, so each fake device carries
		// exactly the major class passed in.
		shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class, ClassParameter.from(int.class, majorClass)));
		return device;
	}

	private static void pair(BluetoothDevice... devices)
	{
		// Replaces the whole bonded set, so only the devices passed in count as paired.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(devices)));
	}

	private static SettingActivity open()
	{
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static boolean checked(SettingActivity activity, int id)
	{
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}

	private static List<String> items(Spinner spinner)
	{
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++)
			items.add((String) spinner.getItemAtPosition(i));
		return items;
	}

	/**
	 * The four sound boxes and the keyboard box, all checked by default.
	 */
	private static final int[] BOXES = {R.id.settingsSoundMenu, R.id.settingsSoundAccept, R.id.settingsSoundError, R.id.settingsSoundReady, R.id.settingsKeyboard};

	@Test
	public void openingShowsDefaultsThenSavedValues()
	{
		SettingActivity activity = open();
		assertEquals("", ((EditText) activity.findViewById(R.id.txtIPPort)).getText().toString());
		assertEquals(0, ((Spinner) activity.findViewById(R.id.spIPPort)).getCount());
		assertFalse(checked(activity, R.id.tbSprachausgabe));
		assertFalse(checked(activity, R.id.settingsSpp));
		for (int id : BOXES)
			assertTrue(checked(activity, id));

		// Every value is saved as the opposite of its default, so the reopened screen proves each
		// one is read from preferences.
		SharedPreferences.Editor editor = prefs().edit().putString(SettingActivity.PREFS_IPPORT, "127.0.0.1:8080")
				.putString(SettingActivity.PREFS_IPLIST, ipList("127.0.0.1:8080", "127.0.0.1:8081"))
				.putBoolean(SettingActivity.PREFS_TTS, true).putBoolean(SettingActivity.PREFS_SPP, true);
		for (String key : new String[]{SettingActivity.PREFS_SOUNDS_MENU, SettingActivity.PREFS_SOUNDS_ACCEPT, SettingActivity.PREFS_SOUNDS_ERROR,
				SettingActivity.PREFS_SOUNDS_READY, SettingActivity.PREFS_KEYBOARDVISIBILITY})
			editor.putBoolean(key, false);
		editor.commit();

		activity = open();
		assertEquals("127.0.0.1:8080", ((EditText) activity.findViewById(R.id.txtIPPort)).getText().toString());
		assertEquals(Arrays.asList("127.0.0.1:8080", "127.0.0.1:8081"), items((Spinner) activity.findViewById(R.id.spIPPort)));
		assertTrue(checked(activity, R.id.tbSprachausgabe));
		assertTrue(checked(activity, R.id.settingsSpp));
		for (int id : BOXES)
			assertFalse(checked(activity, id));
	}

	@Test
	public void pairedScannersAreListedWithSavedSelectedAndFollowSpp()
	{
		// Only the PERIPHERAL and UNCATEGORIZED devices are expected in the list; audio, phone and
		// computer devices are left out.
		pair(device("00:11:22:33:44:01", "Scanner A", BluetoothClass.Device.Major.PERIPHERAL),
				device("00:11:22:33:44:02", "Headset", BluetoothClass.Device.Major.AUDIO_VIDEO),
				device("00:11:22:33:44:03", "Telefon", BluetoothClass.Device.Major.PHONE),
				device("00:11:22:33:44:04", "Laptop", BluetoothClass.Device.Major.COMPUTER),
				device("00:11:22:33:44:05", "Scanner B", BluetoothClass.Device.Major.UNCATEGORIZED));
		prefs().edit().putString(SettingActivity.PREFS_BLUETOOTHDEV, "Scanner B").commit();

		SettingActivity activity = open();
		Spinner devices = (Spinner) activity.findViewById(R.id.lvBluetoothDev);
		// Compared as sets because the bonded devices come from a HashSet with no fixed order.
		assertEquals(new HashSet<String>(Arrays.asList("Scanner A", "Scanner B")), new HashSet<String>(items(devices)));
		assertEquals(2, devices.getCount());
		// The saved device name is preselected.
		assertEquals("Scanner B", devices.getSelectedItem());

		// The list is disabled while SPP is unchecked, which is its default here, and follows
		// every later change of the box.
		assertFalse(devices.isEnabled());
		CheckBox spp = (CheckBox) activity.findViewById(R.id.settingsSpp);
		spp.setChecked(true);
		assertTrue(devices.isEnabled());
		spp.setChecked(false);
		assertFalse(devices.isEnabled());
	}

	@Test
	public void checkingSoundBoxPlaysItsSampleOnce()
	{
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// A 100 ms duration lets the shadow player prepare the sample, and the listener records
		// every player that is created.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		SettingActivity activity = open();

		int[][] samples = {{R.id.settingsSoundMenu, R.raw.menuclick}, {R.id.settingsSoundAccept, R.raw.acceptsound3},
				{R.id.settingsSoundError, R.raw.errorsound1}, {R.id.settingsSoundReady, R.raw.ready}};
		for (int[] sample : samples)
		{
			CheckBox box = (CheckBox) activity.findViewById(sample[0]);
			// Unchecking must play nothing; checking must create exactly one player on that box's
			// raw sample and start it.
			box.setChecked(false);
			assertTrue(players.isEmpty());
			box.setChecked(true);
			assertEquals(1, players.size());
			assertEquals(sample[1], players.get(0).getSourceResId());
			assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
			// Cleared so each box is checked against its own sample only.
			players.clear();
		}
	}

	@Test
	public void pickingHistoryEntryCopiesItIntoField()
	{
		prefs().edit().putString(SettingActivity.PREFS_IPPORT, "127.0.0.1:8080")
				.putString(SettingActivity.PREFS_IPLIST, ipList("127.0.0.1:8080", "127.0.0.1:8081")).commit();
		SettingActivity activity = open();

		((Spinner) activity.findViewById(R.id.spIPPort)).setSelection(1);
		// Runs the spinner's selection callback, which is posted to the main looper rather than
		// called at once.
		shadowOf(activity.getMainLooper()).idle();

		assertEquals("127.0.0.1:8081", ((EditText) activity.findViewById(R.id.txtIPPort)).getText().toString());
	}

	@Test
	public void savingStoresValuesHistoryAndChangeBits() throws Exception
	{
		pair(device("00:11:22:33:44:01", "Scanner", BluetoothClass.Device.Major.PERIPHERAL));
		List<String> history = new ArrayList<String>();
		for (int i = 1; i <= 12; i++)
			history.add("10.0.0." + i + ":80");
		// Puts the saved address at index 2 of 13 entries, so the save must move it to the front
		// and not store it twice.
		history.add(2, "127.0.0.1:8080");
		prefs().edit().putString(SettingActivity.PREFS_IPPORT, "127.0.0.1:8080")
				.putString(SettingActivity.PREFS_IPLIST, ipList(history.toArray(new String[0]))).commit();
		SettingActivity activity = open();

		// the history's first entry was copied into the field on opening: the address is typed again
		((EditText) activity.findViewById(R.id.txtIPPort)).setText("127.0.0.1:8080");
		((CheckBox) activity.findViewById(R.id.settingsSpp)).setChecked(true);
		((CheckBox) activity.findViewById(R.id.settingsSoundError)).setChecked(false);
		((CheckBox) activity.findViewById(R.id.settingsKeyboard)).setChecked(false);
		// Save stores everything, sets the result and finishes the screen.
		activity.findViewById(R.id.button).performClick();

		SharedPreferences saved = prefs();
		assertEquals("127.0.0.1:8080", saved.getString(SettingActivity.PREFS_IPPORT, null));
		// The only paired scanner is the list's first item, so it is saved even though it was
		// never picked.
		assertEquals("Scanner", saved.getString(SettingActivity.PREFS_BLUETOOTHDEV, null));
		assertTrue(saved.getBoolean(SettingActivity.PREFS_SPP, false));
		assertFalse(saved.getBoolean(SettingActivity.PREFS_TTS, true));
		assertTrue(saved.getBoolean(SettingActivity.PREFS_SOUNDS_MENU, false));
		assertTrue(saved.getBoolean(SettingActivity.PREFS_SOUNDS_ACCEPT, false));
		assertFalse(saved.getBoolean(SettingActivity.PREFS_SOUNDS_ERROR, true));
		assertTrue(saved.getBoolean(SettingActivity.PREFS_SOUNDS_READY, false));
		assertFalse(saved.getBoolean(SettingActivity.PREFS_KEYBOARDVISIBILITY, true));

		List<String> expected = new ArrayList<String>();
		expected.add("127.0.0.1:8080");
		expected.addAll(history.subList(0, 2));
		expected.addAll(history.subList(3, 11));
		JSONArray stored = new JSONObject(saved.getString(SettingActivity.PREFS_IPLIST, null)).getJSONArray("IPList");
		assertEquals(new JSONArray(expected).toString(), stored.toString());

		// 25 is 16 + 8 + 1. Bit 16 is set even on an unchanged save, bit 4 is clear because the
		// typed address equals the saved one, and bits 8 and 1 come from the other changed values.
		assertEquals(25, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void upNavigatesToMainActivity()
	{
		SettingActivity activity = open();

		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.button1)));

		Intent up = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
		// CLEAR_TOP brings back the main screen already below in the task instead of stacking a
		// new one.
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
