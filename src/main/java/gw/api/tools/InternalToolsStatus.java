package gw.api.tools;

/**
 * The outcome text of an internal tools action, such as a batch process started from an info
 * page. Each action overwrites the previous status.
 */
public class InternalToolsStatus {
  private String _status;

  public String getStatus() {
    return _status;
  }

  public void setStatus(String status) {
    _status = status;
  }
}
