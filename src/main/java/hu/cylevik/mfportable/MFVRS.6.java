package hu.cylevik.mfportable;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MFVRS extends AppCompatActivity {

    DecimalFormat dF;

    MFCommon mfc;
    MFBilling billing;

    boolean VRSProOption = false;

    /* Mechs */
    List<VRS_Mech> vrs_mechs=null;
    /**
     * Snapshot of the mechs at stored_phase; getStatusLog diffs against it and UndoPhase restores
     * from it, both by the same index as vrs_mechs.
     */
    List<VRS_Mech> vrs_mechs_stored=null;
    int stored_phase=0;

    VRS_Battle vrs_battle=null;

    /* preferences */
    boolean usedoublecolumn=true,logging=true, memdebug =false,disabledamagetransfer=false,logtime =false;
    boolean extendedmovement=false,punchfire=false,weaponfire=false,weaponphysical=false;
    boolean autostarttimer=false;
    boolean startupshutdown=true;
    boolean alleqswitchable=false;
    boolean enablenotchangedwarning=true;
    boolean opendisableswarning=true;
    boolean extendedheatscale=false;
    boolean extendedinitiative=false;
    boolean showphasehints=false;
    boolean hipdamagerules=false;
    boolean dontshowinvalid=false;
    int phasehintscount=0;

    /* undo/redo */
    List<List<VRS_Mech>> vrsmech_undo = null;
    List<List<VRS_Mech>> vrsmech_redo =null;

    /* map chooser */
    List<VRS_Map> maplist =null;


    /**
     * Builds an HTML summary of one mech. With full false, only values that differ from
     * vrs_mechs_stored at the same index are listed, so both lists must hold the same mechs in the
     * same order.
     */
    public String getStatusLog(VRS_Mech mech, int index, boolean status, boolean armor, boolean equipments, boolean ammo, boolean full)
    {
        String temp="";
        int e_status=mech.getMechStatus();

        String temp2;
        String printer="";
        if (status)
        {

            printer="";
            if (full || vrs_mechs_stored.get(index).prone!=mech.prone)  printer+=", "+(mech.prone?"Mech Prone":"Mech Standing");
            if (full || vrs_mechs_stored.get(index).shutdown!=mech.shutdown) printer+=", "+(mech.shutdown?"Engine shutdown":"Engine Operational");
            if (full || vrs_mechs_stored.get(index).conscious!=mech.conscious) printer+=", "+(mech.conscious?"Pilot Conscious":"Pilot Unconscious");
            if (full || vrs_mechs_stored.get(index).pilot_hits!=mech.pilot_hits) printer+=", "+mech.pilot_hits+" Pilot Hits";
            if (full || vrs_mechs_stored.get(index).enginehits!=mech.enginehits) printer+=", "+mech.enginehits+" Engine Hits";
            if (full || vrs_mechs_stored.get(index).gyrohits!=mech.gyrohits) printer+=", "+mech.gyrohits+" Gyro Hits";

            // Every item is prefixed with ", "; substring(2) strips the first one.
            if (printer.length()>0) {
                temp2=""+printer.substring(2);
                temp=temp+"<br/><b><i>Status indicator changes:</i></b> "+temp2;
            }
        }

        boolean[] changeloc =new boolean[8];

        if (armor) {
            boolean changed=false;
            // changeloc is filled only when not full; with full set every location is printed
            // anyway.
            if (!full)
                for (int i3 = 0; i3< 8; i3++)
                {
                    if (vrs_mechs_stored.get(index).getArmorToLocation(i3, false) != mech.getArmorToLocation(i3, false))
                    {
                        changed=true;
                        changeloc[i3]=true;
                    } else changeloc[i3]=false;
                }

            if (changed || full)
            {
                temp += "<br/><u><b>Armor (Back)/Internal</b></u>";
                for (int p = 0; p < 8; p++) {
                    if (changeloc[p] || full) {
                        double g = mech.getArmorToLocation(p, false);
                        double h = mech.getMechMaxArmorToLocation(p, false);
                        double g2 = 0;
                        double h2 = 0;
                        temp += "<br/>" + VRSCommon.locations[p] + ":";
                        if (mech.getInternalToLocation(p) > 0) {
                            temp += dF.format(g);
                            // locations 1..3 also carry rear armor
                            if (p >= 1 && p <= 3) {
                                g2 = mech.getArmorToLocation(p, true);
                                h2 = mech.getMechMaxArmorToLocation(p, true);
                                temp += " (" + dF.format(g2) + ")";
                            }

                            // Front plus rear armor as a share of both maxima, e.g. 10 front and 5
                            // rear of 20 and 10 gives 50%.
                            double j = (g + g2) / (h + h2) * 100;
                            temp += " / " + dF.format(mech.getInternalToLocation(p));

                            double k = mech.getInternalToLocation(p) / mech.getMechMaxInternalToLocation(p) * 100;
                            temp += " [" + dF.format(j) + "% / " + dF.format(k) + "%]";
                        } else temp += " DESTROYED";
                    }
                }
            }
        }

        if (equipments && e_status<2 && mech.flexequipments!=null && mech.flexequipments.size()>0) {
            // Earlier text is parked in temp2 so the header is added only when at least one
            // equipment line follows; otherwise the text is restored unchanged.
            temp2 = temp;
            temp = "";
            VRSCommon.FlexEquipment fe;

            for (int n = 0; n < mech.c_flexeq.size(); n++) {
                fe = mech.flexequipments.get(mech.c_flexeq.get(n).distroeqs_index);
                if (!Arrays.asList(VRSCommon.BANNED_EQ_IDS).contains(fe.mechtech_wpn_id) && !Arrays.asList(VRSCommon.OMITTED_EQ_IDS).contains(fe.mechtech_wpn_id)){
                    // Stored c_flexeq entries are matched by position n, so the equipment list
                    // must keep its order between snapshot and now.
                    if (full ||
                            (vrs_mechs_stored.get(index).c_flexeq.get(n).destroyed != mech.c_flexeq.get(n).destroyed ||
                                    vrs_mechs_stored.get(index).c_flexeq.get(n).status != mech.c_flexeq.get(n).status)) {
                        temp += "<br/>" + fe.label + ":";
                        if (mech.c_flexeq.get(n).destroyed)
                            temp += "Destroyed";
                        else
                            temp += (mech.c_flexeq.get(n).status == 1 ? "ON" : "OFF");
                    }
                }
            }
            if (temp.length()>0) {
                temp = temp2 + "<br/><u><b>Equipment " + (full?"":"status changes") + "</b></u>" + temp;
            } else temp=temp2;
        }

        if (ammo && e_status < 2)
        if (mech.vrs_mechs_ammos.size() > 0) {
            int i = 0;
            temp2=temp;
            temp = "";
            for (VRS_Mech_Ammo mammo : mech.vrs_mechs_ammos) {
                // Ammo bins are likewise matched by position i against the stored mech.
                if (full || (mammo.getCapacity() != vrs_mechs_stored.get(index).vrs_mechs_ammos.get(i).getCapacity()) ||
                        (mammo.isDumping() != vrs_mechs_stored.get(index).vrs_mechs_ammos.get(i).isDumping()) ||
                        !mammo.getAmmo_spec().equals(vrs_mechs_stored.get(index).vrs_mechs_ammos.get(i).getAmmo_spec())) {
                    temp += "<br/>#" + (i + 1) + ":" + mammo.getAmmo_type().toUpperCase();
                    if (mammo.getAmmo_spec().length()>1) temp+=" ("+mammo.getAmmo_spec()+") ";
                    temp += " (" + mammo.getCapacity() + " rounds) " + (mammo.isDumping() ? "(Dumping)" : "");
                }
                i++;
            }
            if (temp.length()>1) temp=temp2+"<br/><u><b>Ammo Bin"+(full?"(s)":" changes")+"</b></u>"+temp; else temp=temp2;
        }
        return temp;
    }

    public void RefreshParams()
    {
        usedoublecolumn =MFCommon.get_Preference("pref_vrsusewidelayout",this);
        logging =MFCommon.get_Preference("pref_logging",this);
        logtime =MFCommon.get_Preference("pref_logtime",this);
        disabledamagetransfer=MFCommon.get_Preference("pref_damagetransfer",this);
        extendedmovement=MFCommon.get_Preference("pref_extendedmovement",this);
        hipdamagerules=MFCommon.get_Preference("pref_hipdamagerules",this);
        punchfire=MFCommon.get_Preference("pref_punchfire",this);
        weaponfire=MFCommon.get_Preference("pref_weaponfire",this);
        weaponphysical=MFCommon.get_Preference("pref_weaponphysical",this);
        autostarttimer=MFCommon.get_Preference("pref_autostarttimer",this);
        startupshutdown=MFCommon.get_Preference("pref_startupshutdown",this);
        alleqswitchable=MFCommon.get_Preference("pref_alleqswitchable",this);
        enablenotchangedwarning=MFCommon.get_Preference("pref_enablenotchangedwarning",this);
        opendisableswarning=MFCommon.get_Preference("pref_opendisableswarning",this);
        extendedheatscale=MFCommon.get_Preference("pref_extendedheatscale",this);
        extendedinitiative=MFCommon.get_Preference("pref_extendedinitiative",this);
        showphasehints=MFCommon.get_Preference("pref_showphasehints",this);
        dontshowinvalid=MFCommon.get_Preference("pref_dontshowinvalid",this);

        memdebug=MFCommon.get_Preference("pref_vrs_memdebug",this);

        // A missing or non-numeric count falls back to 0.
        try{phasehintscount=Integer.parseInt(MFCommon.get_PreferenceString("pref_showphasehints_count",this));} catch (Exception e) {phasehintscount=0;}

        // Pushes the rule flags into every loaded mech so changed preferences take effect without
        // reloading.
        if (vrs_mechs!=null) for (int i=0; i<vrs_mechs.size(); i++) {
            vrs_mechs.get(i).setDisabledamagetransfer(disabledamagetransfer);
            vrs_mechs.get(i).setAutostartengine(startupshutdown);
            vrs_mechs.get(i).setAlleqswitchable(alleqswitchable);
        }

        boolean pro=false;
        // Pro is granted either by a pref_ttl value of at least 210 or by the mfportable_vrs flag;
        // an unreadable pref_ttl counts as neither.
        try { if (Integer.parseInt(mfc.get_PreferenceString("pref_ttl"))>=210) pro=true; } catch (Exception ignored) {}
        if (pro || MFCommon.get_Preference("mfportable_vrs",this))
            VRSProOption=true; else VRSProOption=false;
    }

    public void SkipToNextRound(boolean setheat)
    {
        // each case falls through, advancing phase by phase up to the next round
        switch (vrs_battle.getBattlemode()) {
            case 1:	NextPhase();
            case 2:	NextPhase();
            case 3:	NextPhase();
            case 4:	NextPhase();
            // Heat is set only on the way through phase 5, using the battlemode reached by then,
            // not the one the skip started from.
            case 5:		if (setheat) for (int i = 0; i < vrs_mechs.size(); i++)
            {
                int heat = vrs_mechs.get(i).getSuggestedHeatLevel(vrs_battle.getBattlemode(), extendedheatscale);
                vrs_mechs.get(i).setHeatlevel(heat);
            }
            NextPhase();
            case 6:		NextPhase();
                break;
        }
    }

    /**
     * Returns the index of the map whose name is closest by edit distance; ties keep the earlier
     * map. Gives -1 when maplist is empty or no distance is below 1000.
     */
    public int LocateVRS_Map(String mapname)
    {
        int mapnr=0;
        int mapdistval=1000;
        int mapdist=-1;

        for (VRS_Map map:maplist)
        {
            int res=MFCommon.Levenshtein_distance(mapname, map.getMapname());
            if (res<mapdistval) {
                mapdistval=res;
                mapdist=mapnr;
            }
            mapnr++;
        }
        return mapdist;
    }

    public void OpenManual()
    {
        // The manual is fetched as content, so it needs online mode.
        if (!mfc.isOnline()) {
            MFCommon.NotifyUser("Available only in Online Mode", this);
        } else {
            Intent intent = new Intent(this, MFContent.class);
            intent.putExtra("hu.cylevik.mfportable.constraint", Integer.toString(484));
            intent.putExtra("hu.cylevik.mfportable.requestid", "484");
            startActivity(intent);
        }
    }

    public void UndoPhase()
    {
        // Every mech is restored from the snapshot taken at stored_phase, and its undo and redo
        // stacks are emptied, since steps recorded after the snapshot no longer apply.
        for (int p=0; p<vrs_mechs.size(); p++) {
            vrs_mechs.set(p, CloneVRSMech(p, vrs_mechs_stored.get(p)));
            vrsmech_undo.get(p).clear();
            vrsmech_redo.get(p).clear();
        }

        List<LogEntry> le = new ArrayList<>();
        boolean copy;
        for (LogEntry l:vrs_battle.log)
        {
            copy=true;
            // Log drops entries of the current round after the stored phase, while log_standard
            // below also drops those of the stored phase itself; the two filters differ on purpose
            // or not, so keep them in step with how each log is written.
            if (l.round>=vrs_battle.rounds && l.phase>stored_phase) copy=false;

            if (copy) le.add(l);
        }
        vrs_battle.log=le;

        le = new ArrayList<>();
        for (LogEntry l:vrs_battle.log_standard)
        {
            copy=true;
            if (l.round>=vrs_battle.rounds && l.phase>=stored_phase) copy=false;
            if (copy) le.add(l);
        }
        vrs_battle.log_standard =le;

        vrs_battle.battlemode=stored_phase;

        // Logged after the filtering so the rollback notice itself is kept.
        AppendBattlelog("Battle progress rolled back to "+VRSCommon.GetPhase(stored_phase)+".",-1, 0);
    }

    public static class OrderList {
        final int id;
        final int ordernr;
        public OrderList(int id, int ordernr)
        {
            this.id=id;
            this.ordernr=ordernr;
        }
    }
    /**
     * Pairs each mech's index in vrs_mechs with its ordernr, sorted by ordernr. The sort is
     * stable, so equal ordernr values keep list order.
     */
    public List<OrderList> GetUnitOrder()
    {
        int i=0;
        List<OrderList> olist=new ArrayList<>();
        for (VRS_Mech mech:vrs_mechs) {
            olist.add(new OrderList(i,mech.ordernr));
            i++;
        }

        Collections.sort(olist, new Comparator() {
            @Override
            public int compare(Object t1, Object t2) {
                return Integer.valueOf(((OrderList)t1).ordernr).compareTo(((OrderList)t2).ordernr);
            }
        });
        return olist;
    }

    public void ChangeUp(int mechid)
    {
        List<OrderList> olist=GetUnitOrder();

        int orderid=-1;

        for (int i=0; i<olist.size(); i++) if (olist.get(i).id==mechid) { orderid=i; break; }

        // Index 0 is already first, and -1 means not found; either way nothing moves.
        if (orderid>0)
        {
            // Swaps ordernr with the unit just before. If both share the same ordernr the swap
            // changes nothing, which BurnOrderNR resolves by renumbering.
            int z=vrs_mechs.get(mechid).ordernr;
            vrs_mechs.get(mechid).ordernr=vrs_mechs.get(olist.get(orderid-1).id).ordernr;
            vrs_mechs.get(olist.get(orderid-1).id).ordernr=z;
            AppendBattlelog("Unit position change",-1, 1);
        }
    }

    public void ChangeDown(int mechid)
    {
        List<OrderList> olist=GetUnitOrder();

        int orderid=-1;

        for (int i=0; i<olist.size(); i++) if (olist.get(i).id==mechid) { orderid=i; break; }

        // The last unit has no successor, so it stays put.
        if (orderid<olist.size()-1)
        {
            int z=vrs_mechs.get(mechid).ordernr;
            vrs_mechs.get(mechid).ordernr=vrs_mechs.get(olist.get(orderid+1).id).ordernr;
            vrs_mechs.get(olist.get(orderid+1).id).ordernr=z;
            AppendBattlelog("Unit position change",-1, 1);
        }
    }

    /**
     * Renumbers ordernr to 0..n-1 in current order, removing gaps and ties so later swaps always
     * move a unit.
     */
    public void BurnOrderNR()
    {
        int i=0;
        for (OrderList ol:GetUnitOrder())
        {
            vrs_mechs.get(ol.id).ordernr=i;
            i++;
        }
    }

    public void ShowUpgrade() {
        // Showing a dialog on a finishing activity would fail, so it is skipped.
        if (isFinishing()) return;
        boolean elite;
        // Here any pref_ttl above 200 counts as elite; a missing or non-numeric value means not
        // elite.
        try { elite=Integer.parseInt(mfc.get_PreferenceString("pref_ttl"))>200; } catch (Exception e) { elite=false; }
        if(!elite){
            if (!mfc.get_Preference("mfportable_vrs")) {
                LayoutInflater li = LayoutInflater.from(this);
                View view=li.inflate(R.layout.vrs_upgrade,null);
                TextView upgrade=view.findViewById(R.id.upgrade_text);
                upgrade.setText(MFCommon.fromHtml((billing==null ?
                        "For regular users the VRS is limited to handle only one battle and <b>4</b> mechs per unit. Battle data is stored locally on your device. \n\n" +
                                "If you purchase the <b>VRS Pro</b> option you will get the ability to run concurrent battles with unlimited number of mechs in a unit." +
                                " Local data will be syncronized to our server.<br/>" +
                                "Google Play In-App Purchase Service is unavailable. Please go online and/or check you Google Play Account." :
                        "For regular users the VRS is limited to handle only one battle and <b>4</b> mechs per unit. Battle data is stored locally on your device. \n\nIf you purchase the <b>VRS Pro</b> option you will get the ability to run concurrent battles with unlimited number of mechs in a unit. Local data will be syncronized to our server.")
                ));


                android.app.AlertDialog.Builder dialog=mfc.getDialogBuilder();
                dialog.setView(view);
                dialog.setTitle("Upgrade to VRS PRO");
                // Without billing the purchase cannot start, so only a Close button is offered and
                // the text explains why.
                if (billing != null) {
                    dialog.setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.setPositiveButton("Purchase VRS PRO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            billing.BuyVRS();
                            dialogInterface.dismiss();
                        }
                    });
                } else
                dialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                // A failure to show the dialog is ignored rather than crashing the activity.
                try {
                    dialog.show();
                } catch (Exception ignored) {

                }
            } else MFCommon.NotifyUser("You already have this option. Please restart the VRS.", this);
        } else MFCommon.NotifyUser("Elite users already have this option.", this);
    }

    public void Download_Offline() {
        (new DownloadEverythingTask()).execute();
    }

    public void OpenTextDialog(String title, String text)
    {
        if (isFinishing()) return;
        LayoutInflater li = LayoutInflater.from(this);
        View view=li.inflate(R.layout.textoutput,null);
        TextView textdisp=(TextView)view.findViewById(R.id.textoutput_text);
        String temp=text;
        // Line breaks are converted before tags are stripped, otherwise they would be removed with
        // the other tags.
        temp=temp.replace("<br/>","\n");
        temp=temp.replaceAll("<(.*?)\\>", " ");
        // Removes a tag left open up to a line end.
        temp=temp.replaceAll("<(.*?)\\\n", " ");
        // Removes text up to the first leftover '>', from a tag cut off at the start of the text.
        temp=temp.replaceFirst("(.*?)\\>", " ");
        temp=temp.replaceAll("&nbsp;", " ");
        temp=temp.replaceAll("&amp;", " ");
        textdisp.setText(temp);

        android.app.AlertDialog.Builder dialog=mfc.getDialogBuilder();
        dialog.setView(view);
        dialog.setTitle(title);
        // Copying is not offered in this dialog.
        view.findViewById(R.id.copyclipboard).setVisibility(View.GONE);
        dialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

}
