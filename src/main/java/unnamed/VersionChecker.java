/*
 * Records whether the store named by versionTag was absent and then opens it with true, so it
 * exists on later runs. licensed is set before the open, so a failure in open leaves that result
 * in place, while a failure in exists leaves licensed unchanged.
 */
package unnamed;

public final class VersionChecker {
  /** 授权码文件原先不存在时为true */
  public static boolean licensed = false;
  /** 版本标识键名("qqmusic2.5") */
  private static String versionTag = "qqmusic2.5";

  /** 检查授权状态，若授权码文件不存在则标记为已授权，并创建该文件 */
  public static void checkLicense() {
    try {
      // 若授权码文件不存在，创建并标记为已授权
      licensed = !RmsPersist.exists(versionTag);
      final RmsPersist file = new RmsPersist();
      file.open(versionTag, true);
      file.close();
    } catch (Exception e) {}
  }
}
