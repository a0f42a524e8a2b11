/*
 * Holds one user-to-user message: ids, sender and recipient names, an avatar URL, subject, body,
 * read and inbox flags, and its date both as the received string and as a parsed Date. The
 * constructor derives the Date from the string through RebuildDate. After that the two are set on
 * their own, so changing one through its setter does not update the other.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class U2U implements Serializable {

	private static final long serialVersionUID = 1L;


    private int _id;
	private String _sender_name;
	private int _sender_user_id;
	private String _avatar_url;
	private String _datum_str;
	private Date _datum;
	private String _subject;
	private String _message;
	private int _readit;
	private int _inbox;
	private String recusername;
    private String username;
    private String recdisplayname;

    /**
     * Parses the string with the pattern year.month.day.hour:minute and builds a new
     * SimpleDateFormat on each call, so no formatter instance, which is not thread-safe, is
     * shared. On a ParseException it returns the current time instead of failing, so a malformed
     * string still gives a Date, but that Date is the moment of parsing.
     */
    public Date RebuildDate(String datumstr)
	{
		SimpleDateFormat formato = new SimpleDateFormat("yyyy.MM.dd.HH:mm", Locale.ENGLISH);
		Date data_ido_py;

        try {
            data_ido_py = formato.parse(datumstr);
        }
        catch (ParseException e){
            data_ido_py = new Date();
        }
		return data_ido_py;
	}

    /**
     * Username comes before recusername in the parameters, the reverse of the field order. _datum
     * is not passed in; it is computed here from _datum_str.
     */
    public U2U(int _id, String _sender_name, int _sender_user_id, String _avatar_url, String _datum_str, String _subject, String _message, int _readit, int _inbox, String username, String recusername, String recdisplayname) {
        this._id = _id;
        this._sender_name = _sender_name;
        this._sender_user_id = _sender_user_id;
        this._avatar_url = _avatar_url;
        this._datum_str = _datum_str;
        this._datum = RebuildDate(_datum_str);
        this._subject = _subject;
        this._message = _message;
        this._readit = _readit;
        this._inbox = _inbox;
        this.recusername = recusername;
        this.username = username;
        this.recdisplayname = recdisplayname;
    }

	//region getters
    public String getRecdisplayname() {
        return recdisplayname;
    }

    public String getRecusername() {
        return recusername;
    }

    public String getUsername() {
        return username;
    }

    public String get_avatar_url() {
		return _avatar_url;
	}
	public Date get_datum() {
		return _datum;
	}
	public String get_datum_str() {
		return _datum_str;
	}
	public int get_id() {
		return _id;
	}
	public int get_inbox() {return _inbox;}
	public String get_message() {
		return _message;
	}
	/**
	 * The adapter treats 0 as unread and shows such a row in bold with a new-message marker.
	 */
	public int get_readit() {
		return _readit;
	}
	public String get_sender_name() {
		return _sender_name;
	}
	public int get_sender_user_id() {
		return _sender_user_id;
	}
	public String get_subject() {
		return _subject;
	}
	//endregion getters

    //region setters
    public void setRecdisplayname(String recdisplayname) {
        this.recdisplayname = recdisplayname;
    }

    public void setRecusername(String recusername) {
        this.recusername = recusername;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void set_avatar_url(String avatar_url) {
		this._avatar_url = avatar_url;
	}

	public void set_datum(Date datum) {
		this._datum = datum;
	}

	public void set_datum_str(String datum_str) {
		this._datum_str = datum_str;
	}
	public void set_id(int _id) {
		this._id = _id;
	}

	/**
	 * The adapter's filter keeps only the messages whose inbox value equals the integer
	 * constraint.
	 */
	public void set_inbox(int inbox) {
		this._inbox = inbox;
	}

	public void set_message(String message) {
		this._message = message;
	}

	public void set_readit(int readit) {
		this._readit = readit;
	}

	public void set_sender_name(String sender_name) {
		this._sender_name = sender_name;
	}

	public void set_sender_user_id(int sender_user_id) {
		this._sender_user_id = sender_user_id;
	}

	public void set_subject(String subject) {
		this._subject = subject;
	}

	//endregion setters
}
