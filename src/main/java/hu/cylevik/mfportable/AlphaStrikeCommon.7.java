package hu.cylevik.mfportable;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Alpha Strike conversion state for one unit. set_AS_Specials reads the unit fields and lists and
 * writes the specials output.
 */
public class AlphaStrikeCommon implements Serializable {

    final MFCommon mfc;
    /**
     * Unit codes that never get CASE.
     */
    public final static String[] INFANTRY_UNITS = {"CI","BA"};
    /**
     * These specials keep their asterisk marker whatever the minimum damage preference.
     */
    public final static String[] MINDAMGE_SPECIALS = {"REAR","IF"};
    /**
     * Any of these in the final list also adds RCN.
     */
    public final static String[] RECON_TYPES = {"PRB","LPRB","BH","NOVA","WAT"};

    public String unitcode;
    private String notes, armor_type, myomertype, enginetype, cockpit, ba_attacks, config;
    public String damage_s, specials;
    public double numdmg_s;
    public int platoon_size, sizeclass;
    private int ba_mass, internal_techbase, coolant_pods, crew;
    boolean aerospace_unit;
    int walk, jump;
    private double mass;

    private boolean vtol, umu, shields, swarmattack;
    boolean armed;
    final DecimalFormat dc = MFCommon.dc;

    private List<AlphaStrike_Equipment> alphaequipments;
    private List<AlphaStrike_Wpn> alphaweapons;
    private List<String> alphaequipments_str;

    private List<String> special_ability;
    private List<String> spec_ability_str;
    private List<String> spec_ability_num;

    private HashMap<String, Double> specialdamage_s;

    /**
     * Builds special_ability from construction data, weapons and notes, then resolves it into
     * spec_ability_str, spec_ability_num and the comma-separated specials string. notes, config,
     * armor_type, cockpit, enginetype, myomertype and unitcode must be non-null, but ba_attacks
     * may be null.
     */
    public void set_AS_Specials(){
        // Create specials list, add special abilities from Construction Rules and weapons
        AddLog("<h4>Specials</h4>");

        // Equipment ids that grant the ENG special
        Integer[] AMtypes = {283,288,311,322,334,358};

        // VSTOL
        if (unitcode.equals("AF")){
            special_ability.add("VSTOL");
        }

        // Aerospace units: treat equipment as weapons
        if (aerospace_unit){
            // This must run before the weapon loop so that aerospace equipment is checked like
            // weapons. Each call appends again to alphaweapons.
            for (AlphaStrike_Equipment equip : alphaequipments) {
                alphaweapons.add(new AlphaStrike_Wpn(equip._equipmentcnt, equip._equipment, "Body", 0,0, equip._equipmentmass, equip._mechtech_wpn_id));
            }
        }

        // Set when any weapon is a Gauss weapon or uses ammo (for CASE)
        boolean caseammo = false;
        double amstotal=0;

        int pt = 0;
        int bombstotal = 0;

        boolean explosive_eq = false;

        boolean engine_eq = false;

        int dhs = 0, st = 0, vtm = 0, vth = 0, vts = 0;

        int extra_manipulator = 0;
        int manipulator = 0;
        int mechmanipulator = 0;
        int total_carrytrans = 0;


        // Counters here are summed over all weapons and turned into single specials after the
        // loop.
        for (AlphaStrike_Wpn wpn : alphaweapons) {

            // CLAWS
            if (wpn.getWeaponname().toLowerCase().contains("claw")){
                armed = true;
            }

            // Add special for weapons/equipment that are also specials
            if (wpn.getMechtech_wpn_id()==1020){
                special_ability.add("ATAC");
            }
            if (wpn.getMechtech_wpn_id()==443 || wpn.getMechtech_wpn_id()==444) {
                // Example: two of id 443 give AT2F; id 444 gives the H form.
                special_ability.add("AT" + Integer.toString(wpn.getWeaponcnt()) + (wpn.getMechtech_wpn_id() == 443 ? "F" : "H"));
            }
            if (wpn.getMechtech_wpn_id()==430 || wpn.getMechtech_wpn_id()==429){
                special_ability.add("AMP");
            }
            if (wpn.getMechtech_wpn_id()==431){
                special_ability.add("DUN");
            }
            // ORO for Off-Road Equipment
            if (wpn.getWeaponname().contains("Off-Road")){
                special_ability.add("ORO");
            }
            //  VSTOL
            if (wpn.getWeaponname().contains("VSTOL")){
                special_ability.add("VSTOL");
            }
            // FUEL(#): aerospace fuel, 4 points per ton
            if (wpn.getWeaponname().contains("Fuel") && aerospace_unit && !config.contains("Conventional Fighter")){
                // Example: 3 tons of fuel give FUEL12, formatted with the shared dc pattern.
                special_ability.add("FUEL"+dc.format(wpn.getWeapontons()*4));
            }
            // BFC/AFC for support vehicles
            if (unitcode.equals("SV") && wpn.getMechtech_wpn_id() == 308) {
                special_ability.add("BFC");
            }
            if (unitcode.equals("SV") && wpn.getMechtech_wpn_id() == 310) {
                special_ability.add("AFC");
            }
            // BHJ specials for BattleMechs
            if (unitcode.equals("BM") && wpn.getMechtech_wpn_id() == 394) {
                special_ability.add("BHJ");
            }
            if (unitcode.equals("BM") && wpn.getMechtech_wpn_id() == 806) {
                special_ability.add("BHJ2");
            }
            if (unitcode.equals("BM") && wpn.getMechtech_wpn_id() == 807) {
                special_ability.add("BHJ3");
            }

            // Bombs
            if (wpn.getMechtech_wpn_id()==1014 || wpn.getMechtech_wpn_id()==629 ) {
                bombstotal = bombstotal + wpn.getWeaponcnt();
            }

            // Cargo tons
            if (wpn.getMechtech_wpn_id()==342 || Arrays.asList(MechCommon.CARGO_BAYS_TYPES).contains(wpn.getMechtech_wpn_id())) {
                // Tons are rounded up per bay: 2.5 tons give CT3. Each bay adds its own entry.
                special_ability.add("CT"+Integer.toString((int)Math.ceil(wpn.getWeapontons())));
            }

            // DCCS(#)
            if (wpn.getMechtech_wpn_id()==436) {

                // The roll size is the half-tons above 2, floored: 4 tons give DCC4 and 3.2 tons
                // give DCC2.
                int dcc_roll_size = (int) Math.floor((wpn.getWeapontons() - 2) / 0.5);
                special_ability.add("DCC" + Integer.toString(dcc_roll_size));
            }

            // Explosive EQ, flagged for ENE
            if (MechCommon.ExplosiveEQ(wpn.getWeaponname(),wpn.baseammo)) {
                explosive_eq = true;
            }

            // Set True if have any ENG equipment
            if (Arrays.asList(AMtypes).contains(wpn.getMechtech_wpn_id())){
                engine_eq=true;
            }

            // Environmental sealing
            if (wpn.getMechtech_wpn_id() == 298 && !unitcode.equals("BM") && !aerospace_unit  && !unitcode.equals("BA") && !unitcode.equals("PM")){
                special_ability.add("SEAL");
            }

            // Environment suit: SEAL
            if (unitcode.equals("CI") &&  (armor_type.toLowerCase().contains("environment") || armor_type.toLowerCase().contains("spacesuit"))){
                special_ability.add("SEAL");
                if (armor_type.toLowerCase().contains("spacesuit")){
                    special_ability.add("SOA");
                }
            }

            //  Infantry transport capacity
            if (Arrays.asList(MechCommon.INFANTRY_TRANSPORT_BAYS).contains(wpn.getMechtech_wpn_id())) {
                // The running sum is truncated after each bay, so fractional capacity is lost per
                // bay: two 1.5 bays give 2, not 3.
                total_carrytrans = (int) (total_carrytrans + wpn.getWeapontons());
            }

            //  LECM
            if (wpn.getMechtech_wpn_id()==440 && !unitcode.equals("BA")){
                special_ability.add("LECM");
            }

            //  MCS/UCS

            if ( (wpn.getMechtech_wpn_id()==819 || wpn.getMechtech_wpn_id()==627) && unitcode.equals("PM") && !config.contains("Quad") ){
                // ProtoMechs up to 9 tons get MCS and heavier ones get UCS. Quads get neither.
                if (mass <= 9) {
                    special_ability.add("MCS");
                } else {
                    special_ability.add("UCS");
                }
            }


            // Manipulators
            if (Arrays.asList(BACommon.BA_BASIC_MANIPULATORS).contains(wpn.getMechtech_wpn_id())) {
                manipulator += wpn.getWeaponcnt();
            }

            if (wpn.getMechtech_wpn_id()==616){
                extra_manipulator += wpn.getWeaponcnt();
            }

            if (Arrays.asList(BACommon.BA_CLAWS).contains(wpn.getMechtech_wpn_id())){
                mechmanipulator += wpn.getWeaponcnt();
            }

            //  MEL
            if (Arrays.asList(MechCommon.AS_PHYSICAL_WEAPONS).contains(wpn.getMechtech_wpn_id())){
                // MEL is added at most once, however many physical weapons there are.
                if (!special_ability.contains("MEL")){
                    special_ability.add("MEL");
                }
            }

            //  MAS
            if (wpn.getMechtech_wpn_id()==575){
                special_ability.add("MAS");
            }

            //  LMAS for battle armor
            if ( unitcode.equals("BA") && wpn.getMechtech_wpn_id()==622){
                special_ability.add("LMAS");
            }

            //  NC3
            if (wpn.getMechtech_wpn_id()==515){
                special_ability.add("NOVA".equals("") ? "" : "NC3");
            }

            //  NOVA, PRB
            if (wpn.getMechtech_wpn_id()==825){
                special_ability.add("NOVA");
                special_ability.add("PRB");
            }

            // Watchdog: RCN, LPRB, WAT
            if (wpn.getMechtech_wpn_id()==360){
                special_ability.add("WAT");
                special_ability.add("LPRB");
                special_ability.add("RCN");
            }

            //  PAR
            if (wpn.getMechtech_wpn_id()==635 || (unitcode.equals("CI") && config.toLowerCase().contains("paratroop"))){
                special_ability.add("PAR");
            }

            //  AMS: 0.3 damage each; aerospace units get PNT
            if (Arrays.asList(MechCommon.AMS_WEAPONS).contains(wpn.getMechtech_wpn_id())){
                // Each AMS counts 0.3, so two give 0.6. The total is passed to
                // GetSpecialAbilityFinal with every special.
                amstotal = amstotal + (wpn.getWeaponcnt() * 0.3);

                if (aerospace_unit && !special_ability.contains("PNT")){
                    special_ability.add("PNT#");
                    if (specialdamage_s.get("PNT#") == null) {
                        // Seeds a 0.0 entry so PNT# has a value in specialdamage_s even when
                        // nothing else adds to it.
                        specialdamage_s.put("PNT#", 0.0);
                    }
                }
            }

            // PT(#)
            if (wpn.getMechtech_wpn_id()==350){
                // Five points per item: 3 give PT15.
                pt = pt + (wpn.getWeaponcnt()*5);
            }

            // ST(#)
            if (wpn.getMechtech_wpn_id()==351){
                st = st + wpn.getWeaponcnt();
            }
            // VTM(#)
            if (wpn.getMechtech_wpn_id()==352){
                vtm = vtm + wpn.getWeaponcnt();
            }
            // VTH(#)
            if (wpn.getMechtech_wpn_id()==353){
                vth = vth + wpn.getWeaponcnt();
            }
            // VTS(#)
            if (wpn.getMechtech_wpn_id()==354){
                vts = vts + wpn.getWeaponcnt();
            }

            //  CASEP
            if (wpn.getWeaponname().contains("Prototype CASE")){
                special_ability.add("CASEP");
            }

            if (wpn.getMechtech_wpn_id()==291){
                wpn.getWeapontons();
            }

            //  RCN: Recon vehicle, or have any Recon equipment
            if (Arrays.asList(MechCommon.RECON_EQUIPMENTS).contains(wpn.getMechtech_wpn_id())){
                special_ability.add("RCN");
            }

            if ( (wpn.getMechtech_wpn_id()==293 || wpn.getMechtech_wpn_id()==289 || wpn.getMechtech_wpn_id()==333)  ){
                special_ability.add("SAW");
            }

            // SDCS
            if (wpn.getMechtech_wpn_id()==1018){
                special_ability.add("SDCS");
            }

            //  STL
            if (wpn.getMechtech_wpn_id()==423 || wpn.getMechtech_wpn_id()==531){
                special_ability.add("STL");
            }

            // BTAS#
            // Conventional infantry count as is, other units multiply by platoon size
            if (wpn.getMechtech_wpn_id()==91){
                // Example: 2 units with platoon_size 4 give BTAS8 on a non-CI unit and BTAS2 on
                // CI.
                dhs = dhs + (unitcode.equals("CI") ? wpn.getWeaponcnt() : (wpn.getWeaponcnt() * platoon_size));
            }

            // internal flag
            caseammo = (!caseammo && ((wpn.getName().contains("Gauss") || wpn.getWeaponammo() > 0)) ? true: caseammo);

            // Add mech specials
            if (wpn.getMechtech_wpn_id()==819 || wpn.getMechtech_wpn_id()==627) {
                if (unitcode.equals("BA")){
                    special_ability.add("XMEC");
                }
            }

        } // end of weapon loop

        // BRID
        if (unitcode.equals("CI") && notes.toLowerCase().contains("bridge")){
            special_ability.add("BRID");
        }

        // Artillery: number taken from the two characters before the name
        String[] ART_L = {"Thumper","Sniper","Long Tom","Arrow"};
        // ART_S is matched to ART_L by index, so both arrays must keep the same length and order.
        String[] ART_S = {"ART-T","ART-S","ART-LT","ART-AIS"};
        int cnt = 0;


        for (String art_item : ART_L) {
            if (notes.contains(art_item)) {
                if (notes.toLowerCase().contains("artillery")) {
                    int starter = notes.indexOf(art_item);
                    if (starter > 1) {
                        String num_dmg;


                        // Only the two characters right before the first occurrence of the name
                        // are parsed. Integer.parseInt accepts no spaces, so "12Sniper" gives
                        // ART-S12, while " 2Sniper" or "x2Sniper" fall back to 1. A name starting
                        // at index 0 or 1 adds nothing.
                        num_dmg = notes.substring(starter - 2, starter);
                        int art_dist = 1;

                        try {
                            art_dist = Integer.parseInt(num_dmg);
                        } catch (Exception e) {

                        }
                        special_ability.add(ART_S[cnt] + Integer.toString(art_dist));
                    }
                }
            }

            // cnt advances on every item, matched or not, so the index stays aligned.
            cnt++;
        }

        if (unitcode.equals("CI")){
            // Add if primary attack is swarm
            if ( swarmattack){
                special_ability.add("AM");
            }
            // Add special for units with Mine-laying Equipment
            if (notes.toLowerCase().contains("mine-laying")){
                special_ability.add("MDS1");
            }
            // TAG
            if (notes.contains("TAG")){
                special_ability.add("TAG");
            }
            // Special given in brackets in the notes
            if (notes.contains("[")){
                int starter = notes.indexOf("[");
                if (starter > -1){
                    int stopper = notes.indexOf("]");
                    // Only the first bracketed pair is used, and its text is added as is. A "["
                    // without a later "]" makes substring throw.
                    String abilityname = notes.substring(starter+1, stopper);
                    special_ability.add(abilityname);
                }
            }
            // C3I
            if (notes.toLowerCase().contains("c3i")){
                special_ability.add("C3I");
            }
        }

        // add CASE
        if (!Arrays.asList(INFANTRY_UNITS).contains(unitcode) && internal_techbase==1 && caseammo) {
            // This needs internal_techbase 1 and a Gauss or ammo weapon. CI and BA never get CASE
            // here.
            if (!special_ability.contains("CASE")){
                special_ability.add("CASE");
            }
        }

        // Infantry stuff:

        // Battle armor: AM and MEC
        if ( unitcode.equals("BA")){

            boolean ammode = false, mecmode = false;

            // Attack entries on the record: AM / AM / MEC
            if (ba_attacks != null) {
                // Each entry counts only if it is exactly "Yes": "No/Yes/No" gives AM without MEC.
                String[] retval = ba_attacks.split("/");
                if (retval[0] != null && retval[0].equals("Yes")) {
                    ammode = true;
                }
                if (retval.length > 1 && retval[1] != null && retval[1].equals("Yes")) {
                    ammode = true;
                }
                boolean mec_listed = false;
                // Any third entry decides MEC, even "No". Only when it is missing is MEC derived
                // from the manipulators.
                if (retval.length > 2 && retval[2] != null) {
                    mec_listed = true;
                    mecmode = retval[2].equals("Yes");
                }

                // Without a MEC entry, derive MEC from the manipulators
                if (!mec_listed && !config.contains("Quad")){

                    // With ba_mass up to 400, more than one extra or basic manipulator, or any
                    // claw, gives MEC. Above 400, extra manipulators do not count.
                    if (ba_mass <= 400){
                        if (extra_manipulator > 1 || manipulator > 1 || mechmanipulator > 0){
                            mecmode = true;
                        }
                    }
                    if (ba_mass > 400){
                        if (manipulator > 1 || mechmanipulator > 0){
                            mecmode = true;
                        }
                    }
                }
            }

            if (ammode){
                special_ability.add("AM");
            }
            if (mecmode){
                special_ability.add("MEC");
            }

        }

        // Industrial mechs: fire control
        if (unitcode.equals("IM")){
            if (cockpit.contains("w/FC") || cockpit.contains("(FC)")){
                special_ability.add("AFC");
            } else {
                special_ability.add("BFC");
            }
        }

        // ATMO
        if (vtol || config.contains("V.T.O.L") || config.contains("Conventional Fighter") || config.contains("Airship") || config.contains("Fixed Wing")){
            special_ability.add("ATMO");
        }

        // Shield
        if (shields){
            special_ability.add("SHLD");
        }

        // BIM
        if (config.contains("Bimodal")) {
            // Example: walk 5 gives BIM(10a).
            special_ability.add("BIM" + "(" + Integer.toString(walk * 2) + "a)");
        }
        // LAM
        else if (config.contains("Land Air")){
            // Example: jump 5 and walk 4 give LAM(30g/8a).
            special_ability.add("LAM" + "(" + Integer.toString(jump * 6) + "g" + "/" + Integer.toString(walk * 2)  + "a)" );
        }

        // BOMB(#)
        // AF units start with BOMB(sizeclass)
        if (unitcode.equals("AF") || unitcode.equals("CF")) {
            special_ability.add("BOMB" + Integer.toString(sizeclass));
        }

        if (bombstotal>0){
            if ( unitcode.equals("BM") || config.contains("V.T.O.L") || config.contains("Fixed Wing")){
                // One BOMB point per five bombs, rounded up: 7 bombs give BOMB2.
                special_ability.add("BOMB" + Integer.toString((int)Math.ceil((double)bombstotal / 5.0)));
            }

            if (unitcode.equals("BA") ){
                // Battle armor multiplies by platoon size and rounds to nearest: 2 bombs in a
                // platoon of 4 give 8/5 = 1.6, so BOMB2.
                special_ability.add("BOMB" + Integer.toString((int)Math.round((double)bombstotal * (double)platoon_size / 5.0)));
            }
        }

        // Infantry: add Carrying Capacity Ability
        if (unitcode.equals("BA")){
            special_ability.add("CAR" + Integer.toString(platoon_size));
        }

        if (unitcode.equals("CI")){
            special_ability.add("CAR" + Integer.toString((int)Math.ceil(mass)));
        }

        // CRW(#): crew count divided by a size-based factor
        if (unitcode.equals("WS")  || unitcode.equals("DS") || unitcode.equals("JS") || unitcode.equals("SS") || (unitcode.equals("SV") && (special_ability.contains("LG") || special_ability.contains("VLG") || special_ability.contains("SLG")))){
            double spdmod1 = 60;
            if (unitcode.equals("SV") && special_ability.contains("VLG")){
                spdmod1 = 90;
            }
            if ((unitcode.equals("SV") && special_ability.contains("SLG")) || unitcode.equals("WS") || unitcode.equals("SS") || unitcode.equals("JS")){
                spdmod1 = 120;
            }
            // Crew is divided by 60, 90 or 120 and rounded: a DS with 250 crew gives CRW4. A
            // result of 0 adds nothing. The SV size specials count only if they are already in the
            // list at this point.
            int crw = (int)Math.round(((double) crew /spdmod1));
            if (crw>0) {
                special_ability.add("CRW" + Integer.toString(crw));
            }
        }

        // DRO
        if (cockpit.toLowerCase().contains("drone") || cockpit.toLowerCase().contains("interface") ){
            special_ability.add("DRO");
        }

        // EE for combustion engines
        if (enginetype.toUpperCase().contains("I.C.E") || enginetype.toUpperCase().contains("ICE")){
            special_ability.add("EE");
        }

        // FC
        if (enginetype.toLowerCase().contains("fuel cell")){
            special_ability.add("FC");
        }

        // ENE when no explosive equipment and no coolant pods (not for infantry)
        if (!unitcode.equals("BA") && !unitcode.equals("CI") && !explosive_eq && coolant_pods==0) {
            // Coolant pods or any explosive equipment withhold ENE, and BA and CI never get it.
            special_ability.add("ENE");
        }

        // ENG
        if (engine_eq){
            special_ability.add("ENG");
        }

        // Fire Fighting

        if (unitcode.equals("CI") && config.contains("Firefight")){
            special_ability.add("FF");
        }

        // FireResistant
        if (armor_type.toLowerCase().contains("fire resistant") || armor_type.toLowerCase().contains("heat-dissipating")){
            special_ability.add("FR");
        }

        // Industrial TSM
        if (myomertype.contains("Industrial TSM") ){
            special_ability.add("I-TSM");
        }

        // IT(#): infantry transport capacity
        if ( total_carrytrans > 0){
            special_ability.add("IT" + Integer.toString(total_carrytrans));
        }

        // KF drive
        if (unitcode.contains("WS") || unitcode.contains("JS"))
            special_ability.add("KF");

        // LG (for BM, SC, DS, SV)
        if (unitcode.equals("BM") && mass > 100 || (unitcode.equals("SV") && sizeclass==3) || unitcode.equals("SC") || (unitcode.equals("DS") && sizeclass==1)){
            special_ability.add("LG");
        }

        // MAG
        if (enginetype.toLowerCase().contains("maglev")){
            special_ability.add("MAG");
        }

        // MAS
        if (unitcode.equals("BA") && armor_type.toLowerCase().contains("mimetic")){
            special_ability.add("MAS");
        }

        // LMAS from Infiltration/Camo armor
        if (unitcode.equals("CI") && (armor_type.contains("Camo") || armor_type.contains("Infiltration"))){
            special_ability.add("LMAS");
        }

        // MSW
        if (unitcode.equals("CI") && notes.toLowerCase().contains("minesweeper")) {
            special_ability.add("MSW");
        }

        // MFB
        if (alphaequipments_str.contains("Field Base")){
            if (!special_ability.contains("MFB")){
                special_ability.add("MFB");
            }
        }

        if (alphaequipments_str.contains("Bay")) {
            if (!special_ability.contains("MFB")) {
                special_ability.add("MFB");
            }
        }

        // MHQ#
        double mhqpoints = getMHQPoints();
        if (mhqpoints > 0 ){
            // Rounded down: 3.7 points give MHQ3.
            special_ability.add("MHQ" + Integer.toString((int)Math.floor(mhqpoints)));
        }

        // MTN
        if (unitcode.equals("CI") && notes.toLowerCase().contains("mountain")){
            special_ability.add("MTN");
        }

        // OMNI
        if (config.toLowerCase().contains("omni")  ){
            special_ability.add("OMNI");
        }

        // PAR/parafoil
        if (unitcode.equals("CI") && (notes.toLowerCase().contains("paratroop") || notes.toLowerCase().contains("parafoil"))){
            special_ability.add("PAR");
        }

        // TRN
        if (unitcode.equals("CI") && (notes.toLowerCase().contains("trench") || notes.toLowerCase().contains("fieldwork") || config.toLowerCase().contains("trench") || config.toLowerCase().contains("fieldwork"))){
            special_ability.add("TRN");
        }

        // TSI
        if (unitcode.equals("CI") && notes.toLowerCase().contains("triple")){
            special_ability.add("TSI");
        }

        // PT
        if (pt > 0){
            special_ability.add("PT" + Integer.toString(pt));
        }

        // ST(x)
        if (st > 0){
            special_ability.add("ST" + Integer.toString(st));
        }

        // VTM, VTH, VTS
        if (vtm > 0){
            special_ability.add("VTM" + Integer.toString(vtm));
        }
        if (vth > 0){
            special_ability.add("VTH" + Integer.toString(vth));
        }
        if (vts > 0){
            special_ability.add("VTS" + Integer.toString(vts));
        }

        if (myomertype.contains("Prototype Triple Strength")){
            special_ability.add("TSMX");
        }

        // This is an exact match, so the prototype name only gets TSMX above.
        if (myomertype.equals("Triple Strength")){
            special_ability.add("TSM");
        }

        if (config.toLowerCase().contains("quadvee")){
            special_ability.add("QV");
        }

        // SPC
        if (aerospace_unit){
            special_ability.add("SPC");


        }

        if (armor_type.contains("Stealth") && !special_ability.contains("STL")){
            special_ability.add("STL");
        }

        // UMU
        if (umu){
            special_ability.add("UMU");
        }

        // VRT
        if (notes.toLowerCase().contains("variable range target")){
            special_ability.add("VRT");
        }

        // BTAS
        if (dhs>0){
            special_ability.add("BTAS" + Integer.toString(dhs));
        }

        // Resolve the final special strings
        specials = "";
        List<String> tempspecial_ability = new ArrayList<>();
        if (special_ability!=null) {
            for (String _special : special_ability) {
                String ablstr;
                boolean exclude_ability = false;
                ablstr = GetSpecialAbilityFinal(_special, amstotal);
                // if aerospace, remove IF, cannon ART and AMS
                if (aerospace_unit){
                    // This is a substring check, so any special whose text contains "IF" is
                    // dropped for aerospace units.
                    if (_special.contains("IF")){
                        exclude_ability = true;
                        AddLog(_special + " removed, Aerospace units don't receive this special.");
                    }
                    if (_special.contains("ART-TC")||_special.contains("ART-SC")||_special.contains("ART-LTC")){
                        exclude_ability = true;
                        AddLog(_special + " removed, Aerospace units don't receive ART specials for cannons.");
                    }
                    // AF and CF keep AMS; other aerospace units lose it.
                    if (_special.contains("AMS") && !unitcode.equals("AF") && !unitcode.equals("CF")){
                        exclude_ability = true;
                        AddLog(_special + " removed, Aerospace units don't receive this special.");
                    }
                }

                // An empty result from GetSpecialAbilityFinal drops the special.
                if (ablstr.length() > 0 && !exclude_ability) {
                    tempspecial_ability.add(ablstr);
                }
            }
        }
        // From here on, specials go into the resolved list, so the HT and RCN entries below skip
        // GetSpecialAbilityFinal and the aerospace exclusions.
        special_ability = tempspecial_ability;

        // add HT for flame-based infantry weapons
        if ( unitcode.equals("CI") && notes.toLowerCase().contains("flame")){
            String dmgstring = damage_s;
            // Flame HT damage is capped at 2. At 2 or less, the damage_s text is used unchanged.
            if (numdmg_s > 2) {
                dmgstring = "2";
            }
            special_ability.add("HT " + dmgstring + "/0/0");
            AddLog("Adding HT special for flame-based infantry weapons");
        }

        // RCN for units with any recon type special
        if (!special_ability.contains("RCN") && !Collections.disjoint(special_ability, Arrays.asList(RECON_TYPES))){
            // Any recon type adds RCN once, after resolution.
            special_ability.add("RCN");
        }

        // Remove duplicates from special list
        HashSet<String> set = new HashSet<>(special_ability);
        special_ability.clear();
        special_ability.addAll(set);
        Collections.sort(special_ability);

        spec_ability_str = new ArrayList<>();
        spec_ability_num = new ArrayList<>();

        // Output specials
        for (String spc : special_ability) {
            // Find where the numeric part of the special begins
            int start_num = 0;
            boolean found_num = false;
            while (start_num < spc.length() && !found_num) {
                if (Character.isDigit(spc.charAt(start_num)) || spc.charAt(start_num) == ' ') {
                    // Specials starting with "C3" never get a numeric part, so "C3I" stays whole
                    // with a blank value. Otherwise the split is at the first digit or space:
                    // "CT3" gives "CT" and "3", and "HT 2/0/0" gives "HT" and "2/0/0".
                    if  (!(spc.charAt(0)=='C' && spc.charAt(1)=='3')  ) {// special case of C3 Related items)
                        found_num = true;
                    }
                }
                if (!found_num) {
                    start_num++;
                }
            }
            if (!found_num) {
                start_num = -1;
            }

            // Split into the name and the numeric part; without a numeric part the value stays blank
            String ability_str = spc;
            String damage_value = "";
            if (start_num > -1) {
                ability_str = spc.substring(0, start_num).trim();
                damage_value = spc.substring(start_num).trim();
            }
            spec_ability_str.add(ability_str);
            spec_ability_num.add(damage_value);

            // ignore min damage for the IF and REAR specials
            spc = " " + damage_value + "/";
            // Asterisks are stripped unless the minimum damage preference is set. IF and REAR keep
            // theirs either way.
            if (!mfc.get_Preference("pref_mindamagespecials")  && !Arrays.asList(MINDAMGE_SPECIALS).contains(ability_str)) {
                spc = spc.replace("*","");
            }
            spc = spc.replace("/0/", "/-/");
            // String.replace does not revisit overlapping matches, so a second pass is needed: "
            // 2/0/0/" becomes " 2/-/0/" after the first pass and " 2/-/-/" after this one.
            spc = spc.replace("/0/", "/-/");
            // A zero in the first segment follows the leading space, so " 0/2/" becomes " -/2/".
            spc = spc.replace(" 0/", " -/");
            spc = spc.substring(0,spc.length()-1).trim();

            // Output
            specials = specials + ", " + ability_str + spc;
            AddLog(ability_str + " " + damage_value);
        }

        if (specials.length() > 0) {
            // Drops the leading ", ". With no specials the string stays empty.
            specials = specials.substring(2);
        }

    }
}
