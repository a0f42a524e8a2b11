/*
 * Lists the files stored under the app's "Mech Factory" storage folder and lets the user filter,
 * sort, open, share and delete them. GetAllFiles scans the disk into allfiles, sorted by
 * orderbystr and orderby_forward. RefreshFolderList then copies the entries that pass the folder,
 * mime-type and keyword filters into displayedfiles, which is the list the FilesAdapter shows.
 * Spinner, search, sort and button handlers change the filter state and then call one or both of
 * these methods. Checked flags live on both lists, because displayed entries are clones of the
 * allfiles entries.
 */
package hu.cylevik.mfportable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment page that shows the downloaded files; tabmediator is transient because it holds views
 * and is rebuilt in onViewCreated.
 */
public class MFDownloadsFiles extends Fragment implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Inflated root view; every findViewById lookup in this class goes through it.
     */
    View myrootview;

    /**
     * Host activity, cast directly, so hosting this fragment in any other activity throws
     * ClassCastException; it supplies the mfc helper and the pager adapter.
     */
    MFDownloads mf;
    /**
     * Storage folders; RefreshFolderList reads entry selectedfolderidx - 1, because spinner
     * position 0 is "All".
     */
    List<MFCommon.Foldertype> mffolders;
    /**
     * allfiles is the full sorted scan; displayedfiles is the same list object that sa2 holds, so
     * it is cleared and refilled rather than replaced.
     */
    List<MFFiles> allfiles, displayedfiles;
    /**
     * Spinner labels, with "All" and "Any" at position 0 meaning no filter.
     */
    List<String> folders, filetypes;
    /**
     * Maps a mime type to its display label; SelectFileType does the reverse lookup.
     */
    HashMap<String, String> mffiletypes;
    /**
     * An empty selectedmimetype means no type filter; a null keywords array means no keyword
     * filter.
     */
    String selectedmimetype, keywords[];
    int selectedfolderidx, selectedposition;
    String searchphrase;
    String selectedfolder, selectedfiletype;
    FilesAdapter sa2;
    FastSearchListView listView;
    /**
     * Holds a display name from ordernames; the comparator lowercases it before matching its
     * cases.
     */
    String orderbystr;
    /**
     * False negates every comparison, which reverses the sort.
     */
    boolean orderby_forward;
    transient TabLayoutMediator tabmediator;
    /**
     * Positions match the browse_orderby spinner, so the selected position indexes this array
     * directly.
     */
    final String ordernames[] = { "Name", "File Type, Name", "Folder, Name", "File Size", "Date and Time" };
    /**
     * Formats megabytes with at most one decimal, e.g. 2.44140625 becomes "2.4".
     */
    final DecimalFormat dc = new DecimalFormat( "###.#" );

    @Override
    public void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);
    }
	
	/**
	 * Builds the spinners, restores or initialises the filter state, scans the files and wires
	 * every handler. The state must be set before GetAllFiles runs, because the comparator reads
	 * orderbystr and orderby_forward.
	 */
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		myrootview = inflater.inflate(R.layout.mfdownloadsfiles, container, false);

        mf = (MFDownloads) getActivity();

        try {
            // The provider is bound to the view lifecycle at RESUMED, so the menu items exist only
            // while this page is resumed and are removed when its view is destroyed.
            requireActivity().addMenuProvider( new MenuProvider() {
                @Override public void onCreateMenu( Menu menu, MenuInflater menuInflater ) {
                    CreateOptionsMenu( menu, menuInflater );
                }

                @Override public void onPrepareMenu( @NonNull Menu menu ) {
                }

                @Override public boolean onMenuItemSelected( @NonNull MenuItem menuItem ) {
                    OptionsItemSelected( menuItem );
                    // Returns false, so the selection is never reported as consumed.
                    return false;
                }

            }, getViewLifecycleOwner(), Lifecycle.State.RESUMED );
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }

        // Created before the adapter below, which keeps a reference to this same list.
        displayedfiles = new ArrayList<>();
        listView = myrootview.findViewById( R.id.downloadlist );

        // GATHER DATA FOR SPINNERS
        folders = new ArrayList<>();
        filetypes = new ArrayList<>();

        mffolders = MFCommon.GetMFStorageFolders();

        folders.add( "All" );
        for( MFCommon.Foldertype ft : mffolders )
            if ( !ft.ctyp.equals("O") )
                folders.add( ft.name );

        mffiletypes = MFCommon.GetMFExportFileTypes();
        // Labels follow the HashMap's key order, which is unspecified, so the order of the type
        // spinner can differ from the map's insertion order.
        filetypes.add( "Any" );
        for ( String fileType : mffiletypes.keySet() )
        {
            filetypes.add( mffiletypes.get(fileType) );
        }

        // A null bundle means a fresh start with no filters, name order and ascending direction;
        // otherwise every value comes from the keys written in onSaveInstanceState.
        if ( savedInstanceState == null ) {
            selectedfolder = folders.get(0);
            selectedfiletype = filetypes.get(0);
            searchphrase = "";
            selectedfolderidx = 0;
            selectedposition = 0;
			selectedmimetype = "";
            orderbystr = "name";
            orderby_forward = true;

            Spinner s = myrootview.findViewById( R.id.browse_orderby );
            s.setSelection( 0 );
        }
		else {
            selectedfolder = savedInstanceState.getString("selectedfolder");
            selectedfiletype = savedInstanceState.getString("selectedfiletype");
            searchphrase = savedInstanceState.getString("searchphrase");
            selectedfolderidx = savedInstanceState.getInt("selectedfolderidx");
			selectedmimetype = savedInstanceState.getString("selectedmimetype");
            selectedposition = savedInstanceState.getInt("selectedposition");
            orderbystr = savedInstanceState.getString("orderbystr");
            orderby_forward = savedInstanceState.getBoolean("orderby_forward");
		}

        // Needs mffolders and mffiletypes, both filled above, to resolve folders and descriptions.
        allfiles = GetAllFiles();

        // SET SPINNERS
        mf.mfc.SetCustomSpinner_w_SimpleDatasource( myrootview.findViewById( R.id.downloads_folder_spinner ), selectedfolder, folders, R.layout.simple_spinner_dropdown_item );
        mf.mfc.SetCustomSpinner_w_SimpleDatasource( myrootview.findViewById( R.id.downloads_filetype_spinner ), selectedfiletype, filetypes, R.layout.simple_spinner_dropdown_item );

        // A restored phrase is already the comma-joined form that DoSearch produces, so splitting
        // on "," rebuilds the keyword array.
        if ( searchphrase.length() > 0 ) {
			mf.mfc.SetTextField( myrootview.findViewById( R.id.downloads_search ), searchphrase );
            keywords = searchphrase.split( "," );
        }

        ((Spinner)myrootview.findViewById( R.id.downloads_folder_spinner )).post(new Runnable() {
            @Override
            public void run() {
                ((Spinner)myrootview.findViewById( R.id.downloads_folder_spinner )).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected( AdapterView<?> parent, View view, int position, long id) {
                        int idx = parent.getSelectedItemPosition();
                        // Picking a folder drops the active search: keywords, phrase and the
                        // search field are all cleared.
                        keywords = null;
                        searchphrase = "";
                        SelectFolder( position );
                        ((TextView) myrootview.findViewById( R.id.downloads_search )).setText("");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });

        ((Spinner)myrootview.findViewById( R.id.downloads_filetype_spinner )).post(new Runnable() {
            @Override
            public void run() {
                ((Spinner)myrootview.findViewById( R.id.downloads_filetype_spinner )).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected( AdapterView<?> parent, View view, int position, long id) {
                        int idx = parent.getSelectedItemPosition();
                        // Picking a file type also clears the search, as the folder spinner does.
                        keywords = null;
                        searchphrase = "";
                        SelectFileType( position );
                        ((TextView) myrootview.findViewById( R.id.downloads_search )).setText("");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });

        ((EditText)myrootview.findViewById(R.id.downloads_search)).setOnEditorActionListener( new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Accepts the keyboard's Done or Next action, or a hardware Enter key-down;
                // Shift+Enter is left unhandled so it is not treated as a search.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT ||
                        (event != null && (event.getAction() == KeyEvent.ACTION_DOWN )
                                && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))

                {
                if (event == null || !event.isShiftPressed()) {
                    // the user is done typing.
                    String keyword = v.getText().toString().toLowerCase();
                        DoSearch( keyword );
                        v.clearFocus();
                        // Hides the soft keyboard once the search has run.
                        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        handled = true;
                    }
                }
                return handled;
            }
        } );

        sa2 = new FilesAdapter( getActivity(), R.layout.downloads_item, displayedfiles );
        listView.setAdapter( sa2 );
        listView.setTextFilterEnabled( true );

        // SET ALL BUTTON EVENTS
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id) {
                // Positions are indexes into displayedfiles, not into allfiles.
                selectedposition = position;
                OpenFileOptions( selectedposition );
            }
        } );

        listView.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick( AdapterView<?> adapterView, View view, int position, long id) {
                selectedposition = position;
                SendFileOptions( selectedposition );
                // Returning true consumes the long press, so the regular item click does not fire
                // as well.
                return true;
            }
        } );

        myrootview.findViewById( R.id.downloads_search_button ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( final View button ) {
                String keyword = ((EditText) myrootview.findViewById( R.id.downloads_search )).getText().toString().toLowerCase();
                DoSearch( keyword );
            }
        });

        myrootview.findViewById( R.id.batchexportbutton ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExportBatch();
            }
        } );

        myrootview.findViewById( R.id.batchdeletebutton ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteBatch();
            }
        } );

        // Copied into an ArrayList because Arrays.asList returns a fixed-size view.
        List<String> ordername_list = new ArrayList<>( Arrays.asList( ordernames ) );

        Spinner browse_orderby = (Spinner) myrootview.findViewById(R.id.browse_orderby);
        mf.mfc.SetCustomSpinner_w_SimpleDatasource( myrootview.findViewById( R.id.browse_orderby ), "", ordername_list, R.layout.simple_spinner_dropdown_item );
        browse_orderby.post(new Runnable() {
            @Override
            public void run() {
                browse_orderby.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected( AdapterView<?> adapterView, View view, int position, long id) {
                        // A change of order rescans the disk and re-sorts, then re-applies the
                        // filters; the new entries start unchecked, so any ticks are cleared.
                        orderbystr = ordernames[position];

                        allfiles = GetAllFiles();
                        RefreshFolderList();
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });

        ((ImageView) myrootview.findViewById( R.id.orderby_forward )).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the direction and its arrow icon, then rescans and re-filters; down means
                // ascending.
                orderby_forward = !orderby_forward;

                if ( orderby_forward )
                    ((ImageView) myrootview.findViewById( R.id.orderby_forward )).setImageResource( R.drawable.arrow_down );
                else
                    ((ImageView) myrootview.findViewById( R.id.orderby_forward )).setImageResource( R.drawable.arrow_up );

                allfiles = GetAllFiles();
                RefreshFolderList();
            }
        } );

        // Shows the arrow for the restored direction.
        if ( orderby_forward )
            ((ImageView) myrootview.findViewById( R.id.orderby_forward )).setImageResource( R.drawable.arrow_down );
        else
            ((ImageView) myrootview.findViewById( R.id.orderby_forward )).setImageResource( R.drawable.arrow_up );

        myrootview.findViewById( R.id.downloads_checkall ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckAll();
            }
        } );

        myrootview.findViewById( R.id.downloads_checknone ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckNone();
            }
        } );

        return myrootview;
	}

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        try {
            outState.putString("selectedfolder", selectedfolder);
            outState.putString("selectedfiletype", selectedfiletype);
            outState.putString("searchphrase", searchphrase);
            outState.putInt("selectedfolderidx", selectedfolderidx);
            outState.putString("selectedmimetype", selectedmimetype);
            outState.putInt("selectedposition", selectedposition);
            outState.putString("orderbystr", orderbystr);
            outState.putBoolean("orderby_forward", orderby_forward);
        }
        catch (Exception ex) {
        }
    }

    public void CreateOptionsMenu(final Menu menu, final MenuInflater menuInflater ) {
        menuInflater.inflate(R.menu.mfdownloadsfiles, menu);
    }

    /**
     * Handles the help and delete-all items; the result is always false.
     */
    public boolean OptionsItemSelected( final MenuItem mi ) {
        boolean dr = false;
        int id = mi.getItemId();

        switch ( id ) {
            case R.id.action_help_files:
                ShowHelp();
                break;
            case R.id.action_delete_all:
                DeleteAllFile();
                break;
        }

        return dr;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-filters the existing allfiles without rescanning the disk.
        RefreshFolderList();
    }

    /**
     * An out-of-range position falls back to the "All" label, but selectedfolderidx keeps the
     * given value.
     */
    public void SelectFolder(int fidx) {
        selectedfolderidx = fidx;
        try {
            selectedfolder = folders.get( fidx );
        } catch ( Exception ex ) {
            selectedfolder = folders.get( 0 );
        }

        RefreshFolderList();
	}

    /**
     * Position 0 ("Any") clears both the label and the mime type; any other position maps its
     * label back to a mime type through mffiletypes.
     */
    public void SelectFileType( int fidx ) {
        if ( fidx > 0 ) {
            try {
                selectedfiletype = filetypes.get(fidx);
            } catch (Exception ex) {
                selectedfiletype = "";
            }
        } else {
            selectedfiletype = "";
        }

        if ( fidx > 0 )
            selectedmimetype = MFCommon.getKeyByValue( mffiletypes, selectedfiletype );
        else
            selectedmimetype = "";

        RefreshFolderList();
	}

    /**
     * Normalises the typed text into comma-joined keywords. An empty input clears the search.
     * Quoted phrases become single keywords, separator characters become spaces, and noise words
     * are dropped. Only words surrounded by spaces are dropped, so a noise word at the very start
     * or end stays.
     */
    public void DoSearch(String keyword) {
        keyword = keyword.toLowerCase();
        if ( keyword.length() == 0 ) {
            keywords = null;
            searchphrase = "";
            RefreshFolderList();
            return;
        }

        // text between quotes is kept together as one keyword
        int s = keyword.indexOf('"');
        while ( s > -1 )
        {
            int p = s + 1;
            int e = keyword.indexOf( '"', p );
            if ( e > -1 ) {
                keyword = keyword.substring(0, s) + keyword.substring(p, e).replace(" ", "_") + keyword.substring(e + 1);
            } else {
                // an unmatched quote is left as it is
                break;
            }

            s = keyword.indexOf('"');
        }

        // NEED TO TRANSFORM THE KEYWORDS BY REPLACING POSSIBLE WORD SEPARATORS WITH SPACES
        for ( String c : SearchResultActivity.delimiterchars ) {
            keyword = keyword.replace( c, " " );
        }

        for ( String c : SearchResultActivity.whitechars ) {
            keyword = keyword.replace( c, "" );
        }

        for ( String noiseword : SearchResultActivity.noisewords ) {
            keyword = keyword.replace( " " + noiseword + " ", " " );
        }

        // Splitting on single spaces gives empty strings for repeated spaces; the length test
        // below drops them.
        String words[] = keyword.split(" ");
        List<String> fixedwords = new ArrayList<>();
        for ( String word : words ) {
            word = word.replace(" ", "");
            if ( word.length() > 0 )
                fixedwords.add( word.replace("_", " ").trim() );
        }

        // The words are joined with commas, and the trailing comma is removed below, e.g. ["heavy
        // mech","atlas"] gives "heavy mech,atlas".
        String joined = "";
        for ( String w : fixedwords )
            joined += w + ",";

        if ( joined.length() > 0 )
            joined = joined.substring( 0, joined.length() - 1 );

        // The length test is applied to the transformed text, not to the joined keywords; a
        // too-short entry only shows a warning and leaves the previous filter in place.
        if ( keyword.length() < 2 ) {
            MFCommon.ShowDialog("Minimum 2 characters", "warning", getActivity());
        }
        else {
            keywords = joined.split(",");
            searchphrase = joined;
            RefreshFolderList();
        }
    }

	/**
	 * Rebuilds displayedfiles from allfiles. A file must be in the selected folder, have the
	 * selected mime type, and match every keyword in either its name or its description. For
	 * example, the keywords "atlas" and "pdf" keep only files whose name or description contains
	 * both words.
	 */
	public void RefreshFolderList() {
        displayedfiles.clear();

        String folder;
        if ( selectedfolderidx > 0 )
            folder = mffolders.get( selectedfolderidx - 1 ).folder;
        else
            folder = "";

		for ( MFFiles file : allfiles ) {
            boolean valid = true;
            if ( selectedfolderidx > 0 )
                valid = folder.equals( file.folder );
            if ( selectedmimetype.length() > 0 && !file.filetype.equals( selectedmimetype ) )
                valid = false;
            if ( keywords != null && keywords.length > 0 ) {
                for ( String keyword : keywords ) {
                    keyword = keyword.trim().toLowerCase();
                    // Reverses the underscore form, so a keyword kept from a quoted phrase matches
                    // text with spaces.
                    keyword = keyword.replace("_", " ");
                    if (!file.explainedname.toLowerCase().contains( keyword )
                            && !file.description.toLowerCase().contains( keyword ) ) valid = false;
                }
            }

            if ( valid ) {
                try {
                    // Displayed entries are shallow clones, so their checked flags are separate
                    // from the allfiles entries; a clone failure silently leaves that file out.
                    displayedfiles.add((MFFiles) file.clone());
                } catch ( Exception ex ) {
                }
            }
		}

		sa2.notifyDataSetChanged();
    }

    /**
     * Scans every file under the storage root and builds one entry for each file whose top-level
     * subfolder matches a known storage folder. The result is sorted by the current order. If the
     * root is unavailable, it returns an empty list after notifying the user.
     */
    public List<MFFiles> GetAllFiles() {
        List<MFFiles> allfiles = new ArrayList<>();

        File f = MFCommon.getStoragePath("/Mech Factory/");
        if (f == null) {
            MFCommon.NotifyUser("Cannot access Storage Directory", mf);
            return allfiles;
        }

        List<File> files = MFCommon.getListFiles(f);
        for ( File fi : files ) {
            // The name without its extension, with underscores shown as spaces; e.g.
            // "AS_Unit_Card.pdf" becomes "AS Unit Card", which also sets advanced.
            String explainedname = fi.getName().lastIndexOf(".") > -1 ? fi.getName().substring(0, fi.getName().lastIndexOf(".")).replace("_", " ") : fi.getName().replace("_", " ");
            boolean advanced = explainedname.startsWith("AS ");
            String batname = explainedname.toLowerCase().contains( "battle log standard" ) ? "standard battle log" : "";
            // A "battle log detail" match overrides a "battle log standard" one.
            batname = explainedname.toLowerCase().contains( "battle log detail" ) ? "detailed battle log" : batname;

            String mimetype = MFCommon.getMimeType(fi);
            // Keeps only the first subfolder below the root, with a trailing slash. For example,
            // with root /x/Mech Factory, /x/Mech Factory/export/units/sub/a.pdf becomes
            // /units/sub/a.pdf, then "units/sub/", then "units/". A file directly in the root
            // gives "".
            String relativepath = fi.getAbsolutePath().replace( f.getAbsolutePath(), "" ).replace( "export/", "" );

            if ( relativepath.substring( relativepath.length() - 1 ).equals( "/" ) )
                relativepath = relativepath.substring( 0, relativepath.length() - 1 );

            int pos = relativepath.lastIndexOf("/");
            if (pos > -1) {
                relativepath = relativepath.substring(1, pos + 1);
            } else {
                relativepath = "";
            }

            pos = relativepath.indexOf("/");
            if (pos > -1) {
                relativepath = relativepath.substring(0, pos + 1);
            }

            // Files whose folder matches no storage folder are left out of the list.
            MFCommon.Foldertype ft = MFCommon.GetMFStorageFolderByPath(mffolders, relativepath );
            if ( ft != null ) {
                String description = ( advanced ? "Alpha Strike " : "" ) + ft.descript + (batname.length() > 0 ? " " + batname : "");
                if ( mffiletypes.get( mimetype ) != null )
                    description += " " + mffiletypes.get( mimetype );

                Date lastModDate = new Date(fi.lastModified());
                // Size in whole kilobytes; only above 1024 K is it shown in megabytes. For
                // example, 2,560,000 bytes is 2500 K, and 2500/1024 gives "2.4M"; exactly 1024 K
                // is still shown as "1024K".
                Long l = fi.length() / 1024;

                String usize;
                if (l > 1024)
                    usize = dc.format( ((double) l) / 1024 ) + "M";
                else
                    usize = Long.toString(l) + "K";

                String physicalinfo = usize + ", " + DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG).format(lastModDate);
                MFFiles mffile = new MFFiles( fi, fi.getAbsolutePath(), relativepath, explainedname, description, mimetype, physicalinfo );

                allfiles.add( mffile );
            }
        }

        // Collections.sort is stable, so entries that compare equal keep their scan order.
        Collections.sort( allfiles, new Comparator<MFFiles>() {
            @Override
            public int compare( MFFiles mff1, MFFiles mff2 ) {
                int dir = 0;

                // order names are shown capitalized, the cases are lower case
                switch ( orderbystr.toLowerCase() )
                {
                    case "name":
                        dir = mff1.explainedname.compareToIgnoreCase( mff2.explainedname );
                        break;
                    case "file type, name":
                        dir = mff1.filetype.compareToIgnoreCase( mff2.filetype );
                        if ( dir == 0 )
                            dir = mff1.explainedname.compareToIgnoreCase( mff2.explainedname );
                        break;
                    case "folder, name":
                        dir = mff1.folder.compareToIgnoreCase( mff2.folder );
                        if ( dir == 0 )
                            dir = mff1.explainedname.compareToIgnoreCase( mff2.explainedname );
                        break;
                    case "file size":
                        // Size and date orders read the file again for each comparison rather than
                        // using the formatted physicalinfo.
                        dir = Long.compare( mff1.file.length(), mff2.file.length() );
                        break;
                    case "date and time":
                        dir = Long.compare( mff1.file.lastModified(), mff2.file.lastModified() );
                        break;
                    default:
                        dir = mff1.explainedname.compareToIgnoreCase( mff2.explainedname );
                        break;
                }

                // Negating the result reverses the whole order, including the name tie-break.
                if ( !orderby_forward )
                    dir = 0 - dir;

                return dir;
            }
        } );

        return allfiles;
    }

    /**
     * Hands the file at this displayed position to the helper's open chooser; the short-press
     * path.
     */
    public void OpenFileOptions( int position ) {
        final MFFiles mffile = displayedfiles.get(position);
        mf.mfc.OpenFileChooser( mffile.file );
    }

    public void SendFileOptions( int position ) {
        final MFFiles mffile = displayedfiles.get(position);
        mf.mfc.SendFileChooser( mffile.file );
    }

    /**
     * The view's tag must hold an Integer index into displayedfiles; a missing tag makes the cast
     * throw.
     */
    public void downloadsDeleteOnClick( View v ) {
        int index = (int) v.getTag();

        MFFiles mffile = displayedfiles.get(index);
        DeleteFile( index, mffile.explainedname );
    }

    /**
     * Asks for confirmation before deleting. The index is resolved against displayedfiles only
     * when OK is pressed. After the delete, the disk is rescanned and the list re-filtered.
     */
    public void DeleteFile( final int idtoremove, String filename ) {
        final AlertDialog.Builder dialogbuilder = MFCommon.getDialogBuilder_Material( getActivity() );
        dialogbuilder.setTitle("Delete File");

        dialogbuilder.setMessage( "Delete " + filename + "?" );

        // OK & CANCEL
        dialogbuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick( final DialogInterface dialog, int which) {
                boolean dr = displayedfiles.get( idtoremove ).file.delete();
                sa2.notifyDataSetChanged();
                if (!dr)
                    MFCommon.NotifyUser( "Couldn't delete this file.", getActivity() );

                allfiles = GetAllFiles();
                RefreshFolderList();
            }
        });

        dialogbuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
            }
        });

        dialogbuilder.show();
    }

    /**
     * Deletes every scanned file, not only the displayed ones. Each failed delete produces its own
     * notice, and the rescan afterwards shows whatever remains.
     */
    public void DeleteAllFile() {
        final AlertDialog.Builder dialogbuilder = MFCommon.getDialogBuilder_Material( getActivity() );
        dialogbuilder.setTitle("Delete All Files");

        dialogbuilder.setMessage( "Do you really want to delete all downloaded files from your device (from all folders)? (Folder structure is not removed, but they will be empty.)" );

        // OK & CANCEL
        dialogbuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick( final DialogInterface dialog, int which) {
                for ( final MFFiles mff : allfiles )
                {
                    boolean dr = mff.file.delete();
                    if ( !dr )
                        MFCommon.NotifyUser( "File `" + mff.filename + "` is write protected.", getActivity() );
                }

                allfiles = GetAllFiles();
                RefreshFolderList();
            }
        });

        dialogbuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
            }
        });

        dialogbuilder.show();
    }

    /**
     * Shows the raw downloads_help resource, rendered as HTML, in a dialog.
     */
    public void ShowHelp() {
        View help = LayoutInflater.from( getActivity() ).inflate( R.layout.textoutput_help, null );
        ((TextView) help.findViewById(R.id.textoutput_text)).setText( Html.fromHtml( MFCommon.readRawTextFile(R.raw.downloads_help) ) );
        AlertDialog.Builder ad = MFCommon.getDialogBuilder_Material(getActivity());
        ad.setView(help);
        ad.setTitle("Download Manager Help");
        ad.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ad.show();
    }

    /**
     * Links the activity's tab layout to its ViewPager2, with tab titles taken from the pager
     * adapter. This is skipped when the activity has no tab layout.
     */
    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        TabLayout tabs = ((TabLayout)getActivity().findViewById( R.id.tab_layout ) );
        if ( tabs != null ) {
            tabmediator = new TabLayoutMediator( tabs, (ViewPager2) getActivity().findViewById( R.id.pager ), true, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab( @NonNull TabLayout.Tab tab, int position ) {
                    tab.setText( mf.mSectionsPagerAdapter.getPageTitle(position) );
                }
            } );
            tabmediator.attach();
        }
    }

    @Override
    public void onDestroyView() {
        // Detached before the view goes away, so the mediator stops tracking the pager for this
        // page.
        if ( tabmediator != null ) {
            tabmediator.detach();
            tabmediator = null;
        }
        super.onDestroyView();
    }

    /**
     * The view's tag is taken as a position in allfiles, and an index out of range or no view only
     * skips the toggle. The batch buttons are shown while any allfiles entry is checked.
     */
    public void CheckSelecteds( View v ) {
        try {
            int e = v != null ? (int) v.getTag() : -1;
            if (e >= 0 && e < allfiles.size())
                allfiles.get(e).checked = !allfiles.get(e).checked;

            boolean selected = false;
            for (MFFiles mff : allfiles)
                if (mff.checked) {
                    selected = true;
                    break;
                }

            if (selected) {
                myrootview.findViewById(R.id.batchexportbutton).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.batchdeletebutton).setVisibility(View.VISIBLE);
            } else {
                myrootview.findViewById(R.id.batchexportbutton).setVisibility(View.GONE);
                myrootview.findViewById(R.id.batchdeletebutton).setVisibility(View.GONE);
                RefreshFolderList();
            }
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Shares only the files that are both displayed and checked, as content URIs. The authority is
     * the package name plus a fixed suffix, and getUriForFile throws if no FileProvider is
     * declared for it.
     */
    public void ExportBatch() {
        ArrayList<Uri> uris = new ArrayList<>();
        for ( MFFiles mff : displayedfiles ) {
            if ( mff.checked ) {
                Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".hu.cylevik.mfportable.provider", mff.file);
                uris. add( fileUri );
            }
        }

        if ( uris.size() > 0 ) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND_MULTIPLE);
            share.putExtra(Intent.EXTRA_SUBJECT, "Files from Mech Factory");
            share.setType("message/rfc822");
            share.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            share.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

            share.putParcelableArrayListExtra( Intent.EXTRA_STREAM, uris );

            Intent chooser = Intent.createChooser(share, "Send with...");

            // The check resolves the share intent rather than the chooser, so "no apps" is
            // reported only when nothing can handle the multi-file send.
            if ( share.resolveActivity( getActivity().getPackageManager() ) != null )
                getActivity().startActivity(chooser);
            else
                MFCommon.NotifyUser( "No apps can perform this action" );

        } else
            MFCommon.NotifyUser( "Select files to share" );
    }

    /**
     * Collects the checked displayed files and lists each as its name plus its description in a
     * confirmation dialog. On OK it deletes them, rescans and re-filters.
     */
    public void DeleteBatch() {
        ArrayList<MFFiles> files = new ArrayList<>();
        ArrayList<String> descriptions = new ArrayList<>();
        for ( MFFiles mff : displayedfiles ) {
            if ( mff.checked ) {
                files.add( mff );
                descriptions.add( mff.explainedname + " (" + mff.description + ")");
            }
        }

        if ( files.size() > 0 ) {
            final AlertDialog.Builder dialogbuilder = MFCommon.getDialogBuilder_Material(getActivity());
            dialogbuilder.setTitle("Delete Files");
            // The items are joined with newline-and-bullet separators.
            dialogbuilder.setMessage( "Do you want to delete these files?\n\n" + TextUtils.join( "\n\u2022 ", descriptions ) );

            // OK & CANCEL
            dialogbuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    for ( MFFiles f : files ) {
                        f.file.delete();
                    }

                    allfiles = GetAllFiles();
                    RefreshFolderList();
                }
            });

            dialogbuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                }
            });

            dialogbuilder.show();
        } else
            MFCommon.NotifyUser( "Select files to delete");
    }

    /**
     * One scanned file. filename receives the absolute path in GetAllFiles, folder the first-level
     * relative folder, and filetype the mime type.
     */
    public class MFFiles implements Cloneable {
        final String filename, folder, explainedname, description, filetype, physicalinfo;
        final File file;
        boolean checked;

        public MFFiles( File file, String filename, String folder, String explainedname, String description, String filetype, String physicalinfo ) {
            this.file = file;
            this.filename = filename;
            this.folder = folder;
            this.explainedname = explainedname;
            this.description = description;
            this.filetype = filetype;
            this.physicalinfo = physicalinfo;
            this.checked = false;
        }

        @Override
        protected Object clone() throws CloneNotSupportedException
        {
            // Object.clone copies the fields shallowly: the File and the strings are shared, and
            // checked is copied at the time of cloning.
            return super.clone();
        }
    }

	private void setupActionBar() {

	}

    /**
     * Marks the displayed files, their allfiles entries too, so the next refresh keeps the ticks,
     * and shows or hides the batch buttons as CheckSelecteds does.
     */
    public void CheckAll() {
        for ( MFFiles mff: displayedfiles ) {
            mff.checked = true;
            for ( MFFiles f : allfiles ) if ( f.file.equals( mff.file ) ) f.checked = true;
        }

        sa2.notifyDataSetChanged();
        CheckSelecteds( null );
    }

    /**
     * Unticks the displayed files and their allfiles twins. Calling CheckSelecteds with null skips
     * the toggle; with nothing left checked, it hides the batch buttons and refreshes the list.
     */
    public void CheckNone() {
        for ( MFFiles mff: displayedfiles ) {
            mff.checked = false;
            for ( MFFiles f : allfiles ) if ( f.file.equals( mff.file ) ) f.checked = false;
        }

        sa2.notifyDataSetChanged();
        CheckSelecteds( null );
    }
}
