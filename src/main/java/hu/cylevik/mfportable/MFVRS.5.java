package hu.cylevik.mfportable;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the battle state, the live unit list and a per-unit snapshot (vrs_mechs_stored, taken by
 * CreateStandardLog) together with the phase it was taken in.
 */
public class MFVRS extends AppCompatActivity {
    VRS_Battle vrs_battle;
    List<VRS_Mech> vrs_mechs;

    VRSRosterFragment vrsroster;
    List<VRS_Mech> vrs_mechs_stored = null;
    int stored_phase = 0;

    boolean battletimer = false;
    boolean logtime = false;
    boolean extendedheatscale = false;

    BroadcastReceiver _broadcastReceiver;
    /** Battle process related functions */
    public void StartTimer(){
        // StopTimer does nothing unless this flag is set.
        battletimer = true;
        long ts_now = System.currentTimeMillis();
        // Elapsed time is counted from this moment, so the first tick adds only the time since the
        // start.
        vrs_battle.setTimerlastupdated(ts_now);
        AppendBattlelog("Battle timer started",-1,0);
        ImageView iv = (ImageView) vrsroster.myrootview.findViewById(R.id.vrs_roundtime_button);
        iv.setImageResource(R.drawable.btn_pause);

        // Each tick adds the time since the last stored timestamp, then moves that timestamp
        // forward so no interval is counted twice.
        _broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.compareTo(Intent.ACTION_TIME_TICK)==0) {
                    long ts_now = System.currentTimeMillis();
                    //Safeguard: reset the stored timestamp when it is above the threshold
                    if (vrs_battle.getTimerlastupdated()>10000000L)
                        vrs_battle.setTimerlastupdated(ts_now);
                    //Calculate the time passed
                    long ts_passed = ts_now - vrs_battle.getTimerlastupdated();
                    vrs_battle.setTimepassed(vrs_battle.getTimepassed() + ts_passed);
                    vrs_battle.setTimerlastupdated(ts_now);
                    //Convert to hh:mm format
                    long millis = vrs_battle.getTimepassed()/1000;
                    // The value is in seconds at this point. Example: 5,400,000 ms gives 5400 s,
                    // 90 minutes, 1 hour and 30 minutes, shown as "01:30".
                    long minutes = (millis / 60 ) ;
                    long hours = minutes / 60;
                    minutes = minutes - hours*60;
                    millis = millis % 60;
                    //Update timer on UI
                    String DateToStr = String.format("%02d:%02d",hours,minutes);
                    vrsroster.battletime.setText(DateToStr);
                }
            }
        };
        // ACTION_TIME_TICK arrives about once a minute and only reaches receivers registered in
        // code, so the display changes in whole minutes. StopTimer unregisters it.
        registerReceiver(_broadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        MFCommon.NotifyUser("Timer Start",this);
    }

    public void StopTimer(){
        //Only a running timer can be stopped
        if (battletimer) {
            battletimer = false;
            long ts_now = System.currentTimeMillis();
            // Adds the part of a minute since the last tick, so pausing between ticks loses no
            // time.
            vrs_battle.setTimepassed(vrs_battle.getTimepassed()+(ts_now-vrs_battle.getTimerlastupdated()));
            vrs_battle.setTimerlastupdated(ts_now);

            ImageView iv = (ImageView) vrsroster.myrootview.findViewById(R.id.vrs_roundtime_button);
            iv.setImageResource(R.drawable.btn_play);

            if (_broadcastReceiver!=null)
                unregisterReceiver(_broadcastReceiver);

            AppendBattlelog("Battle timer suspended",-1,0);
            MFCommon.NotifyUser("Timer Stop",this);
        }
    }

    /**
     * Builds one log report per unit, in GetUnitOrder order. When saveunit is set, it also
     * snapshots each unit into vrs_mechs_stored. vrs_mechs_stored must already be non-null and
     * hold an index for every unit id, because set() replaces an entry and does not add one.
     */
    public void CreateStandardLog(int phase, int round, boolean logwrite, boolean saveunit){
        // The battle time is written only when logtime is false. Otherwise an empty string is
        // passed.
        String time = (!logtime)?CurrentBattleTime():"";
        String rem_log = "";
        for (OrderList ol:GetUnitOrder()) {
            // ol.id is the index into vrs_mechs and vrs_mechs_stored and is also the unit number
            // matched in log entries. ol.ordernr is not used here.
            VRS_Mech vrs_mech = vrs_mechs.get(ol.id);
            int ordernr = ol.id;
            int mech_status = vrs_mech.getMechStatus();
            if (logwrite) {
                String report = "";
                switch (phase) {
                    case 0:
                        //Events of this phase
                        String wpns = "";
                        for (LogEntry le : vrs_battle.log) {
                            if (le.round == vrs_battle.getRounds() && le.unit == ordernr && le.phase == 0)
                                wpns += "<br/>" + le.entry;
                        }
                        if (wpns.length()>0) {
                            report += "Event during round " + vrs_battle.getRounds() + "'s " + VRSCommon.GetPhase(phase).toLowerCase() + ":";
                            report += wpns;
                        }
                        break;

                    case 1:
                        //Movement phase
                        if (mech_status<=1) {
                            String facing = "";
                            //Movement
                            report += (vrs_mech.initiative>0)?"Initiative: "+vrs_mech.getInitiativeStr()+"<br/>":"";
                            report += VRSCommon.MOVEMODE[vrs_mech.movement_type];
                            // Movement type 0 reads as standing "in" a hex. Any other type reads
                            // as moving "to" it.
                            report += (vrs_mech.movement_type>0)?" to ":" in ";

                            String map = "Not Set";
                            int x=0, y=0;
                            // The position is three two-digit fields: map index, x, y. Example:
                            // "010203" gives map 1, x 02, y 03. If the string is too short or the
                            // map part is not a number, the map is "Not Set" and both coordinates
                            // print as 00. If x does not parse, y is not parsed and stays 0.
                            try {
                                int m = Integer.parseInt(vrs_mech.getPosition_on_map().substring(0, 2));
                                String temp = vrs_mech.getPosition_on_map().substring(2, 4);
                                String temp2 = vrs_mech.getPosition_on_map().substring(4, 6);
                                map = vrs_battle.getVrs_battle_maps().get(m).mapsheet_name;
                                try {
                                    x = Integer.parseInt(temp);
                                    try {
                                        y = Integer.parseInt(temp2);
                                    } catch (Exception e) { }
                                } catch (Exception e) { }
                            } catch (Exception e) { map = "Not Set";}
                            facing = map + "/" + String.format("%02d",x) + String.format("%02d",y);
                            report += facing+ " facing:" + VRSCommon.FACING[vrs_mech.facing_to];
                            report += (vrs_mech.movement_type>0)?", moved "+vrs_mech.walked_hexes+" hexes":"";
                            report += ".";
                            report += (vrs_mech.masc_active)?" MASC is ON ("+vrs_mech.masc_on+". round).":"";
                            report += (vrs_mech.supercharger_active)?" Supercharger is ON ("+vrs_mech.supercharger_on+". round).":"";
                        }

                        //Now log weapons fired
                        int i = 0;
                        wpns = "";
                        // i counts every weapon, fired or not, so "#n" is the 1-based position in
                        // vrs_mechs_weapons. GetVRSWeaponNrFromLog relies on this numbering.
                        for (VRS_Mech_Weapon vrsw : vrs_mech.vrs_mechs_weapons) {
                            if (vrsw.weapon_fired > 0) {
                                wpns += "<br/>Fired weapon #" + (i + 1) + " (" + vrsw.getWpn().get_wpn_hmpname() + "," + vrs_mech.mech.mech_weapons.get(vrsw.mechs_weapons_i)._weaponloc + ")" + ((vrsw.weapon_hit) ? " Target hit" : "");
                            }
                            i++;
                        }
                        report += (wpns.length() > 0) ? "<br/><i>Fired Weapons</i>" + wpns : "";
                        //If there are events
                        wpns = "";
                        for (LogEntry le : vrs_battle.log) {
                            if (le.round == vrs_battle.getRounds() && le.unit == ordernr && le.phase == 1) {
                                if (Arrays.asList(VRSCommon.MOVEMENT_PHASE_EVENTS).contains(le.eventtype))
                                    wpns += "<br/>" + le.entry;
                            }
                        }
                        if (wpns.length() > 0) {
                            report += "<br/><i>Events during round " + vrs_battle.getRounds() + "'s " + VRSCommon.GetPhase(phase).toLowerCase() + "</i>:";
                            report += wpns;
                        }
                        report += getStatusLog(vrs_mech, ordernr, true, true, true, true, false);
                        break;

                    case 2:
                        //Info on fire declaration
                        wpns = "";
                        i = 0;
                        for (VRS_Mech_Weapon vrsw : vrs_mech.vrs_mechs_weapons) {
                            if (vrsw.weapon_fired>0)
                                wpns+="<br/>Decleared Weapon #"+(i+1)+" ("+vrsw.getWpn().get_wpn_hmpname()+","+vrs_mech.mech.mech_weapons.get(vrsw.mechs_weapons_i)._weaponloc+") to fire";
                            i++;
                        }
                        report += (wpns.length()>0)?"<br/><i>Weapon Fire Declarations</i>"+wpns:"";
                        //If there are events
                        wpns = "";
                        for (LogEntry le : vrs_battle.log) {
                            // Only event types 3 and up are listed in this phase. The same rule
                            // applies in phases 5 and 6.
                            if (le.round == vrs_battle.getRounds() && le.unit == ordernr && le.phase == 2 && le.eventtype>=3) {
                                if (Arrays.asList(VRSCommon.TARGETING_PHASE_EVENTS).contains(le.eventtype))
                                    wpns += "<br/>" + le.entry;
                            }
                        }
                        if (wpns.length()>0) {
                            report += "Event during round " + vrs_battle.getRounds() + "'s " + VRSCommon.GetPhase(phase).toLowerCase() + ":";
                            report += wpns;
                        }
                        break;

                    case 3:
                        //If there are events
                        wpns = "";
                        for (LogEntry le : vrs_battle.log) {
                            if (le.round == vrs_battle.getRounds() && le.unit == ordernr && le.phase == 3) {
                                if (Arrays.asList(VRSCommon.WEAPON_PHASE_EVENTS).contains(le.eventtype))
                                    wpns += "<br/>" + le.entry;
                            }
                        }
                        //Info on fired weapons
                        String wpn = "";
                        i = 0;
                        for (VRS_Mech_Weapon vrsw : vrs_mech.vrs_mechs_weapons) {
                            if (vrsw.weapon_fired>0)
                                wpn+="<br/>Fired weapon #"+(i+1)+" ("+vrsw.getWpn().get_wpn_hmpname()+","+vrs_mech.mech.mech_weapons.get(vrsw.mechs_weapons_i)._weaponloc+")"+((vrsw.weapon_hit)?" Target hit":"");
                            i++;
                        }
                        wpn = (wpn.length()>0)?"<br/><i>Fired Weapons</i>"+wpn:"";
                        //Put together
                        wpn += (wpns.length()>0)?"<br/><i>Events during round " + vrs_battle.getRounds() + "'s " + VRSCommon.GetPhase(phase).toLowerCase() + "</i>:" + wpns:"";
                        wpn += getStatusLog(vrs_mech, ordernr, true, true, false, true, false);
                        report+=wpn;

                        break;

                    case 4:
                        wpns = "";
                        //Physical weapons used this round
                        i = 0;
                        for (VRS_Mech_Weapon vrsw : vrs_mech.vrs_mechs_weapons) {
                            if (vrsw.weapon_fired>0 && vrsw.isPhysical()) {
                                wpns += "<br/>Attack with Physical Weapon #" + (i + 1) + " (" + vrsw.getWpn().get_wpn_hmpname() + "," + vrs_mech.mech.mech_weapons.get(vrsw.mechs_weapons_i)._weaponloc + ")" + ((vrsw.weapon_hit) ? " Target hit" : "");
                                if (vrsw.isWeapon_hit())
                                    wpns += " - TARGET HIT";
                            }
                            i++;
                        }
                        if (wpns.length()>0)
                            wpns = "<br/><i>Used Physical Weapons</i>"+wpns;
                        //Physical attack types used
                        wpn = "";
                        // The output follows attack-type index order, not slot order. A physmode
                        // value outside the PHYSICAL_ATTACK_TYPES range adds nothing. If both
                        // slots hold the same type, it is listed twice.
                        for (i = 0; i<VRSCommon.PHYSICAL_ATTACK_TYPES.length; i++){
                            if (vrs_mech.physmode[0]==i)
                                wpn+="<br/>Attacked with "+VRSCommon.PHYSICAL_ATTACK_TYPES[vrs_mech.physmode[0]];
                            if (vrs_mech.physmode[1]==i)
                                wpn+="<br/>Attacked with "+VRSCommon.PHYSICAL_ATTACK_TYPES[vrs_mech.physmode[1]];
                        }
                        wpn = (wpn.length()>0)?"<br/><i>Physical Attacks:</i>"+wpn:"";
                        //Put it together
                        wpn = wpns + wpn;
                        wpns = "";
                        //If there are events
                        for (LogEntry le : vrs_battle.log) {
                            if (le.round == vrs_battle.getRounds() && le.unit == ordernr && le.phase == 4){
                                if (Arrays.asList(VRSCommon.PHYSICAL_PHASE_EVENTS).contains(le.eventtype))
                                    wpns += "<br/>"+le.entry;
                            }
                        }
                        wpn += (wpns.length()>0)? "<br/><i>Events during round " + vrs_battle.getRounds() + "'s " + VRSCommon.GetPhase(phase).toLowerCase() + "</i>:"+wpns:"";
                        wpn += getStatusLog(vrs_mech, ordernr, true, true, true, false, false);
                        report+=wpn;
                        break;

                    case 5:
                        //Add heat sink info
                        String hstext = vrs_mech.mech.get_heatsink_type();
                        // Drops anything from "[" onward in the heat sink type name.
                        if (hstext.indexOf("[")>-1)
                            hstext = hstext.substring(0,hstext.indexOf("[")).trim();
                        // Double and laser sinks also show twice the count. Example: 10 double
                        // sinks give "10[20] Double ...".
                        hstext = "<br/>Heat Sinks: "+vrs_mech.getC_heatsinks()+((hstext.contains("Double") || hstext.contains("Laser"))?"["+vrs_mech.getC_heatsinks()*2+"]":"")+" "+hstext;
                        hstext += vrs_mech.CalculateGeneratedHeat();
                        wpns = "";
                        for (LogEntry le : vrs_battle.log) {
                            if (le.round == vrs_battle.getRounds() && le.unit == ordernr && le.phase == 5 && le.eventtype>=3){
                                if (Arrays.asList(VRSCommon.HEAT_PHASE_EVENTS).contains(le.eventtype))
                                    wpns += "<br/>"+le.entry;
                            }
                        }
                        hstext += "( heat level: "+Integer.toString(vrs_mech.getSuggestedHeatLevel(vrs_battle.getBattlemode(),extendedheatscale))+" )";
                        hstext += "<br/>Heat level set to "+Integer.toString(vrs_mech.getHeatlevel());
                        hstext += (wpns.length()>0)? "<br/><i>Events during round " + vrs_battle.getRounds() + "'s " + VRSCommon.GetPhase(phase).toLowerCase() + "</i>:" + wpns:"";
                        hstext += getStatusLog(vrs_mech, ordernr, true, true, true, true, false);
                        report+=hstext;
                        break;

                    case 6:
                        wpns = "";
                        for (LogEntry le : vrs_battle.log) {
                            if (le.round == vrs_battle.getRounds() && le.unit == ordernr && le.phase == 6 && le.eventtype>=3){
                                wpns += "<br/>"+le.entry;
                            }
                        }
                        wpns = (wpns.length()>0)?"<br/><i>Events during round " + vrs_battle.getRounds() + "'s " + VRSCommon.GetPhase(phase).toLowerCase() + "</i>:" + wpns:"";
                        wpns +=getStatusLog(vrs_mech, ordernr, true, true, true, true, true);
                        report+=wpns;
                        break;

                    case 100:
                        //Unit status report
                        String stats = "<br/>Status: ";
                        String mstatus = "";
                        // Status values other than 0 to 5 leave the status text empty.
                        switch (mech_status) {
                            case 1:
                                mstatus = "Active";
                                break;
                            case 2:
                                mstatus = "Destroyed by engine hits";
                                break;
                            case 3:
                                mstatus = "Pilot killed by hits";
                                break;
                            case 4:
                                mstatus = "Head blow off, pilot killed";
                                break;
                            case 5:
                                mstatus = "Totally destroyed (CT internal 0)";
                                break;
                            case 0:
                                mstatus = "Shutdown, working condition";
                                break;
                        }
                        stats += mstatus + getStatusLog(vrs_mech, ordernr, true, true, true, true, true);
                        report+=stats;
                        break;

                    default: break;
                }
                //Also include remarks added during this phase, each with its own header
                for (LogEntry le : vrs_mech.remarklist) {
                    // Remarks are filtered by the round and phase arguments. The event lists above
                    // use vrs_battle.getRounds() instead.
                    rem_log = (le.round==round && le.phase==phase)?"<br/>" + le.entry:"";
                    report += (rem_log.length()>0)?"<br/><u>Remarks during this phase</u>"+rem_log:"";
                }
                // Called for every unit, even when its report is empty.
                vrs_battle.AppendStandardBattlelog(report,ordernr,time,phase,round);
            }
            //Before exiting, save current status array of units
            if (saveunit) {
                VRS_Mech vrs_mech_clone = CloneVRSMech(ordernr,vrs_mech);
                vrs_mechs_stored.set(ordernr,vrs_mech_clone);
            }
        }
        if (saveunit) {
            // Records the battle mode at snapshot time, not the phase argument.
            stored_phase = vrs_battle.getBattlemode();
        }
    }

    /**
     * Returns the 0-based weapon index from an entry such as "... #3/ ...", which gives 2. Returns
     * -1 when there is no "#" or the text between "#" and "/" is not a number. An entry that has
     * "#" needs a "/" after it, because the substring call sits outside the try.
     */
    public int GetVRSWeaponNrFromLog(LogEntry le){
        int vrsweaponnr = -1;
        int startpos = le.entry.indexOf("#");
        if (startpos>-1) {
            int endpos = le.entry.indexOf("/", startpos);
            //Number between '#' and '/'
            String weaponstr = le.entry.substring(startpos + 1, endpos);
            try {
                vrsweaponnr = Integer.parseInt(weaponstr.trim())-1;
            } catch (Exception e) {}
        }
        return vrsweaponnr;
    }

    /**
     * Pairs a unit's index in vrs_mechs (id) with its place in the turn order (ordernr).
     */
    public static class OrderList {
        final int id;
        final int ordernr;

        public OrderList(int vrs_mech_id, int unit_order) {
            this.id = vrs_mech_id;
            this.ordernr = unit_order;
        }
    }
}
