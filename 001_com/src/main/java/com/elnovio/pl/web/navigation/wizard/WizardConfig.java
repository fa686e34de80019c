/*
 * Configures a wizard location on top of LocationConfig. The constructor makes it editable by
 * default and takes the next and previous shortcuts and button visibility from platform config
 * parameters. Before compiling, it adds two generated menu-link children, normal and independent,
 * unless menu links already exist or inheritance was asked for; it always adds a buttons child.
 * The code generator marks the generated type with the Wizard interface and adds callable methods
 * (next, previous, saveDraft, finish, getCurrentStepId), each of which finds the runtime Wizard
 * widget for the call context and delegates to it. At runtime, getWizardMenuLinks finds the child
 * widget compiled from one of the two generated menu-link configs.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.config.PCFType;
import com.elnovio.pl.web.config.PCFTypeScope;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.PCFClassCodeGeneratorDelegate;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.navigation.LocationConfigCodeGen;
import com.elnovio.pl.web.navigation.LocationGroupConfig;

import gw.api.system.PLConfigParameters;
import gw.lang.reflect.IMethodCallHandler;

import java.util.List;

public class WizardConfig extends LocationConfig {
  /**
   * Returned by getPCFSuperClassName as the base class of each generated wizard class.
   */
  public static final String BASE_WIZARD_CLASS_NAME = "pcf.api.Wizard";

  /**
   * Package-private; setAfterFinish builds it from an expression string through the PCF class map.
   */
  ActionListener _afterFinish;
  /**
   * Created eagerly and only handed out by its getter; it is not added as a child here.
   */
  private LocationGroupConfig _locationGroupConfigForWebMessages = new LocationGroupConfig();
  private NoArgExpression _subtitle = new NoArgExpressionAsString(this, "subtitle");
  private NoArgExpression _finishConfirmation = new NoArgExpressionAsString(this, "finishConfirmation");
  /**
   * Both menu-link fields are set only in onPrecompile and stay null when menu links exist or are
   * inherited.
   */
  private WizardMenuLinksWidgetConfig _independentMenuLinks;
  private WizardMenuLinksWidgetConfig _normalMenuLinks;
  private boolean _inheritMenuLinks;
  private String _nextShortcut;
  private String _prevShortcut;
  protected NoArgExpression _cancelWarning = new NoArgExpressionAsString(this, "cancelWarning");
  private boolean _buttonsAlwaysVisible;
  private String _independentStepsTitle;
  private String _independentStepsTitleIcon;

  public WizardConfig() {
    // The edit flag is given as the expression string "true", so wizards start out editable.
    setCanEdit("true");
    // No setters for these three values are shown, so they keep the config parameter values read
    // here.
    _nextShortcut = PLConfigParameters.WizardNextShortcut.getValue();
    _prevShortcut = PLConfigParameters.WizardPrevShortcut.getValue();
    _buttonsAlwaysVisible = PLConfigParameters.WizardPrevNextButtonsVisible.getValue();
  }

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

  public void setAfterFinish(String afterFinish) {
    _afterFinish = PLDependencies.getPCFClassMap().buildActionListener(this, afterFinish, "afterFinish");
  }

  public BaseMethodCall getCancelWarning() {
    return _cancelWarning.get();
  }

  public void setCancelWarning(String cancelWarning) {
    _cancelWarning.set(cancelWarning);
  }

  public void setInheritMenuLinks(boolean inheritMenuLinks) {
    _inheritMenuLinks = inheritMenuLinks;
  }

  @Override
  public CharSequence getPCFSuperClassName() {
    return BASE_WIZARD_CLASS_NAME;
  }

  /**
   * Subclasses may override this to supply a different buttons config; onPrecompile calls it once
   * per run.
   */
  protected WizardButtonsWidgetConfig createButtons() {
    return new StandardWizardButtonsWidgetConfig(this);
  }

  @Override
  protected void onPrecompile() {
    super.onPrecompile();

    // The normal and independent link sets are made together, only when no menu links are set and
    // inheritance is off.
    if (getMenuLinks() == null && !_inheritMenuLinks) {
      _normalMenuLinks = creatWizardMenuLinks(false);
      addChild(_normalMenuLinks);
      _independentMenuLinks = creatWizardMenuLinks(true);
      // The independent-steps title and icon apply only to the independent link set.
      _independentMenuLinks.setTitle(_independentStepsTitle);
      _independentMenuLinks.setTitleIcon(_independentStepsTitleIcon);
      addChild(_independentMenuLinks);
    }
    // Added whether or not menu links were generated.
    addChild(createButtons());
  }


  @Override
  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
    super.onVerifyWithTypesPopulated(context);
    // Checks the id against the same "Wizard" suffix that getIdSuffix reports.
    verifyIdSuffix("Wizard");
  }

  @Override
  protected String getIdSuffix() {
    return "Wizard";
  }

  public LocationGroupConfig getLocationGroupConfigForWebMessages() {
    return _locationGroupConfigForWebMessages;
  }

  /**
   * Sets the element class so the compiled widget is a WizardMenuLinksWidget, which
   * getWizardMenuLinks relies on when it casts.
   */
  private WizardMenuLinksWidgetConfig creatWizardMenuLinks( boolean independent ) {
    WizardMenuLinksWidgetConfig widgetConfig = new WizardMenuLinksWidgetConfig( independent );
    widgetConfig.setElementClass( WizardMenuLinksWidget.class );
    return widgetConfig;
  }

  public void setSubtitle(String subtitle) {
    _subtitle.set(subtitle);
  }

  public BaseMethodCall getSubtitle() {
    return _subtitle.get();
  }

  public void setFinishConfirmation(String finishConfirmation) {
    _finishConfirmation.set(finishConfirmation);
  }

  public BaseMethodCall getFinishConfirmation() {
    return _finishConfirmation.get();
  }

  public void setIndependentStepsTitle( String independentStepsTitle ) {
    _independentStepsTitle = independentStepsTitle;
  }
  public void setIndependentStepsTitleIcon( String independentStepsTitleIcon ) {
    _independentStepsTitleIcon = independentStepsTitleIcon;
  }

  @Override
  public CharSequence getDestinationSuperClassName() {
    // Used as the superclass name for the destination generated for this location.
    return "pcf.api.TargetableDestination";
  }

  @Override
  public PCFClassCodeGeneratorDelegate getCodeGenerator() {
    return new LocationConfigCodeGen(this) {
      @Override
      public void populateType(PCFSymbolScope pcfType, boolean includeCodeBlock, List<String> varsToIgnore) {
        // The base type is populated first, then the Wizard interface and wizard-specific methods
        // are added on top.
        super.populateType(pcfType, includeCodeBlock, varsToIgnore);
        ((PCFTypeScope) pcfType).addInterface(pcf.api.Wizard.class);

        // next
        pcfType.addCallableMethod(WizardConfig.this, "next", void.class, new IMethodCallHandler() {
          // Resolves the Wizard widget instance bound to the calling context; like the other void
          // handlers, it returns null.
          public Object handleCall(Object ctx, Object... args) {
            Wizard widget = (Wizard) PCFType.getWidget(WizardConfig.this, ctx);
            widget.onNext();
            return null;
          }
        });

        // previous
        pcfType.addCallableMethod(WizardConfig.this, "previous", void.class, new IMethodCallHandler() {
          public Object handleCall(Object ctx, Object... args) {
            Wizard widget = (Wizard) PCFType.getWidget(WizardConfig.this, ctx);
            widget.onPrev();
            return null;
          }
        });

        // saveDraft
        pcfType.addCallableMethod(WizardConfig.this, "saveDraft", void.class, new IMethodCallHandler() {
          public Object handleCall(Object ctx, Object... args) {
            Wizard widget = (Wizard) PCFType.getWidget(WizardConfig.this, ctx);
            // Passes true to saveDraft, the only handler that supplies an argument.
            widget.saveDraft(true);
            return null;
          }
        });

        // finish
        pcfType.addCallableMethod(WizardConfig.this, "finish", void.class, new IMethodCallHandler() {
          public Object handleCall(Object ctx, Object... args) {
            Wizard widget = (Wizard) PCFType.getWidget(WizardConfig.this, ctx);
            widget.finish();
            return null;
          }
        });

        // getCurrentStepId
        pcfType.addCallableMethod(WizardConfig.this, "getCurrentStepId", String.class, new IMethodCallHandler() {
          // The only handler that returns a value: the current step id as a String.
          public Object handleCall(Object ctx, Object... args) {
            Wizard widget = (Wizard) PCFType.getWidget(WizardConfig.this, ctx);
            return widget.getCurrentStepId();
          }
        });
      }
    };
  }

  /**
   * Chooses the independent or normal config by the flag, then returns the first child of the
   * wizard compiled from that exact config.
   */
  WizardMenuLinksWidget getWizardMenuLinks( Wizard wizard, boolean independent ) {
    // Declared final so the anonymous criteria below can capture it.
    final WizardMenuLinksWidgetConfig menuLinksConfig = independent ?  _independentMenuLinks : _normalMenuLinks;
    return (WizardMenuLinksWidget) PCFElementFindUtil.findChild( wizard, new PCFElementFindCriteria() {
      public boolean isMatch( PCFElement pcfElement ) {
        return pcfElement.getCompiledElement().equals( menuLinksConfig );
      }
    } );
  }
}
