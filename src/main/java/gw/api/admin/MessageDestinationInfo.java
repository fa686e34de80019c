/*
 * Holds the state of one message destination and works out which suspend, resume and restart
 * actions may be offered for it. Suspend and resume are possible only when the component is
 * ASSIGNED and the status is not in the middle of suspending or resuming. A single direction
 * additionally requires an asynchronous destination. isDirectionSuspended answers true, false or
 * null, where null means one side is suspended while the question is about both. Null lets both
 * suspend and resume through. getResumeSuspendOptions runs four fixed single-direction actions
 * through these checks.
 */
package gw.api.admin;

import com.google.common.collect.ImmutableList;

import gw.api.locale.DisplayKey;
import gw.api.messaging.MessageProcessingDirection;
import gw.api.system.cluster.ComponentInfo;
import gw.api.system.cluster.ComponentState;
import gw.lang.PublishInGosu;

import java.util.List;

import typekey.MessageDestinationStatus;

@PublishInGosu
public class MessageDestinationInfo {
  private final int _destId;
  private final ComponentInfo _componentInfo;
  /**
   * Not final, because setStatus replaces it from a status code.
   */
  private MessageDestinationStatus _status;
  private final boolean _async;

  public MessageDestinationInfo(int destId, ComponentInfo componentInfo, MessageDestinationStatus status, boolean async) {
    _destId = destId;
    _componentInfo = componentInfo;
    _status = status;
    _async = async;
  }

  public ComponentInfo getComponentInfo() {
    return _componentInfo;
  }

  public int getDestId() {
    return _destId;
  }

  public MessageDestinationStatus getStatus() {
    return _status;
  }

  public boolean isSuspendOperationAllowed(MessageProcessingDirection direction) {
    if (!isSuspendOrResumeAllowed(direction)) return false;
    Boolean suspended = isDirectionSuspended(direction);
    // Suspend is offered when the direction is not suspended or its state is mixed.
    return suspended == null || !suspended;
  }

  public boolean isResumeOperationAllowed(MessageProcessingDirection direction) {
    if (!isSuspendOrResumeAllowed(direction)) return false;
    Boolean suspended = isDirectionSuspended(direction);
    // Resume is offered when the direction is suspended or mixed; for example, SUSPENDEDINBOUND
    // asked about both gives null, so suspend and resume are both allowed.
    return (suspended == null || suspended);
  }

  public boolean isRestartOperationAllowed() {
    // Restart depends only on the component being ASSIGNED; the destination status is not checked.
    return _componentInfo.getState() == ComponentState.ASSIGNED;
  }

  private boolean isSuspendOrResumeAllowed(MessageProcessingDirection direction) {
    if (_componentInfo.getState() != ComponentState.ASSIGNED) {
      return false;
    } else if (_status.equals(MessageDestinationStatus.TC_SUSPENDING.get()) || _status.equals(MessageDestinationStatus.TC_RESUMING.get())) {
      return false;
    } else
      return (direction == MessageProcessingDirection.both || _async);
  }

  private Boolean isDirectionSuspended(MessageProcessingDirection direction) {
    // A fully suspended destination counts as suspended for every direction.
    if (_status.equals(MessageDestinationStatus.TC_SUSPENDED.get())) {
      return true;
    }
    boolean suspendedInbound = _status.equals(MessageDestinationStatus.TC_SUSPENDEDINBOUND.get());
    boolean suspendedOutbound = _status.equals(MessageDestinationStatus.TC_SUSPENDEDOUTBOUND.get());
    switch (direction) {

      case inbound:
        return suspendedInbound;
      case outbound:
        return suspendedOutbound;
      case both:
        // For both, a destination with only one side suspended is neither fully suspended nor
        // running, so the answer is null.
        if (suspendedInbound || suspendedOutbound) {
          return null;
        } else {
          return false;
        }
      default:
        // Any direction outside the three handled values raises UnsupportedOperationException.
        throw new UnsupportedOperationException("Unexpected direction: " + direction);
    }
  }

  public List<DestinationAction> getResumeSuspendOptions() {
    // The order is fixed. None of the four actions uses both, so a destination that is not
    // asynchronous always gets an empty list.
    ImmutableList.Builder<DestinationAction> options = ImmutableList.builder();
    addIfAllowed(options, DestinationAction.suspendOutbound);
    addIfAllowed(options, DestinationAction.suspendInbound);
    addIfAllowed(options, DestinationAction.resumeInbound);
    addIfAllowed(options, DestinationAction.resumeOutbound);
    return options.build();
  }

  private void addIfAllowed(ImmutableList.Builder<DestinationAction> list, DestinationAction resumeOption) {
    if (resumeOption.isSuspend()) {
      if (isSuspendOperationAllowed(resumeOption.direction)) list.add(resumeOption);
    } else   // resume
      if (isResumeOperationAllowed(resumeOption.direction)) list.add(resumeOption);
  }

  public void setStatus(String status) {
    _status = MessageDestinationStatus.get(status); //TODO:don't assume a key, instead search category
  }

  @PublishInGosu
  public static class DestinationAction {
    MessageProcessingDirection direction;
    private boolean suspend = false;

    public static DestinationAction suspendOutbound = new DestinationAction(true, MessageProcessingDirection.outbound);
    public static DestinationAction suspendInbound = new DestinationAction(true, MessageProcessingDirection.inbound);
    public static DestinationAction resumeInbound = new DestinationAction(false, MessageProcessingDirection.inbound);
    public static DestinationAction resumeOutbound = new DestinationAction(false, MessageProcessingDirection.outbound);

    private DestinationAction(boolean suspend, MessageProcessingDirection direction) {
      this.suspend = suspend;
      this.direction = direction;
    }

    public String getAction() {
      return suspend ? "Suspend" : "Resume";
    }

    public String getDirection() {
      return direction.getName();
    }

    public String getDisplayName() {
      // Joins the action word and the direction name; the result is also used as the suffix of the
      // localized display key.
      return getAction() + getDirection();
    }

    public String getLocalizedDisplayName() {
      return DisplayKey.get("Web.Admin.MessagingDestinationControlLV." + getDisplayName());
    }

    boolean isSuspend() {
      return suspend;
    }


  }
}
