/*
 * Combines field and typekey accessors and adds an upgrade initial-value check.
 */
package com.elnovio.commons.metadata.schema.dm2;

public interface ITypekeyNode extends IFieldNode, ITypekeyNodeMethods {
  boolean allowInitialValueForUpgrade();
}
