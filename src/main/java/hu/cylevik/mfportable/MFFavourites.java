package hu.cylevik.mfportable;

import android.content.Context;
import android.view.Display;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MFFavourites implements Serializable
{
	private static final long serialVersionUID = 1L;
	final MFCommon mfc;
	final Context ctx;
	List<String> favourites;
	List<String> vfavourites;
	List<String> afavourites;
	List<String> sfavourites;
	List<String> ifavourites;
	String changes, vchanges, achanges, schanges, ichanges;

	/**
	 * Constructor.
	 */
	public MFFavourites(Context context)
	{
		this(context, null);
	}

	/**
	 * Constructor.
	 */
	public MFFavourites(Context context, Display display)
	{
		if (display == null)
			mfc = new MFCommon(context);
		else
			mfc = new MFCommon(context, display);
		ctx = context;
		favourites = new ArrayList<>();
		vfavourites = new ArrayList<>();
		afavourites = new ArrayList<>();
		sfavourites = new ArrayList<>();
		ifavourites = new ArrayList<>();
		LoadFavs();
		LoadVFavs();
		LoadAFavs();
		LoadSFavs();
		LoadIFavs();
		changes = mfc.get_PreferenceString("favouritechanges");
		vchanges = mfc.get_PreferenceString("vfavouritechanges");
		achanges = mfc.get_PreferenceString("afavouritechanges");
		schanges = mfc.get_PreferenceString("sfavouritechanges");
		ichanges = mfc.get_PreferenceString("ifavouritechanges");
	}

	/**
	 * Constructor.
	 */
	public MFFavourites(MFCommon mfcommon, Context context)
	{
		mfc = mfcommon;
		ctx = context;
		favourites = new ArrayList<>();
		vfavourites = new ArrayList<>();
		afavourites = new ArrayList<>();
		sfavourites = new ArrayList<>();
		ifavourites = new ArrayList<>();
		LoadFavs();
		LoadVFavs();
		LoadAFavs();
		LoadSFavs();
		LoadIFavs();
		changes = mfc.get_PreferenceString("favouritechanges");
		vchanges = mfc.get_PreferenceString("vfavouritechanges");
		achanges = mfc.get_PreferenceString("afavouritechanges");
		schanges = mfc.get_PreferenceString("sfavouritechanges");
		ichanges = mfc.get_PreferenceString("ifavouritechanges");
	}

	/**
	 * Rebuilds the favourites string from the favourites list.
	 *
	 * @param favList the favList to process.
	 *
	 * @return the string representation of the favourites.
	 */
	public String getFavString(List<String> favList)
	{
		String ret = "";
		for (String s : favList)
		{
			ret += "," + s;
		}
		if (ret.length() > 0)
			return ret.substring(1);
		return ret;
	}

	/**
	 * Rebuilds the favourites string from favourites.
	 *
	 * @return the string representing the favourites.
	 */
	public String RebuildFavs()
	{
		return getFavString(favourites);
	}

	/**
	 * Rebuilds the vehicle favourites string from vfavourites.
	 *
	 * @return the string representing the favourites.
	 */
	public String RebuildVFavs()
	{
		return getFavString(vfavourites);
	}

	/**
	 * Rebuilds the aerospace favourites string from afavourites.
	 *
	 * @return the string representing the favourites.
	 */
	public String RebuildAFavs()
	{
		return getFavString(afavourites);
	}

	/**
	 * Rebuilds the support vehicle favourites string from sfavourites.
	 *
	 * @return the string representing the favourites.
	 */
	public String RebuildSFavs()
	{
		return getFavString(sfavourites);
	}

	/**
	 * Rebuilds the infantry favourites string from ifavourites.
	 *
	 * @return the string representing the favourites.
	 */
	public String RebuildIFavs()
	{
		return getFavString(ifavourites);
	}

	/**
	 * Removes a given mech in MFID format from favourites list.
	 *
	 * @param MFID the MFID to remove from the list.
	 */
	public void RemoveFav(int MFID)
	{
		favourites.remove(Integer.toString(MFID));
		changes += ",D;" + MFID;
		SaveFavsToPreferences();
	}

	/**
	 * Adds a given mech in MFID format to favourites list.
	 *
	 * @param MFID the MFID to add to the list.
	 */
	public void AddFav(int MFID)
	{
		favourites.add(Integer.toString(MFID));
		changes += ",A;" + MFID;
		SaveFavsToPreferences();
	}

	/**
	 * Loads the string representation to favourites.
	 */
	public void LoadFavs()
	{
		LoadFavs(mfc.get_PreferenceString("favouritemechs"));
	}

	/**
	 * Removes a given vehicle in MFID format from vfavourites list.
	 *
	 * @param MFID the MFID to remove from the list.
	 */
	public void RemoveVFav(int MFID)
	{
		vfavourites.remove(Integer.toString(MFID));
		vchanges += ",D;" + MFID;
		SaveFavsToPreferences();
	}

	/**
	 * Adds a given vehicle in MFID format to vfavourites list.
	 *
	 * @param MFID the MFID to add to the list.
	 */
	public void AddVFav(int MFID)
	{
		vfavourites.add(Integer.toString(MFID));
		vchanges += ",A;" + MFID;
		SaveFavsToPreferences();
	}

	/**
	 * Loads the string representation to vfavourites.
	 */
	public void LoadVFavs()
	{
		LoadVFavs(mfc.get_PreferenceString("favouritevehicles"));
	}

	/**
	 * Removes a given AeroSpace unit in MFID format from afavourites list.
	 *
	 * @param MFID the MFID to remove from the list.
	 */
	public void RemoveAFav(int MFID)
	{
		afavourites.remove(Integer.toString(MFID));
		achanges += ",D;" + MFID;
		SaveFavsToPreferences();
	}

	/**
	 * Adds a given AeroSpace unit in MFID format to afavourites list.
	 *
	 * @param MFID the MFID to add to the list.
	 */
	public void AddAFav(int MFID)
	{
		afavourites.add(Integer.toString(MFID));
		achanges += ",A;" + MFID;
		SaveFavsToPreferences();
	}

	/**
	 * Loads the string representation to afavourites.
	 */
	public void LoadAFavs()
	{
		LoadAFavs(mfc.get_PreferenceString("favouriteaeros"));
	}

	/**
	 * Removes a given support vehicle in MFID format from sfavourites list.
	 *
	 * @param MFID the MFID to remove from the list.
	 */
	public void RemoveSFav(int MFID)
	{
		sfavourites.remove(Integer.toString(MFID));
		schanges += ",D;" + MFID;
		SaveFavsToPreferences();
	}

	/**
	 * Adds a given support vehicle in MFID format to sfavourites list.
	 *
	 * @param MFID the MFID to add to the list.
	 */
	public void AddSFav(int MFID)
	{
		sfavourites.add(Integer.toString(MFID));
		schanges += ",A;" + MFID;
		SaveFavsToPreferences();
	}

	/**
	 * Loads the string representation to sfavourites.
	 */
	public void LoadSFavs()
	{
		LoadSFavs(mfc.get_PreferenceString("favouritesupports"));
	}

	/**
	 * Removes a given infantry unit in MFID format from ifavourites list.
	 *
	 * @param MFID the MFID to remove from the list.
	 */
	public void RemoveIFav(int MFID)
	{
		ifavourites.remove(Integer.toString(MFID));
		ichanges += ",D;" + MFID;
		SaveFavsToPreferences();
	}

	/**
	 * Adds a given infantry unit in MFID format to ifavourites list.
	 *
	 * @param MFID the MFID to add to the list.
	 */
	public void AddIFav(int MFID)
	{
		ifavourites.add(Integer.toString(MFID));
		ichanges += ",A;" + MFID;
		SaveFavsToPreferences();
	}

	/**
	 * Loads the string representation to ifavourites.
	 */
	public void LoadIFavs()
	{
		LoadIFavs(mfc.get_PreferenceString("favouriteinfantrys"));
	}

	/**
	 * Loads the given string representation to favourites list.
	 *
	 * @param favs       the favourites string.
	 */
	public void LoadFavs(String favs)
	{
		favourites.clear();
		String[] sfavs = favs.split(",");
		for (String s : sfavs)
		{
			if ((s.length() > 0) && (!s.contains("OK")) && (!s.contains("err")))
				favourites.add(s);
		}
	}

	/**
	 * Loads the given string representation to vfavourites list.
	 *
	 * @param favs       the vfavourites string.
	 */
	public void LoadVFavs(String favs)
	{
		vfavourites.clear();
		String[] sfavs = favs.split(",");
		for (String s : sfavs)
			if ((s.length() > 0) && (!s.contains("OK")) && (!s.contains("err")))
				vfavourites.add(s);
	}

	/**
	 * Loads the given string representation to afavourites list.
	 *
	 * @param favs       the afavourites string.
	 */
	public void LoadAFavs(String favs)
	{
		afavourites.clear();
		String[] sfavs = favs.split(",");
		for (String s : sfavs)
			if ((s.length() > 0) && (!s.contains("OK")) && (!s.contains("err")))
				afavourites.add(s);
	}

	/**
	 * Loads the given string representation to sfavourites list.
	 *
	 * @param favs       the sfavourites string.
	 */
	public void LoadSFavs(String favs)
	{
		sfavourites.clear();
		String[] sfavs = favs.split(",");
		for (String s : sfavs)
			if ((s.length() > 0) && (!s.contains("OK")) && (!s.contains("err")))
				sfavourites.add(s);
	}

	/**
	 * Loads the given string representation to ifavourites list.
	 *
	 * @param favs       the ifavourites string.
	 */
	public void LoadIFavs(String favs)
	{
		ifavourites.clear();
		String[] sfavs = favs.split(",");
		for (String s : sfavs)
			if ((s.length() > 0) && (!s.contains("OK")) && (!s.contains("err")))
				ifavourites.add(s);
	}

	/**
	 * Saves the favourites to preferences.
	 */
	public void SaveFavsToPreferences()
	{
		try
		{
			mfc.set_PreferenceString("favouritemechs", RebuildFavs());
			mfc.set_PreferenceString("favouritevehicles", RebuildVFavs());
			mfc.set_PreferenceString("favouriteaeros", RebuildAFavs());
			mfc.set_PreferenceString("favouritesupports", RebuildSFavs());
			mfc.set_PreferenceString("favouriteinfantrys", RebuildIFavs());
			mfc.set_PreferenceString("favouritechanges", changes);
			mfc.set_PreferenceString("vfavouritechanges", vchanges);
			mfc.set_PreferenceString("afavouritechanges", achanges);
			mfc.set_PreferenceString("sfavouritechanges", schanges);
			mfc.set_PreferenceString("ifavouritechanges", ichanges);
		}
		catch (Exception ignored)
		{
		}

	}

	/**
	 * Returns the favourites list given the unitcode.
	 *
	 * @param unitcode Unitcode to find.
	 *
	 * @return Favourites List to use.
	 */
	public List<String> getFavourites_to_Unitcode(String unitcode)
	{
		switch (unitcode)
		{
		case "M":
			return getFavourites();
		case "V":
			return getVFavourites();
		case "A":
			return getAFavourites();
		case "S":
			return getSFavourites();
		case "I":
			return getIFavourites();
		default:
			return new ArrayList<>();
		}
	}

	public String SyncFavsToMF(String Direction)
	{
		String ret = SyncFavsToMF_M(Direction);
		if (!ret.contains("err:"))
			ret = SyncFavsToMF_V(Direction);
		if (!ret.contains("err:"))
			ret = SyncFavsToMF_A(Direction);
		if (!ret.contains("err:"))
			ret = SyncFavsToMF_S(Direction);
		if (!ret.contains("err:"))
			ret = SyncFavsToMF_I(Direction);
		return ret;
	}

	public String SyncFavsToMF_M(String Direction)
	{
		String ret = "err:invaliduser";
		try
		{
			MCrypt mcr = new MCrypt();
			String myLogin = MCrypt.bytesToHex(mcr.encrypt("MFDroid_,_" + mfc.get_PreferenceString("pref_mfloginname") + "_,_" + mcr.md5(mfc.get_PreferenceString("pref_mfpassword"))));
			List<NameValuePair> data = new ArrayList<>(4);
			data.add(new BasicNameValuePair("mylogin", myLogin));
			data.add(new BasicNameValuePair("mystars", RebuildFavs()));
			data.add(new BasicNameValuePair("mychanges", changes));
			data.add(new BasicNameValuePair("mode", Direction));
			data.add(new BasicNameValuePair("type", "m"));

			String res = MFCommon.postData(MFCommon.MFSTARS_WS, data);
			if (res.contains("OK"))
			{
				LoadFavs(res);
				changes = "";
				SaveFavsToPreferences();
			}
			if (res.contains("err:invaliduser"))
				mfc.InvalidateLoginToMF();
			else if (res.contains("err:conflict"))
				ret = "err:conflict";
			else
				ret = "OK";
		}
		catch (InterruptedException e)
		{
			ret = "err:syncfailed";
		}
		catch (Exception e)
		{
			ret = "err:unknown";
		}
		return ret;
	}

	public String SyncFavsToMF_V(String Direction)
	{
		String ret = "err:invaliduser";
		try
		{
			MCrypt mcr = new MCrypt();
			String myLogin = MCrypt.bytesToHex(mcr.encrypt("MFDroid_,_" + mfc.get_PreferenceString("pref_mfloginname") + "_,_" + mcr.md5(mfc.get_PreferenceString("pref_mfpassword"))));
			List<NameValuePair> data = new ArrayList<>(4);
			data.add(new BasicNameValuePair("mylogin", myLogin));
			data.add(new BasicNameValuePair("mystars", RebuildVFavs()));
			data.add(new BasicNameValuePair("mychanges", vchanges));
			data.add(new BasicNameValuePair("mode", Direction));
			data.add(new BasicNameValuePair("type", "v"));

			String res = MFCommon.postData(MFCommon.MFSTARS_WS, data);
			if (res.contains("OK"))
			{
				LoadVFavs(res);
				vchanges = "";
				SaveFavsToPreferences();
			}
			if (res.contains("err:invaliduser"))
				mfc.InvalidateLoginToMF();
			else if (res.contains("err:conflict"))
				ret = "err:conflict";
			else
				ret = "OK";
		}
		catch (InterruptedException e)
		{
			ret = "err:syncfailed";
		}
		catch (Exception e)
		{
			ret = "err:unknown";
		}
		return ret;
	}

	public String SyncFavsToMF_A(String Direction)
	{
		String ret = "err:invaliduser";
		try
		{
			MCrypt mcr = new MCrypt();
			String myLogin = MCrypt.bytesToHex(mcr.encrypt("MFDroid_,_" + mfc.get_PreferenceString("pref_mfloginname") + "_,_" + mcr.md5(mfc.get_PreferenceString("pref_mfpassword"))));
			List<NameValuePair> data = new ArrayList<>(4);
			data.add(new BasicNameValuePair("mylogin", myLogin));
			data.add(new BasicNameValuePair("mystars", RebuildAFavs()));
			data.add(new BasicNameValuePair("mychanges", achanges));
			data.add(new BasicNameValuePair("mode", Direction));
			data.add(new BasicNameValuePair("type", "a"));

			String res = MFCommon.postData(MFCommon.MFSTARS_WS, data);
			if (res.contains("OK"))
			{
				LoadAFavs(res);
				achanges = "";
				SaveFavsToPreferences();
			}
			if (res.contains("err:invaliduser"))
				mfc.InvalidateLoginToMF();
			else if (res.contains("err:conflict"))
				ret = "err:conflict";
			else
				ret = "OK";
		}
		catch (InterruptedException e)
		{
			ret = "err:syncfailed";
		}
		catch (Exception e)
		{
			ret = "err:unknown";
		}
		return ret;
	}

	public String SyncFavsToMF_S(String Direction)
	{
		String ret = "err:invaliduser";
		try
		{
			MCrypt mcr = new MCrypt();
			String myLogin = MCrypt.bytesToHex(mcr.encrypt("MFDroid_,_" + mfc.get_PreferenceString("pref_mfloginname") + "_,_" + mcr.md5(mfc.get_PreferenceString("pref_mfpassword"))));
			List<NameValuePair> data = new ArrayList<>(4);
			data.add(new BasicNameValuePair("mylogin", myLogin));
			data.add(new BasicNameValuePair("mystars", RebuildSFavs()));
			data.add(new BasicNameValuePair("mychanges", schanges));
			data.add(new BasicNameValuePair("mode", Direction));
			data.add(new BasicNameValuePair("type", "s"));

			String res = MFCommon.postData(MFCommon.MFSTARS_WS, data);
			if (res.contains("OK"))
			{
				LoadSFavs(res);
				schanges = "";
				SaveFavsToPreferences();
			}
			if (res.contains("err:invaliduser"))
				mfc.InvalidateLoginToMF();
			else if (res.contains("err:conflict"))
				ret = "err:conflict";
			else
				ret = "OK";
		}
		catch (InterruptedException e)
		{
			ret = "err:syncfailed";
		}
		catch (Exception e)
		{
			ret = "err:unknown";
		}
		return ret;
	}

	public String SyncFavsToMF_I(String Direction)
	{
		String ret = "err:invaliduser";
		try
		{
			MCrypt mcr = new MCrypt();
			String myLogin = MCrypt.bytesToHex(mcr.encrypt("MFDroid_,_" + mfc.get_PreferenceString("pref_mfloginname") + "_,_" + mcr.md5(mfc.get_PreferenceString("pref_mfpassword"))));
			List<NameValuePair> data = new ArrayList<>(4);
			data.add(new BasicNameValuePair("mylogin", myLogin));
			data.add(new BasicNameValuePair("mystars", RebuildIFavs()));
			data.add(new BasicNameValuePair("mychanges", ichanges));
			data.add(new BasicNameValuePair("mode", Direction));
			data.add(new BasicNameValuePair("type", "i"));

			String res = MFCommon.postData(MFCommon.MFSTARS_WS, data);
			if (res.contains("OK"))
			{
				LoadIFavs(res);
				ichanges = "";
				SaveFavsToPreferences();
			}
			if (res.contains("err:invaliduser"))
				mfc.InvalidateLoginToMF();
			else if (res.contains("err:conflict"))
				ret = "err:conflict";
			else
				ret = "OK";
		}
		catch (InterruptedException e)
		{
			ret = "err:syncfailed";
		}
		catch (Exception e)
		{
			ret = "err:unknown";
		}
		return ret;
	}

	public List<String> getFavourites()
	{
		return favourites;
	}

	public void setFavourites(List<String> favourites)
	{
		this.favourites = favourites;
	}

	public List<String> getVFavourites()
	{
		return vfavourites;
	}

	public void setVFavourites(List<String> vfavourites)
	{
		this.vfavourites = vfavourites;
	}

	public List<String> getAFavourites()
	{
		return afavourites;
	}

	public void setAFavourites(List<String> afavourites)
	{
		this.afavourites = afavourites;
	}

	public List<String> getSfavourites()
	{
		return sfavourites;
	}

	public void setSfavourites(List<String> sfavourites)
	{
		this.sfavourites = sfavourites;
	}

	public List<String> getIfavourites()
	{
		return ifavourites;
	}

	public void setIfavourites(List<String> ifavourites)
	{
		this.ifavourites = ifavourites;
	}

	public List<String> getSFavourites()
	{
		return sfavourites;
	}

	public void setSFavourites(List<String> sfavourites)
	{
		this.sfavourites = sfavourites;
	}

	public List<String> getIFavourites()
	{
		return ifavourites;
	}

	public void setIFavourites(List<String> ifavourites)
	{
		this.ifavourites = ifavourites;
	}

}
