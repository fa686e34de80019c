package com.elnovio.commons.metadata.schema.dm2;

import java.util.Collection;

/**
 * A metadata node that can carry tags.
 */
public interface ITaggableNode {

  public Collection<? extends ITagNode> getTags();
}
