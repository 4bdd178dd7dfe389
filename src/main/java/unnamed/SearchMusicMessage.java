package unnamed;

/**
 * Response body of type 3 (SearchMusicSC), laid out as QueryGroupListSC, so it is read by
 * QueryGroupListResponse: total, mode and the song records.
 */
public final class SearchMusicMessage extends BaseWidget {

    public final int decodeSearchMusicSC(byte[] buf, int left, int offset) {
        QueryGroupListResponse body = new QueryGroupListResponse();
        // The returned length is the bytes the body used; its three fields are copied over.
        int len = body.decode(buf, left, offset);
        total = body.total;
        mode = body.mode;
        records = body.records;
        return len;
    }
}
