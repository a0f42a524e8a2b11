package hu.cylevik.mfportable;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.print.PrintAttributes;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AlphaStrikeCommon implements Serializable {

	@SuppressWarnings("unused")
	private int unitid;
	@SuppressWarnings("unused")
	private String asimage_lnk;
	private String asaltimage_lnk;
	private String unittype;
	public String varnt;
	private String notes;
	public boolean imagedownloaded;
	String loadedimage;
	String fname;
	public String tmm;
	LinearLayout as_stats;
	public int num_pv;
	final MFCommon mfc;
	public String tablename, unitcode, role, ov, pv;
	public String name;
	public int armor, structure, sizeclass;
	public String damage_s, damage_m, damage_l, damage_x;
	public String specials, armor_threshold;
	final Context ctx;

	/**
	 * Sets the point value to zero, both as text and as a number.
	 */
	public void set_AS_PV_LargeAero() {
		pv = "0";
		num_pv = 0;
	}
	
	interface FilterResponse  {
		public void HandleResponse(boolean isok,String short_reason);		
	}
	
    /**
     * The limits 5 and 10 both return 1.
     */
    public int GetHT( int ht )
    {
        // 0 below 5, 2 above 10, otherwise 1
        if ( ht < 5 )
            return 0;
        if ( ht > 10 )
            return 2;
        return 1;
    }
    
    // AS target movement modifier from the movement value.
    
    public static int GetTMM(int move)	{	
		if ( move <= 4  )
			return  0;
		if ( move > 4  && move <= 8 )
			return  1;
		if ( move > 8  && move <= 12 )
			return  2;
		if ( move > 12  && move <= 18 )
			return  3;
		if ( move > 18  && move <= 34 )
			return  4;
		return  5;
	}
		
	/***
	 * Creates a AS record sheet PDF and downloads it
	 */
	private class MakePDFTask extends AsyncTask2 {

		final String fname;

		public MakePDFTask(String _fname) {
			fname = _fname;
		}
		/**
		 * Where the heavy lifting takes place
		 */
		@Override
		protected String doInBackground(String... params) {
			// This stays as the result if anything below throws. onPostExecute then shows no
			// message for it, because it contains neither "OK" nor "notsupported".
			String output_string = "err:creation";
			try {
				// Get the view of the unit data
				View v1 = (View) as_stats.getParent();
				List<View> pages = new ArrayList<View>();
				pages.add(v1);

				PrintAttributes.MediaSize paper;

				// A tag containing "narrow" gives an A6 portrait page; any other tag gives A5
				// landscape. A missing tag throws, which leaves the "err:creation" result.
				if (as_stats.getTag().toString().contains("narrow"))
					paper = PrintAttributes.MediaSize.ISO_A6.asPortrait();
				else
					paper = PrintAttributes.MediaSize.ISO_A5.asLandscape();

				output_string = mfc.printPDF(pages,
						MFCommon.GetUnitNumFromType(unittype), fname, paper);

			} catch (Exception ex) {
			}
			return output_string;
		}

		/**
		 * Notifies the user of the result
		 */
		@Override
		protected void onPostExecute(String output_string) {
			
			// ctx must be an Activity. If it is closing, no notice is shown and the card views are
			// not touched.
			if (((Activity) ctx).isFinishing()) {
				return;
			}

			
			if (output_string.contains("OK"))
				MFCommon.NotifyUser("Alpha Strike record sheet (" + fname
					+ ") downloaded.", ctx);
			else if (output_string.contains("notsupported"))
				MFCommon.NotifyUser(
						"PDF download is not supported below Android 4.4", ctx);
			
			// These four views are switched back after every attempt, whatever the result.
			as_stats.findViewById(R.id.as_nameblock).setVisibility(View.GONE);
			as_stats.findViewById(R.id.as_critical_hits).setVisibility(View.GONE);
			as_stats.findViewById(R.id.ascard_help).setVisibility(View.VISIBLE);
			as_stats.findViewById(R.id.as_download_offline).setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {
			
		}
	}


	
	/**
	 * Loads an image and sets it to the view on the unitcard
	 */
	@SuppressWarnings("deprecation")
	private class DownloadImageTask extends AsyncTask2_bitmap  {
	    String imgfile;
	    final ImageView bmImage;
	    final int picsize;
		public DownloadImageTask(ImageView _bmImage,int _picsize) {
			this.bmImage =  _bmImage;
			this.picsize = _picsize;
		}
	    
		  @SuppressWarnings("deprecation")
		protected void onPreExecute() {          
		      // The view stays hidden while loading. onPostExecute makes it visible again even
		      // when no bitmap was returned.
		      bmImage.setVisibility(ImageView.GONE);
	    }
	    	
	    /**
	     * Here we use the Picselector script to return an image,
	     * falling back to the xx2 image on errors
	     */
	    protected Bitmap doInBackground(String... params) {
	        String imgfname = params[0];
	        String altimgfname = params[1];
	        imgfile = imgfname;
	        Bitmap bitmap = null;	       
	        // Logging happens only when user_ttl is 99.
	        if (mfc.user_ttl==99) {
	        	MFCommon.writeLog("AlphaStrikeCommon.DownloadImageTask","Image download started " + imgfname);
	        }
	        
	        // loadedimage must not be null here. If the main or the alternate image is already
	        // shown, null is returned and onPostExecute only makes the view visible again.
	        if (! loadedimage.equals("") && loadedimage.equals(imgfname)) {
	        	// we already have the correct image
	        	return null;
	        }

	        if (! loadedimage.equals("") && loadedimage.equals(altimgfname)) {
	        	// we already have the correct image
	        	return null;
	        }
	        // now try actually getting the real image
	        final String non_mainimageurl = MFCommon.PICSELECTOR + 
	        	"img="+  imgfname + "&alt=" + altimgfname + "&size=" + (Integer.toString(picsize));
	        try {
				InputStream serRes = FirebasePerfUrlConnection.openStream(new URL(non_mainimageurl));
	            bitmap = BitmapFactory.decodeStream(serRes);
	            
	        } catch (Exception e) {            
	        	if (mfc.user_ttl==99) {
		        	MFCommon.writeLog("AlphaStrikeCommon.DownloadImageTask","Exception, no image, reverting to xx2: " + e.toString());
		        }
	            
	            // set the card xx image
	            imgfile="xx2.jpg";
	            // The bundled fallback image needs no network, so a failed download still gives a
	            // picture.
	            bitmap = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.xx2);  
	        }
	        
	        return bitmap;
	    }

	    /**
	     * Sets the new image to the view
	     * Also shows the correct view
	     */
	    protected void onPostExecute(Bitmap result) {
	        if (result!=null) {
	        	try {
	        		if (mfc.user_ttl==99)
		        		MFCommon.writeLog("AlphaStrikeCommon.DownloadImageTask","setting image to view");
	        		bmImage.setImageBitmap(result);
	        		
	        		as_stats.invalidate();
	        		imagedownloaded = true;
	        		// loadedimage and imagedownloaded change only after the bitmap has been set on
	        		// the view.
	        		loadedimage = imgfile;
	        	} catch (Exception e) {
	        		if (mfc.user_ttl==99)
	        			MFCommon.writeLog(
	        					"AlphaStrikeCommon.DownloadImageTask",
	        					"Exception: " + e.toString());
	        	}
	        }
	        
	        bmImage.setVisibility(ImageView.VISIBLE);
	    }
	}
	
    public String getAsaltimage_lnk() {
		return asaltimage_lnk;
	}
	public String getAsimage_lnk() {
		return asimage_lnk;
	}
	public String getName() {
		return name;
	}
	
	public int getUnitid() {
		return unitid;
	}
	public String getUnittype() {
		return unittype;
	}
	
	public String getVarnt() {
		return varnt;
	}

	public void setAsaltimage_lnk(String asaltimage_lnk) {
		this.asaltimage_lnk = asaltimage_lnk;
	}
	
	public void setAsimage_lnk(String asimage_lnk) {
		this.asimage_lnk = asimage_lnk;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}

	public void setUnittype(String unittype) {
		this.unittype = unittype;
	}
	
	
	public void setVarnt(String varnt) {
		this.varnt = varnt;
	}
	
	public static class Alpha_Strike_Notes implements Serializable {
	
		private static final long serialVersionUID = 1L;
		int id;
		String code,desc;
		public Alpha_Strike_Notes(int _id	,String _code,String _desc ) {
			id = _id;
			code = _code;
			desc = _desc;
		}
		/**
		 * Each note is written as "desc (code)", in list order. An empty list gives an empty list.
		 */
		public static List<String> getStringListFromAlpha_Strike_Notes(List<Alpha_Strike_Notes> nv) {
			List<String> nvs = new ArrayList<String>();
			for (Alpha_Strike_Notes v : nv) {
				nvs.add(v.desc + " (" +v.code +")");
			}
			return nvs;
		}
		/**
		 * Returns the first note whose code matches exactly, or null if none matches. Notes in the
		 * list must not have a null code.
		 */
		public static Alpha_Strike_Notes getFromCode(List<Alpha_Strike_Notes> nv,String _code ) {
			for (Alpha_Strike_Notes v : nv) {
				if (v.code.equals(_code))
					return v;
			}
			return null;
		}
	}
	
	public static class ASCardData
	{
		public final String name,varnt,unittype,reference_id,tablename,unitcode,movement,sizeclass,role,tmm,damage_s,damage_m,damage_l,damage_x,ov,armor,structure,armor_threshold,specials,pv;
		public final String id;	
		public ASCardData(	

				final String _name	,final String _varnt	,final String _unittype	,final String _reference_id	,final String _tablename	,final String _unitcode	,
				final String _movement	,final String _sizeclass	,final String _role	,final String _tmm	,final String _damage_s	,final String _damage_m	,final String _damage_l	,final String _damage_x	,final String _ov	,
				final String _armor	,final String _structure	,final String _armor_threshold	,final String _specials	,final String _pv  	)
		{
			name=  _name;
			varnt=_varnt;
			unittype=  _unittype;
			reference_id=_reference_id;
			tablename=  _tablename;
			unitcode=  _unitcode;	
			// Double quotes are removed here. Stored, exported and compared movement values never
			// contain them.
			movement=_movement.replace("\"", "");
			sizeclass=  _sizeclass;
			role= 	_role;
			tmm=  _tmm;
			damage_s=  _damage_s;
			damage_m=  _damage_m;
			damage_l=  _damage_l;
			damage_x=  _damage_x;
			ov= 	_ov;
			armor= 	_armor;
			structure= 	_structure;
			armor_threshold= 	_armor_threshold;
			specials= 	_specials;
			pv= _pv;	
			// Database Integrity Code
			int dbcode = 653;
			try {
				dbcode = DatabaseHandler.getDataBaseVersion();
			}
			catch (Exception ex ) 
			{
				
			}
			// The id is the type number from GetUnitNumFromType followed by reference_id padded to
			// 9 places. So the same reference_id under two unit types gives two different ids.
			id=Integer.toString(MFCommon.GetUnitNumFromType(unittype))+MFCommon.PadStringwithZero(reference_id,9);
		}
		
		@Override
		public boolean equals(Object o)
		{
			if (this ==o ) return true;
			if (o == null) return false;
			if (getClass() != o.getClass()) return false;
			
			ASCardData other = (ASCardData) o;
			
			// name and varnt must be non-null for two separate instances to be equal. A null in
			// this object returns false.
			if (name != null && name.equals(other.name)) {
			} else {
				return false;
			}
			
			if (varnt != null &&  varnt.equals(other.varnt)) {
			} else {
				return false;
			}
			
			if (!unittype.equals(other.unittype)) return false;
			if (!reference_id.equals(other.reference_id)) return false;
			if (!tablename.equals(other.tablename)) return false;
			if (!unitcode.equals(other.unitcode)) return false;
			if (!movement.equals(other.movement)) return false;
			if (!sizeclass.equals(other.sizeclass)) return false;
			if (!role.equals(other.role)) return false;
			if (!tmm.equals(other.tmm)) return false;
			if (!damage_s.equals(other.damage_s)) return false;
			if (!damage_m.equals(other.damage_m)) return false;
			if (!damage_l.equals(other.damage_l)) return false;
			if (!damage_x.equals(other.damage_x)) return false;
			if (!ov.equals(other.ov)) return false;
			if (!armor.equals(other.armor)) return false;
			if (!structure.equals(other.structure)) return false;
			if (!armor_threshold.equals(other.armor_threshold)) return false;
			
			// specials may be null. Two nulls count as equal, and null against a value does not.
			// All other fields are compared with equals and must not be null.
			if (specials != null && other.specials != null)
			{
				if (!specials.equals(other.specials))
					return false;
			} else if (specials != null || other.specials != null) {
				return false;
			}
			
			if (!pv.equals(other.pv)) return false;
			return true;
		}

		/**
		 * Turns the card data into a contentvalues storage set for SQLite
		 * 
		 * @return card data as ContentValues
		 */
		public ContentValues getAsContentValues() {
			final ContentValues values = new ContentValues();
			try {
				values.put("id", id);
				values.put("name", name);
				values.put("varnt", varnt);
				values.put("unittype", unittype);
				values.put("reference_id", reference_id);
				values.put("tablename", tablename);
				values.put("unitcode", unitcode);
				values.put("movement", movement.replace("\"", ""));
				values.put("sizeclass", sizeclass);
				values.put("role", role);
				values.put("tmm", tmm);
				values.put("damage_s", damage_s);
				values.put("damage_m", damage_m);
				values.put("damage_l", damage_l);
				values.put("damage_x", damage_x);
				values.put("ov", ov);
				values.put("armor", armor);
				values.put("structure", structure);
				values.put("armor_threshold", armor_threshold);
				values.put("specials", specials);
				values.put("pv", pv);				
				values.put("updated_at", "NA");	
				
			} catch (Exception ex) {
				return null;
			}

			return values;
		}

		/**
		 * Returns null if building the object fails.
		 */
		public JSONObject getAsJSON() {
			try {
				final JSONObject rtn = new JSONObject();
				rtn.put("id", id);
				rtn.put("name", name);
				rtn.put("varnt", varnt);
				rtn.put("unittype", unittype);
				rtn.put("reference_id", reference_id);
				rtn.put("tablename", tablename);
				rtn.put("unitcode", unitcode);
				rtn.put("movement", movement);
				rtn.put("sizeclass", sizeclass);
				rtn.put("role", role);
				rtn.put("tmm", tmm);
				rtn.put("damage_s", damage_s);
				rtn.put("damage_m", damage_m);
				rtn.put("damage_l", damage_l);
				rtn.put("damage_x", damage_x);
				rtn.put("ov", ov);
				rtn.put("armor", armor);
				rtn.put("structure", structure);
				rtn.put("armor_threshold", armor_threshold);
				rtn.put("specials", specials);
				rtn.put("pv", pv);	
				return rtn;
			} catch (Exception ex) {
			}
			return null;
		}
		
		/**
		 * Returns the object as a SQL statement (insert)
		 * 
		 * @return String of the SQL import command
		 */
		public String getAsSQL(boolean with_update) {
			List<String> keylist = new ArrayList<String>();
			List<String> datalist = new ArrayList<String>();
			datalist.add(id);
			keylist.add("id");
			datalist.add(reference_id);
			keylist.add("reference_id");
			datalist.add(name);
			keylist.add("name");
			datalist.add(varnt);
			keylist.add("varnt");
			datalist.add(unittype);
			keylist.add("unittype");	
			datalist.add(tablename);
			keylist.add("tablename");
			datalist.add(unitcode);
			keylist.add("unitcode");
			datalist.add(movement);
			keylist.add("movement");		
			datalist.add(sizeclass);
			keylist.add("sizeclass");
			datalist.add(role);
			keylist.add("role");
			datalist.add(tmm);
			keylist.add("tmm");
			datalist.add(damage_s);
			keylist.add("damage_s");
			datalist.add(damage_m);
			keylist.add("damage_m");
			datalist.add(damage_l);
			keylist.add("damage_l");
			datalist.add(damage_x);
			keylist.add("damage_x");
			datalist.add(ov);
			keylist.add("ov");
			datalist.add(armor);
			keylist.add("armor");
			datalist.add(structure);
			keylist.add("structure");
			datalist.add(armor_threshold);
			keylist.add("armor_threshold");
			datalist.add(specials);
			keylist.add("specials");
			datalist.add(pv);
			keylist.add("pv");				
	
			String column_names = "";
			for (String s : keylist)
				column_names = column_names + "," + s;
			// This removes the leading comma. It needs at least one key.
			column_names = column_names.substring(1);
	
			String values = "";
			int cntr = 0;
			for (String s : datalist) {
				// string values (all but the first two) are put between '
				String apo = "";
				// The first two values, id and reference_id, are written unquoted. Every later
				// value is put in apostrophes, and any apostrophe inside it becomes a backtick. So
				// keylist and datalist must stay in the same order, with id and reference_id
				// first.
				if (cntr>1)
				apo = "'";
				values = values + "," + apo + s.replace("'", "`") + apo;
				cntr++;
			}
	
			values = values.substring(1);
			String sql_statement = "INSERT INTO ascards" + " ("
					+ column_names + ") VALUES (" + values + ")";
			
			// Create an update query, too, if required to make upserts
			if (with_update)
			{
				// This upsert form uses MySQL syntax, not SQLite syntax.
				sql_statement = sql_statement + " ON DUPLICATE KEY UPDATE";
				
				String update_values = "";
				cntr = 0;
				for (int i=0;i<keylist.size();i++) {
					// string values (all but the first two) are put between '
					String apo = "";
					if (cntr>1)
					apo = "'";
					update_values = update_values + ", " + keylist.get(i) + "=" + apo + datalist.get(i).replace("'", "`") + apo;
					cntr++;
				}
				// Only the first comma is removed. A space stays between UPDATE and the first
				// assignment.
				update_values = update_values.substring(1);
				sql_statement = sql_statement + update_values + ";";
			}
					
			
			return sql_statement + ";";
		}		
		
		/**
		 * Returns the object as CSV equivalent
		 *  
		 * @param delimiter the character to split the values
		 * @return String of a CSV line
		 */
		public String getAsCSV(String delimiter) {
			List<String> field_names = new ArrayList<String>();
			List<String> field_values = new ArrayList<String>();
			field_values.add(id);
			field_names.add("id");
			field_values.add(name);
			field_names.add("name");
			field_values.add(varnt);
			field_names.add("varnt");
			field_values.add(unittype);
			field_names.add("unittype");
			field_values.add(reference_id);
			field_names.add("reference_id");
			field_values.add(tablename);
			field_names.add("tablename");
			field_values.add(unitcode);
			field_names.add("unitcode");
			field_values.add(movement);
			field_names.add("movement");
			field_values.add(sizeclass);
			field_names.add("sizeclass");
			field_values.add(role);
			field_names.add("role");
			field_values.add(tmm);
			field_names.add("tmm");
			field_values.add(damage_s);
			field_names.add("damage_s");
			field_values.add(damage_m);
			field_names.add("damage_m");
			field_values.add(damage_l);
			field_names.add("damage_l");
			field_values.add(damage_x);
			field_names.add("damage_x");
			field_values.add(ov);
			field_names.add("ov");
			field_values.add(armor);
			field_names.add("armor");
			field_values.add(structure);
			field_names.add("structure");
			field_values.add(armor_threshold);
			field_names.add("armor_threshold");
			field_values.add(specials);
			field_names.add("specials");
			field_values.add(pv);
			field_names.add("pv");
			String values = "";
			for (String n : field_values)
				values = values + delimiter + n.replace(delimiter, " ");
			// This removes the leading delimiter. It works for delimiters longer than one
			// character too.
			return values.substring(delimiter.length());
		}
		
		/**
		 * This returns the header line for getAsCSV. The field order must match getAsCSV exactly,
		 * so change both methods together.
		 */
		public String getFields(String delimiter) {
			List<String> field_names = new ArrayList<String>();
			List<String> field_values = new ArrayList<String>();
			field_values.add(id);
			field_names.add("id");
			field_values.add(name);
			field_names.add("name");
			field_values.add(varnt);
			field_names.add("varnt");
			field_values.add(unittype);
			field_names.add("unittype");
			field_values.add(reference_id);
			field_names.add("reference_id");
			field_values.add(tablename);
			field_names.add("tablename");
			field_values.add(unitcode);
			field_names.add("unitcode");
			field_values.add(movement);
			field_names.add("movement");
			field_values.add(sizeclass);
			field_names.add("sizeclass");
			field_values.add(role);
			field_names.add("role");
			field_values.add(tmm);
			field_names.add("tmm");
			field_values.add(damage_s);
			field_names.add("damage_s");
			field_values.add(damage_m);
			field_names.add("damage_m");
			field_values.add(damage_l);
			field_names.add("damage_l");
			field_values.add(damage_x);
			field_names.add("damage_x");
			field_values.add(ov);
			field_names.add("ov");
			field_values.add(armor);
			field_names.add("armor");
			field_values.add(structure);
			field_names.add("structure");
			field_values.add(armor_threshold);
			field_names.add("armor_threshold");
			field_values.add(specials);
			field_names.add("specials");
			field_values.add(pv);
			field_names.add("pv");
			String values = "";
			for (String n : field_names)
				values = values + delimiter + n.replace(delimiter, " ");
			
			return values.substring(delimiter.length());
		}

	}

}
