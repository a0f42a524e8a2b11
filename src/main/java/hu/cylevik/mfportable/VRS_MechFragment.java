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
     */
    static long prevTime = 0L;
    static int clickedwpnrow = -1;

    public final float CRITBOX_HEIGHT = 21.0f, CRITBOX_HEIGHT_SHORT = 28.0f; // Default height of the critical box
    public float CRITBOX_DISTRO_WIDTH = 15.0f, CRITBOX_DISTRO_HEIGHT = 21.0f, // the distro boxes (reloc is also done from these)
            CRITBOX_DISTRO_WIDTH_SHORT = 15.0f, CRITBOX_DISTRO_HEIGHT_SHORT = 21.0f; // the distro boxes (reloc is also done from these)
    public int[] armorloc_container;
    public int[] internalloc_container;

    List<Mechtech_wpn> weapontypes=null;
    List<String> locstr, extlocstr, hitlocations, cols, rows;
    int attackmode=0, attackdirection=0, attacklocation=0, wpnsetdmg;
    List<String> a_values = new ArrayList<>(), i_values = new ArrayList<>(), ab_values = new ArrayList<>();
    List<String>  walked_hexes, unitmodes;
    boolean savedInst, standalone = false, fetchdata=false, initialsetup = false;
    boolean onUndo;
    MFVRS mf;
    int m_id = -1, weaponselect_tab = 0, weapontechbase=0;
    List<Integer> notshownID;
    boolean[] droptarget=null;
    LinearLayout[] droptarget_layouts = null;
    LinearLayout remcontainer;
    int distro_eq_selected = -1;
    boolean selectionmode = false, distro_reloc_mode = false;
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

        portraitorientation = myrootview.getTag().toString().contains("land");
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
}
