/*
 * Parses LRC lyric text into FileInfo entries, each pairing a time in milliseconds with the text
 * of its line, and keeps them in lines sorted by time. parse splits the text on line breaks and
 * hands each line to parseLine, which reads every bracketed tag before the text. Time tags go
 * through parseTag and parseTime, while an offset tag is stored and passed to the playback
 * controller. A line with several time tags yields one entry per tag, all sharing the same text.
 * Entries accumulate across parse calls on one instance, because lines is never cleared.
 */
package unnamed;

import java.util.Vector;

/**
 * 负责解析下载好的歌词文件
 */
public final class LrcParser {

    //最终解析出来以后，保存的vector
    private Vector lines;
    //当前歌词的时间偏移量
    private long offset = 0;
    //歌词行的分隔符
    private final static String SEPERATOR = "\n";

    /**
     * Constructor. create a new LrcParser and initial some parameters.
     */
    public LrcParser() {
        lines = new Vector();
        offset = 0;
    }

    /**
     * 最开始进行歌词解析的方法
     * @param src 歌词字符串
     * @return 解析成功为true,失败为false
     */
    public final boolean parse(String src) {
        // Input shorter than 10 characters is rejected and leaves lines unchanged.
        if (src == null || src.length() < 10) {
            return false;
        }
        try {
            int index = -1;
            // Splits on \n when any is present, otherwise on \r; with \r\n endings each piece
            // keeps a trailing \r, which trim removes.
            index = src.indexOf(SEPERATOR);
            if (index == -1) {
                index = src.indexOf("\r");
            }
            //parsing src to lines
            while (index >= 0) {
                String sub = src.substring(0, index);
                int idx = sub.indexOf(SEPERATOR);
                if (idx == -1) {
                    idx = sub.indexOf("\r");
                }
                // sub ends just before the first separator, so neither search finds one in it; idx
                // then falls back to index, and the whole piece becomes the line.
                if (idx < 0 || idx > index) {
                    idx = index;
                }
                if (idx != -1) { //parse the line.
                    parseLine(sub.substring(0, idx).trim());
                } else {
                    break;
                }
                // Skips the separator by the length of \n, which is also one character when the
                // split was on \r.
                src = src.substring(index + SEPERATOR.length());
                index = src.indexOf(SEPERATOR);
                if (index == -1) {
                    index = src.indexOf("\r");
                }
            }
            // Text after the last separator is parsed without trimming.
            if (src.length() > 0) {
                parseLine(src); //parse the one line.
            }
        } catch (final Exception e) {
            Logger.error("LRCAnalyzer:parse error:" + e.toString());
            return false;
        }
        // Succeeds if lines holds at least one entry, including entries from earlier calls.
        if (lines.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 对每行歌词进行解析
     * @param line 一行歌词
     */
    private void parseLine(String line) {
        try {
            // Lines without a [ produce nothing.
            int open = line.indexOf("[");
            int close = -1;
            if (open >= 0) {
                Vector times = new Vector();
                // Each pass takes the text between the first [ and the first ], then drops
                // everything up to that ]. For example, [00:12.00][01:30.50]Hello collects two
                // times and leaves Hello as the text.
                while (open >= 0 && (close = line.indexOf("]")) > 0) {
                    String word = line.substring(open + 1, close);
                    FileInfo item = parseTag(word);
                    if (item != null) {
                        times.addElement(item);
                    }
                    line = line.substring(close + "]".length());
                    open = line.indexOf("[");
                }
                int count = times.size();
                for (int i = 0; i < count; i++) {
                    FileInfo item = (FileInfo) times.elementAt(i);
                    // Every entry takes the text left after the last tag. A line such as
                    // [offset:500] adds no entries, because parseTag returns null for it.
                    item.text = line; //描述已经saved in FileInfo item
                    insertSorted(item);
                }
            }
        } catch (final Exception e) {
            Logger.error("LRCAnalyzer:parsePerLine error:"
                    + e.toString());
        }
    }

    /**
     * 将解析好的歌词按照时间顺序插入列表中
     * @param item保存当前行歌词的歌词结构体
     */
    private void insertSorted(FileInfo item) {
        // A linear scan inserts before the first entry with a strictly later time, so entries with
        // equal times keep the order in which they were parsed.
        final int size = lines.size();
        for (int i = 0; i < size; i++) {
            final FileInfo inner = (FileInfo) lines.elementAt(i);
            if (inner.time > item.time) {
                lines.insertElementAt(item, i);
                return;
            }
        }
        lines.addElement(item);
    }

    /**
     * 从一行解析一个时间字串，to FileInfo.
     * @param str 方括号中的标签内容
     * @return 出错为null
     */
    private FileInfo parseTag(String str) {
        try {
            if (str == null || str.length() == 0) {
                return null;
            }
            // A leading digit marks a time tag; anything else is read as a name:value tag.
            if (str.charAt(0) >= '0' && str.charAt(0) <= '9') {
                long ltime = parseTime(str);
                if (ltime == -1) {
                    return null;
                }
                FileInfo item = new FileInfo();
                item.time = ltime;
                return item;
            } else {
                //解析时间偏移量信息
                final int idx = str.indexOf(":");
                // In a tag without a colon, idx is -1 and substring throws; the error is logged
                // and null is returned.
                final String tag = str.substring(0, idx).toLowerCase().trim();
                final String val = str.substring(idx + 1);
                // Tags starting with ar, ti, al and by are matched but not stored; only offset
                // changes state.
                if (tag.startsWith("ar")) {
                } else if (tag.startsWith("ti")) {
                } else if (tag.startsWith("al")) {
                } else if (tag.startsWith("by")) {
                } else if (tag.startsWith("offset")) {
                    // 得到偏移量
                    try {
                        // A non-numeric offset resets it to zero and leaves the playback times
                        // unchanged. The start time stays 0, so the kept offset shifts the lines.
                        offset = Long.parseLong(val);
                        PlaybackController.getInstance().setOffset(offset);
                    } catch (final Exception e) {
                        offset = 0;
                    }
                }
            }
        } catch (final Exception e) {
            Logger.error("LRCAnalyzer:parseTag error:"
                    + e.toString());
            e.toString();
        }
        return null;
    }

    /**
     * 解析一个时间字串为long
     * @param timeStr 时间字串
     * @return 毫秒数，出错为-1
     */
    private static long parseTime(final String timeStr) {
        int minutes = 0;
        int seconds = 0;
        int millis = 0;
        int msecs = 0;
        try {
            // A colon is required, and the text before it must parse as an integer number of
            // minutes, otherwise the outer catch logs and returns -1.
            int idx1 = timeStr.indexOf(":");
            if (idx1 == -1) {
                return -1;
            }
            minutes = Integer.parseInt(timeStr.substring(0, idx1));
            seconds = 0;
            msecs = 0;
            millis = 0;
            int idx2 = timeStr.indexOf(".");
            // A dot counts as a fraction only past index 1. Unparseable seconds before the dot
            // give -1 through the outer catch, while an unparseable fraction leaves millis at 0.
            if (idx2 > 1) { // contains a fraction
                seconds = Integer.parseInt(timeStr.substring(idx1 + 1, idx2));
                if (seconds < 0) {
                    seconds = 0;
                }
                try {
                    millis = Integer.parseInt(timeStr.substring(idx2 + 1));
                    // The fraction is hundredths ("50" in "01:02.50"), or thousandths when it has
                    // three digits; it becomes milliseconds.
                    if (timeStr.length() - idx2 - 1 == 2) {
                        millis *= 10;
                    } else if (timeStr.length() - idx2 - 1 == 1) {
                        millis *= 100;
                    }
                } catch (final Exception e) {
                }
            } else {
                // Without a fraction, unparseable seconds reset the whole time to 0 instead of
                // failing, so 01:xx gives 0.
                try {
                    seconds = Integer
                            .parseInt(timeStr.substring(idx1 + 1, timeStr.length()));
                } catch (final Exception e) {
                    minutes = millis = seconds = 0;
                }
            }

            if (minutes < 0) {
                minutes = 0;
            }
        } catch (final Exception e) {
            Logger.error("LRCAnalyzer:getTime:" + e.toString());
            return -1;
        }
        // The first field is multiplied as minutes and the second as seconds, with the fraction
        // added in milliseconds, e.g. "01:02.50" gives ((1*60+2)*1000)+500 = 62500.
        return ((minutes * 60 + seconds) * 1000) + millis;
    }

    /**
     * 用于获取保存好的歌词文件结构体
     * @return 按时间排序的歌词行
     */
    public final Vector getLines() {
        // Returns the field itself, so callers see entries that later parse calls add.
        return lines;
    }
}
