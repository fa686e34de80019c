/*
 * A display-name column backed by one bean path: it reads the column value from a bean or a query
 * row, names one query column and, when sortable, one sort column, and compares beans in memory.
 * compile must run before the other calls, since it builds the sort path here and, through the
 * base class, the main bean path that getValueFromQueryRow and compareBeans use. When the sort
 * path ends in a denormalized linguistic column, compile swaps that leaf for its source property
 * so in-memory sorting reads the source value.
 */
package com.elnovio.pl.system.entity.displayName;

import com.elnovio.commons.entity.type2.ILinguisticDenormColumnPropertyInfoInternal;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.database.QueryRow;
import gw.api.locale.DisplayKey;
import gw.api.util.TypeUtil;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.GosuShop;
import gw.lang.parser.ISymbol;
import gw.pl.persistence.core.Bean;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class Column extends ColumnBase {
  /**
   * Parsed sort path, null when the node has no sortBeanPath; compareBeans falls back to the main
   * bean path when it is null.
   */
  private BeanPath _sortBeanPath;

  public Column(ColumnNode node) {
    super(node);
  }

  public void compile() {
    super.compile();

    String path = _node.getSortBeanPath();
    try {
      _sortBeanPath = StringUtils.isEmpty(path) ? null : new BeanPath(path);
      if (_sortBeanPath != null && _sortBeanPath.getLeafProperty() instanceof ILinguisticDenormColumnPropertyInfoInternal
              && InternalMethods.asIEntityPropInfoInternal((ILinguisticDenormColumnPropertyInfoInternal) _sortBeanPath
              .getLeafProperty()).isDenorm()) {
        // Cuts the leaf name off the end of the path text and appends the source property name, so
        // 'Contact.NameSort' whose source is Name becomes 'Contact.Name'; this relies on the leaf
        // name being the last text in the path.
        path = path.substring(0, path.length() - _sortBeanPath.getLeafProperty().getName().length());
        path += ((ILinguisticDenormColumnPropertyInfoInternal) _sortBeanPath.getLeafProperty()).getSourceProperty()
                .getName();
        _sortBeanPath = new BeanPath(path);
      }
    } catch (Exception e) {
      // Parse failures are recorded as validation errors instead of being thrown, so compile
      // always returns and callers must check getValidationErrors.
      _errors.add(new DisplayNameValidationIssue(DisplayKey
              .get("Java.DisplayName.Attribute.SortBeanPath") + " for '" + _node.getName() + "': " + e.getMessage(),
              _node.getLocation()));
    }
  }

  public ISymbol getBeathPathSymbol() {
    String name = getNode().getName();
    // A null column name becomes an empty string so a symbol is still created.
    name = name == null ? "" : name;
    return GosuShop.createSymbol(name, getBeanPathType(), null);
  }

  public Object getValueFromBean(Bean bean) {
    return getBeanPathValue(getBeanPathBeanPath(), bean);
  }

  public Object getValueFromQueryRow(String rootExpression, QueryRow row) {
    String beanPath = getFullBeanPath(rootExpression);
    // The row must have been queried with getQueryColumns for the same root expression, since both
    // derive the same full path from the node's beanPath.
    if (!row.containsColumn(beanPath)) {
      throw new IllegalArgumentException("Cannot find column for path " + beanPath + " in query row");
    }
    Object result = row.getColumn(beanPath);
    // When the leaf is an entity property with a data type, the raw column value is converted to
    // application form; otherwise the row value is returned as is.
    IQueryablePropertyInfo property = _beanPathBeanPath.getQueryableProperty();
    if (property instanceof IEntityPropertyInfo) {
      IDataType dataType = DataTypes.get(property);
      if (dataType != null) {
        result = dataType.asPersistentDataType().beanToApplication(null, (IEntityPropertyInfo) property, result);
      }
    }
    return result;
  }

  public Collection<QueryColumnBeanPath> innerGetQueryColumns(String rootExpression, IEntityType entityType) {
    String beanPath = getFullBeanPath(getNode().getBeanPath(), rootExpression);
    return Collections.singletonList(new QueryColumnBeanPath(beanPath));
  }

  public List<OrderByColumn> getSortColumns(String rootExpression, IEntityType entityType) {
    if (!isSortable()) {
      return Collections.emptyList();
    }
    // SQL sorting uses the raw sortBeanPath text, not the denorm-adjusted _sortBeanPath that
    // compareBeans uses.
    String baseBeanPath = StringUtils.isEmpty(getNode().getSortBeanPath()) ? getNode()
            .getBeanPath() : getNode().getSortBeanPath();
    String beanPath = getFullBeanPath(baseBeanPath, rootExpression);
    return Collections.singletonList(new OrderByColumn(new QueryColumnBeanPath(beanPath), 0));
  }

  public int compareBeans(Bean o1, Bean o2, IEntityType beanType) {
    if (!isSortable()) {
      return 0;
    }
    // use the sort bean path if we have one
    BeanPath beanPath = _sortBeanPath;
    if (beanPath == null) {
      beanPath = getBeanPathBeanPath();
    }
    Object o1Value = getLeafFieldValue(beanPath, o1);
    Object o2Value = getLeafFieldValue(beanPath, o2);
    return compareValues(o1Value, o2Value);
  }

  public String getSortBeanPath() {
    return _node.getSortBeanPath();
  }

  private Object getLeafFieldValue(BeanPath beanPath, Bean bean) {
    IEntityType rootBeanType = beanPath.getRootType();
    // A bean whose type cannot be assigned to the path root yields null, which compareValues sorts
    // ahead of any non-null value.
    if (TypeUtil.isNominallyOrStructurallyAssignable(rootBeanType, bean.getIntrinsicType())) {
      return beanPath.getLeafFieldValue(bean);
    }
    // Ignore in polymorphic bean case
    return null;
  }
}
