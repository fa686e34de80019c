package com.elnovio.pl.system.server.config.manager;

import gw.api.system.ParameterKey;

import java.util.Collection;

/**
 * The configuration parameters as the management bean shows them: each can be found by name,
 * read and set.
 */
public interface ParameterMBeans {

  <T> T getParameterValue(ParameterKey<T> paramDef);

  void setParameterValue(ParameterKey paramDef, Object value) throws IllegalArgumentException;

  Collection<ParameterKey> getParameterDefinitions();

  ParameterKey getParameterByName(String paramName);
}
