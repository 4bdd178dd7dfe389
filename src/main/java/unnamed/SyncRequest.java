/*
 * Request packet whose detail fields come from one of three sources, chosen by the setter called
 * last: setOwner (kind 0), setMessageText (kind 1) or setSourceData (kind 2). encodeBody fills the
 * inherited header and then copies five strings into codec.request.songQuery, turning nulls into
 * empty strings.
 */
package unnamed;

// Request carrying owner, message or song details
public final class SyncRequest extends AbstractPacket
{
	public int requestId = -1; // -1: none

	private String ownerId;
	private String ownerName;	
	private String messageText;
	private SongInfo payload;
	
	private long timestamp = 0;
	
	/**
	 * 0 owner, 1 message, 2 song; it defaults to 0, so a fresh request encodes as an owner request
	 * with empty strings.
	 */
	private int sourceKind;
	

	public SyncRequest()
	{
		width = 102;
		kind = 1;

		requestId = -1; // The request does not have id yet
	} // ..
	

	public final void setTimestamp(long ts)
	{
		timestamp = ts;
	} // ..


	public final long getTimestamp()
	{
		return timestamp;
	} // ..


	public final void setSourceData(SongInfo song)
	{
		payload = song;
		sourceKind = 2;
	} // ..


	public final SongInfo getSourceData()
	{
		return payload;
	} // ..


	public final void reset()
	{
		// Refreshes the user details from UserSession and zeroes start and end; the detail fields
		// and sourceKind stay as they were.
		info = UserSession.getInstance().getInfo();
		user = UserSession.getInstance().userName;
		start = 0;
		end = 0;
	} // ..


	public final void setOwner(String pid, String pname)
	{
		ownerId = pid;
		ownerName = pname;
		sourceKind = 0;
	} // ..


	public final void setMessageText(String s)
	{
		messageText = s;
		sourceKind = 1;
	} // ..


	/*
	 * Fills the header and the detail fields of the given codec.
	 */
	public final void encodeBody(StringCodec codec) 
	{
		super.fillHeader(codec);
		
		String t1 = "";
		String t2 = "";
		String t3 = "";
		String t4 = "";
		String t5 = "";
		
		switch(sourceKind)
		{
		case 0:
			t1 = ownerId;
			t2 = "";
			t3 = ownerName;
			// fieldD is "0" only for owner requests and "1" for message and song requests.
			t4 = "0";
			t5 = "";
			break;
						
		case 1:
			t4 = "1";
			t5 = messageText;
			break;
			
		case 2:
			if(payload != null)
			{
				t1 = payload.getDisplayTitle();
				t2 = payload.getName();
				t3 = payload.getArtist();
			}
			else
			{
				t1 = t2 = t3 = null;
			} // ..

			t4 = "1";
			t5 = "";			
			break;				
		} // ..

		if(t1 == null) t1 = "";
		if(t2 == null) t2 = "";			
		if(t3 == null) t3 = "";			
		if(t5 == null) t5 = "";

		codec.request.songQuery.fieldA = t1;
		codec.request.songQuery.fieldB = t2;
		codec.request.songQuery.fieldC = t3;			
		codec.request.songQuery.fieldD = t4;
		codec.request.songQuery.fieldE = t5;
	} // ..	
	

} // ..
