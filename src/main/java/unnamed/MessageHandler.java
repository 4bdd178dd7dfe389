/*
 * Sends one request built from a DeviceProfile and applies its decoded reply to UserSession, with
 * the static state field marking the steps: 0 idle, 1 waiting, 2 reply received. Failure, timeout,
 * an empty body, a decode error or a marked lastEvent set state back to 0.
 */
package unnamed;

public final class MessageHandler extends RequestTracker {
    public static int state = 0;

    /**
     * Returns null only when idle with a null or non-DeviceProfile node; otherwise node comes back
     * unchanged.
     */
    public final ListEntry handle(ListEntry node) {
        if (state == 0) {
            if (node == null) {
                return null;
            }
            if (!(node instanceof DeviceProfile)) {
                return null;
            }
            state = 1;
            lastEvent = sendRequest((DeviceProfile) node, this);
            recordEvent(lastEvent);
        }
        return node;
    }

    public final void onCompleted(HttpRequest request, HttpRequest response) {
        if (state == 1) {
            // After a successful decode state stays 2 and this class never clears it, so handle
            // sends nothing more.
            state = 2;
            if (response.getBody() == null || response.getBody().length == 0 || isMarked(lastEvent)) {
                state = 0;
                return;
            }
            StringCodec encoded = new StringCodec();
            try {
                encoded.reply.decode(response.getBody(), response.getBody().length, 0);
            } catch (Exception e) {
                e.printStackTrace();
                state = 0;
                return;
            }
            response.getBody();
            deliver(encoded);
        }
    }

    public final void onFailed(HttpRequest request, HttpRequest response) {
        if (state == 1) {
            state = 0;
        }
    }

    public final boolean onStage(HttpRequest request, HttpRequest response, int stage) {
        return true;
    }

    private synchronized void deliver(StringCodec encoded) {
        if (isMarked(lastEvent)) {
            return;
        }
        UserSession.getInstance().apply(encoded);
    }

    public final void onTimeout(HttpRequest request, HttpRequest response) {
        if (state == 1) {
            state = 0;
        }
    }
}
