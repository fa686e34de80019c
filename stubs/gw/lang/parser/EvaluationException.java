// Stand-in for the scripting-language runtime's failure while evaluating a script (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.lang.parser.exceptions.IEvaluationException;

public class EvaluationException extends IEvaluationException
{
  public EvaluationException( String message )
  {
    super( message, null );
  }

  public EvaluationException( Throwable cause )
  {
    super( cause == null ? null : cause.toString(), cause );
  }

  public EvaluationException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
