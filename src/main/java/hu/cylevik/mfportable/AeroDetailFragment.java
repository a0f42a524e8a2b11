/*
 * Shows the full detail page for one aero design inside an MFAero host activity, and lets the user
 * favourite, share, edit, print, export and download extra text and pictures for it. onCreateView
 * inflates the layout, caches the views it needs, wires every button, and on recreation rebuilds
 * the page from the saved AeroDetail through refreshDetail. refreshDetail fills the page: text
 * fields, drill-down filters, the variant table, faction and source rows, and the image and fluff
 * sections. DownloadFluffTask and PictureCache.DownloadImageTask load remote text and pictures.
 * The fields storedrootview, aero, currentid, currenttype, picarray and currentpic are shared by
 * all of these, so the helpers that read storedrootview only work after refreshDetail has run at
 * least once.
 */
package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * A Fragment that also implements Serializable; serialVersionUID is fixed so that serialized forms
 * keep matching while the field layout stays the same.
 */
public class AeroDetailFragment extends Fragment implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String ARG_SECTION_NUMBER = "section_number";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         /*
          * Initial vars
          */
        View rootView;
        // Inflates without attaching, because the fragment manager attaches the returned view to
        // the container itself.
        rootView = inflater.inflate(R.layout.aerodetail, container, false);
                // The host activity must be an MFAero; any other activity makes this cast throw
                // ClassCastException.
                mf=(MFAero)getActivity();
                 //setting the backgrounds
                mf.mfc.setBG(rootView);
              // Both picture arrows start hidden and are only shown by ResetPictureSwitcher when
              // an aero has more than one picture.
              rootView.findViewById(R.id.aeroimage_next).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.aeroimage_prev).setVisibility(View.INVISIBLE);
                // When the graphic banner preference is off, the drawable is cleared first and a
                // translucent black color is used instead; otherwise the detail background
                // drawable is set.
                if (mf.get_Preference("pref_graphicbanner")==false)
                {
                  rootView.findViewById(R.id.aerodetailbanner).setBackgroundResource(0);
                  rootView.findViewById(R.id.aerodetailbanner).setBackgroundColor(0xBB000000); 
                }else
                {
                  rootView.findViewById(R.id.aerodetailbanner).setBackgroundResource(R.drawable.detailbackground);
                }
        myscrollview=(ScrollView)rootView.findViewById(R.id.aerodetailscroll);
         //setting the buttons
         final ToggleButton favbutton=(ToggleButton)rootView.findViewById(R.id.favbutton);
         // These views are kept in fields because refreshDetail, LoadImage, LoadFluff and the
         // download tasks all change their visibility later.
         downloadimagebutton=(LinearLayout)rootView.findViewById(R.id.downloadimagebutton);
         downloadfluffbutton=(LinearLayout)rootView.findViewById(R.id.downloadfluffbutton);
          downloadimageprogressbar=(ProgressBar)rootView.findViewById(R.id.downloadimageprogressbar);
          downloadfluffprogressbar=(ProgressBar)rootView.findViewById(R.id.downloadfluffprogressbar);;
         aeroimg=(ImageView)rootView.findViewById(R.id.aeroimage);
         flufftext=(LinearLayout)rootView.findViewById(R.id.fluffblock);

        favbutton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                    // Flips the favourite flag between 1 and 0, saves the change through mf.mff by
                    // aero id, and updates the star shown in the host. The aero must already be
                    // set by refreshDetail.
                    if (aero.get_Fav()==1){
                      aero.set_Fav(0);
                      mf.mff.RemoveAFav(aero.get_id());
                      mf.SetStarOnAero(0);
                    }else{
                        aero.set_Fav(1);
                        mf.mff.AddAFav(aero.get_id());
                        mf.SetStarOnAero(1);
                    }
                }
            });


        //donwload image
        downloadimagebutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                // Only downloads when the device is online; otherwise the user gets the offline
                // notice.
                if (mf.mfc.isOnline()==true){
                    try{
                        // Scrolls the page so the image is in view. Before refreshDetail has run
                        // storedrootview is null, and the empty catch swallows the exception so
                        // the download still starts.
                        myscrollview.scrollTo(0,(int)storedrootview.findViewById(R.id.aeroimage).getY());
                    }catch (Exception e){}
                    LoadImage();

                }else{
                    mf.NotifyUser(getString(R.string.offline));
                }
            }
            });
        //download fluff
        downloadfluffbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                // Fluff needs both a connection and the login preference; if either is missing the
                // not-logged-in notice is shown.
                if (mf.mfc.isOnline()==true && mf.mfc.get_Preference("pref_mflogin")==true){
                    try{
                        myscrollview.scrollTo(0,(int) storedrootview.findViewById(R.id.fluffblock).getY());
                    }catch (Exception e){}

                    // Starts the download; LoadFluff repeats the online and login checks itself.
                    LoadFluff();

                }else{
                    mf.NotifyUser(getString(R.string.notloggedin));
                }
            }
        });
                //action bar shares
        LinearLayout share=(LinearLayout)rootView.findViewById(R.id.detail_share);
              share.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                       v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                        // The shared link carries currentid, so it points at whatever aero
                        // refreshDetail loaded last; it is sent as plain text through the system
                        // chooser.
                        String shareBody = "https://portal.example/index.php?call=displayaero&id="+currentid;
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, "Share Aero"));}});
              
        LinearLayout info=(LinearLayout)rootView.findViewById(R.id.detail_info);
              info.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                      v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                      // Opens the web page for currentid through the host activity.
                      mf.ShowAeroOnWeb(currentid);}});
        
        LinearLayout pdf=(LinearLayout)rootView.findViewById(R.id.detail_pdf);
              pdf.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                      v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                        // currenttype is 1 for fighters and 2 for other vessel types, as set in
                        // refreshDetail, and 0 before any aero is loaded.
                        mf.ShowAeroRecSheet(currentid, currenttype);
                    }});

        // On recreation the id, type and aero come back from the bundle written by
        // onSaveInstanceState. The page is rebuilt only if an aero was saved, so a fragment that
        // never showed an aero stays on its placeholder layout.
        if (savedInstanceState != null) {

            currentid = savedInstanceState.getInt("currentid");
            currenttype = savedInstanceState.getInt("currenttype");
            AeroDetail mi = (AeroDetail) savedInstanceState.getSerializable("aero");
            // Restore state members from saved instance
            if (rootView != null){
                if (mi != null )
                {
                    refreshDetail(mi,currentid,rootView);
                }
            }

        }
      //in selector mode show the select button instead of the edit button
      if (mf.selectormode==true)
      {
        final ImageButton selectbutton=(ImageButton)rootView.findViewById(R.id.aeroselectbutton);
        selectbutton.setVisibility(View.VISIBLE);
        selectbutton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                    mf.SelectAero();
                    
                }
            });
        rootView.findViewById(R.id.editaerobutton).setVisibility(View.GONE);
      }else{
        // Outside selector mode, the edit button is only made visible here when an aero was
        // already restored; refreshDetail sets it again for later loads.
        if (aero!=null)
        {
          rootView.findViewById(R.id.editaerobutton).setVisibility(View.VISIBLE);
        }
        
      }
      //register edit button
        rootView.findViewById(R.id.editaerobutton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              // A stored user id of "9999" blocks the editor with an error dialog. Otherwise the
              // editor opens for mf.selectedid, which is the host's selection and not read from
              // this fragment's aero.
              if (mf.mfc.get_PreferenceString("pref_userid").equals("9999"))
                {
                  MFCommon.ShowDialog("You need a valid Mech Factory username and at least one login to use the Aero Editor", "Error",getActivity());
                }else{
                  mf.EditAero("Default",mf.selectedid);
                }}});    
            //register arrow buttons
     rootView.findViewById(R.id.aeroimage_prev).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Steps back one picture and wraps to the last index below 0. For example,
                    // with 3 pictures and currentpic 0, the index becomes 2.
                    currentpic--;
                    if (currentpic<0){
                        currentpic=picarray.length-1;
                    }
                    PictureCache.DownloadImageTask dwnbutton=new PictureCache.DownloadImageTask(mf,mf.mfc,true,mf.mfc.get_Preference("pref_storepictures"),aeroimg,downloadimagebutton,downloadimageprogressbar);
                    // Loads the chosen picture with an empty second name and a type key built from
                    // "A" plus the aero's utype, the same key LoadImage uses.
                    dwnbutton.execute(picarray[currentpic], "", "A" + Integer.toString(aero.get_utype()));
                    storedrootview.findViewById(R.id.aeroimage_next).setVisibility(View.VISIBLE);
                    // After stepping back, next is always shown and prev is hidden only at the
                    // first picture.
                    if (currentpic==0){
                        storedrootview.findViewById(R.id.aeroimage_prev).setVisibility(View.INVISIBLE);
                    }else{
                        storedrootview.findViewById(R.id.aeroimage_prev).setVisibility(View.VISIBLE);
                    }
                }
            });
        rootView.findViewById(R.id.aeroimage_next).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Steps forward one picture. The next arrow is hidden at the last index, so in
                // normal use the index stays inside the array. For example, with 3 pictures, going
                // from 1 to 2 hides next.
                currentpic++;
                if (currentpic>picarray.length){
                    currentpic=0;
                }
                PictureCache.DownloadImageTask dwnbutton=new PictureCache.DownloadImageTask(mf,mf.mfc,true,mf.mfc.get_Preference("pref_storepictures"),aeroimg,downloadimagebutton,downloadimageprogressbar);
                dwnbutton.execute(picarray[currentpic], "", "A" + Integer.toString(aero.get_utype()));
                storedrootview.findViewById(R.id.aeroimage_prev).setVisibility(View.VISIBLE);
                if (currentpic==picarray.length-1){
                    storedrootview.findViewById(R.id.aeroimage_next).setVisibility(View.INVISIBLE);
                }else{
                    storedrootview.findViewById(R.id.aeroimage_next).setVisibility(View.VISIBLE);
                }
            }
        });
        // Sets up the arrows for a restored aero; on a fresh view aero and storedrootview are
        // still null and this does nothing.
        ResetPictureSwitcher();    
          
      return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The superclass is called first so that the fragment's own view state is saved. The aero
        // is stored as a Serializable, and any failure is only logged, so the bundle may then lack
        // "aero" and the restore path skips refreshDetail.
        super.onSaveInstanceState(savedInstanceState);
        try {
            savedInstanceState.putSerializable("aero", aero);
            savedInstanceState.putInt("currentid", currentid);
            savedInstanceState.putInt("currenttype", currenttype);
        } catch (Exception e) {
            Log.e("detail:saveoninstance", e.getMessage());
        }
    }
    
    /**
     * Callback type a host can implement to receive a Uri from this fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the system would never call onCreateOptionsMenu or
        // onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    //action bar menu stuff

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reuses the mech detail menu resource; onPrepareOptionsMenu decides which of its items
        // appear for an aero.
        inflater.inflate(R.menu.mechdetailfragment, menu);
    }

    /**
     * Menu item references are looked up again in every onPrepareOptionsMenu call, so they always
     * belong to the current menu.
     */
    MenuItem editbutton;
    MenuItem simbutton;
    MenuItem printbutton;
    MenuItem sharebutton;
    MenuItem textbutton;
    MenuItem rosterbutton;
    MenuItem squadbutton;

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        editbutton = menu.findItem(R.id.action_edit);
        simbutton=menu.findItem(R.id.action_sim);
        printbutton=menu.findItem(R.id.action_print);
        sharebutton=menu.findItem(R.id.action_share);
        textbutton=menu.findItem(R.id.action_textformat);
        rosterbutton=menu.findItem(R.id.action_addtoroster);
        squadbutton=menu.findItem(R.id.action_printsquadron);
        // With an aero loaded, every item except sim is shown, and squadron printing appears only
        // when mf.constraint is 1. With no aero, all items are hidden, so the handlers below never
        // run with a null aero.
        if (aero!=null)
        {
            simbutton.setVisible(false);
            editbutton.setVisible(true);
            printbutton.setVisible(true);
            sharebutton.setVisible(true);
            textbutton.setVisible(true);
            rosterbutton.setVisible(true);
            if (mf.constraint==1)
            {
                squadbutton.setVisible(true);
            }else{
                squadbutton.setVisible(false);
            }
        }else{
            editbutton.setVisible(false);
            simbutton.setVisible(false);
            printbutton.setVisible(false);
            sharebutton.setVisible(false);
            textbutton.setVisible(false);
            rosterbutton.setVisible(false);
            squadbutton.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for handled items and false for unknown ids so that other handlers can
        // still process them.
        switch (item.getItemId()) {

            case R.id.action_addtoroster:
                mf.AddToRoster(aero);
                return true;
            case R.id.action_sim:
                // The sim item is consumed without doing anything; it is always hidden in
                // onPrepareOptionsMenu.
                return true;
            case R.id.action_share:
                // Ids at or above DatabaseHandler.LOCAL_ID_START get a warning dialog instead of a
                // share link.
                if (aero.get_id()>=DatabaseHandler.LOCAL_ID_START){
                    MFCommon.ShowDialog("You have to sync your custom designs to enable sharing", "Warning", getActivity());
                }else{
                    String shareBody = "https://portal.example/index.php?call=displayaero&id=" +aero.get_id();
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share Aero"));
                }
                return true;
            case R.id.action_print:
                // Requests the PDF for the aero id in mode 4, with the file name looked up for
                // currentid in the same mode.
                mf.mfc.DownloadPDF(aero.get_id(), 4, mf.db.getFileName(currentid, 4));
               return true;
            case R.id.action_printsquadron:
                // Opens the squadron-size dialog; the chosen count is passed on to the host's
                // squadron record sheet.
                ShowRecordSheetOptions(currentid,4);
               return true;
            case R.id.action_edit:
              mf.EditAero("Default", aero.get_id());
              return true;
            case R.id.action_textformat:
                // Opens the text export for this aero in mode 4.
                mf.mfc.ShowExport(aero, 4);
                return true;
            default:
                return false;
                
        }
        
    }


    /**
     * Downloads the fluff text for one aero on a background thread. The reply is one string split
     * on "XNX" into sections; onPostExecute copies them into the aero, optionally stores them, and
     * shows them.
     */
    private class DownloadFluffTask extends AsyncTask<String, Void, String> {

        String[] fluffarray;
        final LinearLayout fluff;

        public DownloadFluffTask(LinearLayout fluff) {
            this.fluff = fluff;
        }
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the download: the button is swapped for a progress bar
            // until onPostExecute swaps them back.
            PreExecute();
        }
        protected void PreExecute() {
            downloadfluffbutton.setVisibility(View.GONE);
            downloadfluffprogressbar.setVisibility(View.VISIBLE);
        }



        @Override
        protected String doInBackground(String... params) {
            // params[0] is the full request URL built by LoadFluff.
            String fluffurl = params[0];
            String dataLine= "";
            try {
    
                URLConnection con = (URLConnection) FirebasePerfUrlConnection.instrument(
                        new URL(fluffurl).openConnection());
                // Connect timeout is 10 seconds and read timeout 15 seconds; expiring either one
                // ends up in the catch below.
                con.setConnectTimeout(10000);
                con.setReadTimeout(15000);
    
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String jsonLine = "";
    
                try {
                    // Lines are joined without separators, so line breaks in the reply are
                    // dropped; the sections depend only on the "XNX" markers.
                    while ((jsonLine = br.readLine()) != null) {
                        dataLine=dataLine+jsonLine;
                    }
                } finally {
                    br.close();
                }
                // fluffarray is written here on the worker thread and read in onPostExecute;
                // AsyncTask makes the write visible to the UI thread.
                fluffarray=dataLine.split("XNX");

    
    
              return dataLine;
            } catch (Exception e) {
    
    
    
            }
            // Any failure returns this sentinel, which onPostExecute checks for instead of null.
            return "err:downloadfailed";
        }
    
        @Override
        protected void onPostExecute(String s) {
            try{

                // The result is skipped only when an activity is present and finishing.
                if (getActivity() != null && getActivity().isFinishing()) {
                    // The activity is not valid.
                    return;
                }else{
                    if (s!=null && !s.contains("err:downloadfailed")){
                        // Sections 0 to 5 map to overview, capabilities, deployment, variants,
                        // battle history and notable units. A reply with fewer than six parts
                        // throws at the first missing index; the catch logs it, and the sections
                        // set before that stay on the aero. For example, two parts fill only
                        // overview and capabilities.
                        aero.set_overview(ClearText(fluffarray[0]));
                        aero.set_capabilities(ClearText(fluffarray[1]));
                        aero.set_deployment(ClearText(fluffarray[2]));
                        aero.set_variants(ClearText(fluffarray[3]));
                        aero.set_battlehistory(ClearText(fluffarray[4]));
                        aero.set_notable(ClearText(fluffarray[5]));
                        // A seventh part, when present, is the picture list; ResetPictureSwitcher
                        // then re-splits it and resets the arrows.
                        if (fluffarray.length>6){
                            aero.set_picfiles(fluffarray[6]);
                            ResetPictureSwitcher();
                        }
                        // The fluff is written to the database only when content storing is
                        // enabled, but it is displayed either way.
                        if (mf.get_Preference("pref_storecontent") == true){
                            mf.db.StoreAeroFluffData(aero);}
                            DisplayFluff();
                        }else{
                                // A reply containing the sentinel gives the download-failed
                                // notice.
                                mf.NotifyUser(getString(R.string.downloadfailed));
                            }
    
                }
            }catch(Exception e){
                Log.e("aerodetail", e.getMessage());
            }
            try{
                // Kept in its own try so that the progress bar is hidden and the button restored
                // even if the block above failed.
                downloadfluffprogressbar.setVisibility(View.GONE);
                downloadfluffbutton.setVisibility(View.VISIBLE);
            }catch(Exception e){
                Log.e("aerodetail", e.getMessage());
            }

        }
    }

    /**
     * Downloads one picture with a URL built from the first two arguments and mf.mfc.picsize, then
     * decodes it into a Bitmap. The result is null when the request or decoding fails.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        final ImageView bmImage;
    
        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }
        
        
        protected void PreExecute() {
            downloadimagebutton.setVisibility(View.GONE);
            downloadimageprogressbar.setVisibility(View.VISIBLE);
        }


    
        /**
         * urls[0] and urls[1] go into the query unencoded; the size comes from the shared MFCommon
         * instance.
         */
        protected Bitmap doInBackground(String... urls) {
            String downloadurl = "https://portal.example/dynmech/minipic_droid2.php?img=" +  urls[0]+"&alt="+ urls[1]+"&size="+ mf.mfc.picsize;
            Bitmap mIcon11 = null;
          try {
            InputStream in = FirebasePerfUrlConnection.openStream(new URL(downloadurl));
            mIcon11 = BitmapFactory.decodeStream(in);
            in.close();
          } catch (Exception e) {
              mf.NotifyUser_Short("Image download failed:");
            e.printStackTrace();
          }
          // Returns null after any failure; setImageBitmap(null) in onPostExecute then clears the
          // image.
          return mIcon11;
        }
    
        @Override
        protected void onPostExecute(Bitmap result) {
            try{
                if (getActivity().isFinishing()) {
                    // The activity is not valid.
                    return;
                }else{
                    // Shows the bitmap, restores the download button and makes the image visible;
                    // nothing is done if the activity is finishing.
                    bmImage.setImageBitmap(result);
                    downloadimageprogressbar.setVisibility(View.GONE);
                    downloadimagebutton.setVisibility(View.VISIBLE);
                    bmImage.setVisibility(View.VISIBLE);
                }
    
    
            }catch(Exception e){
                Log.e("aerodetail", e.getMessage());
            }

        }
    }
    
    /**
     * Root view passed to the last refreshDetail call. Every setter and row helper below looks
     * views up through it, so they must not run before refreshDetail.
     */
    View storedrootview;
    /**
     * Id of the shown aero; it is -1 until refreshDetail or a restore sets it, and it is used for
     * sharing, web, PDF and comments.
     */
    int currentid=-1;
    int currenttype=0;
    /**
     * Picture names from the aero's picfiles split on "XRNX"; currentpic indexes into it for the
     * arrow buttons.
     */
    String[] picarray=null;
    int currentpic=0;
    /**
     * Used by setWebField as both the MIME charset and the encoding argument of loadData.
     */
    final public static String RULESENCODING="utf-8";
    public static String DBRULESENCODING="windows-1250";
    /*
     * --------------------GLOBAL VARIABLES
     */

    //aero for this fragment  
    AeroDetail aero;
    /**
     * Host activity, cast once in onCreateView; gives access to preferences, the database (db),
     * shared helpers (mfc), favourites (mff) and navigation.
     */
    MFAero mf;
    
    /*
     * --------------------UI ELEMENTS
     */
    ImageView aeroimg;
    LinearLayout downloadimagebutton;
    LinearLayout downloadfluffbutton;
    ProgressBar downloadimageprogressbar;
    ProgressBar downloadfluffprogressbar;
    LinearLayout flufftext;
    
    //the scrollview
    ScrollView myscrollview;    
    
    /**
     * Uses the fragment's current view, so it must only be called after onCreateView has returned;
     * otherwise getView() is null and refreshDetail fails on its first view lookup.
     */
    public AeroDetail refreshDetail(AeroDetail mi, int currentid){
              return refreshDetail(mi,currentid, getView());
    }
    
    /*
     * --------------------THIS SHOULD REFRESH THE AERODETAIL
     */
    public AeroDetail refreshDetail(AeroDetail tmi, int tid, View v){     //overloading refreshdetail

      
        //first start the regular part
       if (mf.mfc.get_Preference("firstrun_mechdetail")==false){
            // Shows the detail help once, then sets the first-run preference so it does not appear
            // again.
            mf.ShowHelp_Detail();
            mf.mfc.set_Preference("firstrun_mechdetail", true);
         }

      
        // storedrootview and aero must be set before ResetPictureSwitcher, which does nothing
        // without them. picarray is cleared so that a list from the previously shown aero is not
        // kept when the new aero has no picfiles.
        storedrootview=v;
        aero=tmi;
        currentid=tid;
        currentpic=0;
        picarray=null;
        ResetPictureSwitcher(); 
        storedrootview.findViewById(R.id.aerodetailscroll).scrollTo(0, 0);
        final ToggleButton favbutton=(ToggleButton)storedrootview.findViewById(R.id.favbutton);
        final int aerofav=aero.get_Fav();

        if (aerofav==1){
          favbutton.setChecked(true);
        }else{
          favbutton.setChecked(false);
        }
        // An active value above 1 hides the favourite button; 0 and 1 show it.
        if (aero.get_active()>1
          ){
          favbutton.setVisibility(View.GONE);
        }  else{
          favbutton.setVisibility(View.VISIBLE);
        }
    
        // "(Invalid)" is removed from the variant only when the host's dontshowinvalid flag is
        // set.
        String cleanvariant = aero.get_varnt();
        if (mf.dontshowinvalid==true){
          cleanvariant = cleanvariant.replace("(Invalid)","");
        }
        // Entities become a backtick, then every backtick becomes an apostrophe, underscores
        // become spaces, and the result is upper-cased. For example, name "Corsair" with variant
        // "CSR_V12" shows as "CORSAIR CSR V12".
        setField(R.id.fullname, (aero.get_name() + " " + cleanvariant ).replace("&acute;", "`").replace("&uml;", "`").replace("_", " ").replace("`","'").toUpperCase());
  
        int massclass;
        // Keeps the text after the first "/", trimmed; with no slash indexOf gives -1, so the
        // whole string is kept. For example, "A / B" gives "B".
        String analyzedtech = aero.get_tech().substring(aero.get_tech().indexOf("/") + 1).trim();
    
        if (aero.get_mass()<=100){
            massclass=aero.get_mass()/20;
        }

      String clantech="";
      // Any tech string containing "Clan" is labelled Clan; everything else is labelled IS.
      if (aero.get_tech().contains("Clan")){
        clantech="Clan";
      }else{
        clantech="IS";
      }
        setField(R.id.fullconfig,analyzedtech + " " + clantech + " " + aero.get_vesseltype() );
        currenttype=0;
        // Sets the type passed to the record-sheet action: 1 when the vessel type contains
        // "Fighter", otherwise 2.
        if (aero.get_vesseltype().contains("Fighter")){
        currenttype=1;
        }else{
        currenttype=2;  
        }
        
    
        String source = aero.get_source();
        // The sub-source is appended with " / " only when present; this text is shown only when no
        // faction sources exist.
        if (aero.get_subtro()!=null){
                source=source + " / " + aero.get_subtro();
        }
        
        // Each setFieldc call pairs the displayed value with a filter fragment on its column,
        // which DrillDownQuery receives when the field is tapped and drill-down is enabled.
        setFieldc(R.id.tech,aero.get_tech(),"(tech like '%" + aero.get_tech()  + "%')" );
        setFieldc(R.id.config,aero.get_vesseltype(),"(vesseltype like '%" + aero.get_vesseltype()  + "%')" );
        setFieldc(R.id.tonnage,Integer.toString(aero.get_mass()) + "t","(mass =" + aero.get_mass()  + ")" );
        setField(R.id.length,aero.get_length());
        // CheckToHide hides the row when the value is empty, contains "n/a" or equals "0".
        CheckToHide(R.id.tableRow03b,aero.get_length());
        setField(R.id.saildiameter,aero.get_saildiameter());
        CheckToHide(R.id.tableRow03c,aero.get_saildiameter());
        // A doubled "Endo Steel Endo Steel" is collapsed to one in both the displayed text and the
        // filter.
        setFieldc(R.id.chassis,aero.get_frame().replace("Endo Steel Endo Steel", "Endo Steel"),"(frame like '%" + aero.get_frame().replace("Endo Steel Endo Steel", "Endo Steel")  + "%')" );
        CheckToHide(R.id.tableRow04,aero.get_frame());
        // The rating is shown only when positive. For example, rating 200 with engine name
        // "Fusion" gives "200  Fusion", and rating 0 gives " Fusion".
        setFieldc(R.id.powerplant,(aero.get_enginerating()>0 ? Integer.toString(aero.get_enginerating()) + " " : "") + " " + aero.get_enginename(), "(enginetype=" + aero.get_enginetype() + ")");
        setFieldc(R.id.walkingspeed,aero.get_walking(),"(walking=" + aero.get_walking() + ")");
        setFieldc(R.id.runningspeed,aero.get_running(),"(running=" + aero.get_running() + ")");
        // Tonnage is printed as a double, so 10 tons of "Standard" gives "10.0t Standard". A
        // manufacturer is appended in brackets only when its text is longer than 4 characters.
        String armor_type_desc=Double.toString(aero.get_armor_tonnage()) +  "t " + aero.get_armor_type();
        if (aero.get_armor_manufacturer()!=null && aero.get_armor_manufacturer().length()>4){
          armor_type_desc=armor_type_desc + " (" + aero.get_armor_manufacturer() + ")";
        }
        
        setFieldc(R.id.armortype,armor_type_desc,"(armor_type like '%" + aero.get_armor_type()  + "%')");

        String buildarmament="";
        List<AeroAllWeapon> awl=aero.getAllWeapons();
                for (AeroAllWeapon tmpaw:awl){
              // Builds one line per weapon as count and name, with a newline between entries and
              // none at the end.
              if (buildarmament.length()!=0) buildarmament=buildarmament + "\n";
                      buildarmament=buildarmament + tmpaw.get_allweaponcnt() + " " + tmpaw.get_allweaponname();
                }
        setField(R.id.armament, buildarmament);
        setFieldc(R.id.manufacturer, aero.get_manufacturer(),"(manufacturer like '%" + aero.get_manufacturer()  + "%')" );
        CheckToHide(R.id.tableRow11, aero.get_manufacturer());
        setFieldc(R.id.kfdrivemanufacturer, aero.get_kfdrivemanufacturer(),"(kfdrivemanufacturer like '%" + aero.get_kfdrivemanufacturer()  + "%')" );
        CheckToHide(R.id.tableRow11b, aero.get_kfdrivemanufacturer());
        setFieldc(R.id.location, aero.get_location(),"(location like '%" + aero.get_location()  + "%')" );
        CheckToHide(R.id.tableRow12, aero.get_location());
        setFieldc(R.id.commsystem, aero.get_communicationsystem(),"(communicationsystem like '%" + aero.get_communicationsystem()  + "%')" );
        CheckToHide(R.id.tableRow13,aero.get_communicationsystem());
        setFieldc(R.id.targsystem, aero.get_targetingsystem(),"(targetingsystem like '%" + aero.get_targetingsystem()  + "%')" );
        CheckToHide(R.id.tableRow14, aero.get_targetingsystem());
        // Each variant entry is split on "XBX": part 0 is the display name, part 1 the numeric id,
        // and parts 2 to 5 are HTML descriptions. An entry with fewer than six parts throws here.
        List<String> variantlist=mf.db.getAeroVariants(aero.get_name(),mf.dontshowinvalid);
        
        TableLayout variantstable=(TableLayout)storedrootview.findViewById(R.id.varianttable);
        // The table is cleared first because the same view is reused for each aero shown.
        variantstable.removeAllViews();
        int varriantcounter=0;
        for(final String s:variantlist){
            final String[] variantarray=s.split("XBX");
            
            TableRow tr= (TableRow) View.inflate(getActivity(), R.layout.varianttablerow, null);
            // The tag records the row's position among the variant rows; border rows are not
            // counted.
            tr.setTag(varriantcounter);
            
            ((TextView)tr.findViewById(R.id.varianttable_name)).setText(CleanField(variantarray[0])+((mf.mfc.user_ttl>499) ? "\nID: "+variantarray[1] : ""));
            ((TextView)tr.findViewById(R.id.varianttable_desc1)).setText(MFCommon.fromHtml(variantarray[2]).toString());
            ((TextView)tr.findViewById(R.id.varianttable_desc2)).setText(MFCommon.fromHtml(variantarray[3]).toString());
            ((TextView)tr.findViewById(R.id.varianttable_desc3)).setText(MFCommon.fromHtml(variantarray[4]).toString());
            ((TextView)tr.findViewById(R.id.varianttable_desc4)).setText(MFCommon.fromHtml(variantarray[5]).toString());
            
            // The row matching this aero's full name and unmodified variant is tinted and gets no
            // click handler. Every other row opens its variant by the id in part 1.
            if (variantarray[0].equals(aero.get_name() + " " + aero.get_varnt())){
              tr.setBackgroundColor(0xFFD0F0D0 );
            }else{
              
              tr.setOnClickListener(new View.OnClickListener () {
                  public void onClick(final View arg0) {
                      arg0.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                  mf.ShowAero(Integer.parseInt(variantarray[1]),0);}});
            
            }
              variantstable.addView(tr);

            // A separator row is added after every variant row.
            TableRow tr2= (TableRow) View.inflate(getActivity(), R.layout.varianttablerow_border, null);
            variantstable.addView(tr2);

            varriantcounter++;
        }

    
        //Design Level Rules
        setFieldc(R.id.design_level,aero.get_rules(),"(rules like '%" + aero.get_rules() + "%')");
        // When faction data exists, its rows are shown and filled. When it is null, those rows are
        // hidden and the faction table is emptied.
        FactionInfo tmpFI=mf.db.getFactionInfo(aero.get_id(),aero.getMf_type(), aero.get_utype());
        if (tmpFI!=null) {
    
            ((View) storedrootview.findViewById(R.id.introduction_row)).setVisibility(View.VISIBLE);
            ((View) storedrootview.findViewById(R.id.rules_row)).setVisibility(View.VISIBLE);
            ((View) storedrootview.findViewById(R.id.era_row)).setVisibility(View.VISIBLE);
            ((View) storedrootview.findViewById(R.id.era_row)).setVisibility(View.VISIBLE);
            ((View) storedrootview.findViewById(R.id.textView_factioninfo)).setVisibility(View.VISIBLE);
            ((View) storedrootview.findViewById(R.id.factioninfo)).setVisibility(View.VISIBLE);
            setField(R.id.mul_id, Integer.toString(tmpFI.getMul_id()));
            
            String iName=tmpFI.getIntroduction();
            int tmpIH=-1;
    
            // A numeric introduction of 0 is shown as "N/A", and any other value is shown as-is.
            // For example, "0" shows "N/A" and "3025" stays. The drill-down filter always uses the
            // raw value.
            try{
                tmpIH=Integer.parseInt(tmpFI.getIntroduction());
            }catch (Exception e){}
    
            iName= (tmpIH==0)?"N/A":iName;
            setFieldc(R.id.introduction, iName ,"(fi.intro='" + tmpFI.getIntroduction() + "')");
            setFieldc(R.id.rules,tmpFI.getRules(), "(fi.rules = '" + tmpFI.getRules() + "')");
            setField(R.id.era,tmpFI.getEra_name());
            ((LinearLayout)storedrootview.findViewById(R.id.factioninfo)).removeAllViews();
            // The faction table view is added only when generation returns a non-null view; the
            // container was emptied just before.
            if (tmpFI.GenerateFactionInfoTable(getActivity())!=null){
                ((LinearLayout)storedrootview.findViewById(R.id.factioninfo)).addView(tmpFI.GenerateFactionInfoTable(getActivity()));
            }
        }else{
            ((View) storedrootview.findViewById(R.id.introduction_row)).setVisibility(View.GONE);
            ((View) storedrootview.findViewById(R.id.rules_row)).setVisibility(View.GONE);
            ((View) storedrootview.findViewById(R.id.era_row)).setVisibility(View.GONE);
            ((View) storedrootview.findViewById(R.id.era_row)).setVisibility(View.GONE);
            ((View) storedrootview.findViewById(R.id.textView_factioninfo)).setVisibility(View.GONE);
            ((LinearLayout)storedrootview.findViewById(R.id.factioninfo)).removeAllViews();
            ((View) storedrootview.findViewById(R.id.factioninfo)).setVisibility(View.GONE);
    
        }
        //  source list
    
        ((LinearLayout)storedrootview.findViewById(R.id.source)).removeAllViews();
    
        // Faction sources replace the single classic source row; the classic row is used only when
        // there is no faction info or its source list is empty.
        boolean usedefaultsource=true; //the classic source is used when there are no faction sources
    
        if (tmpFI!=null && tmpFI.getSources()!=null && tmpFI.getSources().size()>0){ //ok, we have sources on this
            for (SourceInfo tmpSRC:tmpFI.getSources()){
        
                LinearLayout tmptablerow = (LinearLayout) View.inflate(getActivity(), R.layout.sourcetablerow, null);
                ((TextView)tmptablerow.findViewById(R.id.sourcename)).setText(tmpSRC.getSource_desc());
                ((LinearLayout)storedrootview.findViewById(R.id.source)).addView(tmptablerow);
            }
            usedefaultsource=false; //override default source code
        }
    
        if (usedefaultsource==true){
            LinearLayout tmptablerow = (LinearLayout) View.inflate(getActivity(), R.layout.sourcetablerow, null);
            ((TextView)tmptablerow.findViewById(R.id.sourcename)).setText(source);
            ((LinearLayout)storedrootview.findViewById(R.id.source)).addView(tmptablerow);
        }
    
    
        // Admin rows appear only when user_ttl is above 399. The MF id is filled here, while the
        // MUL id is filled only in the faction-info branch.
        if (mf.mfc.user_ttl>399){
            setField(R.id.mf_id, Integer.toString(aero.get_id()));
            storedrootview.findViewById(R.id.mfadmin_row_mf_id).setVisibility(View.VISIBLE);
            storedrootview.findViewById(R.id.mfadmin_row_mul_id).setVisibility(View.VISIBLE);
        }else{
            storedrootview.findViewById(R.id.mfadmin_row_mf_id).setVisibility(View.GONE);
            storedrootview.findViewById(R.id.mfadmin_row_mul_id).setVisibility(View.GONE);
        }
        
        // The image and its progress bar start hidden. With a picture file, the image loads at
        // once if auto-download is on; otherwise only the download button shows. Without one, the
        // button is hidden too.
        aeroimg.setVisibility(View.GONE);
        downloadimageprogressbar.setVisibility(View.GONE);
        if (aero.get_picturefile()!=null && aero.get_picturefile().length()>0){
            if (mf.mfc.get_Preference("pref_downloadimage")==true ){
                LoadImage();
                
            }else{
                downloadimagebutton.setVisibility(View.VISIBLE);
            }
        }else{
            downloadimagebutton.setVisibility(View.GONE);
        }
        
        flufftext.setVisibility(View.GONE);
        downloadfluffprogressbar.setVisibility(View.GONE);
        // An overview longer than 5 characters is treated as already available and shown.
        // Otherwise the text downloads automatically when online, logged in and auto-download is
        // enabled; when only online, the button shows, and when offline it is hidden.
        if (aero.get_overview()!=null && aero.get_overview().length()>5 ){ //if this is empty, downloading is a must
            DisplayFluff();
        }else {
            if (mf.mfc.isOnline()==true && mf.mfc.get_Preference("pref_mflogin")==true && mf.mfc.get_Preference("pref_downloadfluff")==true){
                LoadFluff();
            }else {
                if (mf.mfc.isOnline()==true){ //otherwise just make the button vissible
                    downloadfluffbutton.setVisibility(View.VISIBLE);
                }else{
                    downloadfluffbutton.setVisibility(View.GONE);
                }
            }
        }

    
                 // Fills the comment and report sections for this id with the type key "A".
                 mf.mfc.AddComment((LinearLayout) storedrootview.findViewById(R.id.mfcomments),"A",currentid);
                 mf.mfc.AddReport((LinearLayout) storedrootview.findViewById(R.id.mfreports),"A",currentid,"Report this design");

        storedrootview.findViewById(R.id.aerodetail_actionbar).setVisibility(View.VISIBLE);

        //switch:
        LinearLayout intronodetail=(LinearLayout)storedrootview.findViewById(R.id.nodetaillayout);
        // Switches from the placeholder layout to the detail layout; the visibility checks avoid
        // setting a value that is already set.
        if (intronodetail.getVisibility()!=View.GONE){
            intronodetail.setVisibility(View.GONE);
        }
    
        LinearLayout aerodetail=(LinearLayout)storedrootview.findViewById(R.id.aerodetaillayout);
    
        if (aerodetail.getVisibility()!=View.VISIBLE) {
            aerodetail.setVisibility(View.VISIBLE);
        }
    
        // aero was already dereferenced above, so this only depends on selector mode: the edit
        // button is shown outside it and hidden inside it.
        if (aero!=null &&
                mf.selectormode==false){
            storedrootview.findViewById(R.id.editaerobutton).setVisibility(View.VISIBLE);
        }else{
            storedrootview.findViewById(R.id.editaerobutton).setVisibility(View.GONE);
        }
        // Returns the same object that was passed in, now shown.
        return aero;
     }
    
    /**
     * The id must belong to a TableRow under storedrootview; anything else makes the cast throw.
     */
    public void hiderow(int id){
        TableRow tr= (TableRow)storedrootview.findViewById(id);
        tr.setVisibility(View.GONE);
    }
    public void showrow(int id){
        TableRow tr= (TableRow)storedrootview.findViewById(id);
        tr.setVisibility(View.VISIBLE);
    }
    
    
    /**
     * Decodes &amp; to &, &acute; and &uml; to a backtick, and underscores to spaces. A null value
     * throws NullPointerException.
     */
    public void setField(int id, String value){


         ((TextView)storedrootview.findViewById(id)).setText(value.replace("&amp;", "&")
                                                            .replace("&acute;", "`")
                                                            .replace("&uml;", "`")
                                                            .replace("_"," "));
     }

    /**
     * Same decoding as setField. A tap listener that runs DrillDownQuery with whr is attached only
     * when the drill-down preference is on.
     */
    public void setFieldc(int id, String value, final String whr){

     
         TextView tv=(TextView)storedrootview.findViewById(id);
         tv.setText(value.replace("&amp;", "&")
                                                           .replace("&acute;", "`")
                                                           .replace("&uml;", "`")
                                                           .replace("_", " "));
         if (mf.get_Preference("pref_drilldown")==true){
            tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mf.DrillDownQuery(whr);
                }
            });
        }
      }
    /**
     * The label and text are shown only when the value is longer than 10 characters and contains
     * no "n/a" in any case. For example, "N/A" or "Fast." hides both. Shown text is rendered from
     * HTML with entities decoded, backticks turned into apostrophes and U+FFFD removed, at the
     * preferred font size.
     */
    public void setFluffField(int id,int label, String value){
      TextView tv=(TextView)storedrootview.findViewById(id);
      TextView lv=(TextView)storedrootview.findViewById(label);
      if (value.length()>10){
        if (!value.toLowerCase().contains("n/a")){
        tv.setTextSize(mf.mfc.preferedfontsize);        
        tv.setText(MFCommon.fromHtml(value).toString().replace("&amp;", "&")
                                                           .replace("&acute;", "`")
                                                           .replace("&uml;", "`")
                                                           .replace("_", " ")
                                                           .replace("`","'")
                                                           .replace("\uFFFD", ""));
                                                           //strip the replacement characters
        lv.setVisibility(View.VISIBLE);
        tv.setVisibility(View.VISIBLE);
        }else{
          lv.setVisibility(View.GONE);
          tv.setVisibility(View.GONE);  
        }
      }else{
        lv.setVisibility(View.GONE);
        tv.setVisibility(View.GONE);
      } 
       
     }
    /**
     * Loads the decoded value as HTML with the charset from RULESENCODING; vertical scrollbars are
     * turned off.
     */
    public void setWebField(int id, String value){
      WebView wv=(WebView)storedrootview.findViewById(id);
      wv.setVerticalScrollBarEnabled(false);
    
      wv.loadData(value.replace("&amp;", "&").replace("&acute;", "`").replace("&uml;", "`").replace("_", " ").replace("\uFFFD", ""), "text/html; charset="+RULESENCODING, RULESENCODING);
      
    }
    
    /**
     * Static helper that returns null after any failure; try-with-resources closes the stream
     * whether or not decoding succeeds.
     */
    public static Drawable LoadImageFromWebOperations(String url) {
        try (InputStream is = (InputStream) FirebasePerfUrlConnection.getContent(new URL(url))) {
            return Drawable.createFromStream(is, "src name");
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Fills all six fluff sections through setFluffField. The textView19 label is then forced
     * visible even if its section was hidden, and the fluff block is shown.
     */
    public void DisplayFluff(){
        setFluffField(R.id.aerooverview,R.id.textView16,aero.get_overview());
        setFluffField(R.id.aerocapabilities,R.id.textView17,aero.get_capabilities());
        setFluffField(R.id.aerodeployment,R.id.textView18,aero.get_deployment());
        setFluffField(R.id.aerovariants,R.id.textView19,aero.get_variants());
        setFluffField(R.id.aerobattlehistory,R.id.textView20,aero.get_battlehistory());
        setFluffField(R.id.aeronotable,R.id.textView21,aero.get_notable());
        ((View) storedrootview.findViewById(R.id.textView19)).setVisibility(View.VISIBLE);
        flufftext.setVisibility(View.VISIBLE);
    }
    
    /**
     * Turns HTML into plain trimmed text, then turns "XBX" markers into "<br/>"; setFluffField
     * renders the text through fromHtml again, which makes those markers line breaks.
     */
    public String ClearText(String html){
      return MFCommon.fromHtml(html).toString().trim().replace("XBX", "<br/>");
    }
    
    /**
     * Checks login and connectivity again, because refreshDetail and the button both call this.
     * The id is passed through MCrypt.encrypt and bytesToHex before going into the query. A
     * failure while building the request shows the download-failed notice.
     */
    public void LoadFluff(){
        if (mf.mfc.get_Preference("pref_mflogin")==true && mf.mfc.isOnline()==true){
            
            String aeroid = Integer.toString(aero.get_id());
            try {
                MCrypt mcrypt = new MCrypt();
                String encrypted = MCrypt.bytesToHex( mcrypt.encrypt(aeroid) );
                String url = "https://portal.example/dynmech/ws/aerofluff_ws.php?aeroid=" + encrypted;
    
                DownloadFluffTask dwntask=new DownloadFluffTask(flufftext);
                dwntask.execute(url);
            }catch(Exception e){
                mf.NotifyUser(getString(R.string.downloadfailed));
            }
        }else{
            mf.NotifyUser(getString(R.string.notloggedin));
        }
    }
    
    /**
     * A null picture file does nothing and gives no notice, while an empty one gives the
     * no-picture notice. Otherwise the main and second picture are requested with the "A" plus
     * utype key.
     */
    public void LoadImage(){
        if (aero.get_picturefile()!=null){

            String mainpic = aero.get_picturefile();
            String secondpic= aero.get_secondpic();
            if (aero.get_picturefile().length()>0){
              PictureCache.DownloadImageTask dwnimg=new PictureCache.DownloadImageTask(mf,mf.mfc, true, mf.mfc.get_Preference("pref_storepictures"), aeroimg, downloadimagebutton, downloadimageprogressbar);
              dwnimg.execute(mainpic, secondpic, "A" + Integer.toString(aero.get_utype()));

            }else{
              mf.NotifyUser(getString(R.string.nopicture));
            }
          }
    }
    
     
    /**
     * The row is hidden for an empty value, one containing "n/a" in any case, or exactly "0". For
     * example, "120" shows the row. A null value throws inside the try and also hides it.
     */
    public void CheckToHide(int rowid, String value){
        TableRow tr= (TableRow)storedrootview.findViewById(rowid);
        try {
            if (value.length()==0 || value.toLowerCase().contains("n/a") || value.equals("0")){
                tr.setVisibility(View.GONE);
                        
            }else{
                tr.setVisibility(View.VISIBLE);
            }
        } catch (Exception e){
            tr.setVisibility(View.GONE);
        }
    }
    
    /**
     * Turns both <br/> and <br> into newlines and decodes &amp;, &acute;, &uml; and &nbsp;; used
     * for variant names.
     */
    public String CleanField(String s){
        s=s.replace("<br/>", "\n");
        s=s.replace("<br>", "\n");
        s=s.replace("&amp;", "&");
        s=s.replace("&acute;", "`");
        s=s.replace("&uml;", "`");
        s=s.replace("_"," ");
        s=s.replace("&nbsp;"," ");
        return s;
      }

    //shows the picture arrows when there is more than one picture
    public void ResetPictureSwitcher(){
        // Does nothing until both aero and the root view are set. The picture list is split on
        // "XRNX", and only more than one entry shows the next arrow and resets the index. For
        // example, "a.jpgXRNXb.jpg" gives two entries, while an empty string gives one entry and
        // hides both arrows.
        if (aero!=null && storedrootview!=null){
            if (aero.get_picfiles()!=null){
                picarray=aero.get_picfiles().split("XRNX");
                if (picarray.length>1){
                    currentpic=0;
                    storedrootview.findViewById(R.id.aeroimage_next).setVisibility(View.VISIBLE);
                    storedrootview.findViewById(R.id.aeroimage_prev).setVisibility(View.INVISIBLE);
                }else{
                    storedrootview.findViewById(R.id.aeroimage_next).setVisibility(View.INVISIBLE);
                    storedrootview.findViewById(R.id.aeroimage_prev).setVisibility(View.INVISIBLE);
                }
            }else{
                storedrootview.findViewById(R.id.aeroimage_next).setVisibility(View.INVISIBLE);
                storedrootview.findViewById(R.id.aeroimage_prev).setVisibility(View.INVISIBLE);
            }
        }
    }
  
  
    /**
     * Offers ten squadron sizes. The labels and pointarray are in the same order, so the tapped
     * index picks the unit count passed to ShowAeroSquadronRecSheet along with currentid and mode
     * 7.
     */
    public void ShowRecordSheetOptions(final int currentid,final int mode) {
   
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Choose Squadron type");
        alert.setItems(new String[] {"IS Flight / Clan Aerospace point(2)",
                                     "Free Rasalhague Flight(4)",
                                     "Clan Steel Viper Aerostar(5)",
                                     "IS Fighter Squadron / Comstar-WOB level II(6)",
                "Clan Full Aerostar(10)",
                "IS Reinforced Squadron(12)",
                "Capellen Flight(3)",
                "Taurian Concordat/Calderon Protectorate(4)",
                "Clan Aerosquadron(5)",
                "Free Worlds League(6)"
                }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Maps the chosen row to its count; for example, row 0 gives 2 and row 6 gives 3.
                final Integer[] pointarray = {2,4,5,6,10,12,3,4,5,6};
                mf.ShowAeroSquadronRecSheet(currentid,7,pointarray[which]);
                dialog.dismiss(); 
            }
        });
        // Cancel does nothing extra; the dialog closes on its own when the button is tapped.
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // canceled.
            }
        });
        alert.create().show();     
        
    }
}
