// Stand-in for the scripting-language runtime's interval of integers with a step (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.interval;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class IntegerInterval implements Iterable<Integer>
{
  private final int _left;
  private final int _right;
  private final int _step;
  private final boolean _leftClosed;
  private final boolean _rightClosed;

  public IntegerInterval( int left, int right, int step, boolean leftClosed, boolean rightClosed )
  {
    _left = left;
    _right = right;
    _step = step;
    _leftClosed = leftClosed;
    _rightClosed = rightClosed;
  }

  public Iterator<Integer> iterator()
  {
    int first = _leftClosed ? _left : _left + _step;
    int last = _rightClosed ? _right : _right - _step;
    return new Iterator<Integer>()
    {
      private int _next = first;

      public boolean hasNext()
      {
        return _step > 0 ? _next <= last : _next >= last;
      }

      public Integer next()
      {
        if( !hasNext() )
        {
          throw new NoSuchElementException();
        }
        int value = _next;
        _next += _step;
        return value;
      }
    };
  }
}
