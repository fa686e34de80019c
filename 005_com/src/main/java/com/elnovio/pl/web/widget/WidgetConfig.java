package com.elnovio.pl.web.widget;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFElementConfigFlag;
import com.elnovio.pl.web.config.PCFTypeUtil;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.BooleanMethodHandle;
import com.elnovio.pl.web.config.expression.IMethodHandle;

import java.util.Optional;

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

  public Optional<String> getWidth()
  {
    return Optional.empty();
  }

  public Optional<String> getMinWidth()
  {
    return Optional.empty();
  }

  public Optional<String> getMaxWidth()
  {
    return Optional.empty();
  }

  public Optional<String> getHeight()
  {
    return Optional.empty();
  }

  public Optional<String> getMinHeight()
  {
    return Optional.empty();
  }

  public Optional<String> getMaxHeight()
  {
    return Optional.empty();
  }

  public IMethodHandle getExpressionWidth()
  {
    return null;
  }

  public IMethodHandle getExpressionHeight()
  {
    return null;
  }

  public Optional<String> getValueSectionWidth()
  {
    return Optional.empty();
  }

  public Optional<String> getValueSectionMinWidth()
  {
    return Optional.empty();
  }

  public Optional<String> getValueSectionMaxWidth()
  {
    return Optional.empty();
  }

  /**
   * Allow to specify the width explicitly
   * @return true to allow, false otherwise
   */
  public boolean allowsManualWidth()
  {
    return true;
  }

  /**
   * Allow to specify the `numrows` or `height` attributes explicitly
   * @return true to allow, false otherwise
   */
  public boolean allowsManualHeightOrNumRows()
  {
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

  public IMethodHandle getAvailable()
  {
    return _available;
  }

  public boolean isHideIfReadOnly()
  {
    return getFlag( PCFElementConfigFlag.HIDE_IF_READ_ONLY );
  }

  public boolean isHideIfEditable()
  {
    return getFlag( PCFElementConfigFlag.HIDE_IF_EDITABLE );
  }

  public IMethodHandle getModelValidationExpression()
  {
    return _modelValidationExpression;
  }

  public Class getPrinterClass()
  {
    return _printerClass;
  }

  public boolean isRefreshOnProgressComplete()
  {
    // True whenever a handle is set, whatever its expression evaluates to.
    return getRefreshOnProgressComplete() != null;
  }

  public IMethodHandle getRefreshOnProgressComplete()
  {
    return _refreshOnProgressComplete;
  }

  /**
   * @return true to allow, false otherwise
   */
  public boolean allowsRenderId()
  {
    return true;
  }

  /**
   * Will examine the ancestors to determine whether any of them are <b>known</b> to be
   * editable===false.
   *
   * @return true if there is a read-only ancestor, and false otherwise.
   */
  protected boolean hasKnownReadOnlyAncestor()
  {
    // Despite the name, this widget itself counts: it returns true when its own editable handle is
    // known false, or when editable is null and a subclass treats null as read-only. Only a widget
    // that may be editable defers to its parent.
    if( (!isReadOnlyWhenEditableIsNull() && getEditable() == null) || couldBeEditable() )
    {
      // we are editable;  look to the parent
      if( getParent() instanceof WidgetConfig )
      {
        return ((WidgetConfig) getParent()).hasKnownReadOnlyAncestor();
      }
      return false;
    }
    return true;
  }

  /**
   * Will examine the ancestors and self to determine whether any of them are <b>known</b> to be
   * unavailable.
   *
   * @return true if there is an unavailable ancestor, and false otherwise.
   */
  protected boolean hasKnownUnavailableAncestor()
  {
    // Only a handle known to be false counts as unavailable. A null handle or one whose value is
    // unknown until run time is treated as available.
    if( getAvailable() != null && BooleanMethodHandle.isFalse( getAvailable() ) )
    {
      return true;
    }
    // we are available;  look to the parent
    if( getParent() instanceof WidgetConfig )
    {
      return ((WidgetConfig) getParent()).hasKnownUnavailableAncestor();
    }
    return false;
  }

  /**
   * Subclasses return true here to make a missing editable handle mean read-only, which changes
   * the outcome of hasKnownReadOnlyAncestor.
   */
  protected boolean isReadOnlyWhenEditableIsNull()
  {
    return false;
  }

  /**
   * @return true if the editable property is set and its expression is not known to be false;
   *         false when the property is null or the expression is known to be false.
   */
  public boolean couldBeEditable()
  {
    IMethodHandle expr = getEditable();
    // A null handle gives false here, while hasKnownReadOnlyAncestor treats null as editable
    // unless isReadOnlyWhenEditableIsNull says otherwise.
    return expr != null && !BooleanMethodHandle.isFalse( expr );
  }

  public void setAvailable( IMethodHandle available )
  {
    _available = available;
  }

  public final void setVisible( IMethodHandle visible )
  {
    _visible = visible;
  }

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

  protected final PCFElement getCorrespondingWidget( PCFThisSymbolProvider context )
  {
    return PCFTypeUtil.getWidget( this, context );
  }
  public String[] getClassList()
  {
    if( _classListAsList == null )
    {
      // Split once and cached, and the same array is returned on every call. A null class list
      // gives an empty array. Split is on a single space, so "a  b" gives ["a", "", "b"], while
      // trailing spaces leave no empty entries.
      _classListAsList = _classList == null ? new String[0] : _classList.split( " " );
    }
    return _classListAsList;
  }

}
