package com.elnovio.pl.yaml;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;

import org.junit.Test;

/**
 * The config mapper writes YAML through GwYamlGenerator: a string stays a string when it is read back.
 */
public class GwYamlGeneratorTest {

  @Test
  public void theStringNullIsReadBackAsAString() throws Exception {
    ObjectMapper mapper = YamlUtils.getStandardConfigObjectMapper();
    String yaml = mapper.writeValueAsString(Collections.singletonMap("value", "null"));
    JsonNode read = mapper.readTree(yaml);
    assertEquals(yaml, "\"null\"", read.get("value").toString());
  }
}
