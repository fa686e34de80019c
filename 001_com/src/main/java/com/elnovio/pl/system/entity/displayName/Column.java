/*
 * Resolves a plain bean-path column of a display-name definition. It reads the leaf value from a
 * bean or a query row, gives the query and sort columns for that path under a root expression, and
 * compares two beans for in-memory sorting. The ColumnBase constructor runs initialize, which
 * builds the display bean path and leaf type and, here, a separate sort path. When the sort path
 * ends in a denorm property, sorting moves to that property's non-linguistic denorm column, and
 * the denorm flag is passed to compareValues.
 */
package com.elnovio.pl.system.entity.displayName;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;

import gw.api.database.QueryRow;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.GosuShop;
import gw.lang.parser.ISymbol;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class Column extends ColumnBase
{

  // -------------------------------------------------------------------------
  // Ctors
  // -------------------------------------------------------------------------

  public Column ( ColumnNode ColumnNode ) {
    super (ColumnNode);
  }


  // -------------------------------------------------------------------------
  // Data fields
  // -------------------------------------------------------------------------

  private BeanPath _sortBeanPath;
  /**
   * Both fields are set by initialize, which runs inside the superclass constructor; they carry no
   * initializers, so the values set there are not overwritten after super() returns.
   */
  private boolean _isDenormLeaf;   // whether the leaf of _sortBeanPath is a denorm property
  

  // -------------------------------------------------------------------------
  // Impl
  // -------------------------------------------------------------------------

  @Override
  protected void initialize(ColumnNode columnNode)
  {
    super.initialize(columnNode);

    try {
      String sortBeanPathStr = columnNode.getSortBeanPath();
      // With no sort bean path, _sortBeanPath stays null and compareBeans falls back to the
      // column's own bean path.
      _sortBeanPath = sortBeanPathStr == null ? null : new BeanPath(sortBeanPathStr);
      _isDenormLeaf = false;

      // is the last property in the sort bean path a denorm property?
      if (_sortBeanPath != null && _sortBeanPath.getLeafProperty() instanceof IColumnPropertyInfo &&
                ((IColumnPropertyInfo) _sortBeanPath.getLeafProperty()).isDenorm()) {
        // sorting for this column is on a denorm property.  Update sort bean path to sort on underlying value.
        sortBeanPathStr = sortBeanPathStr.substring(0,sortBeanPathStr.length()-_sortBeanPath.getLeafProperty().getName().length());
        // The previous line has cut the leaf name off the end, so appending the denorm column's
        // name turns e.g. "Contact.Name" into "Contact." plus that column's name; the rebuilt path
        // then replaces the original.
        sortBeanPathStr = sortBeanPathStr + ((IColumnPropertyInfo)_sortBeanPath.getLeafProperty()).getNonLinguisticDenormColumn().getName();
        _sortBeanPath = new BeanPath(sortBeanPathStr);
        _isDenormLeaf = true;
      }
    }
    catch ( Exception e ) {}
  }

  //--------------------------------------------------------------------------
  @Override
  public ISymbol getBeathPathSymbol() {
    return GosuShop.createSymbol(getNode().getName(), getBeanPathType(), null);
  }

  // -------------------------------------------------------------------------
  @Override
  public Object getValueFromBean(Bean bean) {

    return getBeanPathValue(getBeanPathBeanPath(), bean);
  }

  // -------------------------------------------------------------------------
  @Override
  public Object getValueFromQueryRow(String rootExpression, QueryRow row) {
    String beanPath = getFullBeanPath(rootExpression);

    // The row must hold the column under the full path built by getFullBeanPath, e.g. root "r" and
    // bean path "Claim.Amount" give "r.Amount"; otherwise an IllegalArgumentException names the
    // missing path.
    if (!row.containsColumn(beanPath))
      throw new IllegalArgumentException("Cannot find column for path " + beanPath + " in query row");

    return row.getColumn(beanPath);
  }

  // -------------------------------------------------------------------------
  @Override
  public Collection<QueryColumnBeanPath> innerGetQueryColumns(String rootExpression, IEntityType entityType) {
    // Prepend the root expression to the column bean path
    String beanPath = getFullBeanPath(getNode().getBeanPath(), rootExpression);
    // A single query column is returned, and ColumnBase.getQueryColumns caches this list under the
    // root expression.
    return Collections.singletonList(new QueryColumnBeanPath(beanPath));
  }

  // -------------------------------------------------------------------------
  @Override
  public List<OrderByColumn> getSortColumns (String rootExpression, IEntityType rootEntityType) {
    if (!isSortable())
      return Collections.emptyList();

    // Uses the node's raw sort bean path, not the denorm-adjusted _sortBeanPath, and falls back to
    // the display bean path when the sort path is null or empty.
    String baseBeanPath = StringUtils.isEmpty(getNode().getSortBeanPath()) ? getNode().getBeanPath() : getNode().getSortBeanPath();
    String beanPath = getFullBeanPath(baseBeanPath, rootExpression);
    return Collections.singletonList(new OrderByColumn(new QueryColumnBeanPath(beanPath), 0));
  }

  // -------------------------------------------------------------------------
  @Override
  public int compareBeans ( Bean o1, Bean o2, IEntityType beanType ) {
    // A column whose sort order is null or "none" treats every pair of beans as equal.
    if (!isSortable())
      return 0;

    BeanPath beanPath = _sortBeanPath;
    if (beanPath == null)
      beanPath = getBeanPathBeanPath();

    Object o1Value = getLeafFieldValue(beanPath, o1);
    Object o2Value = getLeafFieldValue(beanPath, o2);
    return compareValues(o1Value, o2Value, _isDenormLeaf);
  }

  //------------------- Helpers ---------------------------------------------
  private Object getLeafFieldValue(BeanPath beanPath, Bean bean) {
    IType rootBeanType = beanPath.getRootType();
    // A bean whose type is neither the path's root type nor a subtype of it yields null instead of
    // a path lookup.
    if (rootBeanType.isAssignableFrom(bean.getIntrinsicType()))
      return beanPath.getLeafFieldValue(bean);
    return null;
  }


  public ISymbol getBeanPathSymbolForValidation ( ) {
    IType type = getBeanPathType();
    // When no leaf type could be resolved, a String-typed symbol named "NoSuchSymbol" is returned
    // in place of the column's own symbol.
    if (type == null)
      return GosuShop.createSymbol("NoSuchSymbol", IJavaType.STRING, null);
    
    return GosuShop.createSymbol(getNode().getName(), type, null);
  }

  // -------------------------------------------------------------------------
  @Override
  void validate ( List errorList, IEntityType rootEntity )
  {
  }

}
