package com.flask.colorpicker;

/** Stand-in for the flask colour picker library (not served here): told of each colour selected. */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
