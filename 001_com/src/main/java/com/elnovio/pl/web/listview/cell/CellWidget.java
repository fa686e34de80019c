/*
 * Wraps a value widget as a list view cell whose settings come from its compiled CellWidgetConfig.
 * Most style queries delegate either to that config or to the enclosing row, which getRow finds as
 * the direct parent or the nearest RowWidget ancestor. It also builds a uniqueness constraint for
 * unique columns and locates the matching footer sum cell.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.IteratorFooterWidget;
import com.elnovio.pl.web.iterator.SingleColumnUniquenessConstraint;
import com.elnovio.pl.web.iterator.UniquenessConstraint;
import com.elnovio.pl.web.listview.RowWidget;
import com.elnovio.pl.web.value.ValueWrapperWidget;

import org.apache.commons.lang.StringUtils;

public class CellWidget extends ValueWrapperWidget
{
  public CellWidget( CellWidgetConfig xCellWidgetConfig )
  {
    super( xCellWidgetConfig );
  }

  /**
   * A constraint is built only for columns whose config is marked unique; otherwise the result is
   * null.
   */
  public UniquenessConstraint buildUniquenessConstraint()
  {
    CellWidgetConfig config = getCellConfig();
    if( config.isUnique() )
    {
      return new SingleColumnUniquenessConstraint( getCompiledElement() );
    }
    return null;
  }

  public CellWidgetConfig getCellConfig()
  {
    CellWidgetConfig config = (CellWidgetConfig)getCompiledElement();
    return config;
  }


  /**
   * Invisible cells always count as nonprintable. Visible cells count as nonprintable when the
   * print width is empty or parses to zero, e.g. "0.0". A width that is not a number makes
   * parseDouble throw NumberFormatException.
   */
  public boolean isNonprintableCell() {
    boolean nonPrintableCell = true;
    if (isVisible()) {
      String printWidth = getCellConfig().getPrintWidth();
      nonPrintableCell = StringUtils.isEmpty(printWidth) || Double.parseDouble(printWidth) == 0;
    }
    return nonPrintableCell;
  }

  public boolean isImplicit()
  {
    return getCellConfig().isImplicit();
  }

  public boolean isUseHeaderStyle()
  {
    // A cell uses header style if either its own config or its row asks for it.
    return getCellConfig().isUseHeaderStyle() || getRow().isUseHeaderStyle();
  }

  public boolean isUseSubHeaderStyle()
  {
    return getRow().isUseSubHeaderStyle();
  }

  public boolean isUseTitleStyle()
  {
    return getRow().isUseTitleStyle();
  }

  public boolean isUseArchivedStyle() {
    return getRow().isUseArchivedStyle();
  }

  public RowWidget getRow()
  {
    // Could cache this
    PCFElement oParent = getParent();
    // The direct parent is the common case; otherwise the cell is nested deeper and the nearest
    // RowWidget ancestor is searched for.
    if( oParent instanceof RowWidget )
    {
      return (RowWidget)oParent;
    }
    else
    {
      return (RowWidget)PCFElementFindUtil.findAncestor( this,
                                                         PCFElementByClassCriteria.ROW_WIDGET );
    }
  }

  public String getStyle() {
    return getCellConfig().getStyle();
  }

  public boolean isSpacerCell() {
    return getRow().isSpacerRow();
  }

  /**
   * Searches the iterator's footer widget for the descendant whose compiled element equals this
   * column's footer cell config. Returns null when the column has no footer sum.
   */
  public CellWidget getSumCell() {
    if (getCellConfig().hasFooterSum()) {
      final CellWidgetConfig footerCellConfig = getCellConfig().getFooterCell();
      return (CellWidget) PCFElementFindUtil.findDescendent(
              getRow().getIteratorEntry().getIteratorWidget().getChild(IteratorFooterWidget.class),
              new PCFElementFindCriteria() {
                @Override
                public boolean isMatch(PCFElement xElement) {
                  return footerCellConfig.equals(xElement.getCompiledElement());
                }
              });
    } else {
      return null;
    }
  }

}
