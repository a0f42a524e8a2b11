/*
 * Shows one row per content category with its stored-item counts, picture cache size and progress
 * bar, and lets the user download, empty or restore that content. Categories are fixed MFDB
 * entries built in onCreateView, and RefreshView rebuilds every row from fresh database counts. A
 * download runs as a callback chain, one unit at a time: NextDownloadTask starts an async data
 * task, the first processFinish moves to the picture steps or the next unit, and the second
 * processFinish walks the unit's picture list. The fields download_in_progress, aborted, piclist
 * and piclistindex are shared by the chain, so only one download may run at a time. Purchase
 * preferences and a ttl value decide whether downloading is allowed and how many custom designs
 * may be kept.
 */
package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that receives both async callbacks itself. It is passed as the listener to the data and
 * picture tasks, so the overloaded processFinish methods are the chain's continuation points.
 */
public class MFDownloadsDatabase extends Fragment implements Serializable, MFCommon.DownloadFluff_AsyncResponse, PictureCache.DownloadImageTask_AsyncResponse {
    private static final long serialVersionUID = 1L;

    public static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Host activity, cast in onCreateView. Its db, mfc, ttl and billing members are used
     * throughout.
     */
    MFDownloads mf;
    /**
     * Category list, rebuilt on every onCreateView. Row views are tagged with each entry's key, so
     * keys must stay unique.
     */
    List <MFDB> mfdbs;
    View myrootview;
    /**
     * True from a successful StartDownload until the chain ends. The row click handlers check it
     * so a second chain cannot start while the shared picture fields are in use.
     */
    boolean          download_in_progress;
    /**
     * Set by the abort button and by EndDownloadChain. The callbacks check it between steps, so an
     * abort takes effect only when the running task reports back.
     */
    boolean aborted;
    /**
     * Snapshot of the checkbox states taken at StartDownload. Changing a checkbox later does not
     * affect a running chain, and the checkboxes are disabled during it.
     */
    boolean download_images;
    boolean download_refresh;
    /**
     * Key of the category being downloaded. SetButtons uses it to swap that row's buttons for the
     * abort button.
     */
    String downloaded_tag;
    /**
     * Running picture cache size for the active download. It is seeded from cached_pictures and
     * grows by each downloaded image's size, so the label updates without rescanning the
     * directory.
     */
    long filesize_tmp;
    /**
     * Position in piclist of the image currently being fetched for the active unit.
     */
    int piclistindex;
    List<String> piclist;

    /**
     * Linear scan that returns the first entry whose key matches, or null when none does. Callers
     * such as StartDownload and ExecEmptyDB check for null and notify the user.
     */
    public MFDB getMFDBToKey(String akey){
        for (MFDB mfdb : mfdbs){
            if (mfdb.key.equals(akey)){return mfdb;}

        }
        return null;
    }

    /**
     * Column-name sets handed to the MFDB entries as their fields. The unit set also lists
     * picfiles, and the emptying SQL of those categories does not clear it.
     */
    final String[]commonfields={"overview","capabilities","deployment","variants","battlehistory","notable","picfiles"};
    final String[] eq_class_fields={"eq_class_desc","eq_class_rules"};
    final String[] eq_fields={"eq_desc","eq_rules"};
    final  String[] infantryfields={"overview","notes"};
    final String[] content_fields={"content","relatedpages"};


    /**
     * Describes one category: the table and WHERE clauses used to count and select its rows, the
     * SQL that empties it, its web service path and cache directory, and flags that choose between
     * the download row layout and the editor-limit layout.
     */
    public class MFDB{
        //const
        final String key, name, tablename, fixed_whr, whr_to_get, sql_to_clean,sql_to_clean2, webservice, maxeditor_key;
        final String[] fields;
        public final boolean encrypted;
        final boolean downloadable, have_downloadable_pics;
        final String cachedir;
        /**
         * Not final, because onCreateView sets these on individual entries after construction.
         * Both default to empty strings.
         */
        String sku_key,downloadkey;
        final int logintype;


        //results
        public int units_in_db, units_w_desc;
        public long cached_pictures;

        /**
         * Constructor for categories with a single cleanup statement. sql_to_clean2 is set to an
         * empty string.
         */
        public MFDB(String akey,
                    String aname,
                    String atablename,
                    String afixed_whr,
                    String awhr_to_get,
                    String asql_to_clean,
                    String[]afields,
                    String awebservice,
                    boolean aencrypted,
                    boolean adownloadable,
                    String acachedir,
                    boolean ahave_downloadable_pics,
                    String amaxeditor_key,
                    int alogintype){
            key = akey;
            name = aname;
            tablename=atablename;
            fixed_whr = afixed_whr;
            whr_to_get = awhr_to_get;
            sql_to_clean = asql_to_clean;
            fields=afields;
            webservice=awebservice;
            encrypted=aencrypted;
            downloadable=adownloadable;
            cachedir=acachedir;
            have_downloadable_pics=ahave_downloadable_pics;
            maxeditor_key=amaxeditor_key;
            sku_key="";
            downloadkey="";
            logintype=alogintype;
            sql_to_clean2="";
        }

        /**
         * Same as the other constructor, but also stores a second SQL string. The custom mech and
         * battle armor entries pass a SELECT of their ids here.
         */
        public MFDB(String akey,
                    String aname,
                    String atablename,
                    String afixed_whr,
                    String awhr_to_get,
                    String asql_to_clean,
                    String asql_to_clean2,
                    String[]afields,
                    String awebservice,
                    boolean aencrypted,
                    boolean adownloadable,
                    String acachedir,
                    boolean ahave_downloadable_pics,
                    String amaxeditor_key,
                    int alogintype){
            key = akey;
            name = aname;
            tablename=atablename;
            fixed_whr = afixed_whr;
            whr_to_get = awhr_to_get;
            sql_to_clean = asql_to_clean;
            fields=afields;
            webservice=awebservice;
            encrypted=aencrypted;
            downloadable=adownloadable;
            cachedir=acachedir;
            have_downloadable_pics=ahave_downloadable_pics;
            maxeditor_key=amaxeditor_key;
            sku_key="";
            downloadkey="";
            logintype=alogintype;
            sql_to_clean2 = asql_to_clean2;
        }


        /**
         * Refreshes the counts from the database and file system. Element 0 of the store query is
         * the total row count and element 1 is the count with content. RefreshView calls this for
         * every entry before drawing each row.
         */
        public void setCounts(){
            Integer results[]=DatabaseHandler.GetDatabaseStore(tablename,fixed_whr,whr_to_get);
            units_in_db=results[0];
            units_w_desc=results[1];
            cached_pictures= PictureCache.GetDirectorySize(cachedir);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        myrootview = inflater.inflate(R.layout.mfdownloadsdatabase, container, false);
        mf = (MFDownloads) getActivity();
        try {
            // The menu provider is tied to the view lifecycle and active from RESUMED on, so the
            // items come and go with this fragment's view. A failure to register is only printed.
            requireActivity().addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                    CreateOptionsMenu(menu, menuInflater);
                }

                @Override
                public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                    OptionsItemSelected(menuItem);

                    // Returns false whether or not the item was handled.
                    return false;
                }

                @Override
                public void onPrepareMenu(@NonNull Menu menu) {

                }
            }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        myrootview.findViewById(R.id.database_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowHelp();
            }
        });
        // The first ten entries are downloadable categories from the shared tables. The six custom
        // entries are not downloadable and have no pictures, so emptying them never deletes the
        // cache directories ("M0", "V0", ...) they share with the downloadable entries.
        mfdbs=new ArrayList<>();
        mfdbs.add(new MFDB("0mechs", "Mechs", "mechs", "(utype=0) AND (active=1)", "((LENGTH(overview)>1) AND (overview IS NOT NULL))", "UPDATE mechs SET overview='',capabilities='',deployment='',variants='',battlehistory='',notable='' WHERE active=1 AND utype=0;", commonfields,MFCommon.FLUFFWS_PATH_MECH,true,true,"M0",true,"",0));
        mfdbs.add(new MFDB("1vehicles", "Combat Vehicles", "vehicles", "(active=1)", "((LENGTH(overview)>1) AND (overview IS NOT NULL))", "UPDATE vehicles SET overview='',capabilities='',deployment='',variants='',battlehistory='',notable='' WHERE active=1;", commonfields,MFCommon.FLUFFWS_PATH_VEHICLE,true,true,"V0",true,"",0));
        mfdbs.add(new MFDB("2ba", "Battle armors", "mechs", "(utype=1) AND (active=1)", "((LENGTH(overview)>1) AND (overview IS NOT NULL))", "UPDATE mechs SET overview='',capabilities='',deployment='',variants='',battlehistory='',notable='' WHERE active=1 AND utype=1;", commonfields,MFCommon.FLUFFWS_PATH_MECH,true,true,"M1",true,"",0));
        mfdbs.add(new MFDB("3proto", "Protomechs", "mechs", "(utype=2) AND (active=1)", "((LENGTH(overview)>1) AND (overview IS NOT NULL))", "UPDATE mechs SET overview='',capabilities='',deployment='',variants='',battlehistory='',notable='' WHERE active=1 AND utype=2;", commonfields,MFCommon.FLUFFWS_PATH_MECH,true,true,"M2",true,"",0));
        mfdbs.add(new MFDB("4aero", "Aerospace and Starships", "aeros", "(active=1)", "((LENGTH(overview)>1) AND (overview IS NOT NULL))", "UPDATE aeros SET overview='',capabilities='',deployment='',variants='',battlehistory='',notable='' WHERE active=1;", commonfields,MFCommon.FLUFFWS_PATH_AERO,true,true,"A0",true,"",0));
        mfdbs.add(new MFDB("5supports", "Support Vehicles", "supports", "(active=1)", "((LENGTH(overview)>1) AND (overview IS NOT NULL))", "UPDATE supports SET overview='',capabilities='',deployment='',variants='',battlehistory='',notable='' WHERE active=1;", commonfields,MFCommon.FLUFFWS_PATH_SUPPORT,true,true,"S0",true,"",0));
        mfdbs.add(new MFDB("6infantrys", "Infantry", "infantrys", "(active=1)", "((LENGTH(overview)>1) AND (overview IS NOT NULL))", "UPDATE infantrys SET overview='',notes='' WHERE active=1;", infantryfields,MFCommon.FLUFFWS_PATH_INFANTRY,true,true,"I0",true,"",0));
        // Equipment classes and documents count a row as stored only when a text column is longer
        // than 2 characters, while unit categories use overview longer than 1.
        mfdbs.add(new MFDB("7mechtech_eq_class", "Equipment classes", "mechtech_eq_class", "(id>0)", "( ((LENGTH(eq_class_desc)>2) AND (eq_class_desc IS NOT NULL)) OR ((LENGTH(eq_class_rules)>2) AND (eq_class_rules IS NOT NULL)) )", "UPDATE mechtech_eq_class SET eq_class_desc='',eq_class_rules='' WHERE id>0;", eq_class_fields,MFCommon.FLUFFWS_PATH_TECH,true,true,"EC0",false,"",0));
        mfdbs.add(new MFDB("8mechtech_eq", "Equipments", "mechtech_eq", "(id>0)", "( ((LENGTH(eq_desc)>2) AND (eq_desc IS NOT NULL)) OR ((LENGTH(eq_rules)>2) AND (eq_rules IS NOT NULL)) )", "UPDATE mechtech_eq SET eq_desc='',eq_rules='' WHERE id>0;", eq_fields,MFCommon.EQFLUFFWS_PATH,true,true,"EQ0",true,"",0));
        mfdbs.add(new MFDB("9mfcontent", "Documents", "mf_content", "(active=1)", "((LENGTH(content)>2) AND (content IS NOT NULL))", "UPDATE mf_content SET content='' WHERE id>0;", content_fields,MFCommon.FLUFFWS_PATH2_CONTENT,true,true,"C0",false,"",1));
        // Set through the last list element, so this line must stay directly after the documents
        // entry is added. The same pattern applies to the sku_key lines below.
        mfdbs.get(mfdbs.size()-1).downloadkey="MFContent";
        //CUSTOMS
        mfdbs.add(new MFDB("50custommechs", "Custom Mechs", "mechs_custom", "(utype=0)", "", "DELETE FROM mechs_weapons_custom WHERE mechs_id IN (SELECT id FROM mechs_custom WHERE utype=0);NEWSTATEMENT DELETE FROM mechs_custom WHERE utype=0;", "SELECT id FROM mechs_custom WHERE utype=0", commonfields,null,true,false,"M0",false,"pref_maxeditor",0));
        mfdbs.get(mfdbs.size()-1).sku_key="mfportable_editorunlimited";

        mfdbs.add(new MFDB("51customvehicles", "Custom Vehicles", "vehicles_custom", "(utype>=0)", "","DELETE FROM vehicles_custom; DELETE FROM vehicles_weapons_custom;DELETE FROM vehicles_equipments_custom;", commonfields,null,true,false,"V0",false,"pref_maxveditor",0));
        mfdbs.get(mfdbs.size()-1).sku_key="mfportable_veditorunlimited";

        mfdbs.add(new MFDB("52custombas", "Custom Battle Armors", "mechs_custom", "(utype=1)", "", "DELETE FROM mechs_weapons_custom WHERE mechs_id IN (SELECT id FROM mechs_custom WHERE utype=1);NEWSTATEMENT DELETE FROM mechs_custom WHERE utype=1;", "SELECT id FROM mechs_custom WHERE utype=1", commonfields,null,true,false,"M0",false,"pref_maxbeditor",0));
        mfdbs.get(mfdbs.size()-1).sku_key="mfportable_beditorunlimited";

        // The custom supports, aerospace and infantry entries keep the empty default sku_key.
        // Their limit therefore depends only on ttl and their maxeditor preference.
        mfdbs.add(new MFDB("53customsupports", "Custom Supports", "supports_custom", "(utype>=0)", "","DELETE FROM supports_custom; DELETE FROM supports_weapons_custom;DELETE FROM supports_equipments_custom;", commonfields,null,true,false,"V0",false,"pref_maxseditor",0));

        mfdbs.add(new MFDB("54customaeros", "Custom AeroSpaces", "aeros_custom", "(utype>=0)", "", "DELETE FROM aeros_custom; DELETE FROM aeros_weapons_custom;DELETE FROM aeros_equipments_custom;DELETE FROM aeros_cargobays_custom;DELETE FROM aeros_crews_custom;DELETE FROM aeros_gravdecks_custom;", commonfields,null,true,false,"A0",false,"pref_maxaeditor",0));

        mfdbs.add(new MFDB("55custominfantrys", "Custom Infantry", "infantrys_custom", "(utype>=0)", "", "DELETE FROM infantrys_custom;", infantryfields,null,true,false,"I0",false,"pref_maxieditor",0));

        TextView dbversion = (TextView) myrootview.findViewById(R.id.database_version);
        dbversion.setText(Integer.toString(mf.db.getDataBaseVersion()));

        return myrootview;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void CreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.mfdownloadsdatabase, menu);
    }



    /**
     * Dispatches the three menu actions and returns false in every case.
     */
    public boolean OptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case R.id.action_help:
                ShowHelp();
                break;
            case R.id.action_delete_all:
                DeleteAllContent();
                break;
            case R.id.action_purchase_offline:
                ShowUpgrade();
                break;
            default:
                break;
        }

        return false;

    }

    @Override
    public void onResume(){
        super.onResume();
        RefreshView();
    }



    /**
     * Rebuilds every row from scratch. Row views that a running chain still holds become detached,
     * and currentRow looks the live row up again by tag. It returns early when the activity
     * reports a finished state.
     */
    public void RefreshView(){

        if (mf.mfc.checkFinishedState()){return;}
        LinearLayout databases=(LinearLayout) myrootview.findViewById(R.id.databases);
        databases.removeAllViews();

        // Drops the last character of the storage path before sizing the whole picture directory.
        // Sizes are shown in whole kilobytes by integer division: 1536 bytes shows as "1K".
        File picdir=new File(PictureCache.PICTURE_STORAGE_PATH.substring(0,PictureCache.PICTURE_STORAGE_PATH.length()-1));
        Long filesize=PictureCache.getFileSize(picdir)/1024;
        TextView filesizeV=(TextView) myrootview.findViewById(R.id.database_size);
        filesizeV.setText(Long.toString(filesize)+"K");

        for (MFDB mfdb : mfdbs){
            mfdb.setCounts();

            LinearLayout newrow = (LinearLayout) View.inflate( getActivity(), R.layout.database_type_row, null);
            TextView tv;

            tv = (TextView) newrow.findViewById(R.id.dbname);
            tv.setText(mfdb.name.toUpperCase());
            // Downloadable rows show total and stored counts and a progress bar of stored over
            // total. For example, 40 stored of 120 gives a bar one third full.
            if (mfdb.downloadable) {
                tv = (TextView) newrow.findViewById(R.id.database_unitcount);
                tv.setText(Integer.toString(mfdb.units_in_db));
                tv = (TextView) newrow.findViewById(R.id.database_unitcount_stored);
                tv.setText(Integer.toString(mfdb.units_w_desc));
                if (mfdb.have_downloadable_pics) {
                    newrow.findViewById(R.id.database_imagecacherow).setVisibility(View.VISIBLE);
                    filesize = mfdb.cached_pictures / 1024;
                    tv = (TextView) newrow.findViewById(R.id.database_picturecache_size);
                    tv.setText(Long.toString(filesize) + "K");
                } else {
                    newrow.findViewById(R.id.database_imagecacherow).setVisibility(View.INVISIBLE);
                }

                ((ProgressBar) newrow.findViewById(R.id.progressbar)).setMax(mfdb.units_in_db);
                ((ProgressBar) newrow.findViewById(R.id.progressbar)).setProgress(mfdb.units_w_desc);
            }
            else{
                //editor storage
                int maxeditor=99999;
                if (!(mfdb.maxeditor_key.length()>0) ||mf.ttl>=200 || mf.mfc.get_Preference(mfdb.sku_key)) {
                    //unlimited
                    maxeditor=99999;
                }
                else{
                    maxeditor=5;
                    try{
                        maxeditor=Integer.parseInt(mf.mfc.get_PreferenceString(mfdb.maxeditor_key));
                    }catch(Exception e){}
                }

                ((ProgressBar) newrow.findViewById(R.id.progressbar)).setMax(maxeditor);
                ((ProgressBar) newrow.findViewById(R.id.progressbar)).setProgress(mfdb.units_in_db);

                tv = (TextView) newrow.findViewById(R.id.database_unitcount);
                tv.setText(Integer.toString(mfdb.units_in_db));
                tv = (TextView) newrow.findViewById(R.id.database_unitcount_stored_label);
                tv.setText("Design limit:");
                tv = (TextView) newrow.findViewById(R.id.database_unitcount_stored);
                tv.setText(Integer.toString(maxeditor));

                if (mfdb.have_downloadable_pics) {
                    newrow.findViewById(R.id.database_imagecacherow).setVisibility(View.VISIBLE);
                    filesize = mfdb.cached_pictures / 1024;
                    tv = (TextView) newrow.findViewById(R.id.database_picturecache_size);
                    tv.setText(Long.toString(filesize) + "K");
                } else {
                    newrow.findViewById(R.id.database_imagecacherow).setVisibility(View.INVISIBLE);
                }

            }

            // The row and both buttons carry the category key. The handlers read it from the
            // clicked view, and StartDownload, currentRow and SetButtons find the row through it.
            newrow.setTag(mfdb.key);
            newrow.findViewById(R.id.database_download).setTag(mfdb.key);
            newrow.findViewById(R.id.database_empty).setTag(mfdb.key);

            newrow.findViewById(R.id.database_download).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!download_in_progress){
                        StartDownload(view.getTag().toString());
                    }
                    else{
                        MFCommon.NotifyUser("Please wait until download is finished");
                    }
                }
            });

            newrow.findViewById(R.id.database_empty).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!download_in_progress){
                        EmptyDB(view.getTag().toString());
                    }
                    else{
                        MFCommon.NotifyUser("Please wait until download is finished");
                    }
                }
            });

            newrow.findViewById(R.id.abort).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // Only requests a stop. The running task still completes, and the next callback
                   // sees the flag.
                   if (download_in_progress){aborted=true;}
                }
            });

            databases.addView(newrow);
        }

        // Must run after all rows are added, because SetButtons looks up a row for every entry.
        SetButtons();
    }

    /**
     * Checks the entitlement, picks the ids to fetch and starts the chain at index 0. Downloading
     * needs the elite or offline preference, or ttl of at least 210; without one the upgrade
     * dialog opens instead.
     */
    public void StartDownload(String key){
        download_images=((CheckBox)myrootview.findViewById(R.id.download_images)).isChecked();
        download_refresh=((CheckBox)myrootview.findViewById(R.id.download_refresh)).isChecked();
        if (!(mf.mfc.get_Preference("mfportable_elite")||mf.mfc.get_Preference("mfportable_offline")||mf.ttl>=210)) {ShowUpgrade();return;}

        MFDB mfdb;
        if ((mfdb =getMFDBToKey(key))==null){MFCommon.NotifyUser("Cannot find database record entry");return;}


        List<Integer> needed_ids;
        // Refresh mode drops the "has content" condition, so every row of the category is fetched
        // again, and resets the stored counter so the progress bar climbs from 0 instead of from
        // the old count.
        if (download_refresh){
            needed_ids= mf.db.GetIDsForStoreFluff(mfdb.tablename,mfdb.fixed_whr,"");
            mfdb.units_w_desc=0;
        }
        else{
            needed_ids= mf.db.GetIDsForStoreFluff(mfdb.tablename,mfdb.fixed_whr,mfdb.whr_to_get);
        }


        // Returns before any state changes, so an empty id list leaves no download flagged as
        // running.
        if(needed_ids.size()<1){MFCommon.NotifyUser("Everything downloaded. Delete the downloaded content first.");return;}


        ////START DOWNLOAD
        download_in_progress=true;
        downloaded_tag=mfdb.key;
        aborted=false;
        filesize_tmp=mfdb.cached_pictures;
        SetButtons();

        // Relies on RefreshView having built a row tagged with this key.
        LinearLayout newrow = (LinearLayout) ((LinearLayout) myrootview.findViewById(R.id.databases)).findViewWithTag(mfdb.key);

        newrow.findViewById(R.id.database_status).setVisibility(View.VISIBLE);
        ((ProgressBar) newrow.findViewById(R.id.progressbar)).setProgress(0);
        ((TextView) newrow.findViewById(R.id.database_status)).setText("Downloading Data...");

        NextDownloadTask(needed_ids, 0,mfdb,newrow);

    }

    /**
     * Asks for confirmation, then calls ExecEmptyDB with the captured key. The message depends on
     * whether the category holds downloaded content or the user's own designs.
     */
    public void EmptyDB(String akey){
        String msg;
        MFDB mfdb=getMFDBToKey(akey);
        if (!mfdb.downloadable){
            msg="Do you really want to remove the content of this category? All content will be lost!";
        }
        else{

            msg="Do you really want to remove all downloaded content?";
        }

        AlertDialog.Builder alert = MFCommon.getDialogBuilder_Material(getActivity());
        final String key=akey;

        alert.setTitle("Delete Stored Content");
        alert.setMessage(msg);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ExecEmptyDB(key);
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }

    public void ExecEmptyDB(String key){
        MFDB mfdb;
        if ((mfdb =getMFDBToKey(key))==null){MFCommon.NotifyUser("Cannot find database record entry");return;}
        // The picture cache is deleted only after the SQL reports success. A failed cleanup leaves
        // both the rows and the images in place and notifies the user.
        if (mf.db.ExecuteSQL(mfdb.sql_to_clean)) {

            if (mfdb.have_downloadable_pics) {
                PictureCache.DeleteCachedImageDirectory(mfdb.cachedir);
            }
            RefreshView();
        }
        else{
            MFCommon.NotifyUser("Couldn't clean downloaded data");
        }
    }

    /**
     * After confirmation, replaces the database through ReCopyDatabase and deletes the picture
     * cache of every category that has pictures, then redraws the counts.
     */
    public void DeleteAllContent(){



        AlertDialog.Builder alert = MFCommon.getDialogBuilder_Material(getActivity());

        alert.setTitle("Restore factory default database");
        alert.setMessage("Do you really want to restore factory default database to Mech Factory? All unsynced contents and settings will be lost!");

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mf.db.ReCopyDatabase();
                for (MFDB adb : mfdbs){
                    if (adb.have_downloadable_pics) {
                        PictureCache.DeleteCachedImageDirectory(adb.cachedir);
                    }
                }
                RefreshView();
                MFCommon.NotifyUser("Database restore complete");
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }

    /**
     * Shows the bundled raw HTML help text in a dialog.
     */
    public void ShowHelp() {

        View inflat = LayoutInflater.from(getActivity()).inflate(R.layout.textoutput_help, null);

        TextView tv = (TextView) inflat.findViewById(R.id.textoutput_text);

        tv.setText(Html.fromHtml(MFCommon.readRawTextFile(R.raw.databases_help)));


        AlertDialog.Builder alert = MFCommon.getDialogBuilder_Material(getActivity());
        alert.setView(inflat);

        alert.setTitle("Download Manager Help");


        alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alert.show();
    }

    /**
     * One step of the chain. An index past the end finishes the download; otherwise it starts the
     * async data task for that unit, which reports back through processFinish with the same list,
     * index, row and entry. An exception here is only logged.
     */
    public void NextDownloadTask(List<Integer> needed_ids, int actual_id, MFDB mfdb, LinearLayout row){
        Integer unitid;

        if (actual_id >= needed_ids.size()) {
            EndDownloadChain("Download Database/NextDownloadTask");
            return;
        }

        try {

            unitid = needed_ids.get(actual_id);

            ((TextView) row.findViewById(R.id.database_status)).setText("Downloading Unit #" + Integer.toString(unitid));

            new MFCommon.DownloadFluffTask_General(this,mfdb, row,  needed_ids, actual_id,getActivity()).execute();
        } catch (Exception e) {
            Log.e("MFDownloadDB:NextDLTask", e.getMessage());
        }
    }

    /** Ends the download chain: the download counts as stopped and the view is refreshed. */
    private void EndDownloadChain(String where) {
        aborted = true;
        download_in_progress = false;
        try {
            RefreshView();
        } catch (Exception e) {
            MFCommon.writeLog(where, "Could not refresh view properly");
        }
    }

    /**
     * Returns the live row for the entry, because a refresh during the download may have replaced
     * the row the chain was started with. It falls back to the passed row when no tagged row
     * exists and makes the status line visible again on a rebuilt row.
     */
    private LinearLayout currentRow(MFDB mfdb, LinearLayout row) {
        LinearLayout found = (LinearLayout) ((LinearLayout) myrootview.findViewById(R.id.databases)).findViewWithTag(mfdb.key);
        if (found == null) { return row; }
        found.findViewById(R.id.database_status).setVisibility(View.VISIBLE);
        return found;
    }

    /**
     * Data callback for one unit. It bumps the stored counter and progress, then either ends the
     * chain, moves on to the unit's pictures, or starts the next unit.
     */
    @Override
    public void processFinish(List<Integer> needed_ids, int actual_id, LinearLayout row, MFDB mfdb) {

        row = currentRow(mfdb, row);
        Integer unitid = needed_ids.get(actual_id);

        ((TextView) row.findViewById(R.id.database_status)).setText("Downloaded #" + Integer.toString(unitid));
        mfdb.units_w_desc++;
        ((ProgressBar) row.findViewById(R.id.progressbar)).setProgress(mfdb.units_w_desc);
        ((TextView) row.findViewById(R.id.database_unitcount_stored)).setText(Integer.toString(mfdb.units_w_desc));

        // The last index ends the chain here when no picture step is needed for that unit.
        if (actual_id >= needed_ids.size() - 1 && !(mfdb.have_downloadable_pics && download_images)) {
            EndDownloadChain("Download Database/Processfinish");
            return;

        }


        // When aborted, the chain stops without EndDownloadChain, so only the running flag is
        // cleared before the redraw.
        if (!aborted) {
            if (mfdb.have_downloadable_pics && download_images) {
                StartPictureDownloadTask(needed_ids, actual_id, mfdb, row);
            } else {
                NextDownloadTask(needed_ids, actual_id + 1, mfdb, row);
            }
        } else {
            download_in_progress = false;
            RefreshView();
        }
    }

    /**
     * Skips to the next unit when picture storage is turned off in the preferences. Otherwise it
     * loads the unit's file names into the shared piclist, restarts at index 0 and advances when
     * the list is empty.
     */
    public void StartPictureDownloadTask(List<Integer> needed_ids, int actual_id, MFDB mfdb, LinearLayout row){
    //go through pics
    if (!mf.mfc.get_Preference("pref_storepictures")){
        NextDownloadTask(needed_ids,actual_id+1,mfdb,row);
    }

    else {

        piclist = mf.db.GetPictureFileNames(mfdb.tablename, needed_ids.get(actual_id));
        piclistindex = 0;

        if (piclist.size() > 0) {

            NextPictureDownloadTask(needed_ids, actual_id, mfdb, row);

        } else {
            NextDownloadTask(needed_ids, actual_id + 1, mfdb, row);
        }
    }

    }

    /**
     * Starts one async image download for piclist[piclistindex] into the category's cache
     * directory. The image callback is the second processFinish. An exception is only logged, and
     * the chain then stops with the running flag still set.
     */
    public void NextPictureDownloadTask(List<Integer> needed_ids, int actual_id,MFDB mfdb, LinearLayout row){


        Integer unitid;

        try{

            unitid = needed_ids.get(actual_id);

            ((TextView) row.findViewById(R.id.database_status)).setText("Downloading Pictures for #"+Integer.toString(unitid));

            String filename=piclist.get(piclistindex);

            new PictureCache.DownloadImageTask(getActivity(), mf.mfc, true, true, this, mfdb,row,needed_ids,actual_id).execute(filename,"",mfdb.cachedir);


        }
        catch (Exception e){Log.e("MFDownloadsDatabase:nextpicdl",e.getMessage());}

    }

    /**
     * Image callback. It adds the image size to the running cache total, advances the picture
     * index, and either fetches the next picture of the same unit or moves to the next unit.
     */
    @Override
    public void processFinish(List<Integer> needed_ids ,int actual_id,LinearLayout row, MFDB mfdb,long size) {

        row = currentRow(mfdb, row);
        Integer unitid = needed_ids.get(actual_id);

        ((TextView) row.findViewById(R.id.database_status)).setText("Downloaded #" + Integer.toString(unitid));
        // Example: a 2048-byte cache plus a 1024-byte image gives 3072, shown as "3K".
        filesize_tmp+=size;
        ((TextView) row.findViewById(R.id.database_picturecache_size)).setText(Long.toString(filesize_tmp / 1024) + "K");



        piclistindex++;
        // This branch runs before the aborted check, so after a unit's last picture the next unit
        // is started anyway. An abort is then seen at that unit's data callback.
        if (piclistindex >= piclist.size()) {
            //ready, go next
            piclistindex=0;
            NextDownloadTask(needed_ids,actual_id+1,mfdb,row);
            return;
        }



        if (!aborted) {
            //next picture of the same unit
            NextPictureDownloadTask(needed_ids,actual_id,mfdb,row);
        }
        else{
            download_in_progress = false;
            RefreshView();
        }
    }

    /**
     * Matches button visibility to the download state. The downloading row shows only its abort
     * button. Other rows show the download button only when downloadable, always show the empty
     * button, and are dimmed to 0.3 alpha while any download runs. Both checkboxes are disabled
     * during a download.
     */
    public void SetButtons(){
        LinearLayout databases=(LinearLayout) myrootview.findViewById(R.id.databases);

        ((CheckBox)myrootview.findViewById(R.id.download_images)).setEnabled(!download_in_progress);
        ((CheckBox)myrootview.findViewById(R.id.download_refresh)).setEnabled(!download_in_progress);
        LinearLayout newrow;
        for (MFDB mfdb : mfdbs){
            newrow=(LinearLayout) databases.findViewWithTag(mfdb.key);

            if (download_in_progress && mfdb.key.equals(downloaded_tag)){
                newrow.findViewById(R.id.database_download).setVisibility(View.GONE);
                newrow.findViewById(R.id.database_empty).setVisibility(View.GONE);
                newrow.findViewById(R.id.abort).setVisibility(View.VISIBLE);

            }
            else{
                newrow.findViewById(R.id.database_download).setVisibility(mfdb.downloadable?View.VISIBLE:View.GONE);
                newrow.findViewById(R.id.database_empty).setVisibility(View.VISIBLE);
                newrow.findViewById(R.id.abort).setVisibility(View.GONE);

                newrow.findViewById(R.id.database_download).setAlpha(download_in_progress?0.3f:1f);
                newrow.findViewById(R.id.database_empty).setAlpha(download_in_progress?0.3f:1f);
            }
        }
    }

    /**
     * Explains the offline option and offers the purchase when billing is available, otherwise
     * only a Close button. It returns early with a notice when the ttl preference parses above
     * 200, for example 205, or when the offline preference is already set. A missing or
     * non-numeric ttl is ignored.
     */
    public void ShowUpgrade(){
        String text = "The Mech Factory app caches downloaded content on your device when you access a specific page. <br/>With the 'Offline Storage' option you can download these contents anytime to enable offline reading and/or save transfer costs.";

        if (mf.billing==null){text+="<br/>Google Play In-App Purchase Service is unavailable. Please go online and/or check you Google Play Account.";}

        try {
            int ttl = Integer.parseInt(mf.mfc.get_PreferenceString("pref_ttl"));
            if (ttl > 200) {
                MFCommon.NotifyUser("Elite users already have this option.", getActivity());
                return;
            }
        } catch (Exception e) {
        }



        if (mf.mfc.get_Preference("mfportable_offline")){MFCommon.NotifyUser("You already have this option. Please restart Content Manager.",getActivity());return;}

        View inflat = LayoutInflater.from(getActivity()).inflate(R.layout.vrs_upgrade,null);

        TextView tv = (TextView) inflat.findViewById(R.id.upgrade_text);

        tv.setText(MFCommon.fromHtml(text));


        AlertDialog.Builder alert = MFCommon.getDialogBuilder_Material(getActivity());

        alert.setView(inflat);

        alert.setTitle("Upgrade to Offline Storage");

        if (mf.billing!=null) {

            alert.setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            alert.setPositiveButton("Purchase Offline Storage", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    mf.billing.BuyOFFLINE();
                    dialog.dismiss();
                }
            });
        }
        else{
            alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        }

        alert.show();



    }

    private void setupActionBar() {



    }

}
