/*
 * Shows one news item's HTML in a web view with its comments, and lets the user step through a
 * list of items with next and previous buttons. State comes from the saved bundle on recreation,
 * or from string extras on the launching intent otherwise. The two lists arrive flattened, with
 * ids joined by commas and contents joined by the XNRX marker, and are split back into parallel
 * lists indexed by newsid. The button handlers move newsid, take the new comment id from newsids,
 * then call SetButtons and RefreshNews in that order.
 */
package hu.cylevik.mfportable;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MFNewsView extends AppCompatActivity {
	
	MFCommon mfc;
	String commentcode = "N";
	int commentid = -1;
	String htmltxt;
	/**
	 * Index into newsids and newscontents, not an item id; 0 when no index was supplied.
	 */
	int newsid;
	/**
	 * Parallel to newscontents: entry i is the comment id for the item whose HTML is entry i of
	 * newscontents.
	 */
	List<String> newsids;
	List<String> newscontents;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.commontextdialog2);

		Display display = getWindowManager().getDefaultDisplay();
		mfc = new MFCommon(this, display);
		
		newsids = new ArrayList<String>();
		newscontents = new ArrayList<String>();

		
		// A restored bundle takes priority over the intent. A missing key makes getString return
		// null and split throw, so the catch falls back to placeholder content with no comment
		// thread.
		if (savedInstanceState != null){
			try{
				htmltxt = savedInstanceState.getString("htmltxt");
				commentcode = savedInstanceState.getString("commentcode");
				commentid = savedInstanceState.getInt("commentid");				
				//build a list for the contents
				newsids = Arrays.asList(savedInstanceState.getString("newsids").split(","));
				newsid = savedInstanceState.getInt("newsid");
				// Arrays.asList returns a fixed-size list, so these lists can be read and indexed
				// but not added to.
				newscontents  = Arrays.asList(savedInstanceState.getString("newscontents").split("XNRX"));
			} catch (Exception e) {
				htmltxt = "<b>No content</b>";
				commentcode = "N";
				commentid = -1;
				newsid = 0;
			}
		}		
		else {
		Intent intent = getIntent(); //here we get the incoming intent 
		try{
			
			// Each extra must be present: a missing one gives null, length() throws, and the catch
			// resets the scalars. Callers must therefore send every key, even if empty.
			if (intent.getStringExtra("hu.cylevik.mfportable.content").length() > 0)
				htmltxt = intent.getStringExtra("hu.cylevik.mfportable.content");
			else
				htmltxt = "<b>No content</b>";
			if (intent.getStringExtra("hu.cylevik.mfportable.commentcode").length() > 0)
				commentcode = intent.getStringExtra("hu.cylevik.mfportable.commentcode");
			else
				commentcode = "N";
			if (intent.getStringExtra("hu.cylevik.mfportable.commentid").length() > 0)
				commentid = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.commentid"));
			else
				commentid = -1;
			
			if (intent.getStringExtra("hu.cylevik.mfportable.newsid").length() > 0)
				newsid = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.newsid"));
			else
				newsid = 0;
			// Unlike the scalars, an empty list extra leaves the empty ArrayList created above in
			// place.
			if (intent.getStringExtra("hu.cylevik.mfportable.newsidlist").length() > 0)
				newsids  = Arrays.asList(intent.getStringExtra("hu.cylevik.mfportable.newsidlist").split(","));			
			if (intent.getStringExtra("hu.cylevik.mfportable.newscontentlist").length() > 0)
				newscontents  = Arrays.asList(intent.getStringExtra("hu.cylevik.mfportable.newscontentlist").split("XNRX"));
		} catch (Exception e) {
			htmltxt = "<b>No content</b>";
			commentcode = "N";
			commentid = -1;
			newsid = 0;
		}
		}		
		
		//set the comments
		if (commentid > -1) {
			mfc.AddComment((LinearLayout)findViewById(R.id.mfcomments), commentcode, commentid);
		}
		
		mfc.setWebField((WebView)findViewById(R.id.commontextdialogtext), htmltxt);
		
		findViewById(R.id.news_next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only moves while a later index exists. For example, with three ids, newsid 2 is
				// the last one and the tap does nothing.
				if (newsid < (newsids.size()-1)) { 
					newsid++;
					// The comment id is looked up from the list on each move, so the comments
					// follow the newly shown item.
					commentid =  Integer.parseInt(newsids.get(newsid));
					SetButtons();
					RefreshNews();				
				}
			}
        });
		findViewById(R.id.news_prev).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (newsid > 0) { 
					newsid--;
					commentid =  Integer.parseInt(newsids.get(newsid));
					SetButtons();
					RefreshNews();				
				}
			}
        });
		SetButtons();
	}
	/**
	 * Hides next at the last index and prev at index 0. With an empty newsids, size()-1 is -1, so
	 * both stay hidden at the default newsid 0.
	 */
	public void SetButtons(){
		if (newsid < (newsids.size()-1)) {
			findViewById(R.id.news_next).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.news_next).setVisibility(View.GONE);
		}
		if (newsid > 0) {
			findViewById(R.id.news_prev).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.news_prev).setVisibility(View.GONE);
		}
	}
	/**
	 * Expects the caller to have updated newsid and commentid first. It reloads the comments and
	 * then shows the content at the same index.
	 */
	public void RefreshNews(){
		if (newsid > -1) {
			mfc.AddComment((LinearLayout)findViewById(R.id.mfcomments), commentcode, commentid);
		}
		htmltxt = newscontents.get(newsid);
		mfc.setWebField((WebView)findViewById(R.id.commontextdialogtext), htmltxt);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

	    // Inflate the menu this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.mfforum, menu);

	    return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation returns to the parent activity and consumes the event; quit finishes and
		// still hands the item to super.
		switch (item.getItemId()) {
	    case android.R.id.home:
	        NavUtils.navigateUpFromSameTask(this);
	        return true;
	    case R.id.action_quit: 
			finish();
			break;
	    }
		return super.onOptionsItemSelected(item);
	}

	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	/**
	 * Writes the lists with the same separators onCreate splits on. Ids must not contain commas
	 * and contents must not contain the XNRX marker, or restore rebuilds different lists.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("htmltxt", htmltxt);
		savedInstanceState.putString("commentcode", commentcode);
		savedInstanceState.putInt("commentid", commentid);
		savedInstanceState.putInt("newsid", newsid);
		savedInstanceState.putString("newsids", TextUtils.join(",", newsids));
		savedInstanceState.putString("newscontents", TextUtils.join("XNRX", newscontents));
		super.onSaveInstanceState(savedInstanceState);
	}
}
