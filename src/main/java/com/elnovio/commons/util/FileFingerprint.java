/*
 * Records a file's modification time and content fingerprint at construction and later tells
 * whether the file on disk has changed. The whole content is read into a ByteBuffer that is kept
 * until clearCache and also feeds the FP64. Two instances are equal when they name the same file
 * and either share a modification time or have equal content fingerprints; hasChangedOnDisk
 * compares against a freshly built instance.
 */
package com.elnovio.commons.util;

import com.elnovio.util.FileUtil;

import gw.util.fingerprint.FP64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileFingerprint implements Serializable {
  private long _modTime = -1;
  private FP64 _fingerPrint;
  private File _file;
  /**
   * Transient, so it is not serialized; getCachedData rereads the file when it is null.
   */
  private transient ByteBuffer _cachedData;

  public FileFingerprint(File file)  {
    _file = file;
    assert (_file.exists() && FileUtil.isFile(_file));
    _modTime = _file.lastModified();
    // Computes the fingerprint eagerly, which reads the whole file.
    getFingerprint();
  }

  public long getModTime() {
    return _modTime;
  }

  public FP64 getFingerprint() {
    if (_fingerPrint == null) {
      try {
        _fingerPrint = new FP64(getCachedData());
      }
      catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
    return _fingerPrint;
  }

  public File getFile() {
    return _file;
  }

  /**
   * Sized to the channel size on first call and filled once; later calls return the same buffer
   * until clearCache.
   */
  public ByteBuffer getCachedData() throws IOException {
    if (_cachedData == null) {
      FileChannel channel = (new FileInputStream(_file)).getChannel();
      _cachedData = ByteBuffer.allocate((int) channel.size());
      try {
        channel.read(_cachedData);
      }
      finally {
        channel.close();
      }
    }
    return _cachedData;
  }

  public void clearCache() {
    _cachedData = null;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    FileFingerprint that = (FileFingerprint) o;

    if (_file != null ? !_file.equals(that._file) : that._file != null) return false;

    // Equal timestamps count as unchanged without comparing contents; only differing timestamps
    // fall through to the fingerprint check, so a touched but unchanged file is still equal.
    if (_modTime == that._modTime) {
      return true;
    }

    if (!getFingerprint().equals(that.getFingerprint())) {
      return false;
    }

    return true;
  }

  /**
   * Uses only the file, which equals requires to match, so equal objects share a hash.
   */
  public int hashCode() {
    return (_file != null ? _file.hashCode() : 0);
  }

  public void assertFingerprintNotNull() {
    assert _fingerPrint != null;
  }

  /**
   * @return true if the FileFingerprint does not match the file on disk (i.e. the file on disk has changed
   * since this FileFingerprint was created).
  */
  public boolean hasChangedOnDisk() {
    FileFingerprint fp = new FileFingerprint(getFile());
    return !equals(fp);
  }
}
