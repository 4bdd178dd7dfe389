package unnamed;

import com.tencent.mqqmusic.ServerConfig;

/**
 * Pages arrive in blocks of pagesPerBlock pages; one response holds a whole block and each page is
 * sliced from it by perPage.
 */
public final class PageLoader implements NodeChangeListener {

    byte[] responseBytes;
    private String cacheKey;
    public final String url;
    public final boolean keepCache;
    public final int sourceId;
    public final int sequence;
    public final boolean loaded;
    public final boolean enabled;
    public final boolean autoLoad;
    private int offset;
    /**
     * -999 and -1 are "never set" markers; getTotal and getSize report 0 for them, and
     * getOrLoadPage fills them only while both are still unset.
     */
    private int total = -999;
    private int size = -1;
    final int perPage;
    final int pagesPerBlock;
    private int pageCount = 0;
    private int currentPage = 1;
    private int errorPage = -1;
    private int errorTime = -1;
    /**
     * Network callbacks act only while errorPage equals this value, the id requestPage was last
     * called with; cancelRequest sets errorPage to -1, which makes them ignore later responses.
     */
    private int pendingRequest = -2;
    private ScrollableList page;
    public final Object tag;
    public final Behavior source;

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    public final int getOffset() {
        return offset;
    }

    public final int getCurrentPage() {
        return currentPage;
    }

    public final int getTotal() {
        return total == -999 ? 0 : total;
    }

    public final int getSize() {
        return size == -1 ? 0 : size;
    }

    public final void resetPaging() {
        total = 0;
        size = 0;
    }

    public final void clear() {
        resetPaging();
        page = null;
        responseBytes = null;
    }

    /**
     * The list's scroll offset and focus index are stored as total and size; the cached page and
     * response bytes are dropped unless keepCache or keep is set.
     */
    public final void applyResult(ScrollableList list, boolean keep) {
        if (list != null) {
            total = list.getScrollOffset();
            size = list.getFocusIndex();
        }
        if (!(keepCache || keep)) {
            page = null;
            responseBytes = null;
        }
    }

    public final ScrollableList getOrLoadPage() {
        if (autoLoad && page == null) {
            page = source.getDisplay();
            if (size == -1 && total == -999) {
                total = page.getScrollOffset();
                size = page.getFocusIndex();
            }
        }
        return page;
    }

    /**
     * Records the request id and the target page before the request object is built, so callbacks
     * can check they belong to this request.
     */
    public final void requestPage(int requestId, int targetPage, boolean flag) {
        errorPage = requestId;
        pendingRequest = requestId;
        errorTime = targetPage;
        new PageRequest(this, requestId, targetPage, flag);
    }

    public final void cancelRequest() {
        errorPage = -1;
    }

    public final String getPageLabel() {
        // Shows, for example, "2/5" followed by a page suffix; stays empty for a single page.
        return pageCount > 1 ? "" + currentPage + "/" + pageCount + "\u9875" : "";
    }

    /**
     * Returns at once if the request was cancelled or replaced; it expects responseBytes to be
     * non-null.
     */
    private void processPage(int requestId) {
        if (errorPage == requestId) {
            StringCodec codec = new StringCodec();
            codec.reply.decode(responseBytes, responseBytes.length, 0);
            ProtocolStack stack;
            stack = codec.reply;
            BaseWidget section = null;
            switch (stack.type) {
                case 0:
                    section = stack.groupList;
                    break;
                case 3:
                    section = stack.searchResult;
                    break;
                case 4:
                    section = stack.randomSongs;
                    break;
            }
            if (section != null) {
                // Rounds up: 25 items with perPage 10 gives 3 pages.
                pageCount = section.total / perPage + (section.total % perPage == 0 ? 0 : 1);
                offset = section.mode;
                // Offset of the target page inside its block: page 5 with blocks of 3 gives 5 - 4
                // = 1, so items 10..20 when perPage is 10.
                int i = errorTime - firstPageOf(errorTime);
                ItemList items = section.records;
                int j = i * perPage;
                int k = j + perPage;
                ScrollableList list = PlaylistScreen.getInstance().createSongList(j, k, items, this, cacheKey);
                list.circular = true;
                // Checked again because building the list calls other code, and the request may
                // have been cancelled or replaced in the meantime.
                if (errorPage == requestId) {
                    page = list;
                    currentPage = errorTime;
                    errorTime = -1;
                    PlaylistScreen.getInstance().updateView();
                }
            }
        }
    }

    public final int getPageCount() {
        return pageCount;
    }

    int firstPageOf(int pageNumber) {
        // The first page of the block holding pageNumber: 1..3 map to 1 and 4..6 map to 4.
        return (pageNumber - 1) / pagesPerBlock * pagesPerBlock + 1;
    }

    public PageLoader(int sourceId, String url, int sequence, Object tag, String cacheKey) {
        this.sourceId = sourceId;
        this.cacheKey = cacheKey;
        this.url = url == null ? "" : url;
        this.tag = tag;
        this.sequence = sequence;
        source = PlaylistScreen.getTypeHandler(sourceId);
        autoLoad = PlaylistScreen.isRandomType(sourceId);
        loaded = false;
        pagesPerBlock = 3;
        perPage = source.getPriority();
        keepCache = source.isSticky();
        enabled = source.isEnabled();
    }

    public final void onCompleted(HttpRequest request, HttpRequest response) {
        if (errorPage == pendingRequest) {
            byte[] body;
            // An empty or missing body counts as a failure: the pending page is cleared and a
            // notice is shown.
            if ((body = response.getBody()) == null || body.length == 0) {
                errorTime = -1;
                PlaylistScreen screen = PlaylistScreen.getInstance();
                TextResources.getText("t098");
                screen.showNotice();
                return;
            }
            responseBytes = body;
            processPage(pendingRequest);
        }
    }

    public final void onFailed(HttpRequest request, HttpRequest response) {
        if (errorPage == pendingRequest) {
            errorTime = -1;
            PlaylistScreen.getInstance().showNotice();
        }
    }

    public final boolean onStage(HttpRequest request, HttpRequest response, int stage) {
        return true;
    }

    public final void onTimeout(HttpRequest request, HttpRequest response) {
        if (errorPage == pendingRequest) {
            errorTime = -1;
            PlaylistScreen screen = PlaylistScreen.getInstance();
            TextResources.getText("t050");
            screen.showNotice();
        }
    }

    /**
     * Encodes the packet and posts it to the server with the loader as listener.
     */
    static int executeRequest(PageLoader in, AbstractPacket pio) {
        StringCodec out = new StringCodec();
        pio.reset();
        pio.encodeBody(out);
        // The encoded header must fit in 1024 bytes; it is copied into an array of exactly the
        // used length.
        byte[] tmp = new byte[1024];
        int size = out.request.encode(tmp, 1024, 0);
        byte[] data = new byte[size];
        System.arraycopy(tmp, 0, data, 0, size);
        HttpRequest http = new HttpRequest(ServerConfig.serverUrl, data, in, true);
        http.setMethod("POST");
        return PlayerMenu.getInstance().dispatchCommand(http);
    }
}
