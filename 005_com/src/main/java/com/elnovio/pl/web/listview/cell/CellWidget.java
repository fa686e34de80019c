/*
 * Represents one cell of a list-view row: it wraps a value widget and derives its layout and
 * behaviour from its CellWidgetConfig. Several getters resolve settings through getColumnConfig,
 * which prefers the config of an enclosing ModalCellRefWidget over the cell's own. Others go
 * through getRow, which finds and caches the enclosing RowWidget. Visibility is evaluated once per
 * cell id and cached on the enclosing RowIteratorWidget, so later rows reuse the result.
 * onPostCreate can add an implicit checkbox child before the base post-create step runs.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.expression.BooleanMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.types.WidgetAlignment;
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

public class CellWidget<T extends CellWidgetConfig> extends ValueWrapperWidget<T>
{
  /**
   * Cache for getRow; it stays null until a lookup actually finds a row.
   */
  private RowWidget _rowWidget = null;

  public CellWidget( T config )
  {
    super( config );
  }

  @Override
  protected WidgetAlignment getDefaultAlignment()
  {
    return determineDefaultAlignment( getConfig().getValueWidgetConfig() );
  }

  /**
   * Boolean and primitive boolean values are centred and numeric types are right-aligned.
   * Everything else, including a missing value config, is left-aligned.
   */
  protected WidgetAlignment determineDefaultAlignment( ValueWidgetConfig valueConfig ) {
    if ( valueConfig == null ) {
      return WidgetAlignment.LEFT;
    }
      IType type = valueConfig.getValueTypeForAlignment();
      if ( JavaTypes.BOOLEAN().equals( type ) || JavaTypes.pBOOLEAN().equals( type ) ) {
        return WidgetAlignment.CENTER;
      }
      else if ( TypeSystem.isNumericType( type ) ) {
        return WidgetAlignment.RIGHT;
      }
      else {
        return WidgetAlignment.LEFT;
      }
  }


  /**
   * Returns null rather than an empty constraint when the column is not unique, so callers must
   * null-check the result.
   */
  public UniquenessConstraint buildUniquenessConstraint() {
    // if not unique, no need for uniqueness constraint
    if (!getConfig().isUnique()) {
      return null;
    }
    else {
      return new SingleColumnUniquenessConstraint(getConfig());
    }
  }

  /**
   * Do not show check box in non-editable columns
   *
   * @param parentEditable If the TOP-LEVEL widget in the ROW is editable
   */
  @Override
  protected boolean getEditableValue( Boolean parentEditable )
  {
    // When the cell is hidden-if-editable and its editable expression is false according to
    // BooleanMethodHandle.isFalse, the cell takes the parent's own editability. That value is
    // evaluated with a null argument, and the passed-in parentEditable is ignored.
    if( isHideIfEditable() &&
        getEditableExpression() != null &&
        BooleanMethodHandle.isFalse( getEditableExpression() ) )
    {
      return ((Widget)getParent()).isEditable( null );
    }
    return super.getEditableValue( parentEditable );
  }

  /**
   * Cache evaluation of visible expression using the row iterator's cell visibility cache. This cache avoids
   * re-evaluation of the same expression for every row in the list.
   */
  @Override
  protected Boolean evaluateVisibleExpression()
  {
    // Finds the nearest row iterator ancestor. Without one there is no cache, and the expression
    // is evaluated on every call.
    RowIteratorWidget enclosingIterator = (RowIteratorWidget) PCFElementFindUtil.findAncestorByCriteria( this, PCFElementByClassCriteria.ROW_ITERATOR_WIDGET );
    if( enclosingIterator != null )
    {
      String idToCheck = getId();
      // A cell with no id cannot be keyed into the cache, so it is evaluated directly.
      if( idToCheck == null )
      {
        return super.evaluateVisibleExpression();
      }
      // Implicit header ids are mapped to the body cell id by dropping the six-character "Header"
      // suffix, so header and body cells share one cache entry. For example, "AmountHeader"
      // becomes "Amount".
      if( hasImplicitId() && idToCheck.endsWith( "Header" ) )
      {
        idToCheck = idToCheck.substring( 0, idToCheck.length() - 6 );
      }
      if( enclosingIterator.hasCachedCellVisibility( idToCheck ) )
      {
        return enclosingIterator.getCachedCellVisibility( idToCheck );
      }
      // On a cache miss, the expression is evaluated once and stored under the id for the
      // remaining rows.
      Boolean visibleResult = super.evaluateVisibleExpression();
      enclosingIterator.setCachedCellVisibility( idToCheck, visibleResult );
      return visibleResult;
    }
    else
    {
      return super.evaluateVisibleExpression();
    }
  }

  public CellWidgetConfig getColumnConfig()
  {
    // A cell inside a ModalCellRefWidget takes its column settings, such as print width, wrap and
    // colspan, from the referenced cell config instead of its own.
    ModalCellRefWidget modalCellRef = PCFElementFindUtil.findAncestorByClass(this, ModalCellRefWidget.class);
    if( modalCellRef != null )
    {
      return modalCellRef.getCellWidgetConfig();
    }
    else
    {
      return getConfig();
    }
  }


  public boolean isNonprintableCell()
  {
    boolean result = true;
    // Invisible cells are always non-printable. A visible cell is non-printable when the column's
    // print width is empty or parses to zero: "0" or "0.0" is non-printable, while "12" is
    // printable. A non-numeric width makes Double.parseDouble throw NumberFormatException.
    if ( isVisible() )
    {
      String printWidth = getColumnConfig().getPrintWidth();
      result = StringUtils.isEmpty( printWidth ) || Double.parseDouble( printWidth ) == 0;
    }
    return result;
  }

  public boolean isUseHeaderStyle()
  {
    return false;
  }

  public boolean isRowExpansionCell()
  {
    // Only the first non-implicit cell of a row-tree row that is not a header row carries the
    // expansion control.
    return isFirstNonImplicitCell() && getRow().isRowTreeRow() && !getRow().isHeaderRow();
  }

  public boolean isImplicit()
  {
    return getConfig().getImplicitCellType() != null;
  }

  public Optional<CellWidgetConfig.ImplicitCellType> getImplicitCellType()
  {
    return Optional.ofNullable( getConfig().getImplicitCellType() );
  }


  public boolean isFirstNonImplicitCell()
  {
    // Compares the cell by equals against the first of the row's non-implicit cells; an empty list
    // means no cell is first.
    List<CellWidget> cells = getRow().getNonImplicitCells();
    if( !cells.isEmpty() )
    {
      return this.equals( cells.get( 0 ) );
    }
    return false;
  }

  public boolean isLastNonImplicitCell()
  {
    // Same check as above, against the last entry of the list.
    List<CellWidget> cells = getRow().getNonImplicitCells();
    if( !cells.isEmpty() )
    {
      return this.equals( cells.get( cells.size() - 1 ) );
    }
    return false;
  }

  public boolean isBold(){
    return getConfig().isBold();
  }

  public boolean isWrap() {
    return getColumnConfig().isWrap();
  }

  /**
   * Reads colspan from the column config and clamps values at or below 1 to 1. For example, an
   * unset 0 or a -2 both become 1.
   */
  public int getColSpan() {
    CellWidgetConfig cellColumnConfig = getColumnConfig();
    int colSpan = cellColumnConfig.getColspan();
    if( colSpan <= 1 )
    {
      colSpan = 1;
    }
    return colSpan;
  }

  public RowWidget getRow()
  {
    // Checks the direct parent first, then searches ancestors with the ROW_WIDGET criteria. If
    // nothing is found, null is returned and not cached, so the search repeats on the next call.
    if( _rowWidget == null )
    {
      PCFElement element = getParent();
      if( element instanceof RowWidget )
      {
        _rowWidget = (RowWidget) element;
      }
      else
      {
        _rowWidget = (RowWidget) PCFElementFindUtil.findAncestorByCriteria( this, PCFElementByClassCriteria.ROW_WIDGET );
      }
    }
    return _rowWidget;
  }

  public Optional<SumValueWidget<?>> findSumValueWidget() {
    // Only columns that declare a footer sum have one. The footer cell is found under the row
    // iterator's IteratorFooterWidget by matching its config to this column's footer cell config.
    // Its value widget is returned only if it is a SumValueWidget; otherwise the result is empty.
    if (getConfig().hasFooterSum()) {
      IteratorFooterWidget<?> iteratorFooter = getRow().getRowIterator().getChild(IteratorFooterWidget.class);
      CellWidgetConfig footerCellConfig = getConfig().getFooterCell();
      CellWidget footerCell = (CellWidget)PCFElementFindUtil.findDescendantByCriteria(iteratorFooter, elem -> footerCellConfig.equals(elem.getConfig()) );
      return Optional.ofNullable( footerCell ).map( ValueWrapperWidget::getValueWidget ).filter( SumValueWidget.class::isInstance ).map( w -> (SumValueWidget)w);
    }
    return Optional.empty();
  }

  @Override
  protected void onPostCreate( PCFVerificationContext context )
  {
    // If this cell sits in a ModalCellRefWidget whose config carries a checkbox config, an
    // IteratorEntryCheckBoxWidget is added as a child and marked as having an implicit id. Its id
    // is this cell's id plus "CB", so "Amount" gives "AmountCB". This happens before
    // super.onPostCreate, so the checkbox is already in place when the base step runs.
    ModalCellRefWidget<?> modalCellRef = PCFElementFindUtil.findAncestorByClass( this, ModalCellRefWidget.class );
    if( modalCellRef != null )
    {
      ModalCellRefWidgetConfig modalCellRefConfig = (ModalCellRefWidgetConfig) modalCellRef.getConfig();
      if( modalCellRefConfig._checkboxConfig != null )
      {
        IteratorEntryCheckBoxWidget checkBoxWidget = new IteratorEntryCheckBoxWidget<>( modalCellRefConfig._checkboxConfig );
        add( checkBoxWidget );
        checkBoxWidget.setId( getId() + "CB" );
        checkBoxWidget.markImplicitId();
      }
    }

    super.onPostCreate( context );
  }

  /**
   * Returns TRUE iff the current cell's value widget has a footer value
   * or a non-empty label.
   */
  public boolean hasCurrentValueOrLabel() {
    ValueWidget valueWidget = getValueWidget();

    if ( valueWidget != null && valueWidget.hasFooterValue() ) {
      return true;
    }


    // check available label on value widget (label property)
    if( valueWidget != null && !StringUtils.isEmpty( valueWidget.getLabel() ) ) {
      return true;
    }

    // nope
    return false;
  }

  /**
   * Returns TRUE if the cell should be rendered with the style grow, so
   * we have to check to see when the row we are inside is a grow row
   */
  public boolean isGrow() {
    // The config's grow flag counts only inside a cell-growth row; in any other row the cell never
    // grows.
    RowWidget row = getRow();
    if (row.isCellGrowthRow()) {
      return getConfig().isGrow();
    }
    else {
      return false;
    }
  }
}
