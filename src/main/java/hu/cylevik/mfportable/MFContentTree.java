/*
 * Shows a dialog that lists a document's chapters as a numbered outline and reports the tapped row
 * to a callback. The constructor only stores the encoded outline and a base level. onCreate
 * decodes it into rows placed between a root row and a Related Pages row. A tap hands the row's id
 * to the callback set by setDialogResult, then dismisses the dialog.
 */
package hu.cylevik.mfportable;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MFContentTree extends Dialog implements Serializable {
	private static final long serialVersionUID = 1L;
    List<ChapterList> chapterlist;
    ChapterListAdapter chapterAdapter;
    String fullbone;
    int minlevel;
    
    public interface OnMyDialogResult{
        void finish(int chapid);
    }
     
    OnMyDialogResult mDialogResult; // the callback
    
    public MFContentTree(Context context,String bone,int minlev){
        super(context);
        this.fullbone=bone;
        this.minlevel=minlev;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.contenttree);
        this.setTitle("Document Tree");
        ListView lv = (ListView) findViewById(R.id.bonelist);

        chapterlist = new ArrayList<ChapterList>();
        chapterlist.clear();

        // Records split on XBX, and each needs exactly three BRX fields: id, title and level.
        // Titles of five characters or fewer are dropped.
        String bon[] = fullbone.split("XBX");
        int bnum=bon.length;

        // Counters for eight outline levels, each level taken relative to minlevel. actlevel holds
        // the previous record's level and is -1 at the start.
        Integer chaplevel[] = new Integer[8];
        for(int i=0;i<8;i++) {
        	chaplevel[i]=1;
        }
        int actlevel=-1;
        chapterlist.add( new ChapterList( "Document Root",0,-1,"" ));
        for(int i=0;i<bnum;i++) {
        	if(bon[i].length()>0) {
        		String b[]=bon[i].split("BRX");
        		if(b!=null && b.length==3) {
        			if(b[1].length()>5) {
        				int lev=(Integer.parseInt(b[2]))-minlevel;
        				// Levels 0,1,1,0 give 1., 1.1., 1.2., then 2. A shallower level resets
        				// deeper counters to 1 and bumps its own, the same level bumps, and a
        				// deeper one keeps its counter.
        				if(lev<actlevel) {
        					for(int k=lev+1;k<8;k++) chaplevel[k]=1;
        					chaplevel[lev]++;
        					
        				};
        				if(lev==actlevel) {chaplevel[lev]++;};
        				actlevel=lev;
        				String chlev ="";
        				for(int k=0;k<=lev;k++) {chlev+=chaplevel[k].toString()+".";};
        				chapterlist.add( new ChapterList( b[1],lev,Integer.parseInt(b[0]),chlev ));
        			}
        		}
        	}
        }
        // Its id is the row count before it, so a root and three chapters give 4.
        chapterlist.add( new ChapterList( "Related Pages",0,chapterlist.size(),"" ));

        chapterAdapter = new ChapterListAdapter(getContext(), R.layout.chapterlist_item, chapterlist);
        lv.setAdapter(chapterAdapter);
        lv.setTextFilterEnabled(true);
        lv.setItemsCanFocus(false);
        lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);        

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, int pos, long id) {
                if(mDialogResult != null){
                	mDialogResult.finish(chapterlist.get(pos).getId());
                  }
                dismiss();
            }
        });
        
    }

    public void setDialogResult(OnMyDialogResult dialogResult){
        mDialogResult = dialogResult;
    }
}
