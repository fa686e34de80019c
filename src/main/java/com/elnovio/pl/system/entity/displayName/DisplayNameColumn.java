/*
 * A column whose value is the display name of the entity at its bean path, rather than the bean
 * itself. After the base compilation it requires that path to end in an entity type. Reading,
 * querying and sorting are then delegated to the Entity that the display-names loader returns for
 * that type. To scripts, the column is exposed as a String symbol.
 */
package com.elnovio.pl.system.entity.displayName;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.database.QueryRow;
import gw.entity.IEntityType;
import gw.lang.GosuShop;
import gw.lang.parser.ISymbol;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.persistence.core.Bean;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DisplayNameColumn extends ColumnBase
{
  public DisplayNameColumn( ColumnNode node ) {
    super(node);
  }

  @Override
  public void compile()
  {
    super.compile();
    IType type = getBeanPathType();
    if( !( type instanceof IEntityType ) )
    {
      // A non-entity type is recorded as an issue rather than thrown, so compilation carries on.
      _errors.add( new DisplayNameValidationIssue( "Column " + toString() + " is marked as a DisplayName column, but type " + type + " is not an entity type", _node.getLocation() ) );
    }
  }

  @Override
  public ISymbol getBeathPathSymbol() 
  {
    // The symbol takes the node's name and the type String, since the column yields display text,
    // not the bean.
    return GosuShop.createSymbol( getNode().getName(), JavaTypes.STRING(), null );
  }

  @Override
   public Object getValueFromBean( Bean bean )
   {
     // get the bean at the bean path
     Bean value = (Bean) getBeanPathValue( getBeanPathBeanPath(), bean );

     String displayNameForBean;
     // a null bean is handled by the entity's own display name logic
     if( value == null )
     {
       // A null bean is passed to the entity's own method, which decides the text shown for a
       // missing value.
       IType type = getBeanPathType();
       Entity entity = getEntityForType( type );
       displayNameForBean = entity.getDisplayNameFromBean( value );
     }
     else
     {
       displayNameForBean = value.getDisplayName();
     }

     // A null display name becomes "".
     return ( displayNameForBean == null ) ? "" : displayNameForBean;
   }

  @Override
  public Object getValueFromQueryRow( String rootExpression, QueryRow row )
  {
     // Reads the display name from the query row at the full bean path under rootExpression. A
     // null result becomes "".
     String beanPath = getFullBeanPath( rootExpression );
     DisplayNamesLoader displayNamesLoader = PLDependencies.getDisplayNamesLoader();
     IType type = getBeanPathType();
     Entity entity = displayNamesLoader.getEntity( type );
     String displayNameFromQueryRow = entity.getDisplayNameFromQueryRow( beanPath, row );
     return ( displayNameFromQueryRow == null ) ? "" : displayNameFromQueryRow;
   }


  @Override
  public Collection<QueryColumnBeanPath> innerGetQueryColumns( String rootExpression, IEntityType entityType )
  {
    // The query columns are whatever the target entity's display name needs, placed at the full
    // bean path.
    String beanPath = getFullBeanPath( rootExpression );
    IType type = getBeanPathType();
    Entity entity = getEntityForType( type );
    return entity.getQueryColumns( beanPath );
  }

  @Override
  public List<OrderByColumn> getSortColumns( String rootExpression, final IEntityType entityType )
  {
    // An unsortable column contributes no sort columns.
    if (!isSortable()) return Collections.emptyList();

    String beanPath = getFullBeanPath( rootExpression );
    IType type = getBeanPathType();

    Entity entity = getEntityForType( type );
    return entity.getSortColumns( beanPath );
  }

  /**
   * Looks up the Entity through the loader, which also tries supertypes. A missing entity throws
   * instead of returning null.
   */
  private Entity getEntityForType( final IType type )
  {
    DisplayNamesLoader displayNamesLoader = PLDependencies.getDisplayNamesLoader();
    Entity entity = displayNamesLoader.getEntity( type );
    if( entity == null )
    {
      throw new RuntimeException( "Cannot find entity for type " + type + " column = " + toString() );
    }
    return entity;
  }

  @Override
  public int compareBeans( Bean o1, Bean o2, IEntityType beanType ) {
    // Beans are compared by the values at the bean path themselves, not by their display names.
    Object o1Value = getBeanPathValue( getBeanPathBeanPath(), o1 );
    Object o2Value = getBeanPathValue( getBeanPathBeanPath(), o2 );
    return compareValues( o1Value, o2Value );
  }
}
