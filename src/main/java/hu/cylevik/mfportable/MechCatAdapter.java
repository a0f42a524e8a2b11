/*
 * Feeds a list of strings to a spinner-style widget, and any entry containing "c/" is a category
 * header. getView and getDropDownView both hand off to customlist. They pass 0 for the closed view
 * and 1 for the drop-down list, and customlist picks the text and colours from that flag together
 * with the owner type set at construction. Entries are read straight from itemList rather than
 * from the base ArrayAdapter's own storage.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

public class MechCatAdapter extends ArrayAdapter<String> implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private final List<String> itemList;
    private final Context context;
    
    private final int typeofowner;
    private final int textViewResourceId;
    private final int normalViewResourceId;
    
    
    public MechCatAdapter(Context context, int textViewResourceId,
    		List<String> objects, int typeofowner, int normalViewResourceId) {
        // The base adapter gets no objects, so getItem, getCount and getItemId below must keep
        // reading itemList; without the getCount override the base would report its own empty
        // list.
        super(context, textViewResourceId);
        itemList = objects;
        this.context = context;
        this.typeofowner = typeofowner; //0: defaulttext list, 1: checkbox list, 2: both
        this.textViewResourceId = textViewResourceId;
        this.normalViewResourceId = normalViewResourceId;
    }
 
    @Override
    public String getItem(int position) {
        return itemList.get(position);
    }
 
    @Override
    public int getCount() {
        return itemList.size();
    }
 
    @Override
    public long getItemId(int position) {
        // Ids come from the string's hashCode, so duplicate entries share one id.
        return itemList.get(position).hashCode();
    }
 
	private View customlist(int position, View contentView, ViewGroup parent, int parentType ){
		
		 LayoutInflater inflater;
		 // A recycled row is reused as it is; only a null one is inflated from textViewResourceId.
		 if(contentView ==null){
		 	inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 	contentView = inflater.inflate(textViewResourceId, parent, false);
		 }
		 TextView text = ((TextView) contentView.findViewById(R.id.mechcat_name));
		 
		 RelativeLayout relativeLayout= (RelativeLayout) contentView.findViewById(R.id.mechcat_item);
		 
		 String cat = itemList.get(position);
		 
		 // The check matches "c/" anywhere in the string, and replace removes every occurrence, so
		 // "c/Energy" is shown as "ENERGY".
		 if(cat.contains("c/")){ //category row
			 if(parentType==1 && typeofowner==0){ //is visible row
				 cat = cat.replace("c/", "").toUpperCase();
				 text.setTypeface(null, Typeface.BOLD);
				 relativeLayout.setBackgroundColor(Color.DKGRAY);			 
				 text.setTextColor(Color.WHITE);
			 }
			 if(parentType==0 && typeofowner==1){ //is visible row
				 cat = cat.replace("c/", "").toUpperCase();
				 text.setTypeface(null, Typeface.BOLD);
				 relativeLayout.setBackgroundColor(Color.LTGRAY);			 
				 text.setTextColor(Color.BLACK);
			 }
			 // In the closed view of an owner-type-0 list, a category entry shows as a blank row.
			 // For any pairing not handled above, such as owner type 2, the text keeps its "c/"
			 // and the row keeps whatever styling the reused view already had.
			 if(parentType==0 && typeofowner==0){ //is empty row as first row called by combobox
				 text.setTypeface(null, Typeface.NORMAL);
				 relativeLayout.setBackgroundColor(Color.TRANSPARENT);			 
				 text.setTextColor(Color.BLACK);
				 cat=""; //create an empty row
			 }
		 }else{
			 // Plain entries are reset explicitly because a reused view may still carry header
			 // styling.
			 if(typeofowner==0){
				 text.setTypeface(null, Typeface.NORMAL);
				 relativeLayout.setBackgroundColor(Color.TRANSPARENT);			 
				 text.setTextColor(Color.BLACK);
			 }else{ //checkbox 1, both 2
				 text.setTypeface(null, Typeface.NORMAL);
				 relativeLayout.setBackgroundColor(Color.TRANSPARENT);
				 text.setTextColor(Color.WHITE);
			 }
		 }    	
    	
		 text.setText(cat);
		 
    	return contentView;
    }
    
    //on visible row creation
	 @Override
	 public View getView(int position, View contentView, ViewGroup parent){
		 
		 // For owner type 0 the passed-in view is ignored and a fresh normalViewResourceId view is
		 // inflated every time, so customlist never inflates on this path.
		 if(typeofowner==0){
			 LayoutInflater inflater;
			 inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 contentView = inflater.inflate(normalViewResourceId, parent, false);
			 
			 return customlist(position,contentView,parent,0);
		 }else{
			 return customlist(position,contentView,parent,0);
		 }
		 
	 }
    
    //on hidden row creation
	@Override
    public View getDropDownView(int position, View contentView,ViewGroup parent){
		// Drop-down rows pass 1, so headers there get the dark bold styling only when the owner
		// type is 0.
		return customlist(position,contentView,parent,1);
    }
    
}
