// Stand-in for the scripting-language runtime's parse error for a function that overrides nothing (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.exceptions;

import gw.lang.parser.resources.ResourceKey;

public class DoesNotOverrideFunctionException extends ParseException
{
  public DoesNotOverrideFunctionException( Object parserState, ResourceKey key, Object... args )
  {
    super( parserState, key, args );
  }
}
