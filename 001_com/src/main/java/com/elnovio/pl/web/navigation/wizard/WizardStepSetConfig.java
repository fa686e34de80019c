package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.SectionWidgetConfig;

/**
* Used for organizing wizard steps.
* <p/>
* Example:
* <pre>
* &lt;WizardStepSet id="TestWizardEntry1"> 
*&nbsp;&nbsp;&lt;WizardStep title="Test 1" screen="SimpleParent"/&gt; 
*&nbsp;&nbsp;&lt;WizardStep title="Test 2" screen="SimpleParent"/&gt; 
*&nbsp;&nbsp;&lt;WizardStepSet id="TestWizardEntry2"&gt; 
*&nbsp;&nbsp;&nbsp;&nbsp;&lt;WizardStep title="Test 3" screen="SimpleParent"/&gt; 
*&nbsp;&nbsp;&lt;/WizardStepSet&gt; 
* &lt;/WizardStepSet&gt; 
* </pre>
*/
public class WizardStepSetConfig extends SectionWidgetConfig
{
  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context )
  {
    super.onVerifyWithTypesPopulated( context );

    // A set's id is checked against the "WizardStepSet" suffix once types are populated.
    verifyIdSuffix( "WizardStepSet" );
  }

  protected String getIdSuffix()
  {
    // Must match the literal passed to verifyIdSuffix above.
    return "WizardStepSet";
  }

  public String getBaseSectionTypeName()
  {
    return "pcf.api.WizardStepSet";
  }
}
