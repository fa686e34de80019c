/*
 * Holds the state shared by every column of a display-name definition: the node it was built from,
 * the bean path parsed from that node with the path's leaf type, and per-root-expression caches
 * for full bean paths and query columns. Subclasses supply value extraction, query and sort
 * columns, and bean comparison. The base supplies path prefixing, lazily cached lookups under the
 * type-system lock, value comparison and key loading. The constructor calls the overridable
 * initialize, so subclass overrides run before their own constructors' bodies.
 */
package com.elnovio.pl.system.entity.displayName;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.database.QueryRow;
import gw.entity.IEntityType;
import gw.lang.parser.ISymbol;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

public abstract class ColumnBase
{

  // -------------------------------------------------------------------------
  // Ctors
  // -------------------------------------------------------------------------

  protected ColumnBase ( ColumnNode node ) {
    _node = node;
    // initialize runs here, before any subclass constructor body, so overrides cannot rely on
    // state that a subclass constructor sets.
    initialize(node);
  }

  // -------------------------------------------------------------------------
  // Data fields
  // -------------------------------------------------------------------------

  private BeanPath _beanPathBeanPath;
  private IType _beanPathType;
  /**
   * Both caches are keyed by root expression; ConcurrentHashMap rejects null keys and values, so a
   * null root expression, or a null result from innerGetQueryColumns, throws NullPointerException.
   */
  private ConcurrentHashMap<String,String> _fullBeanPaths;
  private ConcurrentHashMap<String, Collection<QueryColumnBeanPath>> _queryColumnsMap;

  private ColumnNode _node;

  // -------------------------------------------------------------------------
  // Impl
  // -------------------------------------------------------------------------

  protected void initialize(ColumnNode node)
  {
    // Calling initialize again starts both caches empty.
    _fullBeanPaths = new ConcurrentHashMap<>();
    _queryColumnsMap = new ConcurrentHashMap<>();

    try {
      // The leaf property's feature type becomes the column's type, e.g. a path ending in a String
      // property gives String; DisplayNameColumn looks up display-name entities by this type.
      _beanPathBeanPath = new BeanPath(node.getBeanPath());
      // leaf type
      _beanPathType = _beanPathBeanPath.getLeafPropertyRaw().getFeatureType();
    }
    catch (Exception e) {

      // A bad path fails construction unless the metadata loader is error tolerant; in that case
      // the type becomes the type system's error type, and the bean path may stay null.
      if (!MetadataLoader.isErrorTolerant()) {
        throw new RuntimeException(e);
      }
      else {
        _beanPathType = TypeSystem.getErrorType();
      }
    }
  }

  //--------------------------------------------------------------------------
  protected ColumnNode getNode() {
    return _node;
  }

  //--------------------------------------------------------------------------
  public BeanPath getBeanPathBeanPath() { return _beanPathBeanPath; }
  public IType getBeanPathType() { return _beanPathType; }

  //--------------------------------------------------------------------------
  public abstract ISymbol getBeathPathSymbol();

  // -------------------------------------------------------------------------
  public abstract Object getValueFromBean(Bean bean);

  // -------------------------------------------------------------------------
  public abstract Object getValueFromQueryRow(String rootExpression, QueryRow row);

  // -------------------------------------------------------------------------
  protected abstract Collection<QueryColumnBeanPath> innerGetQueryColumns(String rootExpression, IEntityType entityType);

  /*
   * Query columns for this column, cached per root expression.
   */
  public final Collection<QueryColumnBeanPath> getQueryColumns(String rootExpression, IEntityType entityType) {
    // Double-checked caching: a lock-free read first, then a second read under the type-system
    // lock, so only one thread computes and stores the columns for a root expression. The
    // entityType is not part of the key, so the first caller's type decides the cached result.
    Collection<QueryColumnBeanPath> queryColumns = _queryColumnsMap.get(rootExpression);
    if (queryColumns == null)
    {
      TypeSystem.lock();
      try
      {
        queryColumns = _queryColumnsMap.get(rootExpression);
        if (queryColumns == null)
        {
          queryColumns = innerGetQueryColumns(rootExpression, entityType);
          _queryColumnsMap.put(rootExpression, queryColumns);
        }
      }
      finally
      {
        TypeSystem.unlock();
      }
    }
    return queryColumns;
  }

  // -------------------------------------------------------------------------
  /**
   * Get the sort columns.  For a simple column, this will just be the column
   * itself.  For a displayName, it will be the columns that the displayName
   * is based on.
   */
  public abstract List<OrderByColumn> getSortColumns (String rootExpression, IEntityType rootEntityType);

  // -------------------------------------------------------------------------
  protected String getFullBeanPath (String rootExpression) {
    // Uses the same double-checked pattern as getQueryColumns to cache the node's bean path
    // prefixed for each root expression.
    String fullPath = _fullBeanPaths.get(rootExpression);
    if (fullPath == null)
    {
      TypeSystem.lock();
      try
      {
        fullPath = _fullBeanPaths.get(rootExpression);
        if (fullPath == null)
        {
          fullPath = getFullBeanPath(_node.getBeanPath(), rootExpression);
          _fullBeanPaths.put(rootExpression, fullPath);
        }
      }
      finally
      {
        TypeSystem.unlock();
      }
    }
    return fullPath;
  }
  protected String getFullBeanPath (String baseBeanPath, String rootExpression) {
    // Only a non-empty root gets a trailing dot, and the path's first segment is dropped: root "r"
    // with "Claim.Insured.Name" gives "r.Insured.Name", and an empty root gives "Insured.Name". A
    // path without a dot keeps its whole text, because indexOf returns -1 and substring starts at
    // 0.
    if (!StringUtils.isEmpty(rootExpression))
      rootExpression += ".";

    // Prepend rootExpression to the column beanpath
    return rootExpression + baseBeanPath.substring(baseBeanPath.indexOf('.') + 1);
  }

  // -------------------------------------------------------------------------
  public abstract ISymbol getBeanPathSymbolForValidation ( );

  // -------------------------------------------------------------------------
  /**
   * Compare the two values.  If the values are strings, they will
   * be compared with the current locale's collator.
   */
  protected int compareValues( Object o1Value, Object o2Value, boolean compareCaseInsensitive)
  {
    // Two strings go through the current locale's collator, so their order follows locale rules
    // rather than raw character codes.
    if ((o1Value instanceof String) && (o2Value instanceof String)) {
      return PLDependencies.getCommonDependencies().getLocale().getCollator().compare((String) o1Value, (String) o2Value);
    }
    else if ((o1Value instanceof Comparable) && (o2Value instanceof Comparable)) {
      // Two Comparable values use natural order, e.g. Integer 3 against 5 gives a negative result;
      // Comparable values of unrelated types can raise ClassCastException.
      return ((Comparable) o1Value).compareTo(o2Value);
    }

    // If both values are null, treat them as equal.
    if (o1Value == null)
      return (o2Value == null) ? 0 : -1;
    else if (o2Value == null)
      return 1;

    // Before this line, a null sorts ahead of any non-null value and two nulls are equal. Only two
    // non-null values that are not both strings or both Comparable reach here, and they are
    // ordered by the collator over their toString text.
    return PLDependencies.getCommonDependencies().getLocale().getCollator().compare(o1Value.toString(), o2Value.toString());
  }

  // -------------------------------------------------------------------------
  /**
   * Get a beanPath value, loading the bean when the value is a key.
   */
  protected Object getBeanPathValue( BeanPath beanPath, Bean bean )
  {
    // A null bean, or a bean whose type is neither the path's root type nor a subtype of it,
    // yields null.
    if (bean != null && beanPath.getRootType().isAssignableFrom(bean.getIntrinsicType())) {

      Object value = beanPath.getLeafFieldValue(bean);

      // A leaf holding a Key is resolved to its bean, so callers get the loaded entity instead of
      // the key.
      if (value instanceof Key) {
        Key key = (Key)value;
        // Temporary keys are loaded from the bean's bundle, others from the entity source.
        if (key.isTemporary()) {
          value = bean.getBundle().loadBean(key);
        }
        else {
          value = PLDependencies.getCommonDependencies().getEntitySource().loadBean((Key)value);
        }
      }
      return value;
    }
    else {
      return null;
    }
  }

  // -------------------------------------------------------------------------
  protected boolean isSortable () {
    // Any sort order other than null or "none" counts as sortable, and SORT_ORDER_COMPARATOR then
    // expects it to parse as an integer.
    return (_node.getSortOrder() != null && !_node.getSortOrder().equals("none"));
  }

  //--------------------------------------------------------------------------
  public abstract int compareBeans ( Bean o1, Bean o2, IEntityType entity);


  // -------------------------------------------------------------------------
  static final Comparator<ColumnBase> SORT_ORDER_COMPARATOR = new Comparator<ColumnBase>()
  {
    @Override
    public int compare ( ColumnBase cd1, ColumnBase cd2 )
    {
      // Unsortable columns sort after sortable ones and tie with each other.
      if (!cd1.isSortable())
        return (!cd2.isSortable()) ? 0 : 1;
      else if (!cd2.isSortable())
        return -1;

      // Sort orders compare as numbers, so "2" comes before "10" (2 - 10 = -8); a sortable column
      // with a non-numeric order throws NumberFormatException.
      int sort1 = Integer.parseInt( cd1._node.getSortOrder());
      int sort2 = Integer.parseInt( cd2._node.getSortOrder());
      return sort1 - sort2;
    }
  };

  //------------------------------------------------------------------------
  public String toString () {
    return _node.getName() + ": " + _node.getBeanPath() + "(" + _node.getSortOrder() + ")";
  }

  // -----------------------------------------------------------------------------
  // Validation
  // -----------------------------------------------------------------------------

  void validate ( List errorList, IEntityType rootEntity )
  {
  }
}
