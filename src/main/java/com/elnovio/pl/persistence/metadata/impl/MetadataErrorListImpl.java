/*
 * Groups metadata errors by the config file path each error reports. The list for a path is
 * created on its first error, and later errors are appended in order.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.MetadataError;
import com.elnovio.pl.persistence.metadata.MetadataObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MetadataErrorListImpl implements WritableMetadataErrorList {

  private final Map<String, List<MetadataError>> _configFilePathToMetadataErrorListMap;

  public MetadataErrorListImpl() {
    _configFilePathToMetadataErrorListMap = new HashMap<>();
  }

  @NotNull
  @Override
  public Set<String> keySet() {
    // Live view of the map's keys, so paths added later show up in it.
    return _configFilePathToMetadataErrorListMap.keySet();
  }

  @NotNull
  @Override
  public Collection<List<MetadataError>> values() {
    return _configFilePathToMetadataErrorListMap.values();
  }

  @NotNull
  @Override
  public List<MetadataError> get(@NotNull String configFilePath) {
    // A path with no errors gives an immutable empty list rather than null. For known paths, the
    // returned list is the live one held here.
    return _configFilePathToMetadataErrorListMap.getOrDefault(configFilePath, Collections.emptyList());
  }

  @Override
  public void add(@NotNull MetadataObject metadataObject, @NotNull String messageKey, Object... messageArguments) {
    // Wraps the arguments in a MetadataError and files it through the protected overload, so both
    // routes group errors the same way.
    add(new MetadataError(metadataObject, messageKey, messageArguments));
  }

  protected void add(@NotNull MetadataError metadataError) {
    _configFilePathToMetadataErrorListMap
        .computeIfAbsent(metadataError.configFilePath(), k -> new ArrayList<>())
        .add(metadataError);
  }
}
