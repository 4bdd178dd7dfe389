package unnamed;

final class WorkerThread2 extends Thread {

    /** Associated MainMenu main menu */
    WorkerThread2(MainMenu owner) {
    }

    public final void run() {
        // The owner is not kept; the thread only runs the settings task.
        Settings.getInstance().save();
    }
}
