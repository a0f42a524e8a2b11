package hu.cylevik.mfportable;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VRS_MechFragment extends Fragment implements Serializable {
	View myrootview;
	int m_id;
	MFVRS mf;
	int weaponselect_tab;
	int weapontechbase;
	LinearLayout old_v;
	TextView old_tbv;
	List<Mechtech_wpn> weapontypes;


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

		String speedyguy=" Standing";
		switch (mf.vrs_mechs.get(m_id).getMovement_type()){
			case 1: speedyguy=" Walking"; break;
			case 2: speedyguy=" Running"; break;
			case 3: speedyguy=" Jumping"; break;
		}
		// Shutdown overrides the movement type label.
		if (mf.vrs_mechs.get(m_id).isShutdown()) speedyguy=" Immobile";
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
		((TextView)myrootview.findViewById(R.id.summary_movement2)).setText(speedyguy);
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

}
