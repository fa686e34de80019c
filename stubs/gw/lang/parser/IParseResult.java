// Stand-in for the scripting-language runtime's result of parsing an expression or program (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.lang.parser.expressions.IProgram;
import gw.lang.reflect.IType;

public interface IParseResult
{
  gw.lang.reflect.gs.IGosuProgram getProgram();

  boolean isProgram();

  IType getType();

  Object evaluate();
}
