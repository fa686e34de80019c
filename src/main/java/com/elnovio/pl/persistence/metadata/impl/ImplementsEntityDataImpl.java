/*
 * Holds one delegate name fixed at construction and marked not null; there is no setter, so it
 * cannot change afterwards.
 */
package com.elnovio.pl.persistence.metadata.impl;

import org.jetbrains.annotations.NotNull;

public final class ImplementsEntityDataImpl extends WritableMetadataObject {

  private final String _delegateName;

  public ImplementsEntityDataImpl( @NotNull String delegateName ) {
    _delegateName = delegateName;
  }

  @NotNull
  public String getDelegateName() {
    return _delegateName;
  }

}
