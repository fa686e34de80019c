// Stand-in for the scripting-language runtime's parse failure carrying the issues found (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.exceptions;

import gw.lang.parser.IParseIssue;
import gw.lang.parser.IParsedElement;

import java.util.ArrayList;
import java.util.List;

public class ParseResultsException extends Exception
{
  private final IParsedElement _parsedElement;
  private final List<IParseIssue> _exceptions;
  private final List<IParseIssue> _warnings;

  public ParseResultsException( IParsedElement parsedElement, List<IParseIssue> exceptions, List<IParseIssue> warnings )
  {
    super( exceptions == null || exceptions.isEmpty() ? (warnings == null || warnings.isEmpty() ? null : warnings.get( 0 ).getPlainMessage()) : exceptions.get( 0 ).getPlainMessage() );
    _parsedElement = parsedElement;
    _exceptions = exceptions == null ? new ArrayList<IParseIssue>() : exceptions;
    _warnings = warnings == null ? new ArrayList<IParseIssue>() : warnings;
  }

  public IParsedElement getParsedElement()
  {
    return _parsedElement;
  }

  public List<IParseIssue> getParseExceptions()
  {
    return _exceptions;
  }

  public List<IParseIssue> getParseWarnings()
  {
    return _warnings;
  }

  public boolean hasParseExceptions()
  {
    return !_exceptions.isEmpty();
  }

  public boolean hasOnlyParseWarnings()
  {
    return _exceptions.isEmpty() && !_warnings.isEmpty();
  }

  public String getFeedback()
  {
    StringBuilder sb = new StringBuilder();
    for( IParseIssue issue : _exceptions )
    {
      sb.append( "Error: " ).append( issue.getPlainMessage() ).append( '\n' );
    }
    for( IParseIssue issue : _warnings )
    {
      sb.append( "Warning: " ).append( issue.getPlainMessage() ).append( '\n' );
    }
    return sb.toString();
  }
}
