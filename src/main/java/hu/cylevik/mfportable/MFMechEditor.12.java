package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MFMechEditor extends AppCompatActivity {
    public static DatabaseHandler db;
    final DecimalFormat dc = MFCommon.dc;
    int user_ttl;
    int selectedid = -1;
    boolean dontshowinvalid;
    MechDetail mech;
    MechEditorBrowseFragment browsefragment;
    MechEditorFragment detailfragment;
    MechEditorCriticalFragment criticalfragment;
    MechEditorBattletechFragment battletechfragment;
    int pagecnt;
    List<MechRecord> tempmechs;
    MechCommon mc;
    List<String> editstatus;
    public MFFavourites mff;
    private ProgressDialog2 progressDialog;
    MFCommon mfc;

    Bitmap bitmap;


    public byte[] GetPictureOutput() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        return stream.toByteArray();
    }

    boolean syncinprogress = false;
    String imageid;

    public void UploadImage(Bitmap bitmap) {
        syncinprogress = true;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date now = new Date();
        imageid = mfc.get_PreferenceString("pref_userid") + "_" + simpleDateFormat.format(now) + ".jpg";
        MFCommon.UploadImageTask t = new  MFCommon.UploadImageTask(this, bitmap, imageid, progressDialog, MFCommon.IMAGE_UPLOAD_WS, new MFCommon.AsyncResponse() {
            @Override
            public void processFinish(String output) {
                if (!output.contains("OK")) {
                    ShowDialog("Image Upload Failed", "Error");
                } else {
                    detailfragment.filenames.add(imageid.replace(".jpg", ""));
                    ((BaseAdapter) ((Spinner) (detailfragment.myrootview).findViewById(R.id.picturefile)).getAdapter()).notifyDataSetChanged();
                    mech.set_picturefile(imageid);
                    SetCustomSpinner((detailfragment.myrootview).findViewById(R.id.picturefile), mech.get_picturefile().replace(".jpg", ""));
                }
                syncinprogress = false;
            }
        });
        t.execute();
    }


    public void ShowExport(int mechid) {
        try {
            MechDetail mh = db.getMech(mechid, mff.getFavourites());
            if (mh != null) {
                ShowExport(mh);
            } else {
                MFCommon.NotifyUser("Export currently unavailable");
            }
        } catch (Exception e) {
            MFCommon.NotifyUser("Export failed", this);
        }
    }

    public void ShowExport(final MechDetail mh) {
        LayoutInflater li = LayoutInflater.from(this);
        final View yourCustomView = li.inflate(R.layout.textoutput, null);
        TextView tv = yourCustomView.findViewById(R.id.textoutput_text);
        tv.setText(mc.GenerateTextOutput(mh).replace("<br/>", "\n").replaceAll("<(.*?)\\>", " ").replaceAll("<(.*?)\\\n", " ").replaceFirst("(.*?)\\>", " ").replaceAll("&nbsp;", " ").replaceAll("&amp;", " "));
        Linkify.addLinks(tv, Linkify.ALL);
        yourCustomView.findViewById(R.id.copyclipboard).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText((mh.get_name() + "_" + mh.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), ((TextView) yourCustomView.findViewById(R.id.textoutput_text)).getText());
                clipboard.setPrimaryClip(clip);
            }
        });

        AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder();
        dialogBuilder.setView(yourCustomView);
        dialogBuilder.setTitle("TRO Export");
        dialogBuilder.setNeutralButton("Save to HTML", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mfc.WriteOutputFile((mh.get_name() + "_" + mh.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), mc.GenerateTextOutput(mh), "html", MFCommon.GetUnitNumFromType("M"));
                dialog.dismiss();

            }
        });
        dialogBuilder.setNegativeButton("Save to Text", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mfc.WriteOutputFile((mh.get_name() + "_" + mh.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), ((TextView) yourCustomView.findViewById(R.id.textoutput_text)).getText().toString(), "txt", MFCommon.GetUnitNumFromType("M"));
                dialog.dismiss();

            }
        });
        dialogBuilder.setPositiveButton("Save to JSON", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String[] intable = new String[1];
                intable[0] = "mechs_weapons_custom";
                String magicnumber = "";
                try {
                    magicnumber = "mechs";
                    MCrypt mc = new MCrypt();
                    magicnumber = MCrypt.bytesToHex(mc.encrypt(magicnumber));
                    JSONObject jo = DatabaseHandler.CreateJSONExport("mechs_custom", mh._id, intable, "mechs_id");
                    jo.put("magicnumber", magicnumber);
                    mfc.WriteOutputFile((mh.get_name() + "_" + mh.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), jo.toString(), "json", MFCommon.GetUnitNumFromType("M"));
                } catch (Exception e) {
                    MFCommon.NotifyUser("JSON Export Failed", MFMechEditor.this);
                }
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }

    public void ImportMech() {
        if (selectedid != -1) {
            AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder_Material();
            dialogBuilder.setTitle("Discard");
            dialogBuilder.setMessage("What should we do with the currently open mech?");
            dialogBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SaveMech();
                    CancelEdit();
                    GetMechImport();
                }
            });
            dialogBuilder.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CancelEdit();
                    GetMechImport();
                }
            });
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialogBuilder.show();
        } else {
            GetMechImport();
        }

    }

    public void GetMechImport() {
        File mPath = MFCommon.getStoragePath("/Mech Factory/mechs/export/");
        if (mPath != null) {
            FileDialog fileDialog = new FileDialog(this, mPath, ".json");
            fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
                public void fileSelected(File file) {
                    Log.d(getClass().getName(), "selected file " + file.toString());
                    JSONObject jo = MFCommon.ReadJSONFile(file);
                    if (jo != null) {
                        ProcessJSONImport(jo);
                    } else {
                        MFCommon.NotifyUser("JSON Import failed", MFMechEditor.this);
                    }
                }
            });
            fileDialog.showDialog();
        } else {
            MFCommon.NotifyUser("JSON Import failed: No Storage Directory", this);
        }
    }

    public void ProcessJSONImport(JSONObject jo) {
        if (jo != null) {
            MCrypt mc = new MCrypt();
            String magicnumber = "";
            try {
                magicnumber = new String(mc.decrypt(jo.getString("magicnumber")));
            } catch (Exception e) {
            }
            try {
                if (magicnumber.substring(0, 5).contains("mechs")) {
                    jo.remove("magicnumber");
                } else {
                    MFCommon.NotifyUser("Input file invalid", this);
                    return;
                }
            } catch (Exception e) {
                MFCommon.NotifyUser("No magic in this file", this);
                return;
            }

            try {
                MechDetail mh = DatabaseHandler.ImportCustomMechFromJSON(jo, "mechs_custom");
                if (mh != null) {
                    OpenNewMech(-2, 999, mh);
                } else {
                    MFCommon.NotifyUser("Invalid File", this);
                }
            } catch (Exception e) {
            }
        }
    }

    public void PrintSummaries(LinearLayout myrootview) {
        if (myrootview == null) {
            return;
        }
        String errormessage = GetMechEditStatus().message;
        SetTextField(myrootview.findViewById(R.id.summary_status), errormessage);
        if (!errormessage.equals("OK")) {
            ((TextView) myrootview.findViewById(R.id.summary_status)).setTextColor(Color.RED);
        } else {
            ((TextView) myrootview.findViewById(R.id.summary_status)).setTextColor(Color.WHITE);
        }
        SetTextField(myrootview.findViewById(R.id.summary_bv1), Integer.toString(mech.get_bv()));
        SetTextField(myrootview.findViewById(R.id.summary_bv2), Integer.toString(mech.get_bv2()));

        SetTextField(myrootview.findViewById(R.id.summary_tons), dc.format(mech.getFreetons()) + "t");
        SetTextField(myrootview.findViewById(R.id.summary_crits), Integer.toString(mech.getFreecrits()));
        SetTextField(myrootview.findViewById(R.id.summary_crits_label), "Crits left");
    }

    public void OpenProblemList() {
        if (!GetMechEditStatus().message.contains("OK")) {
            LayoutInflater li = LayoutInflater.from(this);
            final View yourCustomView = li.inflate(R.layout.notice, null);
            TextView tv = yourCustomView.findViewById(R.id.notice_text);
            String output = "<b>Detected problems</b>";
            for (String error : editstatus) {
                output += "<br/><br/>" + error;
            }
            tv.setText(MFCommon.fromHtml(output));
            Linkify.addLinks(tv, Linkify.ALL);
            AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder();
            dialogBuilder.setView(yourCustomView);
            dialogBuilder.setTitle("Design Status");
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.show();
        }
    }


    public void AddQuirk(){
        final List<DesignQuirk> allquirks=DesignQuirk.getDesignQuirks("M", mech._utype, mech.design_quirks);
        String[] quirknames=new java.lang.String[allquirks.size()];
        for(int a=0;a<allquirks.size(); a++){
            String qpref="";
            if(allquirks.get(a).qtype>0){
                qpref="+";
            }else{
                qpref="-";
            }
            qpref=" ("+qpref+allquirks.get(a).value+")";
            quirknames[a]=allquirks.get(a).quirk+qpref;
        }
        AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder();
        dialogBuilder.setTitle("Select Quirk");
        dialogBuilder.setItems(quirknames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mech.design_quirks.add(allquirks.get(which));
                mech._design_quirks=DesignQuirk.RepackDesignQuirks(mech.design_quirks);
                detailfragment.RefreshQuirks();
                dialog.dismiss();
            }
        });

        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    public void CloseUnit(int section) {
    }

    public void PrintMechAdhoc() {
        if (mfc.CheckAdHocPDFRights("M")) {
            MechDetail mechDetail = mech;
            JSONObject data = MechCommon.GetJSONExport(mechDetail);
            String mechstr = data.toString();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
            String fn = sdf.format(new Date());
            String unitname = mech._name.replace(" ", "_") + "_" + mech._varnt.replace(" ", "_") + "_" + fn;
            int overlayalign = -1000;
            int themealign = -1000;
            String overlaystr = "";
            int secondary = -1;
            mfc.DownloadAdHocPDF(0, MFCommon.GetUnitNumFromType("M"), unitname, overlayalign, themealign, overlaystr, secondary, mechstr);
            mfc.DontShowSampleWarning();
        }else{
            MFCommon.ShowDialog("On the fly RecSheet download is available to user who have purchased higher storage plans or have higher ranks", "warning",this);
        }
    }

    private class CustomMechFluffRefreshTask extends AsyncTask2<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            try {
                progressDialog = ProgressDialog2.show(MFMechEditor.this, "", "Getting data from server...");
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String syncres = "OK";
            try {
                MCrypt mc = new MCrypt();
                String payload = "MFMCU_,_" + mfc.get_PreferenceString("pref_mfloginname") + "_,_" + mc.md5(mfc.get_PreferenceString("pref_mfpassword"));
                payload = MCrypt.bytesToHex(mc.encrypt(payload));
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                nameValuePairs.add(new BasicNameValuePair("mylogin", payload));
                String mode = "R";
                nameValuePairs.add(new BasicNameValuePair("mode", mode));
                String utype = "0";
                nameValuePairs.add(new BasicNameValuePair("utype", utype));
                String result = MFCommon.postData(MFCommon.CUSTOM_MECH_FLUFF_WS, nameValuePairs);
                if (user_ttl == 99) {
                    MFCommon.writeLog("MFMechEditor.CustomMechFluffRefreshTask", "Payload posted");
                }
                db.HandleCustomMechFluffSyncResult(result);
                if (user_ttl == 99) {
                    MFCommon.writeLog("MFMechEditor.CustomMechFluffRefreshTask", "Sync Result Handled");
                }
            } catch (Exception e) {
                syncres = "err";
                if (user_ttl == 99) {
                    MFCommon.writeLog("MFMechEditor.CustomMechFluffRefreshTask", "Sync exception " + e.toString());
                }
            }
            return syncres;
        }

        @Override
        protected void onPostExecute(String output) {
            if (isFinishing()) return;
            if (user_ttl == 99) {
                MFCommon.writeLog("MFMechEditor.CustomMechFluffRefreshTask", "Sync Result:" + output);
            }
            browsefragment.allmechs.clear();
            tempmechs = db.getMechs(0, "custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false,dontshowinvalid,false);
            browsefragment.allmechs.addAll(tempmechs);
            browsefragment.sa2.notifyDataSetChanged();
            if (user_ttl == 99) {
                MFCommon.writeLog("MFMechEditor.CustomMechFluffRefreshTask", "Browser refreshed");
            }
            progressDialog.dismiss();

            if (output.contains("err")) {
                try {
                    MFCommon.NotifyUser("Custom Mech Fluff Syncronizaton Failed", MFMechEditor.this);
                } catch (Exception e) {
                }
            }

            syncinprogress = false;
            if (selectedid > 0) {
                OpenNewMech(selectedid, -1,null);
            }
            browsefragment.SetMessageBar();
            if(detailfragment!=null) {
                detailfragment.RefreshPictures();
            }
        }
    }


    class ErrorObject {
        final String message;
        final List<String> errcodes;

        public ErrorObject(String str, List<String> err) {
            message = str;
            errcodes = err;
        }
    }

    public class SectionsPagerAdapter extends FragmentStateAdapter {

        final FragmentManager fm;
        final FragmentActivity fa;

        public SectionsPagerAdapter(FragmentActivity fa) {
            super(fa);
            this.fa = fa;
            this.fm = getSupportFragmentManager();
        }

        public void ActivateDetailPages() {
            pagecnt = 4;
        }

        @Override
        public int getItemCount() {
            return pagecnt;
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = null;
            Bundle args = new Bundle();
            switch (position) {
                case 0:
                    if (browsefragment == null) {
                        browsefragment = new MechEditorBrowseFragment();
                    } else {
                        browsefragment = (MechEditorBrowseFragment) fm.findFragmentByTag("mechbrowse");
                    }
                    fragment = browsefragment;
                    break;
                case 1:
                    if (detailfragment == null) {
                        detailfragment = new MechEditorFragment();
                    } else {
                        detailfragment = (MechEditorFragment) fm.findFragmentByTag("mecheditordetail");
                    }
                    fragment = detailfragment;
                    break;
                case 2:
                    if (battletechfragment == null) {
                        battletechfragment = new MechEditorBattletechFragment();
                    } else {
                        battletechfragment = (MechEditorBattletechFragment) fm.findFragmentByTag("mecheditorbattletech");
                    }
                    fragment = battletechfragment;
                    break;
                case 3:
                    if (criticalfragment == null) {
                        criticalfragment = new MechEditorCriticalFragment();
                    } else {
                        criticalfragment = (MechEditorCriticalFragment) fm.findFragmentByTag("mecheditorcritical");
                    }
                    fragment = criticalfragment;
                    break;
            }
            return fragment;
        }

        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "MY MECHS";
                case 1:
                    return "OVERVIEW";
                case 2:
                    return "DETAILS";
                case 3:
                    return "CRITICALS";
            }
            return null;
        }
    }

    public class CheckResult {
        public boolean validconfig;
        public HashMap<Integer, String> controls_to_change;

        public CheckResult(boolean vc, HashMap<Integer, String> ctc) {
            validconfig = vc;
            controls_to_change = ctc;
        }
    }

}
