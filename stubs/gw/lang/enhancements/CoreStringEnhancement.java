// Stand-in for the scripting-language runtime's the scripting language's methods on String, as called by compiled code (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.enhancements;

public class CoreStringEnhancement
{
  public static int getlength( String str )
  {
    return str == null ? 0 : str.length();
  }

  public static boolean isHasContent( String str )
  {
    return str != null && !str.trim().isEmpty();
  }
}
