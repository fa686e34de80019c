package gw.api.assignment;

import gw.lang.PublishInGosu;

/**
 * Builds the assignees suggested for the objects being assigned, as offered by the assignment
 * popup.
 */
@PublishInGosu
public interface SuggestedAssigneeBuilder {

  /**
   * @return the suggested assignees, in the order they are offered
   */
  public Assignee[] getSuggestedAssignees();

  /**
   * @return true if assignable queues may be offered as assignees too
   */
  public boolean getIncludeQueues();
}
