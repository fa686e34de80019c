/*
 * Memoizes property results per root object and mapping property, both compared by identity, in a
 * map that grows for the life of this transformer. As the delegate's parent it receives the core
 * transformer's recursive property calls, while whole-object calls pass straight through.
 */
package com.elnovio.pl.json.mapping;

import gw.api.json.mapping.TransformResult;
import gw.api.json.mapping.TransformResultValue;
import gw.lang.parser.ISymbolTable;

import java.util.IdentityHashMap;
import java.util.Map;

public class CachingDataTransformer extends DelegatingDataTransformer
{
  private final Map<Object, Map<JsonMappingPropertyImpl, TransformResultValue>> _transformCache = new IdentityHashMap<>();

  public CachingDataTransformer(DataTransformer delegate)
  {
    super(delegate);
  }

  @Override
  public TransformResult transformObject(Object rootObject, JsonMapperImpl mappingMapper)
  {
    return _delegate.transformObject(rootObject, mappingMapper);
  }

  @Override
  public TransformResultValue transformProperty(ISymbolTable symbolTable, Object rootObject, JsonMappingPropertyImpl propertyMapping)
  {
    Map<JsonMappingPropertyImpl, TransformResultValue> objectPropertyMap = _transformCache.computeIfAbsent(rootObject, theRootObject -> new IdentityHashMap<>());
    // Error results are cached too, and the symbol table is not part of the key, so the first
    // call's table decides the stored result.
    return objectPropertyMap.computeIfAbsent(propertyMapping, theMapping -> _delegate.transformProperty(symbolTable, rootObject, theMapping));
  }
}
