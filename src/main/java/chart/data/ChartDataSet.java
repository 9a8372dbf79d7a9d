/*
 * Declares what a chart data set typed by its entry kind T exposes. It covers finding entries by
 * index, by position, or by x and y values, adding an entry on a given EntryLookup.Axis, and
 * reading entry lists and the last or visible entry. It also carries the styling a set holds, such
 * as shape, dash effect, fill style, colors, typeface, value formatter, and text and form sizes.
 * Further members report the axis index, value bounds, scale, and the enabled, visible, highlight
 * and draw-values flags.
 */
package chart.data;

import component.Decoration;
import component.Formatting;

import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import entry.ChartEntry;
import entry.EntryLookup;

import java.util.List;

import model.DataEntry;

import render.SetRenderer;

import style.FillStyle;

public interface ChartDataSet<T extends ChartEntry> {

    /**
     * getEntryIndex looks up an entry object, while getEntryPosition takes an int.
     */
    int getEntryIndex(T e);

    T getEntryAt(int index);

    T getEntryForXY(float xVal, float yVal);

    List<T> getEntriesForX(float xValue);

    Decoration.Shape getShape();

    DashPathEffect getDashPathEffect();

    boolean isDrawFilled();

    int getAxisIndex();

    SetRenderer getRenderer();

    String getLabel();

    boolean isEnabled();

    List<DataEntry> getEntries();

    T addEntry(float x, float y, EntryLookup.Axis axis);

    float getXOffset();

    float getFormSize();

    List<Integer> getColors();

    float getFormLineWidth();

    int getMaxEntryCount();

    void setValueTypeface(Typeface tf);

    DataEntry getVisibleEntry(int index);

    FillStyle getFillStyle();

    void setFillStyle(FillStyle fillStyle);

    float getMaxValue();

    float getYMax();

    float getMinValue();

    boolean isVisible();

    DataEntry getLastEntry();

    Typeface getValueTypeface();

    boolean isHighlightEnabled();

    boolean isDrawValues();

    void setScale(float xScale, float yScale);

    int getColorAt(int index);

    int getEntryPosition(int which);

    Formatting.ValueFormat getValueFormatter();

    float getTextSize();
}
