/*
 * Holds a list that setItems replaces wholesale and takeItems hands out and resets.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PendingList {
    public List items = Collections.EMPTY_LIST;

    public final void setItems(List list) {
        // Copies the argument, so later changes to the caller's list do not show here.
        items = new ArrayList(list);
    }

    public final List takeItems() {
        List list = items;
        // After a take, the shared immutable empty list stays until the next setItems, so a second
        // take returns empty.
        items = Collections.EMPTY_LIST;
        return list;
    }
}
