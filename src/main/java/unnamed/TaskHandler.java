/*
 * Carries out a download task request by reading the entry's spacing value and calling the
 * matching DownloadManager action on the task carried by the entry. The entry itself is returned
 * whenever it holds a DownloadTaskMessage, even if no action matched.
 */
package unnamed;

/**
 * 任务处理类，负责响应用户请求的各种任务
 */
public final class TaskHandler extends BaseTaskHandler {

    public final ListEntry handle(final ListEntry entry) {
        if (entry == null) {
            return null;
        }
        // Only DownloadTaskMessage entries are handled; any other type yields null, as does a null
        // entry.
        if (!(entry instanceof DownloadTaskMessage)) {
            return null;
        }
        final DownloadTaskMessage record = (DownloadTaskMessage) entry;
        final DownloadTask task = record.getTask();
        // An entry without a task is returned unchanged, with no action taken.
        if (task == null) {
            return entry;
        }

        // Codes 1 and 8 both call startTask, with true and false respectively. Codes 4, 5 and any
        // unlisted code do nothing.
        switch (entry.spacing) {
            case 1: // 启动任务
                DownloadManager.getInstance().startTask(task, true);
                break;
            case 2: // 删除任务
                DownloadManager.getInstance().removeTask(task);
                break;
            case 3: // 重试任务
                DownloadManager.getInstance().retryTask(task);
                break;
            case 7: // 强制释放任务
                DownloadManager.getInstance().releaseTask(task, true);
                break;
            case 8: // 停止任务
                DownloadManager.getInstance().startTask(task, false);
                break;
            case 6: // 重新启动任务
                DownloadManager.getInstance().restartTask(task);
                break;
            default:
                break;
        }
        return entry;
    }
}
