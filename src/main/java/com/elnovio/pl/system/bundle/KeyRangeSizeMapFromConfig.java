package com.elnovio.pl.system.bundle;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;

import gw.api.system.IntegerParameterKey;
import gw.api.system.PLConfigParameters;
import gw.api.system.ParameterKey;
import gw.entity.IEntityType;

import java.util.Map;

/**
 * Range sizes from the configuration: the parameter named after the entity followed by
 * KeyGeneratorRangeSize (e.g. "FooKeyGeneratorRangeSize") where it is set, else KeyGeneratorRangeSize.
 */
public class KeyRangeSizeMapFromConfig implements KeyRangeSizeMap
{
  private final SystemConfiguration _config;

  public KeyRangeSizeMapFromConfig(SystemConfiguration config)
  {
    _config = config;
  }

  public int getRangeSize(IEntityType type)
  {
    ParameterKey key = _config.getParameterByName(getParameterName(type));
    Object size = key == null ? null : key.getValue();
    return size != null ? (Integer) size : PLConfigParameters.KeyGeneratorRangeSize.getValue();
  }

  /**
   * Adds one optional range size parameter per entity type to the given parameter keys.
   */
  public static void addKeyGeneratorRangeSizeForEntities(Map<String, ParameterKey> paramDefsByName)
  {
    for (IEntityType type : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes()) {
      new IntegerParameterKey(paramDefsByName, getParameterName(type), false, null, 0, null, false).nullOK();
    }
  }

  private static String getParameterName(IEntityType type)
  {
    return type.getRelativeName() + PLConfigParameters.KeyGeneratorRangeSize.getName();
  }
}
