package com.elnovio.pl.system.workflow.config;

/**
 * Within a Step, a branch taken once the step has waited for its timeout.
 */
public class TimeoutNode extends BranchNode
{
  public String getDefaultElementName() {
    return "Timeout" ;
  }

  public static String getClassDescription(){
    return "\n"+
      "Within a Step, a branch taken once the step has waited for its timeout.\n"+
      "";
  }

  @Override
  public final BranchType getType () {
    return BranchType.TIMEOUT;
  }

  @Override
  public void setNextStep(String nextStepId) {
    this.setAttributeValue(TimeoutNode.NEXT_STEP, nextStepId);
  }

}
