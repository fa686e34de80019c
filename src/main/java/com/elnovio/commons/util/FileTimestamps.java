package com.elnovio.commons.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores file timestamps, and provides a means of determining whether a file has been updated.  The timestamps
 * may optionally be serialized.
 *
 */
public class FileTimestamps implements Serializable {

  private Map<File, Long> _timestamps = new HashMap<File, Long>();

  /**
   * Deserializes a set of timestamps from File f.  If f doesn't exist or for some reason can't be deserialized,
   * will return a new object.
   */
  public static FileTimestamps loadFromFile(File f) {
    if (f.exists()) {
      try {
        try(FileInputStream fis = new FileInputStream(f)) {
          try(ObjectInputStream ois = new ObjectInputStream(fis)) {
            return (FileTimestamps) ois.readObject();
          }
        }
      }
      catch (Exception e) {
      }
    }
    return new FileTimestamps();
  }

  /**
   * Serializes this set of timestamps to File f.  If anything goes wrong, will print an exception
   * and not persist to the file.
   */
  public void persistToFile(File f) {
    try {
      try(FileOutputStream fos = new FileOutputStream(f)) {
        try(ObjectOutputStream oos = new ObjectOutputStream(fos)) {
          oos.writeObject(this);
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Adds a file to the timestamp collection.
   */
  public void addFile(File f) {
    _timestamps.put(f, f.lastModified());
  }

  /**
   * Removes a file from the timestamp collection.
   */
  public void removeFile(File f) {
    _timestamps.remove(f);
  }

  /**
   * Returns true if a file has changed since its last timestamp was persisted.  This includes any file that wasn't
   * persisted at all.
   */
  public boolean isNewOrUpdated(File f) {
    return !_timestamps.containsKey(f) || _timestamps.get(f).longValue() != f.lastModified();
  }

  /**
   * Returns all files in this set of timestamps.
   */
  public Collection<File> getAllFiles() {
    return _timestamps.keySet();
  }

}
