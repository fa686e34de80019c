package gw.plugin.approval;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

@PublishInGosu
public class ApprovalResult implements GWRemotable, Serializable {

  private boolean hasAuthority;
  private boolean requiresApproval;
  private String[] messages;

  /**
   * A constant representing a result where the object does not have
   * authority to perform the action.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static final ApprovalResult NO_AUTHORITY = new ApprovalResult(false, true, new String[] {});

  /**
   * A result indicating that the user does have authority, and the case does
   * not require approval.
   */
  public static final ApprovalResult NO_APPROVAL_REQUIRED = new ApprovalResult();

  /**
   * Defaults to a no-message case which has authority and does not require
   * approval.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public ApprovalResult() {
    // The empty array keeps getCombinedMessages working on a default instance; no messages join to
    // an empty result.
    this(true, false, new String[] {});
  }

  /**
   * Example: (false, false, msgs) yields hasAuthority false and requiresApproval true; only
   * hasAuthority true lets requiresApproval be false.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public ApprovalResult(boolean hasAuthority, boolean requiresApproval, String[] messages) {
    setHasAuthority(hasAuthority);
    // If the user does not have authority, we require approval
    setRequiresApproval(!hasAuthority || requiresApproval);
    setMessages(messages);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isHasAuthority() { return hasAuthority; }
  /**
   * The setters apply no such rule, so setting hasAuthority to false later leaves requiresApproval
   * unchanged.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setHasAuthority(boolean hasAuthority) { this.hasAuthority = hasAuthority; }

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isRequiresApproval() { return requiresApproval; }
  @Scriptable(ScriptabilityModifier.ALL)
  public void setRequiresApproval(boolean requiresApproval) { this.requiresApproval = requiresApproval; }

  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getMessages() { return messages; }
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setMessages(String[] messages) { this.messages = messages; }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getCombinedMessages() {
    // Joins the messages with CRLF, so {"a", "b"} becomes "a\r\nb".
    List messages = Arrays.asList(getMessages());
    return StringUtils.join(messages.iterator(), "\r\n");
  }
}
