/*
 * Models a whole JSON schema document, adding title, description and an optional XML namespace to
 * the shared JsonBaseImpl behaviour. The generic type-reference handling of the superclass is
 * bound to the "#/definitions/" stanza, and references are parsed and resolved there, then cast to
 * DefinitionReferenceImpl and JsonSchemaDefinitionImpl. A set of overrides turns each reference,
 * import and warning-suppression problem into a JsonValidationException carrying this schema's
 * location and a schema-specific display key. The XML namespace is either the one given or one
 * derived from the fully qualified name.
 */
package com.elnovio.pl.json.schema;

import com.elnovio.pl.json.base.BaseVersionComparator;
import com.elnovio.pl.json.base.JsonBaseImpl;
import com.elnovio.pl.json.base.JsonBaseTypeImpl;
import com.elnovio.pl.json.base.JsonParseObjectLocation;
import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.util.Suppliers;

import gw.api.json.JsonVersion;
import gw.api.json.schema.JsonSchema;
import gw.api.system.EnumParameterKey;
import gw.api.system.PLConfigParameters;
import gw.api.system.WarningMode;
import gw.xsd.gw.gw_schema_additions.attributes.Type;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonSchemaImpl extends JsonBaseImpl implements JsonSchema {

  /**
   * A combined-schema loader that returns null for every name.
   */
  public static final Function<String, ? extends JsonSchemaWithValidation> NULL_LOADER = s -> null;
  
  /** Optional human-readable title
   */
  @Nullable
  private final String _title;

  /** Optional human-readable description
   */
  @Nullable
  private final String _description;

  /**
   * Null when the schema sets no namespace; getCalculatedXmlNamespace then derives one.
   */
  @Nullable
  private final String _xmlNamespace;
  @NotNull
  private final Supplier<String> _xmlNamespaceSupplier = Suppliers.memoize(this::calculateXmlNamespace);

  protected JsonSchemaImpl( @NotNull JsonParseObjectLocation location,
                            @NotNull String name,
                            @NotNull JsonVersion version,
                            @Nullable String title,
                            @Nullable String description,
                            @Nullable String xmlNamespace,
                            @Nullable Boolean xmlInlineImportsWhenExternalized,
                            @Nullable List<String> xGwSuppressWarnings,
                            @NotNull List<String> combines,
                            @NotNull Map<String,String> importFQNs,
                            @NotNull Set<String> directImports,
                            @NotNull Map<String, ? extends JsonBaseTypeImpl> schemaDefinitions,
                            @NotNull Function<String, ? extends JsonSchemaWithValidation> combinedSchemaLoader )
  {
    // The superclass keeps version, warning suppressions, combines, imports and definitions;
    // title, description and XML namespace are kept here.
    super( location, name, version, xGwSuppressWarnings, combines, importFQNs, directImports, schemaDefinitions, combinedSchemaLoader );
    _title = title;
    _description = description;
    _xmlNamespace = xmlNamespace;
  }

  @Override
  protected EnumParameterKey<WarningMode> overrideWarningConfigParameter()
  {
    // Selects the configuration parameter that overrides warning handling for JSON schemas.
    return PLConfigParameters.OverrideJSONSchemaWarnings;
  }

  /**
   * parseDefinitionReference casts to this type, so any reference returned by the superclass
   * parser must come from createTypeReference.
   */
  static class DefinitionReferenceImpl extends TypeReferenceImpl
  {
    private DefinitionReferenceImpl( @NotNull String schemaName, @NotNull String definitionName )
    {
      super( schemaName, definitionName );
    }
  }

  @Nullable
  public String getTitle()
  {
    return _title;
  }

  @Nullable
  public String getDescription()
  {
    return _description;
  }

  /**
   * Static so findSchemaDefinition can split a fully qualified name without a schema instance;
   * getTypeStanza and getDefinitionStanza return the same value.
   */
  public static String getDefinitionStanzaImpl()
  {
    return "#/definitions/";
  }

  @NotNull
  @Override
  protected String getTypeStanza()
  {
    return getDefinitionStanzaImpl();
  }

  @NotNull
  public String getDefinitionStanza()
  {
    return getTypeStanza();
  }

  @NotNull
  @Override
  public SchemaVersionComparator createComparator( @NotNull EnumSet<BaseVersionComparator.Mode> comparisonModes, @NotNull Function<JsonBaseTypeImpl, Boolean> typeFilter, boolean combinationComparison )
  {
    // Builds the comparator used to compare schema versions, using the given modes and type
    // filter.
    return new SchemaVersionComparator( comparisonModes, typeFilter, combinationComparison );
  }

  @NotNull
  @Override
  protected DefinitionReferenceImpl createTypeReference( @NotNull String schemaName, @NotNull String definitionName )
  {
    return new DefinitionReferenceImpl( schemaName, definitionName );
  }

  @NotNull
  protected DefinitionReferenceImpl parseDefinitionReference( @NotNull String definitionReferenceStr )
  {
    return (DefinitionReferenceImpl)super.parseTypeReference( definitionReferenceStr );
  }

  @NotNull
  public JsonSchemaDefinitionImpl resolveDefinitionReference( @Nullable String definitionReferenceStr )
  {
    // The cast requires every type held by this schema to be a JsonSchemaDefinitionImpl.
    return (JsonSchemaDefinitionImpl)super.resolveTypeReference( definitionReferenceStr );
  }

  @NotNull
  @Override
  public List<String> getCombines()
  {
    return super.getCombines();
  }

  @NotNull
  @Override
  public String getImportProperty()
  {
    // Names the property in which this schema format declares its imports.
    return "x-gw-import";
  }

  @NotNull
  @Override
  protected Map<String, ? extends JsonSchemaDefinitionImpl> getTypes()
  {
    return (Map<String, ? extends JsonSchemaDefinitionImpl>)super.getTypes();
  }

  @NotNull
  @Override
  public Map<String, ? extends JsonSchemaDefinitionImpl> getDefinitions()
  {
    // Definitions are the schema's types under the JSON schema name.
    return getTypes();
  }

  @NotNull
  @Override
  protected Function<String, ? extends JsonSchemaWithValidation> getCombinedBaseLoader()
  {
    return (Function<String, ? extends JsonSchemaWithValidation> )super.getCombinedBaseLoader();
  }

  @NotNull
  @Override
  protected JsonValidationException outputTypeReferenceMissingError()

  {
    // Raised when a definition reference is missing.
    return new JsonValidationException( getLocation(), "Java.Json.Schema.Validation.ResolveDefinitionReference.Missing" );
  }

  @NotNull
  @Override
  protected JsonValidationException outputTypeReferenceSyntaxError( @NotNull String definitionReferenceStr )

  {
    // The message includes the malformed reference together with the expected "#/definitions/"
    // prefix.
    return new JsonValidationException( getLocation(), "Java.Json.Schema.Validation.ResolveDefinitionReference.Syntax", definitionReferenceStr, getDefinitionStanza() );
  }

  @NotNull
  @Override
  protected JsonValidationException outputTypeReferenceError( @NotNull TypeReferenceImpl typeReference, @NotNull String targetFQN )

  {
    // Reports a reference whose definition name cannot be found in the target schema.
    return new JsonValidationException( getLocation(), "Java.Json.Schema.Validation.ResolveDefinitionReference", typeReference.getTypeName(), targetFQN );
  }

  @NotNull
  @Override
  protected JsonValidationException outputTypeReferenceAliasError( @NotNull TypeReferenceImpl typeReference )

  {
    // Reports a reference whose alias (base name) is not known to this schema.
    return new JsonValidationException( getLocation(), "Java.Json.Schema.Validation.ResolveDefinitionReference.Alias", typeReference.getBaseName(), getFullyQualifiedName() );
  }

  @NotNull
  @Override
  protected JsonValidationException outputTypeReferenceImportError( @NotNull TypeReferenceImpl typeReference, @NotNull String importFQN )

  {
    // Reports an import that cannot be loaded, naming the import, this schema and the alias that
    // used it.
    return new JsonValidationException( getLocation(), "Java.Json.Schema.Validation.BadImport", importFQN, getFullyQualifiedName(), typeReference.getBaseName() );
  }

  @NotNull
  @Override
  protected JsonValidationException outputDuplicateWarningCategoryError( @NotNull String warningCategoryName )

  {
    String propName = "x-gw-suppress-warnings";
    // The location and JSON path are narrowed to the x-gw-suppress-warnings property so the error
    // points at the repeated category rather than at the schema root.
    return new JsonValidationException( getLocation().getLocations( propName ), "Java.Json.Schema.Validation.DuplicateWarningCategory", getJsonPath().child( propName ).toJsonPathString(), propName, warningCategoryName );
  }

  @NotNull
  @Override
  protected JsonValidationException outputRedundantAllWarningCategoryError()

  {
    String propName = "x-gw-suppress-warnings";
    // Raised when the suppression list repeats coverage already given by the all-warnings
    // category.
    return new JsonValidationException( getLocation().getLocations( propName ), "Java.Json.Schema.Validation.RedundantAllWarningCategory", getJsonPath().child( propName ).toJsonPathString(), propName );
  }

  @Nullable
  public String getXmlNamespace()
  {
    return _xmlNamespace;
  }

  @NotNull
  public String getCalculatedXmlNamespace()
  {
    return _xmlNamespaceSupplier.get();
  }

  @NotNull
  private String calculateXmlNamespace()
  {
    // Example: with no explicit namespace and a fully qualified name "a.b", the result is the
    // namespace URI of Type.$QNAME followed by "/a.b"; an explicit namespace is returned
    // unchanged.
    return _xmlNamespace != null ? _xmlNamespace : Type.$QNAME.getNamespaceURI() + "/" + getFullyQualifiedName();
  }
}
