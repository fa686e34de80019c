package gw.api.web.tools;

/**
 * The worker thread pool figures shown on the work queue info page. All are 0 when the server has
 * no distributed worker manager.
 */
public class WorkQueueThreadPoolDisplayInfo {

  private int _threadPoolMaximumSize;
  private int _threadPoolSize;
  private int _activeThreadCount;

  public int getThreadPoolMaximumSize() {
    return _threadPoolMaximumSize;
  }

  public void setThreadPoolMaximumSize(int threadPoolMaximumSize) {
    _threadPoolMaximumSize = threadPoolMaximumSize;
  }

  public int getThreadPoolSize() {
    return _threadPoolSize;
  }

  public void setThreadPoolSize(int threadPoolSize) {
    _threadPoolSize = threadPoolSize;
  }

  public int getActiveThreadCount() {
    return _activeThreadCount;
  }

  public void setActiveThreadCount(int activeThreadCount) {
    _activeThreadCount = activeThreadCount;
  }
}
