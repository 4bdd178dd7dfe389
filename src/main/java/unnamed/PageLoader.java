/*
 * Loads one song list page by page and keeps the result for PlaylistScreen. requestPage records a
 * request id and target page, then starts a PageRequest. The network callbacks act only while a
 * request is active, and onCompleted hands the body to processPage, which decodes it, works out
 * the page count and builds the visible list through PlaylistScreen. Pinned source types skip this
 * and take their list from source.getDisplay in getOrLoadPage. The scroll offset and focus index
 * survive between views through applyResult and getSavedScroll or getSavedFocus.
 */
package unnamed;

import com.tencent.mqqmusic.ServerConfig;

public final class PageLoader implements NodeChangeListener {

    /**
     * Raw body of the last usable response; it is dropped together with page unless the cache is
     * kept.
     */
    byte[] responseBytes;
    private String cacheKey;
    public final String url;
    public final boolean keepCache;
    public final int sourceId;
    public final int mode;
    public final boolean loaded;
    public final boolean enabled;
    public final boolean autoLoad;
    private int rowMode;
    /**
     * -999 and -1 are "never set" markers; getSavedScroll and getSavedFocus report 0 for them, and
     * getOrLoadPage fills them only while both are still unset.
     */
    private int savedScroll = -999;
    private int savedFocus = -1;
    /**
     * Rows per page, taken from the source handler's getPriority value.
     */
    final int perPage;
    /**
     * Pages grouped into one block; processPage slices records relative to the first page of the
     * block.
     */
    final int pagesPerBlock;
    private int pageCount = 0;
    private int currentPage = 1;
    private int activeRequest = -1;
    private int targetPage = -1;
    /**
     * Network callbacks act only while activeRequest equals this value, the id requestPage was last
     * called with; cancelRequest sets activeRequest to -1, which makes them ignore later responses.
     */
    private int lastRequest = -2;
    private ScrollableList page;
    public final Object tag;
    public final Behavior source;

    public final void setRowMode(int rowMode) {
        this.rowMode = rowMode;
    }

    public final int getRowMode() {
        return rowMode;
    }

    public final int getCurrentPage() {
        return currentPage;
    }

    public final int getSavedScroll() {
        return savedScroll == -999 ? 0 : savedScroll;
    }

    public final int getSavedFocus() {
        return savedFocus == -1 ? 0 : savedFocus;
    }

    /**
     * Setting both values to 0 also ends their unset state, so getOrLoadPage will not overwrite
     * them afterwards.
     */
    public final void resetPaging() {
        savedScroll = 0;
        savedFocus = 0;
    }

    public final void clear() {
        resetPaging();
        page = null;
        responseBytes = null;
    }

    /**
     * The list's scroll offset and focus index are stored as savedScroll and savedFocus; the cached page and
     * response bytes are dropped unless keepCache or keep is set.
     */
    public final void applyResult(ScrollableList list, boolean keep) {
        if (list != null) {
            savedScroll = list.getScrollOffset();
            savedFocus = list.getFocusIndex();
        }
        if (!(keepCache || keep)) {
            page = null;
            responseBytes = null;
        }
    }

    public final ScrollableList getOrLoadPage() {
        // Only autoLoad sources fill page here; for other sources this returns whatever
        // processPage installed, or null.
        if (autoLoad && page == null) {
            page = source.getDisplay();
            if (savedFocus == -1 && savedScroll == -999) {
                savedScroll = page.getScrollOffset();
                savedFocus = page.getFocusIndex();
            }
        }
        return page;
    }

    /**
     * page becomes currentPage only once processPage builds a list for it; until then it waits in
     * targetPage.
     */
    public final void requestPage(int requestId, int page, boolean useCached) {
        activeRequest = requestId;
        lastRequest = requestId;
        targetPage = page;
        new PageRequest(this, requestId, page, useCached);
    }

    public final void cancelRequest() {
        activeRequest = -1;
    }

    /**
     * With more than one page, this gives current/count followed by one suffix character, for
     * example 2/3; otherwise it gives an empty string.
     */
    public final String getPageLabel() {
        return pageCount > 1 ? "" + currentPage + "/" + pageCount + "\u9875" : "";
    }

    private void processPage(int requestId) {
        if (activeRequest == requestId) {
            StringCodec codec = new StringCodec();
            codec.reply.decode(responseBytes, responseBytes.length, 0);
            ProtocolStack stack;
            stack = codec.reply;
            BaseWidget section = null;
            // stack.type chooses the decoded section that holds the list (0, 3 or 4); any other
            // type leaves section null, and the response is dropped without a notice.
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
                // Rounds up: a total of 25 with perPage 10 gives 2 + 1 = 3 pages.
                pageCount = section.total / perPage + (section.total % perPage == 0 ? 0 : 1);
                rowMode = section.mode;
                // Example: target page 5 with 3 pages per block has block start 4, so blockPage is
                // 1 and, with perPage 10, rows 10 to 20 are taken.
                int blockPage = targetPage - firstPageOf(targetPage);
                ItemList items = section.records;
                int start = blockPage * perPage;
                int end = start + perPage;
                ScrollableList list = PlaylistScreen.getInstance().createSongList(start, end, items, this, cacheKey);
                list.circular = true;
                // Checked again so that a cancelRequest made while the list was being built leaves
                // page and currentPage unchanged.
                if (activeRequest == requestId) {
                    page = list;
                    currentPage = targetPage;
                    targetPage = -1;
                    PlaylistScreen.getInstance().updateView();
                }
            }
        }
    }

    public final int getPageCount() {
        return pageCount;
    }

    /**
     * Maps a 1-based page to the first page of its block: pages 1 to 3 give 1, and pages 4 to 6
     * give 4.
     */
    int firstPageOf(int pageNumber) {
        return (pageNumber - 1) / pagesPerBlock * pagesPerBlock + 1;
    }

    public PageLoader(int sourceId, String url, int mode, Object tag, String cacheKey) {
        this.sourceId = sourceId;
        this.cacheKey = cacheKey;
        this.url = url == null ? "" : url;
        this.tag = tag;
        this.mode = mode;
        // The source handler for sourceId fixes the page size, whether the cache is kept and
        // whether the loader is enabled; a null url is stored as an empty string.
        source = PlaylistScreen.getTypeHandler(sourceId);
        autoLoad = PlaylistScreen.isPinnedType(sourceId);
        loaded = false;
        pagesPerBlock = 3;
        perPage = source.getPriority();
        keepCache = source.isSticky();
        enabled = source.isEnabled();
    }

    public final void onCompleted(HttpRequest request, HttpRequest response) {
        if (activeRequest == lastRequest) {
            byte[] body;
            // A missing or empty body counts as a failure: targetPage is cleared and a notice is
            // shown.
            if ((body = response.getBody()) == null || body.length == 0) {
                targetPage = -1;
                PlaylistScreen screen = PlaylistScreen.getInstance();
                TextResources.getText("t098");
                screen.showNotice();
                return;
            }
            responseBytes = body;
            processPage(lastRequest);
        }
    }

    public final void onFailed(HttpRequest request, HttpRequest response) {
        if (activeRequest == lastRequest) {
            targetPage = -1;
            PlaylistScreen.getInstance().showNotice();
        }
    }

    public final boolean onStage(HttpRequest request, HttpRequest response, int stage) {
        return true;
    }

    public final void onTimeout(HttpRequest request, HttpRequest response) {
        if (activeRequest == lastRequest) {
            targetPage = -1;
            PlaylistScreen screen = PlaylistScreen.getInstance();
            TextResources.getText("t050");
            screen.showNotice();
        }
    }

    /**
     * Encodes the packet and posts it to the server with the loader as listener.
     */
    static int executeRequest(PageLoader loader, AbstractPacket packet) {
        StringCodec codec = new StringCodec();
        packet.reset();
        packet.encodeBody(codec);
        // The encoded request has to fit in 1024 bytes; only the size bytes actually used are
        // copied out and posted.
        byte[] buffer = new byte[1024];
        int size = codec.request.encode(buffer, 1024, 0);
        byte[] data = new byte[size];
        System.arraycopy(buffer, 0, data, 0, size);
        HttpRequest request = new HttpRequest(ServerConfig.serverUrl, data, loader, true);
        request.setMethod("POST");
        return PlayerMenu.getInstance().dispatchCommand(request);
    }
}
