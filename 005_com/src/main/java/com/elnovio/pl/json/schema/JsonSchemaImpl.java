/*
 * Represents a whole parsed JSON schema and adapts the generic type-reference machinery of
 * JsonBaseImpl to schema definitions. The reference prefix is "#/definitions/", references are
 * built as DefinitionReferenceImpl, and the base type map is exposed as JsonSchemaDefinitionImpl
 * definitions. Each reference-resolution failure becomes a JsonValidationException at the schema's
 * location, built from a schema-specific display key. It also keeps the title, description and an
 * optional XML namespace, computing a fallback namespace from the fully qualified name when none
 * is given.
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
import gw.xsd.gw.gw_schema_additions.attributes.Type;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collection of behaviors relating to the JsonSchema as a whole
 */
public class JsonSchemaImpl extends JsonBaseImpl implements JsonSchema {
  /**
   * A combined-schema loader that returns null for every name.
   */
  public static final Function<String, ? extends JsonSchemaWithValidation> NULL_LOADER = s -> null;

  /**
   * Its constructor is private, but as a nested class it can still be created anywhere inside
   * JsonSchemaImpl, as createTypeReference does.
   */
  static class DefinitionReferenceImpl extends JsonBaseImpl.TypeReferenceImpl {
    private DefinitionReferenceImpl(@NotNull String alias, @NotNull String type) {
      super(alias, type);
    }
  }

  @Nullable private final String _title;
  @Nullable private final String _description;
  @Nullable private final String _xmlNamespace;
  @NotNull private final Supplier<String> _xmlNamespaceSupplier = Suppliers.memoize(this::calculateXmlNamespace);

  JsonSchemaImpl(
          @NotNull JsonParseObjectLocation location,
          @NotNull String name,
          @NotNull JsonVersion version,
          @Nullable String title,
          @Nullable String description,
          @Nullable String xmlNamespace,
          @Nullable Boolean xmlInlineImportsWhenExternalized,
          @NotNull List<String> combines,
          @NotNull Map<String, String> importFQNs,
          @NotNull Set<String> directImports,
          @NotNull Map<String, ? extends JsonBaseTypeImpl> schemaDefinitions,
          @NotNull Function<String, ? extends JsonSchemaWithValidation> combinedSchemaLoader) {
    super(location, name, version, combines, importFQNs, directImports, schemaDefinitions, combinedSchemaLoader);
    _title = title;
    _description = description;
    _xmlNamespace = xmlNamespace;
  }

  @Nullable
  public String getTitle() {
    return _title;
  }

  @Nullable
  public String getDescription() {
    return _description;
  }

  /**
   * Static so the prefix is available without an instance; a definition reference reads like
   * "#/definitions/Address".
   */
  public static String getDefinitionStanzaImpl() {
    return "#/definitions/";
  }

  @Override
  @NotNull
  protected String getTypeStanza() {
    return getDefinitionStanzaImpl();
  }

  @NotNull
  public String getDefinitionStanza() {
    return getTypeStanza();
  }

  @NotNull
  @Override
  public SchemaVersionComparator createComparator(@NotNull EnumSet<BaseVersionComparator.Mode> comparisonModes, @NotNull Function<JsonBaseTypeImpl, Boolean> typeFilter, boolean combinationComparison) {
    return new SchemaVersionComparator(comparisonModes, typeFilter, combinationComparison);
  }

  @NotNull
  @Override
  protected DefinitionReferenceImpl createTypeReference(@NotNull String alias, @NotNull String type) {
    return new DefinitionReferenceImpl(alias, type);
  }

  @NotNull
  protected DefinitionReferenceImpl parseDefinitionReference(@NotNull String definitionReferenceStr) {
    // Narrowing cast: if the base parse produced any other reference type, this throws
    // ClassCastException.
    return (DefinitionReferenceImpl) super.parseTypeReference(definitionReferenceStr);
  }

  @NotNull
  public JsonSchemaDefinitionImpl resolveDefinitionReference(@Nullable String definitionReferenceStr) {
    // Same narrowing for the resolved type; a non-definition type in the map would fail here.
    return (JsonSchemaDefinitionImpl) super.resolveTypeReference(definitionReferenceStr);
  }

  @NotNull
  @Override
  public List<String> getCombines() {
    return super.getCombines();
  }

  @NotNull
  @Override
  protected Map<String, ? extends JsonSchemaDefinitionImpl> getTypes() {
    // Unchecked cast: the constructor accepts any JsonBaseTypeImpl values, so callers must pass
    // JsonSchemaDefinitionImpl instances for this view to hold.
    return (Map<String, ? extends JsonSchemaDefinitionImpl>) super.getTypes();
  }

  @NotNull
  @Override
  public Map<String, ? extends JsonSchemaDefinitionImpl> getDefinitions() {
    return getTypes();
  }

  @NotNull
  @Override
  protected Function<String, ? extends JsonSchemaWithValidation> getCombinedBaseLoader() {
    return (Function<String, ? extends JsonSchemaWithValidation>) super.getCombinedBaseLoader();
  }

  @NotNull
  @Override
  protected JsonValidationException outputTypeReferenceMissingError() {
    // Each of these error builders ties its display key and arguments to this schema's location,
    // so the messages point into the schema source.
    return new JsonValidationException(getLocation(), "Java.Json.Schema.Validation.ResolveDefinitionReference.Missing");
  }

  @NotNull
  @Override
  protected JsonValidationException outputTypeReferenceSyntaxError(@NotNull String definitionReferenceStr) {
    // The expected prefix is passed along with the bad string, so the message can show both.
    return new JsonValidationException(getLocation(), "Java.Json.Schema.Validation.ResolveDefinitionReference.Syntax", definitionReferenceStr, getDefinitionStanza());
  }

  @NotNull
  @Override
  protected JsonValidationException outputTypeReferenceError(@NotNull TypeReferenceImpl typeReference, @NotNull String targetFQN) {
    return new JsonValidationException(getLocation(), "Java.Json.Schema.Validation.ResolveDefinitionReference", typeReference.getType(), targetFQN);
  }

  @NotNull
  @Override
  protected JsonValidationException outputTypeReferenceAliasError(@NotNull TypeReferenceImpl typeReference) {
    // Reports the unknown alias together with the fully qualified name of the schema it was used
    // in.
    return new JsonValidationException(getLocation(), "Java.Json.Schema.Validation.ResolveDefinitionReference.Alias", typeReference.getAlias(), getFullyQualifiedName());
  }

  @NotNull
  @Override
  protected JsonValidationException outputTypeReferenceImportError(@NotNull TypeReferenceImpl typeReference, @NotNull String importFQN) {
    // The arguments are the import's FQN, this schema's FQN and the alias that led to the import.
    return new JsonValidationException(getLocation(), "Java.Json.Schema.Validation.BadImport", importFQN, getFullyQualifiedName(), typeReference.getAlias());
  }

  @Nullable
  public String getXmlNamespace() {
    return _xmlNamespace;
  }

  @NotNull
  public String getCalculatedXmlNamespace() {
    // The namespace is derived on request through the memoized supplier; getXmlNamespace returns
    // only the raw configured value, which may be null.
    return _xmlNamespaceSupplier.get();
  }

  @NotNull
  private String calculateXmlNamespace() {
    // An explicit namespace wins; otherwise, for a schema whose fully qualified name is "pkg.Foo",
    // the result is Type.$QNAME's namespace URI followed by "/pkg.Foo".
    return (_xmlNamespace != null)
            ? _xmlNamespace
            : Type.$QNAME.getNamespaceURI() + "/" + getFullyQualifiedName();
  }
}
