/*
 * Wraps another data transformer so that only properties whose path appears in a query's path set
 * are transformed; every other property gets an empty result. The constructor builds a context key
 * from the target mapping's schema and type, loads a context for the filter's query, and then
 * validates. In throwing mode a missing context or a parse error throws from the constructor.
 * Otherwise any problem sets a flag, and from then on every property transform returns an error
 * value. Each call to transformProperty keeps its property on a stack for the length of the call.
 * Any transformProperty call made on this instance while the delegate runs sees the enclosing
 * properties on that stack and so builds the nested path.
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

 public class FilteringDataTransformer extends DelegatingDataTransformer {
   private final boolean _throwOnErrors;
   private final JsonMapperImpl _targetMapping;
   private final BiFunction<String, String, Optional<QLCtx>> _ctxLoader;
   private final Filter _filter;
   private final String _targetSchema;
   private final String _targetType;
   private final Optional<QLCtx> _ctx;
   /**
    * This is computed once, on the first path check, from the context's path spec. With no context
    * it is an empty set, so no property is materialized.
    */
   private final Supplier<Set<String>> _paths = Suppliers.memoize(this::paths);
   /**
    * Holds the property mappings currently being transformed. The head is the innermost property
    * and the tail is the outermost.
    */
   private final Deque<JsonMappingPropertyImpl> _propStack = new ArrayDeque<>();
   private final JsonValidationResult _validation = new JsonValidationResult();

   /**
    * This is set only in non-throwing mode. Once true, transformProperty skips both the path check
    * and the delegate.
    */
   private boolean _hasErrors = false;


   public FilteringDataTransformer(Filter filter, BiFunction<String, String, Optional<QLCtx>> ctxLoader, JsonMapperImpl targetMapping,
                                   DataTransformer dataTransformer, boolean throwOnErrors) {
     super(dataTransformer);
     _throwOnErrors = throwOnErrors;
     _targetMapping = targetMapping;
     _filter = filter;
     _ctxLoader = ctxLoader;

     JsonSchemaDefinitionImpl schemaDefinition = _targetMapping.getSchemaDefinition();
     _targetSchema = schemaDefinition.getContainer().getFullyQualifiedName();
     _targetType = _targetMapping.getSchemaDefinitionName();

     // The key is the schema name and the type name joined by '#'; for example, schema "a.b" and
     // type "Foo" give "a.b#Foo".
     _ctx = _ctxLoader.apply(_filter.getQuery(), _targetSchema + "#" + _targetType);
     checkErrors();
   }

   public FilteringDataTransformer(Filter filter, JsonMapperImpl targetMapping, DataTransformer dataTransformer, boolean throwOnErrors) {
     // The loader ignores its first argument and reads the query from the filter, which is the
     // same value the main constructor passes in.
     this(filter, (unused, schema) -> PLDependencies.getFilterSchemaCache().getQLCtx(filter.getQuery(), schema), targetMapping, dataTransformer, throwOnErrors);
   }

   private static JsonLocation nullFilterLocation = new JsonLocation("FilteringDataTransformer.java", null);

   private void checkErrors() {

     if (_targetMapping == null) {
       _validation.addIssue(_filter.getLocation(), JsonValidationIssueSeverity.Error,
                            "Java.Json.Filter.Validation.MappingRequired", null, null);
     }

     if (_filter == null) {
       _validation.addIssue(nullFilterLocation, JsonValidationIssueSeverity.Error,
                            "Java.Json.Filter.Validation.SpecRequired", null, null);
     }
     else if (StringUtils.isBlank(_filter.getQuery())) {
       _validation.addIssue(_filter.getLocation(), JsonValidationIssueSeverity.Error,
                            "Java.Json.Filter.Validation.QueryRequired", null, null);
     }

     if (StringUtils.isBlank(_targetSchema)) {
       _validation.addIssue(_filter == null ? nullFilterLocation : _filter.getLocation(),
                            JsonValidationIssueSeverity.Error, "Java.Json.Filter.Validation.SchemaRequired", null, null);
     }
     if (StringUtils.isBlank(_targetType)) {
       _validation.addIssue(_filter == null ? nullFilterLocation : _filter.getLocation(),
                            JsonValidationIssueSeverity.Error, "Java.Json.Filter.Validation.TypeRequired", null, null);
     }

     // Issues are logged before the throw decision. In throwing mode, validation issues alone are
     // only logged and do not throw.
     logErrors();

     if (_throwOnErrors) {
       if (!_ctx.isPresent()) {
         throw new JsonValidationException(_filter == null ? nullFilterLocation : _filter.getLocation(),
                                           "Java.Json.Filter.Validation.NotFound", _filter + "#" + _targetSchema);
       }
       else {
         this.checkParseErrors();
       }
     }
     else if (hasParseErrors() || _validation.hasIssues()) {
       // A missing context with no validation issues does not set the flag. It leaves the path set
       // empty instead, so every property becomes a null result.
       _hasErrors = true;
     }
   }

   private boolean hasParseErrors() {
     // An absent context counts as having no parse errors.
     return _ctx.isPresent() ? _ctx.get().hasParseErrors() : false;
   }

   private void checkParseErrors() {
     if (hasParseErrors()) {
       throw _ctx.get().getParseException();
     }
   }

   private String getParseErrors() {
     return hasParseErrors() ? _ctx.get().getParseErrors() : "";
   }

   private Exception getParseException() {
     return hasParseErrors() ? _ctx.get().getParseException() : null;
   }

   private TransformResultValue getErrorValue() {
     // When the flag was set only by validation issues, the parse error text is "" and the
     // exception is null.
     return new TransformResultValueImpl(null, null, DisplayKey.get("Java.Json.Filter.Query.Parse.Error", getParseErrors()),
                                         getParseException());
   }

   public void logErrors() {
     if (_validation.hasIssues()) {
       _validation.logIssues(PLLoggerCategory.JSON_FILTER_TRANSFORM);
     }
   }

   private Set<String> paths() {
     if (_ctx.isPresent()) {
       return _ctx.get().getPathSpec();
     }
     else {
       return Collections.emptySet();
     }
   }

   private boolean shouldMaterialize() {
     String currentPath = path();
     // This is an exact string match, so entries in the path set must use the same slash-wrapped
     // format that path() builds.
     Set<String> paths = _paths.get();
     return paths.contains(currentPath);
   }

   @Override
   public TransformResult transformObject(Object rootObject, JsonMapperImpl mappingMapper) {
     return _delegate.transformObject(rootObject, mappingMapper);
   }

   @Override
   public TransformResultValue transformProperty(ISymbolTable symbolTable, Object rootObject, JsonMappingPropertyImpl propertyMapping) {
     if (_hasErrors) {
       return getErrorValue();
     }
     try {
       // The push happens before the path is computed so that the current property is the last
       // segment. The finally block pops it even if the delegate throws, which keeps the stack
       // balanced for the calls that follow.
       _propStack.push(propertyMapping);
       if (!shouldMaterialize()) {
         // The result keeps the schema property but carries no value, message or exception.
         return createNullResult(propertyMapping.getSchemaProperty());
       }
       else {
         return _delegate.transformProperty(symbolTable, rootObject, propertyMapping);
       }
     }
     finally {
       _propStack.pop();
     }
   }

   protected TransformResultValueImpl createNullResult(JsonSchemaPropertyImpl schemaProperty) {
     return new TransformResultValueImpl(schemaProperty, null, null, null);
   }

   protected String path() {
     // With an empty stack the path is "", which matches only if the path set contains "".
     if (_propStack.isEmpty()) {
       return "";
     }
     // The joiner adds a leading and a trailing slash; for example, if the names come through
     // unchanged, schema "s", type "T" and properties customer then the array addresses give
     // "/s/T/customer/addresses[]/".
     StringJoiner sj = new StringJoiner("/", "/", "/");
     sj.add(_targetSchema);
     sj.add(QLUtils.toGraphQLName(_targetType));

     // push adds at the head, so the descending iterator runs from the tail, which puts the
     // outermost property first.
     Iterator<JsonMappingPropertyImpl> iter = _propStack.descendingIterator();
     while (iter.hasNext()) {
       JsonMappingPropertyImpl prop = iter.next();
       JsonSchemaPropertyImpl schemaProperty = prop.getSchemaProperty();
       // Both object arrays and scalar arrays get a "[]" suffix, so one property name can give two
       // different paths depending on its shape.
       boolean isPlural = schemaProperty.isObjectArray() || schemaProperty.isScalarArray();
       String name = QLUtils.toGraphQLName(prop.getName());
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
