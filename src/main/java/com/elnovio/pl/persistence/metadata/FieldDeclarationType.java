/*
 * The three declaration kinds a FieldData can report.
 */
package com.elnovio.pl.persistence.metadata;

public enum FieldDeclarationType {
  UserDefined,
  SystemManaged,
  InternalOnly
}
