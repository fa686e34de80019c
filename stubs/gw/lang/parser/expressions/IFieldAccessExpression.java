// Stand-in for the scripting-language runtime's parsed property access (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.expressions;

import gw.lang.reflect.IPropertyInfo;

public interface IFieldAccessExpression extends IMemberAccessExpression
{
  IPropertyInfo getPropertyInfo();
}
