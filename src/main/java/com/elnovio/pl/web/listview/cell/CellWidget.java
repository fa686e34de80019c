/*
 * Models one list-view cell that wraps a value widget. It derives default alignment from the
 * value's type and resolves its row and effective column configuration by searching ancestors. It
 * also shares visibility results with the other cells of its column through a cache on the
 * enclosing RowIteratorWidget. getColumnConfig prefers the config of a ModalCellRefWidget
 * ancestor, and print width, wrap and colspan are read through it. The row found by getRow is
 * memoized and used by the first/last-cell, row-expansion, grow and footer-sum checks.
 * onPostCreate can insert an implicit checkbox child before the superclass post-creation runs.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.expression.BooleanMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.types.WidgetAlignment;
import com.elnovio.pl.web.config.types.WidgetVerticalAlignment;
import com.elnovio.pl.web.iterator.IteratorEntryCheckBoxWidget;
import com.elnovio.pl.web.iterator.IteratorFooterWidget;
import com.elnovio.pl.web.iterator.SingleColumnUniquenessConstraint;
import com.elnovio.pl.web.iterator.UniquenessConstraint;
import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.listview.RowWidget;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.value.ValueWidgetConfig;
import com.elnovio.pl.web.value.ValueWrapperWidget;
import com.elnovio.pl.web.widget.Widget;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;

/**
 * Represents a cell in a ListViewWidget.
 */
public class CellWidget<T extends CellWidgetConfig> extends ValueWrapperWidget<T> {

  /**
   * Holds the row resolved by getRow. While no row has been found it stays null, so the lookup
   * repeats on each call.
   */
  private RowWidget _rowWidget = null;

  public CellWidget( T config ) {
    super( config );
  }

  @Override
  protected WidgetAlignment getDefaultAlignment() {
    return determineDefaultAlignment( getConfig().getValueWidgetConfig() );
  }

  @Override
  protected WidgetVerticalAlignment getDefaultVerticalAlignment() {
    return determineDefaultVerticalAlignment( getValueWidget() );
  }

  protected WidgetVerticalAlignment determineDefaultVerticalAlignment( ValueWidget<?> valueWidget ) {
    // A cell without a value widget is vertically centered. Otherwise the value widget chooses its
    // table alignment.
    if( valueWidget == null ) {
      return WidgetVerticalAlignment.MIDDLE;
    }
    return valueWidget.getDefaultVerticalAlignmentForTableDisplay();
  }

  protected WidgetAlignment determineDefaultAlignment( ValueWidgetConfig valueConfig ) {
    // With no value config the cell aligns left. Boolean values, boxed or primitive, are centered;
    // numeric types are right-aligned; every other type aligns left. For example, an int column is
    // right-aligned.
    if( valueConfig == null ) {
      return WidgetAlignment.LEFT;
    }

    IType type = valueConfig.getValueTypeForAlignment();
    if( JavaTypes.BOOLEAN().equals( type ) || JavaTypes.pBOOLEAN().equals( type ) ) {
      return WidgetAlignment.CENTER;
    }
    if( TypeSystem.isNumericType( type ) ) {
      return WidgetAlignment.RIGHT;
    }

    return WidgetAlignment.LEFT;
  }

  public UniquenessConstraint buildUniquenessConstraint() {
    // Returns null rather than an empty constraint when the column is not marked unique, so
    // callers must check for null.
    if( getConfig().isUnique() ) {
      return new SingleColumnUniquenessConstraint( getConfig() );
    }
    return null;
  }

  @Override
  protected boolean getEditableValue( Boolean parentEditable ) {
    // A hide-if-editable cell whose editable expression isFalse takes its editability from the
    // parent widget, evaluated with a null argument. That replaces the cell's own expression and
    // the parentEditable passed in.
    if(isHideIfEditable() &&  getEditableExpression() != null && BooleanMethodHandle.isFalse( getEditableExpression())) {
      return ((Widget)getParent()).isEditable( null );
    }
    return super.getEditableValue( parentEditable );
  }

  @Override
  protected Boolean evaluateVisibleExpression() {
    // Visibility is cached per column id on the row iterator, so the expression for a column is
    // evaluated once and reused by that column's cells in every row.
    RowIteratorWidget enclosingIterator = (RowIteratorWidget)PCFElementFindUtil.findAncestorByCriteria( this, PCFElementByClassCriteria.ROW_ITERATOR_WIDGET );
    if( enclosingIterator != null ) {
      String idToCheck = getId();
      // Cells without an id cannot be keyed, so they always evaluate their expression directly.
      if( idToCheck == null ) {
        return super.evaluateVisibleExpression();
      }
      // An implicit header id loses its "Header" suffix (6 characters) so the header shares the
      // body cell's cache entry. For example, "AmountHeader" becomes "Amount".
      if( hasImplicitId() && idToCheck.endsWith( "Header" ) ) {
        idToCheck = idToCheck.substring( 0, idToCheck.length() - 6 ); // ends with "Header" -- strip it off.
      }
      if( enclosingIterator.hasCachedCellVisibility( idToCheck ) ) {
        return enclosingIterator.getCachedCellVisibility( idToCheck );
      }
      // The first evaluated result is stored as-is, including a null, and later cells in the
      // column return it.
      Boolean visibleResult = super.evaluateVisibleExpression();
      enclosingIterator.setCachedCellVisibility( idToCheck, visibleResult );
      return visibleResult;
    }
    return super.evaluateVisibleExpression();
  }

  public CellWidgetConfig getColumnConfig() {
    // Inside a modal cell reference, that reference's cell config stands in for this cell's own
    // config as the column config.
    ModalCellRefWidget modalCellRef = PCFElementFindUtil.findAncestorByClass( this, ModalCellRefWidget.class );
    if( modalCellRef != null ) {
      return modalCellRef.getCellWidgetConfig();
    }
    return getConfig();
  }

  /**
   * Whether the column is non-printable -- indicated by having a print width of 0
   *
   * @return true if the column is non-printable, false otherwise
   */
  public boolean isNonprintableCell() {
    // Invisible cells count as non-printable. A visible cell is non-printable when its print width
    // is empty or parses to zero, so "0" and "0.0" both return true. A non-numeric width makes
    // parseDouble throw NumberFormatException.
    boolean result = true;
    if( isVisible() ) {
      String printWidth = getColumnConfig().getPrintWidth();
      result = StringUtils.isEmpty( printWidth ) || Double.parseDouble( printWidth ) == 0;
    }
    return result;
  }

  public boolean isUseHeaderStyle() {
    return false;
  }

  public boolean isRowExpansionCell() {
    // The expansion control belongs to the first non-implicit cell of a row-tree row, and header
    // rows are excluded.
    return isFirstNonImplicitCell() &&
      getRow().isRowTreeRow() &&
      !getRow().isHeaderRow();
  }

  public boolean isImplicit() {
    return getConfig().getImplicitCellType() != null;
  }

  public Optional<CellWidgetConfig.ImplicitCellType> getImplicitCellType() {
    return Optional.ofNullable( getConfig().getImplicitCellType() );
  }

  public boolean isFirstNonImplicitCell() {
    List<CellWidget> cells = getRow().getNonImplicitCells();
    // An empty list of non-implicit cells yields false. Otherwise this cell is compared with
    // equals against the list's first entry.
    if( !cells.isEmpty() ) {
      return this.equals( cells.get( 0 ) );
    }
    return false;
  }

  public boolean isLastNonImplicitCell() {
    List<CellWidget> cells = getRow().getNonImplicitCells();
    // Mirrors isFirstNonImplicitCell but compares against the last entry of the list.
    if( !cells.isEmpty() ) {
      return this.equals( cells.get( cells.size() - 1 ) );
    }
    return false;
  }

  public boolean isBold() {
    return getConfig().isBold();
  }

  public boolean isWrap() {
    return getColumnConfig().isWrap();
  }

  public int getColSpan() {
    CellWidgetConfig cellColumnConfig = getColumnConfig();
    int colSpan = cellColumnConfig.getColspan();
    // Colspans of 1 or less, including 0 and negatives, are normalized to 1. A colspan of 3 is
    // returned unchanged.
    return colSpan <= 1 ? 1 : colSpan;
  }

  public RowWidget getRow() {
    // The direct parent is used when it is a RowWidget; otherwise the nearest RowWidget ancestor
    // is searched. The result is then cached.
    if( _rowWidget == null ) {
      PCFElement element = getParent();
      if( element instanceof RowWidget ) {
        _rowWidget = (RowWidget)element;
      }
      else {
        _rowWidget = (RowWidget)PCFElementFindUtil.findAncestorByCriteria( this, PCFElementByClassCriteria.ROW_WIDGET );
      }
    }
    return _rowWidget;
  }

  public Optional<SumValueWidget<?>> findSumValueWidget() {
    // The search goes through the row's iterator to its IteratorFooterWidget child. There it looks
    // for the descendant cell whose config equals this cell's footer cell config. The result is
    // present only when that cell exists and its value widget is a SumValueWidget.
    if( getConfig().hasFooterSum() ) {
      IteratorFooterWidget<?> iteratorFooter = getRow().getRowIterator().getChild( IteratorFooterWidget.class );
      CellWidgetConfig footerCellConfig = getConfig().getFooterCell();
      CellWidget footerCell = (CellWidget)PCFElementFindUtil.findDescendantByCriteria( iteratorFooter,
                                                                           elem -> footerCellConfig.equals( elem.getConfig() ) );
      return Optional.ofNullable( footerCell )
        .map( ValueWrapperWidget::getValueWidget )
        .filter( SumValueWidget.class::isInstance )
        .map( w -> (SumValueWidget)w );
    }
    return Optional.empty();
  }

  @Override
  protected void onPostCreate( PCFVerificationContext context ) {
    // Inside a modal cell reference that has a checkbox config, this adds an implicit
    // IteratorEntryCheckBoxWidget with this cell's id plus "CB" ("Amount" becomes "AmountCB"). The
    // child is added before super.onPostCreate, so it already exists during that step.
    ModalCellRefWidget<?> modalCellRef = PCFElementFindUtil.findAncestorByClass( this, ModalCellRefWidget.class );
    if( modalCellRef != null ) {
      ModalCellRefWidgetConfig modalCellRefConfig = (ModalCellRefWidgetConfig)modalCellRef.getConfig();
      if( modalCellRefConfig._checkboxConfig != null ) {
        IteratorEntryCheckBoxWidget checkBoxWidget = new IteratorEntryCheckBoxWidget<>( modalCellRefConfig._checkboxConfig );
        add( checkBoxWidget );
        checkBoxWidget.setId( getId() + "CB" );
        checkBoxWidget.markImplicitId();
      }
    }
    super.onPostCreate( context );
  }

  public boolean hasCurrentValueOrLabel() {
    ValueWidget valueWidget = getValueWidget();

    // A value widget that has a footer value or a non-empty label is enough; a missing value
    // widget yields false.
    if( valueWidget != null ) {
      if( valueWidget.hasFooterValue() ) {
        return true;
      }
      if( !StringUtils.isEmpty( valueWidget.getLabel() ) ) {
        return true;
      }
    }
    return false;
  }

  public boolean isGrow() {
    RowWidget row = getRow();
    // The cell's grow flag only applies on rows that allow cell growth; on any other row the cell
    // never grows.
    if( row.isCellGrowthRow() ) {
      return getConfig().isGrow();
    }
    return false;
  }
}
