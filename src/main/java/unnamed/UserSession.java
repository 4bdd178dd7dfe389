/*
 * Keeps the signed-in user's session: ids, names, status text, user type, a login message and
 * several service URLs. apply() copies a server reply into these fields, fills the "%s"
 * placeholder in URLs with the stored session id and may switch the server address. It then splits
 * the status into entries and persists everything through saveSession(). loadSession() restores
 * the stored fields from the "session" record store or falls back to resetUrls() defaults, and
 * toBytes() writes the record in exactly the field order loadSession() reads. saveSession() writes
 * the shared instance from getInstance(), so that instance must exist before saving.
 */
package unnamed;

import com.tencent.mqqmusic.ServerConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class UserSession implements ByteSource {

    public String userName = "";
    /**
     * Kept when a reply carries a blank user id, so this default or the last known id survives.
     */
    public String userId = "UnknownUserId";
    private String accountId;
    private String accountKey;
    private String nickname;
    private String sessionId;
    /**
     * Raw "||"-separated status text; parseEntries() splits it into the three parallel vectors
     * below.
     */
    private String status = "Unknown";
    private String info;
    private String extraParams;
    private String extraData;
    private String userType;
    private String loginMessage;
    public String adsUrl;
    private String loginUrl;
    private String playUrl;
    private String topicListUrl;
    private String okUrl;
    /**
     * entries, keys and values are parallel, so index i of each comes from the same segment of
     * status; values stays null until the first parse.
     */
    private Vector entries = new Vector();
    private Vector keys = new Vector();
    private Vector values;
    private static UserSession instance = null;
    public String timestamp;

    UserSession() {
    }

    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final String getLoginUrl() {
        return loginUrl;
    }

    /**
     * Returns a single space instead of null, so callers always get a string.
     */
    public final String getInfo() {
        if (info == null) {
            return " ";
        }
        return info;
    }

    // status holds entries of the form "entry||key:value||"
    private void parseEntries() {
        // A null or blank status keeps the previous vectors untouched.
        if (status == null || status.trim().equals("")) {
            return;
        }
        entries = new Vector();
        keys = new Vector();
        values = new Vector();
        int startIndex = 0;
        try {
            // Trace for "a||k:v||b||x:y||": "a", "k" and "v" are taken and startIndex moves past
            // the "||" at 6 to 8. Then "b", "x" and "y" follow, and the next search from 16 finds
            // no "||", giving two entries.
            while (status.indexOf("||", startIndex) != -1 && startIndex < status.length()) {
                entries.addElement(status.substring(startIndex, status.indexOf("||", startIndex)));
                keys.addElement(status.substring((startIndex = status.indexOf("||", startIndex)) + 2, status.indexOf(":", startIndex + 2)));
                startIndex = status.indexOf(":", startIndex + 2);
                values.addElement(status.substring(startIndex + 1, status.indexOf("||", startIndex + 1)));
                startIndex = status.indexOf("||", startIndex);
                startIndex += 2;
            }
        } catch (Exception e) {
            // A segment without ':' or a closing "||" makes indexOf return -1 and substring throw;
            // all three vectors are then emptied so no half-parsed set remains.
            entries = new Vector();
            keys = new Vector();
            values = new Vector();
        }
    }

    /**
     * sessionId is never assigned here, so each "%s" is filled with the id left by loadSession()
     * or resetUrls().
     */
    public final void apply(StringCodec response) {
        userName = response.reply.session.userName.trim();
        String newUserId = response.reply.session.userId.trim();
        userId = (newUserId.equals("") || newUserId == null) ? userId : newUserId;
        String oldAccountId = accountId;
        String oldAccountKey = accountKey;
        accountId = response.reply.session.accountId.trim();
        accountKey = response.reply.session.accountKey.trim();
        response.reply.session.reservedAccountInfo.trim();
        response.reply.session.reservedKeyInfo.trim();
        userType = response.reply.session.userType.trim();
        loginMessage = response.reply.session.loginMessage.trim();
        adsUrl = response.reply.session.adsUrl.trim();
        response.reply.session.reservedAdsInfo.trim();
        topicListUrl = response.reply.session.topicListUrl.trim();
        topicListUrl = Util.replaceFirst(topicListUrl, "%s", sessionId);
        playUrl = response.reply.session.playUrl.trim();
        playUrl = Util.replaceFirst(playUrl, "%s", sessionId);
        response.reply.session.reservedUrl.trim();
        loginUrl = response.reply.session.loginUrl.trim();
        loginUrl = Util.replaceFirst(loginUrl, "%s", sessionId);
        response.reply.session.reservedText.trim();
        response.reply.session.reservedInfo.trim();
        response.reply.session.reservedData.trim();
        response.reply.session.reservedValue.trim();
        response.reply.session.reservedExtra.trim();
        extraParams = response.reply.session.extraParams;
        String serverIpAddress;
        // Only a non-empty extraParams can change the server address, and the current
        // ServerConfig.serverIp is kept aside first.
        if (!(extraParams == null || extraParams.equals(""))) {
            serverIpAddress = ServerConfig.serverIp;
            try {
                // the server address follows the second comma
                int firstCommaIndex = 0;
                // Example: "x,y,abcdefgh" gives "abcdefgh", eight characters, which passes the
                // length test and becomes the server ip. With no comma at all, substring(0, -1)
                // throws and the saved ip is written back.
                firstCommaIndex = extraParams.indexOf(",", 0);
                String portOrRepeatInfo = extraParams.substring(0, firstCommaIndex);
                int secondCommaIndex = extraParams.indexOf(",", firstCommaIndex + 1);
                String availableIpAddress = extraParams.substring(secondCommaIndex + 1, extraParams.length());
                if (availableIpAddress.length() > 7) {
                    ServerConfig.serverIp = availableIpAddress;
                }
            } catch (Exception e) {
                ServerConfig.serverIp = serverIpAddress;
            }
        }
        extraData = response.reply.session.extraData;
        // Splits extraData at ';', keeping only text before each ';', so "a;b;" gives the tokens
        // "a" and "b" while "a;b" gives only "a". Only the second token is used, as okUrl; without
        // it okUrl keeps its earlier value.
        String input = extraData;
        String delimiter = ";";
        Vector tokens = new Vector();
        int startIndex = 0;
        while (true) {
            int index;
            // When no further ';' is found the split is finished, and the rest of apply() runs
            // here once before returning.
            if ((index = input.indexOf(delimiter, startIndex)) == -1) {
                for (int j = 0; j < tokens.size(); j++) {
                    switch (j) {
                        case 0:
                            tokens.elementAt(0).toString();
                            break;
                        case 1:
                            okUrl = tokens.elementAt(1).toString();
                            okUrl = Util.replaceFirst(okUrl, "%s", sessionId);
                            break;
                    }
                }
                nickname = response.reply.session.nickname.trim();
                String newStatus = response.reply.session.status.trim();
                // A blank status in the reply keeps the stored status, which is then parsed again.
                status = (newStatus.equals("") || newStatus == null) ? status : newStatus;
                parseEntries();
                ServerConfig.serverHost = response.reply.session.serverHost.trim();
                // Records the time of this apply in milliseconds as a decimal string, which
                // toBytes() persists.
                timestamp = "" + System.currentTimeMillis();
                // Passes false, so a user type of 1 shows nothing here and only type 9 opens a
                // panel.
                showLoginError(false);
                String partA = oldAccountKey;
                String partB = oldAccountId;
                long numA;
                try {
                    numA = Long.parseLong(partB);
                    long numB = Long.parseLong(accountId);
                    numA = Long.parseLong(partA);
                    numA = Long.parseLong(accountKey);
                } catch (Exception e) {
                }
                saveSession();
                return;
            }
            tokens.addElement(input.substring(startIndex, index));
            startIndex = index + 1;
        }
    }

    /**
     * userType is parsed as a number and narrowed to a byte; text that is not a number gives -1,
     * which shows no panel. Type 1 opens the upgrade/cancel panel only when allowUpgradePrompt is
     * true. Type 9 always opens a panel offering upgrade and a second item with text "m027" and
     * command 10004.
     */
    public final void showLoginError(boolean allowUpgradePrompt) {
        byte userStatus = 0;
        try {
            userStatus = (byte) Integer.parseInt(userType);
        } catch (Exception e) {
            userStatus = -1;
        }
        if (userStatus == 1 && allowUpgradePrompt) {
            PlayerMenu.getInstance().showOnePanel(1, loginMessage, PlayerMenu.getInstance().upgradeItem, PlayerMenu.getInstance().cancelItem);
        } else if (userStatus == 9) {
            PlayerMenu.getInstance().showOnePanel(1, loginMessage, PlayerMenu.getInstance().upgradeItem, new MenuItem(TextResources.getText("m027"), 10004));
        }
    }

    /**
     * Writes the shared instance to the "session" store. When the store is full it is cleared and
     * the current save is not retried; close() runs in every case.
     */
    public static void saveSession() {
        RmsPersist store = new RmsPersist();
        try {
            store.open("session", true);
            store.writeItem(instance);
        } catch (RecordStoreFullException e) {
            try {
                store.clear();
            } catch (RecordStoreNotOpenException e1) {
                e1.printStackTrace();
            } catch (RecordStoreException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            store.close();
        }
    }

    public final void loadSession() {
        // When VersionChecker.licensed is set or nothing is stored, any stored session is removed
        // and the defaults from resetUrls() apply.
        if (VersionChecker.licensed || !RmsPersist.exists("session")) {
            RmsPersist.delete("session");
            resetUrls();
            return;
        }
        Vector records;
        RmsPersist store = new RmsPersist();
        try {
            store.open("session", false);
            // Only the first record is read, field by field in the order toBytes() writes them.
            // URLs are not in the record, so after a successful load they keep their current
            // values until apply() sets them.
            if ((records = store.readAll()).size() > 0) {
                byte[] bytes = (byte[]) records.elementAt(0);
                ByteArrayInputStream bin = null;
                DataInputStream din = null;
                try {
                    try {
                        bin = new ByteArrayInputStream(bytes);
                        din = new DataInputStream(bin);
                        userId = din.readUTF();
                        sessionId = din.readUTF();
                        nickname = din.readUTF();
                        status = din.readUTF();
                        info = din.readUTF();
                        timestamp = din.readUTF();
                        userType = din.readUTF();
                        loginMessage = din.readUTF();
                        adsUrl = din.readUTF();
                        parseEntries();
                    } catch (IOException e) {
                        try {
                            store.clear();
                        } catch (RecordStoreNotOpenException e1) {
                            e1.printStackTrace();
                        } catch (RecordStoreException e1) {
                            e1.printStackTrace();
                        }
                        resetUrls();
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            if (din != null) {
                                din.close();
                            }
                        } catch (Exception e1) {
                        }
                        try {
                            if (bin != null) {
                                bin.close();
                            }
                        } catch (Exception e1) {
                        }
                    }
                } finally {
                    try {
                        if (din != null) {
                            din.close();
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (bin != null) {
                            bin.close();
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                resetUrls();
            }
        } catch (RecordStoreException e) {
            // If the store cannot be opened or read it is cleared, and resetUrls() runs only when
            // that clear succeeds.
            try {
                store.clear();
                resetUrls();
            } catch (RecordStoreNotOpenException e1) {
                e1.printStackTrace();
            } catch (RecordStoreException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        } catch (Exception e) {
            resetUrls();
            try {
                store.clear();
            } catch (RecordStoreNotOpenException e2) {
                e2.printStackTrace();
            } catch (RecordStoreException e2) {
                e2.printStackTrace();
            }
        } finally {
            store.close();
        }
    }

    /**
     * Restores default service URLs, normalises the session id and blanks the user-facing fields;
     * called whenever no usable stored session exists.
     */
    private void resetUrls() {
        topicListUrl = "http://svc.example:14001/g/topic_list.jsp?3g_sid=%s&forumId=1425";
        playUrl = "http://svc.example:14001/s?3g_sid=%s&aid=mu_play_od&id=%s&type=2&g_f=723";
        okUrl = "http://svc.example:14001/s?sid=%s&aid=mu_wo_i_ok&g_f=726";
        loginUrl = "http://svc.example:14001/g/s?3g_sid=%s&aid=nLoginMusic";
        try {
            Vector tokens = null;
            String targetToken = "";
            // Candidate placeholders are "%s", "UnknownSessionId" and the current id. A missing or
            // empty id becomes "UnknownSessionId"; otherwise it is trimmed.
            String currentSessionId = sessionId;
            (tokens = new Vector()).addElement("%s");
            tokens.addElement("UnknownSessionId");
            if (currentSessionId == null || currentSessionId.equals("")) {
                sessionId = "UnknownSessionId";
            } else {
                tokens.addElement(sessionId);
                sessionId = currentSessionId.trim();
            }
            targetToken = null;
            // The first candidate found in topicListUrl is replaced in all four URLs; with the
            // defaults just assigned, "%s" is found at index 0.
            for (int i = 0; i < tokens.size(); i++) {
                if (topicListUrl.indexOf(targetToken = tokens.elementAt(i).toString()) != -1) {
                    break;
                }
            }
            if (targetToken != null && !targetToken.equals("")) {
                topicListUrl = Util.replaceFirst(topicListUrl, targetToken, sessionId);
                playUrl = Util.replaceFirst(playUrl, targetToken, sessionId);
                okUrl = Util.replaceFirst(okUrl, targetToken, sessionId);
                loginUrl = Util.replaceFirst(loginUrl, targetToken, sessionId);
            }
        } catch (Exception e) {
        }
        adsUrl = "http://svc.example:14001/s?aid=mu_advs_play&f=usr";
        userName = "";
        // A single space rather than null keeps getInfo() returning stored text, and
        // parseEntries() treats this status as blank.
        nickname = info = status = " ";
        timestamp = "0";
    }

    /**
     * Writes nine strings with writeUTF in the order loadSession() reads them, storing null fields
     * as "", so they load back as "" rather than null. An IOException, such as one from a string
     * over 65535 encoded bytes, is rethrown unchecked through sneakyThrow(); any other exception
     * is printed and null is returned.
     */
    public final byte[] toBytes() {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            try {
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                dos.writeUTF(userId);
                if (sessionId == null) {
                    dos.writeUTF("");
                } else {
                    dos.writeUTF(sessionId);
                }
                if (nickname == null) {
                    dos.writeUTF("");
                } else {
                    dos.writeUTF(nickname);
                }
                if (status == null) {
                    dos.writeUTF("");
                } else {
                    dos.writeUTF(status);
                }
                if (info == null) {
                    dos.writeUTF("");
                } else {
                    dos.writeUTF(info);
                }
                if (timestamp == null) {
                    dos.writeUTF("");
                } else {
                    dos.writeUTF(timestamp);
                }
                if (userType == null) {
                    dos.writeUTF("");
                } else {
                    dos.writeUTF(userType);
                }
                if (loginMessage == null) {
                    dos.writeUTF("");
                } else {
                    dos.writeUTF(loginMessage);
                }
                if (adsUrl == null) {
                    dos.writeUTF("");
                } else {
                    dos.writeUTF(adsUrl);
                }
                byte[] bytes = baos.toByteArray();
                return bytes;
            } catch (IOException e) {
                throw sneakyThrow(e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (Exception e1) {
            }
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e2) {
            }
        }
        return null;
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the checked exception leaves without a throws
        // clause. The RuntimeException return type lets callers write "throw sneakyThrow(e)" so
        // the compiler treats that branch as ending.
        throw (T) thrown;
    }
}
