package com.elnovio.pl.web.widget;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFElementConfigFlag;
import com.elnovio.pl.web.config.PCFTypeUtil;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.BooleanMethodHandle;
import com.elnovio.pl.web.config.expression.IMethodHandle;

import java.util.Optional;

/**
 * Widget configuration. The layout and size getters here return fixed defaults: an empty Optional,
 * null, true or false.
 */
public class WidgetConfig extends PCFElementConfig
{
  private IMethodHandle _visible;
  private IMethodHandle _editable;
  private IMethodHandle _available;
  private IMethodHandle _modelValidationExpression;
  private IMethodHandle _helpText;
  private IMethodHandle _tooltip;
  private String _classList;
  private String[] _classListAsList;
  private Class _printerClass;
  private IMethodHandle _refreshOnProgressComplete;

  public IMethodHandle getHelptext()
  {
    return _helpText;
  }

  public IMethodHandle getTooltip()
  {
    return _tooltip;
  }

  public Optional<String> getWidth() {
    return Optional.empty();
  }

  public Optional<String> getMinWidth() {
    return Optional.empty();
  }

  public Optional<String> getMaxWidth() {
    return Optional.empty();
  }
  
  public Optional<String> getHeight() {
    return Optional.empty();
  }

  public Optional<String> getMinHeight() {
    return Optional.empty();
  }

  public Optional<String> getMaxHeight() {
    return Optional.empty();
  }

  public IMethodHandle getExpressionWidth() {
    return null;
  }

  public IMethodHandle getExpressionHeight() {
    return null;
  }
  
  public Optional<String> getValueSectionWidth() {
    return Optional.empty();
  }
  
  public Optional<String> getValueSectionMinWidth() {
    return Optional.empty();
  }

  public Optional<String> getValueSectionMaxWidth() {
    return Optional.empty();
  }

  public boolean allowsManualWidth() {
    return true;
  }
  
  public boolean allowsManualHeightOrNumRows() {
    return true;
  }

  public IMethodHandle getVisible()
  {
    return _visible;
  }

  public IMethodHandle getEditable()
  {
    return _editable;
  }
  
  public IMethodHandle getAvailable() {
    return _available;
  }
  
  public boolean isHideIfReadOnly()  
  {
    return this.getFlag( PCFElementConfigFlag.HIDE_IF_READ_ONLY );
  }
  
  public boolean isHideIfEditable() 
  {
    return this.getFlag( PCFElementConfigFlag.HIDE_IF_EDITABLE );
  }
  
  public IMethodHandle getModelValidationExpression() 
  {
    return _modelValidationExpression;
  }
  
  public Class getPrinterClass(){
    return _printerClass;
  }

  public boolean isRefreshOnProgressComplete(){
    // True whenever a handle is set, whatever it would evaluate to.
    return getRefreshOnProgressComplete() != null;
  }

  public IMethodHandle getRefreshOnProgressComplete() {
    return _refreshOnProgressComplete;
  }

  public boolean allowsRenderId() {
    return true;
  }


  /**
   * Returns true if this widget has an ancestor which is known to be read only.
   * If a read-only ancestor is detected, then all decendents are known to be read
   * only as well. If this function is false for a Widget, then this widget could
   * be editable.
   *
   * Note: This differs slightly from {@link #couldBeEditable} in that it treats
   * a widget with no <code>editable</code> config as if it were not read only,
   * unless {@link #isReadOnlyWhenEditableIsNull} is true.
   * @see #couldBeEditable
   * @return true if this widget or an ancestor is known to be read only
   */
  protected boolean hasKnownReadOnlyAncestor() {
    // With no editable handle, a widget counts as not read-only unless
    // isReadOnlyWhenEditableIsNull says otherwise. With a handle, it counts as read-only only when
    // the handle is known to be false.
    if ((isReadOnlyWhenEditableIsNull() || getEditable() != null) && !couldBeEditable()) {
      return true;
    }
    else {
      // The walk stops at the first parent that is not a WidgetConfig, so non-widget containers
      // end the search with false.
      if (getParent() instanceof WidgetConfig) {
        return ((WidgetConfig) getParent()).hasKnownReadOnlyAncestor();
      }

      return false;
    }
  }

  /**
   * True if this widget or any WidgetConfig ancestor has an available handle known to be false.
   * Any other expression could still be true at runtime, so it does not count.
   */
  protected boolean hasKnownUnavailableAncestor() {
    if (getAvailable() != null && BooleanMethodHandle.isFalse(getAvailable())) {
      return true;
    }
    else {
      if (getParent() instanceof WidgetConfig) {
        return ((WidgetConfig) getParent()).hasKnownUnavailableAncestor();
      }

      return false;
    }
  }

  /**
   * Defaults to false. It only changes how hasKnownReadOnlyAncestor treats a null editable handle.
   */
  protected boolean isReadOnlyWhenEditableIsNull() {
    return false;
  }

  public boolean couldBeEditable()
  {
    IMethodHandle expr = getEditable();
    // A null editable handle means not editable. A handle that is not known to be false means the
    // widget may be editable.
    return expr != null && !BooleanMethodHandle.isFalse(expr);
  }


  public void setAvailable( IMethodHandle available ) {
    _available = available;
  }
  
  public final void setVisible( IMethodHandle visible ) 
  {
    _visible = visible;
  }

  /**
   * Set the hideIfReadOnly flag
   */
  @Deprecated
  public void setHideIfReadOnly( boolean hideIfReadOnly ) 
  {
    setFlag( PCFElementConfigFlag.HIDE_IF_READ_ONLY, hideIfReadOnly );
  }

  @Deprecated
  public void setEditable( IMethodHandle editable ) 
  {
    _editable = editable;
  }

  protected final PCFElement getCorrespondingWidget(PCFThisSymbolProvider context)
  {
    return PCFTypeUtil.getWidget(this, context);
  }

  public String[] getClassList() {
    // The split is computed once, on the first call. Every caller gets the same array, so changing
    // its elements changes what later calls see.
    if (_classListAsList == null) {
      // A null list gives an empty array. Consecutive spaces give empty entries: "a  b" splits to
      // ["a", "", "b"]. Trailing spaces are dropped.
      _classListAsList = _classList == null ? new String[0] : _classList.split(" "); // space-delimited
    }
    return _classListAsList;
  }

  /**
   * Space around the outside of the widget.  This space will be added in addition to any padding
   * or margin brought in through the layout.
   */
  public Optional<WidgetSpacing> getWidgetOuterSpacing() {
    return Optional.empty();
  }

  /**
   * Space around the inside of the widget.  This space will be added in addition to any padding
   * or margin brought in through the layout.
   */
  public Optional<WidgetSpacing> getWidgetInnerSpacing() {
    return Optional.empty();
  }

  /**
   * If set to true, the widget will have a visible border around it.
   */
  public boolean hasBorder() {
    return false;
  }

  /**
   * If set to true the widget will be indented from the left.
   */
  public boolean hasLeftIndent() {
    return false;
  }

  public Optional<IMethodHandle> getWidgetStyle() {
    return Optional.empty();
  }

public Optional<IMethodHandle> getAriaInfo() {
    return Optional.empty();
  }

}
