/*
 * Shows the geolocator web page in a WebView, logged in with the stored name and the
 * MCrypt-encrypted password, and routes link taps back into the app. The link client blocks all
 * navigation inside the WebView. Links to the messaging page open a message through MFCommon,
 * links to the Android settings page start MFGeolocator_settings, and other links do nothing. The
 * full URL is kept in fullgeolocator_link, so onResume reloads it each time the activity comes to
 * the front, including right after onCreate.
 */
package hu.cylevik.mfportable;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

public class MFGeolocator extends AppCompatActivity
{
	MFCommon mfc;
	boolean die = false;
	String fullgeolocator_link = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mfgeolocator);
		final Display display = getWindowManager().getDefaultDisplay();
		mfc = new MFCommon(MFGeolocator.this, display);

		WebView webview = findViewById(R.id.geolocator);
		webview.setWebChromeClient(new WebChromeClient()
		{
			public void onProgressChanged(WebView view, int progress)
			{
				if (progress == 100)
					findViewById(R.id.loading_progress).setVisibility(View.GONE);
			}
		});
		webview.setWebViewClient(new WebViewClient()
		{
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (url.contains("mf_u2u.php"))
					OpenMessage(url);
				if (url.contains("mf_geolocator_settings_android.php"))
					OpenSettings();
				// Returning true for every URL keeps the WebView on its current page; only the two
				// matched cases act.
				return true;
			}
		});
		webview.setVerticalScrollBarEnabled(true);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);

		MCrypt mcr = new MCrypt();
		String Url = "?al=1&ln=" + Uri.encode(mfc.get_PreferenceString("pref_mfloginname"));
		boolean login = true;
		try
		{
			Url += "&pw=" + MCrypt.bytesToHex(mcr.encrypt(mfc.get_PreferenceString("pref_mfpassword")));
		}
		catch (Exception e)
		{
			// Makes onResume close the activity, because the login parameters could not be built.
			die = true;
			MFCommon.NotifyUser("Login not Successful", MFGeolocator.this);
			login = false;
		}
		if (!mfc.get_Preference("pref_logininvisible"))
			Url += "&st=1";
		if (login)
		{
			fullgeolocator_link = MFCommon.GEOLOCATOR_URL + Url;
			webview.loadUrl(MFCommon.GEOLOCATOR_URL + Url);
		}
	}

	private void setupActionBar()
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mfgeolocator, menu);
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
		case R.id.action_geolocator_settings:
			Intent intent = new Intent(this, MFGeolocator_settings.class);
			startActivity(intent);
			break;
		case R.id.action_quit:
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
		// Closes the activity when the password could not be encrypted in onCreate.
		if (die)
			finish();
		WebView webview = findViewById(R.id.geolocator);
		webview.loadUrl(fullgeolocator_link);
	}

	public void OpenMessage(String url)
	{
		// Takes the text after "to=", splits it on "XBX" and turns each "XNX" into a space. For
		// "...to=aXNXbXBXc", tmp becomes ["a b", "c"], and OpenMessages receives "c" then "a b".
		// The text must contain "XBX", or tmp[1] does not exist.
		String[] tmp = url.substring(url.indexOf("to=") + 3).split("XBX");
		tmp[1] = tmp[1].replace("XNX", " ");
		tmp[0] = tmp[0].replace("XNX", " ");

		mfc.OpenMessages(MFGeolocator.this, tmp[1], tmp[0]);
	}

	public void OpenSettings()
	{
		Intent intent = new Intent(this, MFGeolocator_settings.class);
		startActivity(intent);
	}
}
