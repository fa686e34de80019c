package com.elnovio.commons.metadata.schema.dm2;

import java.util.List;

/**
 * A view entity field computed by an expression over the fields at several paths.
 */
public interface IComputedFieldNode extends IViewEntityFieldNode {

  /**
   * The expression, in which ${1} stands for the first path, ${2} for the second, and so on.
   */
  public String getExpression();

  public List<? extends String> getPaths();
}
