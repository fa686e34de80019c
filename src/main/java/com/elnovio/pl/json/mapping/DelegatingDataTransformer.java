/*
 * Base for wrappers that forward calls to an inner DataTransformer and make themselves its parent
 * in the constructor. Because the inner transformer sends nested work through its outermost
 * parent, a subclass that overrides methods here also intercepts nested properties and objects.
 * Only the additional-properties calls are forwarded here, so subclasses must supply
 * transformObject and transformProperty.
 */
package com.elnovio.pl.json.mapping;

import gw.api.json.mapping.TransformResultValue;
import gw.lang.parser.ISymbolTable;

import org.jetbrains.annotations.NotNull;

public abstract class DelegatingDataTransformer implements DataTransformer {

  private DataTransformer _parent;

  protected final DataTransformer _delegate;

  public DelegatingDataTransformer(DataTransformer delegate) {
    _delegate = delegate;
    _delegate.setParentTransformer(this);
  }

  @Override
  public void transformAdditionalProperties(JsonMappingPropertyImpl additionalProperties, ISymbolTable symbolTable, TransformResultImpl transformResult) {
    _delegate.transformAdditionalProperties(additionalProperties, symbolTable, transformResult);
  }

  @Override
  public TransformResultValue transformAdditionalPropertyValue(ISymbolTable symbolTable, Object element, String key, @NotNull JsonMappingPropertyImpl additionalProperties) {
    return _delegate.transformAdditionalPropertyValue(symbolTable, element, key, additionalProperties);
  }

  @Override
  public void setParentTransformer(DataTransformer parentTransformer) {
    _parent = parentTransformer;
  }

  @Override
  public DataTransformer getParentTransformer() {
    return _parent;
  }
}
