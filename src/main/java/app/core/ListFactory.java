package app.core;

import java.util.List;

public abstract class ListFactory {
    public static List listOf(Object first, Object second, Object third, Object fourth) {
        return CollectionUtils.listOf(new Object[]{first, second, third, fourth});
    }
}
