/*
 * Holds the fixed description of one pager tab: the fragment class to create, the unit index, type
 * and name, the tab title, and gunnery, piloting and crew values for that fragment. It can move
 * between components as a Parcel through CREATOR and writeToParcel, or by Java serialization.
 */
package hu.cylevik.mfportable;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

class TabInfo implements Serializable, Parcelable
{
	private static final long			serialVersionUID	= 1L;
	public final Class<?>				clss;
	public final int					unit_i;
	public final String					unittype;
	public final String					unitname;
	public final String					title;
	public final int					gunnery;
	public final int					piloting;
	public final String					crew;
	public static final Creator<TabInfo>	CREATOR				= new Creator<TabInfo>()
																{
																	@Override
																	public TabInfo createFromParcel(Parcel in)
																	{
																		return new TabInfo(in);
																	}

																	@Override
																	public TabInfo[] newArray(int size)
																	{
																		return new TabInfo[size];
																	}
																};

	/**
	 * Uses fixed defaults of gunnery 4, piloting 5 and an empty crew, the same values the
	 * adapters' short addTab overloads pass.
	 */
	public TabInfo(final Class<?> _class, final int u_i, final String u_type, final String u_name, final String title)
	{
		clss = _class;
		unit_i = u_i;
		unittype = u_type;
		unitname = u_name;
		this.title = title;
		gunnery = 4;
		piloting = 5;
		crew = "";
	}

	public TabInfo(final Class<?> _class, final int u_i, final String u_type, final String u_name, final String title,
			int gunnery, int piloting, final String crew)
	{
		clss = _class;
		unit_i = u_i;
		unittype = u_type;
		unitname = u_name;
		this.title = title;
		this.gunnery = gunnery;
		this.piloting = piloting;
		this.crew = crew;
	}

	/**
	 * Copies every field, so the copy shares the same Class and String objects.
	 */
	TabInfo(TabInfo ti)
	{
		this.clss = ti.clss;
		this.unit_i = ti.unit_i;
		this.unittype = ti.unittype;
		this.unitname = ti.unitname;
		this.title = ti.title;
		this.gunnery = ti.gunnery;
		this.piloting = ti.piloting;
		this.crew = ti.crew;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one order without the
	 * other shifts every later field.
	 */
	protected TabInfo(Parcel in)
	{
		clss = (Class<?>) in.readSerializable();
		unit_i = in.readInt();
		unittype = in.readString();
		unitname = in.readString();
		title = in.readString();
		gunnery = in.readInt();
		piloting = in.readInt();
		crew = in.readString();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// A Class is Serializable, so it can travel through writeSerializable.
		dest.writeSerializable(clss);
		dest.writeInt(unit_i);
		dest.writeString(unittype);
		dest.writeString(unitname);
		dest.writeString(title);
		dest.writeInt(gunnery);
		dest.writeInt(piloting);
		dest.writeString(crew);
	}
}
