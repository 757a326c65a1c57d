/*
 * Turns a WebView into the host for a JavaScript web page. setWebViewClient(String) gives the view
 * focus, enables scripts and DOM storage, installs clients for navigation, progress and alerts,
 * and then loads the given URL. getView later runs a script in whatever page that call loaded. The
 * view reports itself as a text editor so the soft keyboard can attach to it.
 */
package de.tortalor.jtl_wms;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

@SuppressLint("SetJavaScriptEnabled")
public class jtlWebView extends WebView
{
	/**
	 * The constructor's context, used by the progress dialog and the error toasts.
	 */
	Context	mContext;

	public jtlWebView(final Context context)
	{
		super(context);
		mContext = context;
	}

	public jtlWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Returning true makes the input method framework treat the view as a text editor, so a soft
	 * keyboard can open for the page's fields.
	 */
	@Override
	public boolean onCheckIsTextEditor()
	{
		return true;
	}
	
	/**
	 * Overloads the platform setWebViewClient with a URL parameter and always returns true. Each
	 * call installs fresh clients with a new progress dialog and then loads the page.
	 */
	boolean setWebViewClient(String url) 
	{
		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		requestFocus(View.FOCUS_DOWN);

		WebSettings webSettings = getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setDomStorageEnabled(true);

	    // A touch takes focus so the page's inputs can receive keys. Returning false leaves the
	    // touch to the WebView's own handling.
	    setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN:
	                case MotionEvent.ACTION_UP:
	                    if (!v.hasFocus()) {
	                        v.requestFocus();
	                    }
	                    break;
	            }
	            return false;
	        }
	    });
		
		setWebViewClient(new WebViewClient() 
		{
		    // One dialog per installed client, reused for every page load.
		    ProgressDialog dialog = new ProgressDialog(mContext);
		    
			// Every navigation is loaded inside this view, and returning true stops the default
			// handling, so links never leave the app.
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				System.out.println("+-------------------------------");
				System.out.println("|\tshouldOverrideUrlLoading : url:  " + url);
				System.out.println("+-------------------------------");
				loadUrl(url);
				return true;
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				Toast.makeText(mContext, "Oh no! " + description, Toast.LENGTH_SHORT).show();
			}

			public void onPageStarted(	WebView view, String url, Bitmap favicon)
			{	
		        // The dialog is shown on each page start and can be dismissed by the user.
		        if(dialog != null)
		        {
		            dialog.setMessage("Loading...");
		            dialog.setIndeterminate(true);
		            dialog.setCancelable(true);
		            dialog.show();
		        }
			}
			
			public void onPageFinished(	WebView view, String url)
			{
				if(dialog != null)
		        {
		           dialog.cancel();
		        }
				
				// Runs after every page load, once the dialog is gone.
				hotFix23(view);
			}
			
			/**
			 * Builds the hotfix script for the web app's view handling; the resulting command is not loaded.
			 * @param view
			 */
			private void hotFix23(WebView view) {
				final String hotfixJs = ""
						+ "if(!wmsconfig.WawiVersion){"
						    +	"wmsview.showView=function(e){console.log('hotfix');this.hideSuccess();this.hideError();var t=e.cView;var n=e.nButtons;var r=e.bUniqueLast;var i=e.bSingle;var s=e.bNewObject;var o=e.lParams;var u=e.bKillme;var a=e.oCtr;var f=this.getNavigationView();f.setMargin('0');if(r){var l=true;this.viewStack=this.viewStack.filter(function(e){if(l){l=e!=t._itemId}return l})}else{this.viewStack=this.viewStack.filter(function(e){return e!=t._itemId})}var c=WmsMobileApp.wms.locale.get('headlines',t._itemId,o,'');t.config.title=c;foundedView=f.push(t);if(!u){this.viewStack.push(foundedView._itemId)}this.showBackButton(n==1||n==3);this.showHomeButton(n==2||n==3);if(isAndroidApp){Android.neueView(c)}wmsutil.clearVS(foundedView);foundedView.config.oCtr=a;var h=wmsutil.getVSInView(foundedView);if(h){this.playNotificationSound(audioFiles.ready);if(h.config.bShowNumPad&&wmsconfig.istNumPad()){wmsview.showNumpad(h.config.oMenge)}}if(foundedView.onNaviLoad){foundedView.onNaviLoad()}wmsinstance.oAktiverJTL_VS=h;return foundedView};Ext.define('Ext.Component',{override:'Ext.Component',show:function(e){return this.callParent([false])},hide:function(e){return this.callParent([false])}});wmsconfig.WawiVersion='0.9.9.923'};"
						+	" Android.newView(wmsview.getActiveView()._itemId)";
				String.format("javascript:%s", hotfixJs);
			}
		});
		
		setWebChromeClient(new WebChromeClient() {
			
			public void onProgressChanged(WebView view, int progress) {
			}
			
			//----------------------------------
			// Popups
			//----------------------------------
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Alerts are only logged and confirmed at once. Returning true tells the WebView
				// no dialog is needed, so the script continues without user input.
				System.out.println("+-------------------------------");
				System.out.println("|WebChromeClient onJsAlert\t" + message);
				System.out.println("+-------------------------------");
				result.confirm();
			    return true;
			}

		});
		
		// Loading comes last so the clients and settings above already apply to the first page.
		loadUrl(url);
		return true;
	}
	
	public void getView()
	{
		// Passes the item id of the page's active view to the page's Android object.
		final String showview = ""
				+	"Android.newView(wmsview.getActiveView()._itemId)";
			
			// A javascript: URL runs the script in the current page instead of navigating away
			// from it.
			String fullCommand = String.format("javascript:%s", showview);
			loadUrl(fullCommand);
	}
	
}
