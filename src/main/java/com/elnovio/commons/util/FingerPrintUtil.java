/*
 * Computes FP64 fingerprints for single files, directory trees or several root directories by
 * feeding every byte into one running fingerprint. Tree walks recurse into subdirectories, apply
 * an optional filter to each entry and add a 255 byte as a separator. Because of that separator,
 * content moved from one file to its neighbour ("ab" and "c" versus "a" and "bc") still changes
 * the result. extendFingerprintFromInputStream is the common end point. It can rewrite CR and CRLF
 * line endings as LF, so text that differs only in line endings fingerprints the same.
 */
package com.elnovio.commons.util;

import gw.pl.io.StreamBlock;
import gw.pl.util.FileUtil;
import gw.util.fingerprint.FP64;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.sf.cotta.TFile;
import net.sf.cotta.io.IoManager;
import net.sf.cotta.io.IoProcessor;

/**
 * Util for obtaining fingerprints via {@link FP64} for files or directories.
 */
public class FingerPrintUtil {
  public static FP64 getFingerPrint(File fileOrDir) {
    return getFingerPrint(fileOrDir, /*filter*/null);
  }

  /**
   * The FileFilter passed to listFiles always returns false; it serves only to visit each entry,
   * in the unsorted order listFiles supplies. Here only files get a trailing 255, while
   * getDirFingerprint adds one after every entry.
   */
  public static FP64 getFingerPrint(List<File> rootDirs, final FileFilter filter) {
    final FP64 fp = new FP64("himom");
    for (File dir : rootDirs) {
      assert dir.isDirectory() : "supplied 'dir' argument is not a directory";
      dir.listFiles(new FileFilter() {
        @Override
        public boolean accept(File file) {
          if ((filter == null) || filter.accept(file)) {
            if (file.isDirectory()) {
              getDirFingerprint(fp, file, filter);
            } else if (FileUtil.isFile(file)) {
              extendFingerprintFromFile(fp, file, false);
              fp.extend((byte) 255);
            }
          }
          return false;
        }
      });
    }

    return fp;
  }

  /**
   * A plain file gets an unseeded FP64, or null when the filter rejects it. A directory gets a
   * fingerprint seeded the same way as in the multi-root version.
   */
  public static FP64 getFingerPrint(File fileOrDir, FileFilter filter) {
    if (FileUtil.isFile(fileOrDir)) {
      return getFileFingerPrint(fileOrDir, filter);
    } else if (fileOrDir.isDirectory()) {
      return getDirFingerprint(fileOrDir, filter);
    } else {
      throw new IllegalArgumentException(fileOrDir.getName() + " is not an actual file or directory.");
    }
  }

  private static FP64 getFileFingerPrint(File file, FileFilter filter) {
    if ((filter == null) || filter.accept(file)) {
      FP64 res = new FP64();
      extendFingerprintFromFile(res, file, false);
      return res;
    }
    return null;
  }

  private static FP64 getDirFingerprint(File dir, final FileFilter filter) {
    final FP64 fp = new FP64("himom");
    getDirFingerprint(fp, dir, filter);
    return fp;
  }

  private static void getDirFingerprint(final FP64 fp, File dir, final FileFilter filter) {
    assert dir.isDirectory() : "supplied 'dir' argument is not a directory";

    File[] files = dir.listFiles(new FileFilter() {
      @Override
      public boolean accept(File file) {
        return (filter == null) || filter.accept(file);
      }
    });
    // listFiles returns null when the directory cannot be listed, and fp is then left unchanged.
    if (files == null) {
      return;
    }
    // Visited in name order, so the result does not depend on the order the file system lists them.
    Arrays.sort(files, Comparator.comparing(File::getName));
    for (File file : files) {
      if (file.isDirectory()) {
        getDirFingerprint(fp, file, filter);
      } else if (FileUtil.isFile(file)) {
        extendFingerprintFromFile(fp, file, false);
      }
      // The separator follows every entry that passes the filter, including subdirectories, whose
      // contents are added before it.
      fp.extend((byte) 255);
    }
  }

  public static void extendFingerprintFromFile(final FP64 fp, File file, final boolean normalizeEOL) {
    assert FileUtil.isFile(file) : "supplied 'file' argument is not a file";

    try {
      FileUtil.readBytes(file, new StreamBlock<BufferedInputStream>() {
        @Override
        public void run(BufferedInputStream stream) throws IOException {
          extendFingerprintFromInputStream(fp, stream, normalizeEOL);
        }
      });
    }
    catch (IOException ex) {
      throw new RuntimeException("IOException while trying to fingerprint : " + file.getAbsolutePath(), ex);
    }
  }

  /**
   * @param normalizeEOL Convert all EOL to unix line endings
   */
  public static void extendFingerprintFromFile(final FP64 fp, final TFile file, final boolean normalizeEOL) {
    // Falls back to streaming through the cotta IoManager when toJavaFile throws
    // UnsupportedOperationException.
    try {
      extendFingerprintFromFile(fp, file.toJavaFile(), normalizeEOL);
    } catch (UnsupportedOperationException e) {
      try {
        file.open(new IoProcessor() {
          public void process(IoManager io) throws IOException {
            extendFingerprintFromInputStream(fp, io.inputStream(), normalizeEOL);
          }
        });
      } catch (IOException ex) {
        throw new RuntimeException(ex);
      }
    }
  }

  /**
   * Reads one byte at a time; the file variant passes a BufferedInputStream. With normalizeEOL
   * set, "a\r\nb" feeds a, LF, b and then a final LF, and "a\rb\n" feeds a, LF, b, LF.
   */
  public static void extendFingerprintFromInputStream(FP64 fp, InputStream in, boolean normalizeEOL) throws IOException {
    // prev starts at -1, so with normalization an empty stream feeds exactly one LF.
    int cur, prev = -1;
    while ((cur = in.read()) != -1) {
      byte b = (byte) cur;
      boolean skip = false;
      if (normalizeEOL) {
        if (cur == '\r') {
          // mac eol: CR only
          b = '\n';
        } else if (cur == '\n' && prev == '\r') {
          // windows eol: CRLF
          skip = true;
        }
      }
      if (!skip) {
        fp.extend(b);
      }
      // prev keeps the raw byte, not the rewritten one, so a CR followed by LF is still recognised
      // as a pair.
      prev = cur;
    }

    // add newline only if the original did not end with one
    if (normalizeEOL && prev != '\r' && prev != '\n') {
      fp.extend('\n');
    }
  }
}
