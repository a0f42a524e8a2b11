/*
 * Start screen of the app: it fades in the logo, then after a splash delay either logs in
 * automatically with saved credentials or slides in a login panel, and it hands off to MFLauncher
 * after an online login with a server build check, or after an offline start. At the same time,
 * onCreate starts a chain of background tasks (CheckDatabaseTask, then RollingUpdateTask, then
 * RollingUpdateTask2) that creates or patches the local database. These tasks set the shared
 * updateinprogress flag, and while it is set most buttons and OpenLauncher refuse to act. A login
 * goes through StartLoginProcedure, which may ask for runtime permissions and resumes from
 * onRequestPermissionsResult. Account data from the server is stored in preferences through
 * MFCommon, and later steps such as CheckVersionCode read it back.
 */
package hu.cylevik.mfportable;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MFStart extends AppCompatActivity{

	/**
	 * Permission levels returned by CheckPermssions, ordered so callers can compare with >=: basic
	 * means network access only, and extended adds notification posting.
	 */
	public static final int PERMRESULT_NOT_ENOUGH_RIGHTS = 0;
	public static final int PERMRESULT_BASIC_RIGHTS = 1;
	public static final int PERMRESULT_EXTENDED_RIGHTS = 2;
	private static final int SPLASH_DURATION = 2000; // 2 seconds
	/**
	 * Set once ShowLogin has run its slide-in animation, so later calls, for example after a
	 * failed login, leave the layout as it is.
	 */
	boolean loginpanel_go = false;
	View logo;
	View mainbox;
	View coverimage;
	DatabaseHandler db;
	int msg = 0;
	int version = 0;
	String versionname = "";
	boolean showpassword = false;
	/**
	 * True when firstrun_start was not yet stored at startup; it hides the offline button, makes
	 * CopyDatabaseIfNeeded copy the database and is passed to VersionSpecificWarnings.
	 */
	boolean thisisthefirstrun = false;
	int clickedbutton = 0;  // 0 - min, 1 - login, 2 - offline
	Activity itself = null;
	View loginbox;
	EditText loginname;
	EditText password;
	View loginprogressbar;
	View mf_start_registerpanel;
	/**
	 * Counts StartLoginProcedure calls, including the one re-entered after a permission answer;
	 * from the tenth call on, login is refused with a hint to Troubleshooting.
	 */
	int logintriescounter = 0;
	int perm_internet;
	int perm_network_state;
	int perm_write_external_storage;
	int perm_read_external_storage;
	/**
	 * Set once a runtime permission request has been sent, so StartLoginProcedure can accept basic
	 * rights without asking again; tapping the not-enough-rights banner clears it.
	 */
	boolean permissionrequested = false;
	/**
	 * Passed on unchanged to MFLauncher by OpenLauncher; request_id is -1 when the starting intent
	 * carries no usable id.
	 */
	String request_type;
	int request_id;

	private MFCommon mfc;
	private ProgressDialog2 progressDialog;
	private MFBilling billing;

	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		// Called first, ahead of every DatabaseHandler use in this method and in the tasks it
		// starts.
		DatabaseHandler.setDBLoc(this);

		itself = this;

		try{
			// Empties the app cache directory on each start; a failure is only logged and startup
			// goes on.
			trimCache(this);
		} catch(Exception e){
			e.printStackTrace();
		}

		System.gc();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_mfstart);
		Display display = getWindowManager().getDefaultDisplay();
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		mfc = new MFCommon(MFStart.this, display, true);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);

		mfc.set_PreferenceString("newsupd", "0");

		// High-resolution carbon backgrounds are used only on screens wider or taller than 1100 px
		// whose low-memory threshold from ActivityManager exceeds 4096000 bytes; otherwise the
		// layout's own background stays.
		if(mfc.width > 1100 || mfc.height > 1100){
			if(mi.threshold > 4096000){
				if(mfc.orientation.contains("port")){
					findViewById(R.id.mfstartroot).setBackgroundResource(R.drawable.carbon_bg_port1280);
				} else findViewById(R.id.mfstartroot).setBackgroundResource(R.drawable.carbon_bg1280);
			}
		}

		// If reading pref_ref fails, it is initialised to false so later reads find a value.
		try {
			mfc.get_Preference("pref_ref");
		} catch(Exception e){
			mfc.set_Preference("pref_ref", false);
		}

		try{
			// Without the request_id extra, getStringExtra returns null and length() throws, so
			// both request values fall back to empty and -1; an empty id also gives -1, and a
			// non-numeric one throws into the same catch.
			Intent intent = getIntent();
			request_type = intent.getStringExtra("hu.cylevik.mfportable.request_type");
			if(intent.getStringExtra("hu.cylevik.mfportable.request_id").length() > 0) {
				request_id = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.request_id"));
			} else request_id = -1;
		} catch(Exception e){
			request_type = "";
			request_id = -1;
		}

		logo = findViewById(R.id.mf_start_logo);
		// Outside portrait the logo is sized to 70% of the screen width, for example 1920 px gives
		// 1344 px.
		if(!mfc.orientation.equals("port")){
			int logowidth = (int) Math.floor(mfc.getWidth()*0.7f);
			logo.getLayoutParams().width = logowidth;
		}

		loginbox = findViewById(R.id.mf_start_loginbox);
		mainbox = findViewById(R.id.mf_start_mainbox);
		coverimage = findViewById(R.id.mf_start_image);

		// The settings, lost-password, troubleshoot, register, login, offline and Facebook
		// handlers check updateinprogress first and only show a warning while the database update
		// chain runs.
		findViewById(R.id.mf_start_settings).setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				if(!updateinprogress) {
					OpenSettings();
				} else MFCommon.ShowDialog("Update in progress. Please wait.", "warning", itself);
			}
		});

		mf_start_registerpanel = findViewById(R.id.mf_start_registerpanel);

		loginname = (EditText) findViewById(R.id.login_username);
		password = (EditText) findViewById(R.id.login_password);
		loginprogressbar = findViewById(R.id.loginprogressbar);
		password.setTransformationMethod(new PasswordTransformationMethod());
		showpassword = false;
		// Toggles between masked and plain password text; the icon, its opacity and a red tint
		// mark the visible state.
		findViewById(R.id.password_show).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(showpassword){
					((ImageView)findViewById(R.id.password_show)).setImageResource(R.drawable.ic_action_showpass);
					((ImageView)findViewById(R.id.password_show)).setAlpha(0.7f);
					((ImageView)findViewById(R.id.password_show)).setColorFilter(0xFFFFFFFF);
					showpassword = false;
					password.setTransformationMethod(new PasswordTransformationMethod());
				} else {
					((ImageView)findViewById(R.id.password_show)).setImageResource(R.drawable.ic_action_hidepass);
					showpassword = true;
					((ImageView)findViewById(R.id.password_show)).setAlpha(1f);
					((ImageView)findViewById(R.id.password_show)).setColorFilter(0xFFFF0000);
					password.setTransformationMethod(null);
				}
			}
		});

		((TextView)findViewById(R.id.login_lostpassword) ).setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttonanim);
				v.startAnimation(anim);
				if(!updateinprogress) {
					// Password recovery and registration need the server, so they open only when
					// MFCommon reports the device online.
					if(mfc.isOnline()){
						Intent nextScreen = new Intent(MFStart.this, MFLostPass.class);
						nextScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(nextScreen);
					} else {
						NotifyUser("No Internet Connection");
					}
				} else MFCommon.ShowDialog("Update in progress. Please wait.", "warning", itself);

			}
		});

		((TextView)findViewById(R.id.login_troubleshoot) ).setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttonanim);
				v.startAnimation(anim);
				if(!updateinprogress) {
					OpenTroubleshoot();
				} else MFCommon.ShowDialog("Update in progress. Please wait.", "warning", itself);
			}
		});

		mf_start_registerpanel.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttonanim);
				v.startAnimation(anim);
				if(!updateinprogress) {
					if(mfc.isOnline()) {
						Intent nextScreen = new Intent(MFStart.this, MFRegister.class);
						nextScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(nextScreen);
					} else {
						NotifyUser("No Internet Connection");
					}
				} else MFCommon.ShowDialog("Update in progress. Please wait.", "warning", itself);
			}
		});

		((Button)findViewById(R.id.login_login)).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!updateinprogress) {
					clickedbutton = 1;
					// The normalised name and password are saved before logging in;
					// CheckMFLogin.onPostExecute later compares them with the raw field text to
					// see whether normalisation changed the input.
					mfc.set_PreferenceString("pref_mfloginname", mfc.NormalizeInput(loginname.getText().toString()));
					mfc.set_PreferenceString("pref_mfpassword", mfc.NormalizeInput(password.getText().toString()));
					StartLoginProcedure(clickedbutton, false);
				} else MFCommon.ShowDialog("Update in progress. Please wait.", "warning", itself);
			}
		});

		final Button button = (Button)findViewById(R.id.login_offline);
		button.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!updateinprogress) {
					clickedbutton = 2;
					// Offline start marks the session as not logged in and fills in fallback
					// values where the stored user id or ttl is shorter than two characters, so an
					// empty or one-digit value such as 0 becomes 9999 or 60.
					mfc.set_Preference("pref_mflogin", false);
					if (mfc.get_PreferenceString("pref_userid").length() < 2)
						mfc.set_PreferenceString("pref_userid", "9999");
					if (mfc.get_PreferenceString("pref_ttl").length() < 2)
						mfc.set_PreferenceString("pref_ttl", "60");
					StartLoginProcedure(clickedbutton, false);
				} else MFCommon.ShowDialog("Update in progress. Please wait.", "warning", itself);
			}
		});

		findViewById(R.id.icon_facebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!updateinprogress) {
					OpenFacebook();
				} else MFCommon.ShowDialog("Update in progress. Please wait.", "warning", itself);
			}
		});

		// After SPLASH_DURATION, the saved-credential auto-login starts when pref_mfautologin is
		// set and no update is running; otherwise the login panel slides in.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			public void run(){
				if(mfc.get_Preference("pref_mfautologin") && msg == 0){
					if(!updateinprogress) {
						new CheckMFLogin().execute("");
					} else {
						MFCommon.ShowDialog("Update in progress. Please wait.", "warning", itself);
						ShowLogin();
					}
				} else {
					ShowLogin();
				}
			}
		}, SPLASH_DURATION);

		// Logo Fade
		ObjectAnimator anim = ObjectAnimator.ofFloat(logo, "alpha", 0f, 1f);
		anim.setDuration(1000);
		anim.start();

		// Prefills the form with the last saved credentials; onResume repeats this whenever the
		// screen comes back to the front.
		loginname.setText(mfc.get_PreferenceString("pref_mfloginname"), TextView.BufferType.EDITABLE);
		password.setText(mfc.get_PreferenceString("pref_mfpassword"), TextView.BufferType.EDITABLE);

		try {
			// The installed versionCode drives the first-run bookkeeping and the change-log check
			// below; 0 is used if the package lookup fails.
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pinfo.versionCode;
			versionname = pinfo.versionName;
		} catch(Exception e){version = 0;}

		Handler handler2 = new Handler();
		// On first run the offline button is hidden, and after 4 seconds the run is marked done,
		// the quick help is shown and the current version code and name are stored. Later runs
		// compare the stored version code with the installed one and show the change log when it
		// is lower; an unparsable stored value is replaced by the current version without showing
		// anything.
		if(!(Boolean) mfc.get_Preference("firstrun_start")){
			thisisthefirstrun = true;
			button.setVisibility(View.GONE);
			handler2.postDelayed( new Runnable() {
				public void run() {
					mfc.set_Preference("firstrun_start", true);
					ShowHelp();
					mfc.set_PreferenceString("pref_oldversionx", Integer.toString(version));
					mfc.set_PreferenceString("pref_cversion", versionname);
				}
			}, 4000);

		} else {
			try{int i = Integer.parseInt(mfc.get_PreferenceString("pref_oldversionx")); if(i < version) ShowWhatsNew();}
			catch(Exception e){mfc.set_PreferenceString("pref_oldversionx", Integer.toString(version));}
		}

		findViewById(R.id.give_rights).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The banner is hidden only when RequestPermissions found nothing missing;
				// otherwise the system prompt is shown and the answer arrives in
				// onRequestPermissionsResult.
				if(RequestPermissions(false)){
					findViewById(R.id.notenoughrights).setVisibility(View.GONE);
				}
			}
		});
		findViewById(R.id.open_appsettings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the system details page of this package, where permissions can be changed
				// by hand.
				Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				i.setData(Uri.fromParts("package", getPackageName(), null));
				startActivity(i);
			}
		});

		findViewById(R.id.notenoughrights).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				permissionrequested = false;
				RequestPermissions(false);
			}
		});

		// A billing setup failure leaves billing null, and that null is what onDestroy and
		// mfc.CheckMFLogin receive.
		try {
			billing = new MFBilling(MFStart.this, 0);
		} catch(Exception e){
			billing = null;
		}

		// Kept in db for CheckDatabaseTask and RollingUpdateTask2; the update chain starts right
		// away.
		db = new DatabaseHandler(getApplicationContext());
		new CheckDatabaseTask().execute();

		// Counts app starts in a string preference: 41 becomes 42, and a missing or non-numeric
		// value restarts the count at 1.
		try{
			String tmpstart = mfc.get_PreferenceString("mfportable_startups");
			if(tmpstart != null && tmpstart.length() > 0) {
				long x = Long.parseLong(tmpstart);
				x += 1;
				mfc.set_PreferenceString("mfportable_startups", Long.toString(x));
			} else mfc.set_PreferenceString("mfportable_startups", "1");
		} catch(Exception e){
			mfc.set_PreferenceString("mfportable_startups", "1");
		}
	}

	@Override
	public void onDestroy() {
		try{
			// Releases the billing client if one was created; errors on release are ignored.
			if(billing != null) billing.DisposeClient();
		} catch(Exception e){}
		super.onDestroy();
	}

	@Override
	public void onResume(){
		super.onResume();
		// Points MFCommon's shared context back at this activity each time it comes to the front,
		// then reloads the saved credentials and the display metrics.
		MFCommon.ctx = this;
		loginname.setText(mfc.get_PreferenceString("pref_mfloginname"), TextView.BufferType.EDITABLE);
		password.setText(mfc.get_PreferenceString("pref_mfpassword"), TextView.BufferType.EDITABLE);
		if(mfc != null){
			Display display = getWindowManager().getDefaultDisplay();
			mfc.RefreshDisplayValues(display);
		}
	}

	/**
	 * Maps the three permissions this screen checks to readable labels; any other permission gives
	 * an empty string.
	 */
	public static String getPermissionName(String permission){
		String ret = "";
		switch(permission){
			case Manifest.permission.INTERNET:
				ret = "Internet access";
				break;
			case Manifest.permission.ACCESS_NETWORK_STATE:
				ret = "Accessing network state";
				break;
			case Manifest.permission.POST_NOTIFICATIONS:
				ret = "Post notifications";
				break;
			default:
		}
		return ret;
	}

	/**
	 * Fills allperm with the grant state of each permission and grades them: network state plus
	 * internet gives basic rights, and notification posting on top of that gives extended. When
	 * allperm is null a local map is used, so the caller gets only the returned level.
	 */
	public static int CheckPermssions(Context context, HashMap <String, Integer> allperm){
		if(allperm == null) allperm = new HashMap<>();
		else allperm.clear();

		allperm.put( Manifest.permission.ACCESS_NETWORK_STATE,  ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE ) );
		allperm.put( Manifest.permission.INTERNET,  ActivityCompat.checkSelfPermission(context, Manifest.permission.INTERNET ) );
		allperm.put( Manifest.permission.POST_NOTIFICATIONS,  ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS ) );
		if(allperm.get(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED &&
				allperm.get(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED){
			if(allperm.get(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED){
				return PERMRESULT_EXTENDED_RIGHTS;
			} else return PERMRESULT_BASIC_RIGHTS;
		} else return PERMRESULT_NOT_ENOUGH_RIGHTS;
	}

	/**
	 * Adds the permission to permissionsList whenever it is not granted; it returns false only
	 * when the permission is missing and Android advises showing a rationale.
	 */
	private boolean addPermission(List<String> permissionsList, String permission){
		if(ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED){
			permissionsList.add(permission);
			if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) return false;
		}
		return true;
	}

	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

	/**
	 * On Android 6 and later, missing permissions are requested in one system prompt and false is
	 * returned; true means nothing was missing or the device has no runtime permissions.
	 * Notification permission is checked only on Android 13 and later.
	 */
	private boolean RequestPermissions(boolean dialog){

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			List<String> permissionsNeeded = new ArrayList<>();
			final List<String> permissionsList = new ArrayList<>();
			if (!addPermission(permissionsList, Manifest.permission.INTERNET))
				permissionsNeeded.add("Internet Access");
			if (!addPermission(permissionsList, Manifest.permission.ACCESS_NETWORK_STATE))
				permissionsNeeded.add("Check Internet Availability");
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				if (!addPermission(permissionsList, Manifest.permission.POST_NOTIFICATIONS))
					permissionsNeeded.add("Post notifications");
			}
			if (permissionsList.size() > 0) {
				ActivityCompat.requestPermissions(itself, permissionsList.toArray(new String[permissionsList.size()]),
						REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
				permissionrequested = true;
				return false;
			}
		}
		return true;
	}

	public void CheckVersionCode(){
		try{
			// Compares the server build number stored during login with the installed build; a
			// newer server build leads to ShowVersionWarning, while a missing or unparsable value
			// goes straight to StartLauncher.
			int vServer = Integer.parseInt(MFCommon.get_PreferenceString("pref_appversion_from_server", this));
			if(vServer > MFCommon.getBuildCode(this)){
				ShowVersionWarning();
				return;
			}
		} catch(Exception e){}
		StartLauncher();
	}

	public void ShowVersionWarning(){

		// The server release date is parsed as UTC; if parsing fails, mySDate stays at the current
		// time, so the age is zero and the launcher opens without any notice.
		String date = mfc.get_PreferenceString("pref_app_release_date_from_server");
		Date mySDate = new Date();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm z");
			mySDate = sdf.parse(date + " UTC");
		} catch(Exception e){}
		Date currentTime = new Date();
		// A release older than 24 hours (86400000 ms) gets a dialog offering to continue or close
		// the app; between 2 and 24 hours old only a notice is shown, and a younger release is
		// passed over. Example: 3 hours old is 10800000 ms, which only shows the notice.
		if(currentTime.getTime() - mySDate.getTime() >= 86400000L){
			// No dialog is built while the activity is finishing, and StartLauncher is then not
			// called either.
			if(!isFinishing()) {
				View dialogview = LayoutInflater.from(this).inflate(R.layout.version_warning, null);
				((TextView) dialogview.findViewById(R.id.msg_text)).setText("New version of this app is available in Google Play. Using an outdated version might lead to data loss, sync errors or other malfunctions. " +
						"Please update from Google Play as soon as possible. \n\n" +
						"Please note that sometimes it takes a few hours for the update to arrive on your device.");

				TextView updateDetails = dialogview.findViewById(R.id.update_details);
				DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG, Locale.getDefault());
				String text = df.format(mySDate);

				// Produces two lines: the server build number, and the release time formatted in
				// the device locale.
				text = String.format(String.format(String.format(
						"Build " + MFCommon.get_PreferenceString("pref_appversion_from_server", this) + "\n" +
								"released at " + text
				)));
				updateDetails.setText(text);

				AlertDialog.Builder builder = MFCommon.getDialogBuilder_Adaptive(this);
				builder.setView(dialogview);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which) {
						dialog.dismiss();
						StartLauncher();
					}
				});
				builder.setNegativeButton("Close App", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which) {
						finish();
					}
				});

				builder.show();
			}
		} else {
			if(currentTime.getTime() - mySDate.getTime() > 7200000) {
				MFCommon.NotifyUser("New version (" + mfc.get_PreferenceString("pref_appversion_from_server") + ") available", this);
			}
			StartLauncher();
		}
	}

	private void StartLauncher(){

		// VersionSpecificWarnings returns HTML text to show before continuing, or an empty string
		// when nothing applies; OK proceeds to OpenLauncher, while Cancel leaves the user on this
		// screen.
		String latestversion = mfc.VersionSpecificWarnings(thisisthefirstrun);
		if(latestversion.length() > 0) {
			View dialogview = LayoutInflater.from(this).inflate(R.layout.versionwarning, null);
			TextView messagebox = (TextView) dialogview.findViewById(R.id.versionwarning_text);
			messagebox.setText(MFCommon.fromHtml(latestversion));
			Linkify.addLinks(messagebox, Linkify.ALL);
			AlertDialog.Builder builder = mfc.getDialogBuilder_Material();
			builder.setView(dialogview);
			builder.setTitle("Warning");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				public void onClick(final DialogInterface dialog, int which){
					OpenLauncher();
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
				public void onClick(final DialogInterface dialog, int which){
					dialog.dismiss();
				}
			});
			try {
				builder.show();
			} catch (Exception e){}
		} else OpenLauncher();
	}

	private void OpenLauncher(){
		// Does nothing while the database update chain runs, so a login that finishes early leaves
		// the user on this screen.
		if(!updateinprogress) {
			System.gc();
			// Runs on the UI thread and blocks until any needed database copy ends; then
			// MFLauncher opens and this activity finishes, so back does not return here.
			CopyDatabaseIfNeeded();
			Intent nextScreen = new Intent(MFStart.this, MFLauncher.class);
			nextScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			nextScreen.putExtra("hu.cylevik.mfportable.request_type", request_type);
			nextScreen.putExtra("hu.cylevik.mfportable.request_id", request_id);
			startActivity(nextScreen);
			finish();
		}
	}

	public void NotifyUser(final String message){
		MFCommon.NotifyUser(message, this);
	}

	public void NotifyUser_Short(final String message){
		MFCommon.NotifyUser_Short(message);
	}

	public void ShowHelp(){
		// Shown only when mfc.checkFinishedState() is false; any error while building the dialog
		// is ignored.
		if(!mfc.checkFinishedState()) {
			try{
				HelpDialog helpdialog = new HelpDialog(this,
						ContextCompat.getDrawable(getApplicationContext(), R.drawable.help_mfstart));
				helpdialog.setTitle("Quick Help");
				helpdialog.show();
			} catch(Exception e){}
		}
	}

	public void ShowWhatsNew(){
		View dialogview = LayoutInflater.from(this).inflate(R.layout.whatsnew, null);
		TextView messagebox = (TextView) dialogview.findViewById(R.id.whatsnew_text);
		// The change log comes from a raw HTML resource whose links become clickable; both the
		// image button and the Donate button open the donation page.
		messagebox.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.whatsnew)));
		Linkify.addLinks(messagebox, Linkify.ALL);
		AlertDialog.Builder builder = mfc.getDialogBuilder();
		builder.setView(dialogview);
		builder.setTitle("Change Log");
		ImageView donatebutton = (ImageView)dialogview.findViewById(R.id.donatebutton);
		donatebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { OpenDonate();
			}});
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			public void onClick(final DialogInterface dialog, int which){
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Donate", new DialogInterface.OnClickListener(){
			public void onClick(final DialogInterface dialog, int which){
				OpenDonate();
				dialog.dismiss();
			}
		});
		try {
			builder.show();
		} catch (Exception e){}
	}

	public void OpenTroubleshoot(){
		if(!isFinishing()) {
			LinearLayout dialogview = (LinearLayout) getLayoutInflater().inflate(R.layout.troubleshootdialog, null);
			AlertDialog.Builder builder = MFCommon.getDialogBuilder_Adaptive(MFStart.this);
			builder.setTitle("Troubleshooting Guide");
			TextView guide = (TextView) dialogview.findViewById(R.id.troubleshooting_guide);
			guide.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.troubleshooting_guide_login)));
			Linkify.addLinks(guide, Linkify.ALL);
			TextView title = (TextView) dialogview.findViewById(R.id.troubleshooting_title);
			title.setText("LOGIN TROUBLESHOOTING");

			// Each value starts as N/A and keeps it if its lookup fails; only the app version line
			// is shown, and the database rows, reinstall button and suggestion are hidden on this
			// screen.
			String name = "N/A";
			String appcode = "N/A";
			String dbcode = "N/A";
			String latestdbcode = "N/A";
			try {
				name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				appcode = Integer.toString(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				name = "N/A";
			}
			try {
				dbcode = Integer.toString(DatabaseHandler.getDataBaseVersion());
			} catch (Exception e) {
			}

			latestdbcode = MFCommon.get_PreferenceString("latestOnlineDBversion", this);

			try {
				Integer.parseInt(latestdbcode);
			} catch (Exception e) {}
			dialogview.findViewById(R.id.reinstall_database).setVisibility(View.GONE);

			((TextView)dialogview.findViewById(R.id.currentappversion)).setText("Current app version: " + name + " (" + appcode + ")");
			((TextView)dialogview.findViewById(R.id.localdbversion)).setVisibility(View.GONE);
			((TextView)dialogview.findViewById(R.id.latestonlineversion)).setVisibility(View.GONE);
			dialogview.findViewById(R.id.suggestion).setVisibility(View.GONE);

			builder.setView(dialogview);
			// Close has an empty handler; the AlertDialog dismisses itself when any of its buttons
			// is pressed.
			builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, int which) {
				}
			});
			builder.setNeutralButton("Settings", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, int which) {
					try {
						OpenSettings();
					} catch (Exception e) {
					}
				}
			});
			builder.show();
		}
	}

	public void OpenDonate(){
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(MFCommon.MAINSITE+"donatethefactory.html")));
	}

	public int getBuildNumber(){
		return MFCommon.getBuildCode(this);
	}

	public void ShowLogin(){
		// Runs once per activity, since the flag is set before the animations start. In portrait
		// the logo moves up by 35% of the screen height but at least 200 px: 1920 px gives -672,
		// and 400 px gives -140, which is raised to -200. The cover image is hidden and the card
		// takes half the width; the logo shrinks to 80% only on screens wider than 1000 px.
		if(!loginpanel_go) {
			if(mfc.orientation.equals("port")) {
				float posy = -(float) mfc.getHeight() / 2f * 0.7f;
				if(posy > -200) posy = -200f;
				boolean wideorientationtablet = false;
				if (mfc.getWidth() > 1000) wideorientationtablet = true;
				coverimage.setVisibility(View.GONE);
				int cardwidth = (int) (mfc.getWidth() * 0.5f);
				mainbox.getLayoutParams().width = cardwidth;
				mainbox.requestLayout();
				loginpanel_go = true;
				ObjectAnimator animation1_2 = ObjectAnimator.ofFloat(logo, "scaleY", 1f, 0.8f);
				ObjectAnimator animation1_3 = ObjectAnimator.ofFloat(logo, "scaleX", 1f, 0.8f);
				animation1_3.setDuration(1000);
				animation1_2.setDuration(1000);
				ObjectAnimator animation1 = ObjectAnimator.ofFloat(logo, "translationY", 0, posy);
				animation1.setDuration(1000);
				ObjectAnimator animation2 = ObjectAnimator.ofFloat(mf_start_registerpanel, "alpha", 0f, 1f);
				animation2.setDuration(1000);
				ObjectAnimator animation3 = ObjectAnimator.ofFloat(loginbox, "alpha", 0f, 1f);
				animation2.setDuration(1000);
				AnimatorSet scaleDown = new AnimatorSet();
				// The logo moves first; the login box and register panel fade in after it.
				scaleDown.play(animation1).after(0);
				if(wideorientationtablet) {
					scaleDown.play(animation1_3).with(animation1);
					scaleDown.play(animation1_2).with(animation1);
				}
				scaleDown.play(animation3).after(animation1);
				scaleDown.play(animation2).with(animation3);
				scaleDown.start();
			} else{
				// In landscape the logo moves up by 42.5% of the height and shrinks to half size,
				// the cover image takes 40% of the width and the card 30%; for a 1920x1080 screen
				// that gives -459, 768 px and 576 px.
				float posy = -(float)mfc.getHeight()/2f*0.85f;
				float coverimagewidth = mfc.getWidth()*0.4f;
				mainbox.requestLayout();
				int cardwidth = mainbox.getLayoutParams().width;
				coverimage.getLayoutParams().width = (int) coverimagewidth;
				coverimage.requestLayout();
				cardwidth = (int)(mfc.getWidth()*0.3f);
				mainbox.getLayoutParams().width = cardwidth;
				mainbox.requestLayout();
				loginpanel_go = true;
				ObjectAnimator animation1_2 = ObjectAnimator.ofFloat(logo, "scaleY", 1f, 0.5f);
				ObjectAnimator animation1_3 = ObjectAnimator.ofFloat(logo, "scaleX", 1f, 0.5f);
				ObjectAnimator animation1 = ObjectAnimator.ofFloat(logo, "translationY", 0, posy);
				animation1.setDuration(1000);
				animation1_3.setDuration(1000);
				animation1_2.setDuration(1000);
				ObjectAnimator animation2 = ObjectAnimator.ofFloat(mf_start_registerpanel, "alpha", 0f, 1f);
				animation2.setDuration(1000);
				ObjectAnimator animation3 = ObjectAnimator.ofFloat(loginbox, "alpha", 0f, 1f);
				animation2.setDuration(1000);
				AnimatorSet scaleDown = new AnimatorSet();
				scaleDown.play(animation1).after(0);
				scaleDown.play(animation1_3).with(animation1);
				scaleDown.play(animation1_2).with(animation1);
				scaleDown.play(animation3).after(animation1);
				scaleDown.play(animation2).with(animation3);
				scaleDown.start();
			}
		}
	}

	/**
	 * Deletes the cache directory recursively, including the directory itself; errors are
	 * swallowed.
	 */
	public static void trimCache(Context context) {
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes children depth-first and stops with false at the first entry that cannot be deleted;
	 * plain files go straight to the final delete.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	public void ShowDialog(String msg, String title){
		MFCommon.ShowDialog(msg, title, this);
	}

	/**
	 * Opens the page in the Facebook app when an activity can handle the fb URI, and otherwise
	 * through the web address.
	 */
	public void OpenFacebook(){
		if(mfc.isOnline()) {
			Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
			String facebookUrl = "fb://page/100000000000000";
			facebookIntent.setData(Uri.parse(facebookUrl));
			final PackageManager packageManager = getPackageManager();
			List<ResolveInfo> list = packageManager.queryIntentActivities(facebookIntent, PackageManager.MATCH_DEFAULT_ONLY);
			if(list.size() == 0){
				String facebookUrl2 = "https://www.facebook.com/examplepage";
				facebookIntent.setData(Uri.parse(facebookUrl2));
			}
			startActivity(facebookIntent);
		} else NotifyUser_Short("No Internet Connection");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults){
		// grantResults is not read; the state is checked again through CheckPermssions. With at
		// least basic rights the banner hides and the login resumes with permstate true, so no new
		// request is made; otherwise the banner stays visible.
		HashMap<String, Integer> perms = new HashMap<>();
		switch(requestCode){
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
				if(CheckPermssions(this, perms) >= PERMRESULT_BASIC_RIGHTS){
					findViewById(R.id.notenoughrights).setVisibility(View.GONE);
					SetControlsToPermissions();
					StartLoginProcedure(clickedbutton, true);
				} else {
					findViewById(R.id.notenoughrights).setVisibility(View.VISIBLE);
					SetControlsToPermissions();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions,
						grantResults);
		}
	}

	private void SetControlsToPermissions(){

	}

	public void CopyDatabaseIfNeeded(){
		// On first run, or when no database file exists, the database is copied synchronously on
		// the UI thread behind a non-cancelable spinner, which is dismissed whether the copy
		// succeeds or fails.
		if(thisisthefirstrun || !DatabaseHandler.checkDatabaseExists()) {
			try{
				progressDialog = ProgressDialog2.show(MFStart.this, "", "Creating Database. Please do not stop the app.");
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog2.STYLE_SPINNER);
				DatabaseHandler dbhandler = new DatabaseHandler(getApplicationContext());
				dbhandler.copyDataBase();
			} catch(Exception e){} finally{
				progressDialog.dismiss();
			}
		}
	}

	public void OpenSettings(){
		mfc.OpenSettings_Simple(this);
	}

	public void StartLoginProcedure(int clickedbutton, boolean permstate){

		// The clickedbutton parameter shadows the field of the same name. The counter rises on
		// every call, so at the tenth call the user gets the Troubleshooting hint instead.
		logintriescounter++;
		HashMap<String, Integer> perms = new HashMap<>();
		int permstatus = CheckPermssions(MFStart.this, perms);
		if(logintriescounter < 10) {
			// Proceeds when called back after a permission answer, when a request was already made
			// and basic rights now hold, or when RequestPermissions finds nothing missing;
			// otherwise a prompt is pending and onRequestPermissionsResult calls back here.
			if(permstate || (permissionrequested && permstatus >= PERMRESULT_BASIC_RIGHTS) || RequestPermissions(true)){
				// 1 logs in online through CheckMFLogin and 2 opens the launcher offline; other
				// values do nothing.
				switch(clickedbutton) {
					case 1:
						if (mfc.isOnline()) {
							CheckMFLogin checkmflogin = new CheckMFLogin();
							checkmflogin.execute("");
						} else {
							NotifyUser("No Internet Connection");
						}
						break;
					case 2:
						StartLauncher();
						break;
				}
			}
		} else {
			MFCommon.NotifyUser("The app cannot access the server. Please check Troubleshooting.", MFStart.this);
		}
	}

	/**
	 * Asks the server through mfc.CheckMFLogin off the UI thread and acts on the text it returns;
	 * any exception yields err:unknown.
	 */
	private class CheckMFLogin extends AsyncTask2{

		int request_id;
		String request_type;

		protected String doInBackground(String...msg){
			try{
				// Fills the task's own request fields only when at least two arguments are passed;
				// the calls in this screen pass a single empty string.
				if(msg != null && msg.length > 1){
					request_type = msg[0];
					request_id = Integer.parseInt(msg[1]);
				}
			} catch(Exception e){
				request_type = "";
				request_id = -1;
			}
			String outcome = "err:unknown";
			try {
				outcome = mfc.CheckMFLogin(billing);
			}catch(Exception e){}

			return outcome;
		}

		protected void onPostExecute(String outcome){

			String outcomecopy = "";
			// Returns before touching any view if the activity is finishing.
			if(isFinishing()){
				return;
			}
			loginprogressbar.setVisibility(View.GONE);

			// Outcomes are matched by substring, and every match is handled, so one text can
			// trigger more than one branch. Any outcome without OK reveals the settings button.
			if(outcome.contains("err:invaliduser")){
				NotifyUser("Loginname/Password invalid");
				// The stored values hold the normalised input, so a mismatch with the raw fields
				// means NormalizeInput changed what was typed, which the dialog puts down to
				// non-English characters.
				if (!mfc.get_PreferenceString("pref_mfloginname").equals(loginname.getText().toString()) ||
						!mfc.get_PreferenceString("pref_mfpassword").equals(password.getText().toString())) {
					ShowDialog("Username/Password invalid. If you used non-english characters in your username or password, contact MF admins or register again.", "Critical");
				}
				ShowLogin();
			}
			if(outcome.contains("err:mfdown")){
				NotifyUser("Server Maintenance, please try again later or use offline mode");
				findViewById(R.id.icon_facebook).setVisibility(View.VISIBLE);
				findViewById(R.id.icon_facebook).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulseanim));
				ShowLogin();
			}
			if(outcome.contains("err:nointernet")){
				NotifyUser("No internet connection");
				ShowLogin();
			}
			if(outcome.contains("err:unknown")){
				NotifyUser("No Connection to MF");
				ShowLogin();
			}
			if(outcome.contains("err:checkfailed")){
				NotifyUser("No response from MF");
				ShowLogin();
			}
			if(outcome.contains("OK")){
				int userid = 0;
				int gdpr = 0;
				String usertitle = "";
				String email_confirmation = "";
				String createddate = "";

				int ttl = 0;
				mfc.set_Preference("pref_mflogin", true);
				try{
					// The OK reply is split on XRX. The first part, minus its first three
					// characters, is the ttl; then come the user id and, optionally, gdpr, title,
					// email confirmation, creation date, login name, server build and release
					// date. Example: OK 240XRX57XRX1 gives ttl 240, user id 57 and gdpr 1. A parse
					// error resets ttl, user id and gdpr to 0 and the title to User.
					String[] params = outcome.split("XRX");
					ttl = Integer.parseInt(params[0].substring(3).trim());
					userid = Integer.parseInt(params[1].trim());
					if(params.length > 2)gdpr = Integer.parseInt(params[2].trim());
					if(params.length > 3) usertitle = params[3].trim();
					if(params.length > 4) email_confirmation = params[4].trim();
					if(params.length > 5) createddate = params[5].trim();
					if(params.length > 6) mfc.set_PreferenceString("pref_mfloginname", mfc.NormalizeInput(params[6].trim()));
					if(params.length > 7) mfc.set_PreferenceString("pref_appversion_from_server", mfc.NormalizeInput(params[7].trim()));
					if(params.length > 8) mfc.set_PreferenceString("pref_app_release_date_from_server", mfc.NormalizeInput(params[8].trim()));
				} catch(Exception e){
					userid = 0;
					ttl = 0;
					gdpr = 0;
					usertitle = "User";
				}
				mfc.set_PreferenceString("pref_ttl", Integer.toString(ttl));
				mfc.set_PreferenceString("pref_userid", Integer.toString(userid));
				mfc.set_PreferenceString("pref_gdpr", Integer.toString(gdpr));
				mfc.set_PreferenceString("pref_email_confirmed", email_confirmation);
				// The creation date uses the yyyy.MM.dd.HH:mm pattern and is stored in
				// milliseconds; a missing or malformed date stores 0.
				long timecreated = 0L;
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.HH:mm");
					Date mySDate = sdf.parse(createddate);
					timecreated = mySDate.getTime();
				} catch (Exception e) {}
				mfc.set_PreferenceString("pref_createdtime", Long.toString(timecreated));

				mfc.set_PreferenceString("pref_usertitle", usertitle);
				// pref_ref is false when ttl is under 180 and MFCommon.MF_PRO lacks the NZ666
				// marker, and true otherwise; ttl 60 gives false unless that marker is present.
				if(ttl < 180 && !MFCommon.MF_PRO.contains("NZ666")) mfc.set_Preference("pref_ref", false);
				else mfc.set_Preference("pref_ref", true);

				// A successful login continues with the build check, which leads either to the
				// version warning or to the launcher.
				CheckVersionCode();
			} else findViewById(R.id.mf_start_settings).setVisibility(View.VISIBLE);
		}
		protected void onPreExecute(){
			loginprogressbar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Set by each database task while it runs and cleared when the chain ends; checked by the main
	 * buttons, the auto-login and OpenLauncher.
	 */
	boolean updateinprogress = false;
	public void ShowUpdateNotification(){
		ShowDialog("New update package detected on the server.\n\n" +
				"The app might need longer time to start. If you experience black screens or Android tries to close the app, please wait until the update is finished. " +
				"An interrupted update process might damage your local database.", "warning");
	}
	private class CheckDatabaseTask extends AsyncTask2{

		int dbaction;
		boolean databasenotavailable = false;

		protected String doInBackground(String ...msg){
			String response = "Critical";
			// dbaction comes from checkDataBaseVersion: 1 creates or updates the database in the
			// background and reports OK unless the result contains rrr; other values skip the work
			// and return an empty response.
			switch(dbaction){
				case 1:
					try {
						String result = db.createDataBase();
						if(!result.contains("rrr")) response = "OK";
					} catch(Exception e){}
					break;
				default: response = "";
			}
			return response;
		}

		protected void onPreExecute(){
			updateinprogress = true;
			// Read on the UI thread before doInBackground; values above 1 mark the database as
			// unavailable, which stops the chain.
			dbaction = DatabaseHandler.checkDataBaseVersion();
			if(dbaction == 1){
				((TextView)findViewById(R.id.databaseupdate_text)).setText("Updating Database");
				findViewById(R.id.databaseupdate).setVisibility(View.VISIBLE);
			}
			if(dbaction > 1) databasenotavailable = true;
			else databasenotavailable = false;
		}
		protected void onPostExecute(String outcome){
			if(isFinishing()){
				return;
			}
			findViewById(R.id.databaseupdate).setVisibility(View.GONE);
			// The rolling update starts only when the database is available, the device is online
			// and creation did not fail; in that case the flag stays set until the next task ends,
			// and otherwise it is cleared here.
			if(!databasenotavailable && mfc.isOnline() && !outcome.contains("Critical")){
				RollingUpdateTask rollingupdatetask = new RollingUpdateTask();
				rollingupdatetask.execute();
			} else {
				updateinprogress = false;
			}
		}
	}

	private class RollingUpdateTask extends AsyncTask2{

		int dbver;
		boolean databasenotavailable = false;

		protected String doInBackground(String ...msg){
			String response = "";
			// With no usable local database the response stays empty; otherwise the server is
			// asked about updates for the current database version.
			if(!databasenotavailable) {
				response = "err:unknownerror";
				try {
					response = mfc.CheckRollingUpdate(Integer.toString(dbver));
				} catch (Exception e) {}
			}
			return response;
		}

		protected void onPreExecute(){
			try{
				updateinprogress = true;
				// A version below 1, or an error while reading it, marks the database as missing,
				// so no server request is made.
				dbver = DatabaseHandler.getDataBaseVersion();
				if(dbver < 1) databasenotavailable = true;
				else databasenotavailable = false;
			} catch(Exception e){
				databasenotavailable = true;
			}
		}
		protected void onPostExecute(String outcome){
			// Only a response containing UPD and no err: is passed to RollingUpdateTask2 as its
			// single argument.
			if(!databasenotavailable && !outcome.contains("err:") && outcome.contains("UPD")){
				RollingUpdateTask2 rollingupdatetask2 = new RollingUpdateTask2();
				rollingupdatetask2.execute(outcome);
			} else {
				updateinprogress = false;
			}
		}
	}

	private class RollingUpdateTask2 extends AsyncTask2{
		int dbver;

		protected String doInBackground(String ...msg){
			String response = "";
			response = msg[0];
			String outcome = "err:unknown";
			try {
				// The response holds three leading characters, a 32-character MD5 at indexes 3 to
				// 34, then the content, and the content's MD5 must equal that hash. A package
				// whose first five content characters are ERROR is rejected; otherwise the whole
				// response goes to db.HandleRollingUpdate. Responses too short for these
				// substrings throw and leave err:unknown.
				String hash = response.substring(3, 35);
				String newcontent = response.substring(35);
				MCrypt mcrypt = new MCrypt();
				String mymd5 = mcrypt.md5(newcontent);
				if (mymd5.equals(hash)) {
					if (response.substring(35, 40).contains("ERROR"))
						outcome = "err:cannotupdate";
					else {
						if (db.HandleRollingUpdate(response)) outcome = "OK";
						else outcome = "err:handleerror";
					}
				} else outcome = "err:crcerror";
			} catch(Exception e){}

			return outcome;
		}

		/**
		 * Shows the update banner on the UI thread before the package is applied.
		 */
		protected void onPreExecute(){
			((TextView)findViewById(R.id.databaseupdate_text)).setText("DATABASE UPDATE IN PROGRESS\nDon't close app until finished.");
			findViewById(R.id.databaseupdate).setVisibility(View.VISIBLE);
		}
		protected void onPostExecute(String outcome){
			findViewById(R.id.databaseupdate).setVisibility(View.GONE);
			// Clears the update flag whatever the result. CRC and handling errors show a dialog,
			// err:cannotupdate and err:unknown pass silently, and on success the MF timestamp is
			// stored as latest_db_update.
			updateinprogress = false;
			if(outcome.contains("err:crcerror")){
				mfc.ShowDialog("CRC error on update package downloaded from server", "Warning");
			}
			if(outcome.contains("err:handleerror")){
				mfc.ShowDialog("Update package error.", "Error");
			}
			if(outcome.contains("OK")){
				String timestamp = MFCommon.getMFTimeStamp();
				mfc.set_PreferenceString("latest_db_update", timestamp);
			}
		}
	}
}
