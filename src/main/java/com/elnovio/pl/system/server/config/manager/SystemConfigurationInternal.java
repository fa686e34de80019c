package com.elnovio.pl.system.server.config.manager;

import gw.api.system.ParameterKey;

import java.util.Collection;

/**
 * The platform's own view of the system configuration, beyond what SystemConfiguration offers.
 */
public interface SystemConfigurationInternal extends SystemConfiguration {

  /**
   * The shard id this server was configured with.
   */
  String getFilteredShardId();

  /**
   * Every parameter definition, including those that the environment or server filters leave out.
   */
  Collection<ParameterKey> getUnfilteredParameterDefinitions();
}
