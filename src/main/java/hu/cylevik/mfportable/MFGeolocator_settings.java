/*
 * Shows the community server's geolocator settings page in a WebView, logged in the same way as
 * the geolocator. onCreate builds a query from the stored login name and the MCrypt-encrypted,
 * hex-encoded password, then loads it after the address that SettingsUrl derives from the
 * geolocator URL. If the encryption throws, the user is told and the activity closes before any
 * page loads.
 */
package hu.cylevik.mfportable;

import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Geolocator settings screen: the community server's geolocator settings page (the location shown
 * and whether the user is shown on the map), opened logged in like the geolocator itself.
 */
public class MFGeolocator_settings extends AppCompatActivity {

    static final String SETTINGS_PAGE = "mf_geolocator_settings_android.php";
    MFCommon mfc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mfgeolocator);
        final Display display = getWindowManager().getDefaultDisplay();
        // MFCommon is built with this activity and its display, and it supplies the stored login
        // preferences read below.
        mfc = new MFCommon(MFGeolocator_settings.this, display);

        WebView webview = findViewById(R.id.geolocator);
        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // The spinner is hidden only when the page reports full progress, so it stays
                // visible through partial loads.
                if (progress == 100)
                    findViewById(R.id.loading_progress).setVisibility(View.GONE);
            }
        });
        // Setting a plain WebViewClient keeps navigation inside this WebView instead of handing
        // links to a browser.
        webview.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        MCrypt mcr = new MCrypt();
        // The login name is URI-encoded so that spaces or an ampersand in it cannot break the
        // query string.
        String url = "?al=1&ln=" + Uri.encode(mfc.get_PreferenceString("pref_mfloginname"));
        try {
            url += "&pw=" + MCrypt.bytesToHex(mcr.encrypt(mfc.get_PreferenceString("pref_mfpassword")));
        } catch (Exception e) {
            MFCommon.NotifyUser("Login not Successful", MFGeolocator_settings.this);
            finish();
            return;
        }
        webview.loadUrl(SettingsUrl() + url);
    }

    /** The settings page beside the geolocator page on the server. */
    static String SettingsUrl() {
        String base = MFCommon.GEOLOCATOR_URL;
        // The settings page sits next to the geolocator page: everything after the last slash is
        // replaced, so a base of a/b/geo.php gives a/b/mf_geolocator_settings_android.php. A base
        // without a slash has the page name appended to the whole string.
        int slash = base.lastIndexOf('/');
        return (slash > -1 ? base.substring(0, slash + 1) : base) + SETTINGS_PAGE;
    }
}
