/*
 * Builds an in-memory JSON schema model from a File, InputStream or String. Each static parse
 * method creates a single-use parser bound to one fully qualified name and schema loader, then
 * hands off to the inherited parseImpl. parseImpl is expected to call back into the parse* hooks
 * and then parseDocument with the wrapped root. parseDocument walks definitions, then their
 * properties, additionalProperties and array items, and builds the matching Impl objects, sharing
 * parseConstraints and parseExtensions among them.
 */
package com.elnovio.pl.json.schema;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.json.base.JsonDocumentParser;
import com.elnovio.pl.json.util.JsonLineNumberMap;
import com.elnovio.pl.json.util.JsonNodeWrapper;
import com.elnovio.pl.json.util.JsonUtils;
import com.elnovio.pl.json.validation.JsonObjectSpec;
import com.elnovio.pl.system.server.ServerModeImpl;

import gw.api.json.JsonValidationResult;
import gw.api.json.JsonVersion;
import gw.api.json.schema.NativeJsonType;
import gw.util.Pair;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonSchemaParser extends JsonDocumentParser<JsonSchemaImpl> {

  /**
   * Passed unchanged to the resulting JsonSchemaImpl, so the built schema can resolve other
   * schemas by name; the parser itself never calls it.
   */
  private final Function<String, ? extends JsonSchemaWithValidation> _schemaLoader;
  /**
   * Carries both the schema name and its version; parseDocument splits it on the first hyphen.
   */
  private final String _fullyQualifiedName;

  public static JsonSchemaImpl parse(String fullyQualifiedName, File f,
                                     JsonValidationResult validationResult, @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader) throws IOException {
    // Line-number preservation is not a parameter here: it is on unless the server reports
    // production mode.
    return new JsonSchemaParser(validationResult, !ServerModeImpl.getInstance().isProduction(), schemaLoader, fullyQualifiedName).parseImpl(fullyQualifiedName, f, null);
  }

  public static JsonSchemaImpl parse(String fullyQualifiedName, InputStream json,
                                     String fileName, JsonValidationResult validationResult,
                                     boolean preserveLineNumbers, @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader) throws IOException {
    return new JsonSchemaParser(validationResult, preserveLineNumbers, schemaLoader, fullyQualifiedName).parseImpl(fullyQualifiedName, json, fileName);
  }

  public static JsonSchemaImpl parse(String fullyQualifiedName, String json,
                                     String fileName, JsonValidationResult validationResult,
                                     boolean preserveLineNumbers, @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader) throws IOException {
    return new JsonSchemaParser(validationResult, preserveLineNumbers, schemaLoader, fullyQualifiedName).parseImpl(fullyQualifiedName, json, fileName);
  }

  private JsonSchemaParser(JsonValidationResult validationResult, boolean preserveLineNumbers,
                           @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader, String fullyQualifiedName) {
    super(validationResult, preserveLineNumbers);
    _schemaLoader = schemaLoader;
    _fullyQualifiedName = fullyQualifiedName;
  }

  /**
   * Root spec handed to the base class as the expected shape of the top-level schema object.
   */
  @Override
  protected JsonObjectSpec getRootSpec() {
    return JsonSchemaSpec.SCHEMA_ROOT_SPEC;
  }

  @Override
  protected Pair<JsonNode, JsonLineNumberMap> parseFile(File f) throws IOException {
    return JsonUtils.parseConfigWithLineNumbers(f);
  }

  @Override
  protected Pair<JsonNode, JsonLineNumberMap> parseString(String source, String fileName) throws IOException {
    return JsonUtils.parseConfigWithLineNumbers(source, fileName);
  }

  @Override
  protected Pair<JsonNode, JsonLineNumberMap> parseInputStream(InputStream source, String fileName) throws IOException {
    return JsonUtils.parseConfigWithLineNumbers(source, fileName);
  }

  @Override
  @NotNull
  public JsonSchemaImpl parseDocument(JsonNodeWrapper node) {
    Map<String, String> imports = node.stringMapProperty("x-gw-import");
    JsonNodeWrapper xmlNode = node.objectProperty("x-gw-xml");

    // The limit of 2 splits only at the first hyphen, so "pc-1.0-beta" yields name "pc" and
    // version "1.0-beta". A name with no hyphen produces a one-element array, and nameParts[1]
    // then throws ArrayIndexOutOfBoundsException.
    String[] nameParts = _fullyQualifiedName.split("-", 2);

    // The imports map is passed twice: once as the whole map and once as its key set. The
    // namespace comes from the nested x-gw-xml object and is null when that object is absent.
    return new JsonSchemaImpl(
      createLocation(node),
      nameParts[0],
      new JsonVersion(nameParts[1]),
      node.stringProperty("title"),
      node.stringProperty("description"),
      xmlNode != null ? xmlNode.stringProperty("namespace") : null,
      null,
      node.stringArrayProperty("x-gw-combine"),
      imports,
      imports.keySet(),
      constructDefinitions(node.objectProperty("definitions")), _schemaLoader
    );
  }

  /**
   * Returns an empty, mutable map when there is no definitions object, so callers get a map rather
   * than null.
   */
  private Map<String, JsonSchemaDefinitionImpl> constructDefinitions(@Nullable JsonNodeWrapper definitionsNode) {
    Map<String, JsonSchemaDefinitionImpl> schemaDefinitions = new HashMap<>();
    if (definitionsNode != null) {
      definitionsNode.forEach((name, node) -> {
        // Entries whose value is not a JSON object are skipped without any report, and they do not
        // appear in the result.
        if (node.isObject()) {
          schemaDefinitions.put(name, constructDefinition(name, node));
        }
      });
    }
    return schemaDefinitions;
  }

  /**
   * Builds a definition from its own properties, its optional additionalProperties schema and its
   * required list, which is passed through without being checked against the property names.
   */
  private JsonSchemaDefinitionImpl constructDefinition(@NotNull String name, @NotNull JsonNodeWrapper definitionNode) {
    Map<String, JsonSchemaPropertyImpl> properties = constructProperties(definitionNode);
    JsonSchemaPropertyImpl additionalProperties = constructAdditionalProperties(definitionNode);
    return new JsonSchemaDefinitionImpl(
      createLocation(definitionNode),
      name,
      definitionNode.stringProperty("title"),
      definitionNode.stringProperty("description"),
      definitionNode.stringArrayProperty("required"),
      properties,
      additionalProperties,
      parseExtensions(definitionNode.objectProperty("x-gw-extensions"))
    );
  }

  private Map<String, JsonSchemaPropertyImpl> constructProperties(@NotNull JsonNodeWrapper definitionNode) {
    JsonNodeWrapper propertiesNode = definitionNode.objectProperty("properties");
    Map<String, JsonSchemaPropertyImpl> schemaProperties = new HashMap<>();
    if (propertiesNode != null) {
      propertiesNode.forEach((key, value) -> {
        if (value.isObject()) {
          schemaProperties.put(key, constructSchemaProperty(key, value));
        }
      });
    }
    return schemaProperties;
  }

  /**
   * Only an object-valued additionalProperties is modelled, under the fixed name
   * "additionalProperties". Otherwise the result is null, which the definition receives as is.
   */
  private JsonSchemaPropertyImpl constructAdditionalProperties(@NotNull JsonNodeWrapper definitionNode) {
    JsonNodeWrapper additionalPropertiesNode = definitionNode.objectProperty("additionalProperties");
    if (additionalPropertiesNode != null) {
      return constructSchemaProperty("additionalProperties", additionalPropertiesNode);
    } else {
      return null;
    }
  }

  /**
   * The type string is resolved through NativeJsonType.byName. The same node also supplies the
   * default, constraints, items and extensions, so one property object feeds all of these.
   */
  private JsonSchemaPropertyImpl constructSchemaProperty(@NotNull String name, @NotNull JsonNodeWrapper propertyNode) {
    NativeJsonType jsonType = NativeJsonType.byName(propertyNode.stringProperty("type"));
    return new JsonSchemaPropertyImpl(
      createLocation(propertyNode),
      name,
      propertyNode.stringProperty("$ref"),
      jsonType,
      propertyNode.stringProperty("format"),
      propertyNode.stringProperty("x-gw-type"),
      propertyNode.stringProperty("title"),
      propertyNode.stringProperty("description"),
      parseDefaultProperty(propertyNode),
      parseConstraints(propertyNode),
      parseItems(propertyNode.objectProperty("items")),
      parseExtensions(propertyNode.objectProperty("x-gw-extensions"))
    );
  }

  /**
   * Items reuse the same type, format, $ref, constraint and extension reading as properties, but
   * have no name, title, description or default.
   */
  private JsonSchemaItemsImpl parseItems(@Nullable JsonNodeWrapper itemsNode) {
    if (itemsNode == null) {
      return null;
    }
    NativeJsonType jsonType = NativeJsonType.byName(itemsNode.stringProperty("type"));
    return new JsonSchemaItemsImpl(
      createLocation(itemsNode),
      jsonType,
      itemsNode.stringProperty("format"),
      itemsNode.stringProperty("x-gw-type"),
      itemsNode.stringProperty("$ref"),
      parseConstraints(itemsNode),
      parseExtensions(itemsNode.objectProperty("x-gw-extensions"))
    );
  }

  /**
   * Builds the constraints in the exact positional order of the JsonSchemaPropertyConstraints
   * constructor. Reordering one side without the other would silently swap values of the same
   * type, such as maxItems and maxLength.
   */
  private JsonSchemaPropertyConstraints parseConstraints(@NotNull JsonNodeWrapper node) {
    // The XML attribute flag and XML name are read from this nested object, and both stay null
    // when it is absent.
    JsonNodeWrapper xmlNode = node.objectProperty("x-gw-xml");
    return new JsonSchemaPropertyConstraints(
      node.booleanProperty("exclusiveMaximum"),
      node.booleanProperty("exclusiveMinimum"),
      node.integerProperty("maxItems"),
      node.integerProperty("maxLength"),
      node.bigDecimalProperty("maximum"),
      node.integerProperty("minLength"),
      node.integerProperty("minItems"),
      node.bigDecimalProperty("minimum"),
      node.bigDecimalProperty("multipleOf"),
      node.stringProperty("pattern"),
      node.booleanProperty("uniqueItems"),
      node.booleanProperty("readOnly"),
      xmlNode != null ? xmlNode.booleanProperty("attribute") : null,
      xmlNode != null ? xmlNode.stringProperty("name") : null,
      parseEnumProperty(node),
      node.booleanProperty("x-gw-nullable"),
      node.booleanProperty("x-gw-export-enumeration")
    );
  }

  private Object parseDefaultProperty(JsonNodeWrapper node) {
    JsonNodeWrapper defaultProperty = node.property("default");
    // Returns null when there is no default key; otherwise the value is converted generically
    // through parseAny.
    return defaultProperty == null ? null : parseAny(defaultProperty);
  }

  /**
   * Returns null when the enum key is absent. An empty enum array instead yields an empty list, so
   * callers can tell the two cases apart.
   */
  private List<Object> parseEnumProperty(JsonNodeWrapper node) {
    JsonNodeWrapper enumProperty = node.property("enum");
    if (enumProperty == null) {
      return null;
    }
    // Null elements are dropped before conversion, so the list may be shorter than the stream it
    // came from.
    return enumProperty.stream().filter(Objects::nonNull).map(this::parseAny).collect(Collectors.toList());
  }

  private Map<String, Object> parseExtensions(JsonNodeWrapper node) {
    if (node == null) {
      // When there is no extensions object the result is an immutable empty map. Otherwise it is a
      // new mutable HashMap, so callers must not assume the result is mutable.
      return ImmutableMap.of();
    }
    Map<String, Object> values = new HashMap<>();
    node.forEach((name, value) -> values.put(name, parseAny(value)));
    return values;
  }
}
