/*
 * Central YAML entry points for config: one shared line-recording factory, and one ObjectMapper
 * built on it, serve every parse and the pretty printing. Each parse overload builds a
 * LineRecordingYamlParser from a file, stream or string. For streams and strings it also sets the
 * file name, since that cannot come from the source. It then hands the parser to parseInput, which
 * reads the full tree and returns it with the line numbers the parser recorded along the way.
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
import com.elnovio.pl.json.util.JsonLineNumberMap;

import gw.util.Pair;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.jetbrains.annotations.NotNull;

public class YamlUtils
{

  private final static LineRecordingYamlFactory _lineRecordingYamlFactory = new LineRecordingYamlFactory();

  /**
   * Nulls are left out when writing, and floating values are read as BigDecimal with exact scale,
   * so 1.10 stays 1.10; big decimals are written plainly.
   */
  private final static ObjectMapper _standardConfigObjectMapper = new ObjectMapper(_lineRecordingYamlFactory)
                                                                    .setSerializationInclusion(JsonInclude.Include.NON_NULL)
                                                                    .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
                                                                    .enable(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN) // Prevent writing large values in scientific notation
                                                                    .setNodeFactory(JsonNodeFactory.withExactBigDecimals(true));

  public static ObjectMapper getStandardConfigObjectMapper()
  {
    return _standardConfigObjectMapper;
  }


  @NotNull
  public static Pair<JsonNode, JsonLineNumberMap> parseConfigWithLineNumbers(@NotNull File f) throws IOException
  {
    // The cast holds because the shared factory's parser hooks return LineRecordingYamlParser; for
    // a File the parser takes its name from the source reference itself.
    LineRecordingYamlParser parser = (LineRecordingYamlParser) _lineRecordingYamlFactory.createParser(f);
    return parseInput(parser, _standardConfigObjectMapper);
  }

  @NotNull
  public static Pair<JsonNode, JsonLineNumberMap> parseConfigWithLineNumbers(@NotNull InputStream is, @NotNull String fileName) throws IOException
  {
    LineRecordingYamlParser parser = (LineRecordingYamlParser) _lineRecordingYamlFactory.createParser(is);
    // Streams carry no file, so the caller's name labels the line map.
    parser.setFileName(fileName);
    return parseInput(parser, _standardConfigObjectMapper);
  }

  @NotNull
  public static Pair<JsonNode, JsonLineNumberMap> parseConfigWithLineNumbers(@NotNull String s, @NotNull String fileName) throws IOException
  {
    LineRecordingYamlParser parser = (LineRecordingYamlParser) _lineRecordingYamlFactory.createParser(s);
    parser.setFileName(fileName);
    return parseInput(parser, _standardConfigObjectMapper);
  }

  /**
   * @return the root of the node tree and the line number of the objects.
   */
  @NotNull
  private static Pair<JsonNode, JsonLineNumberMap> parseInput(@NotNull LineRecordingYamlParser parser, @NotNull ObjectMapper objectMapper) throws IOException
  {
    // readTree drives nextToken over the whole input, so the line map is complete only after this
    // call returns.
    JsonNode jsonNode = objectMapper.readTree(parser);
    JsonLineNumberMap lineNumberMap = parser.getLineNumberMap();
    return new Pair<>(jsonNode, lineNumberMap);
  }


  @NotNull
  public static String prettyPrintConfig(@NotNull ObjectNode objectNode)
  {
    try {
      return _standardConfigObjectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(objectNode);
    } catch (JsonProcessingException e) {
      // The checked Jackson exception is rethrown as UncheckedIOException, so callers need no
      // throws clause.
      throw new UncheckedIOException(e);
    }
  }
}
