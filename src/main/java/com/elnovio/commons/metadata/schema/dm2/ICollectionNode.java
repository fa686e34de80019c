package com.elnovio.commons.metadata.schema.dm2;

/**
 * An array declared as a collection, exposed as an IEntityCollection.
 */
public interface ICollectionNode extends IArrayNode {

  /**
   * Whether the deprecated addToX and removeFromX methods stay on the entity.
   */
  public boolean isAddDeprecatedModificationMethods();

  /**
   * Whether external code sees the collection as an array with addToX and removeFromX methods.
   */
  public boolean isExposeExternallyAsArray();
}
