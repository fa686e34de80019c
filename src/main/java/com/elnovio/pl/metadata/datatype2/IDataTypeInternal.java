package com.elnovio.pl.metadata.datatype2;

import gw.datatype.IDataType;
import gw.lang.reflect.IPropertyInfo;

import java.util.Collection;

/**
 * The data type as the metadata validator sees it.
 */
public interface IDataTypeInternal extends IDataType {

  /**
   * The problems found with the data type's parameters and definition for the property; empty
   * when there are none.
   */
  Collection<String> validate(IPropertyInfo property);
}
