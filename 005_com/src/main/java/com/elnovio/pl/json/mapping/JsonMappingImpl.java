package com.elnovio.pl.json.mapping;

import com.elnovio.pl.json.base.BaseVersionComparator;
import com.elnovio.pl.json.base.JsonBaseImpl;
import com.elnovio.pl.json.base.JsonBaseTypeImpl;
import com.elnovio.pl.json.base.JsonParseObjectLocation;
import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;

import gw.api.json.JsonVersion;
import gw.api.json.mapping.JsonMapping;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A mapping document whose types are mappers, so references use the '#/mappers/' stanza. It is
 * named and versioned through the base class, and its target schema is found by name through the
 * schema loader on each request rather than held as a field.
 */
public class JsonMappingImpl extends JsonBaseImpl implements JsonMapping
{
  //===============================================================================================================================================================================
  // Static Fields.
  //===============================================================================================================================================================================

  /** A 'null' mapping loader, i.e. a Function that always returns 'null'. */
  public static final Function<String, ? extends JsonMappingWithValidation> NULL_LOADER = s -> null;

  //===============================================================================================================================================================================
  // Fields.
  //===============================================================================================================================================================================

  /** The name of the target (associated) schema to which this mapping can be applied. */
  private final String _targetSchemaName;

  /** A function that provides the lazy-loading capability for schemas. */
  private final Function<String, ? extends JsonSchemaWithValidation> _schemaLoader;

  //===============================================================================================================================================================================
  // Nested classes.
  //===============================================================================================================================================================================

  /**
   * A concrete implementation of JsonBase.TypeReferenceImpl specifically for JSON 'mapper' references.  The only real purpose of this is to make the name of the nested class more readable
   * including in error messages.
   */
  protected static class MapperReferenceImpl extends TypeReferenceImpl
  {
    /**
     * Private, so createTypeReference below is the only place in this file that builds one.
     * parseMapperReference casts the base parser's result to this class, which holds only while
     * that parser builds references through createTypeReference.
     */
    private MapperReferenceImpl(@NotNull String alias, @NotNull String type)
    {
      super(alias, type);
    }
  }

  //===============================================================================================================================================================================
  // Constructors.
  //===============================================================================================================================================================================

  /**
   * Creates a new mapping instance, having set up final field values.
   *
   * @param location The location of the mapping definition within the parsed JSON document.
   * @param targetSchemaName The name of the target (associated) schema to which this mapping can be applied.
   * @param mappingName The name of this mapping.
   * @param mappingVersion The version of this mapping.
   * @param combines A list of names of other mappings that this mapping is combined with.
   * @param importFQNs A map of imported mapping names, with the key being the given import alias and the value being the full mapping name.
   * @param directImports A set of strings representing the directly imported mappings, i.e. the (string) keys of the imports, not the mapping instances themselves.
   * @param mappings The mapping's mapper definitions.
   * @param mappingLoader A function that provides the lazy-loading capability for mappings.
   * @param schemaLoader A function that provides the lazy-loading capability for schemas.
   */
  JsonMappingImpl(@NotNull JsonParseObjectLocation location, @NotNull String targetSchemaName, @NotNull String mappingName, @NotNull JsonVersion mappingVersion,
                  @NotNull List<String> combines, @NotNull Map<String, String> importFQNs, @NotNull Set<String> directImports, @NotNull Map<String, JsonMapperImpl> mappings,
                  @NotNull Function<String, ? extends JsonMappingWithValidation> mappingLoader, @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader)
  {
    // The mapping loader becomes the base's combined-base loader. getCombinedBaseLoader casts it
    // back to a mapping loader, which holds only because a mapping loader is always passed here.
    super(location, mappingName, mappingVersion, combines, importFQNs, directImports, mappings, mappingLoader);
    _targetSchemaName = targetSchemaName;
    // The loader is only stored, not called, so building a mapping never loads its target schema.
    // Whether repeated lookups return the same schema depends on the loader.
    _schemaLoader = schemaLoader;
  }

  //===============================================================================================================================================================================
  // Methods.
  //===============================================================================================================================================================================

  /**
   * @return The string '#/mappers/'.  This provides the base schema pointer for the JSON mapping as part of the JSON Schema specification.
   */
  public static String getMapperStanzaImpl() { return "#/mappers/"; }

  /**
   * Overrides the getTypeStanza() method of JsonBaseImpl, to use mapper references instead.
   *
   * @return The mapper-stanza, which is '#/mappers/'.
   */
  @Override
  @NotNull
  protected String getTypeStanza() { return getMapperStanzaImpl(); }

  /**
   * @return The mapping instance's grouping for mappers, which is '#/mappers/'.
   */
  @NotNull
  protected String getMapperStanza() { return getTypeStanza(); }

  /**
   * @return The name of the target (associated) schema to which this mapping can be applied.
   */
  @NotNull
  public String getTargetSchemaName() { return _targetSchemaName; }

  /**
   * @see gw.api.json.mapping.JsonMapping#getTargetSchema()
   */
  @Override
  @Nullable
  public JsonSchemaImpl getTargetSchema() { return getTargetSchemaWithValidation().getBase(); }

  /**
   * @return The instance's loaded target schema, as a JsonSchemaWithValidation that is guaranteed to be non-null.
   */
  @NotNull
  JsonSchemaWithValidation getTargetSchemaWithValidation() { return _schemaLoader.apply(_targetSchemaName); }

  /**
   * @return The Function that provides lazy-loading of target schema information (given the target schema's name).
   */
  Function<String, ? extends JsonSchemaWithValidation> getSchemaLoader() { return _schemaLoader; }

  /**
   * Overrides the abstract JsonBaseImpl.createComparator() method in order to create a mapping-specific type of comparator.
   *
   * @param comparisonModes The set of comparison modes that should be applied by the comparator.
   * @param typeFilter Function that provides the caller with the ability to filter certain types out of the comparison process.
   * @param combinationComparison Flag indicating whether or not the comparator should be configured for combination comparison, or right-hand-side comparison.
   * @return The new comparator.
   */
  @Override
  @NotNull
  protected MappingVersionComparator createComparator(@NotNull EnumSet<BaseVersionComparator.Mode> comparisonModes, @NotNull Function<JsonBaseTypeImpl, Boolean> typeFilter, boolean combinationComparison)
  {
    // Each call returns a new comparator configured with the given modes, filter and combination
    // flag.
    return new MappingVersionComparator(comparisonModes, typeFilter, combinationComparison);
  }

  /**
   * Overrides the abstract JsonBaseImpl.createTypeReference() method in order to create a mapping-specific type of reference.
   *
   * @param alias The reference's alias string.  This may be empty/blank for same-file references (i.e. without an import alias).
   * @param type The referenced mapper's type.
   * @return The new mapper reference instance.
   */
  @Override
  @NotNull
  protected MapperReferenceImpl createTypeReference(@NotNull String alias, @NotNull String type)
  {
    // Overriding this is what makes every reference parsed for a mapping a MapperReferenceImpl, so
    // the casts in parseMapperReference succeed.
    return new MapperReferenceImpl(alias, type);
  }

  /**
   * A lightly renamed version of JsonBaseImpl.parseTypeReference(), specifically for mapper references.
   *
   * @param mapperReferenceStr A string representing a mapper reference, which may be either of the form '#/mappers/\<mapper-alias\>' or 'import-alias#/mappers/\<mapper-alias\>'.
   * @return The mapper reference object.
   * @throws JsonValidationException If the string is improperly formatted, identifies incorrect type stanza, or identifies an invalid alias.
   */
  @NotNull
  protected MapperReferenceImpl parseMapperReference(@NotNull String mapperReferenceStr)
  {
    // The cast depends on createTypeReference above.
    return (MapperReferenceImpl)super.parseTypeReference(mapperReferenceStr);
  }

  /**
   * A lightly renamed version of JsonBaseImpl.resolveTypeReference(), specifically for mapper references.
   *
   * @param mapperReferenceStr A string representing a mapper reference, which may be either of the form '#/mappers/\<mapper-alias\>' or 'import-alias#/mappers/\<mapper-alias\>'.
   * @return The mapping mapper referenced by the string.
   * @throws JsonValidationException If the string is improperly formatted or does not reference a mapper defined on the schema.
   */
  @NotNull
  protected JsonMapperImpl resolveMapperReference(@Nullable String mapperReferenceStr)
  {
    // The cast holds because the base holds only the JsonMapperImpl values given to the
    // constructor as its types.
    return (JsonMapperImpl)super.resolveTypeReference(mapperReferenceStr);
  }

  /**
   * @return The mapping instance's list of combined-with other mapping names.
   */
  @Override
  @NotNull
  protected List<String> getCombines() { return super.getCombines(); }

  /**
   * Using covariant returns to change the return type here, just to minimize casting in other mapping code.
   *
   * @return The mapping's mappers mapping.
   */
  @Override
  @NotNull
  protected Map<String, ? extends JsonMapperImpl> getTypes() { return (Map<String, ? extends JsonMapperImpl>)super.getTypes(); }

  /**
   * For clarity, this returns the same object as getTypes().
   *
   * @see gw.api.json.mapping.JsonMapping#getMappers()
   */
  @Override
  @NotNull
  public Map<String, ? extends JsonMapperImpl> getMappers() { return getTypes(); }

  /**
   * Using covariant returns to change the return type here, just to minimize casting in other mapping code.
   *
   * @return The combined-with base mapping loading Function from this instance.
   */
  @Override
  @NotNull
  protected Function<String, ? extends JsonMappingWithValidation> getCombinedBaseLoader() { return (Function<String, ? extends JsonMappingWithValidation>)super.getCombinedBaseLoader(); }

  /**
   * @return A suitable JsonValidationException for use when a mapper reference has validated against the JSON schema, but can't be resolved.
   */
  @Override
  @NotNull
  protected JsonValidationException outputTypeReferenceMissingError()
  {
    // All these errors use the mapping's own location, not the location of the offending
    // reference.
    return new JsonValidationException(getLocation(), "Java.Json.Mapping.Validation.ResolveMapperReference.Missing");
  }

  /**
   * @param mapperReferenceStr The string representation of a mapper reference.
   * @return A suitable JsonValidationException for use when a mapper reference has invalid syntax, yet it has managed to validate against the JSON schema.
   */
  @Override
  @NotNull
  protected JsonValidationException outputTypeReferenceSyntaxError(@NotNull String mapperReferenceStr)
  {
    // The stanza is passed so the message can show the expected reference form alongside the bad
    // string.
    return new JsonValidationException(getLocation(), "Java.Json.Mapping.Validation.ResolveMapperReference.Syntax", mapperReferenceStr, getMapperStanza());
  }

  /**
   * @param mapperReference The supplied MapperReferenceImpl (guaranteed non-null).
   * @param importFQN The expanded import FQN found.
   * @return A suitable JsonValidationException for use when a mapper reference fails to expand out to a full mapping name.
   */
  @Override
  @NotNull
  protected JsonValidationException outputTypeReferenceError(@NotNull TypeReferenceImpl mapperReference, @NotNull String importFQN)
  {
    // Argument order (mapper type, then import FQN) must match the placeholders of the message
    // key.
    return new JsonValidationException(getLocation(), "Java.Json.Mapping.Validation.ResolveMapperReference", mapperReference.getType(), importFQN);
  }

  /**
   * @param mapperReference The supplied MapperReferenceImpl (guaranteed non-null).
   * @return A suitable JsonValidationException for use when a mapper reference identifies an invalid alias.
   */
  @Override
  @NotNull
  protected JsonValidationException outputTypeReferenceAliasError(@NotNull TypeReferenceImpl mapperReference)
  {
    // Argument order (alias, then this mapping's full name) must match the placeholders of the
    // message key.
    return new JsonValidationException(getLocation(), "Java.Json.Mapping.Validation.ResolveMapperReference.Alias", mapperReference.getAlias(), getFullyQualifiedName());
  }

  /**
   * @param mapperReference The supplied MapperReferenceImpl (guaranteed non-null).
   * @param importFQN The expanded import FQN found.
   * @return A suitable JsonValidationException for use when a mapper reference identifies an invalid import.
   */
  @NotNull
  @Override
  protected JsonValidationException outputTypeReferenceImportError(@NotNull TypeReferenceImpl mapperReference, @NotNull String importFQN)
  {
    // Argument order (import FQN, this mapping's full name, alias) must match the placeholders of
    // the message key.
    return new JsonValidationException(getLocation(), "Java.Json.Mapping.Validation.BadImport", importFQN, getFullyQualifiedName(), mapperReference.getAlias());
  }
}
