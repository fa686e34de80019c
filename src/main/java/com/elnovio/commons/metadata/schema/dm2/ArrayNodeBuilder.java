/*
 * Builds an ArrayNode fluently: each call stores one value under an ArrayNode key constant through
 * the inherited set method, and the chain continues because the base's second type argument is
 * this builder.
 */
package com.elnovio.commons.metadata.schema.dm2;

public class ArrayNodeBuilder extends FieldNodeBaseBuilder<ArrayNode, ArrayNodeBuilder> {
  public ArrayNodeBuilder() {
    // Hands ArrayNode.class to the base builder, matching its first type argument.
    super(ArrayNode.class);
  }

  /**
   * Each with* method sets one attribute and returns the builder for chaining; arrayentity is
   * required.
   */
  public ArrayNodeBuilder withArrayEntity(String arrayEntity) {
    return set(ArrayNode.ARRAYENTITY, arrayEntity);
  }

  public ArrayNodeBuilder withOwner(boolean owner) {
    return set(ArrayNode.OWNER, owner);
  }

  public ArrayNodeBuilder withArrayField(String arrayField) {
    return set(ArrayNode.ARRAYFIELD, arrayField);
  }

  /**
   * Boolean flags pass through the same set call as the string attributes.
   */
  public ArrayNodeBuilder withIgnoreForEvents(boolean ignoreForEvents) {
    return set(ArrayNode.IGNOREFOREVENTS, ignoreForEvents);
  }

  public ArrayNodeBuilder withCascadeDelete(boolean cascadeDelete) {
    return set(ArrayNode.CASCADE_DELETE, cascadeDelete);
  }
}
