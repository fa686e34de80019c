/*
 * Assembles a JSON schema document in memory and turns it into a parsed schema object. Setters
 * record a title, a description, an XML namespace, combine references, import aliases and a sorted
 * map of named definition builders. buildObjectNode walks that state into a Jackson tree,
 * rendering each definition through its own builder. buildSchema pretty-prints that tree and hands
 * the text to JsonSchemaParser. State is kept after building, so more setter calls followed by
 * another build give a fresh tree that includes the changes.
 */
package com.elnovio.pl.json.builder;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.schema.JsonSchemaParser;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.json.util.JsonUtils;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonSchemaBuilder {
  private final String _name;
  private final String _version;
  private String _title;
  private String _description;
  private List<String> _combines = new ArrayList<>();
  private final Map<String, String> _imports = new HashMap<>();
  /**
   * A TreeMap keeps definitions sorted by name, so the "definitions" object is written in natural
   * String order whatever order types were added in.
   */
  private final Map<String, JsonSchemaDefinitionBuilder> _types = new TreeMap<>();
  private JsonXmlBuilder _xmlBuilder;

  public JsonSchemaBuilder(String name, String version) {
    _name = name;
    _version = version;
  }

  public String getName() {
    return _name;
  }

  public String getVersion() {
    return _version;
  }

  /**
   * Joins name and version with a hyphen: name "claim" and version "2" give "claim-2". The same
   * pair, plus ".schema.json", forms the source name passed to the parser in buildSchema.
   */
  public String getFullyQualifiedName() {
    return _name+"-"+_version;
  }

  public JsonSchemaDefinitionBuilder getTypeBuilder(String name) {
    return _types.get(name);
  }

  /**
   * Returns the existing builder when typeName is already present, so repeated calls share and
   * extend one definition; only the first call creates it.
   */
  public JsonSchemaDefinitionBuilder getOrCreateTypeBuilder(String typeName) {
    return _types.computeIfAbsent(typeName, (String key) -> new JsonSchemaDefinitionBuilder(typeName));
  }

  /**
   * Unlike getOrCreateTypeBuilder, always creates a new empty builder and replaces any earlier one
   * under the same name, dropping its properties.
   */
  public JsonSchemaDefinitionBuilder withDefinition(String typeName) {
    JsonSchemaDefinitionBuilder typeBuilder = new JsonSchemaDefinitionBuilder(typeName);
    _types.put(typeName, typeBuilder);
    return typeBuilder;
  }

  /**
   * Keyed by the builder's own name, so an existing definition with that name is replaced.
   */
  public JsonSchemaBuilder withDefinition(JsonSchemaDefinitionBuilder builder) {
    _types.put(builder.getName(), builder);
    return this;
  }

  public JsonSchemaBuilder withCombine(String ref) {
    _combines.add(ref);
    return this;
  }

  /**
   * Replaces rather than appends, and stores the given list object itself, so later withCombine
   * calls add into the caller's list.
   */
  public JsonSchemaBuilder withCombines(List<String> combines) {
    _combines = combines;
    return this;
  }

  public JsonSchemaBuilder withImport(String alias, String ref) {
    _imports.put(alias, ref);
    return this;
  }

  /**
   * Merges into the current imports; an alias already present takes the new reference.
   */
  public JsonSchemaBuilder withImports(Map<String, String> imports) {
    _imports.putAll(imports);
    return this;
  }

  public JsonSchemaBuilder withTitle(String title) {
    _title = title;
    return this;
  }

  public JsonSchemaBuilder withDescription(String description) {
    _description = description;
    return this;
  }

  public JsonSchemaBuilder withXml(JsonXmlBuilder jsonXmlBuilder) {
    _xmlBuilder = jsonXmlBuilder;
    return this;
  }

  /**
   * Optional keys are written only when set or non-empty, but "definitions" is always present,
   * empty when no type was added. Each definition is rebuilt from its builder on every call.
   */
  public ObjectNode buildObjectNode() {
    ObjectNode schemaRoot = JsonUtils.getStandardConfigObjectMapper().createObjectNode();

    schemaRoot.put("$schema", "http://json-schema.org/draft-04/schema#");
    if (_title != null) {
      schemaRoot.put("title", _title);
    }
    if (_description != null) {
      schemaRoot.put("description", _description);
    }
    if (_xmlBuilder != null) {
      schemaRoot.set("x-gw-xml", _xmlBuilder.buildObjectNode());
    }
    if (!_combines.isEmpty()) {
      ArrayNode combines = schemaRoot.putArray("x-gw-combine");
      _combines.forEach(combines::add);
    }
    if (!_imports.isEmpty()) {
      ObjectNode imports = schemaRoot.putObject("x-gw-import");
      _imports.forEach(imports::put);
    }

    ObjectNode definitions = schemaRoot.putObject("definitions");
    _types.forEach((String name, JsonSchemaDefinitionBuilder type) -> definitions.set(name, type.buildObjectNode()));

    return schemaRoot;
  }

  public JsonSchemaImpl buildSchema() {
    return buildSchema(JsonSchemaImpl.NULL_LOADER);
  }

  public JsonSchemaImpl buildSchema(@NotNull final Function<String, ? extends JsonSchemaWithValidation> schemaLoader) {
    return buildSchema(null, schemaLoader);
  }

  /**
   * With a result object passed in, parse issues of every severity are copied into it and nothing
   * is thrown, so the caller decides what to do. With null, issues are logged and any
   * Error-severity issue aborts with JsonValidationException.
   */
  public JsonSchemaImpl buildSchema(@Nullable JsonValidationResult validationResult, @NotNull final Function<String, ? extends JsonSchemaWithValidation> schemaLoader) {
    ObjectNode objectNode = buildObjectNode();
    String json = JsonUtils.prettyPrintConfig(objectNode);
    try {
      JsonValidationResult parseValidationResult = new JsonValidationResult();
      JsonSchemaImpl schema = JsonSchemaParser.parse(getFullyQualifiedName(), json, _name+"-"+_version+".schema.json", parseValidationResult, true, schemaLoader);
      if (validationResult != null) {
        validationResult.addAllIssues(parseValidationResult.getIssues());
      } else {
        parseValidationResult.logIssues(PLLoggerCategory.JSON_SCHEMA_CONFIG);
        if (!parseValidationResult.getIssues(JsonValidationIssueSeverity.Error).isEmpty()) {
          throw new JsonValidationException(new JsonLocation(JsonFileUtil.getFullyQualifiedName(_name, _version), null), "Java.Json.Schema.Builder.ParseError");
        }
      }
      return schema;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Produces the "x-gw-xml" object for the schema root; with no namespace set it yields an empty
   * object, which buildObjectNode still writes.
   */
  public static class JsonXmlBuilder {
    private String _namespace;

    public JsonXmlBuilder withNamespace(String namespace) {
      _namespace = namespace;
      return this;
    }

    public ObjectNode buildObjectNode() {
      ObjectNode xmlNode = JsonUtils.getStandardConfigObjectMapper().createObjectNode();
      if (_namespace != null) {
        xmlNode.put("namespace", _namespace);
      }
      return xmlNode;
    }
  }
}
