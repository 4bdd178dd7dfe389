/*
 * Lazily created shared packet whose header fields are fixed in the constructor. encodeBody writes
 * the inherited header, then puts sessionId "0" and an empty nickname into the codec's randomQuery
 * pair. reset copies the current session's info and user name.
 */
package unnamed;

public final class SettingsState extends AbstractPacket {
    private String sessionId;
    private String nickname;
    private static SettingsState instance = null;

    SettingsState() {
        width = 101;
        height = 106;
        kind = 4;
        start = 0;
        end = 10;
        sessionId = "0";
        nickname = "";
    }

    public static SettingsState getInstance() {
        if (instance == null) instance = new SettingsState();
        return instance;
    }

    public final void reset() {
        this.info = UserSession.getInstance().getInfo();
        this.user = UserSession.getInstance().userName;
    }

    public final void encodeBody(StringCodec codec) {
        super.fillHeader(codec);
        codec.request.randomQuery.first = sessionId;
        codec.request.randomQuery.second = nickname;
    }
}
