package com.elnovio.pl.system.workflow.config;

import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * A workflow Step that will branch to another step only after one or more Activities are completed.
 *  Once all Activities are complete, the "Go" elements in the ActivityStep are evaluated
 * one at a time; the first whose "if" evaluates to true is taken.  Note that the last
 * "Go" element must not have an "if" attribute.
 */
public class ActivityStepNode extends StepNode
{
  public static final XMLChildListDeclaration<ActivityNode> ACTIVITYS;
  public static final XMLChildListDeclaration<TriggerNode> TRIGGERS;
  public static final XMLChildListDeclaration<TimeoutNode> TIMEOUTS;
  public static final XMLChildListDeclaration<GoNode> GOS;

  static {
    XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();
    // Shared step metadata is set up before the child lists specific to this step type are
    // declared.
    init(b);

    // A step must have at least one Activity and at least one Go; Triggers and Timeouts are
    // optional.
    ACTIVITYS  = XMLNodeMetadataBuilder.childList("Activity",ActivityNode.class)
    .atLeastOne()
    
    .build();

    TRIGGERS  = XMLNodeMetadataBuilder.childList("Trigger",TriggerNode.class)
    
    
    
    .build();

    TIMEOUTS  = XMLNodeMetadataBuilder.childList("Timeout",TimeoutNode.class)
    
    
    
    .build();

    GOS  = XMLNodeMetadataBuilder.childList("Go",GoNode.class)
    .atLeastOne()
    
    .build();
  }

  public String getDefaultElementName() {
    return "ActivityStep" ;
  }

  public static String getClassDescription(){
    return "\n"+
      "A workflow Step that will branch to another step only after one or more Activities are completed.\n"+
      "  Once all Activities are complete, the \"Go\" elements in the ActivityStep are evaluated "+
      "one at a time; the first whose \"if\" evaluates to true is taken.  Note that the last "+
      "\"Go\" element must not have an \"if\" attribute.\n"+
      "";
  }


  @Override
  public StepType getType () {
    return StepType.ACTIVITY;
  }

  /**
   * Inserts a new Activity directly after the existing Activity elements, so that Activity
   * elements stay grouped together; otherwise falls back to the base class behavior.
   * @param wfActivity node to add
   */
  @Override
  public void addActivity(ActivityBaseNode wfActivity) {

    // Only a plain ActivityNode joins an existing Activity group; other activity kinds, or an
    // empty group, go to the base class.
    if (((wfActivity instanceof ActivityNode) &&
      (!(getChildList(ActivityStepNode.ACTIVITYS).isEmpty())))) {
        // Example: Activity children at indexes 2 and 3 put the new one at index 4, before any
        // following element.
        this.addChild(wfActivity,getIndexOfLastNodeInList(getChildList(ActivityStepNode.ACTIVITYS))+1);
    } else {

         super.addActivity(wfActivity);
    }
  }

  }
