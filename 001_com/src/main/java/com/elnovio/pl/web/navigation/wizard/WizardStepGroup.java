/*
 * Runtime grouping node for wizard steps, driven by WizardStepGroupConfig. It adds no step of its
 * own: step collection is delegated to child step sets, and the label, shortcut and collapse flag
 * are all read from the config.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.util.StringUtil;

import java.util.List;

/**
 * Node that serves as a plain grouping of wizard steps.
 */
public class WizardStepGroup extends SectionWidget implements IWizardStep
{

  public WizardStepGroup( WizardStepGroupConfig config )
  {
    super( config );
  }

  public void addWizardSteps( List<WizardStep> steps )
  {
    // Unlike WizardStep, the group itself is never added, so only steps from its nested sets reach
    // the list.
    List<IWizardStepSet> wizardStepSets = getChildren( IWizardStepSet.class );
    for( IWizardStepSet wizardStepSet : wizardStepSets )
    {
      wizardStepSet.addWizardSteps( steps );
    }
  }

  public void clearCachedSteps()
  {
  }

  public boolean isCollapseIfNotCurrent()
  {
    return getConfig().isCollapseIfNotCurrent();
  }

  public String getLabel()
  {
    BaseMethodCall labelExpr = getConfig().getLabel();
    // Null when no label expression is configured; otherwise the result goes through
    // StringUtil.asStringOrEmpty.
    return labelExpr == null ? null : StringUtil.asStringOrEmpty( labelExpr.invoke( this ) );
  }

  private WizardStepGroupConfig getConfig()
  {
    return (WizardStepGroupConfig)getCompiledElement();
  }

  public String getShortcut()
  {
    return getConfig().getShortcut();
  }
}
