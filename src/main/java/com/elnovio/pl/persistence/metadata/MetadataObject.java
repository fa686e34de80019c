/*
 * Base of metadata elements: a non-null declaration location and a customer-extension flag.
 */
package com.elnovio.pl.persistence.metadata;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;

import org.jetbrains.annotations.NotNull;

public interface MetadataObject {
  @NotNull DeclLocation getDeclLocation();
  boolean isCustomerExtension();
}
