package com.elnovio.pl.system.database.upgrade.rolling;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.system.server.config.manager.ConfigVerificationResults;
import com.elnovio.pl.system.server.config.manager.Configuration;
import com.elnovio.pl.system.server.config.manager.ConfigurationBuilder;
import com.elnovio.pl.system.server.config.manager.ConfigurationDigestCalculator;

import gw.util.concurrent.LocklessLazyVar;

import org.jetbrains.annotations.NotNull;

/**
 * Component responsible for computing and tracking the fingerprint of the local data dictionary
 */
public class LocalConfigurationProvider
{
  /**
   * Process-wide singleton; the private constructor prevents other instances.
   */
  private final static LocalConfigurationProvider INSTANCE = new LocalConfigurationProvider();

  @SuppressWarnings("WeakerAccess")
  public static LocalConfigurationProvider getLocalConfigurationProvider()
  {
    return INSTANCE;
  }

  @VisibleForTesting
  @SuppressWarnings("WeakerAccess")
  public static void clear() {
    // Drops the cached configuration so the next get() builds it again.
    INSTANCE._localConfiguration.clear();
  }

  /**
   * Built lazily on first use from the standard directory patterns and then cached until clear().
   */
  private final LocklessLazyVar<Configuration> _localConfiguration = new LocklessLazyVar<Configuration>()
  {
    @Override
    protected Configuration init()
    {
      return new ConfigurationBuilder()
          .withDirectoryPatterns(ConfigurationDigestCalculator.STANDARD_DIR_PATTERNS)
          .build();
    }
  };

  /**
   * Volatile so a result set on one thread is seen by readers on other threads.
   */
  private volatile ConfigVerificationResults.VerificationResult _verificationAgainstSource = null;
  /**
   * Keeps track of the fingerprint of the source configuration
   */
  private volatile String _sourceConfigurationFingerprint = null;

  private LocalConfigurationProvider()
  {
  }

  /**
   * Gets the local configuration
   */
  public Configuration get()
  {
    return _localConfiguration.get();
  }

  /**
   * Gets the calculated local data dictionary digest
   */
  @SuppressWarnings("WeakerAccess")
  public String getConfigurationFingerprint()
  {
    // The first call triggers the lazy configuration build.
    return _localConfiguration.get().getFingerprint().toHexString();
  }

  /**
   * Gets the verification result against source
   */
  public ConfigVerificationResults.VerificationResult getVerificationResultAgainstSource()
  {
    // The verification result against source should have been set prior to any call to this one; as such, if it hasn't been set
    // yet, it's an exception.
    if (_verificationAgainstSource == null)
    {
      throw new IllegalStateException("Attempting to get verification result before it has been set");
    }

    return _verificationAgainstSource;
  }

  /**
   * Gets the source configuration fingerprint
   */
  public String getSourceConfigurationFingerprint()
  {
    // Returns null until setVerificationAgainstSource has been called.
    return _sourceConfigurationFingerprint;
  }

  /**
   * Sets the verification results against source
   */
  void setVerificationAgainstSource(@NotNull final ConfigVerificationResults.VerificationResult verificationAgainstSource, @NotNull final String sourceConfigurationFingerprint)
  {
    _verificationAgainstSource = verificationAgainstSource;
    _sourceConfigurationFingerprint = sourceConfigurationFingerprint;
  }

  /**
   * Gets the build version of the local configuration
   */
  public String getConfigurationBuildVersion()
  {
    return _localConfiguration.get().getBuildVersionString();
  }
}
