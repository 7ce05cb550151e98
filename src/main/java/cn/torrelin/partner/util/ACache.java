/*
 * Stores Java-serialized values in files under the app's cache directory, one file per key, named
 * by the key's hashCode. put writes the object, read loads it back, and getAsString keeps only
 * String values; each call opens its file anew.
 */
package cn.torrelin.partner.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * File-backed key/value cache: one file per key in cacheDir/ACache.
 */
public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        // Each call builds a new instance and creates the directory if it is missing.
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    private File file(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value) {
        put(key, (Serializable) value);
    }

    public synchronized void put(String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            // A failed write deletes the file, so a partial file is not read back later.
            file(key).delete();
        }
    }

    private synchronized Object read(String key) {
        if (!file(key).exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(key)))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public String getAsString(String key) {
        Object o = read(key);
        // Null for a missing or unreadable file, or for a stored value that is not a String.
        return o instanceof String ? (String) o : null;
    }

    public synchronized boolean remove(String key) {
        return file(key).delete();
    }
}
