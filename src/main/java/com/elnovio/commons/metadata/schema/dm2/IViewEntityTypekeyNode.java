package com.elnovio.commons.metadata.schema.dm2;

/**
 * A view entity field whose value is a typekey.
 */
public interface IViewEntityTypekeyNode extends ITypekeyNode, IViewEntityFieldNode {
}
