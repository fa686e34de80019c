// Stand-in for the scripting-language runtime's path of a query expression (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.expressions;

import gw.lang.parser.IExpression;
import gw.lang.reflect.IPropertyInfo;

import java.util.List;

public interface IQueryPathExpression extends IExpression
{
  List<String> getAccessPath();

  IPropertyInfo getPropertyInfo();
}
