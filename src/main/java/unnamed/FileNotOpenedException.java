/*
 * Checked exception saying a file is not opened, or copying another exception's toString text.
 */
package unnamed;

public final class FileNotOpenedException extends Exception {

  public FileNotOpenedException() {
    super("file is not opened");
  }

  public FileNotOpenedException(final Exception exception) {
    super(exception.toString());
  }

}
