// Stand-in for the scripting-language runtime's failure of a script class that did not compile (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.exceptions;

public class ErrantGosuClassException extends RuntimeException
{
  public ErrantGosuClassException( String message )
  {
    super( message );
  }
}
