/*
 * Shows a read-only critical-slot sheet for the unit held by the hosting activity's detail
 * fragment. onCreateView builds the view and calls RefreshDetail when a unit is selected.
 * RefreshDetail regenerates the unit's critical data, then calls FillLocation once per body
 * location. FillLocation groups runs of identical slots and hands each run to AddItem, which
 * builds one colored box. Box heights come from CRITBOX_HEIGHT, which is restored from saved state
 * and later replaced by a measured value once the first layout pass finishes.
 */
package hu.cylevik.mfportable;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MechCriticalFragment2 extends Fragment implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Sample slot box that is attached only so its height can be measured, then removed in the
	 * layout listener.
	 */
	private View mitem;
	MFMain mf;

	public MechCriticalFragment2() {
	}

	View myrootview;
	static final int MIN_DISTANCE = 150;
	static long prevTime;
	boolean portraitorientation = true;

	public static final String ARG_SECTION_NUMBER = "section_number";
	public float DEFAULT_CRITBOX_HEIGHT = 40;
	/**
	 * Height in pixels of one slot box; AddItem multiplies it by the run length, so boxes built
	 * before measurement use the default or restored value.
	 */
	public float CRITBOX_HEIGHT = 40;
	public float CRITBOX_DISTRO_WIDTH = 40;
	/**
	 * Reset to -1, with both mode flags set to false, on every RefreshDetail.
	 */
	int distro_eq_selected = -1;
	boolean selectionmode = false;
	boolean distro_reloc_mode = false;

	/**
	 * Filled by ReloadLocations; extlocstr holds the same entries plus three back-location codes.
	 */
	List<String> locstr;
	List<String> extlocstr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Outer container returned from onCreateView, with the inflated layout as its only child.
	 */
	FrameLayout ll;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myrootview = inflater.inflate(R.layout.unitcritical, container, false);
		// Recorded once per view creation, since an orientation change recreates the view.
		portraitorientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		ll = new FrameLayout(getActivity());
		ll.addView(myrootview);
		// Unchecked cast: the hosting activity must be an MFMain, or this line throws
		// ClassCastException.
		mf = (MFMain) getActivity();

		// Restores the last measured height so a recreated view sizes boxes correctly before the
		// new measurement arrives.
		if (savedInstanceState != null) {
			CRITBOX_HEIGHT = savedInstanceState.getFloat("critboxheight");
		}
		mitem = (LinearLayout) View.inflate(getActivity(), R.layout.editor_critbox_nonedit, null);

		// Temporary box, used only to measure the height of one critical slot
		((LinearLayout) myrootview.findViewById(R.id.mechdetaillayout)).addView(mitem);
		// Fires after layout, which comes later than the synchronous RefreshDetail below, so boxes
		// already built keep the earlier height.
		mitem.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				CRITBOX_HEIGHT = mitem.getMeasuredHeight();
				CRITBOX_DISTRO_WIDTH = CRITBOX_HEIGHT;

				// Removing the listener makes the measurement a one-shot; without it every later
				// layout pass would re-measure a view that is no longer attached.
				mitem.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				mitem.setVisibility(View.GONE);

				((LinearLayout) myrootview.findViewById(R.id.mechdetaillayout)).removeView(mitem);
			}
		});
	
		myrootview.findViewById(R.id.armorcomponent_button).setVisibility(View.GONE);

		// Refresh fragment data
		if ((mf.selectedid != -1) && (mf.detailfragment.mech != null)) {
			RefreshDetail();
			ActivateEditor();
		}

		return ll;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Any exception while saving is swallowed, so a failed save leaves the default height on
		// restore.
		try {
			outState.putInt("critsheet", 1);
			outState.putFloat("critboxheight", CRITBOX_HEIGHT);
		} catch (Exception v) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if ((myrootview!=null)&&(mf.detailfragment.mech != null)) {
			// Rebuilds when the weight field is missing or the detail fragment's current id no
			// longer matches the loaded unit's id.
			if (((myrootview.findViewById(R.id.unitdetail_weight) == null)
					|| (mf.detailfragment.currentid != mf.detailfragment.mech.get_id()))) {
				RefreshDetail();
			}
		} else {
			((FrameLayout) myrootview.findViewById(R.id.nodetaillayout)).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.refreshprogressbar).setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Builds one box for a run of critsize slots ending at index slot in location loc, and appends
	 * it to layout; all labels and colors come from that last slot.
	 */
	public void AddItem(final int loc, LinearLayout layout, int slot, int critsize) {

		LinearLayout l;
		l = (LinearLayout) View.inflate(getActivity(), R.layout.editor_critbox_nonedit2, null);
		// Colons are stripped from the slot text before it is shown or tested for "ammo" and
		// picture names.
		String eqname = mf.detailfragment.mech.crit[loc][slot].replace(":", "");
		GradientDrawable myGrad = (GradientDrawable) l.getBackground();

		int color;
		int linecolor;
		// Base colors: fixed slots get one of two schemes depending on whether their equipment
		// index is below -1; others get a third.
		if (mf.detailfragment.mech.fixed[loc][slot]) {
			if (mf.detailfragment.mech.crit_equipment[loc][slot] < -1) {
				color = -122638160;
				linecolor = -8355712;
			} else {
				color = -125862017;
				linecolor = -14803426;
			}
		} else {
			color = -134185262;
			linecolor = -16756860;

		}
		// An empty slot ("-") replaces the base colors and label; the equipment checks below can
		// still override them when the index is above -1.
		if (mf.detailfragment.mech.crit[loc][slot].equals("-")) {
			color = -118558994;
			linecolor = -8355712;
			eqname = "EMPTY SLOT";
			((TextView) l.findViewById(R.id.critbox_label)).setTextColor(Color.BLACK);
		}

		// Equipment rules run in order, so a later match overwrites an earlier color; for example
		// a weapon in both the energy list and the phweapons list ends with the phweapons colors.
		if (mf.detailfragment.mech.crit_equipment[loc][slot] > -1) {
			MechDetail.DistroEq distroEq = mf.detailfragment.mech.distroeqs.get(mf.detailfragment.mech.crit_equipment[loc][slot]);
			if (Arrays.asList(MechCommon.SPECAMMO_WEAPONS).contains(distroEq.mechtech_wpn_id) && (mf.detailfragment.mech.distroeqs.get(
					mf.detailfragment.mech.crit_equipment[loc][slot]).ammospec != null)) {
				eqname = eqname + "/" + mf.detailfragment.mech.distroeqs.get(mf.detailfragment.mech.crit_equipment[loc][slot]).ammospec.name;
			}

			// When a weapon is both rear- and turret-mounted, the turret check runs second, so the
			// marker shows "T".
			if (distroEq.rear) {
				l.findViewById(R.id.critbox_extra).setVisibility(View.VISIBLE);
				((TextView) l.findViewById(R.id.critbox_extra_label)).setText("R");
			}

			if (distroEq.turret) {
				l.findViewById(R.id.critbox_extra).setVisibility(View.VISIBLE);
				((TextView) l.findViewById(R.id.critbox_extra_label)).setText("T");
			}

			if (mf.ENERGY_WPN.contains(distroEq.mechtech_wpn_id)) {
				color = -121458665;
				linecolor = -9279730;

			}
			if (mf.BALLISTIC_WPN.contains(distroEq.mechtech_wpn_id)) {
				color = -125953281;
				linecolor = -12644992;
			}
			if (mf.MISSILE_WPN_ALL.contains(distroEq.mechtech_wpn_id)) {
				color = -134172778;
				linecolor = -16751787;
			}

			if (mf.mc.phweapons.contains(distroEq.mechtech_wpn_id)) {
				color = -123599611;
				linecolor = -11009020;
			}
			if (Arrays.asList(MechCommon.ECM).contains(distroEq.mechtech_wpn_id)) {
				color = -117870336;
				linecolor = -6798080;
			}

			if (Arrays.asList(MechCommon.ECM).contains(distroEq.mechtech_wpn_id)) {
				color = -124399309;
				linecolor = -11373796;
			}

			// Lightens whatever color the earlier checks chose; it tests the raw name, before
			// NormalizeWeaponName runs.
			if (eqname.toLowerCase().contains("ammo")) {
				color = MechCommon.lighter(color, 0.3f);
				linecolor = MechCommon.lighter(linecolor, 0.3f);
			}

			// Structural components are checked last, so their colors win over any earlier match,
			// including the ammo lightening.
			if (Arrays.asList(MechCommon.STRUCTURAL_COMPONENTS).contains(distroEq.mechtech_wpn_id)) {
				color = -123690848;
				linecolor = -9408400;
			}

			// The tag holds the equipment index, which other code can read back from the view.
			l.setTag(mf.detailfragment.mech.crit_equipment[loc][slot]);
			if (distroEq != null)
				l.findViewById(R.id.critbox_label_halfslot).setVisibility(distroEq.halfton ? View.VISIBLE : View.GONE);

			eqname = MechCommon.NormalizeWeaponName(eqname);
		}

		if (mf.detailfragment.mech.crit_equipment[loc][slot] > -1) {
			if (mf.detailfragment.mech.distroeqs.get(mf.detailfragment.mech.crit_equipment[loc][slot]).armored) {
				l.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);
			}
		} else {
			//check for internals (cockpit etc)
			for (String acomp : mf.detailfragment.mech.acomps) {
				if ((acomp.toLowerCase().contains("cockpit")) && (
						(eqname.toLowerCase().contains("cockpit")) ||
								(eqname.toLowerCase().contains("command"))
				)) {
					l.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);
				} else if ((loc == MechDetail.GetLoc(acomp.substring(0, 2))) && (Integer.toString(slot+1).equals(acomp.substring(2)))) {
					l.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);
				}
			}
		}


		myGrad.setColor(color);
		myGrad.setStroke(1, linecolor);

		// Adds one pixel per inner border between merged slots: height 40 and critsize 3 give
		// 40*3+2 = 122.
		float itemheight = CRITBOX_HEIGHT * critsize + (critsize-1);

		((TextView) l.findViewById(R.id.critbox_label)).setText(eqname.toUpperCase());
		l.setMinimumHeight((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, itemheight, getResources().getDisplayMetrics())));

		// Pictures appear only for runs longer than two slots, at a fixed two-slot height, so the
		// label still fits.
		if ((mf.pref_showeqpictures)&&(critsize>2)) {
			int piclink = MechComponentImage.GetMechComponentPic(eqname.toLowerCase());
			if (piclink>-1) {
				float imageheight = CRITBOX_HEIGHT * 2;
				((ImageView) l.findViewById(R.id.componentimage)).setMinimumHeight((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, imageheight, getResources().getDisplayMetrics())));
				((ImageView) l.findViewById(R.id.componentimage)).setImageResource(piclink);
				l.findViewById(R.id.componentimage).setVisibility(View.VISIBLE);
			}
		}

		layout.addView(l);
	}

	/**
	 * Walks slots 0..totalslot-1, counting the current run in critsize and emitting it when the
	 * next slot differs.
	 */
	public void FillLocation(int loc, LinearLayout ci, int totalslot) {
		int critsize = 0;
		ci.removeAllViews();
		for (int slot = 0; slot < totalslot; slot++) {
			critsize++;

			//MERGE AREA
			if (slot<totalslot-1) {
				// Merges only when the next slot has the same text and same id and is not "-".
				// Example: A, A, B, -, - yields boxes of sizes 2, 1, 1, 1, with empty slots never
				// merged.
				if ((mf.detailfragment.mech.crit[loc][slot+1].equals(mf.detailfragment.mech.crit[loc][slot])) && ((mf.detailfragment.mech.crit_id[loc][slot+1]==mf.detailfragment.mech.crit_id[loc][slot]))&&(!mf.detailfragment.mech.crit[loc][slot].equals("-"))) {
					//dont forward
				} else {
					AddItem(loc, ci, slot, critsize);
					critsize = 0;
				}
			} else {
				// The last slot always ends the current run, so no slots are left undrawn.
				AddItem(loc, ci, slot, critsize);
			}
		}

	}

	public void RefreshDetail() {
		if (mf.detailfragment.mech != null) {
			// Unit types 1 and 2 get the inactive message and no sheet.
			if ((mf.detailfragment.mech.get_utype() != 1) && (mf.detailfragment.mech.get_utype() != 2)) {

				String v = mf.detailfragment.mech.get_varnt();
				if (mf.dontshowinvalid) v = v.replace("(Invalid)", "");
				String uname = (mf.detailfragment.mech.get_name() + " " + v).replace("&acute;", "`").replace("&uml;", "`").replace("_", " ").toUpperCase();
				MFDatabaseHelper.SetTextField((myrootview.findViewById(R.id.unittoolbar_name)), uname);
				ActivateEditor();

				// Slot arrays are regenerated before any FillLocation call reads them.
				mf.detailfragment.mech.GenerateCriticalSheet();
				distro_eq_selected = -1;
				selectionmode = false;
				distro_reloc_mode = false;

				// Quad configurations reuse the arm and leg panels, relabeled as forward and rear
				// legs.
				if (mf.detailfragment.mech.get_config().contains("Quad")) {
					((TextView)myrootview.findViewById(R.id.critsheet_la_label)).setText("LEFT FORWARD LEG");
					((TextView)myrootview.findViewById(R.id.critsheet_ll_label)).setText("LEFT REAR LEG");
					((TextView)myrootview.findViewById(R.id.critsheet_ra_label)).setText("RIGHT FORWARD LEG");
					((TextView)myrootview.findViewById(R.id.critsheet_rl_label)).setText("RIGHT REAR LEG");
				} else {
					((TextView)myrootview.findViewById(R.id.critsheet_la_label)).setText("LEFT ARM");
					((TextView)myrootview.findViewById(R.id.critsheet_ll_label)).setText("LEFT LEG");
					((TextView)myrootview.findViewById(R.id.critsheet_ra_label)).setText("RIGHT ARM");
					((TextView)myrootview.findViewById(R.id.critsheet_rl_label)).setText("RIGHT LEG");
				}

				// Location indices 0 to 8 select rows of the unit's slot arrays; head and legs
				// have 6 slots, torsos 12, and arm size comes from the unit.
				FillLocation(0, (LinearLayout) myrootview.findViewById(R.id.critsheet_hd), 6); //HD

				FillLocation(1, (LinearLayout) myrootview.findViewById(R.id.critsheet_lt), 12); //LT

				FillLocation(2, (LinearLayout) myrootview.findViewById(R.id.critsheet_rt),12); //RT

				FillLocation(3, (LinearLayout) myrootview.findViewById(R.id.critsheet_ct),12); //CT

				FillLocation(4, (LinearLayout) myrootview.findViewById(R.id.critsheet_ra), mf.detailfragment.mech.getArmcritsize()); //RA

				FillLocation(5, (LinearLayout) myrootview.findViewById(R.id.critsheet_la), mf.detailfragment.mech.getArmcritsize());  //LA

				FillLocation(6, (LinearLayout) myrootview.findViewById(R.id.critsheet_ll), 6);  //LL

				FillLocation(7, (LinearLayout) myrootview.findViewById(R.id.critsheet_rl), 6);  //RL

				// The ninth location (index 8) is filled and shown only for tripods, and hidden
				// otherwise.
				if (mf.detailfragment.mech.tripod) {
					myrootview.findViewById(R.id.critsheet_cl).setVisibility(View.VISIBLE);
					myrootview.findViewById(R.id.critsheet_cl_label).setVisibility(View.VISIBLE);

					FillLocation(8, (LinearLayout) myrootview.findViewById(R.id.critsheet_cl), 6);  //CL
				} else {
					myrootview.findViewById(R.id.critsheet_cl).setVisibility(View.GONE);
					myrootview.findViewById(R.id.critsheet_cl_label).setVisibility(View.GONE);
				}
				myrootview.findViewById(R.id.undistribute).setVisibility(View.GONE);

				myrootview.findViewById(R.id.nodetaillayout).setVisibility(View.GONE);
				// Tags the sheet as "OK" once every location has been filled.
				myrootview.findViewById(R.id.fullcritsheet).setTag("OK");

				PrintSummaries();
			} else {
				((TextView) myrootview.findViewById(R.id.inactive_text)).setText("Critical sheet not available to this unit");
				DeactivateEditor();
			}
		} else {
			myrootview.findViewById(R.id.nodetaillayout).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.refreshprogressbar).setVisibility(View.GONE);
		}
	}

	public void PrintSummaries() {
		
	};


	/**
	 * Rebuilds both lists in place, keeping the same list objects after the first call.
	 */
	public void ReloadLocations() {
		if (locstr == null) {
			locstr = new ArrayList<String>();
			extlocstr = new ArrayList<String>();
		} else {
			locstr.clear();
			extlocstr.clear();
		}


		// Index 0 is an empty entry, so the first real location is at index 1.
		locstr.add("");
		locstr.add("HD");
		locstr.add("CT");

		locstr.add("LT");
		locstr.add("RT");

		if (mf.detailfragment.mech.get_config().contains("Quad")) {
			locstr.add("LFL");
			locstr.add("RFL");

			locstr.add("LRL");
			locstr.add("RRL");
		} else {
			locstr.add("LA");
			locstr.add("RA");

			locstr.add("LL");
			locstr.add("RL");
		}

		// Turret entries are added only for turrets the unit has, so list length varies: a biped
		// with no turrets and no tripod gets 9 entries here and 12 in extlocstr.
		if (mf.detailfragment.mech.isTurret_head()) locstr.add("H(T)");
		if (mf.detailfragment.mech.isTurret_lt()) locstr.add("LT(T)");
		if (mf.detailfragment.mech.isTurret_rt()) locstr.add("RT(T)");


		if (mf.detailfragment.mech.tripod) locstr.add("CL");

		// Copies the finished list before the back-location codes are appended, so those three
		// appear only in extlocstr.
		extlocstr.addAll(locstr);

		extlocstr.add("CT(B)");
		extlocstr.add("LT(B)");
		extlocstr.add("RT(B)");
	}

	/**
	 * Shows the progress bar and hides the no-detail panel; DeactivateEditor does the reverse.
	 */
	public void ActivateEditor() {
		myrootview.findViewById(R.id.refreshprogressbar).setVisibility(View.VISIBLE);
		myrootview.findViewById(R.id.nodetaillayout).setVisibility(View.GONE);
	}

	public void DeactivateEditor() {
		myrootview.findViewById(R.id.nodetaillayout).setVisibility(View.VISIBLE);
		myrootview.findViewById(R.id.refreshprogressbar).setVisibility(View.GONE);
	}


	/**
	 * Does nothing before the view exists, since the fields live inside myrootview.
	 */
	public void SetName(String name, String varnt) {
		if (myrootview != null) {
			((TextView) myrootview.findViewById(R.id.name)).setText(name.toUpperCase());
			((TextView) myrootview.findViewById(R.id.varnt)).setText(varnt.toUpperCase());
		}
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// A pending request id above -1 makes the activity show that unit and sets its searched
		// flag.
		if (mf.requestid> -1) {
			mf.ShowMech(mf.requestid, 0);
			mf.searched = true;
		}
	}

}
