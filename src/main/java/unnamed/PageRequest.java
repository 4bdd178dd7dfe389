package unnamed;

/**
 * One page request of a PageLoader. A page inside the block already held in responseBytes is sliced
 * from it (unless a reload is asked for, useCached false); otherwise the source builds the packet for the
 * whole block, items start = (firstPageOf(page) - 1) * perPage up to start + pagesPerBlock * perPage,
 * and it is posted.
 */
final class PageRequest {

    PageRequest(PageLoader loader, int requestId, int page, boolean useCached) {
        int first = loader.firstPageOf(page);
        // Only the block of the current page counts as held; its bytes are handed back as if a
        // response had arrived.
        if (useCached && loader.responseBytes != null && first == loader.firstPageOf(loader.getCurrentPage())) {
            loader.onCompleted(null, new HttpRequest(null, loader.responseBytes, null));
            return;
        }
        // E.g. first page 3 and 10 per page give start 20; with 2 pages per block items 20 to 40
        // are asked for.
        int start = (first - 1) * loader.perPage;
        AbstractPacket packet = loader.source.createPacket(start, start + loader.perPage * loader.pagesPerBlock,
                loader.url, loader.mode, loader.tag);
        // A null packet sends nothing.
        if (packet != null) {
            PageLoader.executeRequest(loader, packet);
        }
    }
}
