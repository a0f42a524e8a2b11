/*
 * Runs a simulation by posting both units' settings to MFCommon.SIMULATION_PATH and showing the
 * returned page in a WebView. The hosting MFSim activity supplies the two units, the profiles
 * passed to StartSim, and preferences through mfc. The WebView is kept in a static field that
 * onCreateView sets. StartSim therefore works only after a view has been created, and
 * onDestroyView clears the field only when the WebView belongs to this fragment's own view tree. A
 * placeholder text shows until StartSim posts, and a progress view stays until the page reports
 * 100%.
 */
package hu.cylevik.mfportable;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SimDetailFragment extends Fragment implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String ARG_SECTION_NUMBER = "section_number";

    MFSim mf;
    View myrootview;
    /**
     * Set when building the login string throws; StartSim then shows an error and skips the post.
     */
    boolean die=false;
    /**
     * One WebView reference shared by every instance of the class, not one per fragment.
     */
    static WebView webView;

    public SimDetailFragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.simdetail, container, false);
        myrootview = rootView;

        mf = (MFSim) getActivity();

        webView = (WebView) rootView.findViewById(R.id.simweb);

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {

                // Hides the progress view that StartSim makes visible before posting.
                if (progress==100) {
                    myrootview.findViewById(R.id.loading_progress).setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.contains("mf_content.php?id=435")) {
                    MFCommon.OpenDonate(getActivity());
                }
                return true;
            }

        });

        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        myrootview.findViewById(R.id.nobattletext).setVisibility(View.VISIBLE);

        return rootView;
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Comparing root views stops an older instance from clearing a WebView that a newer
        // instance has already stored.
        if (webView != null && webView.getRootView() == myrootview.getRootView()) {
            webView = null;
        }
        super.onDestroyView();
    }


    /**
     * Sends red as index 0 with affiliation 0 and green as index 1 with affiliation 1. Both mf.red
     * and mf.green must be non-null.
     */
    public void StartSim(int red_profile, int green_profile) {
        List<NameValuePair> arguments;
        String postparams="";

        die=false;

        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        String loginstring="";
        try {
            MCrypt mcrypt = new MCrypt();

            // The phrase has the form "MFSim_,_<login name>_,_<md5 of password>". It is encrypted
            // with MCrypt and hex-encoded into a single form value.
            String loginphrase= "MFSim_,_" + mf.mfc.get_PreferenceString("pref_mfloginname") + "_," + "_" + mcrypt.md5(mf.mfc.get_PreferenceString("pref_mfpassword"));
            loginstring = MCrypt.bytesToHex( mcrypt.encrypt(loginphrase));
        } catch (Exception e) {
            die=true;
            loginstring="";
        }

        if (die) {
            MFCommon.ShowDialog("Cannot Start Simulation", "error", getActivity());
        } else {

            // 13 pairs: mylogin plus six fields for each side.
            arguments = new ArrayList<NameValuePair>(13);

            arguments.add(new BasicNameValuePair("mylogin",loginstring));

            arguments.add(new BasicNameValuePair("id0", Integer.toString(mf.red.get_unitid())));
            arguments.add(new BasicNameValuePair("g0", Integer.toString(mf.red.get_gunnery())));
            arguments.add(new BasicNameValuePair("p0", Integer.toString(mf.red.get_piloting())));
            arguments.add(new BasicNameValuePair("aff0", Integer.toString(0)));
            arguments.add(new BasicNameValuePair("prof0", Integer.toString(red_profile)));
            arguments.add(new BasicNameValuePair("name0", mf.red.get_unitname()));

            arguments.add(new BasicNameValuePair("id1",Integer.toString(mf.green.get_unitid())));
            arguments.add(new BasicNameValuePair("g1", Integer.toString(mf.green.get_gunnery())));
            arguments.add(new BasicNameValuePair("p1", Integer.toString(mf.green.get_piloting())));
            arguments.add(new BasicNameValuePair("aff1", Integer.toString(1)));
            arguments.add(new BasicNameValuePair("prof1", Integer.toString(green_profile)));
            arguments.add(new BasicNameValuePair("name1", mf.green.get_unitname()));

            // Names and values are percent-encoded with Uri.encode and joined by '&'. substring(1)
            // then drops the leading '&', giving "mylogin=…&id0=…&g0=…".
            for (NameValuePair nvp : arguments) {
                String keyValuePair = Uri.encode(nvp.getName()) + "=" + Uri.encode(nvp.getValue());
                postparams = postparams + "&" + keyValuePair;
            }

            postparams = postparams.substring(1);

            myrootview.findViewById(R.id.nobattletext).setVisibility(View.GONE);
            myrootview.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);

            // After Uri.encode the body is plain ASCII, so the default charset in getBytes does
            // not change the bytes.
            webView.postUrl(MFCommon.SIMULATION_PATH, postparams.getBytes());
        }

        // This sits outside the if/else, so the help is shown on first use even when the
        // simulation failed to start.
        if (mf.mfc.get_Preference("firstrun_simdetail") == false) {
            mf.ShowHelp_Detail();
            mf.mfc.set_Preference("firstrun_simdetail", true);
        }
    }
}
