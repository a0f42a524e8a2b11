package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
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
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MFProtoEditor extends AppCompatActivity {
    public static DatabaseHandler db;
    int user_ttl;
    public MFFavourites mff;
    MFCommon mfc;
    List<MechRecord> tempmechs;
    ProtoCommon mc;
    MechDetail mech;
    String imageid;
    boolean dontshowinvalid;
    ProtoEditorBrowseFragment browsefragment;
    ProtoEditorFragment detailfragment;
    ProtoEditorBattletechFragment battletechfragment;
    int pagecnt;
    List<String> editstatus;
    List<String> warnings;
    boolean syncinprogress = false;
    private ProgressDialog2 progressDialog;
    int selectedid = -1;

    public void PictureActivityResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data == null) {
                MFCommon.NotifyUser("No Picture Selected", this);
                return;
            }
            try {
                if (detailfragment != null) {
                    InputStream inputStream = getApplicationContext().getContentResolver().openInputStream(data.getData());
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    UploadImage(getResizedBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false), 300, 300));
                }
            } catch (FileNotFoundException e) {
                MFCommon.NotifyUser("Cannot Open Picture", this);
            }
        }
    }

    public Bitmap getResizedBitmap(Bitmap image, int bitmapWidth, int bitmapHeight) {
        int width = image.getWidth();
        int height = image.getHeight();
        float ratio = (float) bitmapWidth / (float) width;
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        Bitmap scaledbitmap = Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
        image.recycle();
        return scaledbitmap;
    }

    public byte[] GetPictureOutput(Bitmap photo) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    public void UploadImage(Bitmap photo) {
        syncinprogress = true;
        SimpleDateFormat dateformatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        imageid = mfc.get_PreferenceString("pref_userid") + '_' + dateformatter.format(date) + ".jpg";
        MFCommon.UploadImageTask api = new MFCommon.UploadImageTask(this, photo, imageid, progressDialog, MFCommon.IMAGE_UPLOAD_WS, new MFCommon.AsyncResponse() {
            @Override
            public void processFinish(String result) {
                if (result.contains("OK")) {
                    detailfragment.filenames.add(imageid.replace(".jpg", ""));
                    ((BaseAdapter) ((Spinner) detailfragment.myrootview.findViewById(R.id.picturefile)).getAdapter()).notifyDataSetChanged();
                    mech.set_picturefile(imageid);
                    SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.picturefile), mech.get_picturefile().replace(".jpg", ""));
                } else
                    ShowDialog("Image Upload Failed", "Error");
                syncinprogress = false;

            }
        });
        api.execute();
    }

    public void ShowExport(int tmechid) {
        try {
            ShowExport(db.getMech(tmechid, mff.getFavourites()));
        } catch (Exception e) {
            MFCommon.NotifyUser("Export failed", this);
        }
    }

    public void ShowExport( final MechDetail tmech) {
        final LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.textoutput, null);
        TextView output = textEntryView.findViewById(R.id.textoutput_text);
        output.setText(mc.GenerateTextOutput(tmech).replace("<br/>", "\n").replaceAll("<(.*?)\\>", " ").replaceAll("<(.*?)\\\n", " ").replaceFirst("(.*?)\\>", " ").replaceAll("&nbsp;", " ").replaceAll("&amp;", " "));
        Linkify.addLinks(output, Linkify.ALL);
        textEntryView.findViewById(R.id.copyclipboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText((tmech.get_name() + '_' + tmech.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), ((TextView) textEntryView.findViewById(R.id.textoutput_text)).getText()));
            }
        });
        AlertDialog.Builder alert = mfc.getDialogBuilder();
        alert.setView(textEntryView);
        alert.setTitle("TRO Export");
        alert.setNeutralButton("Save to HTML", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mfc.WriteOutputFile((tmech.get_name() + '_' + tmech.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), mc.GenerateTextOutput(tmech), "html", MFCommon.GetUnitNumFromType("P"));
                dialog.dismiss();
            }
        });
        alert.setNegativeButton("Save to Text", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mfc.WriteOutputFile((tmech.get_name() + '_' + tmech.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), ((TextView) textEntryView.findViewById(R.id.textoutput_text)).getText().toString() , "txt", MFCommon.GetUnitNumFromType("P"));
                dialog.dismiss();
            }
        });
        alert.setPositiveButton("Save to JSON", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String [] linktables = {"mechs_weapons_custom"};
                try {
                    MCrypt mCrypt = new MCrypt();
                    String magic = MCrypt.bytesToHex(mCrypt.encrypt("mechs"));
                    JSONObject exportobj=DatabaseHandler.CreateJSONExport("mechs_custom",tmech._id, linktables, "mechs_id");
                    exportobj.put("magicnumber", magic);
                    mfc.WriteOutputFile((tmech.get_name() + '_' + tmech.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), exportobj.toString(), "json", MFCommon.GetUnitNumFromType("P"));
                } catch (Exception e) {
                    MFCommon.NotifyUser("JSON Export Failed", MFProtoEditor.this);
                }
                dialog.dismiss();
            }
        });
        alert.show();
    }

    public void ImportMech() {
        if (selectedid != -1) {
            AlertDialog.Builder alert = mfc.getDialogBuilder();
            alert.setTitle("Discard");
            alert.setMessage("What should we do with the currently open design?");
            alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    SaveMech();
                    CancelEdit();
                    GetMechImport();
                }
            });
            alert.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    CancelEdit();
                    GetMechImport();
                }
            });
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            alert.show();
        } else
            GetMechImport();
    }

    public void GetMechImport() {
        File mPath = MFCommon.getStoragePath("/Mech Factory/protomechs/export/");
        if(mPath==null) {
            MFCommon.NotifyUser("JSON Import failed: No Storage Directory",this);
            return;
        }
        FileDialog fileDialog = new FileDialog(this, mPath, ".json");
        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
            public void fileSelected(File file) {
                Log.d(getClass().getName(), "selected file " + file.toString());
                JSONObject importobj = MFCommon.ReadJSONFile(file);
                if (importobj != null)
                    ProcessJSONImport(importobj);
                else
                    MFCommon.NotifyUser("JSON Import failed", MFProtoEditor.this);
            }
        });
        fileDialog.showDialog();
    }

    public void ProcessJSONImport(JSONObject importobj) {
        if (importobj != null) {
            MCrypt mCrypt = new MCrypt();
            String magic = "";
            try {
                magic = new String(mCrypt.decrypt(importobj.getString("magicnumber")));
            } catch (Exception e) {
            }
            try {
                if (!magic.substring(0, 5).contains("mechs")) {
                    MFCommon.NotifyUser("Input file invalid", this);
                    return;
                } else
                    importobj.remove("magicnumber");
            } catch (Exception e) {
                MFCommon.NotifyUser("No magic in this file", MFProtoEditor.this);
                return;
            }
            try {
                MechDetail tmech = DatabaseHandler.ImportCustomMechFromJSON(importobj, "mechs_custom");
                if (tmech != null)
                    OpenNewMech(-2, 999, tmech);
                else
                    MFCommon.NotifyUser("Invalid File", this);
            } catch (Exception e) {
                return;
            }
        }
    }

    public void PrintSummaries(LinearLayout myView) {
        ErrorObject eo = GetProtoEditStatus();
        String status = eo.message;
        // message area
        SetTextField(myView.findViewById(R.id.summary_status), status);
        if (!status.equals("OK")) {
            if (eo.errcodes.size() > 0)
                ((TextView) myView.findViewById(R.id.summary_status)).setTextColor(Color.RED);
            else
                ((TextView) myView.findViewById(R.id.summary_status)).setTextColor(Color.YELLOW);
        } else
            ((TextView) myView.findViewById(R.id.summary_status)).setTextColor(Color.WHITE);
        SetTextField(myView.findViewById(R.id.summary_bv1), Integer.toString(mech.get_bv()));
        SetTextField(myView.findViewById(R.id.summary_bv2), Integer.toString(mech.get_bv2()));
        SetTextField(myView.findViewById(R.id.summary_tons_label), "Weight left");
        SetTextField(myView.findViewById(R.id.summary_tons), battletechfragment.getMassUnit(mech.getFreetons(), true));
        SetTextField(myView.findViewById(R.id.summary_crits_label), "Slots left");
    }

    public void OpenProblemList() {
        if (!GetProtoEditStatus().message.contains("OK")) {
            final View myView = LayoutInflater.from(this).inflate(R.layout.notice, null);
            String errtext = "";
            TextView errorstext = myView.findViewById(R.id.notice_text);
            if (editstatus.size() > 0) {
                errtext = "<u><b>Errors</b></u>";
                for (String substring : editstatus)
                    errtext += "<br/><br/>" + substring;
                errtext += "<br/><br/>";
            }
            if (warnings.size() > 0) {
                errtext += "<u><b>Warnings</b></u>";
                for (String substring : warnings)
                    errtext += "<br/><br/>" + substring;
            }
            errorstext.setText(MFCommon.fromHtml(errtext));
            Linkify.addLinks(errorstext, Linkify.ALL);
            AlertDialog.Builder alert = mfc.getDialogBuilder();
            alert.setView(myView);
            alert.setTitle("Design Status");
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            alert.show();
        }
    }

    public String CheckWeaponValidity(int pos, String name, String classfier, int canbeadd, int doubleadd) {
        if (Arrays.asList(ProtoCommon.ONLY_ONE_EQUIPMENT).contains(pos) && HasThisEquipment(pos, name) > 1 - doubleadd)
            return "error:Only one equipment can be mounted of this type";
        if (pos == 627 && mech.getNon_ground_motive_system_id() == 413)
            return "error:Magnetic Clamps are incompatible with UMU System";
        if (pos == 490 && (mech.getNum_jumping() < 1) && (mech.getMotive_system_extension_id() != 413))
            return "error:Mine Dispenser needs jump capability";
        return "OK";
    }

    public int HasThisEquipment(int pos, String name) {
        boolean hastech;
        int cnt = 0;
        name = name.replace("(IS)", "").replace("(C)", "").trim();
        for (MechWeapon tmpwpn : mech.get_Mech_weapons()) {
            hastech = false;
            if (tmpwpn.get_mechtech_wpn_id() == pos) {
                cnt += tmpwpn.get_weaponcnt();
                hastech = true;
            }
            if (tmpwpn.get_weaponname().replace("(IS)", "").replace("(C)", "").trim().equals(name) && !hastech)
                cnt += tmpwpn.get_weaponcnt();
        }
        return cnt;
    }

    public void AddQuirk() {
        final List allquirks = DesignQuirk.getDesignQuirks("M", mech._utype, mech.design_quirks);
        String[] quirknames = new String[allquirks.size()];
        for (int i = 0; i < allquirks.size(); i++) {
            DesignQuirk quirk = (DesignQuirk) allquirks.get(i);
            quirknames[i] = quirk.quirk + " (" + (quirk.qtype > 0 ? "+" : "-") + quirk.value + ")";
        }
        AlertDialog.Builder alert = mfc.getDialogBuilder();
        alert.setTitle("Select Quirk");
        alert.setItems(quirknames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mech.design_quirks.add((DesignQuirk) allquirks.get(which));
                mech._design_quirks = DesignQuirk.RepackDesignQuirks(mech.design_quirks);
                detailfragment.RefreshQuirks();
                dialog.dismiss();
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.create().show();
    }

    public void PrintMechAdhoc() {
        if (mfc.CheckAdHocPDFRights("P")) {
            String exportjson = ProtoCommon.GetJSONExport(mech).toString();
            String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(new Date());
            mfc.DownloadAdHocPDF(0, MFCommon.GetUnitNumFromType("P"), mech._name.replace(" ", "_") + "_" + mech._varnt.replace(" ", "_") + timestamp, -1000, -1000, "", -1, exportjson);
            mfc.DontShowSampleWarning();
        } else
            MFCommon.ShowDialog("On the fly RecSheet download is available to user who have purchased higher storage plans or have higher ranks", "warning", this);
    }

    public static void CalculateModularMounts(MechDetail mymech) {
    }

    public void CalculateHandActuators() {
    }

    public void CalculateModularMounts() {
    }

    public void CloseUnit(int unitid) {
    }

    public void ResetStats() {
    }

    private class CustomMechFluffRefreshTask extends AsyncTask2 {
        @Override
        protected String doInBackground(String... params) {
            String result;
            try {
                MCrypt mCrypt = new MCrypt();
                String mcheader = "MFMCU_,_" + mfc.get_PreferenceString("pref_mfloginname") + "_,_" + mCrypt.md5(mfc.get_PreferenceString("pref_mfpassword"));
                String mcp = MCrypt.bytesToHex(mCrypt.encrypt(mcheader));
                List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                nameValuePairs.add(new BasicNameValuePair("mylogin", mcp));
                nameValuePairs.add(new BasicNameValuePair("mode", "R"));
                nameValuePairs.add(new BasicNameValuePair("utype", "1"));
                String payloadresult = MFCommon.postData(MFCommon.CUSTOM_MECH_FLUFF_WS, nameValuePairs);
                if (user_ttl == 99)
                    MFCommon.writeLog("MFProtoEditor.CustomMechFluffRefreshTask", "Payload posted");
                db.HandleCustomMechFluffSyncResult(payloadresult);
                if (user_ttl == 99)
                    MFCommon.writeLog("MFProtoEditor.CustomMechFluffRefreshTask", "Sync Result Handled");
                result = "OK";
            } catch (Exception e) {
                if (user_ttl == 99) {
                    MFCommon.writeLog("MFProtoEditor.CustomMechFluffRefreshTask", "Sync exception " + e.toString());
                }
                result = "err";
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = ProgressDialog2.show(MFProtoEditor.this, "", "Getting data from server...");
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (isFinishing())
                return;
            if (user_ttl == 99)
                MFCommon.writeLog("MFProtoEditor.CustomMechFluffRefreshTask", "Sync Result:" + result);
            browsefragment.allmechs.clear();
            tempmechs = db.getMechs(1, "custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false, dontshowinvalid, false);
            browsefragment.allmechs.addAll(tempmechs);
            browsefragment.sa2.notifyDataSetChanged();
            if (user_ttl == 99)
                MFCommon.writeLog("MFProtoEditor.CustomMechFluffRefreshTask", "Browser refreshed");
            progressDialog.dismiss();
            if (result.contains("err")) {
                try {
                    MFCommon.NotifyUser("Custom Proto Fluff Syncronizaton Failed", MFProtoEditor.this);
                } catch (Exception e) {
                }
            }
            syncinprogress = false;
            if (selectedid > 0)
                OpenNewMech(selectedid, -1, null);
            browsefragment.SetMessageBar();
            if (detailfragment != null)
                detailfragment.RefreshPictures();
        }
    }

    public class SectionsPagerAdapter extends FragmentStateAdapter {

        final FragmentManager fm;
        final FragmentActivity fa;

        public SectionsPagerAdapter(FragmentActivity fa) {
            super(fa);
            this.fa = fa;
            fm = getSupportFragmentManager();
        }

        public void ActivateDetailPages() {
            pagecnt = 3;
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = null;
            Bundle args = new Bundle();
            switch (position) {
                case 0:
                    if (browsefragment == null)
                        browsefragment = new ProtoEditorBrowseFragment();
                    else
                        browsefragment = (ProtoEditorBrowseFragment) fm.findFragmentByTag("mechbrowse");
                    return browsefragment;
                case 1:
                    if (detailfragment == null)
                        detailfragment = new ProtoEditorFragment();
                    else
                        detailfragment = (ProtoEditorFragment) fm.findFragmentByTag("ProtoEditordetail");
                    return detailfragment;
                case 2:
                    if (battletechfragment == null)
                        battletechfragment = new ProtoEditorBattletechFragment();
                    else
                        battletechfragment = (ProtoEditorBattletechFragment) fm.findFragmentByTag("ProtoEditorbattletech");
                    return battletechfragment;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getItemCount() {
            return pagecnt;
        }

        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "MY PROTOMECHS";
                case 1:
                    return "OVERVIEW";
                case 2:
                    return "DETAILS";
            }
            return null;
        }
    }

    class ErrorObject {
        final String message;
        final List<String> errcodes;
        final List<String> warnings;

        public ErrorObject(String Message, List<String> errcodes, List<String> warnings) {
            this.message = Message;
            this.errcodes = errcodes;
            this.warnings = warnings;
        }
    }

}
