package com.flask.colorpicker;

/** Stand-in for the flask colour picker library (not served here): told of each colour picked. */
public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
