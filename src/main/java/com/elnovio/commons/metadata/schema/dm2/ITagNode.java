package com.elnovio.commons.metadata.schema.dm2;

/**
 * A name and value tag on a field or other taggable metadata node.
 */
public interface ITagNode {

  public String getName();

  /**
   * Null when the tag has no value.
   */
  public String getValue();

  /**
   * The nearest enclosing node that carries tags, or null if there is none.
   */
  public ITaggableNode getOwner();
}
