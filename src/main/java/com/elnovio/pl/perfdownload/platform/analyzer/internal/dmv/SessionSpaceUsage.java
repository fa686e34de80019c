/*
 * Tracks the pages a session has allocated and deallocated, lets several usages be summed into
 * one, and reports the net difference on demand.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

public class SessionSpaceUsage
  {
    private Long _sessionId;

    private Long _allocatedPages;
    private Long _deallocatedPages;

    public SessionSpaceUsage( Long sessionId, Long allocatedPages, Long deallocatedPages )
    {
      _sessionId = sessionId;
      // Null page counts become zero, so aggregate and the subtraction never unbox a null.
      _allocatedPages = allocatedPages != null ? allocatedPages : 0;
      _deallocatedPages = deallocatedPages != null ? deallocatedPages : 0;
    }

    static public SessionSpaceUsage getEmptySessionSpaceUsage()
    {
      return new SessionSpaceUsage( 0L, 0L, 0L );
    }

    /**
     * Adds the other usage's pages into this one and keeps this object's session id. For example,
     * 10/4 plus 5/1 gives 15/5, for a net of 10. Starting from getEmptySessionSpaceUsage sums a
     * group from zero.
     */
    public void aggregate( SessionSpaceUsage ssu )
    {
      _allocatedPages += ssu.getAllocatedPages();
      _deallocatedPages += ssu.getDeallocatedPages();
    }

    public Long getSessionId()
    {
      return _sessionId;
    }

    public Long getAllocatedPages()
    {
      return _allocatedPages;
    }

    public Long getDeallocatedPages()
    {
      return _deallocatedPages;
    }

    public Long getAllocatedMinusDeallocatedPages()
    {
      return _allocatedPages - _deallocatedPages;
    }
  }
