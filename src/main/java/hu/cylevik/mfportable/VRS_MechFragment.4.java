package hu.cylevik.mfportable;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.io.Serializable;

public class VRS_MechFragment extends Fragment implements Serializable {


	int m_id;
	MFVRS mf;

	View myrootview;
	boolean selectionmode;
	int distro_eq_selected;
	boolean distro_reloc_mode;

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
				double hi = ((double) i) / ((double) (mf.extendedheatscale ? 50.0 : 30.0));
				// Rows above the current heat level keep this grey.
				int backcolor = 0xFFC0C0C0;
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

}
