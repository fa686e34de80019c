/*
 * Holds wizard-wide settings: expression handles for the subtitle, finish confirmation and
 * draft-on-enter check, an after-finish listener and a flag for always-visible buttons. After
 * deserialization it scans its child configs and remembers one independent and one normal
 * menu-links config. getWizardMenuLinks then uses the remembered config to find the live widget in
 * a wizard's element tree. afterDeserialize must therefore run first; until it does, both
 * remembered configs are null.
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

/**
 * Config information for the overall wizard.
 */
public class WizardConfig extends LocationConfig {
  /**
   * Package visibility lets classes in this package read or assign it without the getter.
   */
  ActionListener _afterFinish;
  /**
   * Marked transient, so default Java serialization leaves it out; it starts as an empty group.
   */
  private transient LocationGroupConfig _locationGroupConfigForWebMessages = new LocationGroupConfig();
  private IMethodHandle _subtitle;
  private IMethodHandle _finishConfirmation;
  private IMethodHandle _isDraftOnEnter;
  /**
   * Set only in afterDeserialize; stays null when no child config of that kind exists.
   */
  private transient WizardMenuLinksWidgetConfig _independentMenuLinks;
  private transient WizardMenuLinksWidgetConfig _normalMenuLinks;
  private boolean _buttonsAlwaysVisible;

  public IMethodHandle getIsDraftOnEnter() {
    return _isDraftOnEnter;
  }

  public boolean isButtonsAlwaysVisible() {
    return _buttonsAlwaysVisible;
  }

  public ActionListener getAfterFinish() {
    return _afterFinish;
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

  WizardMenuLinksWidget getWizardMenuLinks(Wizard wizard, boolean independent) {
    // The flag picks between the two configs that afterDeserialize remembered.
    final WizardMenuLinksWidgetConfig menuLinksConfig = independent ? _independentMenuLinks : _normalMenuLinks;
    return (WizardMenuLinksWidget) PCFElementFindUtil.findChild(wizard, new PCFElementFindCriteria() {
      @Override
      public boolean isMatch(PCFElement pcfElement) {
        // Compares configs with equals, so the match is the widget built from the chosen config.
        return pcfElement.getConfig().equals(menuLinksConfig);
      }
    });
  }

  @Override
  public void afterDeserialize() {
    super.afterDeserialize();

    // If two children have the same independent flag, the later one overwrites the earlier.
    for (PCFElementConfig config : getChildren()) {
      if (config instanceof WizardMenuLinksWidgetConfig) {
        if (((WizardMenuLinksWidgetConfig) config).isIndependent()) {
          _independentMenuLinks = (WizardMenuLinksWidgetConfig) config;
        } else {
          _normalMenuLinks = (WizardMenuLinksWidgetConfig) config;
        }
      }
    }
  }

}
