/*
 * Turns a queued task into one call on the shared MusicPlayer. Only TrackView tasks are acted on,
 * and the task's spacing code picks the player action. Codes 109 and 112 take their list or track
 * from the TrackView's own fields; the other track changes reuse the player's current list source
 * and name. Every path returns null, and player.active is cleared whether the action succeeds or
 * throws.
 */
package unnamed;

public final class CommandDispatcher extends BaseTaskHandler {
  private static CommandDispatcher instance = null;

  /**
   * Creates the instance on the first call and returns that same instance afterwards.
   */
  public static CommandDispatcher getInstance() {
    if (instance == null) instance = new CommandDispatcher();
    return instance;
  }

  public final ListEntry handle(ListEntry task) {
    if (task == null) return null;
    if (!(task instanceof TrackView)) return null;
    final MusicPlayer player = MusicPlayer.getInstance();
    try {
      final TrackView req = (TrackView)task;
      // A code with no case falls to default and does nothing, but player.active is still cleared
      // below.
      switch (task.spacing) {
        default: break;
        case 100:
          // Code 100 acts on the current player state. State 100 plays the current track in the
          // current list, state 103 resumes, and states 101, 102 and 104 pause.
          switch (player.getPlayerState()) {
            default: break;
            case 100:
              player.playTrack(player.getCurrentTrack(), player.getPlayInfo().listSource, player.getPlayInfo().listName);
              break;
            case 103:
              player.resume();
              break;
            case 101:
            case 102:
            case 104:
              player.pause();
              break;
          }
          break;
        case 101:
          player.stop();
          break;
        case 102:
          player.skipForward(10000000L);
          break;
        case 103:
          player.skipBack(10000000L);
          break;
        case 104:
          player.playTrack(player.getPreviousTrack(), player.getPlayInfo().listSource, player.getPlayInfo().listName);
          break;
        case 105:
          player.playTrack(player.nextTrack, player.getPlayInfo().listSource, player.getPlayInfo().listName);
          break;
        case 109:
          player.playList(req.getPlayList(), req.listMode, req.listName, req.trackIndex);
          break;
        case 112:
          player.playTrack(req.getTrack(), req.listMode, req.listName);
          break;
        case 114:
          player.holdBack(2000000L);
          break;
        case 115:
          player.holdForward(2000000L);
          break;
        case 116:
          player.resumeFromHold();
          break;
      }
      player.active = false;
      return null;
    } catch (Exception e) {
      return null;
    } finally {
      player.active = false;
    }
  }
}
