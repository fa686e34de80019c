// Stand-in for the scripting-language runtime's shared copies of strings (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

public class StringCache
{
  public static String get( String str )
  {
    return str == null ? null : str.intern();
  }
}
