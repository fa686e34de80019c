// Stand-in for the scripting-language runtime's runtime helper of compiled switch statements (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.ir.transform.statement;

import java.util.Objects;

public class SwitchStatementTransformer
{
  public static boolean areEqual( Object o1, Object o2 )
  {
    return Objects.equals( o1, o2 );
  }
}
