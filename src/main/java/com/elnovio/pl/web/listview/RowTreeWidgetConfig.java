/*
 * Configuration for a tree-shaped row iterator. It holds the expressions for container rows'
 * labels and actions, the column span of that label, the content type that entry data is checked
 * against, and whether expansion state should be kept on refresh. The content type is also given
 * as the entry type for cells.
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
    // A colspan of 0 or 1 counts as none; RowTreeEntryWidget then fills the removed columns with
    // blank cells.
    return getContainerLabelColspan() > 1;
  }

  public IType getContentType()
  {
    // With no content type configured, the type system's error type is returned instead of null.
    return _contentType == null ? TypeSystem.getErrorType() : _contentType.get();
  }

  @Override
  public IType getEntryTypeForCells()
  {
    return getContentType();
  }

  @Override
  public RowTreeEntryWidgetConfig getEntryConfig()
  {
    // The cast requires the entry config to be a RowTreeEntryWidgetConfig.
    return (RowTreeEntryWidgetConfig)super.getEntryConfig();
  }

  public boolean isPreserveExpansionStateOnRefresh()
  {
    return _preserveExpansionStateOnRefresh;
  }
}
