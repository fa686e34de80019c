/*
 * Carries a fetch limit both as the argument of a user-displayable warning message and as a value
 * callers can read back.
 */
package gw.plugin.solr;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.controller.UserDisplayableException;

public class FetchLimitExceededException extends UserDisplayableException {
  private int _fetchLimit;

  public FetchLimitExceededException(int fetchLimit) {
    super(new DisplayKey("Java.Solr.Warning.FetchLimitExceeded"),fetchLimit);
    _fetchLimit = fetchLimit;
  }
  
  public int getFetchLimit() {
    return _fetchLimit;
  }
}
