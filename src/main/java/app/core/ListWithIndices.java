/*
 * Holds a list passed through FrozenList.copyOf together with an int array stored as passed.
 */
package app.core;

import java.util.List;

public final class ListWithIndices {
   public final FrozenList list;
   public final int[] indices;

   public ListWithIndices(List list, int[] indices) {
      this.list = FrozenList.copyOf(list);
      this.indices = indices;
   }
}
