/*
 * Configures a wizard skip button by installing a shared action and a shared visibility expression
 * in the constructor. The action asks the wizard at the button's location to skip to the button's
 * destination. The visibility check shows the button only while the wizard's current step is the
 * button's parent step and the button's own element-visible expression also holds.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.expression.JavaMethodHandle;
import com.elnovio.pl.web.panel.toolbar.ToolbarButtonWidgetConfig;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

public class WizardSkipButtonWidgetConfig extends ToolbarButtonWidgetConfig {

  /**
   * A single static instance shared by all skip buttons; it reads everything from the event source
   * and keeps no state of its own.
   */
  private static final ActionListener ACTION_LISTENER = new AbstractActionListener() {
    @Override
    protected void onAction(final SymbolProviderElement eventSource, final WidgetEvent event) {
      // The button's location is cast directly to Wizard.
      final Wizard wizard = (Wizard) eventSource.getLocation();
      final String destination = ((WizardSkipButtonWidget) eventSource).getWizardDestination();
      wizard.onSkip(destination);
    }
  };

  private static final IMethodHandle VISIBLE_EXPRESSION = new JavaMethodHandle() {
    @Override
    public Object invoke(final PCFThisSymbolProvider pcfThis, final Object... args) {
      final WizardSkipButtonWidget skipButton = (WizardSkipButtonWidget)pcfThis;
      final Wizard wizard = (Wizard) skipButton.getLocation();
      // Example: with current step "A" and parent step "B", the button is hidden without
      // evaluating elementVisible; with parent step "A", the result is elementVisible's value.
      final boolean result = !wizard.getCurrentStepId().equals(skipButton.getParentStepId())
              ? false
              : skipButton.isElementVisible();
      return result;
    }
  };


  public WizardSkipButtonWidgetConfig() {
    setAction(ACTION_LISTENER);
    setVisible(VISIBLE_EXPRESSION);
  }

  public String getDestination() {
    return _destination;
  }

  public String getParentStepId() {
    return _parentStepId;
  }

  public IMethodHandle getElementVisible() {
    return _elementVisible;
  }

  private String _destination;
  private String _parentStepId;
  private IMethodHandle _elementVisible;
}
