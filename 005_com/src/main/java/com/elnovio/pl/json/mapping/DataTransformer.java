/*
 * Contract for chainable transformers that turn an object into a result through a mapper, one
 * property at a time, with a parent link so wrappers can sit outside.
 */
package com.elnovio.pl.json.mapping;

import gw.api.json.mapping.TransformResult;
import gw.api.json.mapping.TransformResultValue;
import gw.lang.parser.ISymbolTable;

public interface DataTransformer
{
  public TransformResult transformObject(Object rootObject, JsonMapperImpl mappingMapper);

  public TransformResultValue transformProperty(ISymbolTable symbolTable, Object rootObject, JsonMappingPropertyImpl propertyMapping);

  public void setParentTransformer(DataTransformer parentTransformer);

  public DataTransformer getParentTransformer();
}
