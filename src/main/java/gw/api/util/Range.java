/*
 * Models an interval over any type ordered by a Comparator, with each end inclusive or exclusive
 * and a null end meaning unbounded on that side. Factory methods build the common shapes from
 * either a given comparator or natural ordering. includes tests membership, intersect combines two
 * ranges that share a comparator, and isEmpty checks whether any value could fall inside. All
 * fields are final, so the shared all() instance can be handed out to any caller.
 */
package gw.api.util;

import com.google.common.base.Preconditions;
import com.google.common.collect.Ordering;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Comparator;

@PublishInGosu
public class Range<T>
{
  /**
   * Every comparison in includes, intersect and isEmpty goes through this; the constructor rejects
   * null.
   */
  private final Comparator<? super T> _cmp;
  /**
   * null means no lower bound. Its open flag then has no effect on includes, but it still counts
   * in equals, hashCode and toString.
   */
  private final T _start;
  private final boolean _openStart;
  private final T _end;
  private final boolean _openEnd;
  /**
   * Both ends are null, so includes accepts everything and isEmpty is false. The raw type lets
   * all() return it for any T.
   */
  private static final Range ALL = new Range<>( naturalOrder(), null, true, null, true );

  @Scriptable( ScriptabilityModifier.HIDDEN )
  public Range( Comparator<? super T> cmp, T start, boolean openStart, T end, boolean openEnd )
  {
    Preconditions.checkNotNull( cmp );
    _cmp = cmp;
    _start = start;
    _openStart = openStart;
    _end = end;
    _openEnd = openEnd;
  }

  @Scriptable
  public static <T extends Comparable> Comparator<T> naturalOrder()
  {
    // Guava's Ordering.natural() returns one shared instance, so ranges made through the
    // natural-order factories pass the comparator equality check in intersect and equals.
    return Ordering.natural();
  }

  @Scriptable
  public static <T> Range<T> all()
  {
    return ALL;
  }

  @Scriptable
  public static <T extends Comparable> Range<T> open( T startExclusive, T endExclusive )
  {
    return open( naturalOrder(), startExclusive, endExclusive );
  }

  @Scriptable
  public static <T extends Comparable> Range<T> closed( T startInclusive, T endInclusive )
  {
    return closed( naturalOrder(), startInclusive, endInclusive );
  }

  @Scriptable
  public static <T extends Comparable> Range<T> openClosed( T startExclusive, T endInclusive )
  {
    return openClosed( naturalOrder(), startExclusive, endInclusive );
  }

  @Scriptable
  public static <T extends Comparable> Range<T> closedOpen( T startInclusive, T endExclusive )
  {
    return closedOpen( naturalOrder(), startInclusive, endExclusive );
  }

  @Scriptable
  public static <T extends Comparable> Range<T> after( T startExclusive )
  {
    return after( naturalOrder(), startExclusive );
  }

  @Scriptable
  public static <T extends Comparable> Range<T> from( T startInclusive )
  {
    return from( naturalOrder(), startInclusive );
  }

  @Scriptable
  public static <T extends Comparable> Range<T> before( T endExclusive )
  {
    return before( naturalOrder(), endExclusive );
  }

  @Scriptable
  public static <T extends Comparable> Range<T> through( T endInclusive )
  {
    return through( naturalOrder(), endInclusive );
  }

  @Scriptable
  public static <T> Range<T> open( Comparator<? super T> cmp, T startExclusive, T endExclusive )
  {
    return new Range<T>( cmp, startExclusive, true, endExclusive, true );
  }

  @Scriptable
  public static <T> Range<T> closed( Comparator<? super T> cmp, T startInclusive, T endInclusive )
  {
    return new Range<T>( cmp, startInclusive, false, endInclusive, false );
  }

  @Scriptable
  public static <T> Range<T> openClosed( Comparator<? super T> cmp, T startExclusive, T endInclusive )
  {
    return new Range<T>( cmp, startExclusive, true, endInclusive, false );
  }

  @Scriptable
  public static <T> Range<T> closedOpen( Comparator<? super T> cmp, T startInclusive, T endExclusive )
  {
    return new Range<T>( cmp, startInclusive, false, endExclusive, true );
  }

  @Scriptable
  public static <T> Range<T> after( Comparator<? super T> cmp, T startExclusive )
  {
    return open( cmp, startExclusive, null );
  }

  @Scriptable
  public static <T> Range<T> from( Comparator<? super T> cmp, T startInclusive )
  {
    // The null end is marked open here but closed in through, so from(cmp, 5) and closed(cmp, 5,
    // null) hold the same values yet are not equal, because the unused end flag differs.
    return closedOpen( cmp, startInclusive, null );
  }

  @Scriptable
  public static <T> Range<T> before( Comparator<? super T> cmp, T endExclusive )
  {
    return open( cmp, null, endExclusive );
  }

  @Scriptable
  public static <T> Range<T> through( Comparator<? super T> cmp, T endInclusive )
  {
    return openClosed( cmp, null, endInclusive );
  }

  @Scriptable
  public boolean includes( T obj )
  {
    // Each side picks the strict or non-strict test by its open flag. For closedOpen(1, 5), the
    // value 1 passes since 1 >= 1 and 1 < 5, while 5 fails because 5 < 5 is false.
    return (_openStart ? isAfterStart( obj ) : isOnOrAfterStart( obj )) &&
      (_openEnd ? isBeforeEnd( obj ) : isOnOrBeforeEnd( obj ));
  }

  @Scriptable
  public Range<T> intersect( Range<T> other )
  {
    // Comparators are compared with equals, so two separately built comparators that order alike
    // are refused unless their class overrides equals.
    if( !_cmp.equals( other._cmp ) )
    {
      throw new IllegalArgumentException( "Cannot intersect ranges with different comparators. " +
                                            "This range: " + this + ", comparator: " + _cmp + "; " +
                                            "other range: " + other + ", comparator: " + other._cmp );
    }

    final T newStart;
    final boolean newOpenStart;
    // The result keeps the later start. A null start yields to the other range's start, and equal
    // starts become exclusive if either side excludes them. For [1, 5) and (3, 8], 1 compares
    // below 3, so the start is the exclusive 3.
    if( _start == null )
    {
      newStart = other._start;
      newOpenStart = other._openStart;
    }
    else if( other._start == null )
    {
      newStart = _start;
      newOpenStart = _openStart;
    }
    else
    {
      final int c = _cmp.compare( _start, other._start );
      if( c < 0 )
      {
        newStart = other._start;
        newOpenStart = other._openStart;
      }
      else if( c > 0 )
      {
        newStart = _start;
        newOpenStart = _openStart;
      }
      else
      {
        newStart = _start;
        newOpenStart = _openStart || other._openStart;
      }
    }

    final T newEnd;
    final boolean newOpenEnd;
    // Mirrors the start logic but keeps the earlier end. Continuing the example, 5 compares below
    // 8, so the end is this range's exclusive 5, giving (3, 5). The result is not checked for
    // emptiness; isEmpty tells whether it holds anything.
    if( _end == null )
    {
      newEnd = other._end;
      newOpenEnd = other._openEnd;
    }
    else if( other._end == null )
    {
      newEnd = _end;
      newOpenEnd = _openEnd;
    }
    else
    {
      final int c = _cmp.compare( _end, other._end );
      if( c < 0 )
      {
        newEnd = _end;
        newOpenEnd = _openEnd;
      }
      else if( c > 0 )
      {
        newEnd = other._end;
        newOpenEnd = other._openEnd;
      }
      else
      {
        newEnd = _end;
        newOpenEnd = _openEnd || other._openEnd;
      }
    }

    return new Range<T>( _cmp, newStart, newOpenStart, newEnd, newOpenEnd );
  }

  @Scriptable
  public boolean isEmpty()
  {
    boolean result;
    // A missing bound on either side leaves room for values, so the range counts as non-empty.
    // Otherwise a start after the end means empty, and equal bounds mean empty only if either end
    // is open: [3, 3] holds 3, but [3, 3) holds nothing.
    if( _start == null || _end == null )
    {
      result = false;
    }
    else
    {
      final int c = _cmp.compare( _start, _end );
      result = c > 0 || (c == 0 && (_openStart || _openEnd));
    }
    return result;
  }

  @Scriptable
  public Comparator<? super T> getComparator()
  {
    return _cmp;
  }

  @Scriptable
  public T getStart()
  {
    return _start;
  }

  @Scriptable
  public boolean isOpenStart()
  {
    return _openStart;
  }

  @Scriptable
  public T getEnd()
  {
    return _end;
  }

  @Scriptable
  public boolean isOpenEnd()
  {
    return _openEnd;
  }

  @Override
  public boolean equals( Object o )
  {
    if( this == o )
    {
      return true;
    }
    if( o == null || getClass() != o.getClass() )
    {
      return false;
    }

    Range range = (Range)o;

    if( _openEnd != range._openEnd )
    {
      return false;
    }
    if( _openStart != range._openStart )
    {
      return false;
    }
    if( !_cmp.equals( range._cmp ) )
    {
      return false;
    }
    // Bounds are compared with equals, not with the comparator, so ranges whose bounds compare as
    // equal but are not equal objects count as different.
    if( _end != null ? !_end.equals( range._end ) : range._end != null )
    {
      return false;
    }
    if( _start != null ? !_start.equals( range._start ) : range._start != null )
    {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    int result = _cmp.hashCode();
    result = 31 * result + (_start != null ? _start.hashCode() : 0);
    result = 31 * result + (_openStart ? 1 : 0);
    result = 31 * result + (_end != null ? _end.hashCode() : 0);
    result = 31 * result + (_openEnd ? 1 : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return (_openStart ? "(" : "[") + _start + ", " + _end + (_openEnd ? ")" : "]");
  }

  /**
   * Each of the four bound tests returns true for a null bound, which is what makes a null end
   * mean unbounded.
   */
  private boolean isOnOrBeforeEnd( T obj )
  {
    return _end == null || _cmp.compare( obj, _end ) <= 0;
  }

  private boolean isBeforeEnd( T obj )
  {
    return _end == null || _cmp.compare( obj, _end ) < 0;
  }

  private boolean isOnOrAfterStart( T obj )
  {
    return _start == null || _cmp.compare( obj, _start ) >= 0;
  }

  private boolean isAfterStart( T obj )
  {
    return _start == null || _cmp.compare( obj, _start ) > 0;
  }
}
