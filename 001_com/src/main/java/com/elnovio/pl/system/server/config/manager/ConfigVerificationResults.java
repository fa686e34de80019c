/*
 * Carries the outcome of a configuration hash comparison back across the cluster channel, which is
 * why it and its mismatch entries are Serializable.
 */
package com.elnovio.pl.system.server.config.manager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jgroups.Address;

public class ConfigVerificationResults implements Serializable {
  public Address verifierAddress;
  public boolean allMatched;
  /**
   * Starts empty; each entry records one file whose hash differed or that only one side had.
   */
  public List inconsistentFiles; // List of FileMismatchInfo objects

  /**
   * A null address marks a result built locally because no other server was asked or none
   * answered.
   */
  public ConfigVerificationResults(Address verifierAddress) {
    this.inconsistentFiles = new ArrayList();
    this.verifierAddress = verifierAddress;
  }

  public static class FileMismatchInfo implements Serializable {
    public String fileName;
    /**
     * Hash from the server that asked for the check; it is null when that server lacked the file,
     * and verifierHash is null for files only the asker had.
     */
    public byte[] localHash;
    public byte[] verifierHash;

    public FileMismatchInfo(String fileName, byte[] localHash, byte[] verifierHash) {
      this.fileName = fileName;
      this.localHash = localHash;
      this.verifierHash = verifierHash;
    }
  }
}
