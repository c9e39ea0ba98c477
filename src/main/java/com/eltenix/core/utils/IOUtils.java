/*
 * Stores objects in the app's private files directory using Java serialization. Each stored file
 * is named after the given name with "1" appended, and may sit in a subdirectory named by the SDK
 * application key. saveStorage writes these files. loadStorage reads them, looking at the root
 * path before the subdirectory, and falls back to a fresh instance from a no-argument constructor.
 * deleteStorage searches the same two locations in the same order, and loadDataStorage adds a hex
 * scan of a raw file that can override the loaded level. Every public method is static
 * synchronized, so all of them share the IOUtils class lock.
 */
package com.eltenix.core.utils;

import android.content.Context;
import android.util.Log;

import com.eltenix.core.logic.DataStorage;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.log.CoreLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

public class IOUtils {
    public static final String TAG = "IOUtils";

    /**
     * Checks only the root location, never the key subdirectory; for example, name "cfg" checks
     * filesDir/cfg1.
     */
    public static boolean isStorageExist(Context context, String name) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getFilesDir().getAbsolutePath());
        sb.append(File.separator);
        sb.append(name);
        sb.append("1");
        return new File(sb.toString()).exists();
    }

    /**
     * Returns true only when writeObject succeeds. It returns false for a null object, a file that
     * cannot be opened, or any IOException, including NotSerializableException for objects that
     * are not Serializable.
     */
    public synchronized static boolean saveStorage(Context context, Object saveable, String name, boolean isAdvertisementStorage) {
        CoreLog.d("ElteNix", "Start save " + name);

        if (saveable == null) {
            CoreLog.d("ElteNix", name + ": nothing to save");
            return false;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(context.getFilesDir().getAbsolutePath());
        sb.append(File.separator);
        if (isAdvertisementStorage) {
            sb.append(SDKClient.getInstance().getApplicationKey());
            sb.append(File.separator);
        }
        sb.append(name);
        sb.append("1");
        File storage = new File(sb.toString());

        sb = new StringBuilder();
        sb.append(context.getFilesDir().getAbsolutePath());
        sb.append(File.separator);
        if (isAdvertisementStorage) {
            sb.append(SDKClient.getInstance().getApplicationKey());
            sb.append(File.separator);
        }
        File savedStorage = new File(sb.toString());
        // The subdirectory must exist before the FileOutputStream below can open a file inside it.
        // Without the flag this path is filesDir itself, and mkdirs simply returns false.
        savedStorage.mkdirs();

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(storage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (fOut != null) {
            ObjectOutputStream out = null;
            try {
                out = new ObjectOutputStream(fOut);
                out.writeObject(saveable);
                out.reset();
                // Returning from inside try still runs the finally block, so both streams are
                // closed before the caller sees true.
                return true;
            } catch (IOException e) {
                CoreLog.e("ElteNix", e.getMessage());
            } finally {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the stored object cast to typeClass, or a default instance whenever the file is
     * missing, empty, unreadable or of another type. It returns null only if createDefault cannot
     * build one.
     */
    public static synchronized <T> T loadStorage(Context context, Class<T> typeClass, String name, boolean isAdvertisementStorage) {
        Log.e("ElteNix", "Start load " + name);
        FileInputStream fIn;

        try {
            final String filesDirPath = context.getFilesDir().getAbsolutePath();
            StringBuilder sb = new StringBuilder();
            sb.append(filesDirPath);
            sb.append(File.separator);
            sb.append(name);
            sb.append("1");
            File storage = new File(sb.toString());

            // The root path is tried first whatever the flag, so a root file shadows any copy in
            // the key subdirectory.
            if (storage.exists()) {
                fIn = new FileInputStream(storage);
            } else {
                sb = new StringBuilder();
                sb.append(filesDirPath);
                sb.append(File.separator);
                if (isAdvertisementStorage) {
                    sb.append(SDKClient.getInstance().getApplicationKey());
                    sb.append(File.separator);
                }
                File savedStorage = new File(sb.toString());
                // Creating the subdirectory lets createNewFile below succeed instead of throwing
                // IOException.
                savedStorage.mkdirs();
                sb = new StringBuilder();
                sb.append(filesDirPath);
                sb.append(File.separator);
                if (isAdvertisementStorage) {
                    sb.append(SDKClient.getInstance().getApplicationKey());
                    sb.append(File.separator);
                }
                sb.append(name);
                sb.append("1");
                storage = new File(sb.toString());
                if (!storage.exists()) {
                    Log.e("ElteNix", "createNewFile ");
                    // The empty placeholder means the next load opens it, sees available() of 0,
                    // and again returns a default.
                    storage.createNewFile();
                    return createDefault(typeClass);
                }
                fIn = new FileInputStream(storage);
            }
        } catch (FileNotFoundException e1) {
            Log.e("ElteNix", "File not found " + e1.getMessage(), e1);
            return createDefault(typeClass);
        } catch (Exception e1) {
            Log.e("ElteNix", "Exception while read file " + e1.getMessage(), e1);
            return createDefault(typeClass);
        }

        ObjectInputStream oiStream = null;
        Object object = null;
        try {
            // Skipping empty files avoids ObjectInputStream throwing EOFException while reading
            // the stream header.
            if (fIn.available() > 0) {
                oiStream = new ObjectInputStream(fIn);
                object = oiStream.readObject();
            }
        } catch (Exception e) {
            // Read failures only log; object stays null and the default path below handles it.
            Log.e("ElteNix", "Exception while readObject " + e.getMessage(), e);
        } finally {
            try {
                if (oiStream != null) oiStream.close();
                fIn.close();
            } catch (IOException e) {
                Log.e("ElteNix", "IOException on finally " + e.getMessage(), e);
            }
        }
        try {
            Log.e("ElteNix", "object " + object);
            if (object == null) {
                return createDefault(typeClass);
            }
            // An object of another class fails the cast, and the catch below swaps it for a
            // default.
            return typeClass.cast(object);
        } catch (ClassCastException e) {
            Log.e("ElteNix", "IOException on finally " + e.getMessage(), e);
            return createDefault(typeClass);
        }
    }

    /**
     * getConstructor finds only a public no-argument constructor. If there is none, or the
     * constructor throws, the error is logged and null is returned.
     */
    private static <T> T createDefault(Class<T> typeClass) {
        Log.e("ElteNix", "Create new " + typeClass.getName());
        try {
            Constructor<T> declaredConstructor = typeClass.getConstructor();
            return declaredConstructor.newInstance();
        } catch (InstantiationException e) {
            CoreLog.e("ElteNix", "", e);
        } catch (IllegalAccessException e) {
            CoreLog.e("ElteNix", "", e);
        } catch (NoSuchMethodException e) {
            CoreLog.e("ElteNix", "", e);
        } catch (InvocationTargetException e) {
            CoreLog.e("ElteNix", "", e);
        }
        return null;
    }

    /**
     * openFileOutput writes to a file named exactly record, with no "1" suffix and no key
     * subdirectory, and overwrites it in private mode. Errors are logged and not reported to the
     * caller.
     */
    public synchronized static void saveString(Context context, String record, String data) {
        OutputStream outputStream = null;
        ObjectOutputStream out = null;
        try {
            outputStream = context.openFileOutput(record, Context.MODE_PRIVATE);
            out = new ObjectOutputStream(outputStream);
            out.writeObject(data);
        } catch (IOException e) {
            CoreLog.e("ElteNix", "Couldn't open " + record + "1" + " for writing");
            e.printStackTrace();
        } finally {
            try {
                if (out != null) out.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                CoreLog.e("ElteNix", "IOException while cleaning up");
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the stored value only if it is a String; a non-String object, a missing file or a
     * corrupt stream gives null.
     */
    public synchronized static String loadString(File record) {
        InputStream inputStream = null;
        ObjectInputStream in = null;
        try {
            inputStream = new FileInputStream(record);
            in = new ObjectInputStream(inputStream);

            Object object = in.readObject();
            if (object instanceof String) {
                return (String) object;
            }
        } catch (FileNotFoundException e) {
            CoreLog.e("ElteNix", "Couldn't open " + record.getName());
        } catch (StreamCorruptedException e) {
            CoreLog.e("ElteNix", "StreamCorruptedException");
        } catch (IOException e) {
            CoreLog.e("ElteNix", "IOException while reading");
        } catch (ClassNotFoundException e) {
            CoreLog.e("ElteNix", "ClassNotFoundException");
        } finally {
            try {
                if (in != null) in.close();
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                CoreLog.e("ElteNix", "IOException while cleaning up", e);
            }
        }
        return null;
    }

    /**
     * The key subdirectory is tried only when the root file is absent. If both exist, one call
     * removes only the root copy. Returns true only when a file existed and delete succeeded.
     */
    public synchronized static boolean deleteStorage(Context context, String storageName) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getFilesDir().getAbsolutePath());
        sb.append(File.separator);
        sb.append(storageName);
        sb.append("1");
        String filePath = sb.toString();

        String applicationKey = SDKClient.getInstance().getApplicationKey();
        File storage = new File(filePath);

        if (!storage.exists()) {
            CoreLog.d("ElteNix", "Old storage not found, try delete new...");
            sb = new StringBuilder();
            sb.append(context.getFilesDir().getAbsolutePath());
            sb.append(File.separator);
            sb.append(applicationKey);
            sb.append(File.separator);
            sb.append(storageName);
            sb.append("1");
            storage = new File(sb.toString());
        }
        return storage.exists() && storage.delete();
    }

    public synchronized static DataStorage loadDataStorage(Context context) {
        DataStorage dataStorage = loadStorage(context, DataStorage.class, DataStorage.NAME, false);

        // The scan of "b1" runs only when the loaded level equals 1; any other level is returned
        // as loaded.
        if (dataStorage.getLevel() == 1) {
            FileInputStream fIn = null;
            try {
                File storage = new File(context.getFilesDir().getAbsolutePath() + File.separator + "b1");
                fIn = new FileInputStream(storage);
                // The buffer is sized from available(), so one read normally fills it. With an
                // empty file the buffer has length 0, read returns 0, the hex is empty, no marker
                // is found, and the loop breaks.
                byte[] buffer = new byte[fIn.available()];
                int bytesRead = 0;
                while (bytesRead != -1) {
                    // After the first pass read returns -1 but leaves the buffer unchanged. The
                    // same marker is found again, the same level is set, and then the loop ends.
                    bytesRead = fIn.read(buffer);
                    String hex = bytesToHex(buffer);
                    // the level is stored as the 8 hex digits following the first byte-aligned
                    // "7870" marker; without one the level stays as loaded
                    int markerIndex = hex.indexOf("7870");
                    // Hex digits come in pairs, so only even indexes start on a byte. In "a78700",
                    // the match at index 1 is skipped and the search continues.
                    while (markerIndex > 0 && markerIndex % 2 != 0) {
                        markerIndex = hex.indexOf("7870", markerIndex + 1);
                    }
                    if (markerIndex < 0) break;
                    // Eight hex digits make four bytes: "0000000a" yields level 10. If fewer than
                    // eight digits follow the marker, substring throws, the catch below swallows
                    // it, and the level stays unchanged.
                    hex = hex.substring(markerIndex + 4, markerIndex + 12);
                    int level = parseHex(hex);
                    dataStorage.setLevel(level);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fIn != null) {
                    try {
                        fIn.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return dataStorage;
    }

    private static int parseHex(String hex) {
        // Integer.parseInt with radix 16 accepts both cases, so upper-casing does not change the
        // value. Values above 7fffffff, such as "80000000", throw NumberFormatException, which the
        // caller's catch absorbs.
        hex = hex.toUpperCase(Locale.getDefault());
        return Integer.parseInt(hex, 16);
    }

    // Lookup table
    private final static String[] hexDigits = {
            "0", "1", "2", "3", "4",
            "5", "6", "7", "8", "9",
            "a", "b", "c", "d",
            "e", "f"
    };

    /**
     * Converts a byte to two hex digits
     */
    private static String toHex(byte b) {
        // The byte is sign-extended to int before the shift, so the mask is needed. For b = -1,
        // (0xFFFFFFFF >>> 4) & 0x0F is 15, giving "ff". Output is always lowercase.
        return hexDigits[(b >>> 4) & 0x0F] + hexDigits[b & 0x0F];
    }

    /**
     * Convenience method to convert a byte array to a hex string.
     *
     * @param data the byte[] to convert
     * @return String the converted byte[]
     */
    private static String bytesToHex(byte[] data) {
        // A null or empty array gives "", which has no marker, so the caller's scan stops.
        if (data == null || data.length == 0) return "";

        // Capacity is two characters per byte, matching the two digits toHex appends.
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte byteData : data) {
            sb.append(toHex(byteData));
        }
        return sb.toString();
    }
}
