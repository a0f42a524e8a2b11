/*
 * Lays out a grid of clickable swatches (three rows of evenly spaced hues at differing saturation
 * and value, then a grey ramp), a strip showing the picked colour and, optionally, a hex field.
 * Every set colour is forced opaque and reported to change listeners, but only swatch taps reach
 * select listeners.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the flask colour picker library's view (not served here): a grid of colour swatches
 * (density hues in three shades, and a grey row), a strip showing the picked colour and, when shown,
 * a field where the colour is typed as #RRGGBB.
 */
public class ColorPickerView extends LinearLayout {

    /**
     * Only FLOWER exists in this stub, while the library's enum also has CIRCLE.
     */
    public enum WHEEL_TYPE { FLOWER }

    private int selectedColor;
    private View preview;
    private EditText colorEdit;
    private boolean editing;
    private final List<OnColorChangedListener> changedListeners = new ArrayList<>();
    private final List<OnColorSelectedListener> selectedListeners = new ArrayList<>();

    public ColorPickerView(Context context, int initialColor, int density, boolean showColorEdit, int colorEditTextColor) {
        super(context);
        setOrientation(VERTICAL);
        int pad = dp(12);
        setPadding(pad, pad, pad, pad);
        int hues = Math.max(density, 2);
        float[][] shades = {{1f, 0.45f}, {1f, 1f}, {0.5f, 1f}};
        for (float[] shade : shades) {
            LinearLayout row = row();
            for (int i = 0; i < hues; i++) {
                row.addView(swatch(Color.HSVToColor(new float[]{360f * i / hues, shade[0], shade[1]})));
            }
            addView(row);
        }
        LinearLayout greys = row();
        for (int i = 0; i < hues; i++) {
            int v = 255 * i / (hues - 1);
            greys.addView(swatch(Color.rgb(v, v, v)));
        }
        addView(greys);
        preview = new View(context);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, dp(32)));
        if (showColorEdit) {
            colorEdit = new EditText(context);
            colorEdit.setSingleLine(true);
            colorEdit.setGravity(Gravity.CENTER);
            colorEdit.setTextColor(colorEditTextColor);
            colorEdit.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    if (editing) return;
                    try {
                        setSelectedColor(Color.parseColor(s.toString().trim()), false);
                    } catch (IllegalArgumentException e) {
                        // not a whole colour yet
                    }
                }
            });
            addView(colorEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        setSelectedColor(initialColor, true);
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        return row;
    }

    private View swatch(final int color) {
        View v = new View(getContext());
        v.setBackgroundColor(color);
        LayoutParams lp = new LayoutParams(0, dp(28), 1f);
        lp.setMargins(dp(1), dp(1), dp(1), dp(1));
        v.setLayoutParams(lp);
        v.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                setSelectedColor(color, true);
                for (OnColorSelectedListener l : selectedListeners) l.onColorSelected(color);
            }
        });
        return v;
    }

    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    private void setSelectedColor(int color, boolean updateEdit) {
        selectedColor = color | 0xFF000000;
        preview.setBackgroundColor(selectedColor);
        if (updateEdit && colorEdit != null) {
            editing = true;
            colorEdit.setText(String.format("#%06X", selectedColor & 0xFFFFFF));
            editing = false;
        }
        for (OnColorChangedListener l : changedListeners) l.onColorChanged(selectedColor);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        changedListeners.add(listener);
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        selectedListeners.add(listener);
    }
}
