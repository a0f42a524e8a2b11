/*
 * Shows stored content on two ViewPager2 pages, a browse page and a detail page. onCreate prepares
 * the helpers and the database, restores saved state or reads the constraint and request id from
 * the launching intent, passes the constraint to the DatabaseHandler and attaches
 * SectionsPagerAdapter. The adapter creates both fragments and stores them in this activity's
 * fields. ShowContent and ShowLinkedContent then use those fields to load a Content row, refresh
 * the detail page and switch to it. Each id shown successfully is appended to history, which
 * onBackPressed unwinds; menus, preferences and notices go through MFCommon.
 */
package hu.cylevik.mfportable;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.apache.http.NameValuePair;

public class MFContent extends AppCompatActivity {

    ActionBar actionBar;
    MFCommon mfc;
    MFFavourites mff;
    DatabaseHandler db;

    /**
     * The {@link ViewPager2} that will host the section contents.
     */
    ViewPager2 mViewPager;
    SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Value that SectionsPagerAdapter.getItemCount reports; onCreate ends up setting it to 2 on
     * every start.
     */
    int pagecnt;
    int positionselected = 0;   //selected item on screen
    int selectedid;             //selected id
    /**
     * Parsed from the launching intent on a first start and handed to db.setContentconstraint; it
     * is 0 when the extra is missing or not a number.
     */
    int constraint;

    ContentBrowseFragment browsefragment;
    ContentDetailFragment detailfragment;

    /**
     * When true, back skips the history walk and goes to the default handling; ShowContent resets
     * it to false.
     */
    boolean searched = false;

    //simple back traverse
    List<Integer> history;

    String screenorientation = "normal-port";
    /**
     * Read from the intent only on a first start and not written to the bundle, so after
     * recreation it stays -1.
     */
    int requestid = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.gc();
        super.onCreate(savedInstanceState);
        DatabaseHandler.setDBLoc(this);
        setContentView(R.layout.activity_mfcontent);

        Display display = getWindowManager().getDefaultDisplay();
        mfc = new MFCommon(this, display);
        mff = new MFFavourites(this, display);

        //simple back traverse
        history = new ArrayList<>();

        // Open Database
        CreateDB();

        MFCommon.ShowAds_new(this);

        // A non-null bundle means the activity is being recreated, so the values written by
        // onSaveInstanceState are read back. Each fragment is looked up under its class-name key,
        // which gives null for a fragment that was not added at save time.
        if (savedInstanceState != null) {
            //Recreate some data from saved state
            pagecnt = savedInstanceState.getInt("pagecnt");
            positionselected = savedInstanceState.getInt("positionselected");
            selectedid = savedInstanceState.getInt("selectedid");
            //simple backtraverse
            history = savedInstanceState.getIntegerArrayList("history");
            constraint  = savedInstanceState.getInt("constraint");
            //Fragments
            browsefragment = (ContentBrowseFragment) getSupportFragmentManager().getFragment (savedInstanceState, ContentBrowseFragment.class.getName());
            detailfragment = (ContentDetailFragment) getSupportFragmentManager().getFragment (savedInstanceState, ContentDetailFragment.class.getName());
        } else {
            //Initialize values
            pagecnt = 1;
            positionselected = 0;
            selectedid = -1;
        }
        // Overrides both branches above, so the pager starts with two pages whatever was saved.
        pagecnt = 2;

        // Extras are read only on a first start. A missing constraint extra makes parseInt(null)
        // throw NumberFormatException; the catch then leaves constraint 0 and requestid -1. A
        // request id of "12" gives requestid 12, while null or "" gives -1.
        if (savedInstanceState == null) {
            //First load
            try {
                //Get parameters from passed intent
                Intent intent = getIntent();
                constraint = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.constraint"));
                //Get RequestID
                String r = intent.getStringExtra("hu.cylevik.mfportable.requestid");
                if (r != null && r.length()>0)
                    requestid = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.requestid"));
                else requestid=-1;
            } catch (Exception e) {
                constraint = 0;
                requestid =-1;
            }
        }

        // Requires db from CreateDB above; a new DatabaseHandler is built on every onCreate, so
        // the restored constraint is passed in again after recreation.
        db.setContentconstraint(constraint);

        mSectionsPagerAdapter = new SectionsPagerAdapter(this);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager2) findViewById(R.id.pager);
        screenorientation = (String) mViewPager.getTag();
        // A limit of 4 exceeds the page count, so both pages stay created while either one is
        // shown.
        mViewPager.setOffscreenPageLimit(4);

        mViewPager.setAdapter(mSectionsPagerAdapter);

        try {
            //set listeners
            addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(Menu menu, MenuInflater inflater) {
                    menu.clear();
                    CreateOptionsMenu(menu);
                }

                @Override
                public boolean onMenuItemSelected(MenuItem menuItem) {
                    OptionsItemSelected(menuItem);
                    return false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Save Data to Bundle */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        /* Save to Bundle*/
        super.onSaveInstanceState(bundle);
        // Fragments are stored only when added, since FragmentManager.putFragment rejects a
        // fragment that is not attached. Any exception here is swallowed, leaving the bundle
        // partly filled without stopping the save.
        try {
            bundle.putInt("pagecnt", pagecnt);
            bundle.putInt("positionselected", positionselected);
            bundle.putInt("selectedid", selectedid);
            //simple backtraverse
            bundle.putIntegerArrayList("history",(ArrayList<Integer>) history);
            bundle.putInt("constraint", constraint);
            //Fragments
            if (browsefragment != null && browsefragment.isAdded())
                getSupportFragmentManager().putFragment(bundle, ContentBrowseFragment.class.getName(), browsefragment);
            if (detailfragment != null && detailfragment.isAdded())
                getSupportFragmentManager().putFragment(bundle, ContentDetailFragment.class.getName(), detailfragment);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //Create option menu
    public boolean CreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mfcontent, menu);
        return true;
    }

    /**
     * Loads the row with this id, refreshes the detail page (index 1) and records the id in
     * history. An empty result makes get(0) throw, and so does a detail fragment the adapter has
     * not created yet. Both cases end in a short notice with history untouched, because
     * history.add runs last.
     */
    public void ShowContent(int _selectedid, int posselected) {
        //Show content as detail selects a content
        positionselected = posselected;
        selectedid = _selectedid;
        searched = false;

        try {
            Content content = db.getContent("(id=" + _selectedid + ")").get(0);

            detailfragment.refreshDetail(content);
            mViewPager.setCurrentItem(1);

            //simple backtraverse
            history.add(content.get_id());

        }  catch (Exception e) {
            showToast("Error in retrieving content ID:"+_selectedid);
        }
    }

    @Override
    public void onBackPressed () {
        // Back walks history only on the detail page and only while searched is false. With one
        // entry or none, only the page changes back to browse and history is kept.
        if ((mViewPager.getCurrentItem() != 0) && (!searched)) {
            //simple traverse backwards
            if (history.size() > 1) {
                //Show last content of stack
                int lastcontentid = history.get(history.size()-2);
                history.remove(history.size()-1);
                history.remove(history.size()-1);
                ShowContent(lastcontentid, 0);
            } else {
                //No earlier content, show browse page
                mViewPager.setCurrentItem(0);
            }

        } else
            super.onBackPressed();
    }

    /**
     * Same flow as ShowContent but matched on uid rather than id, leaving positionselected and
     * selectedid unchanged. History stores the row's id, so a later back step reloads it through
     * ShowContent's id lookup.
     */
    public void ShowLinkedContent(int targetid) {
        //Show content handled by DetailFragment
        try {
            Content content = db.getContent("(uid=" + targetid + ")").get(0);

            detailfragment.refreshDetail(content);
            mViewPager.setCurrentItem(1);

            //simple traverse system
            history.add(content.get_id());

        } catch (Exception e) {
            showToast("Error in retrieving content UID:"+targetid);
        }
    }

    /**
     * Appends to MFCommon.DISPLAY_WEB_CONTENT the hex of the MCrypt-encrypted "id=CNT" plus the
     * id. When pref_mflogin is set it adds al=1, and for a non-empty login name it also adds the
     * URI-encoded name, the encrypted password as hex, and st=1 unless pref_logininvisible is set.
     * The browser starts only if okToSend is still true after these steps.
     */
    public void ShowContentOnWeb(int contentid) {
        if (isOnline()==true) {
            String url;
            boolean okToSend = false;

            url = MFCommon.DISPLAY_WEB_CONTENT;
            MCrypt mc = new MCrypt();

            try {
                url += MCrypt.bytesToHex(mc.encrypt("id=CNT" + contentid ));
                okToSend = true;
            } catch (Exception e) {
                NotifyUser("Cannot open web page");
            }

            //If user wants to log in to MF server
            if (get_Preference("pref_mflogin") == true) {
                url +="&al=1";
                if (get_PreferenceString("pref_mfloginname").length()>0) {
                    url += "&ln=" + Uri.encode(get_PreferenceString("pref_mfloginname"));
                    try {
                        url += "&pw=" + MCrypt.bytesToHex(mc.encrypt(get_PreferenceString("pref_mfpassword")));
                    } catch (Exception e) {
                        okToSend = false;
                        NotifyUser("Cannot open web page");
                    }
                    if (get_Preference("pref_logininvisible")==false) url += "&st=1";
                }
            }
            if (okToSend == true) {
                //Launch web browser
                Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( url ) );
                startActivity( browse );
            }
        } else
            NotifyUser_Short("No Internet Connection");
    }

    /**
     * Any failure is rethrown as an Error, which is not an Exception, so it escapes onCreate
     * uncaught and start-up ends there.
     */
    public void CreateDB() {
        db = new DatabaseHandler(this);
        try {
            db.createDataBase();
        } catch (Exception e) {
            throw new Error("Unable to create database");
        }
    }

    //show toast message on self.
    public void showToast(String message) {
        NotifyUser_Short(message);
    }

    /**
     * A {@link FragmentStateAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentStateAdapter {
        final FragmentActivity fa;
        /**
         * The activity's support FragmentManager, searched by tag when a page is requested again.
         */
        final FragmentManager fm;

        public SectionsPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            this.fa = fragmentActivity;
            this.fm = getSupportFragmentManager();

        }

        public void ActivateDetailPages() {
            pagecnt = 2+1;
        }

        /**
         * Each page fragment is also stored in the activity field that ShowContent,
         * ShowLinkedContent and onSaveInstanceState read, so the field and the page refer to the
         * same instance. A first request creates a new fragment; a later one looks it up by tag
         * and creates a new one if nothing is found. Positions other than 0 and 1 return null.
         */
        @Override
        public Fragment createFragment(int position) {
            // createFragment is called to instantiate the fragment for the given page.
            Bundle args = new Bundle();
            switch (position) {
                case 0:
                    if (browsefragment == null) {
                        browsefragment = new ContentBrowseFragment();
                    } else {
                        browsefragment = (ContentBrowseFragment) fm.findFragmentByTag("contentbrowse");
                    }
                    if (browsefragment == null) browsefragment = new ContentBrowseFragment();
                    return browsefragment;
                case 1:
                    if (detailfragment == null) {
                        detailfragment = new ContentDetailFragment();
                    } else {
                        detailfragment = (ContentDetailFragment) fm.findFragmentByTag("contentdetail");
                    }
                    if (detailfragment == null) detailfragment = new ContentDetailFragment();
                    return detailfragment;
                default: return null;
            }
        }

        @Override
        public int getItemCount() {
            // Number of pages.
            return pagecnt;
        }

        /**
         * Not a FragmentStateAdapter callback; it uppercases the section title in the default
         * locale and returns null for positions other than 0 and 1.
         */
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.contenttitle_section1).toUpperCase(l);
                case 1:
                    return getString(R.string.contenttitle_section2).toUpperCase(l);
            }
            return null;
        }
    }

    //--------------------------------------------------------------------
    // Handle Menu routines
    //--------------------------------------------------------------------

    public boolean OptionsItemSelected(MenuItem item) {
        // Reached from the menu provider; after the matching action runs, every item, known or
        // not, is passed to the superclass handler, whose result is returned.
        switch (item.getItemId()) {
            //Settings
            case R.id.action_settings:
                mfc.OpenSettings(this);
                break;
            case R.id.action_erasecontent:
                //Empty the history items
                AlertDialog.Builder dlgcontent = mfc.getDialogBuilder_Material();
                dlgcontent.setTitle("Erase Stored Content");
                dlgcontent.setMessage("All data will be lost");
                // Stored content is erased only from the OK button; Cancel just closes the dialog.
                dlgcontent.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //Erase all stored content
                        db.EraseStoredContent();
                    }
                });
                dlgcontent.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dlgcontent.show();
                break;
            case R.id.action_diceroller:
                mfc.ShowDiceRoller(this);
                break;
            case R.id.action_about:
                mfc.OpenAbout(this);
                break;
            case R.id.action_quit:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This and the wrappers below forward to the MFCommon instance or its static helpers, so this
     * activity reaches connectivity checks, preferences, posting and notices through one place.
     */
    public boolean isOnline() {
        return mfc.isOnline();
    }

    //Preferences retriever
    public boolean get_Preference(String key) {
        return mfc.get_Preference(key);
    }

    //Preferences retriever
    public String get_PreferenceString(String key) {
        return mfc.get_PreferenceString(key);
    }

    //Preferences setter
    public void set_PreferenceString(String key, String value) {
        mfc.set_PreferenceString(key, value);
    }

    public String postData(String url, List<NameValuePair> nameValuePairs) {
        return MFCommon.postData(url, nameValuePairs);
    }

    //Setup custom Notifier
    public void NotifyUser(String message) {
        MFCommon.NotifyUser(message, this);
    }
    public void NotifyUser_Short(String message) {
        MFCommon.NotifyUser_Short(message, this);
    }

}
