/*
 * Shared base for display-name columns: it holds the parsed column node, validates it in compile,
 * and caches full bean paths and query columns per root expression. compile resets both caches and
 * the error list, then parses the bean path whose leaf type becomes the column type; subclasses
 * extend compile and depend on its results. Cache misses are computed under the TypeSystem lock
 * with a second lookup, so concurrent callers compute each root expression once.
 * SORT_ORDER_COMPARATOR and compareValues set how columns and their values are ordered.
 */
package com.elnovio.pl.system.entity.displayName;

import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.locale.IdentifierUtil;

import gw.api.database.QueryRow;
import gw.api.locale.DisplayKey;
import gw.api.util.LocaleUtil;
import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.lang.parser.ISymbol;
import gw.lang.parser.Keyword;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

public abstract class ColumnBase {
  /**
   * Set by compile from the node's beanPath; null before the first compile and left unchanged when
   * parsing fails.
   */
  protected BeanPath _beanPathBeanPath;
  protected IType _beanPathType;
  /**
   * Full bean path per root expression, filled by getFullBeanPath(String) and cleared by compile;
   * being a ConcurrentHashMap, it throws NullPointerException on a null root expression.
   */
  protected ConcurrentHashMap<String, String> _fullBeanPaths;
  protected ConcurrentHashMap<String, Collection<QueryColumnBeanPath>> _queryColumnsMap;
  protected ColumnNode _node;
  /**
   * Nothing in this class adds to _warnings, and compile clears only _errors.
   */
  protected List<DisplayNameValidationIssue> _errors, _warnings;

  protected ColumnBase(ColumnNode node) {
    _node = node;
    _fullBeanPaths = new ConcurrentHashMap<String, String>();
    _queryColumnsMap = new ConcurrentHashMap<String, Collection<QueryColumnBeanPath>>();
    _errors = new ArrayList<DisplayNameValidationIssue>();
    _warnings = new ArrayList<DisplayNameValidationIssue>();
  }

  protected ColumnNode getNode() {
    return _node;
  }

  public BeanPath getBeanPathBeanPath() {
    return _beanPathBeanPath;
  }

  public IType getBeanPathType() {
    return _beanPathType;
  }

  public abstract ISymbol getBeathPathSymbol();

  public abstract Object getValueFromBean(Bean bean);

  public abstract Object getValueFromQueryRow(String rootExpression, QueryRow row);

  public final Collection<QueryColumnBeanPath> getQueryColumns(String rootExpression, IEntityType entityType) {
    Collection<QueryColumnBeanPath> queryColumns = _queryColumnsMap.get(rootExpression);
    // The first lookup avoids the lock; repeating it under the lock keeps two threads that both
    // missed from computing and storing the value twice.
    if (queryColumns == null) {
      TypeSystem.lock();
      try {
        queryColumns = _queryColumnsMap.get(rootExpression);
        if (queryColumns == null) {
          queryColumns = innerGetQueryColumns(rootExpression, entityType);
          _queryColumnsMap.put(rootExpression, queryColumns);
        }
      } finally {
        TypeSystem.unlock();
      }
    }
    return queryColumns;
  }

  protected abstract Collection<QueryColumnBeanPath> innerGetQueryColumns(String rootExpression,
                                                                          IEntityType entityType);

  public abstract List<OrderByColumn> getSortColumns(String rootExpression, IEntityType entityType);

  protected String getFullBeanPath(String rootExpression) {
    String fullPath = _fullBeanPaths.get(rootExpression);
    if (fullPath == null) {
      TypeSystem.lock();
      try {
        fullPath = _fullBeanPaths.get(rootExpression);
        if (fullPath == null) {
          fullPath = getFullBeanPath(_node.getBeanPath(), rootExpression);
          _fullBeanPaths.put(rootExpression, fullPath);
        }
      } finally {
        TypeSystem.unlock();
      }
    }
    return fullPath;
  }

  protected String getFullBeanPath(String baseBeanPath, String rootExpression) {
    if (!StringUtils.isEmpty(rootExpression)) {
      rootExpression += ".";
    }
    // Drops the path up to its first dot and prefixes the root: 'Contact.Address.City' with root
    // 'c' gives 'c.Address.City', and with an empty root 'Address.City'; a path with no dot is
    // kept whole because indexOf returns -1.
    return rootExpression + baseBeanPath.substring(baseBeanPath.indexOf('.') + 1);
  }

  @SuppressWarnings({"unchecked"})
  protected int compareValues(Object o1Value, Object o2Value) {
    // Strings use the locale comparator and other Comparable pairs their natural order, which
    // throws ClassCastException if the two types cannot be compared.
    if (o1Value instanceof String && o2Value instanceof String) {
      return LocaleUtil.getComparator().compare((String) o1Value, (String) o2Value);
    } else if (o1Value instanceof Comparable && o2Value instanceof Comparable) {
      return ((Comparable) o1Value).compareTo(o2Value);
    } else {
      // Left-over cases: two nulls are equal, null sorts before non-null, and otherwise the
      // toString forms are compared by locale.
      if (o1Value == null) {
        return o2Value == null ? 0 : -1;
      }
      if (o2Value == null) {
        return 1;
      }
      return LocaleUtil.getComparator().compare(o1Value.toString(), o2Value.toString());
    }
  }

  protected Object getBeanPathValue(BeanPath beanPath, Bean bean) {
    // A null bean, or one whose type does not fit the path root, yields null instead of failing.
    if (bean != null && TypeUtil.isNominallyOrStructurallyAssignable(beanPath.getRootType(), bean.getIntrinsicType())) {
      return beanPath.getLeafFieldValue(bean);
    } else {
      // Ignore in polymorphic bean case
      return null;
    }
  }

  public abstract int compareBeans(Bean o1, Bean o2, IEntityType beanType);

  final static Comparator<ColumnBase> SORT_ORDER_COMPARATOR = new Comparator<ColumnBase>() {
    public int compare(ColumnBase c1, ColumnBase c2) {
      // Unsortable columns go after sortable ones and tie among themselves; sortable ones order by
      // numeric sortOrder, so 2 against 5 gives -3 and the column with 2 comes first.
      if (!c1.isSortable()) {
        return !c2.isSortable() ? 0 : 1;
      }
      if (!c2.isSortable()) {
        return -1;
      }
      int sort1 = Integer.parseInt(c1._node.getSortOrder());
      int sort2 = Integer.parseInt(c2._node.getSortOrder());
      return sort1 - sort2;
    }
  };


  public String toString() {
    return _node.getName() + ": " + _node.getBeanPath() + "(" + _node.getSortOrder() + ")";
  }

  protected String getEntityName() {
    return _node.getName();
  }

  public void compile() {
    // Clearing first stops paths and query columns from an earlier compile being reused after the
    // node has changed.
    _fullBeanPaths.clear();
    _queryColumnsMap.clear();
    _errors.clear();
    String columnName = _node.getName();
    if (!IdentifierUtil.isValidIdentifier(columnName, false, true)) {
      addError("'" + columnName + "' is not a valid identifier. Please use another name for this displayName column.");
    }
    if (Keyword.isKeyword(columnName)) {
      addError("'" + columnName + "' is a reserved word. Please use another name for this displayName column.");
    }
    try {
      _beanPathBeanPath = new BeanPath(_node.getBeanPath());
      // The raw leaf property's feature type becomes the column type returned by getBeanPathType.
      _beanPathType = _beanPathBeanPath.getLeafPropertyRaw().getFeatureType();
    } catch (Exception e) {
      addError(DisplayKey.get("Java.DisplayName.Attribute.BeanPath") + " for '" + _node.getName() + "': " + e);
    }
    if (isSortable()) {
      try {
        // Parsed only to validate here; SORT_ORDER_COMPARATOR parses it again, so a column that
        // failed this check throws there.
        Integer.parseInt(_node.getSortOrder());
      } catch (NumberFormatException e) {
        addError("Sort Order for '" +  _node.getName() + "' is invalid. Sort order must be an integer or \"none\"");
      }
    }
    // If present, parse the use entity name attribute.  Generate an error if it's not one of the valid values.
    Object useDisplayNameValue = _node.getAttributeValue(ColumnNode.DISPLAY_NAME);
    String useDisplayName = useDisplayNameValue == null ? null : useDisplayNameValue.toString();
    // A missing or blank displayName is skipped; any other value must be true or false, ignoring
    // case and surrounding spaces.
    if (useDisplayName != null && useDisplayName.trim().length() != 0) {
      useDisplayName = useDisplayName.trim();
      if (!useDisplayName.equalsIgnoreCase("true") && !useDisplayName.equalsIgnoreCase("false")) {
        addError("Use Entity Name for '" + _node.getName() + "' is invalid. Use entity name must be either \"true\" or \"false\"");
      } else if (_beanPathBeanPath != null) {
        IPropertyInfo property = _beanPathBeanPath.getLeafProperty();
        if (property != null) {
          IType type = property.getFeatureType();
          if (!(type instanceof IEntityType)) {
            if (useDisplayName.equalsIgnoreCase("true")) {
            }
          }
        }
      }
    }
  }

  public void addError(final String msg) {
    _errors.add(new DisplayNameValidationIssue(msg, _node.getLocation()));
  }

  protected boolean isSortable() {
    // Sortable when sortOrder is present, non-empty and not exactly 'none'; the check is
    // case-sensitive.
    return !StringUtils.isEmpty(_node.getSortOrder()) && !_node.getSortOrder().equals("none");
  }

  public Collection<? extends DisplayNameValidationIssue> getValidationErrors() {
    // Returns the live list, so the next compile empties what callers hold.
    return _errors;
  }

  public Collection<? extends DisplayNameValidationIssue> getValidationWarnings() {
    return _warnings;
  }
}
