/*
 * Turns a list of sort expressions into the database columns a query sorts by. For each expression
 * it picks the root entity type, preferring the query result's own type over the widget config's
 * cell type. It then maps the text after the first dot to a column; an expression without a dot
 * sorts by the entity's display-name sort columns, or by ID when there are none. Delegate-based
 * stored queries resolve the column through property metadata, and dotted paths on delegate roots
 * add no column. Columns are collected first, then every one is flipped when the requested
 * direction is descending.
 */
package com.elnovio.pl.web.iterator.settings;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.QueryTypes;
import com.elnovio.commons.metadata.schema.dm2.DelegateNode;
import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.commons.metadata.types.TypekeyDynPropertyInfo;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.impl.DelegateBasedQueryImpl;
import com.elnovio.pl.system.database.impl.QueryProcessorImpl;
import com.elnovio.pl.system.database.impl.WrappingQueryProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.displayName.Entity;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.expression.SortMethodHandle;
import com.elnovio.pl.web.config.types.WidgetSortDirection;
import com.elnovio.pl.web.iterator.IteratorWidgetConfig;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IMonetaryAmountPropertyInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * OrderByColumnSource implementation for creating ascending sort from IMethodHandles representing
 * a list of sort value expressions.
 *
 */
public class ExpressionOrderByColumnSource implements OrderByColumnSource
{

  private List<? extends IMethodHandle> _expressions;

  private IteratorWidgetConfig _iteratorEntry;

  public ExpressionOrderByColumnSource(IteratorWidgetConfig iteratorEntry, List<? extends IMethodHandle> expressions)
  {
    _expressions = expressions;
    _iteratorEntry = iteratorEntry;
  }

  @Override
  public OrderByColumn[] getOrderByColumns( WidgetSortDirection direction, IQueryResult processor )
  {
    // The capacity is only a hint, because one expression can add zero, one or several columns.
    List<OrderByColumn> columns = new ArrayList<>( _expressions.size() * 2 );
    for( IMethodHandle expression : _expressions )
    {
      addOrderByColumns( expression, columns, processor );
    }

    // Flipping happens after every expression is processed, so display-name sort columns are
    // reversed as well.
    if( direction == WidgetSortDirection.DESCENDING )
    {
      for( OrderByColumn orderByColumn : columns )
      {
        orderByColumn.flipDirection();
      }
    }

    return columns.toArray( new OrderByColumn[ columns.size() ] );
  }

  private void addOrderByColumns( IMethodHandle expression, List<OrderByColumn> columns, IQueryResult processor )
  {
    // The config's cell type is only the fallback root. A bean query result overrides it, and a
    // query type is reduced to its primary entity type before the cast.
    IEntityType rootType = (IEntityType) _iteratorEntry.getEntryTypeForCells();
    if( processor instanceof IQueryBeanResult )
    {
      IType type = ((IQueryBeanResult) processor).getIntrinsicType();
      if( QueryTypes.isQueryType( type ) )
      {
        type = QueryTypes.getPrimaryEntityType( type );
      }
      rootType = (IEntityType) type;
    }

    // A SortMethodHandle contributes its original sort value instead of its code string, the same
    // choice IteratorWidgetSettings makes when comparing sort values.
    String expr;
    if( expression instanceof SortMethodHandle )
    {
      expr = ((SortMethodHandle)expression).getOriginalSortValue();
    }
    else
    {
      expr = expression.getCodeString();
    }
    // Only the first dot separates the root from the path: "Root.Policy.Number" gives
    // "Policy.Number".
    int index = expr.indexOf( "." );
    if( index != -1 )
    {
      String pathFromRoot = expr.substring(index + 1);

      // A wrapping processor is unwrapped one level so that the stored-query check sees the
      // underlying result.
      IQueryResult sortColumnProcessor = processor;
      if( sortColumnProcessor instanceof WrappingQueryProcessor )
      {
        sortColumnProcessor = ((WrappingQueryProcessor)processor).getWrappedQueryResult();
      }

      // For delegate-based stored queries, an empty lookup result means this expression adds no
      // column.
      if( sortColumnProcessor instanceof QueryProcessorImpl && ((QueryProcessorImpl)sortColumnProcessor).getStoredQuery() instanceof DelegateBasedQueryImpl )
      {
        Optional<DynamicEntityPropertyInfoReference> sortColumnOptional = getSortColumnForDelegateQuery( rootType, pathFromRoot );
        sortColumnOptional.ifPresent( sortColumn -> {
          QueryColumnBeanPath beanPath = new QueryColumnBeanPath(sortColumn);
          columns.add( new OrderByColumn(beanPath, 0) );
        });
      }
      else if( InternalMethods.asIEntityTypeInternal( rootType ).getMetadataNode() instanceof DelegateNode &&
               pathFromRoot.contains( "." ))
      {
        // Skip sorting by columns not on the local delegate
      }
      else
      {
        // Any other path is passed unchanged as a bean path from the root type.
        QueryColumnBeanPath beanPath = new QueryColumnBeanPath(rootType, pathFromRoot);
        columns.add( new OrderByColumn(beanPath, 0) );
      }
    }
    else
    {
      // There is no dot, so the sort uses the root entity's display-name metadata, with its ID
      // column as the fallback.
      Entity entityType = PLDependencies.getDisplayNamesLoader().getEntity( rootType );
      if( entityType != null )
      {
        // If there is display name metadata for this entity, use its sort columns
        List<OrderByColumn> sortColumns = entityType.getSortColumns( rootType.getRelativeName() );
        for( OrderByColumn sortColumn : sortColumns )
        {
          columns.add( sortColumn );
        }
      }
      else
      {
        QueryColumnBeanPath beanPath = new QueryColumnBeanPath(rootType, "ID");
        columns.add( new OrderByColumn(beanPath, 0) );
      }
    }
  }

  private Optional<DynamicEntityPropertyInfoReference> getSortColumnForDelegateQuery( final IEntityType rootType, final String pathFromRoot )
  {
    DynamicEntityPropertyInfoReference sortColumn = null;
    // The whole remaining path is looked up as a single property on the root's entity type info.
    IPropertyInfo propertyInfo = rootType.getTypeInfo_Entity().getProperty( pathFromRoot );
    if( propertyInfo instanceof IEntityPropertyInfo )
    {
      IEntityPropInfoInternal propertyInfoDataInternal = InternalMethods.asIEntityPropInfoInternal( (IEntityPropertyInfo) propertyInfo );
      if( propertyInfoDataInternal.isColumn() )
      {
        // For a plain column, the path also serves as the column name.
        sortColumn = new ColumnDynPropertyInfo( pathFromRoot );
      }
      else if( propertyInfoDataInternal.isTypekey() )
      {
        // For a typekey, the path is passed as both arguments.
        sortColumn = new TypekeyDynPropertyInfo(pathFromRoot, pathFromRoot);
      }
      else if( propertyInfoDataInternal instanceof IMonetaryAmountPropertyInfo )
      {
        // Monetary amounts sort by their amount property.
        String amountPropertyName = InternalMethods.asIMonetaryAmountPropertyInfoInternal( (IMonetaryAmountPropertyInfo) propertyInfoDataInternal ).getAmountPropertyName();
        sortColumn = new ColumnDynPropertyInfo( amountPropertyName, amountPropertyName );
      }
    }
    // The result is empty when the property is missing, is not an entity property, or is of none
    // of the three handled kinds.
    return Optional.ofNullable( sortColumn );
  }

}
