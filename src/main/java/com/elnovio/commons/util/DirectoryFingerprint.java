/*
 * Records a fingerprint for each file under a directory, keyed by the file's path relative to that
 * directory, together with one combined checksum. It compares two such records to report deleted,
 * edited and added files. A record is built either by walking a directory and computing FP64
 * fingerprints, or by reading the text form that export writes: a total-checksum line followed by
 * one line per file. verifyAgainst treats this object as the expected state and its argument as
 * the computed one. equals and hashCode both rest on the total string, so equal records share a
 * hash code.
 */
package com.elnovio.commons.util;

import com.elnovio.commons.collections.NameValuePair;

import gw.pl.file.DirectoryTreeVisitor;
import gw.pl.util.ArgCheck;
import gw.pl.util.SuffixTextFileFilter;
import gw.util.fingerprint.FP64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TDirectoryFilter;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFilter;
import net.sf.cotta.TIoException;

import org.apache.commons.lang.StringUtils;

/**
 * Provides a fingerprint of a collection of files.  
 * 
 */
public class DirectoryFingerprint {

  /**
   * The combined checksum is split into this many independent FP64 values, whose hex strings are
   * concatenated in index order.
   */
  private static final int NUM_CHUNKS = 8;

  static final String INVALID_TOTALFP = "invalid total checksum ";
  static final String ILLEGAL_DELETE = "illegal file deletion: ";
  static final String ILLEGAL_EDIT = "illegal file edit: ";
  static final String ILLEGAL_ADD = "illegal file add: ";

  private final List<NameValuePair<String, String>> _individualFPList = new ArrayList<NameValuePair<String, String>>();
  private final TDirectory _dir;
  private final String _totalFPHexString;

  public DirectoryFingerprint(TDirectory dir) {
    this(dir, /*fileFilter*/ TFileFilter.ALL, /*directoryFilter */TDirectoryFilter.ALL);
  }

  public DirectoryFingerprint(TDirectory dir, TFileFilter fileFilter) {
    this(dir, fileFilter, TDirectoryFilter.ALL);
  }

  public DirectoryFingerprint(TDirectory dir, TDirectoryFilter directoryFilter) {
    this(dir, /*fileFilter*/ TFileFilter.ALL, directoryFilter);
  }

  public DirectoryFingerprint(TDirectory dir, final TFileFilter filter, TDirectoryFilter dirFilter) {
    ArgCheck.nonNull(dir, "dir");
    if (!dir.exists()) {
      throw new IllegalArgumentException("dir doesn't exist: " + dir.path());
    }

    _dir = dir;
    // This is the length of the directory path with "./" removed and a trailing slash added. For
    // "./conf" that is "conf/", 5 characters, so the substring later turns "./conf/a/b.txt" into
    // "a/b.txt".
    int dirPathLength = (StringUtils.replace(dir.toPath().toPathString(), "./", "") + "/").length();
    final FP64[] totalFP = new FP64[NUM_CHUNKS];
    for (int i = 0; i < NUM_CHUNKS; i++) {
      // Each chunk is seeded with its own index string, so the chunks start from different values.
      totalFP[i] = new FP64(Integer.toString(i));
    }

    try {
      dir.visit(new DirectoryTreeVisitor(dirFilter) {
        public void run(TFile file) {
          if ((filter == null) || filter.accept(file)) {
            // Files that the suffix text filter accepts are fingerprinted with line endings
            // normalized; all others are fingerprinted byte for byte.
            boolean ignoreCRs = SuffixTextFileFilter.DEFAULT_INSTANCE.accept(file);
            // Files are dealt to chunks round-robin by how many files were recorded before them,
            // so the tenth accepted file (list size 9) goes to chunk 1. The total therefore
            // depends on the order in which the visitor reports files, not only on their contents.
            FP64 fpChunk = totalFP[_individualFPList.size() % NUM_CHUNKS];
            // A separate per-file fingerprint is kept so that a mismatch can be traced to one
            // path.
            FP64 fpIndividual = new FP64();
            FingerPrintUtil.extendFingerprintFromFile(fpChunk, file, ignoreCRs);
            FingerPrintUtil.extendFingerprintFromFile(fpIndividual, file, ignoreCRs);
            String path = file.toPath().toPathString();
            path = StringUtils.replace(path, "./", "");
            path = path.substring(dirPathLength);
            _individualFPList.add(new NameValuePair<String, String>(path, fpIndividual.toHexString()));
          }
        }
      });
    } catch (TIoException e) {
      throw new RuntimeException(e);
    }
    StringBuilder sb = new StringBuilder();
    for (FP64 totalFPChunk : totalFP) {
      sb.append(totalFPChunk.toHexString());
    }
    _totalFPHexString = sb.toString();
  }

  /**
   * Loads the format that export writes. _dir stays null because no directory was walked. An empty
   * reader is rejected. Each later line is split at commas into a name and a value, so a line with
   * fewer than two tokens throws NoSuchElementException. The reader is closed in finally.
   */
  public DirectoryFingerprint(Reader reader) throws Exception {
    _dir = null;
    BufferedReader bufferedReader = new BufferedReader(reader);
    try {
      String line = bufferedReader.readLine();
      if (line == null) {
        throw new IllegalArgumentException("fileListFile is empty");
      }
      _totalFPHexString = line;

      while ((line = bufferedReader.readLine()) != null) {
        StringTokenizer st = new StringTokenizer(line, ",");
        _individualFPList.add(new NameValuePair<String, String>(st.nextToken(), st.nextToken()));
      }
    } finally {
      bufferedReader.close();
    }
  }

  /**
   * Closing the BufferedWriter in finally also closes the writer passed in.
   */
  public void export(Writer writer) throws IOException {
    BufferedWriter bufferedWriter = new BufferedWriter(writer);
    try {
      bufferedWriter.write(getTotalFPHexString());
      bufferedWriter.write('\n');

      for (NameValuePair<String, String> pair : getIndividualFPList()) {
        bufferedWriter.write(pair.toStringNoParens());
        bufferedWriter.write('\n');
      }
    } finally {
      bufferedWriter.close();
    }
  }

  public TDirectory getDirectory() {
    return _dir;
  }

  public List<NameValuePair<String, String>> getIndividualFPList() {
    return _individualFPList;
  }

  public String getTotalFPHexString() {
    return _totalFPHexString;
  }

  /**
   * Compares this fingerprint with the given fingerprint, file by file and by total checksum.
   *
   * @param that  the fingerprint to verify against
   * @return a sorted list of descriptions of the found file verification discrepancies,
   *         preceded by a total checksum failure if there is one.
   */
  public List<String> verifyAgainst(DirectoryFingerprint that) {
    // Individual files
    List<String> verificationFailures = new ArrayList<String>();
    // Keyed by path. If the computed list holds the same path twice, its later value wins.
    Map<String, String> computedMap = new TreeMap<String, String>();
    for (NameValuePair<String, String> computedItem : that.getIndividualFPList()) {
      computedMap.put(computedItem.getName(), computedItem.getValue());
    }

    for (NameValuePair<String, String> expectedEntry : this.getIndividualFPList()) {
      // Removing each matched path leaves in the map only the paths that exist solely in the
      // computed record, and those are then reported as additions.
      String fp = computedMap.remove(expectedEntry.getName());
      if (fp == null) {
        verificationFailures.add(ILLEGAL_DELETE + expectedEntry.getName());
      } else if (!fp.equals(expectedEntry.getValue())) {
        verificationFailures.add(ILLEGAL_EDIT + expectedEntry.getName());
      }
    }
    for (Map.Entry<String, String> remainingEntry : computedMap.entrySet()) {
      verificationFailures.add(ILLEGAL_ADD + remainingEntry.getKey());
    }
    // Sorting by message groups failures by kind through their prefixes: "add" sorts before
    // "deletion", which sorts before "edit".
    Collections.sort(verificationFailures);

    // Total fingerprint
    if (!this.getTotalFPHexString().equals(that.getTotalFPHexString())) {
      // Inserted after sorting so that a total-checksum mismatch always heads the list.
      verificationFailures.add(0, INVALID_TOTALFP);
    }
    return verificationFailures;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if ((o == null) || (getClass() != o.getClass())) return false;

    DirectoryFingerprint that = (DirectoryFingerprint) o;

    // List equality also requires the files to appear in the same order.
    return getTotalFPHexString().equals(that.getTotalFPHexString()) &&
            getIndividualFPList().equals(that.getIndividualFPList());
  }

  @Override
  public int hashCode() {
    return getTotalFPHexString().hashCode();
  }
}
