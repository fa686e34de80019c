// Stand-in for the scripting-language runtime's runtime helper of compiled array assignments (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.ir.transform.statement;

public class ArrayAssignmentStatementTransformer
{
  public static void setArrayElement( Object array, int index, Object value )
  {
    java.lang.reflect.Array.set( array, index, value );
  }
}
