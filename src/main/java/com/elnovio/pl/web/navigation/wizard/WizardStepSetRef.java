/*
 * Stands in for a wizard step set defined in another PCF file. Requests for steps are forwarded to
 * the referenced set. That set is either the referenced child already present or a section
 * included on first use.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.panel.AbstractRefWidget;

import java.util.List;

/**
 * A check-time link connecting a wizard step set object in the presentation graph with a PCF file and mode.
 */
public class WizardStepSetRef<T extends WizardStepSetRefConfig> extends AbstractRefWidget<T> implements IWizardStepSet
{

  public WizardStepSetRef(T config)
  {
    super( config );
  }

  @Override
  public void addWizardSteps( List<WizardStep> steps )
  {
    IWizardStepSet wizPath = loadWizardStepSet();
    wizPath.addWizardSteps( steps );
  }

  @Override
  public void clearCachedSteps()
  {
    removeChildrenOfType( IWizardStepSet.class );
  }

  /**
   * Tries the existing referenced child first and includes the referenced section only when that
   * is null. If both are null, it throws a RuntimeException rather than hand back a null delegate.
   */
  private IWizardStepSet loadWizardStepSet()
  {
    IWizardStepSet wizardPath = (IWizardStepSet)getReferencedChild();
    if( wizardPath == null )
    {
      wizardPath = (IWizardStepSet)includeReferencedSection();
    }
    if (wizardPath == null)
    {
      throw new RuntimeException("Could not load wizard step group with id=\""
              + getConfig().getPcfConstructor() + "\", mode=\"" + getConfig().getPcfConstructor()
              + "\"");
    }
    return wizardPath;
  }

  @Override
  protected Class<? extends SectionWidget> getReferenceType() {
    // Ties this widget to WizardStepSet sections, matching the config class's WizardStepSetConfig
    // reference type.
    return WizardStepSet.class;
  }

}
