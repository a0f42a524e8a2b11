/*
 * Runs background synchronization between the local DatabaseHandler and the app's web services for
 * custom mechs, aeros, vehicles, supports, infantry and weapons, and also for favourites, VRS
 * battles, rosters and AS cards. Each public Refresh method checks the shared syncinprogress flag,
 * the login preference and connectivity, then sets the flag and starts a chain of AsyncTask2
 * tasks. For custom units and rosters, a first task picks mode R (the user has no local records,
 * so fetch everything) or mode S (local changes exist). It then hands off to a task that inserts
 * server data or a task that posts a payload. The task that ends a chain clears the flag and calls
 * AsyncResponse.processFinish, unless it first returns because the activity is finishing.
 */
package hu.cylevik.mfportable;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MFSync implements Serializable {
	private static final long serialVersionUID = 1L;

	//user_ttl value that turns on diagnostic logging
	private static final int CRASHTEST_MODE = 99;

    /**
     * Prefixes checked by FixForbiddenChunks at the start of a text. A match there gets one
     * leading space.
     */
    public static String[] FORBIDDEN_START_CHUNKS = {"RX", "DRX", "MCMX"};
    /**
     * Suffixes checked by FixForbiddenChunks at the end of a text. A match there gets one trailing
     * space.
     */
    public static String[] FORBIDDEN_END_CHUNKS = {"XR", "XDR", "XMCM"};

	
	/**
	 * Local store shared by every task here. Tasks read it to build payloads and write server
	 * replies back into it.
	 */
	DatabaseHandler db;
	/**
	 * Supplies the preferences (login name, password, user id, sync timestamps) and the online
	 * check. Its user_ttl decides whether the diagnostic logs and busy toasts are produced.
	 */
	MFCommon mfc;
	/**
	 * Activity used for dialogs and toasts, and for the isFinishing check that most tasks make
	 * before touching the UI.
	 */
	Activity act;
	/**
	 * One busy flag for every kind of sync. A Refresh method sets it just before starting a task,
	 * and the last task of the chain clears it. So only one sync of any kind runs at a time, and a
	 * call made meanwhile is dropped, not queued.
	 */
	boolean syncinprogress;
	/**
	 * A single dialog slot shared by all tasks. Each ShowProgressDialog call replaces the
	 * reference, so DismissProgressDialog only reaches the dialog shown most recently.
	 */
	ProgressDialog2 progressDialog;
	
	/**
	 * Only stores the collaborators. syncinprogress starts false, so any Refresh method can be
	 * called straight away.
	 */
	public MFSync(DatabaseHandler handler, MFCommon mfcommon, Activity activity) {
		db = handler;
		mfc = mfcommon;
		act = activity;
	}

	/**
	 * Creates a dialog only when enabled is true. If showing fails, the field is set to null so
	 * that the matching dismiss is skipped instead of failing.
	 */
	public void ShowProgressDialog(String text, boolean enabled) {
		if (enabled) {
			try{
				progressDialog = ProgressDialog2.show(act, "", text);
			} catch (Exception e) {
				progressDialog = null;
			}
		}
	}
	/**
	 * Dismisses only when enabled is true and a dialog exists. The field is not cleared
	 * afterwards, so a second call reaches the same dialog; any exception from that is printed and
	 * swallowed.
	 */
	public void DismissProgressDialog(boolean enabled) {
		try{
			if ( (progressDialog != null) && (enabled) ) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the custom aero sync. The checks run in a fixed order: busy flag, login preference,
	 * connectivity, then database preparation. Any refusal returns before syncinprogress is set,
	 * so a rejected call leaves no state behind. Outside diagnostic mode the busy case is silent,
	 * while the other refusals show an error dialog.
	 */
	public void RefreshCustomAeros(boolean enabled, AsyncResponse resp) {
		// A running sync of any kind blocks this one. In diagnostic mode a toast reports the drop.
		if (syncinprogress) {
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.NotifyUser("Sync in progess", act);  }
			return;
		}
		if (!mfc.get_Preference("pref_mflogin")) {
			MFCommon.ShowDialog("To use server storage you have to login first", "Error", act);
			return;
		}
		if (!mfc.isOnline()) {
			MFCommon.ShowDialog("Server storage sync needs online connection", "Error", act);
			return;
		}
		// SetActiveFlagForCustomAeros prepares the local rows before the task reads them. A false
		// result stops the sync before any network work.
		boolean step1ok = db.SetActiveFlagForCustomAeros();
		if (!step1ok) {
			MFCommon.ShowDialog("Error in sync preparation", "Error", act);
			return;
		}
		
		if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFAeroEditor.RefreshCustomAeros", "Sync Process Starting");  }	
		
		// The flag is set on the caller's thread before execute, so a Refresh call made right
		// after this one is already rejected.
		syncinprogress = true;
		CustomAeroRefreshTask runthis = new CustomAeroRefreshTask(resp, enabled);
		runthis.execute();				
	}
	/**
	 * Same gate sequence as RefreshCustomAeros, but it uses the mech preparation step and
	 * CustomMechRefreshTask.
	 */
	public void RefreshCustomMechs(boolean enabled, AsyncResponse resp) {
		if (syncinprogress) {
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.NotifyUser("Sync in progess flag set", act);  }
			return;
		}
		if (!mfc.get_Preference("pref_mflogin")) {
			MFCommon.ShowDialog("To use server storage you have to login first", "Error", act);
			return;
		}
		if (!mfc.isOnline()) {
			MFCommon.ShowDialog("Server storage sync needs online connection", "Error", act);
			return;
		}
		// If mech preparation fails, nothing is started and the busy flag stays false.
		boolean step1ok = db.SetActiveFlagForCustomMechs();
		if (!step1ok) {
			MFCommon.ShowDialog("Error in sync preparation", "Error", act);
			return;
		}
		
		if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.RefreshCustomMechs", "Sync Process Starting");  }	

		syncinprogress = true;
		CustomMechRefreshTask runthis = new CustomMechRefreshTask(resp, enabled);
		runthis.execute();		
	}	
	
	/**
	 * Same gate sequence for custom vehicles, ending in CustomVehicleRefreshTask.
	 */
	public void RefreshCustomVehicles(boolean enabled, AsyncResponse resp) {
		if (syncinprogress) {
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.NotifyUser("Sync in progess flag set", act);  }
			return;
		}
		if (!mfc.get_Preference("pref_mflogin")) {
			MFCommon.ShowDialog("To use server storage you have to login first", "Error", act);
			return;
		}
		if (!mfc.isOnline()) {
			MFCommon.ShowDialog("Server storage sync needs online connection", "Error", act);
			return;
		}
		// If the vehicle preparation step returns false, the error dialog is shown and no task
		// runs.
		boolean step1ok = db.SetActiveFlagForCustomVehicles();
		if (!step1ok) {
			MFCommon.ShowDialog("Error in sync preparation", "Error", act);
			return;
		}
		
		if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.RefreshCustomVehicles", "Sync Process Starting");  }	

		syncinprogress = true;
		CustomVehicleRefreshTask runthis = new CustomVehicleRefreshTask(resp, enabled);
		runthis.execute();		
	}
	
	/**
	 * Same gate sequence for custom supports, ending in CustomSupportRefreshTask.
	 */
	public void RefreshCustomSupports(boolean enabled, AsyncResponse resp) {
		if (syncinprogress) {
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.NotifyUser("Sync in progess flag set", act);  }
			return;
		}
		if (!mfc.get_Preference("pref_mflogin")) {
			MFCommon.ShowDialog("To use server storage you have to login first", "Error", act);
			return;
		}
		if (!mfc.isOnline()) {
			MFCommon.ShowDialog("Server storage sync needs online connection", "Error", act);
			return;
		}
		// The support rows are prepared here. The support task then reads them through
		// HaveCustomSupports and CustomSupportSyncPayload.
		boolean step1ok = db.SetActiveFlagForCustomSupports();
		if (!step1ok) {
			MFCommon.ShowDialog("Error in sync preparation", "Error", act);
			return;
		}		

		if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.RefreshCustomSupports", "Sync Process Starting");  }
		
		syncinprogress = true;
		CustomSupportRefreshTask runthis = new CustomSupportRefreshTask(resp, enabled);
		runthis.execute();		
	}
	
	/**
	 * Same gate sequence for custom infantry, ending in CustomInfantryRefreshTask.
	 */
	public void RefreshCustomInfantrys(boolean enabled, AsyncResponse resp) {
		if (syncinprogress) {
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.NotifyUser("Sync in progess flag set", act);  }
			return;
		}
		if (!mfc.get_Preference("pref_mflogin")) {
			MFCommon.ShowDialog("To use server storage you have to login first", "Error", act);
			return;
		}
		if (!mfc.isOnline()) {
			MFCommon.ShowDialog("Server storage sync needs online connection", "Error", act);
			return;
		}
		boolean step1ok = db.SetActiveFlagForCustomInfantrys();
		if (!step1ok) {
			MFCommon.ShowDialog("Error in sync preparation", "Error", act);
			return;
		}		

		if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.RefreshCustomInfantrys", "Sync Process Starting");  }
		
		syncinprogress = true;
		CustomInfantryRefreshTask runthis = new CustomInfantryRefreshTask(resp, enabled);
		runthis.execute();		
	}
	
	/**
	 * Same gate sequence for custom weapons. Its preparation step is
	 * SetActiveFlagForCustomMechtech_wpns.
	 */
	public void RefreshCustomWeapons(boolean enabled, AsyncResponse resp) {
		if (syncinprogress) {
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.NotifyUser("Sync in progess flag set", act);  }
			return;
		}
		if (!mfc.get_Preference("pref_mflogin")) {
			MFCommon.ShowDialog("To use server storage you have to login first", "Error", act);
			return;
		}
		if (!mfc.isOnline()) {
			MFCommon.ShowDialog("Server storage sync needs online connection", "Error", act);
			return;
		}
		boolean step1ok = db.SetActiveFlagForCustomMechtech_wpns();
		if (!step1ok) {
			MFCommon.ShowDialog("Error in sync preparation", "Error", act);
			return;
		}		
		
		if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.RefreshCustomWeapons", "Sync Process Starting");  }

		syncinprogress = true;
		CustomWeaponRefreshTask runthis = new CustomWeaponRefreshTask(resp, enabled);
		runthis.execute();		
	}	
	
	/**
	 * Starts the AS card download check. Unlike the unit methods, a missing login or connection
	 * returns silently with no dialog, and there is no database preparation step. updview is the
	 * box shown while the download runs, and it must contain the databaseupdate_text TextView.
	 */
	public void RefreshASCards_from_server(boolean enabled, View updview, AsyncResponse resp) {
		if (syncinprogress) { 
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.NotifyUser("Sync in progess flag set", act);  }
			return; 
		}
		if (!mfc.get_Preference("pref_mflogin")) { return; }
		if (!mfc.isOnline()) { return; }
				
		if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.RefreshASCards_from_server", "AS Card Grab Process Starting");  }
		
		syncinprogress = true;
		ASCardRefreshTask_check_server runthis = new ASCardRefreshTask_check_server(resp, enabled, updview);
		runthis.execute();				
	}
	
	/**
	 * Uploads local AS card data. All three refusals are silent, with no diagnostic toast or log,
	 * and no progress dialog is shown.
	 */
	public void RefreshASCards(boolean enabled, AsyncResponse resp) {
		if (syncinprogress || !mfc.get_Preference("pref_mflogin") || !mfc.isOnline()) return;
		syncinprogress = true;
		new ASCardRefreshTask(resp, enabled).execute();
	}
	
	//Pads the text so it neither starts nor ends with a fragment of the sync separators
	public static String FixForbiddenChunks(String text) {
		// At most one space is added on each side, because each loop stops at its first match.
		// Examples: "RXlance" becomes " RXlance", "ironXDR" becomes "ironXDR ", and "RXfooXR"
		// becomes " RXfooXR ". An empty text, or one without these chunks, comes back unchanged. A
		// null text throws NullPointerException.
		for (String chunk : FORBIDDEN_START_CHUNKS) {
			if (text.startsWith(chunk)) {
				text = " " + text;
				break;
			}
		}
		for (String chunk : FORBIDDEN_END_CHUNKS) {
			if (text.endsWith(chunk)) {
				text = text + " ";
				break;
			}
		}
		return text;
	}
	
	/**
	 * Starts the favourites sync through MFFavourites. There is no database preparation step, and
	 * the task shows no progress dialog even when enabled is true.
	 */
	public void RefreshFavourites(boolean enabled, MFFavourites mff, AsyncResponse resp) {
		if (syncinprogress) { 
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.NotifyUser("Sync in progess flag set", act);  }
			return; 
		}	
		if (!mfc.get_Preference("pref_mflogin")) {
			MFCommon.ShowDialog("To use server storage you have to login first", "Error", act);
			return;
		}
		if (!mfc.isOnline()) {
			MFCommon.ShowDialog("Server storage sync needs online connection", "Error", act);
			return;
		}
		
		if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.RefreshFavourites", "Sync Process Starting");  }	

		syncinprogress = true;
		SyncFavsWithMF runthis = new SyncFavsWithMF(mff, resp, enabled);
		// The empty string becomes arg0[0] in doInBackground and is passed on to SyncFavsToMF.
		runthis.execute("");	
	}
	/**
	 * Starts the two-step VRS sync. mode is posted with the first step. After a first-step reply
	 * containing "OK:", the second step runs with mode "S" whatever mode was given here.
	 */
	public void RefreshVRS(boolean enabled, AsyncResponse resp, String mode) {
		if (syncinprogress) {
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.NotifyUser("Sync in progess flag set", act);  }
			return;
		}
		if (!mfc.get_Preference("pref_mflogin")) {
			MFCommon.ShowDialog("To use server storage you have to login first", "Error", act);
			return;
		}
		if (!mfc.isOnline()) {
			MFCommon.ShowDialog("Server storage sync needs online connection", "Error", act);
			return;
		}
		if (mfc.user_ttl == CRASHTEST_MODE) {   MFCommon.writeLog("MFSync.RefreshVRS", "Sync Process Starting");  }

		syncinprogress = true;
		VRSRefreshTask runthis = new VRSRefreshTask(resp, enabled);
		runthis.execute(mode);		
	}
	/**
	 * Skips the first VRS step and processes a server reply that the caller already holds.
	 * VRSRefreshTask2 drops the first three characters of allrecords, as it does with the "OK:"
	 * prefix of a first-step reply. mode is used only if requested records are posted back.
	 */
	public void RefreshVRS2(boolean enabled, AsyncResponse resp, String allrecords, String mode) {
		if (syncinprogress) {
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.NotifyUser("Sync in progess flag set", act);  }
			return;
		}
		if (!mfc.get_Preference("pref_mflogin")) {
			MFCommon.ShowDialog("To use server storage you have to login first", "Error", act);
			return;
		}
		if (!mfc.isOnline()) {
			MFCommon.ShowDialog("Server storage sync needs online connection", "Error", act);
			return;
		}
		if (mfc.user_ttl == CRASHTEST_MODE) {   MFCommon.writeLog("MFSync.RefreshVRS", "Sync Process Starting");  }

		syncinprogress = true;
		VRSRefreshTask2 runthis = new VRSRefreshTask2(resp, enabled);
		runthis.execute(allrecords, mode);		
	}

    /**
     * Roster sync through the R/S chain of RostersRefreshTask. SetActiveFlagForCustomRosters
     * prepares the local rows first.
     */
    public void RefreshRosters(boolean enabled, AsyncResponse resp) {
        if (syncinprogress) {
            if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.NotifyUser("Sync in progess flag set", act);  }
            return;
        }
        if (!mfc.get_Preference("pref_mflogin")) {
            MFCommon.ShowDialog("To use server storage you have to login first", "Error", act);
            return;
        }
        if (!mfc.isOnline()) {
            MFCommon.ShowDialog("Server storage sync needs online connection", "Error", act);
            return;
        }
        boolean step1ok = db.SetActiveFlagForCustomRosters();
        if (!step1ok) {
            MFCommon.ShowDialog("Error in sync preparation", "Error", act);
            return;
        }

        if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.RefreshCustomRosters", "Sync Process Starting");  }

        syncinprogress = true;
        RostersRefreshTask runthis = new RostersRefreshTask(resp, enabled);
        runthis.execute();
    }

	@Deprecated
	public void RefreshRosters_old(boolean enabled, AsyncResponse rosterlistener, String mode) {
        if (syncinprogress) {
            if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.NotifyUser("Sync in progess flag set", act);  }
            return;
        }
        if (!mfc.get_Preference("pref_mflogin")) {
            MFCommon.ShowDialog("To use server storage you have to login first", "Error", act);
            return;
        }
        if (!mfc.isOnline()) {
            MFCommon.ShowDialog("Server storage sync needs online connection", "Error", act);
            return;
        }

        if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.RefreshRosters", "Sync Process Starting");  }

        syncinprogress = true;
        SyncRosterFromMF runthis = new SyncRosterFromMF(rosterlistener, enabled);
        runthis.execute(mode);
    }

	/**
	 * Callback that ends a chain. In the unit and roster chains, code tells which step finished: 0
	 * for the first step (nothing more to do, or an error), 1 after inserting server data, 2 after
	 * posting local changes. result is that step's string, for example "OK", an "err" text or
	 * server text.
	 */
	interface AsyncResponse {
		void processFinish(int code, String result);
	}
	
	/**
	 * Runs MFFavourites.SyncFavsToMF off the UI thread and reports its string with code 0. Any
	 * result containing "err" also raises a failure toast.
	 */
	private class SyncFavsWithMF extends AsyncTask2<String, Integer, String> {
		MFFavourites mff;
		boolean enabled;
		AsyncResponse responder;

		public SyncFavsWithMF(MFFavourites mfavs, AsyncResponse resp, boolean show) {
			this.mff = mfavs;
			this.responder = resp;
			enabled = show;
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute(String result) {
			// When the activity is finishing, this returns before clearing syncinprogress or
			// calling the responder.
			if (act.isFinishing()) {
		        return;
		        }			
			
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.SyncFavsWithMF", "Sync Result:"+result);  }
			
			// A plain substring test, so "err" anywhere in the result counts as a failure.
			if (result.contains("err")) {
				try {
					MFCommon.NotifyUser("Favs Syncronizaton Failed", act);
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
			syncinprogress = false;	
			responder.processFinish(0, result);
			}

		@Override
		protected String doInBackground(String... arg0) {
			// This default is returned when SyncFavsToMF throws, because the exception is
			// swallowed. The caller then gets "err:unknown" and the toast is shown.
			String res = "err:unknown";
			try{
				res = mff.SyncFavsToMF(arg0[0]);
			}
			catch (Exception e) {	}
			return res;
		} 
		
	}
	/**
	 * Task behind RefreshRosters_old. It shows a dialog, calls Retrieve_Roster with the mode and
	 * reports with code 2.
	 */
	private class SyncRosterFromMF extends AsyncTask2<String, Integer, String> {
		boolean enabled;
        AsyncResponse responder;

        public SyncRosterFromMF(AsyncResponse resp, boolean show) {
            this.responder = resp;
            enabled = show;
        }

        @Override
        protected void onPreExecute() {
            ShowProgressDialog("Syncronizing Rosters...",enabled);
        }

        @Override
        protected void onPostExecute(String result) {
            // Clearing syncinprogress also sits inside this null check. With no activity, the flag
            // stays set and the responder is never called.
            if (act!=null){
                if (act.isFinishing()) {
                    return;
                }

                if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.SyncRosterFromMF", "Sync Result:"+result);  }

                DismissProgressDialog(enabled);

                // "err:norosters" comes from LoadRosters when the payload is too short to hold
                // rosters. It still reaches the responder but raises no toast.
                if (result.contains("err") && (!result.contains("err:norosters"))) {
                    try {
                        MFCommon.NotifyUser("Roster Syncronizaton Failed", act);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                syncinprogress = false;
                responder.processFinish(2, result);
            }
        }

        @Override
        protected String doInBackground(String... mode) {
            // Returned when Retrieve_Roster throws, since the exception is swallowed.
            String res = "err:unknown";
            try{
                res = Retrieve_Roster(mode[0]);
            }
            catch (Exception e) {	}
            return res;
        }

    }

    @Deprecated
    public String Retrieve_Roster(String mode) {
        String res = "err:invaliduser";
        String ret = "err:conflict";
        String loadres = "OK";

        String myLogin="";
        String fullrosters = db.getFullRosterDescriptor_old();

        try {
            MCrypt mcrypt = new MCrypt();
            // The login token is the hex form of an encrypted string: a service tag, the login
            // name and the MD5 of the stored password, joined by "_,_". The same construction,
            // with varying tags, is used throughout this class.
            myLogin = MCrypt.bytesToHex( mcrypt.encrypt("MFRoster_,_"+mfc.get_PreferenceString("pref_mfloginname")+"_,_"+mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"))));
            String result="";

            List<NameValuePair> params = new ArrayList<NameValuePair>(3);
            params.add(new BasicNameValuePair("mylogin", myLogin));
            params.add(new BasicNameValuePair("myrosters", fullrosters));
            params.add(new BasicNameValuePair("mode", mode));

            result = MFCommon.postData(MFCommon.ROSTERLIST_WS, params);

            // Loading happens only for an OK reply in one of the three loading modes. Any other
            // mode just passes the server's answer through.
            if (result.contains("OK")) {
                if (mode.equals("ForceMF") || mode.equals("Merge") || mode.equals("StrictMerge")){
                    // Only the first six characters are tested, and they are dropped before
                    // loading. A reply shorter than six characters throws here, and the generic
                    // catch turns that into "err:unknown".
                    if ( result.substring(0, 6).contains("OK:MFR")) {
                        loadres = LoadRosters(result.substring(6), mode);
                    } else {
                        loadres="err:invalidroster";
                    }
                }
            }

            // A conflict reply leaves ret at its "err:conflict" default. Otherwise an OK reply
            // yields loadres, and any other reply is returned as it came.
            if (!result.contains("err:conflict")) { ret = result.contains("OK") ? loadres : result; }
            // An invalid-user reply clears the stored login through InvalidateLoginToMF and leaves
            // res at its "err:invaliduser" default.
            if (result.contains("err:invaliduser")) {
                mfc.InvalidateLoginToMF();
            } else {
                res = ret;
            }

        } catch (InterruptedException e) {
            // An InterruptedException from postData becomes "err:syncfailed". Every other failure,
            // including the substring error above, becomes "err:unknown".
            res="err:syncfailed";
        } catch (Exception e) {
            res="err:unknown";
        }
        return res;
    }

    @Deprecated
    public String LoadRosters(String payload, String mode) {
        String ret = "OK";
        MFCommonRoster mfur = new MFCommonRoster();
        // Highest roster id before loading. It marks the boundary between old rosters (up to it)
        // and new ones (above it) for the final delete.
        int max_roster_id = 0;

        if (mode.equals("ForceMF") || mode.equals("Merge") || mode.equals("StrictMerge")){
            max_roster_id = db.GetMaxRoster_old();
            // A payload of six characters or fewer counts as holding no rosters and changes
            // nothing locally.
            if (payload.length()>6) {

                //Split off rosters//
                String rosters[] = payload.split("XERDRX");

                String fields[];

                // nunits is not reset between rosters. It only decides whether units are read at
                // all; the unit loop walks every split piece whatever the count.
                int nunits=0;
                for (String rr:rosters) {
                    // A piece without "XUDX", or with it at the very start, is skipped silently,
                    // not treated as an error.
                    int rheaderlen = rr.indexOf("XUDX");

                    if ((rheaderlen>0)&&(!ret.contains("err"))) {           //Roster header found
                        // Header fields 1 to 5 are used and field 0 is ignored. A header with
                        // fewer than six fields throws, which gives err:invalidroster1.
                        fields = rr.substring(0, rheaderlen).split("XNX");

                        boolean no_error;
                        try {
                            // The name is HTML-decoded and cleaned before storing. Field 3 is
                            // parsed as a long, fields 4 and 5 as ints, and any parse failure
                            // lands in the catch.
                            fields[2] = RosterFragment.CleanName(MFCommon.fromHtml(fields[2]).toString());
                            db.NewRoster_old(fields[1], fields[2], Long.parseLong(fields[3]), Integer.parseInt(fields[4]), Integer.parseInt(fields[5]));
                            no_error=true;
                        } catch (Exception e) {
                            no_error=false;
                            ret="err:invalidroster1";
                        }

                        if ((no_error)&&(!ret.contains("err"))) {

                            // The roster just inserted holds the highest id, so reading the
                            // maximum again gives the id to attach units to.
                            int new_roster_id = db.GetMaxRoster_old();

                            // Skips the four characters of "XUDX" plus one more before the unit
                            // count begins.
                            String rdata = rr.substring(rheaderlen+5);

                            try {
                                // The unit count is the text before the first "XNX". Missing or
                                // non-numeric text gives err:invalidroster3, and so does a missing
                                // "XNX", through the substring call.
                                nunits = Integer.parseInt( rdata.substring(0, rdata.indexOf("XNX")) );
                            } catch (Exception e) {
                                ret="err:invalidroster3";
                            }

                            // A count of zero leaves the roster without units. The count is never
                            // compared with the number of unit pieces found.
                            if ((nunits>0)&&(!ret.contains("err"))) {

                                // Drops the count and its three-character separator, leaving only
                                // the unit records.
                                rdata = rdata.substring(rdata.indexOf("XNX")+3);

                                String units[] = rdata.split("XNX");

                                for (String u:units) {
                                    // Pieces of five characters or fewer, such as an empty tail
                                    // from the split, are skipped.
                                    if ((u.length()>5)&&(!ret.contains("err"))) {  //valid unit string
                                        try {

                                            fields = u.split("~");
                                            String uname = RosterFragment.CleanName(MFCommon.fromHtml(fields[2]).toString());
                                            int cntperunit;
                                            // Field 5 is the per-unit count. When it is missing or
                                            // not a number, the abbreviation in field 1 sets it: 5
                                            // if it contains "p" or "b", otherwise 1. Example:
                                            // "7~pa~Name~3~4" has no field 5 and contains "p", so
                                            // the count is 5.
                                            try {
                                                cntperunit = Integer.parseInt(fields[5]);
                                            } catch (Exception e) {
                                               if (fields[1].contains("p")||fields[1].contains("b")) {
                                                    cntperunit=5;
                                               } else {
                                                   cntperunit=1;
                                               }
                                            }
                                            // Fields 0, 3 and 4 are parsed as ints, and field 1 is
                                            // mapped through getUnitCodeFromABR. Any exception
                                            // here gives err:invalidroster2.
                                            db.AddUnitToRoster_old(new_roster_id, Integer.parseInt(fields[0]), mfur.getUnitCodeFromABR(fields[1]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), uname,cntperunit);
                                        } catch (Exception e) {
                                            ret="err:invalidroster2";
                                        }

                                    }
                                }
                            }
                        }

                    }
                }

                // Both the rollback and the cleanup rely on the new rosters having ids above
                // max_roster_id.
                if (ret.contains("err")) {
                    db.DeleteAllRostersFromID_old(max_roster_id+1);                 //Roll back the rosters added now
                } else {
                    db.DeleteAllRostersToID_old(max_roster_id);                 //Delete old ones
                    // Totals are recalculated only after a fully successful load.
                    db.RecalculateAllRosterData_old();
                }

            } else {
                ret="err:norosters";
            }
        }


        if (mode.equals("Merge")) {
        }
        return ret;
    }

	
	
	/**
	 * Sends local weapon changes. It builds a two-part payload, posts it with mode S and passes
	 * the raw reply to HandleCustomMechtech_wpnSyncResult. The result is "OK" whenever nothing
	 * throws, whatever the server answered, and the chain ends with code 2.
	 */
	private class CustomWeaponRefreshTask3 extends AsyncTask2<String, Integer, String> {
		AsyncResponse responder;
		boolean enabled;
		
		public CustomWeaponRefreshTask3(AsyncResponse resp, boolean show) {
			this.responder = resp;
			enabled = show;
		}
		
		@Override
		protected void onPreExecute() {
			ShowProgressDialog("Syncronizing Custom Weapons...",enabled);
		}

		@Override
		protected void onPostExecute(String result) {
			// Returning here skips dismissing the dialog, clearing syncinprogress and calling the
			// responder.
			if (act.isFinishing()) {
		        return;
		        }			
			
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomWeaponRefreshTask3", "Sync Result:"+result);  }	
			
			DismissProgressDialog(enabled);
			
			// The user sees a toast on failure, but the responder still gets the "err" string and
			// code 2.
			if (result.contains("err")) {
				try {
					MFCommon.NotifyUser("Custom Weapon Syncronizaton Failed", act);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			syncinprogress = false;
			responder.processFinish(2, result);
			}

		@Override
		protected String doInBackground(String... arg0) {
			String res;
			try{
				// pref_userid must parse as an int. Otherwise the NumberFormatException lands in
				// the catch and the step reports "err".
				String payload[] = db.CustomMechtech_wpnSyncPayload(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
				if (mfc.user_ttl == CRASHTEST_MODE) {  MFCommon.writeLog("MFWeaponhEditor.CustomWeaponRefreshTask3", "Payload assembled");	}
				MCrypt mcrypt = new MCrypt();
				String myLogin = MCrypt.bytesToHex( mcrypt.encrypt("MFMCX_,_"+mfc.get_PreferenceString("pref_mfloginname")+"_,_"+mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"))));
				List<NameValuePair> params = new ArrayList<NameValuePair>(5);
				params.add(new BasicNameValuePair("mylogin", myLogin));
				params.add(new BasicNameValuePair("mode", "S"));
				// Entries 0 and 1 of the payload array go to the two weapon payload fields, so the
				// array needs at least two entries.
				params.add(new BasicNameValuePair("mechtech_wpn_payload", payload[0]));
				params.add(new BasicNameValuePair("alpha_strike_wpn_payload", payload[1]));
				String result = MFCommon.postData(MFCommon.CUSTOM_WEAPON_WS, params);
				if (mfc.user_ttl == CRASHTEST_MODE) {  MFCommon.writeLog("MFWeaponhEditor.CustomWeaponRefreshTask3", "Payload posted");	}
				// The reply is not checked here. Only an exception from the handler turns the
				// result into "err".
				db.HandleCustomMechtech_wpnSyncResult(result);
				if (mfc.user_ttl == CRASHTEST_MODE) {  MFCommon.writeLog("MFWeaponEditor.CustomWeaponRefreshTask3", "Sync Result Handled");	}
				res="OK";
			}
			catch (Exception e) {
				res="err";
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFWeaponEditor.CustomWeaponRefreshTask3", "Sync exception "+e.toString());  }
			}
			return res;
		} 		
	}
	
	/**
	 * Inserts the server's full weapon list when the user had none locally. The whole step-one
	 * reply, prefix included, goes unchanged to InsertCustomMechtech_wpnsFromServer, and the chain
	 * ends with code 1.
	 */
	private class CustomWeaponRefreshTask2 extends AsyncTask2<String, Integer, String> {
		boolean enabled;
		AsyncResponse responder;

		public CustomWeaponRefreshTask2(AsyncResponse resp, boolean show) {
			this.responder = resp;
			enabled = show;
		}
		
		@Override
		protected void onPreExecute() {
			ShowProgressDialog("Syncronizing Custom Weapons...",enabled);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// When the activity is finishing, the flag stays set and the responder is not called.
			if (act.isFinishing()) {
		        return;
		        }			
			
	
			DismissProgressDialog(enabled);
			
			if (result.contains("err")) {
				try {
					MFCommon.NotifyUser("Custom Weapon Syncronization Failed", act);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomWeaponRefreshTask2", "onPostExecute failed");  }
			}
			
			syncinprogress = false;	
			responder.processFinish(1, result);
			}

		@Override
		protected String doInBackground(String... arg0) {
			String res;
			try{
				// arg0[0] is the step-one reply handed over by CustomWeaponRefreshTask.
				db.InsertCustomMechtech_wpnsFromServer(arg0[0]);
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFWeaponEditor.CustomWeaponRefreshTask2", "Inserted CWeapons from server");  }
				res="OK";
			}
			catch (Exception e) {	
				res="err";
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFWeaponEditor.CustomWeaponRefreshTask2", "Weapon insert failed "+e.toString());  }
			}
			return res;
		} 
		
	}

	/**
	 * First step of the weapon sync; it decides the path. With no local weapons for the user it
	 * runs mode R and fetches the server list. Otherwise mode S only checks locally for pending
	 * changes and returns "OKSync" or "err:nothingtosync", without contacting the server.
	 * onPostExecute then starts the insert task or the send task, or ends the chain with code 0.
	 */
	public class CustomWeaponRefreshTask extends AsyncTask2<String, Integer, String> {
		/**
		 * Set by doInBackground and read by onPostExecute to choose the follow-up task.
		 */
		String mode;
		boolean enabled;
		AsyncResponse responder;

		public CustomWeaponRefreshTask(AsyncResponse resp, boolean show) {
			this.responder = resp;
			enabled = show;
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute(String result) {
			// There is no isFinishing check in this step, so a follow-up task can start even while
			// the activity is closing.
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFWeaponEditor.CustomWeaponRefreshTask", "Sync step1 returned with result:"+result);  }
			
			boolean step2 = false;
			
			// In mode R, a reply longer than three characters that contains "OK" is treated as
			// data. Example: "OK" alone has length 2, so the chain ends here with code 0 and
			// result "OK".
			if (result.contains("OK")&&(result.length()>3)&&(mode.equals("R"))) {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFWeaponEditor.CustomWeaponRefreshTask", "Starting CustomWeaponRefreshTask2");  }
				step2 = true;
				
				CustomWeaponRefreshTask2 runthis = new CustomWeaponRefreshTask2(responder, enabled);
				runthis.execute(result);
			}
			
			// Since mode is either R or S, at most one of these two branches starts a follow-up
			// task.
			if (result.contains("OKSync")&&(result.length()>3)&&(mode.equals("S"))) {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFWeaponEditor.CustomWeaponRefreshTask", "Starting CustomWeaponRefreshTask3");  }
				step2 = true;
				
				CustomWeaponRefreshTask3 runthis = new CustomWeaponRefreshTask3(responder, enabled);
				runthis.execute();			
			}
			
			// The busy flag is cleared here only when no follow-up started; otherwise the
			// follow-up clears it.
			if (!step2) {
				syncinprogress = false;
				responder.processFinish(0, result);
			}

		}

		@Override
		protected String doInBackground(String... arg0) {
			db.EraseNonsyncedbutDeleted_vehicle();
			// Remains the result when the connection or the URL check fails, in either mode.
			String res = "err:noconnection";
			//Either Insert or Sync
			boolean doInsert = !db.HaveCustomMechtech_wpns(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
			// pref_userid is parsed outside any try here, so a non-numeric value throws out of
			// doInBackground.
			if (doInsert) {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFWeaponEditor.CustomWeaponRefreshTask", "R Mode sync");  }
				mode="R";
				// URLexists is checked before posting. If it fails, res stays "err:noconnection"
				// and mode is still R.
				if (mfc.isOnline()&&MFCommon.URLexists(MFCommon.CUSTOM_WEAPON_WS)){
					try{
						MCrypt mcrypt = new MCrypt();
						String myLogin = MCrypt.bytesToHex( mcrypt.encrypt("MFMCX_,_"+mfc.get_PreferenceString("pref_mfloginname")+"_,_"+mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"))));
						List<NameValuePair> params = new ArrayList<NameValuePair>(2);
						params.add(new BasicNameValuePair("mylogin", myLogin));
						params.add(new BasicNameValuePair("mode", "R"));
						res = MFCommon.postData(MFCommon.CUSTOM_WEAPON_WS, params);
					} catch (InterruptedException e) {
						res = "err:syncfailed";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFWeaponEditor.CustomWeaponRefreshTask", "err:syncfailed");  }
					} catch (Exception e) {
						res = "err:unknown";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFWeaponEditor.CustomWeaponRefreshTask", "err:unknown / "+e.toString());  }
					}
						
				}	
			} else {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFWeaponEditor.CustomWeaponRefreshTask", "S Mode sync");  }
				mode="S";
				if (mfc.isOnline()&&MFCommon.URLexists(MFCommon.CUSTOM_WEAPON_WS)){
					// Nothing is posted in this step for mode S; CustomWeaponRefreshTask3 does the
					// sending.
					if (db.HaveCustomMechtech_wpnstoSync(Integer.parseInt(mfc.get_PreferenceString("pref_userid")))) {
						res = "OKSync";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFWeaponEditor.CustomWeaponRefreshTask", "OKSync");  }
					} else {
						res = "err:nothingtosync";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFWeaponEditor.CustomWeaponRefreshTask", "err:nothingtosync");  }
					}
				} else {
					if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFWeaponEditor.CustomWeaponRefreshTask", "err:noconnection");  }
				}
			}
			return res;
		} 
		
	}
	/**
	 * First step of the vehicle sync. It makes the same R/S decision as the weapon task, using the
	 * vehicle queries and CUSTOM_VEHICLE_WS.
	 */
	public class CustomVehicleRefreshTask extends AsyncTask2<String, Integer, String> {
		String mode;
		boolean enabled;
		AsyncResponse responder;

		public CustomVehicleRefreshTask(AsyncResponse resp, boolean show) {
			this.responder = resp;
			enabled = show;
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute(String result) {
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFVehicleEditor.CustomVehicleRefreshTask", "Sync step1 returned with result:"+result);  }
			
			boolean step2 = false;
			
			// The full reply, not a stripped copy, is passed to the insert task.
			if (result.contains("OK")&&(result.length()>3)&&(mode.equals("R"))) {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFVehicleEditor.CustomVehicleRefreshTask", "Starting CustomVehicleRefreshTask2");  }
				step2 = true;
				
				CustomVehicleRefreshTask2 runthis = new CustomVehicleRefreshTask2(responder, enabled);
				runthis.execute(result);
			}
			
			// "OKSync" is produced locally by doInBackground, not by the server, so this branch
			// depends only on HaveCustomVehiclestoSync.
			if (result.contains("OKSync")&&(result.length()>3)&&(mode.equals("S"))) {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFVehicleEditor.CustomVehicleRefreshTask", "Starting CustomVehicleRefreshTask3");  }
				step2 = true;
				
				CustomVehicleRefreshTask3 runthis = new CustomVehicleRefreshTask3(responder, enabled);
				runthis.execute();			
			}
			
			// Ends the chain with code 0. This covers "err:nothingtosync", "err:noconnection", a
			// post error, or a reply too short to hold data.
			if (!step2) {
				syncinprogress = false;
				responder.processFinish(0, result);
			}

		}

		@Override
		protected String doInBackground(String... arg0) {
			db.EraseNonsyncedbutDeleted_vehicle();	                                      //Furtive operation to remove Ghosts
			String res = "err:noconnection";
			//Either Insert or Sync
			boolean doInsert = !db.HaveCustomVehicles(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
			// doInsert is true only when HaveCustomVehicles finds no local vehicles for this user
			// id. So a first sync downloads the server list instead of sending.
			if (doInsert) {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFVehicleEditor.CustomVehicleRefreshTask", "R Mode sync");  }
				mode="R";
				if (mfc.isOnline()&&MFCommon.URLexists(MFCommon.CUSTOM_VEHICLE_WS)){
					try{
						MCrypt mcrypt = new MCrypt();
						String myLogin = MCrypt.bytesToHex( mcrypt.encrypt("MFMCU_,_"+mfc.get_PreferenceString("pref_mfloginname")+"_,_"+mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"))));
						List<NameValuePair> params = new ArrayList<NameValuePair>(2);
						params.add(new BasicNameValuePair("mylogin", myLogin));
						params.add(new BasicNameValuePair("mode", "R"));
						res = MFCommon.postData(MFCommon.CUSTOM_VEHICLE_WS, params);
					} catch (InterruptedException e) {
						res = "err:syncfailed";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFVehicleEditor.CustomVehicleRefreshTask", "err:syncfailed");  }
					} catch (Exception e) {
						res = "err:unknown";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFVehicleEditor.CustomVehicleRefreshTask", "err:unknown / "+e.toString());  }
					}
						
				}	
			} else {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFVehicleEditor.CustomVehicleRefreshTask", "S Mode sync");  }
				mode="S";
				// Both the online check and the URL check must pass; otherwise the S step returns
				// "err:noconnection".
				if (mfc.isOnline()&&MFCommon.URLexists(MFCommon.CUSTOM_VEHICLE_WS)){
					if (db.HaveCustomVehiclestoSync(Integer.parseInt(mfc.get_PreferenceString("pref_userid")))) {
						res = "OKSync";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFVehicleEditor.CustomVehicleRefreshTask", "OKSync");  }
					} else {
						res = "err:nothingtosync";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFVehicleEditor.CustomVehicleRefreshTask", "err:nothingtosync");  }
					}
				} else {
					if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFVehicleEditor.CustomVehicleRefreshTask", "err:noconnection");  }
				}
			}
			return res;
		} 
		
	}
	
	/**
	 * Inserts the server's vehicle data from the step-one reply and ends the chain with code 1.
	 * Errors raise a toast and, in diagnostic mode, a log entry.
	 */
	private class CustomVehicleRefreshTask2 extends AsyncTask2<String, Integer, String> {
		boolean enabled;
		AsyncResponse responder;
		

		public CustomVehicleRefreshTask2(AsyncResponse resp, boolean show) {
			this.responder = resp;
			enabled = show;
		}
		
		@Override
		protected void onPreExecute() {
			ShowProgressDialog("Syncronizing Custom Vehicles...",enabled);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// An early return here leaves the dialog showing and syncinprogress set.
			if (act.isFinishing()) {
		        return;
		        }			
			

			DismissProgressDialog(enabled);
			
			if (result.contains("err")) {
				try {
					MFCommon.NotifyUser("Custom Vehicle Syncronization Failed", act);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomVehicleRefreshTask2", "onPostExecute failed");  }
			}
			
			syncinprogress = false;	
			responder.processFinish(1, result);
			}

		@Override
		protected String doInBackground(String... arg0) {
			String res;
			try{
				// An exception from the insert is caught, and the step reports "err".
				db.InsertCustomVehiclesFromServer(arg0[0]);
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFVehicleEditor.CustomVehicleRefreshTask2", "Inserted CVehicles from server");  }
				res="OK";
			}
			catch (Exception e) {	
				res="err";
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFVehicleEditor.CustomVehicleRefreshTask2", "Vehicle insert failed "+e.toString());  }
			}
			return res;
		} 
		
	}
	
	/**
	 * Posts local vehicle changes as three payload parts under the parameter names below, then
	 * applies the reply through HandleCustomVehicleSyncResult. "OK" means only that nothing threw,
	 * not that the server accepted the data; the chain ends with code 2.
	 */
	private class CustomVehicleRefreshTask3 extends AsyncTask2<String, Integer, String> {
		AsyncResponse responder;
		boolean enabled;
		
		public CustomVehicleRefreshTask3(AsyncResponse resp, boolean show) {
			this.responder = resp;
			enabled = show;
		}
		
		@Override
		protected void onPreExecute() {
			ShowProgressDialog("Syncronizing Custom Vehicles...",enabled);
		}

		@Override
		protected void onPostExecute(String result) {
			if (act.isFinishing()) {
		        return;
		        }			
			
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomVehicleRefreshTask3", "Sync Result:"+result);  }	
			
			DismissProgressDialog(enabled);
			
			if (result.contains("err")) {
				try {
					MFCommon.NotifyUser("Custom Vehicle Syncronizaton Failed", act);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			syncinprogress = false;
			responder.processFinish(2, result);
			}

		@Override
		protected String doInBackground(String... arg0) {
			String res;
			try{
				// The payload array needs at least three entries, indexed 0 to 2 below.
				String payload[] = db.CustomVehicleSyncPayload(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
				if (mfc.user_ttl == CRASHTEST_MODE) {  MFCommon.writeLog("MFVehiclehEditor.CustomVehicleRefreshTask3", "Payload assembled");	}
				MCrypt mcrypt = new MCrypt();
				String myLogin = MCrypt.bytesToHex( mcrypt.encrypt("MFMCU_,_"+mfc.get_PreferenceString("pref_mfloginname")+"_,_"+mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"))));
				List<NameValuePair> params = new ArrayList<NameValuePair>(5);
				params.add(new BasicNameValuePair("mylogin", myLogin));
				params.add(new BasicNameValuePair("mode", "S"));
				params.add(new BasicNameValuePair("vehicles_payload", payload[0]));
				params.add(new BasicNameValuePair("vehicles_weapons_payload", payload[1]));
				params.add(new BasicNameValuePair("vehicles_equipments_payload", payload[2]));
				String result = MFCommon.postData(MFCommon.CUSTOM_VEHICLE_WS, params);
				if (mfc.user_ttl == CRASHTEST_MODE) {  MFCommon.writeLog("MFVehiclehEditor.CustomVehicleRefreshTask3", "Payload posted");	}
				// The raw server reply is handed on untested. Only an exception from the handler
				// makes the step fail.
				db.HandleCustomVehicleSyncResult(result);
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFVehicleEditor.CustomVehicleRefreshTask3", "Sync Result Handled");  }
				res="OK";
			}
			catch (Exception e) {
				res="err";
				if (mfc.user_ttl == CRASHTEST_MODE) {   MFCommon.writeLog("MFVehicleEditor.CustomVehicleRefreshTask3", "Sync exception "+e.toString());  }
			}
			return res;
		} 		
	}
	

	/**
	 * First step of the support sync. It makes the same R/S decision as the other unit tasks,
	 * using the support queries and CUSTOM_SUPPORT_WS.
	 */
	public class CustomSupportRefreshTask extends AsyncTask2<String, Integer, String> {
		String mode;
		boolean enabled;
		AsyncResponse responder;

		public CustomSupportRefreshTask(AsyncResponse resp, boolean show) {
			this.responder = resp;
			enabled = show;
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute(String result) {
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSupportEditor.CustomSupportRefreshTask", "Sync step1 returned with result:"+result);  }
			
			boolean step2 = false;
			
			// A successful R reply goes in full to CustomSupportRefreshTask2.
			if (result.contains("OK")&&(result.length()>3)&&(mode.equals("R"))) {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSupportEditor.CustomSupportRefreshTask", "Starting CustomSupportRefreshTask2");  }
				step2 = true;
				
				CustomSupportRefreshTask2 runthis = new CustomSupportRefreshTask2(responder, enabled);
				runthis.execute(result);
			}
			
			if (result.contains("OKSync")&&(result.length()>3)&&(mode.equals("S"))) {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSupportEditor.CustomSupportRefreshTask", "Starting CustomSupportRefreshTask3");  }
				step2 = true;
				
				CustomSupportRefreshTask3 runthis = new CustomSupportRefreshTask3(responder, enabled);
				runthis.execute();			
			}
			
			// When neither follow-up starts, this step ends the chain and frees the busy flag.
			if (!step2) {
				syncinprogress = false;
				responder.processFinish(0, result);
			}

		}

		@Override
		protected String doInBackground(String... arg0) {
			db.EraseNonsyncedbutDeleted_support();	                                      //Furtive operation to remove Ghosts
			String res = "err:noconnection";
			//Either Insert or Sync
			boolean doInsert = !db.HaveCustomSupports(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
			// No local supports for the user means the server copy is downloaded, not compared.
			if (doInsert) {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSupportEditor.CustomSupportRefreshTask", "R Mode sync");  }
				mode="R";
				if (mfc.isOnline()&&MFCommon.URLexists(MFCommon.CUSTOM_SUPPORT_WS)){
					try{
						MCrypt mcrypt = new MCrypt();
						String myLogin = MCrypt.bytesToHex( mcrypt.encrypt("MFMCU_,_"+mfc.get_PreferenceString("pref_mfloginname")+"_,_"+mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"))));
						List<NameValuePair> params = new ArrayList<NameValuePair>(2);
						params.add(new BasicNameValuePair("mylogin", myLogin));
						params.add(new BasicNameValuePair("mode", "R"));
						res = MFCommon.postData(MFCommon.CUSTOM_SUPPORT_WS, params);
					} catch (InterruptedException e) {
						res = "err:syncfailed";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSupportEditor.CustomSupportRefreshTask", "err:syncfailed");  }
					} catch (Exception e) {
						res = "err:unknown";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSupportEditor.CustomSupportRefreshTask", "err:unknown / "+e.toString());  }
					}
						
				}	
			} else {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSupportEditor.CustomSupportRefreshTask", "S Mode sync");  }
				mode="S";
				if (mfc.isOnline()&&MFCommon.URLexists(MFCommon.CUSTOM_SUPPORT_WS)){
					// Only pending local changes lead to the send task; otherwise
					// "err:nothingtosync" ends the chain with code 0.
					if (db.HaveCustomSupportstoSync(Integer.parseInt(mfc.get_PreferenceString("pref_userid")))) {
						res = "OKSync";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSupportEditor.CustomSupportRefreshTask", "OKSync");  }
					} else {
						res = "err:nothingtosync";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSupportEditor.CustomSupportRefreshTask", "err:nothingtosync");  }
					}
				} else {
					if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSupportEditor.CustomSupportRefreshTask", "err:noconnection");  }
				}
			}
			return res;
		} 
		
	}
	
	/**
	 * Inserts the server's support data from the step-one reply and ends the chain with code 1.
	 */
	private class CustomSupportRefreshTask2 extends AsyncTask2<String, Integer, String> {
		boolean enabled;
		AsyncResponse responder;
		

		public CustomSupportRefreshTask2(AsyncResponse resp, boolean show) {
			this.responder = resp;
			enabled = show;
		}
		
		@Override
		protected void onPreExecute() {
			ShowProgressDialog("Syncronizing Custom Supports...",enabled);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// When the activity is finishing, the busy flag is not cleared.
			if (act.isFinishing()) {
		        return;
		        }			
			

			DismissProgressDialog(enabled);
			
			if (result.contains("err")) {
				try {
					MFCommon.NotifyUser("Custom Support Syncronization Failed", act);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomSupportRefreshTask2", "onPostExecute failed");  }
			}
			
			syncinprogress = false;	
			responder.processFinish(1, result);
			}

		@Override
		protected String doInBackground(String... arg0) {
			String res;
			try{
				// An exception from the insert is caught, and the step reports "err".
				db.InsertCustomSupportsFromServer(arg0[0]);
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSupportEditor.CustomSupportRefreshTask2", "Inserted CSupports from server");  }
				res="OK";
			}
			catch (Exception e) {	
				res="err";
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSupportEditor.CustomSupportRefreshTask2", "Support insert failed "+e.toString());  }
			}
			return res;
		} 
		
	}
	
	/**
	 * Posts local support changes as three payload parts and applies the reply through
	 * HandleCustomSupportSyncResult. It ends with code 2, and the result is "OK" unless something
	 * throws.
	 */
	private class CustomSupportRefreshTask3 extends AsyncTask2<String, Integer, String> {
		AsyncResponse responder;
		boolean enabled;
		
		public CustomSupportRefreshTask3(AsyncResponse resp, boolean show) {
			this.responder = resp;
			enabled = show;
		}
		
		@Override
		protected void onPreExecute() {
			ShowProgressDialog("Syncronizing Custom Supports...",enabled);
		}

		@Override
		protected void onPostExecute(String result) {
			if (act.isFinishing()) {
		        return;
		        }			
			
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomSupportRefreshTask3", "Sync Result:"+result);  }	
			
			DismissProgressDialog(enabled);
			
			if (result.contains("err")) {
				try {
					MFCommon.NotifyUser("Custom Support Syncronizaton Failed", act);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			syncinprogress = false;
			responder.processFinish(2, result);
			}

		@Override
		protected String doInBackground(String... arg0) {
			String res;
			try{
				// The payload array needs at least three entries for the parameters below.
				String payload[] = db.CustomSupportSyncPayload(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
				if (mfc.user_ttl == CRASHTEST_MODE) {  MFCommon.writeLog("MFSupporthEditor.CustomSupportRefreshTask3", "Payload assembled");	}
				MCrypt mcrypt = new MCrypt();
				String myLogin = MCrypt.bytesToHex( mcrypt.encrypt("MFMCU_,_"+mfc.get_PreferenceString("pref_mfloginname")+"_,_"+mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"))));
				List<NameValuePair> params = new ArrayList<NameValuePair>(5);
				params.add(new BasicNameValuePair("mylogin", myLogin));
				params.add(new BasicNameValuePair("mode", "S"));
				params.add(new BasicNameValuePair("supports_payload", payload[0]));
				params.add(new BasicNameValuePair("supports_weapons_payload", payload[1]));
				params.add(new BasicNameValuePair("supports_equipments_payload", payload[2]));
				String result = MFCommon.postData(MFCommon.CUSTOM_SUPPORT_WS, params);
				if (mfc.user_ttl == CRASHTEST_MODE) {  MFCommon.writeLog("MFSupporthEditor.CustomSupportRefreshTask3", "Payload posted");	}
				db.HandleCustomSupportSyncResult(result);
				if (mfc.user_ttl == CRASHTEST_MODE) {  MFCommon.writeLog("MFSupportEditor.CustomSupportRefreshTask3", "Sync Result Handled");	}
				res="OK";
			}
			catch (Exception e) {
				res="err";
				if (mfc.user_ttl == CRASHTEST_MODE) {   MFCommon.writeLog("MFSupportEditor.CustomSupportRefreshTask3", "Sync exception "+e.toString());  }
			}
			return res;
		} 		
	}
	
	/**
	 * First step of the infantry sync. It makes the same R/S decision, using the infantry queries
	 * and CUSTOM_INFANTRY_WS.
	 */
	public class CustomInfantryRefreshTask extends AsyncTask2<String, Integer, String> {
		String mode;
		boolean enabled;
		AsyncResponse responder;

		public CustomInfantryRefreshTask(AsyncResponse resp, boolean show) {
			this.responder = resp;
			enabled = show;
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute(String result) {
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFInfantryEditor.CustomInfantryRefreshTask", "Sync step1 returned with result:"+result);  }
			
			boolean step2 = false;
			
			// A successful R reply goes in full to CustomInfantryRefreshTask2.
			if (result.contains("OK")&&(result.length()>3)&&(mode.equals("R"))) {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFInfantryEditor.CustomInfantryRefreshTask", "Starting CustomInfantryRefreshTask2");  }
				step2 = true;
				
				CustomInfantryRefreshTask2 runthis = new CustomInfantryRefreshTask2(responder, enabled);
				runthis.execute(result);
			}
			
			if (result.contains("OKSync")&&(result.length()>3)&&(mode.equals("S"))) {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFInfantryEditor.CustomInfantryRefreshTask", "Starting CustomInfantryRefreshTask3");  }
				step2 = true;
				
				CustomInfantryRefreshTask3 runthis = new CustomInfantryRefreshTask3(responder, enabled);
				runthis.execute();			
			}
			
			// Clears the busy flag only when no follow-up task was started.
			if (!step2) {
				syncinprogress = false;
				responder.processFinish(0, result);
			}

		}

		@Override
		protected String doInBackground(String... arg0) {
			db.EraseNonsyncedbutDeleted_infantry();	                                      //Furtive operation to remove Ghosts
			String res = "err:noconnection";
			//Either Insert or Sync
			boolean doInsert = !db.HaveCustomInfantrys(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
			// No local infantry for the user selects mode R and a full download.
			if (doInsert) {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFInfantryEditor.CustomInfantryRefreshTask", "R Mode sync");  }
				mode="R";
				if (mfc.isOnline()&&MFCommon.URLexists(MFCommon.CUSTOM_INFANTRY_WS)){
					try{
						MCrypt mcrypt = new MCrypt();
						String myLogin = MCrypt.bytesToHex( mcrypt.encrypt("MFMCU_,_"+mfc.get_PreferenceString("pref_mfloginname")+"_,_"+mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"))));
						List<NameValuePair> params = new ArrayList<NameValuePair>(2);
						params.add(new BasicNameValuePair("mylogin", myLogin));
						params.add(new BasicNameValuePair("mode", "R"));
						res = MFCommon.postData(MFCommon.CUSTOM_INFANTRY_WS, params);
					} catch (InterruptedException e) {
						res = "err:syncfailed";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFInfantryEditor.CustomInfantryRefreshTask", "err:syncfailed");  }
					} catch (Exception e) {
						res = "err:unknown";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFInfantryEditor.CustomInfantryRefreshTask", "err:unknown / "+e.toString());  }
					}
						
				}	
			} else {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFInfantryEditor.CustomInfantryRefreshTask", "S Mode sync");  }
				mode="S";
				if (mfc.isOnline()&&MFCommon.URLexists(MFCommon.CUSTOM_INFANTRY_WS)){
					// Only pending local changes lead to the send task.
					if (db.HaveCustomInfantrystoSync(Integer.parseInt(mfc.get_PreferenceString("pref_userid")))) {
						res = "OKSync";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFInfantryEditor.CustomInfantryRefreshTask", "OKSync");  }
					} else {
						res = "err:nothingtosync";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFInfantryEditor.CustomInfantryRefreshTask", "err:nothingtosync");  }
					}
				} else {
					if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFInfantryEditor.CustomInfantryRefreshTask", "err:noconnection");  }
				}
			}
			return res;
		} 
		
	}
	/**
	 * Inserts the server's infantry data from the step-one reply and ends the chain with code 1.
	 */
	private class CustomInfantryRefreshTask2 extends AsyncTask2<String, Integer, String> {
		boolean enabled;
		AsyncResponse responder;
		

		public CustomInfantryRefreshTask2(AsyncResponse resp, boolean show) {
			this.responder = resp;
			enabled = show;
		}
		
		@Override
		protected void onPreExecute() {
			ShowProgressDialog("Syncronizing Custom Infantrys...",enabled);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// When the activity is finishing, the busy flag is not cleared.
			if (act.isFinishing()) {
		        return;
		        }			
			

			DismissProgressDialog(enabled);
			
			if (result.contains("err")) {
				try {
					MFCommon.NotifyUser("Custom Infantry Syncronization Failed", act);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomInfantryRefreshTask2", "onPostExecute failed");  }
			}
			
			syncinprogress = false;	
			responder.processFinish(1, result);
			}

		@Override
		protected String doInBackground(String... arg0) {
			String res;
			try{
				// An exception from the insert is caught, and the step reports "err".
				db.InsertCustomInfantrysFromServer(arg0[0]);
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFInfantryEditor.CustomInfantryRefreshTask2", "Inserted CInfantrys from server");  }
				res="OK";
			}
			catch (Exception e) {	
				res="err";
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFInfantryEditor.CustomInfantryRefreshTask2", "Infantry insert failed "+e.toString());  }
			}
			return res;
		} 
		
	}
	
	/**
	 * Posts local infantry changes and applies the reply through HandleCustomInfantrySyncResult.
	 * It ends with code 2, and the result is "OK" unless something throws.
	 */
	private class CustomInfantryRefreshTask3 extends AsyncTask2<String, Integer, String> {
		AsyncResponse responder;
		boolean enabled;
		
		public CustomInfantryRefreshTask3(AsyncResponse resp, boolean show) {
			this.responder = resp;
			enabled = show;
		}
		
		@Override
		protected void onPreExecute() {
			ShowProgressDialog("Syncronizing Custom Infantrys...",enabled);
		}

		@Override
		protected void onPostExecute(String result) {
			if (act.isFinishing()) {
		        return;
		        }			
			
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomInfantryRefreshTask3", "Sync Result:"+result);  }	
			
			DismissProgressDialog(enabled);
			
			if (result.contains("err")) {
				try {
					MFCommon.NotifyUser("Custom Infantry Syncronizaton Failed", act);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			syncinprogress = false;
			responder.processFinish(2, result);
			}

		@Override
		protected String doInBackground(String... arg0) {
			String res;
			try{
				String payload[] = db.CustomInfantrySyncPayload(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
				if (mfc.user_ttl == CRASHTEST_MODE) {  MFCommon.writeLog("MFInfantryhEditor.CustomInfantryRefreshTask3", "Payload assembled");	}
				MCrypt mcrypt = new MCrypt();
				String myLogin = MCrypt.bytesToHex( mcrypt.encrypt("MFMCU_,_"+mfc.get_PreferenceString("pref_mfloginname")+"_,_"+mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"))));
				List<NameValuePair> params = new ArrayList<NameValuePair>(5);
				params.add(new BasicNameValuePair("mylogin", myLogin));
				params.add(new BasicNameValuePair("mode", "S"));
				// Only the first payload entry is sent for infantry.
				params.add(new BasicNameValuePair("infantrys_payload", payload[0]));
				String result = MFCommon.postData(MFCommon.CUSTOM_INFANTRY_WS, params);
				if (mfc.user_ttl == CRASHTEST_MODE) {  MFCommon.writeLog("MFInfantryEditor.CustomInfantryRefreshTask3", "Payload posted");	}
				db.HandleCustomInfantrySyncResult(result);
				if (mfc.user_ttl == CRASHTEST_MODE) {  MFCommon.writeLog("MFInfantryEditor.CustomInfantryRefreshTask3", "Sync Result Handled");	}
				res="OK";
			}
			catch (Exception e) {
				res="err";
				if (mfc.user_ttl == CRASHTEST_MODE) {   MFCommon.writeLog("MFInfantryEditor.CustomInfantryRefreshTask3", "Sync exception "+e.toString());  }
			}
			return res;
		} 		
	}

	/**
	 * First step of the mech and battle armour sync. It makes the same R/S decision, using the
	 * mech queries and CUSTOM_MECH_WS.
	 */
	public class CustomMechRefreshTask extends AsyncTask2<String, Integer, String> {
		String mode;
		boolean enabled;
		AsyncResponse responder;

		public CustomMechRefreshTask(AsyncResponse resp, boolean show) {
			this.responder = resp;
			enabled = show;
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute(String result) {
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomMechRefreshTask", "Sync step1 returned with result:"+result);  }
			
			boolean step2 = false;
			
			// A successful R reply goes in full to CustomMechRefreshTask2.
			if (result.contains("OK")&&(result.length()>3)&&(mode.equals("R"))) {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomMechRefreshTask", "Starting CustomMechRefreshTask2");  }
				step2 = true;
				
				CustomMechRefreshTask2 runthis = new CustomMechRefreshTask2(responder, enabled);
				runthis.execute(result);
			}
			
			if (result.contains("OKSync")&&(result.length()>3)&&(mode.equals("S"))) {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomMechRefreshTask", "Starting CustomMechRefreshTask3");  }
				step2 = true;
				
				CustomMechRefreshTask3 runthis = new CustomMechRefreshTask3(responder, enabled);
				runthis.execute();			
			}
			
			// Clears the busy flag only when no follow-up task was started.
			if (!step2) {
				syncinprogress = false;
				responder.processFinish(0, result);
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected String doInBackground(String... arg0) {
			db.EraseNonsyncedbutDeleted();	                                      //Furtive operation to remove Ghosts
			String res = "err:noconnection";
			//Either Insert or Sync
			boolean doInsert = !db.HaveCustomMechs(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
			// No local mechs for the user selects mode R and a full download.
			if (doInsert) {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomMechRefreshTask", "R Mode sync");  }
				mode="R";
				if (mfc.isOnline()&&MFCommon.URLexists(MFCommon.CUSTOM_MECH_WS)){
					try{
						MCrypt mcrypt = new MCrypt();
						String myLogin = MCrypt.bytesToHex( mcrypt.encrypt("MFMCU_,_"+mfc.get_PreferenceString("pref_mfloginname")+"_,_"+mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"))));
						List<NameValuePair> params = new ArrayList<NameValuePair>(2);
						params.add(new BasicNameValuePair("mylogin", myLogin));
						params.add(new BasicNameValuePair("mode", "R"));
						res = MFCommon.postData(MFCommon.CUSTOM_MECH_WS, params);
					} catch (InterruptedException e) {
						res = "err:syncfailed";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomMechRefreshTask", "err:syncfailed");  }
					} catch (Exception e) {
						res = "err:unknown";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomMechRefreshTask", "err:unknown / "+e.toString());  }
					}
						
				}	
			} else {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomMechRefreshTask", "S Mode sync");  }
				mode="S";
				if (mfc.isOnline()&&MFCommon.URLexists(MFCommon.CUSTOM_MECH_WS)){
					// Only pending local changes lead to the send task.
					if (db.HaveCustomMechstoSync(Integer.parseInt(mfc.get_PreferenceString("pref_userid")))) {
						res = "OKSync";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomMechRefreshTask", "OKSync");  }
					} else {
						res = "err:nothingtosync";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomMechRefreshTask", "err:nothingtosync");  }
					}
				} else {
					if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomMechRefreshTask", "err:noconnection");  }
				}
			}
			return res;
		} 
		
	}
	
	/**
	 * Inserts the server's mech data from the step-one reply and ends the chain with code 1.
	 */
	private class CustomMechRefreshTask2 extends AsyncTask2<String, Integer, String> {
		boolean enabled;
		AsyncResponse responder;
		

		public CustomMechRefreshTask2(AsyncResponse resp, boolean show) {
			this.responder = resp;
			enabled = show;
		}
		
		@Override
		protected void onPreExecute() {
			ShowProgressDialog("Syncronizing Custom Mechs and BAs...",enabled);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// When the activity is finishing, the busy flag is not cleared.
			if (act.isFinishing()) {
		        return;
		        }			
			

			DismissProgressDialog(enabled);
			
			if (result.contains("err")) {
				try {
					MFCommon.NotifyUser("Custom Mech Syncronization Failed", act);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomMechRefreshTask2", "onPostExecute failed");  }
			}
			
			syncinprogress = false;	
			responder.processFinish(1, result);
			}

		@Override
		protected String doInBackground(String... arg0) {
			String res;
			try{
				// An exception from the insert is caught, and the step reports "err".
				db.InsertCustomMechsFromServer(arg0[0]);
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomMechRefreshTask2", "Inserted CMechs from server");  }
				res="OK";
			}
			catch (Exception e) {	
				res="err";
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomMechRefreshTask2", "Mech insert failed "+e.toString());  }
			}
			return res;
		} 
		
	}
	
	/**
	 * Posts local mech changes as two payload parts and applies the reply through
	 * HandleCustomMechSyncResult. It ends with code 2, and the result is "OK" unless something
	 * throws.
	 */
	private class CustomMechRefreshTask3 extends AsyncTask2<String, Integer, String> {
		AsyncResponse responder;
		boolean enabled;
		
		public CustomMechRefreshTask3(AsyncResponse resp, boolean show) {
			this.responder = resp;
			enabled = show;
		}
		
		@Override
		protected void onPreExecute() {
			// Showing the dialog is wrapped in try, so a dialog failure does not stop the task
			// from starting.
			try{
				ShowProgressDialog("Syncronizing Custom Mechs and BAs...",enabled);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (act.isFinishing()) {
		        return;
		        }			
			
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFAeroEditor.CustomMechRefreshTask3", "Sync Result:"+result);  }	
			
			DismissProgressDialog(enabled);
			
			if (result.contains("err")) {
				try {
					MFCommon.NotifyUser("Custom Mech Syncronizaton Failed", act);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			syncinprogress = false;
			responder.processFinish(2, result);
			}

		@Override
		protected String doInBackground(String... arg0) {
			String res;
			try{
				// The payload array needs at least two entries, for mechs and for their weapons.
				String payload[] = db.CustomMechSyncPayload(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
				if (mfc.user_ttl == CRASHTEST_MODE) {  MFCommon.writeLog("MFSync.CustomMechRefreshTask3", "Payload assembled");	}
				MCrypt mcrypt = new MCrypt();
				String myLogin = MCrypt.bytesToHex( mcrypt.encrypt("MFMCU_,_"+mfc.get_PreferenceString("pref_mfloginname")+"_,_"+mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"))));
				List<NameValuePair> params = new ArrayList<NameValuePair>(4);
				params.add(new BasicNameValuePair("mylogin", myLogin));
				params.add(new BasicNameValuePair("mode", "S"));
				params.add(new BasicNameValuePair("mechs_payload", payload[0]));
				params.add(new BasicNameValuePair("mechs_weapons_payload", payload[1]));
				String result = MFCommon.postData(MFCommon.CUSTOM_MECH_WS, params);
				if (mfc.user_ttl == CRASHTEST_MODE) {  MFCommon.writeLog("MFSync.CustomMechRefreshTask3", "Payload posted");	}
				db.HandleCustomMechSyncResult(result);
				if (mfc.user_ttl == CRASHTEST_MODE) {  MFCommon.writeLog("MFSync.CustomMechRefreshTask3", "Sync Result Handled");	}
				res="OK";
			}
			catch (Exception e) {
				res="err";
				if (mfc.user_ttl == CRASHTEST_MODE) {   MFCommon.writeLog("MFSync.CustomMechRefreshTask3", "Sync exception "+e.toString());  }
			}
			return res;
		} 		
	}
	
	/**
	 * First step of the aero sync. It makes the same R/S decision, using the aero queries and
	 * CUSTOM_AERO_WS.
	 */
	public class CustomAeroRefreshTask extends AsyncTask2<String, Integer, String> {
		String mode;
		boolean enabled;
		AsyncResponse responder;

		public CustomAeroRefreshTask(AsyncResponse resp, boolean show) {
			this.responder = resp;
			enabled = show;
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute(String result) {
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomAeroRefreshTask", "Sync step1 returned with result:"+result);  }
			
			boolean step2 = false;
			
			// A successful R reply goes in full to CustomAeroRefreshTask2.
			if (result.contains("OK")&&(result.length()>3)&&(mode.equals("R"))) {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomAeroRefreshTask", "Starting CustomAeroRefreshTask2");  }
				step2 = true;
				
				CustomAeroRefreshTask2 runthis = new CustomAeroRefreshTask2(responder, enabled);
				runthis.execute(result);
			}
			
			if (result.contains("OKSync")&&(result.length()>3)&&(mode.equals("S"))) {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomAeroRefreshTask", "Starting CustomAeroRefreshTask3");  }
				step2 = true;
				
				CustomAeroRefreshTask3 runthis = new CustomAeroRefreshTask3(responder, enabled);
				runthis.execute();			
			}
			
			// Clears the busy flag only when no follow-up task was started.
			if (!step2) {
				syncinprogress = false;
				responder.processFinish(0, result);
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected String doInBackground(String... arg0) {
			db.EraseNonsyncedbutDeleted_aero();	                                      //Furtive operation to remove Ghosts
			String res = "err:noconnection";
			//Either Insert or Sync
			boolean doInsert = !db.HaveCustomAeros(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
			// No local aeros for the user selects mode R and a full download.
			if (doInsert) {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomAeroRefreshTask", "R Mode sync");  }
				mode="R";
				if (mfc.isOnline()&&MFCommon.URLexists(MFCommon.CUSTOM_AERO_WS)){
					try{
						MCrypt mcrypt = new MCrypt();
						String myLogin = MCrypt.bytesToHex( mcrypt.encrypt("MFMCU_,_"+mfc.get_PreferenceString("pref_mfloginname")+"_,_"+mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"))));
						List<NameValuePair> params = new ArrayList<NameValuePair>(2);
						params.add(new BasicNameValuePair("mylogin", myLogin));
						params.add(new BasicNameValuePair("mode", "R"));
						res = MFCommon.postData(MFCommon.CUSTOM_AERO_WS, params);
					} catch (InterruptedException e) {
						res = "err:syncfailed";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomAeroRefreshTask", "err:syncfailed");  }
					} catch (Exception e) {
						res = "err:unknown";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomAeroRefreshTask", "err:unknown / "+e.toString());  }
					}
						
				}	
			} else {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomAeroRefreshTask", "S Mode sync");  }
				mode="S";
				if (mfc.isOnline()&&MFCommon.URLexists(MFCommon.CUSTOM_AERO_WS)){
					// Only pending local changes lead to the send task.
					if (db.HaveCustomAerostoSync(Integer.parseInt(mfc.get_PreferenceString("pref_userid")))) {
						res = "OKSync";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomAeroRefreshTask", "OKSync");  }
					} else {
						res = "err:nothingtosync";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomAeroRefreshTask", "err:nothingtosync");  }
					}
				} else {
					if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomAeroRefreshTask", "err:noconnection");  }
				} 
			}
			return res;
		} 
		
	}
	
	/**
	 * Inserts the server's aero data from the step-one reply and ends the chain with code 1.
	 */
	private class CustomAeroRefreshTask2 extends AsyncTask2<String, Integer, String> {
		boolean enabled;
		AsyncResponse responder;
		

		public CustomAeroRefreshTask2(AsyncResponse resp, boolean show) {
			this.responder = resp;
			enabled = show;
		}
		
		@Override
		protected void onPreExecute() {
			ShowProgressDialog("Syncronizing Custom Aeros...",enabled);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// When the activity is finishing, the busy flag is not cleared.
			if (act.isFinishing()) {
		        return;
		        }			
			

			DismissProgressDialog(enabled);
			
			if (result.contains("err")) {
				try {
					MFCommon.NotifyUser("Custom Aero Syncronization Failed", act);
					if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFAeroEditor.CustomAeroRefreshTask2", "onPostExecute failed");  }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			syncinprogress = false;	
			responder.processFinish(1, result);
			}

		@Override
		protected String doInBackground(String... arg0) {
			String res;
			try{
				// An exception from the insert is caught, and the step reports "err".
				db.InsertCustomAerosFromServer(arg0[0]);
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomAeroRefreshTask2", "Inserted CAeros from server");  }
				res="OK";
			}
			catch (Exception e) {	
				res="err";
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.CustomAeroRefreshTask2", "Aero insert failed "+e.toString());  }
			}
			return res;
		} 
		
	}
	/**
	 * Posts local aero changes as six payload parts and applies the reply through
	 * HandleCustomAeroSyncResult. It ends with code 2, and the result is "OK" unless something
	 * throws.
	 */
	private class CustomAeroRefreshTask3 extends AsyncTask2<String, Integer, String> {
		AsyncResponse responder;
		boolean enabled;
		
		
		public CustomAeroRefreshTask3(AsyncResponse resp, boolean show) {
			this.responder = resp;
			enabled = show;
		}
		
		@Override
		protected void onPreExecute() {
			ShowProgressDialog("Syncronizing Custom Aeros...",enabled);
		}

		@Override
		protected void onPostExecute(String result) {
			if (act.isFinishing()) {
		        return;
		        }			
			
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFAeroEditor.CustomAeroRefreshTask3", "Sync Result:"+result);  }	
			
			DismissProgressDialog(enabled);
			
			if (result.contains("err")) {
				try {
					MFCommon.NotifyUser("Custom AeroSpace Syncronizaton Failed", act);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			syncinprogress = false;
			responder.processFinish(2, result);
			}

		@Override
		protected String doInBackground(String... arg0) {
			String res;
			try{
				// The payload array needs at least six entries, indexed 0 to 5 below.
				String payload[] = db.CustomAeroSyncPayload(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
				if (mfc.user_ttl == CRASHTEST_MODE) {  MFCommon.writeLog("MFAerohEditor.CustomAeroRefreshTask3", "Payload assembled");	}
				MCrypt mcrypt = new MCrypt();
				String myLogin = MCrypt.bytesToHex( mcrypt.encrypt("MFMCU_,_"+mfc.get_PreferenceString("pref_mfloginname")+"_,_"+mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"))));
				List<NameValuePair> params = new ArrayList<NameValuePair>(8);
				params.add(new BasicNameValuePair("mylogin", myLogin));
				params.add(new BasicNameValuePair("mode", "S"));
				params.add(new BasicNameValuePair("aeros_payload", payload[0]));
				params.add(new BasicNameValuePair("aeros_weapons_payload", payload[1]));
				params.add(new BasicNameValuePair("aeros_equipments_payload", payload[2]));
				params.add(new BasicNameValuePair("aeros_cargobays_payload", payload[3]));
				params.add(new BasicNameValuePair("aeros_crews_payload", payload[4]));
				params.add(new BasicNameValuePair("aeros_gravdecks_payload", payload[5]));
				String result = MFCommon.postData(MFCommon.CUSTOM_AERO_WS, params);
				if (mfc.user_ttl == CRASHTEST_MODE) {  MFCommon.writeLog("MFAerohEditor.CustomAeroRefreshTask3", "Payload posted");	}
				db.HandleCustomAeroSyncResult(result);
				if (mfc.user_ttl == CRASHTEST_MODE) {  MFCommon.writeLog("MFSync.CustomAeroRefreshTask3", "Sync Result Handled");	}
				res="OK";
			}
			catch (Exception e) {
				res="err";
				if (mfc.user_ttl == CRASHTEST_MODE) {   MFCommon.writeLog("MFSync.CustomAeroRefreshTask3", "Sync exception "+e.toString());  }
			}
			return res;
		} 		
	}
	
	/**
	 * Asks ASCARDS_GETCNT_WS how many AS card changes exist since ascards_last_update. A reply
	 * such as "OK:5" starts the download task, and "OK:0" ends the chain with code 0. Any other
	 * reply, or text after the prefix that is not an integer, ends the chain with code 1.
	 */
	public class ASCardRefreshTask_check_server extends AsyncTask2<String, Integer, String> {
		String mode;
		boolean enabled;
		AsyncResponse responder;
		View updbox;
		
		public ASCardRefreshTask_check_server(AsyncResponse resp, boolean show,  View updview) {
			this.responder = resp;
			enabled = show;
			updbox = updview;
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute(String result) {			
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("ASCardRefreshTask_check server", "Sync returned with result:"+result);  }	

		// There is no isFinishing check here, so the flag is cleared and the responder called even
		// while the activity is closing.
		if (result.contains("OK")) {
			try{
				// Drops the first three characters, the "OK:" prefix, before parsing. Example:
				// "OK:12" gives 12 and starts the download; "OK:x" throws and reports code 1.
				int res = Integer.parseInt(result.substring(3));
				if (res > 0 ) {
					// The busy flag stays set and passes to the download task, which clears it.
					ASCardRefreshTask_from_server runthis = new ASCardRefreshTask_from_server(responder, enabled, updbox);
					runthis.execute();
				} else {
					syncinprogress = false;	
					responder.processFinish(0, result);
				}
			} catch (Exception e) {
				syncinprogress = false;	
				responder.processFinish(1, result);
			}
			} else {
				syncinprogress = false;	
				responder.processFinish(1, result);
			}
			}

		@Override
		protected String doInBackground(String... arg0) {
			String res;
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("ASCardRefreshTask_check_server", "sync count check");  }
				// With no connection or an unreachable URL, the reply is "err:noconnection", which
				// onPostExecute reports with code 1.
				if (mfc.isOnline()&&MFCommon.URLexists(MFCommon.ASCARDS_GETCNT_WS)){
					try{
						MCrypt mcrypt = new MCrypt();
						String myLogin = MCrypt.bytesToHex( mcrypt.encrypt("MFMCU_,_"+mfc.get_PreferenceString("pref_mfloginname")+"_,_"+mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"))));
						String updtime = mfc.get_PreferenceString("ascards_last_update");
						if ( updtime.length() < 1 ) {  updtime = MFCommon.getMFTimeStamp(MFCommon.getBuildCreationDate(act)); } //Safety backup, if pref for last update is not yet set.
						List<NameValuePair> params = new ArrayList<NameValuePair>(2);
						params.add(new BasicNameValuePair("mylogin", myLogin));
						params.add(new BasicNameValuePair("updated_at", updtime));
						res = MFCommon.postData(MFCommon.ASCARDS_GETCNT_WS, params);
						
					} catch (InterruptedException e) {
						res = "err:syncfailed";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("ASCardRefreshTask_check_server", "err:syncfailed");  }
					} catch (Exception e) {
						res = "err:unknown";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("ASCardRefreshTask_check_server", "err:unknown / "+e.toString());  }
					}									
				} else {
						res = "err:noconnection";
				}
			return res;
		} 		
	}
	
	/**
	 * Downloads AS card changes since ascards_last_update and applies them. The caller's update
	 * box is shown before the download and hidden afterwards. The chain ends with code 2 and with
	 * the result returned by HandleASGetSyncResult, or the raw reply if that was not called.
	 */
	public class ASCardRefreshTask_from_server extends AsyncTask2<String, Integer, String> {
		String mode;
		boolean enabled;
		AsyncResponse responder;
		View updbox;
		
		public ASCardRefreshTask_from_server(AsyncResponse resp, boolean show, View updview) {
			this.responder = resp;
			enabled = show;
			updbox = updview;
		}
		
		@Override
		protected void onPreExecute() {
			
			// updbox must contain R.id.databaseupdate_text. Otherwise findViewById returns null
			// and setText throws.
			TextView updtext = (TextView) updbox.findViewById(R.id.databaseupdate_text);
			updtext.setText("Retrieving ASCard update");
			updbox.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(String result) {			
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("ASCardRefreshTask_from_server", "Sync returned with result:"+result);  }	

			if (result.length()>3) {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("ASCardRefreshTask_from_server", "Processing result: "+result);  }

				// Only replies containing "XDRX" are applied, after their first three characters
				// are dropped. Only then is the timestamp advanced, so a reply without data leaves
				// the next check starting from the same time. Other replies longer than three
				// characters, such as "err:noconnection", reach the responder unchanged.
				if (result.contains("XDRX")) {
					result = db.HandleASGetSyncResult(result.substring(3));
                    mfc.set_PreferenceString("ascards_last_update", MFCommon.getMFTimeStamp());
					
				}
			} else {
				// A reply of three characters or fewer is reported as "err:fatal".
				result="err:fatal";
			}
		updbox.setVisibility(View.GONE);

		syncinprogress = false;	
		responder.processFinish(2, result);
		}

		@Override
		protected String doInBackground(String... arg0) {
			String res;
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("ASCardRefreshTask_from_server", "R Mode sync");  }
				if (mfc.isOnline()&&MFCommon.URLexists(MFCommon.ASCARDS_GET_WS)){
					try{
						MCrypt mcrypt = new MCrypt();
						String myLogin = MCrypt.bytesToHex( mcrypt.encrypt("MFMCU_,_"+mfc.get_PreferenceString("pref_mfloginname")+"_,_"+mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"))));
						// The same timestamp sent to the count check is sent here, so both calls
						// cover the same span of changes.
						String updtime = mfc.get_PreferenceString("ascards_last_update");
						if ( updtime.length() < 1 ) { updtime = MFCommon.getMFTimeStamp(MFCommon.getBuildCreationDate(act)); }  //Safety backup, if pref for last update is not yet set.
						List<NameValuePair> params = new ArrayList<NameValuePair>(2);
						params.add(new BasicNameValuePair("mylogin", myLogin));
						params.add(new BasicNameValuePair("updated_at", updtime));
						res = MFCommon.postData(MFCommon.ASCARDS_GET_WS, params);
						
					} catch (InterruptedException e) {
						res = "err:syncfailed";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("ASCardRefreshTask_from_server", "err:syncfailed");  }
					} catch (Exception e) {
						res = "err:unknown";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("ASCardRefreshTask_from_server", "err:unknown / "+e.toString());  }
					}									
				} else {
						res = "err:noconnection";
				}
			return res;
		} 		
		
	}
	
	/**
	 * Uploads local AS card data from DatabaseHandler.ASCardSyncPayload, together with a build
	 * number and the database version. A reply containing "XDRX" is then passed whole, with no
	 * prefix dropped, to HandleASSyncResult. The chain ends with code 0.
	 */
	public class ASCardRefreshTask extends AsyncTask2<String, Integer, String> {
		String mode;
		boolean enabled;
		AsyncResponse responder;
		
		public ASCardRefreshTask(AsyncResponse resp, boolean show) {
			this.responder = resp;
			enabled = show;
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute(String result) {			
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("ASCardRefreshTask", "Sync returned with result:"+result);  }	

			// When there was nothing to upload, doInBackground returns "", whose length is 0, so
			// the responder receives "err:fatal".
			if (result.length()>3) {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("ASCardRefreshTask", "Processing result: "+result);  }

				if (result.contains("XDRX")) {
					result = db.HandleASSyncResult(result);
					
				}
			} else {
				result="err:fatal";
			}
		syncinprogress = false;	
		responder.processFinish(0, result);
		}

		@Override
		protected String doInBackground(String... arg0) {
			String res;
			String ascardpayload;
			ascardpayload = DatabaseHandler.ASCardSyncPayload();
			if (ascardpayload != null) {  //Only act if we have ANY payload to sync
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("ASCardRefreshTask", "S Mode sync");  }
				if (mfc.isOnline()&&MFCommon.URLexists(MFCommon.ASCARDS_WS)){
					try{
						MCrypt mcrypt = new MCrypt();
						String build = Integer.toString(653);
                        String dbversion="0";
                        // dbversion stays "0" if getDataBaseVersion throws.
                        try { dbversion = Integer.toString(DatabaseHandler.getDataBaseVersion()); } catch (Exception ex) {/*no action*/}

						String myLogin = MCrypt.bytesToHex( mcrypt.encrypt("MFMCU_,_"+mfc.get_PreferenceString("pref_mfloginname")+"_,_"+mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"))));
						List<NameValuePair> params = new ArrayList<NameValuePair>(2);
						params.add(new BasicNameValuePair("mylogin", myLogin));
						params.add(new BasicNameValuePair("ascards", ascardpayload));
						params.add(new BasicNameValuePair("build", build));
                        params.add(new BasicNameValuePair("dbversion", dbversion));
						res = MFCommon.postData(MFCommon.ASCARDS_WS, params);
						
					} catch (InterruptedException e) {
						res = "err:syncfailed";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("ASCardRefreshTask", "err:syncfailed");  }
					} catch (Exception e) {
						res = "err:unknown";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("ASCardRefreshTask", "err:unknown / "+e.toString());  }
					}
										
				} else {
					res = "err:noconnection";
				}
			} else {
				res="";
			}
			return res;
		} 
		
	}
	/**
	 * First VRS step. It sends every local battle for this user, with deleted ones as "D" and the
	 * rest as "N", and posts them with the caller's mode. A reply containing "OK:" starts
	 * VRSRefreshTask2 with that reply and mode "S"; anything else ends the chain with code 0.
	 */
	public class VRSRefreshTask extends AsyncTask2<String, Integer, String> {
		String mode;
		/**
		 * User id from preferences, or -1 when it is missing or not a number. It is passed to
		 * getVRS_Battles.
		 */
		int mfuserid;
		boolean enabled;
		AsyncResponse responder;

		public VRSRefreshTask(AsyncResponse resp, boolean show) {
			this.responder = resp;
			enabled = show;
		}
		
		@Override
		protected void onPreExecute() {
			try{
	            ShowProgressDialog("Syncronizing VRS",enabled);
			} catch (Exception e) {
                e.printStackTrace();
			}                                                                 
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (act.isFinishing()) {
		        return;
		        }			
			
		
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.VRSRefreshTask", "Sync Result:"+result);  }
			DismissProgressDialog(enabled);
			// Hands over the full reply; VRSRefreshTask2 drops its first three characters.
			if (result.contains("OK:")&&(result.length()>3)) {
				//Start step 2
				VRSRefreshTask2 runthis = new VRSRefreshTask2(responder, enabled);
				runthis.execute(result, "S");							
			} else {
				syncinprogress = false;
				DismissProgressDialog(enabled);
				responder.processFinish(0, result);
			}
			}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				mfuserid = Integer.parseInt(mfc.get_PreferenceString("pref_userid"));
			} catch (Exception e) {
				mfuserid=-1;
			}
			String res;
            String payload = "";

			db.EraseNonsyncedButDeletedBattles();      //Clean up battle list
            List<VRS_Battle> vrs_list;
            String status;

			// Battle cleanup above runs even when offline, but the payload is built only after the
			// connection and URL checks pass.
			if (mfc.isOnline()&&MFCommon.URLexists(MFCommon.VRS_WS)){

                mode = arg0[0];

                //Payload Assembling
                vrs_list = db.getVRS_Battles(false, mfuserid);
                for (VRS_Battle b:vrs_list) {

                    // Battles with active 999 go out as "D" and are not marked. All others are
                    // marked synced as they are added, before the post is made.
                    if (b.getActive()==999) {  //Deleted Item
                        status = "D";
                    } else {

                        db.Update_VRS_Battle(b.id, 1);   //Mark the battle synced
                        status = "N";

                    }

                    // Each battle is prefixed with the seven-character "XXVRSXX", and the first
                    // prefix is stripped below. Example: battles A and B give "XXVRSXXAXXVRSXXB",
                    // which becomes "AXXVRSXXB".
                    payload = payload + "XXVRSXX"+MFVRS.GetPayload(b, status, false);

                }

                // An empty battle list leaves the payload as "", and the post is still made.
                if (payload.length()>7) {  payload = payload.substring(7); }

				try{
					MCrypt mcrypt = new MCrypt();
					String myLogin = MCrypt.bytesToHex( mcrypt.encrypt("MFVRS_,_"+mfc.get_PreferenceString("pref_mfloginname")+"_,_"+mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"))));
					List<NameValuePair> params = new ArrayList<NameValuePair>(3);
					params.add(new BasicNameValuePair("mylogin", myLogin));
					params.add(new BasicNameValuePair("mode", mode));
					params.add(new BasicNameValuePair("payload", payload));
					res = MFCommon.postData(MFCommon.VRS_WS, params);
					
				} catch (InterruptedException e) {
					res = "err:syncfailed";
				} catch (Exception e) {
					res = "err:unknown";
				}
									
			} else {
				res = "err:noconnection";
			}
			return res;
		} 
		
	}
	
	
	/**
	 * Second VRS step. It applies the server's record commands to local battles and sends back the
	 * battles the server requested. The returned string is the handled INS and UPD results joined
	 * by "XBRX", then "XNX", then the reply to the post-back, or "OK" when nothing was requested.
	 * The chain ends with code 2.
	 */
	public class VRSRefreshTask2 extends AsyncTask2<String, Integer, String> {
		String mode;
		
		boolean enabled;
		AsyncResponse responder;

		public VRSRefreshTask2(AsyncResponse resp, boolean show) {
			this.responder = resp;
			enabled = show;
		}
		
		@Override
		protected void onPreExecute() {
			try{
	            ShowProgressDialog("Syncronizing VRS...",enabled);
			} catch (Exception e) {
             e.printStackTrace();
			 }                                                              
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (act.isFinishing()) {
		        return;
		        }			
			
		
			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.VRSRefreshTask2", "Sync Result:"+result);  }
			
			DismissProgressDialog(enabled);
			
			if (result.contains("err")) {                        //Alert on Error Condition
				try {
					MFCommon.NotifyUser("VRS Syncronizaton Failed", act);
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
			syncinprogress = false;	
			responder.processFinish(2, result);
			}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected String doInBackground(String... arg0) {
	        // Drops the three-character "OK:" prefix of the first-step reply. An argument shorter
	        // than three characters throws.
	        String allrecords = arg0[0].substring(3);
	        mode = arg0[1];
	        String vrsrecord[];
	        String res;
	        // Records are separated by "XXVRSXX", and each is a command and a value separated by
	        // "XBRX". Example: "INSXBRXd1XXVRSXXREQXBRXu2" gives an INS record with data d1 and a
	        // REQ record for unique id u2.
	        vrsrecord = allrecords.split("XXVRSXX");
	        VRS_Battle b = null;
	        String handled;   //Handled record to return
	        String toReturn = "";
	        String toReturn2 = "";

	        for (String vr:vrsrecord) {
	           if (vr.length()>0) {
	                handled = "";
					String split_vrs_record[] = vr.split("XBRX");
	                // Records without an "XBRX" separator are ignored, and any parts after the
	                // second are not used.
	                if (split_vrs_record.length>1) {
	                	split_vrs_record[0] = split_vrs_record[0].trim();
	                	split_vrs_record[1] = split_vrs_record[1].trim();
	                    // DEL and REQ values are unique ids, looked up through
	                    // Get_VRS_Battle_ID_to_UniqueID. INS and UPD values are whole records
	                    // handed to MFVRS.HandleVRS_Record.
	                    if (split_vrs_record[0].equals("DEL")) {                                               //Delete Record on phone
	                        DatabaseHandler.Delete_VRS_Battle( DatabaseHandler.Get_VRS_Battle_ID_to_UniqueID(split_vrs_record[1]));
	                    }
	                    if (split_vrs_record[0].equals("INS")) {  //Import Record to phone
	                        handled = "XBRX" + MFVRS.HandleVRS_Record(split_vrs_record[1]);
	                    }
	                    if (split_vrs_record[0].equals("UPD")) {
	                        handled = "XBRX" + MFVRS.HandleVRS_Record(split_vrs_record[1]);                          //Update Record on phone
	                    }
	                    if (split_vrs_record[0].equals("REQ")) {
	                        b = db.getVRS_Battle(DatabaseHandler.Get_VRS_Battle_ID_to_UniqueID(split_vrs_record[1]));
	                        // Requested battles are sent with status "U" and with true as the last
	                        // GetPayload argument, where the first step uses false.
	                        toReturn2 = toReturn2 + "XXVRSXX"+MFVRS.GetPayload(b,"U",true);                      //Send Record to server
	                    }

						// DEL and REQ records leave handled empty, so they add nothing to the
						// returned list.
						toReturn = toReturn + handled;
					}
	           }
	        }
	        
	        // Removes the leading "XBRX" of the first handled record. Example: "XBRXh1XBRXh2"
	        // becomes "h1XBRXh2".
	        if (toReturn.length()>4) {
	        	toReturn = toReturn.substring(4);
	        }
			// Something is posted only when at least one REQ record was collected. The prefix
			// strip matches the one in the first step.
			if (toReturn2.length()>7) {
				toReturn2 = toReturn2.substring(7);
				if (mfc.isOnline()&&MFCommon.URLexists(MFCommon.VRS_WS)){
					res = "err:unknown";
					try{
						MCrypt mcrypt = new MCrypt();
						String myLogin = MCrypt.bytesToHex( mcrypt.encrypt("MFVRS_,_"+mfc.get_PreferenceString("pref_mfloginname")+"_,_"+mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"))));
						List<NameValuePair> params = new ArrayList<NameValuePair>(3);
						params.add(new BasicNameValuePair("mylogin", myLogin));
						params.add(new BasicNameValuePair("mode", mode));
						params.add(new BasicNameValuePair("payload", toReturn2));
						res = MFCommon.postData(MFCommon.VRS_WS, params);
					} catch (InterruptedException e) {
						res = "err:syncfailed";
					} catch (Exception e) {
						res = "err:unknown";
					}
				} else {
					res="err:noconnection";
				}
			} else {
	            res = "OK";
			}
	        
	        // Example: one handled INS result h1 and no requests give "h1XNXOK". With no records
	        // at all, the result is "XNXOK".
	        toReturn = toReturn + "XNX" + res;     //Concatenate server response to end of Payload
	        
			return toReturn;
		} 
		
	}	
	
	/**
	 * First step of the roster sync. Mode R (no local rosters for the user) fetches the server's
	 * rosters and sends pref_lastsync_roster as last_mod. Mode S only checks whether any roster
	 * needs sending. Unlike the unit tasks, the R reply is passed on with its first three
	 * characters removed.
	 */
	public class RostersRefreshTask extends AsyncTask2<String, Integer, String> {
		String mode;
		boolean enabled;
		AsyncResponse responder;

		public RostersRefreshTask(AsyncResponse resp, boolean show) {
			this.responder = resp;
			enabled = show;
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute(String result) {

			if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.RostersRefreshTask", "Sync step1 returned with result:"+result);  }
			
			boolean step2 = false;
			
			if (result.contains("OK")&&(result.length()>3)&&(mode.equals("R"))) {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.RostersRefreshTask", "Starting RostersRefreshTask2");  }
				step2 = true;
				
				RostersRefreshTask2 runthis = new RostersRefreshTask2(responder, enabled);
				// substring(3) drops the reply's three-character prefix before insertion.
				runthis.execute(result.substring(3));
			}
			if (result.contains("OKSync")&&(result.length()>3)&&(mode.equals("S"))) {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.RostersRefreshTask", "Starting RostersRefreshTask3");  }
				step2 = true;

				RostersRefreshTask3 runthis = new RostersRefreshTask3(responder, enabled);
				runthis.execute();
			}
			
			// Ends the chain with code 0 when nothing follows, for example on "err:nothingtosync".
			if (!step2) {
				syncinprogress = false;
				responder.processFinish(0, result);
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected String doInBackground(String... arg0) {
			db.EraseNonsyncedbutDeletedRosters();	                                      //Furtive operation to remove Ghosts
			String res = "err:noconnection";
			//Either Insert or Sync
			boolean doInsert = !db.HaveRosters(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
			// No local rosters for the user selects mode R and a download.
			if (doInsert) {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.RostersRefreshTask", "R Mode sync");  }
				mode="R";
				if (mfc.isOnline()&&MFCommon.URLexists(MFCommon.ROSTERS_WS)){
					try{
						MCrypt mcrypt = new MCrypt();
						String myLogin = MCrypt.bytesToHex( mcrypt.encrypt("MFMCU_,_"+mfc.get_PreferenceString("pref_mfloginname")+"_,_"+mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"))));
						// Sent as stored; a successful insert or send writes it afresh.
						String last_mod = mfc.get_PreferenceString("pref_lastsync_roster");
						List<NameValuePair> params = new ArrayList<NameValuePair>(2);
						params.add(new BasicNameValuePair("mylogin", myLogin));
						params.add(new BasicNameValuePair("mode", "R"));
						params.add(new BasicNameValuePair("last_mod", last_mod));
						res = MFCommon.postData(MFCommon.ROSTERS_WS, params);
					} catch (InterruptedException e) {
						res = "err:syncfailed";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.RostersRefreshTask", "err:syncfailed");  }
					} catch (Exception e) {
						res = "err:unknown";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.RostersRefreshTask", "err:unknown / "+e.toString());  }
					}
						
				}	
			} else {
				if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.RostersRefreshTask", "S Mode sync");  }
				mode="S";
				if (mfc.isOnline()&&MFCommon.URLexists(MFCommon.ROSTERS_WS)){
					// Only pending local roster changes lead to the send task.
					if (db.HaveRosterstoSync(Integer.parseInt(mfc.get_PreferenceString("pref_userid")))) {
						res = "OKSync";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.RostersRefreshTask", "OKSync");  }
					} else {
						res = "err:nothingtosync";
						if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.RostersRefreshTask", "err:nothingtosync");  }
					}
				} else {
					if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.RostersRefreshTask", "err:noconnection");  }
				}
			}
			return res;
		} 
		
	}

    /**
     * Inserts the server rosters. Only if that succeeds does it record the current time as
     * pref_lastsync_roster, which later R and S requests send as last_mod. The chain ends with
     * code 1.
     */
    private class RostersRefreshTask2 extends AsyncTask2<String, Integer, String> {
        boolean enabled;
        AsyncResponse responder;


        public RostersRefreshTask2(AsyncResponse resp, boolean show) {
            this.responder = resp;
            enabled = show;
        }

        @Override
        protected void onPreExecute() {
            ShowProgressDialog("Syncronizing Rosters...",enabled);
        }

        @Override
        protected void onPostExecute(String result) {
            // When the activity is finishing, the busy flag is not cleared.
            if (act.isFinishing()) {
                return;
            }


            DismissProgressDialog(enabled);

            if (result.contains("err")) {
                try {
                    MFCommon.NotifyUser("Roster Syncronization Failed", act);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.RostersRefreshTask2", "onPostExecute failed");  }
            }

            syncinprogress = false;
            responder.processFinish(1, result);
        }

        @Override
        protected String doInBackground(String... arg0) {
            String res;
            try{
                db.InsertRostersFromServer(arg0[0]);
                if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.RostersRefreshTask2", "Inserted Rosters from server");  }
                // Written after the insert, so a failed insert leaves the old timestamp in place.
                mfc.set_PreferenceString("pref_lastsync_roster", MFCommon.getMFTimeStamp( new Date() ));
                res="OK";
            }
            catch (Exception e) {
                res="err";
                if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.RostersRefreshTask2", "Roster insert failed "+e.toString());  }
            }
            return res;
        }

    }


    /**
     * Posts local roster changes with last_mod and applies the reply. Unlike the unit send tasks,
     * success needs an "OK" reply longer than three characters whose remainder
     * HandleRostersSyncResult accepts, and only then is the timestamp advanced. The chain ends
     * with code 2.
     */
    private class RostersRefreshTask3 extends AsyncTask2<String, Integer, String> {
        AsyncResponse responder;
        boolean enabled;

        public RostersRefreshTask3(AsyncResponse resp, boolean show) {
            this.responder = resp;
            enabled = show;
        }

        @Override
        protected void onPreExecute() {
            try{
                ShowProgressDialog("Syncronizing Custom Rosters...",enabled);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // When the activity is finishing, the busy flag is not cleared.
            if (act.isFinishing()) {
                return;
            }

            if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFAeroEditor.RostersRefreshTask3", "Sync Result:"+result);  }

            DismissProgressDialog(enabled);

            if (result.contains("err")) {
                try {
                    MFCommon.NotifyUser("Roster Syncronizaton Failed", act);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            syncinprogress = false;
            responder.processFinish(2, result);
        }

        @Override
        protected String doInBackground(String... arg0) {
            String res;
            try{
                // Unlike the unit payloads, this is a single string, not an array.
                String payload = db.RostersSyncPayload(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
                if (mfc.user_ttl == CRASHTEST_MODE) {  MFCommon.writeLog("MFSync.RostersRefreshTask3", "Payload assembled");	}
                MCrypt mcrypt = new MCrypt();
                String myLogin = MCrypt.bytesToHex( mcrypt.encrypt("MFMCU_,_"+mfc.get_PreferenceString("pref_mfloginname")+"_,_"+mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"))));
                List<NameValuePair> params = new ArrayList<NameValuePair>(4);
                params.add(new BasicNameValuePair("mylogin", myLogin));
                params.add(new BasicNameValuePair("mode", "S"));
                params.add(new BasicNameValuePair("rosters_payload", payload));
                params.add(new BasicNameValuePair("last_mod", mfc.get_PreferenceString("pref_lastsync_roster")));
                String result = MFCommon.postData(MFCommon.ROSTERS_WS, params);
                if (mfc.user_ttl == CRASHTEST_MODE) {  MFCommon.writeLog("MFSync.RostersRefreshTask3", "Payload posted");	}
                // The three tests run left to right and short-circuit, so HandleRostersSyncResult
                // runs only on an OK reply longer than three characters. Example: "OK" alone fails
                // the length test, and the step reports "err" without touching the database.
                if ((result.contains("OK"))&&(result.length()>3)&&(db.HandleRostersSyncResult(result.substring(3)))) {
                    if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.RostersRefreshTask3", "Sync Result Handled");  }
                    mfc.set_PreferenceString("pref_lastsync_roster", MFCommon.getMFTimeStamp(new Date()));
                    res="OK";
                } else {
                    if ( mfc.user_ttl == CRASHTEST_MODE ) {   MFCommon.writeLog("MFSync.RostersRefreshTask3", "Sync Result Failed");  }
                    res="err";
                }
            }
            catch (Exception e) {
                // Any exception, including a non-numeric pref_userid, leaves the timestamp
                // unchanged and reports "err".
                res="err";
                if (mfc.user_ttl == CRASHTEST_MODE) {   MFCommon.writeLog("MFSync.RostersRefreshTask3", "Sync exception "+e.toString());  }
            }
            return res;
        }
    }
}
