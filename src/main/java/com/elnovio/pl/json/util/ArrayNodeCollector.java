/*
 * Collects a stream of Jackson JsonNode values into one ArrayNode created by the configured
 * ObjectMapper, in encounter order, so a stream can end with collect(new ArrayNodeCollector()).
 */
package com.elnovio.pl.json.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;

public class ArrayNodeCollector implements Collector<JsonNode, ArrayNode, ArrayNode>
{
  /**
   * Only IDENTITY_FINISH is declared, so streams may skip the finisher and return the container as
   * is; without CONCURRENT, parallel streams fill separate arrays and merge them through the
   * combiner.
   */
  private static final Set<Characteristics> CHARACTERISTICS = Collections.unmodifiableSet(EnumSet.of(Collector.Characteristics.IDENTITY_FINISH));

  private ObjectMapper _objectMapper;

  public ArrayNodeCollector()
  {
    // The no-argument form uses the shared standard mapper from JsonUtils.
    _objectMapper = JsonUtils.getStandardObjectMapper();
  }
  
  public ArrayNodeCollector(ObjectMapper objectMapper)
  {
    _objectMapper = objectMapper;
  }

  @Override
  public Supplier<ArrayNode> supplier()
  {
    return _objectMapper::createArrayNode;
  }

  @Override
  public BiConsumer<ArrayNode, JsonNode> accumulator()
  {
    return ArrayNode::add;
  }

  @Override
  public BinaryOperator<ArrayNode> combiner()
  {
    return (ArrayNode left, ArrayNode right) -> {
      // The right array is appended to the left, so results from parallel segments keep their
      // encounter order.
      left.addAll(right);
      return left;
    };
  }

  @Override
  public Function<ArrayNode, ArrayNode> finisher()
  {
    return (ArrayNode a) -> a;
  }

  @Override
  public Set<Characteristics> characteristics()
  {
    return CHARACTERISTICS;
  }
}
