/*
 * Builds a four-element List, in argument order, through Kotlin's CollectionsKt.listOf.
 */
package app.core;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class ListFactory {
    public static List listOf(Object first, Object second, Object third, Object fourth) {
        return CollectionsKt.listOf(new Object[]{first, second, third, fourth});
    }
}
