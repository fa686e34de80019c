/*
 * Turns a toolbar button config into one of the four standard wizard buttons after
 * deserialization, according to its button type. Each type installs an action that calls into the
 * enclosing Wizard, plus a visibility handle evaluated against that wizard. Next always gets an
 * availability handle as well, and Previous gets one when buttons are always visible. A missing or
 * other type leaves the inherited configuration as it is.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.JavaMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.types.DefaultButtonType;
import com.elnovio.pl.web.panel.toolbar.ToolbarButtonWidgetConfig;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

public class WizardButtonWidgetConfig extends ToolbarButtonWidgetConfig {
  private DefaultButtonType _type;

  @Override
  public void afterDeserialize() {
    super.afterDeserialize();
    if( _type == DefaultButtonType.CANCEL ) {
      configureCancel();
    } else if( _type == DefaultButtonType.FINISH ) {
      configureFinish();
    } else if( _type == DefaultButtonType.NEXT ) {
      configureNext();
    } else if( _type == DefaultButtonType.PREV ) {
      configurePrevious();
    }
  }

  DefaultButtonType getType() {
    return _type;
  }

  private void configureCancel() {
    setAction( new AbstractActionListener() {
      @Override
      public boolean isImmediate() {
        return true;
      }

      @Override
      protected void onAction( SymbolProviderElement eventSource, WidgetEvent event ) {
        eventSource.getLocation().cancel();
      }
    } );
    setVisible( new JavaMethodHandle() {
      @Override
      public Object invoke( PCFThisSymbolProvider context, Object... args ) {
        Wizard wizard = (Wizard) ( (PCFElement ) context ).getLocation();
        return wizard.hasCancel();
      }
    } );
  }

  private void configureFinish() {
    setAction( new AbstractActionListener() {
      @Override
      protected void onAction( SymbolProviderElement eventSource, WidgetEvent event ) {
        Wizard wizard = (Wizard) eventSource.getLocation();
        // Finish hands the current step's picked value to the wizard. The value is null when that
        // step has no buttons reference widget or when the widget has no pick handle.
        WizardButtonsRefWidget refWidget = PCFElementFindUtil.findDescendentByClass(
          wizard.getCurrentStep(), PCFElementByClassCriteria.WIZARD_BUTTON_REF_WIDGET );
        Object o = refWidget == null ? null : refWidget.getPickedValue();
        ((Wizard) eventSource.getLocation()).setPickedValueAndFinish( o );
      }
    } );
    setVisible( new JavaMethodHandle() {
      @Override
      public Object invoke( PCFThisSymbolProvider context, Object... argValues ) {
        Wizard wizard = (Wizard) ( (PCFElement ) context ).getLocation();
        return wizard.hasFinish();
      }
    } );
  }

  private void configureNext() {
    setAction( new AbstractActionListener() {
      @Override
      protected void onAction( SymbolProviderElement eventSource, WidgetEvent event ) {
        ((Wizard) eventSource.getLocation()).onNext();
      }
    } );
    setVisible( new JavaMethodHandle() {
      @Override
      public Object invoke( PCFThisSymbolProvider context, Object... argValues ) {
        Wizard wizard = (Wizard) ( (PCFElement ) context ).getLocation();
        // With buttons always visible, Next shows on every step; otherwise it is hidden when there
        // is no next step.
        boolean buttonsAlwaysVisible = wizard.getWizardConfig().isButtonsAlwaysVisible();
        return buttonsAlwaysVisible || wizard.hasNext();
      }
    } );
    setAvailable( new JavaMethodHandle() {
      @Override
      public Object invoke( PCFThisSymbolProvider context, Object... argValues ) {
        Wizard wizard = (Wizard) ( (PCFElement ) context ).getLocation();
        boolean buttonsAlwaysVisible = wizard.getWizardConfig().isButtonsAlwaysVisible();
        // Next is available when the wizard reports it available and, in always-visible mode, a
        // next step also exists. Example: always-visible with hasNext false gives false, so the
        // shown button is disabled. Without always-visible, the result reduces to isNextAvailable
        // alone.
        return !buttonsAlwaysVisible && wizard.isNextAvailable() ||
               buttonsAlwaysVisible && wizard.hasNext() && wizard.isNextAvailable();
      }
    } );
  }

  private void configurePrevious() {
    setAction( new AbstractActionListener() {
      @Override
      protected void onAction( SymbolProviderElement eventSource, WidgetEvent event ) {
        ((Wizard) eventSource.getLocation()).onPrev();
      }
    } );
    setVisible( new JavaMethodHandle() {
      @Override
      public Object invoke( PCFThisSymbolProvider context, Object... argValues ) {
        Wizard wizard = (Wizard) ( (PCFElement ) context ).getLocation();
        return wizard.getWizardConfig().isButtonsAlwaysVisible() || wizard.hasPrev();
      }
    } );

    // Read once at configuration time from the ancestor wizard config. Availability is overridden
    // only in always-visible mode; otherwise the inherited availability stays, and the button is
    // simply hidden when hasPrev is false.
    WizardConfig wizardConfig = PCFElementConfigFindUtil.findAncestor( this, WizardConfig.class );
    if( wizardConfig.isButtonsAlwaysVisible() ) {
      setAvailable( new JavaMethodHandle() {
        @Override
        public Object invoke( PCFThisSymbolProvider context, Object... argValues ) {
          Wizard wizard = (Wizard) ( (PCFElement ) context ).getLocation();
          return wizard.hasPrev();
        }
      } );
    }
  }
}
