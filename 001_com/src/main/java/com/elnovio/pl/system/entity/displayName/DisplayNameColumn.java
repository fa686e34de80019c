/*
 * Shows a column whose bean path ends in an entity as that entity's display name. Values come from
 * the loaded bean's own display name, or from a query row through the display-name Entity found
 * for the path's leaf type. Query and sort columns are delegated to that Entity with the column's
 * full bean path.
 */
package com.elnovio.pl.system.entity.displayName;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.database.QueryRow;
import gw.entity.IEntityType;
import gw.lang.GosuShop;
import gw.lang.parser.ISymbol;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DisplayNameColumn extends ColumnBase
{
  // -------------------------------------------------------------------------
  // Ctors
  // -------------------------------------------------------------------------

  public DisplayNameColumn ( ColumnNode node )
  {
    super(node);
  }

  /**
   * The column's value is display text, so its symbol is String-typed whatever the path's leaf
   * type is.
   */
  public ISymbol getBeathPathSymbol() { return GosuShop.createSymbol(getNode().getName(), IJavaType.STRING, null); }

  // -------------------------------------------------------------------------
  @Override
  public Object getValueFromBean(Bean bean) {
    // getBeanPathValue turns keys into loaded beans, so the cast expects a bean or null here.
    Bean value = (Bean)getBeanPathValue(getBeanPathBeanPath(), bean);
    String displayNameForBean;
    if (value == null) {
      IType type = getBeanPathType();
      // When no bean is at the end of the path, the Entity for the declared leaf type produces the
      // text for a null bean.
      Entity entity = getEntityForType( type );
      displayNameForBean = entity.getDisplayNameFromBean( value );
    }
    else
      displayNameForBean = value.getDisplayName();

    // A null display name becomes "", so callers get "" instead of null.
    return ( displayNameForBean == null ) ? "" : displayNameForBean;
  }

  // -------------------------------------------------------------------------
  @Override
  public Object getValueFromQueryRow(String rootExpression, QueryRow row) {

    String beanPath = getFullBeanPath(rootExpression);

    DisplayNamesLoader displayNamesLoader = PLDependencies.getDisplayNamesLoader();
    IType type = getBeanPathType();
    Entity entity = displayNamesLoader.getDisplayNames().getEntity(type);

    // The leaf type's Entity reads the display name from the row's columns under the full path,
    // e.g. root "r" and path "Claim.Insured" give "r.Insured".
    String displayNameFromQueryRow = entity.getDisplayNameFromQueryRow( beanPath, row );
    return (displayNameFromQueryRow == null) ? "" : displayNameFromQueryRow;
  }

  // -------------------------------------------------------------------------
  @Override
  public Collection<QueryColumnBeanPath> innerGetQueryColumns(String rootExpression, IEntityType entityType) {

    String beanPath = getFullBeanPath(rootExpression);

    IType type = getBeanPathType();
    Entity entity = getEntityForType( type );
    // The Entity decides which query columns its display name needs, and
    // ColumnBase.getQueryColumns caches the result per root expression.
    return entity.getQueryColumns( beanPath );
  }

  // -------------------------------------------------------------------------
  @Override
  public List<OrderByColumn> getSortColumns(String rootExpression, IEntityType entityType) {
    if (!isSortable())
      return Collections.emptyList();

    String beanPath = getFullBeanPath(rootExpression);
    IType type = getBeanPathType();
    Entity entity = getEntityForType(type);
    // Sorting uses the Entity's sort columns for its display name rather than the path itself.
    return entity.getSortColumns( beanPath );
  }

  // -------------------------------------------------------------------------
  private Entity getEntityForType ( IType type ) {
    DisplayNamesLoader displayNamesLoader = PLDependencies.getDisplayNamesLoader();
    // DisplayNames.getEntity walks up the type hierarchy; when neither the type nor any supertype
    // has a definition, this throws with the column's description.
    Entity entity = displayNamesLoader.getDisplayNames().getEntity( type );
    if (entity == null)
      throw new RuntimeException("Cannot find entity for type " + type + " colum = " + this.toString());

    return entity;
  }

  // -------------------------------------------------------------------------
  @Override
  public int compareBeans ( Bean o1, Bean o2, IEntityType beanType )
  {
    // Unlike Column.compareBeans, this does not check isSortable, and it compares the values at
    // the end of the path rather than their display text.
    Object o1Value = getBeanPathValue(getBeanPathBeanPath(), o1);
    Object o2Value = getBeanPathValue(getBeanPathBeanPath(), o2);
    return compareValues(o1Value, o2Value, false);
  }


  // -------------------------------------------------------------------------
  public ISymbol getBeanPathSymbolForValidation ( ) {
    return GosuShop.createSymbol(getNode().getName(), IJavaType.STRING, null);
  }

  // -------------------------------------------------------------------------
  @Override
  void validate ( List errorList, IEntityType rootEntity )
  {
  }
}
