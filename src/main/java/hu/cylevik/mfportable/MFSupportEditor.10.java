package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MFSupportEditor extends AppCompatActivity {

	private ProgressDialog2 progressDialog;
	MFCommon mfc;
	public static DatabaseHandler db;
	public MFFavourites mff;
	SupportCommon sc;
	int pagecnt;
    final DecimalFormat dc = MFCommon.dc;
    SupportEditorBrowseFragment browsefragment;
    SupportEditorFragment detailfragment;
    SupportEditorBattletechFragment battletechfragment;
	List<MechRecord> tempsupports;
	int user_ttl;
    boolean syncinprogress = false;
	int selectedid = -1;
    boolean dontshowinvalid = false;
	SupportDetail support = null;

	public void AddQuirk() {
		List allquirks = DesignQuirk.getDesignQuirks("S", support._utype,support.design_quirks);
		String[] aquirks = new String[allquirks.size()];
		for(int c=0;c<allquirks.size();c++) {
			String bd = " (" + (((DesignQuirk) allquirks.get(c)).qtype > 0?"+":"-") + ((DesignQuirk) allquirks.get(c)).value + ")";
			aquirks[c] = ((DesignQuirk) allquirks.get(c)).quirk + bd;
		}

		AlertDialog.Builder builder = mfc.getDialogBuilder();
		builder.setTitle("Select Quirk");
		builder.setItems(aquirks, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				support.design_quirks.add(((DesignQuirk)allquirks.get(item)));
				support._design_quirks = DesignQuirk.RepackDesignQuirks(support.design_quirks);
				detailfragment.RefreshQuirks();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog chquirk = builder.create();
		chquirk.show();
	}

	public void AddChassisMod() {
		List allmods = sc.getChassisMods(support.rating_internal,support._mass,support.supportconfig);
		String[] amods = new String[allmods.size()];
		for(int c=0;c<allmods.size();c++) {
			amods[c] = ((SupportCommon.ChassisMods)allmods.get(c)).name + " (" + ((SupportCommon.ChassisMods)allmods.get(c)).mintechrating + "/" + ((SupportCommon.ChassisMods)allmods.get(c)).availability + ", x" + dc.format(((SupportCommon.ChassisMods)allmods.get(c)).multiplier) + ")";
		}

		AlertDialog.Builder builder = mfc.getDialogBuilder();
		builder.setTitle("Select Chassis Modification");
		builder.setItems(amods, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				support.chassismods.add(((SupportCommon.ChassisMods)allmods.get(item)));
				support._chassis_modifications = sc.getChassisModificationString(support.chassismods);
				OnChassisModChange();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog chassism = builder.create();
		chassism.show();

	}

    public void AddCargoBay(String cargobayname,double cargobaycap,boolean fractionalaccounting,int dmgtransfer) {
        int doors = 0;
        int rowtype = 0;
        int tapecount = 0;
        int maxnumber = 0;

        SupportCommon.SupportComponent scomp = sc.getCargoBayComponent(cargobayname);
        if (scomp ==  null) return;
        doors = scomp.crits;
		maxnumber = scomp.maxnumber;
        if (maxnumber > 0) {
			double cbal = 0;
			for (Iterator<SupportDetail.SupportCargoBay> sciter = support.supports_cargobays.iterator(); sciter.hasNext(); ) {
				SupportDetail.SupportCargoBay scb = sciter.next();
				if (scb._mechtech_wpn_id == scomp.referenceid) {
					cbal += scb._cargocapacity;
				}
			}
			if ((cbal + cargobaycap) > maxnumber) {
				if ((scomp.referenceid != 304)&&(scomp.referenceid != 303)) {
					MFCommon.ShowDialog("Maximum " + Integer.toString(scomp.maxnumber) + " " + scomp.name + " enabled", "warning", this);
					return;
				} else {
					if (scomp.referenceid == 304) {
						MFCommon.NotifyUser("Maximum " + Integer.toString(scomp.maxnumber) + " " + scomp.name + "s are enabled by rules", this);
					}
				}
			}
			if ((scomp.referenceid == 303)&&((cbal + cargobaycap) > Math.floor(support._mass / 10.0))) {
				MFCommon.ShowDialog("Maximum " + dc.format(Math.floor(support._mass / 10.0)) + " " + scomp.name + " enabled", "warning", this);
				return;
			}
		}

        rowtype = SupportCommon.getCargoBayRowtype(cargobayname);

		if ((!fractionalaccounting)||(rowtype != 1)) {
			if (rowtype == 0) {
				tapecount = (int) Math.floor(cargobaycap);
			} else {
				tapecount = 0;
			}
			cargobaycap = SupportCommon.getCargoBayMass(scomp, cargobaycap, support.isSmallsize(), (support.isFractionalaccounting() || support.isSmallsize()));
		}

        AddSupportCargoBay(scomp.name,cargobaycap,doors,scomp,tapecount);

    }

    public void ReNumberCargoBays() {
        Collections.sort(support.supports_cargobays, new Comparator<SupportDetail.SupportCargoBay>() {

			@Override
			public int compare(SupportDetail.SupportCargoBay i, SupportDetail.SupportCargoBay j) {
				return (i._cargobay - j._cargobay);
			}
		});

        int cntr = 0;
        int lastcb = -1;
        for(Iterator<SupportDetail.SupportCargoBay> cbiter = support.supports_cargobays.iterator();cbiter.hasNext();) {
            SupportDetail.SupportCargoBay cb = cbiter.next();
            if (lastcb != cb._cargobay) {
                cntr++;
                lastcb = cb._cargobay;
            }
            cb._cargobay = cntr;
        }
    }

    public void AddSupportCargoBay(String cargobayname,double cargobaycap,int doors,SupportCommon.SupportComponent scomp,int tapecount) {
        support.supports_cargobays.add(new SupportDetail.SupportCargoBay(-2,support._id,cargobayname,cargobaycap,doors,scomp.referenceid,tapecount,"",scomp.availability, scomp));
        CalculateCargoBays();
        RefreshViews();
    }

    public void DeleteCargobay(int cbay_ref_no) {
        support.doors -= support.supports_cargobays.get(cbay_ref_no).fulldoors;
        support.getSupports_cargobays().remove(cbay_ref_no);
        RefreshViews();
    }

	public SupportWeapon AddExternalPayload(int numpayloads,Mechtech_ammo ammo,int supportwid) {
        SaveData();

		int internalaccounting = support.getTechbase();
		String suffix = "";
        if (internalaccounting == 2) {
            if (ammo._usedby == 0) {
                suffix = " (IS)";
            }
            if (ammo._usedby == 1) {
                suffix = " (C)";
            }
        }

		double wmass = numpayloads * ammo.crit;
		int wcrit = (numpayloads * ammo.crit);

		if ((support.externals + (numpayloads * ammo.crit)) > support.maxexternals) {
			MFCommon.ShowDialog("Not enough space for that much ordenance", "error", this);
			return null;
		}

        wmass = SupportCommon.RoundToKiloUp(wmass);

        SupportWeapon swpn = new SupportWeapon(-99,support.get_id(),numpayloads,ammo.get_ammo_name(),"Ext",0,0,wcrit,wmass,ammo.get_id(),ammo.get_rangetxt(),ammo.get_tohit(),"N",ammo.get_damage(),false,0,"0",ammo.get_ammo_cost(),"0","",ammo.get_mechtech_eq_id(),"EO",ammo.get_mass(),"","");
        if (suffix.length() > 0) swpn._weaponname += suffix;

        if (supportwid == -1) {
            support.getSupport_weapons().add(swpn);
        } else {
            support.getSupport_weapons().set(supportwid, swpn);
        }

        CalculateWeapons();
        RefreshViews();

        return swpn;
	}

    public void CloseUnit(int fragmentid) {
    }

    public void PrintSupportAdhoc() {
        if (!mfc.CheckAdHocPDFRights("S")) {
            MFCommon.ShowDialog("On the fly RecSheet download is available to user who have purchased higher storage plans or have higher ranks", "warning", this);
            return;
        }

        String jsondata = SupportCommon.GetJSONExport(support).toString();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
        Date now = new Date();
        String strDate = sdf.format(now);

        mfc.DownloadAdHocPDF(0, MFCommon.GetUnitNumFromType("S"), support._name.replace(" ","_") + "_" + support._varnt.replace(" ","_") + strDate, -1000, -1000, "", -1, jsondata);
        mfc.DontShowSampleWarning();
    }

    public String GetAmmoLocation(int rowindex) {
		return "Body";
    }

    class ErrorObject {
        final String message;
        final List<String> errcodes;

        public ErrorObject(String message, List<String> errcodes) {
            this.message = message;
            this.errcodes = errcodes;
        }
    }

	private class CustomSupportFluffRefreshTask extends AsyncTask2 {
		@Override
		protected String doInBackground(String... params) {
            String reta = "OK";
			try {
				MCrypt mcrypt = new MCrypt();
				String encloginname = MCrypt.bytesToHex(mcrypt.encrypt("MFMCU_,_" + mfc.get_PreferenceString("pref_mfloginname") + "_,_" + mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"))));

				List<NameValuePair> forward = new ArrayList<NameValuePair>(2);
				forward.add(new BasicNameValuePair("mylogin", encloginname));
				forward.add(new BasicNameValuePair("mode","R"));
                String jsonreta = MFCommon.postData(MFCommon.CUSTOM_SUPPORT_FLUFF_WS, forward);
                if (user_ttl == 99) MFCommon.writeLog("MFSupportEditor.CustomSupportFluffRefreshTask","Payload posted");
                db.HandleCustomSupportFluffSyncResult(jsonreta);
                if (user_ttl == 99) MFCommon.writeLog("MFSupportEditor.CustomSupportFluffRefreshTask","Sync Result Handled");
            } catch (Exception err2) {
				if (user_ttl == 99) MFCommon.writeLog("MFSupportEditor.CustomSupportFluffRefreshTask","Sync exception " + err2.toString());
				reta = "err";
			}
			return reta;
        }
		@Override
		protected void onPreExecute() {
			try {
				progressDialog = ProgressDialog2.show(MFSupportEditor.this, "", "Getting data from server...");
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(0);
            } catch (Exception err2) {
			}
		}

		@Override
		protected void onPostExecute(final String resultStr) {
			if (isFinishing()) {
				return;
			}
            if (mfc.user_ttl == 99) MFCommon.writeLog("MFSupportEditor.CustomSupportRefreshTask3","Sync Result:" + resultStr);
            browsefragment.allsupports.clear();
            tempsupports = db.getSupports("custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false, dontshowinvalid);
            browsefragment.allsupports.addAll(tempsupports);
            browsefragment.sa2.notifyDataSetChanged();
			if (mfc.user_ttl == 99) MFCommon.writeLog("MFSupportEditor.CustomSupportRefreshTask3","Browser refreshed");
			progressDialog.dismiss();
			if (resultStr.contains("err")) {
				try {
					MFCommon.NotifyUser("Custom Support Syncronizaton Failed", MFSupportEditor.this);
                } catch (Exception err2) {
				}
			}
            syncinprogress = false;
			if (selectedid > 0) {
				OpenSupport(selectedid, -1);
			}
            browsefragment.SetMessageBar();
            if (detailfragment != null) detailfragment.RefreshPictures();
        }
	}
    
	public class SectionsPagerAdapter extends FragmentStateAdapter {
		final FragmentManager fm;
		final FragmentActivity fa;

		public SectionsPagerAdapter(FragmentActivity fragmentActivity) {
			super(fragmentActivity);
			this.fa = fragmentActivity;
			this.fm = MFSupportEditor.this.getSupportFragmentManager();
		}
        public void ActivateDetailPages() {
            pagecnt = 3;
        }

        @Override
        public Fragment createFragment(int position)
        {
            Bundle args = new Bundle();
            switch (position) {
                case 0: {
                    if (browsefragment == null)
                    {
                        browsefragment = new SupportEditorBrowseFragment();
                    } else {
                        browsefragment = (SupportEditorBrowseFragment)fm.findFragmentByTag("supportbrowse");
                    }
                    return browsefragment;
                }
                case 1: {
                    if (detailfragment == null)
                    {
                        detailfragment = new SupportEditorFragment();
                    } else {
                        detailfragment = (SupportEditorFragment)fm.findFragmentByTag("supporteditordetail");
                    }
                    return detailfragment;
                }
                case 2: {
                    if (battletechfragment == null)
                    {
                        battletechfragment = new SupportEditorBattletechFragment();
                    } else {
                        battletechfragment = (SupportEditorBattletechFragment)fm.findFragmentByTag("supporteditorbattletech");
                    }
                    return battletechfragment;
                }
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
                    return "MY SUPPORTS";
                case 1:
                    return "OVERVIEW";
                case 2:
                    return "DETAILS";
            }
            return null;
        }
    }

}
