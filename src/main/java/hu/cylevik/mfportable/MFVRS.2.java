package hu.cylevik.mfportable;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MFVRS extends AppCompatActivity {

    public DatabaseHandler db;
    List<VRS_Mech> vrs_mechs = null;
    List<VRS_Mech> vrs_mechs_stored = null;

    int vrs_mech_id_counter = 0;
    int vrs_mech_weapon_id_counter = 0;

    MFCommon mfc;
    VRSRosterFragment vrsroster;

    TabsAdapter2 mTabsAdapter;
    ViewPager2 mViewPager;

    public MFFavourites mff;
    VRS_Battle vrs_battle;
    MechCommon mc;

    HashMap<Integer, Mechtech_wpn> weaponlist;
    boolean opendisableswarning = true;
    boolean hipdamagerules = false;
    boolean dontshowinvalid = false;
    List<List<VRS_Mech>> vrsmech_undo = null;
    List<List<VRS_Mech>> vrsmech_redo = null;

    public void OpenUnit(int pos, String type, int liveindex) {
        System.gc();

        String variant = this.vrs_mechs.get(pos).getMech().get_varnt();
        if (dontshowinvalid) {
            // Only the tab title loses "(Invalid)". The stored variant string is not changed.
            variant = variant.replace("(Invalid)", "");
        }
        String title = "#" + Integer.toString(liveindex) + "/" + this.vrs_mechs.get(pos).getMech().get_name() + " " + variant;

        // When opendisableswarning is set, opening a unit marks it as changed in this phase.
        if (opendisableswarning) {
            this.vrs_mechs.get(pos).setChangedinthisphase(true);
        }

        // For any type other than "M", no tab is added and the pager moves to position 0.
        int setto = 0;
        if (type.equals("M")) {
            setto = mTabsAdapter.addTab(title, VRS_MechFragment.class, pos, type, title);
        }

        mViewPager.setCurrentItem(setto);
    }

    public void CloseUnit(int pos) {
        // The battle timestamp is updated before the tab closes.
        vrs_battle.setTimestamp();

        mTabsAdapter.removeTab();
    }

    public void SetCustomSpinner_w_Datasource(String datasource, View spinner, String def) {
        SetCustomSpinner_w_Datasource(datasource, spinner, def, null);
    }

    public void SetCustomSpinner_w_SimpleDatasource(View spinner, String def, List<String> values) {
        SetCustomSpinner_w_SimpleDatasource(spinner, def, values, R.layout.mecheditor_spinner_item);
    }

    public void SetCustomSpinner_w_SimpleDatasource_nomarquee(View spinner, String def, List<String> values) {
        SetCustomSpinner_w_SimpleDatasource(spinner, def, values, R.layout.mecheditor_spinner_item_nomarquee);
    }

    public void SetCustomSpinner_w_SimpleDatasource(View spinner, String def, List<String> values, int layout) {
        ArrayAdapter<String> cp_adapter = new ArrayAdapter<>(this, layout, values);

        ((Spinner) spinner).setAdapter(cp_adapter);

        try {
            // A null def throws and is caught, which leaves the adapter set with the default
            // selection. An empty def also keeps the default.
            if (def.length() > 0) {
                // The loop does not stop at a match, so the last matching entry is the one
                // selected. Passing false to setSelection skips the animation.
                for (int i = 0; i < values.size(); i++) {
                    if (values.get(i).equals(def)) {
                        ((Spinner) spinner).setSelection(i, false);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * When use_values_too is given, only the values are shown. Their ids are not kept in the
     * adapter.
     */
    public void SetCustomSpinner_w_Datasource(String datasource, View spinner, String def, List<IdValuePair> use_values_too) {
        List<String> values = new ArrayList<String>();

        ArrayAdapter<String> cp_adapter = null;

        if (use_values_too == null) {
            values = DatabaseHandler.getGeneralAdapter(datasource);

            cp_adapter = new ArrayAdapter<>(this, R.layout.mecheditor_spinner_item, values);
        } else {
            // használjuk az átadott values listát, és azt konvertáljuk string listává:
            for (IdValuePair pair : use_values_too) {
                values.add(pair.getValue());
            }

            cp_adapter = new ArrayAdapter<>(this, R.layout.mecheditor_spinner_item, values);
        }

        ((Spinner) spinner).setAdapter(cp_adapter);

        try {
            if (def.length() > 0) {
                for (int i = 0; i < values.size(); i++) {
                    if (values.get(i).equals(def)) {
                        ((Spinner) spinner).setSelection(i, false);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    public void SetCustomAcField_w_Datasource(View autocomplete, String def, List<String> values) {
        SetCustomAcField_w_Datasource("", autocomplete, def, values);
    }

    /**
     * With values set to null, the entries come from the named datasource. Otherwise datasource is
     * ignored.
     */
    public void SetCustomAcField_w_Datasource(String datasource, View autocomplete, String def, List<String> values) {

        ArrayAdapter<String> ac_adapter;

        if (values == null) {
            List<String> ac_values_temp = DatabaseHandler.getGeneralAdapter(datasource);

            ac_adapter = new ArrayAdapter<>(this, R.layout.mecheditor_spinner_item, ac_values_temp);
        } else {
            ac_adapter = new ArrayAdapter<>(this, R.layout.mecheditor_spinner_item, values);
        }

        ((AutoCompleteTextView) autocomplete).setAdapter(ac_adapter);

        ((AutoCompleteTextView) autocomplete).setText(def);

        final View field = autocomplete;
        ((AutoCompleteTextView) autocomplete).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    ((AutoCompleteTextView) field).showDropDown();
                    ((AutoCompleteTextView) field).requestFocus();
                } catch (Exception e) {

                }

                // Returning false lets normal touch handling, such as cursor placement, continue
                // after the dropdown opens.
                return false;
            }
        });
        ((AutoCompleteTextView) autocomplete).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The dropdown opens whenever the field gains focus, not only on touch.
                if (hasFocus) {
                    try {
                        ((AutoCompleteTextView) v).showDropDown();
                    } catch (Exception e) {

                    }
                }
            }
        });

        ((AutoCompleteTextView) autocomplete).setThreshold(1);

    }

    public void SetField(View field, String text) {
        ((EditText) field).setText(text);
    }

    public void SetTextField(View field, String text) {
        ((TextView) field).setText(text);
    }

    public void SetCheckbox(View checkbox, boolean state) {
        ((CheckBox) checkbox).setChecked(state);
    }

    public void SetCustomSpinner(View spinner, String selection) {
        SpinnerAdapter cp_adapter = ((Spinner) spinner).getAdapter();

        try {
            // If nothing matches, the current selection is kept. A null adapter or null item
            // throws and is caught.
            for (int i = 0; i < cp_adapter.getCount(); i++) {
                if (cp_adapter.getItem(i).toString().equals(selection)) {
                    ((Spinner) spinner).setSelection(i, false);
                }
            }
        } catch (Exception e) {

        }
    }

    public void SetCustomAcField(View autocomplete, String text) {
        ((AutoCompleteTextView) autocomplete).setText(text);
    }

    /**
     * This returns the first key found in the map's iteration order, or null when no entry
     * matches. A null value throws.
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }


    public void GetMech() {
        UnitSelector ti = new UnitSelector(this, db, mfc);

        ti.GetUnitSelector("Select Mech", "M", 0, true, 1, "", false, false, false, true,
                new MFFavourites(mfc, this).getFavourites_to_Unitcode("M"),
                new UnitSelector.UnitSelector_Response() {
                    @Override
                    public void HandleResponse(List<Integer> selectedids, int button, int col, int row) {
                        // Only the first selected id is used, and a null or empty selection is
                        // ignored.
                        if (selectedids != null) {
                            if (selectedids.size() >= 1) {
                                ProcessSelected(selectedids.get(0), col, row);
                            }
                        }
                    }
                });
    }

    public void ProcessSelected(int type_id, int col, int row) {
        // Ids of 0 or below are ignored. On a lookup error, a dialog is shown and nothing is
        // added.
        if (type_id > 0) {
            MechDetail rm_ret = null; // mech
            try {
                rm_ret = db.getMech(type_id, mff.getFavourites());
            } catch (Exception e) {
                e.printStackTrace();
                MFCommon.ShowDialog("Mech Selection Failed", "error", this);

                return;
            }

            if (rm_ret == null) {
                return;
            }

            AddMech(rm_ret, true, col, row);
        }

    }

    boolean VRSProOption = false;

    boolean selectioninprogress = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flag is cleared for every result, including cancelled ones.
        selectioninprogress = false;

        // A result code of -1 is Activity.RESULT_OK. The id extra must hold an integer string, or
        // parseInt throws.
        if ((requestCode == 999) && (resultCode == -1)) {
            int d_type_id = Integer.parseInt(data.getStringExtra("hu.cylevik.mfportable.selectedid"));

            if (d_type_id > 0) {
                MechDetail t_mech = null; // mech
                try {
                    t_mech = db.getMech(d_type_id, mff.getFavourites());
                } catch (Exception e) {
                    e.printStackTrace();
                    MFCommon.ShowDialog("Mech Selection Failed", "error", this);

                    return;
                }

                if (t_mech != null) {
                    // A successful add returns before RefreshParams. Every other path refreshes.
                    AddMech(t_mech, true);

                    return;
                }
            }
        }

        RefreshParams();
    }

    public void AddMap(String name, int col, int row) {
        if (vrs_battle.vrs_battle_maps == null) {
            vrs_battle.vrs_battle_maps = new ArrayList<>();
        }

        // The counter is incremented before use, so the first map gets id 1.
        vrs_battle_maps_id_counter++;

        vrs_battle.vrs_battle_maps.add(new VRS_Battle_map(
                vrs_battle_maps_id_counter, name, col, row, 0
        ));

        vrs_battle.setTimestamp();
    }

    int vrs_battle_maps_id_counter = 0;
    int vrs_mech_ammo_id_counter = 0;

    public void AddMech(MechDetail t_mech, boolean persist) {
        // Units added without a position default to column 4, row 5.
        AddMech(t_mech, persist, 4, 5);
    }

    public void AddMech(MechDetail t_mech, boolean persist, int col, int row) {
        if (vrs_mechs == null) {
            vrs_mechs = new ArrayList<>();
        }

        // This default is used when the preference is missing or is not an integer.
        int pref_ttl = 60;

        try {
            pref_ttl = Integer.parseInt(mfc.get_PreferenceString("pref_ttl"));
        } catch (Exception e) {
        }

        // A pref_ttl of 200 to 209 raises the unit cap to 8. Any other value caps it at 4. Neither
        // cap applies with VRSProOption.
        if ((pref_ttl >= 200) && (pref_ttl < 210)) {
            if ((vrs_mechs.size() >= 8) && (!VRSProOption)) {
                ShowUpgrade();

                return;
            }
        } else {
            if ((vrs_mechs.size() >= 4) && (!VRSProOption)) {
                ShowUpgrade();

                return;
            }
        }

        if (t_mech._config.contains("Land")) {
            MFCommon.ShowDialog("VRS officially does not support LAMs. You can still use them but you have " +
                    "the handle LAM specific rules manually.", "Warning", this);
        }

        if (t_mech._config.contains("QuadVee")) {
            MFCommon.ShowDialog("QuadVees are only partially supported by VRS as it does not support " +
                    "multiple crew members. You have to track the pilots` damage/skills separately.", "Warning", this);
        }

        if (t_mech.cockpittype.contains("Dual")) {
            MFCommon.ShowDialog("VRS does not support units with more than one pilot. You can still use them " +
                    "but you have to track damage of pilots separately.", "Warning", this);
        }

        // Unit ids start at 1 and are never reused here. The ammo entries below read this counter
        // as their mech id.
        vrs_mech_id_counter++;

        t_mech.GenerateCriticalSheet();

        // the new unit is placed after the highest existing order number
        int max_ordernr = -1;
        for (VRS_Mech t_existing : vrs_mechs) {
            if (t_existing.ordernr > max_ordernr) {
                max_ordernr = t_existing.ordernr;
            }
        }

        VRS_Mech tvrsmech = new VRS_Mech(t_mech,
                vrs_mech_id_counter,
                t_mech.get_id(),
                t_mech.get_name() + " Pilot ",
                col,
                row,
                t_mech.get_name() + " miniature",
                0,
                0,
                0,
                0,
                0,
                "",
                0,
                false,
                0,
                0,
                "",
                t_mech.get_heatsink_capacity(),
                t_mech.get_armor_points(),
                t_mech.get_internalpoints(),
                t_mech.get_ahead(),
                t_mech.get_act(),
                t_mech.get_alt(),
                t_mech.get_art(),
                t_mech.get_ala(),
                t_mech.get_ara(),
                t_mech.get_actb(),
                t_mech.get_altb(),
                t_mech.get_artb(),
                t_mech.get_alleg(),
                t_mech.get_arl(),
                t_mech.get_ihead(),
                t_mech.get_ict(),
                t_mech.get_ilt(),
                t_mech.get_irt(),
                t_mech.get_ila(),
                t_mech.get_ira(),
                t_mech.get_ill(),
                t_mech.get_irl(),
                new ArrayList<>(),
                new ArrayList<>(),
                vrs_battle.getId(),
                new ArrayList<>(),
                "",
                -1,
                -1,
                1,
                0,
                "",
                1,
                1,
                0,
                0,
                "000000000000000000000",
                "00000000000000000000",
                max_ordernr + 1,
                0,
                t_mech._heatsink_capacity,
                0,
                0,
                this.hipdamagerules,
                t_mech.get_acl(),
                t_mech.get_icl()
        );

        tvrsmech.SetGlobalParams(mfc.get_Preference("pref_vrs_compactheatsink"));
        tvrsmech.Generate_C_acomps_from_mech_acomps();


        int wpncount = 0;
        for (MechWeapon t_mwpn : t_mech.get_Mech_weapons()) {
            boolean isphysicalweapon = false;

            if (mc.getPhysicalWeaponIDs().contains(t_mwpn.get_mechtech_wpn_id())) {
                isphysicalweapon = true;
            }

            boolean isannon = mc.IsNonWeapon(t_mwpn.get_mechtech_wpn_id());

            // Non-weapon equipment is skipped unless it is a physical weapon.
            if ((!isannon) || (isphysicalweapon)) {
                Mechtech_wpn loaded_wpn = weaponlist.get(t_mwpn.get_mechtech_wpn_id());

                // Entries missing from weaponlist get neither weapons nor ammo, but they still
                // advance wpncount.
                if (loaded_wpn != null) {
                    MechCommon.MechStat t_ms = MechCommon.GetStats(loaded_wpn, t_mech.get_mass(), t_mech.get_config(), t_mech.isFractionalaccounting());

                    boolean explodes = false;
                    if (VRSCommon.GetWeaponExplosionDamage(loaded_wpn.get_wpn_hmpname()) > 0) {
                        explodes = true;
                    }

                    // Takes the text after the first ":" (or the whole string when there is none),
                    // drops the parentheses and splits on commas. For example, "LT:(2 Ammo A,1
                    // Ammo B*)" gives ["2 Ammo A", "1 Ammo B*"].
                    String t_v_ammos[] = t_mwpn._weaponammo_loc.substring(t_mwpn._weaponammo_loc.indexOf(":") + 1).replace("(", "").replace(")", "").trim().split(",");

                    int orig_ammocount = t_mwpn.get_weaponammo();

                    int assigned_ammoid = -1;

                    // ammo create

                    if (t_mwpn._weaponammo > 0) {
                        for (String t_a_item : t_v_ammos) {
                            int ammomul = 0;
                            try {
                                t_a_item = t_a_item.trim();
                                // The bin count is the integer before the first space. If there is
                                // no space or no number, ammomul stays 0 and the item creates no
                                // bins.
                                ammomul = Integer.parseInt(t_a_item.substring(0, t_a_item.indexOf(" ")).trim());
                            } catch (Exception e) {
                            }

                            if (ammomul > 0) {
                                for (int l = 0; l < ammomul; l++) {
                                    vrs_mech_ammo_id_counter++;

                                    int ammo_count = 0;
                                    boolean isammobroken = false;
                                    // A "*" marks a half bin. It holds baseammo / 2 using integer
                                    // division (15 gives 7) and is flagged as broken.
                                    if (t_a_item.indexOf("*") > -1) {
                                        ammo_count = t_mwpn.get_baseammo() / 2;
                                        isammobroken = true;
                                    } else {
                                        ammo_count = t_mwpn.get_baseammo();
                                    }

                                    // Bins never hold more than the ammo still unassigned, so the
                                    // total across bins matches get_weaponammo(). For example, a
                                    // total of 25 with a base of 10 over three bins gives 10, 10
                                    // and 5, and the last bin is flagged as broken. Once the total
                                    // runs out, any further bins get 0.
                                    if (ammo_count > orig_ammocount) {
                                        ammo_count = orig_ammocount;
                                        isammobroken = true;
                                    }

                                    // The ammo name is everything after the first space, with "*"
                                    // and ")" removed.
                                    String full_hmpname = t_a_item.substring(t_a_item.indexOf(" ") + 1).replace("*", "").replace(")", "");

                                    tvrsmech.getVrs_mechs_ammos().add(new VRS_Mech_Ammo(
                                            vrs_mech_ammo_id_counter,
                                            loaded_wpn.get_wpn_name(), // wpn_name
                                            "",
                                            ammo_count,
                                            full_hmpname, // ammoname
                                            !explodes,
                                            vrs_mech_id_counter, // mechid
                                            vrs_mech_weapon_id_counter + 1, // weaponid
                                            t_mwpn.get_mechtech_wpn_id(), // mechtechwpnid
                                            0,
                                            ammo_count,
                                            isammobroken ? 1 : 0,
                                            0,
                                            "",
                                            ""
                                    ));

                                    orig_ammocount = orig_ammocount - ammo_count;

                                    // Every spawned copy of this weapon links to the last bin
                                    // created. The id stays -1 when the weapon has no ammo.
                                    assigned_ammoid = vrs_mech_ammo_id_counter;


                                }
                            }
                        }
                    }

                    // spawn for each!
                    int t_mwpn_spawncount = t_mwpn.get_weaponcnt();

                    // A weapon count of 0 is treated as a single weapon.
                    if (t_mwpn_spawncount == 0) {
                        t_mwpn_spawncount = 1;
                    }

                    for (int i = 0; i < t_mwpn_spawncount; i++) {
                        Mechtech_wpn wpnobj = null;

                        if (t_mwpn.get_mechtech_wpn_id() > 0) {
                            wpnobj = DatabaseHandler.getWeaponById(t_mwpn.get_mechtech_wpn_id());
                        }

                        vrs_mech_weapon_id_counter++;

                        VRSCommon.Integrity weapon_integrity = VRSCommon.getIntegrity(t_mwpn.get_mechtech_wpn_id());

                        tvrsmech.getVrs_mechs_weapons().add(new VRS_Mech_Weapon(vrs_mech_weapon_id_counter,
                                tvrsmech.getId(),
                                t_mwpn.getId(),
                                0,
                                1,
                                assigned_ammoid,
                                t_ms.heat,
                                wpncount,
                                wpnobj,
                                1,
                                0,
                                0,
                                isphysicalweapon ? 1 : 0,
                                -1,
                                weapon_integrity.integrity,
                                weapon_integrity.flex,
                                "",
                                1,
                                0
                        ));
                    }

                    tvrsmech.CheckExtraEq();
                }
            }

            // wpncount is the entry's position in get_Mech_weapons(), not the number of weapons
            // created. It advances for skipped entries too, and every spawned copy shares it.
            wpncount++;
        }

        // Remapping runs only after all weapons and ammo for the unit exist.
        tvrsmech.RemapWeaponsAndAmmo(this, true);
        tvrsmech.RefreshEquipmentState();

        vrs_mechs.add(tvrsmech);
        // The stored copy is cloned from the unit just appended, at index size - 1.
        vrs_mechs_stored.add(CloneVRSMech(vrs_mechs.size() - 1, vrs_mechs.get(vrs_mechs.size() - 1)));

        // AddMech appends to these lists, so they must already be non-null when it runs.
        vrsmech_undo.add(new ArrayList<>());
        vrsmech_redo.add(new ArrayList<>());

        String unit_identity = tvrsmech.getMech().get_name().toUpperCase() + " " + tvrsmech.getMech().get_varnt().toUpperCase();

        AppendBattlelog(unit_identity + " added to Roster as UNIT #" + vrs_mechs.size(), -1, 1);

        // The battle level only ever rises, to the highest rules level of any added unit.
        if (((MechDetail) tvrsmech.mech).ruleslevel > vrs_battle.battle_level) {
            vrs_battle.battle_level = ((MechDetail) tvrsmech.mech).ruleslevel;
        }

        // If rebuilding the roster view fails, the error is printed and the unit stays added.
        if (persist) {
            try {
                vrsroster.RebuildRoster();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void ImportRoster(Roster r, boolean overwrite) {
        ImportRoster(r.get_id(), overwrite);
    }

    public void ImportRoster(int rosterid, boolean overwrite) {
        List<Roster_Unit> roster_units = db.getRosterUnits(rosterid, dontshowinvalid);

        // Any exception ends the import. Units added before it remain in vrs_mechs.
        try {
            //check roster count:
            int mechcount = 0;

            for (Roster_Unit rt : roster_units) {
                // The count includes superheavy and tripod units, even though the import loop
                // skips them.
                switch (rt.get_unittype()) {
                    case "M":
                        mechcount++;
                        break;
                }
            }

            // With overwrite, only the incoming count is checked against 4. Without it, existing
            // plus incoming units must not exceed 4.
            if (!VRSProOption) {
                if ((overwrite) && (mechcount > 4)) {
                    ShowUpgrade();

                    return;
                }

                if (!overwrite) {
                    if ((mechcount + this.vrs_mechs.size()) > 4) {
                        ShowUpgrade();

                        return;
                    }
                }
            }

            if (overwrite) {
                this.vrs_mechs.clear();
            }

            for (Roster_Unit rt : roster_units) {
                switch (rt.get_unittype()) {
                    case "M":
                        MechDetail rm_ret2 = db.getMech(rt.get_unitid(), mff.getFavourites()); // mech

                        // This continue skips to the next roster unit, so superheavy and tripod
                        // mechs are never imported.
                        if ((rm_ret2.superheavy) || (rm_ret2.tripod)) {
                            continue;
                        }

                        // With persist false, the roster view is not rebuilt for each imported
                        // unit.
                        AddMech(rm_ret2, false);

                        // AddMech appends, so the unit just added is the last one. Recalc runs
                        // after its skills and pilot are changed.
                        if (vrs_mechs.size() > 0) {
                            vrs_mechs.get(vrs_mechs.size() - 1).set_cntperunit(rt.get_cntperunit());
                            vrs_mechs.get(vrs_mechs.size() - 1).setGunnery(rt.get_gunnery());
                            vrs_mechs.get(vrs_mechs.size() - 1).setPiloting(rt.get_piloting());
                            vrs_mechs.get(vrs_mechs.size() - 1).setPilot(rt.get_pilot());
                            vrs_mechs.get(vrs_mechs.size() - 1).Recalc();
                        }

                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean StartBattle() {
        // Checks run in this order: units first, then mapsheets, then layout. The first failure
        // shows a dialog and nothing is started or saved.
        if (vrs_mechs.size() < 1) {
            MFCommon.ShowDialog("Cannot start battle without units", "Error", this);

            return false;
        }

        if (this.vrs_battle.getVrs_battle_maps().size() < 1) {
            MFCommon.ShowDialog("No mapsheets selected", "Error", this);

            return false;
        }

        if (this.vrs_battle.getMap_layout().length() < 1) {
            MFCommon.ShowDialog("No map layout selected.", "Error", this);

            return false;
        }

        //create undo/redo tracker:
        if (vrsmech_undo == null) {
            vrsmech_undo = new ArrayList<>();
        }

        if (vrsmech_redo == null) {
            vrsmech_redo = new ArrayList<>();
        }

        BurnOrderNR();

        vrs_battle.setBattlemode(1);
        vrs_battle.setRounds(1);
        vrs_battle.setBattle_started(System.currentTimeMillis());
        // A new battle starts with last access equal to its start time and no elapsed time.
        vrs_battle.setBattle_last_access(vrs_battle.getBattle_started());
        vrs_battle.setTimepassed(0L);

        AppendBattlelog("-== Start Battle ==-", -1, 0);
        for (int i = 0; i < this.vrs_battle.getVrs_battle_maps().size(); i++) {
            AppendBattlelog("MAP #" + (i + 1) + ":" + ((VRS_Battle_map) this.vrs_battle.getVrs_battle_maps().get(i)).mapsheet_name + " (" + ((VRS_Battle_map) this.vrs_battle.getVrs_battle_maps().get(i)).map_columns + "/" + ((VRS_Battle_map) this.vrs_battle.getVrs_battle_maps().get(i)).map_rows + ")", -1, 2);
        }
        AppendBattlelog("Map layout: " + vrs_battle.getMap_layout(), -1, 2);

        for (int i = 0; i < vrs_mechs.size(); i++) {
            AppendBattlelog("UNIT #" + (i + 1) + ":" + vrs_mechs.get(i).getMech().get_name().toUpperCase() + " " + vrs_mechs.get(i).getMech().get_varnt().toUpperCase() + " (G:" + vrs_mechs.get(i).gunnery + ",P:" + vrs_mechs.get(i).piloting + ")", i, 1);

            // One undo list and one redo list are appended for each unit.
            vrsmech_undo.add(new ArrayList<>());
            vrsmech_redo.add(new ArrayList<>());
        }

        AppendBattlelog("Battle started, Round 1", -1, 0);
        StartTimer();
        CreateStandardLog(0, 0, true, true);

        // Earlier VRS records are purged unless VRSProOption is set.
        if (!VRSProOption) {
            db.PurgeVRS_Records();
        }

        vrsroster.SaveAllInfo(true);
        db.SaveVRS_Battle(vrs_battle, true);
        // The units are saved twice: the live list under 1, and a cloned list re-identified by
        // VRS_Mech.ReID under 2.
        db.SaveVRS_Mechs(vrs_mechs, 1, vrs_battle.getId());
        db.SaveVRS_Mechs(VRS_Mech.ReID(CloneVRS_Mechs(vrs_mechs)), 2, vrs_battle.getId());

        return true;
    }

    public List<VRS_Mech> CloneVRS_Mechs(List<VRS_Mech> tocopy) {
        List<VRS_Mech> ret = new ArrayList<>();

        for (int i = 0; i < tocopy.size(); i++) {
            // Each clone receives its index in the source list.
            ret.add(CloneVRSMech(i, tocopy.get(i)));
        }

        return ret;
    }
}
