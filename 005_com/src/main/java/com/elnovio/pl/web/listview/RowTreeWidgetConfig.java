/*
 * Holds the settings of a row tree widget: container label and action handles, a label column
 * span, lazily resolved content and container types, and a flag for keeping expansion state across
 * refreshes. Cells take the content type as their entry type.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.config.expression.IMethodHandle;

import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.TypeSystem;

public class RowTreeWidgetConfig extends RowIteratorWidgetConfig
{
  private IMethodHandle _containerLabel;
  private IMethodHandle _containerAction;
  private int _containerLabelColspan;
  private LazyType _contentType;
  private LazyType _containerType;
  private boolean _preserveExpansionStateOnRefresh;

  public IMethodHandle getContainerLabel()
  {
    return _containerLabel;
  }

  public IMethodHandle getContainerAction()
  {
    return _containerAction;
  }

  public int getContainerLabelColspan()
  {
    return _containerLabelColspan;
  }

  public boolean hasContainerLabelColspan()
  {
    // Only a span of 2 or more counts, so 0 and 1 both mean no span.
    return getContainerLabelColspan() > 1;
  }

  public IType getContainerType()
  {
    // An unset container type gives null, while an unset content type gives the type system's
    // error type.
    return _containerType == null ? null : (IType) _containerType.get();
  }

  public IType getContentType()
  {
    return _contentType == null ? TypeSystem.getErrorType() : (IType) _contentType.get();
  }
  
  @Override
  public IType getEntryTypeForCells()
  {
    return getContentType();
  }

  @Override
  public RowTreeEntryWidgetConfig getEntryConfig()
  {
    return (RowTreeEntryWidgetConfig) super.getEntryConfig();
  }

  public boolean isPreserveExpansionStateOnRefresh() {
    return _preserveExpansionStateOnRefresh;
  }
}
