/*
 * Wraps another data transformer so that only the properties selected by a filter query are
 * materialized, while every other property is returned with a null value. The constructor loads a
 * query context for the query and the target schema and type, validates the inputs, and either
 * throws or records errors, depending on throwOnErrors. During transformation, each property is
 * pushed on a stack, the stack is rendered as a slash-separated path, and that path is looked up
 * in the set of allowed paths the context provides. Matching properties are passed to the wrapped
 * transformer; once errors have been recorded, every property transform returns an error value
 * instead.
 */
package com.elnovio.pl.json.filter.data;

import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.filter.QLCtx;
import com.elnovio.pl.json.filter.QLUtils;
import com.elnovio.pl.json.mapping.DataTransformer;
import com.elnovio.pl.json.mapping.DelegatingDataTransformer;
import com.elnovio.pl.json.mapping.JsonMapperImpl;
import com.elnovio.pl.json.mapping.JsonMappingPropertyImpl;
import com.elnovio.pl.json.mapping.TransformResultValueImpl;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.JsonSchemaPropertyImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.util.Suppliers;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.json.filter.Filter;
import gw.api.json.mapping.TransformResult;
import gw.api.json.mapping.TransformResultValue;
import gw.api.locale.DisplayKey;
import gw.lang.parser.ISymbolTable;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

public class FilteringDataTransformer extends DelegatingDataTransformer
{
  private static final Logger _log = PLLoggerCategory.JSON_FILTER_TRANSFORM;
  private final boolean _throwOnErrors;
  private final JsonMapperImpl _targetMapping;
  private final BiFunction<String, String, Optional<QLCtx>> _ctxLoader;
  private final Filter _filter;
  private final String _targetSchema;
  private final String _targetType;
  private final Optional<QLCtx> _ctx;
  /**
   * Memoized so the context's path set is fetched once and reused on every property check.
   */
  private final Supplier<Set<String>> _paths = Suppliers.memoize(this::paths);
  /**
   * Holds the properties whose transforms are still in progress, innermost on top; path() reads it
   * from the bottom up to build the current path.
   */
  private final Deque<JsonMappingPropertyImpl> _propStack = new ArrayDeque<>();
  private final JsonValidationResult _validation = new JsonValidationResult();
  private final boolean _isDebug;
  /**
   * Set only when errors are recorded in non-throwing mode; from then on each property transform
   * short-circuits to the error value.
   */
  private boolean _hasErrors = false;

  public FilteringDataTransformer(Filter filter, BiFunction<String,String, Optional<QLCtx>> ctxLoader, JsonMapperImpl targetMapping, DataTransformer dataTransformer, boolean throwOnErrors)
  {
    super(dataTransformer);
    _throwOnErrors = throwOnErrors;
    _targetMapping = targetMapping;
    _filter = filter;
    _ctxLoader = ctxLoader;

    JsonSchemaDefinitionImpl schemaDefinition = _targetMapping.getSchemaDefinition();
    _targetSchema = schemaDefinition.getContainer().getFullyQualifiedName();
    _targetType = _targetMapping.getSchemaDefinitionName();
    // The loader receives the query and a key of the form schema#type; an empty Optional means no
    // context was found, which checkErrors reports.
    _ctx = _ctxLoader.apply(_filter.getQuery(), _targetSchema+"#"+_targetType);
    checkErrors();
    _isDebug = _log.isDebugEnabled();
    if( _isDebug ) {
      _log.debug("paths: -> {}", validPaths());
    }
  }

  public FilteringDataTransformer(Filter filter, JsonMapperImpl targetMapping, DataTransformer dataTransformer, boolean throwOnErrors)
  {
    // The first loader argument is ignored, because the query is read from the captured filter
    // instead.
    this(filter,
         (unused, schema)-> PLDependencies.getFilterSchemaCache().getQLCtx(filter.getQuery(), schema),
         targetMapping,
         dataTransformer,
         throwOnErrors);
  }

  /**
   * Location reported for issues when no filter is present, since there is no filter location to
   * use.
   */
  private static JsonLocation nullFilterLocation = new JsonLocation("FilteringDataTransformer.java", null);

  /**
   * Collects one issue per missing input (mapping, filter, query, schema, type) before deciding
   * how to react.
   */
  private void checkErrors() {
    if( _targetMapping == null ) {
      _validation.addIssue(_filter.getLocation(),
                           JsonValidationIssueSeverity.Error,
                           "Java.Json.Filter.Validation.MappingRequired",
                           null, null);
    }
    if( _filter == null ) {
      _validation.addIssue(nullFilterLocation,
                           JsonValidationIssueSeverity.Error,
                           "Java.Json.Filter.Validation.SpecRequired",
                           null, null);
    } else if( StringUtils.isBlank(_filter.getQuery()) ) {
      _validation.addIssue(_filter.getLocation(),
                           JsonValidationIssueSeverity.Error,
                           "Java.Json.Filter.Validation.QueryRequired",
                           null, null);
    }

    if( StringUtils.isBlank(_targetSchema) ) {
      _validation.addIssue(_filter == null ? nullFilterLocation : _filter.getLocation(),
                           JsonValidationIssueSeverity.Error,
                           "Java.Json.Filter.Validation.SchemaRequired",
                           null, null);
    }
    if( StringUtils.isBlank(_targetType) ) {
      _validation.addIssue(_filter == null ? nullFilterLocation : _filter.getLocation(),
                           JsonValidationIssueSeverity.Error,
                           "Java.Json.Filter.Validation.TypeRequired",
                           null, null);
    }

    // In throwing mode, only a missing context or a parse failure throws; issues recorded above
    // are logged but do not stop construction.
    if( _throwOnErrors ) {
      if( !_ctx.isPresent() ) {
        throw new JsonValidationException(_filter == null ? nullFilterLocation : _filter.getLocation(),
                                          "Java.Json.Filter.Validation.NotFound",
                                          _filter + "#" + _targetSchema);
      }
      checkParseErrors();
    } else {
      // In non-throwing mode, any parse error or any recorded issue marks the transformer as
      // failed, and a parse-error issue is added; its text is empty when only input issues exist.
      if( hasParseErrors() || _validation.hasIssues()) {
        _hasErrors = true;
        _validation.addIssue(_filter == null ? nullFilterLocation : _filter.getLocation(),
                             JsonValidationIssueSeverity.Error,
                             "Java.Json.Filter.Query.Parse.Error",
                             getParseErrors());
      }
    }
    logErrors();
  }

  private boolean hasParseErrors() {
    // With no context present this is false, so callers never dereference an empty Optional.
    return _ctx.isPresent() && _ctx.get().hasParseErrors();
  }

  private void checkParseErrors() {
    if( hasParseErrors() ) {
      throw _ctx.get().getParseException();
    }
  }

  private String getParseErrors() {
    if( hasParseErrors() ) {
      return _ctx.get().getParseErrors();
    }
    return "";
  }

  private Exception getParseException() {
    if( hasParseErrors() ) {
      return _ctx.get().getParseException();
    }
    return null;
  }

  /**
   * The error result carries no schema property and no value, only the localized parse-error
   * message and the context's exception (null when there was no parse error).
   */
  private TransformResultValue getErrorValue() {
    return new TransformResultValueImpl(null,
                                        null,
                                        DisplayKey.get("Java.Json.Filter.Query.Parse.Error", getParseErrors()),
                                        getParseException());
  }

  public void logErrors() {
    if( _validation.hasIssues() ) {
      _validation.logIssues(PLLoggerCategory.JSON_FILTER_TRANSFORM);
    }
  }

  /**
   * An absent context yields an empty set, so no property path can match and every property is
   * excluded.
   */
  private Set<String> paths() {
    if( _ctx.isPresent() ) {
      if( _isDebug ) {
        _log.debug("idl: -> {}", _ctx.isPresent() ? _ctx.get().getIDL() : "parse error");
      }
      return _ctx.get().getPathSpec();
    }
    return Collections.emptySet();
  }

  private String validPaths() {
    // Formats the paths one per tab-indented line between braces, for the debug log only.
    StringJoiner builder = new StringJoiner("\n\t", "\n{\n\t", "\n}\n");
    paths().stream().forEach( p -> builder.add(p) );
    return builder.toString();
  }

  /**
   * Matching is an exact string comparison, so a path differing only in a trailing slash or the []
   * suffix will not match.
   */
  private boolean shouldMaterialize() {
    String currentPath = path();
    Set<String> paths = _paths.get();
    boolean shouldMaterialize = paths.contains( currentPath );
    if( isAdditionalProperty() && _isDebug ) {
      _log.debug("additionalProperty -> " + currentPath);
    }

    if( _isDebug ) {
      _log.debug((shouldMaterialize ? "+" : "-") + " -> " + currentPath);
    }
    return shouldMaterialize;
  }

  private JsonSchemaPropertyImpl getCurrentSchemaProperty() {
    JsonMappingPropertyImpl mappingProperty = _propStack.peek();
    return mappingProperty != null ? mappingProperty.getSchemaProperty() : null;
  }

  private boolean isAdditionalProperty() {
    JsonSchemaPropertyImpl schemaProperty = getCurrentSchemaProperty();
    return schemaProperty != null ? schemaProperty.isAdditionalPropertiesProperty() : false;
  }

  /**
   * Objects pass straight through with no error check or filtering; filtering happens only at the
   * property level.
   */
  @Override
  public TransformResult transformObject(Object rootObject, JsonMapperImpl mappingMapper)
  {
    return _delegate.transformObject(rootObject, mappingMapper);
  }

  @Override
  public TransformResultValue transformAdditionalPropertyValue(ISymbolTable symbolTable, Object element, String key, @NotNull JsonMappingPropertyImpl additionalProperties)
  {
    if( _hasErrors ) {
      return getErrorValue();
    }
    // The property is pushed before the check so it becomes the last segment of the path, and the
    // finally block pops it on every exit (excluded, delegated or thrown), keeping the stack
    // balanced.
    try {
      _propStack.push(additionalProperties);
      if( !shouldMaterialize() ) { // path does not match, exclude
        return createNullResult(additionalProperties.getSchemaProperty());
      }
      return _delegate.transformAdditionalPropertyValue(symbolTable, element, key, additionalProperties);
    } finally {
      _propStack.pop();
    }
  }

  /**
   * Same flow as additional properties: short-circuit on errors, push, match the path, then either
   * return a null result or delegate.
   */
  @Override
  public TransformResultValue transformProperty(ISymbolTable symbolTable, Object rootObject, JsonMappingPropertyImpl propertyMapping)
  {
    if( _hasErrors ) {
      return getErrorValue();
    }
    try {
      _propStack.push(propertyMapping);
      if( !shouldMaterialize() ) { // path does not match, exclude
        return createNullResult(propertyMapping.getSchemaProperty());
      }
      return _delegate.transformProperty(symbolTable, rootObject, propertyMapping);
    } finally {
      _propStack.pop();
    }
  }

  /**
   * Excluded properties keep their schema property but get a null value, with no message and no
   * exception.
   */
  protected TransformResultValueImpl createNullResult(JsonSchemaPropertyImpl schemaProperty) {
    return new TransformResultValueImpl(schemaProperty, null, null, null);
  }

  protected boolean isPlural(JsonSchemaPropertyImpl schemaProperty) {
    return schemaProperty.isObjectArray() || schemaProperty.isScalarArray();
  }

  /**
   * True only for scalar and scalarArray; every other property type falls out of the switch to
   * false.
   */
  protected boolean isScalar(JsonSchemaPropertyImpl jsType) {
    JsonSchemaPropertyImpl.JsonSchemaPropertyType type = jsType.getJsonSchemaPropertyType();
    switch (type) {
      case scalar:
      case scalarArray:  // scalar array
        return true;
    }
    return false;
  }

  /**
   * Builds "/" + schema + "/" + type + "/" followed by one segment per stacked property, outermost
   * first, and a trailing "/". For example, schema S, type T, and a stack holding object property
   * address under which scalar array lines sits give "/S/T/address/lines[]/", each name first
   * converted by toGraphQLName.
   */
  protected String path() {
    if( _propStack.isEmpty() ) {
      return "";
    }
    StringJoiner sj = new StringJoiner("/", "/", "/");
    sj.add(_targetSchema);
    sj.add(QLUtils.toGraphQLName(_targetType));
    // An ArrayDeque used as a stack pushes at its head, so the descending iterator walks from the
    // outermost property down to the current one.
    Iterator<JsonMappingPropertyImpl> iter = _propStack.descendingIterator();
    while( iter.hasNext() ) {
      JsonMappingPropertyImpl prop = iter.next();
      JsonSchemaPropertyImpl schemaProperty = prop.getSchemaProperty();
      boolean isPlural = isPlural(schemaProperty);
      String name = QLUtils.toGraphQLName(prop.getName());
      if( schemaProperty.isAdditionalPropertiesProperty() ) {
        // Additional-properties entries use one fixed segment name, so any key under them maps to
        // the same path.
        name = "__gwAdditionalProps";
      }
      if (isPlural) {
        sj.add(name + "[]");
      }
      else {
        sj.add(name);
      }
    }
    return sj.toString();
  }
}
