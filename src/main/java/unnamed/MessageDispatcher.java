package unnamed;

import java.util.Vector;

/**
 * The one thread that takes queued entries in order and hands each to the handler its packet id (width)
 * belongs to. It creates the handlers.
 */
public final class MessageDispatcher extends Thread {
    private static MessageDispatcher instance = null;
    /**
     * Static, so entries queued before the thread runs wait here until it starts.
     */
    private static final Vector queue = new Vector();

    /**
     * Each handler is built once with the dispatcher and reused for every entry of its id.
     */
    private final BaseTaskHandler feedHandler = new FeedHandler();
    private final BaseTaskHandler lyricLoader = new LyricLoader();
    private final BaseTaskHandler groupListHandler = new GroupListHandler();
    private final BaseTaskHandler albumArtLoader = new AlbumArtLoader();
    private final BaseTaskHandler searchHandler = new SearchHandler();
    private final BaseTaskHandler taskHandler = new TaskHandler();
    private final BaseTaskHandler commandMessageHandler = new CommandMessageHandler();
    private final BaseTaskHandler messageHandler = new MessageHandler();

    private MessageDispatcher() {
    }

    public static synchronized MessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    public static void enqueue(ListEntry entry) {
        // Null entries are dropped, so run never takes one.
        if (entry == null) {
            return;
        }
        synchronized (queue) {
            queue.addElement(entry);
            queue.notify();
        }
    }

    /**
     * The handler for a packet id: 101 SettingsState, 102 SyncRequest, 103 SettingsRecord, 104 PlayerState,
     * 201 AppSettings, 202 DownloadTaskMessage, 203 PayloadMessage, 204 DeviceProfile, 300 TrackView.
     */
    final BaseTaskHandler handlerFor(int id) {
        switch (id) {
            case 101: return feedHandler;
            case 102: return lyricLoader;
            case 103: return groupListHandler;
            case 104: return albumArtLoader;
            case 201: return searchHandler;
            case 202: return taskHandler;
            case 203: return commandMessageHandler;
            case 204: return messageHandler;
            // 300 goes to the shared CommandDispatcher instead of a handler made here.
            case 300: return CommandDispatcher.getInstance();
            default: return null;
        }
    }

    public final void run() {
        while (true) {
            ListEntry entry;
            synchronized (queue) {
                // The size is checked again after every wake-up, since wait can return with
                // nothing queued.
                while (queue.size() == 0) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        // An interrupt is the only way out of the loop.
                        return;
                    }
                }
                entry = (ListEntry) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            // Handled outside the lock so enqueue is not blocked; any throwable is printed and the
            // loop goes on.
            try {
                BaseTaskHandler handler = handlerFor(entry.width);
                // Ids with no handler are dropped.
                if (handler != null) {
                    handler.handle(entry);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
