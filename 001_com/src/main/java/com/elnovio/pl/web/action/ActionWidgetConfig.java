/*
 * Holds the settings of an on-screen action control, such as a button or menu item: its label,
 * icon, tooltip, confirmation and prompt expressions, shortcut, styles, boolean flags and one
 * action listener. When an argument type is set, onPrecompile builds an extra child value-widget
 * config whose id is this config's id plus "_Arg" and whose value is the symbol "ArgValue".
 * onPopulateTypes registers that symbol with the argument type and turns argInitialValue into an
 * initArg statement. The generated class code reads and writes ArgValue through the runtime
 * ActionWidget. initFromOtherElement copies these settings from another action config, and Gosu
 * action listeners are rebuilt from their action strings.
 */
package com.elnovio.pl.web.action;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFElementConfigFlag;
import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.config.PCFType;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.SimpleVarCodeGenerator;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.codegen.PCFClassCodeGeneratorDelegate;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.codegen.method.BaseMethod;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsBoolean;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;
import com.elnovio.pl.web.config.codegen.method.NoArgStatement;
import com.elnovio.pl.web.config.codegen.method.OneArgStatement;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.metadata.pcfsmoketest.PCFSmokeTestConstants;
import com.elnovio.pl.web.detailview.DetailViewWidgetConfig;
import com.elnovio.pl.web.detailview.inputs.InputWidgetConfig;
import com.elnovio.pl.web.navigation.PickerListener;
import com.elnovio.pl.web.render.html.WebImage;
import com.elnovio.pl.web.value.DateValueWidgetConfig;
import com.elnovio.pl.web.value.ExpressionRangeValueWidget;
import com.elnovio.pl.web.value.ExpressionRangeValueWidgetConfig;
import com.elnovio.pl.web.value.PickerHelper;
import com.elnovio.pl.web.value.TextValueWidgetConfig;
import com.elnovio.pl.web.value.TypeKeyValueWidgetConfig;
import com.elnovio.pl.web.value.ValueWidgetConfig;
import com.elnovio.pl.web.value.ValueWidgetResolver;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.pl.web.widget.WidgetConfig;
import com.elnovio.util.Assert;
import com.elnovio.util.ClassUtil;

import gw.lang.GosuShop;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.java.IJavaType;

import org.apache.commons.lang.StringUtils;

/**
 * Configuration for the onscreen "action" controls, such as buttons and menu items.
 */
public class ActionWidgetConfig extends WidgetConfig implements GeneratesClassCode
{
  /**
   * Matches widgets that are not the implicit argument widget of an action.
   */
  static final PCFElementFindCriteria NON_ACTION_ARG_WIDGET = new PCFElementFindCriteria()
  {
    // Matches every Widget except the implicit argument child; an element that is not a Widget
    // never matches.
    @Override
    public boolean isMatch( PCFElement pcfElement )
    {
      return pcfElement instanceof Widget && !isActionArgWidget( (Widget)pcfElement );
    }
  };

  /**
   * If the value config matches the id of the parent + _Arg then we know it is the action arg child
   */
  private static boolean isActionArgWidget( Widget child )
  {
    // A child counts as the argument widget only if its id was assigned implicitly and equals the
    // parent's id plus the suffix. For example, parent "Save" and implicit child id "Save_Arg"
    // match, but a child given "Save_Arg" explicitly does not.
    return child.hasImplicitId() && child.getId() != null && child.getParent() != null && child.getParent() != null && 
      child.getId().equals( child.getParent().getId() + ARG_WIDGET_ID_SUFFIX );
  }
  
  /**
   * The same constant builds the argument widget's id in addArgValueWidgetConfig, so the criteria
   * always recognise the child that method creates.
   */
  private static final String ARG_WIDGET_ID_SUFFIX = "_Arg";
  
  static final PCFElementFindCriteria ACTION_ARG_WIDGET = new PCFElementFindCriteria()
  {
    @Override
    public boolean isMatch( PCFElement pcfElement )
    {
      // The exact complement of NON_ACTION_ARG_WIDGET among Widget elements.
      return pcfElement instanceof Widget && isActionArgWidget( (Widget)pcfElement );
    }
  };
  
  /**
   * getSmokeTestBaseType returns this type when child generation is not deferred.
   */
  public static final String ACTION_SMOKETEST_BASE_TYPE = "gw.smoketest.platform.web.ActionElement";
  /**
   * getSmokeTestBaseType returns this type when isDeferGeneratingChildren is true, that is, when
   * the sub-menu is built on demand.
   */
  private static final String ACTION_W_AJAX_MENU_SMOKETEST_BASE_TYPE = "gw.smoketest.platform.web.ActionElementWithAJAXMenu";
  
  /**
   * Stays null until addArgValueWidgetConfig runs with an argument type; getMethod reads it to
   * redirect "argOptionLabel".
   */
  private ValueWidgetConfig _argConfig;


  /**
   * String-typed tooltip expression; initFromOtherElement copies it through setTooltip.
   */
  private NoArgExpression _toolTip = new NoArgExpressionAsString( this, "toolTip" );


  /**
   * A fixed icon that takes precedence over the _iconSrc expression in getIcon; hasIcon is true if
   * either one is set.
   */
  private WebImage _staticIcon;

  /**
   * The symbol scope in which these expressions will be compiled and evaluated.
   */
  private PCFSymbolScope _scope;

  /**
   * Contains the widget-specific ActionListener
   */
  private ActionListener _actionListener;

  /**
   * Contains the display label expression.
   */
  private final NoArgExpression _label = new NoArgExpression( this, "label", "Object" );

  /**
   * Contains the string form of the method-call that evaluates the location of this actions' icon.
   */
  private final NoArgExpression _iconSrc = new NoArgExpressionAsString( this, "iconSrc", "icon" );

  /**
   * Contains the confirmation-message String
   */
  private final NoArgExpression _confirmMessage = new NoArgExpressionAsString( this, "confirmMessage" );

  /**
   * Contains the showConfirmMessage boolean (indicates whether popup is to be shown)
   */
  private final NoArgExpression _showConfirmMessage = new NoArgExpressionAsBoolean( this, "showConfirmMessage" );

  /**
   * The Question for the Prompt.
   */
  private final NoArgExpression _promptQuestion = new NoArgExpressionAsString( this, "promptQuestion" );

  /**
   * The Default Value for the Prompt.
   */
  private final NoArgExpression _promptDefault = new NoArgExpressionAsString( this, "promptDefault" );

  /**
   * A string containing the shortcut key to be used (if any)
   */
  private String _shortcut;

  /**
   * Contains the hideIfDisabled expression
   */
  private final NoArgExpression _hideIfDisabled = new NoArgExpressionAsBoolean( this, "hideIfDisabled" );

  /**
   * contains the style class name to be used for this action
   */
  private String _styleClass;

  /**
   *  CSS style to be used with standard icon for this action
   */
  private String _iconStyle;

  /**
   * CSS style to be used with the icon when this action is disabled
   */
  private String _iconDisabledStyle;

  /**
   * Lazily resolved type of the Gosu class this element represents.
   */
  private LazyType _gosuClass;
  
  /**
   * Resolves the type once by the relative class name and caches it. A null result is not cached,
   * so the next call tries again.
   */
  @Override
  public LazyType getTypeReference() {
    // Once a type is cached, later changes to getGosuClassName do not affect the returned value.
    if ( _gosuClass == null )
    {
      _gosuClass = GosuShop.getTypeFromRelativeName( getGosuClassName(), null );
    }

    return _gosuClass;
  }

  /**
   * Set to true to have the child menu items generated on demand.
   */
  public void setSubMenuOnDemand( boolean subMenuOnDemand )
  {
    // Stored in the inherited flag set, not in a field of this class.
    setFlag( PCFElementConfigFlag.SUB_MENU_ON_DEMAND, subMenuOnDemand );
  }

  public boolean isSubMenuOnDemand()
  {
    return getFlag( PCFElementConfigFlag.SUB_MENU_ON_DEMAND );
  }

  @Override
  protected boolean isDeferGeneratingChildren()
  {
    // Calling this method has a side effect: a detail-view child (menu panel) switches the
    // SUB_MENU_ON_DEMAND flag on permanently, even if it was not set.
    if ( !isSubMenuOnDemand() && hasMenuPanel() )
    {
      // If an action has a menu panel, it is subMenuOnDemand
      setSubMenuOnDemand( true );
    }

    // Defers only when on-demand is on and there is at least one child. Example: flag unset plus
    // one menu panel gives true; flag set with no children gives false.
    return isSubMenuOnDemand() && getNumChildren() > 0;
  }

  @Override
  public boolean hasMenuPanel()
  {
    // Any DetailViewWidgetConfig child counts as the menu panel.
    return getChild( DetailViewWidgetConfig.class ) != null;
  }

  /**
   * Overridden to make detail view children non-editable.
   *
   * @param index location of child in children list
   * @param config the child element config
   */
  @Override
  public void addChild( int index, PCFElementConfig config )
  {
    // The child is attached by the superclass first and then made read-only. Both addChild
    // overloads do this, so every path that adds a detail view makes it non-editable.
    super.addChild( index, config );

    if ( config instanceof DetailViewWidgetConfig )
    {
      ((DetailViewWidgetConfig)config).setEditable("false");
    }
  }

  /**
   * Overridden to make detail view children non-editable.
   *
   * @param child the child element config
   */
  @Override
  public void addChild( Object child )
  {
    // Same rule as the indexed overload; addArgValueWidgetConfig adds its value widget through
    // this overload, which leaves non-detail-view children unchanged.
    super.addChild( child );

    if ( child instanceof DetailViewWidgetConfig )
    {
      ((DetailViewWidgetConfig)child).setEditable("false");
    }
  }

  public final boolean isDefault()
  {
    // DEFAULT is one of the shared flags; initFromOtherElement copies it through setDefault.
    return getFlag( PCFElementConfigFlag.DEFAULT );
  }

  public final void setDefault( boolean aDefault )
  {
    setFlag( PCFElementConfigFlag.DEFAULT, aDefault );
  }

  public void setLabel( String label )
  {
    _label.set( label );
  }

  public void setLabel( String label, String attributeName )
  {
    // The real attribute name is recorded only for a non-null label; a null label only resets the
    // expression.
    setLabel( label );
    if( label != null )
    {
      _label.setRealAttribute( attributeName );
    }
  }

  public void setLabel( BaseMethodCall label, String attributeName )
  {
    // Same pattern as the String overload, for a label that is already a method call.
    setLabel( label );
    if( label != null )
    {
      _label.setRealAttribute( attributeName );
    }

  }

  public void setLabel( BaseMethodCall label )
  {
    _label.set( label );
  }

  public void setLabel( DisplayKey label )
  {

    // A display key becomes expression text, e.g. a key with tag "Button.Ok" becomes
    // "displaykey.Button.Ok"; the key must be non-null because getTag is called on it.
    _label.set( "displaykey." + label.getTag() );
  }

  public void setStyleClass( String styleClass )
  {
    _styleClass = styleClass;
  }

  public void setConfirmMessage( String confirmMessage )
  {
    _confirmMessage.set( confirmMessage );
  }

  public void setConfirmMessage( DisplayKey confirmMessage )
  {
    // Turns the key into "displaykey." plus its tag, as setLabel(DisplayKey) does.
    _confirmMessage.set( "displaykey." + confirmMessage.getTag() );
  }

  public void setConfirmMessage( BaseMethodCall confirmMessage )
  {
    _confirmMessage.set( confirmMessage );
  }

  public void setConfirmMessage( BaseMethodCall confirmMessage, String attributeName )
  {
    setConfirmMessage( confirmMessage );
    // The attribute name is recorded only when a confirm-message expression was actually given.
    if( confirmMessage != null )
    {
      _confirmMessage.setRealAttribute( attributeName );
    }
  }

  public void setPromptQuestion( String promptQuestion )
  {
    _promptQuestion.set( promptQuestion );
  }

  public void setPromptQuestion( BaseMethodCall promptQuestion )
  {
    _promptQuestion.set( promptQuestion );
  }

  public void setPromptDefault( String promptDefault )
  {
    _promptDefault.set( promptDefault );
  }

  public void setPromptDefault( BaseMethodCall promptDefault )
  {
    _promptDefault.set( promptDefault );
  }

  public void setShowConfirmMessage( String showConfirmMessage )
  {
    _showConfirmMessage.set( showConfirmMessage );
  }

  public void setShowConfirmMessage( String showConfirmMessage, String attributeName )
  {
    setShowConfirmMessage( showConfirmMessage );

    // Tests the stored expression after the set, not the incoming string, to decide whether to
    // record the attribute name.
    if( getShowConfirmMessage() != null )
    {
      _showConfirmMessage.setRealAttribute( attributeName );
    }
  }

  public void setShowConfirmMessage( BaseMethodCall showConfirmMessage )
  {
    _showConfirmMessage.set( showConfirmMessage );
  }

  public void setShortcut( String shortcut )
  {
    _shortcut = shortcut;
  }

  public void setIcon( String icon )
  {
    _iconSrc.set( icon );
  }

  public void setIcon( WebImage iconStatic )
  {
    _staticIcon = iconStatic;
  }

  public void setIconStyle( String iconStyle )
  {
    _iconStyle = iconStyle;
  }

  public void setIconDisabledStyle( String iconDisabledStyle )
  {
    _iconDisabledStyle = iconDisabledStyle;
  }

  public void setAction( String actionString )
  {
    // The class map builds a listener from the action text under the attribute name "action".
    // Routing through setAction(ActionListener) means the single-listener check still applies.
    ActionListener actionListener = PLDependencies.getPCFClassMap().buildActionListener( this, actionString, "action" );
    setAction( actionListener );
  }

  public void setAction( ActionListener actionListener )
  {
    // The check gets null when no listener is set yet and a message naming this config otherwise.
    // copyActionFrom clears _actionListener first so that it can replace an existing listener.
    Assert.check( _actionListener == null ? null : "Cannot set multiple action listeners on " + this );
    _actionListener = actionListener;
  }

  public BaseMethodCall getLabel()
  {
    return _label.get();
  }

  public String getStyleClass()
  {
    return _styleClass;
  }

  public BaseMethodCall getIconSrc()
  {
    return _iconSrc.get();
  }

  public WebImage getIcon( PCFThisSymbolProvider symbolSetProvider )
  {
    // A static icon set through setIcon(WebImage) wins over any icon expression.
    if( _staticIcon != null )
    {
      return _staticIcon;
    }

    // Otherwise the icon is resolved from the iconSrc expression, using the given symbol provider
    // for its context.
    return WebImage.get( _iconSrc.get(), symbolSetProvider );
  }

  public String getIconDisabledStyle()
  {
    return _iconDisabledStyle;
  }

  public String getIconStyle()
  {
    return _iconStyle;
  }

  public BaseMethodCall getConfirmMessage()
  {
    return _confirmMessage.get();
  }

  public BaseMethodCall getShowConfirmMessage()
  {
    return _showConfirmMessage.get();
  }

  public BaseMethodCall getPromptQuestion()
  {
    return _promptQuestion.get();
  }

  public BaseMethodCall getPromptDefault()
  {
    return _promptDefault.get();
  }

  public String getShortcut()
  {
    return _shortcut;
  }

  public ActionListener getActionListener()
  {
    return _actionListener;
  }

  public BaseMethodCall getHideIfDisabled()
  {
    return _hideIfDisabled.get();
  }

  public void setHideIfDisabled( String hideIfDisabled )
  {
    _hideIfDisabled.set( hideIfDisabled );
  }

  public void setHideIfDisabled( BaseMethodCall hideIfDisabled )
  {
    // A null argument is ignored, so copying from a config without hideIfDisabled keeps this
    // config's current expression.
    if( hideIfDisabled != null )
    {
      _hideIfDisabled.set( hideIfDisabled );
    }
  }

  @Override
  public void initFromOtherElement( PCFElementConfig config, IType configType )
  {
    // The cast requires the source to be an ActionWidgetConfig and throws ClassCastException
    // otherwise. Expression settings go through setters, while plain fields are assigned directly.
    super.initFromOtherElement( config, configType );

    ActionWidgetConfig otherConfig = (ActionWidgetConfig) config;

    // The listener is not shared: a Gosu listener is rebuilt from its action string, and any other
    // listener is reused as given.
    copyActionFrom( otherConfig._actionListener );

    setLabel( otherConfig.getLabel() );
    _styleClass = otherConfig._styleClass;

    // Both icon forms are copied together, so getIcon's precedence is the same as on the source.
    copyIconForOtherConfig( otherConfig );

    _iconStyle = otherConfig._iconStyle;
    _iconDisabledStyle = otherConfig._iconDisabledStyle;
        
    setConfirmMessage( otherConfig.getConfirmMessage() );
    setShowConfirmMessage( otherConfig.getShowConfirmMessage() );
    setPromptQuestion( otherConfig.getPromptQuestion() );
    setPromptDefault( otherConfig.getPromptDefault() );
    setHideIfDisabled( otherConfig.getHideIfDisabled() );
    _shortcut = otherConfig._shortcut;

    setDefault( otherConfig.isDefault() );

    // Reads the raw flag, so the on-demand state copied is what the source holds at this moment.
    setSubMenuOnDemand( otherConfig.getFlag( PCFElementConfigFlag.SUB_MENU_ON_DEMAND ) );

    // The type and initial value are shared objects assigned directly; range, option label and
    // label go through setters.
    _argType = otherConfig._argType;
    _argInitialValue = otherConfig._argInitialValue;
    setArgLabel( otherConfig.getArgLabel() );
    setArgRange( otherConfig._argRange );
    setArgOptionLabel( otherConfig._argOptionLabel );
    _argWidth = otherConfig._argWidth;
    setTooltip( otherConfig.getTooltip() );

    // The DOWNLOAD flag is copied last, through setFlag rather than setDownload.
    setFlag( PCFElementConfigFlag.DOWNLOAD, otherConfig.isDownload() );
  }

  public void copyIconForOtherConfig( ActionWidgetConfig otherConfig )
  {
    _staticIcon = otherConfig._staticIcon;
    _iconSrc.set( otherConfig._iconSrc.get() );
  }

  @Override
  protected void onPrecompile()
  {
    // Superclass precompile work comes first; then the argument value widget, if any, is added as
    // a child.
    super.onPrecompile();
    addArgValueWidgetConfig();
  }

  @Override
  protected void onPopulateTypes( StandardSymbolTable table )
  {
    // The pick type is derived only when onPick is set and the action is a Gosu listener with a
    // non-null action string.
    super.onPopulateTypes( table );
    if( getOnPick() != null )
    {
      String actionString = getPickActionString();
      if( actionString != null )
      {
        // PickerHelper derives the picked value's type from the action string. On a null result,
        // _onPickType keeps its previous value, which starts as Object.
        _onPickType = PickerHelper.getPickExpressionType( this, actionString, PCFVerificationContextImpl.getCurrent() );
        if( _onPickType != null )
        {
          // The onPick statement's PickedValue parameter is retyped to the derived type's name.
          _onPick.setArgType( _onPickType.getName() );
        }
      }
    }
    // Runs whether or not onPick is set, so ArgValue is declared for every config that has an
    // argument type.
    populateArgSymbol( table );
  }

  protected String getPickActionString()
  {
    // Returns null for any listener that is not a GosuActionListener, including a null listener.
    ActionListener actionListener = getActionListener();
    String actionString = null;
    if( actionListener instanceof GosuActionListener )
    {
      actionString = ((GosuActionListener) actionListener).getActionString();
    }
    return actionString;
  }

  @Override
  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context )
  {
    super.onVerifyWithTypesPopulated( context );
    // The shortcut is verified here because types have already been populated.
    verifyShortcut( getShortcut(), context );
    verifyChildPickListener( context );
  }

  protected void verifyChildPickListener( PCFVerificationContextImpl context )
  {
    PickerListener.Util.verifyChildPickListener( this, context );
  }

  @Override
  public boolean isNamingContainer( PCFElement pcfElement )
  {
    // Uses the given element's id, or this config's own id when the element is null. It is a
    // naming container only if that id is non-empty and allowsRenderId() agrees.
    return !StringUtils.isEmpty( pcfElement != null ? pcfElement.getId() : getId() ) && allowsRenderId();
  }

  final protected void verifyNoActionIfHasSubMenu( PCFVerificationContextImpl context )
  {
    // Reports an error when an action listener and any child are both present; nothing is changed.
    if ( getActionListener() != null && !getChildren().isEmpty() )
    {
      context.addError( this, "Not allowed to specify both \"action\" attribute and child menu item(s) at the same time.", null );
    }
  }
  
  // ------------ Code Generation ---------------------------------------------------------------------------//
  
  private final NoArgExpression _argLabel = new NoArgExpressionAsString(this, "argLabel");

  /**
   * When true, the argument widget posts on change and on Enter and runs the action listener
   * itself.
   */
  private boolean _performActionOnArgChange;

  /**
   * Built by populateArgSymbol from argInitialValue, as an assignment to ArgValue.
   */
  private final NoArgStatement _initArg = new NoArgStatement( this, "initArg" );

  private String _argRange;

  private String _argOptionLabel;

  /**
   * Boxed so that null means "not set"; only then is no width applied to the range widget.
   */
  private Integer _argWidth;

  @Override
  public CharSequence getPCFSuperClassName() {
    // The generated class for each action extends this Gosu type.
    return "pcf.api.Action";
  }
  
  @Override
  public PCFClassCodeGeneratorDelegate getCodeGenerator() {
    // No generator without an argument type. Otherwise the class gets an "ArgValue" variable of
    // that type. Its accessor finds the ActionWidget for the context through PCFType.getWidget and
    // reads or writes the widget's argument value.
    return _argType == null ? null : new SimpleVarCodeGenerator( this, "ArgValue", _argType,
                  new IPropertyAccessor()
                  {
                    @Override
                    public Object getValue(Object ctx)
                    {
                      return ((ActionWidget)PCFType.getWidget( ActionWidgetConfig.this, ctx)).getArgValue();
                    }

                    @Override
                    public void setValue(Object ctx, Object value)
                    {
                      ((ActionWidget)PCFType.getWidget( ActionWidgetConfig.this, ctx)).setArgValue(value);
                    }
                  } );
  }

  @Override
  public void setScope( PCFSymbolScope scope )
  {
    _scope = scope;
  }

  @Override
  public PCFSymbolScope getScope()
  {
    return _scope;
  }

  public boolean isPerformActionOnArgChange()
  {
    return _performActionOnArgChange;
  }

  public void setPerformActionOnArgChange( boolean performActionOnArgChange )
  {
    _performActionOnArgChange = performActionOnArgChange;
  }

  public void setArgType( String argType )
  {
    // Null or empty input gives create(null); the resolved reference is cast to IType, and hasArg
    // uses it to decide whether an argument exists.
    _argType = (IType)PebblesIntrinsicTypeReference.create( StringUtils.isEmpty( argType ) ? null : argType ).get();
  }

  public void setArgInitialValue( String argInitialValue )
  {
    _argInitialValue = argInitialValue;
  }

  public void setArgLabel(String argLabel) {
    _argLabel.set(argLabel);
  }

  /**
   * Private overload that initFromOtherElement uses to copy an already-built expression.
   */
  private void setArgLabel( BaseMethodCall expressionHandler )
  {
    _argLabel.set( expressionHandler );
  }
  
  public BaseMethodCall getArgLabel()
  {
    return _argLabel.get();
  }

  private void addArgValueWidgetConfig()
  {
    // Builds the argument widget config in one of two ways. A range widget is used when argRange
    // is set; otherwise the resolver picks a widget for the type.
    if( hasArg() )
    {
      if( _argRange != null )
      {
        ExpressionRangeValueWidgetConfig rangeWidgetConfig = new ExpressionRangeValueWidgetConfig();
        rangeWidgetConfig.setElementClass( ExpressionRangeValueWidget.class );
        rangeWidgetConfig.setValueRange( _argRange );
        // A "none selected" option is always turned off for the argument's range widget.
        rangeWidgetConfig.setShowNoneSelected( false );
        rangeWidgetConfig.setOptionLabel( _argOptionLabel );
        if ( _argWidth != null )
        {
          rangeWidgetConfig.setWidth( _argWidth );
        }
        _argConfig = rangeWidgetConfig;
      }
      else
      {
        // Option label and width only affect the range widget, so they give warnings here instead
        // of errors.
        if( _argOptionLabel != null )
        {
          PCFVerificationContextImpl.getCurrent().addWarning( this, "Specifying \"argOptionLabel\" has no effect when \"argRange\" is not set", null );
        }
        if ( _argWidth != null )
        {
          PCFVerificationContextImpl.getCurrent().addWarning( this, "Specifying \"argWidth\" has no effect when \"argRange\" is not set", null );
        }
        ValueWidgetResolver resolver = PLDependencies.getValueWidgetResolver();
        // The resolver maps the type to a widget class, then that class to its config, and the
        // same class becomes the config's element class.
        _argConfig = resolver.classToValueWidgetConfig( resolver.valueTypeToWidgetClass( _argType, null ) );
        _argConfig.setElementClass( resolver.valueTypeToWidgetClass( _argType, null ) );
        Class argConfigClass = _argConfig.getClass();
        // Only text, date and typekey inputs are accepted; any other config class adds a
        // precompile error, but the method still goes on to build and add the child.
        if( argConfigClass != TextValueWidgetConfig.class &&
            argConfigClass != DateValueWidgetConfig.class &&
            argConfigClass != TypeKeyValueWidgetConfig.class )
        {
          addPrecompileError( " has an unsupported \"argType\", " + _argType + ", which reloves into " + ClassUtil.getClassNameNoPackage( argConfigClass ), null );
        }
      }

      // The label comes from argLabel first; otherwise from a parent InputWidgetConfig's label;
      // otherwise none is set.
      if( getArgLabel() != null )
      {
        _argConfig.setLabel( getArgLabel() );
      }
      else
      {
        PCFElementConfig parentConfig = getParent();
        if( parentConfig instanceof InputWidgetConfig )
        {
          _argConfig.setLabel( ( (InputWidgetConfig) parentConfig ).getLabel() );
        }
      }
      // "ArgValue" matches ARG_SYMBOL_NAME, so the widget is bound to the symbol populateArgSymbol
      // declares.
      _argConfig.setValue( "ArgValue" );
      _argConfig.setAlwaysEditable( true );
      _argConfig.setNumCols( 15 );
      // For example, an action with id "Find" gets an argument widget with the implicit id
      // "Find_Arg", which ACTION_ARG_WIDGET then recognises.
      _argConfig.setId( getId() + ARG_WIDGET_ID_SUFFIX );
      _argConfig.markImplicitId();
      if( _performActionOnArgChange )
      {
        _argConfig.setPostOnChange( true );
        _argConfig.setPostChangeOnEnter( true );
        // The action listener is copied as the widget's onChange. The action's own label and icon
        // then only draw a warning, as the warnings below state.
        _argConfig.copyOnChange( _actionListener );
        if( getLabel() != null )
        {
          PCFVerificationContextImpl.getCurrent().addWarning( this, "Specifying \"label\" for this action has no effect when \"performActionOnArgChange\" is set", null );
        }
        if( hasIcon() )
        {
          PCFVerificationContextImpl.getCurrent().addWarning( this, "Specifying \"icon\" for this action has no effect when \"performActionOnArgChange\" is set", null );
        }

      }

      // Adding through addChild(Object) places the widget among this config's children.
      addChild( _argConfig );
    }
  }

  public boolean hasIcon()
  {
    // True if either a static icon or an icon-source expression is set.
    return _staticIcon != null || _iconSrc.get() != null;
  }

  private boolean hasArg()
  {
    // An argument exists exactly when setArgType resolved a non-null type.
    return _argType != null;
  }

  void initArg( ActionWidget widget )
  {
    // The statement exists only when populateArgSymbol saw both an argument type and an initial
    // value; otherwise nothing runs.
    BaseMethodCall statementHandler = _initArg.get();
    if( statementHandler != null )
    {
      statementHandler.invoke( widget );
    }
  }
  
  private void populateArgSymbol( ISymbolTable symbolTable ) {
    if( hasArg() )
    {
      // Declares ArgValue with the argument type so that expressions compiled in this table can
      // use it.
      symbolTable.putSymbol( GosuShop.createSymbol( ARG_SYMBOL_NAME, _argType, null ) );
      if( _argInitialValue != null )
      {
        // For example, argInitialValue "0" becomes the statement "ArgValue = 0;".
        _initArg.set( ARG_SYMBOL_NAME + " = " + _argInitialValue + ";" );
      }
    }
    else
    {
      // Without an argument type, each argument setting that is present produces its own warning
      // and is otherwise ignored.
      if( _argInitialValue != null )
      {
        PCFVerificationContextImpl.getCurrent().addWarning( this, "Specifying \"argInitialValue\" has no effect when \"argType\" is not specified", null );
      }
      if( getArgLabel() != null )
      {
        PCFVerificationContextImpl.getCurrent().addWarning( this, "Specifying \"argLabel\" has no effect when \"argType\" is not specified", null );
      }
      if( _performActionOnArgChange )
      {
        PCFVerificationContextImpl.getCurrent().addWarning( this, "Specifying \"performActionOnArgChange\" has no effect when \"argType\" is not specified", null );
      }
      if( _argRange != null )
      {
        PCFVerificationContextImpl.getCurrent().addWarning( this, "Specifying \"argRange\" has no effect when \"argType\" is not specified", null );
      }
    }  
  }

  /**
   * The same literal is used by the generated variable and the argument widget's value, so all
   * three must stay the same.
   */
  private static final String ARG_SYMBOL_NAME = "ArgValue";
  private IType _argType;
  private String _argInitialValue;

  public void setRecalculateArgOnRefresh( boolean recalculateArgOnRefresh )
  {
    // RECALCULATE_ARG_ON_REFRESH is kept as a flag in the inherited flag set.
    setFlag( PCFElementConfigFlag.RECALCULATE_ARG_ON_REFRESH, recalculateArgOnRefresh );
  }

  public boolean isRecalculateArgOnRefresh()
  {
    return getFlag( PCFElementConfigFlag.RECALCULATE_ARG_ON_REFRESH );
  }

  public void setArgRange( String argRange )
  {
    // Only a non-null range switches addArgValueWidgetConfig to the range widget.
    _argRange = argRange;
  }

  public void setArgOptionLabel( String argOptionLabel )
  {
    _argOptionLabel = argOptionLabel;
  }

  public void setArgWidth( int argWidth )
  {
    _argWidth = argWidth;
  }
  
  public BaseMethodCall getTooltip() {
    return _toolTip.get();
  }

  public void setTooltip(String tooltip) {
    _toolTip.set(tooltip);
  }
  
  public void setTooltip(BaseMethodCall tooltip) {
    _toolTip.set(tooltip);
  }
  
  /**
   * A one-argument statement whose parameter PickedValue starts typed as Object; onPopulateTypes
   * may retype it.
   */
  private OneArgStatement _onPick = new OneArgStatement(this, "onPick", "PickedValue", "Object");
  /**
   * Starts as Object and is replaced when onPopulateTypes derives a non-null pick type.
   */
  private IType _onPickType = IJavaType.OBJECT;
  
  public void setOnPick( String onPick )
  {
    _onPick.set(onPick);
  }
  
  public void setOnPick( BaseMethodCall onPick )
  {
    _onPick.set(onPick);
  }
  
  public BaseMethodCall getOnPick() {
    return _onPick.get();
  }
  
  public boolean hasOnPick() {
    return getOnPick() != null;
  }
  
  protected IType getPickType()
  {
    // Null when no onPick is set, even though the field still holds a type.
    return getOnPick() != null ? _onPickType : null;
  }
  
  public void copyActionFrom(ActionListener action) {
    // Clearing first lets the single-listener check in setAction pass when an existing listener is
    // replaced.
    _actionListener = null;
    // Gosu action listeners are rebuilt from their action string
    if (action instanceof GosuActionListener) {
      setAction(((GosuActionListener)action).getActionString());
    } else {
      setAction(action);
    }
  }

  @Override
  public String getSmokeTestClickTarget() {
    if ( _actionListener != null )
    {
      // A navigation action's location id gives a location-specific target; for example, id "Home"
      // gives PCF_SMOKE_TEST_PREFIX + ".Home". Without an id, a generic location type is used.
      String locationId = GosuActionListener.getLocationIdFromNavAction( _actionListener, false, true );
      return locationId == null
             ? "gw.smoketest.platform.web.PCFLocation"
             : PCFSmokeTestConstants.PCF_SMOKE_TEST_PREFIX + '.' + locationId;
    }

    // Actions without a listener use the superclass target.
    return super.getSmokeTestClickTarget();
  }

  @Override
  public BaseMethod getMethod( String attributeName )
  {
    // Once the argument widget exists, "argOptionLabel" resolves to that widget's "optionLabel"
    // method; before that, the superclass lookup is used.
    if ( "argOptionLabel".equals( attributeName ) && _argConfig != null )
    {
      return _argConfig.getMethod( "optionLabel" );
    }
    else
    {
      return super.getMethod( attributeName );
    }
  }

  @Override
  public String getSmokeTestBaseType()
  {
    // Calling isDeferGeneratingChildren here can also switch on SUB_MENU_ON_DEMAND as a side
    // effect.
    return isDeferGeneratingChildren() ? ACTION_W_AJAX_MENU_SMOKETEST_BASE_TYPE : ACTION_SMOKETEST_BASE_TYPE;
  }

  public boolean isDownload()
  {
    // DOWNLOAD is kept in the shared flag set; initFromOtherElement copies it directly.
    return getFlag( PCFElementConfigFlag.DOWNLOAD );
  }

  public void setDownload( boolean doDownload )
  {
    setFlag( PCFElementConfigFlag.DOWNLOAD, doDownload );
  }

  public void setRetainScrollPosition( boolean retainScrollPosition )
  {
    // RETAIN_SCROLL_POSITION is kept in the shared flag set like the other boolean options.
    setFlag( PCFElementConfigFlag.RETAIN_SCROLL_POSITION, retainScrollPosition );
  }

  public boolean isRetainScrollPosition()
  {
    return getFlag( PCFElementConfigFlag.RETAIN_SCROLL_POSITION );
  }
}
