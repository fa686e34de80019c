package com.elnovio.commons.metadata.schema.dm2;

/**
 * A column field node that joins the shared field accessors with the column accessors from
 * IColumnNodeMethods.
 */
public interface IColumnNode extends IFieldNode, IColumnNodeMethods {

  /**
   * @return true if column does not have a 'required' attribute.
   */
  boolean allowInitialValueForUpgrade();
}
