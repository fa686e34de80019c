/*
 * A type-key choice in a list-view column header that filters the rows of its enclosing iterator.
 * The chosen value is held in _value, which the config's value handles read and write.
 * setColumnFilter turns that value into a filter stored under a per-column name in the iterator
 * settings, then invalidates the iterator data so the rows are rebuilt. The iterator is found by
 * walking up to the iterator facet ancestor and taking its parent. A null value installs a null
 * filter under the same name.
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

public class HeaderCellFilterValueWidget<T extends HeaderCellFilterValueWidgetConfig> extends TypeKeyValueWidget<T> implements IMinimizableWidgetWithIcon<T> {
  private Object _value;

  public HeaderCellFilterValueWidget(T compiledElement) {
    super(compiledElement);
  }

  Object getValue() {
    return _value;
  }

  void setValue(Object value){
    _value = value;
  }

  @Override
  public boolean hasPermittedAction() {
    // Permission comes from the on-change listener, which also refuses while the iterator is
    // editable.
    return getOnChangeListener().isPermitted(this);
  }

  @Override
  protected void onEnter() {
    super.onEnter();
    // Every onEnter applies this column's filter from the current value and invalidates the
    // iterator data, so a chosen filter is kept.
    setColumnFilter();
  }

  @Override
  protected boolean isRetiredOptionAllowed() {
    return true;
  }

  void setColumnFilter() {
    // The filter kind follows the iterator: a query-backed iterator gets a database-narrowing
    // filter, and any other iterator gets an in-memory one.
    setColumnFilter(_value == null ? null
            : new TableFilterWrapper(createBeanPropertyFilter(getIteratorWidget().usesQuery(), (IEntityPropertyInfo) getPropertyInfo(), _value)));
  }

  IteratorWidget getIteratorWidget() {
    // The parent of the iterator facet ancestor is expected to be the IteratorWidget and is cast
    // to it directly.
    PCFElement iteratorHeader = PCFElementFindUtil.findAncestorByCriteria(this, PCFElementByClassCriteria.ITERATOR_FACET_WIDGET);
    return (IteratorWidget)iteratorHeader.getParent();
  }

  private void setColumnFilter(TableFilterWrapper filter) {
    IteratorWidget iterator = getIteratorWidget();
    iterator.getSettings().setFilter(getColumnFilterName(), filter, iterator);
    iterator.invalidateIteratorData();
  }

  private String getColumnFilterName() {
    // One name per widget id, so setting a new value replaces this column's previous filter rather
    // than adding a second one.
    return "__column_" + getId();
  }

  private static BeanBasedQueryFilter createBeanPropertyFilter(boolean bUseQuery, final IEntityPropertyInfo property, final Object value) {
    // Non-null is required because applyFilter calls value.equals; setColumnFilter only gets here
    // with a non-null value.
    ArgCheck.nonNull(value, "value");

    if (bUseQuery) { // optimized filter will query database
      // The query variant restricts the database query by equality on the property and also
      // supplies the same equality test for in-memory checks.
      return new QueryBasedQueryFilter() {
        @Override
        public Query filterQuery(Query query) {
          query.getPrimaryTableObject().getRestriction().compareEquals(property, value, true);
          return query;
        }

        @Override
        public boolean applyFilter(Object obj) {
          // Objects that are not beans never match. The comparison uses the raw field value with
          // the chosen value's equals.
          return obj instanceof Bean && value.equals(InternalMethods.asBeanInternal((Bean)obj).getRawFieldValue(property));
        }
      };
    } else { // not optimized; will filter in list view
      return new BeanBasedQueryFilter() {
        @Override
        public boolean applyFilter(Object obj) {
          return obj instanceof Bean && value.equals(InternalMethods.asBeanInternal((Bean)obj).getRawFieldValue(property));
        }
      };
    }
  }
}
