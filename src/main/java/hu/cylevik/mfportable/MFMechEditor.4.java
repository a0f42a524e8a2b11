package hu.cylevik.mfportable;
import androidx.appcompat.app.AppCompatActivity;

// Mech editor: engine, movement and heat sink calculations.
public class MFMechEditor extends AppCompatActivity {

    MechDetail mech;
    MechCommon mc;

    /**
     * The rating is walking MP times mass, with Primitive engines at 1.2x rounded up to a multiple
     * of 5. Walking 4 at 50 tons gives 200, or 240 for Primitive. Returns 1 if no engine matches
     * the rating, otherwise 0.
     */
    public int CalculateEngineStats() {
        int i = mech.getNum_walking();

        if (!mech.get_enginetype().contains("Primitive"))
            mech.set_enginerating(i * mech.get_mass());
        else
            mech.set_enginerating((int) MechCommon.RoundTo5Up(i * mech.get_mass() * 1.2, false));

        MechCommon.EngineSpec e = mc.getEngineSpec(mech.get_enginerating());
        if (e == null) {
            MFCommon.NotifyUser("Engine calculation error: Cannot find engine to rating " + Integer.toString(mech.get_enginerating()));
            return 1;
        }

        // With fractional accounting, each variant mass is recomputed as a ratio of the standard
        // mass instead of the table values.
        if (mech.isFractionalaccounting()) {
            e.compact = e.standard * 1.5;
            e.light = e.standard * 0.75;
            e.xl = e.standard * 0.5;
            e.xxl = e.standard * 0.333;
            e.ice = e.standard * 2.;
            e.cell = e.standard * 1.2;
            e.fission = e.standard * 1.75;
        }

        if (e != null) {

            mech.set_enginecrits(6);
            mech.set_enginemass(e.standard);

            String checktype = mech.get_enginetype();
            // Stripping "Large-" lets large engines match the same type checks below.
            checktype = checktype.replace("Large-", "");

            mech.setPoweramplifier(false);

            // These checks run in order, and a later match overwrites the bonus sink count set by
            // an earlier one.
            if (checktype.contains("Fusion") || checktype.contains("Primitive"))
                mech.setBonusheatsinks(10);

            if (checktype.contains("I.C.E"))
                mech.setBonusheatsinks(0);

            if (checktype.contains("Cell"))
                mech.setBonusheatsinks(1);

            if (checktype.contains("Fission"))
                mech.setBonusheatsinks(5);


            if (checktype.equals("XL Fusion") || checktype.equals("Prototype XL Fusion") || checktype.equals("Primitive XL Fusion")) {
                if (mech.getTechbase_engine() == 1) {
                    mech.set_enginecrits(10);
                    mech.set_enginemass(e.xl);
                } else {
                    mech.set_enginecrits(12);
                    mech.set_enginemass(e.xl);
                }
            }

            if (checktype.equals("Light Fusion")) {
                mech.set_enginecrits(10);
                mech.set_enginemass(e.light);
            }

            if (checktype.equals("Compact Fusion")) {
                mech.set_enginemass(e.compact);
                mech.set_enginecrits(3);
            }

            if (checktype.contains("Fission"))
                mech.set_enginemass(e.fission);

            if (checktype.contains("Fuel Cell"))
                mech.set_enginemass(e.cell);

            if (checktype.contains("I.C.E."))
                mech.set_enginemass(e.ice);


            if (checktype.equals("XXL Fusion")) {
                if (mech.getTechbase_engine() == 1) {
                    mech.set_enginecrits(14);
                    mech.set_enginemass(e.xxl);
                } else {
                    mech.set_enginecrits(18);
                    mech.set_enginemass(e.xxl);
                }
            }


            // The supercharger takes 1 slot and 10% of the engine mass before rounding. An 8.5-ton
            // engine gives 0.85.
            if (mech.isSupercharger()) {
                mech.setSupercharger(true);
                mech.set_enginespeccrits(1);
                mech.set_enginespecmass(MechCommon.RoundToHalfUp(mech.get_enginemass() * 0.1, mech.isFractionalaccounting()));
            } else {
                mech.setSupercharger(false);
                mech.set_enginespeccrits(0);
                mech.set_enginespecmass(0);
            }

            // An engine component overrides the crit count and bonus sinks set above. It sums
            // aux[0..2] or aux[3..5] by engine techbase, with each entry scaled by SHV and ceiled
            // separately.
            if (mech.enginecomponent != null) {
                if (mech.techbase_engine == 0) {
                    mech.set_enginecrits((int) (MFCommon.safeceil(mech.enginecomponent.aux[0] * mech.SHV) +
                            MFCommon.safeceil(mech.enginecomponent.aux[1] * mech.SHV) +
                            MFCommon.safeceil(mech.enginecomponent.aux[2] * mech.SHV)));
                } else {
                    mech.set_enginecrits((int) (MFCommon.safeceil(mech.enginecomponent.aux[3] * mech.SHV) +
                            MFCommon.safeceil(mech.enginecomponent.aux[4] * mech.SHV) +
                            MFCommon.safeceil(mech.enginecomponent.aux[5] * mech.SHV)));
                }

                mech.setBonusheatsinks(mech.enginecomponent.aux[8]);

            }

            // The LegAES rating rises by mass band from 1 to 5. A 60-ton biped gets rating 3,
            // which is 6 crits, and a mass of 2 x RoundToHalfUp(60/35).
            if (mech.isLegaes()) {
                int rating = 1;

                if (mech.get_mass() > 35 && mech.get_mass() <= 55)
                    rating = 2;

                if (mech.get_mass() > 55 && mech.get_mass() <= 75)
                    rating = 3;

                if (mech.get_mass() > 75 && mech.get_mass() <= 100)
                    rating = 4;

                if (mech.get_mass() > 100)
                    rating = 5;

                if (mech.get_config().contains("Quad")) {
                    mech.set_legaes_crits(rating * 4);
                    mech.set_legaes_mass(4.0 * MechCommon.RoundToHalfUp((double) (mech.get_mass()) / 50., mech.isFractionalaccounting()));

                } else {
                    mech.set_legaes_crits(rating * 2);
                    mech.set_legaes_mass(2.0 * MechCommon.RoundToHalfUp((double) (mech.get_mass()) / 35., mech.isFractionalaccounting()));
                }

            } else {
                mech.set_legaes_crits(0);
                mech.set_legaes_mass(0);

            }

        }


        return 0;
    }


    public int GetRunningModifiers()
    {
        if (mech.get_armor_type().toLowerCase().contains("hardened"))
            return -1;

        return 0;
    }

    public void CalculateMovement() {

        int i = mech.getNum_walking();
        int bonusapplied = -1;
        int aws = 0;
        int aj = 0;
        int ar = 0;

        // Running MP is ceil(walk x 1.5) plus modifiers. Walk 5 gives 8, or 7 with hardened armor.
        i = (int) Math.ceil(i * 1.5) + GetRunningModifiers();
        mech.setNum_running(i);

        //walking, running, jumping

        String w = Integer.toString(mech.getNum_walking());
        // This must follow setNum_running so the label uses the running value just computed.
        String r = Integer.toString(mech.getNum_running());
        String j = Integer.toString(mech.getNum_jumping());

        mech.set_triplestrength_crits(0);
        mech.set_triplestrength_mass(0);

        // These hold bracketed bonus values. The flags aws, ar and aj decide which ones are shown.
        int bw = mech.getNum_walking();
        int br = mech.getNum_running();
        int bj = mech.getNum_jumping();

        String sw = "";
        String sj = "";

        // equipment that alters movement: 368 adds the [M] mark, 401 and 402 reduce walking
        for (MechWeapon wpn : mech.get_Mech_weapons()) {
            if (sw.equals("") && wpn.get_mechtech_wpn_id() == 368) {
                sw = "[M]";
                if (bj > 0)
                    sj = "[M]";
            }

            // Each matching item lowers walking by one more. bonusapplied keeps whichever of 401
            // or 402 came last in the list.
            if (wpn.get_mechtech_wpn_id() == 401) {
                bw = bw - 1;
                br = (int) Math.ceil(bw * 1.5);
                aws = 1;
                ar = 1;
                bonusapplied = 401;

            }

            // 402 also zeroes the bonus jump. Partial wings later skip their jump bonus only if
            // 402 was the last one applied.
            if (wpn.get_mechtech_wpn_id() == 402) {
                bw = bw - 1;
                br = (int) Math.ceil(bw * 1.5);
                bj = 0;
                aws = 1;
                ar = 1;
                aj = 1;
                bonusapplied = 402;
            }
        }

        if (mech.getMyomertype().contains("Super-Cooled"))
        {
            mech.set_triplestrength_crits((int) MFCommon.safeceil(mech.SHV*6));
            mech.set_triplestrength_mass(0);
        }

        if (mech.getMyomertype().contains("Triple")) {
            if (!mech.getMyomertype().contains("Prototype")) {
                bw = bw + 1;
                br = (int) Math.ceil(bw * 1.5);
                ar = 1;
                aws = 1;
            }

            mech.set_triplestrength_crits((int) MFCommon.safeceil(mech.SHV*6));
            mech.set_triplestrength_mass(0);
        }


        if (mech.getMyomertype().contains("Industrial TSM")) {
            mech.set_triplestrength_crits(12);
            mech.set_triplestrength_mass(0);
        }


        mech.set_masc_crits(0);
        mech.set_masc_tonnage(0);

        if (mech.getMyomertype().contains("MASC")) {
            if (mech.getTechbase_myomer() == 0) {

                // MASC tonnage is round(mass x 0.05), or x 0.04 when techbase_myomer is not 0.
                // Crits are that tonnage times SHV, ceiled, with a floor of 1 on both. 55 tons
                // gives 3 or 2.
                mech.set_masc_crits((int) MFCommon.safeceil((int) Math.round(mech.get_mass() * 0.05) * mech.SHV));
                mech.set_masc_tonnage(Math.round(mech.get_mass() * 0.05));
            } else {
                mech.set_masc_crits((int) MFCommon.safeceil((int) Math.round(mech.get_mass() * 0.04) * mech.SHV));
                mech.set_masc_tonnage(Math.round(mech.get_mass() * 0.04));
            }

            if (mech.get_masc_crits() < 1)
                mech.set_masc_crits(1);

            if (mech.get_masc_tonnage() < 1)
                mech.set_masc_tonnage(1);
        }


        // Sprint is based on bw, so it includes the TSM and 401/402 changes. Walk 5 gives 10, or
        // ceil(12.5) = 13 with both MASC and supercharger.
        if ((mech.getMyomertype().contains("MASC")) || (mech.isSupercharger())) {
            ar = 1;

            if ((mech.getMyomertype().contains("MASC")) && (mech.isSupercharger())) {
                br = (int) Math.ceil(bw * 2.5);
            } else {
                br = (int) Math.ceil(bw * 2.0);
            }

        }

        if (mech.isPartialwing()) {
            aj = 1;

            if (mech.get_mass() < 60) {

                // The jump bonus starts from the base jumping MP and replaces any earlier value in
                // bj.
                if (bonusapplied != 402)
                    bj = mech.getNum_jumping() + 2;

            } else {
                if (bonusapplied != 402)
                    bj = mech.getNum_jumping() + 1;
            }



            if (mech.getTechbase_movementoptions() == 0) {

                mech.set_partialwing_crits((int) MFCommon.safeceil(8 * mech.SHV));
                mech.set_partialwing_mass(MechCommon.RoundToHalfUp(mech.get_mass() * 0.07, mech.isFractionalaccounting()));
            } else {
                mech.set_partialwing_crits((int) MFCommon.safeceil(6 * mech.SHV));
                mech.set_partialwing_mass(MechCommon.RoundToHalfUp(mech.get_mass() * 0.05, mech.isFractionalaccounting()));
            }

        } else {
            mech.set_partialwing_crits(0);
            mech.set_partialwing_mass(0);

        }


        // A value of -1 marks that no bonus applies.
        if (aws == 1) {
            w = w + " [" + Integer.toString(bw) + "]";
            mech.setWalkingbonus(bw);
        } else {
            mech.setWalkingbonus(-1);
        }


        if (ar == 1) {
            // The running modifier is added again because br was recomputed from walking without
            // it.
            br = br + GetRunningModifiers();
            r = r + " [" + Integer.toString(br) + "]";
            mech.setRunningbonus(br);
        } else {
            mech.setRunningbonus(-1);
        }

        // Jump bonuses show only when the mech has base jump MP, even with partial wings.
        if ((mech.getNum_jumping() > 0) && (aj == 1)) {
            j = j + " [" + Integer.toString(bj) + "]";
            mech.setJumpingbonus(bj);
        } else {
            mech.setJumpingbonus(-1);
        }


        mech.set_walking(w + sw);
        mech.set_running(r + sw);
        mech.set_jumping(j + sj);


        int jcrits = mech.getNum_jumping();
        double massjets = 0;

        // Jet mass per MP is 0.5, 1 or 2 by weight band. Improved jets (non-Proto) double both
        // mass and slots.
        if (mech.getNum_jumping() > 0) {
            if (mech.get_mass() <= 55) {
                massjets = 0.5 * (double) (mech.getNum_jumping());
            }

            if ((mech.get_mass() > 55) && (mech.get_mass() <= 85))
                massjets = 1.0 * (double) (mech.getNum_jumping());

            if (mech.get_mass() > 85)
                massjets = 2.0 * (double) (mech.getNum_jumping());

            if ((mech.getJumpjettype().contains("Improved")) && (!(mech.getJumpjettype().contains("Proto")))) {
                massjets *= 2.0;
                jcrits *= 2;
            }

            if (mech.getJumpjettype().contains("Booster")) {
                // Boosters replace the mass with 5% of MP x mass and use 4 slots. Jump 4 at 50
                // tons gives 10 before rounding.
                massjets = MechCommon.RoundToHalf(0.05 * (double) (mech.getNum_jumping() * mech.get_mass()), mech.isFractionalaccounting());
                jcrits = 4;
            }
        }

        mech.set_jumping_crits((int) MFCommon.safeceil(jcrits * mech.SHV));
        mech.set_jumping_mass(massjets);

    }


    public void CalculateHeatSinks() {
        // slots per sink, heat dissipated per sink, tons per sink
        double basefactor = 1;
        double dissipationfactor = 1;
        double massfactor = 1;

        if (mech.getHstype().contains("Double") || mech.getHstype().contains("Laser")) {
            basefactor = 2;
            dissipationfactor = 2;
            if (mech.getTechbase_heatsink() == 0) {
                basefactor = 3;
            }
        }

        if (mech.getHstype().contains("Compact")) {
            massfactor = 1.5;
            basefactor = 0.5;
            dissipationfactor = 1;
        }

        // Only the Compact factor of 0.5 is stored. Any factor of 1 or more is stored as 1.
        mech.setSlotspersink(basefactor >= 1 ? 1 : basefactor);

        // Only sinks beyond the engine's free ones weigh anything. Capacity 12 with 10 bonus sinks
        // gives 2 tons, or 3 for Compact. Negative results are clamped below.
        mech.set_heatsink_mass((mech.get_heatsink_capacity() - mech.getBonusheatsinks()) * massfactor);

        // One built-in sink fits per 25 rating points, so a 240 rating allows 9.
        mech.setMaxbuiltinheatsinks((int) Math.floor(mech.get_enginerating() / 25.));

        if (mech.getBuiltinheatsinks() > mech.getMaxbuiltinheatsinks())
            mech.setBuiltinheatsinks(mech.getMaxbuiltinheatsinks());

        // The built-in range is [min(bonus, max built-in), min(max built-in, capacity)], and the
        // upper end is raised to the lower so it is never empty. The stored count is then clamped
        // into it.
        int mindiff = mech.getBonusheatsinks();
        if (mech.getBonusheatsinks() > mech.getMaxbuiltinheatsinks())
            mindiff = mech.getMaxbuiltinheatsinks();

        int maxdiff = mech.getMaxbuiltinheatsinks();
        if (mech.getMaxbuiltinheatsinks() > mech.get_heatsink_capacity())
            maxdiff = mech.get_heatsink_capacity();

        if (maxdiff < mindiff)
            maxdiff = mindiff;

        mech.minbuiltinhs = mindiff;
        mech.maxbuiltinhs = maxdiff;


        if (mindiff > mech.getBuiltinheatsinks())
            mech.setBuiltinheatsinks(mindiff);

        if (maxdiff < mech.getBuiltinheatsinks()) {
            mech.setBuiltinheatsinks(maxdiff);
        }

        // Compact sinks double the count after the clamp, so the result can exceed maxbuiltinhs.
        if (mech.getHstype().contains("Compact")==true)
            mech.setBuiltinheatsinks(mech.getBuiltinheatsinks()*2);

        // Crits are ceil((capacity - built-in) x slots-per-sink factor), then scaled by SHV and
        // ceiled.
        mech.set_heatsink_crits((int) MFCommon.safeceil((int) Math.ceil((mech.get_heatsink_capacity() - mech.getBuiltinheatsinks()) * basefactor) * mech.SHV));

        if (mech.get_heatsink_crits() < 0)
            mech.set_heatsink_crits(0);


        if (mech.get_heatsink_mass() < 0)
            mech.set_heatsink_mass(0);

        // The coolant pod count serves as both its mass and its crits.
        mech.set_coolantpodmass(mech.get_coolantpod());

        mech.set_coolantpodcrits(mech.get_coolantpod());

        if (mech.isRadicalheatsinksystem())
        {
            mech.set_radicalheatsinksystem_crits((int) MFCommon.safeceil((double)(3)*mech.SHV));
            mech.set_radicalheatsinksystem_mass((double) (4));
        } else
        {
            mech.set_radicalheatsinksystem_crits(0);
            mech.set_radicalheatsinksystem_mass(0);
        }
        String techadd = "";

        if (mech.getTechbase() == 2) {

            if (mech.getTechbase_heatsink() == 0)
                techadd = " (IS)";
            else
                techadd = " (C)";

        }

        if (dissipationfactor > 1) {
            if (mech.getHstype().contains("Prototype Double")) {
                // Prototype Double counts only the sinks outside the engine as double. For
                // example, capacity 12 with 10 built in gives floor(2*2)+10 = 14. Other double
                // types show floor(12*2) = 24.
                int ac = (int) Math.floor((mech.get_heatsink_capacity() - mech.getBuiltinheatsinks()) * dissipationfactor) + mech.getBuiltinheatsinks();

                mech.set_heatsink_type(mech.getHstype() + techadd + " [" + ac + "]");
            } else
                mech.set_heatsink_type(mech.getHstype() + techadd + " [" + (int) Math.floor(mech.get_heatsink_capacity() * dissipationfactor) + "]");
        } else {

            mech.set_heatsink_type(mech.getHstype() + techadd);

        }



        if (mech.get_heatsink_crits() == 0)
            mech.set_heatsink_location("N/A");

    }

}
