package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.OtherFileRefConfig;
import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.config.PCFType;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.codegen.PCFClassCodeGeneratorDelegate;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.EntityToBooleanExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsBoolean;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsObject;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;
import com.elnovio.pl.web.config.codegen.method.NoArgStatement;
import com.elnovio.pl.web.config.codegen.method.OneArgExpression;
import com.elnovio.pl.web.navigation.screen.ScreenWidgetConfig;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;
import com.elnovio.pl.web.widget.WidgetConfig;

import gw.lang.GosuShop;
import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
* Allows an author to define a single step in a wizard.
* <p/>
* A tree of WizardSteps may be built up using the following types of nodes: {@link WizardStepSetConfig}, {@link
* WizardStepIteratorConfig}, {@link WizardStepGroupConfig}, {@link WizardStepConfig}.
*/
public class WizardStepConfig extends WidgetConfig implements OtherFileRefConfig, GeneratesClassCode
{
  private PCFSharedSectionConstructorExpression _screen;
  /**
   * Each expression holder is bound to this config under its attribute name. The holder's type
   * fixes how the result is read: as Object, String or Boolean.
   */
  private NoArgExpression _mode = new NoArgExpressionAsObject( this, "mode" );
  private NoArgExpression _title = new NoArgExpressionAsString( this, "title" );
  private NoArgExpression _label = new NoArgExpressionAsString( this, "label" );
  private NoArgExpression _allowNext = new NoArgExpressionAsBoolean( this, "allowNext" );
  private NoArgExpression _allowFinish = new NoArgExpressionAsBoolean( this, "allowFinish" );
  private NoArgExpression _available = new NoArgExpressionAsBoolean( this, "available" );
  private NoArgExpression _save = new NoArgExpressionAsBoolean( this, "save" );
  private NoArgStatement _onFirstEnter = new NoArgStatement( this, "onFirstEnter" );
  private NoArgStatement _beforeSave = new NoArgStatement( this, "beforeSave" );

  private ActionListener _onExit;
  private boolean _refreshStepsOnExit;
  private boolean _showNextIfLastStep;
  private boolean _independent;
  private String _entryName;
  private LazyType _entryType;
  private final OneArgExpression _handlesValidationIssue = new EntityToBooleanExpression( this, "handlesValidationIssue" );
  private String _shortcut;
  /**
   * Shared with WizardStepGroupConfig as the smoke-test base type.
   */
  static final String SMOKETEST_WIZARD_MENU_LINK = "gw.smoketest.platform.web.WizardMenuLinkElement";

  private PCFSymbolScope _scope;
  private LazyType _gosuClass;

  public WizardStepConfig()
  {
  }

  public LazyType getTypeReference()
  {
    // Resolved on first access and then cached, so getGosuClassName is consulted only once.
    if( _gosuClass == null )
    {
      _gosuClass = GosuShop.getTypeFromRelativeName( getGosuClassName(), null );
    }

    return _gosuClass;
  }

  public void setAvailable( String available )
  {
    _available.set( available );
  }

  @Override
  public void setAvailable( BaseMethodCall available )
  {
    _available.set( available );
  }

  /**
   * Specifies whether this step should be independent of the wizard.
   */
  public void setIndependent( boolean independent )
  {
    _independent = independent;
  }

  /**
   * @gw.api.wizard.wizardexpression This value allows you to dynamically control whether this step should be saved or not.
   *                                 Defaults to false.
   */
  public void setSave( String save )
  {
    _save.set( save );
  }

  /**
   * <code>true</code> if the "Next" button should be displayed, even if this is the last step in the wizard.
   */
  public void setShowNextIfLastStep( boolean showNextIfLastStep )
  {
    _showNextIfLastStep = showNextIfLastStep;
  }

  /**
   * @gw.api.wizard.wizardexpression The expression will be evaluated before the step is saved.
   */
  public void setBeforeSave( String beforeSave )
  {
    _beforeSave.set( beforeSave );
  }

  /**
   * @gw.api.wizard.wizardexpression This expression will be executed the first time the step is entered
   */
  public void setOnFirstEnter( String onFirstEnter )
  {
    _onFirstEnter.set( onFirstEnter );
  }

  /**
   * @gw.api.wizard.wizardexpression This is called when the step is exited
   */
  public void setOnExit( String onExit )
  {
    // The statement is compiled into an ActionListener at set time, under the attribute name
    // "onExit".
    _onExit = PLDependencies.getPCFClassMap().buildActionListener( this, onExit, "onExit" );
  }

  /**
   * Package-private overload, so code in this package can install a prebuilt listener.
   */
  void setOnExit( ActionListener onExit )
  {
    _onExit = onExit;
  }

  public void setAllowFinish( String allowFinish )
  {
    _allowFinish.set( allowFinish );
  }

  public void setAllowNext( String allowNext )
  {
    _allowNext.set( allowNext );
  }

  public void setMode( String mode )
  {
    _mode.set( mode );
  }

  public void setTitle( String title )
  {
    _title.set( title );
  }

  public void setLabel( String label )
  {
    _label.set( label );
  }

  public void setLabel( BaseMethodCall label )
  {
    _label.set( label );
  }

  public void setRefreshStepsOnExit( boolean refreshStepsOnExit )
  {
    _refreshStepsOnExit = refreshStepsOnExit;
  }

  /**
   * A reference to the screen included by this step.
   */
  public void setScreen( String screen )
  {
    // The reference must resolve to a section of type ScreenWidgetConfig.
    _screen = new PCFSharedSectionConstructorExpression( this, screen, ScreenWidgetConfig.class, "screen" );
  }

  public void setHandlesValidationIssue( String handlesValidationIssue )
  {
    _handlesValidationIssue.set( handlesValidationIssue );
  }

  public PCFSharedSectionConstructorExpression getScreen()
  {
    return _screen;
  }

  public BaseMethodCall getMode()
  {
    return _mode.get();
  }

  public BaseMethodCall getTitle()
  {
    return _title.get();
  }

  /**
   * The label of this step; where it is not specified, the title is used instead.
   */
  public BaseMethodCall getLabel()
  {
    return _label.get();
  }

  public BaseMethodCall getAllowNext()
  {
    return _allowNext.get();
  }

  public BaseMethodCall getAllowFinish()
  {
    return _allowFinish.get();
  }

  @Override
  public BaseMethodCall getAvailable()
  {
    return _available.get();
  }

  /**
   * @see WizardStepConfig#getSave()
   */
  public NoArgStatement getBeforeSave()
  {
    // Returns the holder rather than its expression, so callers must call get() and check for
    // null, as WizardStep.beforeSave does.
    return _beforeSave;
  }

  /**
   * The expression will be evaluated the very first time the step is entered.
   */
  public BaseMethodCall getOnFirstEnter()
  {
    return _onFirstEnter.get();
  }

  /**
   * This method body provided in the PCF will be executed when the step is exited
   */
  public ActionListener getOnExit()
  {
    return _onExit;
  }

  public boolean isRefreshStepsOnExit()
  {
    return _refreshStepsOnExit;
  }

  public boolean isShowNextIfLastStep()
  {
    return _showNextIfLastStep;
  }

  /**
   * If this expression resolves to true, the current step should be saved.
   */
  public BaseMethodCall getSave()
  {
    return _save.get();
  }

  /**
   * Whether this step is independent of the wizard.
   */
  public boolean isIndependent()
  {
    return _independent;
  }

  public BaseMethodCall getHandlesValidationIssue()
  {
    return _handlesValidationIssue.get();
  }

  /**
   * The keyboard shortcut of this step.
   */
  public String getShortcut()
  {
    return _shortcut;
  }

  public void setShortcut( String shortcut )
  {
    _shortcut = shortcut;
  }

  @Override
  public boolean allowsRenderId()
  {
    return false;
  }


  public Collection<PCFSharedSectionConstructorExpression> getRefExpressions()
  {
    // When no screen was set, the collection still has one element, and that element is null.
    return Collections.singleton( _screen );
  }

  /**
   * Called by WizardStepIteratorConfig during type population to bind the iterated entry's name
   * and type.
   */
  public void setIteratorElement( String elementName, LazyType type )
  {
    _entryName = elementName;
    _entryType = type;
  }

  public String getEntryName()
  {
    return _entryName;
  }

  @Override
  public void onPopulateTypes( StandardSymbolTable kidMap )
  {
    super.onPopulateTypes( kidMap );

    // The entry symbol is declared only when both name and type are known. The iterator leaves the
    // type null when its value is not an array.
    if( _entryName != null && _entryType != null )
    {
      kidMap.putSymbol( GosuShop.createSymbol( CaseInsensitiveCharSequence.get( _entryName ), (IType)_entryType.get(), (Object)null ) );
    }
  }

  @Override
  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context )
  {
    super.onVerifyWithTypesPopulated( context );
  }

  public CharSequence getPCFSuperClassName()
  {
    // The generated class for this step extends this Gosu type.
    return "pcf.api.WizardStep";
  }

  public PCFClassCodeGeneratorDelegate getCodeGenerator()
  {
    return new WizardStepCodeGenerator();
  }

  public void setScope( PCFSymbolScope scope )
  {
    _scope = scope;
  }

  public PCFSymbolScope getScope()
  {
    return _scope;
  }

  public String getSmokeTestBaseType()
  {
    return SMOKETEST_WIZARD_MENU_LINK;
  }

  @Override
  public boolean isTestable()
  {
    return true;
  }

  /**
   * Adds the iterator entry to the generated type, so expressions on the step can refer to it by
   * name.
   */
  private class WizardStepCodeGenerator extends PCFClassCodeGeneratorDelegate
  {
    @Override
    public void populateType( PCFSymbolScope pcfType, boolean includeCodeBlock, List<String> varsToIgnore )
    {
      if( _entryName != null )
      {
        // The entry is a read-only property. Its value is read from the runtime WizardStep's
        // iterated value, and writes throw.
        pcfType.addProperty( WizardStepConfig.this, CaseInsensitiveCharSequence.get( _entryName ), _entryType, false,
          new IPropertyAccessor()
          {
            public Object getValue( Object ctx )
            {
              return ((WizardStep)PCFType.getWidget( WizardStepConfig.this, ctx )).getIteratedValue();
            }

            public void setValue( Object ctx, Object value )
            {
              throw new UnsupportedOperationException();
            }
          }, false );
      }
    }
  }
}
