/*
 * Error list that can be filled: each error names the metadata object at fault, a message key from
 * the entity-metadata bundle, and format parameters.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.MetadataErrorList;
import com.elnovio.pl.persistence.metadata.MetadataObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public interface WritableMetadataErrorList extends MetadataErrorList {

  void add(@NotNull MetadataObject node,
           @NotNull @PropertyKey(resourceBundle = "entity-metadata") String key,
           Object... params);

}
