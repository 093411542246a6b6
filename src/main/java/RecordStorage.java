/*
 * Small persistence layer over MIDP record stores, with one store per key that holds a single
 * record, plus an in-memory avatar cache. getAvatar checks the cache, then a bundled image, then
 * the record store, and only after that asks the server. It caches a placeholder, so each missing
 * avatar is requested once.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class RecordStorage {

    public RecordStorage() {
    }

    public static AvatarImage getAvatar(short id) {
        AvatarImage avatar = (AvatarImage) cache.get(new Short(id));
        if (avatar != null) {
            return avatar;
        }

        // The do-while(false) is a block that break can leave once the found image has been
        // cached.
        do {
            avatar = loadAvatarImage(id);
            if (avatar != null) {
                cache.put(new Short(id), avatar);
                break;
            }

            // not available locally: ask the server and cache an empty placeholder
            NetworkClient.getInstance().requestAvatar(id);
            // The placeholder has a null image and the requested id. Later calls get it from the
            // cache instead of requesting it again.
            avatar = new AvatarImage();
            avatar.image = null;
            avatar.id = id;

            cache.put(new Short(id), avatar);
        } while (false);
        return avatar;
    }

    private static AvatarImage loadAvatarImage(short id) {
        Image image = null;
        try {
            image = Image.createImage("/av/" + id + ".png");
        } catch (IOException e) {}

        if (image != null) {
            AvatarImage result = new AvatarImage();
            result.id = id;
            result.image = image;
            return result;
        }

        // If the store does not exist, readRecord returns null and data.length throws. The broad
        // catch swallows that, and the method returns null.
        byte data[] = readRecord("avi" + id);

        image = null;
        try {
            image = Image.createImage(data, 0, data.length);
        } catch (Exception e1) {}

        if (image != null) {
            AvatarImage result = new AvatarImage();
            result.id = id;
            result.image = image;
            return result;
        } else {
            return null;
        }
    }

    private static Hashtable cache = new Hashtable();

    public static void saveAvatar(AvatarImage avatar) {
        writeRecord("avi" + avatar.id, avatar.data);
    }

    public static void saveString(String key, String value) {
        writeRecord(key, value.getBytes());
    }

    public static String readString(String key) {
        byte data[] = readRecord(key);
        if (data == null) {
            return "";
        }
        return new String(data);
    }

    public static void saveByte(String key, int value) {
        byte b[] = new byte[1];
        // Only the low 8 bits of value are kept.
        b[0] = (byte) value;
        writeRecord(key, b);
    }

    public static int readByte(String key) {
        byte data[] = readRecord(key);
        if (data == null) {
            return 0;
        }
        // The byte is signed, so a saved 200 reads back as -56.
        return data[0];
    }

    /**
     * Every store keeps its value in record 1. Opening with create set to false throws for an
     * unknown key, and that ends in null.
     */
    private static byte[] readRecord(String key) {
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore(key, false);
            
            byte data[] = recordStore.getRecord(1);
            recordStore.closeRecordStore();
            return data;            
        } catch(Exception e) {
            // A store opened without a record 1 is closed again.
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception closeError) {
            }
            return null;
        }
    }

    private static void writeRecord(String key, byte recordData[]) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore(key, true);

            // In a new, empty store the first addRecord gets id 1, which is the id readRecord
            // expects. Later writes overwrite that record.
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, recordData, 0, recordData.length);
            } else {
                recordStore.addRecord(recordData, 0, recordData.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }
}
