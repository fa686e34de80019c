/*
 * Valueless header value widget that decides once whether its column may be hidden and dragged. On
 * first entry it caches whether the enclosing list view allows user customization. It also caches
 * whether the column is hideable, which is false when any cell in the view spans columns or when
 * this is the first non-implicit header of a row tree. The getters unbox both cached Booleans, so
 * they must not be called before onEnter has run.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.listview.ListViewWidget;
import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.listview.RowTreeWidget;

public class EmptyHeaderCellValueWidget<T extends EmptyHeaderCellValueWidgetConfig>
    extends ValueWidgetWithoutValue<T>
{
  private Boolean _hideable;
  /**
   * Cached on the first entry only, so later entries keep the first answer.
   */
  private Boolean _parentLVAllowsCustomization; // lazy-loaded in onEnter
  
  public EmptyHeaderCellValueWidget( T config ) {
    super( config );
  }

  @Override
  protected void onEnter() {
    super.onEnter();
    ListViewWidget containingLV = PCFElementFindUtil.findAncestorByClass( this,
      PCFElementByClassCriteria.LIST_VIEW_WIDGET );
    if( _parentLVAllowsCustomization == null ) {
      _parentLVAllowsCustomization = containingLV.isAllowUserCustomization();
    }
  
    if( _hideable == null ) {
      // With no single row iterator this passes null, and isFirstHeaderOfRowtree then returns
      // false because null is never an instance of RowTreeWidget.
      RowIteratorWidget rowIteratorWidget = (RowIteratorWidget) containingLV.getTheOnlyRowIterator().orElse(null);
      // For example, a list view holding any colspan cell makes every header non-hideable.
      _hideable = !(containingLV.hasCellWithColSpan() || isFirstHeaderOfRowtree( rowIteratorWidget ));
    }
  }

  /**
   * True only when the column may be hidden and the list view allows customization.
   */
  public boolean isHideable() {
    return _hideable && _parentLVAllowsCustomization;
  }
  
  /**
   * Draggability uses exactly the same rule as hideability.
   */
  public boolean isDraggable() {
    return _hideable && _parentLVAllowsCustomization;
  }
  
  /**
   * True only inside a row tree, when the parent is a HeaderCellWidget marked as the first
   * non-implicit cell.
   */
  private boolean isFirstHeaderOfRowtree( RowIteratorWidget rowIteratorWidget ) {
    if( rowIteratorWidget instanceof RowTreeWidget ) {
      PCFElement parent = getParent();
      if( parent instanceof HeaderCellWidget ) {
        return ((HeaderCellWidget) parent).isFirstNonImplicitCell();
      }
    }
    return false;
  }


  @Override
  public boolean isRequired() {
    return false; // empty header value widget requires no value
  }
}
