package com.elnovio.commons.metadata.datatype2;

import gw.datatype.IDataType;

import java.util.Map;

/**
 * Makes the data type of a given name with the given parameters, as db.xml and annotations name
 * them.
 */
public interface DataTypeFactory {

  IDataType getDataType(String name, Map<? extends String, ? extends String> parameters);
}
