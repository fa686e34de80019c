package com.elnovio.pl.system.velocity;

import gw.pl.persistence.core.Bean;

/**
 * An instance of this tool can evaluate Gosu expressions and, optionally,
 * run Gosu methods.  Gosu "symbols" -- objects that Gosu can discover
 * methods on-- can be added to the tool, allowing expressions and methods
 * to call into the passed-in objects.
 */
public interface GosuEvalTool
{
  /**
   * Add a symbol for a Bean. The symbol used will be the
   * relative name of the Bean's type.
   */
  void addBean(Bean bean);

  /**
   * Evaluate an expression in the Velocity context.
   * It will be processed by the Gosu interpreter.
   *
   * @param expr The expression to be evaluated
   *
   * @return The result of the expression evaluation
   */
  Object evaluate(String expr);

  /**
   * Provides for loading a symbol of any type.
   * @param name The name of the variable.
   * @param value The value.
   */
  void loadSymbol(String name, Object value);
}
