/*
 * Serializable value holder for one content entry: a numeric id and uid, a title, a body and three
 * free-text strings for tags, extra tags and related pages, with one plain getter and setter per
 * field and no checks on any value.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class Content  implements Serializable {
    /**
     * Kept fixed at 1L so serialized instances stay readable while the field list stays the same.
     */
    private static final long serialVersionUID = 1L;
    //variables
    int _id;
    int _uid;
    String _title;
    String _content;
    String _tags;
    String _ext_tags;
    String _relatedpages;

    // Empty constructor
    public Content(){

    }
    // constructor
    public Content( int id, int uid, String _title,String _content, String _tags,String _ext_tags, String _relatedpages) {
        this._id = id;
        this._uid = uid;
        this._title = _title;
        this._content=_content;
        this._tags=_tags;
        this._ext_tags=_ext_tags;
        this._relatedpages=_relatedpages;
    }

    public String get_content() {
        return this._content;
    }
    public String get_ext_tags() {
        return _ext_tags;
    }
    public int get_id() {
        return this._id;
    }
    public String get_relatedpages() {
        return _relatedpages;
    }

    public String get_tags() {
        return this._tags;
    }

    public String get_title() {
        return this._title;
    }

    public int get_uid() {
        return _uid;
    }


    public void set_content(String _content) {
        this._content = _content;
    }
    public void set_ext_tags(String _ext_tags) {
        this._ext_tags = _ext_tags;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
    public void set_relatedpages(String _relatedpages) {
        this._relatedpages = _relatedpages;
    }

    public void set_tags(String _tags) {
        this._tags = _tags;
    }

    public void set_title(String _title) {
        this._title = _title;
    }

    public void set_uid(int _uid) {
        this._uid = _uid;
    }
}
