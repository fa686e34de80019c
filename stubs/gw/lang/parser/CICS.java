// Stand-in for the scripting-language runtime's name compared without regard to case (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

public class CICS extends CaseInsensitiveCharSequence
{
  private CICS( CharSequence str )
  {
    super( str );
  }

  public static CICS get( CharSequence str )
  {
    return str == null ? null : str instanceof CICS ? (CICS)str : new CICS( str );
  }
}
