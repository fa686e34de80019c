/*
 * Holds four message counts for one destination or safe ordered object; fields start at zero, so a
 * lookup that finds no matching statistics returns all zeros.
 */
package gw.api.webservice.messagingTools;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * This class returns the message count data given a destination id, and a safe ordered value key
 */
@PublishInGosu
@SuppressWarnings({"UnusedDeclaration"})
public class MessageStatisticsData implements GWRemotable {
  // Messages in the error state, copied from the error count of either statistics source.
  private int failed;
  private int retry;
  // Messages sent but not yet acknowledged, taken from the pending-ack count for destination
  // totals.
  private int inflight;
  private int unsent;

  // Only the getters carry the Scriptable annotation; the setters have none.
  @Scriptable(ScriptabilityModifier.ALL)
  public int getFailed() {
    return failed;
  }

  public void setFailed(int failed) {
    this.failed = failed;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public int getRetry() {
    return retry;
  }

  public void setRetry(int retry) {
    this.retry = retry;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public int getInflight() {
    return inflight;
  }

  public void setInflight(int inflight) {
    this.inflight = inflight;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public int getUnsent() {
    return unsent;
  }

  public void setUnsent(int unsent) {
    this.unsent = unsent;
  }
}
