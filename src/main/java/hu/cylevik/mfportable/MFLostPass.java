/*
 * Lets a user recover a lost account on one screen that switches between an options menu, a
 * password-reset form, an email-based username form and a manual email request. onCreate binds the
 * views and an MFCommon helper, then installs focus listeners that normalize and validate input
 * and fetch the security question for the typed username. Submit buttons validate first and then
 * start background tasks, which encrypt the form values with MCrypt, post them as hex, and turn
 * the server reply into error markers, dialogs or a finished screen. FormMode decides which panel
 * is visible, and setErrorMarker is the one place that shows or clears field errors.
 */
package hu.cylevik.mfportable;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for lost password and username recovery; every field below is bound in onCreate and read
 * later by listeners and background tasks on the UI thread.
 */
public class MFLostPass extends AppCompatActivity {

    /**
     * Progress view shown by each task's onPreExecute and hidden again in onPostExecute.
     */
    View registerprogressbar;
    EditText mfregister_email;
    EditText mfregister_username;
    EditText mfregister_password;
    EditText mfregister_password2;
    EditText mfregister_secreta;
    Spinner mfregister_secretq;
    Button mfregister_submit;
    Button accountrecovery_submit;
    Button noquestion_submit;
    /**
     * Shared helper for input normalization, dialogs, preferences and web calls; it is created in
     * onCreate before any listener is set, so every callback can use it.
     */
    MFCommon mfc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before the findViewById calls below, otherwise every lookup
        // would return null.
        super.onCreate(savedInstanceState);

        DatabaseHandler.setDBLoc(this);
        setContentView(R.layout.activity_mflost_pass);
        setupActionBar();
        Display display = getWindowManager().getDefaultDisplay();
        // The helper gets both this activity and the default display.
        mfc = new MFCommon(this,display);

        registerprogressbar = findViewById(R.id.registerprogressbar);
        mfregister_email = (EditText) findViewById(R.id.mfregister_email);
        mfregister_username = (EditText) findViewById(R.id.mfregister_username);
        mfregister_password = (EditText) findViewById(R.id.mfregister_password);
        mfregister_password2 = (EditText) findViewById(R.id.mfregister_password2);
        mfregister_secreta = (EditText) findViewById(R.id.mfregister_secreta);
        mfregister_secretq = (Spinner) findViewById(R.id.mfregister_secretq);
        mfregister_submit = (Button) findViewById(R.id.mfregister_submit);
        accountrecovery_submit = (Button) findViewById(R.id.accountrecovery_submit);
        noquestion_submit = (Button) findViewById(R.id.noquestion_submit);

        // The spinner starts with the question list from resources; a successful lookup for a
        // username later replaces its content through SetCustomSpinner.
        ArrayAdapter<CharSequence> adapter;
        //create our arrays for spinners

            adapter = ArrayAdapter.createFromResource(this,
                    R.array.mfregister_secretq, R.layout.activity_mfregister_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        /*
         * Disable some GUI elements until information is fetched from server
         */
        mfregister_secretq.setClickable(false);
        // The question spinner starts disabled and not clickable, so a question can only appear
        // after a server lookup.
        mfregister_secretq.setEnabled(false);

        /*
         * Spinners
         */


        mfregister_secretq.setAdapter(adapter);

        /*
         * Sanitize input on focus change
         */
        mfregister_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs only when focus leaves the field, after the text is replaced
                // with its normalized form.
                if (hasFocus==false) {
                    mfregister_password.setText(mfc.NormalizeInput(mfregister_password.getText().toString()));
                    // Same rule as CheckError: at least 5 characters and alphanumeric only, so
                    // "abc1" is rejected and "abc12" passes.
                    if (mfregister_password.getText().length()<5 || !MFCommon.isAlphaNumeric(mfregister_password.getText().toString()) ) {
                        setErrorMarker(R.id.mfregister_password,R.id.mfregister_password_x,"Min 5 characters, letters and numbers only");
                    } else {
                        setErrorMarker(R.id.mfregister_password,R.id.mfregister_password_x,"");
                    }
                }
            }
        });
        mfregister_password2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Compares with the first password field's current text; if the first field
                // changes afterwards, this marker is not refreshed until CheckError runs on
                // submit.
                if (hasFocus==false) {
                    mfregister_password2.setText(mfc.NormalizeInput(mfregister_password2.getText().toString()));
                    if (!mfregister_password.getText().toString().equals(mfregister_password2.getText().toString())) {
                        setErrorMarker(R.id.mfregister_password2,R.id.mfregister_password2_x,"Passwords do not match");
                    } else {
                        setErrorMarker(R.id.mfregister_password2,R.id.mfregister_password2_x,"");
                    }
                }
            }
        });
        mfregister_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the username field asks the server for that user's security question.
                if (hasFocus==false) {
                    try {
                        final String username = mfregister_username.getText().toString();
                        MCrypt mcrypt = new MCrypt();
                        // The raw username is encrypted and hex-encoded, then sent as the skey
                        // form value.
                        final String skeyenc = MCrypt.bytesToHex( mcrypt.encrypt( username ) );
                        mfc.CallCommonWebService(MFLostPass.this, false, MFCommon.SECQUESTION_RECOVERY_WS, new MFCommon.AsyncResponse() {
                            @Override
                            public void processFinish(String output) {
                                String result = output;
                                // A reply starting with "OK" puts the text from index 3 on into
                                // the spinner, so "OK" plus one separator character is stripped;
                                // any other reply only shows a notification.
                                if (result.substring(0, 2).equals("OK")) {
                                    mfc.SetCustomSpinner(mfregister_secretq, result.substring(3) );
                                } else {
                                    MFCommon.NotifyUser("Username does not exists");

                                }
                            }
                        }, "skey=" + skeyenc);
                    } catch (Exception exc) {}
                }
            }
        });

        // These three option buttons only switch panels; modes 1, 2 and 3 match the password,
        // username and manual panels in FormMode.
        findViewById(R.id.rec_password).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FormMode(1);
            }
        });
        findViewById(R.id.rec_account).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FormMode(2);
            }
        });
        findViewById(R.id.rec_noquestion).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FormMode(3);
            }
        });

        mfregister_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The button animation plays before any check, so it runs even when the request is
                // refused.
                Animation anim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttonanim);
                view.startAnimation(anim2);
                // Order is connectivity first, then form validation, then the task; the four
                // values are passed in the order SendPassRecovery reads them: username, new
                // password, selected question text, answer.
                if (mfc.isOnline()) {
                    if (CheckError()) {
                        new SendPassRecovery().execute(mfc.NormalizeInput(mfregister_username.getText().toString())
                                , mfc.NormalizeInput(mfregister_password.getText().toString())
                                , mfc.NormalizeInput(mfregister_secretq.getItemAtPosition(mfregister_secretq.getSelectedItemPosition()).toString())
                                , mfc.NormalizeInput(mfregister_secreta.getText().toString())
                                );
                    } else mfc.ShowDialog("Password recovery failed. Please check your recovery form for errors and try again when corrected.", "Error");
                } else
                    mfc.ShowDialog("No Internet Connection","Error");
            }
        });
        accountrecovery_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Animation anim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttonanim);
                view.startAnimation(anim2);
                if (mfc.isOnline()) {
                    if (CheckUsernameError()) {
                        // The email is lower-cased before normalization; the second value is "1"
                        // when the reset-password checkbox is ticked and "0" otherwise.
                        new SendUsernameRecovery().execute(mfc.NormalizeInput(mfregister_email.getText().toString().toLowerCase())
                                ,((CheckBox) findViewById(R.id.resetpassword)).isChecked()? "1":"0"
                                );
                    } else mfc.ShowDialog("Username recovery failed. Please check your recovery form for errors and try again when corrected.", "Error");
                } else
                    mfc.ShowDialog("No Internet Connection","Error");
            }
        });
        noquestion_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Manual recovery builds a mailto intent with a fixed subject and body and lets
                // the user pick a mail app.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","support@recovery.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Mech Factory manual account recovery request");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Enter anything that might help us to recover your account. Be specific. If you entered your email during registration use Account Recovery instead. We reject emails that doesn't give us specific info.");
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });
        // Start on the options panel with all forms hidden.
        FormMode(0);
    }

    /**
     * Shows exactly one of the four panels: 0 options, 1 password form, 2 username form, 3 manual
     * request. Any other value changes nothing.
     */
    public void FormMode(int mode) {
        switch(mode){
            case 0:findViewById(R.id.recovery_optionspanel).setVisibility(View.VISIBLE);
                findViewById(R.id.recovery_username_panel).setVisibility(View.GONE);
                findViewById(R.id.recovery_password_panel).setVisibility(View.GONE);
                findViewById(R.id.recovery_noquestion_panel).setVisibility(View.GONE);
                break;
            case 1:findViewById(R.id.recovery_optionspanel).setVisibility(View.GONE);
                findViewById(R.id.recovery_username_panel).setVisibility(View.GONE);
                findViewById(R.id.recovery_password_panel).setVisibility(View.VISIBLE);
                findViewById(R.id.recovery_noquestion_panel).setVisibility(View.GONE);
                break;
            case 2:findViewById(R.id.recovery_optionspanel).setVisibility(View.GONE);
                findViewById(R.id.recovery_username_panel).setVisibility(View.VISIBLE);
                findViewById(R.id.recovery_password_panel).setVisibility(View.GONE);
                findViewById(R.id.recovery_noquestion_panel).setVisibility(View.GONE);
                break;
            case 3:findViewById(R.id.recovery_optionspanel).setVisibility(View.GONE);
                findViewById(R.id.recovery_username_panel).setVisibility(View.GONE);
                findViewById(R.id.recovery_password_panel).setVisibility(View.GONE);
                findViewById(R.id.recovery_noquestion_panel).setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setupActionBar() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mflost_pass, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button navigates up to the parent activity in the same task.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.action_quit:
                // No return here, so after finish the call falls through to the superclass
                // handler.
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs both checks without stopping at the first failure, so each marker is refreshed; for
     * example "abc" with confirmation "abd" marks both fields and returns false.
     */
    public boolean CheckError() {
        boolean result = true;
        if (mfregister_password.getText().length()<5 || !MFCommon.isAlphaNumeric(mfregister_password.getText().toString()) ) {
            setErrorMarker(R.id.mfregister_password,R.id.mfregister_password_x,"Min 5 characters, letters and numbers only");
            result = false;
        } else {
            setErrorMarker(R.id.mfregister_password,R.id.mfregister_password_x,"");
        }
        if (!mfregister_password.getText().toString().equals(mfregister_password2.getText().toString()) ) {
            setErrorMarker(R.id.mfregister_password2,R.id.mfregister_password2_x,"Passwords do not match");
            result = false;
        } else {
            setErrorMarker(R.id.mfregister_password2,R.id.mfregister_password2_x,"");
        }
        return result;
    }
    public boolean CheckUsernameError() {
        boolean result = true;
        if (!(mfregister_email.getText().length() < 5
                || !mfregister_email.getText().toString().contains("@") || !mfregister_email.getText().toString().contains("."))) {
            setErrorMarker(R.id.mfregister_email, R.id.mfregister_email_x, "");
        } else {
            setErrorMarker(R.id.mfregister_email, R.id.mfregister_email_x, "Min 5 characters, must be a valid email format");
            result = false;
        }
        return result;
    }
    /**
     * A non-empty message puts the error drawable on the field's left side and shows the text in
     * the error view; an empty message removes the drawable and hides that view.
     */
    public void setErrorMarker(int field, int errorIcon, String errorMessage) {
        if (errorMessage.length()>0) {
            ((TextView) findViewById(field)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_marker, 0, 0, 0);
            ((TextView) findViewById(errorIcon)).setText(errorMessage);
            ((TextView) findViewById(errorIcon)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(field)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            ((TextView) findViewById(errorIcon)).setText("");
            ((TextView) findViewById(errorIcon)).setVisibility(View.GONE);
        }
    }
    /**
     * Background lookup of a security question that posts the encrypted username; its reply
     * handling mirrors the focus listener's spinner update.
     */
    private class SecQuestionRecovery extends AsyncTask2 {
        protected String doInBackground(String... params) {
            // If MFCommon.URLexists is false the result becomes "err:mfdown"; otherwise it becomes
            // the server reply or "err:noupdate" when encryption or posting throws.
            String result = "except";
            final String username = params[0];

            if (MFCommon.URLexists(MFCommon.SECQUESTION_RECOVERY_WS)) {
                result = "err:unknown";
                String skeyenc;
                try {
                    // A fixed prefix is added before the username ahead of encryption, and the hex
                    // form is sent under the "myreg" key.
                    skeyenc = MCrypt.bytesToHex( new MCrypt().encrypt( "MFDroid_,_" + username) );
                    List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
                    nvps.add(new BasicNameValuePair( "myreg", skeyenc));
                    result = MFCommon.postData(MFCommon.PASSWORD_RECOVERY_WS, nvps);
                } catch (Exception e) { result = "err:noupdate"; }
            } else {
                result = "err:mfdown";
            }
            return result;

        }
        protected void onPreExecute() {
            registerprogressbar.setVisibility(View.VISIBLE);
        }
        protected void onPostExecute(String result){
            // The result is dropped when the activity is closing, so no dialog is shown on a
            // finishing screen.
            if (MFLostPass.this.isFinishing()) return;
            registerprogressbar.setVisibility(View.GONE);
            // Each check uses contains on the whole reply, so more than one branch can fire for
            // one reply.
            if (result.contains("err:notmatch")) {
                setErrorMarker(R.id.mfregister_username,R.id.mfregister_username_x,"Username does not exists");
                mfc.ShowDialog("Username does not exists", "Warning");
            }
            if (result.contains("err:noupdate")) {
                mfc.ShowDialog("Recovery Failed", "Error");
            }
            if (result.contains("err:mfdown")) {
                mfc.ShowDialog("Server maintenance, please try again later", "Warning");
            }
            // Only the text from index 3 on reaches the spinner.
            if (result.contains("OK")) {
                mfc.SetCustomSpinner(mfregister_secretq,result.substring(3));
            }
        }
    }
    /**
     * Sends an email address and the reset flag to the username recovery service and reacts to the
     * reply codes.
     */
    private class SendUsernameRecovery extends AsyncTask2 {
        protected String doInBackground(String... params) {
            String result = "except";
            final String username = params[0];

            if (MFCommon.URLexists(MFCommon.USERNAME_RECOVERY_WS)) {
                // Preset so that an exception caught below leaves "err:unknown", which
                // onPostExecute reports as a generic failure.
                result = "err:unknown";
                String skeyenc;
                try {
                    // The address is normalized again here even though the click handler already
                    // did, then prefixed, encrypted and hex-encoded.
                    skeyenc = MCrypt.bytesToHex( new MCrypt().encrypt( "MFDroid_,_" + mfc.NormalizeInput(username) ) );
                    List<NameValuePair> nvps = new ArrayList<NameValuePair>(4);
                    nvps.add(new BasicNameValuePair( "myreg",skeyenc));

                    // The reset flag goes in plain text next to the encrypted value.
                    nvps.add(new BasicNameValuePair(    "passreset", params[1]  ));
                    result = MFCommon.postData(MFCommon.USERNAME_RECOVERY_WS, nvps);
                } catch (Exception e) { }
            } else {
                result = "err:mfdown";
            }
            return result;

        }
        protected void onPreExecute() {
            registerprogressbar.setVisibility(View.VISIBLE);
        }
        protected void onPostExecute(String result){
            // Skips all UI work when the activity is finishing.
            if (MFLostPass.this.isFinishing()) return;
            registerprogressbar.setVisibility(View.GONE);
            if (result.contains("err:mfdown")) {
                mfc.ShowDialog("Server maintenance, please try again later", "Warning");
            }
            if (result.contains("err:unknown")) {
                mfc.ShowDialog("Username recovery failed, please try again later", "Error");
            }
            // Server error codes each mark the email field with their own message and show a
            // dialog.
            if (result.contains("err:invalidemail")) {
                setErrorMarker(R.id.mfregister_email,R.id.mfregister_email_x,"Invalid Email address");
                mfc.ShowDialog("Invalid Email address", "Error");
            }
            if (result.contains("err:noemail")) {
                setErrorMarker(R.id.mfregister_email,R.id.mfregister_email_x,"Address not in our database");
                mfc.ShowDialog("This email address is not in our database", "Error");
            }
            if (result.contains("err:cannotsend")) {
                setErrorMarker(R.id.mfregister_email,R.id.mfregister_email_x,"Cannot send to this email");
                mfc.ShowDialog("Could not send recovery email to this address", "Error");
            }
            // On success the marker is cleared, the user is notified, the panels are reset and the
            // screen closes.
            if (result.contains("OK")) {
                setErrorMarker(R.id.mfregister_email,R.id.mfregister_email_x,"");
                MFCommon.NotifyUser("Email sent");
                FormMode(0);
                finish();
            }
        }
    }

    /**
     * Sends username, new password, question and answer as one encrypted value to the password
     * recovery service.
     */
    private class SendPassRecovery extends AsyncTask2 {
        protected String doInBackground(String... params) {
            // Becomes "err:mfdown" when the service check fails, "err:noupdate" when encryption or
            // posting throws, and otherwise the server reply.
            String result = "except";
            final String username = params[0];
            final String password = params[1];
            final String question = params[2];
            final String answer = params[3];

            if (MFCommon.URLexists(MFCommon.PASSWORD_RECOVERY_WS)) {
                result = "err:unknown";
                String skeyenc;
                try {
                    // The four values are joined after the fixed prefix with the same "_,_"
                    // separator, so their order must match what the click handler passes.
                    skeyenc = MCrypt.bytesToHex( new MCrypt().encrypt( "MFDroid_,_" + username + "_,_" + password + "_,_" + question + "_,_" + answer ) );
                    List<NameValuePair> nvps = new ArrayList<NameValuePair>(4);
                    nvps.add(new BasicNameValuePair( "myreg",skeyenc));

                    result = MFCommon.postData(MFCommon.PASSWORD_RECOVERY_WS, nvps);
                } catch (Exception e) { result = "err:noupdate"; }
            } else {
                result = "err:mfdown";
            }
            return result;

        }
        protected void onPreExecute() {
            registerprogressbar.setVisibility(View.VISIBLE);
        }
        protected void onPostExecute(String result){
            // Without this guard the code below would touch views and preferences of an activity
            // that is closing.
            if (MFLostPass.this.isFinishing()) return;
            registerprogressbar.setVisibility(View.GONE);
            // "err:notmatch" marks the username field, since the server gives one code for an
            // unknown user and for a wrong question or answer.
            if (result.contains("err:notmatch")) {
                setErrorMarker(R.id.mfregister_username,R.id.mfregister_username_x,"Username and question do not match");
                mfc.ShowDialog("Username do not exists or question do not match", "Warning");
            }
            if (result.contains("err:noupdate")) {
                mfc.ShowDialog("Recovery Failed", "Error");
            }
            if (result.contains("err:mfdown")) {
                mfc.ShowDialog("Server maintenance, please try again later", "Warning");
            }
            // On success the username and new password are saved as preferences, read again from
            // the form fields rather than from the task parameters, and then the screen closes.
            if (result.contains("OK")) {
                MFCommon.NotifyUser("Recovery Successful");

                mfc.set_PreferenceString("pref_mfloginname",mfc.NormalizeInput(mfregister_username.getText().toString()) );
                mfc.set_PreferenceString("pref_mfpassword",mfc.NormalizeInput(mfregister_password.getText().toString()) );

                FormMode(0);
                finish();
            }
        }
    }
}
