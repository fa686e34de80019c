// Stand-in for the scripting-language runtime's type standing for a name that does not resolve (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public interface IErrorType extends IType
{
  gw.lang.parser.exceptions.ParseResultsException getError();
}
