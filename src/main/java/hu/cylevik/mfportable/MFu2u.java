/*
 * An Android activity for user-to-user messages: it loads the message list from a web service,
 * shows it filtered by the box chosen in a spinner, opens one message in a detail view, and
 * composes, replies to, forwards, deletes or marks messages as read. Server calls run in
 * AsyncTask2 subclasses whose background step calls Retrieve_U2U, U2UAction or U2UUserlist, and
 * whose result step parses "XNX"-separated records of "XBX"-separated fields into the shared
 * u2u_messages list or the users/userids lists. FormMode swaps between browse, read, reply/forward
 * and fresh-compose layouts and the visible menu items, so it needs onCreateOptionsMenu to have
 * filled the menu fields first. A recipient only counts once CheckRecipient matches the typed text
 * against the last fetched user list and sets selecteduserid, which SendMessage requires.
 */
package hu.cylevik.mfportable;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MFu2u extends AppCompatActivity {
	
	/**
	 * Spinner index of the chosen box; SelectCat passes it to the list adapter's filter as a
	 * string, and it survives rotation through the saved bundle.
	 */
	int selectedcat = 0;
	/**
	 * Position of the opened message in the filtered adapter, -1 when none; ReplyMessage,
	 * ForwardMessage and the "R" and "D" results of U2UActionTask read the message at this
	 * position.
	 */
	int selectedposition = -1 ;
	/**
	 * Id of the validated recipient; -1 means none, and SendMessage refuses anything below 1.
	 */
	Integer selecteduserid = -1;
	/**
	 * Last two-letter prefix sent to the user search, so the same prefix is not fetched twice in a
	 * row.
	 */
	String lastchar = " ";
	List<String> u2ucats;
	List<String> users;
	List<Integer> userids;
	String screenorientation = "normal-port";
	boolean shutdown_in_progress = false;
	int positionselected = -1;
	int selectedid = -1;
	boolean searched = false;
	/**
	 * Recipient passed in through the intent extras; onResume uses these once to open a prefilled
	 * compose form and then resets them.
	 */
	int requestid = -1;
	String requestedusername = "";
	String requesteduserfullname = "";
	
	/**
	 * Current layout mode, 0 browse, 1 read, 2 compose as reply or forward, 3 fresh compose;
	 * FormMode stores the old value in previousformmode so Cancel can return to it.
	 */
	int formmode = 0;
	int previousformmode = 0;
	boolean alreadyselected = false;
	
	/**
	 * Backing list wrapped by sa2; the tasks change it in place and then call notifyDataSetChanged
	 * so the adapter sees the change.
	 */
	List<U2U> u2u_messages;
	U2UAdapter sa2; 
	/**
	 * Autocomplete suggestions for the recipient field, filled in step with users and userids so
	 * that index i names the same user in all three.
	 */
	ArrayAdapter sa_users;
	MFCommon mfc;
	/**
	 * Null until onCreateOptionsMenu runs; FormMode dereferences every one of them.
	 */
	MenuItem menu_new,menu_delete, menu_reply, menu_forward, menu_reload, menu_send, menu_cancel, menu_markread;
	ActionBar actionBar;

	int pagecnt;
	int constraint;
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		System.gc();
		super.onCreate(savedInstanceState);
		

		// Points the database helper at this context before anything else touches it.
		DatabaseHandler.setDBLoc(this);
		setContentView(R.layout.activity_mfu2u);
		Display display = getWindowManager().getDefaultDisplay();

		mfc = new  MFCommon(this, display);  
		
		
		MFCommon.ShowAds_new(this);
		
		//Handle Selected Tab when orientation changed
		if (savedInstanceState == null) {            
			selectedcat = 0;
			selectedposition = -1;
		}
		else {
			selectedcat = savedInstanceState.getInt("selectedcat");
			selectedposition = savedInstanceState.getInt("selectedposition");
		}
		
		
		final Spinner u2usp = (Spinner) findViewById(R.id.u2u_box);
        // Every spinner selection reapplies the list filter for that box.
        u2usp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int catselected = u2usp.getSelectedItemPosition();
                SelectCat(catselected);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
		
		// After a rotation the messages come back from the bundle and no network load starts; only
		// a fresh start reads the intent and fetches from the server.
		if (savedInstanceState != null) {
			u2u_messages = (List<U2U>) savedInstanceState.getSerializable("u2u_messages");          
			selectedcat = savedInstanceState.getInt("selectedcat");
			selectedposition = savedInstanceState.getInt("selectedposition");
			
		}
		else
		{
			try {
				//Retrieve Requested User ID
				Intent intent = getIntent();
				
				// getStringExtra returns null for a missing extra, so calling length() then
				// throws; the catch below falls back to no requested recipient. A non-numeric id
				// also lands there through parseInt.
				if (intent.getStringExtra("hu.cylevik.mfportable.requestid").length() > 0)
				{
					requestid = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.requestid"));
				}
				else
				{
					requestid = -1;
				}
				
				if (intent.getStringExtra("hu.cylevik.mfportable.requestedusername").length() > 0)
				{
					requestedusername = intent.getStringExtra("hu.cylevik.mfportable.requestedusername");
				}
				else
				{
					requestedusername = "";
				}
		
				if (intent.getStringExtra("hu.cylevik.mfportable.requesteduserfullname").length() > 0)
				{
					requesteduserfullname = intent.getStringExtra("hu.cylevik.mfportable.requesteduserfullname");
				}
				else
				{
					requesteduserfullname = "";
				}
				
			}
			catch (Exception e) {
				requestid = -1;
				requestedusername = "";
			}
			
			// Starts with an empty list for the adapter to wrap, then fills it asynchronously from
			// the server.
			u2u_messages = new ArrayList<U2U>();
			selectedcat = 0;
			new LoadU2UFromMF().execute("");
		}
		// Shows the restored box in the spinner.
		u2usp.setSelection(selectedcat);
		
		// The adapter wraps u2u_messages itself, not a copy, which is why the tasks mutate that
		// list instead of replacing it.
		sa2 = new U2UAdapter(this,
				R.layout.u2ulist_item,
				u2u_messages);
		
		final ListView listView = (ListView) findViewById(R.id.u2ulist);

		listView.setAdapter(sa2);
		listView.setTextFilterEnabled(true);
		listView.setItemsCanFocus(false);
        // Opening a message shows it in read mode and asks the server to mark it read; on an OK
        // result the read flag is set on the item at selectedposition.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                    int position, long id) {
            	selectedid = sa2.getItem(position).get_id();
            	selectedposition = position;
				ShowU2U(sa2.getItem(position));
				new U2UActionTask().execute("R",Integer.toString(selectedid),"0","","");
				
            }
        });
		
        
        users = new ArrayList<String>();
        userids = new ArrayList<Integer>();
        AutoCompleteTextView recipient_chooser = (AutoCompleteTextView) findViewById(R.id.write_recipient);
        sa_users = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, new ArrayList<String>());
        recipient_chooser.setAdapter(sa_users);
        // Suggestions appear from the second typed character, matching the two-character prefix
        // search below.
        recipient_chooser.setThreshold(2);
        recipient_chooser.addTextChangedListener(new TextWatcher() {
        	
        	  @Override
        	  public void onTextChanged(CharSequence s, int start, int before, int count) {
	        		  String m_Text = s.toString().trim().toLowerCase();
	        		  if (m_Text.length() == 2 && !lastchar.equals(m_Text)) {
					  	new U2UUserlistTask().execute(m_Text);
					  	lastchar = m_Text;
	        		  }
	        		  findViewById(R.id.write_recipient_ok).setVisibility(View.GONE);
	        		  selecteduserid = -1;
               
        	  }
        	  
        	  @Override
        	  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        	  }

        	  @Override
        	  public void afterTextChanged(Editable s) {
        	  }
        });
        // Leaving the recipient field validates its text against the fetched user list.
        recipient_chooser.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    		@Override
    		public void onFocusChange(View v, boolean hasFocus) {
    			if (!hasFocus) {
    				CheckRecipient(v);	
    			}
    		}
        });
	}

	
	@Override
	public void onPause() {
		super.onPause();
	}
	
    @Override
    public void onStop() {
        super.onStop();        
        // Cleared again in onResume.
        this.shutdown_in_progress = true;
    }
    


    @Override
    public void onResume() {
        super.onResume();        

        // Makes this activity the shared context MFCommon uses from now on.
        MFCommon.ctx = this;
    	shutdown_in_progress = false;
    	
    	//If a recipient was requested, open the compose form with it after a one second delay
    	if (requestid > -1) {
    		// After one second this switches to fresh compose, which needs the menu items from
    		// onCreateOptionsMenu, and fills the recipient as "Full Name (username)". setText
    		// fires the watcher with a long text, so the user search is started here with the full
    		// name; lastchar takes its first two letters, or "" when the name is shorter and
    		// substring throws. The request fields are then cleared so later resumes do not repeat
    		// this.
    		final Handler handler = new Handler();
    		handler.postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				NewMessage();
    				((EditText)findViewById(R.id.write_recipient)).setText(requesteduserfullname + " (" + requestedusername + ")");
    				
    				String temp =requesteduserfullname.trim().toLowerCase(); 
    				new U2UUserlistTask().execute(temp);
    	        	try {
    	        		lastchar = temp.substring(0, 2);
    	        	}
    	        	catch (Exception e) {
    	        		lastchar = "";
    	        	}
    	        	requestid = -1;
    	        	requestedusername = "";
    	        	requesteduserfullname ="";
    			}
    		}, 1000);
    	}
    	
    	
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mfu2u, menu);
		
	 
		// Cached so FormMode can show and hide them without the Menu object.
		menu_new = menu.findItem(R.id.action_new);
		menu_delete = menu.findItem(R.id.action_delete);
		menu_reply = menu.findItem(R.id.action_reply);
		menu_forward = menu.findItem(R.id.action_forward);
		menu_reload = menu.findItem(R.id.action_reload);
		menu_send = menu.findItem(R.id.action_send);
		menu_markread = menu.findItem(R.id.action_markread);
		menu_cancel = menu.findItem(R.id.action_cancel);
		
		return true;
	}

	
	@Override
	public void onBackPressed() {
		// Back from the detail view returns to the list instead of leaving the activity.
		if (findViewById(R.id.u2u_detail).getVisibility() == View.VISIBLE) {
			FormMode(0);
		}
		else {
			super.onBackPressed();
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id)
		{
        case R.id.action_about:
		{
			mfc.OpenAbout(this);
			break;
		}
        case R.id.action_diceroller:
		{
        	mfc.ShowDiceRoller(this);
			break;
		}
        case R.id.action_quit:
		{
			finish(); 
			break;
		}
        case R.id.action_help:
		{
        	ShowHelp();
			break;
		}        	
        case R.id.action_settings:
		{
			mfc.OpenSettings(this);
			break;
		}        	
		case R.id.action_new: {
			NewMessage();
			break;
		}
		case R.id.action_delete: {
			// In browse mode the delete item removes all messages; in the other modes it deletes
			// the opened message after confirmation.
			if (formmode == 0) {
				DeleteAllMessages();
			}
			else if (selectedid > -1) {
				AlertDialog.Builder builder = mfc.getDialogBuilder_Material();
				builder.setTitle("Delete Messages");
				builder.setMessage("Are you sure?");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Returns to the list at once; on an OK result the task also removes the
						// item at selectedposition, reapplies the filter and calls FormMode(0)
						// again.
						new U2UActionTask().execute("D",Integer.toString(selectedid),"0","","");
						FormMode(0);
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});
				builder.show();
			}
			break;
		}
		case R.id.action_reload: {
	    	new LoadU2UFromMF().execute("");
			break;
		}
		case R.id.action_send: {
			SendMessage();
			break;
		}
		case R.id.action_reply: {
			ReplyMessage();
			break;
		}
		case R.id.action_forward: {
			ForwardMessage();
			break;
		}
		case R.id.action_markread: {
			MarkAllAsRead();
			break;
		}
		case R.id.action_cancel: {
			// Goes back to the mode before the current one, for example fresh compose (3) opened
			// from browse (0) returns to 0, and a reply (2) opened while reading (1) returns to 1.
			FormMode(previousformmode);
			break;
		}

		}
		// Every item, handled or not, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}
    

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
      // Any exception while saving, such as the list not being Serializable, is swallowed, so keys
      // put before it stay saved and later ones are lost.
      super.onSaveInstanceState(savedInstanceState);

      try
      {
		  savedInstanceState.putInt("selectedcat", selectedcat);
		  savedInstanceState.putInt("selectedposition", selectedposition);
	  	  savedInstanceState.putSerializable("u2u_messages", (Serializable) u2u_messages);
      }
      catch (Exception e) {
      }
      
    }
	
	// Filters the message list by the selected category
	public void SelectCat(int cat) {
		  // The filter key is the box index as text, so box 2 filters with "2"; how it matches
		  // messages is up to U2UAdapter.
		  selectedcat = cat;
		  alreadyselected = true;
		  sa2.getFilter().filter(Integer.toString(selectedcat));
	}
	  

	 
	/**
	 * Builds the login token "MFU2U_,_" + login name + "_,_" + MD5 of the stored password,
	 * encrypts it with MCrypt and hex-encodes it, then posts it as "mylogin". Returns the server
	 * text, or "err:syncfailed" on interruption and "err:unknown" on any other exception; the
	 * callers only check for "err:" and "OK".
	 */
	public String Retrieve_U2U() {
		String encyptedmessage;
		try {
		   MCrypt mcrypt = new MCrypt();
	
		   encyptedmessage = MCrypt.bytesToHex(mcrypt.encrypt("MFU2U_,_"+mfc.get_PreferenceString("pref_mfloginname")+"_,_"+mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword")))); 
		   List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		   nameValuePairs.add(new BasicNameValuePair("mylogin", encyptedmessage));
		   return MFCommon.postData(MFCommon.U2ULIST_WS_PATH,nameValuePairs);
		}
		catch (InterruptedException e) {
			return "err:syncfailed";
		}
		catch (Exception e) {
			return "err:unknown";
		}
	}
	 
	 
	/**
	 * Sends one message action with the same login token. Mode "S" posts the recipient id, subject
	 * and body; every other mode ("R", "D", "RA", "DA" from this activity) posts only the message
	 * id, which is 0 for the all-message modes. Failures map to the same two error strings as
	 * Retrieve_U2U.
	 */
	public String U2UAction(String mode, int id, int recid, String subject, String msg) {
		String encyptedmessage;
		try {
		   MCrypt mcrypt = new MCrypt();
		   encyptedmessage = MCrypt.bytesToHex(mcrypt.encrypt("MFU2U_,_"+mfc.get_PreferenceString("pref_mfloginname")+"_,_"+mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword")))); 
			if (mode.equals("S") == false) {
			   List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			   nameValuePairs.add(new BasicNameValuePair("mylogin", encyptedmessage));
			   nameValuePairs.add(new BasicNameValuePair("mode", mode));
			   nameValuePairs.add(new BasicNameValuePair("id", Integer.toString(id)));
			   return MFCommon.postData(MFCommon.U2UACTION_WS_PATH,nameValuePairs);
			}
			else {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			   nameValuePairs.add(new BasicNameValuePair("mylogin", encyptedmessage));
			   nameValuePairs.add(new BasicNameValuePair("mode", mode));
			   nameValuePairs.add(new BasicNameValuePair("recid", Integer.toString(recid)));
			   nameValuePairs.add(new BasicNameValuePair("subject", subject));
			   nameValuePairs.add(new BasicNameValuePair("msg", msg));
			   return MFCommon.postData(MFCommon.U2UACTION_WS_PATH,nameValuePairs);
			}
		}
		catch (InterruptedException e) {
			return "err:syncfailed";
		}
		catch (Exception e) {
			return "err:unknown";
		}
	}
	 
	 
	 /**
	  * Searches users by the query text with the same login token; U2UUserlistTask parses the
	  * reply.
	  */
	 public String U2UUserlist(String qry) {
		String encyptedmessage;
		try {
		   MCrypt mcrypt = new MCrypt();
	
		   encyptedmessage = MCrypt.bytesToHex(mcrypt.encrypt("MFU2U_,_"+mfc.get_PreferenceString("pref_mfloginname")+"_,_"+mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword")))); 
		   List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		   nameValuePairs.add(new BasicNameValuePair("mylogin", encyptedmessage));
		   nameValuePairs.add(new BasicNameValuePair("qry", qry));
		   return MFCommon.postData(MFCommon.U2UUSERLIST_WS_PATH,nameValuePairs);
		}
		catch (InterruptedException e) {
			return "err:syncfailed";
		}
		catch (Exception e) {
			return "err:unknown";
		}
	}
	 
	 
	 /**
	  * Switches to read mode first, then starts the avatar download and fills the sender,
	  * recipient, date, subject and body views.
	  */
	 public void ShowU2U(U2U u2u) {
		FormMode(1);

 		new DownloadImageTask((ImageView) findViewById(R.id.avatar)) 
                 .execute(u2u.get_avatar_url());
 		((TextView) findViewById(R.id.sender_name)).setText(MFCommon.fromHtml(u2u.get_sender_name() + " (" + u2u.getUsername() + ")"));
 		((TextView) findViewById(R.id.recipient_name)).setText(MFCommon.fromHtml(u2u.getRecdisplayname() + " (" + u2u.getRecusername() + ")"));
 
		DateFormat df = android.text.format.DateFormat.getDateFormat(this);
		((TextView) findViewById(R.id.datum)).setText(df.format(u2u.get_datum()));

		((TextView) findViewById(R.id.subject)).setText(MFCommon.fromHtml(u2u.get_subject()));
		
		WebView message_box = (WebView)findViewById(R.id.message);
		// Transparent background so the activity's own background shows behind the HTML body.
		message_box.setBackgroundColor(0x00000000); //ARGB
		message_box.setVerticalScrollBarEnabled(false);
		// The body goes through TranslateMessage and is loaded as UTF-8 HTML with no base URL.
		message_box.loadDataWithBaseURL(null, TranslateMessage(u2u.get_message()), "text/html", "utf-8", null);
		
		// For inbox value 1 only the recipient line is shown, for any other value only the sender
		// line.
		if (u2u.get_inbox() == 1) {
			findViewById(R.id.recipient_name).setVisibility(View.VISIBLE);
			findViewById(R.id.sender_name).setVisibility(View.GONE);
		}
		else {
			findViewById(R.id.recipient_name).setVisibility(View.GONE);
			findViewById(R.id.sender_name).setVisibility(View.VISIBLE);
		}
	}
	 
	 
	 /**
	  * Records the current mode as previous before switching, so Cancel can return to it. Values
	  * outside 0 to 3 change the two mode fields but no views or menu items.
	  */
	 public void FormMode(int mode) {
		previousformmode = formmode;
		formmode = mode;
		switch(mode)
		{
			case 0://Browse
				findViewById(R.id.u2u_browse).setVisibility(View.VISIBLE);
				findViewById(R.id.u2u_detail).setVisibility(View.GONE);
				menu_new.setVisible(true);
				menu_delete.setVisible(true);
				menu_reply.setVisible(false);
				menu_forward.setVisible(false);
				menu_reload.setVisible(true);
				menu_send.setVisible(false);
				menu_markread.setVisible(true);
				menu_cancel.setVisible(false);
				break;
			case 1: //ReadOnly
				findViewById(R.id.u2u_browse).setVisibility(View.GONE);
				findViewById(R.id.u2u_detail).setVisibility(View.VISIBLE);
				menu_new.setVisible(false);
				menu_delete.setVisible(true);
				menu_reply.setVisible(true);
				menu_forward.setVisible(true);
				menu_reload.setVisible(false);
				menu_send.setVisible(false);
				menu_markread.setVisible(false);
				menu_cancel.setVisible(false);
				// Read mode shows the message and hides the compose fields; mode 2 shows both so
				// the original stays visible while writing.
				findViewById(R.id.u2u_readmessage).setVisibility(View.VISIBLE);
				findViewById(R.id.u2u_writemessage).setVisibility(View.GONE);
				break;
			case 2: //Compose as reply or forward
				findViewById(R.id.u2u_browse).setVisibility(View.GONE);
				findViewById(R.id.u2u_detail).setVisibility(View.VISIBLE);
				menu_new.setVisible(false);
				menu_delete.setVisible(false);
				menu_reply.setVisible(false);
				menu_forward.setVisible(false);
				menu_reload.setVisible(false);
				menu_send.setVisible(true);
				menu_cancel.setVisible(true);
				menu_markread.setVisible(false);
				findViewById(R.id.u2u_readmessage).setVisibility(View.VISIBLE);
				findViewById(R.id.u2u_writemessage).setVisibility(View.VISIBLE);
				
				break;
			case 3: //Fresh Compose
				findViewById(R.id.u2u_browse).setVisibility(View.GONE);
				findViewById(R.id.u2u_detail).setVisibility(View.VISIBLE);
				menu_new.setVisible(false);
				menu_delete.setVisible(false);
				menu_reply.setVisible(false);
				menu_forward.setVisible(false);
				menu_reload.setVisible(false);
				menu_send.setVisible(true);
				menu_cancel.setVisible(true);
				menu_markread.setVisible(false);
				findViewById(R.id.u2u_readmessage).setVisibility(View.GONE);
				findViewById(R.id.u2u_writemessage).setVisibility(View.VISIBLE);
				break;
			}
	}
	 
	 
	 /**
	  * Asks for confirmation, then sends "RA" with id 0; on OK every message in the list gets its
	  * read flag set.
	  */
	 public void MarkAllAsRead() {
		 AlertDialog.Builder builder = mfc.getDialogBuilder_Material();
			// Set the dialog title
			builder.setTitle("Mark All Read");
			// Set the dialog message
			builder.setMessage("All message will be marked as read");
			// Set the OK Button
			builder.setPositiveButton("OK",
		  			new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							new U2UActionTask().execute("RA","0","0","","");
						}
					});
			// Set the Cancel Button
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
				});
			builder.show();
	    }  
	 /**
	  * Asks for confirmation, then sends "DA" with id 0; on OK the list is emptied and the filter
	  * reset to the first box.
	  */
	 public void DeleteAllMessages() {
		 AlertDialog.Builder builder = mfc.getDialogBuilder_Material();
			// Set the dialog title
			builder.setTitle("Delete All Messages");
			// Set the dialog message
			builder.setMessage("All of your messages will be lost");
			// Set the OK Button
			builder.setPositiveButton("OK",
		  			new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							new U2UActionTask().execute("DA","0","0","","");
						}
					});
			// Set the Cancel Button
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
				});
			builder.show();
		 
	 }
	 /**
	  * Clearing the recipient also fires its text watcher, which hides the OK mark and resets
	  * selecteduserid.
	  */
	 public void NewMessage() {
		((EditText)findViewById(R.id.write_recipient)).setText("");
		findViewById(R.id.write_recipient_ok).setVisibility(View.GONE);
		selecteduserid = -1;
		((EditText)findViewById(R.id.write_subject)).setText("");
		((EditText)findViewById(R.id.write_message)).setText("");
		FormMode(3);
	}
	
 /**
  * Each failed check shows its own dialog, so up to three can appear. Because of the else-if,
  * sending only happens when the body has at least 5 characters and both earlier checks passed; a
  * subject "Hi" with body "Hello" just passes.
  */
 public void SendMessage() {
		boolean mayproceed = true;
		if (selecteduserid < 1) {
			MFCommon.ShowDialog("Invalid Recipient", "Error", this);
			mayproceed = false;
		}
		if (((TextView)findViewById(R.id.write_subject)).getText().length() < 2) {
			MFCommon.ShowDialog("Message subject too short", "Error", this);
			mayproceed = false;
		}
		if (((TextView)findViewById(R.id.write_message)).getText().length() < 5) {
			MFCommon.ShowDialog("Message body too short", "Error", this);
			mayproceed = false;
		}
		else if (mayproceed) {
			// Strip the protocol separators and quotes before sending
			String subject = ((TextView)findViewById(R.id.write_subject)).getText().toString().replace("XNX","").replace("XBX","").replace("'","`");
			String message = ((TextView)findViewById(R.id.write_message)).getText().toString().replace("XNX","").replace("XBX","").replace("'","`").replace("\n" , "<br/>");
			new U2UActionTask().execute("S","0", Integer.toString(selecteduserid), subject, message);
		}
		
	}
	
	 /**
	  * The recipient text is set before selecteduserid because setText fires the watcher, which
	  * would reset the id to -1. The body quotes the original as "name wrote at date
	  * [quote]...[/quote]".
	  */
	 public void ReplyMessage() {
		if (selectedposition  > -1) {
			U2U u2u = sa2.getItem(selectedposition);

			((EditText)findViewById(R.id.write_recipient)).setText(u2u.get_sender_name());
			findViewById(R.id.write_recipient_ok).setVisibility(View.VISIBLE);
			selecteduserid  = u2u.get_sender_user_id();
			((EditText)findViewById(R.id.write_subject)).setText("Re:"+u2u.get_subject());
			((EditText)findViewById(R.id.write_message)).setText(u2u.get_sender_name()+" wrote at "+u2u.get_datum_str()+" [quote]"+u2u.get_message()+"[/quote]\n\n");
			FormMode(2);
		}
	 
	 }
	
 /**
  * Same quoted body as a reply, but with an empty recipient and no id, so a recipient must be
  * chosen and validated before sending.
  */
 public void ForwardMessage() {
	 if (selectedposition  > -1) {
			U2U u2u = sa2.getItem(selectedposition);

			((EditText)findViewById(R.id.write_recipient)).setText("");
			findViewById(R.id.write_recipient_ok).setVisibility(View.GONE);
			selecteduserid  = -1;
			((EditText)findViewById(R.id.write_subject)).setText("Fwd:"+u2u.get_subject());
			((EditText)findViewById(R.id.write_message)).setText(u2u.get_sender_name()+" wrote at "+u2u.get_datum_str()+" [quote]"+u2u.get_message()+"[/quote]\n\n");
			FormMode(2);
		}
 }

 	/**
 	 * Fetches the whole message list, replaces the contents of u2u_messages and reapplies the
 	 * current box filter.
 	 */
 	private class LoadU2UFromMF extends AsyncTask2 {
 		@Override
		protected String doInBackground(String... y) { 
			//Calling Webservice and get the result
			try {
			    return Retrieve_U2U();
			}
			catch (Exception e) {
				return "err:unknown";
			}

		}
 		
 		@Override
		protected void onPreExecute() {
 			findViewById(R.id.loadingprogressbar).setVisibility(View.VISIBLE);
 		}
 		
		@Override
        protected void onPostExecute(String result) {
			// Skips all view updates once the activity is finishing.
			if (MFu2u.this.isFinishing())
                return;
			
			
			findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
			// Both checks run on the same text, so the error and success branches are independent.
			if (result.contains("err:")) {
				MFCommon.NotifyUser("Message Sync Failed", getApplicationContext());
			}
			if (result.contains("OK")) {
    			MFCommon.NotifyUser("Messages Syncronized with Server", getApplicationContext());
    			// Drops the first three characters of the reply, then splits it into records.
    			String[] resarrbig = result.substring(3).split("XNX");
    			if (u2u_messages != null)
    			{
    				// Clearing in place keeps sa2 wrapping the same list object.
    				u2u_messages.clear();
    			}
    			else 
    			{
    				u2u_messages = new ArrayList<U2U>();
    			}
    			for (String temp : resarrbig) {
    				// Records of 8 characters or fewer are skipped, as are records with fewer than
    				// 12 fields; fields 0, 2, 7 and 8 are parsed as integers.
    				if (temp.length() > 8) {
	    				String[] restmp = temp.split("XBX");
	    				if (restmp.length > 11) {
		    				U2U u2u = new U2U(Integer.parseInt(restmp[0]),
		    	    				  restmp[1],
		    	    				  Integer.parseInt(restmp[2]),
		    	    				  restmp[3],
		    	    				  restmp[4],
		    	    				  restmp[5],
		    	    				  restmp[6],
		    	    				  Integer.parseInt(restmp[7]),
		    	    				  Integer.parseInt(restmp[8]),
		    	    				  restmp[9],
		    	    				  restmp[10],
		    	    				  restmp[11]
		    	    				  );
	    					u2u_messages.add(u2u);
	    				}
    				}
    			}		    			
    			sa2.notifyDataSetChanged();
    			// Reapplies the current box filter so the adapter shows the new contents.
    			SelectCat(selectedcat);
			}
		}
 	}

 	/**
 	 * Loads one avatar bitmap from a URL in the background and puts it into the given ImageView.
 	 */
 	private class DownloadImageTask extends AsyncTask2_bitmap {
 		  final ImageView bmImage;

 		  public DownloadImageTask(ImageView bmImage) {
 		      this.bmImage = bmImage;
 		  }

 		  @Override
 		  protected void onPreExecute() {
 		  }
 		  
 		  @Override
 		  protected Bitmap doInBackground(String... urls) {
 		      String urldisplay = urls[0];
 		      Bitmap mIcon11 = null;
 		      try {
 		        // The finally block closes the stream even when decoding throws; any failure logs
 		        // and returns null.
 		        InputStream in = FirebasePerfUrlConnection.openStream(new URL(urldisplay));
 		        try {
 		            mIcon11 = BitmapFactory.decodeStream(in);
 		        } finally {
 		            in.close();
 		        }
 		      } catch (Exception e) {
 		          Log.e("Error", String.valueOf(e.getMessage()));
 		          e.printStackTrace();
 		      }
 		      return mIcon11;
 		  }

 		  @Override
 		  protected void onPostExecute(Bitmap result) {
 			if (MFu2u.this.isFinishing())
                return;
 			
 			
 			  // A null result from a failed download clears the image.
 			  bmImage.setImageBitmap(result);
 		  }
 	}


 	/**
 	 * Runs one message action; the arguments are mode, message id, recipient id, subject and body,
 	 * all as strings.
 	 */
 	private class U2UActionTask extends AsyncTask2 {
 		String mode = "";
 		@Override
		protected String doInBackground(String... y) { 
			//Calling Webservice and get the result
			try {
			    // Kept in a field so onPostExecute knows which action this result belongs to.
			    mode = y[0];
				int recid = Integer.parseInt(y[2]);
				int id = Integer.parseInt(y[1]);
				String subject = y[3];
				String msg = y[4];
				return U2UAction(mode,id,recid,subject,msg);
			}
			catch (Exception e) {
				return "err:unknown";
			}
		}
 		
 		@Override
		protected void onPreExecute() {
 			findViewById(R.id.loadingprogressbar).setVisibility(View.VISIBLE);
 		}
 		
		@Override
        protected void onPostExecute(String result) {
			if (MFu2u.this.isFinishing())
                return;
			
			
			findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
			if (result.contains("err:")) {
				// Failure messages exist for "D", "DA", "RA" and "S"; a failed "R" shows nothing.
				if (mode.equals("D") || mode.equals("DA") ) {
					MFCommon.NotifyUser("Delete Failed", getApplicationContext());
				}
				if (mode.equals("RA")) {
					MFCommon.NotifyUser("Failed to mark messages as read", getApplicationContext());
				}
				if (mode.equals("S")) {
					MFCommon.NotifyUser("Message did not sent", getApplicationContext());
				}
			}
			
			if (result.contains("OK")) {
				if (mode.equals("S")) {
					// Reload all messages to get the new item with its id
					new LoadU2UFromMF().execute("");
					FormMode(0);	
				}
				if (mode.equals("R")) {
					// Marks the item found at selectedposition in the filtered adapter.
					U2U tmpu2u = sa2.getItem(selectedposition);
					tmpu2u.set_readit(1);
					sa2.notifyDataSetChanged();
				}
				if (mode.equals("D")) {
					// Removes the object found at selectedposition from the backing list, then
					// reapplies the filter so the filtered view drops it too.
					u2u_messages.remove(sa2.getItem(selectedposition));
					sa2.notifyDataSetChanged();
					SelectCat(selectedcat);
					FormMode(0);
				}
				if (mode.equals("RA")) {
					for (int i = 0; i < u2u_messages.size(); i++) {
						u2u_messages.get(i).set_readit(1);
					}
					sa2.notifyDataSetChanged();
				}
				if (mode.equals("DA")) {
					u2u_messages.clear();
					sa2.notifyDataSetChanged();
					// SelectCat also sets selectedcat to 0.
					SelectCat(0);
				}
			}
		}
 	}


 	/**
 	 * Searches users for the recipient autocomplete and refills users, userids and sa_users
 	 * together.
 	 */
 	public class U2UUserlistTask extends AsyncTask2 {
 		String qry = "";
    	
 		@Override
		protected String doInBackground(String... y) { 
			//Calling Webservice and get the result
			try {
				qry = y[0];
			    return U2UUserlist(y[0]);
			}
			catch (Exception e) {
				return "err:unknown";
			}

		}
 		
 		@Override
		protected void onPreExecute() {
 			findViewById(R.id.loadingprogressbar).setVisibility(View.VISIBLE);
 		}
 		
		@Override
        protected void onPostExecute(String result) {
			if (MFu2u.this.isFinishing())
                return;
			
			
			findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
			if (result.contains("err:")) {
				MFCommon.NotifyUser("Failed to contact server", getApplicationContext());
			}
			if (result.contains("OK")) {
				if (users == null) users = new ArrayList<String>();
				if (userids == null) userids = new ArrayList<Integer>();
				
	            users.clear();
	            userids.clear();
	            sa_users.clear();
    			String[] resarrbig = result.substring(3).split("XNX");
    			for (String temp : resarrbig) {
    				// Only records containing "XBX" count; field 0 is the user id and field 1 the
    				// name shown and matched.
    				if (temp.contains("XBX")) { 
	    				String[] restmp = temp.split("XBX");
	    				sa_users.add(restmp[1]); 
	    				users.add(restmp[1]);
	    				userids.add(Integer.parseInt(restmp[0]));
    				}
    			}
	    	    sa_users.notifyDataSetChanged(); 
	    	    // Text longer than 3 characters, such as the one onResume prefills, is validated
	    	    // right away against the new list.
	    	    String ure = ((TextView)findViewById(R.id.write_recipient)).getText().toString();
	    	    if (ure.length() > 3) {
	    	    	CheckRecipient(findViewById(R.id.write_recipient));
	    	    }
		    }
		}
 	}

 	
	// Converts the message markup to HTML for the message view
	public String TranslateMessage(String m) {
		return  "<style>body {color: #eeeeee;} a:link, a:visited { color: white; }</style> "+m.replace("&amp;", "&").replace("&acute;", "`").replace("&uml;", "`").replace("_", " ").replace("[br]", "<br/>").replace("[quote]", "<div style='margin-left:15px;margin-right:5px;margin-top:5px;margin-bottom:5px;background:#404040; padding-left:5px;padding-right:5px;padding-top:3px;padding-bottom:3px;'><i>").replace("[/quote]","</i></div><br/>");
		 		
	}

	/**
	 * Looks for an exact, case-insensitive match of the whole field text among the fetched names;
	 * the first match wins, so with duplicate names the first id is used. With no fetched list the
	 * OK mark is hidden and selecteduserid is left as it was.
	 */
	public void CheckRecipient(View view) {
		TextView tv = (TextView) view;
		String username = tv.getText().toString().toLowerCase();
		
		
		if (users == null || userids == null || users.size() == 0 ) {
			MFCommon.NotifyUser("Invalid User", getApplicationContext());
			findViewById(R.id.write_recipient_ok).setVisibility(View.GONE);
		}
		else {
			int pos = -1;
			for (int i = 0; i < users.size(); i++) { 
				if (users.get(i).toLowerCase().equals(username)) {
					pos = i;
					break;
				}
			}
			if (pos == -1) {
				MFCommon.NotifyUser("Invalid User", getApplicationContext());
				selecteduserid = -1;
				findViewById(R.id.write_recipient_ok).setVisibility(View.GONE);
			}
			else {
				findViewById(R.id.write_recipient_ok).setVisibility(View.VISIBLE);
				selecteduserid = userids.get(pos);
			}
		}
	}
	public void ShowHelp() {
	}
 		
}
