/*
 * Turns a JSON schema document into a JsonSchemaImpl tree of definitions, properties and items.
 * The static parse overloads get a parser from JsonSchemaParserFactory and pass a file, stream or
 * string to parseImpl. The overridden parseFile, parseString and parseInputStream read the source
 * into a node together with a line-number map. parseDocument builds the schema top down:
 * definitions, then each definition's properties and additionalProperties, then each property's
 * items, constraints, default and extensions. The fully qualified name supplies the schema name
 * and version, and the schema loader is handed on to the built schema.
 */
package com.elnovio.pl.json.schema;

import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.json.base.JsonDocumentParser;
import com.elnovio.pl.json.util.JsonFileUtil;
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

public class JsonSchemaParser
  extends JsonDocumentParser<JsonSchemaImpl>
{
  /**
   * The loader is only stored here and passed to the JsonSchemaImpl built in parseDocument.
   */
  protected final Function<String, ? extends JsonSchemaWithValidation> _schemaLoader;
  /**
   * Split into name and version in parseDocument.
   */
  protected final String _fullyQualifiedName;

  protected JsonSchemaParser( JsonValidationResult validationResult, boolean preserveLineNumbers, @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader, String fullyQualifiedName )
  {
    super( validationResult, preserveLineNumbers );
    _schemaLoader = schemaLoader;
    _fullyQualifiedName = fullyQualifiedName;
  }

  /**
   * For file input, line numbers are kept whenever the server is not in production mode; the other
   * overloads take the flag from the caller.
   */
  public static JsonSchemaImpl parse( @NotNull String fullyQualifiedName, @NotNull File f, @NotNull JsonValidationResult validationResult, @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader ) throws IOException
  {
    return JsonSchemaParserFactory.create( fullyQualifiedName, !ServerModeImpl.getInstance().isProduction(), validationResult, schemaLoader ).parseImpl( fullyQualifiedName, f, null );
  }

  public static JsonSchemaImpl parse( @NotNull String fullyQualifiedName, @NotNull InputStream sourceStream, @NotNull String fileName, @NotNull JsonValidationResult validationResult, boolean preserveLineNumbers, @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader ) throws IOException
  {
    return JsonSchemaParserFactory.create( fullyQualifiedName, preserveLineNumbers, validationResult, schemaLoader ).parseImpl( fullyQualifiedName, sourceStream, fileName );
  }

  public static JsonSchemaImpl parse( @NotNull String fullyQualifiedName, @NotNull String sourceString, @NotNull String fileName, @NotNull JsonValidationResult validationResult, boolean preserveLineNumbers, @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader ) throws IOException
  {
    return JsonSchemaParserFactory.create( fullyQualifiedName, preserveLineNumbers, validationResult, schemaLoader ).parseImpl( fullyQualifiedName, sourceString, fileName );
  }

  @Override
  protected JsonObjectSpec getRootSpec()
  {
    return JsonSchemaSpec.SCHEMA_ROOT_SPEC;
  }

  @Override
  protected Pair<JsonNodeWrapper, JsonLineNumberMap> parseFile( File f ) throws IOException
  {
    return JsonUtils.parseConfigWithLineNumbers( f );
  }

  @Override
  protected Pair<JsonNodeWrapper, JsonLineNumberMap> parseString( String source, String fileName ) throws IOException
  {
    return JsonUtils.parseConfigWithLineNumbers( source, fileName );
  }

  @Override
  protected Pair<JsonNodeWrapper, JsonLineNumberMap> parseInputStream( InputStream source, String fileName ) throws IOException
  {
    return JsonUtils.parseConfigWithLineNumbers( source, fileName );
  }

  @Override
  @NotNull
  protected JsonSchemaImpl parseDocument( JsonNodeWrapper node )
  {
    Map<String, String> imports = readImportsFromJson( node );
    JsonNodeWrapper xmlNode = readXmlFromJson( node );
    // Index 0 is used as the schema name and index 1 as its version string, so the name must yield
    // at least two parts.
    String[] nameParts = JsonFileUtil.getNameAndVersion( _fullyQualifiedName );
    // The namespace comes from x-gw-xml.namespace and is null when there is no x-gw-xml object;
    // the imports map is passed along with its own key set.
    return new JsonSchemaImpl( createLocation( node ),
      nameParts[0],
      new JsonVersion( nameParts[1] ),
      readTitleFromJson( node ),
      readDescriptionFromJson( node ),
      xmlNode != null ? xmlNode.stringProperty( "namespace" ) : null,
      null,
      readSuppressWarningsFromJson( node ),
      readCombinesFromJson( node ),
      imports,
      imports.keySet(),
      constructDefinitions( readDefinitionsFromJson( node ) ), _schemaLoader );
  }

  private String readTitleFromJson( JsonNodeWrapper jsonNodeWrapper )
  {
    return jsonNodeWrapper.stringProperty( "title" );
  }

  private String readDescriptionFromJson( JsonNodeWrapper jsonNodeWrapper )
  {
    return jsonNodeWrapper.stringProperty( "description" );
  }

  /**
   * parseDocument calls keySet() on this result, so it relies on a non-null map here.
   */
  private Map<String, String> readImportsFromJson( JsonNodeWrapper jsonNodeWrapper )
  {
    return jsonNodeWrapper.stringMapProperty( "x-gw-import" );
  }

  private List<String> readCombinesFromJson( JsonNodeWrapper jsonNodeWrapper )
  {
    return jsonNodeWrapper.stringArrayProperty( "x-gw-combine" );
  }

  private List<String> readSuppressWarningsFromJson( JsonNodeWrapper jsonNodeWrapper )
  {
    return jsonNodeWrapper.stringArrayProperty( "x-gw-suppress-warnings" );
  }

  private JsonNodeWrapper readXmlFromJson( JsonNodeWrapper jsonNodeWrapper )
  {
    return jsonNodeWrapper.objectProperty( "x-gw-xml" );
  }

  private JsonNodeWrapper readDefinitionsFromJson( JsonNodeWrapper jsonNodeWrapper )
  {
    return jsonNodeWrapper.objectProperty( "definitions" );
  }

  /**
   * Only object-valued entries become definitions; other entries are skipped without notice. For
   * example {"A":{...},"B":true} yields only A. Without a definitions node the result is an empty
   * map.
   */
  protected Map<String, JsonSchemaDefinitionImpl> constructDefinitions( @Nullable JsonNodeWrapper definitionsNode )
  {
    Map<String, JsonSchemaDefinitionImpl> schemaDefinitions = new HashMap<>();
    if( definitionsNode != null )
    {
      definitionsNode.forEach( ( name, node ) ->
      {
        if( node.isObject() )
        {
          schemaDefinitions.put( name, constructDefinition( name, node ) );
        }
      } );
    }
    return schemaDefinitions;
  }

  private JsonSchemaDefinitionImpl constructDefinition( @NotNull String name, @NotNull JsonNodeWrapper definitionNode )
  {
    // Properties and additionalProperties are built first, so every nested property and item
    // exists before the definition is constructed.
    Map<String, JsonSchemaPropertyImpl> properties = constructProperties( definitionNode );
    JsonSchemaPropertyImpl additionalProperties = constructAdditionalProperties( definitionNode );
    return new JsonSchemaDefinitionImpl( createLocation( definitionNode ),
      name,
      definitionNode.stringProperty( "title" ),
      definitionNode.stringProperty( "description" ),
      definitionNode.stringArrayProperty( "required" ),
      properties,
      additionalProperties,
      parseExtensions( definitionNode.objectProperty( "x-gw-extensions" ) ),
      definitionNode.stringArrayProperty( "x-gw-extend" ) );
  }

  private Map<String, JsonSchemaPropertyImpl> constructProperties( @NotNull JsonNodeWrapper definitionNode )
  {
    JsonNodeWrapper propertiesNode = definitionNode.objectProperty( "properties" );
    Map<String, JsonSchemaPropertyImpl> schemaProperties = new HashMap<>();
    if( propertiesNode != null )
    {
      // As with definitions, properties whose value is not an object are dropped.
      propertiesNode.forEach( ( key, value ) ->
      {
        if( value.isObject() )
        {
          schemaProperties.put( key, constructSchemaProperty( key, value ) );
        }
      } );
    }
    return schemaProperties;
  }

  /**
   * Returns null when objectProperty yields no node; otherwise the node is parsed like any other
   * property, under the fixed name "additionalProperties".
   */
  private JsonSchemaPropertyImpl constructAdditionalProperties( @NotNull JsonNodeWrapper definitionNode )
  {
    JsonNodeWrapper additionalPropertiesNode = definitionNode.objectProperty( "additionalProperties" );
    if( additionalPropertiesNode != null )
    {
      return constructSchemaProperty( "additionalProperties", additionalPropertiesNode );
    }
    return null;
  }

  private JsonSchemaPropertyImpl constructSchemaProperty( @NotNull String name, @NotNull JsonNodeWrapper propertyNode )
  {
    // The raw type is passed through, and byName receives null when "type" is absent. Unlike
    // items, a property's $ref does not change its type here.
    NativeJsonType jsonType = NativeJsonType.byName( propertyNode.stringProperty( "type" ) );
    return new JsonSchemaPropertyImpl( createLocation( propertyNode ),
      name,
      propertyNode.stringProperty( "$ref" ),
      jsonType,
      propertyNode.stringProperty( "format" ),
      propertyNode.stringProperty( "x-gw-type" ),
      propertyNode.stringProperty( "title" ),
      propertyNode.stringProperty( "description" ),
      parseDefaultProperty( propertyNode ),
      parseConstraints( propertyNode ),
      parseItems( propertyNode.objectProperty( "items" ) ),
      parseExtensions( propertyNode.objectProperty( "x-gw-extensions" ) ) );
  }

  /**
   * A null node means the property has no items. Items read type, format, x-gw-type, $ref,
   * constraints and extensions, but no title, description or default.
   */
  private JsonSchemaItemsImpl parseItems( @Nullable JsonNodeWrapper itemsNode )
  {
    if( itemsNode == null )
    {
      return null;
    }
    NativeJsonType jsonType = NativeJsonType.byName( itemsNode.stringProperty( "type" ) );
    return new JsonSchemaItemsImpl( createLocation( itemsNode ),
      jsonType,
      itemsNode.stringProperty( "format" ),
      itemsNode.stringProperty( "x-gw-type" ),
      itemsNode.stringProperty( "$ref" ),
      parseConstraints( itemsNode ),
      parseExtensions( itemsNode.objectProperty( "x-gw-extensions" ) ) );
  }

  /**
   * Each keyword is read from the same node, and a missing keyword stays null. The XML attribute
   * flag and name come from the nested x-gw-xml object and are null without it. The argument order
   * must match the constructor's parameter order.
   */
  private JsonSchemaPropertyConstraints parseConstraints( @NotNull JsonNodeWrapper node )
  {
    JsonNodeWrapper xmlNode = node.objectProperty( "x-gw-xml" );
    return new JsonSchemaPropertyConstraints(
      node.booleanProperty( "exclusiveMaximum" ),
      node.booleanProperty( "exclusiveMinimum" ),
      node.integerProperty( "maxItems" ),
      node.integerProperty( "maxLength" ),
      node.bigDecimalProperty( "maximum" ),
      node.integerProperty( "minLength" ),
      node.integerProperty( "minItems" ),
      node.bigDecimalProperty( "minimum" ),
      node.bigDecimalProperty( "multipleOf" ),
      node.stringProperty( "pattern" ),
      node.booleanProperty( "uniqueItems" ),
      node.booleanProperty( "readOnly" ),
      xmlNode != null ? xmlNode.booleanProperty( "attribute" ) : null,
      xmlNode != null ? xmlNode.stringProperty( "name" ) : null,
      parseEnumProperty( node ),
      node.booleanProperty( "x-gw-nullable" ),
      node.booleanProperty( "x-gw-export-enumeration" ) );
  }

  /**
   * A missing "default" gives null; a present one is converted by parseAny.
   */
  private Object parseDefaultProperty( JsonNodeWrapper node )
  {
    JsonNodeWrapper defaultProperty = node.property( "default" );
    return defaultProperty == null ? null : parseAny( defaultProperty );
  }

  private List<Object> parseEnumProperty( JsonNodeWrapper node )
  {
    // A missing "enum" gives null rather than an empty list, so callers can tell the two cases
    // apart.
    JsonNodeWrapper enumProperty = node.property( "enum" );
    if( enumProperty == null )
    {
      return null;
    }

    // Null elements are removed before parseAny, so the list never passes null to parseAny.
    return enumProperty.stream()
      .filter( Objects::nonNull )
      .map( this::parseAny )
      .collect( Collectors.toList() );
  }

  /**
   * A missing x-gw-extensions object gives an immutable empty map, while a present one gives a
   * mutable HashMap.
   */
  private Map<String, Object> parseExtensions( JsonNodeWrapper node )
  {
    if( node == null )
    {
      return ImmutableMap.of();
    }
    Map<String, Object> values = new HashMap<>();
    // Each extension value is converted by parseAny, keyed by its field name.
    node.forEach( ( name, value ) -> {
      values.put( name, parseAny( value ) );
    } );
    return values;
  }

}
