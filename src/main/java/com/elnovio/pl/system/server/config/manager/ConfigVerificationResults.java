/*
 * Accumulates the outcome of comparing configurations between servers. It holds one
 * VerificationResult that starts at EQUIVALENT and can move only to COMPATIBLE or NON_COMPATIBLE,
 * plus separate lists of file mismatches and verifier-configuration mismatches that explain that
 * result. Callers report each mismatch through the switch methods, which update the result and
 * record the info. The getters hand back the message and the live lists, and the nested classes
 * hold per-mismatch details and the texts used to describe them.
 */
package com.elnovio.pl.system.server.config.manager;

import com.google.common.base.Preconditions;
import com.elnovio.pl.system.server.config.manager.verifier.ConfigContentVerifier;

import gw.api.system.PLLoggerCategory;

import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * This class contains the information collected while verifying configurations.
 */
public class ConfigVerificationResults
{
  /**
   * These are the various verification results.
   */
  public enum VerificationResult
  {
    /**
     * The configurations were equivalent.
     */
    EQUIVALENT,

    /**
     * The configurations were compatible but were not equivalent.
     */
    COMPATIBLE,

    /**
     * The configurations were not compatible.
     */
    NON_COMPATIBLE
  }

  /**
   * Free-text message fixed at construction; nothing in this class changes it.
   */
  private final String _message;

  /**
   * Starts at EQUIVALENT, so a run that reports no mismatch stays equivalent; once it becomes
   * NON_COMPATIBLE, no method here changes it again.
   */
  private VerificationResult _verificationResult = VerificationResult.EQUIVALENT;

  /**
   * Filled only by the VerifierConfigMismatchInfo overload of switchToNonCompatible.
   */
  private final List<VerifierConfigMismatchInfo> _verifierConfigMismatchInfos = new ArrayList<VerifierConfigMismatchInfo>();

  /**
   * Compatible file mismatches result if a mismatch was found between the source and destination server, but the
   * custom {@link com.elnovio.pl.system.server.config.manager.verifier.ConfigContentVerifier} deemed
   * that the change was compatible but not equivalent between servers.
   */
  private final List<FileMismatchInfo> _compatibleFileMismatchInfos = new ArrayList<FileMismatchInfo>();

  /**
   * File mismatches result if a mismatch was found between the source and destination server.
   */
  private final List<FileMismatchInfo> _fileMismatchInfos = new ArrayList<FileMismatchInfo>();

  public ConfigVerificationResults(String message)
  {
    _message = message;
  }


  /**
   * In rolling-upgrade demo mode the mismatch is logged before the state check, so it is logged
   * even when it is then dropped. A null argument throws NullPointerException.
   */
  public void switchToCompatibleIfPossible(FileMismatchInfo mismatchInfo)
  {
    Preconditions.checkNotNull(mismatchInfo);

    if (ConfigurationBuilder.isRollingUpgradeDemo())
    {
      PLLoggerCategory.SERVER_ROLLING_UPGRADE.info(MessageFormat.format("File {0} has changed in a compatible manner: {1}", mismatchInfo.getFileName(), mismatchInfo.getMessage()));
    }

    // After the result is non-compatible, a compatible mismatch is neither recorded nor allowed to
    // lower the result. The compatible list therefore holds only mismatches reported before the
    // first non-compatible one.
    if (_verificationResult == VerificationResult.NON_COMPATIBLE)
    {
      // Non-compatible trumps. We're finished.
      return;
    }

    _compatibleFileMismatchInfos.add(mismatchInfo);
    _verificationResult = VerificationResult.COMPATIBLE;
  }



  /**
   * Sets the result to NON_COMPATIBLE whatever it was before and records the verifier mismatch; a
   * null argument throws NullPointerException.
   */
  public void switchToNonCompatible(VerifierConfigMismatchInfo mismatchInfo)
  {
    Preconditions.checkNotNull(mismatchInfo);

    _verificationResult = VerificationResult.NON_COMPATIBLE;
    _verifierConfigMismatchInfos.add(mismatchInfo);
  }


  public void switchToNonCompatible(FileMismatchInfo mismatchInfo)
  {
    // Unlike the other overload, this null check is an assert, so it runs only when assertions are
    // enabled.
    assert (mismatchInfo != null);

    _verificationResult = VerificationResult.NON_COMPATIBLE;
    _fileMismatchInfos.add(mismatchInfo);
  }

  //--------------------------------------------------------------------------
  // Public API
  //--------------------------------------------------------------------------

  public VerificationResult getVerificationResult()
  {
    return _verificationResult;
  }

  public List<VerifierConfigMismatchInfo> getVerifierConfigMismatchInfos()
  {
    // The getters return the internal lists themselves, so a caller that changes a list changes
    // this object's state.
    return _verifierConfigMismatchInfos;
  }


  public List<FileMismatchInfo> getCompatibleFileMismatchInfos()
  {
    return _compatibleFileMismatchInfos;
  }

  public List<FileMismatchInfo> getFileMismatchInfos()
  {
    return _fileMismatchInfos;
  }

  public String getMessage()
  {
    return _message;
  }

  //--------------------------------------------------------------------------
  // Supporting Classes
  //--------------------------------------------------------------------------


  /**
   * This class encapsulates info about a mismatch between configurations of verifiers.
   */
  public static class VerifierConfigMismatchInfo
  {
    /**
     * Stored unchanged and used only in getMessage, where a null value prints as the text null.
     */
    private final String _platformOrApp;

    public VerifierConfigMismatchInfo(String platformOrApp)
    {
      _platformOrApp = platformOrApp;
    }

    public String getPlatformOrApp()
    {
      return _platformOrApp;
    }

    public String getMessage()
    {
      // For an argument of x, the result is: Verifier configuration for x has changed.
      return MessageFormat.format("Verifier configuration for {0} has changed", getPlatformOrApp());
    }
  }


  /**
   * This class encapsulates info about a mismatched config file.
   */
  public static class FileMismatchInfo
  {
    private final String _fileName;
    private final String _message;
    private final String _verifierTypeName;

    /**
     * Keeps only the path's string form and the verifier's simple class name, so neither object is
     * held by reference.
     */
    public FileMismatchInfo(Path filePath, String message, ConfigContentVerifier verifier)
    {
      assert (message != null);
      assert (verifier != null);

      _fileName = filePath.toString();
      _message = message;
      _verifierTypeName = verifier.getClass().getSimpleName();
    }

    public String getFileName()
    {
      return _fileName;
    }

    /**
     * Returns a message about the mismatch.
     *
     * @return a message about the mismatch.
     */
    public String getMessage()
    {
      return _message;
    }

    public String getVerifierTypeName()
    {
      return _verifierTypeName;
    }

    /**
     * Equality and the hash use only the file name and the message. Two infos that differ only in
     * verifier type name are equal, which keeps hashCode consistent with equals.
     */
    @Override
    public int hashCode()
    {
      return new HashCodeBuilder()
          .append(_fileName)
          .append(_message)
          .toHashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
      if(obj == null)
      {
        return false;
      }
      // Requires the exact same class, so an instance of a subclass never equals a plain
      // FileMismatchInfo.
      if(getClass() != obj.getClass())
      {
        return false;
      }
      final FileMismatchInfo other = (FileMismatchInfo) obj;

      return new EqualsBuilder()
          .append(_fileName, other._fileName)
          .append(_message, other._message)
          .isEquals();
    }

  }

  /**
   * Shared texts for mismatch reports; the constants that contain placeholders are MessageFormat
   * patterns.
   */
  public static class VerificationMessage
  {

    public static final String LOCALLY_MISSING_FILE                  = "File has been removed";
    public static final String REMOTELY_MISSING_FILE                 = "File has been added";
    public static final String FILE_CONTENTS_HAVE_CHANGED            = "File contents have changed";


    public static final String FILE_EXPECTED_TO_BE_EQUAL             = "File cannot be changed in a rolling upgrade";
    public static final String FILE_EXPECTED_TO_BE_COMPATIBLE        = "Some changes made to this file are not permitted for rolling upgrade";
    public static final String BLACKLISTED_TYPELIST_MUST_BE_EQUAL    = "Changes to this typelist are not permitted in a rolling upgrade";
    public static final String UNSAFE_PLUGINS_CANNOT_CHANGE          = "Changes to this plugin type are not permitted in a rolling upgrade";
    public static final String FINAL_TYPELISTS_MUST_BE_EQUAL         = "Changes to this typelist are not permitted in a rolling upgrade because it is final";
    public static final String DATABASE_STATISTICS_CONFIGURATION_CHANGED  = "Changes to database statistics configuration are permitted in a rolling upgrade";
    public static final String DB_STATS_PREFS_DISABLED = "Switching from using Oracle database " +
            "statistics generation back to the Elnovio DBStats batch process is not permitted in a rolling upgrade";


    public static final String ELEMENTS_WITH_DIFFERING_VALUES        = "Elements with differing values: ";
    public static final String REMOVED_TYPECODES_ARE                 = "Removed typecodes are: ";
    public static final String CHANGE_TO_VALUE_OF_PARAM              = "Change to value of <param>: ";
    public static final String XMLNS_CHANGED                         = "Namespace(s) have changed";
    public static final String LOCAL_DATABASE_NODE_ADDED             = "Local database node added: ";
    public static final String REMOTE_DATABASE_NODE_REMOVED          = "Remote database node removed: ";
    public static final String DATABASE_NODE_CHANGE                  = "Unsupported child node change for database node ";
    public static final String DATABASE_ATTRIBUTE_CHANGE             = "Unsupported attribute change for database node ";
    /**
     * Each pattern takes two arguments; for example, formatting REMOTE_NODE_REMOVED with a and b
     * gives: Remote a node removed: b.
     */
    public static final String REMOTE_NODE_REMOVED                   = "Remote {0} node removed: {1}";
    public static final String LOCAL_NODE_ADDED_COMPATIBLE           = "Local {0} node added and matched criteria for compatibility: {1}";
    public static final String LOCAL_NODE_ADDED_NON_COMPATIBLE       = "Local {0} node added and did not match criteria for compatibility: {1}";
    public static final String CHILD_NODE_CHANGED                    = "Child node change for {0} node {1}";
    public static final String ATTRIBUTE_CHANGE                      = "Attribute change for {0} node {1}";
    public static final String ENTITY_NODE_TYPE_CHANGED              = "Entity node type changed";
    public static final String UNEXPECTED_PARSE_ERROR                = "Unexpected error while parsing: {0}";

    /**
     * In MessageFormat, two single quotes produce one literal quote, so formatting with x gives:
     * Remote API removed 'x'.
     */
    public static final String REMOTE_API_REMOVED                    = "Remote API removed ''{0}''";
    public static final String NEW_API_ADDED                         = "New API added ''{0}''";

  }
}
