package unnamed;

/**
 * Saves the network mode off the calling thread (NetworkMode.saveAsync(false)).
 */
final class NetworkModeSaver extends Thread {
    /**
     * A thread runs only once, so each save needs a new instance.
     */
    public final void run() {
        NetworkMode.save();
    }
}
