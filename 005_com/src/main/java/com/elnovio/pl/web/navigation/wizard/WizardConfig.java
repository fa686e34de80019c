/*
 * Holds a wizard's deserialized configuration: next and previous shortcuts, finish and cancel
 * hooks, subtitle and draft handles, and whether buttons stay visible. After deserialization it
 * scans its direct children to note which menu-links config serves independent steps and which
 * serves normal ones. Later it uses that choice to find the matching live widget under a wizard
 * instance.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.navigation.LocationGroupConfig;

public class WizardConfig extends LocationConfig {

  public static final String BASE_WIZARD_CLASS_NAME = "pcf.api.Wizard";

  ActionListener _afterFinish;
  /**
   * Created fresh for each instance and marked transient, so it is not part of the serialized
   * form.
   */
  private transient LocationGroupConfig _locationGroupConfigForWebMessages = new LocationGroupConfig();
  private IMethodHandle _subtitle;
  private IMethodHandle _finishConfirmation;
  private IMethodHandle _isDraftOnEnter;
  /**
   * Both menu-links fields are set only by afterDeserialize and stay null if no child of that kind
   * exists.
   */
  private transient WizardMenuLinksWidgetConfig _independentMenuLinks;
  private transient WizardMenuLinksWidgetConfig _normalMenuLinks;
  private boolean _inheritMenuLinks;
  private String _nextShortcut;
  private String _prevShortcut;
  protected IMethodHandle _cancelWarning;
  private boolean _buttonsAlwaysVisible;

  public IMethodHandle getIsDraftOnEnter () { return _isDraftOnEnter; }

  public String getNextShortcut() {
    return _nextShortcut;
  }

  public String getPrevShortcut() {
    return _prevShortcut;
  }

  public boolean isButtonsAlwaysVisible() {
    return _buttonsAlwaysVisible;
  }

  public ActionListener getAfterFinish() {
    return _afterFinish;
  }

  public IMethodHandle getCancelWarning() {
    return _cancelWarning;
  }

  public LocationGroupConfig getLocationGroupConfigForWebMessages() {
    return _locationGroupConfigForWebMessages;
  }

  public IMethodHandle getSubtitle() {
    return _subtitle;
  }

  public IMethodHandle getFinishConfirmation() {
    return _finishConfirmation;
  }

  WizardMenuLinksWidget getWizardMenuLinks( final Wizard wizard, boolean independent ) {
    final WizardMenuLinksWidgetConfig menuLinksConfig = independent ? _independentMenuLinks : _normalMenuLinks;
    // Picks the independent or normal config, then looks among the wizard's children for the
    // element whose config equals it.
    return (WizardMenuLinksWidget) PCFElementFindUtil.findChild( wizard, new PCFElementFindCriteria() {
      @Override
      public boolean isMatch( PCFElement pcfElement ) {
        return pcfElement.getConfig().equals( menuLinksConfig );
      }
    } );
  }

  @Override
  public void afterDeserialize() {
    super.afterDeserialize();
    for( PCFElementConfig elementConfig : getChildren() ) {
      // If several children of one kind exist, the last one iterated overwrites the earlier ones.
      if( elementConfig instanceof WizardMenuLinksWidgetConfig ) {
        if( ( (WizardMenuLinksWidgetConfig) elementConfig ).isIndependent() ) {
          _independentMenuLinks = (WizardMenuLinksWidgetConfig) elementConfig;
        } else {
          _normalMenuLinks = (WizardMenuLinksWidgetConfig) elementConfig;
        }
      }
    }
  }
}
