package unnamed;

/**
 * The callback a ListEntry may carry; every caller sets it to null, so it has no members.
 */
public interface Callback {
}
