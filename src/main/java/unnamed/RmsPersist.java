package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 负责记录存储管理(RMS)
 */
public final class RmsPersist {

    /**
     * Name last passed to open; kept even when opening fails, so recordStore may stay null while
     * this is set.
     */
    private String storeName;
    private RecordStore recordStore;

    /**
     * 打开指定recordstore
     * @param storeName recordstore名称
     * @param create 不存在时是否创建
     */
    public final void open(String storeName, boolean create) {
        this.storeName = storeName;
        try{
            // Any failure is only printed, leaving recordStore null or stale; later calls that
            // check it will throw RecordStoreNotOpenException or RecordStoreException.
            recordStore = RecordStore.openRecordStore(this.storeName, create);
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭当前recordstore
     */
    public final void close() {
        try{
            // Throws NullPointerException if open never succeeded, since only record store
            // exceptions are caught here.
            recordStore.closeRecordStore();
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace(); 
        }     
    }

    /**
     * 删除指定recordstore
     * @param storeName recordstore名称
     */
    public static void delete(String storeName) {
        try {
            // A missing or still open store makes this fail silently; callers get no signal that
            // nothing was deleted.
            RecordStore.deleteRecordStore(storeName);
        } catch (RecordStoreException e) {
        }
    }

    /**
     * 检查指定recordstore是否存在
     * @param storeName recordstore名称
     * @return 存在则返回true,反之返回false
     */
    public static boolean exists(String storeName) {
        try {
            boolean isExist = false;
            String[] allStore = RecordStore.listRecordStores();
            if (allStore == null) {
                return false;
            }
            // Scans from the last name down; order does not matter because any match ends the
            // search.
            for (int i = allStore.length; --i >= 0;) {
                if (storeName.equals(allStore[i])) {
                    isExist = true;
                    break;
                }
            }
            return isExist;
        } catch (final Exception e) {
            Logger.error("RmsPersist:"+e.toString());
            return false;
        }
    }

    /**
     * 清空当前recordstore的内容
     * @return 所有记录都删除成功返回true，否则返回false
     * @throws RecordStoreException 
     */
    public final boolean clear() throws RecordStoreException {
        if (recordStore == null) {
            throw new RecordStoreNotOpenException();
        }
        boolean allDeleted = true;
        RecordEnumeration enumera = null;
        try {
            enumera = recordStore.enumerateRecords(null, null, false);
        } catch (RecordStoreNotOpenException ex) {
            throw ex;
        }
        //clear all records.
        while (enumera != null && enumera.hasNextElement()) {
            try {
                // A record already gone by the time its id is reached only flips the result to
                // false; other store errors still propagate.
                recordStore.deleteRecord(enumera.nextRecordId());
            } catch (InvalidRecordIDException ex) {
                allDeleted = false;
            }
        }
        return allDeleted;
    }

    /**
     * add the specified data as a new record to the end of the record store.
     * @param data the data to be stored into the new record.
     * If this parameter is null, no data is copied to the new record.
     * @throws RecordStoreException
     *             If a record store-related exception occurred
     */
    public final void addRecord(byte[] data) throws RecordStoreException {
        if (recordStore == null) {
            throw new RecordStoreException();
        }
        try {
            // A null array adds an empty record; readAll later skips such records instead of
            // decoding them.
            recordStore.addRecord(data, 0, data == null ? 0 : data.length);

        } catch (RecordStoreFullException ex) {
            throw ex;
        } catch (RecordStoreException ex) {
            throw ex;
        }
    }


    /**
     * 读取所有记录存到vector中
     * @return 记录集
     * @throws RecordStoreException
     */
    public final Vector readAll() throws RecordStoreException {
        if (recordStore == null)
            throw new RecordStoreNotOpenException();
        Vector vector = new Vector();
        RecordEnumeration enumera = null;
        try{
            enumera = recordStore.enumerateRecords(null, null, false);
        } catch (RecordStoreNotOpenException ex) {
            throw ex;
        }
        // Records are read in ascending record id, the order writeItems added them in; the
        // unordered enumeration only supplies the ids, sorted here by insertion.
        int[] ids = new int[enumera == null ? 0 : enumera.numRecords()];
        for (int n = 0; n < ids.length; n++) {
            int id = enumera.nextRecordId();
            int k = n;
            for (; k > 0 && ids[k - 1] > id; k--) {
                ids[k] = ids[k - 1];
            }
            ids[k] = id;
        }
        for (int n = 0; n < ids.length; n++) {
            try {
                Vector items = decodeRecord(recordStore.getRecord(ids[n]));
                // Empty records decode to null and are skipped rather than ending the loop.
                if (items == null) {
                    continue;
                }
                final int count = items.size();
                for (int i = 0; i < count; i++) {
                    vector.addElement(items.elementAt(i));
                }
            } catch (InvalidRecordIDException ex) {
                throw ex;
            } catch (RecordStoreException ex) {
                throw ex;
            }
        }
        return vector;
    }

    /**
     * replace the whole content of the record store with the specified item.
     * @param data the item to be stored
     * @throws RecordStoreException
     */
    public final void writeItem(ByteSource data) throws RecordStoreException {
        ByteSource[] data_temp = new ByteSource[1];
        data_temp[0] = data;
        this.writeItems(data_temp);
    }

    /**
     * replace the whole content of the record store with the specified items,
     * storing at most 400 items per record.
     * @param toSave the items to be stored
     * @throws RecordStoreException
     */
    public final void writeItems(ByteSource[] toSave)
            throws RecordStoreException {
        if (recordStore == null)
            throw new RecordStoreNotOpenException();
        // Items are packed 400 per record; for example 1000 items become records of 400, 400 and
        // 200. All records are encoded before the old data is cleared, so an item that fails to
        // convert fails the write and leaves the saved data as it was.
        int chunkSize = 400;
        Vector records = new Vector();
        if (toSave.length > chunkSize) {
            for (int i = 0; i < toSave.length; i = i + chunkSize) {
                // Only the final pass can be short, so shrinking chunkSize here never affects an
                // earlier record.
                if (toSave.length - i < chunkSize) {
                    chunkSize = toSave.length - i;
                }
                ByteSource[] saveBin = new ByteSource[chunkSize];
                System.arraycopy(toSave, i, saveBin, 0, chunkSize);
                records.addElement(encodeItems(saveBin));
            }
        } else {
            records.addElement(encodeItems(toSave));
        }
        clear();
        for (int n = 0; n < records.size(); n++) {
            byte[] bytes = (byte[]) records.elementAt(n);
            try {
                recordStore.addRecord(bytes, 0, bytes.length);
            } catch (RecordStoreFullException ex) {
                throw ex;
            } catch (RecordStoreException ex) {
                throw ex;
            }
        }
    }

    /**
     * Empty or null records yield null so callers can skip them; any parse failure becomes a
     * RecordStoreException.
     */
    private static Vector decodeRecord(final byte[] bytes)
            throws RecordStoreException {
        if (bytes == null || bytes.length == 0)
            return null;

        try {
            return bytes2Serializable(bytes);
        } catch (Exception e) {
            throw new RecordStoreException();
        }
    }

    /**
     * Split an encoded record into the byte arrays of its items
     * @param byts the encoded record
     * @return the byte arrays of the items
     * @throws RecordStoreException if the record can not be read
     */
    private static Vector bytes2Serializable(final byte[] byts)
            throws RecordStoreException {
        ByteArrayInputStream bais = null;
        Vector ret = null;
        DataInputStream dis = null;
        try {
            bais = new ByteArrayInputStream(byts);
            dis = new DataInputStream(bais);
            int icount = dis.readInt();
            ret = new Vector();
            for (int i = 0; i < icount; i++) {
                int ilen = dis.readInt();
                byte[] item = new byte[ilen];
                // A single read may return fewer bytes than asked; the rest of the array then
                // stays zero and the following length is read from the wrong place.
                dis.read(item, 0, ilen);
                ret.addElement(item);
            }
        } catch (final Exception ex) {
            throw new RecordStoreException();
        } finally {
            try {
                if (bais != null) {
                    bais.close();
                }
            } catch (IOException ioe) {
                Logger.debug("RmsPersist:bytes2Serializable0:"+ioe.toString());
            }
            try {
                if (dis != null)
                    dis.close();
            } catch (IOException ioe) {
                Logger.debug("RmsPersist:bytes2Serializable1:"+ioe.toString());
            }
        }
        return ret;
    }

    /**
     * Writes the count followed by length-prefixed bytes for each item; throws if any item fails
     * to convert.
     */
    private static byte[] encodeItems(ByteSource[] items) throws RecordStoreException {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(
                bytearrayoutputstream);
        try {
            int icount = items.length;
            dataoutputstream.writeInt(icount);
            for (int i = 0; i < icount; i++) {
                final byte[] bytes = items[i].toBytes();
                dataoutputstream.writeInt(bytes.length);
                dataoutputstream.write(bytes, 0, bytes.length);
            }
            dataoutputstream.flush();

            return bytearrayoutputstream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new RecordStoreException();
    }
}
