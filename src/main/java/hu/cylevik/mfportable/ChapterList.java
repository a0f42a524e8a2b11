/*
 * Holds one entry of a chapter listing: heading text, nesting level, numeric id and a chapter
 * number kept as a string. ChapterListAdapter reads level, chapter number and heading to draw each
 * row.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class ChapterList implements Serializable {

	private static final long serialVersionUID = 1L;
	private String htag;
	/**
	 * Nesting depth; the adapter multiplies it by 10 to get the row's left padding.
	 */
	private int level;
	private int id;
	private String chapternumber;

	public ChapterList(String htag, int level, int id, String chapternumber) {
		this.htag = htag;
		this.level = level;
		this.id = id;
		this.chapternumber = chapternumber;
	}

	public String getChapternumber() {
		return chapternumber;
	}

	public String getHtag() {
		return htag;
	}

	public int getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public void setChapternumber(String chapternumber) {
		this.chapternumber = chapternumber;
	}

	public void setHtag(String htag) {
		this.htag = htag;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLevel(int level) {
		this.level = level;
	}

}
