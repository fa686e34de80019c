// Stand-in for the scripting-language runtime's implicit cast inserted by the parser (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.expressions;

public interface IImplicitTypeAsExpression extends ITypeAsExpression
{
}
