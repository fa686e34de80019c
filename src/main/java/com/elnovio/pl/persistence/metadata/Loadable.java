/*
 * Lets a metadata element report whether it is loadable.
 */
package com.elnovio.pl.persistence.metadata;

public interface Loadable {
  boolean isLoadable();
}
