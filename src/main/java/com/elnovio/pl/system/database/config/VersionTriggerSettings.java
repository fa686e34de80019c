/*
 * Wraps one parsed versiontrigger element and reads each setting from it on every call, keeping no
 * copy of its own. The three update-join hint getters turn an unset attribute into false, while
 * the two parallel getters pass the node's Boolean through unchanged.
 */
package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.server.config.database.VersiontriggerXMLNode;

/**
 * The upgrade settings configured for one version trigger, read from its versiontrigger element.
 * The Oracle parallel settings are null when not configured, so the caller's default applies.
 */
public class VersionTriggerSettings
{
  private final VersiontriggerXMLNode _versionTriggerXMLNode;

  public VersionTriggerSettings(VersiontriggerXMLNode versionTriggerXMLNode)
  {
    _versionTriggerXMLNode = versionTriggerXMLNode;
  }

  public String getName()
  {
    return _versionTriggerXMLNode.getName();
  }

  public boolean isRecordCounters()
  {
    return _versionTriggerXMLNode.isRecordCounters();
  }

  public boolean isExtendedQueryTracingEnabled()
  {
    return _versionTriggerXMLNode.isExtendedQueryTracingEnabled();
  }

  public boolean isQueryOptimizerTracingEnabled()
  {
    return _versionTriggerXMLNode.isQueryOptimizerTracingEnabled();
  }

  /**
   * Boolean.TRUE.equals treats both an unset (null) attribute and false as false, so the hint is
   * used only when the attribute is set to true.
   */
  public boolean isUpdateJoinUseMergeHint()
  {
    return Boolean.TRUE.equals(_versionTriggerXMLNode.isUpdateJoinUseMergeHint());
  }

  public boolean isUpdateJoinOrderedHint()
  {
    return Boolean.TRUE.equals(_versionTriggerXMLNode.isUpdateJoinOrderedHint());
  }

  public boolean isUpdateJoinUseNlHint()
  {
    return Boolean.TRUE.equals(_versionTriggerXMLNode.isUpdateJoinUseNLHnint());
  }

  public Boolean isParallelDml()
  {
    return _versionTriggerXMLNode.isParallelDml();
  }

  public Boolean isParallelQuery()
  {
    return _versionTriggerXMLNode.isParallelQuery();
  }
}
