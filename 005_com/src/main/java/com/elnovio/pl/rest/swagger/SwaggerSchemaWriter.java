/*
 * Turns a SwaggerDocument model into a Jackson ObjectNode. It walks JsonObjectSpec property specs,
 * reads each value through a reflective getter, and recurses into nested spec types. At the root,
 * basePath, host and schemes are adjusted with the servlet path, host and scheme the caller
 * supplies. A $ref that reaches another schema through an import alias is rewritten to a local
 * "#/definitions/<unique name>". writeSchema first builds the DefinitionAliasMap from the
 * document's imports, then writes the object tree, which needs that map for ref rewriting, then
 * attaches the imported definitions produced by SwaggerJsonSchemaWriter.
 */
package com.elnovio.pl.rest.swagger;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.json.builder.JsonSchemaBuilder;
import com.elnovio.pl.json.schema.DefinitionAliasMap;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.json.schema.JsonSchemaWriter;
import com.elnovio.pl.json.schema.SchemaDefinitionAliasMapsManager;
import com.elnovio.pl.json.util.JsonUtils;
import com.elnovio.pl.json.validation.JsonObjectSpec;
import com.elnovio.pl.json.validation.JsonPropertySpec;
import com.elnovio.pl.rest.swagger.model.SwaggerDocument;
import com.elnovio.pl.rest.swagger.spec.SwaggerSchemaSpec;
import com.elnovio.pl.system.dependency.PLDependencies;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

public class SwaggerSchemaWriter
{
  /**
   * These extension properties are skipped on every object that is written, whatever its class.
   */
  private static final Set<String> FILTERED_PROPERTIES = ImmutableSet.of(
    "x-gw-combine", "x-gw-schema-import", "x-gw-apihandler", "x-gw-apihandlers" );
  /**
   * Exclusions per class, looked up with the exact runtime class from getClass(), so a subclass of
   * a listed class does not match its entry.
   */
  private static final Map<Class, Set<String>> FILTERED_CLASS_PROPERTIES = new HashMap<>();
  static
  {
    FILTERED_CLASS_PROPERTIES.put( SwaggerDocument.class, ImmutableSet.of(
      "consumes", "produces", "x-gw-runlevel", "x-gw-permissions", "x-gw-serialization" ) );
  }

  /**
   * Not used during the walk itself; it is only handed to SwaggerJsonSchemaWriter when the import
   * definitions are written.
   */
  private final SchemaDefinitionAliasMapsManager _schemaDefinitionAliasMapsManager;

  /**
   * Loads schemas by name from the shared JSON schema cache, uses the same loader for a new alias
   * maps manager, and leaves inlineXsdImports null.
   */
  public static ObjectNode writeSchema( SwaggerDocument swaggerDocument, String servletPath, String host,
                                        String scheme )
  {
    Function<String, JsonSchemaWithValidation> schemaLoader =
      name -> PLDependencies.getJsonSchemaCache().getSchemaWithValidation( name );
    return writeSchema( swaggerDocument, schemaLoader, new SchemaDefinitionAliasMapsManager( schemaLoader ),
                        servletPath, host, scheme, null );
  }

  /**
   * Each call builds a fresh writer, so no alias map state carries over from one document to the
   * next.
   */
  public static ObjectNode writeSchema( SwaggerDocument swaggerDocument,
                                        Function<String, ? extends JsonSchemaWithValidation> schemaLoader,
                                        SchemaDefinitionAliasMapsManager schemaDefinitionAliasMapsManager,
                                        String servletPath, String host, String scheme, Boolean inlineXsdImports )
  {
    return new SwaggerSchemaWriter( swaggerDocument, schemaLoader, schemaDefinitionAliasMapsManager,
                                    servletPath, host, scheme ).writeSchema( inlineXsdImports );
  }

  private final SwaggerDocument _swaggerDocument;
  private final Function<String, ? extends JsonSchemaWithValidation> _schemaLoader;
  private final String _servletPath;
  private final String _host;
  private final String _scheme;
  /**
   * Assigned at the start of writeSchema and read by rewriteRef, so the tree walk must not begin
   * before it is set.
   */
  private DefinitionAliasMap _definitionAliasMap;

  private SwaggerSchemaWriter( SwaggerDocument swaggerDocument, Function<String, ? extends JsonSchemaWithValidation> schemaLoader,
                               SchemaDefinitionAliasMapsManager schemaDefinitionAliasMapsManager,
                               String servletPath, String host, String scheme )
  {
    _swaggerDocument = swaggerDocument;
    _schemaLoader = schemaLoader;
    _schemaDefinitionAliasMapsManager = schemaDefinitionAliasMapsManager;
    _servletPath = servletPath;
    _host = host;
    _scheme = scheme;
  }

  private ObjectNode writeSchema( Boolean inlineXsdImports )
  {
    // The map goes from import alias to schema name: keys are matched against $ref prefixes, and
    // values are passed to the schema loader.
    Map<String, String> imports = _swaggerDocument.getXGwImport();

    _definitionAliasMap = new DefinitionAliasMap();

    JsonSchemaImpl importSchema = null;
    if( imports != null && !imports.isEmpty() )
    {
      // With one import, the imported schema is itself the base and is pre-traversed under its
      // alias. With several imports, a synthetic schema that imports every alias/name pair is
      // built and pre-traversed with no alias.
      if( imports.size() == 1 )
      {
        importSchema = _schemaLoader.apply( imports.values().iterator().next() ).getRequiredBase();
        _definitionAliasMap.preTraverseSchema( importSchema, imports.keySet().iterator().next(),
                                               _schemaLoader );
      }
      else
      {
        JsonSchemaBuilder schemaBuilder = new JsonSchemaBuilder( "dummy", "1.0" );
        imports.forEach( schemaBuilder::withImport );
        importSchema = schemaBuilder.buildSchema( _schemaLoader );
        _definitionAliasMap.preTraverseSchema( importSchema, null, _schemaLoader );
      }
    }

    // This has to come after the alias map is populated, because $ref rewriting inside the walk
    // looks up unique definition names in it.
    ObjectNode object = createObjectForSchema( SwaggerSchemaSpec.SCHEMA_ROOT_SPEC, _swaggerDocument );

    // If the swagger document has imports, this will cause writing the import schema as definitions
    if( importSchema != null )
    {
      ObjectNode schemaNode = new SwaggerJsonSchemaWriter(
        _definitionAliasMap, importSchema, _schemaDefinitionAliasMapsManager,
        _schemaLoader, inlineXsdImports ).writeSchema();
      // Only the definitions node of the written import schema is kept, and set replaces any
      // definitions node already on the root object.
      ObjectNode definitions = (ObjectNode)schemaNode.get( "definitions" );
      object.set( "definitions", definitions );
    }
    return object;
  }

  /**
   * Writes one model object as a JSON object using its spec. A null object gives null, which the
   * callers pass straight to Jackson's set or add.
   */
  private ObjectNode createObjectForSchema( JsonObjectSpec objectSpec, Object swaggerObject )
  {
    if( swaggerObject == null )
    {
      return null;
    }

    ObjectNode objectNode = JsonUtils.getStandardObjectMapper().createObjectNode();

    // Named properties are written in the spec's iteration order. Filtered names are skipped
    // before any getter is looked up, so excluded properties need no getter.
    objectSpec.getNamedProperties().forEach( (name, property) ->
    {
      // Filter a few properties that are not written out
      if( FILTERED_PROPERTIES.contains( name ) )
      {
        return;
      }
      if( FILTERED_CLASS_PROPERTIES.get( swaggerObject.getClass() ) != null &&
          FILTERED_CLASS_PROPERTIES.get( swaggerObject.getClass() ).contains( name ) )
      {
        return;
      }

      // A null value is dropped in addProperty, so properties without a value are left out of the
      // output.
      Object value = getPropertyValue( name, property, objectSpec, swaggerObject );
      addProperty( objectNode, name, property, value );
    } );

    JsonPropertySpec additionalPropertiesSpec = objectSpec.getAdditionalProperties();
    if( additionalPropertiesSpec != null )
    {
      // Additional properties are handled in three cases. A HasAdditionalProperties object adds
      // them after the named ones. A plain Map discards the node built above and is converted
      // whole. Any other class writes none and only prints a message.
      if( swaggerObject instanceof HasAdditionalProperties )
      {
        Map<String, ?> additionalProperties = ((HasAdditionalProperties)swaggerObject).getAdditionalProperties();
        additionalProperties.keySet().stream()
          .sorted() // for deterministic order of properties
          .forEach( key ->
                    {
                      Object value = additionalProperties.get( key );
                      addProperty( objectNode, key, additionalPropertiesSpec, value );
                    } );
      }
      else if( swaggerObject instanceof Map )
      {
        // A plain map is serialized directly as json
        return (ObjectNode)JsonSchemaWriter.createNodeForValue( swaggerObject );
      }
      else
      {
        System.out.println( ">>> Spec for " + swaggerObject.getClass().getSimpleName() + " has additional properties, but the class doesn't implement HasAdditionalProperties" );
      }
    }

    return objectNode;
  }

  /**
   * Finds the getter for the property name, calls it with no arguments, and passes the result
   * through maybeRewriteValue. Reflection failures are rethrown unchecked.
   */
  private Object getPropertyValue( String name, JsonPropertySpec property, JsonObjectSpec objectSpec,
                                   Object swaggerObject )
  {
    Method getterMethod = getMethod( name, swaggerObject );

    try
    {
      Object value = getterMethod.invoke( swaggerObject );
      return maybeRewriteValue( objectSpec, property, swaggerObject, value );
    }
    catch( IllegalAccessException | InvocationTargetException e )
    {
      throw new RuntimeException( e );
    }
  }

  /**
   * The specs are compared by identity with the SwaggerSchemaSpec constants, so only those exact
   * spec instances trigger a rewrite.
   */
  private Object maybeRewriteValue( JsonObjectSpec objectSpec, JsonPropertySpec property, Object swaggerObject,
                                    Object value )
  {
    // Rewrite the host, basePath, and schemes to match however this
    // swagger document was obtained
    if( objectSpec == SwaggerSchemaSpec.SCHEMA_ROOT_SPEC )
    {
      switch( property.getName() )
      {
        case "basePath":
          return getBasePath( (String)value );

        case "host":
          return getHost( (String)value );

        case "schemes":
          return getSchemes( (List)value );

        default:
          break;
      }
    }

    // Rewrite the $refs to point to definitions without namespaces within the same file
    if( isSchemaRef( objectSpec, property ) )
    {
      return rewriteRef( value );
    }
    return value;
  }

  /**
   * For example, with servlet path "/rest": basePath "/v1" becomes "/rest/v1" and a null basePath
   * becomes "/rest". With no servlet path, null becomes "" and the property is still written.
   */
  private String getBasePath( String basePath )
  {
    if( basePath == null )
    {
      basePath = ""; // we don't return a null base path
    }
    if( _servletPath != null )
    {
      basePath = _servletPath + basePath;
    }
    return basePath;
  }

  /**
   * A host set in the document wins, and the caller's host is only a fallback.
   */
  private String getHost( String host )
  {
    if( host != null )
    {
      return host;
    }
    return _host;
  }

  /**
   * Schemes in the document win. Otherwise the caller's scheme becomes a one-element list, for
   * example "https" gives ["https"]. When neither is set the result is null, so schemes is
   * omitted.
   */
  private List<String> getSchemes( List<String> schemes )
  {
    if( schemes != null )
    {
      return schemes;
    }
    if( _scheme != null )
    {
      return Collections.singletonList( _scheme );
    }
    return null;
  }

  /**
   * Only a $ref inside a schema, schema items or response schema counts. A $ref under any other
   * spec is written unchanged.
   */
  private boolean isSchemaRef( JsonObjectSpec objectSpec, JsonPropertySpec propertySpec )
  {
    return propertySpec.getName().equals( "$ref" ) &&
           (objectSpec == SwaggerSchemaSpec.SCHEMA_SPEC ||
            objectSpec == SwaggerSchemaSpec.SCHEMA_ITEMS_SPEC ||
            objectSpec == SwaggerSchemaSpec.RESPONSE_SCHEMA_SPEC);
  }

  /**
   * Example: with imports {"pc": "a.b-1.0"}, "pc#/definitions/Address" splits into "pc" and
   * "Address". It becomes the FQN "a.b-1.0#/definitions/Address", and if the alias map names it N
   * the result is "#/definitions/N".
   */
  private Object rewriteRef( Object value )
  {
    if( value == null )
    {
      return null;
    }

    // With a limit of 2 the split happens only at the first marker, so the rest of the string
    // stays whole in parts[1].
    String[] parts = ((String)value).split( "#/definitions/", 2 );
    if( parts.length != 2 )
    {
      // If it doesn't look like this $ref points to a definition,
      // leave it as-is
      return value;
    }

    // If the $ref has an import alias, translate it to the unique
    // name of the imported definition
    Map<String, String> imports = _swaggerDocument.getXGwImport();
    if( imports != null && imports.containsKey( parts[0] ) )
    {
      String defFqn = imports.get( parts[0] ) + "#/definitions/" + parts[1];
      String aliasedName = _definitionAliasMap.getUniqueNameForDefinitionFQN( defFqn );
      // A definition the alias map does not know keeps its original $ref text instead of failing.
      if( aliasedName == null )
      {
        return value;
      }
      return "#/definitions/" + aliasedName;
    }

    // Don't create an external $ref here, only refs to imports within a
    // swagger document should be written out
    return value;
  }

  /**
   * Adds one property to parent according to its spec. Nulls are skipped. Maps become objects with
   * sorted keys, lists go through putArray, spec-typed values recurse, and everything else is
   * converted as a plain value.
   */
  private void addProperty( ObjectNode parent, String name, JsonPropertySpec property, Object value )
  {
    if( value == null )
    {
      return;
    }

    if( property.isMap() )
    {
      Map<String, Object> mapValue = (Map<String, Object>)value;
      ObjectNode objectNode = parent.putObject( name );
      // The spec for each map value is the additionalProperties of the property's object type.
      // Values with an object type recurse, and the rest are converted directly.
      JsonPropertySpec propertyType = property.getObjectType().getAdditionalProperties();

      mapValue.keySet().stream()
        .sorted() // for deterministic order of properties
        .forEach( key ->
                  {
                    Object mapEntryValue = mapValue.get( key );
                    if( propertyType.getObjectType() != null )
                    {
                      objectNode.set( key, createObjectForSchema( propertyType.getObjectType(), mapEntryValue ) );
                    }
                    else
                    {
                      objectNode.set( key, JsonSchemaWriter.createNodeForValue( mapEntryValue ) );
                    }
                  } );

    }
    else if( property.isArray() )
    {
      putArray( parent, name, property.getObjectType(), (List)value );
    }
    else
    {
      if( property.getObjectType() != null )
      {
        parent.set( name, createObjectForSchema( property.getObjectType(), value ) );
      }
      else if( name.equals( "x-gw-export-enumeration" ) )
      {
        // Need to generate enum here so that it will get serialized, even if it's not in the yaml
        if( Boolean.TRUE == value && parent.get( "enum" ) == null )
        {
          parent.set( name, JsonSchemaWriter.createNodeForValue( Boolean.TRUE ) );
          putArray( parent, "enum", null,
                    Objects.requireNonNull( JsonSchemaWriter.getTypeListEnumeration( parent.get( "x-gw-type" ).textValue() ) ) );
        }
      }
      else
      {
        parent.set( name, JsonSchemaWriter.createNodeForValue( value ) );
      }
    }
  }

  /**
   * Each element is written as a spec-typed object when objectType is given, and as a plain JSON
   * value when it is null.
   */
  private void putArray( ObjectNode parent, String name, JsonObjectSpec objectType, List listValue )
  {
    ArrayNode arrayNode = parent.putArray( name );
    for( Object element: listValue )
    {
      if( objectType != null )
      {
        arrayNode.add( createObjectForSchema( objectType, element ) );
      }
      else
      {
        arrayNode.add( JsonSchemaWriter.createNodeForValue( element ) );
      }
    }
  }

  /**
   * Builds the getter name by capitalizing each dash-separated part. For example, "basePath" gives
   * getBasePath and "x-gw-schema-import" gives getXGwSchemaImport. The first public method with
   * that name is used, and if there is none an IllegalArgumentException is thrown.
   */
  private Method getMethod( String propertyName, Object swaggerObject )
  {
    StringBuilder sb = new StringBuilder( "get" );
    String[] parts = propertyName.split( "-" );
    for( String part: parts )
    {
      sb.append( Character.toUpperCase( part.charAt( 0 ) ) );
      if( part.length() > 1 )
      {
        sb.append( part.substring( 1 ) );
      }
    }
    String methodName = sb.toString();
    Optional<Method> optional = Arrays.stream( swaggerObject.getClass().getMethods() )
      .filter( m -> m.getName().equals( methodName ) ).findFirst();
    return optional.orElseThrow( () -> new IllegalArgumentException(
      "No method named " + methodName + " was found on object " + swaggerObject.getClass() ) );
  }
}
