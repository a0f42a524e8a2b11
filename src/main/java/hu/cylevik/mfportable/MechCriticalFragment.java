/*
 * Renders the critical-slot sheet of the unit held by the host activity's detail fragment, as one
 * column of stacked boxes per body location. onCreateView wraps the inflated layout in a
 * FrameLayout and measures a sample box to learn the row height. When a unit is already selected,
 * it then calls RefreshDetail. RefreshDetail rejects unsupported configurations, has the unit
 * generate its sheet, and fills the eight locations. FillLocation merges runs of identical slots
 * and hands each run to AddItem, which picks the label, colors and markers. All unit data is read
 * through the MFMain activity stored in onCreateView, so the other methods need that view to exist
 * first.
 */
package hu.cylevik.mfportable;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Mech critical sheet fragment. Holds the complete critical sheet of a BattleMech.
 *
 */
public class MechCriticalFragment extends Fragment implements Serializable
{

	/**
	 * Version ID for Serialization.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The parameter of section number as fragment parameter.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";

	MenuItem cancelbutton;
	MenuItem savebutton;
	boolean savedInst;
	List<String> locstr;
	List<String> extlocstr;
	/**
	 * Row height in pixels of one slot box. It is 21 until the sample box from onCreateView has
	 * been laid out and its measured height replaces it, so a refresh that runs before that layout
	 * pass sizes boxes with 21.
	 */
	public float CRITBOX_HEIGHT = 21;
	public float CRITBOX_DISTRO_WIDTH = 21;
	FrameLayout frameLayout;
	View distro_view = null;
	boolean portraitorientation = true;
	boolean[] droptarget;
	LinearLayout[] droptarget_layouts;
	/**
	 * The value -1 means no equipment is selected. RefreshDetail restores this value and clears
	 * both mode flags below.
	 */
	int distro_eq_selected = -1;
	boolean selectionmode = false;
	boolean distro_reloc_mode = false;
	View myrootview;
	MFMain mf;



	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Retaining the instance keeps these fields across activity re-creation instead of
		// rebuilding them.
		setRetainInstance(true);
	}

	private View mitem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{


		frameLayout = new FrameLayout(getActivity());
		View rootView = inflater.inflate(R.layout.mechcriticalfragment, container,
				false);

		int orient = getResources().getConfiguration().orientation;
		portraitorientation = orient == Configuration.ORIENTATION_PORTRAIT;

		myrootview = rootView;
		frameLayout.addView(rootView);
		// The host must be MFMain, or this cast throws; every later method dereferences mf.
		mf = (MFMain) getActivity();

		// With the graphic banner preference off, the drawable is cleared and replaced by a
		// translucent black color with alpha 0xBB.
		if (!mf.mfc.get_Preference("pref_graphicbanner")) {
			myrootview.findViewById(R.id.mechdetailbanner).setBackgroundResource(0);
			myrootview.findViewById(R.id.mechdetailbanner).setBackgroundColor(0xBB000000);
		} else
			myrootview.findViewById(R.id.mechdetailbanner).setBackgroundResource(R.drawable.techdetailbackground);

		((TextView)myrootview.findViewById(R.id.inactive_text)).setText("Select design");
		((LinearLayout)myrootview.findViewById(R.id.inactive)).setBackgroundColor(0xFFE8E8E8);

		// This box is added only so it can be measured, and the layout listener below removes it
		// again.
		mitem = (LinearLayout) View.inflate(getActivity(), R.layout.editor_critbox_nonedit, null);

		((LinearLayout) myrootview.findViewById(R.id.mechdetaillayout)).addView(mitem);

		// Measure a sample critbox once to learn the row height, then discard it
		mitem.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Copying the height into the distro width makes distro boxes square. Removing the
				// listener stops later layouts from firing it again, and removing the view keeps
				// it from showing as a stray row.
				CRITBOX_HEIGHT = mitem.getMeasuredHeight();
				CRITBOX_DISTRO_WIDTH = CRITBOX_HEIGHT;
				mitem.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				mitem.setVisibility(View.GONE);
				((LinearLayout) myrootview.findViewById(R.id.mechdetaillayout)).removeView(mitem);
			}
		});

		myrootview.findViewById(R.id.armorcomponent_button).setVisibility(View.GONE);

		// The sheet is only filled when a selection exists (-1 means none) and the detail fragment
		// already holds a unit.
		if (mf.selectedid != -1 && mf.detailfragment.mech!=null) {
			RefreshDetail();
			ActivateEditor();
		}

		// The FrameLayout wrapper is returned rather than the inflated root.
		return frameLayout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		try
		{
			// Only a marker key is stored, and any exception here is swallowed.
			outState.putInt("critsheet", 1);
		}
		catch (Exception e)
		{

		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// A requestid above -1 marks a pending request; it is shown and the search flag is set.
		if (mf.requestid > -1)
		{
			mf.ShowMech(mf.requestid, 0);
			mf.searched = true;
		}

	}

	static final int MIN_DISTANCE = 150;
	static long prevTime;


	/**
	 * Method that adds a mech item onto the layout.
	 *
	 * @param loc int representing the location of the item
	 * @param destlayout LinearLayout where the item should be placed
	 * @param slotnum index of the item's last slot in the location
	 * @param critsize number of slots the item spans
	 */
	public void AddItem(int loc, LinearLayout destlayout, int slotnum, int critsize)
	{

		// slotnum is the last slot of a merged run, so the name, color and markers all come from
		// that slot. For example, a run over slots 3 to 5 arrives as slotnum 5 with critsize 3.
		LinearLayout critbox = (LinearLayout) View.inflate(getActivity(),
				R.layout.editor_critbox_nonedit, null);
		String eq = mf.detailfragment.mech.crit[loc][slotnum];
		eq = eq.replace(":", "");
		GradientDrawable gd = (GradientDrawable) critbox.getBackground();
		int fillccolor = 0;
		int strokecolor = 0xFF808080;
		// The base color comes from the fixed flag. Fixed slots with crit_equipment below -1 get
		// the lighter gray, and other fixed slots get the darker one.
		if (mf.detailfragment.mech.fixed[loc][slotnum])
		{
			if (mf.detailfragment.mech.crit_equipment[loc][slotnum]<-1)
			{
				fillccolor = 0xFFB0B0B0;
				strokecolor = 0xFF808080;
			}
			else
			{
				fillccolor = 0xFF7F7F7F; // ALL OTHER FIXED
				strokecolor = 0xFF1E1E1E;
			}
		}
		else
			// DROPPABLE COMPONENT
		{
			fillccolor = 0xFF007ED2;
			strokecolor = 0xFF004F84;
		}

		// An empty slot ("-") overrides the base color and label. Equipment-specific colors below
		// can still replace it when the slot has an equipment index.
		if (mf.detailfragment.mech.crit[loc][slotnum].equals("-")) {
			fillccolor = 0xFFEEEEEE; // EMPTY ITEMS
			((TextView) critbox.findViewById(R.id.critbox_label)).setTextColor(Color.BLACK);
			eq = "EMPTY SLOT";
			strokecolor = 0xFF808080;
		}

		// An index of 0 or more points into distroeqs. It is also stored as the box's tag so the
		// equipment can be found from the view.
		if (mf.detailfragment.mech.crit_equipment[loc][slotnum]>-1)
			{
			MechDetail.DistroEq eqmain = mf.detailfragment.mech.distroeqs.get(mf.detailfragment.mech.crit_equipment[loc][slotnum]);

			// ADDING AMMO ID TO NAME
			if (Arrays.asList(MechCommon.SPECAMMO_WEAPONS).contains(eqmain.mechtech_wpn_id))
				if (mf.detailfragment.mech.distroeqs.get(mf.detailfragment.mech.crit_equipment[loc][slotnum]).ammospec!=null)
					eq = eq + "/" + mf.detailfragment.mech.distroeqs.get(mf.detailfragment.mech.crit_equipment[loc][slotnum]).ammospec.name;

			// SHOWING IF MOUNTED IN ALTERNATIVE POSITON (TURRET OR REAR)
			if (eqmain.rear)
			{
				((View)critbox.findViewById(R.id.critbox_extra)).setVisibility(View.VISIBLE);
				((TextView)critbox.findViewById(R.id.critbox_extra_label)).setText("R");
			}
			// When both rear and turret are set, "T" wins because it is written last.
			if (eqmain.turret)
			{
				((View)critbox.findViewById(R.id.critbox_extra)).setVisibility(View.VISIBLE);
				((TextView)critbox.findViewById(R.id.critbox_extra_label)).setText("T");
			}

			// COLORS BY WEAPON CATEGORY
			if (mf.ENERGY_WPN.contains(eqmain.mechtech_wpn_id))
			{
				fillccolor = 0xFFC2B017;
				strokecolor = 0xFF72670E;
			}
			if (mf.BALLISTIC_WPN.contains(eqmain.mechtech_wpn_id))
			{
				fillccolor = 0xFF7E1AFF;
				strokecolor = 0xFF3F0D80;
			}
			if (mf.MISSILE_WPN_ALL.contains(eqmain.mechtech_wpn_id))
			{
				fillccolor = 0xFF00AF96;
				strokecolor = 0xFF006355;
			}

			// PHYSICAL WEAPON COMPONENTS
			if (mf.mc.phweapons.contains(eqmain.mechtech_wpn_id))
			{
				fillccolor = 0xFFA20505;
				strokecolor = 0xFF580404;
			}

			if (Arrays.asList(MechCommon.ECM).contains(eqmain.mechtech_wpn_id))
			{
				fillccolor = 0xFFF97100;
				strokecolor = 0xFF984500;
			}

			if (Arrays.asList(MechCommon.ECM).contains(eqmain.mechtech_wpn_id))
			{
				fillccolor = 0xFF95D133;
				strokecolor = 0xFF52731C;
			}

			// The match uses the label after any ammo name was appended. It lightens whichever
			// category color was chosen by 0.3, but the structural check below still overrides it.
			if (eq.toLowerCase().contains("ammo"))
			{
				fillccolor = MechCommon.lighter(fillccolor, 0.3f);
				strokecolor = MechCommon.lighter(strokecolor, 0.3f);
			}

			if (Arrays.asList(MechCommon.STRUCTURAL_COMPONENTS).contains(eqmain.mechtech_wpn_id))
			{
				fillccolor = 0xFFA0A0A0;
				strokecolor = 0xFF707070;
			}

			// CLEANUP EQ NAME
			critbox.setTag((Integer) mf.detailfragment.mech.crit_equipment[loc][slotnum]);
			eq = MechCommon.NormalizeWeaponName(eq);
			}

		// ARMORED IDENTIFIER

		if (mf.detailfragment.mech.crit_equipment[loc][slotnum]>-1)
		{
			if (mf.detailfragment.mech.distroeqs.get(mf.detailfragment.mech.crit_equipment[loc][slotnum]).armored)
				((View)critbox.findViewById(R.id.critbox_armor)).setVisibility(View.VISIBLE);
		}
		else
		{
			// Slots without distro equipment are marked as armored by the acomps entries. A
			// cockpit entry marks any label containing "cockpit" or "command". Other entries pair
			// a two-character location code with a 1-based slot number, so an entry whose suffix
			// is "3" marks slot index 2. Each entry needs at least two characters.
			for (String acl : mf.detailfragment.mech.acomps)
				if ((acl.toLowerCase().contains("cockpit") && (eq.toLowerCase().contains("cockpit") || eq.toLowerCase().contains("command"))) || ((loc == MechDetail.GetLoc(acl.substring(0, 2))) && Integer.toString(slotnum + 1).equals(acl.substring(2))))
					((View)critbox.findViewById(R.id.critbox_armor)).setVisibility(View.VISIBLE);
		}

		gd.setColor(fillccolor);
		gd.setStroke(1, strokecolor);

		((TextView)critbox.findViewById(R.id.critbox_label)).setText(eq.toUpperCase());

		// The height covers critsize rows plus a 1 px gap between each pair. For example, 3 slots
		// at 21 px gives 3*21 + 2 = 65 px. COMPLEX_UNIT_PX returns the value unchanged.
		float dpsize2 = critsize * CRITBOX_HEIGHT + (critsize - 1) * 1;
		int dpi = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dpsize2, getResources().getDisplayMetrics());
		critbox.setMinimumHeight(dpi);

		destlayout.addView(critbox);


	}

	/**
	 * Walks totalslot slots and closes a run when the next slot differs in name or crit_id, or
	 * when the current slot is "-", so empty slots never merge. For example, with
	 * ["A","A","-","-"] and equal ids, the calls are AddItem(1,2), AddItem(2,1) and AddItem(3,1).
	 */
	public void FillLocation(int loc, LinearLayout destlayout, int totalslot)
	{
		// Clearing first keeps a repeated refresh from appending duplicate boxes.
		destlayout.removeAllViews();
		int foundspaces = 0;
		for (int i = 0; i < totalslot; i++)
		{
			foundspaces++;
			if (i < (totalslot - 1))
			{
				if (!mf.detailfragment.mech.crit[loc][i + 1].equals(mf.detailfragment.mech.crit[loc][i]) || mf.detailfragment.mech.crit_id[loc][i + 1] != mf.detailfragment.mech.crit_id[loc][i] || (mf.detailfragment.mech.crit[loc][i].equals(
						"-")))
				{
					AddItem(loc, destlayout, i, foundspaces);
					foundspaces = 0;
				}
			}
			else
				AddItem(loc, destlayout, i, foundspaces);
		}
	}

	public void RefreshDetail()
	{

		if (mf.detailfragment.mech!=null){

			// Tripods, units above 100 tons, and configurations containing "Power", "Armor" or
			// "Proto" get the placeholder text instead of a sheet.
			if (mf.detailfragment.mech.get_config().contains("Tripod") || mf.detailfragment.mech.get_config().contains("Power") || mf.detailfragment.mech.get_mass()>100 || mf.detailfragment.mech.get_config().contains("Armor") || mf.detailfragment.mech.get_config().contains("Proto")) {
				((TextView)myrootview.findViewById(R.id.inactive_text)).setText("Critical sheet not available to this unit");
				DeactivateEditor();
			}
			else
			{
				String varnt = mf.detailfragment.mech.get_varnt();
				// With dontshowinvalid set, the "(Invalid)" marker is stripped from the variant
				// label.
				if (mf.dontshowinvalid) varnt = varnt.replace("(Invalid)", "");
				SetName(mf.detailfragment.mech.get_name(), varnt);
				ActivateEditor();
				// The crit arrays read by FillLocation are produced here, so this must run before
				// the FillLocation calls.
				mf.detailfragment.mech.GenerateCriticalSheet();
				distro_eq_selected = -1;
				selectionmode = false;
				distro_reloc_mode = false;
				if (mf.detailfragment.mech.get_config().contains("Quad"))
				{
					((TextView)myrootview.findViewById(R.id.critsheet_la_label)).setText("LEFT FORWARD LEG");
					((TextView)myrootview.findViewById(R.id.critsheet_ll_label)).setText("LEFT REAR LEG");
					((TextView)myrootview.findViewById(R.id.critsheet_ra_label)).setText("RIGHT FORWARD LEG");
					((TextView)myrootview.findViewById(R.id.critsheet_rl_label)).setText("RIGHT REAR LEG");
				}
				else
				{
					((TextView)myrootview.findViewById(R.id.critsheet_la_label)).setText("LEFT ARM");
					((TextView)myrootview.findViewById(R.id.critsheet_ll_label)).setText("LEFT LEG");
					((TextView)myrootview.findViewById(R.id.critsheet_ra_label)).setText("RIGHT ARM");
					((TextView)myrootview.findViewById(R.id.critsheet_rl_label)).setText("RIGHT LEG");
				}

				// Location indices 0 to 7 map to head, left torso, right torso, center torso,
				// right arm, left arm, left leg and right leg. The head and legs have 6 slots, the
				// torsos 12, and the arms use getArmcritsize.
				FillLocation(0, (LinearLayout)myrootview.findViewById(R.id.critsheet_hd), 6);
				FillLocation(1, (LinearLayout)myrootview.findViewById(R.id.critsheet_lt), 12);
				FillLocation(2, (LinearLayout)myrootview.findViewById(R.id.critsheet_rt), 12);
				FillLocation(3, (LinearLayout)myrootview.findViewById(R.id.critsheet_ct), 12);
				FillLocation(4, (LinearLayout)myrootview.findViewById(R.id.critsheet_ra), mf.detailfragment.mech.getArmcritsize());
				FillLocation(5, (LinearLayout)myrootview.findViewById(R.id.critsheet_la), mf.detailfragment.mech.getArmcritsize());
				FillLocation(6, (LinearLayout)myrootview.findViewById(R.id.critsheet_ll), 6);
				FillLocation(7, (LinearLayout)myrootview.findViewById(R.id.critsheet_rl), 6);

				myrootview.findViewById(R.id.undistribute).setVisibility(View.GONE);

				PrintSummaries();
			}

		}

	}

	/**
	 * Rebuilds both lists in place, reusing them after the first call. Index 0 is a blank entry,
	 * quads get forward and rear leg names, and turret entries appear only when the unit has that
	 * turret. extlocstr is locstr followed by the three "(B)" torso entries.
	 */
	public void ReloadLocations() {
		if (locstr == null) {
			locstr = new ArrayList<String>();
			extlocstr = new ArrayList<String>();
		} else {
			locstr.clear();
			extlocstr.clear();
		}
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
		if (mf.detailfragment.mech.isTurret_head())
			locstr.add("H(T)");
		if (mf.detailfragment.mech.isTurret_lt())
			locstr.add("LT(T)");
		if (mf.detailfragment.mech.isTurret_rt())
			locstr.add("RT(T)");

		extlocstr.addAll(locstr);
		extlocstr.add("CT(B)");
		extlocstr.add("LT(B)");
		extlocstr.add("RT(B)");
	}

	/**
	 * Hides the placeholder panel and shows the summary. DeactivateEditor does the reverse.
	 */
	public void ActivateEditor()
	{
		myrootview.findViewById(R.id.inactive).setVisibility(View.GONE);
		myrootview.findViewById(R.id.summaryfield).setVisibility(View.VISIBLE);
	}

	public void DeactivateEditor()
	{
		myrootview.findViewById(R.id.inactive).setVisibility(View.VISIBLE);
		myrootview.findViewById(R.id.summaryfield).setVisibility(View.GONE);
	}


	public void SetName(String name, String varnt)
	{
		// Skipped when no view has been created yet.
		if (myrootview != null)
		{
			((TextView) myrootview.findViewById(R.id.name)).setText(name.toUpperCase());
			((TextView) myrootview.findViewById(R.id.varnt)).setText(varnt.toUpperCase());
		}

	}

	public void PrintSummaries()
	{
		// Used tons are recalculated before the free values are read. The result looks like
		// "Tons/Crits left: 2.5t / 4", formatted in the default locale.
		mf.detailfragment.mech.CalculateUsedTons();

		mf.SetTextField(myrootview.findViewById(R.id.summary_tons), "Tons/Crits left: " + String.format("%.1f", mf.detailfragment.mech.getFreetons()) + "t" + " / " + mf.detailfragment.mech.getFreecrits());


	}



}
