/*
 * Collects a new account's details in a form, checks each field on the device, and posts the
 * result to a registration web service. Each field's focus-loss listener normalizes the field,
 * checks it again and sets or clears its marker through setErrorMarker. The username listener also
 * starts CheckMFLogin to ask the server whether the name is taken. The submit button requires the
 * privacy checkbox, a connection and a passing CheckError before SendRegister runs. SendRegister
 * reads the form in onPreExecute and posts it in doInBackground; onPostExecute turns the reply
 * into markers, dialogs, or saved login preferences followed by finish.
 */
package hu.cylevik.mfportable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import java.util.ArrayList;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MFRegister extends Activity {
	
	/**
	 * Built in onCreate from this activity and the default display; used to normalize input, check
	 * connectivity, query the server and write preferences.
	 */
	MFCommon mfc;
	/**
	 * Holds this activity so anonymous listeners and the async tasks can pass it to the dialog and
	 * notification helpers.
	 */
	Activity act;
	
    /**
     * Each input has a matching "_x" error TextView in the layout. It is reached by id through
     * setErrorMarker rather than kept in a field here.
     */
    EditText mfregister_username, mfregister_password, mfregister_password2, mfregister_realname, mfregister_displayname, mfregister_location, mfregister_secreta, mfregister_email;
    Spinner mfregister_secretq;
    /**
     * Made visible in SendRegister.onPreExecute and hidden again in its onPostExecute.
     */
    View registerprogressbar;
    TextView mfregister_openfaq, mfregister_privacy, mfregister_acceptgdpr_text, mfregister_privacyreminder;
    Button mfregister_submit;
    CheckBox mfregister_acceptgdpr;
	
	 @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    DatabaseHandler.setDBLoc(this);
	    
	    setContentView(R.layout.activity_mfregister);
		setupActionBar();
		
	    act = this;
	    Display display = getWindowManager().getDefaultDisplay(); 
	    // mfc must exist before any listener below can fire, because every one of them normalizes
	    // through it.
	    mfc = new MFCommon(this,display);
	    
	    registerprogressbar = findViewById(R.id.registerprogressbar);
	    mfregister_username = (EditText)findViewById(R.id.mfregister_username);
	    mfregister_password = (EditText)findViewById(R.id.mfregister_password);
	    mfregister_password2 = (EditText)findViewById(R.id.mfregister_password2);
	    mfregister_realname = (EditText)findViewById(R.id.mfregister_realname);
	    mfregister_displayname = (EditText)findViewById(R.id.mfregister_displayname);
	    
	    mfregister_email = (EditText)findViewById(R.id.mfregister_email);
	    mfregister_location = (EditText)findViewById(R.id.mfregister_location);
	    mfregister_secreta = (EditText)findViewById(R.id.mfregister_secreta);
	    mfregister_secretq = (Spinner)findViewById(R.id.mfregister_secretq);
	    mfregister_submit = (Button)findViewById(R.id.mfregister_submit);
	    mfregister_openfaq = (TextView)findViewById(R.id.mfregister_openfaq);
	    mfregister_privacy = (TextView)findViewById(R.id.mfregister_privacypolicy);
	    mfregister_privacyreminder = (TextView)findViewById(R.id.mfregister_privacyreminder);
	    mfregister_acceptgdpr = (CheckBox)findViewById(R.id.mfregister_acceptgdpr);
	    mfregister_acceptgdpr_text = (TextView)findViewById(R.id.mfregister_acceptgdpr_text);
	    
	    // Loads the question list from a resource array. CheckError only requires an answer when
	    // the selection is past position 0.
	    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.mfregister_secretq, R.layout.activity_mfregister_spinner_item);
	    adapter.setDropDownViewResource(R.layout.activity_mfregister_dropdown_item);
	    mfregister_secretq.setAdapter(adapter);
	    
	    
	    // Each focus listener acts only on losing focus. It writes the normalized text back into
	    // the field, so later checks and the request see the same value, then sets or clears that
	    // field's marker.
	    mfregister_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	    	  @Override
	    	  public void onFocusChange(View arg0, boolean gotFocus) {
	    		   if (!gotFocus) {
	    			   mfregister_username.setText(mfc.NormalizeInput(mfregister_username.getText().toString()));
	    			   // Same rule as CheckError: "user1" (5 characters) passes the length test,
	    			   // while "usr1" fails it and shows the marker.
	    			   if ((mfregister_username.getText().length() < 5) || (!MFCommon.isAlphaNumeric(mfregister_username.getText().toString()))) {
	    				   setErrorMarker(R.id.mfregister_username,R.id.mfregister_username_x,"Min 5 characters, letters and numbers only");
	    			   } else setErrorMarker(R.id.mfregister_username,R.id.mfregister_username_x,"");
	    			   
	    			   // The server lookup only runs when the local check left no error text
	    			   new CheckMFLogin().execute( (String)((TextView)findViewById(R.id.mfregister_username_x)).getText() , mfc.NormalizeInput(mfregister_username.getText().toString()));
	    		   }   
	    	 }
	    });
	    
	    mfregister_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	    	  @Override
	    	  public void onFocusChange(View arg0, boolean gotFocus) {
	    		   if (!gotFocus) {
	    			   mfregister_password.setText(mfc.NormalizeInput(mfregister_password.getText().toString()));
	    			   // At least 8 characters that pass isAlphaNumeric clear the marker; anything
	    			   // else shows it.
	    			   if ((mfregister_password.getText().length() >= 8) && (MFCommon.isAlphaNumeric(mfregister_password.getText().toString())))
	    				   setErrorMarker(R.id.mfregister_password,R.id.mfregister_password_x,"");
	    			   else setErrorMarker(R.id.mfregister_password,R.id.mfregister_password_x,"Min 8 characters, letters and numbers only");
	    		   }   
	    	 }
	    });
	    
	    mfregister_password2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	    	  @Override
	    	  public void onFocusChange(View arg0, boolean gotFocus) {
	    		   if (!gotFocus) {
	    			   mfregister_password2.setText(mfc.NormalizeInput(mfregister_password2.getText().toString()));
	    			   // Compares against the first password's current text. If the first field is
	    			   // edited after this one, the match marker is not updated until this field
	    			   // loses focus again or CheckError runs.
	    			   if (!mfregister_password.getText().toString().equals(mfregister_password2.getText().toString())) {
	    				   setErrorMarker(R.id.mfregister_password2,R.id.mfregister_password2_x,"Passwords do not match");
	    			   }   
	    			   else setErrorMarker(R.id.mfregister_password2,R.id.mfregister_password2_x,"");
	    		   }   
	    	 }
	    });
	    
	    mfregister_realname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	    	  @Override
	    	  public void onFocusChange(View arg0, boolean gotFocus) {
	    		   if (!gotFocus) {
	    			   mfregister_realname.setText(mfc.NormalizeInput(mfregister_realname.getText().toString()));
	    			   if ((mfregister_realname.getText().length() >= 5) && (MFCommon.isAlphaNumeric(mfregister_realname.getText().toString())))
	    				   setErrorMarker(R.id.mfregister_realname,R.id.mfregister_realname_x,"");
	    			   else setErrorMarker(R.id.mfregister_realname,R.id.mfregister_realname_x,"Min 5 characters, letters and numbers only");
	    		   }   
	    	 }
	    });
	    
	    mfregister_displayname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	    	  @Override
	    	  public void onFocusChange(View arg0, boolean gotFocus) {
	    		   if (!gotFocus) {
	    			   mfregister_displayname.setText(mfc.NormalizeInput(mfregister_displayname.getText().toString()));
	    			   // An empty display name is filled from the real name once that has 5 or
	    			   // more characters. For example, real name "Jonathan" gives display name
	    			   // "Jonathan", length 8, which then passes the 5-character test.
	    			   if ((mfregister_displayname.getText().length() < 1) && (mfregister_realname.getText().length() > 4))
	    				   mfregister_displayname.setText(mfregister_realname.getText());
	    			   if ((mfregister_displayname.getText().length() < 5)) {
	    				   setErrorMarker(R.id.mfregister_displayname,R.id.mfregister_displayname_x,"Displayed too short (5 character at least)");
	    			   
	    			   }   
	    			   else setErrorMarker(R.id.mfregister_displayname,R.id.mfregister_displayname_x,"");
	    		   }   
	    	 }
	    });
	    
	    mfregister_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	    	  @Override
	    	  public void onFocusChange(View arg0, boolean gotFocus) {
	    		   if (!gotFocus) {
	    			   mfregister_email.setText(mfc.NormalizeInput(mfregister_email.getText().toString()));
	    			   if ((mfregister_email.getText().length() < 5) ||
	    					   (!mfregister_email.getText().toString().contains("@")) ||
	    					   (!mfregister_email.getText().toString().contains(".")) )
	    				   setErrorMarker(R.id.mfregister_email,R.id.mfregister_email_x,"Email address invalid");
	    			   else setErrorMarker(R.id.mfregister_email,R.id.mfregister_email_x,"");
	    		   }   
	    	 }
	    });
	    
	    
	    mfregister_openfaq.setOnClickListener(new View.OnClickListener() { 
	    public void onClick(View v) { 
	         MFRegister.this.OpenRegisterFAQ(); 
	         } 
	    });  
	    
	    mfregister_privacy.setOnClickListener(new View.OnClickListener() { 
		    public void onClick(View v) { 
		         MFRegister.this.OpenPrivacy(); 
		         } 
		    }); 
	    
	    mfregister_privacyreminder.setOnClickListener(new View.OnClickListener() { 
		    public void onClick(View v) { 
		         MFRegister.this.OpenPrivacy(); 
		         } 
		    }); 
	    
	    
	    // Tapping the label toggles the checkbox, so the text works as part of the control.
	    mfregister_acceptgdpr_text.setOnClickListener(new View.OnClickListener() { 
		    public void onClick(View v) { 
		         mfregister_acceptgdpr.setChecked(!mfregister_acceptgdpr.isChecked());
		         } 
		    });  
	    
	    
	    // Checks run in order: privacy acceptance, then connectivity, then full validation. A
	    // SendRegister task starts only when all three pass, and its string argument is not read.
	    mfregister_submit.setOnClickListener(new Button.OnClickListener() {
	        public void onClick(View v) {
				// The press animation plays on every tap, whatever the outcome.
				Animation animation = AnimationUtils
				    		        .loadAnimation(getApplicationContext(), R.anim.buttonanim);
				    		    v.startAnimation(animation);
				if (!mfregister_acceptgdpr.isChecked()) MFCommon.ShowDialog("You have to accept our privacy policy.","error",act);
	        	else if (mfc.isOnline()) {
              	  if (CheckError())
              		  new SendRegister().execute("");
              	  else MFCommon.ShowDialog("Registration Failed. Please check your registration form for errors and try again when corrected.","error",act);
	        	} else MFCommon.ShowDialog("No Internet Connection","error",act);
	        }
	    });

	  }

	 /**
	  * Empty body; onCreate calls it but it sets nothing up.
	  */
	 private void setupActionBar() {
	}
	 @Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.mfregister, menu);
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Up navigation returns to the parent activity. action_quit finishes the activity and
			// still passes the item to the superclass, whose result is returned.
			switch (item.getItemId()) {
				case android.R.id.home:
					NavUtils.navigateUpFromSameTask(this);
					return true;
				case R.id.action_quit:
					finish();
				return super.onOptionsItemSelected(item);
	        }
			return super.onOptionsItemSelected(item);
		}
	 
	 /**
	  * Checks every field again, whether or not it ever had focus. It does not stop at the first
	  * failure, so each invalid field gets its marker in one pass. Returns true only when no rule
	  * failed.
	  */
	 public boolean CheckError() {
		 	boolean error = false;
		 	
		 	if ((mfregister_username.getText().length() < 5) || (!MFCommon.isAlphaNumeric(mfregister_username.getText().toString()))) {
		 		error = true;
		 		setErrorMarker(R.id.mfregister_username,R.id.mfregister_username_x,"Min 5 characters, letters and numbers only");
		 	}
		 	else setErrorMarker(R.id.mfregister_username,R.id.mfregister_username_x,"");
			
			if ((mfregister_password.getText().length() < 8) || (!MFCommon.isAlphaNumeric(mfregister_password.getText().toString()))) {
				error = true; setErrorMarker(R.id.mfregister_password,R.id.mfregister_password_x,"Min 8 characters, letters and numbers only");
			}
			else setErrorMarker(R.id.mfregister_password,R.id.mfregister_password_x,"");
	   
			if (!mfregister_password.getText().toString().equals(mfregister_password2.getText().toString())) {
				error = true; setErrorMarker(R.id.mfregister_password2,R.id.mfregister_password2_x,"Passwords do not match");
			}
			else setErrorMarker(R.id.mfregister_password2,R.id.mfregister_password2_x,"");
	   
			if ((mfregister_realname.getText().length() < 5) || (!MFCommon.isAlphaNumeric(mfregister_realname.getText().toString()))) {
				error = true; setErrorMarker(R.id.mfregister_realname,R.id.mfregister_realname_x,"Min 5 characters, letters and numbers only");
			}
			else setErrorMarker(R.id.mfregister_realname,R.id.mfregister_realname_x,"");
			
			// Same fill-in as the display-name focus listener. It is repeated here because that
			// listener only runs if the field has lost focus at least once.
			if ((mfregister_displayname.getText().length() < 1) && (mfregister_realname.getText().length() > 4) )
				mfregister_displayname.setText(mfregister_realname.getText());

			if (mfregister_displayname.getText().length() < 5) {
				error = true; setErrorMarker(R.id.mfregister_displayname,R.id.mfregister_displayname_x,"Displayed name too short (5 character at least)");
			}
			else setErrorMarker(R.id.mfregister_displayname,R.id.mfregister_displayname_x,"");
	   
			if ((mfregister_email.getText().length() < 5) ||
					(!mfregister_email.getText().toString().contains("@")) ||
					(!mfregister_email.getText().toString().contains(".")) )
			{ error = true; setErrorMarker(R.id.mfregister_email,R.id.mfregister_email_x,"Email address invalid"); }
			else setErrorMarker(R.id.mfregister_email,R.id.mfregister_email_x,"");
	   
			// An answer is required only when a question past position 0 is selected; at position
			// 0 an empty answer passes.
			if (((mfregister_secretq.getSelectedItemPosition() > 0) && (mfregister_secreta.getText().length() < 1))) {
				error = true; setErrorMarker(R.id.mfregister_secreta,R.id.mfregister_secreta_x,"Please give an answer to the question");
			}
			else setErrorMarker(R.id.mfregister_secreta,R.id.mfregister_secreta_x,"");
		
		 	return !error;
		 }
	 
	 /**
	  * Non-empty text puts the error drawable on the left of the field and shows the message in
	  * its error view. Empty text removes the drawable, blanks the message and hides the view with
	  * GONE, so it takes no space. The blank message is what the username listener reads back as
	  * "no local error".
	  */
	 public void setErrorMarker(int resourceid, int errortext, String text) {
		 if (text.length() > 0) {
			 ((TextView)findViewById(resourceid)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_marker, 0, 0, 0);
			 ((TextView)findViewById(errortext)).setText(text);
			 ((TextView)findViewById(errortext)).setVisibility(View.VISIBLE);
		 }
		 else {
			 ((TextView)findViewById(resourceid)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			 ((TextView)findViewById(errortext)).setText("");
			 ((TextView)findViewById(errortext)).setVisibility(View.GONE);
		 }
	 }
	 
	 public void OpenRegisterFAQ() {
	        // Reuses the whatsnew layout: its text is filled from the registerfaq raw resource,
	        // parsed as HTML, and its donate image is hidden.
	        View faqview = LayoutInflater.from(this).inflate(R.layout.whatsnew, null);
	        TextView faqtext = (TextView)faqview.findViewById(R.id.whatsnew_text);
	        faqtext.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.registerfaq)));
	        // Makes web addresses, email addresses and phone numbers in the FAQ text tappable.
	        Linkify.addLinks(faqtext, Linkify.ALL);
	        AlertDialog.Builder builder = MFCommon.getDialogBuilder_Adaptive(this);
	        builder.setView(faqview);
	        builder.setTitle("Registration FAQ");
	        ((ImageView)faqview.findViewById(R.id.donatebutton)).setVisibility(View.GONE);
	        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        });
	        // Opens a chooser for a prefilled support email. If no app can handle it, the
	        // ActivityNotFoundException is caught and the user is notified; the dialog closes
	        // either way.
	        builder.setNegativeButton("Contact Support", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                Intent mailintent = new Intent(Intent.ACTION_SEND);
	                mailintent.setType("message/rfc822");
	                mailintent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@registration.example"});
	                mailintent.putExtra(Intent.EXTRA_SUBJECT, "Registration Problems");
	                mailintent.putExtra(Intent.EXTRA_TEXT, "Dear MF Team,\nI cannot register to the Mech Factory mobile app. \nWRITE YOUR PROBLEMS HERE:");
	                try {
	                    startActivity(Intent.createChooser(mailintent, "Send mail..."));
	                } catch (ActivityNotFoundException e) {
	                    MFCommon.NotifyUser("There are no email clients installed.",act);
	                }
	                dialog.dismiss();
	            }
	        });
	        builder.show();
	    }
	 
	 public void OpenPrivacy() {
	        // Opens the policy URL in a viewing app only when online; otherwise it shows a notice
	        // instead.
	        if (mfc.isOnline()) {
	       	  Intent urlintent = new Intent(Intent.ACTION_VIEW, Uri.parse(MFCommon.PRIVACY_POLICY));
	                  startActivity(urlintent);
	        } else MFCommon.NotifyUser("No Internet Connection",act);
	    }
	 
	 /**
	  * Sends the registration request: onPreExecute builds qrystr, doInBackground posts it, and
	  * onPostExecute interprets the reply.
	  */
	 private class SendRegister extends AsyncTask2 {
    	 String qrystr;
		 protected String doInBackground(String... params) {
            // If the service URL does not answer, the task returns "err:mfdown" without posting.
            // Any exception during encryption or posting is swallowed, leaving the result as
            // "err:unknown".
            if (MFCommon.URLexists(MFCommon.REGISTER_WS)) {
    	      String result = "err:unknown";
              try {
			      // The query passes through MCrypt's encrypt and then bytesToHex, and is sent as
			      // the single form parameter "myreg".
			      String encyptedretval = MCrypt.bytesToHex(new MCrypt().encrypt(qrystr));
			      List<NameValuePair> params1= new ArrayList<NameValuePair>(4);
			      params1.add(new BasicNameValuePair("myreg",encyptedretval));
			      result = MFCommon.postData(MFCommon.REGISTER_WS,params1);
              } catch (Exception e) { }
              return result;
            }
            else return "err:mfdown";
		 }
		 
		 protected void onPreExecute() {
			 // Built here on the UI thread because it reads the views. A leading "MFDroid" token
			 // is followed by username, password, real name, display name, location, question
			 // text, answer and email, joined with "_,_". For example, user "alice1" gives
			 // "MFDroid_,_alice1_,_…". The question is sent as its item text, not its index, and
			 // the email is lowercased before normalizing.
			 qrystr = "MFDroid_,_" +
					 mfc.NormalizeInput(mfregister_username.getText().toString()) + "_,_" +
					 mfc.NormalizeInput(mfregister_password.getText().toString()) + "_,_" +
					 mfc.NormalizeInput(mfregister_realname.getText().toString()) + "_,_" +
					 mfc.NormalizeInput(mfregister_displayname.getText().toString()) + "_,_" +
					 mfc.NormalizeInput(mfregister_location.getText().toString()) + "_,_" +
					 mfc.NormalizeInput(mfregister_secretq.getItemAtPosition(mfregister_secretq.getSelectedItemPosition()).toString()) + "_,_" +
					 mfc.NormalizeInput(mfregister_secreta.getText().toString()) + "_,_" +
					 mfc.NormalizeInput(mfregister_email.getText().toString().toLowerCase());
			 registerprogressbar.setVisibility(View.VISIBLE);
		 }
	 	 protected void onPostExecute(String result) {
	 		 // Skips all UI work if the activity is already finishing, since the task can complete
	 		 // after that.
	 		 if (!isFinishing()) {
	 		 boolean gotresult = false;
	 		 registerprogressbar.setVisibility(View.GONE);
	 		 // Each reply check is independent, so one reply can raise more than one dialog.
	 		 // gotresult records whether any known marker matched.
	 		 if (result.contains("err:alreadyexists")) {
	 			 setErrorMarker(R.id.mfregister_username,R.id.mfregister_username_x,"Username already exists");
	 			 MFCommon.ShowDialog("Username Already Exists","warning",act); gotresult = true; 
	 		 }
	 		 if (result.contains("err:emailexists")) {
	 			 setErrorMarker(R.id.mfregister_email,R.id.mfregister_email_x,"Email already exists");
	 			 MFCommon.ShowDialog("Email Already Exists","warning",act); gotresult = true; 
	 		 }
	 		 if (result.contains("err:noinsert")) 	  { MFCommon.ShowDialog("Registration Failed","error",act); gotresult = true; }
	 		 if (result.contains("err:mfdown")) 	  { MFCommon.ShowDialog("Server maintenance, please try again later","warning",act); gotresult = true; }
	 		 // On success, the normalized username and password are saved as login preferences and
	 		 // the form closes.
	 		 if (result.contains("OK")) {
	 			 		MFCommon.NotifyUser("Registration Successful." + '\n' + "Check your mailbox to confirm your email.",act);
	 			 		mfc.set_PreferenceString("pref_mfloginname", mfc.NormalizeInput(mfregister_username.getText().toString()));
	 			 		mfc.set_PreferenceString("pref_mfpassword", mfc.NormalizeInput(mfregister_password.getText().toString()));
	 			 		finish();
	 			 		gotresult = true;
	 		 }
	 		 // Falls back to a connection-error dialog for "err:unknown", an empty reply, or any
	 		 // reply that matched none of the checks above.
	 		 if ((result.contains("err:unknown")) || (result.equals("")) || (gotresult==false) )
	 			 	MFCommon.ShowDialog("Connection Error. Please try again later, or register online (see about)","error",act);
	 		 }
	 	 }
	 }
	 
	 /**
	  * Asks the server whether the typed username is taken. params[0] is the current local error
	  * text and params[1] the normalized name.
	  */
	 private class CheckMFLogin extends AsyncTask2 {
    	 String textin;
		 protected String doInBackground(String... params) {
			 String msg = "err:unknown"; textin = params[0]; String logname = params[1];
		     // Queries only when there is no local error; otherwise it returns "err:error" and
		     // keeps textin, so onPostExecute shows the local message again. A failed query
		     // replaces textin with an availability message.
		     if (textin.length() == 0) try { msg = mfc.CheckMFUsername(logname); } catch (Exception e) { msg = "err:error"; textin = "Username availability could not be checked"; }
		     else msg = "err:error";
		     return msg;
		 }
	 	 /**
	 	  * A reply containing "OK" marks the name as taken, and a reply without "error" clears the
	 	  * marker. Otherwise textin is shown: for example, a local "Min 5 characters…" error
	 	  * produces "err:error", and that same text is restored.
	 	  */
	 	 protected void onPostExecute(String result) { if (!isFinishing())
	 		 if (result.contains("OK")) setErrorMarker(R.id.mfregister_username,R.id.mfregister_username_x,"Username already exists");
	 		 else if (!result.contains("error")) setErrorMarker(R.id.mfregister_username,R.id.mfregister_username_x,"");
	 		 else setErrorMarker(R.id.mfregister_username,R.id.mfregister_username_x,textin);
	 	 }
	 }
	 
}
