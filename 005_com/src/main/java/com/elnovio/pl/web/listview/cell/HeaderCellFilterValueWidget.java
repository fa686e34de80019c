/*
 * Header-cell dropdown whose chosen value becomes an equality filter on the enclosing iterator.
 * The value sits in _value, written by the config's default setter and read by its value
 * expression. On each entry, and on each change action, setColumnFilter wraps the value in a
 * filter on the cell's property. It stores that filter in the iterator's settings under a name
 * built from the widget id, then invalidates the iterator's data. A null value stores a null
 * filter.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.filters.BeanBasedQueryFilter;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.web.action.icon.IMinimizableWidgetWithIcon;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.panel.toolbar.TableFilterWrapper;
import com.elnovio.pl.web.value.TypeKeyValueWidget;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.pl.util.ArgCheck;

public class HeaderCellFilterValueWidget <T extends HeaderCellFilterValueWidgetConfig>
    extends TypeKeyValueWidget<T>
  implements IMinimizableWidgetWithIcon<T>
{
  boolean _hasAttemptedFilterValue;
  TableFilterWrapper _attemptedFilterValue;
  /**
   * Current filter value, where null means no filter for this column.
   */
  private Object _value;
  
  public HeaderCellFilterValueWidget( T compiledElement ) {
    super( compiledElement );
  }
  
  Object getValue() {
    return _value;
  }
  
  void setValue( Object value ) {
    _value = value;
  }
  
  @Override
  public boolean hasPermittedAction() {
    // Allowed only when the on-change listener permits this widget.
    return getOnChangeListener().isPermitted( this );
  }
  
  @Override
  protected void onEnter() {
    super.onEnter();
    // Every entry applies this column's filter from the current value, so a chosen filter is kept.
    setColumnFilter();
  }
  
  @Override
  protected boolean isRetiredOptionAllowed() {
    // Retired type-key options stay selectable in the filter.
    return true;
  }
  
  void setColumnFilter() {
    // The iterator's usesQuery flag picks a query-based or an in-memory filter.
    setColumnFilter( _value == null ? null :
                     new TableFilterWrapper(
                       createBeanPropertyFilter(
                         getIteratorWidget().usesQuery(),
                         (IEntityPropertyInfo)getPropertyInfo(),
                         _value ) ) );
  }
  
  /**
   * Finds the nearest ancestor matching the iterator facet criteria and casts that ancestor's
   * parent to IteratorWidget, so the widget must sit inside an iterator facet.
   */
  IteratorWidget getIteratorWidget() {
    PCFElement iteratorHeader = PCFElementFindUtil.findAncestorByCriteria( this,
      PCFElementByClassCriteria.ITERATOR_FACET_WIDGET );
    return (IteratorWidget)iteratorHeader.getParent();
  }
  
  private void setColumnFilter( TableFilterWrapper filter ) {
    IteratorWidget iterator = getIteratorWidget();
    iterator.getSettings().setFilter( getColumnFilterName(), filter, iterator );
    // Invalidating after the filter is set makes the next read of the iterator's data use it.
    iterator.invalidateIteratorData();
  }
  
  private String getColumnFilterName() {
    // One filter slot for each header widget, so filters on different columns live side by side.
    // For example, id status gives __column_status.
    return "__column_" + getId();
  }
  
  private static BeanBasedQueryFilter createBeanPropertyFilter(
    boolean bUseQuery, final IEntityPropertyInfo property, final Object value)
  {
    // Callers pass only non-null values. A null value means no filter is built at all.
    ArgCheck.nonNull( value, "value" );
    if( bUseQuery ) {
      // The query variant restricts the primary table to rows whose property equals the value, and
      // it also keeps an in-memory check.
      return new QueryBasedQueryFilter() {
        @Override
        public Query filterQuery( Query query ) {
          query.getPrimaryTableObject().getRestriction().compareEquals( property, value, true );
          return query;
        }
        @Override
        public boolean applyFilter( Object obj ) {
          // Objects that are not beans never match. Beans match when their raw field value equals
          // the chosen value.
          return obj instanceof Bean && value.equals(
            InternalMethods.asBeanInternal( (Bean)obj ).getRawFieldValue( property ) );
        }
      };
    }
    // Without a query, rows are filtered in memory only.
    return new BeanBasedQueryFilter()
    {
      @Override
      public boolean applyFilter( Object obj )
      {
        return obj instanceof Bean && value.equals(
          InternalMethods.asBeanInternal( (Bean)obj ).getRawFieldValue( property ) );
      }
    };
  }
}
