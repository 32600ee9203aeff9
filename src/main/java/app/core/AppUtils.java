/*
 * Provides three independent static helpers. The first makes a deep copy of an object graph by
 * serializing it and reading it back. The second takes a key from one string array and returns the
 * entry at the same index in a parallel array. The third reads a string resource named by an
 * identifier, using the package name when no app id is given.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class AppUtils {
    /**
     * Copies by writing the object with Java serialization into an in-memory buffer and reading it
     * back, so every reachable object must be Serializable. Returns null for null input, and also
     * when serialization or class lookup fails with IOException or ClassNotFoundException.
     */
    public static Object deepCopy(Object obj) {
        if (obj != null) {
            ObjectOutputStream out = null;
            ObjectInputStream in = null;
            try {
                Object cached;
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    out = new ObjectOutputStream(baos);
                    out.writeObject(obj);
                    out.flush();
                    in = new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray()));
                    cached = in.readObject();
                } catch (Throwable th) {
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                    throw th;
                }
                out.close();
                in.close();
                return cached;
            } catch (IOException | ClassNotFoundException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Searches only the first min(sourceArray.length, systemArray.length) indices, and the first
     * match wins; a null key matches a null source entry. Example: key "b", source {"a","b"},
     * system {"x","y","z"} returns "y", while key "c" returns null.
     */
    public static String findMappedValue(String key, String[] sourceArray, String[] systemArray) {
        Preconditions.checkNotNull(sourceArray);
        Preconditions.checkNotNull(systemArray);
        int pos = -1;
        for (int i = 0; i < Math.min(sourceArray.length, systemArray.length); i++) {
            if ((key == null && sourceArray[i] == null) || (key != null && key.equals(sourceArray[i]))) {
                pos = i;
                break;
            }
        }
        return pos >= 0 ? systemArray[pos] : null;
    }

    public static String resolveGoogleAppId(Context context, String identifierResource, String googleAppId) {
        Preconditions.checkNotNull(context);
        return ResourceUtils.readResourceString(identifierResource, context.getResources(), TextUtils.isEmpty(googleAppId) ? ResourceUtils.getPackageName(context) : googleAppId);
    }
}
