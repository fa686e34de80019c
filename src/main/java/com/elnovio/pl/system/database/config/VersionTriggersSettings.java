package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.server.config.database.VersiontriggerXMLNode;
import com.elnovio.pl.system.server.config.database.VersiontriggersXMLNode;

import gw.util.CaseInsensitiveHashMap;

import java.util.Map;

/**
 * The settings of the versiontriggers element: the DBMS dump threshold and the settings of each
 * configured version trigger, found by the trigger's class name ignoring case. Without the element
 * no trigger has settings and the default threshold applies.
 */
public class VersionTriggersSettings
{
  private final int _versionTriggerDbmsDumpThreshold;
  private final Map<String, VersionTriggerSettings> _settingsByName = new CaseInsensitiveHashMap<String, VersionTriggerSettings>();

  public VersionTriggersSettings(VersiontriggersXMLNode versionTriggersXMLNode)
  {
    if (versionTriggersXMLNode == null) {
      _versionTriggerDbmsDumpThreshold = VersiontriggersXMLNode.VERSION_TRIGGER_DBMS_DUMP_THRESHOLD_DEFAULT;
      return;
    }
    _versionTriggerDbmsDumpThreshold = versionTriggersXMLNode.getDbmsPerfInfoThreshold();
    for (VersiontriggerXMLNode versionTriggerXMLNode : versionTriggersXMLNode.getVersionTriggersXMLNodeList()) {
      _settingsByName.put(versionTriggerXMLNode.getName(), new VersionTriggerSettings(versionTriggerXMLNode));
    }
  }

  /**
   * In seconds; zero turns the dump off.
   */
  public int getVersionTriggerDbmsDumpThreshold()
  {
    return _versionTriggerDbmsDumpThreshold;
  }

  /**
   * The settings of the named version trigger, or null if it has none.
   */
  public VersionTriggerSettings getVersionTriggerConfiguration(String name)
  {
    return _settingsByName.get(name);
  }
}
