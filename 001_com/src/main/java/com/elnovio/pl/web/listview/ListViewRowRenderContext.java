/*
 * Holds the per-row state a list view needs while its rows and cells are written: the alternating
 * row style class, whether the current cell is the first in its row, tree-table expansion and
 * indent, compress mode and a skip flag. A renderer calls rowBegin before a row's cells, cellEnd
 * after each cell and rowEnd after the row. rowBegin resets the first-cell, tree-expansion and
 * indent state, and rowEnd clears compress. Separately, entryStart and entryEnd keep a stack of
 * iterator entries so that requestRenderEntryCheckbox lets only one non-sync-group checkbox
 * through for the entry on top.
 */
package com.elnovio.pl.web.listview;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.IteratorEntryCheckBoxWidget;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.render.ExtendedRenderContext;
import com.elnovio.pl.web.render.RenderContext;

import java.util.List;
import java.util.Stack;

public class ListViewRowRenderContext extends ExtendedRenderContext
{
  private boolean _expandCell;
  private String _styleClass;
  private boolean _allowFlippingStyleClass;
  private boolean _firstCell = true;
  private boolean _treeTable;
  private boolean _treeExpansionCellRendered;
  private int _indent;

  private boolean _skipRow;

  private boolean _compress;

  public ListViewRowRenderContext(RenderContext wrappedContext, boolean allowFlippingRowStyle)
  {
    super(wrappedContext);
    _allowFlippingStyleClass = allowFlippingRowStyle;
    // Starts at "row2" so that the first flipped row gets "row1".
    _styleClass = "row2";
  }

  public void setExpandCell(boolean expandCell)
  {
    _expandCell = expandCell;
  }

  public boolean isExpandCell(CellWidget cellWidget)
  {
    if (_expandCell)
    {
      return true;
    }

    // In compress mode only the last cell of the row expands
    if (_compress && cellWidget != null)
    {
      // Assumes the cell has a RowWidget ancestor. The last-cell test compares by identity.
      RowWidget row = (RowWidget) PCFElementFindUtil.findAncestor(cellWidget, PCFElementByClassCriteria.ROW_WIDGET);
      List cells = row.getCells();
      return cells.get(cells.size() - 1) == cellWidget;
    }
    return false;
  }

  public String getStyleClass(RowWidget row)
  {
    return _styleClass;
  }

  /**
   * Ignores the cell and depends only on call order: "first-cell" until cellEnd runs after
   * rowBegin, so it lands only on the first cell of each row if cellEnd follows every cell.
   */
  public String getStyleClass(CellWidget cell)
  {
    if (_firstCell)
    {
      return "first-cell";
    }
    else
    {
      return "";
    }
  }

  /**
   * Toggles the style only when flipping is allowed. For example, three rows begun with
   * flipRowStyle true get row1, row2 and row1.
   */
  public void rowBegin(boolean flipRowStyle, boolean isTreeTable, int indent)
  {
    if (flipRowStyle)
    {
      flipStyle();
    }
    _treeTable = isTreeTable;
    _treeExpansionCellRendered = false;
    _indent = indent;
    _firstCell = true;
  }

  /**
   * Compress is cleared here, so setCompress affects only the current row.
   */
  public void rowEnd()
  {
    _compress = false;
  }

  private void flipStyle()
  {
    if ( _allowFlippingStyleClass )
    {
      if ("row1".equals(_styleClass))
      {
        _styleClass = "row2";
      }
      else
      {
        _styleClass = "row1";
      }
    }
  }

  public void cellBegin()
  {
  }

  public void cellEnd()
  {
    _firstCell = false;
  }

  public boolean isAllowFlippingStyleClass()
  {
    return _allowFlippingStyleClass;
  }

  public void setAllowFlippingStyleClass(boolean allowFlippingStyleClass)
  {
    _allowFlippingStyleClass = allowFlippingStyleClass;
  }

  public void setCompress(boolean compress)
  {
    _compress = compress;
  }

  public boolean isCompress()
  {
    return _compress;
  }

  public boolean isTreeExpansionCell()
  {
    // True only until treeExpansionCellRendered is called in a tree-table row, so only the first
    // cell that asks and renders becomes the expansion cell; rowBegin resets it.
    return _treeTable && !_treeExpansionCellRendered;
  }

  public void treeExpansionCellRendered()
  {
    _treeExpansionCellRendered = true;
  }

  /**
   * Consumes the indent. After rowBegin(..., 36), the first call returns 36 and later calls return
   * 0 until the next rowBegin.
   */
  public int getCellIndent()
  {
    int rtn = _indent;
    _indent = 0;
    return rtn;
  }

  /**
   * Each pair is an entry being rendered plus whether its checkbox slot is still free; entries are
   * pushed with true.
   */
  private Stack<Pair<IteratorEntryWidget, Boolean>> _entryRenderStack = new Stack<Pair<IteratorEntryWidget, Boolean>>();

  public void entryStart(IteratorEntryWidget entry)
  {
    _entryRenderStack.push(new Pair<IteratorEntryWidget, Boolean>(entry, true));
  }

  public void entryEnd(IteratorEntryWidget entry)
  {
    // Pops without checking, so start and end calls must nest in strict LIFO order. An empty stack
    // throws EmptyStackException. The assert compares by identity only when assertions are
    // enabled.
    Pair<IteratorEntryWidget, Boolean> currentEntryContext = _entryRenderStack.pop();
    assert(currentEntryContext.getFirst() == entry) : "Trying to end an Entry which is not current.";
  }

  public boolean requestRenderEntryCheckbox(IteratorEntryCheckBoxWidget checkBox)
  {
    if ( checkBox.isSyncGroup() || !hasEntryContext(checkBox) )
    {
      // Checkboxes that are in the context of other checkboxes...let them by.
      return true;
    }
    else
    {
      // The top entry is the current one. The first request gets true, and the pair is replaced by
      // a copy marked false, so later checkboxes of that entry get false until another entry is
      // pushed.
      Boolean bAllowed = _entryRenderStack.peek().getSecond();
      if ( bAllowed )
      {
        // If granted, only one gets through
        Pair<IteratorEntryWidget, Boolean> currentEntryContext = _entryRenderStack.pop();
        _entryRenderStack.push(new Pair<IteratorEntryWidget, Boolean>(currentEntryContext.getFirst(), false));
      }
      return bAllowed;
    }

  }

  private boolean hasEntryContext(IteratorEntryCheckBoxWidget checkBox)
  {
    if ( !_entryRenderStack.isEmpty() )
    {
      PCFElement containingEntry = PCFElementFindUtil.findAncestor(checkBox, PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET);
      // Matches the checkbox's nearest iterator-entry ancestor to the top entry by identity; an
      // empty stack gives false.
      return containingEntry == _entryRenderStack.peek().getFirst();
    }
    return false;
  }


  /**
   * When set, RowRenderer writes nothing for the row and does not call rowBegin or rowEnd.
   */
  public boolean isSkipRow()
  {
    return _skipRow;
  }

  public void setSkipRow(boolean skipRow)
  {
    _skipRow = skipRow;
  }
}
