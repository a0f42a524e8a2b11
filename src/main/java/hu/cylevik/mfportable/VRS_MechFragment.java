package hu.cylevik.mfportable;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.util.TypedValue;
import java.util.Arrays;
import java.util.Calendar;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.EditText;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

/**
 * Fragment bound to one entry of mf.vrs_mechs, selected by m_id. It shows and edits that mech's
 * movement, pilot, position, facing and heat sink state.
 * Shows and edits the weapon table of the mech at index m_id in mf.vrs_mechs.
 * One ammo bin table for the mech at index m_id of mf.vrs_mechs; edits go straight into that
 * mech's ammo list.
 * Fragment that edits the weapons of the mech at index m_id in mf.vrs_mechs. Every handler below
 * looks that mech up again through mf and m_id when it runs.
 * Detail screen for one mech in a battle, selected by m_id from mf.vrs_mechs.
 */
public class VRS_MechFragment extends Fragment implements Serializable {
    private static final long               serialVersionUID = 1L;
    /**
     * The fragment argument representing the section number for a fragment.
     */
    public  static final String ARG_SECTION_NUMBER = "section_number";
    public static final int  BULLETSPERCOLUMN = 6;
    public static final int   PICSIZE = 200;
    public static final int DBLCLICKTIME = 500;
    static final int MIN_DISTANCE = 150;

    /**
     * Phase colors, their names (PHASE_COLOR_NAMES) and their icons (PHASE_ICONS), indexed by phase.
     */
    public  static final int[] PHASE_COLORS =
            new int[] {0xFFCCCCCC,0xFF00FF00,0xFF80FF80,0xFFFF8000,0xFF00FFFF,0xFFFF0000,0xFFFFFFFF};              // silver, lime, palegreen, darkorange, cyan, red, white
    /**
     * Kept in the same order and length as PHASE_COLORS and PHASE_ICONS; the Get* accessors assume
     * all three hold at least seven entries.
     */
    public  static final String[] PHASE_COLOR_NAMES =
            new String[] {"silver", "lime", "palegreen", "darkorange", "cyan", "red", "white"};    // the names of phases.
    public  static final int[] PHASE_ICONS =
            new int[] {R.drawable.vrs_phase0, R.drawable.vrs_phase1, R.drawable.vrs_phase2, R.drawable.vrs_phase3, R.drawable.vrs_phase4, R.drawable.vrs_phase5, R.drawable.vrs_phase6};


    // Colors
    public static final int ACTIVE_EQUIPMENT_COLOR = 0xFF00CC00;
    public static final int DESTROYED_EQUIPMENT_COLOR = 0x80808080;
    public static final int INACTIVE_EQUIPMENT_COLOR = 0xFF8080CC;
    public static final int SELECTED_WALKING_COLOR = 0xFFE08686;
    public static final int INACTIVE_WALKING_COLOR = 0xFFA1B2F1;
    public static final int USED_EQUIPMENT_COLOR = 0xFF808080;

    public static final int ENGINEHIT            = 0xff404040;
    public static final int PILOT_HIT_SLOT       = 0xffc0c0c0;
    public static final int HEAT_SLOT            = 0xffc0c0c0;
    public static final int DEFAULT_ARMORBOX_COLOR = 0xff209ee2;
    public static final int WEAPONBINCONFLICT = 0xFFCC0000;


    // Major statuses
    public static final int STATUS_PILOT			    		= 0xFFFF8000;
    public static final int INACTIVECOLOR                    = 0xFFEEEEEE;

    // Stripes
    public static final int STATUS_TOTAL						= 0xFFCC0000;
    public static final int STATUS_ACTIVE						= 0xFFCCCCCC;
    public static final int STATUS_ENGINE						= 0xFFFFA000;
    public static final int STATUS_SHUTDOWN					    = 0xFF808080; // The unit is forced to shutdown
    public static final int SELECTEDCOLOR                       = 0xffc0c0ff;
    public static final int WEAPONBINCOLOR                       = 0xff8080b0;
    public static final int WEAPONBINCHARGING                   = 0xFFCC7000;
    public static final int PILOT_HIT                            = 0xffc04040;

    public static final int WEAPON_INACTIVE  = 0xffb0b0b0;
    public static final int WEAPON_ACTIVE    = 0x00ffffff;
    public static final int WEAPON_HIT       = 0x6020a020;
    public static final int WEAPON_FIRED     = 0x60a02020;
    public static final int WEAPON_PROBLEM   = 0xFFFFFF00;
    public static final int WEAPON_JAMMED   = 0xFFFFFF00;

    //  Dialog related status
    public static final int WEAPON_DIALOG_FIRED = 0x60a02020;
    public static final int WEAPON_DIALOG_NOT_FIRED = 0xffdddddd;

    //	Physical attacks
    public static final int PHYS_ATTACK_USED = ACTIVE_EQUIPMENT_COLOR;
    public static final int PHYS_ATTACK_UNUSED = 0xFF9090CC;
    public static final int PHYS_ATTACK_DISABLED = DESTROYED_EQUIPMENT_COLOR;
    public static final int PHYS_ATTACK_DISABLED_USED = ACTIVE_EQUIPMENT_COLOR;

    public static final int MAX_HEXES_IN_EXTENDED_MODE = 30;
    public static int WEAPON_DESTROYED = STATUS_SHUTDOWN;

    /**
     * Static, so the last click time and row are shared by every instance of this fragment;
     * compared against DBLCLICKTIME (500 ms) to detect double taps.
	 * Static so that double-click detection survives the row views being rebuilt.
     */
    static long prevTime = 0L;
    static int clickedwpnrow = -1;

    public final float CRITBOX_HEIGHT = 21.0f, CRITBOX_HEIGHT_SHORT = 28.0f; // Default height of the critical box
    public float CRITBOX_DISTRO_WIDTH = 15.0f, CRITBOX_DISTRO_HEIGHT = 21.0f, // the distro boxes (reloc is also done from these)
            CRITBOX_DISTRO_WIDTH_SHORT = 15.0f, CRITBOX_DISTRO_HEIGHT_SHORT = 21.0f; // the distro boxes (reloc is also done from these)
    /**
     * View ids of armor boxes by location, with rear boxes at location + 7.
     */
    public int[] armorloc_container;
    /**
     * View ids of internal structure boxes by location.
     */
    public int[] internalloc_container;

    List<Mechtech_wpn> weapontypes=null;
    List<String> locstr, extlocstr, hitlocations, cols, rows;
    int attackmode=0, attackdirection=0, attacklocation=0, wpnsetdmg;
    List<String> a_values = new ArrayList<>(), i_values = new ArrayList<>(), ab_values = new ArrayList<>();
    List<String>  walked_hexes, unitmodes;
	/**
	 * While initialsetup or onUndo is true, the spinner and checkbox listeners return at once, so
	 * values set by code make no undo entry or log line. The Conversion checkbox and the
	 * supercharger, MASC, heat box and pilot hit handlers do not check these flags.
	 */
    boolean savedInst, standalone = false, fetchdata=false, initialsetup = false;
    boolean onUndo;
    MFVRS mf;
	//SAVED VALUES
    //m_id is the index of the VRS_MEchs list - not an id of any db table
    int m_id = -1, weaponselect_tab = 0, weapontechbase=0;
	//anything that should not be displayed as weapon in the game
    List<Integer> notshownID;
    boolean[] droptarget=null;
    LinearLayout[] droptarget_layouts = null;
    LinearLayout remcontainer;
    int distro_eq_selected = -1;
    boolean selectionmode = false, distro_reloc_mode = false;
	//NONSAVED VALUES
    View distro_view = null, myrootview;
    DecimalFormat dF;
    MenuItem cancelbutton, savebutton, action_undo, action_redo;
    boolean armorcomponent_mode=false, portraitorientation=true, largelayout=false;
    final boolean widelayoutmode = true;
    public View drawer = null;
    double old_avalue = -1, old_abvalue = -1,old_ivalue = -1;
    public HashMap<View, Boolean> drawers;
    int old_damage = -1, old_damagedby = -1, tapdamage_location = -1, tapdamage_amount = 0;
    LinearLayout old_v = null;
    TextView old_tbv = null;

    public static int GetPHASE_COLORS(int pindex)
    {
        // Valid indexes are 0 to 6, the seven entries of PHASE_COLORS; anything above falls back
        // to STATUS_ACTIVE, the same value as the silver phase 0 color.
        if (pindex <= 6) return PHASE_COLORS[pindex];
        else return STATUS_ACTIVE;
    }
    public static String GetPHASE_COLOR_NAMES(int pindex)
    {
        if (pindex <= 6) return PHASE_COLOR_NAMES[pindex];
        else return "silver";
    }
    public static int GetPHASE_ICONS(int pindex)
    {
        if (pindex <= 6) return PHASE_ICONS[pindex];
        else return R.drawable.vrs_phase0;
    }

    FrameLayout frameLayout;

    public VRS_MechFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    
    public int getScreenOrientation()
    {
    	// This needs the fragment to be attached, because getActivity() returns null otherwise.
    	return this.getActivity().getResources().getConfiguration().orientation;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	fetchdata = false;
    	initialsetup = true;
    	// The host activity must be an MFVRS, or this cast throws.
    	mf = (MFVRS)this.getActivity();
    	
    	// Put the menu on its place
    	try {
            // The menu is bound to the view lifecycle, so it is shown only while the view is
            // resumed and is removed when the view is destroyed.
            this.requireActivity().addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu (@NonNull Menu menu, @NonNull MenuInflater menuInflater)
                { CreateOptionsMenu(menu, menuInflater); }
                @Override
                public void onPrepareMenu(@NonNull Menu menu) {
                    PrepareOptionsMenu(menu);
                }
                @Override
                public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                    OptionsItemSelected(menuItem);
                    return false;
                }
            }, this.getViewLifecycleOwner(), Lifecycle.State.RESUMED);

        } catch (Exception e) { e.printStackTrace(); }
        
    	Bundle args = getArguments();
    	dF = new DecimalFormat("#.#");
    	// Digits are cut off, not rounded: 2.97 prints as "2.9" and 3.0 as "3".
    	dF.setRoundingMode(RoundingMode.DOWN);
        onUndo = false;

    	// Was the unit i attached to this bundle?
    	if (args != null) {
    		// Arguments take priority, and saved state is then not read. A missing "unit_i" reads
    		// as 0, which selects unit 0; a stored -1 leaves m_id unchanged.
    		if (args.getInt("unit_i") > -1) m_id = args.getInt("unit_i");
    	} else {
    		// Maybe from saved instance
        	if (savedInstanceState != null) {
            	// These keys must match the ones written in onSaveInstanceState.
            	m_id = savedInstanceState.getInt("m_id");
                tapdamage_amount = savedInstanceState.getInt("tapdamage_amount");
                tapdamage_location = savedInstanceState.getInt("tapdamage_location");
        	}
    	}

    	//  we need to create something to make all this work
        frameLayout = new FrameLayout(getActivity());
        View rootView = inflater.inflate(R.layout.vrsmechfragment, container, false);
        myrootview = rootView;
        myrootview.setTag(R.id.m_id,m_id);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            portraitorientation = true; else portraitorientation = false;
        frameLayout.addView(rootView);
        // Existing arrays are kept when the view is recreated, so their values survive it; sizes
        // are 11 and 8.
        if (armorloc_container == null) armorloc_container = new int[11];
        if (internalloc_container == null) internalloc_container = new int[8];
        notshownID = VRSCommon.getNotshownWeaponIDs();

        portraitorientation = !myrootview.getTag().toString().contains("land");
        largelayout = myrootview.getTag().toString().contains("large");

        // This runs on every view creation, before the setup that reads the unit.
        mf.AddFirstUndo(m_id);
        SetBasicSetup();

        // The wrapper is returned instead of the inflated layout, so onConfigurationChanged can
        // swap the inner layout without replacing the fragment's view.
        return frameLayout;
    }
    
    @Override
    public void onDestroyView()
    {
    	super.onDestroyView();
    }
    
    public void CreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
  	  	inflater.inflate(R.menu.vrs_mechfragment, menu);
    }

    public boolean OptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId()) {
        // Undo and redo report the item as handled, while tables and log fall through to return
        // false.
        case R.id.action_undo : {
             Undo();
             return true; }
        case R.id.action_redo : {
            Redo();
            return true; }
        case R.id.action_showtables : {
            mf.OpenUsefulTables();
            break;
        }
        case R.id.action_showlog : {
            mf.ExportBattlelog(m_id);
            break;
        }
        case R.id.action_forcesave: {
            mf.db.SaveVRS_Battle(mf.vrs_battle, false);
            // The battle is saved first so its id is available for the mechs; only a failed mech
            // save is reported to the user.
            if (! mf.db.SaveVRS_Mechs(mf.vrs_mechs, 1, mf.vrs_battle.getId()))
                MFCommon.NotifyUser("Save failed");
            return true;
        }
        case R.id.action_applydamage : {
            ShowDamageDialog(-1, "", false);
            return true;
        }
        case R.id.action_printpdf: {
            mf.DownloadPDF_Unit(m_id);
            return true;
        }
        default:
            break;
    }
    return false;
}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);

        outState.putInt("tapdamage_amount", tapdamage_amount);
        outState.putInt("tapdamage_location", tapdamage_location);
    	outState.putInt("m_id", m_id);
    }

    @Override
    public void onResume() {
    	super.onResume();
        // The editor is enabled only when a unit is selected (m_id > -1).
        if (m_id > -1) ActivateEditor(); else DeactivateEditor();
        if (! fetchdata) {
            if (m_id > -1) {
                RefreshDetail();
            }
        }
    	if (getView() == null) { fetchdata = false; } else
        {
    		if (m_id > -1) { RefreshDetail(); }
    	}
        // After the first resume, later refreshes are no longer treated as initial setup.
        initialsetup = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
	public void onStart() {
		super.onStart();
	}
    
    @Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
        // A fragment shown again may have stale data, so it is redrawn.
        if (! hidden) RefreshDetail();
	}

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
        System.gc();
        View root;

        // Reload the layout for the new orientation
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // The old layout is removed first so the frame never holds two copies. For an
            // orientation that is neither landscape nor portrait, the current layout is kept but
            // still set up again.
            frameLayout.removeAllViews();
        	// Inflated with no parent, because it is attached to the frame by hand on the next
        	// lines.
        	root =  (((LayoutInflater) this.getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.vrsmechfragment, null);
        	myrootview = root;
            frameLayout.addView(root);
            portraitorientation = false;
        } else
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            frameLayout.removeAllViews();
       	    root =  (((LayoutInflater) this.getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.vrsmechfragment, null);
            myrootview = root;
            frameLayout.addView(root);
            portraitorientation = true;
        }
        // Setup errors are swallowed so a rotation cannot crash the screen; they are logged only
        // when mf.mfc.user_ttl is 99.
        try {
            SetBasicSetup();
            RefreshDetail();
        } catch (Exception e)
            { if (mf.mfc.user_ttl == 99) MFCommon.writeLog("Error", "VRS_MechFragment:onConfigurationChanged, SetBasicSetup failed"); }
        // The editor state is reapplied because the new layout starts in its default state.
        if (m_id > -1) ActivateEditor(); else DeactivateEditor();
    }    

	/**
	 * This needs mf, myrootview and m_id to be set. It fills every view from
	 * mf.vrs_mechs.get(m_id) and registers the listeners. Those listeners look the unit up again
	 * when they fire, so they see its current state.
	 */
	public void SetBasicSetup() {//Set all settings from MFVRS to their places and make listeners
		//Set the Banner
		if (!mf.mfc.get_Preference("pref_graphicbanner")) {
			myrootview.findViewById(R.id.mechdetailbanner).setBackgroundResource(0);
			myrootview.findViewById(R.id.mechdetailbanner).setBackgroundColor(0xBB000000);
		}
		else {
			myrootview.findViewById(R.id.mechdetailbanner).setBackgroundResource(R.drawable.vrsbackground);
		}
		//Set all settings from MFVRS
		try {
			// If the unit cannot be read, setup stops here and no view is filled.
			mf.vrs_mechs.get(m_id).setDisabledamagetransfer(mf.disabledamagetransfer);
			mf.vrs_mechs.get(m_id).setAutostartengine(mf.startupshutdown);
			mf.vrs_mechs.get(m_id).setAlleqswitchable(mf.alleqswitchable);
		}
		catch (Exception e) {
			//Unit not available
			return;
		}
		//Unhighlight element
		((TextView)myrootview.findViewById(R.id.inactive_text)).setText("Select design");
		((LinearLayout)myrootview.findViewById(R.id.inactive)).setBackgroundColor(0xFFE8E8E8);
		//VRS_Mech name
		((TextView)myrootview.findViewById(R.id.name)).setText(mf.vrs_mechs.get(m_id).getMech().get_name());
		//Variant name
		String tmp = mf.vrs_mechs.get(m_id).getMech().get_varnt();
		// Only the displayed text loses the "(Invalid)" marker; the variant name itself is left
		// unchanged.
		if (mf.dontshowinvalid) tmp = tmp.replace("(Invalid)", "");
		((TextView)myrootview.findViewById(R.id.varnt)).setText(tmp);
		//General description
		tmp = "UNIT #" + Integer.toString(m_id + 1) + ", Represented by "+ mf.vrs_mechs.get(m_id).getRepresentator();
		((TextView)myrootview.findViewById(R.id.mech_generaldesc)).setText(
				tmp + "\n" +
				Integer.toString(mf.vrs_mechs.get(m_id).mech.get_mass()) + "t "+ mf.vrs_mechs.get(m_id).mech.get_config() + ", "
				+ "Techbase: " + mf.vrs_mechs.get(m_id).mech.get_tech());
		//Set initiative
		List<String> initiatives = new ArrayList<String>(); 
		// Position 0 is "N/A" and positions 1..count carry their own number, so the spinner
		// position is the initiative value. The standard scale gives 13 entries and the extended
		// one gives 100.
		int initiativecount = 12; if (mf.extendedinitiative) initiativecount = 99;
		for (int i = 0; i <= initiativecount; i++) {
			if (i < 1) initiatives.add("N/A");
			else initiatives.add(Integer.toString(i));
		}
		mf.SetCustomSpinner_w_SimpleDatasource(((Spinner)myrootview.findViewById(R.id.initiative)), mf.vrs_mechs.get(m_id).getInitiativeStr(), initiatives);
		((Spinner)myrootview.findViewById(R.id.initiative)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				if (initialsetup) return;
				if (onUndo) return;
				int tmp = parentView.getSelectedItemPosition();
				// Initiative can only be changed in battle modes 0..99; otherwise the spinner is
				// put back to the unit's value. SetInitiativeFromMechs runs after the unit is
				// updated so the battle reads the new value.
				if (mf.vrs_battle.getBattlemode() >= 0 && mf.vrs_battle.getBattlemode() < 100)
				{if (tmp != mf.vrs_mechs.get(m_id).getInitiative()) {
					//Set initiative for unit
					AddUndo();
					mf.vrs_mechs.get(m_id).setInitiative(tmp);
					mf.vrs_battle.SetInitiativeFromMechs(mf.vrs_mechs);
					//Append Log
					String text = "Initiative changed to ";
					if (tmp > 0) text += Integer.toString(tmp); else text += "N/A";
					AppendBattlelog(text, 6);
				}
				}
				//Outside these battle modes the spinner is reset
				else if (tmp != mf.vrs_mechs.get(m_id).getInitiative()) {
					mf.SetCustomSpinner(((Spinner)myrootview.findViewById(R.id.initiative)), mf.vrs_mechs.get(m_id).getInitiativeStr());
				}
			}
			public void onNothingSelected(AdapterView<?> parentView) {}
		});
		//Set Image
		LoadPicture();
		//On Click set picture to Zoom
		if (myrootview.findViewById(R.id.vrsunit_picture) != null)
			myrootview.findViewById(R.id.vrsunit_picture).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String filename = "big";
					filename += mf.vrs_mechs.get(m_id).mech.get_picturefile();
					//Show the big picture only from the cache
					if (mf.mfc.CheckRefreshCache(filename)) return;
					//If there is no cache, do nothing.
					Bitmap tmp = MFCommon.ReadCacheBitmap(filename); if (tmp == null) return;
					//Scale cached asset for bigger view
					float boost = 3;
					// The picture is scaled by 3 without filtering; for example, 100x80 becomes
					// 300x240. The big picture comes only from the cache. If CheckRefreshCache
					// returns true or nothing is cached, no dialog opens.
					tmp = Bitmap.createScaledBitmap(tmp, Math.round(tmp.getWidth() * boost), Math.round(tmp.getHeight() * boost), false);
					//Put the scaled image into the dialog layout
					View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.vrs_picturedialog, null);
					((ImageView)dialogLayout.findViewById(R.id.picture)).setImageBitmap(tmp);
					//The dialog box
					AlertDialog.Builder dialog = MFCommon.getDialogBuilder(getActivity());
					dialog.setView(dialogLayout);
					dialog.setTitle("Picture");
					dialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					});
					dialog.show();
				}
			});
		//Set walked hexes
		walked_hexes = new ArrayList<String>();
		// The choices run from 0 to the maximum inclusive, so spinner position equals hexes moved.
		// A converting QuadVee pays its conversion cost from the maximum, floored at 0. For
		// example, a maximum of 5 and a cost of 2 give entries 0..3. extendedmovement then sets 30
		// (31 entries) and drops that deduction.
		int walkinghexcount = mf.vrs_mechs.get(m_id).getMaxMovement();
		if (mf.vrs_mechs.get(m_id).conversion) if (mf.vrs_mechs.get(m_id).getMech().get_config().contains("QuadVee"))
			{
				walkinghexcount -= mf.vrs_mechs.get(m_id).getQuadVeeConversionCost();
				if (walkinghexcount < 0) walkinghexcount = 0;
			}
		if (mf.extendedmovement) walkinghexcount = MAX_HEXES_IN_EXTENDED_MODE;
		for (int i = 0; i < walkinghexcount + 1; i++) walked_hexes.add(Integer.toString(i));
		// With saving disabled, Android does not restore an old selection over the value set from
		// the unit.
		myrootview.findViewById(R.id.walked_hexes).setSaveEnabled(false);
		mf.SetCustomSpinner_w_SimpleDatasource(((Spinner)myrootview.findViewById(R.id.walked_hexes)), Integer.toString(mf.vrs_mechs.get(m_id).getWalked_hexes()), walked_hexes );
		((Spinner)myrootview.findViewById(R.id.walked_hexes)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				if (initialsetup) return;
				if (onUndo) return;
				int tmp = parentView.getSelectedItemPosition();
				//Movement can only be changed in Movement Phase
				if (mf.vrs_battle.getBattlemode() == 1 && !mf.vrs_mechs.get(m_id).isShutdown() && mf.vrs_mechs.get(m_id).isConscious())
					{if (tmp != mf.vrs_mechs.get(m_id).getWalked_hexes()) {
					//Set movement for unit
					AddUndo();
					mf.vrs_mechs.get(m_id).setWalked_hexes(tmp);
					PrintSummaries();
					//Append Log
					AppendBattlelog("Moved hexes changed to " + tmp, 6);
				}
				}
				//Reset Movement bar
				else if (tmp != mf.vrs_mechs.get(m_id).getWalked_hexes()) {
					mf.SetCustomSpinner(((Spinner)myrootview.findViewById(R.id.walked_hexes)), Integer.toString(mf.vrs_mechs.get(m_id).getWalked_hexes()));
				}
			}
			public void onNothingSelected(AdapterView<?> parentView) {}
		});
		//QuadVee Conversion to Quad
		if (mf.vrs_mechs.get(m_id).getMech().get_config().contains("QuadVee") || mf.vrs_mechs.get(m_id).getMech().get_config().contains("Land"))
			{
				//Make Row visible
				myrootview.findViewById(R.id.position_row3).setVisibility(View.VISIBLE);
				//Make list of valid Unitmodes
				unitmodes = VRSCommon.getUnitModes(mf.vrs_mechs.get(m_id).getMech().get_config());
				//Make datasource for unitmodes
				myrootview.findViewById(R.id.unitmode).setSaveEnabled(false);
				String tmpcost = "";
				if (mf.vrs_mechs.get(m_id).getMech().get_config().contains("QuadVee")) tmpcost = " (-" + Integer.toString(mf.vrs_mechs.get(m_id).getQuadVeeConversionCost()) + "MP to change)";
				((TextView)myrootview.findViewById(R.id.conversionlabel)).setText("Conversion Mode" + tmpcost);
				//Set the checkbox
				((CheckBox)myrootview.findViewById(R.id.conversion)).setChecked(mf.vrs_mechs.get(m_id).isConversion());
				//Set the spinner and option
				mf.SetCustomSpinner_w_SimpleDatasource((Spinner)myrootview.findViewById(R.id.unitmode), VRSCommon.getUnitMode(mf.vrs_mechs.get(m_id).getMech().get_config(), mf.vrs_mechs.get(m_id).unitmode), unitmodes);
				//React to user changing the unitmode
				((Spinner)myrootview.findViewById(R.id.unitmode)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
						if (initialsetup) return;
						if (onUndo) return;
						int tmp = parentView.getSelectedItemPosition();
						//Conversion can only be changed in Movement Phase
						if (mf.vrs_battle.getBattlemode() == 1 && !mf.vrs_mechs.get(m_id).isShutdown() && mf.vrs_mechs.get(m_id).isConscious()) {
							// A QuadVee that cannot pay the conversion cost from its maximum MP
							// gets a dialog, and its spinner is restored. It returns before
							// AddUndo, so no undo entry is made.
							if (tmp != mf.vrs_mechs.get(m_id).getUnitmode()) {
								//Set conversion for unit
								if (mf.vrs_mechs.get(m_id).getMech().get_config().contains("QuadVee"))
									if (mf.vrs_mechs.get(m_id).getQuadVeeConversionCost() > mf.vrs_mechs.get(m_id).getMaxMovement())
										{ 
											//Unable to pay the conversion
											mf.mfc.ShowDialog("Not Enough MP for conversion", "Error");
											mf.SetCustomSpinner(((Spinner)myrootview.findViewById(R.id.unitmode)),VRSCommon.getUnitMode(mf.vrs_mechs.get(m_id).getMech().get_config(), mf.vrs_mechs.get(m_id).unitmode));
											return;
										}
								AddUndo();
								mf.vrs_mechs.get(m_id).setUnitmode(tmp);
								// The conversion flag is true when the new mode differs from the
								// mode held in mf.vrs_mechs_stored for this unit. Picking that
								// stored mode again clears the flag, and the checkbox below then
								// shows the result.
								mf.vrs_mechs.get(m_id).setConversion((mf.vrs_mechs_stored.get(m_id).unitmode != tmp));
								// Equipment state is refreshed before RefreshDetail so the detail
								// view reflects the new mode.
								mf.vrs_mechs.get(m_id).RefreshEquipmentState();
								((CheckBox)myrootview.findViewById(R.id.conversion)).setChecked(mf.vrs_mechs.get(m_id).isConversion());
								RefreshDetail();
								PrintSummaries();
								//Append Log
								AppendBattlelog("Unit mode changed to " + VRSCommon.getUnitMode(mf.vrs_mechs.get(m_id).getMech().get_config(), mf.vrs_mechs.get(m_id).unitmode), 6);
							}
						}
						//Reset the unit mode spinner
						else if (tmp != mf.vrs_mechs.get(m_id).getUnitmode()) {
							mf.SetCustomSpinner(((Spinner)myrootview.findViewById(R.id.unitmode)),VRSCommon.getUnitMode(mf.vrs_mechs.get(m_id).getMech().get_config(), mf.vrs_mechs.get(m_id).unitmode));
						}
					}
					public void onNothingSelected(AdapterView<?> parentView) {
						if (initialsetup) return;
					}
				});
				//React to user changing the Conversion checkbox
				((CheckBox)myrootview.findViewById(R.id.conversion)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// This compares the checkbox with the unit's flag. Code calling setChecked
						// with the unit's own value therefore opens no dialog.
						if (((CheckBox)myrootview.findViewById(R.id.conversion)).isChecked() != mf.vrs_mechs.get(m_id).isConversion()) {
							AlertDialog.Builder dialog = MFCommon.getDialogBuilder_Material(getActivity());
							dialog.setTitle("Set Conversion");
							dialog.setMessage("This value was set automatically. Do you want to override it?");
							if (mf.vrs_battle.getBattlemode() != 1) dialog.setMessage("This value was set automatically. Do you want to override it?" +
									"Conversion is done in movement phase, overriding it outside that phase is illegal.");
			                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int which) {
			            				//Set conversion for unit
			        					AddUndo();
			        					mf.vrs_mechs.get(m_id).setConversion(((CheckBox)myrootview.findViewById(R.id.conversion)).isChecked());
										RefreshDetail();
			                    }
			                });
			                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int which) {
			                    }
			                });
			                dialog.show();
						}
					}
				});
			}
		//Movement Display
		((TextView)myrootview.findViewById(R.id.walking)).setText(mf.vrs_mechs.get(m_id).c_walking);
		((TextView)myrootview.findViewById(R.id.walking_label)).setText("Walk MP (" + mf.vrs_mechs.get(m_id).getMech().get_walking() + ")");
		((TextView)myrootview.findViewById(R.id.running)).setText(mf.vrs_mechs.get(m_id).c_running);
		((TextView)myrootview.findViewById(R.id.running_label)).setText("Run MP (" + mf.vrs_mechs.get(m_id).getMech().get_running() + ")");
		if (mf.vrs_mechs.get(m_id).getMech().getNum_jumping() > 0) {
			if (mf.vrs_mechs.get(m_id).getMech().isUmu()) ((TextView)myrootview.findViewById(R.id.jumping_label)).setText("UMU MP (" + mf.vrs_mechs.get(m_id).getMech().get_jumping() + ")");
			else ((TextView)myrootview.findViewById(R.id.jumping_label)).setText("Jump MP (" + mf.vrs_mechs.get(m_id).getMech().get_jumping() + ")");
			((TextView)myrootview.findViewById(R.id.jumping)).setText(mf.vrs_mechs.get(m_id).c_jumping);
			myrootview.findViewById(R.id.jumping_box).setVisibility(View.VISIBLE);
		}
		else myrootview.findViewById(R.id.jumping_box).setVisibility(View.GONE);
		
		// Clicking the active movement mode sets type 0; clicking another mode selects it. Types
		// 1, 2 and 3 are walking, running and jumping, as the log lines show. Generated heat is
		// recalculated before the heat display refreshes.
		myrootview.findViewById(R.id.walking_box).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			if (mf.vrs_battle.getBattlemode() != 1 || mf.vrs_mechs.get(m_id).isShutdown() || !mf.vrs_mechs.get(m_id).isConscious())
				return;
			AddUndo();
			if (mf.vrs_mechs.get(m_id).getMovement_type() != 1) mf.vrs_mechs.get(m_id).setMovement_type(1);
			else mf.vrs_mechs.get(m_id).setMovement_type(0);
			//Reset movement flags
			RefreshWalkedHexes();
			mf.vrs_mechs.get(m_id).CalculateGeneratedHeat();
			RefreshHeatLevel();
			PrintSummaries();
			AppendBattlelog("Movement mode changed to walking", 6);
		}});
		myrootview.findViewById(R.id.running_box).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			if (mf.vrs_battle.getBattlemode() != 1 || mf.vrs_mechs.get(m_id).isShutdown() || !mf.vrs_mechs.get(m_id).isConscious() || mf.vrs_mechs.get(m_id).canRun() == false)
				return;
			// Running and jumping are refused while any ammo bin is dumping; walking has no such
			// check.
			for (VRS_Mech_Ammo tmpammo : mf.vrs_mechs.get(m_id).getVrs_mechs_ammos()) if (tmpammo.isDumping()) { MFCommon.NotifyUser("No run or jump during ammo dump", getActivity()); return; }
			AddUndo();
			if (mf.vrs_mechs.get(m_id).getMovement_type() != 2) mf.vrs_mechs.get(m_id).setMovement_type(2);
			else mf.vrs_mechs.get(m_id).setMovement_type(0);
			//Reset movement flags
			RefreshWalkedHexes();
			mf.vrs_mechs.get(m_id).CalculateGeneratedHeat();
			RefreshHeatLevel();
			PrintSummaries();
			AppendBattlelog("Movement mode changed to running", 6);
		}});
		myrootview.findViewById(R.id.jumping_box).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { 
			if (mf.vrs_battle.getBattlemode() != 1 || mf.vrs_mechs.get(m_id).isShutdown() || !mf.vrs_mechs.get(m_id).isConscious())
				return; 
			for (VRS_Mech_Ammo tmpammo : mf.vrs_mechs.get(m_id).getVrs_mechs_ammos()) if (tmpammo.isDumping()) { MFCommon.NotifyUser("No run or jump during ammo dump", getActivity()); return; }
			AddUndo();
			if (mf.vrs_mechs.get(m_id).getMovement_type() != 3) mf.vrs_mechs.get(m_id).setMovement_type(3);
			else mf.vrs_mechs.get(m_id).setMovement_type(0);
			//Reset movement flags
			RefreshWalkedHexes();
			mf.vrs_mechs.get(m_id).CalculateGeneratedHeat();
			RefreshHeatLevel();
			PrintSummaries();
			AppendBattlelog("Movement mode changed to jumping", 6);
		}});
		//Supercharger
		if (mf.vrs_mechs.get(m_id).mech.isSupercharger()) {
			myrootview.findViewById(R.id.supercharger_box).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.supercharger_box).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { 
				// The supercharger toggles only in battle modes 0 and 1 with the engine on and the
				// pilot conscious. A value of 5 or more in getSupercharger_on means inoperable,
				// and the freeze dialog sets 6. Toggling resets movement type and walked hexes to
				// 0.
				if (mf.vrs_battle.getBattlemode() != 0 && mf.vrs_battle.getBattlemode() != 1)
					return;
				if (mf.vrs_mechs.get(m_id).isShutdown() || !mf.vrs_mechs.get(m_id).isConscious())
					return;
				if (!mf.vrs_mechs.get(m_id).supercharger_op)
					{
						MFCommon.NotifyUser("Supercharger malfunction", getActivity());
						return;
					}
				if (mf.vrs_mechs.get(m_id).getSupercharger_on() >= 5)
					{
						MFCommon.NotifyUser("Supercharger inoperable", getActivity());
						return;
					}
				AddUndo();
				if (mf.vrs_mechs.get(m_id).isSupercharger_active()) mf.vrs_mechs.get(m_id).setSupercharger_active(false);
				else mf.vrs_mechs.get(m_id).setSupercharger_active(true);
				AppendBattlelog("Supercharger is " + ((mf.vrs_mechs.get(m_id).isSupercharger_active())?"ON":"OFF") , 7);
				//Recalculate movement
				mf.vrs_mechs.get(m_id).setMovement_type(0);
				mf.vrs_mechs.get(m_id).setWalked_hexes(0);
				mf.SetCustomSpinner(((Spinner)myrootview.findViewById(R.id.walked_hexes)), Integer.toString(mf.vrs_mechs.get(m_id).getWalked_hexes()));
				SetMovementColor();
				walked_hexes.add("0");
				((BaseAdapter)((Spinner)myrootview.findViewById(R.id.walked_hexes)).getAdapter()).notifyDataSetChanged();
				//Refresh equipment state
				mf.vrs_mechs.get(m_id).RefreshEquipmentState();
				//Recalculate all effects
				mf.vrs_mechs.get(m_id).CalculateGeneratedHeat();
				mf.vrs_mechs.get(m_id).CalculateFactors();
				RefreshWalkedHexes();
				RefreshMovement();
				RefreshHeatLevel();
				SetMASC_n_ChargerColor();
				}});
			myrootview.findViewById(R.id.supercharger_box).setOnLongClickListener(new View.OnLongClickListener() { @Override public boolean onLongClick(View arg0) { 
				//Report an examination result if Supercharger was on and it did freeze
				AlertDialog.Builder dialog = MFCommon.getDialogBuilder_Material(getActivity());
				dialog.setTitle("Freeze/Unfreeze Actuators");
				dialog.setMessage("Did supercharger freeze the actuators?");
				// OK freezes the actuators by setting 6. Cancel unfreezes only when the value is
				// exactly 6, setting 1. A value of 5 stays as is.
				if (mf.vrs_mechs.get(m_id).getSupercharger_on() >= 5) MFCommon.NotifyUser("Unsetting the freeze is illegal (error correction only)!", getActivity());
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
        				//Freeze the supercharger
        				AddUndo();
        				mf.vrs_mechs.get(m_id).setSupercharger_on(6);
        				mf.vrs_mechs.get(m_id).setWalked_hexes(0);
        				mf.vrs_mechs.get(m_id).RefreshEquipmentState();
        				RefreshWalkedHexes();
        				RefreshMovement();
        				SetMASC_n_ChargerColor();
        				//Display on BattleLog
        				AppendBattlelog("Supercharger freezed" , 7);
                    }
                });
                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
        				//Unfreeze the supercharger
        				AddUndo();
        				if (mf.vrs_mechs.get(m_id).getSupercharger_on() == 6) {
            				mf.vrs_mechs.get(m_id).setSupercharger_on(1);
            				mf.vrs_mechs.get(m_id).RefreshEquipmentState();
            				RefreshWalkedHexes();
            				RefreshMovement();
            				SetMASC_n_ChargerColor();
            				//Display on BattleLog
            				AppendBattlelog("Supercharger unfreezed" , 7);
        				}
                    }
                });
                dialog.show();
				return false;
			}});
		}
		//MASC
		if (mf.vrs_mechs.get(m_id).mech.getMyomertype().contains("MASC")) {
			myrootview.findViewById(R.id.masc_box).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.masc_box).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { 
				if (mf.vrs_battle.getBattlemode() != 0 && mf.vrs_battle.getBattlemode() != 1)
					return;
				if (mf.vrs_mechs.get(m_id).isShutdown() || !mf.vrs_mechs.get(m_id).isConscious())
					return;
				// When masc_op is false, a click only reports the malfunction and sets masc_on to
				// 1, with no undo entry. At 5 or more the toggle is refused.
				if (mf.vrs_mechs.get(m_id).masc_op) {
					if (mf.vrs_mechs.get(m_id).getMasc_on() >= 5) MFCommon.NotifyUser("MASC inoperable", getActivity());
					else {
						AddUndo();
						if (mf.vrs_mechs.get(m_id).isMasc_active()) mf.vrs_mechs.get(m_id).setMasc_active(false);
						else mf.vrs_mechs.get(m_id).setMasc_active(true);
						AppendBattlelog("MASC is " + ((mf.vrs_mechs.get(m_id).isMasc_active())?"ON":"OFF") , 7);
						//Recalculate movement
						mf.vrs_mechs.get(m_id).setMovement_type(0);
						mf.vrs_mechs.get(m_id).setWalked_hexes(0);
						mf.SetCustomSpinner(((Spinner)myrootview.findViewById(R.id.walked_hexes)), Integer.toString(mf.vrs_mechs.get(m_id).getWalked_hexes()));
						SetMovementColor();
						walked_hexes.add("0");
						((BaseAdapter)((Spinner)myrootview.findViewById(R.id.walked_hexes)).getAdapter()).notifyDataSetChanged();
						//Refresh equipment state
						mf.vrs_mechs.get(m_id).RefreshEquipmentState();
						//Recalculate all effects
						mf.vrs_mechs.get(m_id).CalculateGeneratedHeat();
						mf.vrs_mechs.get(m_id).CalculateFactors();
						RefreshWalkedHexes();
						RefreshMovement();
						RefreshHeatLevel();
						SetMASC_n_ChargerColor();
					}
				}
				//Malfunctions
				else {
					MFCommon.NotifyUser("MASC malfunction", getActivity());
					mf.vrs_mechs.get(m_id).setMasc_on(1);
				}
			}});
			myrootview.findViewById(R.id.masc_box).setOnLongClickListener(new View.OnLongClickListener() { @Override public boolean onLongClick(View arg0) { 
				//Report whether MASC froze the actuators
				AlertDialog.Builder dialog = MFCommon.getDialogBuilder_Material(getActivity());
				dialog.setTitle("Freeze/Unfreeze Actuators");
				dialog.setMessage("Did MASC freeze the actuators?");
				if (mf.vrs_mechs.get(m_id).getMasc_on() >= 5) MFCommon.NotifyUser("Unsetting the freeze is illegal (error correction only)!", getActivity());
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
        				//Freeze MASC
        				AddUndo();
        				mf.vrs_mechs.get(m_id).setMasc_on(6);
        				mf.vrs_mechs.get(m_id).setWalked_hexes(0);
        				mf.vrs_mechs.get(m_id).RefreshEquipmentState();
        				RefreshWalkedHexes();
        				AppendBattlelog("Masc freezed" , 7);
        				RefreshMovement();
        				SetMASC_n_ChargerColor();
                    }
                });
                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                		// Unfreezing applies only to the frozen value 6. Only that path makes an
                		// undo entry.
                		if (mf.vrs_mechs.get(m_id).getMasc_on() == 6) {
                			//Unfreeze MASC
                			AddUndo();
            				mf.vrs_mechs.get(m_id).setMasc_on(1);
            				mf.vrs_mechs.get(m_id).RefreshEquipmentState();
            				RefreshWalkedHexes();
            				AppendBattlelog("Masc unfreezed" , 7);
            				RefreshMovement();
            				SetMASC_n_ChargerColor();
                		}
                    }
                });
                dialog.show();
				return false;
			}});
		}
		//Prone, if applicable
		((CheckBox)myrootview.findViewById(R.id.prone)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (initialsetup) return;
				if (onUndo) return;
				if (((CheckBox)myrootview.findViewById(R.id.prone)).isChecked() != mf.vrs_mechs.get(m_id).isProne())
					{ if (mf.vrs_battle.getBattlemode() == 0 || mf.vrs_battle.getBattlemode() == 1 || mf.vrs_battle.getBattlemode() == 3 || mf.vrs_battle.getBattlemode() == 4 || mf.vrs_battle.getBattlemode() == 5)
										{
					// In the allowed phases (modes 0, 1, 3, 4, 5), going prone is always accepted.
					// Standing up needs a running engine, a conscious pilot and fewer than 2 gyro
					// hits; otherwise the box is reset to the unit's value.
					if ((!mf.vrs_mechs.get(m_id).isShutdown() && mf.vrs_mechs.get(m_id).isConscious() && mf.vrs_mechs.get(m_id).gyrohits < 2) || isChecked)
					{
					//Set prone state
					AddUndo();
					mf.vrs_mechs.get(m_id).setProne(((CheckBox)myrootview.findViewById(R.id.prone)).isChecked());	
					AppendBattlelog((((CheckBox)myrootview.findViewById(R.id.prone)).isChecked())?"is now prone":"stand up", 8); 
					mf.vrs_mechs.get(m_id).RefreshEquipmentState();
					RefreshDetail();
					}
					//Cannot overtake from Prone to upstanding if conditions are unfavorable
					else ((CheckBox)myrootview.findViewById(R.id.prone)).setChecked(mf.vrs_mechs.get(m_id).prone);
										} 
									 else { 
					//Notify and reset the disallowed button state 
					MFCommon.NotifyUser("Cannot change prone in this phase", getActivity());
					((CheckBox)myrootview.findViewById(R.id.prone)).setChecked(mf.vrs_mechs.get(m_id).prone);
									}
					}
			}
		});
		//React to player clicking Shutdown/Startup
		((CheckBox)myrootview.findViewById(R.id.shutdown)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (initialsetup) return;
				if (onUndo) return;
				if (mf.vrs_mechs.get(m_id).shutdown != ((CheckBox)myrootview.findViewById(R.id.shutdown)).isChecked())
					{
						//Deny unauthorized startup
						if (mf.vrs_mechs.get(m_id).shutdown && mf.vrs_mechs.get(m_id).enginehits >= 3) { MFCommon.NotifyUser("Mech`s engine has too many engine hits to start.", getActivity()); return; }
						if (mf.vrs_mechs.get(m_id).shutdown && mf.vrs_mechs.get(m_id).heatlevel >= 30) { MFCommon.NotifyUser("Heat level too high to start the engine", getActivity()); return; }
						if (mf.vrs_mechs.get(m_id).shutdown && !mf.vrs_mechs.get(m_id).isConscious()) { MFCommon.NotifyUser("Pilot Unconscious. Mech`s reactor will start in Heat Phase automatically if heat level falls below 14.", getActivity()); return; }
						if (mf.vrs_battle.getBattlemode() != 5 && mf.vrs_battle.getBattlemode() != 0) MFCommon.NotifyUser("Engine manual startup/shutdown is done normally during the Heat Phase. Modify only when correcting errors.", getActivity());
						//Run checks on shutdown
						if (mf.vrs_mechs.get(m_id).enginehits < 3 && mf.vrs_mechs.get(m_id).isConscious())
							{
							//If Shutdown was clicked (will be shutdown)
							if (((CheckBox)myrootview.findViewById(R.id.shutdown)).isChecked())
								{
								AlertDialog.Builder dialog = MFCommon.getDialogBuilder_Material(getActivity());
				                dialog.setTitle("Power Down");
				                dialog.setMessage("Do you really want to shutdown?");
				                if (mf.vrs_battle.getBattlemode() != 5 && mf.vrs_battle.getBattlemode() != 0) 
				                	dialog.setMessage("Do you really want to shutdown?\nWARNING: Doing this outside the Heat Phase might cause unpredictable effects.");
				                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int which) {
				        					//Set shutdown for unit
				        					AddUndo();
				        					mf.vrs_mechs.get(m_id).setShutdown(((CheckBox)myrootview.findViewById(R.id.shutdown)).isChecked());
											RefreshDetail();
											//Append Log
											AppendBattlelog((((CheckBox)myrootview.findViewById(R.id.shutdown)).isChecked()) ? "shut down" : "started up", 8);
				                    }
				                });
				                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int which) {
				                    	((CheckBox)myrootview.findViewById(R.id.shutdown)).setChecked(false);
				                    }
				                });
				                dialog.show();
								}
							else
								{
								AlertDialog.Builder dialog = MFCommon.getDialogBuilder_Material(getActivity());
				                dialog.setTitle("Power Up");
				                dialog.setMessage("Do you really want to power up the engine?");
				                if (mf.vrs_battle.getBattlemode() != 5 && mf.vrs_battle.getBattlemode() != 0) 
				                	dialog.setMessage("Do you really want to power up the engine?\nWARNING: Doing this outside the Heat Phase might cause unpredictable effects.");
				                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int which) {
				        					//Set shutdown for unit
				        					AddUndo();
				        					mf.vrs_mechs.get(m_id).setShutdown(((CheckBox)myrootview.findViewById(R.id.shutdown)).isChecked());
											RefreshDetail();
											//Append Log
											AppendBattlelog((((CheckBox)myrootview.findViewById(R.id.shutdown)).isChecked()) ? "shut down" : "started up", 8);
				                    }
				                });
				                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int which) {
				                    	((CheckBox)myrootview.findViewById(R.id.shutdown)).setChecked(true);
				                    }
				                });
				                dialog.show();
								}
							}
						else {
							//User cannot change shutdown; return it to original value
							((CheckBox)myrootview.findViewById(R.id.shutdown)).setChecked(mf.vrs_mechs.get(m_id).shutdown);
						}
					}
			}
		});
		RefreshMovement();
		RefreshPosition();
		//Pilot hits
		((LinearLayout)myrootview.findViewById(R.id.pilot_hits)).removeAllViews();
		// There are six pilot hit boxes tagged 1..6; box i is red when hits exceed i. A click sets
		// hits to the tag, and clicking box 1 at exactly 1 hit clears to 0. Six hits also mark the
		// pilot unconscious. Clicks are ignored when c_criticals contains "hd3" or c_ihead is 0 or
		// less.
		for (int i = 0; i < 6; i++)
		{
			View tmpview = getActivity().getLayoutInflater().inflate(R.layout.vrs_pilothits, null);
			((TextView)tmpview.findViewById(R.id.hit)).setText(VRSCommon.pilot_conscious_targets[i]);
			((TextView)tmpview.findViewById(R.id.hitlabel)).setText(Integer.toString(i + 1));
			int currencolor = PILOT_HIT_SLOT; if (mf.vrs_mechs.get(m_id).getPilot_hits() > i) currencolor = PILOT_HIT;
			((GradientDrawable)tmpview.getBackground()).setColor(currencolor); 
			((GradientDrawable)tmpview.getBackground()).setStroke(1,MechCommon.darker(currencolor, .6f));
			tmpview.setTag(i + 1);
			tmpview.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
				try {
					if (mf.vrs_mechs.get(m_id).c_criticals.contains("hd3")) return; if (mf.vrs_mechs.get(m_id).c_ihead <= 0) return;
					AddUndo();
					//Place the Hit marker
					int tmphit = Integer.parseInt(v.getTag().toString());
					//Clicking the single hit again clears it
					if (tmphit == 1 && mf.vrs_mechs.get(m_id).getPilot_hits() == 1) tmphit = 0;
					mf.vrs_mechs.get(m_id).setPilot_hits(tmphit);
					if (tmphit == 6) mf.vrs_mechs.get(m_id).setConscious(false);
					RefreshPilotHits();
					PrintSummaries();
					//Append Log
					AppendBattlelog("Pilot hits changed to " + tmphit, 8);
				} catch (Exception e) {return;}
			}});
			((LinearLayout)myrootview.findViewById(R.id.pilot_hits)).addView(tmpview);
		}
		((CheckBox)myrootview.findViewById(R.id.conscious)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (initialsetup) return;
				if (onUndo) return;
				if (mf.vrs_mechs.get(m_id).isConscious() != ((CheckBox)myrootview.findViewById(R.id.conscious)).isChecked())
					{
					// At 6 pilot hits, consciousness cannot be turned back on; the checkbox
					// reverts.
					if (mf.vrs_mechs.get(m_id).pilot_hits < 6)
					{
						//Set Conscious for unit
						AddUndo();
						mf.vrs_mechs.get(m_id).setConscious(((CheckBox)myrootview.findViewById(R.id.conscious)).isChecked());	
						AppendBattlelog(((mf.vrs_mechs.get(m_id).isConscious())?"Pilot Active":"Pilot Unconscious"), 8); 
					}
					else {
						((CheckBox)myrootview.findViewById(R.id.conscious)).setChecked(mf.vrs_mechs.get(m_id).conscious);
					}
					}
			}
		});
		//Skills
		RefreshPilotStats();
		//Find Heatsink name
		String tmpheatsink = mf.vrs_mechs.get(m_id).getMech().get_heatsink_type();
		// The heat sink name is cut at the first "[". Double and Laser sinks show doubled capacity
		// in brackets; for example, 10 Double sinks show "10[20] Double".
		if (tmpheatsink.indexOf("[") > -1) tmpheatsink = tmpheatsink.substring(0, tmpheatsink.indexOf("[")).trim();
		((TextView)myrootview.findViewById(R.id.heatsinks_label)).setText("Heat Sinks (" + mf.vrs_mechs.get(m_id).getMech().get_heatsink_capacity() +
				((mf.vrs_mechs.get(m_id).getMech().get_heatsink_type().contains("Double") || mf.vrs_mechs.get(m_id).getMech().get_heatsink_type().contains("Laser"))?"[" + mf.vrs_mechs.get(m_id).getMech().get_heatsink_capacity() * 2 + "]":"") +
				" " + tmpheatsink + ")");
		tmpheatsink = mf.vrs_mechs.get(m_id).getMech().get_heatsink_type();
		if (tmpheatsink.indexOf("[") > -1) tmpheatsink = tmpheatsink.substring(0, tmpheatsink.indexOf("[")).trim();
		((TextView)myrootview.findViewById(R.id.heatsinks)).setText(mf.vrs_mechs.get(m_id).getC_heatsinks() + 
				((mf.vrs_mechs.get(m_id).getMech().get_heatsink_type().contains("Double") || mf.vrs_mechs.get(m_id).getMech().get_heatsink_type().contains("Laser"))?"[" + mf.vrs_mechs.get(m_id).getC_heatsinks() * 2 + "]":"") +
				" " + tmpheatsink);
		List<String> active_heatsinks = new ArrayList<String>(); 
		// The active heat sink choices run from 0 to the current sink count inclusive, so position
		// equals the active count.
		for (int i = 0; i <= mf.vrs_mechs.get(m_id).getC_heatsinks(); i++) {
			active_heatsinks.add(Integer.toString(i));
		}
		myrootview.findViewById(R.id.heatsinks_active).setSaveEnabled(false);
		mf.SetCustomSpinner_w_SimpleDatasource(((Spinner)myrootview.findViewById(R.id.heatsinks_active)), 
				Integer.toString(mf.vrs_mechs.get(m_id).getHeatsinks_active()), active_heatsinks );
		//Set active heat sinks
		((Spinner)myrootview.findViewById(R.id.heatsinks_active)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				if (initialsetup) return;
				if (onUndo) return;
				int tmp = parentView.getSelectedItemPosition();
				if (tmp != mf.vrs_mechs.get(m_id).getHeatsinks_active()) {
					// The warning shows, unless disabled, outside battle modes 0 and 6 or when the
					// unit is shut down or the pilot is unconscious. The buttons read the spinner
					// position when clicked, and Cancel restores the unit's value.
					if (!mf.disablewarning_heatsinks && ((mf.vrs_battle.getBattlemode() != 0 && mf.vrs_battle.getBattlemode() != 6) || mf.vrs_mechs.get(m_id).isShutdown() || !mf.vrs_mechs.get(m_id).isConscious()))
					{
					//Warn before setting active heatsinks
    				AlertDialog.Builder dialog = MFCommon.getDialogBuilder(getActivity());
    				dialog.setTitle("Setting Active Heat Sinks");
    				dialog.setMessage("Active Heat sinks are typically set during the End Phase. The mech should be operational and the pilot conscious. Setting this parameter outside these restrictions might be invalid.");
    				dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						int heatsinks_active = ((Spinner)myrootview.findViewById(R.id.heatsinks_active)).getSelectedItemPosition();
    						AddUndo();
							mf.vrs_mechs.get(m_id).setHeatsinks_active(heatsinks_active);
							PrintSummaries();
    						RefreshDetail();
							//Append Log
    						AppendBattlelog("Active Heatsinks changed to " + heatsinks_active, 9);
    					}
    				});
    				dialog.setNeutralButton("OK & Don't show again", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						mf.disablewarning_heatsinks = true;
    						int heatsinks_active = ((Spinner)myrootview.findViewById(R.id.heatsinks_active)).getSelectedItemPosition();
    						AddUndo();
							mf.vrs_mechs.get(m_id).setHeatsinks_active(heatsinks_active);
							PrintSummaries();
    						RefreshDetail();
							//Append Log
    						AppendBattlelog("Active Heatsinks changed to " + heatsinks_active, 9);
    					}
    				});
    				dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						mf.SetCustomSpinner(((Spinner)myrootview.findViewById(R.id.heatsinks_active)), Integer.toString(mf.vrs_mechs.get(m_id).getHeatsinks_active()));
    					}
    				});
    				dialog.show();
					}
					else {
						AddUndo();
						mf.vrs_mechs.get(m_id).setHeatsinks_active(tmp);
						PrintSummaries();
						RefreshDetail();
						//Append Log
						AppendBattlelog("Active Heatsinks changed to " + tmp, 9);
					}
				}
			}
			public void onNothingSelected(AdapterView<?> parentView) {}
		});
		//Set the Heat display
		((TextView)myrootview.findViewById(R.id.heat)).setText(Integer.toString(mf.vrs_mechs.get(m_id).getHeatlevel()));
		((TextView)myrootview.findViewById(R.id.heateffect)).setText(VRSCommon.getHeatEffects(mf.vrs_mechs.get(m_id).getHeatlevel(),
				mf.vrs_mechs.get(m_id).mech, mf.extendedheatscale));
		//Set the Heat scale
		((LinearLayout)myrootview.findViewById(R.id.heatrow1)).removeAllViews();
		((LinearLayout)myrootview.findViewById(R.id.heatrow2)).removeAllViews();
		((LinearLayout)myrootview.findViewById(R.id.heatrow3)).removeAllViews();
		LinearLayout row1 = ((LinearLayout)myrootview.findViewById(R.id.heatrow4));
		LinearLayout row2 = ((LinearLayout)myrootview.findViewById(R.id.heatrow5));
		int edpoint = 30;
		boolean lateredpoint = false;
		if (mf.extendedheatscale) {
			lateredpoint = true; 
			edpoint = 50;
			row1.setVisibility(View.VISIBLE);
			row2.setVisibility(View.VISIBLE);
			((LinearLayout)myrootview.findViewById(R.id.heatrow4)).removeAllViews();
			((LinearLayout)myrootview.findViewById(R.id.heatrow5)).removeAllViews();
		}
		// Cooling is the active sink count, doubled for Double or Laser sinks. If any coolant pod
		// has status 1, the active count is added once more; the break stops a second pod from
		// adding it again. For example, 10 active Double sinks give 20, and 30 with a pod on.
		int tmpcooling = mf.vrs_mechs.get(m_id).getHeatsinks_active();
		if (mf.vrs_mechs.get(m_id).getMech().get_heatsink_type().contains("Double") || mf.vrs_mechs.get(m_id).getMech().get_heatsink_type().contains("Laser")) tmpcooling *= 2;
		for (VRS_Mech.Equipment_Used eq : mf.vrs_mechs.get(m_id).c_coolantpod) if (eq.status == 1) {
		tmpcooling += mf.vrs_mechs.get(m_id).getHeatsinks_active(); break; }
		//Use the stored heat level from battle mode 5 on
		int storedheatlevel = 0;
		int generatedheat = 0;
		// Both branches take the same generated heat; only the starting level differs. From battle
		// mode 5 on it is the stored heat level. The suggested level is start + generated -
		// cooling, floored at 0. For example, 12 + 15 - 20 = 7, so boxes 0..7 show the suggested
		// marker.
		if (mf.vrs_battle.getBattlemode() >= 5) {
		storedheatlevel = mf.vrs_mechs.get(m_id).getStoredheatlevel();
		generatedheat = mf.vrs_mechs.get(m_id).getHeatgenerated();
		}
		else {
			storedheatlevel = mf.vrs_mechs.get(m_id).getHeatlevel();
			generatedheat = mf.vrs_mechs.get(m_id).getHeatgenerated();
		}
		int suggestedheatlevel = storedheatlevel + generatedheat - tmpcooling;
		if (suggestedheatlevel < 0) suggestedheatlevel = 0;
		// Boxes run from 0 to edpoint inclusive: 31 on the normal scale and 51 on the extended
		// one. Rows hold 0-10 (11 boxes), 11-20, 21-30, and on the extended scale 31-40 and 41-50.
		for (int i = 0; i <= edpoint; i++)
		{
			LinearLayout linearbox = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.vrs_heatbox, null);
			((TextView)linearbox.findViewById(R.id.heatmarker)).setText(Integer.toString(i));
			// With Triple-strength myomer, box 9 is marked in bold dark red.
			if (mf.vrs_mechs.get(m_id).mech.getMyomertype().contains("Triple") && i == 9) {
				((TextView)linearbox.findViewById(R.id.heatmarker)).setTextColor(0xFF800000);
				((TextView)linearbox.findViewById(R.id.heatmarker)).setTypeface(null, Typeface.BOLD);
			} 
			else {
				((TextView)linearbox.findViewById(R.id.heatmarker)).setTextColor(0xFF000000);
				((TextView)linearbox.findViewById(R.id.heatmarker)).setTypeface(null, Typeface.NORMAL);
			}
			int color;
			linearbox.setTag(i);
			// This is the fill colour for boxes up to the current heat. Up to ratio 0.5, red rises
			// from 0 to 255 with green at 255. Above that, red stays at 255 and green falls to 0.
			// With edpoint 30: i=6 gives ratio .2 and red 102, i=15 gives yellow, and i=30 gives
			// pure red. Boxes above the current heat are grey.
			double ratio = i / (double)edpoint;
			if (mf.vrs_mechs.get(m_id).getHeatlevel() >= i)
			{
			int transparency = 200;
			int green = 255; if (ratio > .5) green = (int)((2.0 - ratio * 2.0) * 255.0);
			int red = 255; if (ratio > .5) red = 255; else red = (int)((ratio * 255.0) * 2.0);
			int blue = 0;
			color = Color.argb(transparency, red, green, blue);
			}
			else
			color = HEAT_SLOT;
			if (suggestedheatlevel >= i) linearbox.findViewById(R.id.heatmarker_suggested).setVisibility(View.VISIBLE);
			else linearbox.findViewById(R.id.heatmarker_suggested).setVisibility(View.GONE);
			((GradientDrawable)linearbox.findViewById(R.id.heatbox).getBackground()).setColor(color); 
			((GradientDrawable)linearbox.findViewById(R.id.heatbox).getBackground()).setStroke(1,MechCommon.darker(color, .6f));
			linearbox.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
				try {
					AddUndo();
					//Set the heat level
					int tmphit = Integer.parseInt(v.getTag().toString());
					mf.vrs_mechs.get(m_id).setHeatlevel(tmphit);
					// Setting heat at or above the shutdown point (30, or 50 on the extended
					// scale) forces a shutdown. A lower value never starts the engine again here.
					if (tmphit >= 30 && !mf.extendedheatscale) mf.vrs_mechs.get(m_id).setShutdown(true);
					if (tmphit >= 50 && mf.extendedheatscale) mf.vrs_mechs.get(m_id).setShutdown(true);
					mf.vrs_mechs.get(m_id).RefreshEquipmentState();
					RefreshDetail();
					//Append Log
					AppendBattlelog("Heat level changed to " + tmphit, 9);
				} catch (Exception e) {return;}
			}});
			if (i <= 10) ((LinearLayout)myrootview.findViewById(R.id.heatrow1)).addView(linearbox);
			if (i > 10 && i <= 20) ((LinearLayout)myrootview.findViewById(R.id.heatrow2)).addView(linearbox);
			if (i > 20 && i <= 30) ((LinearLayout)myrootview.findViewById(R.id.heatrow3)).addView(linearbox);
			if (lateredpoint)
			{
			if (i > 30 && i <= 40) row1.addView(linearbox);
			if (i > 40 && i <= 50) row2.addView(linearbox);
			}
		}
		((TextView)myrootview.findViewById(R.id.predicted_heateffect_label)).setOnClickListener(new View.OnClickListener(){ @Override
		public void onClick(View v) { mf.OpenTextDialog("Heat Calculation", mf.vrs_mechs.get(m_id).CalculatePredictedHeat(mf.vrs_battle.getBattlemode())); 
		}}); 
		((TextView)myrootview.findViewById(R.id.predicted_heateffect)).setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v) { mf.OpenTextDialog("Heat Calculation", mf.vrs_mechs.get(m_id).
					CalculatePredictedHeat(mf.vrs_battle.getBattlemode())); }}); 
		//Coolant Pod
		if (mf.vrs_mechs.get(m_id).c_coolantpod.size() > 0) {
			myrootview.findViewById(R.id.coolantpod_row).setVisibility(View.VISIBLE);
			int i = 0; for (VRS_Mech.Equipment_Used eq : mf.vrs_mechs.get(m_id).c_coolantpod) {
				LinearLayout tmplayout = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.vrs_heatbox, null);
				((TextView)tmplayout.findViewById(R.id.heatmarker)).setText(
						mf.vrs_mechs.get(m_id).mech.distroeqs.get(eq.distroeqs_index).locstr);
				tmplayout.setTag(i); i++;
				SetEquipmentColor (((LinearLayout)tmplayout.findViewById(R.id.heatbox)), eq.status);
				if (!eq.destroyed) tmplayout.findViewById(R.id.heatmarker_suggested).setVisibility(View.GONE);
				else tmplayout.findViewById(R.id.heatmarker_suggested).setVisibility(View.VISIBLE);
				//When clicking on a Coolant Pod
				tmplayout.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
					try {
						// Coolant pods can be toggled only in battle mode 5. A pod with status 2
						// or more, or a destroyed one, is ignored. A pod is refused while a
						// different pod has status 1, so at most one is on at a time; its status
						// flips between 0 and 1.
						if (mf.vrs_battle.getBattlemode() == 5) {
							int equipmentid = Integer.parseInt(v.getTag().toString());
							//Can only toggle on non-damaged or non-on eqs
							if (mf.vrs_mechs.get(m_id).c_coolantpod.get(equipmentid).status >= 2) return;
							if (mf.vrs_mechs.get(m_id).c_coolantpod.get(equipmentid).destroyed) return;
							//only one coolant pod can be used
							boolean singlecoolantpodallowed = true; int i = 0;
							for (VRS_Mech.Equipment_Used eqtmp : mf.vrs_mechs.get(m_id).c_coolantpod) {
								if (eqtmp.status == 1) if (equipmentid != i) singlecoolantpodallowed = false;
								i++;
							}
							if (!singlecoolantpodallowed) { MFCommon.NotifyUser("Only one coolant pod can be used in a round", getActivity()); return; }
							AddUndo();
							//Toggle Coolant pod status
							mf.vrs_mechs.get(m_id).c_coolantpod.get(equipmentid).status = 
									(mf.vrs_mechs.get(m_id).c_coolantpod.get(equipmentid).status == 0)?1:0;
							//Perform heat management
							mf.vrs_mechs.get(m_id).CalculateGeneratedHeat();
							RefreshHeatLevel();
							RefreshCoolantPods();
							PrintSummaries();
							//Append Log
							AppendBattlelog("Coolant pod nr" + equipmentid + " set to " + ((mf.vrs_mechs.get(m_id).c_coolantpod.get(equipmentid).status == 1) ? "ON" : "OFF"), 9);
						}
					} catch (Exception e) {return;}
				}});
				tmplayout.setOnLongClickListener(new View.OnLongClickListener() { @Override public boolean onLongClick(View v) {
		            //Open the equipment description
					try { OpenEquipmentDescription(VRSCommon.COOLANT_POD_ID);
					}catch (Exception e) { 
						// The log line is written only when mf.mfc.user_ttl is 99; the user notice
						// is always shown.
						if (mf.mfc.user_ttl == 99) MFCommon.writeLog("Error", "OpenEquipmentDescription failed");
						MFCommon.NotifyUser("Rules not available", getActivity());
					}
					return false; 
		}});
	
				((LinearLayout)myrootview.findViewById(R.id.coolantpods)).addView(tmplayout);
			}
		}
		else myrootview.findViewById(R.id.coolantpod_row).setVisibility(View.GONE);
		//Set the ARMOR/INTERNAL display
		((TextView)myrootview.findViewById(R.id.armor_type)).setText(
			mf.vrs_mechs.get(m_id).getMech().get_armor_tonnage() + "tons (" +
			mf.vrs_mechs.get(m_id).getMech().get_armor_points() + " points) of " +
			mf.vrs_mechs.get(m_id).getMech().get_armor_type() + " armor");
		((TextView)myrootview.findViewById(R.id.armor_type)).setOnClickListener(new View.OnClickListener() { public void onClick(View arg0) {
		OpenDescription(VRSCommon.getArmorCodeToArmorType(mf.vrs_mechs.get(m_id).getMech().get_armor_type())); }});
		((TextView)myrootview.findViewById(R.id.internaltype)).setText(
				mf.vrs_mechs.get(m_id).getMech().get_internalmass() + "tons (" +
				mf.vrs_mechs.get(m_id).getMech().get_internalpoints() + " points) of " +
				mf.vrs_mechs.get(m_id).getMech().get_internaltype() + " internal");
		((TextView)myrootview.findViewById(R.id.internaltype)).setOnClickListener(new View.OnClickListener() { public void onClick(View arg0) {
			OpenDescription(VRSCommon.getInternalCodeToInternalType(mf.vrs_mechs.get(m_id).getMech().get_internaltype())); }});
		//Set the primary weapons table
		RefreshWeaponTable(true);
		//Set the physical weapons table
		RefreshPhysWeaponTable(true);
		//Set the Ammo table
		RefreshAmmoTable(true);
		//Set the Equipment Table
		RefreshFlexEqTable(true);
		//Set the Engine hit display
		RefreshEngineHits(true);
		//Set the Gyro hit display
		RefreshGyroHits(true);
		//Set the ARMOR/CRIT sheet
		GenerateCritAndArmorSheet();
		//Set the console summary
		PrintSummaries();
		// This is reached only when setup runs to the end. The early return above leaves fetchdata
		// unchanged.
		fetchdata = true;
		//Close the unit
		myrootview.findViewById(R.id.closebutton).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			RegisterTapDamage(-1, true, false);
			mf.CloseUnit(m_id); }});
		//Movement Button
		myrootview.findViewById(R.id.button_movement).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
			((ScrollView)myrootview.findViewById(R.id.mechdetailscroll)).smoothScrollTo(0, 0);
		}});
		//Weapons Button
		myrootview.findViewById(R.id.button_weapons).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
			// When a section reports Y of 0, the combined section is used instead, if the layout
			// has one.
			int height = (int)myrootview.findViewById(R.id.section_weapons).getY();
			if (height == 0 && myrootview.findViewById(R.id.section_weaponsammo) != null) height = (int)myrootview.findViewById(R.id.section_weaponsammo).getY();
			((ScrollView)myrootview.findViewById(R.id.mechdetailscroll)).smoothScrollTo(0, height);
		}});
		//Ammo Button
		myrootview.findViewById(R.id.button_ammo).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
			int height = (int)myrootview.findViewById(R.id.section_ammo).getY();
			if (height == 0 && myrootview.findViewById(R.id.section_weaponsammo) != null) height = (int)myrootview.findViewById(R.id.section_weaponsammo).getY();
			// If the ammo position is still under 10, it falls back to the equipment section and
			// then to physical weapons.
			if (height < 10) {height = (int)myrootview.findViewById(R.id.section_flexequipments).getY();
			if (height < 10) height = (int)myrootview.findViewById(R.id.section_physweapons).getY();}
			((ScrollView)myrootview.findViewById(R.id.mechdetailscroll)).smoothScrollTo(0, height);
		}});
		//Heat Button
		myrootview.findViewById(R.id.button_heat).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
			int height = (int)myrootview.findViewById(R.id.section_heat).getY();
			if (height == 0 && myrootview.findViewById(R.id.section_heatphys) != null) height = (int)myrootview.findViewById(R.id.section_heatphys).getY();
			((ScrollView)myrootview.findViewById(R.id.mechdetailscroll)).smoothScrollTo(0, height);
		}});
		//Armor Button
		myrootview.findViewById(R.id.button_armor).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
			int height = (int)myrootview.findViewById(R.id.section_armor).getY();
			if (height == 0 && myrootview.findViewById(R.id.section_armorinternal) != null) height = (int)myrootview.findViewById(R.id.section_armorinternal).getY();
			((ScrollView)myrootview.findViewById(R.id.mechdetailscroll)).smoothScrollTo(0, height);
		}});
		//Internal Button
		myrootview.findViewById(R.id.button_internal).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
			int height = (int)myrootview.findViewById(R.id.section_internal).getY();
			if (height == 0 && myrootview.findViewById(R.id.section_armorinternal) != null) height = (int)myrootview.findViewById(R.id.section_armorinternal).getY();
			((ScrollView)myrootview.findViewById(R.id.mechdetailscroll)).smoothScrollTo(0, height);
		}});
		//Critical Button
		myrootview.findViewById(R.id.button_critical).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
			int height = (int)myrootview.findViewById(R.id.section_critical).getY();
			((ScrollView)myrootview.findViewById(R.id.mechdetailscroll)).smoothScrollTo(0, height);
		}});
		AddRemarks();
	}

    public void RefreshWalkedHexes() {
        // The list object is kept and cleared, not replaced. The spinner's adapter is only
        // notified below, never rebuilt.
        if (walked_hexes == null) walked_hexes  = new ArrayList<String>(); else walked_hexes.clear();
        try{
            int k = mf.vrs_mechs.get(m_id).c_maxmovement;
            switch (mf.vrs_mechs.get(m_id).getMovement_type())    {
                // Type 0 resets the walked count to 0 and offers only "0". Any type outside 0 to 3
                // keeps c_maxmovement from above.
                case 0:
                    mf.vrs_mechs.get(m_id).setWalked_hexes(0);
                    k = 0;
                    break;
                case 1:
                    k = mf.vrs_mechs.get(m_id).c_Num_walking;
                    break;
                case 2:
                    k = mf.vrs_mechs.get(m_id).c_Num_running;
                    break;
                case 3:
                    k = mf.vrs_mechs.get(m_id).c_Num_jumping;
                    break;
            }
            SetMovementColor();
            if (mf.vrs_mechs.get(m_id).conversion && mf.vrs_mechs.get(m_id).getMech().get_config().contains("QuadVee")) {
                // When conversion is set on a QuadVee, the conversion cost comes out of the
                // available MP and is clamped at 0. For example, 4 running MP with a cost of 2
                // leaves "0" to "2", and a cost of 5 leaves only "0".
                k = k - mf.vrs_mechs.get(m_id).getQuadVeeConversionCost();
                if (k < 0) k=0;
            }

            // Extended movement overrides every value above, including the stationary case and the
            // QuadVee deduction.
            if (mf.extendedmovement) k = MAX_HEXES_IN_EXTENDED_MODE;
            // The loop is inclusive, so the spinner offers 0 through k. For example, k = 5 gives
            // "0" to "5", and extended movement gives 31 entries, "0" to "30".
            for (int i=0; i < k+1; i++) {
                walked_hexes.add(Integer.toString(i));
            }
            ((BaseAdapter)((Spinner)(myrootview.findViewById(R.id.walked_hexes))).getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    public void RefreshMovement() {
        // Nothing is refreshed unless m_id points into the mech list.
        if ((mf.vrs_mechs != null) &&  (m_id < mf.vrs_mechs.size())) {
            mf.SetCustomSpinner((Spinner) (myrootview.findViewById(R.id.initiative)), mf.vrs_mechs.get(m_id).getInitiativeStr());

            ((TextView) (myrootview.findViewById(R.id.walking))).setText(mf.vrs_mechs.get(m_id).c_walking);
            // Mechs that cannot run show "-" in place of a running value.
            if (mf.vrs_mechs.get(m_id).canRun()) {
                ((TextView) (myrootview.findViewById(R.id.running))).setText(mf.vrs_mechs.get(m_id).c_running);
            } else {
                ((TextView) (myrootview.findViewById(R.id.running))).setText("-");
            }
            // The jumping row is shown only when the base mech has jump MP.
            if (mf.vrs_mechs.get(m_id).getMech().getNum_jumping() > 0) {
                ((TextView) (myrootview.findViewById(R.id.jumping))).setText(mf.vrs_mechs.get(m_id).c_jumping);
                myrootview.findViewById(R.id.jumping_box).setVisibility(View.VISIBLE);
            } else {
                myrootview.findViewById(R.id.jumping_box).setVisibility(View.GONE);
            }
            SetMovementColor();
            mf.SetCustomSpinner((myrootview.findViewById(R.id.walked_hexes)), Integer.toString(mf.vrs_mechs.get(m_id).getWalked_hexes())    );
            ((CheckBox) (myrootview.findViewById(R.id.prone))).setChecked(mf.vrs_mechs.get(m_id).prone);
            ((CheckBox) (myrootview.findViewById(R.id.shutdown))).setChecked(mf.vrs_mechs.get(m_id).shutdown);
            boolean b = mf.vrs_mechs.get(m_id).isSupercharger_active();
            String MASC_text = (b ? "ON" : "OFF");
            // The modifier index is capped at 5, so any counter above 5 uses the last table entry.
            // A counter of 0 shows only ON or OFF.
            if (mf.vrs_mechs.get(m_id).getSupercharger_on() > 0) MASC_text = MASC_text +" ("+ VRSCommon.MASC_MODIFIER[mf.vrs_mechs.get(m_id).getSupercharger_on() > 5 ? 5 : mf.vrs_mechs.get(m_id).getSupercharger_on()] +")";
            ((TextView) (myrootview.findViewById(R.id.supercharger_on))).setText(MASC_text);
            b = mf.vrs_mechs.get(m_id).isMasc_active();
            MASC_text = (b ? "ON" : "OFF");
            if (mf.vrs_mechs.get(m_id).getMasc_on() > 0) MASC_text = MASC_text +" ("+ VRSCommon.MASC_MODIFIER[mf.vrs_mechs.get(m_id).getMasc_on() > 5 ? 5 : mf.vrs_mechs.get(m_id).getMasc_on()] +")";
            ((TextView) (myrootview.findViewById(R.id.masc_on))).setText(MASC_text);
            SetMASC_n_ChargerColor();

            // The conversion label and checkbox are only touched for QuadVee configurations.
            if (mf.vrs_mechs.get(m_id).getMech().get_config().contains("QuadVee")) {
                int cost = mf.vrs_mechs.get(m_id).getQuadVeeConversionCost();
                ((TextView) (myrootview.findViewById(R.id.conversionlabel))).setText("Conversion Mode (-" + Integer.toString(cost) + "MP to change)");
                ((CheckBox) (myrootview.findViewById(R.id.conversion))).setChecked(mf.vrs_mechs.get(m_id).isConversion());
            }
        }
    }

    public void RefreshPilotStats() {
        if (mf.vrs_mechs.size()>0) {
            ((TextView) (myrootview.findViewById(R.id.pilot))).setText(mf.vrs_mechs.get(m_id).getPilot());
            ((TextView) (myrootview.findViewById(R.id.gunnery))).setText(Integer.toString(mf.vrs_mechs.get(m_id).getGunnery()));
            ((TextView) (myrootview.findViewById(R.id.piloting))).setText(Integer.toString(mf.vrs_mechs.get(m_id).getPiloting()));
            String s1 = "-";
            // A zero modifier is shown as "-" and a positive one gets a "+" prefix. Negative
            // values already carry their own minus sign.
            if (mf.vrs_mechs.get(m_id).getGunnerymodifiers() != 0) s1 = Integer.toString(mf.vrs_mechs.get(m_id).getGunnerymodifiers());
            String s2 = "-";
            if (mf.vrs_mechs.get(m_id).getPilotingmodifiers() != 0) s2 = Integer.toString(mf.vrs_mechs.get(m_id).getPilotingmodifiers());
            if (mf.vrs_mechs.get(m_id).getGunnerymodifiers() > 0)  s1 = "+"+s1;
            if (mf.vrs_mechs.get(m_id).getPilotingmodifiers() > 0)  s2 = "+"+s2;
            ((TextView) (myrootview.findViewById(R.id.gunnery_modifier))).setText(s1);
            ((TextView) (myrootview.findViewById(R.id.piloting_modifier))).setText(s2);
            mf.SetCustomSpinner((myrootview.findViewById(R.id.walked_hexes)), Integer.toString(mf.vrs_mechs.get(m_id).getWalked_hexes())    );
            ((CheckBox) (myrootview.findViewById(R.id.conscious))).setChecked(mf.vrs_mechs.get(m_id).isConscious());
        }
    }

    public void RefreshPosition() {
        List<String> map_list = new ArrayList<String>();
        for (VRS_Battle_map m : mf.vrs_battle.getVrs_battle_maps()) {
            map_list.add(m.mapsheet_name);
        }

        int map_no = -1;
        String map = "";
        String col = "00";
        String row = "00";

        // position string: two digits each for map index, column and row
        try {
             // The position string holds two digits each for map index, column and row. For
             // example, "020715" means map 2, column "07", row "15". Anything shorter than 6
             // characters falls back to map 0 at "00"/"00".
             if (mf.vrs_mechs.get(m_id).getPosition_on_map().length()>=6) {
                 map_no = Integer.parseInt(mf.vrs_mechs.get(m_id).getPosition_on_map().substring(0, 2));
                 col = mf.vrs_mechs.get(m_id).getPosition_on_map().substring(2,4);
                 row = mf.vrs_mechs.get(m_id).getPosition_on_map().substring(4,6);
                 map = mf.vrs_battle.getVrs_battle_maps().get(map_no).mapsheet_name;
                 // validates that column and row are numeric
                 Integer.parseInt(col);
                 Integer.parseInt(row);
             } else {
                 map_no = 0;
                 col = "00";
                 row = "00";
             }
        } catch (Exception e) {
            // Any failure above, such as a non-numeric field or a map index past the end of the
            // list, sets map_no to -1. That hides all position controls, even though a map name
            // and "01"/"01" are filled in.
            if ((mf.vrs_battle.getVrs_battle_maps() != null) && (mf.vrs_battle.getVrs_battle_maps().size()>0)) {
                map = mf.vrs_battle.getVrs_battle_maps().get(0).mapsheet_name;
            }
            map_no = -1;
            col = "01";
            row = "01";
        }

        // With no maps in the battle there is nothing to select, so the position controls are
        // hidden.
        if (map_list.size() == 0) map_no=-1;

         if (map_no <= -1) {
             myrootview.findViewById(R.id.position_mapsheet_cell).setVisibility(View.GONE);
             myrootview.findViewById(R.id.position_hex_cell).setVisibility(View.GONE);
             myrootview.findViewById(R.id.position_facing_cell).setVisibility(View.GONE);
             myrootview.findViewById(R.id.position_mapsheet).setVisibility(View.GONE);
             myrootview.findViewById(R.id.position_hexrow).setVisibility(View.GONE);
             myrootview.findViewById(R.id.position_hexcolumn).setVisibility(View.GONE);
             myrootview.findViewById(R.id.position_facing).setVisibility(View.GONE);


         } else {
            myrootview.findViewById(R.id.position_mapsheet_cell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.position_hex_cell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.position_facing_cell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.position_mapsheet).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.position_hexrow).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.position_hexcolumn).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.position_facing).setVisibility(View.VISIBLE);


            // With state saving off, Android does not restore an old spinner selection over the
            // value just taken from the mech.
            myrootview.findViewById(R.id.position_mapsheet).setSaveEnabled(false);
            mf.SetCustomSpinner_w_SimpleDatasource((Spinner) (myrootview.findViewById(R.id.position_mapsheet)), map, map_list   );
            ((Spinner) (myrootview.findViewById(R.id.position_mapsheet))).setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            // These flags keep programmatic selection changes, during setup or
                            // while an undo is restored, from writing the position, adding undo
                            // entries or logging.
                            if (initialsetup) return;
                            if (onUndo) return;
                            int selected = adapterView.getSelectedItemPosition();
                            int prev = 0;
                            // If the stored position has no readable map index, prev stays 0.
                            // Selecting map 0 then does not rebuild the column and row lists.
                            try {prev = Integer.parseInt(mf.vrs_mechs.get(m_id).getPosition_on_map().substring(0, 2));} catch (Exception e) {}

                            if (prev != selected) {

                                if (cols!=null) {
                                    cols.clear();
                                } else {
                                    cols = new ArrayList<String>();
                                }
                                // Each list gets map_columns + 2 entries, from "00" up to
                                // map_columns + 1. For example, 15 columns gives "00" to "16".
                                // Rows below follow the same rule.
                                for (int i=0; i< mf.vrs_battle.getVrs_battle_maps().get(selected).map_columns+2;i++) {
                                    cols.add(String.format("%02d", i));
                                }
                                ((BaseAdapter)((Spinner)(myrootview.findViewById(R.id.position_hexcolumn))).getAdapter()).notifyDataSetChanged();

                                if (rows!=null) {
                                    rows.clear();
                                } else {
                                    rows = new ArrayList<String>();
                                }
                                for (int i=0; i< mf.vrs_battle.getVrs_battle_maps().get(selected).map_rows+2;i++) {
                                    rows.add(String.format("%02d", i));
                                }
                                ((BaseAdapter)((Spinner)(myrootview.findViewById(R.id.position_hexrow))).getAdapter()).notifyDataSetChanged();
                                // The undo entry is added before the new position is written. Each
                                // change therefore goes through AddUndo while the previous
                                // position is still stored.
                                AddUndo();
                                mf.vrs_mechs.get(m_id).setPosition_on_map(GetHexPosition());


                                AppendBattlelog("Mapsheet changed to " + adapterView.getSelectedItem().toString(),6);
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    }

            );
            cols = new ArrayList<String>();
            for (int i=0; i< mf.vrs_battle.getVrs_battle_maps().get(map_no).map_columns+2;i++) {
                cols.add(String.format("%02d", i));
            }
            myrootview.findViewById(R.id.position_hexcolumn).setSaveEnabled(false);
            mf.SetCustomSpinner_w_SimpleDatasource((Spinner) (myrootview.findViewById(R.id.position_hexcolumn)), col, cols   );

            ((Spinner) (myrootview.findViewById(R.id.position_hexcolumn))).setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            if (initialsetup) return;
                            if (onUndo) return;
                            // A change is recorded only when the composed position differs from
                            // the stored one. Reselecting the same value adds no undo entry and no
                            // log line.
                            if (!GetHexPosition().equals(mf.vrs_mechs.get(m_id).getPosition_on_map())) {
                                AddUndo();
                                mf.vrs_mechs.get(m_id).setPosition_on_map(GetHexPosition());
                                // substring(2) drops the map index, so the log shows only column
                                // and row, for example "#0715".
                                AppendBattlelog("Position changed to #" + GetHexPosition().substring(2), 6);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    }
            );
            rows = new ArrayList<String>();
            for (int i=0; i< mf.vrs_battle.getVrs_battle_maps().get(map_no).map_rows+2;i++) {
                rows.add(String.format("%02d", i));
            }
            myrootview.findViewById(R.id.position_hexrow).setSaveEnabled(false);
            mf.SetCustomSpinner_w_SimpleDatasource((Spinner) (myrootview.findViewById(R.id.position_hexrow)), row, rows    );
            ((Spinner) (myrootview.findViewById(R.id.position_hexrow))).setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            if (initialsetup) return;
                            if (onUndo) return;
                            if (!GetHexPosition().equals(mf.vrs_mechs.get(m_id).getPosition_on_map())) {
                                AddUndo();
                                mf.vrs_mechs.get(m_id).setPosition_on_map(GetHexPosition());
                                AppendBattlelog("Position changed to #" + GetHexPosition().substring(2), 6);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    }
            );

            // The facing icon is looked up by name, so facing values 0 to 5 need drawables
            // "vrs_facing0" to "vrs_facing5".
            int id =getResources().getIdentifier("vrs_facing"+Integer.toString(mf.vrs_mechs.get(m_id).getFacing_to()), "drawable",  mf.getPackageName());
            ((ImageView)(myrootview.findViewById(R.id.position_facing))).setImageResource(id);
            ((ImageView)(myrootview.findViewById(R.id.position_facing))).setOnClickListener(
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View v){
                            AddUndo();
                            int facing = mf.vrs_mechs.get(m_id).getFacing_to()+1;
                            // Facing cycles through 0 to 5, and 5 wraps back to 0.
                            if (facing>5) facing = 0;
                            mf.vrs_mechs.get(m_id).setFacing_to(facing);
                            int idid = getResources().getIdentifier("vrs_facing"+Integer.toString(mf.vrs_mechs.get(m_id).getFacing_to()), "drawable",  mf.getPackageName());
                            ((ImageView)(myrootview.findViewById(R.id.position_facing))).setImageResource(idid);
                            AppendBattlelog("Facing changed to "+VRSCommon.FACING[facing],6);
                        }
                    }

            );

        }

    }

    public void RefreshPilotHits() {
        int color = PILOT_HIT;
        for (int i=0;i < 6;i++) {
            // Hit boxes are found by tags 1 to 6. With 3 pilot hits, tags 1 to 3 turn red and 4 to
            // 6 stay grey. A missing tag is skipped.
            View v = (myrootview.findViewById(R.id.pilot_hits)).findViewWithTag(i+1);
            if (v!=null) {
                GradientDrawable gradientDrawable = (GradientDrawable) v.getBackground();
                color = PILOT_HIT_SLOT;
                if (mf.vrs_mechs.get(m_id).getPilot_hits() > i) {
                    color = PILOT_HIT;
                }

                gradientDrawable.setColor(color);
                gradientDrawable.setStroke(1, MechCommon.darker(color,0.6f));
            }

        }
    }

    public void RefreshHeatsinks_active() {
        List<String> hsactive = new ArrayList<String>();
        // The bound is inclusive, so the choices run from 0 to the full heat sink count. For
        // example, 10 sinks give 11 entries.
        for(int i=0;i<=mf.vrs_mechs.get(m_id).getC_heatsinks();i++) {
            hsactive.add(Integer.toString(i));
        }
        myrootview.findViewById(R.id.heatsinks_active).setSaveEnabled(false);
        mf.SetCustomSpinner_w_SimpleDatasource((myrootview.findViewById(R.id.heatsinks_active)), Integer.toString(mf.vrs_mechs.get(m_id).getHeatsinks_active()), hsactive);

    }

	/**
	 * Redraws the heat panel for mech m_id: heatsink label, current heat and its effects, the
	 * 0..30 or 0..50 heat rows, and either the predicted heat or the heat breakdown, depending on
	 * battle mode.
	 */
	public void RefreshHeatLevel() {
		if (mf.vrs_mechs == null || mf.vrs_mechs.size() < m_id)
			return;
		String heatsinkbase = mf.vrs_mechs.get(m_id).getMech().get_heatsink_type();
		// Drops any bracketed suffix for the label, so "Double [x]" shows as "Double".
		if (heatsinkbase.indexOf("[") > - 1)
			heatsinkbase = heatsinkbase.substring(0,heatsinkbase.indexOf("[")).trim();
		((TextView) myrootview.findViewById(R.id.heatsinks))
				.setText(mf.vrs_mechs.get(m_id).getC_heatsinks()
						+ ((mf.vrs_mechs.get(m_id).getMech().get_heatsink_type().contains("Double")
						|| mf.vrs_mechs.get(m_id).getMech().get_heatsink_type().contains("Laser")) ? ("["+(mf.vrs_mechs.get(m_id).getC_heatsinks()*2)+"]") : "")
						+ " "+heatsinkbase);
		//3. Mark if active
		RefreshHeatsinks_active();
		// Generated heat
		mf.vrs_mechs.get(m_id).CalculateGeneratedHeat();
		((TextView) myrootview.findViewById(R.id.heat)).setText(Integer.toString(mf.vrs_mechs.get(m_id).getHeatlevel()));
		((TextView) myrootview.findViewById(R.id.heateffect))
				.setText(VRSCommon.getHeatEffects(mf.vrs_mechs.get(m_id).getHeatlevel(),
						mf.vrs_mechs.get(m_id).mech, mf.extendedheatscale));

		//5. Predicted heat strings
		int active_hs=(((mf.vrs_mechs.get(m_id).getMech().get_heatsink_type().contains("Double"))||(mf.vrs_mechs.get(m_id).getMech().get_heatsink_type().contains("Laser"))))?(mf.vrs_mechs.get(m_id).getHeatsinks_active()*2):mf.vrs_mechs.get(m_id).getHeatsinks_active();
		String[] active = mf.vrs_mechs.get(m_id).RadicalHeatsinkStatus();
		boolean active_radicalblocked = active[0].equals("Y")?true:false;
		boolean active_radicalsinks = active[1].equals("Y")?true:false;
		boolean active_coolantpod = false;
		// An activated coolant pod (status 1) or active radical heatsinks add
		// the active heatsink count once more.
		for (VRS_Mech.Equipment_Used eq : mf.vrs_mechs.get(m_id).c_coolantpod) {
			if (eq.status == 1) {
				active_coolantpod = true;
				break;
			}
		}
		// Pod and radical sinks do not stack: either one, or both, adds the active count once.
		// Example: 5 active double sinks give 10, and with a pod 15.
		if (active_coolantpod || active_radicalsinks) {
			active_hs += mf.vrs_mechs.get(m_id).getHeatsinks_active();
		}
		// Prediction is heat plus generated heat minus dissipation. Battle modes 5 and above start
		// from the stored heat level instead of the current one. Example: heat 4, generated 12,
		// active_hs 10 gives 6.
		int basefreeheat = mf.vrs_battle.getBattlemode() >= 5
				? mf.vrs_mechs.get(m_id).getStoredheatlevel()+mf.vrs_mechs.get(m_id).getHeatgenerated()-active_hs
				: mf.vrs_mechs.get(m_id).getHeatlevel()+mf.vrs_mechs.get(m_id).getHeatgenerated()-active_hs;
		// Negative results are clamped to 0, so excess cooling never predicts below zero.
		int predictedheatlevel = basefreeheat < 0 ? 0 : basefreeheat;
		// Upper end of the heat scale. The loop is inclusive, so rows 0..30 or 0..50 are visited.
		// A row found by integer tag may be missing and is then skipped.
		int l = mf.extendedheatscale ? 50 : 30;
		for (int i = 0; i <= l; i++) {
			View v = myrootview.findViewById(R.id.heatrows).findViewWithTag(i);
			if (v != null) {
				// Refresh heat rows: colored up to the actual heat level, marked up to the predicted level.
				double hi = ((double) i) / (mf.extendedheatscale ? 50.0 : 30.0);
				// Rows above the current heat level keep this grey.
				int backcolor = HEAT_SLOT;
				GradientDrawable gd = (GradientDrawable) v.findViewById(R.id.heatbox).getBackground();
				if (mf.vrs_mechs.get(m_id).getHeatlevel() >= i) {
					// Ramp from green through yellow to red. On the 30 scale, i=0 gives (0,255,0),
					// i=6 gives hi 0.2 and (102,255,0), i=15 gives yellow (255,255,0), and i=30
					// gives red (255,0,0).
					double rr = (hi > 0.5) ? 255.0 : 255.0*hi*2.0;
					double gr = (hi > 0.5) ? (255.0*(2.0-(hi*2.0))) : 255.0;
					backcolor = Color.argb(200,(int)rr,(int)gr,0);
				}
				if (predictedheatlevel >= i)
					v.findViewById(R.id.heatmarker_suggested).setVisibility(View.VISIBLE);
				else
					v.findViewById(R.id.heatmarker_suggested).setVisibility(View.GONE);

				gd.setColor(backcolor);
				// The border is always a darker shade of the fill, so it is set after the fill
				// colour is decided.
				gd.setStroke(1,MechCommon.darker(backcolor,0.6f));
			}
		}

		// Mode exactly 5 shows the breakdown and hides the prediction. Modes below 5 show the
		// prediction. Modes above 5 hide both.
		if (mf.vrs_battle.getBattlemode() == 5) {
			myrootview.findViewById(R.id.predicted_heateffect_label).setVisibility(View.GONE);
			myrootview.findViewById(R.id.predicted_heateffect).setVisibility(View.GONE);

			myrootview.findViewById(R.id.heat_breakdown_label).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.heat_breakdown).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.heat_breakdown_label).setVisibility(View.VISIBLE);
			// Called again for its returned text. The "<br/>" separators are turned into newlines
			// because a plain TextView shows them literally.
			String breakdown = mf.vrs_mechs.get(m_id).CalculateGeneratedHeat();
			breakdown = breakdown.replace("<br/>", "\n");
			((TextView) myrootview.findViewById(R.id.heat_breakdown)).setText(breakdown);
		}
		else {
			if (mf.vrs_battle.getBattlemode() < 5) {
				myrootview.findViewById(R.id.predicted_heateffect_label).setVisibility(View.VISIBLE);
				myrootview.findViewById(R.id.predicted_heateffect).setVisibility(View.VISIBLE);
				((TextView) myrootview.findViewById(R.id.predicted_heateffect)).setText("Predicted Heat Level:" +
						Integer.toString(predictedheatlevel) + ".\n" +
						VRSCommon.getHeatEffects(predictedheatlevel,mf.vrs_mechs.get(m_id).mech, mf.extendedheatscale));
			}
			else {
				myrootview.findViewById(R.id.predicted_heateffect_label).setVisibility(View.GONE);
				myrootview.findViewById(R.id.predicted_heateffect).setVisibility(View.GONE);
			}
			myrootview.findViewById(R.id.heat_breakdown_label).setVisibility(View.GONE);
			myrootview.findViewById(R.id.heat_breakdown).setVisibility(View.GONE);
		}
	}

	/**
	 * Assumes the pod container holds one child per pod, tagged 0..n-1 in the same order as
	 * c_coolantpod. A destroyed pod additionally shows the marker.
	 */
	public void RefreshCoolantPods() {
		if (mf.vrs_mechs != null && mf.vrs_mechs.size() > 0 && mf.vrs_mechs.get(m_id).c_coolantpod.size() > 0) {
			myrootview.findViewById(R.id.coolantpod_row).setVisibility(View.VISIBLE);
			LinearLayout pods = (LinearLayout)myrootview.findViewById(R.id.coolantpods);
			int i=0;
			for (VRS_Mech.Equipment_Used eq : mf.vrs_mechs.get(m_id).c_coolantpod) {
				LinearLayout hp = (LinearLayout) pods.findViewWithTag(i);
				LinearLayout pointer_for_ability = (LinearLayout)hp.findViewById(R.id.heatbox);
				SetEquipmentColor(pointer_for_ability,eq.status);
				if (eq.destroyed)
					hp.findViewById(R.id.heatmarker_suggested).setVisibility(View.VISIBLE);
				else
					hp.findViewById(R.id.heatmarker_suggested).setVisibility(View.GONE);
				i++;
			}
		} else {
			myrootview.findViewById(R.id.coolantpod_row).setVisibility(View.GONE);
		}
	}

	/**
	 * With reset, builds three fresh boxes tagged 0..2. Without it, reuses the boxes found by tag,
	 * so a reset call must have run first. Boxes with index below the hit count are dark and
	 * marked. Example: 2 hits make boxes 0 and 1 dark and leave box 2 light grey.
	 */
	public void RefreshEngineHits(boolean reset) {
		LinearLayout enginehits = (LinearLayout)myrootview.findViewById(R.id.enginehits);
		if (reset)
			enginehits.removeAllViews();
		LinearLayout eb;
		for (int i=0;i< 3;i++) {
			if (reset) {
				eb = (LinearLayout)View.inflate(getActivity(),R.layout.vrs_enginehitsbox,null);
				eb.setTag(i);
				((TextView)eb.findViewById(R.id.enginehitsmarker)).setText(" ");
			}
			else {
				eb = (LinearLayout)enginehits.findViewWithTag(i);
			}
			if (i < mf.vrs_mechs.get(m_id).getEnginehits()) {
				GradientDrawable gd = (GradientDrawable)eb.findViewById(R.id.enginehitsbox).getBackground();
				gd.setColor(ENGINEHIT);
				gd.setStroke(1,Color.BLACK);
				eb.findViewById(R.id.heatmarker_suggested).setVisibility(View.VISIBLE);
			}
			else {
				GradientDrawable gd = (GradientDrawable)eb.findViewById(R.id.enginehitsbox).getBackground();
				gd.setColor(Color.LTGRAY);
				gd.setStroke(1,0xFF404040);
				eb.findViewById(R.id.heatmarker_suggested).setVisibility(View.GONE);
			}
			if (reset)
				enginehits.addView(eb);
		}
	}

	/**
	 * Same scheme as the engine hits, with two boxes tagged 0..1.
	 */
	public void RefreshGyroHits(boolean reset) {
		LinearLayout gyrohits = (LinearLayout)myrootview.findViewById(R.id.gyrohits);
		if (reset)
			gyrohits.removeAllViews();
		LinearLayout eb;
		for (int i=0;i< 2;i++) {
			if (reset) {
				eb = (LinearLayout)View.inflate(getActivity(),R.layout.vrs_enginehitsbox,null);
				eb.setTag(i);
				((TextView)eb.findViewById(R.id.enginehitsmarker)).setText(" ");
			}
			else {
				eb = (LinearLayout)gyrohits.findViewWithTag(i);
			}
			if (i < mf.vrs_mechs.get(m_id).getGyrohits()) {
				GradientDrawable gd = (GradientDrawable)eb.findViewById(R.id.enginehitsbox).getBackground();
				gd.setColor(0xFF404040);
				gd.setStroke(1,Color.BLACK);
				eb.findViewById(R.id.heatmarker_suggested).setVisibility(View.VISIBLE);
			}
			else {
				GradientDrawable gd = (GradientDrawable)eb.findViewById(R.id.enginehitsbox).getBackground();
				gd.setColor(Color.LTGRAY);
				gd.setStroke(1,0xFF404040);
				eb.findViewById(R.id.heatmarker_suggested).setVisibility(View.GONE);
			}
			if (reset)
				gyrohits.addView(eb);
		}
	}

	/**
	 * Regenerates the critical sheet, then rebuilds the crit, armor and internal panels. Selection
	 * and relocation state is cleared because the slots it referred to are rebuilt.
	 */
	public void GenerateCritAndArmorSheet() {
		if (mf.vrs_mechs.get(m_id).getMech() != null) {
			mf.vrs_mechs.get(m_id).getMech().GenerateCriticalSheet();
			// -1 means no equipment is selected.
			distro_eq_selected = -1;
			selectionmode = false;
			distro_reloc_mode = false;
			// Quad mechs reuse the arm and leg panels for fore and rear legs, so only the labels
			// change.
			if (mf.vrs_mechs.get(m_id).getMech().get_config().contains("Quad")) {
				((TextView)myrootview.findViewById(R.id.critsheet_la_label)).setText("LEFT FORWARD LEG");
				((TextView)myrootview.findViewById(R.id.critsheet_ll_label)).setText("LEFT REAR LEG");
				((TextView)myrootview.findViewById(R.id.critsheet_ra_label)).setText("RIGHT FORWARD LEG");
				((TextView)myrootview.findViewById(R.id.critsheet_rl_label)).setText("RIGHT REAR LEG");
			}
			else {
				((TextView)myrootview.findViewById(R.id.critsheet_la_label)).setText("LEFT ARM");
				((TextView)myrootview.findViewById(R.id.critsheet_ll_label)).setText("LEFT LEG");
				((TextView)myrootview.findViewById(R.id.critsheet_ra_label)).setText("RIGHT ARM");
				((TextView)myrootview.findViewById(R.id.critsheet_rl_label)).setText("RIGHT LEG");
			}
			// Location indices 0..7 are head, left torso, right torso, center torso, right arm,
			// left arm, left leg and right leg. Slot counts are 6, 12, 12, 12, the arm size twice,
			// then 6 and 6. The armor and internal boxes use the same indices.
			FillLocation(0,(LinearLayout)myrootview.findViewById(R.id.critsheet_hd),6);
			FillLocation(1,(LinearLayout)myrootview.findViewById(R.id.critsheet_lt),12);
			FillLocation(2,(LinearLayout)myrootview.findViewById(R.id.critsheet_rt),12);
			FillLocation(3,(LinearLayout)myrootview.findViewById(R.id.critsheet_ct),12);
			FillLocation(4,(LinearLayout)myrootview.findViewById(R.id.critsheet_ra),mf.vrs_mechs.get(m_id).getMech().getArmcritsize());
			FillLocation(5,(LinearLayout)myrootview.findViewById(R.id.critsheet_la),mf.vrs_mechs.get(m_id).getMech().getArmcritsize());
			FillLocation(6,(LinearLayout)myrootview.findViewById(R.id.critsheet_ll),6);
			FillLocation(7,(LinearLayout)myrootview.findViewById(R.id.critsheet_rl),6);
			if (mf.vrs_mechs.get(m_id).getMech().get_config().contains("Quad")) {
				LinearLayout leftcolumn = (LinearLayout) myrootview.findViewById(R.id.armorsheet_leftcolumn);
				// Each column is emptied before boxes are added, so repeated calls do not stack
				// duplicate boxes.
				leftcolumn.removeAllViews();
				AddArmorBox(5, "la", "Fore Left Leg", mf.vrs_mechs.get(m_id).getC_ala(), mf.vrs_mechs.get(m_id).getMech().get_ala(), leftcolumn, false);
				AddArmorBox(1, "lt", "left torso", mf.vrs_mechs.get(m_id).getC_alt(), mf.vrs_mechs.get(m_id).getMech().get_alt(), leftcolumn, false);
				// Rear torso armor shares the location index of its front box and is flagged by
				// the last argument.
				AddArmorBox(1, "ltb", "left torso back", mf.vrs_mechs.get(m_id).getC_altb(), mf.vrs_mechs.get(m_id).getMech().get_altb(), leftcolumn, true);
				AddArmorBox(6, "ll", "Back left leg", mf.vrs_mechs.get(m_id).getC_alleg(), mf.vrs_mechs.get(m_id).getMech().get_alleg(), leftcolumn, false);
				LinearLayout centercolumn = (LinearLayout) myrootview.findViewById(R.id.armorsheet_centercolumn);
				centercolumn.removeAllViews();
				AddArmorBox(0, "hd", "Head", mf.vrs_mechs.get(m_id).getC_ahead(), mf.vrs_mechs.get(m_id).getMech().get_ahead(), centercolumn, false);
				AddArmorBox(3, "ct", "center torso", mf.vrs_mechs.get(m_id).getC_act(), mf.vrs_mechs.get(m_id).getMech().get_act(), centercolumn, false);
				AddArmorBox(3, "ctb", "center torso back", mf.vrs_mechs.get(m_id).getC_actb(), mf.vrs_mechs.get(m_id).getMech().get_actb(), centercolumn, true);
				LinearLayout rightcolumn = (LinearLayout) myrootview.findViewById(R.id.armorsheet_rightcolumn);
				rightcolumn.removeAllViews();
				AddArmorBox(4, "ra", "fore right leg", mf.vrs_mechs.get(m_id).getC_ara(), mf.vrs_mechs.get(m_id).getMech().get_ara(), rightcolumn,false);
				AddArmorBox(2, "rt", "right torso", mf.vrs_mechs.get(m_id).getC_art(), mf.vrs_mechs.get(m_id).getMech().get_art(), rightcolumn, false);
				AddArmorBox(2, "rtb", "right torso back", mf.vrs_mechs.get(m_id).getC_artb(), mf.vrs_mechs.get(m_id).getMech().get_artb(), rightcolumn, true);
				AddArmorBox(7, "rl", "back right leg", mf.vrs_mechs.get(m_id).getC_arl(), mf.vrs_mechs.get(m_id).getMech().get_arl(), rightcolumn, false);

			}
			else {
				// Any exception here is only printed, and the boxes after the failing call in this
				// branch are not added.
				try {
					LinearLayout leftcolumn = (LinearLayout) myrootview.findViewById(R.id.armorsheet_leftcolumn);
					leftcolumn.removeAllViews();
					AddArmorBox(5, "la", "left arm", mf.vrs_mechs.get(m_id).getC_ala(), mf.vrs_mechs.get(m_id).getMech().get_ala(), leftcolumn, false);
					AddArmorBox(1, "lt", "left torso", mf.vrs_mechs.get(m_id).getC_alt(), mf.vrs_mechs.get(m_id).getMech().get_alt(), leftcolumn, false);
					AddArmorBox(1, "ltb", "left torso back", mf.vrs_mechs.get(m_id).getC_altb(), mf.vrs_mechs.get(m_id).getMech().get_altb(), leftcolumn, true);
					AddArmorBox(6, "ll", "left leg", mf.vrs_mechs.get(m_id).getC_alleg(), mf.vrs_mechs.get(m_id).getMech().get_alleg(), leftcolumn, false);
					LinearLayout centercolumn = (LinearLayout) myrootview.findViewById(R.id.armorsheet_centercolumn);
					centercolumn.removeAllViews();
					AddArmorBox(0, "hd", "Head", mf.vrs_mechs.get(m_id).getC_ahead(), mf.vrs_mechs.get(m_id).getMech().get_ahead(), centercolumn, false);
					AddArmorBox(3, "ct", "center torso", mf.vrs_mechs.get(m_id).getC_act(), mf.vrs_mechs.get(m_id).getMech().get_act(), centercolumn, false);
					AddArmorBox(3, "ctb", "center torso back", mf.vrs_mechs.get(m_id).getC_actb(), mf.vrs_mechs.get(m_id).getMech().get_actb(), centercolumn, true);
					LinearLayout rightcolumn = (LinearLayout) myrootview.findViewById(R.id.armorsheet_rightcolumn);
					rightcolumn.removeAllViews();
					AddArmorBox(4, "ra", "right arm", mf.vrs_mechs.get(m_id).getC_ara(), mf.vrs_mechs.get(m_id).getMech().get_ara(), rightcolumn, false);
					AddArmorBox(2, "rt", "right torso", mf.vrs_mechs.get(m_id).getC_art(), mf.vrs_mechs.get(m_id).getMech().get_art(), rightcolumn, false);
					AddArmorBox(2, "rtb", "right torso back", mf.vrs_mechs.get(m_id).getC_artb(), mf.vrs_mechs.get(m_id).getMech().get_artb(), rightcolumn, true);
					AddArmorBox(7, "rl", "right leg", mf.vrs_mechs.get(m_id).getC_arl(), mf.vrs_mechs.get(m_id).getMech().get_arl(), rightcolumn, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (mf.vrs_mechs.get(m_id).getMech().get_config().contains("Quad")) {
				// Internal structure has no rear boxes, so each column gets one fewer entry than
				// the armor sheet.
				try {
					LinearLayout leftcolumn = (LinearLayout) myrootview.findViewById(R.id.internalsheet_leftcolumn);
					leftcolumn.removeAllViews();
					AddInternalBox(5, "la", "fore left leg", mf.vrs_mechs.get(m_id).getC_ila(), mf.vrs_mechs.get(m_id).getMech().get_ila(), leftcolumn);
					AddInternalBox(1, "lt", "left torso", mf.vrs_mechs.get(m_id).getC_ilt(), mf.vrs_mechs.get(m_id).getMech().get_ilt(), leftcolumn);
					AddInternalBox(6, "ll", "back left leg", mf.vrs_mechs.get(m_id).getC_ill(), mf.vrs_mechs.get(m_id).getMech().get_ill(), leftcolumn);
					LinearLayout centercolumn = (LinearLayout) myrootview.findViewById(R.id.internalsheet_centercolumn);
					centercolumn.removeAllViews();
					AddInternalBox(0, "hd", "Head", mf.vrs_mechs.get(m_id).getC_ihead(), mf.vrs_mechs.get(m_id).getMech().get_ihead(), centercolumn);
					AddInternalBox(3, "ct", "center torso", mf.vrs_mechs.get(m_id).getC_ict(), mf.vrs_mechs.get(m_id).getMech().get_ict(), centercolumn);
					LinearLayout rightcolumn = (LinearLayout) myrootview.findViewById(R.id.internalsheet_rightcolumn);
					rightcolumn.removeAllViews();
					AddInternalBox(4, "ra", "fore right leg", mf.vrs_mechs.get(m_id).getC_ira(), mf.vrs_mechs.get(m_id).getMech().get_ira(), rightcolumn);
					AddInternalBox(2, "rt", "right torso", mf.vrs_mechs.get(m_id).getC_irt(), mf.vrs_mechs.get(m_id).getMech().get_irt(), rightcolumn);
					AddInternalBox(7, "rl", "back right leg", mf.vrs_mechs.get(m_id).getC_irl(), mf.vrs_mechs.get(m_id).getMech().get_irl(), rightcolumn);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			else { // BIPED
				try {
					LinearLayout leftcolumn = (LinearLayout) myrootview.findViewById(R.id.internalsheet_leftcolumn);
					leftcolumn.removeAllViews();
					AddInternalBox(5, "la", "left arm", mf.vrs_mechs.get(m_id).getC_ila(), mf.vrs_mechs.get(m_id).getMech().get_ila(), leftcolumn);
					AddInternalBox(1, "lt", "left torso", mf.vrs_mechs.get(m_id).getC_ilt(), mf.vrs_mechs.get(m_id).getMech().get_ilt(), leftcolumn);
					AddInternalBox(6, "ll", "left leg", mf.vrs_mechs.get(m_id).getC_ill(), mf.vrs_mechs.get(m_id).getMech().get_ill(), leftcolumn);
					LinearLayout centercolumn = (LinearLayout) myrootview.findViewById(R.id.internalsheet_centercolumn);
					centercolumn.removeAllViews();
					AddInternalBox(0, "hd", "Head", mf.vrs_mechs.get(m_id).getC_ihead(), mf.vrs_mechs.get(m_id).getMech().get_ihead(), centercolumn);
					AddInternalBox(3, "ct", "center torso", mf.vrs_mechs.get(m_id).getC_ict(), mf.vrs_mechs.get(m_id).getMech().get_ict(), centercolumn);
					LinearLayout rightcolumn = (LinearLayout) myrootview.findViewById(R.id.internalsheet_rightcolumn);
					rightcolumn.removeAllViews();
					AddInternalBox(4, "ra", "right arm", mf.vrs_mechs.get(m_id).getC_ira(), mf.vrs_mechs.get(m_id).getMech().get_ira(), rightcolumn);
					AddInternalBox(2, "rt", "right torso", mf.vrs_mechs.get(m_id).getC_irt(), mf.vrs_mechs.get(m_id).getMech().get_irt(), rightcolumn);
					AddInternalBox(7, "rl", "right leg", mf.vrs_mechs.get(m_id).getC_irl(), mf.vrs_mechs.get(m_id).getMech().get_irl(), rightcolumn);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

    /**
     * Movement types 1 to 3 highlight walking, running or jumping. Any other value leaves all
     * three in the default color.
     */
    public void SetMovementColor(){
        int w,r,j;
        w=-6180111;
        r=-6180111;
        j=-6180111;
        switch (mf.vrs_mechs.get(m_id).getMovement_type()){
            case 1:
                w=-2062714;
                break;
            case 2:
                r=-2062714;
                break;
            case 3:
                j=-2062714;
                break;
        }
        GradientDrawable drawable = (GradientDrawable) myrootview.findViewById(R.id.walking_box).getBackground();
        drawable.setColor(w);
        drawable.setStroke(1,MechCommon.darker(w,0.6f));
        drawable = (GradientDrawable) myrootview.findViewById(R.id.running_box).getBackground();
        drawable.setColor(r);
        drawable.setStroke(1,MechCommon.darker(r,0.6f));
        drawable = (GradientDrawable) myrootview.findViewById(R.id.jumping_box).getBackground();
        drawable.setColor(j);
        drawable.setStroke(1,MechCommon.darker(j,0.6f));

    }

    /**
     * The color scales with the active turn count. For example, a count of 3 gives
     * ScaleColor(0.6).
     */
    public void SetMASC_n_ChargerColor(){
        int r, a;
        r=-6180111;
        a=-6180111;
        if(mf.vrs_mechs.get(m_id).isSupercharger_active()){
            r=MechCommon.ScaleColor((double)mf.vrs_mechs.get(m_id).getSupercharger_on() / 5.0);
        }
        if(mf.vrs_mechs.get(m_id).isMasc_active()){
            a=MechCommon.ScaleColor((double)mf.vrs_mechs.get(m_id).getMasc_on() / 5.0);
        }


        GradientDrawable drawable = (GradientDrawable) myrootview.findViewById(R.id.supercharger_box).getBackground();
        drawable.setColor(r);
        drawable.setStroke(1,MechCommon.darker(r,0.6f));
        drawable = (GradientDrawable) myrootview.findViewById(R.id.masc_box).getBackground();
        drawable.setColor(a);
        drawable.setStroke(1,MechCommon.darker(a,0.6f));

    }

    /**
     * Values 1 to 3 select a state color. Any other value keeps the default.
     */
    public void SetEquipmentColor(LinearLayout m, int value){
        GradientDrawable drawable = (GradientDrawable) m.getBackground();
        int color=-8355636;
        switch (value){
            case 1:
                color=-16724992;
                break;
            case 2:
                color=-8355712;
                break;
            case 3:
                color=-2139062144;
                break;

        }
        drawable.setColor(color);
        drawable.setStroke(1,MechCommon.darker(color,0.6f));

    }

    /**
     * The three spinner indices are each zero-padded to two digits and joined. For example,
     * indices 1, 12 and 5 give "011205". An index above 99 widens its field and breaks the fixed
     * width.
     */
    public String GetHexPosition(){
        return String.format("%02d",((Spinner)myrootview.findViewById(R.id.position_mapsheet)).getSelectedItemPosition())+
                String.format("%02d",((Spinner)myrootview.findViewById(R.id.position_hexcolumn)).getSelectedItemPosition())+
                String.format("%02d",((Spinner)myrootview.findViewById(R.id.position_hexrow)).getSelectedItemPosition());

    }

    /**
     * This inflates one crit box for a single slot, tags it, colors it by content and, for
     * toggleable slots, wires long click to destroy or restore. A double tap does the same.
     */
    public void AddItem(int locality, LinearLayout critsheet, int id, int length, int equipment_rear){

        LinearLayout vi = (LinearLayout) View.inflate(getActivity(), R.layout.vrs_critbox, null);

        String item=mf.vrs_mechs.get(m_id).getMech().crit[locality][id].replace(":","");

        // Two of these colors, -122638160 and -118558994, also act as markers in the long-click
        // guard below. Changing either value here means changing it there too.
        int color = -134185262;
        int strokecolor = -16756860;
        View critbox = vi.findViewById(R.id.critbox);
        GradientDrawable drawablecrit = (GradientDrawable) critbox.getBackground();
        // For example, slot index 0 gives the tag <location>1. The same tag is used as the key in
        // c_criticals and c_acomps.
        String critboxtag=MechDetail.locations[locality].toLowerCase() + (id + 1);
        // A slot shows as destroyed if it was hit, or if its whole location has no internal
        // structure left.
        if(mf.vrs_mechs.get(m_id).c_criticals.contains(critboxtag) || mf.vrs_mechs.get(m_id).getInternalToLocation(locality)==0){
            vi.findViewById(R.id.critbox_destroyed).setVisibility(View.VISIBLE);
        }
        if(mf.vrs_mechs.get(m_id).c_acomps.contains(critboxtag)){
            vi.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);
        }
        TextView t = vi.findViewById(R.id.critbox_number_label);
        String s = Integer.toString(id + 1);
        t.setText(s);

        vi.setTag(R.id.vrs_critical_slot_id, critboxtag.toLowerCase());
        // This defaults to -1 and is replaced with the equipment index as a String when the slot
        // holds distributed equipment.
        vi.setTag(R.id.vrs_critical_equipment_id, -1);
        vi.setTag(critboxtag);
        // Modular armor shows its remaining integrity, taken from the weapon entry linked to this
        // slot.
        if((item.toLowerCase().contains("armor modular") ||item.toLowerCase().contains("modular armor"))&& mf.vrs_mechs.get(m_id).crit_vrsweapon[locality][id]>-1){
            item = item + "(" + Integer.toString(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(mf.vrs_mechs.get(m_id).crit_vrsweapon[locality][id]).integrity) + ")";
        }

        if(mf.vrs_mechs.get(m_id).getMech().fixed[locality][id]){
            color=-125862017;
            strokecolor=-14803426;
            // A crit_equipment value below -1 gives a fixed slot its own color, which the
            // long-click guard excludes.
            if(mf.vrs_mechs.get(m_id).getMech().crit_equipment[locality][id]<-1){
                color=-122638160;
                strokecolor=-8355712;
            }
        }


        // "-" marks an empty slot, and this overrides any fixed-slot color.
        if(mf.vrs_mechs.get(m_id).getMech().crit[locality][id].equals("-")){
            item = "EMPTY SLOT";
            color=-118558994;
            strokecolor=-8355712;

            TextView tt = vi.findViewById(R.id.critbox_label);
            tt.setTextColor( 0xff000000);
        }

        if(mf.vrs_mechs.get(m_id).getMech().crit_equipment[locality][id]>-1) {
            // 1, 2 and 3 show the open, close and full group markers. 0 hides them all, and any
            // other value leaves the layout defaults.
            switch (equipment_rear){
                case 1:
                    vi.findViewById(R.id.critbox_marker_group_open).setVisibility(View.VISIBLE);
                    vi.findViewById(R.id.critbox_marker_group_placeholder).setVisibility(View.GONE);
                    break;
                case 2:
                    vi.findViewById(R.id.critbox_marker_group_close).setVisibility(View.VISIBLE);
                    vi.findViewById(R.id.critbox_marker_group_placeholder).setVisibility(View.GONE);
                    break;
                case 3:
                    vi.findViewById(R.id.critbox_marker_group).setVisibility(View.VISIBLE);
                    vi.findViewById(R.id.critbox_marker_group_placeholder).setVisibility(View.GONE);
                    break;
                case 0:
                    vi.findViewById(R.id.critbox_marker_group_open).setVisibility(View.GONE);
                    vi.findViewById(R.id.critbox_marker_group_close).setVisibility(View.GONE);
                    vi.findViewById(R.id.critbox_marker_group).setVisibility(View.GONE);
                    vi.findViewById(R.id.critbox_marker_group_placeholder).setVisibility(View.VISIBLE);
                    break;
            }

            MechDetail.DistroEq target = mf.vrs_mechs.get(m_id).getMech().distroeqs.get(mf.vrs_mechs.get(m_id).getMech().crit_equipment[locality][id]);
            if(target.rear){
                vi.findViewById(R.id.critbox_extra).setVisibility(View.VISIBLE);
                TextView tt = vi.findViewById(R.id.critbox_extra_label);
                tt.setText("R");
            }
            if(target.turret){
                vi.findViewById(R.id.critbox_extra).setVisibility(View.VISIBLE);
                TextView tt = vi.findViewById(R.id.critbox_extra_label);
                tt.setText("T");
            }
            // The category checks run in order, so a later match overrides an earlier color. Ammo
            // then lightens whichever color was chosen.
            if(mf.ENERGY_WPN.contains(target.mechtech_wpn_id)){
                color=-121458665;
                strokecolor=-9279730;
            }
            if(mf.BALLISTIC_WPN.contains(target.mechtech_wpn_id)){
                color=-125953281;
                strokecolor=-12644992;
            }
            if(mf.MISSILE_WPN_ALL.contains(target.mechtech_wpn_id)){
                color=-134172778;
                strokecolor=-16751787;
            }
            if(mf.mc.phweapons.contains(target.mechtech_wpn_id)){
                color=-123599611;
                strokecolor=-11009020;
            }
            if(Arrays.asList(MechCommon.ECM).contains(target.mechtech_wpn_id)){
                color=-117870336;
                strokecolor=-6798080;
            }
            if(Arrays.asList(MechCommon.ECM).contains(target.mechtech_wpn_id)){
                color=-124399309;
                strokecolor=-11373796;
            }
            if(item.toLowerCase().contains("ammo")){
                color= MechCommon.lighter(color,0.3f);
                strokecolor=MechCommon.lighter(strokecolor,0.3f);
            }

            vi.setTag(R.id.vrs_critical_equipment_id, Integer.toString(mf.vrs_mechs.get(m_id).getMech().crit_equipment[locality][id]));
        }


        String markedname=MechCommon.NormalizeWeaponName(item);
        if(mf.vrs_mechs.get(m_id).crit_vrsammo[locality][id]>-1){
            // Bin numbers are shown 1-based.
            markedname = markedname + "\n" + "Bin #" + Integer.toString(mf.vrs_mechs.get(m_id).crit_vrsammo[locality][id]+1);
        }
        if(equipment_rear==2 && markedname.toLowerCase().contains("capacitor")){
            markedname=markedname + "(Cap)";
        }
        // Each slot is 21 px plus a 1 px gap between slots. For example, length 3 gives 3*21+2 =
        // 65 px.
        float icond=(float)length*21.0f+(float)(length-1);

        drawablecrit.setColor(color);
        drawablecrit.setStroke(1,strokecolor);

        TextView tv=vi.findViewById(R.id.critbox_label);

        // Tech suffixes are stripped before display.
        tv.setText(markedname.replace("(IS)","").replace("(C)","").trim().toUpperCase());
        // COMPLEX_UNIT_PX applies no density scaling, so the height is in raw pixels.
        vi.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, icond, getResources().getDisplayMetrics()));

        // Fixed limb slots and empty slots cannot be toggled
        if(color!=-122638160 && color!=-118558994 && mf.IsCriticalEquipment(markedname)) {
            vi.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View p1) {
                    String targettag = p1.getTag(R.id.vrs_critical_slot_id).toString();

                    // The slot tag is the lowercased location name followed by the 1-based slot
                    // number. The first two characters are taken as the location code and the rest
                    // as the slot, which is then made 0-based. If parsing fails, slot stays -1.
                    String locname = targettag.substring(0, 2);
                    int multi = VRSCommon.TranslateHitLocation(locname);
                    int slot = -1;
                    try {
                        slot = Integer.parseInt(targettag.substring(2)) - 1;
                    }catch (Exception e){
                    }

                    // Slots can only be toggled while their location still has internal structure.
                    if(mf.vrs_mechs.get(m_id).getInternalToLocation(VRSCommon.TranslateHitLocation(locname))>0) {
                        // The undo snapshot is taken before any set changes, so a single undo
                        // reverts this whole toggle.
                        AddUndo();

                        // Removing an armored component leaves the slot intact; only the armor
                        // marker goes away.
                        if(mf.vrs_mechs.get(m_id).c_acomps.contains(targettag)){
                            //Armored component present, remove it.
                            mf.vrs_mechs.get(m_id).c_acomps.remove(targettag);
                            p1.findViewById(R.id.critbox_armor).setVisibility(View.GONE);
                            AppendBattlelog("Removed Armored Component in slot " + targettag.toUpperCase() + " (" + mf.vrs_mechs.get(m_id).mech.crit[multi][slot] + ")", 10);
                        }else if(mf.vrs_mechs.get(m_id).Get_acomplist_from_mech().contains(targettag)){
                            //Slot can carry an armored component: restoring it brings the armor back.
                            if(mf.vrs_mechs.get(m_id).c_criticals.contains(targettag)){
                                mf.vrs_mechs.get(m_id).c_criticals.remove(targettag);
                                mf.vrs_mechs.get(m_id).c_acomps.add(targettag);
                                p1.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);
                                p1.findViewById(R.id.critbox_destroyed).setVisibility(View.GONE);
                                AppendBattlelog("Restored State of " + targettag.toUpperCase() + " (" + mf.vrs_mechs.get(m_id).mech.crit[multi][slot] + ")", 10);
                                if(mf.vrs_mechs.get(m_id).mech.crit[multi][slot].toLowerCase().contains("ammo"))MFCommon.NotifyUser("Ammo rounds are not restored. Please use the Undo function to do that.",getActivity());
                                // Equipment state is recomputed before the detail view is redrawn,
                                // so the view shows the new state.
                                mf.vrs_mechs.get(m_id).RefreshEquipmentState();
                                RefreshDetail();
                            }else{
                                mf.vrs_mechs.get(m_id).c_criticals.add(targettag);
                                p1.findViewById(R.id.critbox_destroyed).setVisibility(View.VISIBLE);
                                AppendBattlelog("Destroyed Slot:" + targettag.toUpperCase() + " (" + mf.vrs_mechs.get(m_id).mech.crit[multi][slot] + ")", 10);
                                // The ammo explosion check runs only when a slot is destroyed,
                                // never on restore.
                                CheckAmmoExplosion(targettag);
                                mf.vrs_mechs.get(m_id).RefreshEquipmentState();
                                RefreshDetail();
                            }
                        }else {
                            if (mf.vrs_mechs.get(m_id).c_criticals.contains(targettag)) {
                                mf.vrs_mechs.get(m_id).c_criticals.remove(targettag);
                                p1.findViewById(R.id.critbox_destroyed).setVisibility(View.GONE);
                                AppendBattlelog("Restored State of " + targettag.toUpperCase() + " (" + mf.vrs_mechs.get(m_id).mech.crit[multi][slot] + ")", 10);
                                if(mf.vrs_mechs.get(m_id).mech.crit[multi][slot].toLowerCase().contains("ammo"))MFCommon.NotifyUser("Ammo rounds are not restored. Please use the Undo function to do that.",getActivity());
                                //Modular armor case
                                if (mf.vrs_mechs.get(m_id).hasmodularmor && VRSCommon.TranslateHitLocation(locname) > -1 && slot > -1 && mf.vrs_mechs.get(m_id).crit_vrsweapon[VRSCommon.TranslateHitLocation(locname)][slot] > -1 && mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(mf.vrs_mechs.get(m_id).crit_vrsweapon[VRSCommon.TranslateHitLocation(locname)][slot]).getWpn().get_id() == VRSCommon.MODULAR_ARMOR_ID) {
                                    mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(mf.vrs_mechs.get(m_id).crit_vrsweapon[VRSCommon.TranslateHitLocation(locname)][slot]).integrity = 10;
                                    TextView t = p1.findViewById(R.id.critbox_label);
                                    t.setText("ARMOR MODULAR" + "(" + Integer.toString(10) + ")");
                                }
                                mf.vrs_mechs.get(m_id).RefreshEquipmentState();
                                RefreshDetail();
                            } else {
                                mf.vrs_mechs.get(m_id).c_criticals.add(targettag);
                                p1.findViewById(R.id.critbox_destroyed).setVisibility(View.VISIBLE);
                                AppendBattlelog("Destroyed Slot:" + targettag.toUpperCase() + " (" + mf.vrs_mechs.get(m_id).mech.crit[multi][slot] + ")", 10);
                                CheckAmmoExplosion(targettag);
                                mf.vrs_mechs.get(m_id).RefreshEquipmentState();
                                RefreshDetail();
                            }
                        }
                    }else{
                        MFCommon.NotifyUser("Location is destroyed",getActivity());
                    }

                    return true;
                }
            });

            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    //A double tap within 500 ms acts as a long click
                    long curtime = Calendar.getInstance().getTimeInMillis();

                    // A second tap within 500 ms counts as a double tap only if the previous tap
                    // also came from a crit box, which is marked by clickedwpnrow being -2. Both
                    // fields are static, so taps on any instance of this fragment share the timer.
                    // Requiring prevTime < curtime keeps a backwards clock change from triggering
                    // a long click.
                    if(prevTime<curtime && curtime-prevTime <= DBLCLICKTIME && clickedwpnrow == -2){
                        p1.performLongClick();
                        prevTime = curtime;
                        return;
                    }else{
                        prevTime = curtime;
                        clickedwpnrow = -2;
                    }
                }
            });
        }

        critsheet.addView(vi);
    }

    /**
     * The on or off choice comes from whether the mech-level acomps list holds this equipment's
     * type. Every entry with the same label, ignoring colons, is switched together.
     */
    public void SetNonWeaponEquipmentArmor(int ref){
        String name=mf.vrs_mechs.get(m_id).getMech().distroeqs.get(ref).label;
        int cc=mf.vrs_mechs.get(m_id).getMech().distroeqs.size();

        String ty="";
        if(name.contains("Heat Sink")){
            ty="heatsinks";
        }
        if(name.contains("Coolant")){
            ty="coolantpods";
        }
        if(name.contains("Jump Jet") || name.contains("UMU")){
            ty="jumpjets";
        }
        boolean l=!mf.vrs_mechs.get(m_id).getMech().acomps.contains(ty);
        // Labels matching none of the types leave acomps untouched.
        if(ty.length()>0) {
            if (l) {
                //activate
                if(!mf.vrs_mechs.get(m_id).getMech().acomps.contains(ty))mf.vrs_mechs.get(m_id).getMech().acomps.add(ty);
            } else {
                //deactivate
                mf.vrs_mechs.get(m_id).getMech().acomps.remove(ty);
            }
        }

        for(int n=0; n<cc; n++){
            if(mf.vrs_mechs.get(m_id).getMech().distroeqs.get(n).label.replace(":","").equals(name.replace(":",""))){
                LinearLayout target = (LinearLayout)myrootview.findViewById(R.id.fullcritsheet).findViewWithTag(Integer.toString(n));
                if(l) {
                    //activate
                    if (target != null) target.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);
                    mf.vrs_mechs.get(m_id).getMech().distroeqs.get(n).armored=true;
                }else{
                    //deactivate
                    if (target != null) target.findViewById(R.id.critbox_armor).setVisibility(View.GONE);
                    mf.vrs_mechs.get(m_id).getMech().distroeqs.get(n).armored=false;
                }
            }
        }
    }

    /**
     * This refreshes only the destroyed and armor overlays on every box, not colors or labels.
     * Each child must carry the slot id tag that AddItem sets.
     */
    public void RegenerateCritsheet(){
        for(int q=0; q<8; q++){
            LinearLayout main=null;
            switch (q){
                case 0:
                    main=myrootview.findViewById(R.id.critsheet_hd);
                    break;
                case 1:
                    main=myrootview.findViewById(R.id.critsheet_lt);
                    break;
                case 2:
                    main=myrootview.findViewById(R.id.critsheet_rt);
                    break;
                case 3:
                    main=myrootview.findViewById(R.id.critsheet_ct);
                    break;
                case 4:
                    main=myrootview.findViewById(R.id.critsheet_ra);
                    break;
                case 5:
                    main=myrootview.findViewById(R.id.critsheet_la);
                    break;
                case 6:
                    main=myrootview.findViewById(R.id.critsheet_ll);
                    break;
                case 7:
                    main=myrootview.findViewById(R.id.critsheet_rl);
                    break;
            }
            for(int g=0; g<main.getChildCount(); g++){
                View target = main.getChildAt(g);
                String tag=target.getTag(R.id.vrs_critical_slot_id).toString();

                if (mf.vrs_mechs.get(m_id).c_criticals.contains(tag)) {
                    target.findViewById(R.id.critbox_destroyed).setVisibility(View.VISIBLE);
                } else {
                    target.findViewById(R.id.critbox_destroyed).setVisibility(View.GONE);
                }
                if (mf.vrs_mechs.get(m_id).c_acomps.contains(tag)) {
                    target.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);
                } else {
                    target.findViewById(R.id.critbox_armor).setVisibility(View.GONE);
                }
            }
        }
    }

    public void FillLocation(final int location, LinearLayout mycontainer, int critnum){
        mycontainer.removeAllViews();

        int crit_length = 0;

        for(int i=0; i < critnum; i++){
            crit_length ++;

            // A run grows while the next slot has the same name and crit_id and this slot is not
            // "-". Any mismatch closes the run at i, so "-" slots never merge. For example,
            // AC,AC,-,- with matching ids gives runs of 2, 1 and 1.
            if(i < critnum-1) {
                if (!(mf.vrs_mechs.get(m_id).getMech().crit[location][i + 1].equals(mf.vrs_mechs.get(m_id).getMech().crit[location][i])
                        && ((mf.vrs_mechs.get(m_id).getMech().crit_id[location][i + 1] == mf.vrs_mechs.get(m_id).getMech().crit_id[location][i]))
                        && !mf.vrs_mechs.get(m_id).getMech().crit[location][i].equals("-")
                )) {
                    AddItemCritsize(location, mycontainer, i, crit_length);
                    crit_length = 0;
                }
            }
            else {
                AddItemCritsize(location, mycontainer, i, crit_length);
            }


        }
    }

    public void AddItemCritsize(int location, LinearLayout mycontainer, int critsheet_i, int crit_length){
        int combinedmode = 0;

        for(int i =0; i < crit_length; i++){
            // single

            if(crit_length > 1) {
                if (i == 0) {
                    // leftmost
                    combinedmode = 1;
                } else if (i == crit_length - 1) {
                    // rightmost
                    combinedmode = 2;
                } else {
                    // center
                    combinedmode = 3;
                }
            }

            // critsheet_i is the last slot of the run, so the first slot is critsheet_i -
            // crit_length + 1. For example, critsheet_i 4 with length 3 covers slots 2, 3 and 4.
            AddItem(location, mycontainer, 1 + critsheet_i - crit_length + i, 1, combinedmode);
        }
    }

    public void RefreshDetail(){
        try {
            // Any missing mech or lookup failure aborts the refresh silently.
            if (mf == null) return;
            if (mf.vrs_mechs == null) return;
            if (mf.vrs_mechs.size() <= m_id) return;
            if (mf.vrs_mechs.get(m_id) == null) return;
        }
        catch (Exception e){
            return;
        }

        RegisterTapDamage(-1, true, false);

        RefreshWalkedHexes();
        RefreshMovement();
        RefreshPosition();

        RefreshPilotStats();
        RefreshPilotHits();
        RefreshHeatLevel();
        RefreshCoolantPods();
        RefreshWeaponTable(false);
        RefreshPhysWeaponTable(false);
        RefreshAmmoTable(false);
        RefreshFlexEqTable(false);
        RefreshEngineHits(false);
        RefreshGyroHits(false);

        RegenerateCritsheet();
        PrintSummaries();

        // fetchdata is set only after a complete refresh has run.
        fetchdata = true;
    }

    public void AddInternalBox(int loc, String location, String title, double avalue, int amax, LinearLayout mycontainer){
        FrameLayout newarmorbox = (FrameLayout) (View.inflate(getActivity(), R.layout.vrs_armorbox, null));
        newarmorbox.setTag(R.id.vrs_armorbox_loc, loc);
        newarmorbox.setTag(R.id.vrs_armorbox_location, location);
        ((TextView) newarmorbox.findViewById(R.id.location)).setText(title.toUpperCase());
        ((TextView) newarmorbox.findViewById(R.id.label)).setText("INTERNAL (" + Integer.toString(amax) + ")");
        ((TextView) newarmorbox.findViewById(R.id.avalue)).setText(dF.format(avalue));
        SetInternalLocationColor(newarmorbox, avalue, amax);
        AddArmorBullets(avalue, amax, (LinearLayout) newarmorbox.findViewById(R.id.markers));
        // The generated id is kept per location so RegenerateArmorBoxes can find this box again.
        internalloc_container[loc] = View.generateViewId();
        newarmorbox.setId(internalloc_container[loc]);

        newarmorbox.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                // loc and title are read back from the view tags rather than the enclosing
                // method's arguments.
                final int loc = Integer.parseInt(view.getTag(R.id.vrs_armorbox_loc).toString());
                final String title = view.getTag(R.id.vrs_armorbox_location).toString();

                RegisterTapDamage(loc, true, false);

                // a destroyed connected location blocks setting damage here
                int connected_location = mf.vrs_mechs.get(m_id).GetConnectedLocation(loc);

                // Setting damage is refused while a connected location has 0 internal structure
                // left.
                if((connected_location > -1) && (mf.vrs_mechs.get(m_id).getInternalToLocation(connected_location) == 0)){
                    MFCommon.NotifyUser("Connected location is destroyed, cannot set", getActivity());
                    return true;
                }


                ShowDamageDialog(loc, title, false);

                return true;
            }
        });

        newarmorbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int loc = Integer.parseInt(view.getTag(R.id.vrs_armorbox_loc).toString());

                // An undo entry is added only when the tap moves to a location other than
                // tapdamage_location. Repeated taps on the same box add none.
                if(tapdamage_location != loc) {
                    AddUndo();
                }
                // A true result triggers a full rebuild. Otherwise only this box's value, color
                // and marker are updated in place.
                if(mf.vrs_mechs.get(m_id).DamageToInternal(loc, false, 1, false)) {
                    RegisterTapDamage(loc, false, false);

                    RegenerateArmorBoxes();
                    RegenerateCritsheet();
                    mf.vrs_mechs.get(m_id).RefreshEquipmentState();
                    RefreshDetail();
                }
                else{
                    RegisterTapDamage(loc, false, false);

                    double avalue = mf.vrs_mechs.get(m_id).getInternalToLocation(loc);
                    ((TextView) view.findViewById(R.id.avalue)).setText(dF.format(avalue));
                    SetInternalLocationColor(view, avalue,mf.vrs_mechs.get(m_id).getMechMaxInternalToLocation(loc));

                    // Markers are tagged 0..amax-1, and tag ceil(avalue) is the first lost point.
                    // For example, 4 left marks tag 4 as damaged.
                    int endmarker = (int)Math.ceil(avalue);
                    // A missing marker raises an exception here that is ignored, and the box keeps
                    // its old bullets.
                    try {
                        ((ImageView) view.findViewById(R.id.markers).findViewWithTag(endmarker)).setImageResource(R.drawable.vrs_armor_bullet_d);
                    }
                    catch (Exception e){

                    }

                    // With an increment of 2 one tap removes two points, so the next marker is
                    // dimmed too.
                    if(mf.vrs_mechs.get(m_id).internalincrement == 2){
                        try {
                            ((ImageView) view.findViewById(R.id.markers).findViewWithTag(++endmarker)).setImageResource(R.drawable.vrs_armor_bullet_d);
                        }
                        catch (Exception e){

                        }
                    }
                }
            }
        });
        mycontainer.addView(newarmorbox);
    }

    public void AddArmorBox(int loc, String location, String title, double avalue, int amax, LinearLayout mycontainer, boolean isRear){
        FrameLayout newarmorbox = (FrameLayout) (View.inflate(getActivity(), R.layout.vrs_armorbox, null));
        newarmorbox.setTag(R.id.vrs_armorbox_loc, loc);
        newarmorbox.setTag(R.id.vrs_armorbox_location, location);
        ((TextView) newarmorbox.findViewById(R.id.location)).setText(title.toUpperCase());
        ((TextView) newarmorbox.findViewById(R.id.label)).setText("ARMOR (" + Integer.toString(amax) + ")");
        ((TextView) newarmorbox.findViewById(R.id.avalue)).setText(dF.format(avalue));
        SetLocationColor(newarmorbox, avalue, amax);
        AddArmorBullets(avalue, amax, (LinearLayout) newarmorbox.findViewById(R.id.markers));
        // Rear armor boxes are stored at loc+7, so front and rear ids share one array.
        // RegenerateArmorBoxes walks indices 0 to 10.
        armorloc_container[(isRear ? loc + 7: loc)] = View.generateViewId();
        newarmorbox.setId(armorloc_container[(isRear ? loc+7 : loc)]);

        newarmorbox.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                final int loc = Integer.parseInt(view.getTag(R.id.vrs_armorbox_loc).toString());
                final String title = view.getTag(R.id.vrs_armorbox_location).toString();

                // The tap registration happens before the connected-location check, so it still
                // runs when setting is refused.
                RegisterTapDamage(loc, true, title.contains("b"));

                // a destroyed connected location blocks setting damage here
                int connected_location = mf.vrs_mechs.get(m_id).GetConnectedLocation(loc);

                if((connected_location > -1) && (mf.vrs_mechs.get(m_id).getInternalToLocation(connected_location) == 0)){
                    MFCommon.NotifyUser("Connected location is destroyed, cannot set", getActivity());
                    return true;
                }


                ShowDamageDialog(loc, title, title.contains("b"));

                return true;
            }
        });

        newarmorbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int loc = Integer.parseInt(view.getTag(R.id.vrs_armorbox_loc).toString());
                String title = view.getTag(R.id.vrs_armorbox_location).toString();

                if(tapdamage_location != loc) {
                    AddUndo();
                }
                // Rear boxes are recognised by a "b" in the location tag. The same test selects
                // rear armor in every call below.
                if(mf.vrs_mechs.get(m_id).DamageToArmor(loc, title.contains("b"), 1, false)) {
                    RegisterTapDamage(loc, false, title.contains("b"));

                    RegenerateArmorBoxes();
                    RegenerateCritsheet();
                    mf.vrs_mechs.get(m_id).RefreshEquipmentState();

                    RefreshDetail();
                }
                else{
                    RegisterTapDamage(loc, false, title.contains("b"));
                    RegenerateModularArmor();

                    double avalue = mf.vrs_mechs.get(m_id).getArmorToLocation(loc, title.contains("b"));
                    ((TextView) view.findViewById(R.id.avalue)).setText(dF.format(avalue));

                    int endmarker = (int)Math.ceil(avalue);


                    SetLocationColor(view, avalue, mf.vrs_mechs.get(m_id).getMechMaxArmorToLocation(loc, title.contains("b")));

                    try {
                        ((ImageView) view.findViewById(R.id.markers).findViewWithTag(endmarker)).setImageResource(R.drawable.vrs_armor_bullet_d);
                    }
                    catch (Exception e){

                    }

                    if(mf.vrs_mechs.get(m_id).armorincrement == 2){
                        try {
                            ((ImageView) view.findViewById(R.id.markers).findViewWithTag(++endmarker)).setImageResource(R.drawable.vrs_armor_bullet_d);
                        }
                        catch (Exception e){

                        }
                    }
                }
                PrintSummaries();
            }
        });
        mycontainer.addView(newarmorbox);
    }

    public void SetLocationColor(View view, double avalue, double amax){
        double ratio = 0;
        if(amax > 0) {
            ratio = (avalue / amax);
        }

        int mycolor = Color.rgb(96, 96, 96);
        GradientDrawable shapeDrawable = (GradientDrawable) view.findViewById(R.id.vrs_armorbox).getBackground();
        if(ratio > 0){
            // The fill goes from green at full (0,255,0) through yellow at half to red near zero.
            // For example, 0.75 gives red 127 and 0.25 gives green 127. A ratio of 0, or amax 0,
            // stays grey.
            mycolor = Color.argb(255, ratio > 0.5f ? (int)((2- ratio*2)*255): 255, ratio > 0.5f ? 255 : (int)((ratio *255)*2), 0);
        }

        shapeDrawable.setColor(mycolor);
        shapeDrawable.setStroke(1, MechCommon.darker(mycolor, (float) 0.6));
    }

    public void SetInternalLocationColor(View view, double avalue, double amax){
        double ratio = 0;
        if(amax > 0) {
            ratio = (avalue / amax);
        }

        int mycolor = Color.rgb(96, 96, 96);
        GradientDrawable shapeDrawable = (GradientDrawable) view.findViewById(R.id.vrs_armorbox).getBackground();
        if(ratio > 0){
            // Same scale as armor but blue replaces green, at alpha 200. Full gives (0,0,255) and
            // 0.25 gives (255,0,127).
            mycolor = Color.argb(200,ratio > 0.5f ? (int)((2- ratio*2)*255): 255 ,0, ratio > 0.5f ? 255 : (int)((ratio *255)*2));
        }

        shapeDrawable.setColor(mycolor);
        shapeDrawable.setStroke(1, MechCommon.darker(mycolor, (float) 0.6));
    }

    public void RegenerateArmorBoxes(){
        View view;
        View container = myrootview.findViewById(R.id.armorsheetboxes);
        // This assumes all 11 armor boxes and 8 internal boxes were created earlier with ids in
        // the containers.
        for(int loc = 0; loc < 11; loc++) {
            view = container.findViewById(armorloc_container[loc]);

            // armor
            double avalue = mf.vrs_mechs.get(m_id).getArmorToLocation(loc, false);
            double amax = mf.vrs_mechs.get(m_id).getMechMaxArmorToLocation(loc, false);
            ((TextView) view.findViewById(R.id.avalue)).setText(dF.format(avalue));
            SetLocationColor(view, avalue, amax);


            // Markers below ceil(avalue) show intact and the rest up to amax show damaged. For
            // example, 2.5 of 6 leaves tags 0 to 2 intact.
            int endmarker = (int)Math.ceil(avalue);
            try {
                for (int i = 0; i < endmarker; i++) {
                    ((ImageView) view.findViewById(R.id.markers).findViewWithTag(i)).setImageResource(R.drawable.vrs_armor_bullet);
                }
                for (int i = endmarker; i < amax; i++) {
                    ((ImageView) view.findViewById(R.id.markers).findViewWithTag(i)).setImageResource(R.drawable.vrs_armor_bullet_d);
                }
            }
            catch (Exception e){

            }
        }
        container = myrootview.findViewById(R.id.internalsheetboxes);
        for(int loc = 0; loc < 8; loc++) {
            view = container.findViewById(internalloc_container[loc]);

            // internal structure
            double avalue = mf.vrs_mechs.get(m_id).getInternalToLocation(loc);
            double amax = mf.vrs_mechs.get(m_id).getMechMaxInternalToLocation(loc);
            ((TextView) view.findViewById(R.id.avalue)).setText(dF.format(avalue));

            int endmarker = (int)Math.ceil(avalue);
            SetInternalLocationColor(view, avalue, amax);

            try {
                for (int i = 0; i < endmarker; i++) {
                    ((ImageView) view.findViewById(R.id.markers).findViewWithTag(i)).setImageResource(R.drawable.vrs_armor_bullet);
                }
                for (int i = endmarker; i < amax; i++) {
                    ((ImageView) view.findViewById(R.id.markers).findViewWithTag(i)).setImageResource(R.drawable.vrs_armor_bullet_d);
                }
            }
            catch (Exception e){

            }
        }

        // Modular armor is redrawn last so its crit overlays reflect the armor just refreshed.
        RegenerateModularArmor();
    }

    public void RegenerateModularArmor(){
        if(!mf.vrs_mechs.get(m_id).hasmodularmor) return;

        int i =0; int j = 0;

        for(int[] lcrits : mf.vrs_mechs.get(m_id).crit_vrsweapon){
            for(int this_weapon : lcrits){
                if(this_weapon > -1) {
                    if(mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(this_weapon).getWpn().get_id() == VRSCommon.MODULAR_ARMOR_ID){
                        // Armor Modular
                        int mech_weaponi = mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(this_weapon).mechs_weapons_i;
                        // The tag is the lowercased weapon location without "(b)" plus the 1-based
                        // slot. For example, "CT(B)" in slot index 2 gives "ct3".
                        String c_loc = mf.vrs_mechs.get(m_id).mech.mech_weapons.get(mech_weaponi)._weaponloc.toLowerCase().replace("(b)", "") + Integer.toString(j+1);

                        LinearLayout container = null;
                        // i follows the outer order of crit_vrsweapon, which maps to hd, lt, rt,
                        // ct, ra, la, ll, rl. This is not the order of the armor boxes.
                        switch (i){
                            case 0:
                                container = (LinearLayout) myrootview.findViewById(R.id.critsheet_hd);
                                break;
                            case 1:
                                container = (LinearLayout) myrootview.findViewById(R.id.critsheet_lt);
                                break;
                            case 2:
                                container = (LinearLayout) myrootview.findViewById(R.id.critsheet_rt);
                                break;
                            case 3:
                                container = (LinearLayout) myrootview.findViewById(R.id.critsheet_ct);
                                break;
                            case 4:
                                container = (LinearLayout) myrootview.findViewById(R.id.critsheet_ra);
                                break;
                            case 5:
                                container = (LinearLayout) myrootview.findViewById(R.id.critsheet_la);
                                break;
                            case 6:
                                container = (LinearLayout) myrootview.findViewById(R.id.critsheet_ll);
                                break;
                            case 7:
                                container = (LinearLayout) myrootview.findViewById(R.id.critsheet_rl);
                                break;
                        }
                        LinearLayout critbox = (LinearLayout) container.findViewWithTag(c_loc);
                        if(critbox != null){
                            // These views are only made visible here, never hidden again, so
                            // clearing them depends on the crit boxes being rebuilt.
                            if(mf.vrs_mechs.get(m_id).c_criticals.contains(c_loc) || (mf.vrs_mechs.get(m_id).getInternalToLocation(i) == 0)){
                                critbox.findViewById(R.id.critbox_destroyed).setVisibility(View.VISIBLE);
                            }
                            if(mf.vrs_mechs.get(m_id).c_acomps.contains(c_loc) ){
                                critbox.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);
                            }

                            ((TextView) critbox.findViewById(R.id.critbox_label)).setText("ARMOR MODULAR(" +
                                mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(this_weapon).integrity +
                            ")");
                        }
                    }
                }

                j++;
            }


            i++;
            j=0;
        }
    }

    public void AddArmorBullets(double avalue, int amax, LinearLayout container){
        int i=0; int j=0;
        LinearLayout currentrow = null;
        // Markers go in rows of 6, each tagged with its index so it can be found by tag later. For
        // example, amax 14 gives rows of 6, 6 and 2.
        while (i < amax){
            j = i % 6;
            if(j == 0){
                currentrow =  (LinearLayout) (View.inflate(getActivity(), R.layout.vrs_armorbox_marker_row, null));
            }
            // A fractional value counts the partial point as intact. For example, 2.5 keeps tags
            // 0, 1 and 2.
            if(i < avalue) {
                ImageView newimage = (ImageView) (View.inflate(getActivity(), R.layout.vrs_armorbox_marker, null));
                newimage.setTag(i);
                currentrow.addView(newimage);
            }
            else{
                ImageView newimage = (ImageView) (View.inflate(getActivity(), R.layout.vrs_armorbox_marker_d, null));
                newimage.setTag(i);
                currentrow.addView(newimage);
            }

            if(j == 5){
                container.addView(currentrow);
                currentrow = null;
            }
            i++;
        }
        // This adds a final row that has fewer than 6 markers.
        if(currentrow != null){
            container.addView(currentrow);
        }
    }

    public Bitmap GetArmorBullets(int avalue, int amax){
        // The radius is 5 dp and circles are spaced 2.2 radii apart. Columns hold 6 circles, and
        // the top is offset by 30% of a column height.
        float cs = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getActivity().getResources().getDisplayMetrics()) * 5;
        float maxy = cs*2.2f*6;
        float ys = maxy*(float)0.3;
        Bitmap mymap = Bitmap.createBitmap((int)Math.ceil((1+(mf.vrs_mechs.get(m_id).getMech().get_act()/6))*(cs*2.2f)), (int)Math.ceil(maxy+ys), Bitmap.Config.ARGB_8888);
        Canvas paintcanvas = new Canvas(mymap);
        Paint pI = new Paint(Paint.ANTI_ALIAS_FLAG);

        int i = 0;
        // i and c always hold the same value.
        int c = 0;

        while (c < amax){

            // Circles with an index above avalue are drawn at quarter alpha.
            if(i > avalue) pI.setColor(0x40FFFFFF);
            else pI.setColor(0xFFFFFFFF);

            pI.setStyle(Paint.Style.FILL);
            paintcanvas.drawCircle(cs+(c/6)*(cs*2.2f),  ys + cs + (c%6)*(cs*2.2f), cs, pI);

            pI.setStyle(Paint.Style.STROKE);
            pI.setColor(Color.BLACK);
            // A stroke width of 0 draws a hairline outline.
            pI.setStrokeWidth(0);
            paintcanvas.drawCircle(cs+(c/6)*(cs*2.2f), ys + cs +(c%6)*(cs*2.2f), cs, pI);

            i++;
            c++;
        }

        return mymap;
    }

    public void ReloadLocations(){
        if(locstr == null) {
            locstr = new ArrayList<String>();
            extlocstr = new ArrayList<String>();
        }
        else {
            locstr.clear();
            extlocstr.clear();
        }
        locstr.add("");
        locstr.add("HD");
        locstr.add("CT");
        locstr.add("LT");
        locstr.add("RT");
        // Quad mechs use leg names in place of arm names. The list still has 9 base entries either
        // way, with a blank at index 0.
        if(mf.vrs_mechs.get(m_id).getMech().get_config().contains("Quad")){
            locstr.add("LFL");
            locstr.add("RFL");
            locstr.add("LRL");
            locstr.add("RRL");
        }
        else {
            locstr.add("LA");
            locstr.add("RA");
            locstr.add("LL");
            locstr.add("RL");
        }
        // Turret entries are appended only when present, so the list length varies per mech.
        if(mf.vrs_mechs.get(m_id).getMech().isTurret_head()) locstr.add("H(T)");
        if(mf.vrs_mechs.get(m_id).getMech().isTurret_lt()) locstr.add("LT(T)");
        if(mf.vrs_mechs.get(m_id).getMech().isTurret_rt()) locstr.add("RT(T)");

        extlocstr.addAll(locstr);
        // The rear torso entries come after any turrets, so their indices shift with the turret
        // count.
        extlocstr.add("CT(B)");
        extlocstr.add("LT(B)");
        extlocstr.add("RT(B)");
    }

    public void ActivateEditor(){
        myrootview.findViewById(R.id.inactive).setVisibility(View.GONE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.mechdetaillayout).setVisibility(View.VISIBLE);
    }

	public void DeactivateEditor(){
		myrootview.findViewById(R.id.inactive).setVisibility(View.VISIBLE);
		myrootview.findViewById(R.id.summaryfield).setVisibility(View.GONE);
		myrootview.findViewById(R.id.mechdetaillayout).setVisibility(View.GONE);
	}

	public void PrintSummaries(){
		//SUMMARY
		int mechStatus = mf.vrs_mechs.get(m_id).getMechStatus();
		String mechStatusString = "";
		int mechStatusColor = Color.LTGRAY;
		// Status 1 and any unlisted value keep no suffix and light gray.
		switch (mechStatus){
			case 0: mechStatusString = " (SHUTDOWN)"; mechStatusColor= Color.rgb(128,128,128); break;
			case 2: mechStatusString = " (ENGINE DESTROYED)"; mechStatusColor= Color.rgb(255,160,0); break;
			case 3: mechStatusString = " (PILOT KILLED)"; mechStatusColor= Color.rgb(255,128,0); break;
			case 4: mechStatusString = " (HEAD BLOWN OFF)"; mechStatusColor= Color.rgb(255,128,0); break;
			case 5: mechStatusString = " (TOTALLY DESTROYED)"; mechStatusColor= Color.rgb(204,0,0); break;
		}
        ((TextView)myrootview.findViewById(R.id.name)).setText(mf.vrs_mechs.get(m_id).getMech().get_name());
		String varnt = mf.vrs_mechs.get(m_id).getMech().get_varnt();
        boolean dontshowinvalid = mf.dontshowinvalid;
        if (dontshowinvalid) varnt = varnt.replace("(Invalid)", "");
        ((TextView)myrootview.findViewById(R.id.varnt)).setText(varnt         +mechStatusString);
		((TextView)myrootview.findViewById(R.id.name)).setTextColor(mechStatusColor);
		((TextView)myrootview.findViewById(R.id.varnt)).setTextColor(mechStatusColor);
		((TextView)myrootview.findViewById(R.id.phase)).setText("");
        // Only battle modes 0 to 6 have a phase name, icon and color; for any other mode the
        // subtitle is cleared and the icon hidden.
        if (mf.vrs_battle.getBattlemode()<=6 && mf.vrs_battle.getBattlemode()>=0) {
			((TextView) myrootview.findViewById(R.id.mech_subtitle)).setText(VRSCommon.GetPhase(mf.vrs_battle.getBattlemode()));
			((TextView) myrootview.findViewById(R.id.mech_subtitle)).setTextColor(GetPHASE_COLORS(mf.vrs_battle.getBattlemode()));
			ImageView iv_ = (ImageView) myrootview.findViewById(R.id.phasepic);
			iv_.setImageResource(GetPHASE_ICONS(mf.vrs_battle.getBattlemode()));
			iv_.setColorFilter(GetPHASE_COLORS(mf.vrs_battle.getBattlemode()));
			myrootview.findViewById(R.id.phasepic).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.phasepic).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
					// getY is relative to the section's parent, so this scrolls the remarks
					// section to the top.
					int goscroll = (int) myrootview.findViewById(R.id.section_remarks).getY();
					ScrollView sv = (ScrollView) myrootview.findViewById(R.id.mechdetailscroll);
					sv.smoothScrollTo(0, goscroll);
				}
			});
		}else{
			((TextView) myrootview.findViewById(R.id.mech_subtitle)).setText("");
			myrootview.findViewById(R.id.phasepic).setVisibility(View.GONE);
		}
		//armor
		double aphtmp=mf.vrs_mechs.get(m_id).getC_armor_points();
        // This is the remaining armor as a percentage of the maximum, e.g. 30 of 120 gives 25%. A
        // maximum of 0 gives NaN or Infinity, not an exception.
        double asnm=100*aphtmp;
		asnm=asnm/mf.vrs_mechs.get(m_id).getMech().get_armor_points();
        ((TextView)myrootview.findViewById(R.id.summary_armor1)).setText(""+mf.vrs_mechs.get(m_id).getC_armor_points()+" points");
        ((TextView)myrootview.findViewById(R.id.summary_armor2)).setText(String.format("%.0f",asnm)+"%");
		//internal
        double bphtmp=mf.vrs_mechs.get(m_id).getC_internalpoints();
        double bsnm=100*bphtmp;
		bsnm=bsnm/mf.vrs_mechs.get(m_id).getMech().get_internalpoints();
		((TextView)myrootview.findViewById(R.id.summary_internal1)).setText(""+mf.vrs_mechs.get(m_id).getC_internalpoints()+" points");
		((TextView)myrootview.findViewById(R.id.summary_internal2)).setText(String.format("%.0f",bsnm)+"%");
		//criticals
		int max=78;
		if (mf.vrs_mechs.get(m_id).getMech().get_config().toLowerCase().contains("quad")) max=max-12;
		int totals=mf.vrs_mechs.get(m_id).c_criticals.size();
		// This is a double so that the division on the next line is not integer division.
		double bpc=max-totals;
		bpc=Math.ceil(bpc/max*100);
		((TextView)myrootview.findViewById(R.id.summary_criticalsheet1)).setText(""+totals+" damaged");
		((TextView)myrootview.findViewById(R.id.summary_criticalsheet2)).setText(String.format("%.0f",bpc)+"%");

		String summary_movement2=" Standing";
		switch (mf.vrs_mechs.get(m_id).getMovement_type()){
			case 1: summary_movement2=" Walking"; break;
			case 2: summary_movement2=" Running"; break;
			case 3: summary_movement2=" Jumping"; break;
		}
		// Shutdown overrides the movement type label.
		if (mf.vrs_mechs.get(m_id).isShutdown()) summary_movement2=" Immobile";
		int tohit_move=VRSCommon.getDefenseModifierToMovement(mf.vrs_mechs.get(m_id).getWalked_hexes(),mf.vrs_mechs.get(m_id).getMovement_type(),mf.vrs_mechs.get(m_id).c_flexeq,mf.vrs_mechs.get(m_id).isShutdown());
		// Only positive values get a "+"; negative values already carry their own minus sign.
		String summary_movement1=(tohit_move>0?"+":"")+Integer.toString(tohit_move)+" def.";
		if (mf.vrs_mechs.get(m_id).isProne()) {
			// When prone with a 0 modifier, the "0 def." text is dropped. Otherwise the prone text
			// is appended, e.g. "+2 def.-2 (adjacent),+1 (other)".
			if (tohit_move==0) summary_movement1=""; //delete the 0 number
			summary_movement1=summary_movement1+"-2 (adjacent),+1 (other)";
		}
		((TextView)myrootview.findViewById(R.id.summary_movement1)).setText(summary_movement1);
		((TextView)myrootview.findViewById(R.id.summary_movement2)).setText(summary_movement2);
		//HEAT SUMMARY
		int heat_mp=VRSCommon.getMovementForHeat(mf.vrs_mechs.get(m_id).getHeatlevel(),mf.vrs_mechs.get(m_id).mech);
		// A zero heat modifier leaves its label empty.
		int heat_tohit=VRSCommon.getModifierToFireForHeat(mf.vrs_mechs.get(m_id).getHeatlevel());
		((TextView)myrootview.findViewById(R.id.summary_heat1)).setText((heat_mp>0?"-"+heat_mp+" movement":""));
		((TextView)myrootview.findViewById(R.id.summary_heat2)).setText((heat_tohit>0?" +"+heat_tohit+" to fire":""));
	}//printsummary

	/**
	 * old_v must already be set before the first call; the highlight moves from it to the new tab.
	 */
	public void ChangeWeaponSelectTab(int id, LinearLayout wto, View v){
		weaponselect_tab=id;
		old_v.setBackgroundColor(Color.rgb(238,238,238));
		wto.setBackgroundColor(Color.rgb(192,192,255));
		old_v=wto;
		RefreshWeaponTypes(v);
	}

	public void ChangeWeaponTechbaseTab(int id, TextView wto, View v){
		weapontechbase=id;
		old_tbv.setBackgroundColor(Color.rgb(238,238,238));
		wto.setBackgroundColor(Color.rgb(192,192,255));
		old_tbv=wto;
		RefreshWeaponTypes(v);
	}

	public void RefreshWeaponTypes(View v){
		int wst=weaponselect_tab;
		// Tab 0 is queried as -1; every other tab number goes to the database unchanged, and tab 4
		// also gets the physical-attack entries below.
		if (wst==0) wst=-1;
		weapontypes.clear();
		List<Mechtech_wpn> wpn_from_db=new ArrayList<>();
		if (wst==4){
            List<Integer> ids_from_mc=new ArrayList<>();

            wpn_from_db.add(new Mechtech_wpn(-1,-4,"Fall","Fall","Fall","Fall","",0,"",0,2,"","","","","","","","","","","","","","","",
                    0,0,0,0,0,"Var*","",0.0,"","",0.0,0.0,"","","","","",0,0.0,0.0,0,0,"","","Physical Attack","Physical Attack","Physical Attack","Physical Attack",0,"","",""));
			for (String s:VRSCommon.PHYSICAL_ATTACK_TYPES){
				wpn_from_db.add(new Mechtech_wpn(-1,-4,s,s,s,s,"",0,"",0,2,"","","","","","","","","","","","","","","",
					0,0,0,0,0,"Var*","",0.0,"","",0.0,0.0,"","","","","",0,0.0,0.0,0,0,"","","Physical Attack","Physical Attack","Physical Attack","Physical Attack",0,"","",""));
			}
			//ids of the weapons already in the list
			List<Integer> all_ids=new ArrayList<>();
			List<Mechtech_wpn> physcals_from_db=mf.db.getWeapons(wst,mf.vrs_battle.getBattle_level(),weapontechbase,mf.vrs_mechs.get(m_id).mech.get_config());
			for (Mechtech_wpn w:physcals_from_db) wpn_from_db.add(w);
			for (Mechtech_wpn w:wpn_from_db){
				if (w._id!=-1) all_ids.add(w._id);
			}
			// A techbase of 2, on either the selection or the component, matches any techbase. Ids
			// already returned by the database are skipped so no weapon is listed twice.
			for (MechComponent mc:mf.mc.physical_weapons) if (
                    mc.referenceid!=-1 && //it's a real weapon
                            mc.ruleslevel<=mf.vrs_battle.getBattle_level() && //it's available at the battle's rules level
							(weapontechbase==2 || mc.techbase==2 || mc.techbase==weapontechbase) && //it's of the selected techbase
                    !all_ids.contains(mc.referenceid)){ //it's a new weapon, which doesn't appear already in the other list (from the db).
                ids_from_mc.add(mc.referenceid); //fetch missing ids
            }
            physcals_from_db=mf.db.getWeaponsByWpnIdList(ids_from_mc,mf.vrs_battle.getBattle_level(),weapontechbase,mf.vrs_mechs.get(m_id).mech.get_config());
			wpn_from_db.addAll(physcals_from_db);
		}else{
			wpn_from_db=mf.db.getWeapons(wst,mf.vrs_battle.getBattle_level(),weapontechbase,mf.vrs_mechs.get(m_id).mech.get_config());
		}
		//custom weapon type entry
		wpn_from_db.add(new Mechtech_wpn(-1,-1,"Custom","Custom","Custom","Custom","",0,"",0,2,"","","","","","","","","","","","","","","",
				0,0,0,0,0,"","",0.0,"","",0.0,0.0,"","","","","",0,0.0,0.0,0,0,"","","","","","",0,"","",""));
		// The same list object is refilled rather than replaced, and the spinner adapter is then
		// notified. The "Custom" entry always comes last.
		weapontypes.addAll(wpn_from_db);
		((BaseAdapter) ((Spinner) v.findViewById(R.id.vrs_armorbox_damagedby)).getAdapter()).notifyDataSetChanged();
	}

    /**
     * With attacklocation -1 the user picks the location through the mode, direction and hit
     * spinners. Otherwise the location is fixed and the picker row is hidden.
     */
    public void ShowDamageDialog(int attacklocation, String rear_front, boolean internal_armor_both) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialoglayout = inflater.inflate(R.layout.vrs_armordialog, null);
        
        // old_v being null marks the first dialog for this fragment. The tab, techbase and
        // damaged-by state are initialised only then and carried over afterwards.
        if (old_v == null) {
        	old_v = (LinearLayout)dialoglayout.findViewById(R.id.weaponselect_all);
        	old_tbv = (TextView)dialoglayout.findViewById(R.id.weaponselect_both);
        	weaponselect_tab = 0;
        	weapontechbase = 2;
        	
        	old_damagedby = -1;
        	old_damage = 0;
        }
        
        
        if (attacklocation == -1) {
        	dialoglayout.findViewById(R.id.vrs_hitlocation_row).setVisibility(View.VISIBLE);
        	
        	mf.SetCustomSpinner_w_SimpleDatasource_nomarquee((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_attackmode),
        		VRSCommon.attackmodes[0], Arrays.asList(VRSCommon.attackmodes));
        	((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_attackmode)).setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Mode and direction are read from their spinners, not from arg2, because
					// either spinner's change needs both values.
					attackmode = ((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_attackmode)).getSelectedItemPosition();
					attackdirection = ((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_direction)).getSelectedItemPosition();
					
					// Each direction owns a block of 11 entries in the normal table and 6 in the
					// punch and kick tables. Normal, direction 2 reads indices 22..32, labelled "
					// 2".." 12". Punch and kick are labelled from 1.
					int array_id_step = 6;	//1 side = 6 locations
					if (attackmode == 0) array_id_step = 11;	//1 side = 11 locations
					
					int array_id_start = attackdirection*array_id_step;
					int array_id_end = array_id_start + array_id_step;
					
					// The list is refilled in place rather than replaced, because it is the same
					// list handed to the hit-location spinner at setup.
					hitlocations.clear();
		        	for (int i = array_id_start; i < array_id_end; i++) {
		        		//check if quad
		        		if (mf.vrs_mechs.get(m_id).mech.isQuad()) {
		        			switch (attackmode) {
		        			case 0:	//normal
								hitlocations.add(String.format("%2d",i+2-array_id_start) + ": " +
									VRSCommon.GetLocationName(VRSCommon.normal_hitlocations_quad[i], mf.vrs_mechs.get(m_id).getMech().isQuad()));
		        				break;
		        			case 1:	//punch
								hitlocations.add(String.format("%2d",i+1-array_id_start) + ": " +
									VRSCommon.GetLocationName(VRSCommon.punch_hitlocations_quad[i], mf.vrs_mechs.get(m_id).getMech().isQuad()));
		        				break;
		        			case 2:	//kick
								hitlocations.add(String.format("%2d",i+1-array_id_start) + ": " +
										VRSCommon.GetLocationName(VRSCommon.kick_hitlocations_quad[i], mf.vrs_mechs.get(m_id).getMech().isQuad()));
		        				break;
		        			default:
		        				break;
		        			}
		        		} else {
		        			switch (attackmode) {
		        			case 0:	//normal
								hitlocations.add(String.format("%2d",i+2-array_id_start) + ": " +
									VRSCommon.GetLocationName(VRSCommon.normal_hitlocations[i], mf.vrs_mechs.get(m_id).getMech().isQuad()));
		        				break;
		        			case 1:	//punch
								hitlocations.add(String.format("%2d",i+1-array_id_start) + ": " +
									VRSCommon.GetLocationName(VRSCommon.punch_hitlocations[i], mf.vrs_mechs.get(m_id).getMech().isQuad()));
		        				break;
		        			case 2:	//kick
								hitlocations.add(String.format("%2d",i+1-array_id_start) + ": " +
										VRSCommon.GetLocationName(VRSCommon.kick_hitlocations[i], mf.vrs_mechs.get(m_id).getMech().isQuad()));
		        				break;
		        			default:
		        				break;
		        			}
		        		}
						
					}
					//tell spinner hit locations adapter to update
					BaseAdapter ba = (BaseAdapter)((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_hitlocation)).getAdapter();
		            ba.notifyDataSetChanged();
					
					//refresh armorbox
					//2. Convert attackmode + direction + hitlocation to attacklocation ID
					VRS_MechFragment.this.attacklocation = VRSCommon.GetHitLocation(attackmode, attackdirection,
						((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_hitlocation)).getSelectedItem().toString(),
					mf.vrs_mechs.get(m_id).mech);
								
					//3. Refresh armor box
					if (VRS_MechFragment.this.attacklocation > -1) {
						// GetHitLocation matches the label text. A negative result leaves the
						// armor box as it was.
						SetArmorBox(dialoglayout, VRS_MechFragment.this.attacklocation);
						RefreshStoredDamage(dialoglayout);
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
        	});
        	
        	// This listener repeats the attack-mode listener's logic, and the two must be kept
        	// identical.
        	mf.SetCustomSpinner_w_SimpleDatasource_nomarquee((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_direction),
                	VRSCommon.directions[0], Arrays.asList(VRSCommon.directions));
	        ((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_direction)).setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					attackmode = ((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_attackmode)).getSelectedItemPosition();
					attackdirection = ((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_direction)).getSelectedItemPosition();
					
					int array_id_step = 6;	//1 side = 6 locations
					if (attackmode == 0) array_id_step = 11;	//1 side = 11 locations
					
					int array_id_start = attackdirection*array_id_step;
					int array_id_end = array_id_start + array_id_step;
					
					hitlocations.clear();
		        	for (int i = array_id_start; i < array_id_end; i++) {
		        		if (mf.vrs_mechs.get(m_id).mech.isQuad()) {
			        		switch (attackmode) {
			        		case 0:	//normal
								hitlocations.add(String.format("%2d",i+2-array_id_start) + ": " +
									VRSCommon.GetLocationName(VRSCommon.normal_hitlocations_quad[i], mf.vrs_mechs.get(m_id).getMech().isQuad()));
								break;
				        	case 1:
								hitlocations.add(String.format("%2d",i+1-array_id_start) + ": " +
									VRSCommon.GetLocationName(VRSCommon.punch_hitlocations_quad[i], mf.vrs_mechs.get(m_id).getMech().isQuad()));
								break;
				        	case 2:
								hitlocations.add(String.format("%2d",i+1-array_id_start) + ": " +
										VRSCommon.GetLocationName(VRSCommon.kick_hitlocations_quad[i], mf.vrs_mechs.get(m_id).getMech().isQuad()));
								break;
			                default: break;
			        		}
		        		} else {
			        		switch (attackmode) {
			        		case 0:	//normal
								hitlocations.add(String.format("%2d",i+2-array_id_start) + ": " +
									VRSCommon.GetLocationName(VRSCommon.normal_hitlocations[i], mf.vrs_mechs.get(m_id).getMech().isQuad()));
								break;
				        	case 1:
								hitlocations.add(String.format("%2d",i+1-array_id_start) + ": " +
									VRSCommon.GetLocationName(VRSCommon.punch_hitlocations[i], mf.vrs_mechs.get(m_id).getMech().isQuad()));
								break;
				        	case 2:
								hitlocations.add(String.format("%2d",i+1-array_id_start) + ": " +
										VRSCommon.GetLocationName(VRSCommon.kick_hitlocations[i], mf.vrs_mechs.get(m_id).getMech().isQuad()));
								break;
			                default: break;
			        		}
		        		}
					}
					//tell spinner hit locations adapter to update
					BaseAdapter ba = (BaseAdapter)((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_hitlocation)).getAdapter();
		            ba.notifyDataSetChanged();
					
					//refresh armorbox
					//2. Convert attackmode + direction + hitlocation to attacklocation ID
					VRS_MechFragment.this.attacklocation = VRSCommon.GetHitLocation(attackmode, attackdirection,
						((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_hitlocation)).getSelectedItem().toString(),
						mf.vrs_mechs.get(m_id).mech);
					//3. Refresh armor box
					if (VRS_MechFragment.this.attacklocation > -1) {
						SetArmorBox(dialoglayout, VRS_MechFragment.this.attacklocation);
						RefreshStoredDamage(dialoglayout);
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
	        });
	        
	        //fill hit locations for the default direction
	        if (hitlocations == null)
	        	hitlocations = new ArrayList<String>();
	        else
	        	hitlocations.clear();
	        // Pre-fills the list for mode 0 and direction 0, the spinners' initial positions, so
	        // the hit-location spinner has items before any selection event fires.
	        for (int i = 0; i < 11; i++)
	        	hitlocations.add(String.format("%2d",i+2) + ": " +
	        			VRSCommon.GetLocationName(VRSCommon.normal_hitlocations[i], mf.vrs_mechs.get(m_id).getMech().isQuad()));
	        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_hitlocation),
	        		VRSCommon.directions[0], hitlocations);
	        ((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_hitlocation)).setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					attackmode = ((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_attackmode)).getSelectedItemPosition();
					attackdirection = ((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_direction)).getSelectedItemPosition();
					
					VRS_MechFragment.this.attacklocation = VRSCommon.GetHitLocation(attackmode, attackdirection, arg0.getSelectedItem().toString(), mf.vrs_mechs.get(m_id).mech);
					if (VRS_MechFragment.this.attacklocation > -1) {
						SetArmorBox(dialoglayout, VRS_MechFragment.this.attacklocation);
						RefreshStoredDamage(dialoglayout);
					}
					
					// Here this only warns. The Apply button is what refuses the change.
					int connected = mf.vrs_mechs.get(m_id).GetConnectedLocation(VRS_MechFragment.this.attacklocation);
					if (connected > -1) {
						if (mf.vrs_mechs.get(m_id).getInternalToLocation(connected) == 0) {
							MFCommon.NotifyUser("The connected location is destroyed, cannot set", getActivity());
						}
					}
					
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
	        });
        } else {
	        dialoglayout.findViewById(R.id.vrs_hitlocation_row).setVisibility(View.GONE);
        }
        
	    
        // Built once per fragment and reused by later dialogs. The "Custom" entry must stay last,
        // because the code finds it as weapontypes.size()-1.
        if (weapontypes == null) {    	
	        weapontypes = new ArrayList<Mechtech_wpn>();
	        
	        List<Mechtech_wpn> stuff = mf.db.getWeapons(-1, mf.vrs_battle.getBattle_level(), 2, mf.vrs_mechs.get(m_id).mech.get_config());
			stuff.add(new Mechtech_wpn(-1, -1, "Custom", "Custom", "Custom", "Custom", "", 0, "", 0, 2, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", 0,0,0,0,0, "", "", 0.0, "", "", 0.0,0.0, "","","","","",0, 0.0,0.0,0,0,"","","","","","",0,"","",""));
	        weapontypes.addAll(stuff);
        }
        
        WeaponListAdapter wla = new WeaponListAdapter(getActivity(), R.layout.weaponlist_item, weapontypes, 2, 0);
        ((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).setAdapter(wla);

        
        //weapon list tabbing system events
        wpnsetdmg = -1;
        // The tab and techbase choice persist on the fragment across dialogs. The highlighted
        // views must be looked up again in the freshly inflated layout.
        switch (weaponselect_tab) {
    	case 0: old_v = (LinearLayout)dialoglayout.findViewById(R.id.weaponselect_all); break;
    	case 1: old_v = (LinearLayout)dialoglayout.findViewById(R.id.weaponselect_energy); break;
    	case 2: old_v = (LinearLayout)dialoglayout.findViewById(R.id.weaponselect_ballistic); break;
    	case 3: old_v = (LinearLayout)dialoglayout.findViewById(R.id.weaponselect_missile); break;
    	case 4: old_v = (LinearLayout)dialoglayout.findViewById(R.id.weaponselect_melee); break;
        }
        
        switch (weapontechbase) {
    	case 0: old_tbv = (TextView)dialoglayout.findViewById(R.id.weaponselect_is); break;
    	case 1: old_tbv = (TextView)dialoglayout.findViewById(R.id.weaponselect_clan); break;
    	case 2: old_tbv = (TextView)dialoglayout.findViewById(R.id.weaponselect_both); break;
        }

        old_v.setBackgroundColor(SELECTEDCOLOR);
        old_tbv.setBackgroundColor(SELECTEDCOLOR);
        
        dialoglayout.findViewById(R.id.weaponselect_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicking the current tab does nothing. Switching resets "damaged by" to the
				// first entry.
				if (weaponselect_tab != 0) {
					ChangeWeaponSelectTab(0, (LinearLayout)view, dialoglayout);
					((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).setSelection(0);
				}
			}
        });
        
        dialoglayout.findViewById(R.id.weaponselect_energy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (weaponselect_tab != 1) {
					ChangeWeaponSelectTab(1, (LinearLayout)view, dialoglayout);
					((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).setSelection(0);
				}
			}
        });
        
        dialoglayout.findViewById(R.id.weaponselect_ballistic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (weaponselect_tab != 2) {
					ChangeWeaponSelectTab(2, (LinearLayout)view, dialoglayout);
					((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).setSelection(0);
				}
			}
        });
        
        dialoglayout.findViewById(R.id.weaponselect_missile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (weaponselect_tab != 3) {
					ChangeWeaponSelectTab(3, (LinearLayout)view, dialoglayout);
					((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).setSelection(0);
				}
			}
        });
        
        dialoglayout.findViewById(R.id.weaponselect_melee).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (weaponselect_tab != 4) {
					ChangeWeaponSelectTab(4, (LinearLayout)view, dialoglayout);
					((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).setSelection(0);
				}
			}
        });
        
        dialoglayout.findViewById(R.id.weaponselect_is).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (weapontechbase != 0) {
					ChangeWeaponTechbaseTab(0, (TextView)view, dialoglayout);
					((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).setSelection(0);
				}
			}
        });
        
        dialoglayout.findViewById(R.id.weaponselect_clan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (weapontechbase != 1) {
					ChangeWeaponTechbaseTab(1, (TextView)view, dialoglayout);
					((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).setSelection(0);
				}
			}
        });
        
        dialoglayout.findViewById(R.id.weaponselect_both).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (weapontechbase != 2) {
					ChangeWeaponTechbaseTab(2, (TextView)view, dialoglayout);
					((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).setSelection(0);
				}
			}
        });
        
        ((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Spinners also fire onItemSelected on setup and on programmatic selection.
				// Comparing with the last handled position stops a repeat event from overwriting a
				// damage value the user already chose. The field lives on the fragment and is
				// reset only on the first dialog.
				if (parent.getSelectedItemPosition() != old_damagedby) {
					old_damagedby = parent.getSelectedItemPosition();
					
					int new_damage = 1;
					String extra_info = "";
					
					//See if it is a "Custom" weapon...
					if (parent.getSelectedItemPosition() != weapontypes.size()-1) {
						//1. Get damage value
						String damage = weapontypes.get(parent.getSelectedItemPosition()).get_damage().replace("*", "").trim();
						// A damage of just "*" strips to an empty string, which fails parseInt and
						// yields 0, with the "correct damage" note. "10/5" keeps "10".
						if (weapontypes.get(parent.getSelectedItemPosition()).get_damage().trim().equals("*")) extra_info = "Correct damage to situation";
						if (damage.indexOf("/") > -1) {
							damage = damage.substring(0, damage.indexOf("/"));
							extra_info = "Correct damage to situation";
						}
						//2. Get weapon name
						String wpn_name = weapontypes.get(parent.getSelectedItemPosition()).get_wpn_name();
						
						//Parse damage!
						try {
							// The regex keeps digits and dots, so a value like "1.5" still throws
							// in parseInt and falls back to 0.
							new_damage = Integer.parseInt(damage.replaceAll("[^\\d.]", ""));
						} catch(Exception e) {
							new_damage = 0;
						}
						
						//Check for LRM/MRM
						if (wpn_name.contains("LRM") || wpn_name.contains("MRM") || wpn_name.contains("HAG") || wpn_name.contains("Tact.")) { new_damage = 5; extra_info = "Apply damage in 5 point groups"; }
						if (wpn_name.contains("SRM")) { new_damage = 2; extra_info = "Apply damage for each missile"; }
						
						//Check for LBX
						if (wpn_name.contains("LB")) { new_damage = 1; extra_info = "Apply damage for each hit"; }
						
						//Check for melee
						if (weaponselect_tab == 4) extra_info = "Set physical weapons` damage manually";
						
						if (extra_info.length() > 0) {
							((TextView)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby_extra)).setText(extra_info);
							dialoglayout.findViewById(R.id.vrs_armorbox_damagedby_extra).setVisibility(View.VISIBLE);
						} else {
							dialoglayout.findViewById(R.id.vrs_armorbox_damagedby_extra).setVisibility(View.GONE);
						}
						
						//Set new value
						wpnsetdmg = new_damage;
						mf.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damage), Integer.toString(new_damage));
					}
				}
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
        });
        
        //Read values to spinners
        if (a_values == null) a_values = new ArrayList<String>();
        if (i_values == null) i_values = new ArrayList<String>();
        if (ab_values == null) ab_values = new ArrayList<String>();
        // These are seeded from the mech so the armor listeners only react to real changes. The
        // rear value is read only for locations 1 to 3.
        old_avalue = mf.vrs_mechs.get(m_id).getArmorToLocation(attacklocation, false);
        old_ivalue = mf.vrs_mechs.get(m_id).getInternalToLocation(attacklocation);
        if (attacklocation >= 1 && attacklocation <= 3) old_abvalue = mf.vrs_mechs.get(m_id).getArmorToLocation(attacklocation, true);
        mf.SetCustomSpinner_w_SimpleDatasource((Spinner)dialoglayout.findViewById(R.id.new_avalue), dF.format(mf.vrs_mechs.get(m_id).getArmorToLocation(attacklocation, false)), a_values, R.layout.mecheditor_spinner_item_nomarquee_black);
        mf.SetCustomSpinner_w_SimpleDatasource((Spinner)dialoglayout.findViewById(R.id.new_ivalue), dF.format(mf.vrs_mechs.get(m_id).getInternalToLocation(attacklocation)), i_values, R.layout.mecheditor_spinner_item_nomarquee_black);
        mf.SetCustomSpinner_w_SimpleDatasource((Spinner)dialoglayout.findViewById(R.id.new_abvalue), dF.format(mf.vrs_mechs.get(m_id).getArmorToLocation(attacklocation, true)), ab_values, R.layout.mecheditor_spinner_item_nomarquee_black);
        mf.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damage), "N/A");
        ((Spinner)dialoglayout.findViewById(R.id.new_avalue)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Editing a value by hand clears any pending damage, so "set values" and "apply
				// damage" never mix.
				double value = Double.parseDouble(a_values.get(arg0.getSelectedItemPosition()));
				if (value != old_avalue) {
					old_avalue = value;
					old_damage = 0;
					mf.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damage), "N/A");
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
        });
        ((Spinner)dialoglayout.findViewById(R.id.new_ivalue)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				double value = Double.parseDouble(i_values.get(arg0.getSelectedItemPosition()));
				if (value != old_ivalue) {
					old_ivalue = value;
					old_damage = 0;
					mf.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damage), "N/A");
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
        });
        ((Spinner)dialoglayout.findViewById(R.id.new_abvalue)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				double value = Double.parseDouble(ab_values.get(arg0.getSelectedItemPosition()));
				if (value != old_abvalue) {
					old_abvalue = value;
					old_damage = 0;
					mf.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damage), "N/A");
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
        });
        
        
        
        //Displaying damage transference
        ((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damage)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// The damage is the spinner position, so entry i must mean i points. Position 0
				// ("N/A") means set the values directly rather than apply damage.
				int damage = parent.getSelectedItemPosition();
				
				double damage_transfered = 0;
				boolean mech_destroyed = false;
				
				int l_id;
				// Indices above 7 are rear hits. Subtracting 7 gives the base location, and the
				// damage goes to rear armor, for example 8 becomes 1.
				if (VRS_MechFragment.this.attacklocation > 7) {
					l_id = VRS_MechFragment.this.attacklocation-7;
				} else {
					l_id = VRS_MechFragment.this.attacklocation;
				}
				
				double a_value = mf.vrs_mechs.get(m_id).getArmorToLocation(l_id,	false);
				double abs_a_value = mf.vrs_mechs.get(m_id).getArmorToLocation(l_id,	true);
				double i_value = mf.vrs_mechs.get(m_id).getInternalToLocation(l_id);
				
				if (old_damage != damage) {
					// A damage value that differs from the weapon-derived wpnsetdmg, with no
					// extra-info note showing, switches "damaged by" to the last entry ("Custom")
					// without animation.
					if (wpnsetdmg != damage && ((dialoglayout.findViewById(R.id.vrs_armorbox_damagedby_extra) == null) ||
							(dialoglayout.findViewById(R.id.vrs_armorbox_damagedby_extra) != null && dialoglayout.findViewById(R.id.vrs_armorbox_damagedby_extra).getVisibility() != View.VISIBLE))) {
						((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).setSelection(weapontypes.size()-1, false);
					}
					
					if (damage >= 0) {
						old_damage = damage;
						
						if (VRS_MechFragment.this.attacklocation > -1) {
							if (VRS_MechFragment.this.attacklocation > 7) {
								// Damage is scaled by armorincrement, the excess spills into
								// internal scaled by internalincrement, and anything beyond is
								// transferred. With armor 3, internal 1, damage 5 and both
								// increments 1: armor goes to -2 and internal to -1, so 1 point
								// transfers and the location counts as destroyed.
								abs_a_value = abs_a_value - damage*mf.vrs_mechs.get(m_id).armorincrement;
								if (abs_a_value < 0) {
									i_value = i_value - (0 - abs_a_value) * mf.vrs_mechs.get(m_id).internalincrement;
									abs_a_value = 0;
									if (i_value < 0) {
										damage_transfered = Math.abs(i_value);
										i_value = 0;
										mech_destroyed = true;
									}
								}
							} else {
								a_value = a_value - damage*mf.vrs_mechs.get(m_id).armorincrement;
								if (a_value < 0) {
									i_value = i_value - (0 - a_value) * mf.vrs_mechs.get(m_id).internalincrement;
									a_value = 0;
									if (i_value < 0) {
										damage_transfered = Math.abs(i_value);
										i_value = 0;
										mech_destroyed = true;
									}
								}
							}
							
							// These fields are updated before the armor spinners are set, so their
							// listeners see equal values and skip resetting old_damage and the
							// damage spinner to "N/A".
							old_avalue = a_value;
							old_ivalue = i_value;
							old_abvalue = abs_a_value;
							
							mf.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.new_avalue), dF.format(a_value));
							mf.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.new_ivalue), dF.format(i_value));
							mf.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.new_abvalue), dF.format(abs_a_value));
							
							if (VRS_MechFragment.this.attacklocation > 7) {
								//Show ammobox if necessary
								CheckDumpingAmmoExplosion(l_id);
							}
						}
					}

					//is it the head or torso?
					if (l_id == 0 || l_id == 3) {
						((TextView)dialoglayout.findViewById(R.id.vrs_armorbox_overflow)).setText("Mech Destroyed");
						// Locations 0 and 3 report "Mech Destroyed" instead of transfer. Internal
						// reaching exactly 0 also counts.
						if (i_value == 0 || mech_destroyed) mech_destroyed = true;
					} else {
						//Set the transferred damage
						if (!mf.vrs_mechs.get(m_id).isDisabledamagetransfer())
							((TextView)dialoglayout.findViewById(R.id.vrs_armorbox_overflow)).setText(damage_transfered + " Points of Damage Transfers");
					}
				}

				// The overflow line is shown only when something was destroyed and damage transfer
				// is enabled.
				if (!mech_destroyed || mf.vrs_mechs.get(m_id).isDisabledamagetransfer())
					dialoglayout.findViewById(R.id.vrs_armorbox_overflow).setVisibility(View.GONE);
				else
					dialoglayout.findViewById(R.id.vrs_armorbox_overflow).setVisibility(View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
        });
        
        
        
        
        
        
        
        if (attacklocation == -1) {
        	dialoglayout.findViewById(R.id.vrs_armorpoints_row).setVisibility(View.GONE);
        } else {
        	// The stored location gets +7 for a rear hit ("b"), but SetArmorBox and the title use
        	// the unadjusted argument.
        	this.attacklocation = attacklocation;
        	if (rear_front.contains("b"))
				this.attacklocation += 7;

	        SetArmorBox(dialoglayout, attacklocation);
        }
        
        // The cast requires these backgrounds to be GradientDrawables.
        GradientDrawable shape = (GradientDrawable) dialoglayout.findViewById(R.id.vrs_armorbox).getBackground();
		shape.setColor(DEFAULT_ARMORBOX_COLOR);
		shape.setStroke(1, MechCommon.darker(DEFAULT_ARMORBOX_COLOR, 0.6f));
		shape = (GradientDrawable) dialoglayout.findViewById(R.id.vrs_armorbox_new).getBackground();
		shape.setColor(DEFAULT_ARMORBOX_COLOR);
		shape.setStroke(1, MechCommon.darker(DEFAULT_ARMORBOX_COLOR, 0.6f));

        RefreshStoredDamage(dialoglayout);
        
        dialoglayout.findViewById(R.id.diceroller).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mf.mfc.ShowDiceRoller(getActivity());
			}
        });
	    
	    AlertDialog.Builder builder = MFCommon.getDialogBuilder(getActivity());
	    builder.setView(dialoglayout);
	    if (attacklocation == -1) {
	    	builder.setTitle("Apply Damage");
	    } else {
	    	// Quad names are chosen by the config text containing "quad", ignoring case.
	    	if (mf.vrs_mechs.get(m_id).getMech().get_config().toLowerCase().contains("quad"))
	    		builder.setTitle("Set Armor/Internal to " + VRSCommon.location_names_quad[attacklocation]);
	    	else
	    		builder.setTitle("Set Armor/Internal to " + VRSCommon.location_names[attacklocation]);
	    }
	    builder.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	try {
		    		int damage = ((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damage)).getSelectedItemPosition();
		    		int l_id;
		    		if (VRS_MechFragment.this.attacklocation > 7)
		    			l_id = VRS_MechFragment.this.attacklocation-7;
		    		else
		    			l_id = VRS_MechFragment.this.attacklocation;
		    		
					// Refuses to apply while the connected location has zero internal. It returns
					// before AddUndo, so no undo entry is recorded.
					int setconnectedlocation = mf.vrs_mechs.get(m_id).GetConnectedLocation(VRS_MechFragment.this.attacklocation);
					if (setconnectedlocation > -1) {
						if (mf.vrs_mechs.get(m_id).getInternalToLocation(setconnectedlocation) == 0) {
							MFCommon.NotifyUser("The connected location is destroyed, cannot set", getActivity());
							return;
						}
					}
		    		
			        // The undo snapshot is taken before any mutation so it holds the pre-apply
			        // state.
			        AddUndo();
					// Damage 0 writes the chosen armor and internal values. Any other value goes
					// through DamageToArmor.
					if (damage == 0) {
						//ARMOR VALUES
						double new_avalue = Double.parseDouble(a_values.get(((Spinner)dialoglayout.findViewById(R.id.new_avalue)).getSelectedItemPosition()));
						//INTERNAL VALUES
						double new_ivalue = Double.parseDouble(i_values.get(((Spinner)dialoglayout.findViewById(R.id.new_ivalue)).getSelectedItemPosition()));
						mf.vrs_mechs.get(m_id).setArmorToLocation(l_id, false, new_avalue);
						mf.vrs_mechs.get(m_id).setInternalToLocation(l_id, new_ivalue);
						
						// Internal set to 0 counts as destroying the location.
						if (new_ivalue == 0) mf.vrs_mechs.get(m_id).LocationDestroyed(l_id);
						
						String armor_str = "";
						// Only locations 1 to 3 carry rear armor.
						if (l_id >= 1 && l_id <= 3) {
							double new_abvalue = Double.parseDouble(ab_values.get(((Spinner)dialoglayout.findViewById(R.id.new_abvalue)).getSelectedItemPosition()));
							mf.vrs_mechs.get(m_id).setArmorToLocation(l_id, true, new_abvalue);
							armor_str = "(" + dF.format(new_abvalue) + ")";
						}
						
						//Add battlelog
						AppendBattlelog(VRSCommon.location_names[l_id] + " Armor/Internal Set to " + dF.format(new_avalue) + armor_str + "/" + dF.format(new_ivalue), 11);
					} else {
						//DAMAGE TO ARMOR
						mf.vrs_mechs.get(m_id).DamageToArmor(l_id, VRS_MechFragment.this.attacklocation > 7, damage, false);

						String weapon_name = weapontypes.get(((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).getSelectedItemPosition()).get_wpn_hmpname();
						// _usedby 0 adds "(IS)" and 1 adds "(C)". Other values add no suffix.
						if (weapontypes.get(((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).getSelectedItemPosition())._usedby < 2)
							weapon_name = weapon_name + (weapontypes.get(((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).getSelectedItemPosition())._usedby == 0 ? "(IS)" : "(C)");
						// The damage log indexes location_names with the rear-adjusted index, so
						// that array needs entries above 7. The set-values log uses l_id.
						if (!weapon_name.equals("Custom"))
							//Add battlelog
							AppendBattlelog(damage + " damage to " + VRSCommon.location_names[VRS_MechFragment.this.attacklocation] + " by " + weapon_name, 11);
						else
							AppendBattlelog(damage + " damage to " + VRSCommon.location_names[VRS_MechFragment.this.attacklocation], 11);
					}
					
					//Reinitialize armor boxes & crits & equipments
					RegenerateArmorBoxes();
					RegenerateCritsheet();
					mf.vrs_mechs.get(m_id).RefreshEquipmentState();
					RefreshDetail();
		    	} catch (Exception e) {
		    		// Changes made before an exception stay applied, and the undo entry from
		    		// AddUndo is already recorded.
		    		MFCommon.NotifyUser("Damage/Armor Setting failed", getActivity());
		    	}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
			}
		});
		            
		builder.show();
	}

    // Restores the previously chosen damage source and damage amount, if any were stored
    public void RefreshStoredDamage(View v)
    {
        if(old_damagedby > -1)
        {
            Spinner damageby = (Spinner) v.findViewById(R.id.vrs_armorbox_damagedby);
            // The stored choice is cleared before it is applied, so it is used only once; -1 means
            // nothing is stored.
            int o = old_damagedby;
            old_damagedby = -1;
            damageby.setSelection(o);
        }
        if(old_damage > -1)
        {
            Spinner damage = (Spinner) v.findViewById(R.id.vrs_armorbox_damage);
            // wpnsetdmg is set before the selection changes, so it already holds the restored
            // amount when the new selection is made.
            wpnsetdmg = old_damage;
            int o = old_damage;
            old_damage = -1;
            damage.setSelection(o);
        }
    }

    public void SetArmorBox(View v, int location)
    {
        // Indexes above 7 are folded back by 7; for example, 8 becomes 1 and 10 becomes 3.
        if(location>7) location-=7;
        v.findViewById(R.id.vrs_armorpoints_row).setVisibility(View.VISIBLE);
        if(mf.vrs_mechs.get(m_id).getMech().get_config().toLowerCase().contains("quad"))
        {
            ((TextView) v.findViewById(R.id.location)).setText(VRSCommon.location_names_quad[location].toUpperCase());
            ((TextView) v.findViewById(R.id.new_location)).setText(VRSCommon.location_names_quad[location].toUpperCase());
        }
        else
        {
            ((TextView) v.findViewById(R.id.location)).setText(VRSCommon.location_names[location].toUpperCase());
            ((TextView) v.findViewById(R.id.new_location)).setText(VRSCommon.location_names[location].toUpperCase());
        }
        double max_armor = mf.vrs_mechs.get(m_id).getMechMaxArmorToLocation(location, false);
        double max_internal = mf.vrs_mechs.get(m_id).getMechMaxInternalToLocation(location);

        String armor_hp = dF.format(max_armor);
        String curarmor_hp = dF.format(mf.vrs_mechs.get(m_id).getArmorToLocation(location, false));
        String armor_hpb = "";
        double max_rear = -1;
        // Torso locations also have rear armor
        if(location>=1 && location<=3)
        {
            max_rear = mf.vrs_mechs.get(m_id).getMechMaxArmorToLocation(location, true);
            armor_hpb = armor_hp + " (" + dF.format(mf.vrs_mechs.get(m_id).getMechMaxArmorToLocation(location, true)) + ")";
            curarmor_hp = curarmor_hp + " (" + dF.format(mf.vrs_mechs.get(m_id).getArmorToLocation(location, true)) + ")";
        }
        String intarmor_hp = dF.format(max_internal);
        String curintarmor_hp = dF.format(mf.vrs_mechs.get(m_id).getInternalToLocation(location));


        ((TextView) v.findViewById(R.id.label)).setText("ARMOR (REAR)/INTERNAL");

        ((TextView) v.findViewById(R.id.avalue)).setText(curarmor_hp + " / " + curintarmor_hp);

        a_values.clear();
        // The step is capped at 1. An increment of 0.5 gives 0, 0.5, 1 and so on, while an
        // increment of 2 still steps by 1.
        for(double i = 0; i <= max_armor; i += (mf.vrs_mechs.get(m_id).armorincrement > 1? 1 : mf.vrs_mechs.get(m_id).armorincrement))
            a_values.add(dF.format(i));

        i_values.clear();
        for(double i = 0; i <= max_internal; i += (mf.vrs_mechs.get(m_id).internalincrement > 1? 1 : mf.vrs_mechs.get(m_id).internalincrement))
            i_values.add(dF.format(i));

        ((BaseAdapter) ((Spinner) v.findViewById(R.id.new_avalue)).getAdapter()).notifyDataSetChanged();
        ((BaseAdapter) ((Spinner) v.findViewById(R.id.new_ivalue)).getAdapter()).notifyDataSetChanged();
        // The current value is selected only after the value lists are rebuilt and the adapters
        // notified.
        mf.SetCustomSpinner(((Spinner) v.findViewById(R.id.new_avalue)), dF.format(mf.vrs_mechs.get(m_id).getArmorToLocation(location, false)));
        mf.SetCustomSpinner(((Spinner) v.findViewById(R.id.new_ivalue)), dF.format(mf.vrs_mechs.get(m_id).getInternalToLocation(location)));
        if(max_rear > -1)
        {
            v.findViewById(R.id.new_abvalue_separator).setVisibility(View.VISIBLE);
            v.findViewById(R.id.new_abvalue_separator2).setVisibility(View.VISIBLE);
            v.findViewById(R.id.new_abvalue).setVisibility(View.VISIBLE);
            ab_values.clear();
            for(double i = 0; i <= max_rear; i += (mf.vrs_mechs.get(m_id).armorincrement > 1? 1 : mf.vrs_mechs.get(m_id).armorincrement))
                ab_values.add(dF.format(i));

            ((BaseAdapter) ((Spinner) v.findViewById(R.id.new_abvalue)).getAdapter()).notifyDataSetChanged();
            mf.SetCustomSpinner(((Spinner) v.findViewById(R.id.new_abvalue)), dF.format(mf.vrs_mechs.get(m_id).getArmorToLocation(location, true)));
        }
        else
        {
            v.findViewById(R.id.new_abvalue_separator).setVisibility(View.GONE);
            v.findViewById(R.id.new_abvalue_separator2).setVisibility(View.GONE);
            v.findViewById(R.id.new_abvalue).setVisibility(View.GONE);
        }
    }

        public void AddUndo()
    {
        // While an undo or redo is being replayed, AddUndo records nothing.
        if(onUndo==false) mf.AddUndo(m_id);
    }

    public void Undo()
    {
        // Pending tap damage is logged before the undo, because a reset always flushes the running
        // total.
        RegisterTapDamage(-1, true, false);
        // onUndo stays true while the boxes and detail are rebuilt, so AddUndo records nothing
        // during the rebuild.
        onUndo = true;
        mf.Undo(m_id);
        RegenerateArmorBoxes();
            RefreshDetail();
            onUndo = false;
    }

    public void AddRedo()
    {
        mf.AddRedo(m_id);
    }

    public void Redo()
    {
        onUndo = true;
        mf.Redo(m_id);
        RegenerateArmorBoxes();
            RefreshDetail();
            onUndo = false;

    }

    // Accumulates consecutive taps on one location; logs the total when the location changes or on reset
    public void RegisterTapDamage(int location, boolean reset, boolean tapped)
    {
        // A different location or a reset logs the running total and then starts a new count.
        if(tapdamage_location != location || reset)
        {
            if (tapdamage_amount > 0)
            {
                AppendBattlelog(tapdamage_amount + " damage to " + VRSCommon.location_names[tapdamage_location], 11);
            }
            tapdamage_amount = 0;
            tapdamage_location = location;
        }
        if (reset == false)
        {
            // Each tap adds one point to the running total.
            tapdamage_amount++;
            if (tapped) CheckDumpingAmmoExplosion(location);

        }
    }

	/**
	 * Fills the weapon table. With rebuild it recreates the rows and their listeners. Otherwise it
	 * only updates the values in the existing rows.
	 */
	public void RefreshWeaponTable(boolean rebuild) {
		TableRow trow;
		// A rebuild clears the table and starts it with a header row and a separator.
		TableLayout table = myrootview.findViewById(R.id.weapontable);
		if (rebuild) {
			table.removeAllViews();
			trow =  (TableRow) View.inflate(getActivity(), R.layout.vrs_weapontable_header, null);
			((TextView) trow.findViewById(R.id.bt_weaponname)).setText("Name");
			((TextView) trow.findViewById(R.id.bt_modifier)).setText("");
			((TextView) trow.findViewById(R.id.bt_weaponloc)).setText("Loc");
			((TextView) trow.findViewById(R.id.bt_weaponheat)).setText("Heat");
			((TextView) trow.findViewById(R.id.bt_weapondamage)).setText("Dmg");
			((TextView) trow.findViewById(R.id.bt_weaponrange_min)).setText("Min");
			((TextView) trow.findViewById(R.id.bt_weaponrange_short)).setText("Short");
			((TextView) trow.findViewById(R.id.bt_weaponrange_medium)).setText("Med");
			((TextView) trow.findViewById(R.id.bt_weaponrange_long)).setText("Long");
			((TextView) trow.findViewById(R.id.bt_weaponmode)).setText("");
			((TextView) trow.findViewById(R.id.bt_ammobin)).setText("Ammo");
			table.addView(trow);
			trow = (TableRow) View.inflate(getActivity(), R.layout.vrs_weapontable_line, null);
			table.addView(trow); //separator
		}
		// Counts every weapon, including hidden ones, so each row tag equals the weapon's index in
		// getVrs_mechs_weapons(). All listeners use that tag directly as the list index, so tags
		// of shown rows can skip numbers.
		int i = 0;
		for (VRS_Mech_Weapon w : mf.vrs_mechs.get(m_id).getVrs_mechs_weapons()) {
			MechWeapon mw = mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(w.getMechs_weapons_i());
			// Only real, non-physical weapons not listed in notshownID get a row. notshownID must
			// be set before this runs.
			if (!mf.mc.IsNonWeapon(mw.get_mechtech_wpn_id()) && !w.isPhysical() && !notshownID.contains(w.getWpn().get_id())) {
				if (rebuild) {
					trow =  (TableRow) View.inflate(getActivity(), R.layout.vrs_weapontable_row, null);
					trow.setTag(i);
					String wpnname = w.getWpn().get_wpn_hmpname().toUpperCase();
					// MML names drop their "(SRM)"/"(LRM)" tags before normalization.
					if (Arrays.asList(VRSCommon.MML).contains(w.getWpn().get_id())) wpnname = wpnname.replace("(SRM)", "").replace("(LRM)", "");
					wpnname = MechCommon.NormalizeWeaponName(wpnname).toUpperCase();
					// The name was taken before this substitution, so the row shows the base
					// weapon's name.
					if (w.vrs_ammo_i > -1) w.setWpn(VRSCommon.GetMechtech_wpnForSpecammo(w.getWpn(), mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(w.vrs_ammo_i)));
					((TextView) trow.findViewById(R.id.bt_weaponname)).setText(wpnname);
					((TextView) trow.findViewById(R.id.bt_weaponloc)).setText(MechCommon.TranslateLoc(mw.get_weaponloc(), mf.vrs_mechs.get(m_id).getMech().isQuad()));

					// Ammo-using weapons get a bin selector. It only works while the battle mode
					// is below 4 and the weapon is not destroyed.
					if (w.getWpn().get_ammo() > 0) {
						((TextView) trow.findViewById(R.id.bt_ammobin)).setVisibility(View.VISIBLE);
						((TextView) trow.findViewById(R.id.bt_ammobin)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The button sits inside the row, so the weapon index comes from
								// the parent's tag.
								int pos = Integer.parseInt(((View) v.getParent()).getTag().toString());
								if (mf.vrs_battle.getBattlemode() < 4 && !mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).isDestroyed()) {
									AddUndo();
									SetAmmoBin(pos, null);
								}
							}
						});
					} else {
						if (wpnname.contains("CAPACITOR")) { //special handling to change "charge" and "ready"
							((TextView) trow.findViewById(R.id.bt_ammobin)).setVisibility(View.VISIBLE);
							String cupText = w.getFlex().contains("charge") ? "CHG" : "-";
							// "ready" takes precedence over "charge" when both appear in flex.
							if (w.getFlex().contains("ready")) cupText = "RDY";
							((TextView) trow.findViewById(R.id.bt_ammobin)).setText(cupText);
							((TextView) trow.findViewById(R.id.bt_ammobin)).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									int pos = Integer.parseInt(((View) v.getParent()).getTag().toString());
									String wname = mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getWpn().get_wpn_hmpname();
									String wloc = mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getMechs_weapons_i())._weaponloc;
									VRS_Mech.FireResult fr = mf.vrs_mechs.get(m_id).getWeaponFireable(pos, false);
									// A weapon that cannot fire may still have a pending charge
									// cancelled. Otherwise the reason is shown.
									if (fr.fireable) {
										if (mf.vrs_battle.getBattlemode() < 4 && !mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).isDestroyed() && mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getWeapon_fired() < 1) {
											if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getFlex().equals("charge")) {
												AddUndo();
												mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).setFlex("");
												AppendBattlelog("Weapon #" + (pos + 1) + "/" + wname + "(" + wloc + ") Charge aborted", 12);
											}
											// An empty flex starts charging. A flex of "ready" is
											// left as it is by this branch.
											if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getFlex().length() < 1) {
												AddUndo();
												mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).setFlex("charge");
												AppendBattlelog("Weapon #" + (pos + 1) + "/" + wname + "(" + wloc + ") Charging", 12);

											}
											RefreshWeaponTable(false);
											RefreshHeatLevel();
										}
									} else {
										if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getFlex().equals("charge")) {
											AddUndo();
											mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).setFlex("");
											AppendBattlelog("Weapon #" + (pos + 1) + "/" + wname + "(" + wloc + ") Charge aborted", 12);
											RefreshWeaponTable(false);
											RefreshHeatLevel();
										} else {
											MFCommon.NotifyUser(fr.cause, getActivity());
										}
									}
								}
								});
						} else {
							((TextView) trow.findViewById(R.id.bt_ammobin)).setVisibility(View.INVISIBLE);
						}
					}

					((TextView) trow.findViewById(R.id.bt_weaponmode)).setText("");
					// This match is case-sensitive, unlike the upper-cased CAPACITOR checks.
					if (w.getWpn().get_wpn_hmpname().contains("Rotary") || w.getWpn().get_wpn_hmpname().contains("Ultra")) {
						((TextView) trow.findViewById(R.id.bt_weaponmode)).setText(w.isJammed() ? "Jammed" : VRSCommon.GetWeaponModeFromShots(w.ammo_use_per_shot, w.getWpn().get_wpn_hmpname()));
						((TextView) trow.findViewById(R.id.bt_weaponmode)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int pos = Integer.parseInt(((View) v.getParent()).getTag().toString());
								if (!mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).isDestroyed() && !mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).isJammed() && mf.vrs_battle.getBattlemode() < 4) {
									AddUndo();
									ChangeWeaponMode(pos, (TextView)v);
									String wname = mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getWpn().get_wpn_hmpname();
									String wloc = mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getMechs_weapons_i())._weaponloc;
									AppendBattlelog("Changed weapon mode of Weapon #" + (pos+1) + "/" + wname + "(" + wloc + ") to " + (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).isJammed()?
											"Jammed": VRSCommon.GetWeaponModeFromShots(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).ammo_use_per_shot, wname)), 12);
									// A mode change can alter ammo use per shot, so a fired weapon
									// is un-fired if it is no longer fireable.
									if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).weapon_fired == 1) { //need to recheck if fireable after mode change
										VRS_Mech.FireResult fr = mf.vrs_mechs.get(m_id).getWeaponFireable(pos, false);
										if (!fr.fireable) {
											mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).weapon_fired = 0;
											MFCommon.NotifyUser(fr.cause,getActivity());
										}
									}
									mf.vrs_mechs.get(m_id).RecalcSuggestedCapacity();
									if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).vrs_ammo_i > -1
											&& mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).weapon_fired == 1 && mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).vrs_ammo_i).suggestedcapacity < 0)
										MFCommon.NotifyUser("Ammo will be drawn from any other avaiable bin",getActivity());
									SetWeaponRowColor((View)v.getParent(), pos, false);
									RefreshHeatLevel();
									RefreshPhysWeaponTable(false);
									PrintSummaries();
								}
							}
						});
						// A long press toggles the jam flag regardless of battle mode or
						// destruction.
						trow.findViewById(R.id.bt_weaponmode).setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								AddUndo();
								int pos = Integer.parseInt(((View) v.getParent()).getTag().toString());
								mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).jammed = !mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).isJammed();
								((TextView)v).setText(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).isJammed()? "Jammed" : VRSCommon.GetWeaponModeFromShots(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).ammo_use_per_shot, mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getWpn().get_wpn_hmpname()));
								String wname = mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getWpn().get_wpn_hmpname();
								SetWeaponRowColor((View)v.getParent(), pos, false);
								String wloc = mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getMechs_weapons_i())._weaponloc;
								AppendBattlelog("Changed weapon mode of Weapon #" + (pos+1) + "/" + wname + "(" + wloc + ") to " + (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).isJammed()?
										"Jammed": VRSCommon.GetWeaponModeFromShots(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).ammo_use_per_shot, wname)), 12);
								return false;
							}
						});
					}
					trow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int pos = Integer.parseInt(v.getTag().toString());
							boolean doubleclick = false;
							long curTime = System.currentTimeMillis();
							// A second tap on the same row within 500 ms counts as a double-click.
							// prevTime and clickedwpnrow are static, so every instance of this
							// fragment shares them. The prevTime < curTime test rejects a clock
							// that stands still or goes back.
							if (prevTime < curTime && (curTime - prevTime) <= DBLCLICKTIME && pos == clickedwpnrow) doubleclick = true;
							prevTime = curTime;
							clickedwpnrow = pos;
							if (IsWeaponFireEnabled()) {
								VRS_Mech.FireResult fr = mf.vrs_mechs.get(m_id).getWeaponFireable(pos, false);
								String wpnname = mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getWpn().get_wpn_hmpname();
								String wpnloc = mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getMechs_weapons_i())._weaponloc;
								// If the weapon is not fired yet and is fireable, it is marked
								// fired, and a double-click also marks it hit. If it is not
								// fireable, its state is reset without an undo step and the cause
								// is shown.
								if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).weapon_fired == 0) { //wasnt fired yet
									if (fr.fireable) {
										// These weapons have variable heat, so the user is
										// reminded to adjust the heat level by hand.
										if (Arrays.asList(VRSCommon.HEAT_EXCEPTION_WEAPON_IDS).contains(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getWpn().get_id()))
											MFCommon.NotifyUser("This weapons has variable heat scale. Please correct heat level according to weapon`s setting.", getActivity());
										// The undo snapshot is taken before the fired state
										// changes, so undo restores the previous state.
										AddUndo();
										mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).setWeapon_fired(1);
										AppendBattlelog("Weapon #" + (pos+1) + "/" + wpnname + "(" + wpnloc + ") is set to `Fired`", 13);
										if (doubleclick) {
											mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).setWeapon_hit(true);
											AppendBattlelog("Weapon #" + (pos+1) + "/" + wpnname + "(" + wpnloc + ") is set to Hit", 13);
										}
									} else {
										mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).setWeapon_fired(0);
										mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).setWeapon_hit(false);
										MFCommon.NotifyUser(fr.cause, getActivity());
									}
								} else {
									// If the weapon is already fired, a double-click marks it hit.
									// A single click un-fires it, and Streak weapons skip the
									// fireability check.
									if (doubleclick) {
										AddUndo();
										mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).setWeapon_hit(true);
										AppendBattlelog("Weapon #" + (pos+1) + "/" + wpnname + "(" + wpnloc + ") is set to Hit", 13);
									} else {
										if (wpnname.toLowerCase().contains("streak")) {
											AddUndo();
											mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).setWeapon_fired(0);
											mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).setWeapon_hit(false);
											AppendBattlelog("Weapon #" + (pos+1) + "/" + wpnname + "(" + wpnloc + ") is set to `Not Fired`", 13);
										} else {
											if (fr.fireable) {
												AddUndo();
												mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).setWeapon_fired(0);
												mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).setWeapon_hit(false);
												AppendBattlelog("Weapon #" + (pos+1) + "/" + wpnname + "(" + wpnloc + ") is set to `Not Fired`", 13);
											} else {
												MFCommon.NotifyUser(fr.cause, getActivity());
											}
										}
									}
								}
								// Suggested capacities change with the fired state. A negative
								// value on the weapon's own bin means that bin cannot supply this
								// shot.
								mf.vrs_mechs.get(m_id).RecalcSuggestedCapacity();
								if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).vrs_ammo_i > -1
										&& mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).weapon_fired == 1
										&& mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).vrs_ammo_i).suggestedcapacity < 0)
									MFCommon.NotifyUser("Ammo will be drawn from any other avaiable bin",getActivity());
								SetWeaponRowColor(v, pos, false);
								RefreshHeatLevel();
								RefreshPhysWeaponTable(false);
								PrintSummaries();
							}
						}
					});
					// A long press opens the weapon dialog for this row's weapon.
					trow.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							int pos = Integer.parseInt(v.getTag().toString());
							OpenWeaponDialog(pos, v);
							return false;
						}
					});
				} else {
					// Without a rebuild, rows are found by the tag set when they were built. This
					// only works if the weapon list is unchanged since then. A hidden weapon has
					// no row and yields null.
					trow = table.findViewWithTag(i);
				}
				if (trow != null) {
					// Re-applied on every refresh so the heat, damage and ranges reflect whatever
					// special ammo the assigned bin currently holds.
					if (w.vrs_ammo_i > -1) w.setWpn(VRSCommon.GetMechtech_wpnForSpecammo(w.getWpn(), mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(w.vrs_ammo_i)));
					String heatval = w.getWpn().get_heat();
					String damageval = w.getWpn().get_damage();
					if (w.getWpn().get_wpn_hmpname().toUpperCase().contains("CAPACITOR")) {
						heatval = VRSCommon.GetCapacitorHeat(w);
						damageval = VRSCommon.GetCapacitorDamage(w);
					}
					((TextView) trow.findViewById(R.id.bt_weaponheat)).setText(heatval);
					((TextView) trow.findViewById(R.id.bt_weapondamage)).setText(damageval);
					if (w.getWpn().get_minimum() > 0) {
						((TextView) trow.findViewById(R.id.bt_weaponrange_min)).setText(Integer.toString(w.getWpn().get_minimum()));
					} else {
						((TextView) trow.findViewById(R.id.bt_weaponrange_min)).setText("");
					}
					((TextView) trow.findViewById(R.id.bt_weaponrange_short)).setText(Integer.toString(w.getWpn().get_range_s()));
					((TextView) trow.findViewById(R.id.bt_weaponrange_medium)).setText(Integer.toString(w.getWpn().get_range_m()));
					((TextView) trow.findViewById(R.id.bt_weaponrange_long)).setText(Integer.toString(w.getWpn().get_range_l()));
					if (w.getWpn().get_wpn_hmpname().toUpperCase().contains("CAPACITOR")) { //special handling to change "charge" and "ready"
						((TextView) trow.findViewById(R.id.bt_ammobin)).setVisibility(View.VISIBLE);
						String cupText = w.getFlex().contains("charge") ? "CHG" : "-";
						if (w.getFlex().contains("ready")) cupText = "RDY";
						((TextView) trow.findViewById(R.id.bt_ammobin)).setText(cupText);
					}

					// The modifier is shown with an explicit sign, e.g. 2 becomes "+2" and -1
					// stays "-1". It is hidden when zero or when the weapon is destroyed.
					if (w.modifier != 0 && !w.destroyed) {
						String mod = Integer.toString(w.modifier);
						if (w.modifier > 0) mod = "+" + mod;
						((TextView) trow.findViewById(R.id.bt_modifier)).setText(mod);
					} else {
						((TextView) trow.findViewById(R.id.bt_modifier)).setText("");
					}

					if (w.getWpn().get_ammo() > 0) {
						// With no bin assigned, the selector shows "-" in the alert colour.
						int bgcol = WEAPONBINCONFLICT;
						String ammobintxt = "-";
						if (w.getVrs_ammo_i() > -1) {
							// Bins are shown 1-based, e.g. index 2 shows as "#3". The colour
							// depends on whether the bin's suggested capacity is non-negative.
							ammobintxt = "#" + Integer.toString(w.getVrs_ammo_i() + 1);
							bgcol = (mf.vrs_mechs.get(m_id).vrs_mechs_ammos.get(w.getVrs_ammo_i()).suggestedcapacity >= 0) ? WEAPONBINCOLOR : WEAPONBINCONFLICT;
						}
						((TextView) trow.findViewById(R.id.bt_ammobin)).setText(ammobintxt);
						GradientDrawable gd = (GradientDrawable)((TextView) trow.findViewById(R.id.bt_ammobin)).getBackground();
						// The null check only covers a missing background. Any other drawable type
						// fails at the cast.
						if (gd != null) {
							gd.setColor(bgcol);
							gd.setStroke(1, MechCommon.darker(bgcol, 0.6f));
						}
					}

					if (w.getWpn().get_wpn_hmpname().contains("Rotary") || w.getWpn().get_wpn_hmpname().contains("Ultra")) {
						((TextView) trow.findViewById(R.id.bt_weaponmode)).setText(w.isJammed() ? "Jammed" : VRSCommon.GetWeaponModeFromShots(w.ammo_use_per_shot, w.getWpn().get_wpn_hmpname()));
					}
					// The colour is reapplied on every refresh because fired, hit, jam and
					// destroyed states can change without a rebuild.
					SetWeaponRowColor(trow, i, false);


					if (rebuild) {
						table.addView(trow);
						// The comparison uses the index in the full weapon list, not the count of
						// shown rows. No separator follows the entry at the last index.
						if (i < (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().size() - 1)) {
							View separator = View.inflate(getActivity(), R.layout.vrs_weapontable_line, null);
							table.addView(separator); //separator
						}
					}
				} //trow is not null
			} //it is weapon
			i++;
		} //end for weapons
	} //end Method

    /**
     * Fills the physical weapon table and the physical attack boxes. With rebuild true, every row
     * and box is recreated and gets its listeners. With false, the rows and boxes added by an
     * earlier rebuild are found by tag and only their damage, target number and colour change. So
     * false is only valid after a rebuild over the same weapon list.
     */
    public void RefreshPhysWeaponTable(boolean rebuild) {
        TableLayout physweapontable = (TableLayout)myrootview.findViewById(R.id.physweapontable);
        boolean foundphysw = false;
        if (rebuild) {
            physweapontable.removeAllViews();
            TableRow headerRow = (TableRow) View.inflate(getActivity(), R.layout.vrs_physweapontable_header, null);
            // Tag -1 can never clash with a weapon index, so the header can be found and hidden
            // when no physical weapon is listed.
            headerRow.setTag(-1);
            ((TextView) headerRow.findViewById(R.id.bt_weaponname)).setText("Name");
            ((TextView) headerRow.findViewById(R.id.bt_modifier)).setText("Mod");
            ((TextView) headerRow.findViewById(R.id.bt_weaponloc)).setText("Loc");
            ((TextView) headerRow.findViewById(R.id.bt_weapondamage)).setText("Dmg");
            ((TextView) headerRow.findViewById(R.id.bt_weaponmode)).setText("");
            physweapontable.addView(headerRow);
            TableRow lineRow = (TableRow) View.inflate(getActivity(),R.layout.vrs_physweapontable_line,null);
            physweapontable.addView(lineRow);
        }
        int i = 0;
        for (VRS_Mech_Weapon vrs_mechweapon : mf.vrs_mechs.get(m_id).getVrs_mechs_weapons()) {
            TableRow weaponRow;
            MechWeapon Wpn =mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(vrs_mechweapon.getMechs_weapons_i());
            if (vrs_mechweapon.isPhysical() && !notshownID.contains(vrs_mechweapon.getWpn().get_id())) {
                if (rebuild) {
                    weaponRow = (TableRow) View.inflate(getActivity(), R.layout.vrs_physweapontable_row, null);
                    // The tag is the weapon's index in getVrs_mechs_weapons(), not its row
                    // position. The click handlers and the refresh lookup both index that same
                    // list by it.
                    weaponRow.setTag(i);
                    ((TextView) weaponRow.findViewById(R.id.bt_weaponname)).setText(vrs_mechweapon.getWpn().get_wpn_hmpname().toUpperCase());
                    if (vrs_mechweapon.modifier > 0)
                        ((TextView) weaponRow.findViewById(R.id.bt_modifier)).setText("+" + Integer.toString(vrs_mechweapon.modifier));
                    ((TextView) weaponRow.findViewById(R.id.bt_weaponloc)).setText(MechCommon.TranslateLoc(Wpn.get_weaponloc(), mf.vrs_mechs.get(m_id).getMech().isQuad()));
                    ((TextView) weaponRow.findViewById(R.id.bt_weaponmode)).setText("");
                    weaponRow.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if ((mf.vrs_battle.getBattlemode() == 4 || (mf.vrs_battle.getBattlemode() == 3
                                    && mf.weaponphysical)) && !mf.vrs_mechs.get(m_id).isShutdown()
                                        && !mf.vrs_mechs.get(m_id).isProne() && mf.vrs_mechs.get(m_id).isConscious()) {
                                AddUndo();
                                int tag = Integer.parseInt(v.getTag().toString());
                                String wpnname = mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(tag).getWpn().get_wpn_hmpname();
                                String wpnloc = mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(tag).getMechs_weapons_i())._weaponloc;
                                // A tap toggles the weapon: a used weapon is simply reset, and an
                                // unused one must first pass the location check.
                                if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(tag).getWeapon_fired() > 0) {
                                    mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(tag).setWeapon_fired(0);
                                    RefreshPhysWeaponTable(false);
                                    PrintSummaries();
                                } else {
                                    // only one weapon may be used per location
                                    int wepoloc = MechDetail.GetLoc(mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(tag).mechs_weapons_i)._weaponloc);
                                    boolean available = true;
                                    // The tapped weapon is in this loop too, but it is unfired
                                    // here, so it never blocks itself.
                                    for (int j = 0; j < mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().size(); j++) {
                                        int mech_i = mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).mechs_weapons_i;
                                        if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).getWeapon_fired() > 0
                                                && MechDetail.GetLoc(mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(mech_i)._weaponloc) == wepoloc) {
                                            available = false;
                                        }
                                    }
                                    if (available) {
                                        if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(tag).isActive() &&
                                                !mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(tag).isDestroyed() && !mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(tag).isJammed()) {
                                            mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(tag).setWeapon_fired(1);
                                            // Using a physical weapon drops both declared physical
                                            // attack slots, so the two kinds are never declared
                                            // together.
                                            mf.vrs_mechs.get(m_id).physmode[0] = -1;
                                            mf.vrs_mechs.get(m_id).physmode[1] = -1;
                                            RefreshPhysWeaponTable(false);
                                            PrintSummaries();
                                        }
                                    } else {
                                        MFCommon.NotifyUser("Weapon unavailable, other weapon(s) were used in it's location", getActivity());
                                    }
                                }
                                // The log line is written even when the weapon could not be set;
                                // it then reports "Not Used".
                                AppendBattlelog("Physical Weapon #" + (tag + 1) + "/" + wpnname + "(" + wpnloc + ") is set to " + (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(tag).getWeapon_fired() == 1 ? "Attack" : "Not Used"), 14);
                            }
                        }
                    });
                    weaponRow.setOnLongClickListener(new View.OnLongClickListener() {
                        public boolean onLongClick(View v) {
                            int tag = Integer.parseInt(v.getTag().toString());
                            OpenWeaponDialog(tag, v);
                            // Returning false leaves the long press unconsumed.
                            return false;
                        }
                    });
                } else {
                    weaponRow =(TableRow)physweapontable.findViewWithTag(i);
                }
                String damage=MechCommon.GetStats(vrs_mechweapon.getWpn(), mf.vrs_mechs.get(m_id).getMech().get_mass(),mf.vrs_mechs.get(m_id).getMech().get_config(),mf.vrs_mechs.get(m_id).getMech().isFractionalaccounting()).damage;
                // Only weapons listed in VRSCommon.TSM_WEAPONS get doubled damage. This applies
                // when the myomer type contains "Triple" and heat is at least 9.
                if (mf.vrs_mechs.get(m_id).mech.getMyomertype().contains("Triple") && mf.vrs_mechs.get(m_id).heatlevel >= 9)
                    if (Arrays.asList(VRSCommon.TSM_WEAPONS).contains(vrs_mechweapon.getWpn().get_id())) {
                        int weapondamage = VRSCommon.GetWeaponNumDamage(vrs_mechweapon.getWpn(), mf.vrs_mechs.get(m_id).getMech().get_mass(), mf.vrs_mechs.get(m_id).getMech().get_config()) * 2;
                        damage = Integer.toString(weapondamage);
                    }
                ((TextView) weaponRow.findViewById(R.id.bt_weapondamage)).setText(damage);
                SetWeaponRowColor(weaponRow, i, true);
                if (rebuild) {
                    physweapontable.addView(weaponRow);
                    TableRow lineRow = (TableRow) View.inflate(getActivity(),R.layout.vrs_physweapontable_line,null);
                    physweapontable.addView(lineRow);
                }
                foundphysw = true;
            }
            // The index advances for every weapon, including the ones not shown, so tags stay
            // equal to list indexes.
            i++;
        }
        if (rebuild && !foundphysw) {
            physweapontable.findViewWithTag(-1).setVisibility(View.GONE);
        }
        LinearLayout physattacks = (LinearLayout)myrootview.findViewById(R.id.physattacktypes);
        for (int j=0; j<VRSCommon.PHYSICAL_ATTACK_TYPES.length; j++) {
            // Computed for every type so the colour can be set on both the rebuild and the refresh
            // path.
            boolean enabled=PhysAttackEnabled(j);
            // Quad mechs only get attack types 2, 4 and 6 upward, never 0, 1, 3 or 5.
            if (!mf.vrs_mechs.get(m_id).getMech().isQuad() || (j>=2 && j!=3 && j!=5)) {
                // Type 6 appears only when c_Num_jumping is at least 1.
                if (mf.vrs_mechs.get(m_id).c_Num_jumping>=1 || j!=6) {
                    FrameLayout physbox;
                    if (rebuild) {
                        physbox = (FrameLayout) View.inflate(getActivity(), R.layout.vrs_physbox, null);
                        physbox.setTag(j);
                        ((TextView) physbox.findViewById(R.id.physname)).setText(VRSCommon.PHYSICAL_ATTACK_TYPES[j]);
                        physbox.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                int tag = Integer.parseInt(v.getTag().toString());
                                // Type 4 can be declared only in battle mode 1. The other types
                                // can be declared in mode 4, or in mode 3 when mf.weaponphysical
                                // is set.
                                if ((mf.vrs_battle.getBattlemode() == 1 && tag == 4) || ((mf.vrs_battle.getBattlemode() == 4) && tag != 4) || ((mf.vrs_battle.getBattlemode() == 3)
                                        && mf.weaponphysical && tag != 4)) {
                                    if (!mf.vrs_mechs.get(m_id).isShutdown() && mf.vrs_mechs.get(m_id).isConscious()) {
                                        boolean enabled = PhysAttackEnabled(tag);
                                        if (enabled) {
                                            AddUndo();
                                            SetPhysicalAttackColor(v, enabled, tag);
                                            // Types 0 and 1 each have their own slot, so both can
                                            // be declared at once. For example, tapping 0 and then
                                            // 1 from {-1,-1} gives {0,1}.
                                            if (tag <= 1 && !mf.vrs_mechs.get(m_id).isProne()) {
                                                // A value above 1 in slot 0 means another attack
                                                // type is declared. Both slots are cleared first, so
                                                // {2,-1} followed by a tap on 0 becomes {0,-1}.
                                                if (mf.vrs_mechs.get(m_id).physmode[0] > 1) {
                                                    mf.vrs_mechs.get(m_id).physmode[0] = -1;
                                                    mf.vrs_mechs.get(m_id).physmode[1] = -1;
                                                }
                                                mf.vrs_mechs.get(m_id).physmode[tag] = mf.vrs_mechs.get(m_id).physmode[tag] != tag ? tag : -1;
                                                AppendBattlelog("Declaration of Physical Attack " + VRSCommon.PHYSICAL_ATTACK_TYPES[tag] + " set to " + (mf.vrs_mechs.get(m_id).physmode[tag] != tag ? "Off" : "On"), 15);
                                            } else {
                                                // Every other type takes slot 0 alone and empties
                                                // slot 1. Tapping the same type again clears it.
                                                mf.vrs_mechs.get(m_id).physmode[0] = mf.vrs_mechs.get(m_id).physmode[0] == tag ? -1 : tag;
                                                mf.vrs_mechs.get(m_id).physmode[1] = -1;
                                                AppendBattlelog("Declaration of Physical Attack " + VRSCommon.PHYSICAL_ATTACK_TYPES[tag] + " set to " + (mf.vrs_mechs.get(m_id).physmode[0] != tag ? "Off" : "On"), 15);
                                            }
                                        }
                                        // The refresh recolours every box from the updated
                                        // physmode.
                                        RefreshPhysWeaponTable(false);
                                        PrintSummaries();
                                    }
                                }
                            }
                        });
                    } else {
                        physbox = (FrameLayout)physattacks.findViewWithTag(j);
                    }
                    double multiplier = 1.0;
                    if (mf.vrs_mechs.get(m_id).mech.getMyomertype().contains("Triple")
                            && mf.vrs_mechs.get(m_id).heatlevel >= 9)
                        multiplier = 2.0;
                    String damage = "";
                    if (j < 2)
                        damage = "Damage:" + Integer.toString((int) Math.round((double) mf.vrs_mechs.get(m_id).punchdamage[j] * multiplier));
                    if (j == 2) {
                        double m = multiplier;
                        // For example, kickdamage 8 with multiplier 2 and talons gives 8 * 2 * 1.5
                        // = 24.
                        if (mf.vrs_mechs.get(m_id).isTalon())
                            m *= 1.5;
                        damage = "Damage:" + Integer.toString((int) Math.round((double) mf.vrs_mechs.get(m_id).kickdamage * m));
                    }
                    if (j == 5) {
                        // Rounded mass / 5 times the multiplier. For example, 55 tons gives 11, or
                        // 22 with the doubled multiplier.
                        damage = "Damage:" + Integer.toString((int) Math.round((double) mf.vrs_mechs.get(m_id).getMech().get_mass() * multiplier / 5.0));
                    }
                    if (j == 6) {
                        double m = multiplier;
                        if (mf.vrs_mechs.get(m_id).isTalon())
                            m *= 1.5;
                        // Rounded up. For example, 55 tons gives 0.1 * 55 * 3 = 16.5, shown as 17
                        // at m = 1.
                        damage = "Damage:" + Integer.toString((int) Math.ceil((0.1 * mf.vrs_mechs.get(m_id).getMech().get_mass() * 3) * m));
                    }
                    ((TextView) physbox.findViewById(R.id.physdamage)).setText(damage);
                    int tn = mf.vrs_mechs.get(m_id).physmodifiers[j];
                    // A modifier of 100 or more marks the attack as impossible. tn keeps that
                    // value, so it shows "N/A" below.
                    if (tn < 100) {
                        // For example, piloting 5, piloting modifiers 0, base 0, attack modifier 1
                        // and movement 1 give 7.
                        tn = mf.vrs_mechs.get(m_id).piloting + mf.vrs_mechs.get(m_id).pilotingmodifiers + VRSCommon.PHYSICAL_ATTACK_BASE_MODIFIER[j] + mf.vrs_mechs.get(m_id).physmodifiers[j] + mf.vrs_mechs.get(m_id).getMovement_type();
                        // An operating arm or leg AES takes 1 off. The right arm covers type 0,
                        // the left arm type 1, both arms types 3 and 5, and the legs types 2 and
                        // 4.
                        if (mf.vrs_mechs.get(m_id).ra_aes_op && j == 0)
                            tn -= 1;
                        if (mf.vrs_mechs.get(m_id).la_aes_op && j == 1)
                            tn -= 1;
                        if (mf.vrs_mechs.get(m_id).ra_aes_op && mf.vrs_mechs.get(m_id).la_aes_op && j == 3)
                            tn -= 1;
                        if (mf.vrs_mechs.get(m_id).ra_aes_op && mf.vrs_mechs.get(m_id).la_aes_op && j == 5)
                            tn -= 1;
                        if (mf.vrs_mechs.get(m_id).legaes_op && j == 2)
                            tn -= 1;
                        if (mf.vrs_mechs.get(m_id).legaes_op && j == 4)
                            tn -= 1;
                    }
                    // Any target number above 12, including the 100+ marker, is shown as
                    // unreachable.
                    String tns = tn > 12 ? "N/A" : "TN:" + Integer.toString(tn);
                    ((TextView) physbox.findViewById(R.id.physmodifier)).setText(tns);
                    SetPhysicalAttackColor(physbox, enabled, j);
                    if (rebuild) {
                        physattacks.addView(physbox);
                    }
                }
            }
        }
    }

    public void SetPhysicalAttackColor(View v,boolean enabled,int tag) {
        // declared attacks are green, available ones blue-grey, unavailable ones translucent grey
        int color = -16724992;
        // The 99 limit matches the 100+ impossibility marker used for the target number.
        if (mf.vrs_mechs.get(m_id).physmodifiers[tag] <= 99 && enabled) {
            if (mf.vrs_mechs.get(m_id).physmode[0] != tag && mf.vrs_mechs.get(m_id).physmode[1] != tag)
                color = -7302964;
        } else if (mf.vrs_mechs.get(m_id).physmode[0] != tag && mf.vrs_mechs.get(m_id).physmode[1] != tag) {
            color = -2139062144;
        }
        GradientDrawable grd = (GradientDrawable) v.findViewById(R.id.vrs_physbox).getBackground();
        grd.setColor(color);
        // The outline is a darker shade of the fill, so each box keeps a border in every state.
        grd.setStroke(1, MechCommon.darker(color, 0.6f));
    }

    /**
     * Returns true only when no physical weapon entry is marked fired and none of the checks for
     * attack type pt matches. Any matching check forces false. pt 0 to 6 follow the case labels,
     * and any other value only keeps the fired-physical test.
     */
    public boolean PhysAttackEnabled(int pt) {
        boolean cancelled=false;
        boolean firedkick=false;
        boolean firedarms[] = new boolean[8];
        for ( int j = 0; j < mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().size() ; j++  ) {
            int mechweapons_j = mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).mechs_weapons_i;
            if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).getWeapon_fired()>0) {
                int loc = MechDetail.GetLoc(mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(mechweapons_j)._weaponloc);
                // Locations outside 0..7 are ignored. When mf.punchfire is set, no location is
                // marked, so weapons fired from arms or legs never block an attack.
                if ((!mf.punchfire) && (loc>=0 && loc<8)) firedarms[loc]=true;
                if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).isPhysical()) firedkick=true;
            }
        }
        // A fired physical weapon starts the result at false, and the checks below can only keep
        // it false or force it false.
        cancelled=!firedkick;
        switch (pt) {
            case 0: // Punch
                if (mf.vrs_mechs.get(m_id).getMech().isQuad()) cancelled=false;
                if (mf.vrs_mechs.get(m_id).c_ira<1) cancelled=false;
                if (mf.vrs_mechs.get(m_id).c_criticals.contains("ra1")) cancelled=false;
                if (mf.vrs_mechs.get(m_id).c_ila<1) if (mf.vrs_mechs.get(m_id).prone) cancelled=false;
                if (firedarms[4])  cancelled=false;
                break;
            case 1: // Punch
                if (mf.vrs_mechs.get(m_id).getMech().isQuad()) cancelled=false;
                if (mf.vrs_mechs.get(m_id).c_ila<1) cancelled=false;
                if (mf.vrs_mechs.get(m_id).c_criticals.contains("la1")) cancelled=false;
                if (mf.vrs_mechs.get(m_id).c_ira<1) if (mf.vrs_mechs.get(m_id).prone) cancelled=false;
                if (firedarms[5])  cancelled=false;
                break;
            case 2: // Kick leg
                if ((mf.vrs_mechs.get(m_id).c_ill<1)||(mf.vrs_mechs.get(m_id).c_irl<1)) cancelled=false;
                if ((mf.vrs_mechs.get(m_id).c_criticals.contains("ll1"))||(mf.vrs_mechs.get(m_id).c_criticals.contains("rl1"))) cancelled=false;
                if (mf.vrs_mechs.get(m_id).prone)  cancelled=false;
                if (firedarms[6]&&firedarms[7])  cancelled=false; // both legs fired
                break;
            case 3: // Punch both arm.
                if (mf.vrs_mechs.get(m_id).getMech().isQuad()) cancelled=false;
                if ((mf.vrs_mechs.get(m_id).c_ila<1)||(mf.vrs_mechs.get(m_id).c_ira<1)) cancelled=false;
                if (mf.vrs_mechs.get(m_id).prone)  cancelled=false;
                if (firedarms[4]||firedarms[5])  cancelled=false;
                break;
            case 4: // Club.
                if (mf.vrs_mechs.get(m_id).walked_hexes<1) cancelled=false;
                for (int i=0; i<8; i++) if (firedarms[i]) cancelled=false;
                if (mf.vrs_mechs.get(m_id).prone)  cancelled=false;
                break;
            case 5: // needs both hands
                    if (mf.vrs_mechs.get(m_id).getMech().isQuad()) cancelled=false;
                    if ((mf.vrs_mechs.get(m_id).c_ila<1)||(mf.vrs_mechs.get(m_id).c_ira<1)) cancelled=false;
                    if ((mf.vrs_mechs.get(m_id).c_criticals.contains("la1"))||(mf.vrs_mechs.get(m_id).c_criticals.contains("ra1"))) cancelled=false;
                    if (firedarms[4]||firedarms[5])  cancelled=false;
                    if (mf.vrs_mechs.get(m_id).prone)  cancelled=false;
                    // The else binds to the inner if, so crit[5][3] is tested only when crit[4][3]
                    // names a hand. A missing hand in either slot gives false, and quads skip both
                    // tests.
                    if (!mf.vrs_mechs.get(m_id).getMech().isQuad())
                            if (!mf.vrs_mechs.get(m_id).getMech().crit[4][3].toLowerCase().contains("hand")) cancelled=false;
                            else if (!mf.vrs_mechs.get(m_id).getMech().crit[5][3].toLowerCase().contains("hand")) cancelled=false;
                break;
            case 6: // Death from above
                    if ((mf.vrs_mechs.get(m_id).c_Num_jumping<1)||(mf.vrs_mechs.get(m_id).movement_type!=3)||(mf.vrs_mechs.get(m_id).walked_hexes<1)) cancelled=false;
                    if (mf.vrs_mechs.get(m_id).prone)  cancelled=false;
                    for (int i=0; i<8; i++) if (firedarms[i]) cancelled=false;
            // Case 6 falls through into default, which only breaks, so it behaves as if it ended
            // with a break.
            default: break;
        }
        // Outside battle mode 4, a false result also clears any physmode slot that held pt,
        // setting it to -1. This makes the call change state as well as answer.
        if (mf.vrs_battle.getBattlemode()!=4) {
            if ((mf.vrs_mechs.get(m_id).physmode[0]==pt)&&(!cancelled)) mf.vrs_mechs.get(m_id).physmode[0]=-1;
            if ((mf.vrs_mechs.get(m_id).physmode[1]==pt)&&(!cancelled)) mf.vrs_mechs.get(m_id).physmode[1]=-1;
        }
        return cancelled;
    }

    public void SetWeaponRowColor(View rowbg, int j, boolean printalready) {
        // A destroyed weapon is checked first and returns early, so inactive, ammo and jam
        // colouring never apply to it.
        if ((mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).isDestroyed())) {
            if ((mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).getWeapon_fired()>0))
                rowbg.setBackgroundResource(R.drawable.vrs_weaponlist_item_destroyedfired);
            else
                rowbg.setBackgroundResource(R.drawable.vrs_weaponlist_item_destroyed);
            return;
        }
        if (!mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).isActive()) {
            // weapon is turned off, not activated
            rowbg.setBackgroundColor(WEAPON_INACTIVE);
            // The ammo bin is hidden only on a live row. When printalready is set, the row view is
            // left alone apart from its background.
            if (!printalready) rowbg.findViewById(R.id.bt_ammobin).setVisibility(View.INVISIBLE);
            return;
        }
        // deactivated weapons are returned, now draw the background of active weapons
        boolean ammo_warning=false;
        if ((mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).getWpn().get_ammo() > 0) ) {
            // A weapon that uses ammo but has no linked bin (index -1 or lower) counts as an ammo
            // warning.
            if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).vrs_ammo_i <=-1) {
                ammo_warning=true;
            } else {
                int current_ammo_capacity = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).vrs_ammo_i).getCapacity();
                boolean is_out_of_ammo = (current_ammo_capacity<=0);
                // the suggested capacity is read here but not used
                if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).weapon_fired>0) mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).vrs_ammo_i).getSuggestedcapacity();
                is_out_of_ammo = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).vrs_ammo_i).isDestroyed() || is_out_of_ammo;
                // A warning is raised for an empty or destroyed bin, or for a weapon that fired
                // while its bin is dumping.
                if (((mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).weapon_fired>0) && mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).vrs_ammo_i).isDumping()) || is_out_of_ammo) {
                    ammo_warning=true;
                }
            }

        }
        int weaponbg_color;
        // Priority order is ammo warning (yellow), then fired (translucent green on a hit, red on
        // a miss), then jammed (yellow), then transparent.
        if (ammo_warning) {
            weaponbg_color=WEAPON_PROBLEM;
        } else if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).weapon_fired==1) {
            if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).isWeapon_hit())  weaponbg_color=WEAPON_HIT; else weaponbg_color=WEAPON_FIRED;
        }
        else if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).isJammed()) weaponbg_color=WEAPON_JAMMED;
        else weaponbg_color=WEAPON_ACTIVE;
        rowbg.setBackgroundColor(weaponbg_color);

        // ammobin rajzolas
        int ammobincolor=WEAPONBINCONFLICT;
        // The bin stays red unless a linked bin has a non-negative suggested capacity.
        if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).getVrs_ammo_i()>-1) {
            int first_turn_ammo_capacity = mf.vrs_mechs.get(m_id).vrs_mechs_ammos.get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).getVrs_ammo_i()).suggestedcapacity;
            if (first_turn_ammo_capacity>=0) ammobincolor=WEAPONBINCOLOR;
        }
        // Capacitor weapons override the bin colour whether or not they have a bin. They turn
        // orange when the flex state holds "charge" or "ready".
        if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).getWpn().get_wpn_hmpname().toLowerCase().contains("capacitor")) {
                ammobincolor=WEAPONBINCOLOR;
            if ((mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).getFlex().contains("charge"))
            || (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).getFlex().contains("ready"))
            )
                ammobincolor=WEAPONBINCHARGING;
        }

        // Print mode stops here, so it never reads or repaints the bin drawable.
        if (printalready) return;
        TextView bt_ammobin = (TextView) rowbg.findViewById(R.id.bt_ammobin);
        GradientDrawable ammobin_AP_shape = (GradientDrawable)  bt_ammobin.getBackground();
        // Without a drawable background, the bin colour is skipped and nothing fails.
        if (ammobin_AP_shape==null) return;
        int ammobinlinecolor = 0; int ammobinbgcolor = 0;
        ammobinbgcolor=ammobincolor;
        ammobinlinecolor=MechCommon.darker(ammobinbgcolor,0.6F);
        ammobin_AP_shape.setColor(ammobinbgcolor);
        ammobin_AP_shape.setStroke(1, ammobinlinecolor);
        return;
    }

    /**
     * When refreshupgrade is true, new boxes are inflated and appended. When it is false, existing
     * boxes are found by their Integer tag j. That only works if an earlier call with
     * refreshupgrade true built them for the same c_flexeq order and count.
     */
    public void RefreshFlexEqTable(boolean refreshupgrade) {
        LinearLayout flexeqs_bottompart = (LinearLayout) myrootview.findViewById(R.id.flexeqs);
        LinearLayout coolant_list = (LinearLayout) myrootview.findViewById(R.id.coolantpods);
        LinearLayout curlayout_heat = null;
        String desc="";
        // The coolant row is only ever made visible here, never hidden.
        if (mf.vrs_mechs.get(m_id).mech.isRadicalheatsinksystem()) {
            myrootview.findViewById(R.id.coolantpod_row).setVisibility(View.VISIBLE);
        }
        if (mf.vrs_mechs.get(m_id).c_flexeq.size() > 0) {
            myrootview.findViewById(R.id.section_flexequipments).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.flexeqs_desc_row).setVisibility(View.VISIBLE);
            flexeqs_bottompart.setVisibility(View.VISIBLE);
            FrameLayout curlayout = null;
            for (int j = 0; j < (mf.vrs_mechs.get(m_id).c_flexeq.size()); j++) {
                int ce_i = mf.vrs_mechs.get(m_id).c_flexeq.get(j).distroeqs_index;
                VRSCommon.FlexEquipment curflexwpn = mf.vrs_mechs.get(m_id).flexequipments.get(ce_i);
                if (refreshupgrade) {
                    curlayout = (FrameLayout) View.inflate(getActivity(), R.layout.vrs_flexeqbox, null);
                    curlayout.setTag(j);
                    ((TextView)curlayout.findViewById(R.id.flexeq_name)).setText(curflexwpn.label.toUpperCase());
                    if ((curflexwpn.switchable)||(mf.alleqswitchable)) {
                        curlayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int j = Integer.parseInt(view.getTag().toString());
                                int ce_i = mf.vrs_mechs.get(m_id).c_flexeq.get(j).distroeqs_index;
                                VRSCommon.FlexEquipment curflexwpn = mf.vrs_mechs.get(m_id).flexequipments.get(ce_i);
                                // The undo entry is pushed before any check, so a refused toggle
                                // still leaves one.
                                AddUndo();
                                // A toggle is allowed in battle mode 0, in the equipment's own
                                // activation phase, or in mode 6 when all equipment is switchable.
                                // A destroyed item, a shutdown mech or an unconscious pilot makes
                                // the click do nothing silently.
                                if ((((mf.vrs_battle.getBattlemode()==0)||(mf.vrs_battle.getBattlemode()==curflexwpn.activation_phase))||(mf.alleqswitchable&&(mf.vrs_battle.getBattlemode()==6)))) {
                                    if (!mf.vrs_mechs.get(m_id).c_flexeq.get(j).destroyed) {
                                        if (!mf.vrs_mechs.get(m_id).isShutdown()) {
                                            if (mf.vrs_mechs.get(m_id).isConscious()){
                                                // Status 2 can never be toggled. Equipment linked to
                                                // ECM also needs ecm_op, and only these two cases
                                                // show the "disabled" notice.
                                                if ((mf.vrs_mechs.get(m_id).c_flexeq.get(j).status<=1)&&((!curflexwpn.ecm_connected)||(mf.vrs_mechs.get(m_id).ecm_op))) {
                                                    // Flips 0 to 1 and 1 to 0.
                                                    mf.vrs_mechs.get(m_id).c_flexeq.get(j).status = (mf.vrs_mechs.get(m_id).c_flexeq.get(j).status ==0?1:0);
                                                    AppendBattlelog("Equipment "+curflexwpn.label+" set to "+(mf.vrs_mechs.get(m_id).c_flexeq.get(j).status==1?"ON":"OFF"), 16);
                                                    SetFlexEqsColor(view, mf.vrs_mechs.get(m_id).c_flexeq.get(j).destroyed, mf.vrs_mechs.get(m_id).c_flexeq.get(j).status);
                                                    // Equipment state is refreshed after the status
                                                    // change, then heat is recalculated.
                                                    mf.vrs_mechs.get(m_id).RefreshEquipmentState();
                                                    mf.vrs_mechs.get(m_id).CalculateGeneratedHeat();
                                                    ((TextView) view.findViewById(R.id.flexeq_on)).setText(mf.vrs_mechs.get(m_id).c_flexeq.get(j).status != 1 ? "OFF" : "ON");
                                                    RefreshDetail();
                                                } else {
                                                    // Equipment disabled
                                                    MFCommon.NotifyUser("Equipment disabled",getActivity());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                    curlayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            int j = Integer.parseInt(view.getTag().toString());
                            OpenEquipmentDescription(mf.vrs_mechs.get(m_id).flexequipments.get(mf.vrs_mechs.get(m_id).c_flexeq.get(j).distroeqs_index).mechtech_wpn_id);
                            // Returning false leaves the long press unconsumed, so Android can
                            // still deliver a normal click on release.
                            return false;
                        }
                    });
                    // Equipment with id 808 also gets a box in the coolant list, tagged with the
                    // same j.
                    if (curflexwpn.mechtech_wpn_id==808){
                        curlayout_heat = (LinearLayout) View.inflate(getActivity(),R.layout.vrs_heatbox,null);
                        ((TextView)curlayout_heat.findViewById(R.id.heatmarker)).setText("Radical HS - "+(mf.vrs_mechs.get(m_id).c_flexeq.get(j).status ==1?" ON":"OFF"));
                        curlayout_heat.setTag(j);
                        curlayout_heat.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int j = Integer.parseInt(view.getTag().toString());
                                // The search is limited to the flexeqs layout so that the heat
                                // box, which shares tag j, is not found instead. The click is
                                // forwarded so that all toggle rules stay in the equipment box
                                // listener.
                                View v_=myrootview.findViewById(R.id.flexeqs).findViewWithTag(j);
                                if (v_!=null) v_.performClick();
                            }
                        });
                        curlayout_heat.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                int j = Integer.parseInt(view.getTag().toString());
                                View v_=myrootview.findViewById(R.id.flexeqs).findViewWithTag(j);
                                if (v_!=null) v_.performLongClick();
                                return false;
                            }
                        });
                    }
                } else {
                    curlayout = (FrameLayout) flexeqs_bottompart.findViewWithTag(j);
                    if (curflexwpn.mechtech_wpn_id==808){
                        curlayout_heat = (LinearLayout) coolant_list.findViewWithTag(j);
                    }
                }
                // A shutdown mech shows "NO POWER" whatever the stored status is.
                if (mf.vrs_mechs.get(m_id).isShutdown()) ((TextView) curlayout.findViewById(R.id.flexeq_on)).setText("NO POWER");
                else ((TextView) curlayout.findViewById(R.id.flexeq_on)).setText("" + ((mf.vrs_mechs.get(m_id).c_flexeq.get(j).status == 1) ? "ON" : "OFF"));
                if (curflexwpn.mechtech_wpn_id==808) {
                    if (mf.vrs_mechs.get(m_id).isShutdown()) ((TextView)curlayout_heat.findViewById(R.id.heatmarker)).setText("Radical HS - NO POWER");
                    else ((TextView)curlayout_heat.findViewById(R.id.heatmarker)).setText("Radical HS - "+(mf.vrs_mechs.get(m_id).c_flexeq.get(j).status ==1?" ON":"OFF"));
                }
                SetFlexEqsColor(curlayout, mf.vrs_mechs.get(m_id).c_flexeq.get(j).destroyed, mf.vrs_mechs.get(m_id).c_flexeq.get(j).status);
                if (refreshupgrade) {
                    flexeqs_bottompart.addView(curlayout);
                    if (curflexwpn.mechtech_wpn_id==808) {
                        coolant_list.addView(curlayout_heat);
                    }
                }
                if (!mf.vrs_mechs.get(m_id).c_flexeq.get(j).destroyed) {
                    if (mf.vrs_mechs.get(m_id).c_flexeq.get(j).status == 1) {
                        // Only intact equipment that is ON, with an effect text longer than one
                        // character, is listed. Each entry starts with a newline, so the text
                        // begins with one.
                        if (curflexwpn.effect_desc .length()>1)
                            desc += "\n" + curflexwpn.label + ":" + curflexwpn.effect_desc ;
                    }
                }
                if (curflexwpn.mechtech_wpn_id==808) {
                    LinearLayout coolantpod_heatbar = (LinearLayout) curlayout_heat.findViewById(R.id.heatbox);
                    SetEquipmentColor(coolantpod_heatbar,mf.vrs_mechs.get(m_id).c_flexeq.get(j).status);
                }
            }
            if (desc.length()<1) myrootview.findViewById(R.id.flexeqs_desc).setVisibility(View.GONE);
            else {
                myrootview.findViewById(R.id.flexeqs_desc).setVisibility(View.VISIBLE);
                ((TextView) myrootview.findViewById(R.id.flexeqs_desc)).setText(desc);
            }
        } else {
            myrootview.findViewById(R.id.section_flexequipments).setVisibility(View.GONE);
            myrootview.findViewById(R.id.flexeqs_desc_row).setVisibility(View.GONE);
            flexeqs_bottompart.setVisibility(View.GONE);
        }
    }

    /**
     * Status 0 is blue, 1 is green and 2 is grey. Any other status keeps the blue default. A
     * destroyed item or a shutdown mech turns grey regardless of status.
     */
    public void SetFlexEqsColor(View curlayout,boolean destroyed, int status) {
        int color=INACTIVE_EQUIPMENT_COLOR;
        switch (status) {
            case 0: color=INACTIVE_EQUIPMENT_COLOR;break;
            case 1: color=ACTIVE_EQUIPMENT_COLOR;break;
            case 2: color=USED_EQUIPMENT_COLOR;break;
        }
        if (destroyed) color=0xFF808080;
        if (mf.vrs_mechs.get(m_id).isShutdown()) color=0xFF808080;
        GradientDrawable AP_shape = (GradientDrawable) curlayout.findViewById(R.id.vrs_flexeqbox).getBackground();
        int linecolor=MechCommon.darker(color,0.6F);
        AP_shape.setColor(color);
        AP_shape.setStroke(1,linecolor);
        if (destroyed) curlayout.findViewById(R.id.flexeq_destroyed).setVisibility(View.VISIBLE); else  curlayout.findViewById(R.id.flexeq_destroyed).setVisibility(View.GONE);
    }

	/**
	 * fullpaint rebuilds every row and wires its listeners; false only rewrites the text, spinner
	 * and colours of rows already in the table, found by their tag.
	 */
	public void RefreshAmmoTable(boolean fullpaint){
		if (mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().size() > 0){
			myrootview.findViewById(R.id.section_ammo).setVisibility(View.VISIBLE);
			TableRow tl_tmp = (TableRow) View.inflate(getActivity(), R.layout.vrs_weapontable_line, null);
			TableLayout ammotable = (TableLayout) myrootview.findViewById(R.id.ammotable);
			ammotable.setVisibility(View.VISIBLE);
			if (fullpaint){
				//Table is emptied first
				ammotable.removeAllViews(); //Make sure that the table is blank by default

				//HEADERROW
				TableRow tl_ammotable_header = (TableRow) View.inflate(getActivity(), R.layout.vrs_ammotable_header, null);

				((TextView) tl_ammotable_header.findViewById(R.id.bt_ammobin)).setText("#");
				((TextView) tl_ammotable_header.findViewById(R.id.bt_ammotype)).setText("Ammo Type");
				((TextView) tl_ammotable_header.findViewById(R.id.bt_ammoloc)).setText("Loc");
				((TextView) tl_ammotable_header.findViewById(R.id.bt_ammocapacity)).setText("Capacity");
				((TextView) tl_ammotable_header.findViewById(R.id.bt_ammospec)).setText("Speciality");
				ammotable.addView(tl_ammotable_header);

				//THE LOWER LINE
				ammotable.addView(tl_tmp);
			}
			// aicounter is the bin's index in the ammo list, so rows must stay in list order for
			// tags to point at the right bin.
			int aicounter = 0;
			TableRow ammorow = null;

			for (VRS_Mech_Ammo vrs_mech_ammo : mf.vrs_mechs.get(m_id).getVrs_mechs_ammos()) {

				if (fullpaint) {
					ammorow = (TableRow) View.inflate(getActivity(), R.layout.vrs_ammotable_row, null);
					// Only bin rows carry a tag, so header and separator rows are never matched by
					// findViewWithTag.
					ammorow.setTag(aicounter);
					//BIN
					((TextView) ammorow.findViewById(R.id.bt_ammobin)).setText("#" + Integer.toString(aicounter + 1));

					//LOCATION
					((TextView) ammorow.findViewById(R.id.bt_ammoloc)).setText(MechCommon.TranslateLoc(vrs_mech_ammo.getLocation(), mf.vrs_mechs.get(m_id).getMech().isQuad()));

					ammorow.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							int aid = Integer.parseInt(view.getTag().toString()); //This is the main view tagged with #
							OpenAmmoDialog(aid, view);
							return false;
						}
					});

					//DUMPING AMMO IN BATTLE, SETTING CAPACITY IN LOBBY
					ammorow.findViewById(R.id.bt_ammocapacity).setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							// The capacity cell is clicked, so the bin index is read from its
							// parent row's tag.
							final Integer pos = Integer.parseInt(((View)view.getParent()).getTag().toString());
							boolean abort = false;
							// In battle mode 6, dumping is offered only for a bin with ammo left
							// and not destroyed, on a running mech with a conscious pilot.
							if (mf.vrs_battle.getBattlemode() == 6 && !mf.vrs_mechs.get(m_id).isShutdown() && mf.vrs_mechs.get(m_id).isConscious() && mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getCapacity() > 0 && !mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).isDestroyed()){
								AlertDialog.Builder alertDialog = MFCommon.getDialogBuilder_Material(getActivity());
								alertDialog.setTitle("Dump Ammo");
								alertDialog.setMessage("Are you sure to dump bin #" + (pos + 1));
								alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// This only flags the bin; the capacity is not changed
										// here.
										mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).setDumping(true);
										String s_atype =  mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getAmmo_type();
										String s_loc =  mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getLocation();
										AppendBattlelog("Ammo bin #" + (pos + 1) + "/" + s_atype+ "(" + s_loc + ") is set to dumping", 17);
									}
								});
								alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {}
								});
								alertDialog.show();
								// abort keeps the ammo dialog below from opening on top of the
								// dump prompt.
								abort = true;
							}


							//Lobbymode edit capacity
							if (mf.vrs_battle.getBattlemode() == 0){
								int basecapacity = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getBasecapacity();
								// Item index equals the amount, so "which" is the chosen capacity;
								// basecapacity 10 gives 11 items, 0 to 10.
								String sresult[] = new String[basecapacity + 1];
								for (int cols = 0; cols <= basecapacity; cols++) {
									sresult[cols] = Integer.toString(cols);
								}

								AlertDialog.Builder alertDialog = MFCommon.getDialogBuilder(getActivity());

								alertDialog.setTitle("Set Ammo Amount");
								alertDialog.setItems(sresult, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).setCapacity(which);
										mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).setSuggestedcapacity(which);
										String s_atype =  mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getAmmo_type();
										String s_loc =  mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getLocation();
										AppendBattlelog("Ammo bin #" + (pos + 1) + "/" + s_atype+ "(" + s_loc + ") capacity set to " + which, 17);
										RefreshWeaponBins();
										// false keeps the existing rows and their listeners.
										RefreshAmmoTable(false);
										dialog.dismiss();
									}
								});

								alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {}
								});
								alertDialog.create().show();
							}else{
								if (!abort){
									OpenAmmoDialog(pos, view);
								}
							}
							return false;
						}
					});

					ammorow.findViewById(R.id.bt_ammotype).setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							final Integer pos = Integer.parseInt(((View)view.getParent()).getTag().toString());
							OpenAmmoDialog(pos, view);
							return false;
						}
					});
					ammorow.findViewById(R.id.bt_ammotype).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							final Integer pos = Integer.parseInt(((View)view.getParent()).getTag().toString());
							//SWITCH BETWEEN SRM/LRM only within Lobby on press
							if (mf.vrs_battle.getBattlemode() == 0) {
								Integer mechtech_wpn_id = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).mechtech_wpn_id;
								// Only MML weapons switch between SRM and LRM ammo.
								if (Arrays.asList(VRSCommon.MML).contains(mechtech_wpn_id)) {
									String newtechwpnname = "";
									String oldtechwpnname = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).ammo_type; //LRM20/Ammo
									if (oldtechwpnname.toUpperCase().contains("SRM")) {
										newtechwpnname = oldtechwpnname.replace("SRM", "LRM");
									} else {
										newtechwpnname = oldtechwpnname.replace("LRM", "SRM");
									}
									Mechtech_wpn newmechtech = mf.db.getWeaponByWPNName(newtechwpnname, 0);
									mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).ammo_type = newmechtech.get_wpn_name();
									// A full ton of 24 shots gives a base of 24; a half-ton slot
									// gets 12, and an odd 13 gives 6.
									int newbase = (int) Math.floor(newmechtech.get_ammo());
									if (mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).halftonslot){newbase = newbase / 2;} //Halftons
									mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).basecapacity = newbase;
									mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).capacity = newbase;
									// The old special ammo belongs to the previous type, so it is
									// cleared.
									mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).ammo_spec = ""; //RESET
									RefreshAmmoTable(false);
									RefreshWeaponTable(false);
								}
							}
						}
					});

				}else{
					//AmmoRow is located
					ammorow = (TableRow) ammotable.findViewWithTag(aicounter);
				}

				if (ammorow != null) {
					if (vrs_mech_ammo.isDumping()) {
						((TextView) ammorow.findViewById(R.id.bt_ammotype)).setText(vrs_mech_ammo.getAmmo_type().toUpperCase() + " (Dumping)");
					} else {
						((TextView) ammorow.findViewById(R.id.bt_ammotype)).setText(vrs_mech_ammo.getAmmo_type().toUpperCase());
					}
					((TextView) ammorow.findViewById(R.id.bt_ammocapacity)).setText(Integer.toString(vrs_mech_ammo.getCapacity()));

					//SPEC
					if (mf.vrs_battle.getBattlemode() == 0) {
						((TextView) ammorow.findViewById(R.id.bt_ammospec)).setVisibility(View.GONE);
						((Spinner) ammorow.findViewById(R.id.bt_ammospec_edit)).setSaveEnabled(false);
						((Spinner) ammorow.findViewById(R.id.bt_ammospec_edit)).setVisibility(View.VISIBLE);
						mf.SetCustomSpinner_w_SimpleDatasource(((Spinner) ammorow.findViewById(R.id.bt_ammospec_edit)), vrs_mech_ammo.getAmmo_spec(),
								VRSCommon.GetSpecAmmo(vrs_mech_ammo, mf.vrs_mechs.get(m_id).getMech(), mf.ALL_AMMO, mf.weaponlist));
						((Spinner) ammorow.findViewById(R.id.bt_ammospec_edit)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> adapterView, View view, int row, long l) {
								// Selections are ignored while initialsetup is set, so filling the
								// spinner does not change the bin.
								if (initialsetup) return;
								// The spinner sits in a cell inside the row, so the row tag is two
								// parents up.
								int i_vrs_mechs_ammos_id = Integer.parseInt(((TableRow)(adapterView.getParent()).getParent()).getTag().toString());
								Object tmp_obj = adapterView.getSelectedItem();
								String s_ammospec = tmp_obj.toString();
								// Re-selecting the current spec does nothing, so the refresh
								// below, which refills this spinner, does not loop.
								if (!s_ammospec.equals(mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(i_vrs_mechs_ammos_id).getAmmo_spec())){
									mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(i_vrs_mechs_ammos_id).setAmmo_spec(s_ammospec); //SET AMMO

									//MODIFYING BASE CAPACITY BASED ON SPEC AMMO
									//Getting the original basecapacity
									Integer tmp_pcid = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(i_vrs_mechs_ammos_id).mechtech_wpn_id;
									// The base comes from the linked weapon each time, so repeated
									// spec changes never multiply an already multiplied base.
									Integer o_vrs_mech_weapon_id = mf.vrs_mechs.get(m_id).GetVRSWeapon_i_by_ID(mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(i_vrs_mechs_ammos_id).vrs_mechs_weapons_id);
									VRS_Mech_Weapon o_vrs_mech_weapon = mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(o_vrs_mech_weapon_id);
									double ammof = o_vrs_mech_weapon.wpn.get_ammo();
									int ammo = (int) Math.floor(ammof);

									//Getting the multiplier
									double multi = 1.0d;
									Iterable<VRSCommon.AmmoType> ammotypes = VRSCommon.GetSpecAmmo_w_Link(vrs_mech_ammo, mf.vrs_mechs.get(m_id).getMech(), mf.ALL_AMMO, mf.weaponlist);
									for(VRSCommon.AmmoType tt: ammotypes){
										if (s_ammospec.equals(tt.ammoname)){
											String ammo_per_ton_tmp = tt.ammo_per_ton;
											// Only specs written as "x" plus a number scale the
											// base, e.g. "x0.5"; any other form or a parse failure
											// keeps 1.0.
											if (ammo_per_ton_tmp.startsWith("x")){
												try{
													multi = Double.parseDouble(ammo_per_ton_tmp.substring(ammo_per_ton_tmp.indexOf("x") + 1));
												}catch(Exception e){}
											}
											break;
										}
									}

									//Finally, the new multiplied_basecapacity time
									int basecapacity_multiplied = (int) MFCommon.safeceil(ammo * multi);
									mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(i_vrs_mechs_ammos_id).basecapacity = basecapacity_multiplied;
									// Capacity is only lowered to fit the new base, never raised.
									if (mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(i_vrs_mechs_ammos_id).capacity > mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(i_vrs_mechs_ammos_id).basecapacity){
										//If original capacity is higher than this new base_capacity
										mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(i_vrs_mechs_ammos_id).capacity = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(i_vrs_mechs_ammos_id).basecapacity;
									}

									//Redrawing both tables.
									RefreshAmmoTable(false);
									RefreshWeaponTable(false);
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> adapterView) {}
						});
					} else {
						((TextView) ammorow.findViewById(R.id.bt_ammospec)).setVisibility(View.VISIBLE);
						((Spinner) ammorow.findViewById(R.id.bt_ammospec_edit)).setVisibility(View.GONE);
						((TextView) ammorow.findViewById(R.id.bt_ammospec)).setText(vrs_mech_ammo.getAmmo_spec());
					}

					SetAmmoCapacityColor(ammorow.findViewById(R.id.bt_ammocapacity), vrs_mech_ammo.getBasecapacity(), vrs_mech_ammo.getCapacity());
					SetAmmoRowColor(ammorow, aicounter);

					if (fullpaint) {
						ammotable.addView(ammorow);
						//THE LOWER LINE
						if (aicounter < mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().size() - 1) {
							TableRow tl_tmp_ammotable = (TableRow) View.inflate(getActivity(), R.layout.vrs_weapontable_line, null);
							ammotable.addView(tl_tmp_ammotable);
						}
					}
				}
				aicounter++;
			}

		}else{
			// With no bins the whole ammo section is hidden.
			myrootview.findViewById(R.id.section_ammo).setVisibility(View.GONE);
			myrootview.findViewById(R.id.ammotable).setVisibility(View.GONE);
		}
	}

	public void SetAmmoRowColor(View ammo_row, int row){
		if (mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(row).isDestroyed()) {
			ammo_row.setBackgroundResource(R.drawable.vrs_critbox_destroyedpattern);
		}
		else if (mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(row).getCapacity() == 0){
			// Empty bins are greyed out.
			ammo_row.setBackgroundColor(0xffb0b0b0);
		} else{
			// The alpha byte is zero, so this colour is fully transparent.
			ammo_row.setBackgroundColor(0xffffff);
		}
	}

	public void SetAmmoCapacityColor(View vtv,int basecapacity, int capacity){
		double d1 = capacity;
		double Ab = basecapacity;
		// Fraction of the base left, e.g. 5 of 10 gives 0.5.
		double cap_percent = d1 / Ab;
		GradientDrawable bk = (GradientDrawable) vtv.getBackground();
		int rgbcolor = Color.argb(200,255,255, 0);
		// Above half, red fades in as ammo drops: 10/10 gives pure green and 5/10 gives yellow.
		if (cap_percent > 0.5d) {
			rgbcolor = Color.argb(200,(int)((2.0d - cap_percent * 2.0d) * 255.0d),255,0);
		}else{
			// At half or below, green fades out: 0/10 gives pure red.
			rgbcolor = Color.argb(200,255,(int)(cap_percent * 255.0d * 2.0d),0);
		}
		// The colour is applied only when the cell has a background.
		if (bk != null){
			bk.setColor(rgbcolor);
			bk.setStroke(1, MechCommon.darker(rgbcolor, 0.6f));
		}

	}

	public void SetEnabledComponents(){
		// In lobby mode, walked hexes cannot be edited.
		if(mf.vrs_battle.getBattlemode() == 0){
			myrootview.findViewById(R.id.walked_hexes).setEnabled(false);
		}

	}

	public void SetAmmoBin(final int pos, final TextView caller){
		
		final List<String> bins = new ArrayList<String>();
		int b = 0;
		for (VRS_Mech_Ammo v : mf.vrs_mechs.get(m_id).getVrs_mechs_ammos()){
			// Only bins fed to this weapon that are intact, not empty and not being dumped are
			// offered.
			if (v.mechtech_wpn_id == mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getWpn().get_id()
					&& !v.isDestroyed() && v.getCapacity() > 0 && !v.isDumping()){
				bins.add("#" + Integer.toString(b + 1) + " (" + v.getCapacity() + " rounds)");
			}
			// bin numbers count every ammo bin of the mech
			b++;
		}
		String[] dialog_strings = new String[bins.size()];
		int i = 0;
		for (String s : bins){
			dialog_strings[i] = s;
			i++;
		}
		if (bins.size() > 0){
			AlertDialog.Builder deploydialog = MFCommon.getDialogBuilder(getActivity());
			deploydialog.setTitle("Set Ammo Bin");
			deploydialog.setItems(dialog_strings, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {try {
				// The undo snapshot is taken before any state changes, so undo restores the old
				// bin.
				AddUndo();
				// Labels read "#N (...", so chars 1-2 hold the bin number: "#3 (" gives "3 ",
				// trimmed to "3"; "#12 (" gives "12". Bin numbers must stay below 100.
				final int binref = Integer.parseInt(bins.get(which).substring(1, 3).trim());
				// Labels are one-based; vrs_ammo_i is zero-based.
				mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).vrs_ammo_i = binref -1;
				String wpn_name = mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getWpn().get_wpn_hmpname();
				String wpn_location = mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).getMechs_weapons_i())._weaponloc;
				AppendBattlelog("Ammo bin of weapon #" + (pos +1) + "/" + wpn_name + "(" + wpn_location + ") changed"  + "  to #" + binref, 17);
				mf.vrs_mechs.get(m_id).RefreshEquipmentState();
				// A shot already counted this phase is cleared after a bin change, so capacity,
				// heat and the physical table are recalculated.
				if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).weapon_fired > 0){ 
					mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(pos).weapon_fired = 0; 
					mf.vrs_mechs.get(m_id).RecalcSuggestedCapacity();
					RefreshHeatLevel();
					RefreshPhysWeaponTable(false);
				}
				RefreshWeaponTable(false);
				PrintSummaries();
				// With no caller, every bin cell is rewritten; otherwise only the tapped cell.
				if (caller == null) RefreshWeaponBins();
				else caller.setText("#" + Integer.toString(binref));
			}  catch (Exception e){
				e.printStackTrace();
			}
			dialog.dismiss();
		}
	});
    	deploydialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
    		@Override
    		public void onClick(DialogInterface dialog, int id) { 
    		}
    	});
		deploydialog.create().show();
		}
		else MFCommon.NotifyUser("Ammo depleted", getActivity());
	}

	public void RefreshWeaponBins(){
		TableLayout tl = (TableLayout) myrootview.findViewById(R.id.weapontable);
		int i = 0;
		for (VRS_Mech_Weapon w : mf.vrs_mechs.get(m_id).getVrs_mechs_weapons()){
			if (w.getWpn().get_ammo() > 0){
				// -1 means no bin assigned, shown as "-".
				String binstr = w.getVrs_ammo_i() > -1 ? "#" + Integer.toString(w.getVrs_ammo_i() +1) : "-"; 
				((TextView) tl.findViewWithTag((Integer)i).findViewById(R.id.bt_ammobin)).setText(binstr);
				SetWeaponRowColor(tl.findViewWithTag((Integer)i), i, false);
			}
			// i counts every weapon, ammo-using or not, so it matches the row tag.
			i++;
		}
	}

	public void ChangeWeaponMode(final int weaponindex, TextView tv_setweaponmode){
		
		String mechweaponname = mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weaponindex).getWpn().get_wpn_hmpname();
		
		// Ultra toggles 1 and 2 shots; Rotary cycles 1 to 6, so 6 wraps to 1.
		if (mechweaponname.contains("Ultra")) 
			mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weaponindex).ammo_use_per_shot = mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weaponindex).ammo_use_per_shot == 1 ? 2 : 1;
		if (mechweaponname.contains("Rotary")) {
			mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weaponindex).ammo_use_per_shot++;
			if (mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weaponindex).ammo_use_per_shot > 6) mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weaponindex).ammo_use_per_shot = 1;
		}	
		String mode = mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weaponindex).isJammed() ? "Jammed" : VRSCommon.GetWeaponModeFromShots(mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weaponindex).ammo_use_per_shot, mechweaponname);
		tv_setweaponmode.setText(mode);	

		RefreshWeaponBins();

	}

	public void AppendBattlelog(String message, int alog) {
		// The mech is flagged as changed in this phase before the entry is logged.
		mf.vrs_mechs.get(m_id).setChangedinthisphase(true);
		mf.AppendBattlelog(message, m_id, alog);
	}

	public void RotateAnimation(View v) {
		RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    // One repeat plays the 500 ms turn twice.
	    rotation.setRepeatCount(1);
	    rotation.setDuration(500L);
	    v.startAnimation(rotation);
	}

	public void SetWeaponDialogWeaponColor(int weaponnr, View vwp){
		if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weaponnr).isDestroyed()){
			if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weaponnr).getWeapon_fired() > 0) vwp.setBackgroundResource(R.drawable.vrs_weaponlist_item_destroyedfired);
			else vwp.setBackgroundResource(R.drawable.vrs_weaponlist_item_destroyed);

		} else if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weaponnr).getWeapon_fired() > 0){
			// ARGB: translucent red for fired, opaque light grey otherwise.
			vwp.setBackgroundColor(WEAPON_DIALOG_FIRED);
		} else {
			vwp.setBackgroundColor(WEAPON_DIALOG_NOT_FIRED);
		}
	}

    /**
     * Builds and shows the parameter dialog for weapon weapon_i of the current mech. Changes made
     * in the dialog are written to the model as they happen, so closing the dialog does not roll
     * them back. Each change is preceded by AddUndo.
     */
    public void OpenWeaponDialog(final int weapon_i, View innerlayout) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialoglayout;
        dialoglayout = inflater.inflate(R.layout.vrs_weapondialog, null);

        // This is the weapon object as it was looked up when the dialog opened. Most handlers read
        // it again through the list, but the integrity and flex displays read back through wpn.
        // Both paths must therefore point to the same object.
        final VRS_Mech_Weapon wpn = mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i);

        SetWeaponDialogWeaponColor(weapon_i, (LinearLayout) dialoglayout.findViewById(R.id.vrs_weaponparams));
        ((LinearLayout)dialoglayout.findViewById(R.id.vrs_weaponparams)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // While a "charge" flex state is active, the fired status is locked and
                        // this returns before any dialog is shown.
                        if (mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weapon_i).getFlex().contains("charge")) {
                            MFCommon.NotifyUser("Cannot fire during charge", getActivity());
                            return;
                        }

                        String destroyedwarning = "";
                        if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).isDestroyed()) {
                            // A destroyed Streak that has already fired gets a more permissive
                            // note, because its fire may be withdrawn after a missed roll. Any
                            // other destroyed weapon gets a plain warning. Neither case blocks the
                            // change.
                            if (wpn.getWpn().get_wpn_hmpname().toLowerCase().contains("streak") && wpn.getWeapon_fired() == 1) {
                                destroyedwarning = " Invalidating a Streaks fire is enabled if the attack roll was missed.";
                            } else {
                                destroyedwarning = " WARNING: Setting a destroyed weapon`s fire status might be invalid, except you correct a mistake!";
                            }
                        }

                        AlertDialog.Builder confirm_dialog = MFCommon.getDialogBuilder(getActivity());
                        confirm_dialog.setTitle("Set Weapon Fired Status");
                        // The offered target is the opposite of the current state: fired 1 offers
                        // "Not Fired", anything else offers "Fired".
                        confirm_dialog.setMessage("Set " + wpn.getWpn().get_wpn_hmpname().toUpperCase() + " to " + (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).getWeapon_fired() == 1 ? "Not Fired" : "Fired") + "?" + destroyedwarning);
                        confirm_dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).setWeapon_fired(1 - mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).getWeapon_fired());
                                // Recolour the clicked header so it shows the new fired state
                                // while the dialog stays open.
                                SetWeaponDialogWeaponColor(weapon_i, (LinearLayout) dialoglayout.findViewById(R.id.vrs_weaponparams));
                            }
                        });
                        confirm_dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        confirm_dialog.show();
                    }
                }
        );

        TableLayout wtable = (TableLayout) dialoglayout.findViewById(R.id.weapontable);
        // The table is rebuilt from scratch. It holds exactly three rows: header, divider line and
        // one data row.
        wtable.removeAllViews();

                    /* Construct header */
        TableRow header;
        // Physical weapons use their own layouts, which have no heat or range columns. The header
        // and row branches below must take the same side of this test so the columns line up.
        if (!wpn.isPhysical()) {
            header = (TableRow) View.inflate(getActivity(), R.layout.vrs_weapontable_header, null);

            ((TextView) header.findViewById(R.id.bt_weaponname)).setText("Name");
            ((TextView) header.findViewById(R.id.bt_modifier)).setText("Mod");
            ((TextView) header.findViewById(R.id.bt_weaponloc)).setText("Loc");
            ((TextView) header.findViewById(R.id.bt_weaponheat)).setText("Heat");
            ((TextView) header.findViewById(R.id.bt_weapondamage)).setText("Dmg");
            ((TextView) header.findViewById(R.id.bt_weaponrange_min)).setText("Min");
            ((TextView) header.findViewById(R.id.bt_weaponrange_short)).setText("Short");
            ((TextView) header.findViewById(R.id.bt_weaponrange_medium)).setText("Med");
            ((TextView) header.findViewById(R.id.bt_weaponrange_long)).setText("Long");
            ((TextView) header.findViewById(R.id.bt_weaponmode)).setText("");
            ((TextView) header.findViewById(R.id.bt_ammobin)).setText("");
        } else {
            header = (TableRow) View.inflate(getActivity(), R.layout.vrs_physweapontable_header, null);

            ((TextView) header.findViewById(R.id.bt_weaponname)).setText("Name");
            ((TextView) header.findViewById(R.id.bt_modifier)).setText("Mod");
            ((TextView) header.findViewById(R.id.bt_weaponloc)).setText("Loc");
            ((TextView) header.findViewById(R.id.bt_weapondamage)).setText("Dmg");
            ((TextView) header.findViewById(R.id.bt_weaponmode)).setText("");
        }
        wtable.addView(header);

                    /* Construct table line */
        TableRow tableline = (TableRow) View.inflate(getActivity(), R.layout.vrs_weapontable_line, null);
        wtable.addView(tableline);

                    /* Construct table row */
        TableRow newrow;
        // getMechs_weapons_i indexes the mech's base weapon list. That entry supplies the location
        // and the rules id used further down.
        MechWeapon tmpweapon = mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(wpn.getMechs_weapons_i());
        if (!wpn.isPhysical()) {
            newrow = (TableRow) View.inflate(getActivity(), R.layout.vrs_weapontable_row, null);

            String wpnfullname = MechCommon.NormalizeWeaponName(wpn.getWpn().get_wpn_hmpname()).toUpperCase();

            ((TextView) newrow.findViewById(R.id.bt_weaponname)).setText(wpnfullname);
            ((TextView) newrow.findViewById(R.id.bt_weaponloc)).setText(MechCommon.TranslateLoc(tmpweapon.get_weaponloc(), mf.vrs_mechs.get(m_id).getMech().isQuad()));

            String heatvalue = wpn.getWpn().get_heat();
            String damagevalue = wpn.getWpn().get_damage();
            // For capacitor weapons, heat and damage come from VRSCommon instead of the static
            // weapon stats.
            if (wpn.getWpn().get_wpn_hmpname().toUpperCase().contains("CAPACITOR")) {
                heatvalue = VRSCommon.GetCapacitorHeat(wpn);
                damagevalue = VRSCommon.GetCapacitorDamage(wpn);
            }
            ((TextView) newrow.findViewById(R.id.bt_weaponheat)).setText(heatvalue);
            ((TextView) newrow.findViewById(R.id.bt_weapondamage)).setText(damagevalue);

            // A minimum range of 0 or less is shown as a blank cell, not "0".
            if (wpn.getWpn().get_minimum() > 0) {
                ((TextView) newrow.findViewById(R.id.bt_weaponrange_min)).setText(Integer.toString(wpn.getWpn().get_minimum()));
            } else {
                ((TextView) newrow.findViewById(R.id.bt_weaponrange_min)).setText("");
            }
            ((TextView) newrow.findViewById(R.id.bt_weaponrange_short)).setText(Integer.toString(wpn.getWpn().get_range_s()));
            ((TextView) newrow.findViewById(R.id.bt_weaponrange_medium)).setText(Integer.toString(wpn.getWpn().get_range_m()));
            ((TextView) newrow.findViewById(R.id.bt_weaponrange_long)).setText(Integer.toString(wpn.getWpn().get_range_l()));
            ((TextView) newrow.findViewById(R.id.bt_weaponmode)).setText("");
            ((TextView) newrow.findViewById(R.id.bt_ammobin)).setText("");
            // The in-row ammo bin cell is hidden because the dialog has its own ammo bin control.
            newrow.findViewById(R.id.bt_ammobin).setVisibility(TextView.INVISIBLE);
        } else {
            newrow = (TableRow) View.inflate(getActivity(), R.layout.vrs_physweapontable_row, null);

            String wpnfullname = wpn.getWpn().get_wpn_hmpname().toUpperCase();
            // For ids listed in VRSCommon.MML, the "(SRM)" and "(LRM)" tags are removed before
            // normalising. For example, "X (LRM)" becomes "X " and is then normalised.
            String shortname = Arrays.asList(VRSCommon.MML).contains(Integer.valueOf(wpn.getWpn().get_id()))
                    ? wpnfullname.replace("(SRM)", "").replace("(LRM)", "")
                    : wpnfullname;
            wpnfullname = MechCommon.NormalizeWeaponName(shortname).toUpperCase();

            ((TextView) newrow.findViewById(R.id.bt_weaponname)).setText(wpnfullname);
            // A modifier of 0 or less leaves the cell as the layout sets it. Positive values get a
            // leading "+", e.g. 2 shows "+2".
            if (wpn.modifier > 0) {
                ((TextView) newrow.findViewById(R.id.bt_modifier)).setText("+" + Integer.toString(wpn.modifier));
            }
            ((TextView) newrow.findViewById(R.id.bt_weaponloc)).setText(MechCommon.TranslateLoc(tmpweapon.get_weaponloc(), mf.vrs_mechs.get(m_id).getMech().isQuad()));
            ((TextView) newrow.findViewById(R.id.bt_weaponmode)).setText("");

            String dmg = MechCommon.GetStats(wpn.getWpn(), mf.vrs_mechs.get(m_id).getMech().get_mass(), mf.vrs_mechs.get(m_id).getMech().get_config(), mf.vrs_mechs.get(m_id).getMech().isFractionalaccounting()).damage;
            // With Triple-strength myomer at heat level 9 or above, the numeric damage is doubled
            // and replaces the stats string. For example, 7 becomes "14".
            if (mf.vrs_mechs.get(m_id).mech.getMyomertype().contains("Triple") && mf.vrs_mechs.get(m_id).heatlevel >= 9) {
                dmg = Integer.toString(VRSCommon.GetWeaponNumDamage(wpn.getWpn(), mf.vrs_mechs.get(m_id).getMech().get_mass(), mf.vrs_mechs.get(m_id).getMech().get_config()) * 2);
            }
            ((TextView) newrow.findViewById(R.id.bt_weapondamage)).setText(dmg);
        }

        wtable.addView(newrow);

                    /* Setup additional dialog parts */
        ((Switch) dialoglayout.findViewById(R.id.vrs_weapon_active)).setChecked(wpn.isActive());
        ((Switch) dialoglayout.findViewById(R.id.vrs_weapon_active)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton parent, boolean isChecked) {
                // Active cannot change from battle mode 100 upward or on a destroyed weapon. In
                // that case the switch is reset to the model value. That reset fires this listener
                // once more, but then the state already matches the model, so nothing further
                // happens.
                if ((mf.vrs_battle.getBattlemode() >= 100 || mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).isDestroyed())) {
                    ((Switch) dialoglayout.findViewById(R.id.vrs_weapon_active)).setChecked(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).isActive());
                    return;
                }

                // The undo snapshot must be taken before the model is changed so that undo
                // restores the previous value.
                AddUndo();
                mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).setActive(((Switch) dialoglayout.findViewById(R.id.vrs_weapon_active)).isChecked());
            }
        });


        ((Switch) dialoglayout.findViewById(R.id.vrs_weapon_hit)).setChecked(wpn.isWeapon_hit());
        ((Switch) dialoglayout.findViewById(R.id.vrs_weapon_hit)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton parent, boolean isChecked) {
                // Hit may only be set in battle modes 1 to 99, on a weapon that is not destroyed
                // and has fired. Otherwise the switch snaps back to the model value.
                if (mf.vrs_battle.getBattlemode() <= 0 || mf.vrs_battle.getBattlemode() >= 100 || mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).isDestroyed() || mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).getWeapon_fired() <= 0) {
                    ((Switch) dialoglayout.findViewById(R.id.vrs_weapon_hit)).setChecked(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).isWeapon_hit());
                    return;
                }

                AddUndo();
                mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).setWeapon_hit(((Switch) dialoglayout.findViewById(R.id.vrs_weapon_hit)).isChecked());
            }
        });


        // The ammo bin control only appears for weapons that use ammo.
        if (wpn.getWpn().get_ammo() > 0) {
            dialoglayout.findViewById(R.id.vrs_ammobin_box).setVisibility(RelativeLayout.VISIBLE);
            // A bin index of -1 means no bin is assigned and shows "-". Otherwise the label is
            // 1-based, so index 0 shows "#1".
            String label = (wpn.getVrs_ammo_i() > -1) ? "#" + Integer.toString(wpn.getVrs_ammo_i() + 1) : "-";
            ((TextView) dialoglayout.findViewById(R.id.vrs_ammobin)).setText(label);
            // The background must be a GradientDrawable for this cast to succeed. The null check
            // only covers a view with no background.
            GradientDrawable drawable = (GradientDrawable) ((TextView) dialoglayout.findViewById(R.id.vrs_ammobin)).getBackground();
            if (drawable != null) {
                int fillColor = 0xFF8080B0;
                int strokeColor = MechCommon.darker(fillColor, (float) 0.60); // Make outline darker than the fill color
                drawable.setColor(fillColor);
                drawable.setStroke(1, strokeColor);
            }
            ((TextView) dialoglayout.findViewById(R.id.vrs_ammobin)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // From battle mode 4 upward, or on a destroyed weapon, the bin cannot be
                    // changed and no undo entry is recorded.
                    if (mf.vrs_battle.getBattlemode() >= 4 || mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).isDestroyed()) {
                        MFCommon.NotifyUser("Ammo bin modification is disabled in this phase", getActivity());
                        return;
                    }

                    AddUndo();
                    SetAmmoBin(weapon_i, (TextView) v);
                }
            });
        } else {
            dialoglayout.findViewById(R.id.vrs_ammobin_box).setVisibility(RelativeLayout.INVISIBLE);
        }

        ((TextView) dialoglayout.findViewById(R.id.bt_weaponmode)).setText("");

        // Only names containing "Rotary" or "Ultra" (case-sensitive) get the firing-mode and jam
        // controls.
        if (wpn.getWpn().get_wpn_hmpname().contains("Rotary") || wpn.getWpn().get_wpn_hmpname().contains("Ultra")) {
            dialoglayout.findViewById(R.id.vrs_ammoused_box).setVisibility(RelativeLayout.VISIBLE);
            dialoglayout.findViewById(R.id.vrs_weaponjammed_box).setVisibility(RelativeLayout.VISIBLE);
            GradientDrawable drawable = (GradientDrawable) ((TextView) dialoglayout.findViewById(R.id.vrs_ammoused)).getBackground();
            if (drawable != null) {
                int fillColor = 0xFF8080B0;
                int strokeColor = MechCommon.darker(fillColor, (float) 0.60); // Make outline darker than the fill color
                drawable.setColor(fillColor);
                drawable.setStroke(1, strokeColor);
            }
            ((TextView) dialoglayout.findViewById(R.id.vrs_ammoused)).setText(VRSCommon.GetWeaponModeFromShots(wpn.ammo_use_per_shot, wpn.getWpn().get_wpn_hmpname()));

            ((Switch) dialoglayout.findViewById(R.id.vrs_weapon_jammed)).setChecked(wpn.isJammed());
            ((Switch) dialoglayout.findViewById(R.id.vrs_weapon_jammed)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton parent, boolean isChecked) {
                    if (mf.vrs_battle.getBattlemode() >= 100 || mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).isDestroyed()) {
                        ((Switch) dialoglayout.findViewById(R.id.vrs_weapon_jammed)).setChecked(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).isJammed());
                        return;
                    }

                    AddUndo();
                    mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).setJammed(((Switch) dialoglayout.findViewById(R.id.vrs_weapon_jammed)).isChecked());
                }
            });

            ((TextView) dialoglayout.findViewById(R.id.vrs_ammoused)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A jammed weapon's mode is locked as well as a destroyed one's. The phase
                    // limit matches the ammo bin limit.
                    if (mf.vrs_battle.getBattlemode() >= 4 || mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).isDestroyed() || mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).isJammed()) {
                        MFCommon.NotifyUser("Weapon mode modification is disabled in this phase", getActivity());
                        return;
                    }

                    AddUndo();
                    ChangeWeaponMode(weapon_i, (TextView) v);

                    // The log entry is built after ChangeWeaponMode so that it records the new
                    // mode, or "Jammed".
                    String wpnname = mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).getWpn().get_wpn_hmpname();
                    String wpnloc = mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).getMechs_weapons_i())._weaponloc;
                    String firemode = mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weapon_i).isJammed() ? "Jammed" : VRSCommon.GetWeaponModeFromShots(mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weapon_i).ammo_use_per_shot, wpnname);
                    AppendBattlelog("Changed weapon mode of Weapon #" + Integer.toString(weapon_i + 1) + "/" + wpnname + "(" + wpnloc + ") to " + firemode, 12);

                    // A new mode can make an already-fired weapon unfireable. In that case the
                    // fired flag is cleared and the user is told why.
                    if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).weapon_fired == 1) {
                        VRS_Mech.FireResult fireresult = mf.vrs_mechs.get(m_id).getWeaponFireable(weapon_i, false);
                        if (!fireresult.fireable) {
                            mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).weapon_fired = 0;

                            MFCommon.NotifyUser(fireresult.cause, getActivity());
                        }
                    }

                    // Suggested capacities must be recalculated before they are read on the next
                    // line. Otherwise the check would see values from the old mode.
                    mf.vrs_mechs.get(m_id).RecalcSuggestedCapacity();
                    // A negative suggested capacity on the assigned bin means that bin cannot
                    // cover the shot.
                    if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).weapon_fired == 1 && mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).vrs_ammo_i).suggestedcapacity < 0) {
                        MFCommon.NotifyUser("Ammo will be drawn from any other avaiable bin", getActivity());
                    }

                    // The mode changes ammo use per shot, which can change heat. Heat and both
                    // summary views are redrawn.
                    RefreshHeatLevel();
                    RefreshPhysWeaponTable(false);
                    PrintSummaries();
                }
            });
        } else {
            dialoglayout.findViewById(R.id.vrs_ammoused_box).setVisibility(RelativeLayout.INVISIBLE);
            dialoglayout.findViewById(R.id.vrs_weaponjammed_box).setVisibility(RelativeLayout.INVISIBLE);
        }

        // An integrity of -1 marks a weapon without an integrity track, and the box is removed
        // from the layout.
        if (wpn.getIntegrity() > -1) {
            dialoglayout.findViewById(R.id.vrs_integrity_box).setVisibility(RelativeLayout.VISIBLE);
            VRSCommon.Integrity integrity = VRSCommon.getIntegrity(wpn.getWpn().get_id());
            ((TextView) dialoglayout.findViewById(R.id.vrs_integrity_label)).setText(integrity.integrity_label);
            ((TextView) dialoglayout.findViewById(R.id.vrs_integrity)).setText(Integer.toString(wpn.getIntegrity()));
            // The colour factor is current over maximum integrity, e.g. 3 of 4 gives 0.75. The
            // double cast avoids integer division, which would give 0.
            SetIntegrityColor(dialoglayout.findViewById(R.id.vrs_integrity), wpn.getIntegrity() / ((double) integrity.integrity_max));
            ((TextView) dialoglayout.findViewById(R.id.vrs_integrity)).setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    final VRSCommon.Integrity integrity = VRSCommon.getIntegrity(wpn.getWpn().get_id());
                    // The choices are 0 to integrity_max inclusive, so the list position equals
                    // the value and `which` can be stored directly.
                    final String[] values = new String[integrity.integrity_max + 1];
                    for (int i = 0; i <= integrity.integrity_max; i++) {
                        values[i] = Integer.toString(i);
                    }
                    AlertDialog.Builder d = MFCommon.getDialogBuilder(getActivity());
                    d.setTitle("Set " + integrity.integrity_label);
                    d.setItems(values, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AddUndo();
                            mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weapon_i).integrity = which;
                            String wpnname = mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).getWpn().get_wpn_hmpname();
                            String wpnloc = mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).getMechs_weapons_i())._weaponloc;
                            AppendBattlelog("Changed Weapon #" + Integer.toString(weapon_i + 1) + "/" + wpnname + "(" + wpnloc + ")'s " + integrity.integrity_label + " to " + Integer.toString(which), 12);
                            // The colour and text are refreshed through wpn, which is the object
                            // just changed through the list.
                            SetIntegrityColor(dialoglayout.findViewById(R.id.vrs_integrity), wpn.getIntegrity() / ((double) integrity.integrity_max));
                            ((TextView) dialoglayout.findViewById(R.id.vrs_integrity)).setText(Integer.toString(wpn.getIntegrity()));
                            dialog.dismiss();
                        }
                    });
                    d.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alert = d.create();
                    alert.show();
                    return false; // Return false event is not handled!
                }
            });
            ((TextView) dialoglayout.findViewById(R.id.vrs_integrity)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A tap lowers integrity by one, but never below 0. At 0 the tap does nothing
                    // and records no undo.
                    if (mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weapon_i).integrity > 0) {
                        AddUndo();
                        VRSCommon.Integrity integrity = VRSCommon.getIntegrity(wpn.getWpn().get_id());
                        mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weapon_i).integrity--;
                        SetIntegrityColor(dialoglayout.findViewById(R.id.vrs_integrity), wpn.getIntegrity() / ((double) integrity.integrity_max));
                        ((TextView) dialoglayout.findViewById(R.id.vrs_integrity)).setText(Integer.toString(wpn.getIntegrity()));
                    }
                }
            });
        } else {
            dialoglayout.findViewById(R.id.vrs_integrity_box).setVisibility(RelativeLayout.GONE);
        }

        // A null or empty flex value hides the flex box.
        if (wpn.getFlex() != null) {
            if (wpn.getFlex().length() > 0) {
                dialoglayout.findViewById(R.id.vrs_flex_box).setVisibility(RelativeLayout.VISIBLE);
                VRSCommon.Integrity integrity = VRSCommon.getIntegrity(wpn.getWpn().get_id());
                ((TextView) dialoglayout.findViewById(R.id.vrs_flex_label)).setText(integrity.flex_label);
                ((TextView) dialoglayout.findViewById(R.id.vrs_flex)).setText(wpn.getFlex());
                GradientDrawable drawable = (GradientDrawable) dialoglayout.findViewById(R.id.vrs_flex).getBackground();
                if (drawable != null) {
                    int fillColor = 0xFF8080B0;
                    int strokeColor = MechCommon.darker(fillColor, (float) 0.60); // Make outline darker than the fill color
                    drawable.setColor(fillColor);
                    drawable.setStroke(1, strokeColor);
                }

                ((TextView) dialoglayout.findViewById(R.id.vrs_flex)).setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        // While flex is exactly "charge" or "ready", the selector is locked. The
                        // tap handler below applies the same rule.
                        if (mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weapon_i).flex.equals("charge") || mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weapon_i).flex.equals("ready")) {
                            return false;
                        }
                        final VRSCommon.Integrity integrity = VRSCommon.getIntegrity(wpn.getWpn().get_id());
                        // The options are copied into an array because setItems needs one. The
                        // picked index maps back into the same array.
                        final String[] values = new String[integrity.flex_options.size()];
                        for (int i = 0; i < integrity.flex_options.size(); i++) {
                            values[i] = integrity.flex_options.get(i);
                        }
                        AlertDialog.Builder d = MFCommon.getDialogBuilder(getActivity());
                        d.setTitle("Set " + integrity.flex_label);
                        d.setItems(values, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AddUndo();
                                mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weapon_i).flex = values[which];
                                String wpnname = mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).getWpn().get_wpn_hmpname();
                                String wpnloc = mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(weapon_i).getMechs_weapons_i())._weaponloc;
                                AppendBattlelog("Changed Weapon #" + Integer.toString(weapon_i + 1) + "/" + wpnname + "(" + wpnloc + ")'s " + integrity.flex_label + " to " + values[which], 12);
                                ((TextView) dialoglayout.findViewById(R.id.vrs_flex)).setText(wpn.getFlex());
                                dialog.dismiss();
                            }
                        });
                        d.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog alert = d.create();
                        alert.show();
                        return false; // Return false event is not handled!
                    }
                });
                ((TextView) dialoglayout.findViewById(R.id.vrs_flex)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weapon_i).flex.equals("charge") || mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weapon_i).flex.equals("ready")) {
                            return;
                        }
                        AddUndo();
                        VRSCommon.Integrity integrity = VRSCommon.getIntegrity(wpn.getWpn().get_id());
                        // If the current value is not in the options, `which` stays 0 and the wrap
                        // below moves to the last option.
                        int which = 0;
                        for (int i = 0; i < integrity.flex_options.size(); i++) {
                            if (mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weapon_i).flex.equals(integrity.flex_options.get(i))) {
                                which = i;
                                break;
                            }
                        }
                        // Step back to the previous option, wrapping around to the last one
                        which = which == 0 ? integrity.flex_options.size() - 1 : which - 1;
                        // With three options, a tap moves index 2 to 1, 1 to 0, and 0 to 2.
                        mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(weapon_i).flex = integrity.flex_options.get(which);
                        ((TextView) dialoglayout.findViewById(R.id.vrs_flex)).setText(wpn.getFlex());
                    }
                });
            } else {
                dialoglayout.findViewById(R.id.vrs_flex_box).setVisibility(RelativeLayout.GONE);
            }
        } else {
            dialoglayout.findViewById(R.id.vrs_flex_box).setVisibility(RelativeLayout.GONE);
        }

        // The rules text is cached under "wpn" plus the rules id, e.g. id 42 is stored as "wpn42".
        int rules_wpnid = tmpweapon.get_mechtech_wpn_id();
        String cacheName = "wpn" + Integer.toString(rules_wpnid);
        String cachedText;
        // The cached file is used only when no refresh is due and its content does not start with
        // "err". Because of short-circuit evaluation, cachedText is only read once it has been
        // assigned.
        if (!mf.mfc.CheckRefreshCache(cacheName) && !(cachedText = MFCommon.ReadCacheFile(cacheName)).substring(0, 3).equals("err")) {
            dialoglayout.findViewById(R.id.downloadfluffprogressbar).setVisibility(View.GONE);
            dialoglayout.findViewById(R.id.weaponrules).setVisibility(View.VISIBLE);
            dialoglayout.findViewById(R.id.weaponrules_label).setVisibility(View.VISIBLE);
            mf.mfc.setWebField((WebView) dialoglayout.findViewById(R.id.weaponrules), cachedText, "utf-8");
        } else {
            // Type 0 and weapon_i tell the download task which kind of text it is loading and for
            // which weapon.
            LoadFluff(MFCommon.FLUFFWS_PATH, rules_wpnid, (WebView) dialoglayout.findViewById(R.id.weaponrules), (TextView) dialoglayout.findViewById(R.id.weaponrules_label), (ProgressBar) dialoglayout.findViewById(R.id.downloadfluffprogressbar), 0, weapon_i);
        }

        // The refresh icon and the label both bypass the cache and download again. The rotation
        // gives visible feedback.
        dialoglayout.findViewById(R.id.weaponrules_refresh).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RotateAnimation(dialoglayout.findViewById(R.id.weaponrules_refresh));
                LoadFluff(MFCommon.FLUFFWS_PATH, rules_wpnid, (WebView) dialoglayout.findViewById(R.id.weaponrules), (TextView) dialoglayout.findViewById(R.id.weaponrules_label), (ProgressBar) dialoglayout.findViewById(R.id.downloadfluffprogressbar), 0, weapon_i);
            }
        });
        dialoglayout.findViewById(R.id.weaponrules_label).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RotateAnimation(dialoglayout.findViewById(R.id.weaponrules_refresh));
                LoadFluff(MFCommon.FLUFFWS_PATH, rules_wpnid, (WebView) dialoglayout.findViewById(R.id.weaponrules), (TextView) dialoglayout.findViewById(R.id.weaponrules_label), (ProgressBar) dialoglayout.findViewById(R.id.downloadfluffprogressbar), 0, weapon_i);
            }
        });

        // A weapon counts as a cluster weapon when its name contains any CLUSTER_WEAPONS entry.
        // The match is a case-sensitive substring check.
        boolean isclusterweapon = false;
        for (String clw : Arrays.asList(VRSCommon.CLUSTER_WEAPONS)) {
            if (wpn.getWpn()._wpn_hmpname.contains(clw)) isclusterweapon = true;
        }
        if (isclusterweapon) {
            TableLayout tl = (TableLayout) dialoglayout.findViewById(R.id.clusterhitstable);
            tl.setVisibility(View.VISIBLE);
            dialoglayout.findViewById(R.id.clusterhitstable_label).setVisibility(View.VISIBLE);
            mf.GenerateClusterHitsTable(tl, wpn.getWpn()._wpn_hmpname);
        } else {
            dialoglayout.findViewById(R.id.clusterhitstable).setVisibility(View.GONE);
            dialoglayout.findViewById(R.id.clusterhitstable_label).setVisibility(View.GONE);
        }

        /* Setup general dialog */
        AlertDialog.Builder wpndialogbuilder = MFCommon.getDialogBuilder(getActivity());
        wpndialogbuilder.setView(dialoglayout);
        wpndialogbuilder.setTitle("Set Weapon Parameters");

        // Changes were already applied by the handlers above. OK only redraws the weapon table,
        // and there is no Cancel to revert them.
        wpndialogbuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {    // Set up positive button click listener
            public void onClick(DialogInterface dialog, int which) {
                RefreshWeaponTable(false);
            }
        });

        wpndialogbuilder.show();
    }

    /**
     * Colours the background of decorview from factor, the current-to-maximum ratio, with an
     * outline drawn in a darker shade. The background must be a GradientDrawable; a missing
     * background is skipped.
     */
    public void SetIntegrityColor(View decorview, double factor) {
        GradientDrawable drawable = (GradientDrawable) decorview.getBackground();
        if (drawable != null) {
            int fillColor = MechCommon.ScaleColor(factor);
            int strokeColor = MechCommon.darker(fillColor, (float) 0.60); // Make outline darker than the fill color
            drawable.setColor(fillColor);
            drawable.setStroke(1, strokeColor);
        }
    }

    /**
     * Starts downloading the rules text for wpnid into parentview. Without the login preference,
     * or when offline, all three views are hidden and nothing is requested.
     */
    public void LoadFluff(String fluff_url, int wpnid, WebView parentview, TextView labelview, ProgressBar progressview, int type, int weapon_i) {
        if (!mf.mfc.get_Preference("pref_mflogin") || !mf.mfc.isOnline()) {
            parentview.setVisibility(View.GONE);
            progressview.setVisibility(View.GONE);
            labelview.setVisibility(View.GONE);
            return;
        }
        String inputData = Integer.toString(wpnid);
        try {
            // The id is encrypted and hex-encoded, then appended to the base URL. Any failure
            // while building the request hides the views instead of showing an empty area.
            String encData = MCrypt.bytesToHex(new MCrypt().encrypt(inputData));
            String url = fluff_url + encData;
            DownloadFluffTask downloadfluff = new DownloadFluffTask(parentview, progressview, labelview, type, weapon_i, wpnid);
            downloadfluff.execute(url);
        } catch (Exception e) {
            parentview.setVisibility(View.GONE);
            progressview.setVisibility(View.GONE);
            labelview.setVisibility(View.GONE);
        }
    }

    /**
     * Same as LoadFluff but with no label view, and with weapon index -1 because the text is not
     * tied to a weapon.
     */
    public void LoadRules(int type, String fluff_url, int wpnid, WebView parentview, ProgressBar progressview) {
        if (!mf.mfc.get_Preference("pref_mflogin") || !mf.mfc.isOnline()) {
            parentview.setVisibility(View.GONE);
            progressview.setVisibility(View.GONE);
            return;
        }
        String inputData = Integer.toString(wpnid);
        try {
            String encData = MCrypt.bytesToHex(new MCrypt().encrypt(inputData));
            String url = fluff_url + encData;
            DownloadFluffTask downloadfluff = new DownloadFluffTask(parentview, progressview, null, type, -1, wpnid);
            downloadfluff.execute(url);
        } catch (Exception e) {
            parentview.setVisibility(View.GONE);
            progressview.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the editor for ammo bin pos (zero-based, shown to the user as pos + 1) of mech m_id.
     * Edits write straight into mf.vrs_mechs, so each one takes effect and is logged at once; OK
     * only redraws the tables.
     */
    public void OpenAmmoDialog(final int pos, View view)
    {
        AlertDialog.Builder dialogBuilder_ammo = null;
        final View dialoglayout = getActivity().getLayoutInflater().inflate(R.layout.vrs_ammodialog, null);

        TableLayout tableLayout = (TableLayout) dialoglayout.findViewById(R.id.ammotable);
        // Clears the table so the header and the selected bin's row are its only rows.
        tableLayout.removeAllViews();
        TableRow row_header;

        //Refresh ammotable
        row_header = (TableRow)View.inflate(getActivity(), R.layout.vrs_ammotable_header, null);
        ((TextView)row_header.findViewById(R.id.bt_ammobin)).setText("#");
        ((TextView)row_header.findViewById(R.id.bt_ammotype)).setText("Ammo Type");
        ((TextView)row_header.findViewById(R.id.bt_ammoloc)).setText("Loc");
        ((TextView)row_header.findViewById(R.id.bt_ammocapacity)).setText("");
        ((TextView)row_header.findViewById(R.id.bt_ammospec)).setText("");
        tableLayout.addView(row_header);

        TableRow row_ammo;

        //Row of the selected ammo bin
        row_ammo = (TableRow)View.inflate(getActivity(), R.layout.vrs_ammotable_row, null);

        // Read once to fill the dialog. The listeners below look the bin up again by index so they
        // always see the latest values.
        VRS_Mech_Ammo actual_ammo = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos);

        //Fill up ammobin object
        ((TextView)row_ammo.findViewById(R.id.bt_ammobin)).  setText("#" + Integer.toString(pos + 1));
        ((TextView)row_ammo.findViewById(R.id.bt_ammoloc)).setText(MechCommon.TranslateLoc(actual_ammo.getLocation(), mf.vrs_mechs.get(m_id).getMech().isQuad()));
        ((TextView)row_ammo.findViewById(R.id.bt_ammotype)).setText(actual_ammo.getAmmo_type().toUpperCase());
        ((TextView)row_ammo.findViewById(R.id.bt_ammocapacity)).setText("");
        ((TextView)row_ammo.findViewById(R.id.bt_ammospec)).setVisibility(View.VISIBLE);
        ((Spinner)row_ammo.findViewById(R.id.bt_ammospec_edit)).setVisibility(View.GONE);
        ((TextView)row_ammo.findViewById(R.id.bt_ammocapacity)).setVisibility(View.INVISIBLE);
        ((TextView)row_ammo.findViewById(R.id.bt_ammospec)).setText("");
        ((TextView)row_ammo.findViewById(R.id.bt_ammospec)).setVisibility(View.INVISIBLE);

        SetAmmoRowColor(row_ammo, pos);
        tableLayout.addView(row_ammo);

        // A destroyed bin gets the destroyed pattern behind its parameters, but it can still be
        // edited.
        if(actual_ammo.isDestroyed())
        {
            LinearLayout line_ammoparams = (LinearLayout) dialoglayout.findViewById(R.id.vrs_ammoparams);
            line_ammoparams.setBackgroundResource(R.drawable.vrs_critbox_destroyedpattern);
        }

        //Do colouring by default color
        SetAmmoCapacityColor(dialoglayout.findViewById(R.id.vrs_ammobin), actual_ammo.getBasecapacity(), actual_ammo.getCapacity());
        ((TextView) dialoglayout.findViewById(R.id.vrs_ammobin)).setText(Integer.toString(actual_ammo.getCapacity()));

        dialoglayout.findViewById(R.id.vrs_ammobin)
                .setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                // Outside battle mode 0 the user only gets a warning; the edit
                                // still goes through.
                                if(mf.vrs_battle.getBattlemode() != 0)
                                {
                                    MFCommon.NotifyUser("Be careful! Setting ammo amount directy might cause errors.", getActivity());
                                }

                                //Build the list of selectable amounts
                                int max_ammo_bin_count = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getBasecapacity();
                                // One entry per possible amount from 0 to basecapacity, so the
                                // clicked index equals the new amount. A base capacity of 6 gives
                                // "0" to "6", seven entries.
                                String[] ammo_bin_count_data = new String[max_ammo_bin_count + 1];
                                for (int i = 0; i <= max_ammo_bin_count; i++) {
                                    ammo_bin_count_data[i] = Integer.toString(i);
                                }

                                final AlertDialog.Builder dialogBuilder_ammobin = MFCommon.getDialogBuilder(getActivity());
                                dialogBuilder_ammobin.setTitle("Set Ammo Amount");
                                dialogBuilder_ammobin.setItems(ammo_bin_count_data, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int item) {

                                        //Set selection
                                        mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).setCapacity(item);

                                        // Keep the suggested capacity in step with the amount
                                        // chosen by hand.
                                        mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).setSuggestedcapacity(item);

                                        //Get ammobin details for log
                                        String bin_type = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getAmmo_type();
                                        String bin_loc = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getLocation();
                                        AppendBattlelog("Ammo bin #" + (pos + 1) + "/" + bin_type + "(" + bin_loc + ")'s capacity set to " + item, 17);

                                        //Redraw bins
                                        RefreshWeaponBins();
                                        RefreshAmmoTable(false);

                                        //Redraw capacity
                                        ((TextView) dialoglayout.findViewById(R.id.vrs_ammobin)).setText(Integer.toString(mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getCapacity()));
                                        //Do colouring by default color
                                        SetAmmoCapacityColor(dialoglayout.findViewById(R.id.vrs_ammobin),mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).basecapacity, mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).capacity);

                                        dialog.dismiss();
                                    }

                                });
                                dialogBuilder_ammobin.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }

                                });

                                // Cancel just closes the list and leaves the amount unchanged.
                                dialogBuilder_ammobin.create().show();
                            }
                        }
                );

        //Check available spec ammos
        final List<String> chosen_specs = VRSCommon.GetSpecAmmo(actual_ammo,mf.vrs_mechs.get(m_id).getMech(),mf.ALL_AMMO, mf.weaponlist);
        //Display spec ammo box if available
        if(chosen_specs.size() > 0)
        {
            dialoglayout.findViewById(R.id.vrs_specammo_box).setVisibility(View.VISIBLE);
            // The spinner starts on the bin's current spec.
            mf.SetCustomSpinner_w_SimpleDatasource((Spinner) dialoglayout.findViewById(R.id.vrs_ammospec_edit), actual_ammo.getAmmo_spec(), chosen_specs);
            ((Spinner)dialoglayout.findViewById(R.id.vrs_ammospec_edit)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos_sp, long id) {

                    // A warning only; the spec change is applied in any battle mode.
                    if(mf.vrs_battle.getBattlemode() != 0)
                    {
                        MFCommon.NotifyUser("Setting special ammo after Preparation Phase is considered illegal except error corrections", getActivity());
                    }
                    //Set spinner value to ammo spec
                    String selected_spec = adapterView.getSelectedItem().toString();
                    mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).setAmmo_spec(selected_spec);

                    //Changing basecapacity by special ammos
                    Integer mechtech_wpn_id = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).mechtech_wpn_id;
                    Integer vrs_w_i = mf.vrs_mechs.get(m_id).GetVRSWeapon_i_by_ID(mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).vrs_mechs_weapons_id);
                    // The base is recomputed from the linked weapon's ammo value (floored), not
                    // from the bin's current base. Switching away from caseless therefore returns
                    // to the original, e.g. 6.0 gives 6, and caseless gives 12.
                    Integer original_ammo = (int) Math.floor(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(vrs_w_i).wpn.get_ammo());
                    Integer modified_ammo = original_ammo;

                    //If caseless, catch that here
                    if (selected_spec.toLowerCase().contains("caseless")) {
                        // Only caseless specs change the base. Any other spec restores the
                        // weapon's original value.
                        modified_ammo *= 2;
                    }

                    mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).basecapacity = modified_ammo;

                    //Cap current capacity at the new base capacity
                    if (mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).capacity > mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).basecapacity)
                    {
                        // Only lowers the amount, never refills. A caseless bin holding 12 drops
                        // to 6 when switched back to a normal spec.
                        mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).capacity = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).basecapacity;
                    }

                    //Get ammobin details for log
                    String bin_type = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getAmmo_type();
                    String bin_loc = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getLocation();
                    AppendBattlelog("Ammo bin #" + (pos + 1) + "/" + bin_type + "(" + bin_loc + ")'s ammo speciality changed to " + selected_spec, 17);

                    Integer mechtech_wpn_i = VRSCommon.GetMechtech_wpn_for_SpecAmmo(mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos), mf.vrs_mechs.get(m_id).getMech(), mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getAmmo_spec(), mf.ALL_AMMO, mf.weaponlist);
                    // -1 means no rules entry exists for this spec, so the rules, label and
                    // progress bar are hidden.
                    if (mechtech_wpn_i > -1)
                    {
                        dialoglayout.findViewById(R.id.ammorules).setVisibility(View.VISIBLE);
                        dialoglayout.findViewById(R.id.ammorules_label).setVisibility(View.VISIBLE);
                        dialoglayout.findViewById(R.id.downloadfluffprogressbar).setVisibility(View.VISIBLE);

                        // Shows the progress bar and loads the rules text for the newly chosen
                        // spec into the dialog's web view.
                        LoadFluff(MFCommon.AMMOFLUFFWS_PATH, mechtech_wpn_i, (WebView) dialoglayout.findViewById(R.id.ammorules), (TextView) dialoglayout.findViewById(R.id.ammorules_label), (ProgressBar) dialoglayout.findViewById(R.id.downloadfluffprogressbar), 1, pos);

                        RefreshWeaponBins();
                        RefreshAmmoTable(false);
                        ((TextView) dialoglayout.findViewById(R.id.vrs_ammobin)).setText(Integer.toString(mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getCapacity()));
                        //Do colouring by default color
                        SetAmmoCapacityColor(dialoglayout.findViewById(R.id.vrs_ammobin), mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).basecapacity, mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).capacity);
                    } else {
                        dialoglayout.findViewById(R.id.ammorules).setVisibility(View.GONE);
                        dialoglayout.findViewById(R.id.ammorules_label).setVisibility(View.GONE);
                        dialoglayout.findViewById(R.id.downloadfluffprogressbar).setVisibility(View.GONE);

                        //Redraw bins
                        RefreshWeaponBins();
                        RefreshAmmoTable(false);

                        //Redraw capacity
                        ((TextView) dialoglayout.findViewById(R.id.vrs_ammobin)).setText(Integer.toString(mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getCapacity()));
                        //Do colouring by default color
                        SetAmmoCapacityColor(dialoglayout.findViewById(R.id.vrs_ammobin), mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).basecapacity, mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).capacity);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        } else {
            // No special ammo fits this bin, so the spec box stays hidden and no spinner listener
            // is attached.
            dialoglayout.findViewById(R.id.vrs_specammo_box).setVisibility(View.GONE);
        }

        //MML bins can switch between SRM and LRM ammo, which also changes base capacity
        if(Arrays.asList(VRSCommon.MML).contains(mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).mechtech_wpn_id))
        {
            dialoglayout.findViewById(R.id.vrs_ammotype_box).setVisibility(View.VISIBLE);

            ((TextView)dialoglayout.findViewById(R.id.vrs_ammotype)).setText(actual_ammo.getAmmo_type().toUpperCase());

            //Set unique color
            GradientDrawable bg = (GradientDrawable) dialoglayout.findViewById(R.id.vrs_ammotype).getBackground();
            if (bg != null) {
                // The stroke is the fill colour darkened by a factor of 0.6.
                bg.setColor(-2039584);
                bg.setStroke(1, MechCommon.darker(-2039584, 0.6f));
            }

            ((TextView)dialoglayout.findViewById(R.id.vrs_ammotype)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View tv) {

                    if(mf.vrs_battle.getBattlemode() != 0)
                    {
                        MFCommon.NotifyUser("Setting special ammo after Preparation Phase is considered illegal except error corrections", getActivity());
                    }

                    Integer mechtech_wpn_id = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).mechtech_wpn_id;
                    if(Arrays.asList(VRSCommon.MML).contains(mechtech_wpn_id))
                    {
                        String curr_ammo_type = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).ammo_type;
                        String checked_ammo_type = curr_ammo_type;
                        // Swaps SRM and LRM in the type name. If the name holds neither, it is
                        // kept and the lookup runs with the unchanged name.
                        if(curr_ammo_type.toUpperCase().contains("SRM"))
                        {
                            checked_ammo_type = checked_ammo_type.replace("SRM","LRM");
                        } else if(curr_ammo_type.toUpperCase().contains("LRM")) {
                            checked_ammo_type = checked_ammo_type.replace("LRM","SRM");
                        }

                        //Get new ammo obj
                        Mechtech_wpn new_mechtech_wpn_ammo = mf.db.getWeaponByWPNName(checked_ammo_type,0);
                        //Apply on ammo_wpn
                        mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).ammo_type = new_mechtech_wpn_ammo.get_wpn_name();

                        //Modify ammo base capacity
                        Integer basecapacity = (int) Math.floor(new_mechtech_wpn_ammo.get_ammo());

                        //Halve for half-ton slots
                        if (mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).halftonslot)
                        {
                            // Integer division rounds down, so a full-ton base of 7 becomes 3 for
                            // a half-ton slot.
                            basecapacity = basecapacity / 2;
                        }

                        mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).basecapacity = basecapacity;

                        //Refill current capacity to the new base capacity
                        mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).capacity = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).basecapacity;

                        //Clear ammo spec
                        mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).ammo_spec = "";

                        //Modify table views
                        ((TextView)tv).setText(mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).ammo_type);
                        ((TextView)row_ammo.findViewById(R.id.bt_ammotype)).setText(mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getAmmo_type().toUpperCase());
                        //Redraw capacity
                        ((TextView)dialoglayout.findViewById(R.id.vrs_ammobin)).setText(Integer.toString(mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getCapacity()));
                        //Do colouring by default color
                        SetAmmoCapacityColor(dialoglayout.findViewById(R.id.vrs_ammobin),mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).basecapacity, mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).capacity);

                        //Get ammobin details for log
                        String bin_loc = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getLocation();
                        // curr_ammo_type still holds the name from before the switch, so the log
                        // shows both old and new types.
                        AppendBattlelog("Ammo bin #" + (pos + 1) + "/" + curr_ammo_type + "(" + bin_loc + ")'s ammo type changed to " + mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getAmmo_type().toUpperCase(), 17);
                    }
                }
            });
        } else {
            dialoglayout.findViewById(R.id.vrs_ammotype_box).setVisibility(View.GONE);
        }

        // Looks up the rules entry for the bin's current spec. -1 hides the rules area.
        Integer spec_ammo_i = VRSCommon.GetMechtech_wpn_for_SpecAmmo(actual_ammo, mf.vrs_mechs.get(m_id).getMech(), actual_ammo.getAmmo_spec(), mf.ALL_AMMO, mf.weaponlist);
        if (spec_ammo_i > -1)
        {
            dialoglayout.findViewById(R.id.ammorules).setVisibility(View.VISIBLE);
            dialoglayout.findViewById(R.id.ammorules_label).setVisibility(View.VISIBLE);

            //Read fluff description
            String spec_ammo_cache = "eq" + Integer.toString(spec_ammo_i);
            // The cache key is "eq" followed by the index, e.g. 42 gives "eq42".
            Boolean spec_ammo_chache_isExpired = mf.mfc.CheckRefreshCache(spec_ammo_cache);
            String spec_ammo_fluff = "";
            if (!spec_ammo_chache_isExpired) {
                spec_ammo_fluff = MFCommon.ReadCacheFile(spec_ammo_cache);
            }
            // Fetches again when the cache has expired or when the cached text starts with "err".
            // The file is only read when it is not expired, and the short-circuit on expiry means
            // the empty default is never substringed.
            if (spec_ammo_chache_isExpired || spec_ammo_fluff.substring(0, "err".length()).equals("err")) {
                dialoglayout.findViewById(R.id.downloadfluffprogressbar).setVisibility(View.VISIBLE);

                LoadFluff(MFCommon.AMMOFLUFFWS_PATH, spec_ammo_i, (WebView) dialoglayout.findViewById(R.id.ammorules), (TextView) dialoglayout.findViewById(R.id.ammorules_label), (ProgressBar) dialoglayout.findViewById(R.id.downloadfluffprogressbar), 1, pos);
            } else {
                dialoglayout.findViewById(R.id.ammorules).setVisibility(View.VISIBLE);
                dialoglayout.findViewById(R.id.ammorules_label).setVisibility(View.VISIBLE);
                dialoglayout.findViewById(R.id.downloadfluffprogressbar).setVisibility(View.GONE);

                // The cached rules text is shown directly, with no network load.
                mf.mfc.setWebField((WebView) dialoglayout.findViewById(R.id.ammorules), spec_ammo_fluff, "utf-8");
            }
        } else {
            dialoglayout.findViewById(R.id.ammorules).setVisibility(View.GONE);
            dialoglayout.findViewById(R.id.ammorules_label).setVisibility(View.GONE);
            dialoglayout.findViewById(R.id.downloadfluffprogressbar).setVisibility(View.GONE);
        }

        dialogBuilder_ammo = MFCommon.getDialogBuilder(getActivity());
        dialogBuilder_ammo.setView(dialoglayout);
        dialogBuilder_ammo.setTitle("Set Ammo Parameters");
        dialogBuilder_ammo.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                RefreshAmmoTable(false);
                                RefreshWeaponTable(false);
                            }
                        }
                );
        dialogBuilder_ammo.setNeutralButton("Dump", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Dumping is allowed only in battle mode 6, on a mech that is not shut down and is
                // conscious, and from a bin that still holds ammo and is not destroyed. Any other
                // case only shows the notice below.
                if (mf.vrs_battle.getBattlemode() == 6 && !mf.vrs_mechs.get(m_id).isShutdown() && mf.vrs_mechs.get(m_id).isConscious() && mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getCapacity() > 0 && !mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).isDestroyed()) {
                    AlertDialog.Builder dialogBuilder_dump = MFCommon.getDialogBuilder(getActivity());

                    dialogBuilder_dump.setTitle("Dump Ammo");
                    dialogBuilder_dump.setMessage("Are you sure to dump bin #" + (pos + 1));
                    dialogBuilder_dump.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int item) {
                                    //Set dumping on
                                    mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).setDumping(true);
                                    //Nullify weapons for that bin
                                    for (int i_cw = 0; i_cw < mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().size(); i_cw++) {
                                        // Every weapon fed from this bin loses its link (-1), so
                                        // no weapon keeps drawing from a bin that is being dumped.
                                        if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(i_cw).vrs_ammo_i == pos) {
                                            mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(i_cw).vrs_ammo_i = -1;
                                        }
                                    }
                                    //Get ammobin details for log
                                    String bin_type = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getAmmo_type();
                                    String bin_loc = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getLocation();
                                    AppendBattlelog("Ammo bin #" + (pos + 1) + "/" + bin_type + "(" + bin_loc + ") is set to dumping", 17);

                                    // Redraws both tables so the dumping state and the unlinked
                                    // weapons appear at once.
                                    RefreshAmmoTable(false);
                                    RefreshWeaponTable(false);
                                }
                            }
                    );
                    dialogBuilder_dump.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });

                    dialogBuilder_dump.show();
                } else {
                    MFCommon.NotifyUser("Ammo dump can be set only in the End Phase", getActivity());
                }
            }
        });
        dialogBuilder_ammo.show();
    }

	/**
	 * Returns true and starts explosion handling when the mech reports a location (loc > -1).
	 */
	public boolean CheckAmmoExplosion(String description)
	{
		VRS_Mech.AmmoExplosionParams r=mf.vrs_mechs.get(m_id).CheckAmmoExplosion(description);
		if (r.loc>-1)
		{
			HandleAmmoExplosion(r.loc, r.pos, r.basedamage, r.capacity, r.pilothits);
			return true;
		}
		return false;
	}

	/**
	 * Unlike CheckAmmoExplosion, an explosion here is signalled by positive base damage.
	 */
	public boolean CheckDumpingAmmoExplosion(int critid)
	{
		VRS_Mech.AmmoExplosionParams r=mf.vrs_mechs.get(m_id).CheckDumpingAmmoExplosion(critid);
		if (r.basedamage>0)
		{
			HandleAmmoExplosion(r.loc, r.pos, r.basedamage, r.capacity, r.pilothits);
			return true;
		}
		return false;
	}

	 /**
	  * Logs the explosion, then asks whether to apply it. OK applies the damage and redraws the
	  * sheet, and Cancel only logs the choice.
	  */
	 public void HandleAmmoExplosion(final int loc, final int pos, final int basedamage, final int capacity, final int pilothits)
     {
     	// Total damage is base damage times remaining capacity, e.g. 15 × 10 = 150.
     	int hits=basedamage*capacity;
     	AppendBattlelog("Ammo Explosion in "+MechDetail.GetLocStr(loc,mf.vrs_mechs.get(m_id).mech.isQuad())+", "+Integer.toString(hits)+" points of explosion damage,"+Integer.toString(pilothits)+" hits to pilot.",18);



 		AlertDialog.Builder dlgAlert = MFCommon.getDialogBuilder(getActivity());

        dlgAlert.setTitle("Ammo Explosion");
        dlgAlert.setMessage(Integer.toString(hits)+" points of explosion damage to "+MechDetail.GetLocStr(loc,mf.vrs_mechs.get(m_id).mech.isQuad())+";"+Integer.toString(pilothits)+" hits to pilot.\n\nHandle Ammo Explosion Automatically?");


		dlgAlert.setPositiveButton("OK",
        new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog,int id) {
			         AppendBattlelog("Processing ammo explosion automatically.",18);
			         String outlog=mf.vrs_mechs.get(m_id).HandleAmmoExplosion(new VRS_Mech.AmmoExplosionParams(loc,pos,basedamage,capacity,pilothits));

					 // A capacitor takes the other slots of its weapon with it: every slot in this
					 // location that maps to the same weapon entry as the exploded slot is
					 // destroyed as well.
					 if (mf.vrs_mechs.get(m_id).mech.crit[loc][pos].contains("Capacitor"))   //capacitors also destroy the other slots of their weapon
					 {
						 try
						 {
							 for (int i=0;i<MechDetail.locationmax[loc];i++)
							 {
								 // DestroySlot takes a 1-based slot number, while the crit arrays
								 // are 0-based, hence i+1.
								 if (i!=pos && mf.vrs_mechs.get(m_id).crit_vrsweapon[loc][pos]==mf.vrs_mechs.get(m_id).crit_vrsweapon[loc][i])
									 mf.vrs_mechs.get(m_id).DestroySlot(loc,i+1);

							 }
						 }
						 catch(Exception e){e.printStackTrace();}
					 }


			         // An empty result from the mech adds no log line.
			         if (outlog.length()>0)
                     {
                        AppendBattlelog(""+outlog,18);


                     }
			         // Armor boxes, crit sheet and detail are redrawn after the mech state has
			         // changed.
			         RegenerateArmorBoxes();
			         RegenerateCritsheet();
			         RefreshDetail();
                     }
					 });

        dlgAlert.setNegativeButton("Cancel",
            new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,int id) {
				AppendBattlelog("Manual ammo explosion handling.",18);
                         }
						 });


	   dlgAlert.show();




     }

	public void OpenDescription(final int id)  //ammo description
	{
	    if (id<0)
	    {
	        MFCommon.NotifyUser("No rules to display",getActivity());
	        return;
	    }

	    LayoutInflater li = getActivity().getLayoutInflater();
		View rulesview = li.inflate(R.layout.vrs_rulesdialog,null);

		//check rules cache
		String tempcachefile="eqo"+Integer.toString(id);

		String fluff="";

		// When a refresh is due, the cache is not read and fluff stays empty, which forces a
		// download.
		if (mf.mfc.CheckRefreshCache(tempcachefile)==false)
			fluff= MFCommon.ReadCacheFile(tempcachefile);

		// Cached text is used only if it is longer than 3 characters and does not start with
		// "err"; anything else counts as a miss.
		if (fluff!=null && fluff.length()>3 && fluff.substring(0,3).equals("err")==false) //cache OK
		{
			rulesview.findViewById(R.id.downloadfluffprogressbar).setVisibility(View.GONE);
			mf.mfc.setWebField((WebView)rulesview.findViewById(R.id.rules),fluff,"utf-8");
		}
		else
		{
			//download!

			if (mf.mfc.get_Preference("pref_mflogin")==false || mf.mfc.isOnline()==false)
			{
				MFCommon.NotifyUser("Online mode is required to display rules",getActivity());
				return;
			}

			// The dialog opens at once; the task fills the WebView and hides the progress bar when
			// the text arrives.
			LoadRules(2,MFCommon.AMMOFLUFFWS_PATH,id,(WebView)rulesview.findViewById(R.id.rules),(ProgressBar)rulesview.findViewById(R.id.downloadfluffprogressbar));

		}

		AlertDialog.Builder ad = MFCommon.getDialogBuilder(getActivity());

		ad.setView(rulesview);

		ad.setTitle("Rules");

		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}

		});

		ad.show();
	}

	public void OpenEquipmentDescription(final int id) //weapon description
	{
	    if (id<0)
	    {
	        MFCommon.NotifyUser("No rules to display",getActivity());
	        return;
	    }

	    //check rules cache

		LayoutInflater li = getActivity().getLayoutInflater();
		View rulesview = li.inflate(R.layout.vrs_rulesdialog,null);

		// The "wpno" prefix must match what DownloadFluffTask writes in mode 3.
		String tempcachefile="wpno"+Integer.toString(id);

		String fluff="";

		if (mf.mfc.CheckRefreshCache(tempcachefile)==false)
			fluff= MFCommon.ReadCacheFile(tempcachefile);

		if (fluff!=null && fluff.length()>3 && fluff.substring(0,3).equals("err")==false) //cache OK
		{
			rulesview.findViewById(R.id.downloadfluffprogressbar).setVisibility(View.GONE);
			mf.mfc.setWebField((WebView)rulesview.findViewById(R.id.rules),fluff,"utf-8");


		}
		else
		{
			//download!
			if (mf.mfc.get_Preference("pref_mflogin")==false || mf.mfc.isOnline()==false)
			{
				MFCommon.NotifyUser("Online mode is required to display rules",getActivity());
				return;
			}

			LoadRules(3,MFCommon.FLUFFWS_PATH,id,(WebView)rulesview.findViewById(R.id.rules),(ProgressBar)rulesview.findViewById(R.id.downloadfluffprogressbar));

		}



		AlertDialog.Builder ad = MFCommon.getDialogBuilder(getActivity());

		ad.setView(rulesview);

		ad.setTitle("Rules");

		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}

	  	});

		ad.show();
	}

	public boolean CheckRulesCache()
	{
	    // Always returns false.
	    return false;
	}

	public void LoadPicture()
	{
		String picfile=mf.vrs_mechs.get(m_id).mech.get_picturefile();
		if (myrootview.findViewById(R.id.vrsunit_picture)!=null)
			DownloadImage((ImageView)myrootview.findViewById(R.id.vrsunit_picture),picfile);
	}

	public void DownloadImage(ImageView target, String filename)
	{
		// Because of short-circuiting, the cached bitmap is only read when no refresh is due; a
		// read result containing "err:" means it was not in the cache.
		if (mf.mfc.CheckRefreshCache("big"+filename) ||  MFCommon.ReadCacheBitmap("big"+filename,target).contains("err:"))
		{
			if (mf.mfc.isOnline())
			{
				String targetAddr=MFCommon.PICSELECTOR+"img="+filename;
				new DownloadImageTask(target,filename).execute(targetAddr);
			}
			else
				target.setVisibility(View.GONE);
		}
	}

	public static class DownloadImageTask extends AsyncTask2_bitmap
	{
		final ImageView bmImage;
		final String filename;

		public DownloadImageTask(ImageView bmImage, String filename)
		{
			this.bmImage = bmImage;
			this.filename = filename;
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try (java.io.InputStream in = FirebasePerfUrlConnection.openStream(new URL(urldisplay))) {
				mIcon11 = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return mIcon11;
		}

		protected void onPostExecute(Bitmap result)
		{
			if (bmImage!=null)
			{
				bmImage.setImageBitmap(result);
			}
			// The "big" prefix must match the cache key read in DownloadImage.
			MFCommon.WriteCacheBitmap("big" + filename, result);
		}
	}

	public void AddRemarks()
	{
		remcontainer=(LinearLayout)myrootview.findViewById(R.id.remarks);


	    LayoutInflater vi = getActivity().getLayoutInflater();
		View v = vi.inflate(R.layout.vrs_remarks, null);

		v.findViewById(R.id.vrs_newremark_addbutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String entry = ((EditText)(remcontainer.findViewById(R.id.vrs_newremark))).getText().toString();
				String datum ="";
				// logtime picks wall-clock time; otherwise the entry is stamped with battle time.
				if (mf.logtime==true)
					datum = VRS_Battle.sdt_format.format(new Date(System.currentTimeMillis()));
				else
					datum = mf.CurrentBattleTime();

				mf.vrs_mechs.get(m_id).remarklist.add(new LogEntry(datum,entry,m_id,mf.vrs_battle.getBattlemode(),mf.vrs_battle.getRounds(),0));
				TableLayout tl =(TableLayout)remcontainer.findViewById(R.id.remarkstable);
				// The new entry is the last in the list, so its index is size-1.
				int lasttag=mf.vrs_mechs.get(m_id).remarklist.size()-1;
				AddRow(tl,mf.vrs_mechs.get(m_id).remarklist.get(lasttag),lasttag);
				((EditText)(remcontainer.findViewById(R.id.vrs_newremark))).setText("");

				mf.vrs_mechs.get(m_id).setChangedinthisphase(true);

				((ScrollView) myrootview.findViewById(R.id.mechdetailscroll)).post(new Runnable() {
					@Override
					public void run() {
						((ScrollView) myrootview.findViewById(R.id.mechdetailscroll)).fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
		});

		remcontainer.addView(v);

		GenerateRemTable();
	}

	public void GenerateRemTable()
	{
		TableLayout tl =(TableLayout)remcontainer.findViewById(R.id.remarkstable);
		// Cleared first so that rebuilding does not duplicate rows.
		tl.removeAllViews();
		int i=0;
		for (LogEntry l : mf.vrs_mechs.get(m_id).remarklist)
		{
			AddRow(tl,l,i);
			i++;
		}
	}

	public void AddRow(TableLayout table, LogEntry l, int i)
	{
    	TableRow row = (TableRow)View.inflate(getActivity(), R.layout.vrs_remarks_row, null);
		((TextView)row.findViewById(R.id.remark_date)).setText(l.datum);
		((TextView)row.findViewById(R.id.remark_text)).setText(l.entry);
		((ImageView)row.findViewById(R.id.removebutton)).setTag(Integer.toString(i));
		((ImageView)row.findViewById(R.id.removebutton)).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				//TODO confirm
				int rem=-1;
				try {
					rem=Integer.parseInt(v.getTag().toString());
				}catch(Exception e){}
				if (rem>-1)
				{
					mf.vrs_mechs.get(m_id).remarklist.remove(rem);
					GenerateRemTable();
				}
			}
		});

		table.addView(row);
	}

	public boolean IsWeaponFireEnabled()
	{
		// Modes 1 to 3 always allow fire; mode 4 allows it only when weaponfire is set. Shutdown
		// or unconsciousness blocks it in every mode.
		boolean r = (mf.vrs_battle.getBattlemode()==1 || mf.vrs_battle.getBattlemode()==2 || mf.vrs_battle.getBattlemode()==3 || (mf.vrs_battle.getBattlemode()==4 && mf.weaponfire==true));
		if (r==true)
		{
			if (mf.vrs_mechs.get(m_id).isShutdown()==true)
				r=false;
			if (mf.vrs_mechs.get(m_id).isConscious()==false)
				r=false;
		}
		return r;
	}

	public void PrepareOptionsMenu(Menu m)
	{


	}

	public void WriteBack()
	{

	}

    /**
     * mode selects the cache key: 0 "wpn" plus the weapon id found through w_id, 1 "eq", 2 "eqo"
     * and 3 "wpno", each plus eq_id.
     */
    private class DownloadFluffTask extends AsyncTask2 //download text for rules dialog and write to cache
    {
    	final WebView fluff;
    	final ProgressBar bar;
    	final TextView label;
    	final int mode;
    	final int w_id;
    	final int eq_id;

    	public DownloadFluffTask(WebView fluff, ProgressBar bar, TextView label, int mode, int w_id, int eq_id)
    	{
    		this.fluff=fluff;
    		this.bar=bar;
    		this.label=label;
    		this.mode=mode;
    		this.w_id=w_id;
    		this.eq_id=eq_id;

    	}

        @Override
        protected void onPreExecute() {

        	fluff.setVisibility(View.GONE);
        	bar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {

            String url = urls[0];
            String result = "";
            try {
                URL uri = new URL(url);
                URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(uri.openConnection());
                // 15 s to connect and 30 s to read.
                connection.setConnectTimeout(MFCommon.CONNECT_TIMEOUT);
                connection.setReadTimeout(30000);
                BufferedReader reader=new BufferedReader(new InputStreamReader(connection.getInputStream(),"windows-1250"));
                try {

                String newlineStr=reader.readLine();


                while (newlineStr != null)
                {
                    // Lines are joined with no separator, so line breaks in the response are
                    // dropped.
                    result=result+newlineStr;
                    newlineStr=reader.readLine();

                }
                } finally {
                    reader.close();
                }


            } catch (Exception e) {
            	// On any failure the text becomes the download-failed message. onPostExecute shows
            	// and caches only results that do not contain "err:downloadfailed".
            	result=getActivity().getString(R.string.downloadfailed);
            }

            try { result = new String(result.getBytes(), "UTF-8");} catch (UnsupportedEncodingException e) { e.printStackTrace();}

            return result;
        }

        @Override
        protected void onPostExecute(final String result)
        {
       		// Results are dropped while the activity is finishing; a null activity still passes
       		// this check.
       		if (getActivity()!=null && getActivity().isFinishing()) return;

       		try
       		{
           		// Each UI step is guarded separately, so a failure hiding the bar does not stop
           		// the content from being shown.
           		bar.setVisibility(View.GONE);
           	}catch (Exception e){Log.e("vrs_mechfragment",e.getMessage());}

           	try
           	{

	           	if (result!=null  &&  result.contains("err:downloadfailed")==false)
				{
					fluff.setVisibility(View.VISIBLE);
					mf.mfc.setWebField(fluff,result,"utf-8");

					switch(mode)
					{
						case 0:  //write my weapon rules cache
							String tempcachefile1="wpn"+Integer.toString(mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(w_id).getWpn().get_id());
							mf.mfc.WriteCacheFile(tempcachefile1, result);
    						break;
    					case 1:	//write equip rules cache
    						String tempcachefile2="eq"+Integer.toString(eq_id);
							mf.mfc.WriteCacheFile(tempcachefile2, result);
    						break;
    					case 2: //write ammo rules cache
    						String tempcachefile3="eqo"+Integer.toString(eq_id);
							mf.mfc.WriteCacheFile(tempcachefile3, result);
    						break;
                        case 3: //write weapon rules cache
                            String tempcachefile4="wpno"+Integer.toString(eq_id);
                            mf.mfc.WriteCacheFile(tempcachefile4, result);
                            break;
                    }

				}
				else
					MFCommon.NotifyUser(getActivity().getString(R.string.downloadfailed),getActivity());
			}
			catch (Exception e){Log.e("vrs_mechfragment",e.getMessage());}
        }
    }
}
