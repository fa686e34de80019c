package gw.api.system.workflow;

import gw.api.locale.DisplayKey;

public class InvalidBranchTimeoutException extends RuntimeException {

  String _branchTimeout;

  /**
   *  created when invalid timeout branch string is provided when manually triggering
   *  timeout on @Workflow object
   */
  public InvalidBranchTimeoutException(String branchTimeout) {
    // The message embeds the rejected branch name; the field keeps the raw string for callers that
    // need it unformatted.
    super(DisplayKey.get("Java.Workflow.InvalidBranchTimeout", branchTimeout));
    _branchTimeout = branchTimeout;
  }

  /**
   *
   * @return the string representation of the branch timeout
   */
  public String getBranchTimeout() {
    return _branchTimeout;
  }

}
