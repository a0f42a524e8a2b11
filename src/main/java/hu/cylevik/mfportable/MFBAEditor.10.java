package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MFBAEditor extends AppCompatActivity {

    MechDetail mech;
    int pagecnt;
    int selectedid = -1;

    List<MechRecord> tempmechs;

    public static DatabaseHandler db;

    public MFFavourites mff;

    boolean dontshowinvalid;
    int user_ttl;
    BACommon mc;

    private ProgressDialog2 progressDialog;
    boolean syncinprogress = false;

    MFCommon mfc;

    BAEditorBattletechFragment battletechfragment;
    BAEditorBrowseFragment browsefragment;
    BAEditorFragment detailfragment;

    List<String> editstatus;

    final DecimalFormat dc = MFCommon.dc;

    public void ShowExport(final MechDetail md) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View yourCustomView = inflater.inflate(R.layout.textoutput, null);
        TextView txt = yourCustomView.findViewById(R.id.textoutput_text);
        String exportstr = mc.GenerateTextOutput(md);
        exportstr = exportstr.replace("<br/>","\n");
        exportstr = exportstr.replaceAll("<(.*?)\\>", " ");
        exportstr = exportstr.replaceAll("<(.*?)\\\n", " ");
        exportstr = exportstr.replaceFirst("(.*?)\\>", " ");
        exportstr = exportstr.replaceAll("&nbsp;", " ");
        exportstr = exportstr.replaceAll("&amp;", " ");

        txt.setText(exportstr);
        Linkify.addLinks(txt, Linkify.ALL);

        AlertDialog.Builder alert_box2 = mfc.getDialogBuilder();
        yourCustomView.findViewById(R.id.copyclipboard).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Gets a handle to the clipboard service.
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                // Creates a new text clip to put on the clipboard
                ClipData.Item item = new ClipData.Item(
                        ((TextView)yourCustomView.findViewById(R.id.textoutput_text)).getText());
                String mimeTypes =  ClipDescription.MIMETYPE_TEXT_PLAIN;

                ClipData datax = new ClipData((md.get_name() + "_" + md.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), new String[] { mimeTypes },item);
                // Set the clipboard's primary clip.
                clipboard.setPrimaryClip(datax);
            }
        });
        alert_box2.setView(yourCustomView);
        alert_box2.setTitle("TRO Export");
        alert_box2.setNeutralButton("Save to HTML", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mfc.WriteOutputFile((md.get_name() + "_" + md.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), mc.GenerateTextOutput(md), "html",MFCommon.GetUnitNumFromType("B"));
                dialog.dismiss();
            }
        });
        alert_box2.setNegativeButton("Save to Text", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mfc.WriteOutputFile((md.get_name() + "_" + md.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), ((TextView)yourCustomView.findViewById(R.id.textoutput_text)).getText().toString(), "txt",MFCommon.GetUnitNumFromType("B"));
                dialog.dismiss();
            }
        });
        alert_box2.setPositiveButton("Save to JSON", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String[] restrictedfields = new String[1];
                restrictedfields[0] = "mechs_weapons_custom";
                try {
                    MCrypt mcr = new MCrypt();
                    String magicnumber = MCrypt.bytesToHex(mcr.encrypt("mechs"));
                    JSONObject mechlib = DatabaseHandler.CreateJSONExport("mechs_custom", md._id, restrictedfields, "mechs_id");
                    mechlib.put("magicnumber",magicnumber);
                    mfc.WriteOutputFile((md.get_name() + "_" + md.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), mechlib.toString(), "json",MFCommon.GetUnitNumFromType("B"));

                } catch (Exception e) {
                    MFCommon.NotifyUser("JSON Export Failed", MFBAEditor.this);
                }
                dialog.dismiss();
            }
        });
        alert_box2.show();
    }

    public void ImportMech() {
        if (selectedid != -1) {
            AlertDialog.Builder dialog = mfc.getDialogBuilder();
            dialog.setTitle("Discard");
            dialog.setMessage("What should we do with the currently open mech?");
            dialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SaveMech();
                    CancelEdit();
                    GetMechImport();
                }
            });
            dialog.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CancelEdit();
                    GetMechImport();
                }
            });
            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.show();
        } else {
            GetMechImport();
        }
    }

    public void GetMechImport() {

        File path = MFCommon.getStoragePath("/Mech Factory/battle armors/export/");
        if (path == null) {
            MFCommon.NotifyUser("JSON Import failed: No Storage Directory", this);
            return;
        }
        FileDialog fileDialog = new FileDialog(this, path, ".json");
        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
            public void fileSelected(File file) {
                Log.d(getClass().getName(), "selected file " + file.toString());
                JSONObject jsonmech = MFCommon.ReadJSONFile(file);
                if (jsonmech != null) {
                    ProcessJSONImport(jsonmech);
                } else {
                    MFCommon.NotifyUser("JSON Import failed", MFBAEditor.this);
                }
            }
        });
        fileDialog.showDialog();
    }

    public void ProcessJSONImport(JSONObject mech) {
        if (mech != null) {
            MCrypt mcr = new MCrypt();
            String temp = "";
            try {
                temp = new String(mcr.decrypt(mech.getString("magicnumber")));
            } catch (Exception ex) {

            }
            try {
                if(!temp.substring(0,5).contains("mechs")) {
                    MFCommon.NotifyUser("Input file invalid",MFBAEditor.this);
                    return;
                }
                mech.remove("magicnumber");
            } catch (Exception ex) {
                MFCommon.NotifyUser("No magic in this file",MFBAEditor.this);
                return;
            }
            try {
                MechDetail md = DatabaseHandler.ImportCustomMechFromJSON(mech, "mechs_custom");
                if (md != null) {
                    OpenNewMech(-2, 999, md);
                } else {
                    MFCommon.NotifyUser("Invalid File", this);
                }
            } catch (Exception ex) {

            }
        }
    }

    public void PrintSummaries(LinearLayout layout) {

        //BV1 + BV2 unit costs

      String status = GetMechEditStatus().message;
      SetTextField(layout.findViewById(R.id.summary_status), status);
      if(!status.equals("OK")) {((TextView)layout.findViewById(R.id.summary_status)).setTextColor(Color.RED);}else {((TextView)layout.findViewById(R.id.summary_status)).setTextColor(Color.WHITE);}
      SetTextField(layout.findViewById(R.id.summary_bv1), Integer.toString(mech.get_bv()));
      SetTextField(layout.findViewById(R.id.summary_bv2), Integer.toString(mech.get_bv2()));

        SetTextField(layout.findViewById(R.id.summary_tons_label), "Weight left");
        SetTextField(layout.findViewById(R.id.summary_tons), dc.format(mech.getFreetons()*1000.0)+"kg");
        SetTextField(layout.findViewById(R.id.summary_crits), Integer.toString(mech.getFreecrits()));
        SetTextField(layout.findViewById(R.id.summary_crits_label), "Slots left");
    }

    public void OpenProblemList() {
        if (!GetMechEditStatus().message.contains("OK")) {
           LayoutInflater inflater = LayoutInflater.from(this);
           final View yourCustomView = inflater.inflate(R.layout.notice, null);
           TextView txt = yourCustomView.findViewById(R.id.notice_text);
           String exportstr = "<b>Detected problems</b>";
           for (String s : editstatus) {
               exportstr += "<br/><br/>" + s;
           }
           txt.setText(MFCommon.fromHtml(exportstr));
           Linkify.addLinks(txt, Linkify.ALL);
           AlertDialog.Builder alert_box2 = mfc.getDialogBuilder();
           alert_box2.setView(yourCustomView);
           alert_box2.setTitle("Design Status");
           alert_box2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int whichButton) {
                   dialog.dismiss();
               }
           });
           alert_box2.show();
        }
    }

    public String CheckWeaponValidity(int mechtech_wpn_id, String weaponname, String equipment_location, int powaamp,int modifier) {
        int justone = 1 - modifier;

        String check = mc.CheckEquipmentLocation(powaamp, equipment_location, mech);
        if (check.contains("error")) {
            return "error:" + check.substring(6);
        }

        //Check Only One
        if (Arrays.asList(BACommon.ONLY_ONE_EQUIPMENT).contains(mechtech_wpn_id)) {
            if (HasThisEquipment(mechtech_wpn_id, weaponname) > justone) {
                return "error:Only one equipment can be mounted of this type";
            }
        }


        if(mechtech_wpn_id == 637 || mechtech_wpn_id == 1138){
            if(mech.getNon_ground_motive_system_id() != 608 && mech.getNon_ground_motive_system_id() != 1156){
                return "error:Only Battle Armors with Jump Jets or VTOL System may mount fuel tanks";
            }

            if(mech.getNum_jumping() < 1){
                return "error:Only Battle Armors with more than 0 Jump or VTOL MP may mount fuel tanks";
            }
        }
        if(mechtech_wpn_id == 627 && mech.getNon_ground_motive_system_id() == 1155 ){
            return "error:Magnetic Clamps are incompatible with UMU System";
        }

        if(mechtech_wpn_id == 1142 && mech.getNum_jumping() < 1 && mech.getMotive_system_extension_id() != 1377) {
            return "error:Mine Dispenser needs jump capability";
        }

        if(Arrays.asList(BACommon.NO_MOUNT_EQUIPMENT).contains(mechtech_wpn_id)){
            if(equipment_location.contains("(M")){
                return "error:This equipment cannot be mounted into a modular mount";
            }
        }

        return "OK";
    }

    public int HasThisEquipment(int id, String name) {
        name = name.replace("(IS)", "");
        name = name.replace("(C)", "");
        name = name.trim();

        int num = 0;
        for (MechWeapon wpn : mech.get_Mech_weapons()) {
            boolean idmatch = false;
            if (wpn.get_mechtech_wpn_id() == id) {
                num += wpn.get_weaponcnt();
                idmatch = true;
            }
            String wanem = wpn.get_weaponname().replace("(IS)", "").replace("(C)", "").trim();
            if (wanem.equals(name) && !idmatch) {
                num += wpn.get_weaponcnt();
            }
        }
        return num;
    }

    public void CloseUnit(int equiplocationid) {

    }

    public void AddQuirk() {
        String[] items;
        final List<DesignQuirk> allquirks = DesignQuirk.getDesignQuirks("M", mech._utype, mech.design_quirks);
        items = new String[allquirks.size()];
        for (int i = 0; i < allquirks.size(); i++) {
            String mod = " (";
            mod += allquirks.get(i).qtype > 0 ? "+" : "-";
            mod += allquirks.get(i).value + ")";
            items[i] = allquirks.get(i).quirk + mod;
        }

        AlertDialog.Builder builder = mfc.getDialogBuilder();
        builder.setTitle("Select Quirk");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                mech.design_quirks.add(allquirks.get(item));
                mech._design_quirks = DesignQuirk.RepackDesignQuirks(mech.design_quirks);
                detailfragment.RefreshQuirks();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    public void PrintMechAdhoc() {

        if (mfc.CheckAdHocPDFRights("B")) {

            String json2 = BACommon.GetJSONExport(mech).toString();
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
            Date date = new Date();
            String timestamp = dateFormat.format(date);
            mfc.DownloadAdHocPDF(0, MFCommon.GetUnitNumFromType("B"), mech._name.replace(" ", "_") + "_" + mech._varnt.replace(" ", "_") + timestamp, -1000, -1000, "", -1, json2);

            mfc.DontShowSampleWarning();
        } else {
            MFCommon.ShowDialog("On the fly RecSheet download is available to user who have purchased higher storage plans or have higher ranks", "warning", this);
        }
    }

    public void ResetStats() {
            //Nothing to do here
    }

    private class CustomMechFluffRefreshTask extends AsyncTask2<String, Integer, String> {
        // Do the long-running work in here

        protected String doInBackground(String... urls) {
            try {
                MCrypt mcr2 = new MCrypt();
                String login = MCrypt.bytesToHex(mcr2.encrypt("MFMCU_,_" + mfc.get_PreferenceString("pref_mfloginname") + "_,_" + mcr2.md5(mfc.get_PreferenceString("pref_mfpassword"))));
                List<NameValuePair> data = new ArrayList<NameValuePair>(4);
                data.add(new BasicNameValuePair("mylogin", login));
                data.add(new BasicNameValuePair("mode", "R"));
                data.add(new BasicNameValuePair("utype", "1"));
                String result = MFCommon.postData(MFCommon.CUSTOM_MECH_FLUFF_WS, data);
                if (user_ttl == 99) {
                    MFCommon.writeLog("MFBAEditor.CustomMechFluffRefreshTask", "Payload posted");
                }
                db.HandleCustomMechFluffSyncResult(result);
                if (user_ttl == 99) {
                    MFCommon.writeLog("MFBAEditor.CustomMechFluffRefreshTask", "Sync Result Handled");
                }
                return "OK";
            } catch (Exception e) {
                if (user_ttl == 99) {
                    MFCommon.writeLog("MFBAEditor.CustomMechFluffRefreshTask", "Sync exception " + e.toString());
                }
                return "err";
            }
        }

        protected void onPreExecute() {
            try {
                progressDialog = ProgressDialog2.show(MFBAEditor.this, "", "Getting data from server...");
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            } catch (Exception e) {
            }
        }

        protected void onPostExecute(String result) {

            if(isFinishing()) {
                return;
            }

            if (user_ttl == 99) {
                MFCommon.writeLog("MFBAEditor.CustomMechFluffRefreshTask", "Sync Result:" + result);
            }
            browsefragment.allmechs.clear();
            tempmechs = db.getMechs(1, "custom", mff.getFavourites(), browsefragment.orderbystr,true,true, false,dontshowinvalid,false);
            browsefragment.allmechs.addAll(tempmechs);
            browsefragment.sa2.notifyDataSetChanged();
            if (user_ttl == 99) {
                MFCommon.writeLog("MFBAEditor.CustomMechFluffRefreshTask", "Browser refreshed");
            }
            progressDialog.dismiss();

            if (result.contains("err")) {
                try {
                    MFCommon.NotifyUser("Custom BA Fluff Syncronizaton Failed", MFBAEditor.this);
                } catch (Exception e) {
                }
            }
            syncinprogress = false;
            if(selectedid > 0){
                OpenNewMech(selectedid,-1,null);
            }

            browsefragment.SetMessageBar();

            if(detailfragment != null) {
                detailfragment.RefreshPictures();
            }
        }
    }

    class ErrorObject{
        final String message;
        final List<String> errcodes;

        public ErrorObject(String message, List<String> errcodes){
            this.message = message;
            this.errcodes = errcodes;
        }
    }

    public class SectionsPagerAdapter extends FragmentStateAdapter {
        final FragmentManager fm;
        final FragmentActivity fa;


        public SectionsPagerAdapter(FragmentActivity fagm) {
            super(fagm);
            this.fa = fagm;
            fm = getSupportFragmentManager();
        }

        public void ActivateDetailPages() {
            pagecnt = 3;
        }


        @Override
        public Fragment createFragment(int position) {
            Bundle args = new Bundle();
            switch (position) {
                case 0:
                    if (browsefragment == null) {
                        browsefragment = new BAEditorBrowseFragment();
                    } else {
                        browsefragment = (BAEditorBrowseFragment) fm.findFragmentByTag("mechbrowse");
                    }
                    return browsefragment;
                case 1:
                    if (detailfragment == null) {
                        detailfragment = new BAEditorFragment();
                    } else {
                        detailfragment = (BAEditorFragment) fm.findFragmentByTag("BAEditordetail");
                    }
                    return detailfragment;

                case 2:
                    if (battletechfragment == null) {
                        battletechfragment = new BAEditorBattletechFragment();
                    } else {
                        battletechfragment = (BAEditorBattletechFragment) fm.findFragmentByTag("BAEditorbattletech");
                    }
                    return battletechfragment;
            }
            return null;
        }

        @Override
        public int getItemCount() {
            return pagecnt;
        }

        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "MY BATTLE ARMORS";
                case 1:
                    return "OVERVIEW";
                case 2:
                    return "DETAILS";
            }
            return null;
        }
    }
}
