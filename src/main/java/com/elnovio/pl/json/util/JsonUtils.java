/*
 * Parses JSON from a file, string or stream into a wrapped Jackson tree paired with the
 * line-number map that the line-recording parser builds while reading. It also turns ObjectNode
 * trees, or a JsonObject after conversion, into compact or pretty strings. The mappers and parser
 * factories are static and shared by every call, and the config variants keep decimals exact as
 * BigDecimal. Every parse goes through parseInput, which drives the parser to the end of input
 * before reading its map. Every print rethrows JsonProcessingException as UncheckedIOException.
 */
package com.elnovio.pl.json.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.runtime.ObjectNodeJsonObjectSerializer;
import com.elnovio.pl.rest.swagger.model.SwaggerJsonSerializationOptions;

import gw.api.json.JsonObject;
import gw.api.json.JsonSerializationOptions;
import gw.util.Pair;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonUtils
{
  /**
   * Leaves out null-valued properties when writing. The getter hands out this same instance, so
   * reconfiguring it changes behaviour for every caller of this class.
   */
  private static final ObjectMapper _standardObjectMapper = new ObjectMapper()
      .setSerializationInclusion( JsonInclude.Include.NON_NULL );

  // For use with config files, where big decimals should appear as big decimals in order to be preserved
  private static final ObjectMapper _standardConfigObjectMapper = new ObjectMapper()
      .setSerializationInclusion( JsonInclude.Include.NON_NULL )
      .enable( DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS )
      .enable( JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN )
      .setNodeFactory( JsonNodeFactory.withExactBigDecimals( true ) );

  /**
   * copy() gives an independent mapper that inherits the BigDecimal settings, so enabling
   * alphabetical ordering and comment parsing here does not alter the config mapper.
   */
  private static final ObjectMapper _orderedSerializerObjectMapper = _standardConfigObjectMapper.copy()
    .enable( MapperFeature.SORT_PROPERTIES_ALPHABETICALLY )
    .enable( JsonParser.Feature.ALLOW_COMMENTS );

  /**
   * Only the factories are shared; each parse call creates its own parser, so line-number maps
   * never leak from one parse into another.
   */
  private static final LineRecordingJsonFactory _lineRecordingJsonFactory = new LineRecordingJsonFactory();

  private static final LineRecordingJsonConfigFactory _lineRecordingJsonConfigFactory = new LineRecordingJsonConfigFactory();

  @NotNull
  public static ObjectMapper getStandardObjectMapper()
  {
    return _standardObjectMapper;
  }

  @NotNull
  public static ObjectMapper getStandardConfigObjectMapper()
  {
    return _standardConfigObjectMapper;
  }

  @NotNull
  public static ObjectMapper getOrderedSerializerObjectMapper()
  {
    return _orderedSerializerObjectMapper;
  }

  @NotNull
  public static Pair<JsonNodeWrapper, JsonLineNumberMap> parseConfigWithLineNumbers( @NotNull File f )
      throws IOException
  {
    // try-with-resources closes the parser and the file it opened, even when parsing throws.
    try ( LineRecordingJsonParser parser = (LineRecordingJsonParser)_lineRecordingJsonConfigFactory.createParser( f ) )
    {
      return parseInput( parser, _standardConfigObjectMapper );
    }
  }


  @NotNull
  public static Pair<JsonNodeWrapper, JsonLineNumberMap> parseConfigWithLineNumbers( @NotNull String s, @Nullable String fileName )
      throws IOException
  {
    LineRecordingJsonParser parser = (LineRecordingJsonParser)_lineRecordingJsonConfigFactory.createParser( s );
    // The name, which may be null, is set before parseInput so that it is present while the line
    // map is recorded.
    parser.setFileName( fileName );
    return parseInput( parser, _standardConfigObjectMapper );
  }

  @NotNull
  public static Pair<JsonNodeWrapper, JsonLineNumberMap> parseConfigWithLineNumbers( @NotNull InputStream s, @Nullable String fileName )
      throws IOException
  {
    // This parser is never closed here, so closing the stream stays with the caller; the String
    // overloads follow the same pattern.
    LineRecordingJsonParser parser = (LineRecordingJsonParser)_lineRecordingJsonConfigFactory.createParser( s );
    parser.setFileName( fileName );
    return parseInput( parser, _standardConfigObjectMapper );
  }

  @NotNull
  public static Pair<JsonNodeWrapper, JsonLineNumberMap> parseWithLineNumbers( @NotNull File f )
    throws IOException
  {
    try ( LineRecordingJsonParser parser = (LineRecordingJsonParser)_lineRecordingJsonFactory.createParser( f ) )
    {
      return parseInput( parser, _standardObjectMapper );
    }
  }

  @NotNull
  public static Pair<JsonNodeWrapper, JsonLineNumberMap> parseWithLineNumbers( @NotNull String s )
      throws IOException
  {
    LineRecordingJsonParser parser = (LineRecordingJsonParser)_lineRecordingJsonFactory.createParser( s );
    return parseInput( parser, _standardObjectMapper );
  }

  @NotNull
  public static Pair<JsonNodeWrapper, JsonLineNumberMap> parseWithLineNumbers( @NotNull InputStream is )
      throws IOException
  {
    LineRecordingJsonParser parser = (LineRecordingJsonParser)_lineRecordingJsonFactory.createParser( is );
    return parseInput( parser, _standardObjectMapper );
  }

  @NotNull
  private static Pair<JsonNodeWrapper, JsonLineNumberMap> parseInput( @NotNull LineRecordingJsonParser parser, @NotNull ObjectMapper objectMapper)
      throws IOException
  {
    // readTree can return null when the input holds no content, in which case the pair's first
    // element is null even though the pair itself never is.
    JsonNode jsonNode = objectMapper.readTree( parser );
    JsonNodeWrapper jsonNodeWrapper = jsonNode == null ? null : new JsonNodeWrapper( jsonNode );
    // Read only after readTree has consumed the whole document, so the map covers every parsed
    // node.
    JsonLineNumberMap lineNumberMap = parser.getLineNumberMap();
    return new Pair<>( jsonNodeWrapper, lineNumberMap );
  }


  @NotNull
  public static String standardPrint( @NotNull ObjectNode objectNode )
  {
    try
    {
      return _standardObjectMapper.writeValueAsString( objectNode );
    }
    catch( JsonProcessingException e )
    {
      // Wrapped as unchecked so these print methods need no throws clause.
      throw new UncheckedIOException( e );
    }
  }

  @NotNull
  public static String prettyPrint( @NotNull ObjectNode objectNode )
  {
    try
    {
      return _standardObjectMapper.writerWithDefaultPrettyPrinter().writeValueAsString( objectNode );
    }
    catch( JsonProcessingException e )
    {
      throw new UncheckedIOException( e );
    }
  }

  @NotNull
  public static String prettyPrintConfig( @NotNull ObjectNode objectNode )
  {
    try
    {
      return _standardConfigObjectMapper.writerWithDefaultPrettyPrinter().writeValueAsString( objectNode );
    }
    catch( JsonProcessingException e )
    {
      throw new UncheckedIOException( e );
    }
  }

  @NotNull
  public static String prettyPrintConfig( @NotNull JsonObject jsonObject, @NotNull JsonOutputStyle outputStyle,
                                          @Nullable ObjectNodeFieldComparator fieldComparator )
  {
    // Keeps null items, null properties and empty arrays, so that every field of the JsonObject
    // shows up in the config output.
    ObjectNode objectNode = ObjectNodeJsonObjectSerializer.serializeObject(
      jsonObject,
      null,
      new JsonSerializationOptions()
        .setIncludeNullItems( true )
        .setIncludeNullProperties( true )
        .setIncludeEmptyArrays( true )
    );
    if ( fieldComparator != null )
    {
      // The sorter builds a new tree rather than reordering in place; without a comparator, fields
      // stay in serialization order.
      objectNode = new ObjectNodeSorter( fieldComparator ).sort( objectNode );
    }
    ObjectWriter writer;
    switch ( outputStyle )
    {
      case studio_style:
        writer = _standardConfigObjectMapper.writer( new StudioPrettyPrinter() );
        break;
      case default_style:
        writer = _standardConfigObjectMapper.writerWithDefaultPrettyPrinter();
        break;
      // Reached by any JsonOutputStyle constant other than the two handled above.
      default:
        throw new IllegalArgumentException( "Unsupported output style " + outputStyle );
    }
    try
    {
      return writer.writeValueAsString( objectNode );
    }
    catch( JsonProcessingException e )
    {
      throw new UncheckedIOException( e );
    }
  }

  public static JsonSerializationOptions transformSwaggerToJsonSerializationOptions( SwaggerJsonSerializationOptions swaggerJsonSerializationOptions)
  {
    // A null argument yields null instead of a default options object; otherwise the three include
    // flags are copied one for one.
    if (swaggerJsonSerializationOptions != null) {
      return new JsonSerializationOptions()
        .setIncludeEmptyArrays(swaggerJsonSerializationOptions.getIncludeEmptyArrays())
        .setIncludeNullProperties(swaggerJsonSerializationOptions.getIncludeNullProperties())
        .setIncludeNullItems(swaggerJsonSerializationOptions.getIncludeNullItems());
    }
    return null;
  }

}
