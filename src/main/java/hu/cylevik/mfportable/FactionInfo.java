/*
 * Holds one unit's record, its era list and which factions had it in which era, and builds an
 * Android table showing that availability. The constructor fills the scalar fields. The lists,
 * source_desc and available stay null until their setters run. GenerateFactionInfoTable reads
 * erainfos for the header columns and again for every row's cells, and reads factionerainfos for
 * the rows, so both must be set before it is called. Columns follow whatever order erainfos has at
 * call time, which setErainfos fixes by sorting.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Serializable, so every element type stored in its lists must also be serializable for an
 * instance to be written out.
 */
public class FactionInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
    public int mul_id;
    public String mf_type;
    public String mul_link;
    public String mul_name;
    public String mul_remark;	
    public int date_from;
    public int date_to;
    public String era_name;
    public String era_picture;
    public String mul_role;
    public double similarity;
    public double tons;
    public int pv;
    public int bv;
    public String source_str;
    public String rules;
    public double cost;
    public String tech;
    public String role;
    public String notes;
    public String introduction;
    public String mul_picturefile;
    public String mul_era;
    public int mul_date_from;
    public int mul_date_to;
    /**
     * Columns of the generated table: each entry yields one header cell and one cell in every
     * faction row, in list order.
     */
    public List<EraInfo> erainfos;
    public List<SourceInfo> sources;
    public String source_desc;
    public String available;
    public List<Integer> alleras;
    /**
     * Rows of the generated table; entries with an empty faction name are skipped, and each entry
     * needs a non-null faction name because its length is read.
     */
    public List<FactionEraInfo> factionerainfos;
    

	/**
	 * Copies each argument into the field of the same name; the list fields, source_desc and
	 * available are not parameters and remain null here.
	 */
	public FactionInfo(int mul_id,
			String mf_type, String mul_link, String mul_name,
			String mul_remark, double similarity, double tons, int pv, int bv,
			String source_str, String rules, double cost, String tech,
			String role, String notes, String introduction,
			String mul_picturefile, String mul_era, int mul_date_from, int mul_date_to, String era_picture, String era_name, int date_from, int date_to, String mul_role) {
		super();
		this.mul_id = mul_id;
		this.mf_type = mf_type;
		this.mul_link = mul_link;
		this.mul_name = mul_name;
		this.mul_remark = mul_remark;
		this.similarity = similarity;
		this.tons = tons;
		this.pv = pv;
		this.bv = bv;
		this.source_str = source_str;
		this.rules = rules;
		this.cost = cost;
		this.tech = tech;
		this.role = role;
		this.notes = notes;
		this.introduction = introduction;
		this.mul_picturefile = mul_picturefile;
		this.mul_era = mul_era;
		this.mul_date_from = mul_date_from;
		this.mul_date_to = mul_date_to;
		this.era_picture = era_picture;
		this.era_name = era_name;
		this.date_from = date_from;
		this.date_to = date_to;
		this.mul_role = mul_role;
	}

	/**
	 * Sorts the caller's list in place by EraInfo's natural ordering before storing it, so the
	 * caller sees the new order too and its elements must be mutually comparable; assigning the
	 * public field directly bypasses the sort.
	 */
	public void setErainfos(List<EraInfo> erainfos){
    	Collections.sort(erainfos);
    	this.erainfos = erainfos;
    }
    /**
     * Builds the grid: the first row has one header cell per era, then each faction with a
     * non-empty name gets a row with logo, name and one cell per era, marked era_ok when its era
     * collection holds that era's id and faction_empty otherwise. Views are inflated anew on every
     * call, and the returned table has no parent until the caller adds it.
     */
    public TableLayout GenerateFactionInfoTable(Context ctx) {
    	
    	TableLayout table = (TableLayout) View.inflate(ctx, R.layout.factioninfo_container, null);
    	TableRow row1 = (TableRow) View.inflate(ctx, R.layout.factioninfotable_header, null);
    	TableRow row2;
    	String row_faction;
    	FactionEraInfo tmpfei;
    	LinearLayout lo;
    	FrameLayout flo;
    	// Maps era id to era name so cell tooltips need no search of erainfos; a repeated era id
    	// keeps the last name stored.
    	HashMap<Integer, String> tmpheader = new HashMap<Integer, String>();
    	
    	
    	for (EraInfo erainfo : erainfos)
    	{
    		lo = (LinearLayout) View.inflate(ctx, R.layout.factioninfotable_header_cell, null);
    		
    		((ImageView)lo.findViewById(R.id.era_icon)).setImageResource(erainfo.getDrawable());
    		((TextView)lo.findViewById(R.id.era_name)).setText(erainfo.getEra());
    		((TextView)lo.findViewById(R.id.era_from)).setText(Integer.toString(erainfo.getDate_from()));
    		((TextView)lo.findViewById(R.id.era_to)).setText(Integer.toString(erainfo.getDate_to()));
    		
    		
    		// setTooltipText exists only from API level 26 (Android O), so older devices show the
    		// icon without a tooltip.
    		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
    			((ImageView)lo.findViewById(R.id.era_icon)).setTooltipText(erainfo.getEra() + " (" + erainfo.getDate_from()  + " - " + erainfo.getDate_to() + ")");
    		
    		row1.addView(lo);
    		
    	
    		tmpheader.put(erainfo.getEra_id(), erainfo.getEra());
    		
    	}
    	table.addView( row1);

    	
    	// Counts only rows actually added, so skipped empty-named factions leave the alternating
    	// stripes unbroken.
    	int i=0;

    	for (FactionEraInfo fei : this.factionerainfos)
    	{
    		if (fei.getFaction().length()>0) {
    		row_faction = fei.getFaction();
    		tmpfei = fei;

    		row2 = (TableRow) View.inflate(ctx, R.layout.factioninfotable_row, null);
    		// Row background alternates between TABLECOLORS[0] for even rows and TABLECOLORS[2]
    		// for odd rows.
    		row2.setBackgroundColor(TABLECOLORS[(2 * (i % 2))]);
    		
    		{
    		// A null result falls back to the faction_empty image, and only a found logo gets the
    		// faction tooltip.
    		Drawable np = MFCommon.getIconResource(fei.icon,ctx);
    		if (np != null) {
    		(((ImageView)row2.findViewById(R.id.factionlogo))).setImageDrawable(np);
    		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
    			((ImageView)row2.findViewById(R.id.factionlogo)).setTooltipText(fei.faction);
    		}
    		
    		else  ( (ImageView)row2.findViewById(R.id.factionlogo)).setImageResource(R.drawable.faction_empty);
    		}
        	( (TextView)row2.findViewById(R.id.factionname)).setText(row_faction);
        	
        	// q starts at 1 and rises per cell, so q % 2 runs 1, 0, 1, 0 across columns: row 0
        	// cells use colours 1,0,1,… and row 1 cells use 3,2,3,…, a checkerboard inside the row
        	// stripes.
        	int q = 1;
        	
        	for (EraInfo era_id : erainfos) {
                Integer j = era_id.era_id;
        		
        		flo = (FrameLayout) View.inflate(ctx, R.layout.factioninfotable_row_cell, null);
        		((LinearLayout)flo.findViewById(R.id.factioninfotable_row_bg)).setBackgroundColor(TABLECOLORS[(2 * (i % 2)) + (q++ % 2)]);
        		// Matched by era id, not position, so the faction's collection may list eras in
        		// any order; ids missing from the header simply get no cell.
        		if (fei.getEracollection().contains(j)) {
        			
         			((ImageView)flo.findViewById(R.id.factioninfotable_row_cell_img)).setImageResource(R.drawable.era_ok);
         			
            		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            			// Any exception while setting the tooltip is swallowed, so the cell is
            			// still added with its icon.
            			try {
            			((ImageView)flo.findViewById(R.id.factioninfotable_row_cell_img)).setTooltipText(tmpfei.getFaction() + " in " + tmpheader.get(j));
            			} catch (Exception e) {
            				
            			}
            		}
         		}
        		else { 
        			 ( (ImageView)flo.findViewById(R.id.factioninfotable_row_cell_img)).setImageResource(R.drawable.faction_empty);
        		}
        		row2.addView(flo);
        	}
        	
        	table.addView(row2);
        	i++;
    		}
    	}
    	return table;
    }

    /**
     * Colours picked by the stripe arithmetic above: even indices for row backgrounds, index plus
     * 0 or 1 for cells; the 0x80 alpha byte makes each about half opaque.
     */
    public static final Integer[] TABLECOLORS = {
    	0x80EEEEEE, 
    	0x80CCCCCC, 
    	0x80DDDDDD, 
    	0x80BBBBBB
    };
	


	/**
	 * Accessors return the held objects themselves, so changes made through the returned lists
	 * show up in later table builds.
	 */
	public int getMul_id() {
		return mul_id;
	}
	public String getMf_type() {
		return mf_type;
	}
	public String getMul_link() {
		return mul_link;
	}
	public String getMul_name() {
		return mul_name;
	}
	public String getMul_remark() {
		return mul_remark;
	}
	public int getDate_from() {
		return date_from;
	}
	public int getDate_to() {
		return date_to;
	}
	public String getEra_name() {
		return era_name;
	}
	public String getEra_picture() {
		return era_picture;
	}
	public double getSimilarity() {
		return similarity;
	}
	public double getTons() {
		return tons;
	}
	public int getPv() {
		return pv;
	}
	public int getBv() {
		return bv;
	}
	public String getSource_str() {
		return source_str;
	}
	public String getRules() {
		return rules;
	}
	public double getCost() {
		return cost;
	}
	public String getTech() {
		return tech;
	}
	public String getRole() {
		return role;
	}
	public String getNotes() {
		return notes;
	}
	public String getIntroduction() {
		return introduction;
	}
	public String getMul_picturefile() {
		return mul_picturefile;
	}
	public String getMul_era() {
		return mul_era;
	}
	public int getMul_date_from() {
		return mul_date_from;
	}
	public int getMul_date_to() {
		return mul_date_to;
	}
	public List<EraInfo> getErainfos() {
		return erainfos;
	}
	public List<SourceInfo> getSources() {
		return sources;
	}
	public String getSource_desc() {
		return source_desc;
	}
	public String getAvailable() {
		return available;
	}
	public List<Integer> getAlleras() {
		return alleras;
	}
	public List<FactionEraInfo> getFactionerainfos() {
		return factionerainfos;
	}

	/**
	 * Plain setters: unlike setErainfos they neither sort nor copy, and setFactionerainfos stores
	 * the caller's list directly as the row source.
	 */
	public void setMul_id(int mul_id) {
		this.mul_id = mul_id;
	}
	public void setMf_type(String mf_type) {
		this.mf_type = mf_type;
	}
	public void setMul_link(String mul_link) {
		this.mul_link = mul_link;
	}
	public void setMul_name(String mul_name) {
		this.mul_name = mul_name;
	}
	public void setMul_remark(String mul_remark) {
		this.mul_remark = mul_remark;
	}
	public void setDate_from(int date_from) {
		this.date_from = date_from;
	}
	public void setDate_to(int date_to) {
		this.date_to = date_to;
	}
	public void setEra_name(String era_name) {
		this.era_name = era_name;
	}
	public void setEra_picture(String era_picture) {
		this.era_picture = era_picture;
	}
	public void setSimilarity(double similarity) {
		this.similarity = similarity;
	}
	public void setTons(double tons) {
		this.tons = tons;
	}
	public void setPv(int pv) {
		this.pv = pv;
	}
	public void setBv(int bv) {
		this.bv = bv;
	}
	public void setSource_str(String source_str) {
		this.source_str = source_str;
	}
	public void setRules(String rules) {
		this.rules = rules;
	}
	public void setCost(double cost) {
		this.cost = cost;
	}
	public void setTech(String tech) {
		this.tech = tech;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public void setMul_picturefile(String mul_picturefile) {
		this.mul_picturefile = mul_picturefile;
	}
	public void setMul_era(String mul_era) {
		this.mul_era = mul_era;
	}
	public void setMul_date_from(int mul_date_from) {
		this.mul_date_from = mul_date_from;
	}
	public void setMul_date_to(int mul_date_to) {
		this.mul_date_to = mul_date_to;
	}
	public void setSource_desc(String source_desc) {
		this.source_desc = source_desc;
	}
	public void setAvailable(String available) {
		this.available = available;
	}
	public void setAlleras(List<Integer> alleras) {
		this.alleras = alleras;
	}
	public void setFactionerainfos(List<FactionEraInfo> factionerainfos) {
		this.factionerainfos = factionerainfos;
	}
	public void setSources(List<SourceInfo> sources) {
		this.sources = sources;
	}
}
