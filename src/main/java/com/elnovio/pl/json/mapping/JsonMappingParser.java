/*
 * Turns JSON mapping source (a file, a string or a stream) into a JsonMappingImpl. Each static
 * parse call creates a fresh parser with its own validation result, name and loaders, then hands
 * off to the inherited parseImpl; the overridden hooks supply the root spec, the line-numbered
 * JSON tree and the model built from it. parseDocument reads the top-level properties and walks
 * mappers, then each mapper's properties and additionalProperties, turning each object node into a
 * JsonMapperImpl or JsonMappingPropertyImpl with its own location. The two loaders are not used
 * here; they are passed unchanged into the resulting mapping.
 */
package com.elnovio.pl.json.mapping;

import com.elnovio.pl.json.base.JsonDocumentParser;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.json.util.JsonFileUtil;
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

  public class JsonMappingParser extends JsonDocumentParser<JsonMappingImpl>
  {
    /**
     * Handed unchanged to JsonMappingImpl so the mapping can load the mappings it combines.
     */
    private final Function<String, ? extends JsonMappingWithValidation> _mappingLoader;
    /**
     * Handed unchanged to JsonMappingImpl and used there to resolve the target schema by name.
     */
    private final Function<String, ? extends JsonSchemaWithValidation> _schemaLoader;
    /**
     * Split into name and version in parseDocument; the same string is also given to parseImpl by
     * both entry points.
     */
    private final String _fullyQualifiedName;

    /**
     * Parses the given input file into a fully resolved in-memory representation of a JSON Mapping.
     *
     * @param fullyQualifiedName fully qualified name of the json config (namespace + '.' + configName).
     * @param f file containing the JSON mapping
     * @param validationResult result that collects validation findings.
     *
     * @return a fully resolved in-memory representation of a JSON Mapping.
     * @throws IOException if there is a failure reading the source data.
     */
    public static JsonMappingImpl parse(String fullyQualifiedName, File f, JsonValidationResult validationResult,
                                        @NotNull Function<String, ? extends JsonMappingWithValidation> mappingLoader,
                                        @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader)
      throws IOException
    {
      // Line numbers are kept only when the server is not in production mode, and the file name
      // argument is null because the File is passed instead.
      return new JsonMappingParser(validationResult,
                                   !ServerModeImpl.getInstance().isProduction(),
                                   fullyQualifiedName,
                                   mappingLoader,
                                   schemaLoader).parseImpl(fullyQualifiedName, f, null);
    }

    /**
     * Parses the given input string into a fully resolved in-memory representation of a JSON Mapping.
     *
     * @param fullyQualifiedName fully qualified name of the json config (namespace + '.' + configName).
     * @param json input data to be parsed.
     * @param fileName identifying file name.
     * @param validationResult result that collects validation findings.
     * @param preserveLineNumbers if true, line numbers of nodes within the JSON document will be preserved.
     *
     * @return a fully resolved in-memory representation of a JSON Mapping.
     * @throws IOException if there is a failure reading the source data.
     */
    public static JsonMappingImpl parse(String fullyQualifiedName, String json, String fileName,
                                        JsonValidationResult validationResult, boolean preserveLineNumbers,
                                        @NotNull Function<String, ? extends JsonMappingWithValidation> mappingLoader,
                                        @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader)
      throws IOException
    {
      // Unlike the File variant, the caller decides whether line numbers are kept.
      return new JsonMappingParser(validationResult,
                                   preserveLineNumbers,
                                   fullyQualifiedName,
                                   mappingLoader,
                                   schemaLoader).parseImpl(fullyQualifiedName, json, fileName);
    }

    private JsonMappingParser( JsonValidationResult validationResult, boolean preserveLineNumbers,
                               String fullyQualifiedName,
                               @NotNull Function<String, ? extends JsonMappingWithValidation> mappingLoader,
                               @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader )
    {
      // The base receives the validation result and line-number flag; the remaining fields are
      // read later by parseDocument.
      super( validationResult, preserveLineNumbers );
      _mappingLoader = mappingLoader;
      _schemaLoader = schemaLoader;
      _fullyQualifiedName = fullyQualifiedName;
    }

    @Override
    protected JsonObjectSpec getRootSpec()
    {
      return JsonMappingSpec.MAPPING_ROOT_SPEC;
    }

    @Override
    protected Pair<JsonNodeWrapper, JsonLineNumberMap> parseFile( File f ) throws IOException
    {
      // All three source forms go through JsonUtils with line numbers, so createLocation can point
      // findings at source positions.
      return JsonUtils.parseConfigWithLineNumbers(f);
    }

    @Override
    protected Pair<JsonNodeWrapper, JsonLineNumberMap> parseString( String source, String fileName )
      throws IOException
    {
      return JsonUtils.parseConfigWithLineNumbers(source, fileName);
    }

    @Override
    protected Pair<JsonNodeWrapper, JsonLineNumberMap> parseInputStream( InputStream source, String fileName )
      throws IOException
    {
      return JsonUtils.parseConfigWithLineNumbers(source, fileName);
    }

    @Override
    protected JsonMappingImpl parseDocument( JsonNodeWrapper document )
    {
      // The same import map supplies both the alias-to-FQN map and, through its key set, the set
      // of direct imports, so every declared import alias counts as direct.
      Map<String, String> imports = document.stringMapProperty("import");
      // Element 0 becomes the mapping name and element 1 is parsed into its JsonVersion.
      String[] nameParts = JsonFileUtil.getNameAndVersion(_fullyQualifiedName);
      return new JsonMappingImpl(
        createLocation(document),
        document.stringProperty("schemaName", ""),
        nameParts[0],
        new JsonVersion(nameParts[1]),
        document.stringArrayProperty("suppress-warnings"),
        document.stringArrayProperty("combine"),
        imports,
        imports.keySet(),
        parseMappers( document.objectProperty("mappers") ),
        _mappingLoader,
        _schemaLoader
      );
    }

    private Map<String, JsonMapperImpl> parseMappers( @Nullable JsonNodeWrapper mappersNode )
    {
      // A HashMap, so mapper order from the document is not kept.
      Map<String, JsonMapperImpl> mappingMappers = new HashMap<>();
      if (mappersNode != null)
      {
        mappersNode.forEach((name, property) -> {
          // Entries that are not objects are skipped here without any report.
          if (property.isObject())
          {
            JsonMapperImpl mappingMapper = parseMapper(name, property);
            mappingMappers.put(name, mappingMapper);
          }
        });
      }
      return mappingMappers;
    }

    private JsonMapperImpl parseMapper( @NotNull String name, @NotNull JsonNodeWrapper mappingMapper )
    {
      // A missing properties object gives an empty map; a missing additionalProperties object
      // gives null.
      Map<String, JsonMappingPropertyImpl> mappingProperties = parseProperties(mappingMapper.objectProperty("properties"));
      JsonMappingPropertyImpl additionalProperties = parseAdditionalProperties( mappingMapper.objectProperty( "additionalProperties") );
      // schemaDefinition and root are read as plain strings and may be null when absent.
      return new JsonMapperImpl(name, createLocation(mappingMapper),
                                mappingMapper.stringProperty("schemaDefinition"),
                                mappingMapper.stringProperty("root"),
                                mappingProperties,
                                additionalProperties
      );
    }

    private Map<String, JsonMappingPropertyImpl> parseProperties( @Nullable JsonNodeWrapper propertiesNode )
    {
      // As with mappers, property order is lost and non-object entries are skipped.
      Map<String, JsonMappingPropertyImpl> mappingProperties = new HashMap<>();
      if (propertiesNode != null) {
        propertiesNode.forEach((name, property) -> {
          if (property.isObject()) {
            JsonMappingPropertyImpl propertyMapping = createPropertyMapping(name, property);
            mappingProperties.put(name, propertyMapping);
          }
        });
      }
      return mappingProperties;
    }

    private JsonMappingPropertyImpl createPropertyMapping( @NotNull String name, @NotNull JsonNodeWrapper propertyNode )
    {
      // Regular properties never carry key or value expressions, and the false flag means no value
      // symbol type is set up for them.
      return new JsonMappingPropertyImpl(name, createLocation(propertyNode),
                                         propertyNode.stringProperty("path"),
                                         propertyNode.stringProperty("mapper"),
                                         propertyNode.stringProperty("predicate"),
                                         null, // propertyKey
                                         null, // propertyValue
                                         false // additionalPropertiesProperty
      );
    }

    private JsonMappingPropertyImpl parseAdditionalProperties( @Nullable JsonNodeWrapper additionalPropertiesNode )
    {
      // A null result tells JsonMapperImpl that the mapper declares no additionalProperties
      // mapping.
      if ( additionalPropertiesNode == null )
      {
        return null;
      }

      // The name is fixed to "additionalProperties", and the true flag enables the value symbol
      // used by the key and value expressions.
      return new JsonMappingPropertyImpl( "additionalProperties", createLocation( additionalPropertiesNode ),
                                          additionalPropertiesNode.stringProperty( "path" ),
                                          additionalPropertiesNode.stringProperty( "mapper" ),
                                          additionalPropertiesNode.stringProperty( "predicate" ),
                                          additionalPropertiesNode.stringProperty( "propertyKey" ),
                                          additionalPropertiesNode.stringProperty( "propertyValue" ),
                                          true );
    }
  }
