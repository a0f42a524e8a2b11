/*
 * Activity that loads the signed-in user's profile from a web service and lets the user edit it,
 * pick an avatar from a remote picture catalogue, confirm the email address or erase the profile.
 * onCreate wires the field validators and buttons, then starts GetMFLogin. Its reply goes to
 * ShowProfile, which fills the form, sets the email-confirmation rows and builds the avatar grid
 * with LoadAvatarPictures2. CheckError validates edits and SendProfile posts them; SendProfile
 * also handles resending the confirmation mail and checking the emailed code. Network calls run in
 * background task subclasses, and most of their completion steps return early once the activity is
 * finishing. The selected avatar number in mfprofile_avatar is shared by the grid builders,
 * ChangeAvatar, SetAvatar and the save payload.
 */
package hu.cylevik.mfportable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Keeps the form views as fields so the inner listener and task classes can read and update them
 * after onCreate has looked them up.
 */
public class MFProfile extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Editable form fields. Their text is checked when each field loses focus, checked again in
	 * CheckError, and read by SendProfile to build the save payload.
	 */
	EditText mfprofile_password, mfprofile_password2,
			mfprofile_realname, mfprofile_displayname,
			mfprofile_location, mfprofile_secreta;
	ImageView email_confirmed_icon;

	/**
	 * Email confirmation rows. The first row and the digits row show while the loaded address is
	 * unconfirmed. The second row shows once the field is edited away from the loaded address.
	 */
	LinearLayout email_confirmation_row, email_confirmation_row2,
			email_confirmation_row_digits, email_confirmation_button,
			email_confirm_w_digits;

	EditText email_confirmation_digits;

	/**
	 * mfprofile_avatar is the selected avatar number. avatarpiccols is the number of three-picture
	 * columns per page in LoadAvatarPictures, which recomputes it from the container width.
	 */
	int mfprofile_avatar = 0, avatarpiccols = 5;

	/**
	 * Confirmation state of the loaded address. ShowProfile sets it, and the email TextWatcher
	 * reads it when the text matches the loaded address again.
	 */
	boolean email_confirmed = false;

	/**
	 * Address as loaded from the server. The TextWatcher compares the field with it to decide
	 * which confirmation row to show.
	 */
	String email = "";

	Spinner mfprofile_secretq;

	/**
	 * First avatar number on the paged grid built by LoadAvatarPictures. SwipeLeft and SwipeRight
	 * move it by one page at a time.
	 */
	int avatarsfrom = 0;

	LinearLayout mfprofile_avatarpictures;

	Button mfprofile_submit;

	CheckBox mfprofile_gdpr;

	TextView mfprofile_username, mfprofile_email, mfprofile_openfaq,
			mfprofile_privacy, mfprofile_acceptgdpr_text;

	MFCommon mfc;

	Activity act;

	View profileprogressbar;

	/**
	 * Highest catalogue avatar number. Numbers run from 0 to this value inclusive, so the full
	 * grid holds 797 catalogue pictures.
	 */
	public static final int AVATAR_COUNT = 796;

	/**
	 * Looks up the views, installs validators and click handlers, then requests the current
	 * profile. The form stays empty until GetMFLogin's reply reaches ShowProfile.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mfprofile);
		DatabaseHandler.setDBLoc(MFProfile.this);
		Display display = getWindowManager().getDefaultDisplay();
		mfc = new MFCommon(this, display);
		act = this;

		// The logo width comes from MFCommon, which was just built with the default display.
		findViewById(R.id.mf_start_logo)
				.getLayoutParams().width = mfc.getLogosize();

		// ********* STEP 1 ****************************

		profileprogressbar = findViewById(R.id.profileprogressbar);

		mfprofile_username = (TextView) findViewById(R.id.mfprofile_username);
		mfprofile_password = (EditText) findViewById(R.id.mfprofile_password);
		mfprofile_password2 = (EditText) findViewById(R.id.mfprofile_password2);
		mfprofile_realname = (EditText) findViewById(R.id.mfprofile_realname);

		mfprofile_displayname = (EditText) findViewById(R.id.mfprofile_displayname);
		mfprofile_email = (EditText) findViewById(R.id.mfprofile_email);
		email_confirmed_icon = (ImageView) findViewById(R.id.email_confirmed_icon);
		mfprofile_location = (EditText) findViewById(R.id.mfprofile_location);
		mfprofile_secreta = (EditText) findViewById(R.id.mfprofile_secreta);

		mfprofile_secretq = (Spinner) findViewById(R.id.mfprofile_secretq);

		mfprofile_submit = (Button) findViewById(R.id.mfprofile_submit);

		mfprofile_gdpr = (CheckBox) findViewById(R.id.mfprofile_acceptgdpr);
		mfprofile_openfaq = (TextView) findViewById(R.id.mfprofile_openfaq);
		mfprofile_privacy = (TextView) findViewById(R.id.mfprofile_privacypolicy);
		mfprofile_acceptgdpr_text = (TextView) findViewById(R.id.mfprofile_acceptgdpr_text);

		email_confirmation_row = (LinearLayout) findViewById(R.id.email_confirmation_row);
		email_confirmation_row2 = (LinearLayout) findViewById(R.id.email_confirmation_row2);

		email_confirmation_row_digits = (LinearLayout) findViewById(R.id.email_confirmation_row_digits);
		email_confirmation_button = (LinearLayout) findViewById(R.id.email_confirmation_button);
		email_confirm_w_digits = (LinearLayout) findViewById(R.id.email_confirm_w_digits);
		email_confirmation_digits = (EditText) findViewById(R.id.email_confirmation_digits);

		mfprofile_avatarpictures = (LinearLayout) findViewById(R.id.mfprofile_avatarpics);

		// ********* STEP 2 ****************************

		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
				this, R.array.mfregister_secretq,
				R.layout.activity_mfregister_spinner_item);
		// Specify the layout to use when the
		// list of choices appears
		adapter2.setDropDownViewResource(R.layout.activity_mfregister_dropdown_item);
		// Apply the adapter to the spinner
		mfprofile_secretq.setAdapter(adapter2);
		// Choosing any question clears the message that ShowProfile shows when the saved question
		// is not one of the standard entries.
		mfprofile_secretq.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				setSimpleErrorMarker(R.id.mfprofile_secretq_x, "");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Each field checks itself when it loses focus, using the same rules as CheckError, so
		// errors appear before the user presses submit.
		mfprofile_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (mfprofile_password.getText().length() >= 8
							&& MFCommon.isAlphaNumeric(mfprofile_password
									.getText().toString()))
						setErrorMarker(R.id.mfprofile_password,
								R.id.mfprofile_password_x, "");
					else
						setErrorMarker(R.id.mfprofile_password,
								R.id.mfprofile_password_x, "Min 8 characters, letters and numbers only");
				}
			}
		});

		mfprofile_password2
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							// Compares the full strings, so an empty confirmation passes only when
							// the first password is empty too.
							if (!mfprofile_password.getText().toString()
									.equals(mfprofile_password2.getText()
											.toString()))
								setErrorMarker(R.id.mfprofile_password2,
										R.id.mfprofile_password2_x,
										"Passwords do not match");
							else
								setErrorMarker(R.id.mfprofile_password2,
										R.id.mfprofile_password2_x,
										"");
						}
					}
				});

		mfprofile_realname
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							if (mfprofile_realname.getText().length() >= 5
									&& MFCommon.isAlphaNumeric(mfprofile_realname
											.getText().toString()))
								setErrorMarker(R.id.mfprofile_realname,
										R.id.mfprofile_realname_x, "");
							else
								setErrorMarker(R.id.mfprofile_realname,
										R.id.mfprofile_realname_x, "Min 5 characters, letters and numbers only");
						}
					}
				});

		mfprofile_displayname
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {

							// An empty display name is filled from the real name when the real
							// name has at least 5 characters, so the length check below then
							// passes. A 4-character real name is not copied, and the check fails.
							if (mfprofile_displayname.getText().length() < 1
									&& mfprofile_realname.getText().length() > 4)
								mfprofile_displayname.setText(mfprofile_realname
										.getText());

							if (mfprofile_displayname.getText().length() < 5)
								setErrorMarker(R.id.mfprofile_displayname,
										R.id.mfprofile_displayname_x,
										"Displayed too short (5 character at least)");
							else
								setErrorMarker(R.id.mfprofile_displayname,
										R.id.mfprofile_displayname_x,
										"");
						}
					}
				});

		mfprofile_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (mfprofile_email.getText().length() >= 5
							&& mfprofile_email.getText().toString()
									.contains("@")
							&& mfprofile_email.getText().toString()
									.contains(".")) {

						setErrorMarker(R.id.mfprofile_email,
								R.id.mfprofile_email_x, "");
					} else
						setErrorMarker(R.id.mfprofile_email,
								R.id.mfprofile_email_x, "Email address invalid");

				}
			}
		});

		// Keeps the confirmation rows in step with the text. Any change away from the loaded
		// address hides the confirm and code rows and shows the second row. Typing the loaded
		// address back restores the rows for its known confirmation state.
		mfprofile_email.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (!mfprofile_email.getText().toString().equals(email)) {
					email_confirmation_row.setVisibility(View.GONE);
					email_confirmed_icon
							.setImageResource(R.drawable.icon_question);
					email_confirmation_row2.setVisibility(View.VISIBLE);
					email_confirmation_row_digits.setVisibility(View.GONE);

				} else {
					email_confirmation_row
							.setVisibility((email_confirmed ? View.GONE
									: View.VISIBLE));
					email_confirmation_row_digits
							.setVisibility((email_confirmed ? View.GONE
									: View.VISIBLE));
					email_confirmed_icon
							.setImageResource((email_confirmed ? R.drawable.btn_ok
									: R.drawable.icon_question));
					email_confirmation_row2.setVisibility(View.GONE);
					email_confirmation_row_digits
							.setVisibility((email_confirmed ? View.GONE
									: View.VISIBLE));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
		});

		// Asks the server to resend the confirmation mail. In this mode SendProfile sends the
		// username with the default code 000000.
		email_confirmation_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				v.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.buttonanim));

				if (mfc.isOnline()) {
					new SendProfile().execute("MFResend");
				} else {
					MFCommon.ShowDialog("No Internet Connection", "error", act);
				}
			}

		});

		email_confirm_w_digits.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				v.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.buttonanim));

				String digits = "";

				digits = email_confirmation_digits.getText().toString().trim();

				// The code is trimmed and must be exactly six digits before it is sent. The
				// server's own checks come back as err:digitsize or err:digiterror.
				if (mfc.isOnline())
					if (digits.length() == 6 && MFCommon.isNumeric(digits))
						new SendProfile().execute("MFDigits", digits);
					else
						MFCommon.ShowDialog("Confirmation Code Invalid",
								"error", act);
				else
					MFCommon.ShowDialog("No Internet Connection", "error", act);
			}

		});

		mfprofile_openfaq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OpenRegisterFAQ();
			}
		});

		mfprofile_privacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OpenPrivacy();
			}
		});

		// Tapping the label toggles the checkbox as if the box itself had been tapped.
		mfprofile_acceptgdpr_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mfprofile_gdpr.setChecked(!mfprofile_gdpr.isChecked());
			}
		});

		mfprofile_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				v.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.buttonanim));

				// Consent is checked first, so no field validation or online check runs until the
				// box is ticked.
				if (!mfprofile_gdpr.isChecked()) {
					MFCommon.ShowDialog("You have to accept our privacy policy to use Mech Factory.", "error", act);
					return;
				}

				// The online check comes before CheckError, so while offline the field markers are
				// not refreshed.
				if (mfc.isOnline())
					if (CheckError())
						new SendProfile().execute("MFDroid");
					else
						MFCommon
								.ShowDialog(
										"Profile Edit Failed. Please check the form for errors and try again when corrected.",
										"error", act);
				else
					MFCommon.ShowDialog("No Internet Connection", "error",
							act);
			}
		});

		// Load the current profile from the server
		new GetMFLogin().execute("");
	}

	private void setupActionBar() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mfprofile, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Quit finishes the activity. Reload fetches the profile again and refills the form,
		// overwriting unsaved edits. Erase asks for confirmation first. Every handled case except
		// Up still falls through to the superclass call.
		switch (item.getItemId()) {

		case R.id.action_quit:
			finish();
			break;

		case R.id.action_geolocator_settings:
			startActivity(new Intent(this,
					MFGeolocator_settings.class));
			break;

		case R.id.action_reloadprofile:
			new GetMFLogin().execute("");
			break;

		case R.id.action_eraseprofile:
			EraseUserProfile();
			break;

		case android.R.id.home:
			// The Up button: navigate one level up in the application structure.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes MFCommon's static ctx with this activity each time it resumes. The
		// one-argument NotifyUser calls in SendProfile pass no activity of their own.
		MFCommon.ctx = this;
	}

	/**
	 * Runs every field rule without stopping at the first failure, so all invalid fields get their
	 * markers at once. Returns true only if every rule passes. Like the focus listener, it may
	 * fill an empty display name from the real name before checking it.
	 */
	public boolean CheckError() {
		boolean ok = false;

		ok = true;

		if (mfprofile_password.getText().length() >= 8
				&& MFCommon.isAlphaNumeric(mfprofile_password.getText()
						.toString()))
			setErrorMarker(R.id.mfprofile_password, R.id.mfprofile_password_x,
					"");
		else {
			setErrorMarker(R.id.mfprofile_password, R.id.mfprofile_password_x,
					"Min 8 characters, letters and numbers only");
			ok = false;
		}

		if (!mfprofile_password.getText().toString()
				.equals(mfprofile_password2.getText().toString())) {
			setErrorMarker(R.id.mfprofile_password2,
					R.id.mfprofile_password2_x, "Passwords do not match");
			ok = false;
		} else
			setErrorMarker(R.id.mfprofile_password2,
					R.id.mfprofile_password2_x, "");

		if (mfprofile_realname.getText().length() >= 5
				&& MFCommon.isAlphaNumeric(mfprofile_realname.getText()
						.toString()))
			setErrorMarker(R.id.mfprofile_realname, R.id.mfprofile_realname_x,
					"");
		else {
			setErrorMarker(R.id.mfprofile_realname, R.id.mfprofile_realname_x,
					"Min 5 characters, letters and numbers only");
			ok = false;
		}

		if (mfprofile_displayname.getText().length() < 1
				&& mfprofile_realname.getText().length() > 4)
			mfprofile_displayname.setText(mfprofile_realname.getText());

		if (mfprofile_displayname.getText().length() < 5) {
			setErrorMarker(R.id.mfprofile_displayname,
					R.id.mfprofile_displayname_x,
					"Displayed name too short (5 character at least)");
			ok = false;
		} else
			setErrorMarker(R.id.mfprofile_displayname,
					R.id.mfprofile_displayname_x, "");

		if (mfprofile_email.getText().length() >= 5
				&& mfprofile_email.getText().toString().contains("@")
				&& mfprofile_email.getText().toString().contains("."))
			setErrorMarker(R.id.mfprofile_email, R.id.mfprofile_email_x, "");
		else {
			setErrorMarker(R.id.mfprofile_email, R.id.mfprofile_email_x,
					"Email address invalid");
			ok = false;
		}

		// Position 0 counts as no question chosen, so an answer is required only for positions
		// above 0.
		if (mfprofile_secretq.getSelectedItemPosition() > 0
				&& mfprofile_secreta.getText().length() < 1) {
			setErrorMarker(R.id.mfprofile_secreta, R.id.mfprofile_secreta_x,
					"Please give an answer to the question");
			ok = false;
		} else
			setErrorMarker(R.id.mfprofile_secreta, R.id.mfprofile_secreta_x, "");

		return ok;
	}

	// Text manipulation

	public void setErrorMarker(int TextView_ID, int TextErr_ID,
			String errormessage) {

		// A non-empty message puts the error drawable on the field's left and shows the message
		// view. An empty message removes both, so callers pass "" to clear a field.
		if (errormessage.length() > 0) {
			((TextView) findViewById(TextView_ID)).setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.error_marker, 0, 0, 0);
			((TextView) findViewById(TextErr_ID)).setText(errormessage);
			((TextView) findViewById(TextErr_ID)).setVisibility(View.VISIBLE);

		} else {
			((TextView) findViewById(TextView_ID)).setCompoundDrawablesWithIntrinsicBounds(0,	0, 0, 0);
			((TextView) findViewById(TextErr_ID)).setText("");
			((TextView) findViewById(TextErr_ID)).setVisibility(View.GONE);

		}

	}

	/**
	 * Like setErrorMarker, but it touches only the message view. It suits widgets such as the
	 * spinner, which get no drawable.
	 */
	public void setSimpleErrorMarker(int TextErr_ID, String errormessage) {

		if (errormessage.length() > 0) {
			((TextView) findViewById(TextErr_ID)).setText(errormessage);
			((TextView) findViewById(TextErr_ID)).setVisibility(View.VISIBLE);

		} else {
			((TextView) findViewById(TextErr_ID)).setText("");
			((TextView) findViewById(TextErr_ID)).setVisibility(View.GONE);

		}

	}

	/**
	 * Shows the raw registerfaq text as HTML in a dialog, with its links made clickable. The
	 * negative button opens an email chooser prefilled with a support request.
	 */
	public void OpenProfileFAQ() {
		LayoutInflater li = LayoutInflater.from(this);
		View whatsnewView = li.inflate(R.layout.whatsnew, null);

		TextView whatsnew_text = (TextView) whatsnewView
				.findViewById(R.id.whatsnew_text);
		whatsnew_text
				.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.registerfaq)));
		Linkify.addLinks(whatsnew_text, Linkify.ALL);

		AlertDialog.Builder adb = mfc.getDialogBuilder();
		adb.setView(whatsnewView);
		adb.setTitle("Registration FAQ");

		((ImageView) whatsnewView.findViewById(R.id.donatebutton))
				.setVisibility(View.GONE);

		adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		adb.setNegativeButton("Contact Support", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("message/rfc822");
				send.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "support@app.example" });
				send.putExtra(Intent.EXTRA_SUBJECT, "Registration Problems");
				send.putExtra(
						Intent.EXTRA_TEXT,
						"Dear MF Team,\n"
								+ "I cannot profile to the Mech Factory mobile app. \n"
								+ "WRITE YOUR PROBLEMS HERE:");
				// startActivity throws ActivityNotFoundException when no app handles
				// message/rfc822. It is caught and reported, so the dialog still closes.
				try {
					startActivity(Intent.createChooser(send, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
					MFCommon.NotifyUser("There are no email clients installed.",
							act);
				}

				dialog.dismiss();
			}
		});

		adb.show();

		return;
	}

	/**
	 * Fetches the stored account's profile. The login name and an MD5 of the stored password are
	 * joined with _,_ separators, encrypted with MCrypt, hex-encoded and posted as mylogin.
	 */
	private class GetMFLogin extends AsyncTask2 {
		@Override
		protected String doInBackground(String... params) {
			MCrypt mcrypt = new MCrypt();
			String toEncrypt = "MFPROFILE_,_"
					+ mfc.get_PreferenceString("pref_mfloginname") +

					"_,_"
					+ mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"));
			String encrypted = "";
			// If encryption throws, the empty string is posted, and the server's reply decides
			// what the user sees.
			try {
				encrypted = MCrypt.bytesToHex(mcrypt.encrypt(toEncrypt));
			} catch (Exception e) {
			}

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("mylogin", encrypted));
			return MFCommon.postData(MFCommon.PROFILE_PROVIDER_WS,nameValuePairs);
		}

		@Override
		protected void onPreExecute() {
			profileprogressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(String result) {
			// A reply that arrives after the activity has started finishing is dropped before any
			// view is touched.
			if (isFinishing())
				return;
			profileprogressbar.setVisibility(View.GONE);

			// Only OK and err:usernotfound are handled. Any other reply just hides the progress
			// bar and leaves the form as it was.
			if (result.contains("OK")) {
				ShowProfile(result);
			} else if (result.contains("err:usernotfound")) {
				MFCommon.ShowDialog("User Parameters Invalid", "error", act);
			}

			return;
		}

	}

	/**
	 * Drops the first two characters of the reply, then splits the rest on XNX into at least nine
	 * fields: 0 real name, 1 display name, 2 location, 3 secret question, 4 answer, 5 email, 6
	 * avatar number, 7 consent flag, 8 email-confirmed flag.
	 */
	public void ShowProfile(String result) {

		String[] params = result.substring(2).split("XNX");

		mfprofile_username.setText(mfc.get_PreferenceString("pref_mfloginname"));
		// Both password fields are refilled from the stored preference, so the save check that
		// they match passes without retyping.
		mfprofile_password
				.setText(mfc.get_PreferenceString("pref_mfpassword"));
		mfprofile_password2
				.setText(mfc.get_PreferenceString("pref_mfpassword"));

		mfprofile_realname.setText(params[0]);
		mfprofile_displayname.setText(params[1]);
		// The email text is set before email is updated, so the TextWatcher first sees a mismatch.
		// The confirmation rows are set explicitly further down, which overrides that.
		mfprofile_email.setText(params[5]);
		email = params[5];

		mfprofile_location.setText(params[2]);
		mfprofile_secreta.setText(params[4]);

		// parseInt throws NumberFormatException on a non-numeric field, and nothing in this method
		// catches it.
		mfprofile_avatar = Integer.parseInt(params[6]);

		int gdpr = Integer.parseInt(params[7]);
		int emailconf = Integer.parseInt(params[8]);

		mfprofile_gdpr.setChecked(gdpr==1);

		// With consent on record, the box is disabled and its label is replaced with the
		// accepted-policy text.
		if(gdpr==1) {
			mfprofile_gdpr.setEnabled(false);
			mfprofile_gdpr.setClickable(false);
			((TextView) findViewById(R.id.mfprofile_acceptgdpr_text)).setText(getResources().getString(R.string.privacypolicyaccepted));
		}

		if (emailconf == 1) {
			email_confirmed_icon.setImageResource(R.drawable.btn_ok);
			email_confirmation_row.setVisibility(View.GONE);
			email_confirmation_row_digits.setVisibility(View.GONE);
			email_confirmed = true;
		} else {
			email_confirmed_icon.setImageResource(R.drawable.icon_question);
			email_confirmation_row.setVisibility(View.VISIBLE);
			email_confirmation_row_digits.setVisibility(View.VISIBLE);
			email_confirmed = false;
		}

		email_confirmation_row2.setVisibility(View.GONE);

		ArrayAdapter<CharSequence> adapter3 = (ArrayAdapter<CharSequence>) mfprofile_secretq
				.getAdapter();
		// getPosition returns -1 when the saved question is not a standard entry. The spinner then
		// falls back to entry 0, and the message tells the user why.
		int sposition = adapter3.getPosition(params[3]);
		if (sposition < 0) {
			setSimpleErrorMarker(
					R.id.mfprofile_secretq_x,
					"Custom secret questions can only be edited on the web page. Please select a standard question instead.");
			sposition = 0;
		}

		mfprofile_secretq.setSelection(sposition);

		// Loads the large preview, then builds the full scrolling grid rather than the paged one.
		SetAvatar();
		LoadAvatarPictures2(1);

	}

	/**
	 * Confirms before erasing. Only OK starts InvalidateProfile; Cancel just closes the dialog.
	 */
	public void EraseUserProfile() {
		AlertDialog.Builder adb = mfc.getDialogBuilder_Material();
		adb.setTitle("Erase Profile");
		adb.setMessage("All personal information associated with your profile will be lost! This App will close after the erase.\n\nAre you sure?");
		adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new InvalidateProfile().execute("");
			}
		});
		adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		adb.show();
	}

	/**
	 * Same request shape and endpoint as GetMFLogin, but with a DELPROFILE_ prefix.
	 */
	private class InvalidateProfile extends AsyncTask2 {
		@Override
		protected String doInBackground(String... params) {
			MCrypt mcrypt = new MCrypt();
			String toEncrypt = "DELPROFILE_,_"
					+ mfc.get_PreferenceString("pref_mfloginname") +

					"_,_"
					+ mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"));
			String encrypted = "";
			try {
				encrypted = MCrypt.bytesToHex(mcrypt.encrypt(toEncrypt));
			} catch (Exception e) {
			}

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("mylogin", encrypted));
			return MFCommon.postData(MFCommon.PROFILE_PROVIDER_WS,nameValuePairs);
		}

		@Override
		protected void onPreExecute() {
			profileprogressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(String result) {
			if (isFinishing())
				return;
			profileprogressbar.setVisibility(View.GONE);

			// On success, the stored login name, password and ttl are cleared. The launcher is
			// then started with CLEAR_TOP and an EXIT extra, and this activity finishes.
			if (result.contains("OK")) {
				MFCommon.NotifyUser("Profile Deactivated", act);

				mfc.set_Preference("pref_mflogin", true);
				mfc.set_PreferenceString("pref_ttl", "0");
				mfc.set_Preference("pref_ref", false);
				mfc.set_PreferenceString("pref_mfloginname", "");
				mfc.set_PreferenceString("pref_mfpassword", "");

				Intent activityIntent = new Intent(getApplicationContext(),
						MFLauncher.class);
				activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activityIntent.putExtra("EXIT", true);
				startActivity(activityIntent);

				MFProfile.this.finish();

			} else if (result.contains("err:usernotfound")) {
				MFCommon.ShowDialog("User Parameters Invalid", "error", act);
			}

			return;
		}

	}

	View.OnTouchListener gestureListener;

	int SWIPE_MIN_DISTANCE;
	int SWIPE_THRESHOLD_VELOCITY;
	int SWIPE_MAX_OFF_PATH;
	ViewConfiguration vc;

	/**
	 * Moves forward one page of avatarpiccols times 3 pictures. With 5 columns the page size is
	 * 15, and the step is taken while avatarsfrom is below 796+1-15 = 782. So 765 moves to 780,
	 * and 780 moves to 795.
	 */
	public void SwipeLeft() {
		if (avatarsfrom < (AVATAR_COUNT + 1 - (avatarpiccols * 3)))
			avatarsfrom = avatarsfrom + (avatarpiccols * 3);
		LoadAvatarPictures(0);
	}

	/**
	 * Moves back one page while avatarsfrom is above 12. With 5 columns, 30 becomes 15 and 15
	 * becomes 0, while 0 stays put. The grid is redrawn either way.
	 */
	public void SwipeRight() {
		if (avatarsfrom > 12)
			avatarsfrom = avatarsfrom - (avatarpiccols * 3);
		LoadAvatarPictures(0);
	}

	/**
	 * Turns a mostly horizontal fling into a page change. The vertical drift must stay within
	 * SWIPE_MAX_OFF_PATH, and the horizontal travel and speed must exceed SWIPE_MIN_DISTANCE and
	 * SWIPE_THRESHOLD_VELOCITY. A right-to-left fling calls SwipeLeft; the reverse calls
	 * SwipeRight.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Any exception, such as a null start event, is swallowed, and the fling is reported
			// as unhandled.
			try {
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					SwipeLeft();

				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					SwipeRight();
				}
			} catch (Exception e) {
			}
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown claims the gesture, so the detector goes on to report the
			// fling.
			return true;
		}
	}

	/**
	 * Builds the paged grid. It clears the container and adds avatarpiccols columns of three
	 * pictures, numbered down each column from avatarsfrom, and downloads each picture in its own
	 * task. With autocenter set to 1, the page is first snapped so it contains the selected
	 * avatar.
	 */
	public void LoadAvatarPictures(int autocenter) {

		mfprofile_avatarpictures.removeAllViews();

		// Gives about one column per 100 pixels of measured width. Before layout the width is 0,
		// so the count falls back to 3.
		avatarpiccols = mfprofile_avatarpictures.getMeasuredWidth() / 100;
		if (avatarpiccols < 1)
			avatarpiccols = 3;

		// Snaps to the start of the page that holds the selection. Example: a width of 540 gives 5
		// columns and a page size of 15. Avatar 37 gives 37/15 = 2 by integer division, so
		// avatarsfrom = 30 and the page shows 30 to 44.
		if (autocenter == 1)
			avatarsfrom = (int) ((avatarpiccols * 3)
					* Math.floor(mfprofile_avatar / (avatarpiccols * 3)));

		int picnum = avatarsfrom;

		// Column i holds numbers avatarsfrom+3i, +3i+1 and +3i+2. Each number is also the view's
		// tag, which ChangeAvatar reads back.
		for (int i = 0; i < avatarpiccols; i++) {

			LinearLayout layout = (LinearLayout) View.inflate(
					this, R.layout.profile_avatarpicture,
					null);

			((ImageView) layout.findViewById(R.id.avataricon_1)).setTag(picnum
					+ (i * 3));
			((ImageView) layout.findViewById(R.id.avataricon_2)).setTag(picnum
					+ (i * 3) + 1);
			((ImageView) layout.findViewById(R.id.avataricon_3)).setTag(picnum
					+ (i * 3) + 2);

			((ImageView) layout.findViewById(R.id.avataricon_1)).getLayoutParams().width = 200;
			((ImageView) layout.findViewById(R.id.avataricon_1)).getLayoutParams().height = 200;
			((ImageView) layout.findViewById(R.id.avataricon_2)).getLayoutParams().width = 200;
			((ImageView) layout.findViewById(R.id.avataricon_2)).getLayoutParams().height = 200;
			((ImageView) layout.findViewById(R.id.avataricon_3)).getLayoutParams().width = 200;
			((ImageView) layout.findViewById(R.id.avataricon_3)).getLayoutParams().height = 200;

			DownloadImageTask dit = new DownloadImageTask(
					((ImageView) layout.findViewById(R.id.avataricon_1)),
					picnum + (i * 3));
			dit.execute(MFCommon.AVATARPATH + Integer.toString(picnum + (i * 3))
					+ ".jpg");

			if (i * 3 + 1 <= AVATAR_COUNT) {
				DownloadImageTask dit2 = new DownloadImageTask(
						((ImageView) layout.findViewById(R.id.avataricon_2)),
						picnum + (i * 3) + 1);
				dit2.execute(MFCommon.AVATARPATH
						+ Integer.toString(picnum + (i * 3) + 1) + ".jpg");

			}

			if (i * 3 + 2 <= AVATAR_COUNT) {
				DownloadImageTask dit3 = new DownloadImageTask(
						((ImageView) layout.findViewById(R.id.avataricon_3)),
						picnum + (i * 3) + 2);
				dit3.execute(MFCommon.AVATARPATH
						+ Integer.toString(picnum + (i * 3) + 2) + ".jpg");

			}

			// The selected avatar's tile gets the red background, which ChangeAvatar later resets
			// to dark grey when another tile is picked.
			if (picnum + (i * 3) == mfprofile_avatar)
				layout.findViewById(R.id.avataricon_1).setBackgroundColor(
						0xFFCC0000);
			if (picnum + (i * 3) + 1 == mfprofile_avatar)
				layout.findViewById(R.id.avataricon_2).setBackgroundColor(
						0xFFCC0000);
			if (picnum + (i * 3) + 2 == mfprofile_avatar)
				layout.findViewById(R.id.avataricon_3).setBackgroundColor(
						0xFFCC0000);

			((ImageView) layout.findViewById(R.id.avataricon_1))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ChangeAvatar(v);
						}
					});

			((ImageView) layout.findViewById(R.id.avataricon_2))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ChangeAvatar(v);
						}
					});

			((ImageView) layout.findViewById(R.id.avataricon_3))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ChangeAvatar(v);
						}
					});

			mfprofile_avatarpictures.addView(layout);

		}

		// ttl and the user id come from preferences. If either fails to parse, the catch sets ttl
		// to 60 and fbid stays -1. Example: pref_ttl 250 with pref_userid 4321 gives ttl 250 and
		// fbid 4321.
		int ttl = 60, fbid = -1;
		try {
			ttl = Integer.parseInt(mfc.get_PreferenceString("pref_ttl"));
			fbid = Integer.parseInt(mfc.get_PreferenceString("pref_userid"));
		} catch (Exception e) {
			ttl = 60;
		}

		// Shows the ttl value in a short notice each time the paged grid is built.
		MFCommon.NotifyUser_Short("TTL:" + Integer.toString(ttl));

		int myfbid = fbid;
		// Ids below 100000 are shifted up by 200000 to form the personal picture number, so 4321
		// becomes 204321; larger ids are used as they are. That picture is offered only when ttl
		// is at least 215 and the stored id is positive.
		if (fbid < 100000)
			myfbid = fbid + 200000;

		// The task expects the picture id and the user id
		if (ttl >= 215 && fbid > 0)
			new CustomAvatarPictureTask().execute(Integer.toString(myfbid),
					Integer.toString(fbid));

	}

	/**
	 * Moves the selection to the tapped tile. The tile tagged with the old number loses its
	 * highlight, the tapped tile's tag becomes the new mfprofile_avatar, and the large preview
	 * reloads.
	 */
	public void ChangeAvatar(View v) {
		View vOld = mfprofile_avatarpictures.findViewWithTag(mfprofile_avatar);
		if (vOld != null)
			vOld.setBackgroundColor(0xFF404040);
		// Catalogue tiles carry Integer tags, while the personal tile in LoadAvatarPictures2
		// carries a String tag. Calling toString and then parseInt reads both kinds.
		mfprofile_avatar = Integer.parseInt(v.getTag().toString());
		v.setBackgroundColor(0xFFCC0000);

		SetAvatar();
	}

	/**
	 * Reloads the large preview from the avatar URL for the current selection.
	 */
	public void SetAvatar() {
		DownloadImageTask dit = new DownloadImageTask(
				((ImageView) findViewById(R.id.mfprofile_avatarpic)),
				mfprofile_avatar);
		dit.execute(MFCommon.AVATARPATH + Integer.toString(mfprofile_avatar)
				+ ".jpg");

	}

	/**
	 * Builds the full grid shown after loading the profile. A personal picture comes first when
	 * the ttl and id allow it, then every catalogue number in rows of three from 0 to
	 * AVATAR_COUNT. All rows go into the container at once.
	 */
	public void LoadAvatarPictures2(int autocenter) {

		mfprofile_avatarpictures.removeAllViews();

		if (avatarpiccols < 1)
			avatarpiccols = 3;

		int ttl = 60, fbid = -1;
		try {
			ttl = Integer.parseInt(mfc.get_PreferenceString("pref_ttl"));
			fbid = Integer.parseInt(mfc.get_PreferenceString("pref_userid"));
		} catch (Exception e) {
			ttl = 60;
		}

		int myfbid = fbid;
		if (fbid < 100000)
			myfbid = fbid + 200000;

		int picnum = 0;

		if (ttl >= 215 && fbid > 0) {

			// Personal picture row. Only the middle slot is used; it is tagged with myfbid and can
			// be selected. The side slots are INVISIBLE, so they keep their space.
			LinearLayout layout = (LinearLayout) View.inflate(this,
					R.layout.profile_avatarpicture, null);

			((ImageView) layout.findViewById(R.id.avataricon_1)).setTag(0);
			((ImageView) layout.findViewById(R.id.avataricon_2))
					.setTag(Integer.toString(myfbid));
			((ImageView) layout.findViewById(R.id.avataricon_3)).setTag(0);

			((ImageView) layout.findViewById(R.id.avataricon_1))
					.getLayoutParams().width = 100;
			((ImageView) layout.findViewById(R.id.avataricon_1))
					.getLayoutParams().height = 100;
			((ImageView) layout.findViewById(R.id.avataricon_2))
					.getLayoutParams().width = 100;
			((ImageView) layout.findViewById(R.id.avataricon_2))
					.getLayoutParams().height = 100;
			((ImageView) layout.findViewById(R.id.avataricon_3))
					.getLayoutParams().width = 100;
			((ImageView) layout.findViewById(R.id.avataricon_3))
					.getLayoutParams().height = 100;

			((ImageView) layout.findViewById(R.id.avataricon_1))
					.setVisibility(View.INVISIBLE);
			((ImageView) layout.findViewById(R.id.avataricon_3))
					.setVisibility(View.INVISIBLE);

			layout.setPadding(5, 0, 15, 0);

			DownloadImageTask dit = new DownloadImageTask(
					((ImageView) layout.findViewById(R.id.avataricon_2)),
					myfbid);
			dit.execute(MFCommon.AVATARPATH + Integer.toString(myfbid) + ".jpg");

			if (myfbid == mfprofile_avatar)
				layout.findViewById(R.id.avataricon_2).setBackgroundColor(
						0xFFCC0000);

			((ImageView) layout.findViewById(R.id.avataricon_2))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ChangeAvatar(v);
						}
					});

			mfprofile_avatarpictures.addView(layout);

		}

		// i runs 0, 3, ..., 795, giving 266 rows. In the last row 796 is shown, but 797 is past
		// AVATAR_COUNT, so that slot is hidden and gets no click handler.
		for (int i = picnum; i <= AVATAR_COUNT; i = i + 3) {

			LinearLayout layout = (LinearLayout) View.inflate(
					this, R.layout.profile_avatarpicture,
					null);

			((ImageView) layout.findViewById(R.id.avataricon_1)).setTag(i);
			((ImageView) layout.findViewById(R.id.avataricon_2)).setTag(i + 1);
			((ImageView) layout.findViewById(R.id.avataricon_3)).setTag(i + 2);

			((ImageView) layout.findViewById(R.id.avataricon_1))
					.getLayoutParams().width = 100;
			((ImageView) layout.findViewById(R.id.avataricon_1))
					.getLayoutParams().height = 100;
			((ImageView) layout.findViewById(R.id.avataricon_2))
					.getLayoutParams().width = 100;
			((ImageView) layout.findViewById(R.id.avataricon_2))
					.getLayoutParams().height = 100;
			((ImageView) layout.findViewById(R.id.avataricon_3))
					.getLayoutParams().width = 100;
			((ImageView) layout.findViewById(R.id.avataricon_3))
					.getLayoutParams().height = 100;

			// Each picture starts its own download task, so the catalogue alone starts 797 tasks.
			DownloadImageTask dit = new DownloadImageTask(
					((ImageView) layout.findViewById(R.id.avataricon_1)),
					i);
			dit.execute(MFCommon.AVATARPATH + Integer.toString(i) + ".jpg");

			if (i + 1 <= AVATAR_COUNT) {
				DownloadImageTask dit2 = new DownloadImageTask(
						((ImageView) layout.findViewById(R.id.avataricon_2)),
						i + 1);
				dit2.execute(MFCommon.AVATARPATH + Integer.toString(i + 1)
						+ ".jpg");
			} else
				layout.findViewById(R.id.avataricon_2).setVisibility(
						View.INVISIBLE);

			if (i + 2 <= AVATAR_COUNT) {
				DownloadImageTask dit3 = new DownloadImageTask(
						((ImageView) layout.findViewById(R.id.avataricon_3)),
						i + 2);
				dit3.execute(MFCommon.AVATARPATH + Integer.toString(i + 2)
						+ ".jpg");
			} else
				layout.findViewById(R.id.avataricon_3).setVisibility(
						View.INVISIBLE);

			if (i == mfprofile_avatar)
				layout.findViewById(R.id.avataricon_1).setBackgroundColor(
						0xFFCC0000);
			if (i + 1 == mfprofile_avatar)
				layout.findViewById(R.id.avataricon_2).setBackgroundColor(
						0xFFCC0000);
			if (i + 2 == mfprofile_avatar)
				layout.findViewById(R.id.avataricon_3).setBackgroundColor(
						0xFFCC0000);

			((ImageView) layout.findViewById(R.id.avataricon_1))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ChangeAvatar(v);
						}
					});

			if (i + 1 <= AVATAR_COUNT) {
				((ImageView) layout.findViewById(R.id.avataricon_2))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ChangeAvatar(v);
							}
						});
			}

			if (i + 2 <= AVATAR_COUNT) {
				((ImageView) layout.findViewById(R.id.avataricon_3))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ChangeAvatar(v);
							}
						});
			}

			mfprofile_avatarpictures.addView(layout);

		}
	}

	/**
	 * Same dialog as OpenProfileFAQ, except that its support mail text speaks of registering. The
	 * FAQ link in onCreate opens this version.
	 */
	public void OpenRegisterFAQ() {
		LayoutInflater li = LayoutInflater.from(this);
		View whatsnewView = li.inflate(R.layout.whatsnew, null);

		TextView whatsnew_text = (TextView) whatsnewView
				.findViewById(R.id.whatsnew_text);
		whatsnew_text
				.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.registerfaq)));
		Linkify.addLinks(whatsnew_text, Linkify.ALL);

		AlertDialog.Builder adb = mfc.getDialogBuilder();
		adb.setView(whatsnewView);
		adb.setTitle("Registration FAQ");

		((ImageView) whatsnewView.findViewById(R.id.donatebutton))
				.setVisibility(View.GONE);

		adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		adb.setNegativeButton("Contact Support", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("message/rfc822");
				send.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "support@app.example" });
				send.putExtra(Intent.EXTRA_SUBJECT, "Registration Problems");
				send.putExtra(Intent.EXTRA_TEXT,
						"Dear MF Team,"
								+ "\n"
								+ "I cannot register to the Mech Factory mobile app."
								+ " \n"
								+ "WRITE YOUR PROBLEMS HERE:");
				try {
					startActivity(Intent.createChooser(send, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
					MFCommon.NotifyUser("There are no email clients installed.",
							act);
				}

				dialog.dismiss();
			}
		});

		adb.show();

		return;
	}

	/**
	 * Loads one image URL in the background into the given view, showing a stock placeholder
	 * meanwhile. On success the view's tag becomes the number passed in; on failure it becomes 0.
	 */
	private class DownloadImageTask extends AsyncTask2_bitmap {
		ImageView bmImage;
		int tag;

		public DownloadImageTask(ImageView bmImage, int tag) {
			this.bmImage = bmImage;
			this.tag = tag;
		}

		protected Bitmap doInBackground(String... urls) {

			String urldisplay = urls[0];

			Bitmap mIcon11 = null;
			// try-with-resources closes the stream after decoding. Any network or decode exception
			// leaves the result null.
			try (InputStream in = FirebasePerfUrlConnection
						.openStream(new URL(urldisplay))) {
				mIcon11 = BitmapFactory.decodeStream(in);
			} catch (Exception e) {

			}
			return mIcon11;
		}

		@Override
		protected void onPreExecute() {
			bmImage.setImageResource(android.R.drawable.ic_menu_slideshow);
		}

		protected void onPostExecute(Bitmap result) {
			if (isFinishing())
				return;

			if (result != null) {
				bmImage.setImageBitmap(result);
				bmImage.setTag(tag);
			} else {
				bmImage.setTag(0);
			}
		}
	}

	/**
	 * Opens the privacy policy in MFContent, passing constraint and request id strings as extras.
	 * When offline it shows a notice instead.
	 */
	public void OpenPrivacy() {

		if (mfc.isOnline()) {

			Intent intent = new Intent(this, MFContent.class);
			intent.putExtra("hu.cylevik.mfportable.constraint", "0");
			intent.putExtra("hu.cylevik.mfportable.requestid", "483");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		} else
			MFCommon.NotifyUser("No Internet Connection", act);

		return;
	}

	/**
	 * Sends one of three requests to PROFILE_WS, chosen by the first execute argument. MFDroid
	 * saves the whole form, while MFResend and MFDigits send the username and a code.
	 * doInBackground sets mode, and onPostExecute reads it again to pick the success action.
	 */
	private class SendProfile extends AsyncTask2 {
		String mode = "MFDroid";

		@Override
		protected String doInBackground(String... params) {

			String result = "";
			mode = params[0];

			// MFResend passes no code, so 000000 is sent in its place.
			String digits = "000000";

			if (params.length > 1)
				digits = params[1];

			// If the endpoint is unreachable, the result is err:mfdown. Otherwise err:unknown
			// stands until postData replies, so an exception while building or sending leaves
			// err:unknown.
			if (MFCommon.URLexists(MFCommon.PROFILE_WS)) {

				result = "err:unknown";

				String toEncrypt = "", encrypted = "";

				try {
					MCrypt mcrypt = new MCrypt();

					switch (mode) {
					case "MFDroid":

						// Fields are joined with XBX in a fixed order: mode, username, password,
						// real name, display name, location, question text, answer, lower-cased
						// email, avatar number and a trailing 1. The question goes as its text,
						// not its position.
						toEncrypt = mode
								+ "XBX"
								+ mfprofile_username.getText().toString()
								+ "XBX"
								+

								mfc.NormalizeInput(mfprofile_password.getText()
										.toString())
								+ "XBX"
								+

								mfc.NormalizeInput(mfprofile_realname.getText()
										.toString())
								+ "XBX"
								+

								mfc.NormalizeInput(mfprofile_displayname
										.getText().toString())
								+ "XBX"
								+

								mfc.NormalizeInput(mfprofile_location
										.getText().toString())
								+ "XBX"
								+

								mfc.NormalizeInput(mfprofile_secretq
										.getItemAtPosition(
												mfprofile_secretq
														.getSelectedItemPosition())
										.toString())
								+ "XBX"
								+

								mfc.NormalizeInput(mfprofile_secreta.getText()
										.toString())
								+ "XBX"

								+

								mfc.NormalizeInput(mfprofile_email.getText()
										.toString().toLowerCase())
								+ "XBX" + mfprofile_avatar + "XBX" + "1";
						break;

					case "MFResend":
					case "MFDigits":
						toEncrypt = mode + "XBX"
								+ mfprofile_username.getText().toString()
								+ "XBX" + digits;
						break;
					default:
						toEncrypt = mode;
						break;
					}

					encrypted = MCrypt.bytesToHex(mcrypt.encrypt(toEncrypt));

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							4);
					// The single encrypted hex string is posted as myreg.
					nameValuePairs.add(new BasicNameValuePair("myreg", encrypted));
					result = MFCommon.postData(MFCommon.PROFILE_WS,
							nameValuePairs);
				} catch (Exception e) {
				}
			} else
				result = "err:mfdown";

			return result;
		}

		@Override
		protected void onPreExecute() {
			profileprogressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(String result) {
			if (isFinishing())
				return;
			profileprogressbar.setVisibility(View.GONE);

			// errmsg records whether any known reply was handled. It stays false when the reply
			// matches none of the checks below, and that case gets the generic connection dialog.
			boolean errmsg = false;

			// The checks are independent ifs, so a reply holding several codes shows several
			// dialogs.
			if (result.contains("err:alreadyexists")) {
				errmsg = true;
				setErrorMarker(R.id.mfprofile_username,
						R.id.mfprofile_username_x, "Username already exists");
				MFCommon.ShowDialog("Username Already Exists", "warning", act);
			}

			if (result.contains("err:emailexists")) {
				errmsg = true;
				setErrorMarker(R.id.mfprofile_email, R.id.mfprofile_email_x,
						"This email already exists");
				MFCommon.ShowDialog("Email Already Exists", "warning", act);
			}

			if (result.contains("err:noinsert")) {
				MFCommon.ShowDialog("Registration Failed", "error", act);
				errmsg = true;
			}

			if (result.contains("err:noupdate")) {
				MFCommon.ShowDialog("Profile Update Failed", "error", act);
				errmsg = true;
			}

			if (result.contains("err:mfdown")) {
				MFCommon.ShowDialog(
						"Server maintenance, please try again later", "warning",
						act);
				errmsg = true;
			}

			if (result.contains("err:notexists")) {
				MFCommon.ShowDialog("Username not exists", "error", act);
				errmsg = true;
			}

			if (result.contains("err:digitsize")) {
				MFCommon.ShowDialog(
						"Confirmation code should be 6 characters long",
						"error", act);
				errmsg = true;
			}

			if (result.contains("err:digiterror")) {
				MFCommon.ShowDialog("Confirmation code doesn't match",
						"error", act);
				errmsg = true;
			}

			// The success action depends on mode. A save stores the new login, password and
			// consent flag, then closes the screen. A resend only notifies. A correct code
			// notifies and reloads the profile so the confirmed state shows.
			if (result.contains("OK")) {
				errmsg = true;

				switch (mode) {
				case "MFDroid":

					MFCommon.NotifyUser("Profile saved", act);

					mfc.set_PreferenceString("pref_mfloginname",
							mfprofile_username.getText().toString());
					mfc.set_PreferenceString("pref_mfpassword",
							mfprofile_password.getText().toString());
					mfc.set_PreferenceString("pref_gdpr","1");

					finish();
					break;

				case "MFResend":
					MFCommon.NotifyUser("Confirmation email sent. It might take 15 mins or more and please check your spam folder too.");
					break;

				case "MFDigits":
					MFCommon.NotifyUser("Confirmation successful");
					new GetMFLogin().execute("");
					break;
				}

			}

			// An empty reply or err:unknown shows the generic dialog even when a check above has
			// already matched.
			if (result.contains("err:unknown") || result.equals("")
					|| errmsg == false) {
				MFCommon.ShowDialog(
						"Connection Error. Please try again later, or edit your profile online (see about)",
						"error", act);
			}

			return;
		}

	}

	/**
	 * Checks in the background that the personal picture URL exists, and if it does, appends a
	 * tile for it to the end of the grid. params[0] is the picture number and params[1] is the
	 * user id.
	 */
	public class CustomAvatarPictureTask extends AsyncTask2 {
		int ownprofilepic;
		int userid;

		protected String doInBackground(String... params) {

			ownprofilepic = Integer.parseInt(params[0]);
			userid = Integer.parseInt(params[1]);

			String result = "Err";

			if (MFCommon.URLexists(MFCommon.AVATARPATH
					+ Integer.toString(ownprofilepic) + ".jpg"))
				result = "OK";

			return result;

		}

		@Override
		protected void onPreExecute() {
		}

		protected void onPostExecute(String result) {

			if (result.equals("OK")) {

				// The side slots get height 0, so only the middle picture takes room. The middle
				// tile is tagged with the picture number, and the download task, given the user
				// id, replaces that tag with it when the image loads.
				LinearLayout layout = (LinearLayout) View
						.inflate(getApplicationContext(),
								R.layout.profile_avatarpicture, null);

				((ImageView) layout.findViewById(R.id.avataricon_1)).setTag(0);
				((ImageView) layout.findViewById(R.id.avataricon_2))
						.setTag(ownprofilepic);
				((ImageView) layout.findViewById(R.id.avataricon_3)).setTag(0);

				((ImageView) layout.findViewById(R.id.avataricon_1))
						.getLayoutParams().width = 200;
				((ImageView) layout.findViewById(R.id.avataricon_1))
						.getLayoutParams().height = 0;
				((ImageView) layout.findViewById(R.id.avataricon_2))
						.getLayoutParams().width = 200;
				((ImageView) layout.findViewById(R.id.avataricon_2))
						.getLayoutParams().height = 200;
				((ImageView) layout.findViewById(R.id.avataricon_3))
						.getLayoutParams().width = 200;
				((ImageView) layout.findViewById(R.id.avataricon_3))
						.getLayoutParams().height = 0;

				layout.setPadding(15, 0, 15, 0);

				DownloadImageTask dit = new DownloadImageTask(
						((ImageView) layout.findViewById(R.id.avataricon_2)),
						userid);
				dit.execute(MFCommon.AVATARPATH
						+ Integer.toString(ownprofilepic) + ".jpg");

				if (userid == mfprofile_avatar)
					layout.findViewById(R.id.avataricon_2).setBackgroundColor(
							0xFFCC0000);

				((ImageView) layout.findViewById(R.id.avataricon_2))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ChangeAvatar(v);
							}
						});

				mfprofile_avatarpictures.addView(layout);
			}

		}
	}

	/**
	 * Empty; each clickable view in this activity has its own listener instead.
	 */
	@Override
	public void onClick(View v) {

	}

}
