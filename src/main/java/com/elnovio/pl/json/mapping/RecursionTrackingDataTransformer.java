/*
 * Wraps another DataTransformer to detect a mapper being applied again to the same root object
 * while that application is still in progress. transformObject pushes a (root object, mapper)
 * entry for the duration of the delegated call and pops it afterwards. The two property methods
 * record the property being processed, so the next pushed entry can name it in a trace. A repeated
 * entry throws a private exception carrying the chain. The property method whose delegated call
 * throws turns it into a result with an error message instead of letting it propagate.
 */
package com.elnovio.pl.json.mapping;

import gw.api.locale.DisplayKey;
import gw.lang.parser.ISymbolTable;

import java.util.LinkedHashSet;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class RecursionTrackingDataTransformer extends DelegatingDataTransformer {

  /**
   * An insertion-ordered set gives fast membership checks and keeps push order, which the
   * formatter walks to print the cycle.
   */
  private final LinkedHashSet<TransformStackElement> _stack = new LinkedHashSet<>();
  /**
   * Set before each delegated property call and never reset. An object transformed without a
   * property call first is tagged with the last property seen, or null initially.
   */
  private JsonMappingPropertyImpl _lastProperty = null;

  public RecursionTrackingDataTransformer(DataTransformer delegate) {
    super(delegate);
  }

  @Override
  public TransformResultImpl transformObject(Object rootObject, JsonMapperImpl mappingMapper) {
    TransformStackElement element = new TransformStackElement(rootObject, mappingMapper, _lastProperty);
    // Because equality ignores the property, the same object reached with the same mapper through
    // a different property still counts as recursion.
    if (_stack.contains(element)) {
      throw new InfiniteRecursionException(formatInfiniteRecursionMessage(_stack, element));
    }
    _stack.add(element);
    try {
      return (TransformResultImpl) _delegate.transformObject(rootObject, mappingMapper);
    } finally {
      // Popping in finally keeps the stack balanced when the delegate throws. A recursion caught
      // further up leaves only the outer entries in place.
      _stack.remove(element);
    }
  }

  @Override
  public TransformResultValueImpl transformAdditionalPropertyValue(ISymbolTable symbolTable, Object element, String key, @NotNull JsonMappingPropertyImpl additionalProperties) {
    _lastProperty = additionalProperties;
    try {
      return (TransformResultValueImpl) _delegate.transformAdditionalPropertyValue(symbolTable, element, key, additionalProperties);
    } catch (InfiniteRecursionException e) {
      // The fallback result keeps the schema property, leaves the value and the last field null,
      // and carries a localized message holding the trace.
      return new TransformResultValueImpl(
              additionalProperties.getSchemaProperty(),
              null,
              DisplayKey.get("Java.Json.Mapping.Transform.InfiniteRecursion", e.getTrace()),
              null
      );
    }
  }
  
  @Override
  public TransformResultValueImpl transformProperty(ISymbolTable symbolTable, Object rootObject, JsonMappingPropertyImpl propertyMapping) {
    _lastProperty = propertyMapping;
    try {
      return (TransformResultValueImpl) _delegate.transformProperty(symbolTable, rootObject, propertyMapping);
    } catch (InfiniteRecursionException e) {
      return new TransformResultValueImpl(
              propertyMapping.getSchemaProperty(),
              null,
              DisplayKey.get("Java.Json.Mapping.Transform.InfiniteRecursion", e.getTrace()),
              null
      );
    }
  }

  /**
   * Entries before the first match are skipped; from the match on, each entry's property is
   * appended, with null properties skipped. For example, stack [M1 via P0, M2 via P1] and a new
   * entry for M1 via P2 yields "M1->P0->P1->P2->M1".
   */
  private String formatInfiniteRecursionMessage(LinkedHashSet<TransformStackElement> stack, TransformStackElement element) {
    boolean tracking = false;
    StringBuilder sb = new StringBuilder();
    for (TransformStackElement e : stack) {
      if (e.equals(element)) {
        tracking = true;
        sb.append(e._mapper.getFullyQualifiedName()).append("->");
      }
      if (tracking && e._property != null) {
        sb.append(e._property.getFullyQualifiedName()).append("->");
      }
    }
    sb.append(element._property.getFullyQualifiedName()).append("->").append(element._mapper.getFullyQualifiedName());
    return sb.toString();
  }

  private static class InfiniteRecursionException extends RuntimeException {
    private final String _trace;

    public InfiniteRecursionException(String trace) {
      _trace = trace;
    }

    public String getTrace() {
      return _trace;
    }
  }

  /**
   * A stack entry identified by root object and mapper, plus the property that led to it for the
   * trace.
   */
  private static final class TransformStackElement {
    private final Object _rootObject;
    private final JsonMapperImpl _mapper;
    private final JsonMappingPropertyImpl _property;

    public TransformStackElement(Object rootObject, JsonMapperImpl mapper, JsonMappingPropertyImpl property) {
      _rootObject = rootObject;
      _mapper = mapper;
      _property = property;
    }

    // The property is kept for the trace only and is not part of the identity.
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      TransformStackElement that = (TransformStackElement) o;
      return Objects.equals(_rootObject, that._rootObject) &&
              Objects.equals(_mapper, that._mapper);
    }

    /**
     * Hashes the same two fields that equals compares, which the set relies on for membership.
     */
    @Override
    public int hashCode() {
      return Objects.hash(_rootObject, _mapper);
    }
  }
}
