package hu.cylevik.mfportable;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import java.util.List;

/**
 * Per-mech undo and redo lists are indexed by the same mech index as vrs_mechs.
 */
public class MFVRS extends AppCompatActivity {
    boolean battletimer = false;
    MFCommon mfc;
    VRS_Battle vrs_battle;

    List<List<VRS_Mech>> vrsmech_undo = null;
    List<List<VRS_Mech>> vrsmech_redo = null;
    List<VRS_Mech> vrs_mechs;

    /**
     * This is shared by every instance. Zero or less turns undo and redo off, and all four methods
     * then return without pushing or restoring a snapshot.
     */
    static public int UNDO_SIZE = 1;

    /**
     * Records a snapshot of the mech's current state. Any new undo entry wipes that mech's redo
     * history.
     */
    public void AddUndo(int mech){
        CheckUndoarrays(mech);

        if (UNDO_SIZE<=0){return;} // No UNDO operation turned on

        // Any failure while recording is reported to the user instead of propagating. Redo may
        // already have been cleared by then.
        try {
            //Always clean redo if we push anything on undo
            if (vrsmech_redo.get(mech) != null) vrsmech_redo.get(mech).clear();
            // Now add the cloned undo data:
            if (vrsmech_undo.get(mech).size()>UNDO_SIZE) vrsmech_undo.get(mech).remove(0);
            // The size check runs before this add, so a list holds at most UNDO_SIZE+1 snapshots.
            // With UNDO_SIZE 1 it settles at two, and the oldest is dropped first.
            vrsmech_undo.get(mech).add(CloneVRSMech(mech,vrs_mechs.get(mech)));
        } catch (Exception e) {
            MFCommon.NotifyUser("Undo not created",this);
        }
    }

    public void Undo(int mech){
        CheckUndoarrays(mech);

        if (UNDO_SIZE<=0){return;}

        if (vrsmech_undo.get(mech).size()>0) {
            // AddRedo has to run before the live mech is replaced. Otherwise the state being left
            // would be lost and Redo could not bring it back.
            AddRedo(mech); // current state is needed to become redo in case we want to bring it to life :-)
            // The newest undo snapshot is the last entry, so undo steps come back newest first.
            vrs_mechs.set(mech, CloneVRSMech(mech,vrsmech_undo.get(mech).get(vrsmech_undo.get(mech).size()-1)));
            vrsmech_undo.get(mech).remove(vrsmech_undo.get(mech).size()-1);
            // Unit numbers in the log are 1-based, while mech is a 0-based index.
            AppendBattlelog("UNIT #" + (mech+1) + ": Rolled back to previous state (Undo)",-1,5);
        } else {
            MFCommon.NotifyUser("No more undo steps",this);
        }
    }

    public void AddRedo(int mech){
        // There is no CheckUndoarrays call here, so callers must prepare the lists for this mech
        // first, as Undo does.
        if (UNDO_SIZE<=0){return;}

        if (vrsmech_redo.get(mech).size()>UNDO_SIZE) vrsmech_redo.get(mech).remove(0); // to be sure we can only push max this much to redo
        vrsmech_redo.get(mech).add(CloneVRSMech(mech,vrs_mechs.get(mech)));
    }

    public void Redo(int mech){
        CheckUndoarrays(mech);

        if (UNDO_SIZE<=0){return;}

        if (vrsmech_redo.get(mech).size()>0) {
            // Unlike AddUndo, this push leaves the redo list alone, so further Redo steps stay
            // available after this one.
            if (vrsmech_undo.get(mech).size()>UNDO_SIZE) vrsmech_undo.get(mech).remove(0); // Move current state into undo synchronized with max undo count
            vrsmech_undo.get(mech).add(CloneVRSMech(mech,vrs_mechs.get(mech)));
            vrs_mechs.set(mech, CloneVRSMech(mech,vrsmech_redo.get(mech).get(vrsmech_redo.get(mech).size()-1))); // Become redo state
            vrsmech_redo.get(mech).remove(vrsmech_redo.get(mech).size()-1); // lower redo by one
            AppendBattlelog("UNIT #"+(mech+1)+": Undo cancelled (Redo)",-1,5);
        } else {
            MFCommon.NotifyUser("No more redo steps",this);
        }
    }

    public void OpenNotice(){
        // Showing a dialog while the activity is finishing can fail with a window token error, so
        // nothing is built then.
        if (!isFinishing()) {
            View noticeview = LayoutInflater.from(this).inflate(R.layout.notice, null);
            TextView tv = noticeview.findViewById(R.id.notice_text);
            tv.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.vrs_notice)));
            Linkify.addLinks(tv, Linkify.ALL); // To click on links

            AlertDialog.Builder dialogbuilder = mfc.getDialogBuilder();
            dialogbuilder.setView(noticeview);
            dialogbuilder.setTitle("Read This First");
            dialogbuilder.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int ii) {
                    // Only the Affirmative button stores the preference and hides the notice view.
                    // Closing the dialog any other way leaves both unchanged.
                    mfc.set_Preference("mfvrs_notice", true);
                    findViewById(R.id.notice).setVisibility(View.GONE);
                    dialogInterface.dismiss();
                }
            });
            dialogbuilder.show();
        }
    }

    public void GenerateClusterHitsTable(TableLayout layout, String selected_weaponname){
        // Clearing first lets the same TableLayout be refilled each time another table is picked.
        layout.removeAllViews();
        TableRow row;
        TextView tvcell;

        // Header row
        row = new TableRow(this);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvcell = (TextView) View.inflate(this, R.layout.vrs_clusterhitstable_cell_header, null);
        ((TextView) tvcell.findViewById(R.id.tvdata)).setText("Roll");
        tvcell.setBackgroundColor(0x40000000);
        row.addView(tvcell);
        // Columns 2 to 12 are the possible 2d6 sums, eleven columns after the "Roll" label. The
        // separator rows draw twelve cells to match.
        for (int i = 2; i <= 12; i++) {
            tvcell = (TextView) View.inflate(this, R.layout.vrs_clusterhitstable_cell_header, null);
            ((TextView) tvcell.findViewById(R.id.tvdata)).setText(Integer.toString(i));
            if (i %2 ==0) tvcell.setBackgroundColor(0x20000000); else tvcell.setBackgroundColor(0x30000000);
            row.addView(tvcell);
        }
        layout.addView(row);

        // Separator line
        row = new TableRow(this);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 1; i <= 12; i++) {
            TextView tvline = new TextView(this);
            tvline.setHeight(1);
            tvline.setBackgroundColor(Color.BLACK);
            row.addView(tvline);
        }
        layout.addView(row);

        // An empty name lists every size in CLUSTER_HITS_WEAPON_SIZE, one row each. Otherwise only
        // the row for the size derived from the name is shown. The name must not be null.
        if (selected_weaponname.length()>0){
            // Hits given row
            row = new TableRow(this);
            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tvcell = (TextView) View.inflate(this, R.layout.vrs_clusterhitstable_cell_header, null);
            ((TextView) tvcell.findViewById(R.id.tvdata)).setText("Hits");
            tvcell.setBackgroundColor(0x40000000);
            row.addView(tvcell);
            int ii = 0;
            for (Integer hits : VRSCommon.getClusterHitsTable(VRSCommon.GetWeaponSizeFromName(selected_weaponname))) {
                tvcell = (TextView) View.inflate(this, R.layout.vrs_clusterhitstable_cell, null);
                ((TextView) tvcell.findViewById(R.id.tvdata)).setText(Integer.toString(hits));
                // ii starts at 0 for the roll-2 column, so even ii gets the same shade as the
                // even-numbered header above it.
                if (ii %2 ==0) tvcell.setBackgroundColor(0x20000000); else tvcell.setBackgroundColor(0x30000000);
                ii++;
                row.addView(tvcell);
            }
            layout.addView(row);
        } else {
            for (Integer weaponkind : VRSCommon.CLUSTER_HITS_WEAPON_SIZE) {
                // Separator line
                row = new TableRow(this);
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                for (int i = 1; i <= 12; i++) {
                    TextView tvline = new TextView(this);
                    tvline.setHeight(1);
                    tvline.setBackgroundColor(Color.BLACK);
                    row.addView(tvline);
                }
                layout.addView(row);

                // Hits kind row
                row = new TableRow(this);
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tvcell = (TextView) View.inflate(this, R.layout.vrs_clusterhitstable_cell_header, null);
                ((TextView) tvcell.findViewById(R.id.tvdata)).setText(Integer.toString(weaponkind));
                tvcell.setBackgroundColor(0x40000000);
                row.addView(tvcell);
                int ii = 0;
                for (Integer hits : VRSCommon.getClusterHitsTable(weaponkind)) {
                    tvcell = (TextView) View.inflate(this, R.layout.vrs_clusterhitstable_cell, null);
                    ((TextView) tvcell.findViewById(R.id.tvdata)).setText(Integer.toString(hits));
                    if (ii %2 ==0) tvcell.setBackgroundColor(0x20000000); else tvcell.setBackgroundColor(0x30000000);
                    ii++;
                    row.addView(tvcell);
                }
                layout.addView(row);
            }
        }
    }

    public void GenerateHitlocationTable(TableLayout layout, int what) {
        // 0 - Normal (using given facing)
        // 1 - Normal punch
        // 2 - Normal kick
        // 3 - Quad normal (using given facing)
        // 4 - Quad punch
        // 5 - Quad kick
        layout.removeAllViews();
        TableRow row;
        TextView tvcell;

        // Header row
        row = new TableRow(this);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvcell = (TextView) View.inflate(this, R.layout.vrs_clusterhitstable_cell_header, null);
        ((TextView) tvcell.findViewById(R.id.tvdata)).setText("D6 Roll");
        tvcell.setBackgroundColor(0x40000000);
        row.addView(tvcell);
        for (int i=0; i<4; i++) {
            tvcell = (TextView) View.inflate(this, R.layout.vrs_clusterhitstable_cell_header, null);
            ((TextView) tvcell.findViewById(R.id.tvdata)).setText(VRSCommon.directions[(VRSCommon.attackdirection_display_order[i])]);
            tvcell.setBackgroundColor(0x40000000);
            row.addView(tvcell);
        }
        layout.addView(row);

        int start = 1; // 1d6 rolls
        int end = 6;
        int cellnum = 6; // How many lines one direction takes in the array
        // Plain and quad modes (0 and 3) use 2d6 with eleven rows per direction, while punch and
        // kick modes use 1d6 with six. A mode outside 0 to 5 falls to the 1d6 range and leaves
        // every location cell empty.
        if(what==0 || what==3) {start = 2; end = 12; cellnum=11;} // 2d6 rolls
        int arraypointer = 0; // Represent which line in the array is needed

        for (int i = start; i <= end; i++) {
            // Separator line
             row = new TableRow(this);
             row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            for (int ii = 0; ii <= 5; ii++) {
                 TextView tvline = new TextView(this);
                 tvline.setHeight(1);
                 tvline.setBackgroundColor(Color.BLACK);
                 row.addView(tvline);
            }
             layout.addView(row);

            // Hit locations
             row = new TableRow(this);
             row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
             tvcell = (TextView) View.inflate(this, R.layout.vrs_clusterhitstable_cell_header, null);
             ((TextView) tvcell.findViewById(R.id.tvdata)).setText(Integer.toString(i));
             if (i %2 ==0) tvcell.setBackgroundColor(0x20000000); else tvcell.setBackgroundColor(0x30000000);
             row.addView(tvcell);
            for (int ii = 0; ii < 4; ii++) {
                // Each hit-location array holds one block per attack direction, cellnum entries
                // long, and arraypointer is the roll minus start. For a 2d6 roll of 5 in direction
                // 1, arraypointer is 3 and idx = 1*11+3 = 14. The header uses the same display
                // order, so each column lines up with its title.
                int idx = VRSCommon.attackdirection_display_order[ii]*cellnum+arraypointer;
                String loc = "";
                switch (what){
                    case 0: loc = VRSCommon.GetLocationName(VRSCommon.normal_hitlocations[idx],false); break;
                    case 1: loc = VRSCommon.GetLocationName(VRSCommon.punch_hitlocations[idx],false); break;
                    case 2: loc = VRSCommon.GetLocationName(VRSCommon.kick_hitlocations[idx],false); break;
                    case 3: loc = VRSCommon.GetLocationName(VRSCommon.normal_hitlocations_quad[idx],true); break;
                    case 4: loc = VRSCommon.GetLocationName(VRSCommon.punch_hitlocations_quad[idx],true); break;
                    case 5: loc = VRSCommon.GetLocationName(VRSCommon.kick_hitlocations_quad[idx],true); break;
                }
                tvcell = (TextView) View.inflate(this, R.layout.vrs_clusterhitstable_cell, null);
                ((TextView) tvcell.findViewById(R.id.tvdata)).setText(loc);
                if (i %2 ==0) tvcell.setBackgroundColor(0x20000000); else tvcell.setBackgroundColor(0x30000000);
                row.addView(tvcell);
            }
            layout.addView(row);
            arraypointer++;
        }
    }

    public void GenerateOtherTable(TableLayout layout, String[][] table, String[] appendix){
        layout.removeAllViews();
        TableRow row;
        TextView tvcell;

        for (int r=0; r<table.length; r++){
            int sepline = 1;
            // Row 0 is always a header, and other rows are headers when their first cell contains
            // "Hdr:". Headers get 3-pixel lines above and below, other rows only a 1-pixel line
            // above.
            if (r==0 || (table[r][0].contains("Hdr:"))) sepline = 3;

            // Separator line
            row = new TableRow(this);
            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < table[r].length; i++) {
                TextView tvline = new TextView(this);
                tvline.setHeight(sepline);
                tvline.setBackgroundColor(Color.BLACK);
                row.addView(tvline);
            }
            layout.addView(row);

            row = new TableRow(this);
            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int layout_cell_left = R.layout.vrs_generaltable_cell_left;
            int layout_cell = R.layout.vrs_generaltable_cell;
            if (r==0 || (table[r][0].contains("Hdr:"))){
                row.setBackgroundColor(0x40000000);
                layout_cell_left = R.layout.vrs_generaltable_cell_header_left;
                layout_cell = R.layout.vrs_generaltable_cell_header;
            } else {
                if (r%2 ==0) row.setBackgroundColor(0x20000000); else row.setBackgroundColor(0x30000000);
            }
            boolean singlecolumn = false;
            // A row whose cells after the first are all empty is drawn as one cell spanning the
            // row's column count. The loop condition then stops after that first cell.
            for(int i=0; i<table[r].length && !singlecolumn; i++) {
                TextView columncell = null;
                if (i==0){
                    columncell = (TextView) View.inflate(this, layout_cell_left, null);
                    boolean only_1st_column_exists = true;
                    for(int ii=1; ii<table[r].length; ii++) {
                        if (table[r][ii].length()>0) only_1st_column_exists = false;
                    }
                    if (only_1st_column_exists) singlecolumn = true;
                } else {
                    columncell = (TextView) View.inflate(this, layout_cell, null);
                }
                ((TextView) columncell.findViewById(R.id.tvdata)).setText(MFCommon.fromHtml(FormatData(table[r][i])));
                row.addView(columncell);
                if (singlecolumn){
                    // TableRow gives a child TableRow.LayoutParams when it is added, which is why
                    // this cast only works after addView. The inflated cell had no parent and so
                    // no params before that.
                    TableRow.LayoutParams cellParam = (TableRow.LayoutParams) columncell.getLayoutParams();
                    cellParam.span = table[r].length;
                    row.setLayoutParams(cellParam);
                }
            }
            layout.addView(row);

            if (sepline==3){
                row = new TableRow(this);
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                for (int i = 0; i < table[r].length; i++) {
                    TextView tvline = new TextView(this);
                    tvline.setHeight(sepline);
                    tvline.setBackgroundColor(Color.BLACK);
                    row.addView(tvline);
                }
                layout.addView(row);
            }
        }

        // Ending line (too)

        row = new TableRow(this);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The closing line is sized from row 0, so the table needs at least one row and an empty
        // array throws here. Rows may still differ in length.
        for (int i = 0; i < table[0].length; i++) {
            TextView tvline = new TextView(this);
            tvline.setHeight(3);
            tvline.setBackgroundColor(Color.BLACK);
            row.addView(tvline);
        }
        layout.addView(row);

        // Appendix eventually
        if (appendix!=null){
            for (int i=0; i<appendix.length; i++){
                row = new TableRow(this);
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tvcell = (TextView) View.inflate(this, R.layout.vrs_appendixtable_cell_left, null);
                ((TextView) tvcell).setText(MFCommon.fromHtml(FormatAppendix(appendix[i])));
                row.addView(tvcell);
                TableRow.LayoutParams cellParam = (TableRow.LayoutParams) tvcell.getLayoutParams();
                // The appendix text spans as many columns as row 0 has.
                cellParam.span = table[0].length;
                row.setLayoutParams(cellParam);

                layout.addView(row);
            }
        }
    }

    public String FormatAppendix(String appendix_text){
        // Only the text before the first space is raised, so "1 Applies" gives "<sup>1</sup>
        // Applies". A text with no space, or one starting with a space, is returned unchanged.
        if (appendix_text.indexOf(" ")>0){
            appendix_text = "<sup>"+appendix_text.substring(0,appendix_text.indexOf(" "))+"</sup>"+(appendix_text.substring(appendix_text.indexOf(" ")));
        }
        return appendix_text;
    }

    public String FormatData(String data){
        // <sup> - "^" parsing: all "^" gonna be <sup>x</sup> except "Hdr:" header mark in text line
        String ret = data.replace("Hdr:","");
        int fpos = ret.indexOf("^");
        // Each pass rewrites the first remaining "^" and inserts none, so the loop ends once all
        // are gone. The digits after it become the superscript, so "10^3m" turns into
        // "10<sup>3</sup>m". A "^" followed directly by a non-digit yields an empty <sup></sup>
        // and the caret is dropped.
        while (fpos>-1){
            int superrated = FindNonDigit(ret,fpos+1);
            if (superrated>-1) {
                ret = ret.substring(0,fpos)+'<'+"sup>"+ret.substring(fpos+1,superrated)+'<'+"/sup>"+ret.substring(superrated);
            } else { // end of text was supposed to end with the <sup>
                ret = ret.substring(0,fpos)+'<'+"sup>"+ret.substring(fpos+1)+'<'+"/sup>";
            }
            fpos = ret.indexOf("^");
        }
        return ret;
    }

    /**
     * Returns the index of the first non-digit at or after fromPos. It returns -1 when the rest of
     * the string is all digits or fromPos is at or past the end. Character.isDigit also accepts
     * non-ASCII Unicode digits.
     */
    public int FindNonDigit(String source, int fromPos){
        int ret = -1;
        for (int i=fromPos; i<source.length(); i++){
            if (!Character.isDigit(source.charAt(i))) return i;
        }
        return ret;
    }

    /* ---------------------------------------------------------------------------------------------------------
    // Useful tables - Table popup
   ---------------------------------------------------------------------------------------------------------*/
    public void OpenUsefulTables(){
        if (!isFinishing()) {
            final View dialoglayout = getLayoutInflater().inflate(R.layout.vrs_usefultables, null);
            final LinearLayout collection = (LinearLayout) dialoglayout.findViewById(R.id.tables_collection);
            // -- Fill up collection for pick up
            int colorcounter = 0;
            for (String usetab:VRSCommon.USEFUL_TABLES){
                LinearLayout entry = (LinearLayout) View.inflate(this, R.layout.vrs_useful_tables_entry, null);
                ((TextView) entry.findViewById(R.id.table_name)).setText(usetab.toUpperCase());
                // The modulo cycles the colors, so there can be more tables than entries in
                // COLORCODES.
                int table_selector_color = VRSRosterFragment.COLORCODES[colorcounter % VRSRosterFragment.COLORCODES.length];
                // If the table_box background is not a GradientDrawable, the cast fails and the
                // entry keeps its default look instead of stopping the dialog from opening.
                try {
                    GradientDrawable tbl_drawable = (GradientDrawable) entry.findViewById(R.id.table_box).getBackground();
                    tbl_drawable.setColor(table_selector_color);
                    tbl_drawable.setStroke(1, MechCommon.darker(table_selector_color, 0.6f));
                } catch (Exception ignored) {}
                // The running counter doubles as the table index read back on click, so the order
                // of USEFUL_TABLES must match the switch cases below.
                entry.setTag(colorcounter);
                entry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int table_nr = Integer.parseInt(view.getTag().toString());
                        TableLayout tablelayout = dialoglayout.findViewById(R.id.table);
                        collection.setVisibility(View.GONE);
                        dialoglayout.findViewById(R.id.tables).setVisibility(View.VISIBLE);
                        String current_selected_table = VRSCommon.USEFUL_TABLES[table_nr];
                        ((TextView) dialoglayout.findViewById(R.id.table_label)).setText(current_selected_table.toUpperCase());
                        // Cases 1 to 6 map to hit-location modes 0 to 5, in the same order as the
                        // mode list in GenerateHitlocationTable.
                        switch (table_nr){
                            case 0: GenerateClusterHitsTable(tablelayout, ""); break;
                            case 1: GenerateHitlocationTable(tablelayout,0); break;
                            case 2: GenerateHitlocationTable(tablelayout,1); break;
                            case 3: GenerateHitlocationTable(tablelayout,2); break;
                            case 4: GenerateHitlocationTable(tablelayout,3); break;
                            case 5: GenerateHitlocationTable(tablelayout,4); break;
                            case 6: GenerateHitlocationTable(tablelayout,5); break;
                            case 7: GenerateOtherTable(tablelayout, VRSCommon.MOVEMENT_COSTS_TABLE, VRSCommon.MOVEMENT_COSTS_TABLE_APPENDIX); break;
                            case 8: GenerateOtherTable(tablelayout, VRSCommon.PILOTING_SKILL_ROLL_TABLE, VRSCommon.PILOTING_SKILL_ROLL_TABLE_APPENDIX); break;
                            case 9: GenerateOtherTable(tablelayout, VRSCommon.FACING_AFTER_FALL_TABLE, null); break;
                            case 10: GenerateOtherTable(tablelayout, VRSCommon.ATTACK_MODIFIERS_TABLE, VRSCommon.ATTACK_MODIFIERS_TABLE_APPENDIX); break;
                            case 11: GenerateOtherTable(tablelayout, VRSCommon.PHYSICAL_ATTACK_MODIFIERS_TABLE, VRSCommon.PHYSICAL_ATTACK_MODIFIERS_TABLE_APPENDIX); break;
                            case 12: GenerateOtherTable(tablelayout, VRSCommon.TERRAIN_FACTOR_CONVERSION_TABLE, null); break;
                            case 13: GenerateOtherTable(tablelayout, VRSCommon.DETERMINING_CRITICAL_HITS_TABLE, VRSCommon.DETERMINING_CRITICAL_HITS_TABLE_APPENDIX); break;
                            case 14: GenerateOtherTable(tablelayout, VRSCommon.DIFFERENT_LEVELS_TABLE, VRSCommon.DIFFERENT_LEVELS_TABLE_APPENDIX); break;
                            case 15: GenerateOtherTable(tablelayout, VRSCommon.UNIT_HEIGHTS_TABLE, VRSCommon.UNIT_HEIGHTS_TABLE_APPENDIX); break;
                            case 16: GenerateOtherTable(tablelayout, VRSCommon.HEAT_POINT_TABLE, null); break;
                            case 17: GenerateOtherTable(tablelayout, VRSCommon.PHYSICAL_WEAPON_ATTACK_TABLE, VRSCommon.PHYSICAL_WEAPON_ATTACK_TABLE_APPENDIX); break;
                            case 18: GenerateOtherTable(tablelayout, VRSCommon.HEAT_SCALE_TABLE, VRSCommon.HEAT_SCALE_TABLE_APPENDIX); break;
                        }
                    }
                });
                collection.addView(entry);
                colorcounter++;
            }


            AlertDialog.Builder dialogbuilder = mfc.getDialogBuilder();
            dialogbuilder.setView(dialoglayout);
            dialogbuilder.setTitle("Tables");
            // An empty listener is enough, since AlertDialog buttons dismiss the dialog on their
            // own.
            dialogbuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            dialogbuilder.show();

        }
    }

    /*---------------------------------------------------------------------------------------------------------
    // Battle data section
    ----------------------------------------------------------------------------------------------------------*/
    public String CurrentBattleTime(){
        long s = 0;
        long m = 0;
        long h = 0;
        // Outside battle mode the stored time is neither advanced nor shown, and the result is
        // "00:00:00".
        if (vrs_battle.getBattlemode()>0) {
            if (battletimer) {
                long now = System.currentTimeMillis();
                long diff = now - vrs_battle.getTimerlastupdated();
                // Adding the elapsed time and moving timerlastupdated to now means each call
                // counts only the time since the previous call, so no stretch is counted twice.
                // Reading the time therefore also updates the battle.
                vrs_battle.setTimepassed(vrs_battle.getTimepassed()+diff);
                vrs_battle.setTimerlastupdated(now);
            }
            // Calculate
            s = vrs_battle.getTimepassed()/1000;
            h = s / 3600;
            m = (s / 60)-(h*60);
            s %= 60;
        }
        return String.format("%02d:%02d:%02d", h,m,s);
    }
}
