/*
 * Gathers the parts of a JSON mapping through chained calls: schema name, imports, combines and
 * per-type mappers. It can emit them as a Jackson tree with buildObjectNode, or turn them into a
 * parsed mapping with buildMapping. buildMapping serialises the tree to text and sends it through
 * JsonMappingParser, so a built mapping gets the same parsing and validation as one loaded from a
 * file. Mapper and property builders are held by reference and only read when a build method runs,
 * so changes made to them before the build still count.
 */
package com.elnovio.pl.json.builder;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.mapping.JsonMappingImpl;
import com.elnovio.pl.json.mapping.JsonMappingParser;
import com.elnovio.pl.json.mapping.JsonMappingWithValidation;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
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

public class JsonMappingBuilder
{
  private String _schemaName;
  private String _mappingName;
  private String _mappingVersion;
  /**
   * Import order is not kept; a repeated alias overwrites the earlier mapping.
   */
  private final Map<String, String> _imports = new HashMap<>();
  /**
   * Keeps insertion order and duplicates; each entry becomes one element of the "combine" array.
   */
  private final List<String> _combines = new ArrayList<>();
  /**
   * A TreeMap, so mappers are written sorted by type name and the output order does not depend on
   * the order they were added.
   */
  private final Map<String, JsonMappingMapperBuilder> _mappers = new TreeMap<>();

  public JsonMappingBuilder()
  {
  }

  public JsonMappingBuilder(String schemaName, String mappingName, String mappingVersion)
  {
    _schemaName = schemaName;
    _mappingName = mappingName;
    _mappingVersion = mappingVersion;
  }

  public String getName()
  {
    return _mappingName;
  }

  public String getVersion()
  {
    return _mappingVersion;
  }

  /**
   * For example, name "policy" with version "1.0" gives "policy-1.0"; an unset part is printed as
   * "null".
   */
  public String getFullyQualifiedName()
  {
    return _mappingName + '-' + _mappingVersion;
  }

  public JsonMappingBuilder withSchemaName(String schemaName)
  {
    _schemaName = schemaName;
    return this;
  }

  public JsonMappingBuilder withImport(String alias, String mapping)
  {
    _imports.put(alias, mapping);
    return this;
  }

  public JsonMappingBuilder withCombine(String combine)
  {
    _combines.add(combine);
    return this;
  }

  public JsonMappingMapperBuilder getMappingMapper(String typeName)
  {
    return _mappers.get(typeName);
  }

  /**
   * Replaces any mapper already stored under this type name, dropping its properties; use
   * getMappingMapper to extend an existing one.
   */
  public JsonMappingMapperBuilder withMappingMapper(String typeName)
  {
    JsonMappingMapperBuilder mappingMapperBuilder = new JsonMappingMapperBuilder(typeName);
    _mappers.put(typeName, mappingMapperBuilder);
    return mappingMapperBuilder;
  }

  public JsonMappingBuilder withMappingMapper(JsonMappingMapperBuilder builder)
  {
    // Keyed by the builder's own name, so it replaces any mapper of the same type name.
    _mappers.put(builder.getName(), builder);
    return this;
  }

  /**
   * Build an object representing the JSON mapping
   */
  public ObjectNode buildObjectNode()
  {
    ObjectNode mappingRoot = JsonUtils.getStandardObjectMapper().createObjectNode();
    // Always written, so an unset schema name appears as a JSON null.
    mappingRoot.put("schemaName", _schemaName);
    // "combine" and "import" are left out when empty, while "mappers" is always present, even as
    // an empty object.
    if (!_combines.isEmpty())
    {
      ArrayNode combinesNode = mappingRoot.putArray("combine");
      _combines.forEach(combinesNode::add);
    }
    if (!_imports.isEmpty())
    {
      ObjectNode importNode = mappingRoot.putObject("import");
      _imports.forEach(importNode::put);
    }
    ObjectNode mappers = mappingRoot.putObject("mappers");
    _mappers.forEach((name, mapper) -> mappers.set(name, mapper.buildObjectNode()));
    return mappingRoot;
  }

  /**
   * Build the JSON mapping
   */
  public JsonMappingImpl buildMapping()
  {
    return buildMapping(JsonMappingImpl.NULL_LOADER, JsonSchemaImpl.NULL_LOADER);
  }

  public JsonMappingImpl buildMapping(@NotNull Function<String, ? extends JsonMappingWithValidation> mappingLoader,
                                @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader)
  {
    ObjectNode objectNode = buildObjectNode();
    // The tree is turned into text and parsed again so that validation and line numbers work on
    // real JSON text.
    String json = JsonUtils.prettyPrintConfig(objectNode);
    JsonValidationResult validationResult = new JsonValidationResult();
    try
    {
      JsonMappingImpl mapping = JsonMappingParser.parse(getFullyQualifiedName(), json,
        _mappingName + '-' + _mappingVersion + ".mapping.json",
                validationResult, true, mappingLoader, schemaLoader);
      // Issues of every severity are logged before the error check, so warnings are logged even
      // when the build succeeds.
      validationResult.logIssues(PLLoggerCategory.JSON_MAPPING_CONFIG);
      if(!validationResult.getIssues(JsonValidationIssueSeverity.Error).isEmpty())
      {
        // Only Error-severity issues stop the build; the exception points at the mapping's fully
        // qualified name rather than at a position in the generated text.
        throw new JsonValidationException(new JsonLocation(JsonFileUtil.getFullyQualifiedName(_mappingName, _mappingVersion), null),
                "Java.Json.Mapping.Builder.ParseError");
      }
      return mapping;
    } catch (IOException e) {
      // The IOException is rethrown unchecked so callers need not declare it.
      throw new UncheckedIOException(e);
    }

  }
}
