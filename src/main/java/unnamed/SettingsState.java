package unnamed;

public final class SettingsState extends AbstractPacket {
    private String sessionId;
    private String nickname;
    private static SettingsState instance = null;

    /**
     * Fixed header values for this packet type; sessionId starts as "0" and nickname as empty.
     */
    SettingsState() {
        width = 101;
        height = 106;
        seq = 4;
        flags = 0;
        size = 10;
        sessionId = "0";
        nickname = "";
    }

    /**
     * Lazily created singleton, with no synchronization.
     */
    public static SettingsState getInstance() {
        if (instance == null) instance = new SettingsState();
        return instance;
    }

    public final void reset() {
        this.key = UserSession.getInstance().getInfo();
        this.value = UserSession.getInstance().userName;
    }

    public final void encodeBody(StringCodec codec) {
        super.fillHeader(codec);
        codec.header.randomQuery.first = sessionId;
        codec.header.randomQuery.second = nickname;
    }
}
