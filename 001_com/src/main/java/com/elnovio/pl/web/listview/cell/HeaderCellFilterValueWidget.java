/*
 * A type-key dropdown placed in a column header that filters the rows of the enclosing iterator.
 * Its config routes the dropdown value into _value through getValue and setValue. setColumnFilter
 * turns that value into a filter registered in the iterator settings under a name unique to this
 * widget, then invalidates the iterator data. The filter is applied when the widget is entered and
 * again on every change through the config's listener.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.commons.entity.Bean;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.filters.BeanBasedQueryFilter;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.panel.toolbar.TableFilterWrapper;
import com.elnovio.pl.web.value.TypeKeyValueWidget;
import com.elnovio.util.ArgCheck;

import gw.entity.IEntityPropertyInfo;

public class HeaderCellFilterValueWidget extends TypeKeyValueWidget {

  boolean _hasAttemptedFilterValue;
  TableFilterWrapper _attemptedFilterValue;
  private Object _value;

  public HeaderCellFilterValueWidget(HeaderCellFilterValueWidgetConfig xConfig) {
    super(xConfig);
  }

  Object getValue() {
    return _value;
  }

  void setValue(Object value) {
    _value = value;
  }

  @Override
  public boolean isAvailable() {
    // The config's listener permits the change only while the iterator is not editable, so the
    // filter is unavailable on editable lists.
    return super.isAvailable() && getOnChangeListener().isPermitted(this);
  }

  @Override
  protected void onEnter() {
    super.onEnter();
    
    // Entering the widget applies this column's filter from the current value.
    setColumnFilter();
  }

  @Override
  protected boolean isRetiredOptionAllowed() {
    // Allows filtering on retired values.
    return true;
  }

  void setColumnFilter() {
    // A null value stores a null filter under the column's name. A non-null value builds an
    // equality filter on the column's property, choosing the query form when the iterator uses a
    // query.
    setColumnFilter(_value == null
        ? null
        : new TableFilterWrapper(createBeanPropertyFilter(getIteratorWidget().usesQuery(), (IEntityPropertyInfo) getConfig().getPropertyInfo(), _value)));
  }

  IteratorWidget getIteratorWidget() {
    // The iterator is taken as the parent of the nearest iterator facet ancestor of this widget.
    PCFElement iteratorHeader = PCFElementFindUtil.findAncestor(this, PCFElementByClassCriteria.ITERATOR_FACET_WIDGET);
    return (IteratorWidget)iteratorHeader.getParent();
  }
  
  private void setColumnFilter(TableFilterWrapper filter) {
    IteratorWidget iterator = getIteratorWidget();
    iterator.getSettings().setFilter(getColumnFilterName(),
                                     filter,
                                     iterator);
    // Invalidated so the iterator's data is read again under the new filter.
    iterator.invalidateIteratorData();
  }

  private String getColumnFilterName() {
    // For example, a widget id of "Status" gives "__column_Status". Each header filter thus has
    // its own slot, and setting it again replaces the earlier filter.
    return "__column_" + getId();
  }

  @Override
  public HeaderCellFilterValueWidgetConfig getConfig() {
    return (HeaderCellFilterValueWidgetConfig)getCompiledElement();
  }

  private static BeanBasedQueryFilter createBeanPropertyFilter(boolean bUseQuery, final IEntityPropertyInfo property, final Object value) {
    // Rejects a null value; setColumnFilter only calls this when _value is non-null.
    ArgCheck.nonNull(value, "value");
    // With a query, the equality restriction is added to the query itself and the same equality
    // test is applied to objects. Without a query, only the object test is applied. Either way,
    // objects that are not Beans never match.
    if (bUseQuery)
    {
      return new QueryBasedQueryFilter() {
        @Override
        public Query filterQuery( Query xQuery ) {
          xQuery.getPrimaryTableObject().getRestriction().compareEquals(property, value, true);
          return xQuery;
        }
        @Override
        public boolean applyFilter(Object xObj) {
          return xObj instanceof Bean && value.equals(((Bean)xObj).getFieldValue(property));
        }
      };
    }
    else
    {
      return new BeanBasedQueryFilter()
      {
        @Override
        public boolean applyFilter(Object xObj) {
          return xObj instanceof Bean && value.equals(((Bean)xObj).getFieldValue(property));
        }
      };
    }
  }

}
