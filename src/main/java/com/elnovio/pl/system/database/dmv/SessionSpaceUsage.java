/*
 * Page allocation counts for one session. Missing counts become zero, and several sessions can be
 * summed into one accumulator that starts empty.
 */
package com.elnovio.pl.system.database.dmv;

public class SessionSpaceUsage
{
  public SessionSpaceUsage(Long sessionId,
                           Long allocatedPages,
                           Long deallocatedPages)
  {
    _sessionId = sessionId;

    // Null counts are stored as 0L, so aggregate and the net difference below never do arithmetic
    // on null.
    _allocatedPages = allocatedPages != null ? allocatedPages
                                             : 0L;
    
    _deallocatedPages = deallocatedPages != null ? deallocatedPages
                                                 : 0L;
  }

  public static SessionSpaceUsage getEmptySessionSpaceUsage()
  {
    return new SessionSpaceUsage(0L, 0L, 0L);
  }
  
  /**
   * Adds the other usage's pages into this one and leaves this session ID unchanged. For example,
   * 10/4 plus 5/1 gives 15/5.
   */
  public void aggregate(SessionSpaceUsage ssu)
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
  
  /**
   * Allocated minus deallocated, so 15 and 5 give 10. The result can be negative.
   */
  public Long getAllocatedMinusDeallocatedPages()
  {
    return _allocatedPages - _deallocatedPages;
  }
  
  private Long _sessionId;
  private Long _allocatedPages;
  private Long _deallocatedPages;
}
