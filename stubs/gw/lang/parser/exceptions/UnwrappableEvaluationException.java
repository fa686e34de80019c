// Stand-in for the scripting-language runtime's UnwrappableEvaluationException class (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.exceptions;

public class UnwrappableEvaluationException
{
}
