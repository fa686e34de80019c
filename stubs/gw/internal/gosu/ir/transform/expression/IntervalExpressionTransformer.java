// Stand-in for the scripting-language runtime's runtime helper of compiled interval expressions (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.ir.transform.expression;

import gw.lang.reflect.interval.IntegerInterval;

public class IntervalExpressionTransformer
{
  public static IntegerInterval _makeIntegerInterval( int left, int right, int step, boolean leftClosed, boolean rightClosed )
  {
    return new IntegerInterval( left, right, left <= right ? Math.abs( step ) : -Math.abs( step ), leftClosed, rightClosed );
  }
}
