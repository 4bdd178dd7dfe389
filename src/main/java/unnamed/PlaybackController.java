package unnamed;

import java.util.Vector;

public final class PlaybackController {
  /** 播放器单例实例 */
  private static PlaybackController instance = null;

  /** 载入时的歌词偏移 */
  private long baseOffset = 0L;
  /** 当前的歌词偏移 */
  private long offset = 0L;

  public SyncRequest currentRequest;

  /** 歌词状态：0 已显示，1 载入中，2 未找到，3 无 */
  private static int lyricState;

  /** 私有构造函数，初始化歌词状态和当前请求 */
  private PlaybackController() {
    PlaybackController.lyricState = 3;
    this.currentRequest = new SyncRequest();
  }

  /** 获取单例实例（懒加载） */
  public static PlaybackController getInstance() {
    if (instance == null) instance = new PlaybackController();
    return instance;
  }

  /**
   * 解析歌词文本并设置列表项
   * @param lyricText 歌词文本
   * @return 是否解析成功
   */
  public static boolean loadLyrics(String lyricText) {
    final LrcParser parser = new LrcParser();
    try {
      final boolean loaded = parser.parse(lyricText);
      if (loaded) MainMenu.getInstance().setLyrics(parser.getLines());
      return loaded;
    } catch (Exception e) { return false; }
  }

  /** 重置歌词状态：清除请求和偏移 */
  public final void reset() {
    PlaybackController.lyricState = 3;
    this.currentRequest = null;
    this.baseOffset = 0L;
    this.offset = 0L;
    MainMenu.getInstance().setLyrics(null);
  }

  /** 停止时保存改动过的偏移 */
  public final void stopAndSaveOffset() {
    PlaybackController.lyricState = 3;
    MainMenu.getInstance().setLyrics(null);
    // Saves only when the offset has moved away from the base and a request exists. Both reset to 0
    // either way.
    if (this.baseOffset != this.offset && this.currentRequest != null) {
      this.currentRequest.spacing = 101;
      this.currentRequest.setTimestamp(this.offset);
      this.currentRequest.setListener(null);
      MessageDispatcher.enqueue(this.currentRequest);
    }
    this.baseOffset = 0L;
    this.offset = 0L;
  }

  /** 删除歌词 */
  public final void deleteLyrics() {
    PlaybackController.lyricState = 3;
    MainMenu.getInstance().setLyrics(null);
    // With no request, for example after reset, there is nothing to delete.
    if (this.currentRequest != null) {
      this.currentRequest.spacing = 102;
      this.currentRequest.setListener(null);
      MessageDispatcher.enqueue(this.currentRequest);
    }
    this.baseOffset = 0L;
    this.offset = 0L;
  }

  /**
   * 以指定命令发送歌词请求
   * @param request 歌词请求
   * @param command 命令码
   * @param loading 为true时将歌词状态设为1
   */
  public final void send(SyncRequest request, int command, boolean loading) {
    this.currentRequest = request;
    request.spacing = command;
    request.setListener(null);
    // The state is set before queueing, so a loader that answers at once sees it.
    if (loading) PlaybackController.lyricState = 1;
    MessageDispatcher.enqueue(request);
  }

  /** 将偏移重置为基准偏移 */
  public final void resetOffset() {
    this.offset = this.baseOffset;
  }

  /** 偏移增加500 */
  public final void advance() {
    // Each step moves the offset by 500; nothing is changed while LyricPanel.hasNoLyrics
    // returns true.
    if (!LyricPanel.hasNoLyrics()) this.offset += 500L;
  }

  /** 偏移减少500 */
  public final void rewind() {
    if (!LyricPanel.hasNoLyrics()) this.offset -= 500L;
  }

  /** 设置基准偏移 */
  public final void setBaseOffset(long t) { this.baseOffset = t; }

  /** 设置偏移 */
  public final void setOffset(long t) { this.offset = t; }

  /** 获取偏移 */
  public final long getOffset() { return this.offset; }

  /** 获取偏移的改动（偏移减去基准偏移） */
  public final long getShift() { return this.offset - this.baseOffset; }

  /** 设置歌词状态 */
  public static void setLyricState(int state) { PlaybackController.lyricState = state; }

  /** 获取当前歌词状态 */
  public static int getLyricState() { return PlaybackController.lyricState; }

  /**
   * 设置在线歌词开关，由关闭变为开启时以当前曲目发送歌词请求
   * @param on 是否开启
   */
  public final void setOnlineLyrics(boolean on) {
    // A lyric request is sent only on the change from off to on; turning it on again while already
    // on sends nothing.
    final boolean prev = MusicPlayer.getInstance().isOnlineLyrics();
    MusicPlayer.getInstance().setOnlineLyrics(on);
    if (!prev && on) {
      final SyncRequest request = new SyncRequest();
      request.setSourceData(MusicPlayer.getInstance().getCurrentTrack());
      this.send(request, 100, true);
    }
  }
}
