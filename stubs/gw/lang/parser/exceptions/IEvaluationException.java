// Stand-in for the scripting-language runtime's failure while evaluating a script (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.exceptions;

public class IEvaluationException extends RuntimeException
{
  public IEvaluationException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
