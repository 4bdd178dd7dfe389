/*
 * Pairs an integer id with a Vector of Integer values; equality compares the ids only, so lists
 * with the same id are equal even when their values differ.
 */
package unnamed;

import java.util.Vector;

public final class IdList {

  private int id;

  public Vector values;

  public IdList(int id) {
    this.id = -1;
    values = new Vector();
  }

  public final int getId() {
    return id;
  }

  public final void setId(int id) {
    this.id = id;
  }

  /**
   * Every element must be an Integer or the cast throws ClassCastException; an empty Vector gives
   * an empty array.
   */
  public final int[] toIntArray() {
    int[] result = new int[values.size()];
    for (int i = 0; i < values.size(); i++)
      result[i] = ((Integer) values.elementAt(i)).intValue();
    return result;
  }

  public final boolean equals(Object obj) {
    if (obj instanceof IdList) {
      IdList list;
      if (id == (list = (IdList) obj).id)
        return true;
      else
        return false;
    } else {
      return false;
    }
  }
}
