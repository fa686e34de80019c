/*
 * Holds the configuration of an iterator widget: expression handles for the value, adding,
 * removing, picking and validation, plus entry counts, paging settings and the nested entry,
 * toolbar and paging configs. getEntryType takes the element type from an explicit type name if
 * one is set, otherwise from the value type through getComponentTypeFromIteratorDataType.
 * isNamingContainer computes once, then caches, whether another iterator sits under the same
 * parent naming container. afterDeserialize must run before getFlags returns anything other than
 * null, because it builds the flag set from the flag elements inside the entry config.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.commons.entity.type2.QueryTypes;
import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementConfigByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.navigation.PickerListenerConfig;
import com.elnovio.pl.web.panel.toolbar.ToolbarFlagElementConfig;
import com.elnovio.pl.web.panel.toolbar.ToolbarWidgetConfig;
import com.elnovio.pl.web.widget.WidgetConfig;

import gw.api.database.IQueryBeanResult;
import gw.api.util.TypeUtil;
import gw.lang.reflect.IErrorType;
import gw.lang.reflect.IPlaceholder;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class IteratorWidgetConfig extends WidgetConfig implements GeneratesClassCode, PickerListenerConfig
{
  private ToolbarWidgetConfig _toolbarConfig;
  IteratorPagingWidgetConfig _iteratorPagingConfig;
  private int _numEntriesToAdd;
  private int _numEntriesRequired;
  private IMethodHandle _validationLabel;
  protected IMethodHandle _value;
  protected IMethodHandle _autoAdd;
  protected int _pageSize;
  protected boolean _appendPageInfo;
  protected IMethodHandle _pickLocation;
  protected String _entryType;
  private IType _valueType;
  protected IMethodHandle _toAdd;
  protected IMethodHandle _toCreateAndAdd;
  protected IMethodHandle _toRemove;
  protected IMethodHandle _conversionExpression;
  private IteratorEntryWidgetConfig _entryConfig;
  /**
   * Cache for isNamingContainer; null means not yet computed.
   */
  private Boolean _hasOtherIteratorUnderParentNamingContainer;
  private Boolean _forceRefreshDespiteChangedEntries;
  private boolean _cellNavOnEnter;
  private boolean _quickAddOnEnter;
  /**
   * Transient and null until afterDeserialize fills it.
   */
  private transient HashSet<String> _flags;

  public IMethodHandle getAutoAdd()
  {
    return _autoAdd;
  }

  public IMethodHandle getConversionExpression()
  {
    return _conversionExpression;
  }

  public String getEntryName()
  {
    return _entryConfig.getEntryName();
  }

  public IType getEntryType()
  {
    // An explicit entry type name wins over the value type; a name that does not resolve gives the
    // error type, so this method does not return null.
    if( _entryType != null)
    {
      IType type = PebblesIntrinsicTypeReference.getType( _entryType );
      return type == null ? TypeSystem.getErrorType() : type;
    }

    // With no explicit name, the entry type is the element type of the value type, or the error
    // type when none can be derived.
    IType type = getValueType();
    IType componentType = getComponentTypeFromIteratorDataType( type );
    return componentType == null ? TypeSystem.getErrorType() : componentType;
  }

  public IType getEntryTypeForCells()
  {
    return getEntryType();
  }

  public int getNumEntriesRequired()
  {
    return _numEntriesRequired;
  }

  public int getNumEntriesToAdd()
  {
    return _numEntriesToAdd;
  }

  public int getPageSize()
  {
    return _pageSize;
  }

  public boolean getAppendPageInfo()
  {
    return _appendPageInfo;
  }

  public IMethodHandle getPickLocation()
  {
    return _pickLocation;
  }

  public IMethodHandle getToAdd()
  {
    return _toAdd;
  }

  public IMethodHandle getToCreateAndAdd()
  {
    return _toCreateAndAdd;
  }

  public IMethodHandle getToRemove()
  {
    return _toRemove;
  }

  public IMethodHandle getValidationLabel()
  {
    return _validationLabel;
  }

  public IMethodHandle getValue()
  {
    return _value;
  }

  public IType getValueType()
  {
    return _valueType;
  }

  public IteratorEntryWidgetConfig getEntryConfig()
  {
    return _entryConfig;
  }

  /**
   * Maps an iterator's data type to the type of one entry: List<Foo> or a parameterized query
   * result gives Foo, Foo[] gives Foo, a query type gives its primary entity type, an error type
   * is returned unchanged, and null or any other type gives null.
   */
  public static IType getComponentTypeFromIteratorDataType( IType type )
  {
    if( type == null )
    {
      return null;
    }

    // The parameterized check is needed because a raw List has no type parameter to read; such a
    // type falls through to the later checks.
    if( (TypeUtil.isNominallyOrStructurallyAssignable( TypeSystem.get( IQueryBeanResult.class ), type ) || TypeUtil.isNominallyOrStructurallyAssignable( TypeSystem.get( List.class ), type )) && type.isParameterizedType() )
    {
      return type.getTypeParameters()[0];
    }
    // An error type is passed back as is, so the error reaches the caller instead of turning into
    // null.
    if( type instanceof IErrorType )
    {
      return type;
    }
    else if( type.isArray() || (type instanceof IPlaceholder && ((IPlaceholder)type).isPlaceholder()) )
    {
      return TypeSystem.getComponentType( type );
    }
    else if( QueryTypes.isQueryType( type ) )
    {
      return QueryTypes.getPrimaryEntityType( type );
    }
    return null;
  }

  /**
   * Looks under the parent naming container for another iterator config that has the same parent
   * naming container, which excludes iterators nested inside a deeper naming container; with
   * emptyIdOnly, only iterators with an empty id count.
   */
  private boolean hasOtherIteratorUnderParentNamingContainer( final boolean emptyIdOnly )
  {
    final PCFElementConfig parentNamingContainer = getParentNamingContainer();
    PCFElementConfig other = PCFElementConfigFindUtil.findDescendent( parentNamingContainer, new PCFElementConfigByClassCriteria( IteratorWidgetConfig.class )
    {
      public boolean isMatch( PCFElementConfig pcfElement )
      {
        return super.isMatch( pcfElement ) &&
               pcfElement != IteratorWidgetConfig.this &&
               pcfElement.getParentNamingContainer() == parentNamingContainer &&
               (!emptyIdOnly || StringUtils.isEmpty( pcfElement.getId() ));
      }
    } );
    return other != null;
  }

  /**
   * The entry and toolbar configs are always added, while the paging config is added only when
   * present.
   */
  public List<PCFElementConfig> getCustomChildren()
  {
    List<PCFElementConfig> configs = new ArrayList<PCFElementConfig>();
    configs.add( _entryConfig );
    configs.add( _toolbarConfig );
    if( _iteratorPagingConfig != null )
    {
      configs.add( _iteratorPagingConfig );
    }
    return configs;
  }

  public IteratorPagingWidgetConfig getIteratorPagingConfig()
  {
    return _iteratorPagingConfig;
  }

  /**
   * A page size of zero or less means one unpaged list.
   */
  public final boolean isPaging() {
    return getPageSize() > 0;
  }

  public boolean isNamingContainer( PCFElement pcfElement )
  {
    // if the iterator has an empty id, then it is not a naming container,
    // since it does not partition names on the client (this iterator's name
    // space is a subset of the name space of its parent)
    if( !StringUtils.isEmpty( pcfElement != null ? pcfElement.getId() : getId() ) )
    {
      // Called with false, so another iterator counts whatever its id, and the search runs only
      // once per config.
      if (_hasOtherIteratorUnderParentNamingContainer == null ) {
        _hasOtherIteratorUnderParentNamingContainer = hasOtherIteratorUnderParentNamingContainer( false );
      }
      return _hasOtherIteratorUnderParentNamingContainer;
    }

    return false;
  }

  public boolean hasOnPick()
  {
    return true;
  }

  public Boolean getForceRefreshDespiteChangedEntries()
  {
    return _forceRefreshDespiteChangedEntries;
  }

  public boolean isCellNavOnEnter()
  {
    return _cellNavOnEnter;
  }

  public boolean isQuickAddOnEnter()
  {
    return _quickAddOnEnter;
  }

  public HashSet<String> getFlags()
  {
    return _flags;
  }

  /**
   * Adding is possible through any of three routes: direct add, create-and-add, or a pick
   * location.
   */
  public boolean isAddEnabled()
  {
    return getToAdd() != null || getToCreateAndAdd() != null  || getPickLocation() != null;
  }

  /**
   * For example, 2 entries to add gives true, while 1 or 0 gives false.
   */
  public boolean isAllowMultiBlankEntries()
  {
    return getNumEntriesToAdd() > 1;
  }

  public void afterDeserialize()
  {
    // The parent class's deserialization runs first, before the entry config's descendants are
    // searched.
    super.afterDeserialize();

    // initialize set to hold any flags defined in the entry widget
    _flags = new HashSet<String>();

    // initialize flags based on any flag elements found in the entry configs
    List flagElements = PCFElementConfigFindUtil.findDescendents( getEntryConfig(), ToolbarFlagElementConfig.class );
    // Flag names collect in a set, so two flag elements with the same name give one entry, and
    // each call replaces the earlier set.
    for( int j = 0; j < flagElements.size(); j++ )
    {
      ToolbarFlagElementConfig flagElementConfig = (ToolbarFlagElementConfig) flagElements.get( j );
      _flags.add( flagElementConfig.getName() );
    }
  }
}
