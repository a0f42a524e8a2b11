/*
 * Holds one related-content link for a planet: a content id and a title. The constructor's `id`
 * argument is stored as `_content_id`.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class PlanetRelated implements Serializable {

    private static final long serialVersionUID = 1L;
    int _content_id;
    String _title;

    public PlanetRelated(int id, String title) {
        this._content_id = id;
        this._title = title;
    }

    public int get_content_id() {
        return _content_id;
    }

    public String get_title() {
        return _title;
    }

    public void set_content_id(int _content_id) {
        this._content_id = _content_id;
    }

    public void set_title(String _title) {
        this._title = _title;
    }


}
