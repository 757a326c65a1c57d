/*
 * Robolectric tests that start MainActivity with an address already saved and check the loaded
 * URL, the client and chrome handlers, the JavaScript command sent by getView, the menu targets,
 * and when the page reloads after the settings screen returns. The helpers at the end drive the
 * real settings screen: openSettings clicks the menu item and builds SettingActivity from the
 * recorded intent, and closeSettings presses save and hands its result back, so both activities
 * share one preferences file.
 */
package de.tortalor.jtl_wms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.webkit.JsResult;
import android.webkit.WebViewClient;
import android.widget.EditText;

import de.tortalor.jtltts.SettingActivityTTS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private MainActivity start(String ipPort)
	{
		// The address is committed before the activity is built because onCreate reads it once to
		// load the first page.
		RuntimeEnvironment.getApplication().getSharedPreferences(SettingActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(SettingActivity.PREFS_IPPORT, ipPort).commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static jtlWebView webView(MainActivity activity)
	{
		return (jtlWebView) activity.findViewById(R.id.web_engine);
	}

	private static String lastLoaded(MainActivity activity)
	{
		return shadowOf(webView(activity)).getLastLoadedUrl();
	}

	@Test
	public void startLoadsSavedServerWithScriptsAndStorage()
	{
		MainActivity activity = start("127.0.0.1:8080");
		System.out.println("Main screen loaded " + lastLoaded(activity));

		assertEquals("http://127.0.0.1:8080", lastLoaded(activity));
		assertTrue(webView(activity).getSettings().getJavaScriptEnabled());
		assertTrue(webView(activity).getSettings().getDomStorageEnabled());
	}

	@Test
	public void handlersKeepLinksInViewShowProgressReportErrorsAndConfirmAlerts()
	{
		MainActivity activity = start("127.0.0.1:8080");
		jtlWebView view = webView(activity);
		WebViewClient client = shadowOf(view).getWebViewClient();

		// True means the view handles the link itself, so the view must then have loaded that
		// link.
		assertTrue(client.shouldOverrideUrlLoading(view, "http://127.0.0.1:8080/next"));
		assertEquals("http://127.0.0.1:8080/next", lastLoaded(activity));

		// A progress dialog with this message must appear when a page starts and must close when
		// it finishes.
		client.onPageStarted(view, "http://127.0.0.1:8080/next", null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Loading...", ((ShadowProgressDialog) shadowOf(dialog)).getMessage().toString());
		client.onPageFinished(view, "http://127.0.0.1:8080/next");
		assertFalse(dialog.isShowing());

		// The error description is shown in a toast after a fixed prefix.
		client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "host not found", "http://127.0.0.1:8080/next");
		assertEquals("Oh no! host not found", ShadowToast.getTextOfLatestToast());

		boolean[] confirmed = {false};
		// The listener records the confirm flag, so the alert handler must both claim the alert
		// and confirm it.
		JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
		assertTrue(shadowOf(view).getWebChromeClient().onJsAlert(view, "http://127.0.0.1:8080/next", "Hallo", result));
		assertTrue(confirmed[0]);
	}

	@Test
	public void getViewLoadsItsCommandIntoThePage()
	{
		MainActivity activity = start("127.0.0.1:8080");

		webView(activity).getView();

		// getView asks the page for its active view through a javascript: URL, which the view
		// records as its last load.
		assertEquals("javascript:Android.newView(wmsview.getActiveView()._itemId)", lastLoaded(activity));
	}

	@Test
	public void menuStartsSettingsForResultAndSpeechTexts()
	{
		MainActivity activity = start("127.0.0.1:8080");
		ShadowActivity shadow = shadowOf(activity);
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));

		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
		// getNextStartedActivityForResult consumes this start, so the following
		// getNextStartedActivity sees the speech screen's plain start.
		assertEquals(SettingActivity.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());

		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.speaker)));
		assertEquals(SettingActivityTTS.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savingNewAddressReloadsAndSavingNothingChangedKeepsPage()
	{
		MainActivity activity = start("127.0.0.1:8080");

		SettingActivity settings = openSettings(activity);
		((EditText) settings.findViewById(R.id.txtIPPort)).setText("127.0.0.1:9090");
		closeSettings(activity, settings);
		assertEquals("http://127.0.0.1:9090", lastLoaded(activity));

		// A second save with nothing changed returns 16 without bit 4, so the page loaded here
		// must stay.
		webView(activity).loadUrl("http://127.0.0.1:9090/page");
		settings = openSettings(activity);
		closeSettings(activity, settings);
		assertEquals(16, shadowOf(settings).getResultCode());
		assertEquals("http://127.0.0.1:9090/page", lastLoaded(activity));
	}

	private static SettingActivity openSettings(MainActivity activity)
	{
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		// peek leaves the recorded start in place, so closeSettings can take it and pair the
		// result with it.
		Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	private static void closeSettings(MainActivity activity, SettingActivity settings)
	{
		settings.findViewById(R.id.button).performClick();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The result code and intent come from the settings activity after save, as the system
		// would deliver them.
		shadowOf(activity).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
	}
}
