/*
 * Configuration for a row iterator. After deserialization it records whether its header child
 * contains a header row, and it adjusts the checkbox and page-size answers. hasImplicitHeader
 * stays false until afterDeserialize has run.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.iterator.IteratorHeaderRowWidgetConfig;
import com.elnovio.pl.web.iterator.IteratorHeaderWidgetConfig;
import com.elnovio.pl.web.iterator.PageableIteratorWidgetConfig;
import com.elnovio.pl.web.schema.current.HasIterator;

import gw.api.system.PLConfigParameters;
import gw.lang.reflect.IType;

public class RowIteratorWidgetConfig extends PageableIteratorWidgetConfig implements HasIterator {
  
  private int _height;
  private String _checkboxVisible;
  private IMethodHandle _startChecked;
  private boolean _hideCheckBoxesIfReadOnly;
  private boolean _useDefaultPageSize;
  private boolean _hasCheckBoxes;
  private boolean _hasImplicitHeader;

  @Override
  public void afterDeserialize() {
    super.afterDeserialize();
    IteratorHeaderWidgetConfig iteratorHeader = PCFElementConfigFindUtil.findChild(this, IteratorHeaderWidgetConfig.class);
    // True only when a header config exists and it has a header row child.
    _hasImplicitHeader = (iteratorHeader != null && PCFElementConfigFindUtil.findChild(iteratorHeader, IteratorHeaderRowWidgetConfig.class) != null);
  }

  public boolean hasCheckBoxes() {
    // Checkboxes are on whenever getToRemove is non-null, even if the checkbox flag is false.
    return getToRemove() != null || _hasCheckBoxes;
  }

  public boolean isHideCheckBoxesIfReadOnly(){
    return _hideCheckBoxesIfReadOnly;
  }

  public IMethodHandle getStartChecked(){
    return _startChecked;
  }

  public boolean hasImplicitHeader() { return _hasImplicitHeader; }

  @Override
  public IType getIteratorValueType() {
    // The iterated value type is the same as the entry type used for the cells.
    return getEntryTypeForCells();
  }

  @Override
  public int getPageSize() {
    // When the flag is set, the system-wide default replaces whatever page size was configured.
    if (_useDefaultPageSize) {
      return PLConfigParameters.ListViewPageSizeDefault.getValue().intValue();
    }
    return super.getPageSize();
  }
}
