/*
 * Models one JSON mapping document by building on the shared document base: the base keeps the
 * mappers as its types, and this class keeps only the target schema name and a loader that
 * resolves that name on demand. The overrides narrow the base's generic members (type references,
 * the types map, the combined-base loader) to mapper types by casting, and supply the "#/mappers/"
 * stanza for reference strings. The output*Error overrides build JsonValidationExceptions with
 * mapping-specific message keys, and warning overrides are read from the
 * OverrideJSONMappingWarnings parameter.
 */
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
import gw.api.system.EnumParameterKey;
import gw.api.system.PLConfigParameters;
import gw.api.system.WarningMode;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

  public class JsonMappingImpl extends JsonBaseImpl implements JsonMapping
  {
    /**
     * Taken from the document's "schemaName" property by the parser, which substitutes an empty
     * string when it is absent.
     */
    private final String _targetSchemaName;
    /**
     * Turns a schema name into its validated schema; it is applied on each lookup, not once at
     * construction.
     */
    private final Function<String, ? extends JsonSchemaWithValidation> _schemaLoader;

    /**
     * A mapping loader that returns null for every name, for callers that have no other mappings
     * to resolve.
     */
    public static final Function<String, ? extends JsonMappingWithValidation> NULL_LOADER=
      s -> null;

    JsonMappingImpl( @NotNull JsonParseObjectLocation location,
                     @NotNull String targetSchemaName,
                     @NotNull String mappingName,
                     @NotNull JsonVersion mappingVersion,
                     @Nullable List<String> xGwSuppressWarnings,
                     @NotNull List<String> combines,
                     @NotNull Map<String, String> importFQNs,
                     @NotNull Set<String> directImports,
                     @NotNull Map<String, JsonMapperImpl> mappings,
                     @NotNull Function<String, ? extends JsonMappingWithValidation> mappingLoader,
                     @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader )
    {
      // The mappers map becomes the base's types, and the mapping loader goes to the base;
      // getCombinedBaseLoader casts it back to the mapping-loader type.
      super( location, mappingName, mappingVersion, xGwSuppressWarnings, combines, importFQNs, directImports,
             mappings, mappingLoader );

      _targetSchemaName = targetSchemaName;
      _schemaLoader = schemaLoader;
    }

    /**
     * Its private constructor means only code in this class, through createTypeReference, creates
     * instances, which the cast in parseMapperReference depends on.
     */
    protected static class MapperReferenceImpl extends TypeReferenceImpl
    {
      private MapperReferenceImpl( @NotNull String alias, @NotNull String type )
      {
        super( alias, type );
      }
    }

    @Override
    protected EnumParameterKey<WarningMode> overrideWarningConfigParameter()
    {
      return PLConfigParameters.OverrideJSONMappingWarnings;
    }

    /**
     * Static so the prefix is available without an instance; the syntax error message also shows
     * it through getMapperStanza.
     */
    public static String getMapperStanzaImpl()
    {
      return "#/mappers/";
    }

    @Override
    @NotNull
    protected String getTypeStanza()
    {
      return getMapperStanzaImpl();
    }

    @NotNull
    protected String getMapperStanza()
    {
      return getTypeStanza();
    }

    @NotNull
    public String getTargetSchemaName()
    {
      return _targetSchemaName;
    }

    @Override
    @Nullable
    public JsonSchemaImpl getTargetSchema()
    {
      // Goes through the loader on every call, so nothing from the schema is cached in this
      // object.
      return getTargetSchemaWithValidation().getBase();
    }

    @NotNull
    JsonSchemaWithValidation getTargetSchemaWithValidation()
    {
      // Whether repeated calls return the same schema object depends entirely on the loader
      // supplied at construction.
      return _schemaLoader.apply( _targetSchemaName );
    }

    Function<String, ? extends JsonSchemaWithValidation> getSchemaLoader()
    {
      return _schemaLoader;
    }

    @Override
    @NotNull
    protected MappingVersionComparator createComparator( @NotNull EnumSet<BaseVersionComparator.Mode> comparisonModes,
                                                         @NotNull Function<JsonBaseTypeImpl, Boolean> typeFilter,
                                                         boolean combinationComparison )
    {
      return new MappingVersionComparator(comparisonModes, typeFilter, combinationComparison);
    }

    @NotNull
    @Override
    protected MapperReferenceImpl createTypeReference( @NotNull String alias, @NotNull String type )
    {
      return new MapperReferenceImpl( alias, type );
    }

    @NotNull
    protected MapperReferenceImpl parseMapperReference( @NotNull String mapperReferenceStr )
    {
      // The cast holds as long as the base builds parsed references through createTypeReference
      // below.
      return (MapperReferenceImpl)parseTypeReference( mapperReferenceStr );
    }

    @NotNull
    protected JsonMapperImpl resolveMapperReference( @Nullable String mapperReferenceStr )
    {
      // Resolved types come from the mappers map, whose values are JsonMapperImpl, so the cast
      // matches what was stored.
      return (JsonMapperImpl)resolveTypeReference( mapperReferenceStr );
    }

    @Override
    @NotNull
    protected List<String> getCombines()
    {
      return super.getCombines();
    }

    @NotNull
    @Override
    public String getImportProperty()
    {
      return "import";
    }

    @Override
    @NotNull
    protected Map<String, ? extends JsonMapperImpl> getTypes()
    {
      // Unchecked cast; it matches the Map<String, JsonMapperImpl> handed to the constructor.
      return (Map<String, ? extends JsonMapperImpl>)super.getTypes();
    }

    @NotNull
    @Override
    public Map<String, ? extends JsonMapperImpl> getMappers()
    {
      return getTypes();
    }

    @Override
    @NotNull
    protected Function<String, ? extends JsonMappingWithValidation> getCombinedBaseLoader()
    {
      return (Function<String, ? extends JsonMappingWithValidation> )super.getCombinedBaseLoader();
    }

    @NotNull
    @Override
    protected JsonValidationException outputTypeReferenceMissingError()
    {
      // With no reference text to report, the error is placed at the location of the whole
      // mapping.
      return new JsonValidationException( getLocation(), "Java.Json.Mapping.Validation.ResolveMapperReference.Missing" );
    }

    @NotNull
    @Override
    protected JsonValidationException outputTypeReferenceSyntaxError( @NotNull String mapperReferenceStr )
    {
      // Reports the bad reference string together with the mapper stanza, so the message can show
      // the expected prefix.
      return new JsonValidationException( getLocation(),
                                          "Java.Json.Mapping.Validation.ResolveMapperReference.Syntax",
                                          mapperReferenceStr,
                                          getMapperStanza() );
    }

    @NotNull
    @Override
    protected JsonValidationException outputTypeReferenceError( @NotNull TypeReferenceImpl typeReference,
                                                                @NotNull String targetFQN )
    {
      return new JsonValidationException( getLocation(),
                                          "Java.Json.Mapping.Validation.ResolveMapperReference",
                                          typeReference.getTypeName(),
                                          targetFQN );
    }

    @NotNull
    @Override
    protected JsonValidationException outputTypeReferenceAliasError( @NotNull TypeReferenceImpl typeReference )
    {
      // Uses the reference's base name and this mapping's fully qualified name to say which alias
      // could not be found here.
      return new JsonValidationException( getLocation(),
                                          "Java.Json.Mapping.Validation.ResolveMapperReference.Alias",
                                          typeReference.getBaseName(),
                                          getFullyQualifiedName() );
    }

    @NotNull
    @Override
    protected JsonValidationException outputTypeReferenceImportError( @NotNull TypeReferenceImpl typeReference,
                                                                      @NotNull String importFQN )
    {
      return new JsonValidationException( getLocation(),
                                          "Java.Json.Mapping.Validation.BadImport",
                                          importFQN,
                                          getFullyQualifiedName(),
                                          typeReference.getBaseName() );
    }

    @NotNull
    @Override
    protected JsonValidationException outputDuplicateWarningCategoryError( @NotNull String warningCategoryName )
    {
      String propName = "suppress-warnings";
      // Narrows the error location to the suppress-warnings property and reports its JSON path,
      // built by appending that property name to this mapping's path.
      return new JsonValidationException( getLocation().getLocations( propName ),
                                          "Java.Json.Mapping.Validation.DuplicateWarningCategory",
                                          getJsonPath().child( propName ).toJsonPathString(),
                                          propName,
                                          warningCategoryName );
    }

    @NotNull
    @Override
    protected JsonValidationException outputRedundantAllWarningCategoryError()
    {
      String propName = "suppress-warnings";
      // Same location and path scheme as the duplicate-category error, without naming a category.
      return new JsonValidationException( getLocation().getLocations( propName ),
                                          "Java.Json.Mapping.Validation.RedundantAllWarningCategory",
                                          getJsonPath().child( propName ).toJsonPathString(),
                                          propName );
    }
  }
