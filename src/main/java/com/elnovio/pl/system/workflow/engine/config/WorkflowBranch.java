/*
 * The common base for a step's outgoing branches. It holds an id, a description, the target step
 * name and a layout id, and inherits script handling from WorkflowScript. Verification adds a
 * check that the target step exists in the process.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.commons.xml.parser.ParentNode;

import gw.api.locale.DisplayKey;

import org.apache.commons.lang.StringUtils;

public abstract class WorkflowBranch extends WorkflowScript implements ParentNode
{
  private String _id;
  private String _desc;
  private String _nextStep;
  private String layoutId;

  protected WorkflowBranch()
  {
  }

  protected WorkflowBranch( String id )
  {
    _id = id;
  }

  /**
   * Any child element is ignored.
   */
  @Override
  public void addChild( Object obj )
  {
  }

  @Override
  public void verify( WorkflowProcessVerificationContext errorContext, WorkflowScriptContext scriptContext, WorkflowProcess process )
  {
    super.verify( errorContext, scriptContext, process );
    // An empty target passes; any other target must name a step that exists in the process.
    if( !StringUtils.isEmpty( _nextStep ) && process.getStep( _nextStep ) == null )
    {
      errorContext.addError( this, DisplayKey.get("Java.WorkflowStep.Branch.Next", _nextStep) );
    }
  }

  public String getId()
  {
    // Without an explicit id, the target step name serves as the id, so a go to Review with no id
    // reports Review.
    return _id != null ? _id : _nextStep;
  }

  public String getDesc()
  {
    return _desc;
  }

  public void setId( String id )
  {
    _id = id;
  }

  public void setNextStep( String nextStep )
  {
    _nextStep = nextStep;
  }

  public String getNextStep()
  {
    return _nextStep;
  }

  @Override
  public String toString()
  {
    return getId();
  }

  public void setDesc( String desc )
  {
    _desc = desc;
  }

  public WorkflowStep getFromStep()
  {
    return (WorkflowStep)getParent();
  }

  @Override
  public String getDebugName()
  {
    return getId();
  }

  public String getLayoutId() {
    // On the first call without a set value, the id is derived from hashCode and then kept for
    // later calls.
    if (layoutId == null) layoutId = ""+hashCode();
    return layoutId;
  }

  public void setLayoutId(String layoutId) {
    this.layoutId = layoutId;
  }
}
