/*
 * Classifies a link by its scheme and resolves relative links against a base address.
 * detectProtocol returns a code taken from the first letters of the trimmed link, and resolveUrl
 * expects that code. Codes other than 0, 1 and 5 return the link unchanged, and HTTP(S) links come
 * back trimmed. For code 0 the link is joined to the base: a leading slash attaches at the root,
 * leading ../ groups climb the path, and other links attach to the last directory.
 */
package unnamed;

public final class UrlResolver {
  /**
   * 检测URL协议类型，返回对应协议的整型标识
   * 支持: HTTP, HTTPS, WTAI, MAILTO, JAVASCRIPT
   */
  public static short detectProtocol(String url) {
    // Each scheme is checked only when the trimmed link is long enough to hold it; a shorter link
    // gives 0. "http" followed by 's' gives 5.
    final char[] s = url.trim().toCharArray();
    short r = 0;
    if (s.length > 3 && (s[0] == 'h' || s[0] == 'H') && (s[1] == 't' || s[1] == 'T') && (s[2] == 't' || s[2] == 'T') && (s[3] == 'p' || s[3] == 'P')) {
      if (s.length > 4 && (s[4] == 's' || s[4] == 'S')) {
        r = 5;
      } else {
        r = 1;
      }
    } else if (s.length > 3 && (s[0] == 'w' || s[0] == 'W') && (s[1] == 't' || s[1] == 'T') && (s[2] == 'a' || s[2] == 'A') && (s[3] == 'i' || s[3] == 'I')) {
      r = 2;
    } else if (s.length > 5 && (s[0] == 'm' || s[0] == 'M') && (s[1] == 'a' || s[1] == 'A') && (s[2] == 'i' || s[2] == 'I') && (s[3] == 'l' || s[3] == 'L') && (s[4] == 't' || s[4] == 'T') && (s[5] == 'o' || s[5] == 'O')) {
      r = 3;
    } else if (s.length > 9 && (s[0] == 'j' || s[0] == 'J') && (s[1] == 'a' || s[1] == 'A') && (s[2] == 'v' || s[2] == 'V') && (s[3] == 'a' || s[3] == 'A') && (s[4] == 's' || s[4] == 'S') && (s[5] == 'c' || s[5] == 'C') && (s[6] == 'r' || s[6] == 'R') && (s[7] == 'i' || s[7] == 'I') && (s[8] == 'p' || s[8] == 'P') && (s[9] == 't' || s[9] == 'T')) {
      r = 4;
    }
    return r;
  }

  /** 默认基础URL地址 */
  private static String defaultHost = "portal.example";

  /** 将相对URL转为绝对URL，需要先通过detectProtocol()检测协议类型 */
  public static String resolveUrl(String relativeUrl, short protocol, String baseUrl) {
    short urlType;
    // Code 0 (no known scheme) and codes 1 and 5 go on to be resolved; any other code, such as 2,
    // 3 or 4, returns the input as given.
    switch (protocol) {
      case 0:
        urlType = 0;
        break;
      case 1:
      case 5:
        urlType = 1;
        break;
      default:
        return relativeUrl;
    }
    try {
      String currentPath = null;
      int pathStart = 0;
      int rootPathEnd = 0;
      int schemeEnd = 0;
      int lastSlash = 0;
      int urlStart = 0;
      String link = null;
      String base = null;
      // A null or empty link skips resolving and returns null.
      if (relativeUrl != null && relativeUrl.length() > 0) {
        // 修剪输入URL
        link = relativeUrl.trim();
        if (link == null || link.length() <= 0) return relativeUrl;
        // 处理基础URL，若为空则使用defaultHost
        int anchorPos;
        if (baseUrl != null && baseUrl.length() > 0) {
          base = baseUrl.trim();
          if (base == null || base.length() <= 0) return relativeUrl;
          // indexOf(63) finds '?', and everything from it on is dropped, but only when '?' is not
          // the first character.
          if ((anchorPos = base.indexOf(63)) > 0) {
            // 移除URL参数
            base = base.substring(0, anchorPos);
          }
        } else {
          base = defaultHost;
        }
        if (urlType != 0) return link; // HTTP(S)绝对地址直接返回
        // 确定超文本URL(HTTP:// 或 HTTPS://)
        String schemeCheck = base.substring(0, 4);
        schemeCheck = schemeCheck.toLowerCase();
        if (schemeCheck.compareTo("http") == 0) {
          urlStart = 8;
        }
        // 获取根目录开始位置和最后一级根目录开始位置
        anchorPos = 8;
        if (urlStart > 0) {
          rootPathEnd = base.indexOf(47, anchorPos);
        } else {
          rootPathEnd = base.indexOf(47, 0);
        }
        if (rootPathEnd <= 0) {
          rootPathEnd = base.length();
        }
        pathStart = base.lastIndexOf(47);
        if (pathStart < urlStart) {
          pathStart = base.length();
        }
        if (link.length() <= 0 || link.charAt(0) != '/') {
          if (link.length() > 0 && link.charAt(0) != '.') {
            currentPath = base.substring(0, pathStart); // 相对路径, 从最后一级根目录开始
          } else {
            // 查找"../"模式
            boolean bFind = true;
            int dotCount = -1;
            while (bFind) {
              dotCount += 1;
              // Leading ../ groups are stripped and counted in dotCount. The check runs only while
              // more than three characters remain, so a link that is exactly ../ stays as it is.
              if (link.length() > 3) { // 前进一级
                String subStr = link.substring(0, 3);
                bFind = subStr.compareTo("../") == 0;
                if (bFind) { // 丢弃前进的那一级目录
                  link = link.substring(3, link.length());
                }
              } else { // 剩余长度不足, 停止查找
                break;
              }
            }
            currentPath = base.substring(0, pathStart);
            pathStart = dotCount;
            while (pathStart-- > 0) {
              // 向上一级
              lastSlash = currentPath.lastIndexOf(47);
              if (lastSlash > 0 && lastSlash >= urlStart) {
                // 去掉最后一级根目录
                currentPath = currentPath.substring(0, lastSlash);
              }
            }
          }
        } else {
          currentPath = base.substring(0, rootPathEnd); // 绝对路径, 从根目录开始
        }
        // The join always leaves exactly one slash between the parts: a doubled slash loses one,
        // and a missing slash is added at 791.
        if (link.charAt(0) == '/' || currentPath.charAt(currentPath.length() - 1) == '/') {
          if (link.charAt(0) == '/' && currentPath.charAt(currentPath.length() - 1) == '/') {
            return new StringBuffer().append(currentPath).append(link.substring(1, link.length())).toString();
          }
          return new StringBuffer().append(currentPath).append(link).toString();
        }
        schemeCheck = new StringBuffer().append(currentPath).append('/').append(link).toString();
        return schemeCheck;
      }
      return null;
    } catch (Exception e) { e.printStackTrace(); }
    // Any exception while resolving returns defaultHost instead of the link.
    return defaultHost;
  }
}
