package com.elnovio.commons.metadata.schema.dm2;

/**
 * A field of a view entity, read from a field of the entity the view is built on.
 */
public interface IViewEntityFieldNode extends IFieldNode {

  /**
   * The bean path, from the view's associated entity, of the field this one is read from.
   */
  public String getPrimaryPath();

  /**
   * The field at the end of the primary path.
   */
  public FieldNodeBase getPrimaryAssociatedField();
}
