/*
 * Parses Swagger sources into schema objects by reusing the generic JSON schema parser and
 * overriding its root spec, its input readers and its document assembly. Files, strings and
 * streams are all read through the YAML utilities with line numbers kept. parseDocument takes
 * title and description from the info object, and takes imports, combines, suppress-warnings, the
 * XML namespace and definitions from vendor-extension keys. It then builds a SwaggerJsonSchemaImpl
 * named and versioned from the fully qualified name given at construction. A static block
 * registers the constructor with the parser factory.
 */
package com.elnovio.pl.rest.swagger;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.schema.JsonSchemaParser;
import com.elnovio.pl.json.schema.JsonSchemaParserFactory;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.json.util.JsonLineNumberMap;
import com.elnovio.pl.json.util.JsonNodeWrapper;
import com.elnovio.pl.json.validation.JsonObjectSpec;
import com.elnovio.pl.rest.swagger.spec.SwaggerSchemaSpec;
import com.elnovio.pl.yaml.YamlUtils;

import gw.api.json.JsonValidationResult;
import gw.api.json.JsonVersion;
import gw.util.Pair;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class SwaggerJsonSchemaParser extends JsonSchemaParser {
  static {
    // Runs once at class initialization, so the factory can create parsers through the protected
    // constructor.
    JsonSchemaParserFactory.SWAGGER_SCHEMA_FRIEND_ACCESSOR.init(SwaggerJsonSchemaParser::new);
  }

  protected SwaggerJsonSchemaParser(@NotNull JsonValidationResult validationResult, boolean preserveLineNumbers, @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader, @NotNull String fullyQualifiedName) {
    super(validationResult, preserveLineNumbers, schemaLoader, fullyQualifiedName);
  }

  @Override
  protected JsonObjectSpec getRootSpec() {
    return SwaggerSchemaSpec.SCHEMA_ROOT_SPEC;
  }

  @Override
  protected Pair<JsonNodeWrapper, JsonLineNumberMap> parseFile(File f) throws IOException {
    return YamlUtils.parseConfigWithLineNumbers(f);
  }

  @Override
  protected Pair<JsonNodeWrapper, JsonLineNumberMap> parseString(String source, String fileName) throws IOException {
    return YamlUtils.parseConfigWithLineNumbers(source, fileName);
  }

  @Override
  protected Pair<JsonNodeWrapper, JsonLineNumberMap> parseInputStream(InputStream source, String fileName) throws IOException {
    return YamlUtils.parseConfigWithLineNumbers(source, fileName);
  }

  @Override
  @NotNull
  public JsonSchemaImpl parseDocument(JsonNodeWrapper node) {
    // The import map is used twice below: as the imports themselves and, through its key set, as
    // the direct imports.
    Map<String, String> imports = readImportsFromJson(node);
    JsonNodeWrapper xmlNode = readXmlFromJson(node);
    // Index 0 is taken as the schema name and index 1 as its version string.
    String[] nameParts = JsonFileUtil.getNameAndVersion(_fullyQualifiedName);

    return new SwaggerJsonSchemaImpl(createLocation(node), nameParts[0], new JsonVersion(nameParts[1]),
        readTitleFromJson(node),
        readDescriptionFromJson(node),
        xmlNode != null? xmlNode.stringProperty("namespace") : null,
        null, // x-gw-xml-inline-imports not supported for Swagger files
        readSuppressWarningsFromJson(node),
        readCombinesFromJson(node),
        imports,
        imports.keySet(),
        constructDefinitions(readDefinitionsFromJson(node)),
        _schemaLoader);
  }

  private String readTitleFromJson(JsonNodeWrapper node) {
    JsonNodeWrapper infoNode = node.objectProperty("info");
    // A missing info object gives null here and in readDescriptionFromJson.
    return infoNode == null? null : infoNode.stringProperty("title");
  }

  private String readDescriptionFromJson(JsonNodeWrapper node) {
    JsonNodeWrapper infoNode = node.objectProperty("info");
    return infoNode == null? null : infoNode.stringProperty("description");
  }

  private Map<String, String> readImportsFromJson(JsonNodeWrapper node) {
    // Reads the same key that SwaggerJsonSchemaImpl reports as its import property.
    return node.stringMapProperty("x-gw-schema-import");
  }

  private List<String> readCombinesFromJson(JsonNodeWrapper node) {
    // Names in x-gw-combine are converted to swagger schema names;
    // names in x-gw-schema-combine are used as they are.
    List<String> combines = node.stringArrayProperty("x-gw-combine").stream()
        .map(JsonFileUtil::toSwaggerJsonFQN).collect(Collectors.toList());
    // x-gw-schema-combine entries are appended after the converted x-gw-combine entries, so the
    // x-gw-combine names come first; duplicates are kept.
    combines.addAll(node.stringArrayProperty("x-gw-schema-combine"));
    return combines;
  }

  private List<String> readSuppressWarningsFromJson(JsonNodeWrapper node) {
    // The schema-specific key wins whenever it returns non-null, even as an empty list; only when
    // it gives null is the general x-gw-suppress-warnings key used.
    List<String> schemaSuppressWarnings = node.nullableStringArrayProperty("x-gw-schema-suppress-warnings");
    return schemaSuppressWarnings != null?
        schemaSuppressWarnings :
        node.stringArrayProperty("x-gw-suppress-warnings");
  }

  private JsonNodeWrapper readXmlFromJson(JsonNodeWrapper node) {
    return node.objectProperty("x-gw-schema-xml");
  }

  private JsonNodeWrapper readDefinitionsFromJson(JsonNodeWrapper node) {
    return node.objectProperty("definitions");
  }

  @Override
  protected void substituteExternalProperties(JsonNode rootDocument) {
    // The CORS policies value is replaced with JSON null instead of removing the key, and
    // documents without the key are left untouched. The cast assumes the root is an object node.
    if(rootDocument.has("x-gw-cors-policies")) {
      ((ObjectNode)rootDocument).putNull("x-gw-cors-policies");
    }
  }
}
