/*
 * Growable-array helpers that append to a backing array and return it, swapping in a larger copy
 * when it is full. Callers track the logical size themselves and must keep the returned array.
 */
package app.core;

import java.lang.reflect.Array;

public abstract class ArrayUtils {
    public static Object[] appendElement(Object[] array, int currentSize, Object element) {
        // Only the first currentSize elements are copied, and reflection gives the new array the
        // same runtime component type.
        if (currentSize + 1 > array.length) {
            Object[] result = (Object[]) Array.newInstance(array.getClass().getComponentType(), grownCapacity(currentSize));
            System.arraycopy(array, 0, result, 0, currentSize);
            array = result;
        }
        array[currentSize] = element;
        return array;
    }

    /**
     * Small sizes jump straight to 8 and larger ones double: size 3 gives 8, size 10 gives 20.
     */
    public static int grownCapacity(int currentSize) {
        if (currentSize <= 4) {
            return 8;
        }
        return currentSize * 2;
    }

    public static int[] appendInt(int[] array, int currentSize, int element) {
        if (currentSize + 1 > array.length) {
            int[] result = new int[grownCapacity(currentSize)];
            System.arraycopy(array, 0, result, 0, currentSize);
            array = result;
        }
        array[currentSize] = element;
        return array;
    }
}
