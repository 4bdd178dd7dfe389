/*
 * Shares static request helpers for task handlers: sendRequest() encodes a packet and sends it as
 * a POST through PlayerMenu, and a five-slot ring of keys and tags records events. recordEvent()
 * writes into the ring, reset() empties it, and isMarked() reports keys whose tag was set to -100
 * when the ring wrapped.
 */
package unnamed;

import com.tencent.mqqmusic.ServerConfig;

public abstract class RequestTracker extends BaseTaskHandler implements NodeChangeListener {

    static int currentTag = 100;
    static int cursor = 0;
    static int[] slotKeys = new int[5];
    static int[] slotTags = new int[5];
    public int lastEvent = -1;

    public abstract ListEntry handle(ListEntry entry);

    public abstract void onCompleted(HttpRequest request, HttpRequest response);

    public abstract void onFailed(HttpRequest request, HttpRequest response);

    public abstract boolean onStage(HttpRequest request, HttpRequest response, int stage);

    /**
     * Encodes into a 1024-byte scratch buffer, then copies exactly the encoded length into a
     * right-sized array used as the request body.
     */
    static int sendRequest(AbstractPacket packet, NodeChangeListener listener) {
        StringCodec codec = new StringCodec();
        packet.reset();
        packet.encodeBody(codec);
        byte[] buffer = new byte[1024];
        int length;
        byte[] data = new byte[length = codec.request.encode(buffer, 1024, 0)];
        System.arraycopy(buffer, 0, data, 0, length);
        HttpRequest request;
        (request = new HttpRequest(ServerConfig.serverUrl, data, listener, true)).setMethod("POST");
        // PlayerState packets carry their source song along as the request's user data.
        if ((packet instanceof PlayerState)) {
            request.setUserData(((PlayerState) packet).getSource());
        }
        PlayerMenu.getInstance();
        return PlayerMenu.dispatchCommand(request);
    }

    /**
     * Slots tagged with currentTag count as taken. Example after reset(): cursor is 0, so the
     * first call stores at slot 1. Once slots 1 to 4 and 0 hold currentTag, the next call comes
     * back to where it started, tags all five -100 and writes into slot 0.
     */
    void recordEvent(int key) {
        // advance through the ring to a free slot; after a full cycle all slots are marked stale
        int startIndex = cursor;
        do {
            cursor++;
            if (cursor == slotKeys.length) {
                cursor = 0;
            }
            if (cursor == startIndex) {
                for (int j = 0; j < slotKeys.length; j++) {
                    slotTags[j] = -100;
                }
                cursor = 0;
                break;
            }
        } while (slotKeys[cursor] != -1 && slotTags[cursor] == currentTag);
        slotKeys[cursor] = key;
        slotTags[cursor] = currentTag;
    }

    static void reset() {
        for (int i = 0; i < slotKeys.length; i++) {
            slotKeys[i] = -1;
            slotTags[i] = -1;
        }
    }

    static boolean isMarked(int key) {
        for (int i = 0; i < slotKeys.length; i++) {
            if (slotKeys[i] == key && slotTags[i] == -100) {
                return true;
            }
        }
        return false;
    }
}
