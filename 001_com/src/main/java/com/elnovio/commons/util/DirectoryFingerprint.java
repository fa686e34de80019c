package com.elnovio.commons.util;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.commons.file.DirectoryTreeVisitor;
import com.elnovio.util.ArgCheck;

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
 * This class represents a digital fingerprint of the contents of a given directory.  It contains a compact <code>String</code>
 * as well as a List of NameValuePairs that hold a maximally long <code>String</code>.  The compact <code>String</code> is the
 * digital fingerprint of all files in a directory, while the list of NameValuePairs contains one file per NameValuePair with the
 * file's relative path in the name and the individual fingerprint of the file in the value. <p/> The fingerprint may be
 * written out using the <code>export()</code> method and read back in with the one-argument constructor <code>
 * DirectoryFingerprint(Reader)</code>.
 *
 */
public class DirectoryFingerprint {
  /**
   * Files are spread round-robin over this many chunk fingerprints. Changing it changes every
   * total and makes old exports unequal.
   */
  private static final int NUM_CHUNKS = 8;

  static final String INVALID_TOTALFP = "invalid total checksum ";
  static final String ILLEGAL_DELETE = "illegal file deletion: ";
  static final String ILLEGAL_EDIT = "illegal file edit: ";
  static final String ILLEGAL_ADD = "illegal file add: ";

  private final String _totalFPHexString;
  private final List<NameValuePair<String, String>> _individualFPList = new ArrayList<NameValuePair<String, String>>();
  private final TDirectory _dir;

  /**
   * Constructs a fingerprint of the specified directory, including all files and subdirectories.
   *
   * @param dir the directory used to create the digital fingerprint
   */
  public DirectoryFingerprint(TDirectory dir) {
    this(dir, TFileFilter.ALL, TDirectoryFilter.ALL);
  }

  /**
   * Constructs a fingerprint of the specified directory, including only the files accepted by the file filter.
   *
   * @param dir        the directory used to create the digital fingerprint
   * @param fileFilter the file filter indicating which files should be included
   */
  public DirectoryFingerprint(TDirectory dir, TFileFilter fileFilter) {
    this(dir, fileFilter, TDirectoryFilter.ALL);
  }

  /**
   * Constructs a fingerprint of the specified directory, visiting only the directories accepted by the directory filter.
   *
   * @param dir             the directory used to create the digital fingerprint
   * @param directoryFilter the filter used to filter out the directories to be excluded from fingerprinting
   */
  public DirectoryFingerprint(TDirectory dir, TDirectoryFilter directoryFilter) {
    this(dir, TFileFilter.ALL, directoryFilter);
  }

  /**
   * Constructs a fingerprint of the specified directory using a file filter and a directory filter.
   *
   * @param dir       the directory used to create the digital fingerprint
   * @param filter    the file filter indicating which files should be included; <code>null</code> includes all files
   * @param dirFilter the filter used to filter out the directories to be excluded from fingerprinting
   */
  public DirectoryFingerprint(final TDirectory dir, final TFileFilter filter, TDirectoryFilter dirFilter) {
    ArgCheck.nonNull(dir, "dir");
    if (!dir.exists()) throw new IllegalArgumentException("dir doesn't exist: " + dir.path());
    _dir = dir;
    // strip off base directory reference
    // NOTE: we are assuming files being compared have the same directory structure
    final int dirPathLength = (StringUtils.replace(dir.toPath().toPathString(), "./", "") + "/").length();
    final FP64[] totalFP = new FP64[NUM_CHUNKS];
    for (int i = 0; i < NUM_CHUNKS; i++) {
      // Each chunk is seeded with its index, so chunks with identical contents still yield
      // different values.
      totalFP[i] = new FP64(Integer.toString(i));
    }
    try {

      dir.visit(new DirectoryTreeVisitor(dirFilter) {

        @Override
        public void run(TFile file) {
          if (filter == null || filter.accept(file)) {
            // ignoreCRs is set only for files the default suffix text filter accepts.
            boolean ignoreCRs = SuffixTextFileFilter.DEFAULT_INSTANCE.accept(file);
            // The chunk depends on how many files came before, so the total depends on visit
            // order. Individual fingerprints do not.
            FP64 fpChunk = totalFP[_individualFPList.size() % NUM_CHUNKS];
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
      // Wrapped unchecked, since a constructor can't return a partial fingerprint.
      throw new RuntimeException(e);
    }
    StringBuffer sb = new StringBuffer();
    for (FP64 totalFPChunk : totalFP) {
      // The total is the chunk fingerprints concatenated in index order.
      sb.append(totalFPChunk.toHexString());
    }
    _totalFPHexString = sb.toString();
  }

  /**
   * Constructs a DirectoryFingerprint from its exported form.  This constructor is designed to be used for
   * reading back in a DirectoryFingerprint that was written out using the export() method.
   *
   * @param reader - the reader providing the exported fingerprint
   */
  public DirectoryFingerprint(Reader reader) throws Exception {
    // Fingerprints read back from an export have no directory.
    _dir = null;
    BufferedReader bufferedReader = new BufferedReader(reader);
    try {

      String line;
      // Expects the export layout: the total on the first line, then one path and fingerprint per
      // line, separated by a comma.
      line = bufferedReader.readLine();  // assume first line is total file list checksum
      if (line == null)
        throw new IllegalArgumentException("fileListFile is empty");
      _totalFPHexString = line;

      while ((line = bufferedReader.readLine()) != null) {
        // A line with fewer than two comma-separated tokens, including a blank line, throws
        // NoSuchElementException. Extra tokens are ignored.
        StringTokenizer st = new StringTokenizer(line, ",");
        _individualFPList.add(new NameValuePair<String, String>(st.nextToken(), st.nextToken()));
      }
    }
    finally
    {
      // Closing the buffered reader also closes the caller's reader.
      bufferedReader.close();
    }
  }

  public void export(Writer writer) throws IOException {
    BufferedWriter bufferedWriter = new BufferedWriter(writer);
    try {

      bufferedWriter.write(getTotalFPHexString());
      bufferedWriter.write('\n');
      for (NameValuePair<String, String> pair : getIndividualFPList()) {
        bufferedWriter.write(pair.toStringNoParens());
        bufferedWriter.write('\n');
      }
    }
    finally
    {
      // Closing the buffered writer also closes the caller's writer.
      bufferedWriter.close();
    }
  }

  /**
   * Gets the directory from which this fingerprint was constructed.
   * Will be null if this fingerprint was read back in from a written export.
   *
   * @return the directory
   */
  public TDirectory getDirectory() {
    return _dir;
  }

  /**
   * Gets the individual fingerprints as a List String NameValuePairs.  The name portion of the NameValuePair contains the
   * filepath and name of the file fingerprinted in that NameValuePair.
   *
   * @return List - individual fingerprints
   */
  public List<NameValuePair<String, String>> getIndividualFPList() {
    // Returns the live list, so changes to it alter equals and export.
    return _individualFPList;
  }

  /**
   * Gets the total fingerprint as a hex String.  The fingerprint is concatenated from several partial fingerprints.
   * This allows for the display of both all modifications among a large set of files and the identification of specific
   * changed files in smaller spaces.
   *
   * @return String - rolled up digital fingerprint of all files in a directory
   */
  public String getTotalFPHexString() {
    return _totalFPHexString;
  }

  /**
   * This method compares the candidate "that" fingerprint to this fingerprint and returns a list of
   * reasons why the candidate will not verify against this fingerprint.  An empty list indicates
   * that the the candidate fingerprint is fully equivalent to this fingerprint.
   *
   * @param that the candidate fingerprint
   * @return List - the iteration of differences among individual files
   */
  public List<String> verifyAgainst(DirectoryFingerprint that) {
    List<String> verificationFailures = new ArrayList<String>();

    // Keyed by path. If a path repeats in the candidate, the last entry wins.
    Map<String, String> computedMap = new TreeMap<String, String>();
    for (NameValuePair<String, String> computedItem : that.getIndividualFPList()) {
      computedMap.put(computedItem.getName(), computedItem.getValue());
    }
    for (NameValuePair<String, String> expectedEntry : getIndividualFPList()) {
      // Matched paths are removed, so whatever is left afterwards counts as added.
      String fp = computedMap.remove(expectedEntry.getName());
      if (fp == null) {
        verificationFailures.add(ILLEGAL_DELETE + expectedEntry.getName());
        continue;
      }
      if (!fp.equals(expectedEntry.getValue())) {
        verificationFailures.add(ILLEGAL_EDIT + expectedEntry.getName());
      }
    }

    for (Map.Entry<String, String> remainingEntry : computedMap.entrySet()) {
      verificationFailures.add(ILLEGAL_ADD + remainingEntry.getKey());
    }

    // File messages are sorted, then the total mismatch goes first. It can appear alone when the
    // same files were visited in a different order.
    Collections.sort(verificationFailures);
    if (!getTotalFPHexString().equals(that.getTotalFPHexString())) {
      verificationFailures.add(0, INVALID_TOTALFP);
    }

    return verificationFailures;
  }

  /**
   * This method compares the candidate "that" fingerprint to this fingerprint and returns
   * <code>true</code> if the the candidate fingerprint is fully equivalent to this fingerprint.
   *
   * @param o the candidate fingerprint
   * @return Boolean - <code>true</code> if the candidate fingerprint is fully equivalent to this fingerprint.
   */
  public boolean equals(Object o) {
    if (this == o) return true;
    // Unlike verifyAgainst, equality also requires the same list order. hashCode uses only the
    // total, which equal instances share.
    if (o == null || getClass() != o.getClass()) return false;

    DirectoryFingerprint that = (DirectoryFingerprint) o;

    return getTotalFPHexString().equals(that.getTotalFPHexString()) &&
            getIndividualFPList().equals(that.getIndividualFPList());
  }

  public int hashCode() {
    return getTotalFPHexString().hashCode();
  }
}
