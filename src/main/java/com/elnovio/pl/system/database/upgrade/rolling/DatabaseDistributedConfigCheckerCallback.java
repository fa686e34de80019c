/*
 * Callbacks for a distributed database configuration check: record the verification result and
 * source configuration fingerprint, then run a big-bang or a rolling upgrade, either of which may
 * throw GWLifecycleException.
 */
package com.elnovio.pl.system.database.upgrade.rolling;

import com.elnovio.pl.system.server.config.manager.ConfigVerificationResults;

import gw.pl.exception.GWLifecycleException;

public interface DatabaseDistributedConfigCheckerCallback 
{
  void setVerificationResultAgainstSource(final ConfigVerificationResults.VerificationResult verificationResult, final String sourceConfigurationFingerprint);

  void doBigBangUpgrade(final boolean unnecessaryStartupCheckAnnotation) throws GWLifecycleException;

  void doRollingUpgrade(final ConfigVerificationResults verificationResults) throws GWLifecycleException;
}
