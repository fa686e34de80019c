/*
 * Computes FP64 fingerprints over file contents, for a single file, a directory tree, or several
 * root directories. Directory walks feed every included file's bytes into one shared fingerprint
 * and add a -1 byte after entries, so moving content between files changes the result. Files are
 * read through FileUtil or, for cotta TFiles without a java.io.File, through a cotta stream. Each
 * byte passes through extendFingerprintFromInputStream, which can normalize line endings. I/O
 * failures surface as RuntimeException.
 */
package com.elnovio.commons.util;

import com.elnovio.commons.io.StreamBlock;
import com.elnovio.util.FileUtil;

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
 * Facility for getting the FP64 fingerprint of a single file or a directory
 * recursively containing files.
 */
public class FingerPrintUtil {

  /**
   * Return an FP64 fingerprint of a file or a directory recursively containing
   * files based on the contents of those files.
   */
  public static FP64 getFingerPrint(File fileOrDir){
    return getFingerPrint(fileOrDir, null);
  }

  /**
   * Unlike the single-directory walk, entries under each root are visited in listFiles order, not
   * sorted by name, and the -1 separator follows only files, not subdirectories. The listFiles
   * filter is used only to visit entries; it always returns false, so nothing is collected.
   */
  public static FP64 getFingerPrint(final List<File> rootDirs, final FileFilter filter){
    // Seeded the same way as getDirFingerprint, so both walks start from the same initial state.
    final FP64 fp = new FP64("himom");
    for (File dir: rootDirs) {
      assert dir.isDirectory(): "supplied 'dir' argument is not a directory";
      dir.listFiles(new FileFilter() {
        public boolean accept(File file) {
          if (filter == null || filter.accept(file)) {
            if (file.isDirectory()) {
              getDirFingerprint(fp, file, filter);
            }
            else if (FileUtil.isFile(file)) {
                extendFingerprintFromFile(fp, file, false);
                fp.extend((byte) -1); // notational statement
            }
          }
          return false;
        }
      });
    }
    return fp;
  }

  /**
   * Return an FP64 fingerprint of a file or a directory recursively containing
   * files based on the contents of those files, where only files and directories
   * accepted by the supplied filter are included. Note that the fingerprint is a
   * function of the set of files included in the fingerprint.
   */
  public static FP64 getFingerPrint(File fileOrDir, FileFilter filter) {
    if (FileUtil.isFile(fileOrDir)) {
      return getFileFingerPrint(fileOrDir, filter);
    } else if (fileOrDir.isDirectory()) {
      return getDirFingerprint(fileOrDir, filter);
    } else {
      throw new IllegalArgumentException(fileOrDir.getName()+" is not an actual file or directory.");
    }
  }

  /**
   * Returns null when the filter rejects the file; otherwise an unseeded fingerprint of its bytes,
   * so a file and a directory with the same content give different values.
   */
  private static FP64 getFileFingerPrint(File file, FileFilter filter) {
    if (filter != null && !filter.accept(file)) return null;
    FP64 res = new FP64();
    extendFingerprintFromFile(res, file, false);
    return res;
  }

  private static FP64 getDirFingerprint(File dir, FileFilter filter) {
    final FP64 fp = new FP64("himom");
    getDirFingerprint(fp, dir, filter);
    return fp;
  }

  private static void getDirFingerprint(final FP64 fp, File dir, final FileFilter filter) {
    assert dir.isDirectory(): "supplied 'dir' argument is not a directory";
    File[] files = dir.listFiles(new FileFilter() {
      public boolean accept(File file) {
        return filter == null || filter.accept(file);
      }
    });
    if (files == null) return;
    // Sorting by name makes the result independent of the platform's listing order.
    Arrays.sort(files, new Comparator<File>() {
      public int compare(File a, File b) {
        return a.getName().compareTo(b.getName());
      }
    });
    for (File file : files) {
      if (file.isDirectory()){
        getDirFingerprint(fp, file, filter);
      } else if (FileUtil.isFile(file)) {
        extendFingerprintFromFile(fp, file, false);
      }
      // Added after every listed entry, including directories and entries that are neither, so
      // structure as well as content shapes the fingerprint.
      fp.extend((byte) -1); // notational statement
    }
  }

  /**
   * An IOException is rethrown as a RuntimeException naming the absolute path.
   */
  public static void extendFingerprintFromFile(final FP64 fp, File file, final boolean normalizeEOL) {
    assert FileUtil.isFile(file) : "supplied 'file' argument is not a file";
    try {
      FileUtil.readBytes(file, new StreamBlock<BufferedInputStream>() {
        public void run(BufferedInputStream stream) throws IOException {
          extendFingerprintFromInputStream(fp, stream, normalizeEOL);
        }
      });
    } catch(IOException ex) {
      throw new RuntimeException("IOException while trying to fingerprint : " + file.getAbsolutePath(), ex);
    }
  }

  /**
   * Tries the java.io.File path first; when the TFile throws UnsupportedOperationException, reads
   * its content through cotta's stream instead.
   */
  public static void extendFingerprintFromFile(final FP64 fp, TFile file, final boolean normalizeEOL) {
    try {
      extendFingerprintFromFile(fp, file.toJavaFile(), normalizeEOL);
    }
    catch (UnsupportedOperationException e) {
      try {
        file.open(new IoProcessor() {
          public void process(IoManager io) throws IOException {
            extendFingerprintFromInputStream(fp, io.inputStream(), normalizeEOL);
          }
        });
      }
      catch (IOException ex) {
        throw new RuntimeException(ex);
      }
    }
  }

  /**
   * With normalizeEOL, "\r\n" and a lone '\r' both become '\n', and a final '\n' is added if the
   * data did not end in a line break: "a\r\nb" is fingerprinted as "a\nb\n". Empty input leaves
   * prev at -1, so only '\n' is added. Without normalizeEOL, bytes are fed unchanged.
   */
  public static void extendFingerprintFromInputStream(FP64 fp, InputStream in, boolean normalizeEOL) throws IOException {
    int prev = -1;
    int cur;
    while((cur = in.read()) != -1) {
      byte b = (byte)cur;
      boolean skip = false;
      if(normalizeEOL) {
        if(cur == '\r') b = '\n';
        else if(cur == '\n' && prev == '\r') skip = true;
      }
      if(!skip) fp.extend(b);
      prev = cur;
    }
    if(normalizeEOL) {
      if(prev != '\r' && prev != '\n') fp.extend('\n');
    }
  }

}
