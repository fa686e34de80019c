package com.elnovio.pl.domain.contact.config;

/**
 * How many contacts one contact may hold through a configured contact relationship.
 */
public enum Cardinality {
  /** At most one related contact; read and written as a single property. */
  ZERO_OR_ONE,
  /** Any number of related contacts; read as an array. */
  ZERO_OR_MORE
}
