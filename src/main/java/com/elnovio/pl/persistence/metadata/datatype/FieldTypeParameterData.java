/*
 * Read-only name and value pair for one field type parameter.
 */
package com.elnovio.pl.persistence.metadata.datatype;

public interface FieldTypeParameterData
{
  String getName();

  String getValue();
}
