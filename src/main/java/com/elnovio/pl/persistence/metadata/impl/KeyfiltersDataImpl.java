/*
 * Gathers key filter entries in insertion order. The final, eagerly created list means
 * getKeyfilters never returns null and always returns the same list.
 */
package com.elnovio.pl.persistence.metadata.impl;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class KeyfiltersDataImpl extends WritableMetadataObject {

  @NotNull
  final private List<KeyfilterDataImpl> _keyFilters = new ArrayList<KeyfilterDataImpl>();

  public void addKeyfilter(@NotNull KeyfilterDataImpl keyFilter) {
    _keyFilters.add(keyFilter);
  }

  @NotNull
  public final List<KeyfilterDataImpl> getKeyfilters() {
    return _keyFilters;
  }
}
