/*
 * Typekey column exposing its typelist, with delegate and loadable traits.
 */
package com.elnovio.pl.persistence.metadata;

public interface TypekeyColumnData extends EntityColumnData, DelegateField, Loadable {
  TypelistData getTypelist();
}
