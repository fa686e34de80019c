// Stand-in for the scripting-language runtime's parsed block (closure) (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.expressions;

import gw.lang.parser.IExpression;
import gw.lang.parser.IParsedElement;

import java.util.List;

public interface IBlockExpression extends IExpression
{
  List<IParameterDeclaration> getArgs();

  IParsedElement getBody();
}
