/*
 * Declares the Activity element of workflow XML, giving its element name and description text.
 */
package com.elnovio.pl.system.workflow.config;

/**
 * Generates a new blocking activity.
 */
public class ActivityNode extends ActivityBaseNode
{
  public String getDefaultElementName() {
    return "Activity" ;
  }

  public static String getClassDescription(){
    return "\n"+
      "Generates a new blocking activity.\n"+
      "";
  }
}
