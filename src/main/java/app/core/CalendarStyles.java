/*
 * Loads all the cell styles for a date picker calendar from the theme in one pass. It resolves the
 * materialCalendarStyle attribute, reads seven item style ids from it and builds a
 * CalendarItemStyle for each one. It also creates a Paint in the range fill color. Every one of
 * the seven ids must be set in the theme, because CalendarItemStyle.create refuses 0.
 */
package app.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;

public final class CalendarStyles {
    public final CalendarItemStyle dayStyle;
    public final CalendarItemStyle dayInvalidStyle;
    public final CalendarItemStyle daySelectedStyle;
    public final CalendarItemStyle dayTodayStyle;
    public final CalendarItemStyle yearStyle;
    public final CalendarItemStyle yearSelectedStyle;
    public final CalendarItemStyle yearTodayStyle;
    public final Paint paint;

    public CalendarStyles(Context context) {
        int calendarStyle = AttributeResolver.resolveOrThrow(context, MaterialAttr.materialCalendarStyle, com.google.android.material.datepicker.MaterialCalendar.class.getCanonicalName());
        TypedArray a = context.obtainStyledAttributes(calendarStyle, MaterialStyleable.MaterialCalendar);
        this.dayStyle = CalendarItemStyle.create(context, a.getResourceId(MaterialStyleable.MaterialCalendar_dayStyle, 0));
        this.dayInvalidStyle = CalendarItemStyle.create(context, a.getResourceId(MaterialStyleable.MaterialCalendar_dayInvalidStyle, 0));
        this.daySelectedStyle = CalendarItemStyle.create(context, a.getResourceId(MaterialStyleable.MaterialCalendar_daySelectedStyle, 0));
        this.dayTodayStyle = CalendarItemStyle.create(context, a.getResourceId(MaterialStyleable.MaterialCalendar_dayTodayStyle, 0));

        ColorStateList rangeFillColor = ColorResources.getColorStateList(context, a, MaterialStyleable.MaterialCalendar_rangeFillColor);
        this.yearStyle = CalendarItemStyle.create(context, a.getResourceId(MaterialStyleable.MaterialCalendar_yearStyle, 0));
        this.yearSelectedStyle = CalendarItemStyle.create(context, a.getResourceId(MaterialStyleable.MaterialCalendar_yearSelectedStyle, 0));
        this.yearTodayStyle = CalendarItemStyle.create(context, a.getResourceId(MaterialStyleable.MaterialCalendar_yearTodayStyle, 0));

        this.paint = new Paint();
        // Only the default color of the range fill list is kept, so this Paint ignores colors that
        // depend on state.
        this.paint.setColor(rangeFillColor.getDefaultColor());
        // Recycled last, because the range fill color and all seven style ids are read from a.
        a.recycle();
    }
}
