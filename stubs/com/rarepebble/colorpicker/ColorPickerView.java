// Stand-in for the HSV-Alpha colour picker library (com.rarepebble.colorpicker): only what ColorPicker calls.
package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Picks an ARGB colour with four 0..255 seek bars (alpha, red, green, blue) under a swatch that
 * shows the current colour.
 */
public class ColorPickerView extends LinearLayout {

    /**
     * The library picks through hue, saturation, value and alpha views; these four ARGB seek bars
     * exist only in this stub, including the content descriptions WallpaperTest uses to find the
     * red bar.
     */
    private static final String[] CHANNELS = {"alpha", "red", "green", "blue"};

    private final SeekBar[] bars = new SeekBar[4];
    private final View swatch;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int swatchHeight = Math.round(48 * context.getResources().getDisplayMetrics().density);

        swatch = new View(context);
        addView(swatch, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, swatchHeight));

        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                swatch.setBackgroundColor(getColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        for (int i = 0; i < bars.length; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            TextView label = new TextView(context);
            label.setText(CHANNELS[i].substring(0, 1).toUpperCase());
            row.addView(label);
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            bars[i].setContentDescription(CHANNELS[i]);
            row.addView(bars[i], new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Listeners go on after the bars exist, since getColor reads all four.
        for (SeekBar bar : bars) {
            bar.setOnSeekBarChangeListener(listener);
        }
        setColor(Color.WHITE);
    }

    public void setColor(int argb) {
        bars[0].setProgress(Color.alpha(argb));
        bars[1].setProgress(Color.red(argb));
        bars[2].setProgress(Color.green(argb));
        bars[3].setProgress(Color.blue(argb));
        swatch.setBackgroundColor(argb);
    }

    public int getColor() {
        return Color.argb(bars[0].getProgress(), bars[1].getProgress(),
                bars[2].getProgress(), bars[3].getProgress());
    }
}
