// Stand-in for the scripting-language runtime's parsed type literal (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.expressions;

import gw.lang.parser.IExpression;

public interface ITypeLiteralExpression extends IExpression
{
}
