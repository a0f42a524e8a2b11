/*
 * Opens the community forum in a full-screen WebView and logs the user in automatically when a
 * login name is stored in preferences. onCreate builds the URL from MFCommon.FORUM_URL, adding the
 * URL-encoded login name, the password encrypted by MCrypt as hex, and a visibility flag. It loads
 * the page only if that encryption succeeded. A Chrome client hides the loading spinner at full
 * progress. Back presses walk back through the WebView history, and two presses within half a
 * second leave the activity.
 */
package hu.cylevik.mfportable;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

public class MFForum extends AppCompatActivity
{
	MFCommon mfc;
	final boolean die = false;
	long lastbackpress = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DatabaseHandler.setDBLoc(this);
		setContentView(R.layout.activity_mfforum);
		final Display display = getWindowManager().getDefaultDisplay();
		mfc = new MFCommon(MFForum.this, display);
		WebView webview = (WebView) findViewById(R.id.forum);
		webview.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				if (progress == 100)
					findViewById(R.id.loading_progress).setVisibility(View.GONE);
			}
		});
		webview.setVerticalScrollBarEnabled(true);
		WebSettings webSettings = webview.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowContentAccess(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		// Cookies are accepted, and third-party cookies too on API 21 and later, where that
		// setting exists per WebView.
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			cookieManager.setAcceptThirdPartyCookies(webview, true);
		}

		// Stays true unless encrypting the password throws; in that case the user is told and no
		// page is loaded at all.
		boolean login = true;
		MCrypt mcr = new MCrypt();
		String Url = MFCommon.FORUM_URL + "&al=1";
		if (mfc.get_PreferenceString("pref_mfloginname").length() > 0)
		{
			Url += "&ln=" + Uri.encode(mfc.get_PreferenceString("pref_mfloginname"));
			try
			{
				Url += "&pw=" + MCrypt.bytesToHex(mcr.encrypt(mfc.get_PreferenceString("pref_mfpassword")));
				Url += "&payload=NZM666";
			}
			catch (Exception e)
			{
				MFCommon.NotifyUser("Cannot open forum", MFForum.this);
				login = false;
			}
			// The st=1 flag is added only when the invisible-login preference is off.
			if (!mfc.get_Preference("pref_logininvisible"))
				Url += "&st=1";
		}
		if (login)
			webview.loadUrl(Url);
	}

	private void setupActionBar()
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mfforum, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			// Up button returns to the parent activity.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		case R.id.action_quit:
			// After finish() this case falls through to default, so the superclass handler still
			// runs.
			finish();
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Points MFCommon's shared static context at this activity while it is in front.
		MFCommon.ctx = this;
	}

	@Override
	public void onBackPressed()
	{
		// For example, presses at 0 ms and 300 ms exit on the second press, while presses at 0 and
		// 700 ms show the hint and step back in the WebView. The first press never shows the hint,
		// because lastbackpress starts at 0.
		Long now = System.currentTimeMillis();
		if (now - lastbackpress < 500)
			super.onBackPressed();
		else
		{
			if (now - lastbackpress < 1000)
				MFCommon.NotifyUser("Double tap Back button to exit", MFForum.this);
			lastbackpress = now;
			WebView webview = (WebView) findViewById(R.id.forum);
			if (webview.canGoBack())
				webview.goBack();
			else
				super.onBackPressed();
		}
	}
}
