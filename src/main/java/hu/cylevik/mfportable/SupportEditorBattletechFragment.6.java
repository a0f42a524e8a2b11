package hu.cylevik.mfportable;
import android.text.Html;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SupportEditorBattletechFragment extends Fragment implements Serializable {

    MFSupportEditor mf;

    /**
     * Index of the selected category tab, 0 to 6.
     */
    int weaponselect_tab = 0;
    List<Mechtech_wpn> weapontypes;
    public List<String> locations;
    public List<String> ammocounts;
    public List<String> weapon_multihexes;

    /**
     * Index into the support weapon list of the weapon being modified.
     */
    int modifyweapon_pos;

    /**
     * All view lookups in this class go through this root view.
     */
    View myrootview;

    /**
     * Switches the weapon category tab (0 all, 1 energy, 2 ballistic, 3 missile, 4 AP, 5 misc, 6
     * naval). It rebuilds the location, multihex and weapon type lists for that tab. It always
     * ends with the modify buttons hidden, so any pending modify is abandoned.
     */
    public void ChangeWeaponSelectTab(int seltab) {
        weaponselect_tab = seltab;

        if (weaponselect_tab == 0) ((LinearLayout) myrootview.findViewById(R.id.weaponselect_all)).setBackgroundColor(0xB0C0C0FF);
        else ((LinearLayout) myrootview.findViewById(R.id.weaponselect_all)).setBackgroundColor(0xB0D0D0D0);
        if (weaponselect_tab == 1) ((LinearLayout) myrootview.findViewById(R.id.weaponselect_energy)).setBackgroundColor(0xB0C0C0FF);
        else ((LinearLayout) myrootview.findViewById(R.id.weaponselect_energy)).setBackgroundColor(0xB0D0D0D0);
        if (weaponselect_tab == 2) ((LinearLayout) myrootview.findViewById(R.id.weaponselect_ballistic)).setBackgroundColor(0xB0C0C0FF);
        else ((LinearLayout) myrootview.findViewById(R.id.weaponselect_ballistic)).setBackgroundColor(0xB0D0D0D0);
        if (weaponselect_tab == 3) ((LinearLayout) myrootview.findViewById(R.id.weaponselect_missile)).setBackgroundColor(0xB0C0C0FF);
        else ((LinearLayout) myrootview.findViewById(R.id.weaponselect_missile)).setBackgroundColor(0xB0D0D0D0);
        if (weaponselect_tab == 4) {
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_ap)).setBackgroundColor(0xB0C0C0FF);
            myrootview.findViewById(R.id.addweapon_ammo_fix).setVisibility(View.VISIBLE);
            mf.SetTextField(myrootview.findViewById(R.id.addammo_label), "Extra Ammo");
        }
        else {
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_ap)).setBackgroundColor(0xB0D0D0D0);
            myrootview.findViewById(R.id.addweapon_ammo_fix).setVisibility(View.GONE);
            mf.SetTextField(myrootview.findViewById(R.id.addammo_label), "Ammo");
        }
        if (weaponselect_tab == 5) ((LinearLayout) myrootview.findViewById(R.id.weaponselect_misc)).setBackgroundColor(0xB0C0C0FF);
        else ((LinearLayout) myrootview.findViewById(R.id.weaponselect_misc)).setBackgroundColor(0xB0D0D0D0);
        if (weaponselect_tab == 6) ((LinearLayout) myrootview.findViewById(R.id.weaponselect_naval)).setBackgroundColor(0xB0C0C0FF);
        else ((LinearLayout) myrootview.findViewById(R.id.weaponselect_naval)).setBackgroundColor(0xB0D0D0D0);

        // The backing lists are cleared and refilled in place rather than reassigned, then the
        // spinner adapter is notified.
        locations.clear();
        List<String> newlocs = mf.sc.getLocations(mf.support.supportconfig, mf.support.turrets.size(), mf.support.isSponsonturret(), mf.support.isPintle_mount(), mf.support.isMast_eq(), mf.support.get_config().contains("VTOL"), weaponselect_tab);
        locations.addAll(newlocs);

        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_location)).getAdapter()).notifyDataSetChanged();


        // A null template means no multihex layout, so the hex picker is hidden. Otherwise "-" (no
        // hex) is followed by T1..Tn. For example, 3 hexes gives "-", "T1", "T2", "T3".
        SupportCommon.SupportTemplate supportTemplate = mf.sc.getSupportTemplate(mf.support.get_mass(), mf.support.supportconfig.name);
        if (supportTemplate != null) {
            myrootview.findViewById(R.id.addweapon_multihex_cell).setVisibility(View.VISIBLE);

            weapon_multihexes.clear();
            weapon_multihexes.add("-");
            for (int v = 1; v <= supportTemplate.hexes; v++) {
                weapon_multihexes.add( "T" + Integer.toString(v));
            }
            ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_multihex_location)).getAdapter()).notifyDataSetChanged();
        }
        else myrootview.findViewById(R.id.addweapon_multihex_cell).setVisibility(View.GONE);



        weapontypes.clear();
        List<Mechtech_wpn> newmechtechweps = MFSupportEditor.db.getSupportWeapons(weaponselect_tab, mf.support.getRuleslevel(), mf.support.getTechbase(), mf.support.get_config(), mf.support.isSmallsize());

        //filter the weapons usable by this unit
        for(Mechtech_wpn mtw : newmechtechweps) {

            // Drops non-weapons, excluded parts, weapons not allowed for this configuration, and,
            // when customs are hidden, ids of 99999 and above.
            if (mf.sc.IsNonWeapon(mtw.get_id())) continue;
            else if (Arrays.asList(SupportCommon.EXCLUDED_PARTS).contains(mtw.get_id())) continue;
            else if (!SupportCommon.IsConfigSpecificWeapon(mtw,mf.support.supportconfig,mf.support.get_mass(),mf.support.isAerospace_unit())) continue;
			else if (mf.hidecustoms&&mtw.get_id()>=99999) continue; 

            //override normal weapon with artemis variant if set to use artemis missiles
            if(!mf.support.lrmfcstype.equals("None")&&(mtw._wpn_name.contains("LRM")||mtw._wpn_name.contains("LR Torpedo"))&&!MFCommon.stringContainsItemFromList(mtw._wpn_name, SupportCommon.NON_ARTEMIS_MISSILES)) mtw=SupportCommon.GetArtemisVariant(mf.support.lrmfcstype,mtw);
            // Each enabled fire control type swaps matching missile launchers for their Artemis
            // variant, and the variant is what gets listed. LRM and SRM names listed in
            // NON_ARTEMIS_MISSILES keep the normal entry.
            if(!mf.support.srmfcstype.equals("None")&&(mtw._wpn_name.contains("SRM")||mtw._wpn_name.contains("SR Torpedo"))&&!MFCommon.stringContainsItemFromList(mtw._wpn_name, SupportCommon.NON_ARTEMIS_MISSILES)) mtw=SupportCommon.GetArtemisVariant(mf.support.srmfcstype,mtw);
            if(!mf.support.mmlfcstype.equals("None")&&mtw._wpn_name.contains("MML")) mtw=SupportCommon.GetArtemisVariant(mf.support.mmlfcstype,mtw);
            if(!mf.support.mrmfcstype.equals("None")&&mtw._wpn_name.contains("MRM")) mtw=SupportCommon.GetArtemisVariant(mf.support.mrmfcstype,mtw);

            weapontypes.add(mtw);
        }

        ((SupportWeaponListAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_type)).getAdapter()).setTechbase(mf.support.getTechbase(),mf.support.getTechbase_internal());
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_type)).getAdapter()).notifyDataSetChanged();

        // With no usable weapon types the add controls are hidden entirely.
        if (weapontypes.size()<1) {
            myrootview.findViewById(R.id.addweapon).setVisibility(View.GONE);
            myrootview.findViewById(R.id.wpnaddrow).setVisibility(View.GONE);

        }
        else {
            myrootview.findViewById(R.id.addweapon).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.wpnaddrow).setVisibility(View.VISIBLE);
        }


        myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.GONE);
        myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.GONE);
    }

    /**
     * Returns an empty list for ids of 0 or below. Values are strings for the ammo spinner.
     */
    public List<String> getAmmoCounts(int mechtech_wpn_id){
        List<String> newammocounts=new ArrayList<>();
        if (mechtech_wpn_id>0) {

            Mechtech_wpn weapontype = mf.sc.mechtech_wpn_hash.get(mechtech_wpn_id);

            if (mf.support.isFractionalaccounting()==false){
                //classic unit (fixed amount of ammo, variation is bin size)

                int bin;

                //allowed capacity for some weapons is halved and rounded down
                if (Arrays.asList(SupportCommon.HALFTONAMMO_WEAPONS).contains(weapontype._id)){
                    // Integer halving rounds down. For example, 15 rounds per ton gives a bin of
                    // 7.
                    bin = (int) Math.floor(weapontype._ammo / 2.0);
                }
                else {
                    bin = (int) Math.floor(weapontype._ammo);
                }
                //small scale weapons and non-integer ammo per ton count single rounds
                if (weapontype._wpn_scale==1||weapontype._ammo!=Math.floor(weapontype._ammo)) bin=1;

                // Builds 501 entries, 0 to 500 bins, so the position of an entry equals its bin
                // count. For example, 10 rounds per bin gives "0", "10", ... "5000". EditWeapon
                // relies on this position-to-bin mapping.
                for (int v = 0; v <= 500; v++) {
                    newammocounts.add(Integer.toString(v * bin));
                }
            }
            else{
                //fractional ammo accounting

                for (int v = 0; v <= 200; v++) {
                    newammocounts.add(Integer.toString(v));
                }
            }

        }
        return newammocounts;
    }

    /**
     * weaponpos indexes weapontypes. Weapons without ammo get the single entry "0" so any ammo
     * selection reads as zero.
     */
    public void RefreshAmmo(int weaponpos){

        if (weapontypes.get(weaponpos).get_ammo()>0){
            myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.VISIBLE);

            ammocounts.clear();
            ammocounts.addAll(getAmmoCounts(weapontypes.get(weaponpos)._id));

            ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getAdapter()).notifyDataSetChanged();

            //AP weapons carry one fixed clip per weapon
            if (weapontypes.get(weaponpos).apwpn){
                // Rounded down to whole rounds. For example, 6 rounds per clip shows "+6 (1
                // clip)/weapon".
                int fixammo= (int) Math.floor(weapontypes.get(weaponpos).get_ammo());
                myrootview.findViewById(R.id.addweapon_ammo_fix).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.addweapon_ammo_fix),"+" + Integer.toString(fixammo) + " (1 clip)/weapon");
            }
            else myrootview.findViewById(R.id.addweapon_ammo_fix).setVisibility(View.GONE);
        }
        else{
            myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.GONE);
            ammocounts.clear();
            ammocounts.add("0");

            ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getAdapter()).notifyDataSetChanged();
        }

    }

    /**
     * Rebuilds the whole table on every call. The header row appears whenever weapons exist. The
     * totals row appears only if at least one row was displayed, otherwise the empty message does.
     */
    public void RefreshWeaponTable() {

        int totalweapons = 0;
        int totalcritnum = 0;
        double totalweaponmass = 0;
        int totalheatsum = 0;

        TableLayout weaponTable = (TableLayout) myrootview.findViewById(R.id.weapontable);
        weaponTable.removeAllViews();

        if (mf.support.getSupport_weapons().size()>0) {

            TableRow headingrow = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_row_header, null);
            ((TextView) headingrow.findViewById(R.id.bt_weaponcnt)).setText("#");
            ((TextView) headingrow.findViewById(R.id.bt_weaponname)).setText("Name");
            ((TextView) headingrow.findViewById(R.id.bt_weaponloc)).setText("Loc");
            ((TextView) headingrow.findViewById(R.id.bt_weaponheat)).setText("Heat");
            ((TextView) headingrow.findViewById(R.id.bt_weaponcrits)).setText("Space");
            ((TextView) headingrow.findViewById(R.id.bt_weaponmass)).setText("Mass");
            ((TextView) headingrow.findViewById(R.id.bt_modifyweapon)).setText("");
            ((TextView) headingrow.findViewById(R.id.bt_deleteweapon)).setText("");

            weaponTable.addView(headingrow);

        }

        // The row tag is the index into the full support weapon list, not the displayed row. This
        // counter is advanced before the skips below so hidden entries keep indexes aligned. The
        // click handlers use the tag directly with getSupport_weapons().
        int weaponnum = -1;
        int wpreallisted=0; //0-n displayed weapons
        for (SupportWeapon wpn : mf.support.getSupport_weapons()) {
            weaponnum++;

            // Entries in "Ext" locations are never listed. Non-weapons are listed only when
            // shownonweapons is set.
            if (wpn.get_weaponloc().contains("Ext")) continue;
            if (mf.sc.IsNonWeapon(wpn.get_mechtech_wpn_id())&&!mf.shownonweapons) continue;

            wpreallisted++; //how many real weapons are displayed

            TableRow trsep2 = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_emptyrow, null);
            weaponTable.addView(trsep2);

            TableRow tr1 = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_row, null);
            tr1.setTag(weaponnum);

            // Counts of 0 or below show a blank cell.
            if (wpn.get_weaponcnt() > 0) ((TextView) tr1.findViewById(R.id.bt_weaponcnt)).setText(Integer.toString(wpn.get_weaponcnt()));
            else ((TextView) tr1.findViewById(R.id.bt_weaponcnt)).setText("");


            ((TextView) tr1.findViewById(R.id.bt_weaponname)).setText(wpn.get_weaponname());
            ((TextView) tr1.findViewById(R.id.bt_weaponname)).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        // The name text view sits two levels below the row, while the buttons are
                        // direct children. Any failure is swallowed, and the long click is always
                        // consumed.
                        TableRow descrow = (TableRow) v.getParent().getParent();
                        int weaponpos = (Integer) descrow.getTag();
                        SupportWeapon sw = mf.support.getSupport_weapons().get(weaponpos);
                        mf.mfc.ShowRules(sw._mechtech_wpn_id);
                    } catch (Exception e) {
                    }
                    return true;
                }
            });

            String wpnloc = SupportCommon.TranslateLoc(wpn.get_weaponloc());
            //display the hex of multihex units
            if (mf.support.hexes>1&&wpn.get_aux1()!=null&&wpn.get_aux1().length()>0){
                wpnloc+="\n"+wpn.get_aux1();
            }

            ((TextView) tr1.findViewById(R.id.bt_weaponloc)).setText(wpnloc);

            ((TextView) tr1.findViewById(R.id.bt_weaponheat)).setText(wpn.getHeat());


            String weaponammo_text = "";
            // The ammo line is shown only when the stored ammo is above zero.
            if(Arrays.asList(MechCommon.SPECAMMO_WEAPONS).contains(wpn.get_mechtech_wpn_id()))
                weaponammo_text = mf.sc.getSpecAmmo(wpn);
            else
                weaponammo_text = Integer.toString(wpn.get_weaponammo());
            ((TextView) tr1.findViewById(R.id.bt_weaponammo)).setText(Html.fromHtml(wpn.get_weaponammo() > 0 ? "<b>Ammo:</b> " + weaponammo_text : ""));



            ((TextView) tr1.findViewById(R.id.bt_weaponcrits)).setText(Integer.toString(wpn.get_weaponcrits()));
            ((TextView) tr1.findViewById(R.id.bt_weaponmass)).setText(getMassUnit(wpn.get_weaponmass(), true));
            ((TextView) tr1.findViewById(R.id.bt_wpndesc)).setText("Dmg:" + wpn.get_damage() + ", Rng:" + wpn.get_rangetxt() + ", TC:" + wpn.get_tc());


            // Non-weapon entries get neither a modify nor a delete button.
            if (mf.sc.IsNonWeapon(wpn.get_mechtech_wpn_id())) {
                ((ImageView) tr1.findViewById(R.id.bt_modifyweapon)).setVisibility(View.INVISIBLE);
                ((ImageView) tr1.findViewById(R.id.bt_deleteweapon)).setVisibility(View.INVISIBLE);


            }
            else {
                // Bays and these ids keep a delete button but cannot be modified.
                if (Arrays.asList(MechCommon.INFANTRY_TRANSPORT_BAYS).contains(wpn.get_mechtech_wpn_id())||
                        Arrays.asList(MechCommon.CARGO_BAYS_TYPES).contains(wpn.get_mechtech_wpn_id())||
                        wpn.get_mechtech_wpn_id()==291 || wpn.get_mechtech_wpn_id()==343||wpn.get_mechtech_wpn_id()==629
                ) { //bays and these parts cannot be modified

                    ((ImageView) tr1.findViewById(R.id.bt_modifyweapon)).setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) tr1.findViewById(R.id.bt_weaponname)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TableRow descrow = (TableRow) v.getParent().getParent();
                            String weaponpos = descrow.getTag().toString();
                            //MODIFY WEAPON
                            EditWeapon(weaponpos);
                        }
                    });
                    // The modify button gets a listener only for counts of 0 or more. Tapping the
                    // name still opens the editor.
                    if (wpn._weaponcnt>=0)
                    ((ImageView) tr1.findViewById(R.id.bt_modifyweapon)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TableRow mainrow = (TableRow) v.getParent();
                            String weaponpos = mainrow.getTag().toString();
                            //MODIFY WEAPON
                            EditWeapon(weaponpos);
                        }
                    });
                }

                ((ImageView) tr1.findViewById(R.id.bt_deleteweapon)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TableRow mainrow = (TableRow) v.getParent();
                        String weaponpos = mainrow.getTag().toString();
                        mf.DeleteWeapon(Integer.parseInt(weaponpos));
                    }
                });

            }

            weaponTable.addView(tr1);

            // Totals cover only the rows displayed, not skipped entries.
            totalcritnum += wpn.get_weaponcrits();
            totalweaponmass += wpn.get_weaponmass();
            totalweapons += wpn.get_weaponcnt();
            // A failing heat value leaves the sum unchanged for that row.
            try {
                totalheatsum += wpn.get_weaponheat();
            }
            catch (Exception ex) {
            }

        }
        if (wpreallisted>0) {


            TableRow trsep3 = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_emptyrow, null);
            weaponTable.addView(trsep3);


            TableRow headingrow = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_row_header, null);
            ((TextView) headingrow.findViewById(R.id.bt_weaponcnt)).setText(Integer.toString(totalweapons));

            ((TextView) headingrow.findViewById(R.id.bt_weaponname)).setText("Total");
            ((TextView) headingrow.findViewById(R.id.bt_weaponloc)).setText("");

            ((TextView) headingrow.findViewById(R.id.bt_weaponheat)).setText(Integer.toString(totalheatsum));
            ((TextView) headingrow.findViewById(R.id.bt_weaponcrits)).setText(Integer.toString(totalcritnum));
            ((TextView) headingrow.findViewById(R.id.bt_weaponmass)).setText(getMassUnit(totalweaponmass, true));
            ((TextView) headingrow.findViewById(R.id.bt_modifyweapon)).setText("");
            ((TextView) headingrow.findViewById(R.id.bt_deleteweapon)).setText("");

            weaponTable.addView(headingrow);

        }
        else {

            TableRow tr2 = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_na, null);
            mf.SetTextField(tr2.findViewById(R.id.emptyrow_message),":: NO WEAPONS ::");
            weaponTable.addView(tr2);

        }

    }

    /**
     * weaponpos is a row tag string, meaning an index into the support weapon list. Switching to
     * tab 0 first makes weapontypes hold the broadest list for the type lookup. It must come
     * before showing the OK and cancel buttons, because ChangeWeaponSelectTab hides them.
     */
    public void EditWeapon(String weaponpos){
        ChangeWeaponSelectTab(0);
        myrootview.findViewById(R.id.addweapon).setVisibility(View.GONE);
        myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.VISIBLE);
        int i = Integer.parseInt(weaponpos);

        //find proper weapon type
        int realweaponlistid = mf.GetNormalWeapon(mf.support.getSupport_weapons().get(i));
        for (int v = 0; v < weapontypes.size(); v++) {

            if (weapontypes.get(v).get_id() == realweaponlistid) {
                // modifyweapon_pos is only updated when a matching type is found in weapontypes.
                modifyweapon_pos = i;

                ((Spinner) myrootview.findViewById(R.id.addweapon_type)).setSelection(v);
                int numberofweapon = mf.support.getSupport_weapons().get(modifyweapon_pos).get_weaponcnt();
                boolean representsrear = false;
                String editplace = mf.support.getSupport_weapons().get(modifyweapon_pos).get_weaponloc();
                // Rear mounting is encoded as "(R)" inside the location. It is stripped so the
                // location can match an entry in the locations list.
                if (editplace.contains("(R)")) {
                    editplace = editplace.replace("(R)", "");
                    representsrear = true;
                }
                ((CheckBox) myrootview.findViewById(R.id.addweapon_rear)).setChecked(representsrear);

                //multihex units
                if (mf.support.hexes>1){
                    String editplace2 = mf.support.getSupport_weapons().get(modifyweapon_pos).get_aux1();
                    // A missing or empty hex maps to "-", the first entry of the multihex list.
                    if (editplace2==null||editplace2.length()<1) editplace2="-";
                    mf.SetCustomSpinner((Spinner) myrootview.findViewById(R.id.addweapon_multihex_location), editplace2);
                }

                // Clamps the count for the count spinner. Negatives become 0 and counts above 500
                // become 499.
                if (numberofweapon<0) numberofweapon=0;
                else if(numberofweapon>500) numberofweapon=499;
                mf.SetCustomSpinner(myrootview.findViewById(R.id.addweapon_cnt), Integer.toString(numberofweapon));

                for (int w = 0; w < locations.size(); w++) {
                    if (editplace.equals(locations.get(w))) ((Spinner) myrootview.findViewById(R.id.addweapon_location)).setSelection(w);
                }

                if (weapontypes.get(v).get_ammo()>0) {

                    // In classic mode with whole-number ammo per bin, the spinner position is the
                    // number of bins, matching the list from getAmmoCounts. For example, 30 rounds
                    // at 10 per bin selects position 3. AP weapons first subtract count+1 clips.
                    // For example, 30 rounds at 6 per clip with 2 weapons gives 5 - 3 = 2.
                    if (mf.support.isFractionalaccounting()==false&&weapontypes.get(v).get_ammo()==Math.floor(weapontypes.get(v).get_ammo())) { //fixed amount of ammo (classic mode), not fractional ammo values

                        int ammotonsact = numberofweapon;
                        int ammocntact = mf.support.getSupport_weapons().get(modifyweapon_pos).get_weaponammo();
                        int ammodiv = (int) Math.floor(weapontypes.get(v).get_ammo());
                        int ammodiff = (int) (ammocntact / ammodiv);
                        if (weapontypes.get(v).apwpn)
                            ammodiff = ammodiff - (ammotonsact + 1); //awpn ammo exception
                        if (ammodiff > 500) ammodiff = 499; //hiba kezeles

                        ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).setSelection(ammodiff);
                    }
                    else{
                        // In fractional mode, and for non-integer ammo, the ammo list steps by
                        // one, so the spinner position equals the stored round count.
                        int ammousedact = mf.support.getSupport_weapons().get(modifyweapon_pos).get_weaponammo();
                        if (ammousedact>500) ammousedact = 499; //hiba kezeles
                        ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).setSelection(ammousedact);
                    }
                }
                // Stops at the first weapon type whose id matches.
                break;
            }
        }

    }

}
