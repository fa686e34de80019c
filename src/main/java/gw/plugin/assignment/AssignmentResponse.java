package gw.plugin.assignment;

/**
 * What the assignment rules decide for an assignable: the command to carry out, and the public IDs
 * of the group, user, queue and reviewer it names (or the group type to pick a group within).
 */
public class AssignmentResponse {
  private AssignmentCommand _assignmentCommand;
  private String _groupID;
  private String _userID;
  private String _queueID;
  private String _groupType;
  private boolean _reviewAssignment;
  private String _reviewerId;

  public AssignmentCommand getAssignmentCommand() {
    return _assignmentCommand;
  }

  public void setAssignmentCommand(AssignmentCommand assignmentCommand) {
    _assignmentCommand = assignmentCommand;
  }

  public String getGroupID() {
    return _groupID;
  }

  public void setGroupID(String groupID) {
    _groupID = groupID;
  }

  public String getUserID() {
    return _userID;
  }

  public void setUserID(String userID) {
    _userID = userID;
  }

  public String getQueueID() {
    return _queueID;
  }

  public void setQueueID(String queueID) {
    _queueID = queueID;
  }

  /**
   * The typecode of the group type, for ASSIGN_ROUND_ROBIN_WITHIN_GROUPS.
   */
  public String getGroupType() {
    return _groupType;
  }

  public void setGroupType(String groupType) {
    _groupType = groupType;
  }

  public boolean isReviewAssignment() {
    return _reviewAssignment;
  }

  public void setReviewAssignment(boolean reviewAssignment) {
    _reviewAssignment = reviewAssignment;
  }

  public String getReviewerId() {
    return _reviewerId;
  }

  public void setReviewerId(String reviewerId) {
    _reviewerId = reviewerId;
  }
}
