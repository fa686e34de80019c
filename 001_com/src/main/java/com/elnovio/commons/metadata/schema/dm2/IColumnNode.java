/*
 * Read-only contract for a field backed by a database column, adding denormalization, type,
 * default value, soap nullability, event and scaling settings to the general field contract.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.datatype.IDataType;

public interface IColumnNode extends IFieldNode
{
  public boolean isDenorm();

  public String getAutoIncrement();

  public String getNonDenormFieldName();

  public String getDenormFieldName();

  public boolean isSupportsLinguisticSearch();

  public String getType();

  public String getDefault();

  public boolean isSoapNullok();

  public boolean isIgnoreForEvents();

  public boolean isScalable();

  public IDataType getDataType();
}
