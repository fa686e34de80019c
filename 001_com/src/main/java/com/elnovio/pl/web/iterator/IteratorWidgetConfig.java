/*
 * Models the configuration of an iterator widget: the expressions that give its data (value) and
 * that add, create, remove, pick and convert entries, plus paging, entry-count and keyboard
 * options. Children that are not header, footer, toolbar-filter or sort configs are routed into a
 * single entry config owned by the iterator. During onPopulateTypes the value's type is resolved
 * once, the entry type is derived from it, the expressions are typed, and the entry is published
 * as a symbol; onVerifyWithTypesPopulated then checks which expression combinations are allowed.
 * onPrecompile builds the toolbar and, for a positive page size, a paging widget;
 * getCustomChildConfigs exposes these alongside the entry config.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IQueryType;
import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.EmptyPCFClassCodeGenerator;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.codegen.PCFClassCodeGeneratorDelegate;
import com.elnovio.pl.web.config.codegen.ProvidesCustomConfigs;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsBoolean;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;
import com.elnovio.pl.web.config.codegen.method.OneArgExpression;
import com.elnovio.pl.web.config.codegen.method.OneArgStatement;
import com.elnovio.pl.web.config.find.PCFElementConfigByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.navigation.PickerListenerConfig;
import com.elnovio.pl.web.panel.card.CardViewWidgetConfig;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidgetConfig;
import com.elnovio.pl.web.panel.toolbar.ToolbarFilterWidgetConfig;
import com.elnovio.pl.web.panel.toolbar.ToolbarFlagElementConfig;
import com.elnovio.pl.web.panel.toolbar.ToolbarWidgetConfig;
import com.elnovio.pl.web.symbol.VariableElementConfig;
import com.elnovio.pl.web.value.PickerHelper;
import com.elnovio.pl.web.widget.WidgetConfig;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityCollection;
import gw.lang.GosuShop;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IErrorType;
import gw.lang.reflect.IPlaceholder;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class IteratorWidgetConfig extends WidgetConfig
    implements GeneratesClassCode, ProvidesCustomConfigs, PickerListenerConfig
{
  /**
   * Replaced with a new toolbar on every onPrecompile call; null before the first call.
   */
  private ToolbarWidgetConfig _toolbarConfig;
  /**
   * Package-visible; created in onPrecompile only when isPaging is true, otherwise left as it was.
   */
  IteratorPagingWidgetConfig _iteratorPagingConfig;

  /**
   * Number of blank entries one add creates; any value above one makes isAllowMultiBlankEntries
   * true, which verification rejects together with quickAddOnEnter.
   */
  private int _numEntriesToAdd = 1;

  private int _numEntriesRequired = 0;

  private NoArgExpression _validationLabel = new NoArgExpressionAsString( this, "validationLabel" );
  /**
   * The iterated data; the type it resolves to in onPopulateTypes is where the entry type is
   * derived from.
   */
  protected NoArgExpression _value = new NoArgExpression( this, "value", "Object" );

  private boolean _alternateEntryStyle = true;

  // How to add an entry; the statement's argument is the entry to add.
  protected final OneArgStatement _toAdd = new OneArgStatement( this, "toAdd" );

  // How to add a new entry; the expression creates and returns the new entry.
  protected NoArgExpression _toCreateAndAdd = new NoArgExpression( this, "toCreateAndAdd", "Object" );

  protected OneArgStatement _toRemove = new OneArgStatement( this, "toRemove" );
  /**
   * Boolean expression; verification warns when no add expression exists and errors when a
   * pickLocation is set.
   */
  protected NoArgExpression _autoAdd = new NoArgExpressionAsBoolean( this, "autoAdd" );

  /**
   * Zero or any negative value means no paging; a positive value enables it through isPaging.
   */
  protected int _pageSize = 0;

  /**
   * Its resolved type, computed in onPopulateTypes, becomes the argument type of the conversion
   * expression.
   */
  protected NoArgExpression _pickLocation = new NoArgExpression( this, "pickLocation", "Object" );

  // How to convert a picked value into an iterator entry; the expression argument is the
  // picked value, the expression returns the equivalent iterator entry.
  protected OneArgExpression _conversionExpression = new OneArgExpression(this,
                                                                          "conversionExpression",
                                                                          "Object",
                                                                          "PickedValue",
                                                                          "Object" );

  /**
   * Set directly through setType or setEntryType, otherwise derived from the value type by
   * resolveEntryType; replaced with the error type when resolution or the subtype check fails.
   */
  protected LazyType _entryType;
  /**
   * Created once in the constructor through the overridable factory; receives every child that
   * isEntryConfig accepts.
   */
  private final IteratorEntryWidgetConfig _entryConfig;
  private EmptyPCFClassCodeGenerator _codeGen = new EmptyPCFClassCodeGenerator();
  /**
   * Resolved at most once: onPopulateTypes skips value resolution and entry-type derivation while
   * this is non-null.
   */
  private LazyType _valueType;
  private IType _pickType;
  /**
   * Cached answer for isNamingContainer; null until the first call that gets past the id check.
   */
  private Boolean _hasOtherIteratorUnderParentNamingContainer;
  /**
   * Tri-state: null means the option was never set.
   */
  private Boolean _forceRefreshDespiteChangedEntries;
  private boolean _cellNavOnEnter;
  private boolean _quickAddOnEnter;
  private PCFSymbolScope _scope;
  /**
   * Cached by getTypeReference on its first call.
   */
  private LazyType _gosuClass;

  /**
   * The factory runs during construction, before any subclass field initializers, so an override
   * must not rely on its own class's fields.
   */
  public IteratorWidgetConfig()
  {
    _entryConfig = createEntryConfig();
    _entryConfig.setParent( this );
  }

  /**
   * The no-arg constructor runs first so the entry config exists before the other widget's
   * settings are copied into it.
   */
  public IteratorWidgetConfig( IteratorWidgetConfig iteratorWidgetConfig )
  {
    this();
    setId( iteratorWidgetConfig.getId() );
    iteratorWidgetConfig.copyConfigToOtherWidget( this ); 
  }

  protected IteratorEntryWidgetConfig createEntryConfig()
  {
    return new IteratorEntryWidgetConfig();
  }

  @Override
  public void addChild( Object child )
  {
    // Header, footer, toolbar-filter and sort configs stay on the iterator itself; every other
    // child goes to the entry config, yet its parent is then set to this iterator rather than the
    // entry config.
    if( isEntryConfig( child ) )
    {
      _entryConfig.addChild( child );
      ((PCFElementConfig)child).setParent( this );
    } 
    else 
    {
      super.addChild( child );
    }
  }

  public boolean isAlternateEntryStyle() 
  {
    return _alternateEntryStyle;
  }

  public void setAlternateEntryStyle( boolean alternateEntryStyle )
  {
    _alternateEntryStyle = alternateEntryStyle;
  }

  public BaseMethodCall getAutoAdd()
  {
    return _autoAdd.get();
  }

  public void setAutoAdd( String autoAdd )
  {
    _autoAdd.set( autoAdd );
  }

  public BaseMethodCall getConversionExpression()
  {
    return _conversionExpression.get();
  }

  public void setConversionExpression( String conversionExpression )
  {
    _conversionExpression.set( conversionExpression );
  }

  public String getEntryName()
  {
    return _entryConfig.getEntryName();
  }

  @Override
  public void setElementName( String elementName )
  {
    // The element name is held by the entry config and becomes the name that getEntryName returns.
    _entryConfig.setElementName( elementName );
  }

  public IType getEntryType()
  {
    // Null until a type is set or derived; unwraps the lazy reference on each call.
    return _entryType == null ? null : (IType) _entryType.get();
  }

  public LazyType getEntryTypeReference()
  {
    return _entryType;
  }

  public IType getEntryTypeForCells()
  {
    // Returns the entry type unchanged; onPopulateTypes uses this method, not getEntryType, to
    // type the entry symbol.
    return getEntryType();
  }

  public LazyType getEntryTypeForCellsReference()
  {
    return getEntryTypeReference();
  }

  public int getNumEntriesRequired()
  {
    return _numEntriesRequired;
  }

  public void setNumEntriesRequired( int numEntriesRequired )
  {
    _numEntriesRequired = numEntriesRequired;
  }

  public int getNumEntriesToAdd()
  {
    return _numEntriesToAdd;
  }

  public void setNumEntriesToAdd( int numEntriesToAdd )
  {
    _numEntriesToAdd = numEntriesToAdd;
  }

  public int getPageSize()
  {
    return _pageSize;
  }

  public void setPageSize( int pageSize )
  {
    _pageSize = pageSize;
  }

  public BaseMethodCall getPickLocation()
  {
    return _pickLocation.get();
  }

  public void setPickLocation( String pickLocation )
  {
    _pickLocation.set( pickLocation );
  }

  public BaseMethodCall getToAdd()
  {
    return _toAdd.get();
  }

  public BaseMethodCall getToCreateAndAdd()
  {
    return _toCreateAndAdd.get();
  }

  public BaseMethodCall getToRemove()
  {
    return _toRemove.get();
  }

  public void setToRemove( String toRemove )
  {
    _toRemove.set( toRemove );
  }

  public BaseMethodCall getValidationLabel()
  {
    return _validationLabel.get();
  }

  public void setValidationLabel( String validationLabel )
  {
    _validationLabel.set( validationLabel );
  }

  public BaseMethodCall getValue()
  {
    return _value.get();
  }

  public void setValue( String value )
  {
    _value.set( value );
  }

  public void setType( String type )
  {
    // A null or empty type string passes null to the reference factory.
    _entryType = PebblesIntrinsicTypeReference.create( StringUtils.isEmpty( type ) ? null : type );
  }

  public void setEntryType( IType entryType )
  {
    // Wraps an already resolved type, used both for explicit types and for derived or error types.
    _entryType = new LazyType( entryType );
  }

  public void setToAdd( String toAdd )
  {
    _toAdd.set( toAdd );
  }

  public void setToCreateAndAdd( String toCreateAndAdd )
  {
    _toCreateAndAdd.set( toCreateAndAdd );
  }

  protected void copyConfigToOtherWidget( IteratorWidgetConfig otherWidget )
  {
    // Not copied: the keyboard flags, the force-refresh flag, the resolved value and pick types,
    // and the toolbar and paging configs, which onPrecompile builds.
    super.copyConfigToOtherWidget( otherWidget );
    otherWidget._alternateEntryStyle = _alternateEntryStyle;
    // Each expression copies only its current value, so the two widgets stay independent.
    otherWidget._autoAdd.set( _autoAdd.get() );
    otherWidget._conversionExpression.set( _conversionExpression.get() );
    // The same lazy reference object is shared by both widgets, not duplicated.
    otherWidget._entryType = _entryType;
    otherWidget._numEntriesRequired = _numEntriesRequired;
    otherWidget._numEntriesToAdd = _numEntriesToAdd;
    otherWidget._pageSize = _pageSize;
    otherWidget._pickLocation.set( _pickLocation.get() );
    otherWidget._toAdd.set( _toAdd.get() );
    otherWidget._toRemove.set( _toRemove.get() );
    otherWidget._toCreateAndAdd.set( _toCreateAndAdd.get() );
    otherWidget._validationLabel.set( _validationLabel.get() );
    otherWidget._value.set( _value.get() );
    // Copied into the other widget's own entry config, which its constructor already created.
    this._entryConfig.copyConfigToOtherWidget( otherWidget._entryConfig );
  }

  @Override
  public CharSequence getPCFSuperClassName()
  {
    return "pcf.api.Iterator";
  }
   
  public IteratorEntryWidgetConfig getEntryConfig()
  {
    return _entryConfig;
  }

  @Override
  public void onPopulateTypes( StandardSymbolTable kidMap )
  {
    super.onPopulateTypes( kidMap );

    // Only the first call resolves the value; later calls still retype the conversion expression
    // and re-add the entry symbol.
    if( _valueType == null )
    {
      BaseMethodCall valueExpr = _value.get();
      if( valueExpr == null )
      {
        // With no value expression the error type is used so later unwrapping does not hit null;
        // verification reports the missing value separately.
        _valueType = new LazyType( TypeSystem.getErrorType() );
      }
      else
      {
        _valueType = valueExpr.resolveType( kidMap );
      }
      // Gives the value expression the resolved type as its declared return type.
      _value.setReturnType( _valueType.getNameFromType() );
      resolveEntryType();
    }

    if( _entryType != null )
    {
      // By default a picked value converts to one entry of the entry type.
      _conversionExpression.setReturnType( _entryType.getName() );
    }

    if( _pickLocation.get() != null )
    {
      _pickType =
        PickerHelper.getPickExpressionType( this, _pickLocation.get().getCodeString(), PCFVerificationContextImpl.getCurrent() );
      if( _pickType != null )
      {
        _conversionExpression.setArgType( _pickType.getName() );
        // A picked array or List converts to an array of entries instead, so entry type E makes
        // the conversion return E[].
        if( _pickType.isArray() || IJavaType.LIST.isAssignableFrom( _pickType ) )
        {
          _conversionExpression.setReturnType( ((IType)_entryType.get()).getArrayType().getName() );
        }
      }
    }

    // Add the iterator entry symbol
    kidMap.putSymbol( GosuShop.createSymbol( _entryConfig.getEntryName(), getEntryTypeForCells(), null ) );
  }

  /**
   * Cases: with no entry type set, a component type from the value becomes the entry type; with
   * neither, the error type is used and an error is reported only if a value expression exists. A
   * set type must be a subtype of the component type: value List<Object> with type String passes,
   * value List<String> with type Object fails and becomes the error type. A value of the error
   * type yields itself as component type, so the entry silently takes the error type.
   */
  protected void resolveEntryType()
  {
    IType componentType = getComponentTypeFromIteratorDataType( (IType)_valueType.get() );
    if( getEntryType() == null )
    {
      if( componentType != null )
      {
        setEntryType( componentType );
      }
      else
      {
        BaseMethodCall valueExpr = _value.get();
        if( valueExpr != null )
        {
          addPrecompileError( "Failed to resolve entry type for value \"" + valueExpr.getCodeString() + "\"", null );
        }
        setEntryType( TypeSystem.getErrorType() );
      }
    }
    else if( componentType != null && !componentType.isAssignableFrom( getEntryType() ) )
    {
      addPrecompileError( "The specified type \"" + getEntryType() + "\" is not a subtype of the component type \"" + componentType + "\" from the value", null );
      setEntryType( TypeSystem.getErrorType() );
    }
  }

  @Override
  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context )
  {
    super.onVerifyWithTypesPopulated( context );

    // A missing value is an error; the value type is checked only when onPopulateTypes has already
    // resolved it.
    if( _value.get() == null )
    {
      context.addError( this, "No \"value\" expression defined", null );
    }
    else
    {
      if( _valueType != null )
      {
        verifyValueType( context );
      }
    }

    BaseMethodCall toAdd = getToAdd();
    BaseMethodCall toCreateAndAdd = getToCreateAndAdd();
    if( toAdd != null && toCreateAndAdd != null )
    {
      context.addError( this, "Cannot define both \"toAdd\" and \"toCreateAndAdd\" expressions", null );
    }

    BaseMethodCall pickLocation = getPickLocation();
    // toAdd without a pickLocation needs entity entries (KeyableBean subtypes); entries of the
    // error type are excluded, since their resolution failure is reported elsewhere when a value
    // exists.
    if( toAdd != null &&
        getEntryType() != null &&
        getEntryType() != TypeSystem.getErrorType() &&
        !TypeSystem.get( KeyableBean.class ).isAssignableFrom( getEntryType() ) &&
        pickLocation == null )
    {
      // If the entries are not entities then "toCreateAndAdd" must be used instead of "toAdd".
      context.addError( this,
                        "An iterator whose entries are not entities can't use \"toAdd\".  Use \"toCreateAndAdd\" instead.",
                        null );
    }

    BaseMethodCall conversionExpression = getConversionExpression();
    if( pickLocation != null )
    {
      if( toCreateAndAdd != null )
      {
        context.addError( this, "Cannot define \"toCreateAndAdd\" if a \"pickLocation\" is defined", null );
      }
      // The array-pick checks run only when the pick location is not a popup.
      if( !PickerHelper.verifyPickLocationIsPopup( this, pickLocation, context ) )
      {
        if( _value.get() != null )
        {
          IType arrayValueType = (IType)_valueType.get();
          // *may* need a conversion expression and if it is defined verify it
          PickerHelper.verifyArrayPickExpressions( this, arrayValueType, conversionExpression, pickLocation, context );
        }
      }
    }
    else if( conversionExpression != null )
    {
      context.addError( this, "Cannot define a \"conversionExpression\" if no \"pickLocation\" is defined", null );
    }

    BaseMethodCall autoAdd = getAutoAdd();
    if( autoAdd != null )
    {
      if( toAdd == null && toCreateAndAdd == null )
      {
        context.addWarning( this,
                            "Specifying \"autoAdd\" has no effect if no \"toAdd\" or \"toCreateAndAdd\" is defined", null );
      }
      if( pickLocation != null )
      {
        context.addError( this,
                          "Cannot define \"autoAdd\" if a \"pickLocation\" is defined", null );
      }
    }

    // Passing true counts only other iterators without an id, so two id-less iterators in one
    // naming container both get this error.
    if( hasOtherIteratorUnderParentNamingContainer( true ) && StringUtils.isEmpty( getId() ) )
    {
      context.addError( this, "Must have an id when there are other Iterator widget(s) without id under " + getParentNamingContainer(), null );
    }

    // quickAddOnEnter replaces cellNavOnEnter and requires Add to be enabled, with no pickLocation
    // and at most one blank entry per add.
    if( isQuickAddOnEnter() )
    {
      if( isCellNavOnEnter() )
      {
        context.addError( this, "No need to set \"cellNavOnEnter\" when \"quickAddOnEnter\" is set", null );
      }
      if( !isAddEnabled() )
      {
        context.addError( this, "Specifies \"quickAddOnEnter\" but does not enable Add", null );
      }
      else
      {
        if( getPickLocation() != null )
        {
          context.addError( this, "\"quickAddOnEnter\" is not supported when \"pickLocation\" is specified.", null );
        }
        if( isAllowMultiBlankEntries() )
        {
          context.addError( this, "Specifies \"quickAddOnEnter\" but has \"numEntriesToAdd\" greater than one", null );
        }
      }
    }
  }

  /**
   * Reports an error when the resolved value type yields no usable component type, as with a raw
   * List or a plain object type.
   */
  protected void verifyValueType( PCFVerificationContextImpl context )
  {
    IType type = (IType)_valueType.get();
    if( !isSupportedIteratorDataType( type ) )
    {
      context.addError( this, "\"value\" expression has a non-array type (type is \"" + type + "\")", null );
    }
  }

  /**
   * Null, types without a component type, and the error type (whose component type is itself) all
   * give false; List<String> gives true.
   */
  public static boolean isSupportedIteratorDataType( IType type )
  {
    if( type != null )
    {
      IType componentType = getComponentTypeFromIteratorDataType( type );
      return componentType != null && componentType != TypeSystem.getErrorType();
    }
    return false;
  }

  /**
   * A parameterized query result, entity collection or List yields its first type parameter, so
   * List<String> gives String; a raw List falls through and, unless it is an array, query type or
   * active placeholder, gets null. The error type maps to itself. Arrays, query types and
   * placeholders defer to the type system's component type.
   */
  public static IType getComponentTypeFromIteratorDataType( IType type )
  {
    if( (TypeSystem.get( IQueryBeanResult.class ).isAssignableFrom( type ) ||
         TypeSystem.get( IEntityCollection.class ).isAssignableFrom( type ) ||
         TypeSystem.get( List.class ).isAssignableFrom( type )) &&
        type.isParameterizedType() )
    {
      return type.getTypeParameters()[0];
    }
    else if( type instanceof IErrorType )
    {
      return type;
    }
    else if( type.isArray() ||
             type instanceof IQueryType ||
             (type instanceof IPlaceholder && ((IPlaceholder)type).isPlaceholder()) )
    {
      return TypeSystem.getComponentType( type );
    }
    return null;
  }

  /**
   * Searches below the parent naming container for a different iterator whose own nearest naming
   * container is that same one, so iterators nested under a deeper container do not count;
   * emptyIdOnly further restricts matches to iterators without an id.
   */
  private boolean hasOtherIteratorUnderParentNamingContainer( boolean emptyIdOnly )
  {
    final PCFElementConfig parentNamingContainer = getParentNamingContainer();

    return PCFElementConfigFindUtil.findDescendent( parentNamingContainer,
        new PCFElementConfigByClassCriteria( IteratorWidgetConfig.class ) {

      @Override
      public boolean isMatch( PCFElementConfig pcfElement )
      {
        return super.isMatch( pcfElement ) &&
                pcfElement != IteratorWidgetConfig.this &&
                pcfElement.getParentNamingContainer() == parentNamingContainer &&
          (!emptyIdOnly || StringUtils.isEmpty( pcfElement.getId() ));
      }
    } ) != null;
  }

  /**
   * No entry picking in this class; overriding classes can return true.
   */
  protected boolean canPickEntry()
  {
    // Default: no pickers.
    return false;
  }

  @Override
  public PCFClassCodeGeneratorDelegate getCodeGenerator()
  {
    return _codeGen;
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

  @Override
  public LazyType getTypeReference()
  {
    // Resolved from the class name on the first call only; later calls reuse it even if the name
    // changes.
    if( _gosuClass == null )
    {
      _gosuClass = GosuShop.getTypeFromRelativeName( getGosuClassName(), null );
    }
    return _gosuClass;
  }

  boolean isEntryConfig( Object config )
  {
    // Same test as isIteratedContent: anything other than the four header, footer, filter and sort
    // kinds belongs to the entry.
    return !(config instanceof IteratorHeaderWidgetConfig) &&
             !(config instanceof IteratorFooterWidgetConfig) &&
             !(config instanceof ToolbarFilterWidgetConfig) &&
             !(config instanceof IteratorSortElementConfig);
  }

  @Override
  public List<PCFElementConfig> getCustomChildConfigs()
  {
    // The entry config and toolbar are always listed; the paging config only when onPrecompile
    // created one.
    List<PCFElementConfig> configs = new ArrayList<>();
    configs.add( _entryConfig );
    configs.add( _toolbarConfig );
    if( _iteratorPagingConfig != null )
    {
      configs.add( _iteratorPagingConfig );
    }

    return configs;
  }

  @Override
  protected void onPrecompile()
  {
    // Parent pointers are corrected before the toolbar and paging widget are built.
    super.onPrecompile();
    //
    // Correct the _entryConfig getParent() pointers
    //
    _entryConfig.cleanupChildParentPointers();
    createToolbar();
    createIteratorPagingWidget();
  }

  @Override
  protected void initializeMethods()
  {
    // toAdd and toRemove receive the entry under the entry name and type, and toCreateAndAdd
    // returns the entry type; getEntryType must be non-null here, as resolveEntryType ensures once
    // onPopulateTypes has run.
    super.initializeMethods();
    _toAdd.setArgName( getEntryName() );
    _toAdd.setArgType( getEntryType().getName() );
    _toRemove.setArgName( getEntryName() );
    _toRemove.setArgType( getEntryType().getName() );
    _toCreateAndAdd.setReturnType( getEntryType().getName() );
  }

  public IType getValueType()
  {
    // Only valid after onPopulateTypes has resolved the value type.
    return (IType) _valueType.get();
  }

  public List<VariableElementConfig> getEntryVariables()
  {
    return _entryConfig.getVariables();
  }

  public ToolbarWidgetConfig getToolbarConfig()
  {
    return _toolbarConfig;
  }

  public IteratorPagingWidgetConfig getIteratorPagingConfig()
  {
    return _iteratorPagingConfig;
  }

  private void createToolbar()
  {
    _toolbarConfig = new ToolbarWidgetConfig();
  }

  private void createIteratorPagingWidget()
  {
    if( isPaging() )
    {
      _iteratorPagingConfig = new IteratorPagingWidgetConfig();
      _iteratorPagingConfig.setAction( new IteratorPagingActionListener() );
    }
  }

  public final boolean isPaging()
  {
    // A page size of 0, the default, means no paging.
    return getPageSize() > 0;
  }

  public IType getPickType()
  {
    return _pickType;
  }

  @Override
  public boolean isNamingContainer( PCFElement pcfElement )
  {
    // Only an iterator with an id that shares its naming container with other iterators is a naming container
    if( StringUtils.isEmpty( pcfElement != null ? pcfElement.getId() : getId() ) )
    {
      return false;
    }

    // Computed once with emptyIdOnly false, so every other iterator in the same naming container
    // counts; later tree changes are not seen.
    if( _hasOtherIteratorUnderParentNamingContainer == null )
    {
      _hasOtherIteratorUnderParentNamingContainer = hasOtherIteratorUnderParentNamingContainer( false );
    }
    return _hasOtherIteratorUnderParentNamingContainer.booleanValue();
  }

  protected ListDetailPanelWidgetConfig findListDetailPanel()
  {
    // Walks up from this iterator through enclosing card views; if one of them is the list-detail
    // panel's own card view, at any depth, null is returned, otherwise the panel found, which may
    // itself be null.
    ListDetailPanelWidgetConfig listDetailPanelWidget = PCFElementConfigFindUtil.findAncestor( this, ListDetailPanelWidgetConfig.class );
    if( listDetailPanelWidget != null )
    {
      CardViewWidgetConfig cardView = listDetailPanelWidget.getCardView();
      CardViewWidgetConfig containingCV = PCFElementConfigFindUtil.findAncestor( this, CardViewWidgetConfig.class );
      while( cardView != containingCV && containingCV != null )
      {
        containingCV = PCFElementConfigFindUtil.findAncestor( containingCV, CardViewWidgetConfig.class );
      }
      if( cardView == containingCV && cardView != null )
      {
        // This Iterator is in the cardView of a ListDetailPanel, return null
        return null;
      }
    }
    return listDetailPanelWidget;
  }

  public static boolean isIteratedContent( PCFElementConfig pcfElement )
  {
    return !(pcfElement instanceof IteratorHeaderWidgetConfig) &&
      !(pcfElement instanceof IteratorFooterWidgetConfig) &&
      !(pcfElement instanceof ToolbarFilterWidgetConfig) &&
      !(pcfElement instanceof IteratorSortElementConfig);
  }

  public boolean usesQuery()
  {
    // True when the value's type is a query type rather than an array or collection.
    return getValueType() instanceof IQueryType;
  }

  /**
   * @see PickerListenerConfig#hasOnPick
   */
  @Override
  public boolean hasOnPick()
  {
    return true;
  }

  public Boolean getForceRefreshDespiteChangedEntries()
  {
    return _forceRefreshDespiteChangedEntries;
  }

  public void setForceRefreshDespiteChangedEntries( Boolean forceRefreshDespiteChangedEntries )
  {
    _forceRefreshDespiteChangedEntries = forceRefreshDespiteChangedEntries;
  }

  /**
   * false by default.
   */
  public boolean isCellNavOnEnter()
  {
    return _cellNavOnEnter;
  }

  public void setCellNavOnEnter( boolean cellNavOnEnter )
  {
    _cellNavOnEnter = cellNavOnEnter;
  }

  public boolean isQuickAddOnEnter()
  {
    return _quickAddOnEnter;
  }

  public void setQuickAddOnEnter( boolean quickAddOnEnter )
  {
    _quickAddOnEnter = quickAddOnEnter;
  }


  public boolean hasFlag( String flag )
  {
    // Looks only inside the entry config for flag elements and matches by name; StringUtils.equals
    // treats two nulls as equal.
    List flagElements = PCFElementConfigFindUtil.findDescendents( getEntryConfig(), ToolbarFlagElementConfig.class );

    for( int j = 0; j < flagElements.size(); j++ )
    {
      ToolbarFlagElementConfig flagElementConfig = (ToolbarFlagElementConfig) flagElements.get( j );
      if( StringUtils.equals( flagElementConfig.getName(), flag ) )
      {
        return true;
      }
    }

    return false;
  }

  public boolean isAddEnabled()
  {
    // Add counts as enabled when any of the add expressions or a pickLocation is set, or when the
    // value is an entity collection.
    return getToAdd() != null || getToCreateAndAdd() != null || getPickLocation() != null || isBoundToEntityCollection();
  }

  boolean isBoundToEntityCollection()
  {
    // Requires the value type to be resolved first.
    return TypeSystem.get( IEntityCollection.class ).isAssignableFrom( getValueType() );
  }

  public boolean isAllowMultiBlankEntries()
  {
    // For example, numEntriesToAdd 2 gives true and 1 gives false.
    return getNumEntriesToAdd() > 1;
  }
}
