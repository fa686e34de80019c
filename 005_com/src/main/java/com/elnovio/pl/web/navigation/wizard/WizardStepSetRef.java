package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.panel.PanelRefWidget;

import java.util.List;

/**
 * A reference element, which is resolved to a WizardStepSet from another file. Interruptions between files is not
 * supported in PCF - the WizardStepSetRef is replaced entirely by the defined WizardStepSet, so it may only contain PCF
 * elements that the WizardStepSet can contain (e.g. WizardStep and other WizardStepSets).
 * 
 */
public class WizardStepSetRef<T extends WizardStepSetRefConfig> extends PanelRefWidget<T> implements IWizardStepSet
{
  public WizardStepSetRef( T config )
    {
    super( config );
    }

  public void addWizardSteps( List<WizardStep> steps )
    {
    IWizardStepSet wizPath = loadWizardStepSet();
    wizPath.addWizardSteps( steps );
    }

  /**
   * Removing the loaded step set makes the next addWizardSteps include the referenced section
   * again.
   */
  public void clearCachedSteps()
    {
    removeChildrenOfType( IWizardStepSet.class );
    }

  private IWizardStepSet loadWizardStepSet()
    {
    // A section that is already included is reused. The section is only included now when no
    // referenced child exists yet.
    IWizardStepSet wizardPath = (IWizardStepSet)getReferencedChild();
    if( wizardPath == null )
      {
      wizardPath = (IWizardStepSet)includeReferencedSection();
      }

    if( wizardPath == null )
      {
      // Neither lookup produced a step set, so the reference cannot contribute any steps.
      throw new RuntimeException( "Could not load wizard step group with id=\"" + getConfig().getPcfConstructor() + "\", mode=\"" + getConfig().getPcfConstructor() + "\"" );
      }
    return wizardPath;
    }

  @Override
  protected Class<? extends SectionWidget> getReferenceType()
    {
    return WizardStepSet.class;
    }
}
