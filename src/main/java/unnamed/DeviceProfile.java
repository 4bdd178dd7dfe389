/*
 * Builds a profile packet from the current user session. reset copies values from the UserSession
 * singleton into this object's fields. encodeBody fills the shared header and then copies those
 * fields into the codec's session text slots. reset must therefore run before encodeBody, or the
 * slots are sent as null.
 */
package unnamed;

public final class DeviceProfile extends AbstractPacket
{
    private String appKey;
    private String deviceModel;
    private String serialNumber;
    private String alias;
    private String tag;

    public DeviceProfile()
    {
        this.width = 204;
        this.height = 107;

        this.kind = 10;
    }

    public final void reset()
    {
        UserSession session = UserSession.getInstance();

        this.info = session.getInfo();

        this.user = session.getSessionId();

        this.user = session.userName;

        this.appKey = "YOUR_APP_KEY";

        this.deviceModel = "Nokia_S40_240_320_you";

        // The serial number slot carries the session's user id, not a value read from the device.
        this.serialNumber = session.userId;

        this.alias = "";

        this.tag = "";
    }

    /**
     * Slots one to five take the fields set by reset, in field order.
     */
    public final void encodeBody(StringCodec codec)
    {
        super.fillHeader(codec);

        codec.request.session.firstText = this.appKey;

        codec.request.session.secondText = this.deviceModel;

        codec.request.session.thirdText = this.serialNumber;

        codec.request.session.fourthText = this.alias;

        codec.request.session.fifthText = this.tag;

        // The sixth and seventh slots are always sent as empty strings.
        codec.request.session.sixthText = "";

        codec.request.session.seventhText = "";
    }
}
