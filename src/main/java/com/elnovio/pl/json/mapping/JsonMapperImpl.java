/*
 * Represents one named mapper that turns a root object into a transform result, using the schema
 * definition it names in the containing mapping's target schema. The constructor resolves the root
 * type name at once; the schema definition is loaded lazily, once, and kept as either the
 * definition or the exception that stopped it. Each transform call builds a fresh transformer
 * chain from its options and runs each root object through it. When the options ask for it, the
 * call throws on errors. sameRoot and contravariantRoot compare resolved root types, but compare
 * the raw root strings when either type could not be resolved.
 */
package com.elnovio.pl.json.mapping;

import com.google.common.base.Suppliers;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.json.base.JsonBaseTypeImpl;
import com.elnovio.pl.json.base.JsonParseObjectLocation;
import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.filter.data.FilteringDataTransformer;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.JsonSchemaImpl;

import gw.api.json.mapping.JsonMapper;
import gw.api.json.mapping.JsonMappingOptions;
import gw.api.json.mapping.TransformResult;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.util.TypeUtil;
import gw.internal.gosu.parser.Symbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IErrorType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.util.Pair;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonMapperImpl extends JsonBaseTypeImpl implements JsonMapper
{
  /**
   * May be null, in which case loadSchemaDefinition records a NullPointerException and every
   * getSchemaDefinition call throws it.
   */
  private final String _schemaDefinitionName;
  private final String _root;
  /**
   * Never null: when the root name does not resolve, it holds the type system's error type, which
   * sameRoot and contravariantRoot check for.
   */
  @NotNull
  private final IType _rootType;
  /**
   * Memoized with Guava, so the load runs at most once. Because the Pair holds either the
   * definition or the exception, a failed load is cached too and is never retried.
   */
  @NotNull
  private final Supplier<Pair<JsonSchemaDefinitionImpl, Exception>> _schemaDefinitionSupplier;
  private final JsonMappingPropertyImpl _additionalProperties;

  @Override
  protected String getContainerName() {
    return "mappers";
  }

  public JsonMapperImpl( @NotNull String name, @NotNull JsonParseObjectLocation location, @Nullable String schemaDefinitionName, @Nullable String root,
                         @NotNull Map<String, JsonMappingPropertyImpl> mappingProperties, @Nullable JsonMappingPropertyImpl additionalProperties)
  {
    super(location, name, mappingProperties);

    _schemaDefinitionName = schemaDefinitionName;
    _root = root;
    IType rootType = TypeSystem.getByFullNameIfValid(_root);
    // A null lookup result is replaced by the error type rather than stored, so callers of
    // getRootIType never see null.
    _rootType = (rootType == null) ? TypeSystem.getErrorType() : rootType;
    // Loading is deferred to the first getSchemaDefinition call, so building a mapper does not
    // touch the container's target schema.
    _schemaDefinitionSupplier = Suppliers.memoize( this::loadSchemaDefinition );
    _additionalProperties = maybeSetParent( additionalProperties );
  }

  // =================================================================================================================
  // MAPPER PROPERTIES
  // =================================================================================================================

  public String getSchemaDefinitionName()
  {
    return _schemaDefinitionName;
  }

  public String getRoot()
  {
    return _root;
  }

  @Override
  @NotNull
  public IType getRootIType()
  {
    return _rootType;
  }

  @Override
  @Nullable
  public JsonMappingPropertyImpl getAdditionalPropertiesProperty()
  {
    return _additionalProperties;
  }

  @Override
  @NotNull
  public TransformResultImpl transformObject(@NotNull Object rootObject) {
    // Default options: no filter, and whatever recursion and error settings a new
    // JsonMappingOptions carries.
    return transformObject(rootObject, new JsonMappingOptions());
  }

  @Override
  @NotNull
  public TransformResultImpl transformObject(Object rootObject, JsonMappingOptions options) {
    // The transformer chain is built per call, so no transformer instance is shared between
    // separate transform calls.
    return transformObject(rootObject, options, constructTransformer(options));
  }

  /**
   * Builds the chain from the inside out: the core transformer is innermost, a filter wraps it
   * when one is set, and recursion tracking wraps the outside when schema recursion is not
   * allowed. For example, with a filter and recursion disallowed, the result is
   * RecursionTracking(Filtering(Core)).
   */
  private DataTransformer constructTransformer(final JsonMappingOptions options) {
    DataTransformer dataTransformer;
    final CoreDataTransformer coreDataTransformer = new CoreDataTransformer();

    if (options.getFilter() != null) {
      dataTransformer = new FilteringDataTransformer(options.getFilter(), this, coreDataTransformer, options.isThrowOnErrors());
    }
    else {
      dataTransformer = coreDataTransformer;
    }

    if (!options.isAllowSchemaRecursion()) {
      dataTransformer = new RecursionTrackingDataTransformer(dataTransformer);
    }

    return dataTransformer;
  }

  @NotNull
  public TransformResultImpl transformObject(Object rootObject, JsonMappingOptions mappingOptions, DataTransformer dataTransformer) {
    // The try-with-resources closes the profiler frame even when the transform or throwIfErrors
    // throws.
    try (ProfilerFrame ignore = Profiler.push(ProfilerTag.IVIEWS_TRANSFORM)) {
      ignore.setPropertyValue("Schema", _schemaDefinitionName);
      ignore.setPropertyValue("Root", _root);
      ignore.setPropertyValue("RootType", _rootType == null ? "<null>" : _rootType.getName());

      // The cast requires every transformer in the chain to return a TransformResultImpl.
      final TransformResultImpl result = (TransformResultImpl) dataTransformer.transformObject(rootObject, this);
      // Errors are raised only after the whole object has been transformed, so the thrown error
      // reflects the full result.
      if (mappingOptions.isThrowOnErrors()) {
        result.throwIfErrors();
      }
      return result;
    }
  }

  @Override
  @NotNull
  public List<? extends TransformResult> transformObjects(@NotNull Iterable<?> rootObjects) {
    // The stream is sequential, so the result list keeps the iterable's order.
    return transformObjects(StreamSupport.stream(rootObjects.spliterator(), false));
  }

  @Override
  @NotNull
  public List<? extends TransformResult> transformObjects(@NotNull Iterable<?> rootObjects, JsonMappingOptions options) {
    return transformObjects(StreamSupport.stream(rootObjects.spliterator(), false), options);
  }

  @Override
  @NotNull
  public List<? extends TransformResult> transformObjects(@NotNull Object[] rootObjects) {
    return transformObjects(Arrays.stream(rootObjects));
  }

  @Override
  @NotNull
  public List<? extends TransformResult> transformObjects(@NotNull Object[] rootObjects, JsonMappingOptions options) {
    return transformObjects(Arrays.stream(rootObjects), options);
  }

  @Override
  @NotNull
  public List<? extends TransformResult> transformObjects(@NotNull Stream<?> rootObjects) {
    return transformObjects(rootObjects, new JsonMappingOptions());
  }

  @Override
  @NotNull
  public List<? extends TransformResult> transformObjects(@NotNull Stream<?> rootObjects, JsonMappingOptions options) {
    return transformObjects(rootObjects, options, constructTransformer(options));
  }

  private TransformResult throwOnError(final TransformResult result, final boolean throwOnErrors) {
    if (throwOnErrors) {
      result.throwIfErrors();
    }

    return result;
  }

  @NotNull
  public List<? extends TransformResult> transformObjects(@NotNull Stream<?> rootObjects, JsonMappingOptions options, DataTransformer dataTransformer) {
    // Each element is transformed and checked in turn with the same transformer instance. With
    // throwOnErrors set, the first failing result throws and the results collected so far are
    // lost.
    return rootObjects
      .map(object -> dataTransformer.transformObject(object, this))
      .map(result -> throwOnError(result, options.isThrowOnErrors()))
      .collect(Collectors.toList());
  }

  @NotNull
  public ISymbolTable createSymbolTable(@Nullable Object rootObject)
  {
    // Builds a table with one symbol bound to the root object. The symbol is named after the last
    // dotted segment of the root type's relative name, so a name of the form "a.b.Foo" gives the
    // symbol "Foo".
    StandardSymbolTable symbolTable = new StandardSymbolTable();
    String symbolName = _rootType.getRelativeName();
    if (symbolName.indexOf('.') != -1)
    {
      symbolName = symbolName.substring(symbolName.lastIndexOf('.') + 1);
    }
    symbolTable.putSymbol(new Symbol(symbolName, _rootType, rootObject));
    return symbolTable;
  }

  // =================================================================================================================
  // SCHEMA DEFINITION LOADING
  // =================================================================================================================

  @NotNull
  private Pair<JsonSchemaDefinitionImpl, Exception> loadSchemaDefinition()
  {
    // A missing definition name is reported as a NullPointerException with no message.
    if (_schemaDefinitionName == null) {
      return new Pair<>(null, new NullPointerException());
    }
    try
    {
      final JsonSchemaImpl targetSchema = getContainer().getTargetSchema();
      // A missing target schema is thrown as a validation exception, which the catch below turns
      // into the cached failure.
      if (targetSchema == null)
      {
        throw new JsonValidationException(getLocation(), "Java.Json.Schema.Validation.ResolveDefinitionReference", getFullyQualifiedName(), getContainer().getTargetSchemaName());
      }

      String definitionName = _schemaDefinitionName;
      String definitionStanza = targetSchema.getDefinitionStanza();
      // The stanza is prefixed only when the name does not contain it anywhere. For example, if
      // the stanza were S and the name N, the reference resolved would be SN. A name that already
      // contains S is used unchanged.
      if (!definitionName.contains(definitionStanza)) {
        definitionName = new StringBuilder(definitionName).insert(0, definitionStanza).toString();
      }
      return new Pair<>( targetSchema.resolveDefinitionReference(definitionName), null );
    }
    catch (Exception e)
    {
      // Every exception is captured rather than thrown. The memoized supplier then hands the same
      // exception to every later getSchemaDefinition call.
      return new Pair<>(null, e);
    }
  }

  @Override
  @NotNull
  public JsonSchemaDefinitionImpl getSchemaDefinition()
  {
    // The first call here runs loadSchemaDefinition; later calls reuse its cached Pair.
    final Pair<JsonSchemaDefinitionImpl, Exception> suppliedSchemaDefinition = _schemaDefinitionSupplier.get();
    final JsonSchemaDefinitionImpl schemaDefinition = suppliedSchemaDefinition.getFirst();
    if (schemaDefinition != null) {
      return schemaDefinition;
    }
    final Exception e = suppliedSchemaDefinition.getSecond();
    // Runtime exceptions are rethrown as they are, and checked ones are wrapped. If resolution
    // returned null without an exception, this throws a RuntimeException whose cause is null.
    if (e instanceof RuntimeException) {
      throw (RuntimeException) e;
    }
    throw new RuntimeException(e);
  }

  // =================================================================================================================
  // EQUALS()
  // =================================================================================================================

  public boolean sameRoot(@NotNull JsonMapperImpl otherMapper) {

    // Compares roots only, not names, locations or properties.
    final IType thisType = getRootIType();
    final IType otherRootType = otherMapper.getRootIType();

    final IErrorType errorType = TypeSystem.getErrorType();
    if (thisType.equals(errorType) || otherRootType.equals(errorType))
    {
      // If either root type isn’t found, the root string alone governs.
      return this.getRoot().contentEquals(otherMapper.getRoot());
    }
    else
    {
      // Both types resolved: the comparison is plain IType equality, so two different root strings
      // that resolve to the same type count as the same.
      return thisType.equals(otherRootType);
    }
  }

  public boolean contravariantRoot(@NotNull JsonMapperImpl otherMapper) {

    final IType thisType = getRootIType();
    final IType otherRootType = otherMapper.getRootIType();

    final IErrorType errorType = TypeSystem.getErrorType();
    if (thisType.equals(errorType) || otherRootType.equals(errorType))
    {
      // If either root type isn’t found, the root string alone governs.
      return this.getRoot().contentEquals(otherMapper.getRoot());
    }
    else
    {
      // Both types resolved: the result comes from nominal or structural assignability, with this
      // mapper's type passed first. The check is therefore directional, and a.contravariantRoot(b)
      // can differ from b.contravariantRoot(a).
      return TypeUtil.isNominallyOrStructurallyAssignable( thisType, otherRootType);
    }
  }

  // =================================================================================================================
  // inherited properties
  // =================================================================================================================

  @Override
  @NotNull
  public JsonMappingImpl getContainer()
  {
    // The cast relies on every mapper being held by a JsonMappingImpl container.
    return (JsonMappingImpl) super.getContainer();
  }

  @SuppressWarnings("unchecked")
  @Override
  @NotNull
  public Map<String, ? extends JsonMappingPropertyImpl> getNamedProperties()
  {
    return (Map<String, ? extends JsonMappingPropertyImpl>) super.getNamedProperties();
  }


  @Override
  @NotNull
  public Map<String, ? extends JsonMappingPropertyImpl> getProperties()
  {
    // Only named properties are returned; the additional-properties entry is kept separately and
    // is read through getAdditionalPropertiesProperty.
    return getNamedProperties();
  }

}
