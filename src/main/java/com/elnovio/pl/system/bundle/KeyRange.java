package com.elnovio.pl.system.bundle;

/**
 * A wrapper for a range of keys to allow cursor-style access
 */
public class KeyRange
{
  /**
   * Keys run from _currentKey up to, but not including, _limitKey. Both start at 0, so the range
   * is exhausted and getNext throws until reset is called.
   */
  private long _currentKey = 0;
  private long _limitKey = 0;

  public boolean isExhausted()
  {
    return getRemaining() == 0;
  }

  public long getNext()
  {
    // It is bad for caller to make us return an invalid key that could collide with another valid key
    if (isExhausted())
    {
      throw new IllegalStateException("Cannot allocate from exhausted range.");
    }
    return _currentKey++;
  }

  public void reset(long firstKey, int size) throws IllegalArgumentException
  {
    if (firstKey < 0 || size <= 0)
    {
      throw new IllegalArgumentException("First key (" +  firstKey + ") must be >= 0 and size (" + size + ") must be > 0");
    }
    // Example: first key 10 and size 5 give keys 10 to 14. A sum past Long.MAX_VALUE wraps to a
    // negative value and is rejected.
    long firstKeyAfter = firstKey + size;
    if (firstKeyAfter < 0)
    {
      throw new IllegalArgumentException("Range overflowed; first key is " + firstKey + " and size is " + size);
    }
    _currentKey = firstKey;
    _limitKey = firstKey + size;
  }

  int getRemaining()
  {
    return (int) (_limitKey - _currentKey);
  }
}
