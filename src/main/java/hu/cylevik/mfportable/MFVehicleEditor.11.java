package hu.cylevik.mfportable;

import android.app.AlertDialog;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.json.JSONObject;

public class MFVehicleEditor extends AppCompatActivity {
    VehicleDetail vehicle = null;

    List<String> editstatus;
    List<String> warnings;
    final DecimalFormat dc = MFCommon.dc;

    private ProgressDialog2 progressDialog;
    boolean syncinprogress = false;

    int selectedid = -1;

    VehicleEditorBrowseFragment browsefragment;
    VehicleEditorFragment detailfragment;
    VehicleEditorBattletechFragment battletechfragment;
    List<MechRecord> tempvehicles;
    boolean dontshowinvalid = false;
    int pagecnt;


    MFCommon mfc;
    public MFFavourites mff;
    public static DatabaseHandler db;
    int user_ttl;

    class ErrorObject {
        final String message;
        final List<String> errcodes;
        final List<String> warnings;

        public ErrorObject(String message, List<String> errcodes, List<String> warnings) {
            this.message = message;
            this.errcodes = errcodes;
            this.warnings = warnings;
        }
    }

    public void ImportVehicle() {
        if (selectedid != -1) {
            AlertDialog.Builder alertDialogBuilder = mfc.getDialogBuilder();
            alertDialogBuilder.setTitle("Discard");
            alertDialogBuilder.setMessage("What should we do with the currently open vehicle?");

            alertDialogBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SaveVehicle();
                    CancelEdit();
                    GetVehicleImport();
                }
            });

            alertDialogBuilder.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CancelEdit();
                    GetVehicleImport();
                }
            });

            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alertDialogBuilder.show();
        } else {
            GetVehicleImport();
        }
    }

    public void GetVehicleImport() {
        File dir = MFCommon.getStoragePath("/Mech Factory/vehicles/export/");
        if (dir == null) {
            MFCommon.NotifyUser("JSON Import failed: No Storage Directory" , this);
        }

        FileDialog fileDialog = new FileDialog(this, dir, ".json");
        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
            public void fileSelected(File file) {
                Log.d(getClass().getName(), "selected file " + file.toString());
                JSONObject jobj = MFCommon.ReadJSONFile(file);
                if (jobj != null) {
                    ProcessJSONImport(jobj);
                } else {
                    MFCommon.NotifyUser("JSON Import failed" , MFVehicleEditor.this);
                }
            }
        });
        fileDialog.showDialog();
    }

    public void ProcessJSONImport(JSONObject jobj) {
        if (jobj != null) {
            MCrypt mc = new MCrypt();
            String magic = "";
            try {
                magic = new String(mc.decrypt(jobj.getString("magicnumber")));
            } catch (Exception ignored) {}

            // The decrypted magic number must mark the file as a vehicle export
            try {
                if (! magic.substring(0, 8).contains("vehicles")) {
                    MFCommon.NotifyUser("Input file invalid" , this);
                    return;
                } else {
                    jobj.remove("magicnumber");
                }
            } catch (Exception e) {
                MFCommon.NotifyUser("No magic in this file" , this);
                return;
            }

            try {
                VehicleDetail m = DatabaseHandler.ImportCustomVehicleFromJSON(jobj, "vehicles_custom");
                if (m != null) {
                    OpenNewVehicle(-2, 999, m);
                } else {
                    MFCommon.NotifyUser("Invalid File" , this);
                }
            } catch (Exception ignored) {}
        }
    }

    public void OpenProblemList() {
        ErrorObject eo = GetVehicleEditStatus();

        if (! eo.message.contains("OK")) {
            View notice_list = LayoutInflater.from(this).inflate(R.layout.notice, null);
            TextView dialog_prompt = notice_list.findViewById(R.id.notice_text);

            String issues = "<b>Detected problems</b>";
            for (String s : editstatus) {
                issues += "<br/><br/>" + s;
            }

            dialog_prompt.setText(MFCommon.fromHtml(issues));
            Linkify.addLinks(dialog_prompt, Linkify.ALL);

            AlertDialog.Builder alertDialogBuilder = mfc.getDialogBuilder();
            alertDialogBuilder.setView(notice_list);
            alertDialogBuilder.setTitle("Design Status");

            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialogBuilder.show();
        }
    }

    public void CheckDesignValidity() {
        ErrorObject eo = GetVehicleEditStatus();
        if (! eo.message.equals("OK")) {
            String issues = "";
            if (eo.errcodes.contains("armor")) {
                issues += "<br/><h4>Armor</h4>Older design's armor, calculated by the old rules might be 1 armor points off, because old design rules rounded armor differently. You can switch to old rules in Settings or enabled fractional accouting to make this unit valid.";
            }
            if (eo.errcodes.contains("turretmass")) {
                issues += "<br/><h4>Turret tonnage</h4>Turret tonnage is off. It might be a miscalculation or error causes by incorrect fractional accounting or rounding.";
            }
            if (eo.errcodes.contains("turret2mass")) {
                issues += "<br/><h4>Turret 2 tonnage</h4>Secondary turret tonnage is wrong. Some older designs, that used fractional accounting might experience this error.";
            }
            if (eo.errcodes.contains("sponsonmass")) {
                issues += "<br/><h4>Sponson tonnage</h4>Sponson turrets mass is incorrectly calculated. A common error on older designs. :( ";
            }
            if (eo.errcodes.contains("pintlemass")) {
                issues += "<br/><h4>Sponson tonnage</h4>Pintle mount mass is incorrectly calculated. A common error on older designs. :( ";
            }
            if (eo.errcodes.contains("sponsonbalance")) {
                issues += "<br/><h4>Sponson balance</h4>Sponson turrets should be mounted in pars and balanced. This error might be caused by database error.";
            }
            if (eo.errcodes.contains("overweight")) {
                issues += "<br/><h4>Overweight</h4>Older designs, created with old creating rules might be overweight or overarmored, because some rounding rules were different before Tech Manual. Or this design is simply broken.";
            }
            if (eo.warnings.size() > 0) {
                if (eo.warnings.contains("crew")) {
                    issues += "<br/><h4>Crew</h4>Crew is sometimes incorrectly set on older designs. Standard rules does not handle crew count and old level3 rules enabled lower crew count than necessary. Also it might be, that the unit has equipments that needs crew by the currect rules (like communication gears).";
                }
            }

            if (issues.length() > 0) {
                issues += "<br/><br/><i>Examine this design and see if the values are correct according to Tech Manual or other valid rulebooks. If you still think that the original design is valid, report this problem immediatily in our forum.</i>";
                View notice_list = LayoutInflater.from(this).inflate(R.layout.notice, null);
                TextView dialog_prompt = notice_list.findViewById(R.id.notice_text);
                dialog_prompt.setText(MFCommon.fromHtml("Unit validation detected error(s) on this design.<br/><br/>" + issues));
                Linkify.addLinks(dialog_prompt, Linkify.ALL);
                AlertDialog.Builder alertDialogBuilder = mfc.getDialogBuilder();
                alertDialogBuilder.setView(notice_list);
                alertDialogBuilder.setTitle("Design Validation");

                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialogBuilder.show();
            }
        }
    }

    public void PrintSummaries(LinearLayout ll) {
        ErrorObject eo = GetVehicleEditStatus();

        String statusmessage = eo.message;
        SetTextField(ll.findViewById(R.id.summary_status), statusmessage);
        if (! statusmessage.equals("OK")) {
            if (eo.errcodes.size() > 0) {
                ((TextView) ll.findViewById(R.id.summary_status)).setTextColor(Color.RED);
            } else {
                ((TextView) ll.findViewById(R.id.summary_status)).setTextColor(Color.YELLOW);
            }
        } else {
            ((TextView) ll.findViewById(R.id.summary_status)).setTextColor(Color.WHITE);
        }
        SetTextField(ll.findViewById(R.id.summary_bv1), Integer.toString(vehicle.get_bv()));
        SetTextField(ll.findViewById(R.id.summary_bv2), Integer.toString(vehicle.get_bv2()));

        SetTextField(ll.findViewById(R.id.summary_tons), dc.format((vehicle.getFreetons())) + "t");
        SetTextField(ll.findViewById(R.id.summary_crits), Integer.toString(vehicle.getFreespace()));
        SetTextField(ll.findViewById(R.id.summary_crits_label), "Space left");
    }

    public void AddQuirk() {
        final List<DesignQuirk> allquirks = DesignQuirk.getDesignQuirks("V", vehicle._utype, vehicle.design_quirks);
        String[] quirkarray = new String[allquirks.size()];
        for (int i = 0; i < allquirks.size(); i++) {
            String sizchng = " (" + ((allquirks.get(i).qtype > 0) ? "+" : "-") + allquirks.get(i).value + ")";
            quirkarray[i] = allquirks.get(i).quirk + sizchng;
        }

        AlertDialog.Builder addquirkbox = mfc.getDialogBuilder();
        addquirkbox.setTitle("Select Quirk");
        addquirkbox.setItems(quirkarray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                vehicle.design_quirks.add(allquirks.get(id));
                vehicle._design_quirks = DesignQuirk.RepackDesignQuirks(vehicle.design_quirks);
                detailfragment.RefreshQuirks();
                dialog.dismiss();
            }
        });

        addquirkbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {}
        });

        AlertDialog dialog2 = addquirkbox.create();
        dialog2.show();
    }

    public void PrintVehicleAdhoc() {
        if (mfc.CheckAdHocPDFRights("V")) {
            String json_export = VehicleCommon.GetJSONExport(vehicle).toString();
            String date = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(new Date());

            mfc.DownloadAdHocPDF(0, MFCommon.GetUnitNumFromType("V"), vehicle._name.replace(" ", "_") + "_" + vehicle._varnt.replace(" ", "_") + date, -1000, -1000, "", -1, json_export);
            mfc.DontShowSampleWarning();
        } else {
            String faqtext = "On the fly RecSheet download is available to user who have purchased higher storage plans or have higher ranks";
            MFCommon.ShowDialog(faqtext, "warning" , this);
        }
    }

    public void CloseUnit(int unitid) {}
    public String GetAmmoLocation(int eqidx) {
        return "Body";
    }

    private class CustomVehicleFluffRefreshTask extends AsyncTask2<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = "";

            try {
                MCrypt mcrypt = new MCrypt();
                String mylogin = "MFMCU_,_" + mfc.get_PreferenceString("pref_mfloginname") + "_,_" + mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"));

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("mylogin", MCrypt.bytesToHex(mcrypt.encrypt(mylogin))));
                nameValuePairs.add(new BasicNameValuePair("mode", "R"));

                result = MFCommon.postData(MFCommon.CUSTOM_VEHICLE_FLUFF_WS, nameValuePairs);

                if (user_ttl == 99) MFCommon.writeLog("MFVehicleEditor.CustomVehicleFluffRefreshTask", "Payload posted");

                db.HandleCustomVehicleFluffSyncResult(result);

                if (user_ttl == 99) {
                    MFCommon.writeLog("MFVehicleEditor.CustomVehicleFluffRefreshTask", "Sync Result Handled");
                }

                result = "OK";
            } catch (Exception e) {
                if (user_ttl == 99) MFCommon.writeLog("MFVehicleEditor.CustomVehicleFluffRefreshTask", "Sync exception " + e.toString());
                result = "err";
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = ProgressDialog2.show(MFVehicleEditor.this, "", "Getting data from server...");
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(0);
            } catch (Exception ignored) {}
        }

        @Override
        protected void onPostExecute(String result) {
            if (MFVehicleEditor.this.isFinishing()) {
                return;
            }

            if (mfc.user_ttl == 99) {
                MFCommon.writeLog("MFVehicleEditor.CustomVehicleRefreshTask3", "Sync Result:" + result);
            }

            browsefragment.allvehicles.clear();
            tempvehicles = db.getVehicles("custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false, dontshowinvalid);
            browsefragment.allvehicles.addAll(tempvehicles);
            browsefragment.sa2.notifyDataSetChanged();

            if (mfc.user_ttl == 99) {
                MFCommon.writeLog("MFVehicleEditor.CustomVehicleRefreshTask3", "Browser refreshed");
            }

            progressDialog.dismiss();

            if (result.contains("err")) {
                try {
                    MFCommon.NotifyUser("Custom Vehicle Syncronizaton Failed" , MFVehicleEditor.this);
                } catch (Exception ignored) {}
            }
            syncinprogress = false;

            if (selectedid > 0) {
                OpenVehicle(selectedid, -1);
            }
            browsefragment.SetMessageBar();

            if (detailfragment != null) {
                detailfragment.RefreshPictures();
            }
        }
    }

    public class SectionsPagerAdapter extends FragmentStateAdapter {
        final FragmentManager fm;
        final FragmentActivity fa;

        public SectionsPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            fa = fragmentActivity;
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
                        browsefragment = new VehicleEditorBrowseFragment();
                    } else {
                        browsefragment = (VehicleEditorBrowseFragment) fm.findFragmentByTag("vehiclebrowse");
                    }

                    return browsefragment;
                case 1:
                    if (detailfragment == null) {
                        detailfragment = new VehicleEditorFragment();
                    } else {
                        detailfragment = (VehicleEditorFragment) fm.findFragmentByTag("vehicleeditordetail");
                    }

                    return detailfragment;
                case 2:
                    if (battletechfragment == null) {
                        battletechfragment = new VehicleEditorBattletechFragment();
                    } else {
                        battletechfragment = (VehicleEditorBattletechFragment) fm.findFragmentByTag("vehicleeditorbattletech");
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
                    return "MY VEHICLES";
                case 1:
                    return "OVERVIEW";
                case 2:
                    return "DETAILS";
            }
            return null;
        }
    }
}
