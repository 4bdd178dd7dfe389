/*
 * Dispatches SettingsRecord packets by their spacing code and tracks outstanding request ids in
 * the inherited slotKeys/slotTags ring, which the static slot arrays share across instances.
 * handle sends a request for codes 102 and 103 and records the returned id through recordEvent.
 * onCompleted decodes a non-empty reply unless that id was marked by a ring overflow, then frees
 * the id's slots. When the ring has no reusable slot, every slot is tagged -100, which isMarked
 * reports.
 */
package unnamed;

public final class GroupListHandler extends RequestTracker {
    /**
     * Because the flag is static, only the first instance clears the shared ring; later instances
     * keep its contents.
     */
    private static boolean initialized = true;

    public GroupListHandler() {
        try {
            if (initialized) {
                int i = 0;
                for (; i < slotKeys.length; i++) {
                    slotKeys[i] = -1;
                    slotTags[i] = -1;
                }
                cursor = 0;
                initialized = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final ListEntry handle(ListEntry packet) {
        if (packet == null) return null;
        if (!(packet instanceof SettingsRecord)) return null;
        switch (packet.spacing) {
            case 101:
                SettingsRecord.getInstance();
                break;
            case 102:
            case 103:
                lastEvent = sendRequest((SettingsRecord) packet, this);
                recordEvent(lastEvent);
                break;
            case 106:
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                break;
        }
        return packet;
    }

    final void recordEvent(int eventId) {
        int startIdx = cursor;
        while (true) {
            // Advances with wraparound; with 8 slots, cursor 7 moves to 0.
            cursor = ((cursor + 1) == slotKeys.length) ? 0 : (cursor + 1);
            // Went a full circle without a reusable slot: all slots are tagged -100 so their
            // pending replies count as marked, and recording restarts at slot 0.
            if (cursor == startIdx) {
                for (int i = 0; i < slotKeys.length; i++) {
                    slotTags[i] = -100;
                }
                cursor = 0;
                break;
            }
            // A slot is reusable when empty (-1) or when it holds an id recorded under a different
            // currentTag.
            if (slotKeys[cursor] == -1 || slotTags[cursor] != currentTag) {
                break;
            }
        }
        slotKeys[cursor] = eventId;
        slotTags[cursor] = currentTag;
    }

    public final void onCompleted(HttpRequest request, HttpRequest response) {
        if (response.getBody() != null && response.getBody().length != 0 && !isMarked(request.getId())) {
            StringCodec proto = new StringCodec();
            proto.reply.decode(response.getBody(), response.getBody().length, 0);
            response.getBody();
            resetState();
        } else SettingsRecord.getInstance();
        // Frees every slot holding the request's id so it can be reused.
        int oldKey = request.getId();
        for (int i = 0; i < slotKeys.length; i++) {
            if (slotKeys[i] == oldKey) {
                slotKeys[i] = -1;
                slotTags[i] = -1;
            }
        }
    }

    public final void onFailed(HttpRequest request, HttpRequest response) {
    }

    public final boolean onStage(HttpRequest request, HttpRequest response, int stage) {
        return true;
    }

    /**
     * True only when key sits in a slot that recordEvent tagged -100 on overflow.
     */
    static boolean isMarked(int key) {
        int i = 0;
        for (; i < slotKeys.length; i++) {
            if (slotKeys[i] == key && slotTags[i] == -100) {
                return true;
            }
        }
        return false;
    }

    private synchronized void resetState() {
    }


    public final void onTimeout(HttpRequest request, HttpRequest response) {
    }
}
