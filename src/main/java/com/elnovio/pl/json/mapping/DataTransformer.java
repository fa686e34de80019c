package com.elnovio.pl.json.mapping;

import gw.api.json.mapping.TransformResult;
import gw.api.json.mapping.TransformResultValue;
import gw.lang.parser.ISymbolTable;

import org.jetbrains.annotations.NotNull;

/**
 * Transformers form a chain. A wrapper registers itself as the parent of its delegate, and the
 * core implementation routes nested calls to the outermost transformer.
 */
public interface DataTransformer {

  /**
   * Transform the root object
   *
   * @param rootObject     the object to transform.
   * @param mappingMapper the mapper defining how to transform the rootObject to a JSON object.
   * @return the TransformResult representing the transformed rootObject.
   */
  TransformResult transformObject(Object rootObject, JsonMapperImpl mappingMapper);

  TransformResultValue transformProperty(ISymbolTable symbolTable, Object rootObject, JsonMappingPropertyImpl mappingProperty);

  void transformAdditionalProperties(JsonMappingPropertyImpl additionalProperties, ISymbolTable symbolTable, TransformResultImpl transformResult);

  TransformResultValue transformAdditionalPropertyValue(ISymbolTable symbolTable, Object element, String key, @NotNull JsonMappingPropertyImpl additionalProperties);

  void setParentTransformer(DataTransformer parentTransformer);

  DataTransformer getParentTransformer();
}
