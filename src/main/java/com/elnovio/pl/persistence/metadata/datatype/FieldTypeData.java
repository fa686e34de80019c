/*
 * Read-only description of a field type, with its named parameters, implementation class name and
 * value type name.
 */
package com.elnovio.pl.persistence.metadata.datatype;

import java.util.List;

public interface FieldTypeData
{
  String getName();

  List<FieldTypeParameterData> getParameters();

  String getDataTypeImplClassName();

  String getValueTypeName();
}
