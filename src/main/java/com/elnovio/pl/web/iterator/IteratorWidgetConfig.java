/*
 * Holds an iterator widget's configuration: method handles for its value, adding, removing and
 * conversion, paging size and flags, and its entry, toolbar and optional paging child configs. The
 * entry type comes from an explicit type name when one is set. Otherwise it is the element type of
 * the value type, with the error type as the fallback. Whether the iterator acts as a naming
 * container depends on it having an id and on another iterator sharing its parent naming
 * container. That result is computed once and cached.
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
import com.elnovio.pl.web.panel.toolbar.ToolbarWidgetConfig;
import com.elnovio.pl.web.widget.WidgetConfig;

import gw.api.database.IQueryBeanResult;
import gw.api.util.TypeUtil;
import gw.lang.reflect.IErrorType;
import gw.lang.reflect.IPlaceholder;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class IteratorWidgetConfig extends WidgetConfig implements GeneratesClassCode
{
  private ToolbarWidgetConfig _toolbarConfig;
  /**
   * May be null; getCustomChildren includes it only when it is set.
   */
  IteratorPagingWidgetConfig _iteratorPagingConfig;
  private int _numEntriesToAdd;
  private int _numEntriesRequired;
  private IMethodHandle _validationLabel;

  protected IMethodHandle _value;
  protected IMethodHandle _autoAdd;
  protected int _pageSize;
  protected boolean _appendPageInfo;
  protected IMethodHandle _pickLocation;
  protected String _entryType; // Only used in special cases. Generally we infer the type based on the value type.
  private IType _valueType;
  protected IMethodHandle _toAdd;
  protected IMethodHandle _toCreateAndAdd;
  protected IMethodHandle _toRemove;
  protected IMethodHandle _conversionExpression;

  private IteratorEntryWidgetConfig _entryConfig;
  /**
   * Null until isNamingContainer first sees a non-empty id, then it holds the cached search
   * result.
   */
  private Boolean _hasOtherIteratorUnderParentNamingContainer;
  /**
   * A nullable Boolean, returned as is by its getter.
   */
  private Boolean _forceRefreshDespiteChangedEntries;
  private boolean _cellNavOnEnter;
  private boolean _quickAddOnEnter;


  public IMethodHandle getAutoAdd() {
    return _autoAdd;
  }

  public IMethodHandle getConversionExpression() {
    return _conversionExpression;
  }

  public String getEntryName() {
    return _entryConfig.getEntryName();
  }

  /**
   * Both branches fall back to the error type, so this method never returns null. An explicit type
   * name that does not resolve also yields the error type.
   */
  public IType getEntryType() {
    if (_entryType != null) {
      IType type = PebblesIntrinsicTypeReference.getType(_entryType);
      if (type == null) {
        type = TypeSystem.getErrorType();
      }
      return type;
    }
    IType type = getValueType();
    type = getComponentTypeFromIteratorDataType(type);
    if (type == null) {
      return TypeSystem.getErrorType();
    }
    return type;
  }

  public IType getEntryTypeForCells() {
    return getEntryType();
  }

  public int getNumEntriesRequired() {
    return _numEntriesRequired;
  }

  public int getNumEntriesToAdd() {
    return _numEntriesToAdd;
  }

  public int getPageSize() {
    return _pageSize;
  }

  public boolean getAppendPageInfo() {
    return _appendPageInfo;
  }

  public IMethodHandle getPickLocation() {
    return _pickLocation;
  }

  public IMethodHandle getToAdd() {
    return _toAdd;
  }

  public IMethodHandle getToCreateAndAdd() {
    return _toCreateAndAdd;
  }

  public IMethodHandle getToRemove() {
    return _toRemove;
  }

  public IMethodHandle getValidationLabel() {
    return _validationLabel;
  }

  public IMethodHandle getValue() {
    return _value;
  }

  public IType getValueType() {
    return _valueType;
  }

  public IteratorEntryWidgetConfig getEntryConfig() {
    return _entryConfig;
  }


  /**
   * Examples: List<Foo> or a parameterized query bean result gives Foo; an array or placeholder
   * type gives its component type; a query type gives its primary entity type; an error type is
   * returned unchanged; null and any other type give null. A raw List fails the parameterized
   * check and goes on to the later branches.
   */
  public static IType getComponentTypeFromIteratorDataType(IType type) {
    if (type == null) {
      return null;
    } else if ((TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(IQueryBeanResult.class), type) || TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(List.class), type)) && type.isParameterizedType()) {
      return type.getTypeParameters()[0];
    } else if (type instanceof IErrorType) {
      // nothing found
      return type;
    } else if (type.isArray() || (type instanceof IPlaceholder && ((IPlaceholder) type).isPlaceholder())) {
      return TypeSystem.getComponentType(type);
    } else if (QueryTypes.isQueryType(type)) {
      return QueryTypes.getPrimaryEntityType(type);
    } else {
      return null;
    }
  }

  /**
   * Searches the descendants of the parent naming container for a different iterator config with
   * the same parent naming container. When emptyIdOnly is true, it counts only iterators without
   * an id.
   */
  private boolean hasOtherIteratorUnderParentNamingContainer(final boolean emptyIdOnly) {
    final PCFElementConfig parentNamingContainer = getParentNamingContainer();
    return PCFElementConfigFindUtil.findDescendent(parentNamingContainer, new PCFElementConfigByClassCriteria(IteratorWidgetConfig.class) {
      @Override
      public boolean isMatch(PCFElementConfig pcfElement) {
        return super.isMatch(pcfElement) &&
                pcfElement != IteratorWidgetConfig.this &&
                pcfElement.getParentNamingContainer() == parentNamingContainer &&
                (!emptyIdOnly || StringUtils.isEmpty(pcfElement.getId()));
      }
    }) != null;
  }

  @Override
  public List<PCFElementConfig> getCustomChildren() {
    // Entry and toolbar configs are always added; the paging config is added only when present.
    List<PCFElementConfig> configs = new ArrayList<>();
    configs.add(_entryConfig);
    configs.add(_toolbarConfig);
    if (_iteratorPagingConfig != null) {
      configs.add(_iteratorPagingConfig);
    }
    return configs;
  }

  public IteratorPagingWidgetConfig getIteratorPagingConfig() {
    return _iteratorPagingConfig;
  }

  /**
   * A page size of zero or less turns paging off.
   */
  public final boolean isPaging() {
    return getPageSize() > 0;
  }

  @Override
  public boolean isNamingContainer(PCFElement pcfElement) {
    // A runtime element's id is used when one is given, otherwise the config's own id. An empty id
    // means this is never a naming container.
    String id = pcfElement != null ? pcfElement.getId() : getId();
    if (!StringUtils.isEmpty(id)) {
      // computed lazily on first use and cached
      if (_hasOtherIteratorUnderParentNamingContainer == null) {
        // Cached once for the config, whichever element's id triggered it; later calls reuse the
        // first answer.
        _hasOtherIteratorUnderParentNamingContainer = hasOtherIteratorUnderParentNamingContainer(false);
      }
      return _hasOtherIteratorUnderParentNamingContainer;
    }
    return false;
  }

  public Boolean getForceRefreshDespiteChangedEntries() {
    return _forceRefreshDespiteChangedEntries;
  }

  public boolean isCellNavOnEnter() {
    return _cellNavOnEnter;
  }

  public boolean isQuickAddOnEnter() {
    return _quickAddOnEnter;
  }
  
  /**
   * Adding is enabled when any one of the add, create-and-add or pick-location handles is set.
   */
  public boolean isAddEnabled(){
    return (getToAdd() != null || getToCreateAndAdd() != null || getPickLocation() != null);
  }
  
  public boolean isAllowMultiBlankEntries(){
    // Example: 2 entries to add gives true; 1 or 0 gives false.
    if(getNumEntriesToAdd() > 1){
      return true;
    }else{
      return false;
    }
  }

}
