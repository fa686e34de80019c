/*
 * A field that can report an associated delegate's metadata.
 */
package com.elnovio.pl.persistence.metadata;

public interface DelegateField {
  DelegateData getDelegate();
}
