/*
 * Carries one menu entry as plain fields: an item label, a description, a user id, several integer
 * levels and flags, and a Content object, each with a getter and a setter. Nothing is checked or
 * derived; the constructor stores its arguments, and each accessor reads or writes one field.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class Menudriver implements Serializable {

    private static final long serialVersionUID = 1L;

    int _id;
    String _menuitem;

    String _descr;
    int _uid;                   // user id
    int _lvl;
    int _menulevel;
    int _ttl;
    int _active;
    int _mode;
    /**
     * Held by reference, so serializing a Menudriver also serializes this object; it must itself
     * be serializable unless it is null.
     */
    Content _content;

    // constructor

    public Menudriver (int _id, String _menuitem, String _descr, int _uid, int _lvl, int _menulevel, int _ttl, int _active, Content _content, int _mode){
        this._id = _id;
        this._menuitem = _menuitem;

        this._descr = _descr;
        this._uid = _uid;                   // user id
        this._lvl = _lvl;
        this._menulevel = _menulevel;
        this._ttl = _ttl;
        this._active = _active;
        this._mode = _mode;
        this._content = _content;
    }

    // GETTERS
    public int get_active() {
        return _active;
    }
    public Content get_content() {
        return _content;
    }
    public String get_descr() {
        return _descr;
    }
    public int get_id() {
        return _id;
    }
    public int get_lvl() {
        return _lvl;
    }
    public String get_menuitem() {
        return _menuitem;
    }
    public int get_menulevel() {
        return _menulevel;
    }
    public int get_mode() {
        return _mode;
    }
    public int get_ttl() {
        return _ttl;
    }
    public int get_uid() {
        return _uid;
    }

    // SETTERS
    public void set_active(int active) {
        this._active = active;
    }
    public void set_content(Content content) {
        this._content = content;
    }
    public void set_descr(String descr) {
        this._descr = descr;
    }
    public void set_id(int id) {
        this._id = id;
    }
    public void set_lvl(int lvl) {
        this._lvl = lvl;
    }
    public void set_menuitem(String menuitem) {
        this._menuitem = menuitem;
    }
    public void set_menulevel(int menulevel) {
        this._menulevel = menulevel;
    }
    public void set_mode(int mode) {
        this._mode = mode;
    }
    public void set_ttl(int ttl) {
        this._ttl = ttl;
    }
    public void set_uid(int uid) {
        this._uid = uid;
    }
}
