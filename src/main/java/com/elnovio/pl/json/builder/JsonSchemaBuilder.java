/*
 * Collects schema-level settings (title, description, combines, imports, suppressed warning
 * categories, an optional XML namespace block) and named type definitions, then turns them into a
 * draft-04 JSON schema tree. buildObjectNode assembles that tree and asks each
 * JsonSchemaDefinitionBuilder for its own node. prettyPrint renders the tree as indented text.
 * buildSchema passes that text to JsonSchemaParser under the fully qualified name formed from name
 * and version. Parse issues either go into a result the caller supplies, or are logged, and any
 * error then raises JsonValidationException.
 */
package com.elnovio.pl.json.builder;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class is a JSON schema builder. It can be used to build a JSON schema file, and to create a JsonSchemaImpl.
 *
 */
public class JsonSchemaBuilder
{
  private final String _name;
  private final String _version;

  protected String _title;
  protected String _description;
  protected List<String> _combines = new ArrayList<>();
  protected final Map<String, String> _imports = new HashMap<>();
  /**
   * A TreeMap keeps definitions sorted by name, so the "definitions" object comes out in
   * alphabetical order whatever the order they were added in.
   */
  protected final Map<String, JsonSchemaDefinitionBuilder> _types = new TreeMap<>();

  protected JsonXmlBuilder _xmlBuilder;
  /**
   * Holds null, a single String or a List; that shape decides whether "x-gw-suppress-warnings" is
   * written as a plain string or as an array.
   */
  protected Object _warningCategories;

  protected JsonSchemaBuilder( @NotNull String name, @NotNull String version )
  {
    _name = name;
    _version = version;
  }

  public String getName()
  {
    return _name;
  }

  public String getVersion()
  {
    return _version;
  }

  public String getFullyQualifiedName()
  {
    return JsonFileUtil.getFullyQualifiedName( _name, _version );
  }

  public JsonSchemaDefinitionBuilder getTypeBuilder( String name )
  {
    return _types.get( name );
  }

  public JsonSchemaDefinitionBuilder getOrCreateTypeBuilder( final String typeName )
  {
    // Returns the builder already registered under this name if there is one, so properties added
    // earlier are kept.
    return _types.computeIfAbsent( typeName, ( key ) -> new JsonSchemaDefinitionBuilder( typeName ) );
  }

  public JsonSchemaDefinitionBuilder withDefinition( String typeName )
  {
    JsonSchemaDefinitionBuilder typeBuilder = new JsonSchemaDefinitionBuilder( typeName );
    // Replaces any definition already stored under the same name, dropping its properties;
    // getOrCreateTypeBuilder keeps it instead.
    _types.put( typeName, typeBuilder );
    return typeBuilder;
  }

  public JsonSchemaBuilder withDefinition( JsonSchemaDefinitionBuilder builder )
  {
    _types.put( builder.getName(), builder );
    return this;
  }

  public JsonSchemaBuilder withCombine( String ref )
  {
    _combines.add( ref );
    return this;
  }

  public JsonSchemaBuilder withXGwSuppressWarnings( String warningCategory )
  {
    if( _warningCategories == null )
    {
      // The first category is stored as a bare String; for example, adding "a" then "b" gives "a",
      // then the list ["a", "b"].
      _warningCategories = warningCategory;
    }
    else if( _warningCategories instanceof String )
    {
      // Turns the single String into a mutable ArrayList so that later calls can append to it.
      List<String> categories = new ArrayList<>( Collections.singletonList( ( String )_warningCategories ) );
      categories.add( warningCategory );
      _warningCategories = categories;
    }
    else
    {
      ((List)_warningCategories).add( warningCategory );
    }
    return this;
  }

  public JsonSchemaBuilder withXGwSuppressWarnings( List<String> warningCategories )
  {
    if( _warningCategories == null )
    {
      // Stores the caller's list by reference, so later appends go into that list.
      _warningCategories = warningCategories;
    }
    else if( _warningCategories instanceof String )
    {
      List<String> categories = new ArrayList<>( Collections.singletonList( ( String )_warningCategories ) );
      categories.addAll( warningCategories );
      _warningCategories = categories;
    }
    else
    {
      ((List)_warningCategories).addAll( (List)warningCategories );
    }
    return this;
  }

  public JsonSchemaBuilder withCombines( List<String> combines )
  {
    // Replaces the whole list rather than appending to it, and keeps the caller's list by
    // reference.
    _combines = combines;
    return this;
  }

  public JsonSchemaBuilder withImport( String alias, String ref )
  {
    _imports.put( alias, ref );
    return this;
  }

  public JsonSchemaBuilder withImports( Map<String, String> imports )
  {
    _imports.putAll( imports );
    return this;
  }

  public JsonSchemaBuilder withTitle( String title )
  {
    _title = title;
    return this;
  }

  public JsonSchemaBuilder withDescription( String description )
  {
    _description = description;
    return this;
  }

  public JsonSchemaBuilder withXml( JsonXmlBuilder jsonXmlBuilder )
  {
    _xmlBuilder = jsonXmlBuilder;
    return this;
  }

  protected ObjectMapper getObjectMapper()
  {
    return JsonUtils.getStandardConfigObjectMapper();
  }

  protected ObjectNode createObjectNode()
  {
    return getObjectMapper().createObjectNode();
  }

  protected ObjectNode buildXmlNode()
  {
    // Requires _xmlBuilder to be non-null; buildObjectNode checks this before calling.
    return _xmlBuilder.populateObjectNode( createObjectNode() );
  }

  public ObjectNode buildObjectNode()
  {
    ObjectNode schemaRoot = createObjectNode();
    schemaRoot.put( "$schema", "http://json-schema.org/draft-04/schema#" );
    if( _title != null )
    {
      schemaRoot.put( "title", _title );
    }
    if( _description != null )
    {
      schemaRoot.put( "description", _description );
    }
    if( _xmlBuilder != null )
    {
      schemaRoot.set( "x-gw-xml", buildXmlNode() );
    }
    // An empty combine list leaves out "x-gw-combine" entirely.
    if( !_combines.isEmpty() )
    {
      ArrayNode combines = schemaRoot.putArray( "x-gw-combine" );
      _combines.forEach( combines::add );
    }
    if( _warningCategories != null )
    {
      // The stored List is raw, so each element is checked, and anything that is not a String
      // raises IllegalArgumentException.
      if( _warningCategories instanceof List )
      {
        ArrayNode warningCategories = schemaRoot.putArray( "x-gw-suppress-warnings" );
        for( Object wc : (List)_warningCategories )
        {
          if( wc instanceof String )
          {
            warningCategories.add( (String)wc );
          }
          else
          {
            throw new IllegalArgumentException( "Warning category is not a string: " + wc.toString() );
          }
        }
      }
      else if( _warningCategories instanceof String )
      {
        schemaRoot.put( "x-gw-suppress-warnings", (String)_warningCategories );
      }
      else
      {
        throw new IllegalArgumentException( "Warning category is not a string: " + _warningCategories.toString() );
      }
    }
    if( !_imports.isEmpty() )
    {
      ObjectNode imports = schemaRoot.putObject( "x-gw-import" );
      _imports.forEach( imports::put );
    }
    // "definitions" is always written, even as an empty object when no types were added.
    ObjectNode definitions = schemaRoot.putObject( "definitions" );
    _types.forEach( ( name, type ) -> definitions.set( name, type.buildObjectNode() ) );

    return schemaRoot;
  }

  public String prettyPrint()
  {
    try
    {
      // Builds a new tree on each call, so changes made to the builder after an earlier print are
      // picked up.
      return getObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString( buildObjectNode() );
    }
    catch( JsonProcessingException e )
    {
      // Wraps the checked JsonProcessingException so callers don't have to declare it.
      throw new UncheckedIOException( e );
    }
  }

  /**
   * Builds the Json schema and returns the JsonSchema. If the schema fails to parse, any validation errors will be logged and a JsonValidationException will be thrown.
   *
   * @return The resulting schema.
   */
  public JsonSchemaImpl buildSchema()
  {
    return buildSchema( JsonSchemaImpl.NULL_LOADER );
  }

  /**
   * Builds the Json schema and returns the JsonSchema. If the schema fails to parse, any validation errors will be logged and a JsonValidationException will be thrown.
   *
   * @param schemaLoader A function to be used if the schema being built itself requires some other JSON Schemas.
   *
   * @return The resulting schema.
   */
  public JsonSchemaImpl buildSchema( @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader )
  {
    return buildSchema( null, schemaLoader );
  }

  /**
   * Builds the Json schema and returns the JsonSchema.
   *
   * @param validationResult An optional object to store validation issues.  If null, the issues are logged and a JsonValidationException is thrown on errors.
   * @param schemaLoader     A function to be used if the schema being built itself requires some other JSON Schemas.
   *
   * @return The resulting schema.
   */
  public JsonSchemaImpl buildSchema( @Nullable JsonValidationResult validationResult, @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader )
  {
    // Parse issues always go into this local result first, so they can either be merged into the
    // caller's result or logged.
    JsonValidationResult parseValidationResult = new JsonValidationResult();
    JsonSchemaImpl schema;
    try
    {
      String fqn = getFullyQualifiedName();
      schema = JsonSchemaParser.parse( fqn, prettyPrint(), JsonFileUtil.getFileNameWithPackageForSchema( fqn ),
                                       parseValidationResult, true, schemaLoader );
    }
    catch( IOException e )
    {
      // An IOException from parsing is reported as a JsonValidationException located at this
      // schema's fully qualified name.
      throw new JsonValidationException( new JsonLocation( JsonFileUtil.getFullyQualifiedName( _name, _version ), null ), "Java.Json.Schema.Builder.ParseException", e.getMessage() );
    }
    if( validationResult != null )
    {
      // When the caller passes a result, issues are only merged, and nothing is thrown even if
      // there are errors.
      validationResult.addAllIssues( parseValidationResult.getIssues() );
    }
    else
    {
      parseValidationResult.logIssues( PLLoggerCategory.JSON_SCHEMA_CONFIG );
      // Only Error-severity issues cause the throw; warnings and other issues are just logged.
      if( !parseValidationResult.getIssues( JsonValidationIssueSeverity.Error ).isEmpty() )
      {
        throw new JsonValidationException( new JsonLocation( JsonFileUtil.getFullyQualifiedName( _name, _version ), null ), "Java.Json.Schema.Builder.ParseError" );
      }
    }
    return schema;
  }

  /**
   * Builds the "x-gw-xml" block; the namespace is its only setting.
   */
  public static class JsonXmlBuilder
  {
    private String _namespace;

    public JsonXmlBuilder withNamespace( String namespace )
    {
      _namespace = namespace;
      return this;
    }

    public ObjectNode buildObjectNode()
    {
      return populateObjectNode( JsonUtils.getStandardConfigObjectMapper().createObjectNode() );
    }

    private ObjectNode populateObjectNode( ObjectNode xmlNode )
    {
      // With no namespace set, the XML block is an empty object.
      if( _namespace != null )
      {
        xmlNode.put( "namespace", _namespace );
      }
      return xmlNode;
    }
  }
}
