/*
 * Builds the read-only detail screens and a few editable fields by inflating row layouts, filling
 * their label and value text, and appending each row to a parent view passed in by the caller.
 * Most builders take an ID and generate a fresh view id when it is zero or negative. Several also
 * take an ignore_empty flag that either skips a row with a missing value or shows "N/A" instead.
 * Block and container builders return an inner view that later rows are added to, and table
 * builders add rows to a TableLayout. The last methods attach number-entry and date-picker
 * behaviour to EditText fields and report results through callbacks.
 */
package hu.cylevik.mfportable;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class MFDatabaseHelper extends MFEditorHelper {

    /**
     * Callback with no arguments, run when a drill-down detail row is tapped.
     */
    interface OnClick {void onClick();}
    /**
     * Callback that receives the integer tag stored on a label view when that label is
     * long-pressed.
     */
    interface OnLongClick {void onLongClick(int qindex);}

    /**
     * Supplies the date a picker opens on when its field is empty, given the text of a related
     * field.
     */
    interface GetLastPossibleDateFunction {Date GetLastPossibleDateFN(String opt1);}
    /**
     * Receives the value committed from an edit or date field: a Date from the date selector.
     */
    interface OnExitField {void Callback(Object o);}

    /**
     * Passes the context straight to MFEditorHelper; the builders here are static and do not use
     * this instance.
     */
    public MFDatabaseHelper(Context base){super(base);}

    /**
     * Null gives "". The order matters: "&acute;" and "&uml;" become a backtick first, and only
     * then is every backtick turned into an apostrophe, so "a&acute;b" ends as "a'b". "&amp;" is
     * decoded before "&nbsp;", so "&amp;nbsp;" also ends as a single space. Underscores become
     * spaces, e.g. "Line1<br/>A_B &amp; C" gives "Line1\nA B & C".
     */
    public static String CleanField(String in) {
        String returnval = "";
        if (in != null)
            returnval = in.replace("<br/>","\n").replace("<br>","\n").
                    replace("&amp;","&").replace("&acute;", "`").replace("&uml;", "`").
                    replace("_", " ").replace("&nbsp;", " ").replace("`", "'").replace("\uFFFD", "");
        return returnval;
    }

    /**
     * Null gives "". The literal marker "XBX" becomes "<br/>" and the result is trimmed, then
     * rendered through MFCommon.fromHtml, and the plain text of the rendering is returned. Markup
     * is turned into text rather than kept.
     */
    public static String CleanField_Html(String in) {
        String returnval = "";
        if (in != null) {
            // The marker is swapped before rendering, so fromHtml sees a real break tag and turns
            // it into a line break.
            returnval = in.replace("XBX", "<br/>").trim();
            returnval = MFCommon.fromHtml(returnval).toString();
        }
        return returnval;
    }

    /**
     * Adds one label/value row to parentview. The value is checked for emptiness before it is
     * cleaned, then passed through CleanField and shown in the value text view.
     */
    public static void AddSingleDetailRow(int ID, Activity act , LinearLayout parentview, String label, String value, boolean divider, boolean ignore_empty) {
        int internal_id = ID;
        // Callers that never need to find the row again can pass 0 and get a unique generated id.
        if (ID <= 0) {internal_id = ViewCompat.generateViewId();}
        // A value counts as empty when it is null, zero-length, or the literal "N/A". With
        // ignore_empty nothing is added; otherwise the row shows "N/A".
        if (value == null || value.length() < 1 || value.equals("N/A")) {
            if (ignore_empty) {return;}
            else {value = "N/A";}
        }

        // Cleaning comes after the empty check, so a value of "&nbsp;" is not treated as empty and
        // is shown as a single space.
        value = CleanField(value);
        LinearLayout item = (LinearLayout)View.inflate(act, R.layout.database_detail_single_entry_row, null);
        item.setId(internal_id);
        SetTextField((TextView)item.findViewById(R.id.label), label);
        SetTextField((TextView)item.findViewById(R.id.value), value);
        // INVISIBLE hides the divider but keeps its space in the layout, so rows with and without
        // a divider keep the same width.
        if (divider) {item.findViewById(R.id.vertical_divider).setVisibility(View.VISIBLE);}
        else         {item.findViewById(R.id.vertical_divider).setVisibility(View.INVISIBLE);}

        parentview.addView(item);
    }

    /**
     * Adds a labelled row whose right side is the caller's own view instead of text. There is no
     * empty check here. Per Android's rule, content must not already have a parent, or addView
     * throws IllegalStateException.
     */
    public static void AddSingleDetailContentRow(int ID, Activity act , LinearLayout parentview, String label, LinearLayout content, boolean divider, boolean ignore_empty) {
        int internal_id = ID;
        if (ID <= 0) {internal_id = ViewCompat.generateViewId();}

        LinearLayout item = (LinearLayout)View.inflate(act, R.layout.database_detail_single_container_row, null);
        item.setId(internal_id);
        SetTextField((TextView)item.findViewById(R.id.label), label);
        ((LinearLayout)item.findViewById(R.id.content)).addView(content);
        if (divider) {item.findViewById(R.id.vertical_divider).setVisibility(View.VISIBLE);}
        else         {item.findViewById(R.id.vertical_divider).setVisibility(View.INVISIBLE);}

        parentview.addView(item);
    }

    /**
     * Same row as AddSingleDetailRow. When the "pref_drilldown" preference is on, tapping the row
     * runs callback.
     */
    public static void AddSingleDetailRow_Drilldown(int ID, Activity act , final LinearLayout parentview, String label, String value, boolean divider, boolean ignore_empty, final OnClick callback) {
        int internal_id = ID;
        if (ID <= 0) {internal_id = ViewCompat.generateViewId();}
        if (value == null || value.length() < 1 || value.equals("N/A")) {
            if (ignore_empty) {return;}
            else {value = "N/A";}
        }

        value = CleanField(value);
        LinearLayout item = (LinearLayout)View.inflate(act, R.layout.database_detail_single_entry_row, null);
        item.setId(internal_id);
        SetTextField((TextView)item.findViewById(R.id.label), label);
        SetTextField((TextView)item.findViewById(R.id.value), CleanField(value));
        if (divider) {item.findViewById(R.id.vertical_divider).setVisibility(View.VISIBLE);}
        else         {item.findViewById(R.id.vertical_divider).setVisibility(View.INVISIBLE);}

        // The listener is attached only when the preference is on. In that case callback must be
        // non-null, because the tap calls it directly.
        if (MFCommon.get_Preference("pref_drilldown", act)) {
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onClick();
                }
            });
        }

        parentview.addView(item);
    }

    /**
     * Adds a single row with one label/value cell for each entry in labels, in order. values is
     * read at the same index, so it needs at least as many entries as labels, or an
     * ArrayIndexOutOfBoundsException is thrown. ID may be null or shorter than labels.
     */
    public static void AddMultipeDetailRow(Integer[] ID, Activity act , LinearLayout parentview, String[] labels, String[] values, boolean horizontal_divider, boolean vertical_divider) {
        LinearLayout container = (LinearLayout)View.inflate(act, R.layout.database_detail_multiple_entry_row, null);
        ((LinearLayout)container.findViewById(R.id.container)).removeAllViews();

        int internal_id; int index=0;
        for (String label:labels) {
            LinearLayout item = (LinearLayout)View.inflate(act, R.layout.database_detail_multiple_entry_cell, null);
            if (ID != null) {
                // Example: ID = {5, 0} with three labels gives cell 0 the id 5. Cell 1 gets a
                // generated id because its entry is 0, and cell 2 gets one because the array is
                // too short.
                if ((ID.length >= (index+1)) && (ID[index] > 0)) {internal_id = ID[index];}
                else {internal_id = ViewCompat.generateViewId();}
            }
            else {internal_id = ViewCompat.generateViewId();}
            item.setId(internal_id);

            SetTextField((TextView)item.findViewById(R.id.label), label);
            SetTextField((TextView)item.findViewById(R.id.value), CleanField(values[index]));
            if (horizontal_divider) {item.findViewById(R.id.horizontal_divider).setVisibility(View.VISIBLE);}
            else {item.findViewById(R.id.horizontal_divider).setVisibility(View.INVISIBLE);}
            ((LinearLayout)container.findViewById(R.id.container)).addView(item);
            index++;
        }
        if (vertical_divider) {container.findViewById(R.id.vertical_divider).setVisibility(View.VISIBLE);}
        else         {container.findViewById(R.id.vertical_divider).setVisibility(View.INVISIBLE);}

        parentview.addView(container);
    }

    /**
     * Adds a block with an upper-cased section header over a text body and returns it, or returns
     * null when the value is skipped. The emptiness limit is five characters, so "abcd" counts as
     * empty while "abcde" is shown. label must be non-null because it is upper-cased.
     */
    public static LinearLayout AddFluffDetailRow(int ID, Activity act , LinearLayout parentview, String label, String value, boolean ignore_empty) {
        int internal_id = ID;
        if (ID <= 0) {internal_id = ViewCompat.generateViewId();}
        if (value == null || value.length() < 5 || value.equals("N/A")) {
            if (ignore_empty) {return null;}
            else {value = "N/A";}
        }

        value = CleanField(value);
        LinearLayout item = (LinearLayout)View.inflate(act, R.layout.database_detail_fluff_block, null);
        item.setId(internal_id);
        SetTextField((TextView)item.findViewById(R.id.unit_fluff_sectionheader), label.toUpperCase());
        SetTextField((TextView)item.findViewById(R.id.flufftext), value);

        parentview.addView(item);
        return item;
    }

    /**
     * Fills views that already exist in parent instead of inflating new ones. An empty value
     * becomes "N/A", or "" when ignore_empty is set. The header is written in both cases.
     */
    public static void SetVariantTable(Activity act, LinearLayout parent, String label, String value, boolean ignore_empty) {
        if (value == null || value.length() < 5 || value.equals("N/A")) {
            if (!ignore_empty) {value = "N/A";}
            else {value = "";}
        }

        value = CleanField(value);
        SetTextField((TextView)parent.findViewById(R.id.unit_variants_sectionheader), label.toUpperCase());
        SetTextField((TextView)parent.findViewById(R.id.unit_variantstext), CleanField(value));
    }

    /**
     * Adds a section block and returns its inner content container, not the block itself, so later
     * rows passed that return value nest inside the section.
     */
    public static LinearLayout AddBattletechBlock(int ID, Activity act , LinearLayout parentview, String label) {
        int internal_id = ID;
        if (ID <= 0) {internal_id = ViewCompat.generateViewId();}
        label = CleanField(label);

        LinearLayout item = (LinearLayout)View.inflate(act, R.layout.database_battletech_block, null);
        item.setId(internal_id);
        SetTextField((TextView)item.findViewById(R.id.unit_block_sectionheader), label.toUpperCase());
        // The check uses the cleaned label. An empty label removes the header with GONE, so the
        // block shows no header space at all.
        if (label.length() > 0) {item.findViewById(R.id.unit_block_sectionheader).setVisibility(View.VISIBLE);}
        else                    {item.findViewById(R.id.unit_block_sectionheader).setVisibility(View.GONE);}

        parentview.addView(item);
        return (LinearLayout)item.findViewById(R.id.unit_block_container);   //RETURN THE CONTENT CONTAINER
    }

    /**
     * Unlike AddBattletechBlock, this returns the outer block. Callers reach its parts through
     * getBattletechContentContainer and getBattletechTableContainer, and the header stays visible
     * even when the label is empty.
     */
    public static LinearLayout AddBattletechBlock_w_Table(int ID, Activity act, LinearLayout parentview, String label) {
        int internal_id = ID;
        if (ID <= 0) {internal_id = ViewCompat.generateViewId();}
        label = CleanField(label);

        LinearLayout item = (LinearLayout)View.inflate(act, R.layout.database_battletech_block_w_table, null);
        item.setId(internal_id);
        SetTextField((TextView)item.findViewById(R.id.unit_block_sectionheader), label.toUpperCase());

        parentview.addView(item);
        return item;    //RETURN THE PARENT CONTAINER
    }

    /**
     * Looks up the content child by id inside a block from AddBattletechBlock_w_Table;
     * findViewById gives null if the view is not there.
     */
    public static LinearLayout getBattletechContentContainer(LinearLayout itemparent) {
        return itemparent.findViewById(R.id.unit_block_container);  //RETURN THE PROPER CHILD VIEW
    }

    /**
     * Same lookup for the TableLayout child, which AddArmorTableRow and AddWeaponTableRow can
     * fill.
     */
    public static TableLayout getBattletechTableContainer(LinearLayout itemparent) {
        return itemparent.findViewById(R.id.unit_table_container);  //RETURN THE PROPER CHILD VIEW
    }

    /**
     * Overload that turns an int critical-slot value into text, e.g. 3 becomes "3", before passing
     * it on.
     */
    public static LinearLayout AddSingleBattletechRow(int ID, Activity act, LinearLayout parentview, String label, String value, String label_2, int value_2, String label_3, String value_3, boolean divider, boolean ignore_empty) {
        return AddSingleBattletechRow(ID, act, parentview, label, value, label_2, Integer.toString(value_2), label_3, value_3, divider, ignore_empty);
    }
    /**
     * Overload that also formats a double mass value with the shared MFCommon.dc formatter.
     */
    public static LinearLayout AddSingleBattletechRow(int ID, Activity act, LinearLayout parentview, String label, String value, String label_2, int value_2, String label_3, double value_3, boolean divider, boolean ignore_empty) {
        return AddSingleBattletechRow(ID, act, parentview, label, value, label_2, Integer.toString(value_2), label_3, MFCommon.dc.format(value_3), divider, ignore_empty);
    }
    public static void HideBattletechRow(int ID, LinearLayout parent) {
        if (parent != null) {
            View itemheader = parent.findViewById(ID);
            if (itemheader != null) {
                parent.setVisibility(View.GONE);
            }
        }
    }
    public static void HideBattletechRow(Integer[] ID, LinearLayout parent) {
        if (parent != null) {
            for (int id:ID) {
                View itemheader = parent.findViewById(id);
                if (itemheader != null) {
                    parent.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Main row builder. In addition to null, "" and "N/A", the value "0" counts as empty, so a
     * zero stat is skipped or shown as "N/A". Only the main value goes through CleanField; value_2
     * and value_3 are shown as given. label_2 and label_3 must be non-null.
     */
    public static LinearLayout AddSingleBattletechRow(int ID, Activity act , LinearLayout parentview, String label, String value, String label_2, String value_2, String label_3, String value_3, boolean divider, boolean ignore_empty) {
        int internal_id = ID;
        if (ID <= 0) {internal_id = ViewCompat.generateViewId();}
        if (value == null || value.length() < 1 || value.equals("0") || value.equals("N/A")) {
            if (ignore_empty) {return null;}
            else {value = "N/A";}
        }

        value = CleanField(value);
        LinearLayout item = (LinearLayout)View.inflate(act, R.layout.database_battletech_single_entry_row, null);
        item.setId(internal_id);
        SetTextField((TextView)item.findViewById(R.id.label), label);
        SetTextField((TextView)item.findViewById(R.id.value), value);
        // An empty secondary label blanks both texts and hides the whole cell with GONE, which
        // takes it out of the layout; the mass cell below follows the same rule.
        if (label_2.length() > 0) {SetTextField((TextView)item.findViewById(R.id.critlabel), label_2);SetTextField((TextView)item.findViewById(R.id.crit), value_2);}
        else {SetTextField((TextView)item.findViewById(R.id.critlabel), "");SetTextField((TextView)item.findViewById(R.id.crit), "");item.findViewById(R.id.critcell).setVisibility(View.GONE);}
        if (label_3.length() > 0) {SetTextField((TextView)item.findViewById(R.id.masslabel), label_3);SetTextField((TextView)item.findViewById(R.id.mass), value_3);}
        else {SetTextField((TextView)item.findViewById(R.id.masslabel), "");SetTextField((TextView)item.findViewById(R.id.mass), "");item.findViewById(R.id.masscell).setVisibility(View.GONE);}
        if (divider) {item.findViewById(R.id.vertical_divider).setVisibility(View.VISIBLE);}
        else         {item.findViewById(R.id.vertical_divider).setVisibility(View.INVISIBLE);}

        parentview.addView(item);
        return item;
    }

    /**
     * int overload for the crit value.
     */
    public static LinearLayout AddMultipeBattletechRow(Integer[] ID, Activity act , LinearLayout parentview, String[] labels, String[] values, String label_2, int value_2, String label_3, String value_3, boolean horizontal_divider, boolean vertical_divider) {
        return AddMultipeBattletechRow(ID, act, parentview, labels, values, label_2, Integer.toString(value_2), label_3, value_3, horizontal_divider, vertical_divider);
    }
    /**
     * int and double overload; mass is formatted with MFCommon.dc.
     */
    public static LinearLayout AddMultipeBattletechRow(Integer[] ID, Activity act , LinearLayout parentview, String[] labels, String[] values, String label_2, int value_2, String label_3, double value_3, boolean horizontal_divider, boolean vertical_divider) {
        return AddMultipeBattletechRow(ID, act, parentview, labels, values, label_2, Integer.toString(value_2), label_3, MFCommon.dc.format(value_3), horizontal_divider, vertical_divider);
    }
    /**
     * Multi-cell version of AddSingleBattletechRow. There is one cell per label, and one shared
     * crit cell and mass cell for the whole row. Cell ids follow the same ID-array rule as
     * AddMultipeDetailRow. The returned view is the outer row.
     */
    public static LinearLayout AddMultipeBattletechRow(Integer[] ID, Activity act , LinearLayout parentview, String[] labels, String[] values, String label_2, String value_2, String label_3, String value_3, boolean horizontal_divider, boolean vertical_divider) {
        LinearLayout container = (LinearLayout)View.inflate(act, R.layout.database_battletech_multiple_entry_row, null);
        ((LinearLayout)container.findViewById(R.id.container)).removeAllViews();

        int internal_id; int index=0;
        for (String label:labels) {
            LinearLayout item = (LinearLayout)View.inflate(act, R.layout.database_battletech_multiple_entry_cell, null);
            if (ID != null) {
                if ((ID.length >= (index+1)) && (ID[index] > 0)) {internal_id = ID[index];}
                else {internal_id = ViewCompat.generateViewId();}
            }
            else {internal_id = ViewCompat.generateViewId();}
            item.setId(internal_id);
            // A cell with an empty label is still added, but blank and with no divider, so the
            // column count stays the same. values[index] is read only for non-empty labels.
            if (label.length() > 0) {
                SetTextField((TextView)item.findViewById(R.id.label), label);
                SetTextField((TextView)item.findViewById(R.id.value), CleanField(values[index]));
                if (horizontal_divider) {item.findViewById(R.id.horizontal_divider).setVisibility(View.VISIBLE);}
                else {item.findViewById(R.id.horizontal_divider).setVisibility(View.INVISIBLE);}
            }
            else {SetTextField((TextView)item.findViewById(R.id.label), "");SetTextField((TextView)item.findViewById(R.id.value), "");item.findViewById(R.id.horizontal_divider).setVisibility(View.INVISIBLE);}
            ((LinearLayout)container.findViewById(R.id.container)).addView(item);
            index++;
        }
        if (label_2.length() > 0) {SetTextField((TextView)container.findViewById(R.id.critlabel), label_2);SetTextField((TextView)container.findViewById(R.id.crit), value_2);}
        else {SetTextField((TextView)container.findViewById(R.id.critlabel), "");SetTextField((TextView)container.findViewById(R.id.crit), "");container.findViewById(R.id.critcell).setVisibility(View.GONE);}
        if (label_3.length() > 0) {SetTextField((TextView)container.findViewById(R.id.masslabel), label_3);SetTextField((TextView)container.findViewById(R.id.mass), value_3);}
        else {SetTextField((TextView)container.findViewById(R.id.masslabel), "");SetTextField((TextView)container.findViewById(R.id.mass), "");container.findViewById(R.id.masscell).setVisibility(View.GONE);}
        if (vertical_divider) {container.findViewById(R.id.vertical_divider).setVisibility(View.VISIBLE);}
        else         {container.findViewById(R.id.vertical_divider).setVisibility(View.INVISIBLE);}

        parentview.addView(container);
        return container;
    }

    /**
     * Adds one armor table row with up to three location cells. Each cell shows a label, an
     * internal-structure value and an armor value. Any value of zero or less is shown as "0", e.g.
     * -2 becomes "0". An empty label hides that cell with INVISIBLE, so the other cells keep their
     * positions.
     */
    public static LinearLayout AddArmorTableRow(int ID, Activity act, TableLayout parentview,
                                                String label1, int value1, int value1_2,
                                                String label2, int value2, int value2_2,
                                                String label3, int value3, int value3_2) {
        int internal_id = ID;
        if (ID <= 0) {internal_id = ViewCompat.generateViewId();}

        LinearLayout item = (LinearLayout)View.inflate(act, R.layout.database_battletech_armortablerow, null);
        item.setId(internal_id);
        if (label1.length() > 0) {
            SetTextField((TextView)item.findViewById(R.id.armorlabel1), label1);
            if (value1 > 0) {SetTextField((TextView)item.findViewById(R.id.internal1), Integer.toString(value1));} else {SetTextField((TextView)item.findViewById(R.id.internal1), "0");}
            if (value1_2 > 0) {SetTextField((TextView)item.findViewById(R.id.armor1), Integer.toString(value1_2));} else {SetTextField((TextView)item.findViewById(R.id.armor1), "0");}
        }
        else {item.findViewById(R.id.armorcell1).setVisibility(View.INVISIBLE);}
        if (label2.length() > 0) {
                SetTextField((TextView)item.findViewById(R.id.armorlabel2), label2);
            if (value2 > 0) {SetTextField((TextView)item.findViewById(R.id.internal2), Integer.toString(value2));} else {SetTextField((TextView)item.findViewById(R.id.internal2), "0");}
            if (value2_2 > 0) {SetTextField((TextView)item.findViewById(R.id.armor2), Integer.toString(value2_2));} else {SetTextField((TextView)item.findViewById(R.id.armor2), "0");}
        }
        else {item.findViewById(R.id.armorcell2).setVisibility(View.INVISIBLE);}
        if (label3.length() > 0) {
            SetTextField((TextView)item.findViewById(R.id.armorlabel3), label3);
            if (value3 > 0) {SetTextField((TextView)item.findViewById(R.id.internal3), Integer.toString(value3));} else {SetTextField((TextView)item.findViewById(R.id.internal3), "0");}
            if (value3_2 > 0) {SetTextField((TextView)item.findViewById(R.id.armor3), Integer.toString(value3_2));} else {SetTextField((TextView)item.findViewById(R.id.armor3), "0");}
        }
        else {item.findViewById(R.id.armorcell3).setVisibility(View.INVISIBLE);}

        parentview.addView(item);
        return item;
    }

    /**
     * Each call adds two rows to parentview: an empty spacer row first, then the weapon row, which
     * is returned. Long-pressing the weapon name opens the rules for mechtech_wpn_id through mfc.
     * Mass text comes from MFCommon.getMassUnit using massmode and two_decimals.
     */
    public static TableRow AddWeaponTableRow(int ID, Activity act, final MFCommon mfc, TableLayout parentview, final int tag,
                                      int weaponCount, String weaponShortname, final int mechtech_wpn_id,
                                      String weaponHeat, String weaponLocation, int weaponAmmoCount, String weaponAmmoName,
                                      int weaponSlotCount, double weaponMass, Mechtech_wpn mechtech_wpn, int massmode, boolean two_decimals, boolean dimmed)
    {


        int internal_id = ID;
        if (ID <= 0) {internal_id = ViewCompat.generateViewId();}

        //EMPTY ROW
        TableRow outrow = (TableRow)View.inflate(act, R.layout.database_weapontable2_emptyrow, null);
        parentview.addView(outrow);
        // outrow is reused: the spacer has already been added, and the variable now holds the
        // newly inflated weapon row.
        outrow = (TableRow)View.inflate(act, R.layout.database_weapontable2_row, null);

        outrow.setId(internal_id);
        // Stores the caller's tag on the row so code holding the row can identify it.
        outrow.setTag(tag);
        // A count of zero or less leaves the count column blank.
        if (weaponCount > 0) {((TextView)outrow.findViewById(R.id.bt_weaponcnt)).setText(Integer.toString(weaponCount));}
        else {((TextView)outrow.findViewById(R.id.bt_weaponcnt)).setText("");}
        ((TextView)outrow.findViewById(R.id.bt_weaponname)).setText(weaponShortname);
        ((TextView)outrow.findViewById(R.id.bt_weaponname)).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The parent casts or the rules lookup can throw. Any exception is printed and the
                // long press is still consumed by returning true.
                try {
                    View row = (View)view.getParent();
                    TableRow table = (TableRow)row.getParent();
                    int index = (int)table.getTag();
                    mfc.ShowRules(mechtech_wpn_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        ((TextView)outrow.findViewById(R.id.bt_weaponloc)).setText(weaponLocation);
        ((TextView)outrow.findViewById(R.id.bt_weaponheat)).setText(weaponHeat);
        String extratxt = "";
        // Ammo text appears only when the count is positive. It is rendered through Html.fromHtml,
        // so the ammo name may carry markup; otherwise the field is empty.
        if (weaponAmmoCount > 0) {
            extratxt = "Ammo: "+weaponAmmoName;
        }
        ((TextView)outrow.findViewById(R.id.bt_weaponammo)).setText(Html.fromHtml(extratxt));
        ((TextView)outrow.findViewById(R.id.bt_weaponcrits)).setText(Integer.toString(weaponSlotCount));
        ((TextView)outrow.findViewById(R.id.bt_weaponmass)).setText(MFCommon.getMassUnit(weaponMass, massmode, two_decimals));

        // The damage, range and TC summary line appears only when weapon data is given; otherwise
        // it is removed with GONE.
        if (mechtech_wpn != null) {
            ((TextView)outrow.findViewById(R.id.bt_wpndesc)).setText("Dmg:"+mechtech_wpn.get_damage()+", Rng:"+mechtech_wpn.get_rangetxt()+", TC:"+mechtech_wpn.get_tc());
        }
        else {
            outrow.findViewById(R.id.bt_wpndesc).setVisibility(View.GONE);
        }

        if (dimmed) {
            // Dimming applies to the whole row at 60% opacity.
            outrow.setAlpha(0.6f);
        }
        parentview.addView(outrow);
        return outrow;
    }

    /**
     * Adds a labelled row and returns its inner container, so callers add their items there rather
     * than to parentview.
     */
    public static LinearLayout AddHorizontalScrollRow(int ID, Activity act , LinearLayout parentview, String label, boolean divider) {
        int internal_id = ID;
        if (ID <= 0) {internal_id = ViewCompat.generateViewId();}

        LinearLayout item = (LinearLayout)View.inflate(act, R.layout.database_battletech_horizontal_scroll_row, null);
        item.setId(internal_id);
        SetTextField((TextView)item.findViewById(R.id.label), label);
        if (divider) {item.findViewById(R.id.vertical_divider).setVisibility(View.VISIBLE);}
        else         {item.findViewById(R.id.vertical_divider).setVisibility(View.INVISIBLE);}

        parentview.addView(item);
        return (LinearLayout)item.findViewById(R.id.container);
    }

    /**
     * Same pattern as AddHorizontalScrollRow with a different layout: the returned inner container
     * is where content goes.
     */
    public static LinearLayout AddContainerRow(int ID, Activity act , LinearLayout parentview, String label, boolean divider) {
        int internal_id = ID;
        if (ID <= 0) {internal_id = ViewCompat.generateViewId();}

        LinearLayout outrow = (LinearLayout)View.inflate(act, R.layout.database_battletech_container_row, null);
        outrow.setId(internal_id);
        SetTextField((TextView)outrow.findViewById(R.id.label), label);
        if (divider) {outrow.findViewById(R.id.vertical_divider).setVisibility(View.VISIBLE);}
        else         {outrow.findViewById(R.id.vertical_divider).setVisibility(View.INVISIBLE);}

        parentview.addView(outrow);
        return (LinearLayout)outrow.findViewById(R.id.container);
    }

    /**
     * Adds a label chip. background is a drawable resource id applied to the chip. tag is stored
     * on the view and read back on long press, then passed to callback. Any exception from the
     * cast or the callback is ignored, and the press is always consumed.
     */
    public static LinearLayout AddLabel(int ID, Activity act , LinearLayout parentview, String label, final int tag, int background, final OnLongClick callback) {
        int internal_id = ID;
        if (ID <= 0) {internal_id = ViewCompat.generateViewId();}

        LinearLayout outrow = (LinearLayout)View.inflate(act, R.layout.database_quirklabel, null);
        outrow.setId(internal_id);
        outrow.findViewById(R.id.quirk).setBackgroundResource(background);
        SetTextField((TextView)outrow.findViewById(R.id.quirklabel), label);

        outrow.setTag(tag);
        outrow.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    int index = (int)view.getTag();
                    callback.onLongClick(index);
                } catch (Exception ex) {

                }
                return true;
            }
        });

        parentview.addView(outrow);
        return outrow;
    }

    /**
     * Two ways to commit a number. A long press opens a number dialog seeded with the field's
     * current value. Pressing Done, Next or Enter on the keyboard commits the typed text. decimals
     * > 0 selects the decimal dialog and double parsing; otherwise long values are used.
     */
    public static void AddEditFieldHandlers(final Activity act, View parentview, final EditText textfield, final String title, final String description, final int digits, final int decimals, final RosterEditorBattletechFragment.OnExitField callback) {
        textfield.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                long value = 0;
                try {
                    // The seed is parsed as a long. Empty text or text that is not a whole number
                    // leaves the seed at 0.
                    value = Long.parseLong(textfield.getText().toString());
                } catch (Exception e) {

                }
                if (decimals > 0) {
                    MFCommon.OpenNumberEditDialog(act, title, description, digits, decimals, value, new String[0], new MFCommon.NumberSelector_Response() {
                        @Override
                        public void HandleResponse(double input) {
                            // The field shows Double.toString of the result, e.g. 2.5 as "2.5" and
                            // 3 as "3.0"; the same number goes to the callback.
                            SetTextField(textfield, Double.toString(input));
                            callback.Callback(input);
                        }
                    });
                }
                else {
                    MFCommon.OpenNumberEditDialogL(act, title, description, digits, value, new String[0], new MFCommon.NumberSelector_ResponseL() {
                        @Override
                        public void HandleResponse(long input) {
                            SetTextField(textfield, Long.toString(input));
                            callback.Callback(input);
                        }
                    });
                }
                return true;
            }
        });

        textfield.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only Done, Next, or a hardware Enter key-down commits. Any other action returns
                // false so other listeners can handle it.
                if ((i == EditorInfo.IME_ACTION_DONE) ||
                        (i == EditorInfo.IME_ACTION_NEXT) ||
                        ((keyEvent != null) && (keyEvent.getAction()==KeyEvent.ACTION_DOWN) && (keyEvent.getKeyCode()==KeyEvent.KEYCODE_ENTER)))
                 {
                     // Shift+Enter is not consumed, so it falls through to default handling
                     // instead of committing.
                     if ((keyEvent != null) && (keyEvent.isShiftPressed())) {
                         return false; // the user is holding the shift key
                     }
                     else { // the user has entered the entry
                         // Focus is cleared and the keyboard hidden before the callback runs.
                         textView.clearFocus();
                         InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                         imm.hideSoftInputFromWindow(textfield.getWindowToken(), 0);
                         if (decimals>0) {
                             try {
                                 // Text that fails to parse is reported as 0.0, or 0L in the
                                 // integer branch, so a commit always delivers a number.
                                 callback.Callback(Double.parseDouble(textView.getText().toString()));
                             } catch (Exception e) {
                                 callback.Callback(0.0);
                             }
                         }
                         else {
                             try {
                                 callback.Callback(Long.parseLong(textView.getText().toString()));
                             } catch (Exception e) {
                                 callback.Callback(0L);
                             }
                         }
                         return true;
                     }
                } else {
                    return false; // pass on to other listeners.
                }
            }
        });
    }

    /**
     * Returns {year, month, day} for the picker's starting date. month is Calendar's zero-based
     * value, so a March date gives 2. datestring must be non-null. Empty text asks
     * getlastpossibledate with othervalue. Text that fails to parse leaves the current date.
     */
    public static Integer[] GetCalendarSettings(Activity act, String datestring, String othervalue, GetLastPossibleDateFunction getlastpossibledate) {
        // The locale's medium date format is the same one AddDateSelector writes, so text written
        // by the picker parses back here.
        SimpleDateFormat sdf = (SimpleDateFormat)android.text.format.DateFormat.getMediumDateFormat(act);
        Date lastPossibleDate = new Date();
        Date firstSelectableDate = new Date();

        if (datestring.length() < 1) {
            firstSelectableDate = getlastpossibledate.GetLastPossibleDateFN(othervalue);
        }
        else {
            try {
                firstSelectableDate = sdf.parse(datestring);
            } catch (Exception e) {e.printStackTrace();}
        }

        Calendar mcurrentDate=Calendar.getInstance();
        mcurrentDate.setTime(firstSelectableDate);

        return new Integer[] {mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * Makes textfield open a date picker on tap, seeded from its text or from otherfield through
     * getlastpossibledate. The chosen date is written back in medium format and passed to callback
     * as a Date. parentview may be null.
     */
    public static void AddDateSelector(final Activity act, View parentview, final EditText textfield, final EditText otherfield, final GetLastPossibleDateFunction getlastpossibledate, final OnExitField callback) {
        if (parentview != null) {
            parentview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps on the surrounding view are forwarded so the whole area opens the
                    // picker.
                    textfield.performClick();
                }
            });
        }

        textfield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String othervalue = "";
                if (otherfield != null) {
                    othervalue = otherfield.getText().toString();
                }
                String datestring = textfield.getText().toString();
                // The defaults are computed on each tap, so the picker always starts from the
                // field's current text.
                final Integer[] calendar_default = GetCalendarSettings(act, datestring, othervalue, getlastpossibledate);

                DatePickerDialog mDatePicker = new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        Calendar myCal = Calendar.getInstance();
                        // Only year, month and day are set; the time of day keeps the current time
                        // from Calendar.getInstance.
                        myCal.set(selectedyear, selectedmonth, selectedday);
                        Date mydate = myCal.getTime();
                        SimpleDateFormat sdf = (SimpleDateFormat) android.text.format.DateFormat.getMediumDateFormat(act);
                        MFDatabaseHelper.SetTextField(textfield, sdf.format(mydate));
                        callback.Callback(mydate);
                    }
                }, calendar_default[0], calendar_default[1], calendar_default[2]);
               try {
                   // Sets a far-future upper limit on the picker, then re-applies the starting
                   // date before showing it. If anything here throws, the error is printed and the
                   // dialog is not shown.
                   SimpleDateFormat sdfx = new SimpleDateFormat("yyyy-MM-dd");
                   Date d = sdfx.parse("3999-12-31");
                   mDatePicker.getDatePicker().setMaxDate(d.getTime());
                   mDatePicker.updateDate(calendar_default[0], calendar_default[1], calendar_default[2]);
                   mDatePicker.show();
               } catch (Exception e) {e.printStackTrace();}
            }
        });
    }
}
