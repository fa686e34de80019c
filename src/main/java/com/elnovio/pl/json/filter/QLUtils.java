package com.elnovio.pl.json.filter;

import com.elnovio.pl.json.base.JsonValidationException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import graphql.schema.GraphQLSchema;
import graphql.schema.idl.SchemaPrinter;

import gw.api.json.JsonLocation;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

/**
 * Shared helpers for the QL filter: the JSON mapper, name conversion, and the JSON and QL forms of a
 * query.
 */
public class QLUtils
{
  private static final ObjectMapper MAPPER = new ObjectMapper();

  public static ObjectMapper mapper()
  {
    return MAPPER;
  }

  public static ObjectNode objectNode()
  {
    return MAPPER.createObjectNode();
  }

  public static NullNode nullNode()
  {
    return NullNode.getInstance();
  }

  /**
   * A QL name may hold only letters, digits and '_', and may not start with a digit. Any other
   * character becomes '_'; an empty name or one starting with a digit can't be converted.
   */
  public static String toGraphQLName( String name )
  {
    if( name == null || name.isEmpty() || Character.isDigit( name.charAt( 0 ) ) )
    {
      throw new JsonValidationException( JsonLocation.UNKNOWN, "Java.Json.Schema.Validation.InvalidGraphQLName", String.valueOf( name ) );
    }
    StringBuilder sb = new StringBuilder( name.length() );
    for( char c : name.toCharArray() )
    {
      sb.append( (c < 128 && (Character.isLetterOrDigit( c ) || c == '_')) ? c : '_' );
    }
    return sb.toString();
  }

  public static String serializeQLIDL( GraphQLSchema schema )
  {
    return new SchemaPrinter().print( schema );
  }

  public static JsonNode fromMap( Map<String, Object> map )
  {
    return MAPPER.valueToTree( map );
  }

  public static Map<String, Object> jsonToMap( JsonNode node )
  {
    return MAPPER.convertValue( node, new TypeReference<Map<String, Object>>() {} );
  }

  public static String toJsonStr( JsonNode node )
  {
    try
    {
      return MAPPER.writeValueAsString( node );
    }
    catch( JsonProcessingException e )
    {
      throw new UncheckedIOException( e );
    }
  }

  /**
   * The QL form of a query given as JSON: a key with a null value is a field, a key with an object
   * value is a field with a selection of its own.
   */
  public static String toQL( Map<String, Object> query )
  {
    StringBuilder sb = new StringBuilder();
    appendSelection( sb, query );
    return sb.toString();
  }

  @SuppressWarnings( "unchecked" )
  private static void appendSelection( StringBuilder sb, Map<String, Object> selection )
  {
    sb.append( "{" );
    selection.forEach( ( name, value ) -> {
      sb.append( " " ).append( name );
      if( value instanceof Map )
      {
        sb.append( " " );
        appendSelection( sb, (Map<String, Object>)value );
      }
    } );
    sb.append( " }" );
  }

  /**
   * Queries come as QL text or in the JSON form QLBuilder makes; the JSON form is turned into QL
   * here, QL text is returned as it is.
   */
  public static String queryProcessor( String query )
  {
    String trimmed = query.trim();
    if( trimmed.startsWith( "{" ) )
    {
      try
      {
        JsonNode node = MAPPER.readTree( trimmed );
        if( node != null && node.isObject() )
        {
          return toQL( jsonToMap( node ) );
        }
      }
      catch( IOException e )
      {
        // not JSON, so QL text
      }
    }
    return query;
  }
}
