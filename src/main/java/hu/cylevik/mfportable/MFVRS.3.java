package hu.cylevik.mfportable;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that runs one battle: it moves the battle through its phases, records logs, saves units
 * and battle to the database and keeps per-unit undo and redo lists.
 */
public class MFVRS extends AppCompatActivity {

    public DatabaseHandler db;
    /**
     * AddFirstUndo seeds nothing while this is 0 or less.
     */
    public static int UNDO_SIZE=1;
    MFCommon mfc;
    VRS_Battle vrs_battle;
    List<VRS_Mech> vrs_mechs;

    String rawstr="";
    int logmode=0;
    boolean logging=true;

    /**
     * When false, AppendBattlelog stamps each entry with CurrentBattleTime(); when true, entries
     * get an empty timestamp.
     */
    boolean logtime=false;

    /**
     * Only raised from 0 to 1 in NextPhase, so the preference is written at most once per activity
     * instance.
     */
    int phasehintscount=0;

    /**
     * Matched as lower-case substrings by IsCriticalEquipment.
     */
    static final String[] NONCRITICALEQUIPMENTS={"case","triple strength","modular"};

    List<Integer> ENERGY_WPN=null;
    List<Integer> BALLISTIC_WPN=null;
    List<Integer> MISSILE_WPN=null;
    List<Integer> MISSILE_WPN_ALL=null;
    List<Integer> MELEE_WPN=null;
    List<Integer> ALL_WPN=null;
    List<Mechtech_ammo> ALL_AMMO=null;

    /**
     * Advances battlemode 1 to 6 and wraps 6 back to 1 with a new round. Any other mode, such as
     * 100 after EndBattle, changes no phase but still clears undo and redo and saves.
     */
    public boolean NextPhase() {
        // Every unit's critical state is saved and its changed flag cleared before the phase
        // changes, including when the mode is outside 1 to 6.
        for (int i=0;i<vrs_mechs.size();i++) {
            vrs_mechs.get(i).SaveC_Critical();
            vrs_mechs.get(i).setChangedinthisphase(false);
        }
        switch (vrs_battle.getBattlemode()) {
            case 1://move to targeting
                CreateStandardLog(1, vrs_battle.getRounds(),true,true);
                vrs_battle.setBattlemode(2);
                for (int i=0;i<vrs_mechs.size();i++) {
                    vrs_mechs.get(i).NextPhase(2);
                }
                vrs_battle.setBattle_last_access(System.currentTimeMillis());
                AppendBattlelog("Round "+vrs_battle.getRounds()+" targeting phase started",-1,3);
                break;

            case 2: //move to weapon
                CreateStandardLog(2, vrs_battle.getRounds(),true,true);
                vrs_battle.setBattlemode(3);
                for (int i=0;i<vrs_mechs.size();i++) {
                    vrs_mechs.get(i).NextPhase(3);
                }
                vrs_battle.setBattle_last_access(System.currentTimeMillis());
                AppendBattlelog("Round "+vrs_battle.getRounds()+" weapon phase started",-1,3);
                break;


            case 3: //move to physical
                // The weapon phase is logged twice: once before the units enter phase 4 and once
                // after, with the two flags swapped. Every other phase makes one call with both
                // flags true.
                CreateStandardLog(3, vrs_battle.getRounds(),false,true);
                vrs_battle.setBattlemode(4);
                for (int i=0;i<vrs_mechs.size();i++) {
                    vrs_mechs.get(i).NextPhase(4);
                }
                CreateStandardLog(3, vrs_battle.getRounds(),true,false);
                vrs_battle.setBattle_last_access(System.currentTimeMillis());
                AppendBattlelog("Round "+vrs_battle.getRounds()+" physical attack phase started",-1,3);
                break;


            case 4: //move to heat
                CreateStandardLog(4, vrs_battle.getRounds(),true,true);
                vrs_battle.setBattlemode(5);
                AppendBattlelog("Round "+vrs_battle.getRounds()+" heat phase started",-1,3);
                for (int i=0;i<vrs_mechs.size();i++) {
                    vrs_mechs.get(i).NextPhase(5);
                    // The heat level is copied only after the unit has entered phase 5 and before
                    // its heat calculation is logged. The log uses the list position i, shown as
                    // i+1.
                    vrs_mechs.get(i).setStoredheatlevel(vrs_mechs.get(i).getHeatlevel());
                    AppendBattlelog("UNIT #"+ Integer.toString(i+1)+": Heat Calculation"+vrs_mechs.get(i).CalculateGeneratedHeat(),i,4);
                }
                vrs_battle.setBattle_last_access(System.currentTimeMillis());
                break;

            case 5: //move to end
                CreateStandardLog(5, vrs_battle.getRounds(),true,true);
                vrs_battle.setBattlemode(6);
                for (int i=0;i<vrs_mechs.size();i++) {
                    vrs_mechs.get(i).NextPhase(6);
                }
                vrs_battle.setBattle_last_access(System.currentTimeMillis());
                AppendBattlelog("Round "+vrs_battle.getRounds()+" end phase started",-1,3);
                break;

            case 6: //next round, back to movement
                CreateStandardLog(6, vrs_battle.getRounds(),true,true);

                for (int i=0;i<vrs_mechs.size();i++) {
                    // Units change round before the battle's round counter is raised, so the
                    // "movement phase started" entry carries the new round number.
                    vrs_mechs.get(i).NextRound();
                }
                vrs_battle.setBattlemode(1);
                vrs_battle.NextRound();
                vrs_battle.setBattle_last_access(System.currentTimeMillis());
                AppendBattlelog("Round "+vrs_battle.getRounds()+" movement phase started",-1,3);
                if (phasehintscount<1) {
                    phasehintscount=phasehintscount+1;
                    MFCommon.set_PreferenceString("pref_showphasehints_count",Integer.toString(phasehintscount),MFVRS.this);
                }
                break;
        }

        // Undo and redo never carry across a phase change. Both lists must already exist here.
        for (int i=0;i<vrsmech_undo.size();i++) {
            vrsmech_undo.get(i).clear();
        }
        for (int i=0;i<vrsmech_redo.size();i++) {
            vrsmech_redo.get(i).clear();
        }
        vrs_battle.setTimestamp();
        // The battle is saved first. Units are saved under its id.
        db.SaveVRS_Battle(vrs_battle,false);
        db.SaveVRS_Mechs(vrs_mechs,1,vrs_battle.getId());
        return true;
    }

    /**
     * Sends the battle back to movement without changing the round number or the ended time, and
     * without clearing undo or redo.
     */
    public boolean ReopenBattle() {
        vrs_battle.setBattlemode(1);
        vrs_battle.setBattle_last_access(System.currentTimeMillis());
        AppendBattlelog("Battle reopened, round "+vrs_battle.getRounds()+" restarted",-1,0);
        db.SaveVRS_Battle(vrs_battle,false);
        db.SaveVRS_Mechs(vrs_mechs,1,vrs_battle.getId());
        return true;
    }

    public boolean EndBattle() {
        for (int i=0;i<vrs_mechs.size();i++) {
            vrs_mechs.get(i).SaveC_Critical();
            vrs_mechs.get(i).setChangedinthisphase(false);
        }

        // Logs the phase that was active before the mode becomes 100.
        CreateStandardLog(vrs_battle.getBattlemode(), vrs_battle.getRounds(),true,true);

        // 100 lies outside the phase range 1 to 6, so NextPhase changes nothing and the standard
        // log shows a grey header with no phase name.
        vrs_battle.setBattlemode(100);
        vrs_battle.setBattle_last_access(System.currentTimeMillis());
        vrs_battle.setBattle_ended(System.currentTimeMillis());
        StopTimer();
        AppendBattlelog("Battle ended in round "+vrs_battle.getRounds(),-1,0);
        MFCommon.NotifyUser("Battle Ended",MFVRS.this);

        //side effect: create battle log
        CreateStandardLog(100, vrs_battle.getRounds(),true,false);

        db.SaveVRS_Battle(vrs_battle,false);
        db.SaveVRS_Mechs(vrs_mechs,1,vrs_battle.getId());
        return true;
    }

    /**
     * Shows the log for one unit, or for all units when m_id is -1. logmode is kept between
     * openings, and rawstr always holds the HTML on display, so the save and copy buttons export
     * what is shown.
     */
    public void ExportBattlelog(final int m_id) {
        // Showing a dialog on a finishing activity is avoided.
        if (!isFinishing()) {
            final AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder();
            LayoutInflater inflater = LayoutInflater.from(dialogBuilder.getContext());
            final View dialoglayout = inflater.inflate(R.layout.vrs_battlelog, null);
            switch (logmode) {
                case 0: //normal
                    rawstr = GetStandardBattleLog(m_id);
                    ((TextView)dialoglayout.findViewById(R.id.vrs_battlelog_select_normal)).setBackgroundColor(0xffccffcc);
                    ((TextView)dialoglayout.findViewById(R.id.vrs_battlelog_select_detailed)).setBackgroundColor(0xffcccccc);
                    break;
                case 1: //detailed
                    rawstr = GetBattleLog(m_id);
                    ((TextView)dialoglayout.findViewById(R.id.vrs_battlelog_select_normal)).setBackgroundColor(0xffcccccc);
                    ((TextView)dialoglayout.findViewById(R.id.vrs_battlelog_select_detailed)).setBackgroundColor(0xffccffcc);
                    break;
            }
            mfc.setWebField((WebView) dialoglayout.findViewById(R.id.output), rawstr, "utf-8");
            // With logging off, the selector is hidden and no text export is offered, so the view
            // stays in whatever logmode was last chosen.
            if (logging) {
                dialoglayout.findViewById(R.id.vrs_battlelog_selector).setVisibility(View.VISIBLE);
                dialoglayout.findViewById(R.id.vrs_battlelog_select_normal).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rawstr = GetStandardBattleLog(m_id);
                        mfc.setWebField((WebView) dialoglayout.findViewById(R.id.output), rawstr, "utf-8");
                        ((TextView)dialoglayout.findViewById(R.id.vrs_battlelog_select_normal)).setBackgroundColor(0xffccffcc);
                        ((TextView)dialoglayout.findViewById(R.id.vrs_battlelog_select_detailed)).setBackgroundColor(0xffcccccc);
                        logmode=0;
                    }
                });
                dialoglayout.findViewById(R.id.vrs_battlelog_select_detailed).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rawstr = GetBattleLog(m_id);
                        mfc.setWebField((WebView) dialoglayout.findViewById(R.id.output), rawstr, "utf-8");
                        ((TextView)dialoglayout.findViewById(R.id.vrs_battlelog_select_normal)).setBackgroundColor(0xffcccccc);
                        ((TextView)dialoglayout.findViewById(R.id.vrs_battlelog_select_detailed)).setBackgroundColor(0xffccffcc);
                        logmode=1;
                    }
                });
            } else {
                dialoglayout.findViewById(R.id.vrs_battlelog_selector).setVisibility(View.GONE);
            }
            dialogBuilder.setView(dialoglayout);
            dialogBuilder.setTitle("Battle Log");
            dialogBuilder.setNeutralButton("Save to HTML", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    String applier="";
                    switch (logmode) {
                        case 0:
                            applier="standard_";
                            break;
                        case 1:
                            applier="detailed_";
                            break;
                    }
                    // The start string becomes part of the file name, with every character outside
                    // letters, digits, '.' and '-' turned into '_'. For example, "12:30 start"
                    // becomes "12_30_start".
                    mfc.WriteOutputFile("battle_log_"+applier+vrs_battle.getBattle_Started_String().replaceAll("[^a-zA-Z0-9.-]","_"),rawstr,"html",10);
                    dialog.dismiss();
                }
            });
            if (logging) {
                dialogBuilder.setNegativeButton("Save to Text", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String header = "Battle Log\nBattle Started;" + vrs_battle.getBattle_Started_String();
                        // "-" is the value for a battle that has not ended.
                        if (!vrs_battle.getBattle_Ended_String().equals("-")) {
                            header = header + ";Battle Ended;" + vrs_battle.getBattle_Ended_String();

                        }
                        switch (logmode) {
                            case 0:
                                // Only the detailed log can be written as CSV.
                                MFCommon.NotifyUser("Standard logs can be exported only in HTML",MFVRS.this);
                                break;
                            case 1:
                                String csv = MFCommon.CreateCSVFromLogEntries(vrs_battle.log);
                                mfc.WriteOutputFile("battle_log_detailed_" + vrs_battle.getBattle_Started_String().replaceAll("[^a-zA-Z0-9.-]", "_"), csv, "csv", 10);
                                dialog.dismiss();
                                break;
                        }
                    }
                });
            }
            dialogBuilder.setPositiveButton("Copy to Clipboard", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clipboard gets plain text with the HTML removed.
                    ClipData clip = ClipData.newPlainText("battle_log_"+vrs_battle.getBattle_Started_String().replaceAll("[^a-zA-Z0-9.-]","_"), MFCommon.CleanHTML(rawstr));
                    clipboard.setPrimaryClip(clip);
                }
            });
            dialogBuilder.show();
        }
    }

    /**
     * Builds the detailed HTML log. A target_num of -1 lists every entry; otherwise only that
     * unit's entries and entries with unit -1 are listed. Entry unit values index vrs_mechs, and
     * the shown number is ordernr+1.
     */
    public String GetBattleLog(int target_num) {
        String tempbuilder = "<!DOCTYPE html><html dir=\"ltr\" lang=\"en\"><head><meta charset=\"utf-8\" /><title>Batte Log</title><style>h1 { font-size:150%;} p { font-size:80%;} td {font-size:60%;}</style></head>";
        tempbuilder=tempbuilder+"<body>";

        tempbuilder=tempbuilder+"<h1>Detailed Battle Log</h1>";
        tempbuilder=tempbuilder+"<b>Battle Started:</b> "+vrs_battle.getBattle_Started_String()+"";
        if (!vrs_battle.getBattle_Ended_String().equals("-")) {
            tempbuilder=tempbuilder+"<b>Battle Ended:</b> "+vrs_battle.getBattle_Ended_String();
        }
        if (target_num>-1) {
            tempbuilder=tempbuilder+"<h2>UNIT "+Integer.toString(target_num+1)+" / "+vrs_mechs.get(target_num).getMech().get_name()+" "+vrs_mechs.get(target_num).getMech().get_varnt()+"</h2>";
        }
        tempbuilder=tempbuilder+"<hr/>";

        tempbuilder=tempbuilder+"<table>";
        tempbuilder=tempbuilder+"<tr><td><b>Time</b></td><td><b>Round</b></td><td><b>Phase</b></td><td><b>Unit</b></td><td><b>Type</b></td><td><b>Entry</b></td></tr>";
        for (int i=0;i<vrs_battle.log.size();i++) {
            //if target_num>-1, then only entries of that unit or of no unit
            if ((target_num<=-1) || (vrs_battle.log.get(i).unit==target_num) || (vrs_battle.log.get(i).unit==-1)) {
                tempbuilder=tempbuilder+"<tr>";
                tempbuilder=tempbuilder+"<td style=\"vertical-align:top\"><i>"+vrs_battle.log.get(i).datum+"</i></td>";
                tempbuilder=tempbuilder+"<td style=\"vertical-align:top\">"+vrs_battle.log.get(i).round+"</td>";
                if (vrs_battle.log.get(i).phase<= VRSCommon.PHASES.length) {
                    tempbuilder=tempbuilder+"<td style=\"vertical-align:top\">"+ VRSCommon.GetPhase(vrs_battle.log.get(i).phase)+"</td>";
                } else {
                    tempbuilder=tempbuilder+"<td style=\"vertical-align:top\"></td>";
                }
                if (vrs_battle.log.get(i).unit>-1) {
                    tempbuilder=tempbuilder+"<td style=\"vertical-align:top\">Unit "+Integer.toString(vrs_mechs.get(vrs_battle.log.get(i).unit).ordernr+1)+" / "+vrs_mechs.get(vrs_battle.log.get(i).unit).getMech().get_name()+" "+vrs_mechs.get(vrs_battle.log.get(i).unit).getMech().get_varnt()+"</td>";
                } else {
                    tempbuilder=tempbuilder+"<td></td>";
                }
                if (vrs_battle.log.get(i).eventtype<=VRSCommon.EVENTTYPES.length) {
                    tempbuilder=tempbuilder+"<td style=\"vertical-align:top\">"+ VRSCommon.EVENTTYPES[vrs_battle.log.get(i).eventtype]+"</td>";
                } else {
                    tempbuilder=tempbuilder+"<td></td>";
                }
                tempbuilder=tempbuilder+"<td style=\"vertical-align:top\">"+vrs_battle.log.get(i).entry+"</td>";
                tempbuilder=tempbuilder+"</tr>";
            }
        }
        tempbuilder=tempbuilder+"</table>";



        tempbuilder=tempbuilder + "</body></html>";
        return tempbuilder;
    }

    /**
     * Builds the standard HTML log from log_standard. It uses the same unit filter as GetBattleLog
     * and writes a round or phase header only when that value differs from the previous entry.
     */
    public String GetStandardBattleLog(int target_num) {
        int laststd_round=-1;
        int laststd_phase=-1;


        String tempbuilder = "<!DOCTYPE html><html dir=\"ltr\" lang=\"en\"><head><meta charset=\"utf-8\" /><title>Batte Log</title><style>h1 { font-size:150%; font-weight: bold;} h2 { font-size:130%; font-weight:bold; } h3 { font-size:110%; font-weight: bold;} p { font-size:80%;} td {font-size:70%;} body { font-size:70%;} ";
        tempbuilder=tempbuilder+".round { font-size:130%; font-weight:bold; } ";
        tempbuilder=tempbuilder+".datum { font-size:130%; font-style:italic; } ";
        tempbuilder=tempbuilder+".phase { font-size:120%; font-weight:bold; } ";
        tempbuilder=tempbuilder+".unit { font-size:120%; font-weight:bold; text-decoration: underline; } ";
        tempbuilder=tempbuilder+"</style>";
        tempbuilder=tempbuilder+"</head>";
        tempbuilder=tempbuilder+"<body>";

        tempbuilder=tempbuilder+"<h1>BATTLE LOG</h1>";
        tempbuilder=tempbuilder+"<h3>MAPS</h3>";
        for (int i=0; i<vrs_battle.getVrs_battle_maps().size();i++) {
            tempbuilder=tempbuilder+"Map "+(i+1)+":"+((VRS_Battle_map)vrs_battle.getVrs_battle_maps().get(i)).mapsheet_name+" ("+((VRS_Battle_map)vrs_battle.getVrs_battle_maps().get(i)).map_columns+"/"+((VRS_Battle_map)vrs_battle.getVrs_battle_maps().get(i)).map_rows+")<br/>";
        }
        tempbuilder=tempbuilder+"<b>Map layout:</b> "+vrs_battle.getMap_layout();
        tempbuilder=tempbuilder+"<br/><br/><b>Battle Started:</b> "+vrs_battle.getBattle_Started_String()+"";
        if (!vrs_battle.getBattle_Ended_String().equals("-")) {
            tempbuilder=tempbuilder+"<br/><b>Battle Ended:</b> "+vrs_battle.getBattle_Ended_String();
        }


        if (target_num >-1) {
            tempbuilder=tempbuilder+"<h2>UNIT "+Integer.toString(vrs_mechs.get(target_num).ordernr+1)+" / "+vrs_mechs.get(target_num).getMech().get_name()+" "+vrs_mechs.get(target_num).getMech().get_varnt()+"</h2>";
        }
        for (int i=0;i<vrs_battle.log_standard.size();i++) {
            //if target_num>-1, then only entries of that unit or of no unit
            if ((target_num<=-1) || (vrs_battle.log_standard.get(i).unit==target_num) || (vrs_battle.log_standard.get(i).unit==-1)) {
                if (laststd_round!=vrs_battle.log_standard.get(i).round) {
                    // A round of 0 or less is shown as the preparation phase.
                    if (vrs_battle.log_standard.get(i).round>0) {
                        tempbuilder=tempbuilder+"<br/><br/><div style=\"width:100%;padding:6px;background:lightgray;border-width:1px;border-style:solid;border-color:black;\"><span class=\"round\">ROUND "+vrs_battle.log_standard.get(i).round+"</span></div>";
                    } else {
                        //PREPARATION PHASE
                        tempbuilder=tempbuilder+"<br/><br/><div style=\"width:100%;padding:3px;background:lightgray;border-width:1px;border-style:solid;border-color:black;\"><span class=\"round\">PREPARATION PHASE</span></div>";
                    }
                }
                if (laststd_phase!=vrs_battle.log_standard.get(i).phase) {
                    String phasecolor="";
                    String phasename="";
                    // Phases above 6, such as 100 from EndBattle, get a grey header with no name.
                    if (vrs_battle.log_standard.get(i).phase<=6) {
                        phasecolor= VRS_MechFragment.GetPHASE_COLOR_NAMES(vrs_battle.log_standard.get(i).phase);
                        phasename= VRSCommon.GetPhase(vrs_battle.log_standard.get(i).phase);
                    } else {
                        phasecolor="lightgray";
                    }
                    tempbuilder=tempbuilder+"<br/><br/><div style=\"width:100%;padding:3px;border-width:1px;border-style:solid;border-color:black;background:"+phasecolor+"\"> <span class=\"phase\">"+phasename+" [Round "+vrs_battle.log_standard.get(i).round+"]</span> / <span class=\"datum\">"+vrs_battle.log_standard.get(i).datum+"</span></div>";
                }
                // Only an exact -1 adds a unit line in front of each entry.
                if (target_num==-1) {
                    tempbuilder=tempbuilder+"<br/><br/><span class=\"unit\">UNIT "+Integer.toString(vrs_mechs.get(vrs_battle.log_standard.get(i).unit).ordernr+1)+" / "+vrs_mechs.get(vrs_battle.log_standard.get(i).unit).getMech().get_name()+" "+vrs_mechs.get(vrs_battle.log_standard.get(i).unit).getMech().get_varnt()+"</span>";
                }
                tempbuilder=tempbuilder+"<br/>"+vrs_battle.log_standard.get(i).entry;
            }
            // These values advance on every entry, including entries filtered out, so a header is
            // written only where the round or phase changes from the entry just before it in the
            // full list.
            laststd_round=vrs_battle.log_standard.get(i).round;
            laststd_phase=vrs_battle.log_standard.get(i).phase;
        }
        tempbuilder=tempbuilder + "</body></html>";
        return tempbuilder;
    }


    /**
     * Each catalog is loaded once per activity and then reused.
     */
    public void ReloadWpnCatalogs() {
        if (ENERGY_WPN==null) {
            ENERGY_WPN=db.getWeaponIds(1,"M");
        }
        if (BALLISTIC_WPN==null) {
            BALLISTIC_WPN=db.getWeaponIds(2,"M");
        }
        if (MISSILE_WPN==null) {
            MISSILE_WPN=db.getWeaponIds(3,"M");
        }
        if (MISSILE_WPN_ALL==null) {
            MISSILE_WPN_ALL=db.getWeaponIds(6,"M");
        }
        if (MELEE_WPN==null) {
            MELEE_WPN=db.getWeaponIds(4,"M");
        }
        // Must run after the energy, ballistic and missile lists are loaded. It holds only those
        // three lists, not MISSILE_WPN_ALL or MELEE_WPN.
        if (ALL_WPN==null) {
            ALL_WPN=new ArrayList<>();
            ALL_WPN.addAll(ENERGY_WPN);
            ALL_WPN.addAll(BALLISTIC_WPN);
            ALL_WPN.addAll(MISSILE_WPN);
        }
        if (ALL_AMMO==null) {
            ALL_AMMO=DatabaseHandler.getAllAmmos();
        }
    }

    /**
     * Case-insensitive substring test. For example, "Modular Armor" and "CASE II" are both
     * non-critical, and an empty name counts as critical. equipment_name must not be null.
     */
    public boolean IsCriticalEquipment(String equipment_name) {
        //if contains STRING in noncriticalequpments, then it is a non critical equipment
        equipment_name=equipment_name.toLowerCase();
        for (String NONCRITICALEQ : NONCRITICALEQUIPMENTS) {
            if (equipment_name.contains(NONCRITICALEQ)) {
                return false;
            }
        }
        return true;
    }

    public void AppendBattlelog(String append_string,int unit,int phase) {
        String timestamp="";
        if (!logtime) {
            timestamp=CurrentBattleTime();
        }

        vrs_battle.AppendBattlelog(append_string,unit,timestamp,phase);
    }

    /**
     * Returns null if the unit itself cannot be cloned. The lists are replaced so the copy shares
     * no list with the source. Acomps and criticals still share their elements; each weapon and
     * ammo entry is cloned, and one that fails to clone is left out of the copy.
     */
    public VRS_Mech CloneVRSMech(int position, VRS_Mech mech) {
        VRS_Mech result=null;

        try {
            result=(VRS_Mech)mech.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (result!=null) {
            result.c_acomps=new ArrayList<>();
            result.c_acomps.addAll(mech.c_acomps);
            result.c_criticals=new ArrayList<>();
            result.c_criticals.addAll(mech.c_criticals);

            result.vrs_mechs_weapons= new ArrayList<>();
            for (VRS_Mech_Weapon vrs_mechs_weapon : mech.getVrs_mechs_weapons()) {
                try {
                    result.vrs_mechs_weapons.add((VRS_Mech_Weapon) vrs_mechs_weapon.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            result.vrs_mechs_ammos= new ArrayList<>();
            for (VRS_Mech_Ammo vrs_mechs_ammo : mech.getVrs_mechs_ammos()) {
                try {
                    result.vrs_mechs_ammos.add((VRS_Mech_Ammo) vrs_mechs_ammo.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }

        }
        return result;
    }


    /**
     * One list of snapshots per unit, indexed by unit position.
     */
    List<List<VRS_Mech>> vrsmech_undo=null;
    List<List<VRS_Mech>> vrsmech_redo=null;

    /**
     * Grows both outer lists to at least target_num+1 entries and replaces null slots. For
     * example, with size 2 and target 4, three empty lists are added.
     */
    public void CheckUndoarrays(int target_num) {
        while (vrsmech_redo.size()<=target_num) {
            vrsmech_redo.add(new ArrayList<VRS_Mech>());
        }
        while (vrsmech_undo.size()<=target_num) {
            vrsmech_undo.add(new ArrayList<VRS_Mech>());
        }
        if (vrsmech_redo.get(target_num)==null) {
            vrsmech_redo.set(target_num,new ArrayList<VRS_Mech>());
        }
        if (vrsmech_undo.get(target_num)==null) {
            vrsmech_undo.set(target_num,new ArrayList<VRS_Mech>());
        }
    }

    /**
     * Adds a snapshot only when this unit's undo list is empty. Because NextPhase clears the
     * lists, this runs on the first change of each phase.
     */
    public void AddFirstUndo(int target_num) {
        CheckUndoarrays(target_num);
        if (MFVRS.UNDO_SIZE>0) {
            if (vrsmech_undo.get(target_num).size()==0) {
                AddUndo(target_num);
            }

        }
    }



}
