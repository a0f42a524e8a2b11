/*
 * Shows a rulebook hosted on a web site inside a WebView, with buttons for previous page, next
 * page, contents and search. The book is chosen from an integer passed in the intent (1 gives BMR,
 * 2 gives MW3) and the current URL is kept across recreation. After each page loads, injected
 * JavaScript sends the page HTML back through a JavaScript bridge, which pulls out the first,
 * last, previous, next and current page numbers into shared string fields. The prev and next
 * buttons compare those fields to build the next URL, with the bridge and the buttons locking the
 * same activity object.
 */
package hu.cylevik.mfportable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

public class MFRulebook extends AppCompatActivity {

    /**
     * Page fields hold page numbers as strings as read from the HTML; "5" is both the default and
     * the page number the entry URL opens.
     */
    MFCommon mfc;
    String rulebook = "BMR";
    int constraint;
    String actualurl;
    String firstpage = "5";
    String lastpage = "5";
    String prevpage = "5";
    String nextpage = "5";
    String actualpage = "5";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.gc();
        super.onCreate(savedInstanceState);
        DatabaseHandler.setDBLoc(this);
        setContentView(R.layout.activity_mfrulebook);
        Display display = getWindowManager().getDefaultDisplay();
        mfc = new MFCommon(this, display);
        MFCommon.ShowAds_new(this);

        if (savedInstanceState == null) {
            try {
                // A missing extra makes parseInt throw, which lands in the catch and selects book
                // 1. A number other than 1 or 2 keeps the default "BMR" while constraint keeps
                // that number.
                constraint = Integer.parseInt(getIntent().getStringExtra("hu.cylevik.mfportable.constraint"));
                if (constraint == 1)
                    rulebook = "BMR";
                if (constraint == 2)
                    rulebook = "MW3";
                // start=1 marks this as the entry URL, which onBackPressed uses to decide when to
                // leave the activity.
                actualurl = MFCommon.RULEBOOK_DISPLAY + "?book=" + rulebook.toUpperCase() + "&page=5&start=1";
            } catch (Exception e) {
                constraint = 1;
                actualurl = MFCommon.RULEBOOK_DISPLAY + "?book=" + rulebook.toUpperCase() + "&page=5&start=1";
            }
        } else {
            // After recreation the book comes from the saved constraint and the page from the URL
            // the WebView showed at save time.
            constraint = savedInstanceState.getInt("constraint");
            if (constraint == 1)
                rulebook = "BMR";
            if (constraint == 2)
                rulebook = "MW3";
            actualurl = savedInstanceState.getString("actualurl");
        }
        LoadRulebook();
        View prevbutton = findViewById(R.id.rulebook_prev);
        prevbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rulebook_Prev();
            }
        });

        View nextbutton = findViewById(R.id.rulebook_next);
        nextbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rulebook_Next();
            }
        });

        View tocbutton = findViewById(R.id.rulebook_toc);
        tocbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rulebook_TOC();
            }
        });

        View searchbutton = findViewById(R.id.rulebook_search);
        searchbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rulebook_Search();
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        try {
            savedInstanceState.putInt("constraint", constraint);
            // The WebView URL is copied into actualurl here so the saved page is the one on
            // screen, not the last one built by a button.
            WebView istxt = findViewById(R.id.rulebooktext);
            actualurl = istxt.getUrl();
            savedInstanceState.putString("actualurl", actualurl);
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mfrulebook, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        try {
            WebView istxt = findViewById(R.id.rulebooktext);
            actualurl = istxt.getUrl();
            // Only the entry URL carries start=1. Back from there, or with no WebView history,
            // leaves the activity, and back from any other page steps back in WebView history.
            // A null URL throws and also leaves.
            if (actualurl.contains("start=1") || !istxt.canGoBack()) {
                super.onBackPressed();
            } else {
                istxt.goBack();
            }
        } catch (Exception e) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.action_quit:
                finish();
                break;
            case R.id.action_settings:
                mfc.OpenSettings(MFRulebook.this);
                break;
            case R.id.action_diceroller:
                mfc.ShowDiceRoller(MFRulebook.this);
                break;
            case R.id.action_about:
                mfc.OpenAbout(MFRulebook.this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    class MyJavaScriptInterface {

        private final Context ctx;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        @JavascriptInterface
        public void processHTML(String html) {
            int st;
            String tmp = html;
            // JavaScript bridge calls arrive on a WebView thread, so this lock on the activity
            // matches the synchronized Rulebook_Prev and Rulebook_Next and keeps them from reading
            // half-updated page fields.
            synchronized (MFRulebook.this) {
            // Each value is the text after its marker up to the next double quote; the added
            // numbers are the marker lengths, for example 9 for "prevpage_".
            st = tmp.indexOf("prevpage_") + 9;
            int en = tmp.indexOf('"', st);
            prevpage = tmp.substring(st, en);
            st = tmp.indexOf("nextpage_") + 9;
            en = tmp.indexOf('"', st);
            nextpage = tmp.substring(st, en);
            st = tmp.indexOf("firstpage_") + 10;
            en = tmp.indexOf('"', st);
            firstpage = tmp.substring(st, en);
            st = tmp.indexOf("lastpage_") + 9;
            en = tmp.indexOf('"', st);
            lastpage = tmp.substring(st, en);
            st = tmp.indexOf("actpage_") + 8;
            en = tmp.indexOf('"', st);
            actualpage = tmp.substring(st, en);
            }
        }

    }

    public void LoadRulebook() {
        // Nothing is loaded unless the login preference is set and the device is online; otherwise
        // only a notice is shown and the WebView keeps whatever it had.
        if (mfc.get_Preference("pref_mflogin") && mfc.isOnline()) {
            String url = actualurl;
            System.gc();
            WebView istxt = findViewById(R.id.rulebooktext);
            istxt.getSettings().setJavaScriptEnabled(true);
            istxt.getSettings().setDefaultFontSize((int) mfc.getWebview_fontsize());
            // The bridge is registered under the name HTMLOUT before the first load, since
            // onPageFinished calls window.HTMLOUT on every page.
            istxt.addJavascriptInterface(new MyJavaScriptInterface(this), "HTMLOUT");
            istxt.setWebChromeClient(new WebChromeClient() {
            });
            final Activity activity = this;
            istxt.setWebViewClient(new WebViewClient() {

                @SuppressWarnings("deprecation")
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    MFCommon.NotifyUser("Oh no! " + description, activity);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Wraps the page markup and passes it to processHTML, which refreshes the page
                    // fields after every finished load, including loads started by the buttons.
                    view.loadUrl("javascript:window.HTMLOUT.processHTML" + "('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    String maincomp = MFCommon.MAINSITE;
                    // Links on the main site stay in the WebView; any other link is handed to
                    // another app through a view intent, and true stops the WebView from loading
                    // it.
                    if (url != null && url.startsWith(maincomp)) {
                        return false;
                    } else {
                        try {
                            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            NotifyUser("No application can open this link");
                        }
                        return true;
                    }
                }
            });
            istxt.getSettings().setBuiltInZoomControls(true);
            istxt.loadUrl(url);
        } else {
            NotifyUser("No Internet Connection");
        }
    }

    /**
     * For example, with prevpage "12" and actualpage "13", 12 is below 13 so page 12 loads. An
     * unreadable or zero prevpage resets the pair to "5" and "6", so 5 below 6 loads page 5. If
     * the previous number is not below the current one, the user is told this is the first page.
     */
    public synchronized void Rulebook_Prev() {
        int pp = 0;
        try {
            pp = Integer.parseInt(prevpage);
        } catch (Exception e) {
            pp = 0;
        }
        if (pp == 0) {
            prevpage = "5";
            actualpage = "6";
        }
        try {
            int ap = Integer.parseInt(actualpage);
            if (pp < ap) {
                actualurl = MFCommon.RULEBOOK_DISPLAY + "?book=" + rulebook.toUpperCase() + "&page=" + prevpage;
                WebView istxt = findViewById(R.id.rulebooktext);
                istxt.loadUrl(actualurl);
            } else {
                NotifyUser("This is the first page");
            }
        } catch (Exception e) {

        }
    }

    /**
     * A next number above the current one loads that page, for example next "14" over actual "13";
     * an unreadable or zero nextpage becomes "5". Otherwise the user is told this is the last
     * page, and a non-numeric actualpage makes the parse throw so nothing happens.
     */
    public synchronized void Rulebook_Next() {
        int np = 0;
        try {
            np = Integer.parseInt(nextpage);
        } catch (Exception e) {
            np = 0;
        }
        if (np == 0) {
            nextpage = "5";
        }
        try {
            int ap = Integer.parseInt(actualpage);
            if (np > ap) {
                actualurl = MFCommon.RULEBOOK_DISPLAY + "?book=" + rulebook.toUpperCase() + "&page=" + nextpage;
                WebView istxt = findViewById(R.id.rulebooktext);
                istxt.loadUrl(actualurl);
            } else {
                NotifyUser("This is the last page");
            }
        } catch (Exception e) {

        }
    }

    public void Rulebook_TOC() {
        // Contents and search URLs lack start=1, so back from them steps through WebView history
        // instead of leaving.
        actualurl = MFCommon.RULEBOOK_INDEX + "?book=" + rulebook.toUpperCase();
        WebView istxt = findViewById(R.id.rulebooktext);
        istxt.loadUrl(actualurl);
    }

    public void Rulebook_Search() {
        actualurl = MFCommon.RULEBOOK_SEARCH + "?book=" + rulebook.toUpperCase();
        WebView istxt = findViewById(R.id.rulebooktext);
        istxt.loadUrl(actualurl);
    }

    public void NotifyUser(String alert) {
        MFCommon.NotifyUser(alert, MFRulebook.this);
    }

    public void NotifyUser_Short(String alert) {
        MFCommon.NotifyUser_Short(alert);
    }

}
