package com.elnovio.pl.system.workflow.engine.config;

import gw.xml.parser2.XMLNodeConvertibleBase;

/**
 * Base of the workflow configuration nodes that take part in verification: each one knows its
 * parent element and a name to show in error messages, so errors can be reported by full path.
 */
public abstract class WorkflowElement extends XMLNodeConvertibleBase
{
  /**
   * @return the enclosing element, or null for the process itself
   */
  public abstract WorkflowElement getParent();

  /**
   * @return the name of this element as shown in verification errors
   */
  public abstract String getDebugName();
}
