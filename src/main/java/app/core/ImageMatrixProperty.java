/*
 * Property that reads and writes an ImageView's image matrix, letting property animators drive it.
 */
package app.core;

import android.graphics.Matrix;
import android.util.Property;
import android.widget.ImageView;

public class ImageMatrixProperty extends Property {
    /**
     * Shared by every get call, so each returned Matrix is overwritten by the next get; callers
     * must copy it to keep a value.
     */
    public final Matrix matrix;

    public ImageMatrixProperty() {
        super(Matrix.class, "imageMatrixProperty");
        this.matrix = new Matrix();
    }

    @Override
    public void set(Object object, Object value) {
        setMatrix(((ImageView) object), (Matrix) value);
    }

    @Override
    public Object get(Object object) {
        return getMatrix(((ImageView) object));
    }

    public void setMatrix(ImageView object, Matrix value) {
        object.setImageMatrix(value);
    }

    public Matrix getMatrix(ImageView object) {
        // Copies the view's matrix into the shared one instead of returning the view's own
        // instance.
        this.matrix.set(object.getImageMatrix());
        return this.matrix;
    }
}
