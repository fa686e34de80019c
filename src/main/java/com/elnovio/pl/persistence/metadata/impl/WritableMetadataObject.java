/*
 * Base for mutable metadata objects that records where each object was declared and whether it is
 * a customer extension. Subclasses copy both values through the protected copy constructor,
 * including any that are still unset.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.MetadataObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class WritableMetadataObject implements MetadataObject {
  @Nullable
  private DeclLocation _declLocation = null;
  @Nullable
  private Boolean _customerExtension = null;

  protected WritableMetadataObject() {}

  protected WritableMetadataObject(@NotNull WritableMetadataObject basis) {
    _declLocation = basis._declLocation;
    _customerExtension = basis._customerExtension;
  }

  public final void setDeclLocation(@NotNull DeclLocation declLocation) {
    _declLocation = declLocation;
  }

  @Override
  @NotNull
  public final DeclLocation getDeclLocation() {
    // An unset location reads as GENERATED, so callers never get null.
    return _declLocation != null ? _declLocation : DeclLocation.GENERATED;
  }

  public final void setCustomerExtension(boolean customerExtension) {
    _customerExtension = customerExtension;
  }

  @Override
  public final boolean isCustomerExtension() {
    // The flag is a boxed Boolean so an unset value can be told apart from false; reading it
    // before setCustomerExtension throws.
    if (_customerExtension == null) {
      throw new IllegalStateException("Customer Extension flag has not been set");
    }
    return _customerExtension;
  }
}
