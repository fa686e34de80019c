package com.elnovio.pl.system.workflow.config;

/**
 * Within a Step, a branch taken when the trigger named by id is invoked on the workflow.
 */
public class TriggerNode extends BranchNode
{
  public String getDefaultElementName() {
    return "Trigger" ;
  }

  public static String getClassDescription(){
    return "\n"+
      "Within a Step, a branch taken when the trigger named by id is invoked on the workflow.\n"+
      "";
  }

  @Override
  public final BranchType getType () {
    return BranchType.TRIGGER;
  }

  @Override
  public void setNextStep(String nextStepId) {
    this.setAttributeValue(TriggerNode.NEXT_STEP, nextStepId);
  }

}
