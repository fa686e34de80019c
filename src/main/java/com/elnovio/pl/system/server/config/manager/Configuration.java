/*
 * Holds the data compared between servers: two verifier config fingerprints, a build version
 * string and a digest per file path. The constructor folds the sorted paths and their digests into
 * a single FP64 fingerprint once. equals and hashCode use only that fingerprint, so two
 * configurations with the same files and digests are equal even if their version strings or
 * verifier fingerprints differ. Instances are made only through Builder.
 */
package com.elnovio.pl.system.server.config.manager;

import com.google.common.base.Preconditions;

import gw.util.fingerprint.FP64;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents the data that is analyzed to determine the upgrade compatibility of a server.  Designed to be
 * immutable and thread-safe.
 */
public class Configuration {
  private final  String _buildVersionString;
  private final  String _appVerifiersConfigFP;
  private final  String _plVerifiersConfigFP;
  private final Map<Path, byte[]> _fileDigests;
  private final FP64 _fingerprint;

  private Configuration(@Nullable String appVerifiersConfigFP, @NotNull String plVerifiersConfigFP, @Nullable String buildVersionString, LinkedHashMap<Path, byte[]> fileDigests) {
    _appVerifiersConfigFP = appVerifiersConfigFP;
    _plVerifiersConfigFP = plVerifiersConfigFP;
    _buildVersionString = buildVersionString;

    // Stored as a read-only view of the given map.
    _fileDigests = Collections.unmodifiableMap(fileDigests);

    _fingerprint = new FP64();
    List<Path> paths = new ArrayList<Path>(fileDigests.keySet());
    // Sorting makes the fingerprint independent of map order; for example, listing modules in a
    // different order yields the same value.
    Collections.sort(paths);

    for (Path filename : paths) {
      // Each path string is mixed in, followed by its digest bytes, so renaming a file changes the
      // fingerprint as much as editing it does.
      _fingerprint.extend(filename.toString())
              .extend(_fileDigests.get(filename));
    }
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static class Builder {
    private String _buildVersionString;
    private String _appVerifiersConfigFP;
    private String _plVerifiersConfigFP;
    private LinkedHashMap<Path, byte[]> _fileDigests;

    private Builder() {


    }

    public Builder setBuildVersionString(String customerConfigString) {
      _buildVersionString = customerConfigString;
      return this;
    }

    public Builder setAppVerifiersConfigFP(String appVerifiersConfigFP) {
      _appVerifiersConfigFP = appVerifiersConfigFP;
      return this;
    }

    public Builder setPlVerifiersConfgFP(String _plVerifiersConfigFP) {
      this._plVerifiersConfigFP = _plVerifiersConfigFP;
      return this;
    }

    public Builder setFileDigests(LinkedHashMap<Path, byte[]> fileDigests) {
      _fileDigests = fileDigests;
      return this;
    }

    /**
     * Returns true so it can sit inside an assert statement; the null checks then run only when
     * assertions are enabled.
     */
    private boolean verifyHashes(Map<Path, byte[]> fileDigests) {
      for (byte[] bytes : fileDigests.values()) {
        assert bytes != null;
      }
      return true;
    }

    public Configuration build() {
      // Only the PL verifier fingerprint is required here; the app fingerprint and version string
      // may be null, but setFileDigests must have been called because the constructor reads the
      // map's keys.
      Preconditions.checkNotNull(_plVerifiersConfigFP);
      assert verifyHashes(_fileDigests);
      return new Configuration(_appVerifiersConfigFP, _plVerifiersConfigFP, _buildVersionString, _fileDigests);
    }

  }

  public String getBuildVersionString() {
    return _buildVersionString;
  }

  public String getAppVerifiersConfigFP() {
    return _appVerifiersConfigFP;
  }

  public String getPlVerifiersConfigFP() {
    return _plVerifiersConfigFP;
  }

  public Map<Path, byte[]> getFileDigests() {
    return _fileDigests;
  }

  public FP64 getFingerprint() {
    return _fingerprint;
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder().append(_fingerprint).toHashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    } else if (this.getClass() != obj.getClass()) {
      return false;
    }

    Configuration other = (Configuration) obj;
    // Compares fingerprints only; see hashCode, which uses the same single field so the two stay
    // consistent.
    return new EqualsBuilder().append(_fingerprint, other._fingerprint).isEquals();
  }
}
