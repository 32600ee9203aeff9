/*
 * Describes how one calendar cell is drawn: its insets, fill, text and stroke colors, stroke width
 * and shape. It also paints that look onto a TextView. create reads these values from a style
 * resource through the MaterialStyleable attributes. applyStyle builds a new background on each
 * call: a shaped fill with a stroke, inside a ripple whose mask has the same shape, wrapped in an
 * inset. Callers may override the fill and text colors for one call, and the stored style stays
 * unchanged.
 */
package app.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.widget.TextView;

public final class CalendarItemStyle {
    public final Rect insets;
    public final ColorStateList strokeColor;
    public final ColorStateList fillColor;
    public final ColorStateList textColor;
    public final int strokeWidth;
    public final ShapeAppearance shapeAppearance;

    public CalendarItemStyle(ColorStateList fillColor, ColorStateList textColor, ColorStateList strokeColor, int strokeWidth, ShapeAppearance shapeAppearanceModel, Rect insets) {
        // Each side of the inset goes through Checks.checkNonNegative before the Rect is kept. The
        // Rect itself is stored, not copied, so later changes made by the caller show up here.
        Checks.checkNonNegative(insets.left);
        Checks.checkNonNegative(insets.top);
        Checks.checkNonNegative(insets.right);
        Checks.checkNonNegative(insets.bottom);
        this.insets = insets;
        this.textColor = textColor;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.shapeAppearance = shapeAppearanceModel;
    }

    public static CalendarItemStyle create(Context context, int itemStyle) {
        // A style id of 0 is refused with the message given here; every item style that
        // CalendarStyles builds passes through this check.
        Checks.checkArgument(itemStyle != 0, "Cannot create a CalendarItemStyle with a styleResId of 0");
        TypedArray itemStyleAttributes = context.obtainStyledAttributes(itemStyle, MaterialStyleable.MaterialCalendarItem);
        // An inset attribute that is missing defaults to 0 pixels, which passes the non-negative
        // checks in the constructor.
        int insetLeft = itemStyleAttributes.getDimensionPixelOffset(MaterialStyleable.MaterialCalendarItem_android_insetLeft, 0);
        int insetTop = itemStyleAttributes.getDimensionPixelOffset(MaterialStyleable.MaterialCalendarItem_android_insetTop, 0);
        int insetRight = itemStyleAttributes.getDimensionPixelOffset(MaterialStyleable.MaterialCalendarItem_android_insetRight, 0);
        int insetBottom = itemStyleAttributes.getDimensionPixelOffset(MaterialStyleable.MaterialCalendarItem_android_insetBottom, 0);
        Rect insets = new Rect(insetLeft, insetTop, insetRight, insetBottom);
        ColorStateList fillColor = ColorResources.getColorStateList(context, itemStyleAttributes, MaterialStyleable.MaterialCalendarItem_itemFillColor);
        ColorStateList textColor = ColorResources.getColorStateList(context, itemStyleAttributes, MaterialStyleable.MaterialCalendarItem_itemTextColor);
        ColorStateList strokeColor = ColorResources.getColorStateList(context, itemStyleAttributes, MaterialStyleable.MaterialCalendarItem_itemStrokeColor);
        int strokeWidth = itemStyleAttributes.getDimensionPixelSize(MaterialStyleable.MaterialCalendarItem_itemStrokeWidth, 0);
        int shapeAppearanceResId = itemStyleAttributes.getResourceId(MaterialStyleable.MaterialCalendarItem_itemShapeAppearance, 0);
        int shapeAppearanceOverlayResId = itemStyleAttributes.getResourceId(MaterialStyleable.MaterialCalendarItem_itemShapeAppearanceOverlay, 0);
        // Both shape ids default to 0 when their attribute is absent, and they are passed together
        // to ShapeAppearance.builder.
        ShapeAppearance shapeAppearance = ShapeAppearance.builder(context, shapeAppearanceResId, shapeAppearanceOverlayResId).build();
        // Recycled only after every attribute has been read; the TypedArray must not be used after
        // this.
        itemStyleAttributes.recycle();
        return new CalendarItemStyle(fillColor, textColor, strokeColor, strokeWidth, shapeAppearance, insets);
    }

    public void applyDefault(TextView target) {
        applyStyle(target, null, null);
    }

    public void applyStyle(TextView target, ColorStateList dateDrawableColor, ColorStateList dateTextColor) {
        // Both drawables get the same shape: the first is painted, and the second only limits
        // where the ripple shows.
        ShapedDrawable dateDrawable = new ShapedDrawable();
        ShapedDrawable rippleMask = new ShapedDrawable();
        dateDrawable.setShapeAppearanceModel(this.shapeAppearance);
        rippleMask.setShapeAppearanceModel(this.shapeAppearance);
        if (dateDrawableColor == null) {
            dateDrawableColor = this.fillColor;
        }
        dateDrawable.setFillColor(dateDrawableColor);
        dateDrawable.setStroke(this.strokeWidth, this.strokeColor);
        if (dateTextColor == null) {
            dateTextColor = this.textColor;
        }
        target.setTextColor(dateTextColor);
        // The ripple tint is the style's own text color at alpha 30 out of 255, even when
        // dateTextColor overrides the text color.
        ColorStateList rippleColor = this.textColor.withAlpha(30);
        RippleDrawable ripple = new RippleDrawable(rippleColor, dateDrawable, rippleMask);
        // The insets shrink the visible background inside the view; for example, an inset of 4 on
        // each side makes the shape 8 pixels smaller in each dimension.
        Drawable insetDrawable = new InsetDrawable(ripple, this.insets.left, this.insets.top, this.insets.right, this.insets.bottom);
        ViewCompatHelper.setBackground(target, insetDrawable);
    }
}
