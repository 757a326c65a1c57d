/*
 * Shows the saved server's web page in a jtlWebView and has menu entries for the address settings
 * and the speech texts. The URL is read from the preferences on each call, so when the settings
 * screen returns with the address bit set, the page reloads from the newly saved value.
 */
package de.tortalor.jtl_wms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import de.tortalor.jtltts.SettingActivityTTS;

/**
 * Launcher activity. It shows the web client of the server whose IP:port is saved on the settings
 * screen.
 */
public class MainActivity extends Activity
{
	private jtlWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jtlwms);

		webView = (jtlWebView) findViewById(R.id.web_engine);
		webView.setWebViewClient(getUrl());
	}

	private String getUrl()
	{
		return "http://" + getSharedPreferences(SettingActivity.PREFS_NAME, Context.MODE_PRIVATE).getString(SettingActivity.PREFS_IPPORT, "");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.jtlwm, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.action_settings:
			// Only this screen is started for a result, which is how its change bits reach
			// onActivityResult; the request code is not checked there.
			startActivityForResult(new Intent(this, SettingActivity.class), 0);
			return true;
		case R.id.speaker:
			startActivity(new Intent(this, SettingActivityTTS.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The settings screen's result code is a bit mask (see SettingActivity.saveSettings); bit 4
	 * tells that the IP/port changed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if ((resultCode & 4) != 0)
			webView.loadUrl(getUrl());
	}
}
