/*
 * Connects the place-confirm dialog layout to typed view fields. inflate creates the layout from
 * LayoutIds.fragment_dialog_place_confirm, optionally adds it to a parent and hands it to bind,
 * which looks up the five required children by id and stops at the first one missing. The bound
 * view itself becomes root, so it must be a ConstraintLayout or the cast in bind fails.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class PlaceConfirmBinding implements LayoutBinding {
    public final ImageView placeMap;
    public final ImageView placePhoto;
    public final TextView placeAddress;
    public final LinearLayout placeImages;
    public final TextView placeName;

    public final ConstraintLayout root;

    /**
     * The parameters take the image row before the two text views, an order that differs from the
     * field declarations, so callers must follow this signature rather than the field list.
     */
    public PlaceConfirmBinding(final ConstraintLayout root,
                               final ImageView placeMap,
                               final ImageView placePhoto,
                               final LinearLayout placeImages,
                               final TextView placeAddress,
                               final TextView placeName) {
        this.root = root;
        this.placeMap = placeMap;
        this.placePhoto = placePhoto;
        this.placeImages = placeImages;
        this.placeAddress = placeAddress;
        this.placeName = placeName;
    }

    /**
     * Lookups run in the order map, photo, image row, address, name, and each cast assumes the
     * view found has that type; a binding is returned only when all five are non-null.
     */
    public static PlaceConfirmBinding bind(View view) {
        // id holds the view looked up last, so the error names the missing one
        int id = ViewIds.ivPlaceMap;
        final var placeMap = (ImageView) ViewLookup.findChildViewById(view, id);
        if (placeMap != null) {
            id = ViewIds.ivPlacePhoto;
            final var placePhoto = (ImageView) ViewLookup.findChildViewById(view, id);
            if (placePhoto != null) {
                id = ViewIds.llPlaceImages;
                final var placeImages = (LinearLayout) ViewLookup.findChildViewById(view, id);
                if (placeImages != null) {
                    id = ViewIds.tvPlaceAddress;
                    final var tvPlaceAddress = (TextView) ViewLookup.findChildViewById(view, id);
                    if (tvPlaceAddress != null) {
                        id = ViewIds.tvPlaceName;
                        final var tvPlaceName = (TextView) ViewLookup.findChildViewById(view, id);
                        if (tvPlaceName != null) {
                            return new PlaceConfirmBinding((ConstraintLayout) view,
                                    placeMap,
                                    placePhoto,
                                    placeImages,
                                    tvPlaceAddress,
                                    tvPlaceName);
                        }
                    }
                }
            }
        }
        // Reached only after a failed lookup, so the message carries the resource name of that
        // missing view.
        throw new NullPointerException("Missing required view with ID: "
                .concat(view.getResources().getResourceName(id)));
    }

    public static PlaceConfirmBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PlaceConfirmBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false returns the layout itself rather than the parent
        // while still letting a non-null parent supply layout parameters; attaching is then done
        // by hand.
        final var root = inflater.inflate(LayoutIds.fragment_dialog_place_confirm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
