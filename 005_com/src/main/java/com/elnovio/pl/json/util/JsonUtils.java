/*
 * Holds three shared Jackson ObjectMappers and turns JSON from a file, string or stream into a
 * tree paired with a map from JSON paths to the input lines of their values. Each parse method
 * gets a LineRecordingJsonParser from one of two factories, the config one allowing comments, and
 * passes it to parseInput. parseInput reads the tree through that parser and then takes the lines
 * the parser recorded. Config parsing uses the exact-decimal mapper and plain parsing uses the
 * standard one. The print helpers serialize an ObjectNode and rethrow Jackson failures unchecked.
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
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.rest.swagger.model.SwaggerJsonSerializationOptions;

import gw.api.json.JsonSerializationOptions;
import gw.util.Pair;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonUtils {

  /**
   * Leaves null-valued properties out of output and otherwise keeps Jackson defaults; plain
   * parsing and the standard and pretty print helpers use it.
   */
  private static final ObjectMapper _standardObjectMapper = new ObjectMapper()
      .setSerializationInclusion(JsonInclude.Include.NON_NULL);

  /**
   * Keeps decimals exact: floating-point numbers are read as BigDecimal, and the node factory
   * keeps their scale, so 1.50 is not reduced to 1.5. BigDecimals are written without an exponent,
   * so 1E+3 prints as 1000.
   */
  private static final ObjectMapper _standardConfigObjectMapper = new ObjectMapper()
      .setSerializationInclusion(JsonInclude.Include.NON_NULL)
      .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
      .enable(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN)
      .setNodeFactory(JsonNodeFactory.withExactBigDecimals(true));

  /**
   * Built from a copy so its decimal settings carry over while sorting and comment support stay
   * off the config mapper.
   */
  private static final ObjectMapper _orderedSerializerObjectMapper = _standardConfigObjectMapper.copy()
      .enable(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY)
      .enable(JsonParser.Feature.ALLOW_COMMENTS);

  /**
   * Each createParser call returns a new parser, so line maps never mix between parses even though
   * the factories are shared.
   */
  private static final LineRecordingJsonFactory _lineRecordingJsonFactory = new LineRecordingJsonFactory();
  private static final LineRecordingJsonConfigFactory _lineRecordingJsonConfigFactory = new LineRecordingJsonConfigFactory();

  /**
   * The same instance is returned on every call, so changing its configuration affects every user.
   */
  @NotNull
  public static ObjectMapper getStandardObjectMapper() {
    return _standardObjectMapper;
  }

  @NotNull
  public static ObjectMapper getStandardConfigObjectMapper() {
    return _standardConfigObjectMapper;
  }

  @NotNull
  public static ObjectMapper getOrderedSerializerObjectMapper() {
    return _orderedSerializerObjectMapper;
  }

  @NotNull
  public static Pair<JsonNode, JsonLineNumberMap> parseConfigWithLineNumbers(@NotNull File f) throws IOException {
    // The parser opens the file itself, so it is closed here once the tree is read.
    try (var parser = (LineRecordingJsonParser) _lineRecordingJsonConfigFactory.createParser(f)) {
      return parseInput(parser, _standardConfigObjectMapper);
    }
  }

  @NotNull
  public static Pair<JsonNode, JsonLineNumberMap> parseConfigWithLineNumbers(@NotNull String s, @Nullable String fileName) throws IOException {
    var parser = (LineRecordingJsonParser) _lineRecordingJsonConfigFactory.createParser(s);
    // Replaces the file name reported in the line map; a string source has none of its own.
    parser.setFileName(fileName);
    return parseInput(parser, _standardConfigObjectMapper);
  }

  @NotNull
  public static Pair<JsonNode, JsonLineNumberMap> parseConfigWithLineNumbers(@NotNull InputStream s, @Nullable String fileName) throws IOException {
    var parser = (LineRecordingJsonParser) _lineRecordingJsonConfigFactory.createParser(s);
    parser.setFileName(fileName);
    return parseInput(parser, _standardConfigObjectMapper);
  }

  @NotNull
  public static Pair<JsonNode, JsonLineNumberMap> parseWithLineNumbers(@NotNull File f) throws IOException {
    try (var parser = (LineRecordingJsonParser) _lineRecordingJsonFactory.createParser(f)) {
      return parseInput(parser, _standardObjectMapper);
    }
  }

  @NotNull
  public static Pair<JsonNode, JsonLineNumberMap> parseWithLineNumbers(@NotNull String s) throws IOException {
    var parser = (LineRecordingJsonParser) _lineRecordingJsonFactory.createParser(s);
    return parseInput(parser, _standardObjectMapper);
  }

  @NotNull
  public static Pair<JsonNode, JsonLineNumberMap> parseWithLineNumbers(@NotNull InputStream is) throws IOException {
    var parser = (LineRecordingJsonParser) _lineRecordingJsonFactory.createParser(is);
    return parseInput(parser, _standardObjectMapper);
  }

  @NotNull
  private static Pair<JsonNode, JsonLineNumberMap> parseInput(@NotNull LineRecordingJsonParser parser, @NotNull ObjectMapper objectMapper) throws IOException {
    // Reading the tree through the recording parser is what fills its line map, so the map is
    // taken only after readTree returns.
    JsonNode jsonNode = objectMapper.readTree(parser);
    var lineNumberMap = parser.getLineNumberMap();
    return new Pair<>(jsonNode, lineNumberMap);
  }

  @NotNull
  public static String standardPrint(@NotNull ObjectNode objectNode) {
    try {
      // JsonProcessingException is checked, so it is wrapped to keep the method free of a throws
      // clause.
      return _standardObjectMapper.writeValueAsString(objectNode);
    } catch (JsonProcessingException e) {
      throw new UncheckedIOException(e);
    }
  }

  @NotNull
  public static String prettyPrint(@NotNull ObjectNode objectNode) {
    try {
      return _standardObjectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(objectNode);
    } catch (JsonProcessingException e) {
      throw new UncheckedIOException(e);
    }
  }

  @NotNull
  public static String prettyPrintConfig(@NotNull ObjectNode objectNode) {
    try {
      // Uses the config mapper, so BigDecimal values print in plain notation.
      return _standardConfigObjectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(objectNode);
    } catch (JsonProcessingException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Copies the three inclusion flags; a null input yields null rather than default options.
   */
  public static JsonSerializationOptions transformSwaggerToJsonSerializationOptions(SwaggerJsonSerializationOptions swaggerJsonSerializationOptions) {
    if (swaggerJsonSerializationOptions != null) {
      return new JsonSerializationOptions()
          .setIncludeEmptyArrays(swaggerJsonSerializationOptions.getIncludeEmptyArrays())
          .setIncludeNullProperties(swaggerJsonSerializationOptions.getIncludeNullProperties())
          .setIncludeNullItems(swaggerJsonSerializationOptions.getIncludeNullItems());
    }
    return null;
  }

}
