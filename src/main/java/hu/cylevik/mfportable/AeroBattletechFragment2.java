/*
 * Shows one aerospace unit's record as a scrolling sheet: rows grouped in labelled blocks, a
 * weapon table, an optional Alpha Strike card, an options menu and a bar of action buttons. It
 * runs in two modes chosen in onCreateView. When an argument "unit_i" above zero arrives, the host
 * is an MFRoster (standalone 1). Otherwise the host is an MFAero (standalone 0), and its fields
 * decide which menu items and buttons appear. onCreateView wires views, listeners and the host's
 * shared helpers. onResume then loads or re-shows the unit, and refreshDetail rebuilds every block
 * from an AeroDetail before it sets button visibility and starts the picture download. The unit,
 * its id and the crew values survive configuration changes through onSaveInstanceState.
 */
package hu.cylevik.mfportable;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AeroBattletechFragment2 extends Fragment implements Serializable {
	/**
	 * Needed because the class implements Serializable; it keeps the same value across builds.
	 */
	private static final long serialVersionUID = 1;
	/**
	 * Passed as the last argument of every MFCommon.getMassUnit/getMassUnit_Large call in
	 * refreshDetail. It is static, so a change here affects every instance.
	 */
	private static boolean SHOWUNITS = false;
	/**
	 * Used by ResetUnitImage when a unit has no picture. onCreateView also draws this drawable as
	 * the initial background and unit image.
	 */
	private static final int EMPTY_IMAGE_RESOURCE = R.drawable.mfportable_aero_bg;
	/**
	 * Column caption for the mass cell of rows built in refreshDetail. CRIT_LABEL below is the
	 * caption for the crit-space cell.
	 */
	private static String MASS_LABEL = "Tons";
	private static String CRIT_LABEL = "Space";

    public static final String RULESENCODING = "utf-8";
	public static String DBRULESENCODING = "windows-1250";
	
	/**
	 * Joined with "0" in LoadImage to form the third argument of the download task, giving "A0".
	 */
	private static final String UNIT_TYPE_PREFIX = "A";
	public static final int ARG_ID = -1;
	/**
	 * Length of the toolbar fade started by handleScrollOnTitle.
	 */
	private static final int ALPHA_ANIMATIONS_DURATION = 250;   //ms

	public static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Defaults stay in use only when no arguments or saved state supply values. In roster mode,
	 * gunnery also becomes the Alpha Strike card's skill in refreshDetail.
	 */
	int gunnery = 4;
	int piloting = 5;
	String crew = "";

	//main activity/database handler
	MFAero mf = null;
	/**
	 * Exactly one of mf and mfr is set, by onCreateView, depending on the mode. Code reached in
	 * MFAero mode reads mf without a null check.
	 */
	MFRoster mfr = null;
	AeroCommon ac = null;
	MFCommon mfc = null;
	/**
	 * Taken from mf.db in MFAero mode and from the static MFRoster.db in roster mode, then handed
	 * to the Alpha Strike helper.
	 */
	DatabaseHandler dbx = null;
	
	//unit model data
	AeroDetail aero;
	/**
	 * Built in onCreateView around the card layout. refreshDetail feeds it the unit when _utype is
	 * below 13.
	 */
	AlphaStrikeCommon ascard = null;
	
	/**
	 * Stays -1 until arguments, saved state or refreshDetail give it a value. onResume compares it
	 * with the loaded unit's id to decide whether to rebuild the sheet.
	 */
	int currentid = -1;  //unit record id in db
	int currenttype = 0; //unit record type in db
	/**
	 * Set to 1 only in onCreateView when the "unit_i" argument is above zero. Nearly every branch
	 * that touches mf or mfr is guarded by this flag.
	 */
	int standalone = 0; //show BT detail outside of own parent activity
	
	//gui elements
	LinearLayout cardcontainer;
    LinearLayout cardroot;
	View myrootview = null;
    ImageView unitimage;
	/**
	 * All seven menu fields are looked up again in PrepareOptionsMenu each time the menu is
	 * prepared. They are null before the first preparation.
	 */
	MenuItem editbutton;
	MenuItem simbutton;
	MenuItem printbutton;
	MenuItem sharebutton;
	LinearLayout downloadimageprogressbar;
	MenuItem textbutton;
	MenuItem rosterbutton;
	MenuItem squadbutton;
	NestedScrollView myscrollview;

    /**
     * Listeners are attached in HandleButtonBar. The cells around the buttons are shown or hidden
     * in SetButtorBarButtonVisibility.
     */
    ImageButton action_unitedit;
    ImageButton action_unitshare;
    ImageButton action_unitexport;
    ImageButton action_unitalpha;
    ImageButton action_unitpdf;
    ImageButton action_unitroster;

	/**
	 * Looked up again on every scroll event in handleScrollOnTitle.
	 */
	private Toolbar mToolbar;
	/**
	 * True while the title header is on screen and the toolbar is faded out. The flag lets each
	 * crossing of the header edge start only one fade.
	 */
	private boolean mIsTheTitleContainerVisible = true;
	
	//Menu
	public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reached through the MenuProvider registered in onCreateView.
        inflater.inflate(R.menu.unitdetailfragment, menu);
	}

	/**
	 * The menu must hold all seven ids, because setVisible is called on each lookup result without
	 * a null check. Visibility depends on three things: whether a unit is loaded, the mode, and
	 * mf.constraint.
	 */
	public void PrepareOptionsMenu(Menu menu) {
        editbutton = menu.findItem(R.id.action_edit);
        simbutton = menu.findItem(R.id.action_sim);
		printbutton = menu.findItem(R.id.action_print);
		sharebutton = menu.findItem(R.id.action_share);
		textbutton = menu.findItem(R.id.action_textformat);
		rosterbutton = menu.findItem(R.id.action_addtoroster);
		squadbutton = menu.findItem(R.id.action_printsquadron);

		if (aero != null) {
			simbutton.setVisible(false);

			if (standalone == 0)
                editbutton.setVisible(true);
            else
                editbutton.setVisible(false);

            printbutton.setVisible(true);
            sharebutton.setVisible(true);
            textbutton.setVisible(true);
            rosterbutton.setVisible(true);

            // The standalone test comes first, so mf, which is null in roster mode, is read only
            // when an MFAero host exists.
            if (standalone == 0 && mf.constraint == 1) {
                squadbutton.setVisible(true);
            } else {
                squadbutton.setVisible(false);
            }

		} else {
            editbutton.setVisible(false);
			simbutton.setVisible(false);
			printbutton.setVisible(false);
			sharebutton.setVisible(false);
			textbutton.setVisible(false);
			rosterbutton.setVisible(false);
			squadbutton.setVisible(false);
		}
		// Applied after both branches, so in roster mode the roster item stays hidden even when a
		// unit is loaded.
		if (standalone != 0) {
			rosterbutton.setVisible(false);
		}
	}

	/**
	 * The returned value is dropped by the MenuProvider wrapper. Only the side effects of the
	 * selected action matter.
	 */
	public boolean OptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                return EditUnit();
            case R.id.action_sim:
                return SimUnit();
            case R.id.action_print:
                return PrintUnit();
            case R.id.action_addtoroster:
                // In roster mode this case breaks out of the switch and reaches the final
                // SimUnit() call instead of adding to a roster.
                if (standalone == 0)
                    return AddUnitToRoster();
                else
                    break;
            case R.id.action_share:
                return ShareUnit();
            case R.id.action_textformat:
                return ExportUnit();
            case R.id.action_printsquadron:
                // The squadron chooser needs mf, so it opens only in MFAero mode. The item still
                // counts as handled in either mode.
                if (standalone == 0)
                    ShowRecordSheetOptions(currentid, MFAero.UNIT_TYPE_CODE);
                return true;
            default:
                return false;
        }

        // Reached only through the roster-mode break above. SimUnit performs no action and returns
        // true.
        return SimUnit();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Setup order matters. Arguments and saved state are read first, because standalone
		// decides which host type is cast and where the database comes from; only after that are
		// the host helpers ac and mfc copied.
		myrootview = inflater.inflate(R.layout.unitbattletech, container, false);
		Bundle args = getArguments();
		if (args != null) {
			// Bundle.getInt returns 0 for a missing key, so a bundle without "unit_i" leaves the
			// fragment in MFAero mode.
			if (args.getInt("unit_i") > 0) {
				//start fragment from outside of parent activity
				standalone = 1;
				currentid = args.getInt("unit_i");
				gunnery = args.getInt("unitgunnery");
				piloting = args.getInt("unitpiloting");
				crew = args.getString("unitcrew");
			}
		}
		// Saved values are restored only when the fragment has no arguments at all. A roster-mode
		// fragment reloads through the ids in its arguments instead.
		if (args == null) { //library orientation changed, if not first start catch saved fragment data
			if (savedInstanceState != null) {
				aero = (AeroDetail) savedInstanceState.getSerializable("aero");
				currentid = savedInstanceState.getInt("currentid");
				gunnery = savedInstanceState.getInt("gunnery");
				piloting = savedInstanceState.getInt("piloting");
				crew = savedInstanceState.getString("crew");
			}
		}
		//basic objects/elements for outside/inside activities
		if (standalone == 0) {
			// The cast assumes the host activity matches the chosen mode; a mismatch throws
			// ClassCastException here.
			mf = (MFAero) getActivity();
			dbx = mf.db;
			(myrootview.findViewById(R.id.unitclosebutton)).setVisibility(View.GONE);
		} else {
			mfr = (MFRoster) getActivity();
			// In roster mode the database is the static handle on MFRoster, not a field of the
			// host instance.
			dbx = MFRoster.db;
			(myrootview.findViewById(R.id.unitclosebutton)).setVisibility(View.VISIBLE);
		}

		// With the view lifecycle owner and RESUMED, the provider is added while the view is
		// resumed and removed when it drops below that state. Menu callbacks therefore never
		// outlive the view. A failure is only printed.
		try {
			requireActivity().addMenuProvider(new MenuProvider() {
				@Override
				public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
					CreateOptionsMenu(menu, menuInflater);
				}

				@Override
				public void onPrepareMenu(@NonNull Menu menu) {
					PrepareOptionsMenu(menu);
				}

				@Override
				public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
					// Returning false reports the item as not consumed, so the host may also
					// process the same selection.
					OptionsItemSelected(menuItem);
					return false;
				}
			}, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// refreshDetail draws nothing unless both ac and mfc are set here. They stay null only if
		// neither host reference was assigned.
		if (mf != null) //setup pointers to MF main activity objects 
			ac = mf.ac;
		else if (mfr != null)
			ac = mfr.ac;
		else
			ac = null;
		if (mf != null)
			mfc = mf.mfc;
		else if (mfr != null)
			mfc = mfr.mfc;
		else
			mfc = null;
		
		//android library objects
		cardroot = (LinearLayout) myrootview.findViewById(R.id.ascardroot);
		cardcontainer = (LinearLayout) myrootview.findViewById(R.id.unitascard);
		// The card view and its toggle view come from this layout. The database and shared helper
		// chosen above are passed in.
		ascard = new AlphaStrikeCommon(getActivity(), dbx, cardroot, mfc, false, myrootview.findViewById(R.id.showascard), false);

		// The stored "pref_ascard" choice, which SetAlpha flips, decides whether the card starts
		// shown or gone.
		if (MFCommon.get_Preference("pref_ascard", getActivity())) {
			cardcontainer.setVisibility(View.VISIBLE);
			cardroot.setVisibility(View.VISIBLE);
		} else {
			cardcontainer.setVisibility(View.GONE);
			cardroot.setVisibility(View.GONE);
		}

		myscrollview = (NestedScrollView) myrootview.findViewById(R.id.unitbtscroll);
		unitimage = (ImageView) myrootview.findViewById(R.id.unitimage);

		action_unitedit = (ImageButton) myrootview.findViewById(R.id.action_unitedit);
		action_unitshare = (ImageButton) myrootview.findViewById(R.id.action_unitshare);
		action_unitexport = (ImageButton) myrootview.findViewById(R.id.action_unitexport);
		action_unitalpha = (ImageButton ) myrootview.findViewById(R.id.action_unitalpha);
		action_unitpdf = (ImageButton) myrootview.findViewById(R.id.action_unitpdf);
		action_unitroster = (ImageButton) myrootview.findViewById(R.id.action_unitroster);
		// Initial button cells before any unit is loaded. SetButtorBarButtonVisibility adjusts
		// them once refreshDetail has drawn a unit.
		myrootview.findViewById(R.id.action_unitsharecell).setVisibility(View.GONE);
		myrootview.findViewById(R.id.action_unitalphacell).setVisibility(View.VISIBLE);
		myrootview.findViewById(R.id.action_unitpdfcell).setVisibility(View.VISIBLE);

		if (standalone == 0) {
			action_unitroster.setVisibility(View.VISIBLE);
		} else {
			action_unitroster.setVisibility(View.GONE);
		}

		((ImageView)myrootview.findViewById(R.id.backgroundimage)).setImageResource(R.drawable.mfportable_aero_bg);
		((ImageView)myrootview.findViewById(R.id.unitimage)).setImageResource(R.drawable.mfportable_aero_bg);

		// Each scroll event reads the current offset and lets handleScrollOnTitle decide whether
		// the compact toolbar should fade in or out.
		myscrollview.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			public void onScrollChanged() {
				int scrollY = myrootview.findViewById(R.id.unitbtscroll).getScrollY();
				handleScrollOnTitle(scrollY);
			}
		});

		// The close button is visible only in roster mode, and CloseBT acts only in that mode.
		myrootview.findViewById(R.id.unitclosebutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloseBT();
			}
		});

		// Must run after the six button fields are looked up above, since it attaches listeners to
		// each of them.
		HandleButtonBar(myrootview);
		
		return myrootview;
	}

	/**
	 * In roster mode the unit is loaded from the database on first resume. In MFAero mode a
	 * pending request on the host is handed back to the host instead, and refresh then blocks the
	 * local rebuild below.
	 */
	public void onResume() {
		super.onResume();

		// check if details are on display
		boolean refresh = false;
		boolean pd_fields_changed = false;
		if (this.standalone == 1) {  //top level unit detail
			// Loads only when no unit is held yet and an id is known. The empty favourites list is
			// passed in as the call needs it.
			if (this.aero == null && this.currentid > -1 && mfr != null) {
				ArrayList<String> favourites = new ArrayList<String>();
				try {
					this.aero = MFRoster.db.getAero(currentid, favourites);
					// Forces the rebuild below even though currentid already equals the freshly
					// loaded unit's id.
					pd_fields_changed = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else { //check if requested from parent activity
			// A request id above -1 together with constraint 2 means the host has a unit waiting
			// to be shown.
			if (mf.requestid > -1 && mf.constraint == 2) {
				mf.ShowAero(mf.requestid, 0);
				mf.searched = true;
				refresh = true;
			}
		}

		if (myrootview != null && aero != null && refresh == false) {
			// The weight row exists only after refreshDetail has built the general block, so its
			// absence means this view has never shown the sheet. A differing id or a fresh load
			// also triggers a rebuild.
			if (myrootview.findViewById(R.id.unitdetail_weight) == null || currentid != aero.get_id() || pd_fields_changed) {
				refreshDetail(this.aero);
			}
		}
		// Still no sheet after the checks above, so the empty placeholder is shown and the
		// progress bar hidden.
		if (myrootview.findViewById(R.id.unitdetail_weight) == null) {
			((FrameLayout) myrootview.findViewById(R.id.nodetaillayout)).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.refreshprogressbar).setVisibility(View.GONE);
		}

	}

	// add button listeners
	public void HandleButtonBar(View view) {
        // Each button plays the shared press animation and then runs the same action its menu item
        // uses.
        action_unitedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim);
                v.startAnimation(a);
                AeroBattletechFragment2.this.EditUnit();
            }
        });
        action_unitexport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim);
                v.startAnimation(a);
                AeroBattletechFragment2.this.ExportUnit();
            }
        });

        action_unitshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim);
                v.startAnimation(a);
                AeroBattletechFragment2.this.ShareUnit();
            }
        });

        action_unitroster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim);
                v.startAnimation(a);
                AeroBattletechFragment2.this.AddUnitToRoster();
            }
        });

        action_unitalpha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim);
                v.startAnimation(a);
                AeroBattletechFragment2.this.SetAlpha();
            }
        });

        action_unitpdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim);
                v.startAnimation(a);
                AeroBattletechFragment2.this.PrintUnit();
            }
        });
	}

	/**
	 * Called at the end of refreshDetail. Edit needs a loaded unit and the MFAero host. Roster and
	 * share cells swap by mode, and share is offered only in roster mode.
	 */
	public void SetButtorBarButtonVisibility(){
		if (aero != null && standalone == 0) {
			myrootview.findViewById(R.id.action_uniteditcell).setVisibility(View.VISIBLE);
		} else
            myrootview.findViewById(R.id.action_uniteditcell).setVisibility(View.GONE);;

        myrootview.findViewById(R.id.action_unitpdfcell).setVisibility(View.VISIBLE);

		if (standalone == 0) {
            myrootview.findViewById(R.id.action_unitrostercell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.action_unitsharecell).setVisibility(View.GONE);;;
        } else {
            myrootview.findViewById(R.id.action_unitrostercell).setVisibility(View.GONE);;
            myrootview.findViewById(R.id.action_unitsharecell).setVisibility(View.VISIBLE);
        }

		// The same threshold gates the Alpha Strike refresh in refreshDetail, so units with _utype
		// 13 or above get neither the card nor its button.
		if (aero == null || aero._utype >= 13) {
            myrootview.findViewById(R.id.action_unitalphacell).setVisibility(View.GONE);;
			cardcontainer.setVisibility(View.GONE);;
		} else {
            myrootview.findViewById(R.id.action_unitalphacell).setVisibility(View.VISIBLE);
			// Re-applies the card container's current visibility, leaving the state chosen by the
			// stored preference or by SetAlpha unchanged.
			cardcontainer.setVisibility(cardcontainer.getVisibility());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys written here must match the ones read back in onCreateView. Any failure is
		// logged and the rest of the state is skipped.
		super.onSaveInstanceState(outState);
		try {
			outState.putSerializable("aero", aero);
			outState.putInt("currentid", currentid);
			outState.putInt("gunnery", gunnery);
			outState.putInt("piloting", piloting);
			outState.putString("crew", crew);
		} catch (Exception idx) {
			Log.e("detail:saveoninstance", idx.getMessage());
		}
	}

	/**
	 * Stores the unit first, so it is kept even when the host helpers are missing and nothing is
	 * drawn. The method then clears the data container and rebuilds blocks in a fixed order:
	 * general, thrust, structure, heat, fuel, crew, armor, equipment, grav decks, bays, weapons
	 * and summary. After that come the Alpha Strike card, click targets, layout switches, buttons
	 * and picture. It returns the unit on success and null otherwise.
	 */
	public AeroDetail refreshDetail(AeroDetail aero) {
		this.aero = aero;
		if (this.ac != null && this.mfc != null) {
			currentid = aero.get_id();
			currenttype = MFAero.UNIT_TYPE_CODE;
			
			//get panel names
			String[] locnames = AeroCommon.getLocationNames(aero.get_utype());

			// The armor table below reads six names from the location names looked up above,
			// indexes 0 to 5, so the list for every unit type must hold at least six.
			String variant = aero.get_varnt();

			// The "(Invalid)" marker is removed only when the active host's dontshowinvalid is
			// set. Roster mode reads mfr and MFAero mode reads mf.
			if (standalone == 1) {
				if (this.mfr.dontshowinvalid) {
					variant = variant.replace("(Invalid)", "");
				}
			} else {
				if (this.mf.dontshowinvalid) {
					variant = variant.replace("(Invalid)", "");
				}
			}

			// Display name: the two entity codes become a backtick, underscores become spaces, and
			// the result is upper-cased, e.g. "Foo_Bar Mk&uml;2" becomes "FOO BAR MK`2".
			String variantName = (aero.get_name() + " " + variant).replace("&acute;", "`").replace("&uml;", "`").replace("_", " " ).toUpperCase();

			// Takes the text after the first slash and trims it, so "X / Y" gives "Y". Without a
			// slash, indexOf gives -1, the substring starts at 0, and the whole tech string is
			// kept.
			String techBase = aero.get_tech().substring(aero.get_tech().indexOf("/") + 1).trim();
			int myclassnum = aero.get_mass() / 20;

			// Subtitle formed from the trimmed tech, a Clan or Inner Sphere word chosen by whether
			// the tech text contains "Clan", and the vessel type. For example, tech "X/Y" with
			// vessel type "V" gives "Y Inner Sphere V".
			String technologyBase = techBase + " " + (aero.get_tech().contains("Clan") ? "Clan" : "Inner Sphere") + " " + aero.get_vesseltype();

			// Fill the gui parts with basic data
			MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.fullname), variantName);
			MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.fullconfig), technologyBase);
			MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.unittoolbar_name), variantName);
			MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.unittoolbar_subtitle), technologyBase);
			((NestedScrollView)myrootview.findViewById(R.id.unitbtscroll)).scrollTo(0, 0);

			LinearLayout datablockcontainer = (LinearLayout)myrootview.findViewById(R.id.unit_datablock);
			// Old rows are removed, so a second refresh replaces the sheet instead of appending to
			// it.
			datablockcontainer.removeAllViews();

			/*** General data block  ***/
			LinearLayout datablock = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_generalblock, getActivity(), datablockcontainer, "");

			// The database id row appears only in MFAero mode and only when mfc.user_ttl exceeds
			// 399.
			if (standalone == 0 && mfc.user_ttl > 399) {
				MFDatabaseHelper.AddSingleBattletechRow(R.id.unitdetail_mfid, getActivity(), datablock, "MF ID", Integer.toString(aero.get_id()), "", "", "", "", true, false);
			}
			MFDatabaseHelper.AddSingleBattletechRow(R.id.unitdetail_tech, getActivity(), datablock, "Tech", aero.get_tech(), "", "", "", "", true, false);
			MFDatabaseHelper.AddSingleBattletechRow(R.id.unitdetail_config, getActivity(), datablock, "Vessel Type", aero.get_vesseltype(), "", "", "", "", true, false);
			// onResume looks for this row's id to tell whether the sheet has been built in the
			// current view.
			MFDatabaseHelper.AddSingleBattletechRow(R.id.unitdetail_weight, getActivity(), datablock, "Tonnage", MFCommon.dc.format(aero.get_mass()) + " tons", "", "", "", "", true, false);

			/*** Movement ***/
			datablock = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_movementblock, getActivity(), datablockcontainer, "Thrust and Propulsion");
			Integer[] ids = {R.id.unitbattletech_walking, R.id.unitbattletech_running, R.id.unitbattletech_vstol};

			// Acceleration is half a g per thrust point, with 0.1 g shown when the value is zero
			// or less. For example, a safe thrust of 4 gives 0.5 × 4 = 2 g before MFCommon.dc
			// formats it.
			MFDatabaseHelper.AddMultipeBattletechRow(ids, getActivity(), datablock,
					new String[]{"Safe Thrust", "Maximum Thrust", "", "Safe Accel.(g)", "Max. Accel.(g)"},
					new String[]{aero.get_walking(), aero.get_running(), ((aero.isVstol()) ? "VSTOL capable" : ""),
							(MFCommon.dc.format((aero.getNum_walking() > 0) ? 0.5 * (double)aero.getNum_walking() : 0.1) + "g"),
							(MFCommon.dc.format((aero.getNum_running() > 0) ? 0.5 * (double)aero.getNum_running() : 0.1) + "g")}, "", "", "", "", true, true);

			String m_enginetype = ac.EnginetypeToName(aero.get_enginetype());

			// The rating label and value stay blank unless the rating is positive. The mass cell
			// shows the engine's mass.
			MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_enginetype, R.id.unitbattletech_enginerating, R.id.unitbattletech_suspensionfactor}, getActivity(), datablock,
					new String[]{"Engine type", (aero.get_enginerating() > 0) ? "Engine rating" : ""},
					new String[]{m_enginetype, (aero.get_enginerating() > 0) ? Integer.toString(aero.get_enginerating()) : ""}, "", "", MASS_LABEL, MFCommon.getMassUnit_Large(aero.get_enginemass(), 0, SHOWUNITS), true, true);

			// Only _utype values 40 to 59 get the K-F drive, jump distance and jump sail rows.
			if (aero.get_utype() >= 40 && aero.get_utype() < 60) {  // Jumpers
				MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_kfdrive}, getActivity(), datablock,
						new String[]{"K-F Drive"}, new String[]{aero.getKf_drive_type()}, "", "",
						MASS_LABEL, MFCommon.getMassUnit_Large(aero.getKf_drive_weight(), 0, SHOWUNITS), false, false);
				MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_jumpdist, R.id.unitbattletech_kfdriveintegrity}, getActivity(), datablock,
						new String[]{"Jump distance", "Integrity"},
						new String[]{Integer.toString(aero.getKf_drive_jumpdistance()), Integer.toString(aero.getKf_drive_integrity())}, "", "", "", "", false, true);
				MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_jumpsailtype, R.id.unitbattletech_jumpsailintegrity}, getActivity(), datablock,
						new String[]{"Jump sail type", "Sail integrity"},
						new String[]{aero.getJump_sail_type().trim(), Integer.toString(aero.getJump_sail_integrity())}, "", "",
						MASS_LABEL, MFCommon.getMassUnit_Large(aero.getJump_sail_mass(), 0, SHOWUNITS), true, true);
			}

			/*** Structure ***/

			datablock = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_internalblock, getActivity(), datablockcontainer, "Structure");
			// The mass caption appears only when the structure has a positive mass.
			MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_internalpoints}, getActivity(), datablock,
					new String[]{"Structural Integrity"},
					new String[]{Integer.toString(aero.get_structuralintegrity())},
					"", "", (aero.get_structuralintegritymass() > 0) ? MASS_LABEL : "", MFCommon.getMassUnit_Large(aero.get_structuralintegritymass(), 0, SHOWUNITS), true, true);

			/*** heat sinks ***/
			datablock = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_heatblock, getActivity(), datablockcontainer, "Heat management");

			// The four columns are sink capacity, sink type, bonus sinks shown as "In engine", and
			// the summed weapon heat. The mass cell holds the sink mass.
			MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_heatsinks, R.id.unitbattletech_heatsink_type, R.id.unitbattletech_heatsinks, R.id.unitbattletech_heatsinks_in_engine}, getActivity(), datablock,
					new String[]{"Heat sinks", "Heat sink type", "In engine", "Weapon heat"},
					new String[]{Integer.toString(aero.get_heatsink_capacity()), aero.getHstype(), Integer.toString(aero.getBonusheatsinks()), Integer.toString(aero.getFullweaponheat())},
					"", "", MASS_LABEL, MFCommon.getMassUnit_Large(aero.get_heatsink_mass(), 0, SHOWUNITS), true, true);

			if (aero.isRadicalheatsinksystem())
				MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_radicalhs, getActivity(), datablock, "Upgrades", "Radical Heat Sinks System", CRIT_LABEL, aero.get_radicalheatsinksystem_crits(), MASS_LABEL, MFCommon.getMassUnit(aero.get_radicalheatsinksystem_mass(), 0, SHOWUNITS), true, true);

			datablock = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_fuelblock, getActivity(), datablockcontainer, "Fuel");

			// Turns of thrust are fuel points divided by the thrust value and floored. For
			// example, 40 points at safe thrust 6 gives 6 turns. A zero thrust leaves the count at
			// 0, which blanks both the label and the value of that column.
			int num_walking_modifier = 0;
			int num_running_modifier = 0;
			if (aero.getNum_walking() > 0)
				num_walking_modifier = (int) Math.floor(aero.getFuel_points() / aero.getNum_walking());
			if (aero.getNum_running() > 0)
				num_running_modifier = (int) Math.floor(aero.getFuel_points() / aero.getNum_running());

			MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_fuelmass, R.id.unitbattletech_fuelpoints, -1, -1}, getActivity(), datablock,
					new String[]{"Fuel tons", (aero.getFuel_points() > 0) ? "Fuel points" : "", (num_walking_modifier > 0) ? "Turns at safe thrust" : "", (num_running_modifier > 0) ? "Turns at Max.Thrust" : "" },
					new String[]{MFCommon.dc.format(aero.getFuel_mass()), (aero.getFuel_points() > 0) ? Integer.toString(aero.getFuel_points()) : "", (num_walking_modifier > 0) ? Integer.toString(num_walking_modifier) : "", (num_running_modifier > 0) ? Integer.toString(num_running_modifier) : ""},
					"", "", "", "", true, true);

			// Units with _utype 20 and up get strategic fuel figures. 1g days are fuel mass
			// divided by burn days, and max days are 1g days divided by half the max thrust, then
			// halved. For example, 10 t of fuel over 2 burn days gives 5, and at max thrust 5 that
			// gives 5 / 2.5 × 0.5 = 1, each step rounded by AeroCommon.round.
			if (aero.get_utype() >= 20) {
				double strategicburn_1G_days = 0;
				double strategicburn_max_days = 0;
				// The burn-day value is computed again and written onto the unit on every refresh.
				aero.setBurndays(AeroCommon.getFuelBurnDays(aero._utype, aero.civilian, aero._mass));
				if (aero.getBurndays() > 0) {
					strategicburn_1G_days = AeroCommon.round(aero.getFuel_mass() / aero.getBurndays(), true);
					strategicburn_max_days = AeroCommon.round(((strategicburn_1G_days / (0.5 * aero.getNum_running())) * 0.5), true);
					if (strategicburn_1G_days < 0) strategicburn_1G_days = 0;
					if (strategicburn_max_days < 0) strategicburn_max_days = 0;
				}

				// The row is added only when both derived figures are positive. Negatives were
				// already clamped to 0 above.
				if (strategicburn_1G_days > 0 && strategicburn_max_days > 0)
					MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{-1, -1}, getActivity(), datablock,
							new String[]{"Strategic fuel use", "1g burn days", "Max burn days"},
							new String[]{MFCommon.dc.format(aero.getBurndays()), MFCommon.dc.format(strategicburn_1G_days), MFCommon.dc.format(strategicburn_max_days)},
							"", "", "", "", true, true);
			}

			/*** cockpit etc ***/
			datablock = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_crewblock, getActivity(), datablockcontainer, "Crew, Control, Quarters");
			// The mass caption appears only for a cockpit with positive mass.
			MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_cockpit,  getActivity(), datablock, "Cockpit/Control system", ac.CockpitToName(aero.getCockpittype()), "", "", (aero.get_cockpitmass() > 0) ? MASS_LABEL : "", MFCommon.getMassUnit_Large(aero.get_cockpitmass(), 0, SHOWUNITS), true, false);

			// Quarters table
			if (aero.get_utype() >= 20) {
				// When food mass is zero, the fourth column shows "No dedicated supply" under a
				// single-space label. Otherwise that column's label and value are both empty.
				MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{-1, -1, -1, -1}, getActivity(), datablock,
						new String[]{"Food & water supply", "Days", "Tons", (aero.getFoodmass() != 0 ) ? "" :  " "},
						new String[]{"for " + Integer.toString(aero.getFullpeople()) + " people", MFCommon.dc.format(aero.getFoodsupply()), MFCommon.dc.format(aero.getFoodmass()), (aero.getFoodmass() == 0) ? "No dedicated supply" : ""},
						"", "", "", "", true, true);

				// One row is built per crew entry. Its accommodation comes from aero.ac, looked up
				// by the crew entry's id, and is appended in parentheses only when found. The loop
				// variable hides the crew field inside this loop.
				if (aero.getAeros_crews() != null && aero.getAeros_crews().size() > 0) {
					datablock.addView(SetHeader("Crew / quarters"));
					for (AeroCrew crew : aero.getAeros_crews()) {
						AeroCommon.AeroCrewAccomodation accomodation = aero.ac.getAeroAccomodation(crew._mechtech_wpn_id);
						String accomodationstr = "";
						if (accomodation != null)
							accomodationstr = " (" + accomodation.accomodation + ")";

						MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{-1, -1, -1}, getActivity(), datablock,
								new String[]{"Count", "Crew (Accomodation)"},
								new String[]{
										Integer.toString(crew.get_crewcnt()),
										crew.get_crewname() + accomodationstr},
								"", "", MASS_LABEL, MFCommon.getMassUnit_Large(crew.get_crewmass(), 0, SHOWUNITS), false, true);

					}
				}
			}

			/*** armor ***/
			datablock = MFDatabaseHelper.AddBattletechBlock_w_Table(R.id.unitbattletech_armorblock, getActivity(), datablockcontainer, "Armor");
			// Armor points are shown as the unit's full total. The crit cell is filled only for
			// units below _utype 20 with nonzero armor crits.
			String armortitle = Integer.toString(aero.get_full_armor_points());

			String critspace = "";
			if (aero.getArmor_crits() != 0 && aero.get_utype() < 20) critspace = aero.getArmorcritsstr();
			MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_armortype, R.id.unitbattletech_armorpoints}, getActivity(), MFDatabaseHelper.getBattletechContentContainer(datablock),
					new String[]{"Armor type", "Points", "Scale"},
					new String[]{aero.get_armor_type(), armortitle, (aero._utype < 40) ? "Standard" :"Capital"},
					(critspace.length() > 0) ? CRIT_LABEL : "", critspace, MASS_LABEL, MFCommon.getMassUnit_Large(aero.get_armor_tonnage(), 0, SHOWUNITS), true, true);

			// The armor table is laid out as three columns. Location 0 sits alone in the middle, 1
			// and 2 form a side pair, 3 and 4 form a second pair only when the left-aft armor is
			// positive, and 5 sits alone in the middle. Each cell pairs the shared structural
			// integrity with that location's armor.
			MFDatabaseHelper.AddArmorTableRow(-1, getActivity(), MFDatabaseHelper.getBattletechTableContainer(datablock), "", 0, 0, locnames[0], aero.get_structuralintegrity(), aero.get_afront(), "", 0, 0);
			MFDatabaseHelper.AddArmorTableRow(-1, getActivity(), MFDatabaseHelper.getBattletechTableContainer(datablock), locnames[1], aero.get_structuralintegrity(), aero.get_afleft(), "", 0, 0, locnames[2], aero.get_structuralintegrity(), aero.get_afright() );

			if (aero.get_aaleft() > 0)
				MFDatabaseHelper.AddArmorTableRow(-1, getActivity(), MFDatabaseHelper.getBattletechTableContainer(datablock), locnames[3], aero.get_structuralintegrity(), aero.get_aaleft(), "", 0, 0, locnames[4], aero.get_structuralintegrity(), aero.get_aaright() );

			MFDatabaseHelper.AddArmorTableRow(-1, getActivity(), MFDatabaseHelper.getBattletechTableContainer(datablock), "", 0, 0, locnames[5], aero.get_structuralintegrity(), aero.get_arear(), "", 0, 0);

			/*** general equipment ***/
			datablock = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_equipmentblock, getActivity(), datablockcontainer, "Equipment");

			// Docking hardpoints appear for _utype 40 and up, except 52, and only when the
			// capacity is positive.
			if (aero.get_utype() >= 40 && aero.get_utype() != 52 && aero.get_dropshipcapacity() > 0) {
				MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{-1, -1, -1}, getActivity(), datablock,
					new String[]{"Docking Hardpoints"},
					new String[]{Integer.toString(aero.get_dropshipcapacity())}, "", "",
					MASS_LABEL, MFCommon.getMassUnit_Large(aero.get_dropshipmass(), 0, SHOWUNITS), true, true);
			}

			if (aero.get_utype() >= 20) {
				// The counts are strings, so the row is skipped only when both equal "0". Capacity
				// is six people per whole 7 t of combined boat and pod mass. For example, 21 t
				// gives floor(21 / 7) × 6 = 18 people.
				if (!aero.get_lifeboats().equals("0") || !aero.get_escapepods().equals("0")) {
					MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{-1, -1, -1}, getActivity(), datablock,
						new String[]{"Life boats", "Escape pods", "Total capacity"},
						new String[]{aero.get_lifeboats(), aero.get_escapepods(), Integer.toString((int) Math.floor((aero.get_lifeboatsmass() + aero.get_escapepodsmass()) / 7.0) * 6) + " people"},
						"", "", MASS_LABEL, MFCommon.getMassUnit_Large(aero.get_lifeboatsmass() + aero.get_escapepodsmass(), 0, SHOWUNITS), true, true);
				}
			}

			if (aero.get_utype() >= 20) {
				if (aero.getSpare_parts_percent() > 0)
					MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), datablock, "Spare parts (%)", MFCommon.dc.format(aero.getSpare_parts_percent()), "", "", MASS_LABEL, MFCommon.getMassUnit_Large(aero.getSpare_parts_mass(), 0, SHOWUNITS), true, false);
			}

			if (aero.isPoweramplifier() && aero.poweramplifier_mass > 0)
				MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), datablock, "", "Power amplifier", "", "", MASS_LABEL, MFCommon.getMassUnit_Large(aero.getPoweramplifier_mass(), 0, SHOWUNITS), true, false);

			if (aero.getFirecontrolcomputermass() > 0) {
				MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), datablock, "", "Fire control computer", "", "", MASS_LABEL, MFCommon.getMassUnit_Large(aero.getFirecontrolcomputermass(), 0, SHOWUNITS), true, false);
			}

			if (aero.isTarcomp())
				MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), datablock, "", "Targeting computer", CRIT_LABEL, aero.get_tarcomp_crits(), MASS_LABEL, MFCommon.getMassUnit_Large(aero.get_tarcomp_mass(), 0, SHOWUNITS), true, false);

			// The same view id is used by both CASE rows below.
			if (aero.isCase_eq())
				MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_case, getActivity(), datablock,
						"",
						"CASE equipment",
						CRIT_LABEL, aero.get_case_eq_crits(),
						MASS_LABEL, MFCommon.getMassUnit_Large(aero.get_case_eq_mass(), 0, SHOWUNITS), true, true);

			if (aero.isCase_eq2())
				MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_case, getActivity(), datablock,
						"",
						"CASE equipment",
						CRIT_LABEL, aero.get_case_eq2_crits(),
						MASS_LABEL, MFCommon.getMassUnit_Large(aero.get_case_eq2_mass(), 0, SHOWUNITS), true, true);

			if (aero.isDroneos())
				MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), datablock, "", "Drone OS", CRIT_LABEL, Integer.toString(aero.getDroneos_crits()), MASS_LABEL, MFCommon.getMassUnit_Large(aero.getDroneos_mass(), 0, SHOWUNITS), true, true);

			// Only the first value returned by getCritsfromMap is shown as the crit space.
			if (aero.isBlueshield())
				MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), datablock, "", "Blue shield particle field damper", CRIT_LABEL, aero.getCritsfromMap(aero._blueshield_crits)[0],
					MASS_LABEL, MFCommon.getMassUnit_Large(aero.get_blueshield_mass(), 0, SHOWUNITS), true, true);

			if (aero.isLAM())
				MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), datablock, "", "LAM conversion equipment", "", "", MASS_LABEL, MFCommon.getMassUnit_Large(aero.get_lam_equipment_mass(), 0, SHOWUNITS), true, true);

			if (aero.isLithiumfusionbattery())
				MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), datablock, "", "Lithium fusion battery", "", "", MASS_LABEL, MFCommon.getMassUnit_Large(aero.getLithiumfusionbattery_mass(), 0, SHOWUNITS), true, true);

			if (aero.isTowing_adapter())
				MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), datablock, "", "Towing adapter", "", "", MASS_LABEL, MFCommon.getMassUnit_Large(aero.getTowing_adapter_mass(), 0, SHOWUNITS), true, true);

			// Space
			if (aero.isNavalc3())
				MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), datablock, "", "Naval C3 computer", "", "", MASS_LABEL, MFCommon.getMassUnit_Large(aero.getNavalc3_mass(), 0, SHOWUNITS), true, true);

			if (aero.isNcss())
				MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), datablock, "Naval comm-scanner suite", aero.getNcss_type(), "", "", MASS_LABEL, MFCommon.getMassUnit_Large(aero.getNcss_mass(), 0, SHOWUNITS), true, true);

			if (aero.isEnergycollectingsail())
				MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), datablock, "", "Energy collecting sail", "", "", MASS_LABEL, MFCommon.getMassUnit_Large(aero.getEnergycollectingsail_mass(), 0, SHOWUNITS), true, true);

			if (aero.getEnergystoragebatteries_cnt() > 0)
				MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), datablock, "", Integer.toString(aero.getEnergystoragebatteries_cnt()) + " energy storage batteries", "", "", MASS_LABEL, MFCommon.getMassUnit_Large(aero.getEnergystoragebatteries_mass(), 0, SHOWUNITS), true, true);

			if (aero.getPcmt() > 0)
				MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), datablock, "", Integer.toString(aero.getPcmt()) + " power collector and microware transmitter", "", "", MASS_LABEL, MFCommon.getMassUnit_Large(aero.getPcmt_mass(), 0, SHOWUNITS), true, true);

			// This row and the jump drive row below always show zero mass.
			if (aero.isSpace_station_kf_adapter())
				MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), datablock, "", "Space station K-F adapter", "", "", MASS_LABEL, MFCommon.getMassUnit_Large(0, 0, SHOWUNITS), true, true);

			if (aero.isWob_super_jump_drive())
				MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), datablock, "", "WoB super jump drive", "", "", MASS_LABEL, MFCommon.getMassUnit_Large(0, 0, SHOWUNITS), true, true);

			if (aero.getAtac() > 0)
				MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), datablock, "", "Autonomous tactical analysis computer (" + Integer.toString(aero.getAtac()) + " drones)", "", "", MASS_LABEL, MFCommon.getMassUnit_Large(aero.getAtac_mass(), 0, SHOWUNITS), true, true);

			if (aero.getDtacs() > 0)
				MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), datablock, "", "Direct tactical analysis control system (" + Integer.toString(aero.getDtacs()) + " drones)", "", "", MASS_LABEL, MFCommon.getMassUnit_Large(aero.getDtacs_mass(), 0, SHOWUNITS), true, true);

			if (aero.isSds_self_destruct())
				MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), datablock, "", "SDS self destruct system", "", "", MASS_LABEL, MFCommon.getMassUnit_Large(aero.getSds_self_destruct_mass(), 0, SHOWUNITS), true, true);

			if (aero.isSds_jammer())
				MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), datablock, "", "SDS jammer", "", "", MASS_LABEL, MFCommon.getMassUnit_Large(aero.getSds_jammer_mass(), 0, SHOWUNITS), true, true);


			// The grav deck block is created only for _utype 40 and up that have at least one
			// deck. Each deck gives one row with its count and mass.
			if (aero.get_utype() >= 40) {
				if (aero.getAeros_gravdecks() != null && aero.getAeros_gravdecks().size() > 0) {

					datablock = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_gravdeckblock, getActivity(), datablockcontainer, "Grav Decks");

					for (AeroGravdeck gravdeck : aero.getAeros_gravdecks()) {
						MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), datablock, "", Integer.toString(gravdeck.get_gravdeck_cnt()) + " x " +  gravdeck.get_gravdeck() + " Grav Deck", "", "", MASS_LABEL, MFCommon.getMassUnit_Large(gravdeck.get_gravdeckmass(), 0, SHOWUNITS), true, true);
					}
				}
			}

			// A bay header is written whenever the bay number changes from the previous entry.
			// Entries of one bay must therefore be adjacent in the list to share a single header.
			if (aero.get_utype() >= 20) {
				if (aero.getAeros_cargobays() != null && aero.getAeros_cargobays().size() > 0) {

					datablock = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_cargoblock, getActivity(), datablockcontainer, "Transport Bays");

					int lastbay = -1;
					double currentbaycapacity = 0;
					for (AeroCargoBay bay : aero.getAeros_cargobays()) {

						if (bay._cargobay != lastbay) {
							// The door count is pluralized only above one, for example "1 Door"
							// and "2 Doors".
							datablock.addView(SetBayHeader("BAY #" + Integer.toString(bay._cargobay),
									Integer.toString(bay.cargodoors) + " Door" + ((bay.cargodoors > 1) ? "s" : "")));
						}
						int rowtype = AeroCommon.getCargoBayRowtype(bay._cargo);
						// The stored capacity is used unless the bay has a component, in which
						// case AeroCommon recomputes it from that component and the bay mass.
						currentbaycapacity = bay._cargocapacity;
						if (bay.aerocomponent != null) {
							currentbaycapacity = AeroCommon.getCargoBayCapacity(bay.aerocomponent, bay._cargomass);
						}

						MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{-1, -1, -1}, getActivity(), datablock,
								new String[]{"Type", (bay._cargocapacity > 0) ? "Capacity" : ""},
								new String[]{bay._cargo, (bay._cargocapacity > 0) ? MFCommon.dc.format(currentbaycapacity) : ""},
								"", "", MASS_LABEL, MFCommon.getMassUnit_Large(bay._cargomass, 0, SHOWUNITS), true, true);

						lastbay = bay._cargobay;
					}
				}
			}

			// WEAPONS
			datablock = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_weaponblock, getActivity(), datablockcontainer, "Weapons");

			// The fire-control row goes into the block's content container. The weapon headers and
			// rows that follow are added to the block itself.
			MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_lrmfcstype, R.id.unitbattletech_mmlfcstype, R.id.unitbattletech_srmfcstype, R.id.unitbattletech_mmlfcstype}, getActivity(), MFDatabaseHelper.getBattletechContentContainer(datablock),
					new String[]{"LRM FCS", "MML FCS", "SRM FCS", "MRM FCS"},
					new String[]{aero.getLrmfcstype(), aero.getMmlfcstype(), aero.getSrmfcstype(), aero.getMrmfcstype()},
					"", "", "", "", true, true);

			RefreshWeaponTable(datablock, 0);

			/*** summary data ***/

			datablock = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_summaryblock, getActivity(), datablockcontainer, "Summary");

			// BV1, its C3 figure and BV2 are added to the summary block so the click listeners
			// further down can find their rows by id.
			String bv1 = Integer.toString(aero.get_bv());
			String bv2 = Integer.toString(aero.get_bv2());

			MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_bv1, R.id.unitbattletech_bv1_w_c3}, getActivity(), datablock,
					new String[]{"Battle Value1 (BV1)", (aero.get_bv1_w_c3() > 0) ? "with C3" : ""},
					new String[]{bv1, MFCommon.dc.format(aero.get_bv1_w_c3())}, "", "", "", "", false, true);

			MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_bv2, getActivity(), datablock, "Battle Value2 (BV2)", bv2, "", "", "", "", true, false);

			String costdata = "N/A";

			// A cost of zero or less shows "N/A". Otherwise the cost is formatted as money with a
			// C-Bill suffix.
			if (aero.get_cost() > 0) costdata = MFCommon.FormatMoney(aero.get_cost()) + " C-Bill";
			MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_cost, getActivity(), datablock, "Cost", costdata, "", "", "", "", true, false);

			// ALPHA STRIKE

			if (aero._utype < 13) {
				// In roster mode the card's skill is taken from the gunnery value passed in by the
				// roster.
				if (standalone == 1) {
					ascard.skill = Integer.toString(gunnery);
				}
				// When the card refresh returns true in MFAero mode, the host's sync job is asked
				// to refresh its cards, with an empty completion callback.
				if (ascard.RefreshAsData(aero) && standalone == 0) {
					if (mf != null) {
						mf.sync.RefreshASCards(true, new MFSync.AsyncResponse() {
							@Override
							public void processFinish(int code, String result) {
							}
						});
					}
				}
			}

			/*** onclick actions ***/

			if (standalone == 0) {
				// These click targets exist only in MFAero mode, since they open calculators on
				// mf. The summary block is the one that holds these ids.
				datablock.findViewById(R.id.unitbattletech_cost).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (standalone == 0) mf.OpenCostCalc();
					}
				});

				datablock.findViewById(R.id.unitbattletech_bv2).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (standalone == 0) mf.OpenBVCalc();
					}
				});

				datablock.findViewById(R.id.unitbattletech_bv1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (standalone == 0) mf.OpenBVCalc();
					}
				});
			}
			
			// The empty placeholder is hidden and the sheet layout shown only if they are not
			// already in the wanted state.
			FrameLayout nodetaillayout = (FrameLayout)myrootview.findViewById(R.id.nodetaillayout);
			if (nodetaillayout.getVisibility() != View.GONE) {
				nodetaillayout.setVisibility(View.GONE);
			}
			
			LinearLayout unitbtlayout = (LinearLayout)myrootview.findViewById(R.id.unitbtlayout);
			if (unitbtlayout.getVisibility() != View.VISIBLE) {
				unitbtlayout.setVisibility(View.VISIBLE);
			}

			// These two calls come last because both read the unit stored at the start.
			SetButtorBarButtonVisibility();
			LoadImage();
			return aero;
		} else {
			MFCommon.NotifyUser("Couldn't find parent environment", getActivity());
			return null;
		}
	}

	/**
	 * A non-empty picture path starts a download into unitimage with both picture paths and the
	 * "A0" tag, and its completion callback does nothing. A null or empty path resets the image to
	 * the empty drawable.
	 */
	public void LoadImage() {
		//load picture
		if (aero.get_picturefile() != null) {
			String picurl = aero.get_picturefile();
			String pic2url = aero.get_secondpic();
			if (aero.get_picturefile().length() > 0) {
				PictureCache.DownloadImageTask task = new PictureCache.DownloadImageTask(getActivity(), mfc, true, mfc.get_Preference("pref_storepictures"), unitimage, null, downloadimageprogressbar, new PictureCache.DownloadImageTask_AsyncResponse() {
					@Override
					public void processFinish(List<Integer> ids, int index, @Nullable LinearLayout dbrow, @Nullable MFDownloadsDatabase.MFDB mfdb, long fileVolume) {
					}
				});

				task.execute(picurl, pic2url, UNIT_TYPE_PREFIX + "0");
			} else {
				ResetUnitImage();
			}
		} else {
			ResetUnitImage();
		}
	}


	public void ResetUnitImage() {
		unitimage.setImageResource(EMPTY_IMAGE_RESOURCE);
	}

	/**
	 * The toolbar fades in once the scroll offset reaches the header's measured height and fades
	 * out below it. With a 300 px header, offset 300 fades in and 299 fades back out. The flag
	 * stops repeated scroll events from restarting a fade.
	 */
	private void handleScrollOnTitle(int scrollY) {
		mToolbar = (Toolbar) myrootview.findViewById(R.id.unittoolbar);
		if (scrollY >=  myrootview.findViewById(R.id.unitheadercontainer).getMeasuredHeight()) {
			if (mIsTheTitleContainerVisible) {
				startAlphaAnimation(mToolbar, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
				mIsTheTitleContainerVisible = false;
			}
		} else {
			if (!mIsTheTitleContainerVisible) {
				startAlphaAnimation(mToolbar, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
				mIsTheTitleContainerVisible = true;
			}
		}
	}

	/**
	 * A VISIBLE target fades from 0 to 1, and any other value fades from 1 to 0.
	 */
	public static void startAlphaAnimation(View v, long duration, int visibility) {
		AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
				? new AlphaAnimation(0f, 1f)
				: new AlphaAnimation(1f, 0f);

		alphaAnimation.setDuration(duration);
		// Fill-after keeps the final alpha once the animation ends. The view's own visibility
		// property is not changed.
		alphaAnimation.setFillAfter(true);
		v.startAnimation(alphaAnimation);
	}

	/**
	 * A stored user id of "9999" blocks editing with a dialog. Otherwise the editor opens only
	 * through an MFAero host, with the loaded unit's id, so a unit must be loaded on that path.
	 */
	public boolean EditUnit() {
		if (mfc.get_PreferenceString("pref_userid").equals("9999")) {
			MFCommon.ShowDialog("You need a valid Aero Factory username and at least one login to use the Aero Editor","Error", getActivity());
		} else {
			if (mf != null)
				mf.EditAero("Default", this.aero.get_id());
		}
		return true;
	}

	/**
	 * The download uses the unit's id, while the file name is built from currentid. The two are
	 * equal after refreshDetail has run.
	 */
	public boolean PrintUnit() {
		mfc.DownloadPDF(this.aero.get_id(), MFAero.UNIT_TYPE_CODE, DatabaseHandler.getFileName(currentid, MFAero.UNIT_TYPE_CODE));
		return true;
	}

	public boolean AddUnitToRoster() {
		if (mf != null)
			mf.AddToRoster(this.aero);
		return true;
	}

	public boolean ShareUnit() {
        // Ids at or above LOCAL_ID_START belong to local designs and cannot be shared. Other units
        // are sent as the share prefix followed by the id through the system chooser.
        if (aero.get_id() >= DatabaseHandler.LOCAL_ID_START) {
            MFCommon.ShowDialog("You have to sync your custom designs to enable sharing", "Warning", getActivity());
        } else {
            String sharedtn = MFCommon.SHARE_AERO + this.aero.get_id();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, sharedtn);
            startActivity(Intent.createChooser(shareIntent,"Share Aero"));
        }
        return true;
	}

	public boolean ExportUnit() {
		mfc.ShowExport(this.aero, MFAero.UNIT_TYPE_CODE);
		return true;
	}
	
	/**
	 * Needs the MFAero host, since mf is read without a null check.
	 */
	public boolean SelectUnit() {
		mf.SelectAero();
		return true;
	}

	/**
	 * The toggle is decided by the card's current visibility, and the new choice is saved at once
	 * as "pref_ascard". The button's alpha mirrors the state: 0.5 while the card is shown and 1
	 * once it is hidden.
	 */
	public boolean SetAlpha() {
		if(cardroot.getVisibility() == View.VISIBLE) {
			Animation hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.cardanim_back);
			hideAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The views are set to GONE only when the hide animation ends, so the
					// animation stays visible while it plays.
					cardcontainer.setVisibility(View.GONE);
                    cardroot.setVisibility(View.GONE);
					action_unitalpha.setAlpha(1f);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});

			cardcontainer.startAnimation(hideAnimation);
			MFCommon.set_Preference("pref_ascard", false, getActivity());
		} else {
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.cardanim);

			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The views become visible as soon as the show animation starts, so it has
					// something to draw.
					cardcontainer.setVisibility(View.VISIBLE);
                    cardroot.setVisibility(View.VISIBLE);;
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					action_unitalpha.setAlpha(0.5f);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			cardcontainer.startAnimation(animation);
			MFCommon.set_Preference("pref_ascard", true, getActivity());
		}
		return true;
	}
	
	public void CloseBT() {
		// Only a roster host can close the view. In MFAero mode the call does nothing.
		if (standalone != 0) {
			mfr.CloseUnit(-1);
		}
	}
	
	public String NormalizeMixed(String wpname) {
		// Strips the "(IS)" and "(C)" markers and trims, so "Laser (IS)" becomes "Laser".
		return wpname.replace("(IS)", "").replace("(C)", "").trim();
	}
	
	//weapon rows for editor or display
	
	public void LoadWpnHash() {
		// The weapon lookup table is loaded at most once on the shared helper. A null ac skips
		// loading.
		if (ac != null && ac.mechtech_wpn_hash == null) {
			this.ac.LoadWpnHash();
		}
	}
	
	/**
	 * Returns null when the table is not loaded, when the id is not in it, or when the lookup
	 * throws.
	 */
	public Mechtech_wpn GetMechtech_wpn(AeroWeapon wpn) {
		Mechtech_wpn mtw = null;
		try {
			if (ac.mechtech_wpn_hash != null)
				mtw = ac.mechtech_wpn_hash.get(wpn._mechtech_wpn_id);
		} catch (Exception idx) {
			
		}
		
		return mtw;
	}
	
	/**
	 * The weapon list is walked in order. A location header is written whenever a weapon's
	 * location differs from the previous weapon's, and this happens before the non-weapon filter,
	 * so a header may have no rows under it. The purpose argument is not read here.
	 */
	public void RefreshWeaponTable(LinearLayout contentcontainer, int purpose) {
		LoadWpnHash();

		String lastlocation = "";
		HashMap<String, String> locationisused = new HashMap<String, String>();
		int lastbayid = -1;
		int rowid = 0;
		for (AeroWeapon wpn : aero.getAeros_weapons()) {
			String location = wpn.get_weaponloc().trim();
			// A blank location is grouped under "Body".
			if (location.length() < 1)
				location = "Body";
			if (!location.equals(lastlocation))
				contentcontainer.addView(SetHeader(AeroCommon.getLocationName(location).toUpperCase()));
			// A row is skipped only for a non-weapon entry while "pref_db_shownonweapons" is off.
			// Every other entry is shown.
			if ((ac.IsNonWeapon(wpn._mechtech_wpn_id) && MFCommon.get_Preference("pref_db_shownonweapons", getActivity()))
					|| !ac.IsNonWeapon(wpn._mechtech_wpn_id)) {
				// Marks whether this location already has a shown row, so only the first row of a
				// location hides its divider. For example, two Body weapons give false and then
				// true.
				boolean added = locationisused.get(location) != null;
				locationisused.put(location, "1");
				contentcontainer.addView(SetRow(wpn, location, rowid, (lastbayid == wpn._weaponbay), added));
			}
			// Bay and location tracking move forward for every entry, including skipped ones.
			// Same-bay marking therefore compares with the previous entry, which may not have been
			// shown.
			lastbayid = wpn._weaponbay;
			lastlocation = location;
			rowid++;
		}
	}
	
	public LinearLayout SetHeader(String locationname) {
		LinearLayout row = (LinearLayout) View.inflate(getActivity(), R.layout.database_aeroweapontable_header, null);
		MFDatabaseHelper.SetTextField(row.findViewById(R.id.location_header), locationname);
		return row;
	}

	public LinearLayout SetBayHeader(String bay, String doors) {
		LinearLayout row = (LinearLayout) View.inflate(getActivity(), R.layout.database_aerobaytable_header, null);
		MFDatabaseHelper.SetTextField(row.findViewById(R.id.bayname), bay);
		MFDatabaseHelper.SetTextField(row.findViewById(R.id.doorvalue), doors);
		return row;
	}
	
	/**
	 * Builds one weapon row. Its location, the "wpn" type and a generated view id are stored as
	 * tags, and the view id is also written back onto the weapon so the row can be found from the
	 * weapon later.
	 */
	public LinearLayout SetRow(AeroWeapon wpn, String location, int even, boolean samebay, boolean added) {
		LinearLayout row = (LinearLayout) View.inflate(getActivity(), R.layout.database_aeroweapontable_row, null);
		row.setTag(R.id.editorrow_location, location);
		row.setTag(R.id.editorrow_rowtype, "wpn");

		//custom random id upon creation, will use it for editor up/down clicks
		int rowid = ViewCompat.generateViewId();
		// generateViewId returns an id that does not clash with ids in the app's resources.
		row.setId(rowid);

		wpn.viewID = rowid;
		row.setTag(R.id.editorrow_viewid, rowid);

		// Dividers separate rows within one location; the first row of a location has none.
		if (!added)
			row.findViewById(R.id.divider).setVisibility(View.GONE);

		// The bay marker is shown when this weapon shares a bay number with the previous entry.
		if (samebay)
			row.findViewById(R.id.weaponbaymarker_cell).setVisibility(View.VISIBLE);

		// A count of zero or less is left blank.
		if (wpn.get_weaponcnt() > 0)
			MFDatabaseHelper.SetTextField(row.findViewById(R.id.bt_weaponcnt), Integer.toString(wpn.get_weaponcnt()));
		else
			MFDatabaseHelper.SetTextField(row.findViewById(R.id.bt_weaponcnt), "");

		MFDatabaseHelper.SetTextField(row.findViewById(R.id.bt_weaponname), wpn.get_weaponname());
		MFDatabaseHelper.SetTextField(row.findViewById(R.id.bt_weaponclass), wpn.getWeaponclass());

		int selectedscale = wpn.wpn_scale;
		SetAV(row, wpn.getNumsrv(), wpn.getNummrv(), wpn.getNumlrv(), wpn.getNumerv(), wpn.wpn_scale);

		MFDatabaseHelper.SetTextField(row.findViewById(R.id.bt_weaponheat), Integer.toString(wpn.get_weaponheat()));
		MFDatabaseHelper.SetTextField(row.findViewById(R.id.bt_weaponmass), MFCommon.dc.format(wpn.get_weaponmass()));

		//ammocount
		if (wpn._baseammo > 0 || Arrays.asList(AeroCommon.AR10_LAUNCHERS).contains(wpn._mechtech_wpn_id)) {
			// The ammo cell is filled when base ammo is positive or the weapon is in the AR10
			// launcher list. Special-ammo weapons take their text from ac.getSpecAmmo. Otherwise
			// the cell is INVISIBLE, which keeps its space and column alignment.
			String wpnammo = "";
			if (Arrays.asList(AeroCommon.SPECAMMO_WEAPONS).contains(wpn.get_mechtech_wpn_id())) {
				wpnammo = ac.getSpecAmmo(wpn);
			} else
				wpnammo = Integer.toString(wpn.get_weaponammo());

			MFDatabaseHelper.SetTextField(row.findViewById(R.id.bt_weaponammo), wpnammo);
		}else
			row.findViewById(R.id.weaponammo_cell).setVisibility(View.INVISIBLE);

		((TextView) row.findViewById(R.id.bt_weaponname)).setOnLongClickListener(new View.OnLongClickListener() {
			// A long press on the weapon name opens its rules, and any failure is ignored.
			@Override
			public boolean onLongClick(View v) {
				try { mfc.ShowRules(wpn._mechtech_wpn_id); } catch (Exception idx) {}
				return true;
			}
		});

		return row;
	}
	
	public void SetAV(LinearLayout weaponrow, int snum, int mnum, int lnum, int ernum, int scale) {

		// Scale 0 shows the raw attack values. Any other scale hides those fields and shows each
		// value divided by 10 and rounded in the capital fields. For example, 25 gives round(2.5)
		// = 3 and 14 gives round(1.4) = 1.
		if (scale == 0) {
			weaponrow.findViewById(R.id.bt_weaponsrv).setVisibility(View.VISIBLE);
			weaponrow.findViewById(R.id.bt_weaponmrv).setVisibility(View.VISIBLE);
			weaponrow.findViewById(R.id.bt_weaponlrv).setVisibility(View.VISIBLE);
			weaponrow.findViewById(R.id.bt_weaponerv).setVisibility(View.VISIBLE);

			weaponrow.findViewById(R.id.bt_weaponsrv_cap).setVisibility(View.GONE);
			weaponrow.findViewById(R.id.bt_weaponmrv_cap).setVisibility(View.GONE);
			weaponrow.findViewById(R.id.bt_weaponlrv_cap).setVisibility(View.GONE);
			weaponrow.findViewById(R.id.bt_weaponerv_cap).setVisibility(View.GONE);

			MFDatabaseHelper.SetTextField(weaponrow.findViewById(R.id.bt_weaponsrv), Integer.toString(snum));
			MFDatabaseHelper.SetTextField(weaponrow.findViewById(R.id.bt_weaponmrv), Integer.toString(mnum));
			MFDatabaseHelper.SetTextField(weaponrow.findViewById(R.id.bt_weaponlrv), Integer.toString(lnum));
			MFDatabaseHelper.SetTextField(weaponrow.findViewById(R.id.bt_weaponerv), Integer.toString(ernum));
		} else {
			weaponrow.findViewById(R.id.bt_weaponsrv).setVisibility( View.GONE);
			weaponrow.findViewById(R.id.bt_weaponmrv).setVisibility( View.GONE);
			weaponrow.findViewById(R.id.bt_weaponlrv).setVisibility( View.GONE);
			weaponrow.findViewById(R.id.bt_weaponerv).setVisibility( View.GONE);

			weaponrow.findViewById(R.id.bt_weaponsrv_cap).setVisibility( View.VISIBLE);
			weaponrow.findViewById(R.id.bt_weaponmrv_cap).setVisibility( View.VISIBLE);
			weaponrow.findViewById(R.id.bt_weaponlrv_cap).setVisibility( View.VISIBLE);
			weaponrow.findViewById(R.id.bt_weaponerv_cap).setVisibility( View.VISIBLE);

			MFDatabaseHelper.SetTextField(weaponrow.findViewById(R.id.bt_weaponsrv_cap), Integer.toString((int) Math.round(((double)snum) / 10)));
			MFDatabaseHelper.SetTextField(weaponrow.findViewById(R.id.bt_weaponmrv_cap), Integer.toString((int) Math.round(((double)mnum) / 10)));
			MFDatabaseHelper.SetTextField(weaponrow.findViewById(R.id.bt_weaponlrv_cap), Integer.toString((int) Math.round(((double)lnum) / 10)));
			MFDatabaseHelper.SetTextField(weaponrow.findViewById(R.id.bt_weaponerv_cap), Integer.toString((int) Math.round(((double)ernum) / 10)));
		}

	}
	
	/**
	 * Offers ten squadron layouts and opens the squadron record sheet for the chosen size on the
	 * MFAero host, so it is called only in that mode. The type argument is not read.
	 */
	public void ShowRecordSheetOptions(int id, int type) {
		android.app.AlertDialog.Builder builder = MFCommon.getDialogBuilder_Material(getActivity());
		builder.setTitle("Choose Squadron type");
		// A final copy of the id for the listener. It hides the currentid field inside this
		// method.
		final int currentid = id;
		builder.setItems(new CharSequence[]
						{"IS Flight / Clan Aerospace point(2)",
								"Free Rasalhague Flight(4)",
								"Clan Steel Viper Aerostar(5)",
								"IS Fighter Squadron / Comstar-WOB level II(6)",
								"Clan Full Aerostar(10)",
								"IS Reinforced Squadron(12)",
								"Capellen Flight(3)",
								"Taurian Concordat/Calderon Protectorate(4)",
								"Clan Aerosquadron(5)",
								"Free Worlds League(6)"

						},
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Parallel to the label list: each index maps to the size shown in that
						// label's parentheses. Both arrays must keep the same length and order.
						int[] unitsperpoints = new int[]{2,4,5,6,10,12,3,4,5,6};
						mf.ShowAeroSquadronRecSheet(currentid, MFAero.UNIT_TYPE_CODE_SQUADRON, unitsperpoints[which]);
						dialog.dismiss();
					}
				});
		// The cancel listener adds nothing, since the dialog closes on the button press by itself.
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		android.app.AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		// In MFAero mode the pending-request check from onResume also runs here, as soon as the
		// view exists.
		if (standalone != 1) {
			if (this.mf.requestid > -1 && this.mf.constraint == 2) {
				mf.ShowAero(this.mf.requestid, 0);
				mf.searched = true;
			}
		}
	}

	/**
	 * Performs no action and reports the item as handled. PrepareOptionsMenu keeps the matching
	 * menu item hidden in every state.
	 */
	public boolean SimUnit() {
		return true;
	}
}
