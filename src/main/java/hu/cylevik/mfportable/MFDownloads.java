/*
 * Hosts a two-page swiper, one page for downloaded files and one for the database, plus the
 * options menu. The two page fragments are kept in fields that the pager adapter hands out.
 * onSaveInstanceState stores these fragments in the bundle, and onCreate reads them back before
 * the adapter is built, so a recreated activity reuses them. The static MFCommon.ctx points at
 * this activity while it is resumed. It is cleared on destroy only if nothing else has taken it
 * over.
 */
package hu.cylevik.mfportable;

import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

public class MFDownloads extends AppCompatActivity {
    DatabaseHandler db;
    MFCommon mfc;
    MFBilling billing;
    MFDownloadsFiles downloadsfiles;
    MFDownloadsDatabase downloadsdatabase;

    
    ViewPager2 mViewPager;
    SectionsPagerAdapter mSectionsPagerAdapter;    
    int pagecnt=2;
    String screenorientation;
    int ttl=0;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	System.gc();
        super.onCreate(savedInstanceState);
        
        DatabaseHandler.setDBLoc(this);
        this.setContentView(R.layout.activity_mfdownloads);
        Display display = getWindowManager().getDefaultDisplay(); 
        mfc = new MFCommon(this,display);
        db= new DatabaseHandler(this);
        
  		MFCommon.ShowAds_new(this);

  		// Restoring has to come before the adapter is set, so that createFragment returns the
  		// saved fragments instead of making new ones. On a fresh start both fields stay null.
  		if(savedInstanceState != null) {
  			downloadsfiles = (MFDownloadsFiles) getSupportFragmentManager().getFragment(savedInstanceState, MFDownloadsFiles.class.getName());
  			downloadsdatabase =  (MFDownloadsDatabase) getSupportFragmentManager().getFragment(savedInstanceState, MFDownloadsDatabase.class.getName());
  		}
        mSectionsPagerAdapter = new SectionsPagerAdapter(this);
        mViewPager = findViewById(R.id.pager);
        screenorientation = (String)mViewPager.getTag();
        // Keeps both pages alive off screen, since pagecnt is 2.
        mViewPager.setOffscreenPageLimit(pagecnt);


        mViewPager.setAdapter(mSectionsPagerAdapter);
        
        
        
        try{
        	billing = new MFBilling(this,0);
        } catch (Exception e){billing=null;}

        // A missing or non-numeric pref_ttl leaves ttl at 0, and billing is null when its setup
        // above throws.
        try{
        	ttl = Integer.parseInt( mfc.get_PreferenceString("pref_ttl"));
        } catch (Exception e){ ttl=0; }

        
        // Add menu items without overriding methods in the Activity
        try {
            // The menu is built and handled through a MenuProvider, and its onMenuItemSelected
            // reports false whatever OptionsItemSelected did.
            addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(Menu menu, MenuInflater inflater) {
                    // Clear menu to avoid duplication of items
                    menu.clear();
                    // Add menu items here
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
    
    
    /* Save & restore the page fragments. */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	// Each fragment is stored under its class name, the key onCreate reads. Any exception,
    	// such as for a page not yet created, is swallowed so the base state is still saved.
    	try {
  		    getSupportFragmentManager().putFragment(savedInstanceState, MFDownloadsFiles.class.getName(), downloadsfiles);
  		    getSupportFragmentManager().putFragment(savedInstanceState, MFDownloadsDatabase.class.getName(), downloadsdatabase);
    	} catch (Exception e) {}
	    super.onSaveInstanceState(savedInstanceState);
    }
    
    
	public boolean CreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.mfdownloads, menu);
	    return true;
	}	
	
	public boolean OptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // Home navigates up and returns; quit finishes the activity and still falls through to the
	    // base handler.
	    case android.R.id.home:
	        NavUtils.navigateUpFromSameTask(this);
	        return true;
	    case R.id.action_quit:
	    	this.finish();
	    	break;
	    }
	    return super.onOptionsItemSelected(item);
	}	
    
	@Override
	public void onResume() {
		super.onResume();
   		// Points the shared MFCommon context at this activity each time it comes to the front.
   		MFCommon.ctx=this;
	}

	@Override
	protected void onDestroy() {
		// Clears the shared context only if it still points here, so another activity that resumed
		// since then keeps its own.
		if(MFCommon.ctx==this)
			MFCommon.ctx=null;
		super.onDestroy();
	}
    
    
    

    /**
     * A {@link FragmentStateAdapter} that returns a custom fragment representing the page.
     */
    public class SectionsPagerAdapter extends FragmentStateAdapter {
    	final FragmentActivity activity;
    	
        public SectionsPagerAdapter(FragmentActivity act) {
        	super(act);
        	activity=act;
        }

        /**
         * Writes the activity's pagecnt, which getItemCount returns.
         */
        public void ActivateDetailPages() {
        	pagecnt=2;
        }
        
        @Override
        public Fragment createFragment(int i) {
            Bundle args = new Bundle();
            switch (i) {
            case 0:
            	// A new fragment is made only when none is held; otherwise the held one is returned,
            	// or the one the manager holds under the tag if there is one.
            	if(downloadsfiles==null)
            		downloadsfiles=new MFDownloadsFiles();
            	else if(getSupportFragmentManager().findFragmentByTag("downloadsfiles")!=null)
            		downloadsfiles=(MFDownloadsFiles)getSupportFragmentManager().findFragmentByTag("downloadsfiles");
            	return downloadsfiles;
    		case 1:
            	if(downloadsdatabase==null)
            		downloadsdatabase=new MFDownloadsDatabase();
            	else if(getSupportFragmentManager().findFragmentByTag("downloadsdatabase")!=null)
            		downloadsdatabase=(MFDownloadsDatabase)getSupportFragmentManager().findFragmentByTag("downloadsdatabase");
            	return downloadsdatabase;
            }
            return null;
        }

        @Override
        public int getItemCount() {
            return pagecnt;
        }

        /**
         * Returns FILES for 0 and DATABASE for 1, matching createFragment, and null for any other
         * position.
         */
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0: return "FILES";
                case 1: return "DATABASE";
            }
            return null;
        }
    }
    
    
    
	/**
	 * Forwards to the files page. downloadsfiles must already be set, as it is once page 0 has
	 * been created or restored.
	 */
	public void downloadsDeleteOnClick(View v) {
		downloadsfiles.downloadsDeleteOnClick(v);
	}

	public void downloadsCheckboxOnClick(View v) {
		downloadsfiles.CheckSelecteds(v);
	}

	
}
