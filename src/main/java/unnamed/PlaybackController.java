package unnamed;

import java.util.Vector;

public final class PlaybackController {
  /** 播放器单例实例 */
  private static PlaybackController instance = null;

  /** 启动时间戳 */
  private long startTime = 0L;
  /** 结束时间戳 */
  private long endTime = 0L;

  public SyncRequest currentTrack;

  /** 播放模式 */
  private static int mode;

  /** 私有构造函数，初始化播放模式和当前请求 */
  private PlaybackController() {
    PlaybackController.mode = 3;
    this.currentTrack = new SyncRequest();
  }

  /** 获取单例实例（懒加载） */
  public static PlaybackController getInstance() {
    if (instance == null) instance = new PlaybackController();
    return instance;
  }

  /**
   * 解析文件并设置列表项
   * @param filePath 文件路径
   * @return 是否解析成功
   */
  public static boolean loadPlaylist(String filePath) {
    final LrcParser p = new LrcParser();
    try {
      final boolean r = p.parse(filePath);
      if (r) MainMenu.getInstance().setItems(p.getLines());
      return r;
    } catch (Exception e) { return false; }
  }

  /** 重置播放器状态：清除媒体对象和时间戳 */
  public final void reset() {
    PlaybackController.mode = 3;
    this.currentTrack = null;
    this.startTime = 0L;
    this.endTime = 0L;
    MainMenu.getInstance().setItems((Vector)null);
  }

  /** 停止播放并上报结束时间 */
  public final void stopAndReport() {
    PlaybackController.mode = 3;
    MainMenu.getInstance().setItems((Vector)null);
    // Reports only when the end time has moved away from the start and a track exists. Times reset
    // to 0 either way.
    if (this.startTime != this.endTime && this.currentTrack != null) {
      this.currentTrack.spacing = 101;
      this.currentTrack.setTimestamp(this.endTime);
      this.currentTrack.setListener((Callback)null);
      MessageDispatcher.enqueue(this.currentTrack);
    }
    this.startTime = 0L;
    this.endTime = 0L;
  }

  /** 取消播放 */
  public final void cancel() {
    PlaybackController.mode = 3;
    MainMenu.getInstance().setItems((Vector)null);
    // With no request, for example after reset, there is nothing to delete.
    if (this.currentTrack != null) {
      this.currentTrack.spacing = 102;
      this.currentTrack.setListener((Callback)null);
      MessageDispatcher.enqueue(this.currentTrack);
    }
    this.startTime = 0L;
    this.endTime = 0L;
  }

  /**
   * 以指定命令发送媒体请求
   * @param media 媒体对象
   * @param command 命令码
   * @param reportPlay 为true时将播放模式设为1
   */
  public final void play(SyncRequest media, int command, boolean reportPlay) {
    this.currentTrack = media;
    media.spacing = command;
    media.setListener((Callback)null);
    // The mode is set before queueing, so a loader that answers at once sees it.
    if (reportPlay) PlaybackController.mode = 1;
    MessageDispatcher.enqueue(media);
  }

  /** 将结束时间重置为起始时间 */
  public final void resetPosition() {
    this.endTime = this.startTime;
  }

  /** 结束时间增加500 */
  public final void advance() {
    // Each step moves the end time by 500; nothing is changed while LyricPanel.computeBounds
    // returns true.
    if (!LyricPanel.computeBounds()) this.endTime += 500L;
  }

  /** 结束时间减少500 */
  public final void rewind() {
    if (!LyricPanel.computeBounds()) this.endTime -= 500L;
  }

  /** 设置启动时间戳 */
  public final void setStartTime(long t) { this.startTime = t; }

  /** 设置结束时间戳 */
  public final void setEndTime(long t) { this.endTime = t; }

  /** 获取结束时间戳 */
  public final long getEndTime() { return this.endTime; }

  /** 获取播放时长（结束时间减去起始时间） */
  public final long getDuration() { return this.endTime - this.startTime; }

  /** 设置播放模式 */
  public static void setMode(int m) { PlaybackController.mode = m; }

  /** 获取当前播放模式 */
  public static int getMode() { return PlaybackController.mode; }

  /**
   * 设置播放/暂停状态，由关闭变为开启时以当前曲目发送播放请求
   * @param flag 是否开启
   */
  public final void setPlaying(boolean flag) {
    // A play request is sent only on the change from off to on; turning it on again while already
    // on sends nothing.
    final boolean prev = MusicPlayer.getInstance().isOnlineLyrics();
    MusicPlayer.getInstance().setOnlineLyrics(flag);
    if (!prev && flag) {
      final SyncRequest media = new SyncRequest();
      media.setSourceData(MusicPlayer.getInstance().getCurrentTrack());
      this.play(media, 100, true);
    }
  }
}
