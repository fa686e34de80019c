// Stand-in for the scripting-language runtime's value of a type that does not fit (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.exceptions;

public class IncompatibleTypeException extends RuntimeException
{
  public IncompatibleTypeException( String message )
  {
    super( message );
  }
}
