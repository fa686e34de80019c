package com.elnovio.pl.json.mapping;

import com.fasterxml.jackson.databind.JsonNode;
import com.elnovio.pl.json.base.JsonDocumentParser;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.json.util.JsonLineNumberMap;
import com.elnovio.pl.json.util.JsonNodeWrapper;
import com.elnovio.pl.json.util.JsonUtils;
import com.elnovio.pl.json.validation.JsonObjectSpec;
import com.elnovio.pl.system.server.ServerModeImpl;

import gw.api.json.JsonValidationResult;
import gw.api.json.JsonVersion;
import gw.util.Pair;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a JsonMappingImpl from a document validated against MAPPING_ROOT_SPEC. The mapping's name
 * and version come from the fully qualified name given by the caller, not from the document.
 */
public class JsonMappingParser extends JsonDocumentParser<JsonMappingImpl>
{
  //===============================================================================================================================================================================
  // Fields.
  //===============================================================================================================================================================================

  /** A Function for loading mappings by name. */
  private final Function<String, ? extends JsonMappingWithValidation> _mappingLoader;

  /** A Function for loading schemas by name. */
  private final Function<String, ? extends JsonSchemaWithValidation> _schemaLoader;

  /** The instance's fully qualified name, of the form '<mapping-name>-<version>'. */
  private final String _fullyQualifiedName;

  //===============================================================================================================================================================================
  // Constructors.
  //===============================================================================================================================================================================

  /**
   * Parses the given file as a mapping definition.  Line numbers are preserved when the server is not in production mode.
   *
   * @param fullyQualifiedName The new mapping's fully qualified name.
   * @param jsonFile The file to be parsed.
   * @param validationResult A result instance that can be used to track (and accumulate) any parse-time errors.
   * @param mappingLoader This supplies a mapping loader Function for locating imported mappings.
   * @param schemaLoader This supplies a schema loader Function for locating imported schemas.
   * @return The new instance.
   * @throws IOException If there are any IO errors when trying to open or read the file.
   */
  public static JsonMappingImpl parse(String fullyQualifiedName, File jsonFile, JsonValidationResult validationResult, @NotNull Function<String, ? extends JsonMappingWithValidation> mappingLoader,
                                      @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader)
    throws IOException
  {
    // Line numbers are kept only outside production mode. No separate source name is given because
    // the file itself supplies it.
    return new JsonMappingParser(validationResult, !ServerModeImpl.getInstance().isProduction(), fullyQualifiedName, mappingLoader, schemaLoader).parseImpl(fullyQualifiedName, jsonFile, null);
  }

  /**
   * Parses the given JSON string as a mapping definition.
   *
   * @param fullyQualifiedName The new mapping's fully qualified name.
   * @param source The JSON source text to be parsed.
   * @param sourceName The name to associate with the source content.
   * @param validationResult A result instance that can be used to track (and accumulate) any parse-time errors.
   * @param preserveLineNumbers Flag indicating whether line numbers should be preserved or not if parsing has to take place.
   * @param mappingLoader This supplies a mapping loader Function for locating imported mappings.
   * @param schemaLoader This supplies a schema loader Function for locating imported schemas.
   * @return The new instance.
   * @throws IOException If there are any IO errors when trying to read the source.
   */
  public static JsonMappingImpl parse(String fullyQualifiedName, String source, String sourceName, JsonValidationResult validationResult, boolean preserveLineNumbers,
                                      @NotNull Function<String, ? extends JsonMappingWithValidation> mappingLoader, @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader)
    throws IOException
  {
    // Unlike the file overload, the caller decides whether line numbers are kept.
    return new JsonMappingParser(validationResult, preserveLineNumbers, fullyQualifiedName, mappingLoader, schemaLoader).parseImpl(fullyQualifiedName, source, sourceName);
  }

  /**
   * Sets up the necessary fields for parsing.
   *
   * @param validationResult A result instance that can be used to track (and accumulate) any parse-time errors.
   * @param preserveLineNumbers Flag indicating whether line numbers should be preserved or not.
   * @param fullyQualifiedName The instance's fully qualified name.
   * @param mappingLoader A Function for loading mappings by name.
   * @param schemaLoader A Function for loading schemas by name.
   */
  private JsonMappingParser(JsonValidationResult validationResult, boolean preserveLineNumbers, String fullyQualifiedName, @NotNull Function<String, ? extends JsonMappingWithValidation> mappingLoader,
                            @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader)
  {
    super(validationResult, preserveLineNumbers);
    _mappingLoader = mappingLoader;
    _schemaLoader = schemaLoader;
    _fullyQualifiedName = fullyQualifiedName;
  }

  //===============================================================================================================================================================================
  // Methods.
  //===============================================================================================================================================================================

  /**
   * @see JsonDocumentParser#getRootSpec()
   */
  @Override
  protected JsonObjectSpec getRootSpec() { return JsonMappingSpec.MAPPING_ROOT_SPEC; }

  /**
   * @see JsonDocumentParser#parseFile(File)
   */
  @Override
  protected Pair<JsonNode, JsonLineNumberMap> parseFile(File f) throws IOException
  {
    // All three sources go through the same line-number-aware parser, so locations in errors look
    // alike whatever the input was.
    return JsonUtils.parseConfigWithLineNumbers(f);
  }

  /**
   * @see JsonDocumentParser#parseString(String, String)
   */
  @Override
  protected Pair<JsonNode, JsonLineNumberMap> parseString(String source, String fileName) throws IOException
  {
    return JsonUtils.parseConfigWithLineNumbers(source, fileName);
  }

  /**
   * @see JsonDocumentParser#parseInputStream(InputStream, String)
   */
  @Override
  protected Pair<JsonNode, JsonLineNumberMap> parseInputStream(InputStream source, String fileName) throws IOException
  {
    return JsonUtils.parseConfigWithLineNumbers(source, fileName);
  }

  /**
   * Parses a JsonNode document object as a JSON mapping.
   *
   * @param document The document found in the mapping.
   * @return The new mapping instance.
   */
  @Override
  protected JsonMappingImpl parseDocument(JsonNodeWrapper document)
  {
    // The import map is used twice: as the alias-to-FQN map and, through its key set, as the
    // direct imports. Direct imports are therefore exactly the declared aliases.
    Map<String, String> imports = document.stringMapProperty("import");
    // Only the first '-' splits, so "Claim-1.0" gives name "Claim" and version "1.0". A name
    // containing '-' pushes the rest into the version string, and a name with no '-' makes
    // nameParts[1] throw ArrayIndexOutOfBoundsException.
    String[] nameParts = _fullyQualifiedName.split("-", 2);

    JsonMappingImpl result = new JsonMappingImpl(createLocation(document), document.stringProperty("schemaName", ""), nameParts[0], new JsonVersion(nameParts[1]),
                                                 document.stringArrayProperty("combine"), imports, imports.keySet(), parseMappers(document.objectProperty("mappers")), _mappingLoader,
                                                 _schemaLoader);
    return result;
  }

  /**
   * This method's purpose is to parse the 'mappers' section of a JSON mapping definition.  If the mappers node is null or empty, this returns an empty map.
   *
   * @param mappersNode The document's mappers node, which may be null.
   * @return The raw mapping of JsonMapperImpl instances, mapped by the original names from the given document.
   */
  private Map<String, JsonMapperImpl> parseMappers(@Nullable JsonNodeWrapper mappersNode)
  {
    // HashMap, so the document order of mappers is not kept.
    Map<String, JsonMapperImpl> mappingMappers = new HashMap<>();
    if (mappersNode != null)
    {
      mappersNode.forEach( (name, property) ->
                           {
                             // Entries that are not objects are skipped silently rather than
                             // reported.
                             if (property.isObject())
                             {
                               JsonMapperImpl mappingMapper = parseMapper(name, property);
                               mappingMappers.put(name, mappingMapper);
                             }
                           });
    }
    return mappingMappers;
  }

  /**
   * This method's purpose is to parse a pre-validated 'mapper' property definition within a mapping's 'mappers' node.
   *
   * @param name The mapper's name.
   * @param mappingMapperNode The mapper's corresponding 'mappingMapper' definition node, which is required to be a JSON object.
   * @return The new mapping mapper instance.
   */
  private JsonMapperImpl parseMapper(@NotNull String name, @NotNull JsonNodeWrapper mappingMapperNode)
  {
    Map<String, JsonMappingPropertyImpl> mappingProperties = parseProperties(mappingMapperNode.objectProperty("properties"));

    // schemaDefinition and root are optional in the spec, so either may be passed as null.
    return new JsonMapperImpl(name, createLocation(mappingMapperNode), mappingMapperNode.stringProperty("schemaDefinition"), mappingMapperNode.stringProperty("root"), mappingProperties);
  }

  /**
   * This method's purpose is to parse the 'properties' section of a mapping mapper definition.  If the properties node is null or empty, this returns an empty map.
   *
   * @param propertiesNode The corresponding node, extracted from the document mapping data, which may be null.
   * @return The mapping properties, mapped by their names.
   */
  private Map<String, JsonMappingPropertyImpl> parseProperties(@Nullable JsonNodeWrapper propertiesNode)
  {
    // HashMap, so the document order of properties is not kept.
    Map<String, JsonMappingPropertyImpl> mappingProperties = new HashMap<>();
    if (propertiesNode != null)
    {
      propertiesNode.forEach( (name, property) ->
                              {
                                // Entries that are not objects are skipped silently, as with
                                // mappers.
                                if (property.isObject())
                                {
                                  JsonMappingPropertyImpl propertyMapping = createPropertyMapping(name, property);
                                  mappingProperties.put(name, propertyMapping);
                                }
                              });
    }
    return mappingProperties;
  }

  /**
   * This method's purpose is to parse a pre-validated 'mappingProperty' property definition within the 'properties' node of a mapper definition in the 'mappers' section of the mapping.
   *
   * @param name The property's name.
   * @param propertyNode The property's corresponding 'mappingProperty' definition node, which is required to be a JSON object.
   * @return The new JsonMappingPropertyImpl for this property definition.
   */
  private JsonMappingPropertyImpl createPropertyMapping(@NotNull String name, @NotNull JsonNodeWrapper propertyNode)
  {
    // path, mapper and predicate are all optional in the spec, so any of them may be null here.
    return new JsonMappingPropertyImpl(name, createLocation(propertyNode), propertyNode.stringProperty("path"), propertyNode.stringProperty("mapper"), propertyNode.stringProperty("predicate"));
  }
}
