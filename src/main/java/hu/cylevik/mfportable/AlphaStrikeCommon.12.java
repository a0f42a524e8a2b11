package hu.cylevik.mfportable;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlphaStrikeCommon implements Serializable {
    final Context ctx;
    private final DatabaseHandler db;

    private int unitid;
    public String name;
    public String unitcode;
    public String tablename;
    public String role;
    public String varnt;
    public int raw_pv;
    public int sizeclass;
    private String unittype;
    public String movement;
    public String tmm;
    public String damage_s;
    public String damage_m;
    public String damage_l;
    public String damage_x;
    public String ov;
    public int armor;
    public int structure;
    public String armor_threshold;
    private List<String> spec_ability_str;
    public String specials;
    public List<String> specialslist;
    public List<Integer> filteredspecials;
    private List<AlphaStrike_Wpn> alphaweapons;

    final boolean editormode;



    public void GetASWeapons(MechDetail md)
    {
        // Outside editor mode the stored weapon list is used, and the detail passed in is ignored.
        if (!editormode)
        {
            GetASWeaponsFromDB();
        }
        else
        {
            // The list is reused across calls, so earlier results are dropped before the rebuild.
            if (alphaweapons != null)
                alphaweapons.clear();
            else
                alphaweapons = new ArrayList<>();
            for (MechWeapon mw : md.get_Mech_weapons()) {

                Mechtech_wpn mt = DatabaseHandler.getWeaponById(mw.get_mechtech_wpn_id());
                AlphaStrike_Wpn aswpn = null;
                // An id of -1 or lower means the catalog weapon has no Alpha Strike mapping. In
                // that case the fallback constructor below builds an entry from the unit's own
                // weapon data.
                if (mt != null && mt.getAlpha_strike_wpn_id() > -1)
                {
                    AlphaStrike_Wpn tmpwpn = db.getASWeaponByID(mt.getAlpha_strike_wpn_id());
                    if (tmpwpn != null) {
                        aswpn = new AlphaStrike_Wpn(tmpwpn.getId(),
                                tmpwpn.getName(), mt.get_id(), tmpwpn.getHeat(), tmpwpn.getDmg_s(), tmpwpn.getDmg_m(),
                                tmpwpn.getDmg_l(), tmpwpn.getDmg_x(), tmpwpn.isTarget_comp(), tmpwpn.getNotes(),
                                tmpwpn.getWpn_type(), tmpwpn.getUsedby(), mw.get_weaponcnt(), mw.get_weaponname(), mw.get_weaponloc(),
                                mw.get_weaponheat(), mw.get_weaponammo(), mw.get_baseammo(), mw.get_weaponmass());
                    }
                }

                if (aswpn == null) {
                    aswpn = new AlphaStrike_Wpn(mw.get_weaponcnt(), mw.get_weaponname(), mw.get_weaponloc(),
                            mw.get_weaponheat(), mw.get_weaponammo(), mw.get_weaponmass(), mw.get_mechtech_wpn_id());
                }
                // In this overload a weapon is added only when its catalog entry exists. The
                // vehicle and support versions add it either way.
                if (mt != null)
                {
                    if (mt.getAlpha_strike_artillery_id()>-1)
                    {
                        AlphaStrike_Wpn tmpw = db.getASWeaponByID(mt.getAlpha_strike_artillery_id());
                        if (tmpw != null)
                        {
                            // The artillery entry keeps its damage in the extreme-range field and
                            // its maximum range in the long-range field.
                            aswpn.setArtillery_damage(tmpw.getDmg_x());
                            aswpn.setArtillery_maxrange(tmpw.getDmg_l());
                        }
                    }
                    if (aswpn != null)
                        alphaweapons.add(aswpn);
                }
            }
        }

    }

    public void GetASWeapons(VehicleDetail vd)
    {
        if (!editormode) GetASWeaponsFromDB(); else
        {
            if (alphaweapons != null)
                alphaweapons.clear();
            else
                alphaweapons = new ArrayList<>();
            for (VehicleWeapon vw : vd.get_Vehicle_weapons()) {


                Mechtech_wpn mt = DatabaseHandler.getWeaponById(vw.get_mechtech_wpn_id());
                AlphaStrike_Wpn aswpn = null;
                if (mt != null && mt.getAlpha_strike_wpn_id() > -1)
                {
                    AlphaStrike_Wpn tmpwpn = db.getASWeaponByID(mt.getAlpha_strike_wpn_id());
                    if (tmpwpn != null)
                        aswpn = new AlphaStrike_Wpn(tmpwpn.getId(),
                            tmpwpn.getName(), mt.get_id(), tmpwpn.getHeat(), tmpwpn.getDmg_s(), tmpwpn.getDmg_m(),
                            tmpwpn.getDmg_l(), tmpwpn.getDmg_x(), tmpwpn.isTarget_comp(), tmpwpn.getNotes(),
                            tmpwpn.getWpn_type(), tmpwpn.getUsedby(), vw.get_weaponcnt(), vw.get_weaponname(), vw.get_weaponloc(),
                            vw.get_weaponheat(), vw.get_weaponammo(), vw.get_baseammo(), vw.get_weaponmass());
                }

                if (aswpn == null) aswpn = new AlphaStrike_Wpn(vw.get_weaponcnt(), vw.get_weaponname(), vw.get_weaponloc(),
                        vw.get_weaponheat(), vw.get_weaponammo(), vw.get_weaponmass(), vw.get_mechtech_wpn_id());

                if (mt != null && mt.getAlpha_strike_artillery_id()>-1)
                {
                    AlphaStrike_Wpn tmpw = db.getASWeaponByID(mt.getAlpha_strike_artillery_id());
                    if (tmpw != null)
                    {
                        aswpn.setArtillery_damage(tmpw.getDmg_x());
                        aswpn.setArtillery_maxrange(tmpw.getDmg_l());
                    }
                }
                if (aswpn != null)
                    alphaweapons.add(aswpn);
            }
        }
    }

    public void GetASWeapons(SupportDetail sd)
    {
        if (!editormode) GetASWeaponsFromDB(); else
        {
            if (alphaweapons != null)
                alphaweapons.clear();
            else
                alphaweapons = new ArrayList<>();
            for (SupportWeapon vw : sd.getSupport_weapons()) {


                Mechtech_wpn mt = DatabaseHandler.getWeaponById(vw.get_mechtech_wpn_id());
                AlphaStrike_Wpn aswpn = null;
                if (mt != null && mt.getAlpha_strike_wpn_id() > -1)
                {
                    AlphaStrike_Wpn tmpwpn = db.getASWeaponByID(mt.getAlpha_strike_wpn_id());
                    if (tmpwpn != null)
                        aswpn = new AlphaStrike_Wpn(tmpwpn.getId(),
                            tmpwpn.getName(), mt.get_id(), tmpwpn.getHeat(), tmpwpn.getDmg_s(), tmpwpn.getDmg_m(),
                            tmpwpn.getDmg_l(), tmpwpn.getDmg_x(), tmpwpn.isTarget_comp(), tmpwpn.getNotes(),
                            tmpwpn.getWpn_type(), tmpwpn.getUsedby(), vw.get_weaponcnt(), vw.get_weaponname(), vw.get_weaponloc(),
                            vw.get_weaponheat(), vw.get_weaponammo(), vw.get_baseammo(), vw.get_weaponmass());
                }

                if (aswpn == null) aswpn = new AlphaStrike_Wpn(vw.get_weaponcnt(), vw.get_weaponname(), vw.get_weaponloc(),
                        vw.get_weaponheat(), vw.get_weaponammo(), vw.get_weaponmass(), vw.get_mechtech_wpn_id());

                if (mt != null && mt.getAlpha_strike_artillery_id()>-1)
                {
                    AlphaStrike_Wpn tmpw = db.getASWeaponByID(mt.getAlpha_strike_artillery_id());
                    if (tmpw != null)
                    {
                        aswpn.setArtillery_damage(tmpw.getDmg_x());
                        aswpn.setArtillery_maxrange(tmpw.getDmg_l());
                    }
                }
                if (aswpn != null)
                    alphaweapons.add(aswpn);
            }
        }
    }

    public void GetASWeapons(InfantryDetail id)
    {
        if (!editormode) GetASWeaponsFromDB(); else
        {
            if (alphaweapons != null)
                alphaweapons.clear();
            else
                alphaweapons = new ArrayList<>();

            // Infantry have no weapon list. The primary weapon is always added, even with a zero
            // count.
            Mechtech_wpn mt = DatabaseHandler.getWeaponById(id.get_mechtech_wpn_id());
            AlphaStrike_Wpn aswpn = null;
            if (mt != null && mt.getAlpha_strike_wpn_id() > -1)
            {
                AlphaStrike_Wpn tmpwpn = db.getASWeaponByID(mt.getAlpha_strike_wpn_id());
                if (tmpwpn != null)
                    aswpn = new AlphaStrike_Wpn(tmpwpn.getId(),
                        tmpwpn.getName(), mt.get_id(), tmpwpn.getHeat(), tmpwpn.getDmg_s(), tmpwpn.getDmg_m(),
                        tmpwpn.getDmg_l(), tmpwpn.getDmg_x(), tmpwpn.isTarget_comp(), tmpwpn.getNotes(),
                        tmpwpn.getWpn_type(), tmpwpn.getUsedby(), id.get_weapon1_count(), id.get_weapon1(), "",
                        0, 0, (int) (double) mt.get_ammo(), 0.0);
            }
            if (aswpn == null) aswpn = new AlphaStrike_Wpn(id.get_weapon1_count(), id.get_weapon1(), "",
                    0, 0, 0.0, id.get_mechtech_wpn_id());
            if (aswpn != null)
                alphaweapons.add(aswpn);



            int otherweaponid = id.get_mechtech_wpn_id_support();
            // The support weapon is added only when it has a positive count and an id above 0.
            if (id.get_weapon2_count()>0 && otherweaponid>0)
            {
                mt = DatabaseHandler.getWeaponById(id.get_mechtech_wpn_id_support());
                aswpn = null;
                if (mt != null && mt.getAlpha_strike_wpn_id() > -1) {
                    AlphaStrike_Wpn tmpwpn = db.getASWeaponByID(mt.getAlpha_strike_wpn_id());
                    if (tmpwpn != null)
                        aswpn = new AlphaStrike_Wpn(tmpwpn.getId(),
                            tmpwpn.getName(), mt.get_id(), tmpwpn.getHeat(), tmpwpn.getDmg_s(), tmpwpn.getDmg_m(),
                            tmpwpn.getDmg_l(), tmpwpn.getDmg_x(), tmpwpn.isTarget_comp(), tmpwpn.getNotes(),
                            tmpwpn.getWpn_type(), tmpwpn.getUsedby(), id.get_weapon2_count(), id.get_weapon2(), "",
                            0, 0, (int) (double) mt.get_ammo(), 0.0);
                }

                if (aswpn == null) aswpn = new AlphaStrike_Wpn(id.get_weapon2_count(), id.get_weapon2(), "",
                        0, 0, 0.0, otherweaponid);
                if (aswpn != null)
                    alphaweapons.add(aswpn);
            }
        }
    }



    public static List<AeroWeapon> ExplodeWeaponArcs(List<AeroWeapon> wpns, int utype)
    {
        // These three arrays are parallel. The index found in splittable picks the matching left
        // and right arc, so their order must stay aligned.
        final String[] splittable = new String[]{ "AL/R", "FL/R", "L/RBS", "L/RW", "L/RW(A)" };
        final String[] leftarcs = new String[]{ "AL", "FL", "LBS", "LW", "LW(A)" };
        final String[] rightarcs = new String[]{ "AR", "FR", "RBS", "RW", "RW(A)" };

        List<AeroWeapon> AeroWeapons_Split = new ArrayList<>();
        List<AeroWeapon> AeroWeapons_sorted = new ArrayList<>();
        int lastbay = -1;
        // A weapon without location in the same bay inherits the previous weapon's location
        for (AeroWeapon aw : wpns)
        {
            // A weapon with an empty location takes the location of the entry just before it, but
            // only when both share a bay. This relies on bay members being listed next to each
            // other.
            if (aw._weaponloc.length() == 0 && lastbay == aw._weaponbay)
                aw._weaponloc = AeroWeapons_sorted.get(AeroWeapons_sorted.size()-1)._weaponloc;
            AeroWeapons_sorted.add(aw);
            lastbay = aw._weaponbay;
        }

        //CHECK THEM IF IT'S SPLITTABLE
        for (AeroWeapon aw : AeroWeapons_sorted)
        {
            int splitnum = Arrays.asList(splittable).indexOf(aw._weaponloc);
            if (aw._weaponammo>0)
            {
                // One split entry stands for a weapon on both sides, so its system mass counts
                // double. For example, basemass 5 with count 1 gives 10, and a total mass of 12
                // leaves 2 for ammo.
                aw.weapon_system_mass = aw.basemass * aw._weaponcnt * (double)((splitnum>-1)?2:1);
                aw.weapon_ammo_mass = aw._weaponmass - aw.weapon_system_mass;
            }
            if (splitnum>-1)
            {
                // The input objects are modified in place, including location, masses and this
                // flag. Unsplit weapons are returned as the same instances.
                aw.splitweapon = true;
                AeroWeapon tmpaw = null;
                AeroWeapon tmpaw2 = null;
                try {
                    // Each side gets its own copy, so the per-side values below do not overwrite
                    // the original entry.
                    tmpaw = (AeroWeapon)aw.clone();
                    tmpaw2 = (AeroWeapon)aw.clone();
                }
                catch (Exception e)
                {

                }
                //General: Heat division by 2
                //LEFT SIDE

                tmpaw._weaponloc = (String) Arrays.asList(leftarcs).get(splitnum);
                // Integer division already drops the remainder, so heat 7 becomes 3 on each side.
                tmpaw._weaponheat = (int) Math.floor(aw._weaponheat/2);
                tmpaw.weapon_system_mass = Math.floor(aw.weapon_system_mass/2.0);
                // For utype 20 and above, ammo mass is halved across both sides. Below that, the
                // left side keeps all of it and the right side gets none.
                tmpaw.weapon_ammo_mass = (utype>=20)?Math.floor(aw.weapon_ammo_mass/2.0):aw.weapon_ammo_mass;
                tmpaw._weaponmass = tmpaw.weapon_system_mass+tmpaw.weapon_ammo_mass;
                tmpaw._weaponammo = aw._weaponammo;
                AeroWeapons_Split.add(tmpaw);
                //RIGHT SIDE
                tmpaw2._weaponloc = (String) Arrays.asList(rightarcs).get(splitnum);
                tmpaw2._weaponheat = (int) Math.floor(aw._weaponheat/2);
                tmpaw2.weapon_system_mass = Math.floor(aw.weapon_system_mass/2.0);
                tmpaw2.weapon_ammo_mass = (utype>=20)?Math.floor(aw.weapon_ammo_mass/2.0):0.0;
                tmpaw2._weaponmass = tmpaw.weapon_system_mass+tmpaw.weapon_ammo_mass;
                // Below utype 20, only the left copy carries the ammo count.
                tmpaw2._weaponammo = (utype>=20)?aw._weaponammo:0;
                AeroWeapons_Split.add(tmpaw2);
            }
            else
            {
                aw.splitweapon = false;
                AeroWeapons_Split.add(aw);
            }
        }
        return AeroWeapons_Split;
    }


    /**
     * Unlike the other overloads, this one does not check editor mode and always rebuilds from the
     * detail's weapons.
     */
    public void GetASWeapons(AeroDetail ad)
    {
            if (alphaweapons != null)
                alphaweapons.clear();
            else
                alphaweapons = new ArrayList<>();
            //LOAD, MODIFY THE WEAPON ARCS AND TONNAGE
        int utype = ad.get_utype();
        // Split arcs are expanded first, so each side becomes its own Alpha Strike weapon.
        List<AeroWeapon> tmpweps = ExplodeWeaponArcs(ad.getAeros_weapons(), utype);

            for (AeroWeapon vw : tmpweps) {


                Mechtech_wpn mt = DatabaseHandler.getWeaponById(vw.get_mechtech_wpn_id());
                AlphaStrike_Wpn aswpn = null;
                if (mt != null && mt.getAlpha_strike_wpn_id() > -1)
                {
                    AlphaStrike_Wpn tmpwpn = db.getASWeaponByID(mt.getAlpha_strike_wpn_id());
                    if (tmpwpn != null) {
                        vw.get_weaponloc().contains("/");
                        aswpn = new AlphaStrike_Wpn(tmpwpn.getId(),
                                tmpwpn.getName(), mt.get_id(), tmpwpn.getHeat(), tmpwpn.getDmg_s(), tmpwpn.getDmg_m(),
                                tmpwpn.getDmg_l(), tmpwpn.getDmg_x(), tmpwpn.isTarget_comp(), tmpwpn.getNotes(),
                                tmpwpn.getWpn_type(), tmpwpn.getUsedby(), vw.get_weaponcnt(), vw.get_weaponname(), vw.get_weaponloc(),
                                vw.get_weaponheat(), vw.get_weaponammo(), (int) Math.floor(vw.get_baseammo()), vw.get_weaponmass());
                    }
                }

                if (aswpn == null) aswpn = new AlphaStrike_Wpn(vw.get_weaponcnt(), vw.get_weaponname(), vw.get_weaponloc(),
                        vw.get_weaponheat(), vw.get_weaponammo(), vw.get_weaponmass(), vw.get_mechtech_wpn_id());

                if (mt != null)
                {
                    if (mt.getAlpha_strike_artillery_id()>-1)
                    {
                    AlphaStrike_Wpn tmpw = db.getASWeaponByID(mt.getAlpha_strike_artillery_id());
                    if (tmpw != null)
                    {
                        aswpn.setArtillery_damage(tmpw.getDmg_x());
                        aswpn.setArtillery_maxrange(tmpw.getDmg_l());
                    }
                }
                    if (aswpn != null)
                        alphaweapons.add(aswpn);
                }
            }

    }

    public AlphaStrike_Wpn GetNonArtemisVariant(AlphaStrike_Wpn artemis)
    {
        return db.getNonArtemisvariant(artemis);
    }

    public ASCardData GetASCardData()
    {
        // The card takes every value as text, so the numeric fields are converted here.
        return new ASCardData(name, varnt, unittype, Integer.toString(unitid), tablename, unitcode,
                movement, Integer.toString(sizeclass), role, tmm, damage_s, damage_m, damage_l, damage_x,
                ov, Integer.toString(armor), Integer.toString(structure), armor_threshold, specials, Integer.toString(raw_pv));
    }

    public boolean isDrone()
    {
        // This checks for an exact list element, not a substring of the specials text.
        return spec_ability_str.contains("DRO");
    }
    /**
     * The Integer parameter makes this remove(Object), so the id value is removed rather than the
     * entry at that position. Changing it to int would switch to removal by index.
     */
    public void RemoveFilteredEq(Integer id) {filteredspecials.remove(id);}
    /**
     * Ids are kept unique, so a repeated add leaves the list unchanged.
     */
    public void AddFilteredEq(Integer id ) {if (!filteredspecials.contains(id)) filteredspecials.add(id);}

    public void RefreshFilteredSpecialsTable(final LinearLayout table)
    {
        final LayoutInflater inflater = LayoutInflater.from(ctx);
        table.removeAllViews();

        // An empty list hides the table and shows the placeholder row in the parent layout
        // instead.
        if (filteredspecials.size()>0) {
            ((LinearLayout) table.getParent()).findViewById(R.id.hasspecial_emptyrow).setVisibility(View.GONE);
            table.setVisibility(View.VISIBLE);
            for (final Integer rc : filteredspecials) {
                View row = inflater.inflate(R.layout.asfilter_special, null);
                getSpecialElement(rc, row);
                row.setTag(rc);
                row.findViewById(R.id.deletespecial).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row was tagged with its special id. The delete button sits two
                        // layouts below the row root, so this parent chain depends on the nesting
                        // in asfilter_special.
                        Integer tmp = Integer.parseInt(((LinearLayout) v.getParent().getParent()).getTag().toString());
                        RemoveFilteredEq(tmp);
                        // A third parent up is the table itself. The table is rebuilt from the
                        // updated list rather than having the single row removed.
                        RefreshFilteredSpecialsTable((LinearLayout) v.getParent().getParent().getParent());
                    }
                });
                table.addView(row);
            }
        } else {
            table.setVisibility(View.GONE);
            ((LinearLayout) table.getParent()).findViewById(R.id.hasspecial_emptyrow).setVisibility(View.VISIBLE);
        }
    }

    public void getSpecialElement(int specialid, View row)
    {
        if (specialslist!=null && specialslist.size()>0) {
            // The special id is used as an index into specialslist. When the list is null or
            // empty, the row text is left unset.
            String name = specialslist.get(specialid);
            ((TextView) row.findViewById(R.id.special_name)).setText(name);


        }
    }
}
