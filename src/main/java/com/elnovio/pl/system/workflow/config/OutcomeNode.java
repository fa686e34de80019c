package com.elnovio.pl.system.workflow.config;

/**
 * A final workflow Step: reaching it completes the workflow.
 */
public class OutcomeNode extends StepNode
{
  public String getDefaultElementName() {
    return "Outcome" ;
  }

  public static String getClassDescription(){
    return "\n"+
      "A final workflow Step: reaching it completes the workflow.\n"+
      "";
  }

  @Override
  public StepType getType () {
    return StepType.OUTCOME;
  }

}
