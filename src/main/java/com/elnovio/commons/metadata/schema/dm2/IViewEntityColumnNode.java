package com.elnovio.commons.metadata.schema.dm2;

/**
 * A view entity field whose value is a column value.
 */
public interface IViewEntityColumnNode extends IColumnNode, IViewEntityFieldNode {
}
