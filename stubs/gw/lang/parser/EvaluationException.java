// Stand-in for the scripting-language runtime's evaluation failure (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.lang.parser.exceptions.IEvaluationException;

public class EvaluationException extends RuntimeException implements IEvaluationException
{
  public EvaluationException( String message )
  {
    super( message );
  }

  public EvaluationException( Throwable cause )
  {
    super( cause );
  }

  public EvaluationException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
