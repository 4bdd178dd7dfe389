/*
 * Carries one SongInfo as a ListEntry whose width and height fields are preset to 203 and 102.
 */
package unnamed;

public final class PayloadMessage extends ListEntry {
    private SongInfo payload;

    public PayloadMessage() {
        width = 203;
        height = 102;
    }

    public final void setPayload(SongInfo payload) {
        this.payload = payload;
    }

    public final SongInfo getPayload() {
        return payload;
    }
}
