// Stand-in for the scripting-language runtime's parse warning (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.exceptions;

import gw.lang.parser.resources.ResourceKey;

public class ParseWarning extends ParseIssue
{
  public ParseWarning( Object parserState, ResourceKey key, Object... args )
  {
    super( parserState, key, args );
  }

  public ParseWarning( ParseWarning w )
  {
    super( w );
  }
}
