/*
 * Carries one posted comment: its id, message text, poster's name and id, and the poster's avatar
 * URL, all set at construction and changeable through setters. Serializable so it can be stored or
 * passed between components with its field values intact.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class Comment implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * These fields have package access, so any class in this package can read or change them
	 * without going through the accessors.
	 */
	String _avatarURL;
	int _comment_id;
	String _msg;
	String _poster;
	int _poster_id;

	public Comment(int comment_id, String msg, String poster, int poster_id, String avatarURL) {

		_comment_id = comment_id;
		_msg = msg;
		_poster = poster;
		_poster_id = poster_id;
		_avatarURL = avatarURL;
	}

	public String get_avatarURL() {
		return _avatarURL;
	}

	public int get_comment_id() {
		return _comment_id;
	}

	public String get_msg() {
		return _msg;
	}

	public String get_poster() {
		return _poster;
	}

	
	public int get_poster_id() {
		return _poster_id;
	}

	
	public void set_avatarURL(String _avatarURL) {
		this._avatarURL = _avatarURL;
	}

	
	public void set_comment_id(int _comment_id) {
		this._comment_id = _comment_id;
	}

	
	public void set_msg(String _msg) {
		this._msg = _msg;
	}

	
	public void set_poster(String _poster) {
		this._poster = _poster;
	}

	
	public void set_poster_id(int _poster_id) {
		this._poster_id = _poster_id;
	}
	
	

}
