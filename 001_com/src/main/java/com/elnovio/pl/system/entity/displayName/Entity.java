/*
 * Holds the runtime form of one entity's display names, built from a parsed EntityNode. initialize
 * turns column nodes into sorted ColumnBase objects, wraps each DisplayName node, resolves the
 * entity type and then computes cachability. To render a name, column values are read from a bean
 * or query row into an argument array in column order and passed to the DisplayName chosen by
 * type. getSymbols yields symbols in that same order for compileAllDisplayNames. The sorted
 * columns also drive query columns, sort columns and bean comparison.
 */
package com.elnovio.pl.system.entity.displayName;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.type2.CarbonEntityTypeLoader;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.entity.type2.IQueryType;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.util.ArgCheck;

import gw.api.database.IQueryBeanResult;
import gw.api.database.QueryRow;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.parser.ISymbol;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Entity {
  /**
   * Set by initialize from the type system, or replaced through setName; stays null when no entity
   * type matches the node's name.
   */
  private IEntityType _entityType;

  private List<ColumnBase> _columns;
  private List<DisplayName> _displayNames;
  private boolean _cacheable = false;

  public Entity(EntityNode node) {
    initialize(node);
  }

  public void initialize(EntityNode node) {
    // This value is provisional; determineCachability at the end of initialize overwrites it.
    _cacheable = true;
    _columns = new ArrayList<ColumnBase>();
    for (ColumnNode column : node.getColumns().getColumns()) {
      _columns.add(createColumn(column));
    }
    // Sorting fixes the column order that getSymbols, the value arrays and compareBeans all rely
    // on, so symbol i and argument i refer to the same column.
    Collections.sort(_columns, ColumnBase.SORT_ORDER_COMPARATOR);

    _displayNames = new ArrayList<DisplayName>();
    for (DisplayNameNode displayName : node.getDisplayNames()) {
      _displayNames.add(new DisplayName(displayName, this));
    }

    // A missing entity only logs a configuration error; the object is still built with a null
    // type.
    _entityType = (IEntityTypeInternal) TypeSystem.getByFullNameIfValid(CarbonEntityTypeLoader.ENTITY_PREFIX + node.getName());
    if (_entityType == null) {
      LoggerCategory.CONFIG.error("Cannot compile display name for " + node.getName() + ": no such entity exists");
    }

    determineCachability();
  }

  protected void determineCachability() {
    _cacheable = calculateCachable();
  }

  // Only entities whose columns are all plain, unlinked, non-reference values can be cached
  private boolean calculateCachable() {
    for (ColumnBase columnBase : _columns) {
      // A column that is itself a display name blocks caching, as does a column without a bean
      // path.
      if (columnBase instanceof DisplayNameColumn) {
        return false;
      }
      BeanPath beanPath = columnBase.getBeanPathBeanPath();
      if (beanPath == null) {
        return false;
      }
      if (beanPath.getLinks().length > 0) {
        return false;
      }
      // A leaf typed as Key or Bean, or any subtype of them, or an array property, returns false.
      if (TypeSystem.get(Key.class).isAssignableFrom(beanPath.getLeafPropertyRaw().getFeatureType()) ||
          TypeSystem.get(Bean.class).isAssignableFrom(beanPath.getLeafPropertyRaw().getFeatureType()) ||
          beanPath.getLeafPropertyRaw() instanceof IArrayPropertyInfo
          ) {
        return false;
      }
    }
    return true;
  }


  private ColumnBase createColumn(ColumnNode column) {
    // If building the column throws, the exception is swallowed and a plain Column is built from
    // the same node instead.
    try {
      if (column.isDisplayName()) {
        return new DisplayNameColumn(column);
      } else {
        return new Column(column);
      }
    } catch (Exception e) {
      return new Column(column);
    }
  }

  /**
   * Unlike initialize, an unknown name here throws IllegalArgumentException and leaves the current
   * type unchanged.
   */
  public void setName(String name) {
    IEntityType entityType = MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(name);
    if (entityType == null) {
      throw new IllegalArgumentException("Cannot find type for entity name " + name);
    }
    _entityType = entityType;
  }

  public IEntityType getEntityType() {
    return _entityType;
  }

  /**
   * Every display name is compiled against the same symbol list, so expressions refer to columns
   * by their symbol names; _entityType must be non-null here.
   */
  public void compileAllDisplayNames() {
    List<ISymbol> symbols = getSymbols();
    for (DisplayName dn : _displayNames) {
      dn.compileExpression(_entityType.getRelativeName(), symbols);
    }
  }

  /**
   * Compiles first, then rethrows the first stored parse error in display-name order; any later
   * errors are not reported.
   */
  public void reportCompileErrors() {
    compileAllDisplayNames();

    for (DisplayName dn : _displayNames) {
      RuntimeException error = dn.getParseError();
      if (error != null) {
        throw error;
      }
    }
  }


  String getEntityName() {
    return _entityType.getRelativeName();
  }

  public List<ISymbol> getSymbols() {
    List<ISymbol> symbols = new ArrayList<ISymbol>();
    for (ColumnBase _column : _columns) {
      symbols.add(_column.getBeathPathSymbol());
    }
    return symbols;
  }

  public String getDisplayNameFromBean(Bean bean, String type) {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.NAME_FOR_BEAN);
    try {
      // A value is collected for every column, whether or not the chosen expression uses it.
      Object[] args = new Object[_columns.size()];
      for (int i = 0; i < _columns.size(); i++) {
        args[i] = _columns.get(i).getValueFromBean(bean);
      }

      // The lookup sits outside the inner try, so an unknown type surfaces as the
      // NullPointerException from getDisplayName rather than being wrapped.
      DisplayName displayName = getDisplayName(type);

      try {
        return displayName.getDisplayName(args);
      } catch (Exception e) {
        throw new RuntimeException("Could not parse display name expression for bean type " + _entityType, e);
      }
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  public String getDisplayNameFromBean(Bean bean) {
    return getDisplayNameFromBean(bean, null);
  }

  public String getDisplayNameFromQueryRow(String rootExpression, QueryRow row) {
    return getDisplayNameFromQueryRow(rootExpression, row, null);
  }


  public String getDisplayNameFromQueryRow(String rootExpression, QueryRow row, String type) {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.NAME_FOR_QUERY_ROW);
    try {
      Object[] args = new Object[_columns.size()];
      for (int i = 0; i < _columns.size(); i++) {
        args[i] = _columns.get(i).getValueFromQueryRow(rootExpression, row);
      }
      try {
        // Here the lookup is inside the try, so an unknown type is also wrapped in the
        // RuntimeException, unlike getDisplayNameFromBean.
        return getDisplayName(type).getDisplayName(args);
      } catch (Exception e) {
        throw new RuntimeException("Could not parse display name expression for bean type " + _entityType, e);
      }
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  public int getNumQueryColumns() {
    return _columns.size();
  }

  public void addSortColumns(IQueryBeanResult processor) {
    // The root expression is the relative name of the query's entity type; the cast assumes the
    // processor's intrinsic type is an IQueryType.
    List<OrderByColumn> c = getSortColumns(((IQueryType) processor.getIntrinsicType()).getEntityType().getRelativeName());
    processor.orderBy(c);
  }

  /**
   * Each column may contribute several query columns; they are concatenated in sorted column
   * order.
   */
  public List<QueryColumnBeanPath> getQueryColumns(String rootExpression) {
    List<QueryColumnBeanPath> retValue = new ArrayList<QueryColumnBeanPath>();
    for (ColumnBase column : _columns) {
      retValue.addAll(column.getQueryColumns(rootExpression, _entityType));
    }
    return retValue;
  }

  public List<OrderByColumn> getSortColumns(String rootExpression) {
    List<OrderByColumn> retValue = new ArrayList<OrderByColumn>();
    for (ColumnBase column : _columns) {
      retValue.addAll(column.getSortColumns(rootExpression, _entityType));
    }
    return retValue;
  }

  /**
   * Beans are compared column by column in sorted order and the first non-zero result wins; 0
   * comes back when all columns tie or there are none. Example: if the first column compares equal
   * and the second gives -1, the result is -1.
   */
  public int compareBeans(Bean o1, Bean o2) {
    ArgCheck.nonNull(o1, "o1");
    ArgCheck.nonNull(o2, "o2");
    if (!_entityType.isAssignableFrom(o1.getEntityIntrinsicType())) {
      throw new IllegalArgumentException("o1 is of type " + o1.getEntityIntrinsicType() + " which is not a subclass of " + _entityType);
    }
    if (!_entityType.isAssignableFrom(o2.getEntityIntrinsicType())) {
      throw new IllegalArgumentException("o2 is of type " + o2.getEntityIntrinsicType() + " which is not a subclass of " + _entityType);
    }

    int retValue = 0;
    for (ColumnBase column : _columns) {
      retValue = column.compareBeans(o1, o2, _entityType);
      if (retValue != 0) {
        break;
      }
    }
    return retValue;
  }

  public boolean isCacheable() {
    return _cacheable;
  }

  void validate(List errors) {
  }

  /**
   * Returns the first display name whose type equals the requested one; a null request matches
   * only a display name with a null type. With no match it throws NullPointerException naming the
   * type, or "default" for null.
   */
  private DisplayName getDisplayName(String type) {
    for (DisplayName displayName : _displayNames) {
      if (type == null) {
        if (displayName.getType() == null) {
          return displayName;
        }
      } else {
        if (displayName.getType() != null && type.compareTo(displayName.getType()) == 0) {
          return displayName;
        }
      }
    }
    throw new NullPointerException("Could not find display of type " + (type == null ? "default" : type) + " for entity " + getEntityName());
  }

  public void clearCompiledExpressions() {
    for (DisplayName dn : _displayNames) {
      dn.clearCompiledExpression();
    }
  }
}
