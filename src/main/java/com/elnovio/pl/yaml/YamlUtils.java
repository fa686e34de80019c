/*
 * Shares one line-recording YAML factory and one ObjectMapper across all config parsing and
 * printing. Each parse overload builds a LineRecordingYamlParser from a file, stream or string,
 * reads the tree, and returns it paired with the line-number map the parser recorded. The print
 * overloads write either a wrapped tree or a serialized JsonObject as pretty YAML. They rethrow
 * JsonProcessingException as UncheckedIOException.
 */
package com.elnovio.pl.yaml;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.runtime.ObjectNodeJsonObjectSerializer;
import com.elnovio.pl.json.util.JsonLineNumberMap;
import com.elnovio.pl.json.util.JsonNodeWrapper;
import com.elnovio.pl.json.util.ObjectNodeFieldComparator;
import com.elnovio.pl.json.util.ObjectNodeSorter;

import gw.api.json.JsonObject;
import gw.api.json.JsonSerializationOptions;
import gw.util.Pair;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YamlUtils {
  /**
   * The casts in the parse methods depend on this factory creating LineRecordingYamlParser
   * instances.
   */
  private static final LineRecordingYamlFactory _lineRecordingYamlFactory = new LineRecordingYamlFactory();

  /**
   * Floats are read as BigDecimal, and the node factory keeps them exact, so 1.50 stays 1.50
   * instead of becoming 1.5. WRITE_BIGDECIMAL_AS_PLAIN writes 1E+3 as 1000.
   */
  private static final ObjectMapper _standardConfigObjectMapper = new ObjectMapper(_lineRecordingYamlFactory)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
            .enable(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN)
            .setNodeFactory(JsonNodeFactory.withExactBigDecimals(true));

  /**
   * Returns the shared instance itself, so any reconfiguration by a caller also changes parsing
   * and printing in every method here.
   */
  public static ObjectMapper getStandardConfigObjectMapper() {
    return _standardConfigObjectMapper;
  }

  @NotNull
  public static Pair<JsonNodeWrapper,JsonLineNumberMap> parseConfigWithLineNumbers(@NotNull File f) throws IOException  {
    LineRecordingYamlParser parser = (LineRecordingYamlParser) _lineRecordingYamlFactory.createParser(f);
    return parseInput(parser, _standardConfigObjectMapper);
  }

  @NotNull
  public static Pair<JsonNodeWrapper, JsonLineNumberMap> parseConfigWithLineNumbers(@NotNull InputStream is, @Nullable String fileName) throws IOException  {
    LineRecordingYamlParser parser = (LineRecordingYamlParser) _lineRecordingYamlFactory.createParser(is);
    // Streams and strings carry no name of their own, so the caller's name, which may be null, is
    // attached to the parser.
    parser.setFileName(fileName);
    return parseInput(parser, _standardConfigObjectMapper);
  }

  @NotNull
  public static Pair<JsonNodeWrapper,JsonLineNumberMap> parseConfigWithLineNumbers(@NotNull String s, @Nullable String fileName) throws IOException  {
    LineRecordingYamlParser parser = (LineRecordingYamlParser) _lineRecordingYamlFactory.createParser(s);
    parser.setFileName(fileName);
    return parseInput(parser, _standardConfigObjectMapper);
  }

  @NotNull
  private static Pair<JsonNodeWrapper,JsonLineNumberMap> parseInput(@NotNull LineRecordingYamlParser parser, @NotNull final ObjectMapper objectMapper) throws IOException {
    // Jackson's readTree returns null for input with no content, so the first element of the pair
    // can be null.
    JsonNode jsonNode = objectMapper.readTree(parser);
    JsonNodeWrapper jsonNodeWrapper = jsonNode == null ? null : new JsonNodeWrapper(jsonNode);
    // Read after readTree, because the map only holds positions the parser recorded while the tree
    // was consumed.
    JsonLineNumberMap lineNumberMap = parser.getLineNumberMap();
    return new Pair<>(jsonNodeWrapper, lineNumberMap);
  }

  @NotNull
  public static String prettyPrintConfig(@NotNull JsonNodeWrapper objectNode) {
    try {
      // The wrapper is unwrapped so the mapper serializes the underlying JsonNode with its default
      // pretty printer.
      return _standardConfigObjectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(objectNode.getNode());
    } catch (JsonProcessingException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Pretty-prints the {@link JsonObject},
   * optionally sorting its fields,
   * and returns the result as a string.
   *
   * @param fieldComparator if non-{@code null}, the {@code objectNode} will be sorted
   *                        using the provided {@link ObjectNodeFieldComparator}
   */
  @NotNull
  public static String prettyPrintConfig(@NotNull JsonObject jsonObject, @Nullable ObjectNodeFieldComparator fieldComparator) {
    // Null items, null properties and empty arrays are all kept, so every field of the object
    // appears in the printed YAML.
    ObjectNode objectNode = ObjectNodeJsonObjectSerializer.serializeObject(jsonObject, null, new JsonSerializationOptions()
            .setIncludeNullItems(true).setIncludeNullProperties(true).setIncludeEmptyArrays(true));
    if (fieldComparator != null) {
      // Without a comparator, fields stay in the order the serializer produced them.
      objectNode = new ObjectNodeSorter(fieldComparator).sort(objectNode);
    }

    try {
      return _standardConfigObjectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(objectNode);
    } catch (JsonProcessingException e) {
      throw new UncheckedIOException(e);
    }
  }
}
