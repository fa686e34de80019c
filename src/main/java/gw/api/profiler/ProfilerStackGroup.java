/*
 * Accumulates elapsed-time statistics for stacks that share a name. Each processStack call adds
 * one stack's total elapsed time to a count, a sum, a minimum, a maximum and a list of all times.
 * Equality and hash code depend only on the name, which is taken from the first stack processed.
 */
package gw.api.profiler;

import java.util.ArrayList;
import java.util.List;

public class ProfilerStackGroup
{
  private int _stackCount;
  private int _totalElapsed;
  private int _maxElapsed;
  private int _minElapsed;
  private String _stackName;

  private List<Integer> _elapsedTimes;  // hold all the elapsed time of stacks grouped by name

  public ProfilerStackGroup(){
    _stackCount = 0;
    _totalElapsed = 0;
    // These starting values let the first stack set both bounds; before any stack is processed the
    // getters return -1 and Integer.MAX_VALUE.
    _maxElapsed = -1;
    _minElapsed = Integer.MAX_VALUE;

    _elapsedTimes = new ArrayList<Integer>();
  }

  public int getTotalElapsed()
  {
    return _totalElapsed;
  }

  public int getMaxElapsed()
  {
    return _maxElapsed;
  }

  public int getAverageElapsed() {
    // Integer division truncates: times 10 and 15 give 25 / 2 = 12. With no stacks the total,
    // which is 0, is returned.
    return _stackCount == 0 ? _totalElapsed : (_totalElapsed / _stackCount);
  }

  public int getMinElapsed()
  {
    return _minElapsed;
  }

  public String getStackName()
  {
    return _stackName;
  }

  public int getStackCount()
  {
    // running count, not the total count
    return _stackCount;
  }

  public void processStack( ProfilerStack stack )
  {
    String stackName = stack.getStackName();
    // The first stack fixes the name; a later mismatch is checked only when assertions are
    // enabled.
    if( _stackName == null )
    {
      _stackName = stackName;
    }
    else
    {
      assert _stackName.equals( stackName ) : "expect stack with name " + _stackName + ", but got " +stackName;
    }
    int elapsedTime = stack.getTotalElapsedTime();
    _stackCount ++;
    _elapsedTimes.add(elapsedTime);
    _totalElapsed += elapsedTime;
    _maxElapsed = Math.max( _maxElapsed, elapsedTime );
    _minElapsed = Math.min( _minElapsed, elapsedTime );
  }

  public Integer[] getElapsedTimes() {
    // Returns a new array in the order the stacks were processed.
    return _elapsedTimes.toArray(new Integer[_elapsedTimes.size()]);
  }

  public int hashCode()
  {
    return _stackName != null ? _stackName.hashCode() : 0;
  }
  
  public boolean equals( Object obj )
  {
    if( obj == this )
    {
      return true;
    }
    if( obj == null || obj.getClass() != getClass() )
    {
      return false;
    }
    ProfilerStackGroup that = (ProfilerStackGroup)obj;
    // Two groups match when both names are null or the names are equal.
    return _stackName != null ? _stackName.equals( that.getStackName() ) : that.getStackName() == null;
  }
}
