/*
 * Compiles one parsed display-name definition into runtime objects, then uses them to build names,
 * query columns, sort orders and comparisons for beans of that entity type. compile() must run
 * first. It resolves the entity type, builds and compiles the columns, records validation issues,
 * sorts the columns, compiles each display name and decides cachability. Name lookups then gather
 * one value per column, in column order, into an argument array and pass it to the DisplayName
 * chosen by type. The query and sort helpers concatenate what each column contributes. Issues are
 * collected in lists for later reporting rather than stopping compile, except when the entity type
 * cannot be found, which ends compile early.
 */
package com.elnovio.pl.system.entity.displayName;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.elnovio.commons.entity.type2.QueryTypes;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.database.IQueryBeanResult;
import gw.api.database.QueryRow;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.util.TypeUtil;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.parser.IParseTree;
import gw.lang.parser.ISymbol;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;
import gw.pl.util.ArgCheck;
import gw.xml.FileNameAndLineNumber;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * This is used for validation, code parsing and determining names for bean objects.
 *
 */
public class Entity {
  /**
   * Set by compile() from "entity." plus the node name, or by setName; it stays null until then,
   * or after compile fails to find the type.
   */
  private IEntityType _entityType;
  /**
   * After compile() this list is in sort-order sequence, and each column's index is the index of
   * its value in every argument array handed to a display name.
   */
  private List<ColumnBase> _columns;
  private List<DisplayName> _displayNames;
  /**
   * compile() sets this to true and then determineCachability recomputes it, so its final value
   * comes from calculateCachable.
   */
  private boolean _cacheable = false;
  /**
   * Holds entity-level issues only; getValidationErrors adds column and display-name issues when
   * asked.
   */
  private List<DisplayNameValidationIssue> _errors;
  private EntityNode _node;

  public Entity(EntityNode node) {
    _node = node;
    _columns = new ArrayList<ColumnBase>();
    _displayNames = new ArrayList<DisplayName>();
    _errors = new ArrayList<DisplayNameValidationIssue>();
  }

  protected void determineCachability() {
    _cacheable = calculateCachable();
  }

  /**
   * Returns true only if every column is a plain column whose bean path resolves with no links and
   * whose leaf is not a Key, a Bean or an array property. A single display-name column or
   * unresolved path makes it false, and an empty column list gives true.
   */
  private boolean calculateCachable() {
    for (ColumnBase columnBase : _columns) {
      if (columnBase instanceof DisplayNameColumn) {
        return false;
      } else {
        BeanPath beanPath = columnBase.getBeanPathBeanPath();
        // bean path must be valid
        if (beanPath == null) {
          return false;
        }
        // no traversal is allowed
        if (beanPath.getLinks().length > 0) {
          return false;
        }
        // neither typekeys nor foreign keys are allowed
        if (TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(Key.class), beanPath.getLeafPropertyRaw().getFeatureType()) ||
            TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(Bean.class), beanPath.getLeafPropertyRaw().getFeatureType()) ||
            beanPath.getLeafPropertyRaw() instanceof IArrayPropertyInfo) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * An exception from the display-name check, or from building either column, falls back to a
   * plain Column, so one odd node does not abort the whole compile.
   */
  private ColumnBase createColumn(ColumnNode column) {
    try {
      if (column.isDisplayName()) {
        return new DisplayNameColumn(column);
      } else {
        return new Column(column);
      }
    } catch (Exception e) {
      // fall back to a plain column if the node cannot be inspected
      return new Column(column);
    }
  }

  /**
   * Looks the type up through the intrinsic type factory and rejects unknown names; it neither
   * reads the node nor reruns compile.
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
   * Clears all derived state first, so compile can be rerun on the same node without duplicating
   * columns, display names or errors.
   */
  public void compile() {
    _errors.clear();
    _columns.clear();
    _displayNames.clear();
    _cacheable = true;

    // check to see if the name and the file name match
    String fname = _node.getNameFromFile();
    // getNameFromFile cuts the file name at its first dot, so a file "Contact.xml" matches only a
    // name attribute of exactly "Contact".
    if (!_node.getName().equals(fname)) {
      _errors.add(new DisplayNameValidationIssue("The display name file '" + _node.getLocation().getFileName() + "' does not match the name of the entity '" + _node.getName() + "' specified in the file.", _node.getLocation()));
    }

    String fullyQualifiedName = "entity." + _node.getName();
    _entityType = (IEntityType) TypeSystem.getByFullNameIfValid(fullyQualifiedName);
    // Returning here leaves the column and display-name lists empty, so later name lookups fail in
    // getDisplayName.
    if (_entityType == null) {
      _errors.add(new DisplayNameValidationIssue("The entity type '" + fullyQualifiedName + "' does not exist.", _node.getLocation()));
      return;
    }

    // check sorting
    Multimap<String, String> sortOrderMap = HashMultimap.create();

    // create columns
    for (ColumnNode columnNode : _node.getColumns().getColumns()) {
      ColumnBase column = createColumn(columnNode);
      _columns.add(column);
      column.compile();
      String sortOrder = column.getNode().getSortOrder();
      if (sortOrder != null && sortOrder.trim().length() > 0) {
        sortOrderMap.put(sortOrder.trim(), column.getNode().getName());
      }
    }
    // Both duplicate checks run on file order before sorting, so the first occurrence is accepted
    // and each later repeat gets the error.
    verifyColumnNamesAreUnique(_columns);
    verifySortPathsAreUnique(_columns);

    for (String sortOrder : sortOrderMap.keySet()) {
      Collection<String> columnNames = sortOrderMap.get(sortOrder);
      // "none" in any letter case may be shared by many columns. Any other value on two or more
      // columns adds one entity-level error listing them, e.g. sort order "1" on columns A and B
      // gives "Multiple columns with sort order '1' defined: A, B, " with the names in set order.
      if (!sortOrder.equalsIgnoreCase("none")) {
        if (columnNames.size() > 1) {
          String s = "Multiple columns with sort order '" + sortOrder + "' defined: ";
          for (String columnName : columnNames) {
            s += columnName + ", ";
          }
          _errors.add(new DisplayNameValidationIssue(s, _node.getLocation()));
        }
      }
    }
    
    // Sort the columns to let the code handle the required column ordering.
    Collections.sort(_columns, ColumnBase.SORT_ORDER_COMPARATOR);

    // compile display names
    for (DisplayNameNode displayNameNode : _node.getDisplayNames()) {
      DisplayName displayName = new DisplayName(displayNameNode, this);
      _displayNames.add(displayName);
      displayName.compile();
    }

    // determine cachabilities
    determineCachability();
  }

  /**
   * If any columns have overlapping sort bean paths, then add an
   * error to that column.
   */
  void verifySortPathsAreUnique(List< ? extends ColumnBase> columns) {
    // Only Column instances with a non-empty sort bean path take part; a null list does nothing.
    Set<String> sortPaths = new HashSet<String>();
    if (columns != null) {
      for (ColumnBase column : columns) {
        if (column instanceof Column) {
          String sortBeanPath = ((Column) column).getSortBeanPath();
          if (StringUtils.isEmpty(sortBeanPath)) {
            continue;
          }
          if (sortPaths.contains(sortBeanPath)) {
            column.addError("Duplicate Sort Order Targets were found");
          }
          sortPaths.add(sortBeanPath);
        }
      }
    }
  }

  /**
   * If any columns have overlapping column names, add an
   * error to that column.
   */
  void verifyColumnNamesAreUnique(List< ? extends ColumnBase> columns) {
    Set<String> names = new HashSet<String>();
    if (columns != null) {
      for (ColumnBase column : columns) {
        String name = column.getNode().getName();
        if (StringUtils.isEmpty(name)) {
          continue;
        }
        if (names.contains(name)) {
          column.addError("Duplicate column names were found");
        }
        names.add(name);
      }
    }
  }

  String getEntityName() {
    // Falls back to the node's name when the type is unresolved, so messages can still name the
    // entity.
    if (_entityType == null) {
      return _node.getName();
    }
    return _entityType.getRelativeName();
  }

  /**
   * Gets all the symbols for useage in the Gosu code parser.
   */
  public List<ISymbol> getSymbols() {
    // One symbol per column, in the same order as the column list.
    List<ISymbol> symbols = new ArrayList<ISymbol>();
    for (ColumnBase column : _columns) {
      symbols.add(column.getBeathPathSymbol());
    }
    return symbols;
  }

  /**
   * Gets the default display name for a bean.
   */
  public String getDisplayNameFromBean(Bean bean) {
    return getDisplayNameFromBean(bean, null);
  }

  /**
   * Gets a formatted name for a bean.
   */
  public String getDisplayNameFromBean(Bean bean, String type) {
    // The frame is popped in finally, so profiling stays balanced even when evaluation throws.
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.NAME_FOR_BEAN);
    try {
      // Collect the column values to pass to the display name expression
      Object[] args = new Object[_columns.size()];
      for (int i = 0; i < _columns.size(); i++) {
        args[i] = _columns.get(i).getValueFromBean(bean);
      }
      // The lookup sits outside the inner try, so a missing type surfaces as getDisplayName's
      // NullPointerException rather than the wrapped RuntimeException.
      DisplayName format = getDisplayName(type);
      try {
        return format.getDisplayName(args);
      }

      catch (Exception e) {
        // Any failure while evaluating the expression is wrapped with the entity type for context.
        throw new RuntimeException("Could not parse display name expression for bean type " + _entityType, e);
      }

    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  public String getDisplayNameFromQueryRow(String rootExpression, QueryRow row) {
    return getDisplayNameFromQueryRow(rootExpression, row, null);
  }

  public String getDisplayNameFromQueryRow(String rootExpression, QueryRow row, String type) {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.NAME_FOR_QUERY_ROW);
    try {
      // Collect the column values to pass to the display name expression
      Object[] args = new Object[_columns.size()];
      for (int i = 0; i < _columns.size(); i++) {
        args[i] = _columns.get(i).getValueFromQueryRow(rootExpression, row);
      }
      try {
        // Unlike the bean variant, the lookup is inside the try here, so a missing type is also
        // wrapped in the RuntimeException.
        return getDisplayName(type).getDisplayName(args);
      }
      catch (Exception e) {
        throw new RuntimeException("Could not parse display name expression for bean type " + _entityType, e);
      }
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  public void addSortColumns(IQueryBeanResult processor) {
    // Uses the relative name of the query's primary entity type as the root expression, then
    // applies the collected columns as the query's ordering.
    List<OrderByColumn> queryColumns = getSortColumns(QueryTypes.getPrimaryEntityType(processor.getIntrinsicType()).getRelativeName());
    InternalMethods.asIQueryResultInternal(processor).orderBy(queryColumns);
  }

  public List<QueryColumnBeanPath> getQueryColumns(String rootExpression) {
    List<QueryColumnBeanPath> columns = new ArrayList<QueryColumnBeanPath>();
    for (ColumnBase column : _columns) {
      // A column may contribute several query columns or none; they are appended in column order.
      columns.addAll(column.getQueryColumns(rootExpression, _entityType));
    }
    return columns;
  }

  public List<OrderByColumn> getSortColumns(String rootExpression) {
    List<OrderByColumn> columns = new ArrayList<OrderByColumn>();
    for (ColumnBase column : _columns) {
      columns.addAll(column.getSortColumns(rootExpression, _entityType));
    }
    return columns;
  }

  /**
   * Compares two objects of a beans that are defined by this set of column
   */
  public int compareBeans(Bean o1, Bean o2) {
    // Both beans must be non-null and assignable to this entity type, otherwise an exception is
    // thrown before any column is read.
    ArgCheck.nonNull(o1, "o1");
    ArgCheck.nonNull(o2, "o2");
    if (!TypeUtil.isNominallyOrStructurallyAssignable(_entityType, o1.getIntrinsicType())) {
      throw new IllegalArgumentException("o1 is of type " + o1.getIntrinsicType() + " which is not a subclass of " + _entityType);
    }
    if (!TypeUtil.isNominallyOrStructurallyAssignable(_entityType, o2.getIntrinsicType())) {
      throw new IllegalArgumentException("o2 is of type " + o2.getIntrinsicType() + " which is not a subclass of " + _entityType);
    }
    int retValue = 0;
    // Columns are compared in sorted order and the first non-zero result decides; all columns
    // equal, or no columns, gives 0.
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

  /**
   * Get's the name expression based on type.
   */
  public DisplayName getDisplayName(String type) {
    // A null type matches only a display name with no type, and a non-null type needs an exact,
    // case-sensitive match; the first match in file order wins.
    for (DisplayName displayName : _displayNames) {
      if (type == null) {
        if (displayName.getType() == null) {
          return displayName;
        }
      } else {
        if (displayName.getType() != null) {
          if (type.compareTo(displayName.getType()) == 0) {
            return displayName;
          }
        }
      }
    }
    throw new NullPointerException("Could not find display of type " + (type == null ? "default" : type) + " for entity " + getEntityName());
  }

  public List<DisplayNameValidationIssue> getValidationErrors() {
    List<DisplayNameValidationIssue> allErrors = new ArrayList<DisplayNameValidationIssue>();
    // Entity-level issues come first, then column issues, then display-name issues.
    allErrors.addAll(_errors);

    for (ColumnBase column : _columns) {
      allErrors.addAll(column.getValidationErrors());
    }

    for (DisplayName displayName : _displayNames) {
      allErrors.addAll(displayName.getValidationErrors());
    }

    return allErrors;
  }

  public List<IParseTree> getParseTrees() {
    List<IParseTree> parsedElements = new ArrayList<IParseTree>();
    for (DisplayName displayName : _displayNames) {
      IParseTree parseTree = displayName.getParseTree();
      // Display names with no parse tree are skipped, so the list may be shorter than the
      // display-name list.
      if (parseTree != null) {
        parsedElements.add(parseTree);
      }
    }
    return parsedElements;
  }

  public List<DisplayNameValidationIssue> getValidationWarnings() {
    List<DisplayNameValidationIssue> allWarnings = new ArrayList<DisplayNameValidationIssue>();

    // Warnings come only from columns; display names contribute none here.
    for (ColumnBase column : _columns) {
      allWarnings.addAll(column.getValidationWarnings());
    }
    return allWarnings;
  }

  @Override
  public String toString() {
    return _node.getName();
  }

  public FileNameAndLineNumber getLocation() {
    return _node.getLocation();
  }

}
