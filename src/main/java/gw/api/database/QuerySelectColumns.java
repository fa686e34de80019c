package gw.api.database;

import com.google.common.base.Preconditions;
import com.elnovio.commons.system.database.ExpressionBasedSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SQLFunction;
import com.elnovio.pl.system.database.impl.FunctionBasedSelectColumn;
import com.elnovio.pl.system.database.impl.PathBasedSelectColumn;
import com.elnovio.pl.system.database.impl.PropertyInfoBasedSelectColumn;
import com.elnovio.pl.system.database.query.impl.DBFunctionImpl;
import com.elnovio.pl.system.database.query.impl.QueryColumnUtil;
import com.elnovio.pl.system.database.query2.impl.ColumnRefInternal;

import gw.api.locale.DisplayKey;
import gw.entity.IEntityPropertyInfo;
import gw.lang.PublishInGosu;

import java.util.List;

/**
 * Static factories for select columns. Each overload without an alias delegates to its WithAlias
 * counterpart with a null alias.
 */
@PublishInGosu
public class QuerySelectColumns
{
  /**
   * Creates a select column for an entity property.
   *
   * @param column The entity property to create the column for.
   */
  public static IQuerySelectColumn path( final IEntityPropertyInfo column )
  {
    return pathWithAlias( null, column );
  }

  /**
   * Creates an aliased select column for an entity property.
   *
   * @param column The entity property to create the column for.
   */
  public static IQuerySelectColumn pathWithAlias( final String alias, final IEntityPropertyInfo column )
  {
    return new PropertyInfoBasedSelectColumn(column, alias);
  }


  /**
   * Creates a select column for a chain of entity properties.
   *
   * @param column The entity property to create the column for.
   */
  public static IQuerySelectColumn path( final List<? extends IEntityPropertyInfo> column )
  {
    Preconditions.checkNotNull( column, "column" );

    // A one-element chain is built from the single property instead of a bean path. Any other
    // size, including empty, goes to getBeanPath.
    if (column.size() == 1)
    {
      return path(column.get( 0 ));
    }

    // Longer chains are flattened into one bean path string and become a path-based column.
    return pathWithAlias( null, QueryColumnUtil.getBeanPath( column ) );
  }

  /**
   * Creates an aliased select column for a chain of entity properties.
   *
   * @param column The entity property to create the column for.
   */
  public static IQuerySelectColumn pathWithAlias( final String alias, final List<? extends IEntityPropertyInfo> column )
  {
    Preconditions.checkNotNull( column, "column" );

    // As in path(List), a one-element chain keeps the property overload, so both entry points give
    // the same column type for the same input.
    if (column.size() == 1)
    {
      return pathWithAlias( alias, column.get( 0 ) );
    }

    return pathWithAlias( alias, QueryColumnUtil.getBeanPath( column ) );
  }


  /**
   * Creates a select column for a path.
   *
   * @param columnPath The path to create the select column for.
   */
  public static IQuerySelectColumn path( final String columnPath )
  {
    return pathWithAlias( null, columnPath );
  }

  /**
   * Creates an aliased select column for a path.
   *
   * @param columnPath The path to create the select column for.
   */
  public static IQuerySelectColumn pathWithAlias( final String alias, final String columnPath )
  {
    return new PathBasedSelectColumn( columnPath, alias );
  }


  /**
   * Creates a select column for a database function.
   *
   * @param dbFunction The database function to create the select column for.
   */
  public static IQuerySelectColumn dbFunction( final DBFunction dbFunction )
  {
    return dbFunctionWithAlias( null, dbFunction );
  }


  /**
   * Finds the column the function applies to: the function's own column reference if present,
   * otherwise the bean paths of its SQLFunction. Any DBFunction other than DBFunctionImpl fails
   * the cast.
   */
  public static IQuerySelectColumn dbFunctionWithAlias( final String alias, final DBFunction dbFunction )
  {
    DBFunctionImpl function = (DBFunctionImpl) dbFunction;

    ColumnRefInternal column = function.getColumnRef();
    String whichColumn;

    if (column == null)
    {
      SQLFunction sqlFunc = function.getSQLFunction();

      if (sqlFunc.isAssociatedWithPersistedPath())
      {
        // One bean path means the main property path is the column as is.
        if (sqlFunc.getBeanPaths().size() == 1)
        {
          whichColumn = sqlFunc.getMainPropertyBeanPath().getFullPath();
        }
        else if( sqlFunc.getBeanPaths().size() > 1 )
        {
          // Placeholders are numbered from 1 in bean-path order. For example, "${1} - ${2}" with
          // paths A.X and B.Y becomes "A.X - B.Y".
          int columnNumber = 1;
          whichColumn = ((ExpressionBasedSQLFunction) sqlFunc).getExpression();

          // substitute each ${n} placeholder with the full path of the n-th bean path
          for(QueryColumnBeanPath beanPath : sqlFunc.getBeanPaths())
          {
            // Every bean path needs its numbered placeholder, or this throws. replace substitutes
            // all occurrences. Placeholders numbered beyond the bean-path count are left in the
            // text.
            if( whichColumn.contains( "${" + columnNumber + "}") )
            {
              whichColumn = whichColumn.replace("${" + columnNumber++ + "}", beanPath.getFullPath() );
              continue;
            }
            throw new IllegalStateException(DisplayKey.get( "Java.Query.InvalidDBFunctionExpression", "path = [" + whichColumn + "]; missing ${" + columnNumber + "}" ));
          }
        }
        else
        {
          // An associated function with no bean paths cannot name a column.
          throw new IllegalStateException( "unknown SQLFunction: " + sqlFunc );
        }
      }
      else
      {
        // A function not tied to a persisted path has no column to select in a row query.
        throw new IllegalStateException(DisplayKey.get( "Java.Query.InvalidDBFunctionUseInRowQuery", sqlFunc.getFunctionName() ) );
      }
    }
    else
    {
      IEntityPropertyInfo property = column.getQueryRef().getProperty();

      // Gives "<relative entity name>.<property name>", the same form the IEntityPropertyInfo
      // overload builds.
      whichColumn = property.getOwnersType_Entity().getRelativeName() + "." + property.getName();
    }

    return dbFunctionWithAlias(alias, function, whichColumn);
  }


  /**
   * Creates a select column for a database function over an entity property.
   *
   * @param dbFunction The database function to create the select column for.
   * @param column The path that the dbFunction will operate on.
   */
  public static IQuerySelectColumn dbFunction( final DBFunction dbFunction, final IEntityPropertyInfo column )
  {
    return dbFunctionWithAlias(null, dbFunction, column);
  }

  public static IQuerySelectColumn dbFunctionWithAlias( final String alias, final DBFunction dbFunction, final IEntityPropertyInfo column )
  {
    // Only the owner entity and the property name are used, so the path is always exactly two
    // segments.
    String path = column.getOwnersType_Entity().getRelativeName() + "." + column.getName();

    return dbFunctionWithAlias(alias, dbFunction, path);
  }

  /**
   * Creates an aliased select column for a database function over a path.
   *
   * @param dbFunction The database function to create the select column for.
   * @param path The path that the dbFunction will operate on.
   */
  public static IQuerySelectColumn dbFunctionWithAlias( final String alias, final DBFunction dbFunction, final String path )
  {
    return new FunctionBasedSelectColumn((DBFunctionImpl) dbFunction, path, alias);
  }
}
