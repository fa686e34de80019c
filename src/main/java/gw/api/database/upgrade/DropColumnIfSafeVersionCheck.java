/*
 * Decides before upgrade whether a column missing from the datamodel can be dropped, and reports
 * when it still holds data. verifyUpgradability clears the canDrop flag when the column is still
 * in the datamodel, or when its table or column is absent from the database. Otherwise it queries
 * for rows whose value differs from the given default. If any row is found, it records a version
 * check problem whose message carries that query's SQL.
 */
package gw.api.database.upgrade;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.api.database.Relop;
import gw.api.database.upgrade.before.BeforeUpgradeVersionCheck;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyTable;
import gw.api.database.upgrade.before.IBeforeUpgradeSelectBuilder;
import gw.pl.util.ArgCheck;

/**
 * Checks if it is safe for a column to be dropped. The column is not dropped if it is still
 * defined in the datamodel, or if the table or the column does not exist in the database.
 * <p/>
 * If any of the rows in the column have non-default values, a version check problem is reported.
 */

public class DropColumnIfSafeVersionCheck extends BeforeUpgradeVersionCheck
{
  private final String _tableName;
  private final String _columnName;
  private final Object _defaultValue;
  /**
   * Starts true and is only ever cleared by verifyUpgradability, so canDrop reads true until that
   * method has run.
   */
  private boolean _canDrop;

  public DropColumnIfSafeVersionCheck( int minorVersionWhenTriggerIsApplicable, String tableName, String columnName, Object defaultValue )
  {
    super( minorVersionWhenTriggerIsApplicable );
    ArgCheck.nonNull( tableName, "tableName" );
    ArgCheck.nonNull( columnName, "columnName" );
    _tableName = tableName;
    _columnName = columnName;
    _defaultValue = defaultValue;
    _canDrop = true;
  }

  public boolean canDrop()
  {
    return _canDrop;
  }

  @Override
  public void verifyUpgradability()
  {
    // A column still in the datamodel is kept, and its data is not examined.
    if( columnExistsInDatamodel() )
    {
      _canDrop = false;
    }
    else
    {
      final IBeforeUpgradeReadOnlyTable table = getTable( _tableName );
      if( table.exists() )
      {
        final IBeforeUpgradeReadOnlyColumn column = table.getColumn( _columnName );
        if( column.exists() )
        {
          final IBeforeUpgradeSelectBuilder query = createQuery();
          // A single row whose value is not equal to _defaultValue is enough to record the
          // problem.
          if( query.rowFound() )
          {
            addVersionCheckProblem( getFailureMessage( query ) );
          }
        }
        else
        {
          _canDrop = false;
        }
      }
      else
      {
        // Reached when the table itself is absent, so there is nothing to drop.
        _canDrop = false;
      }
    }
  }

  final public String getFailureMessage()
  {
    // Builds a new query on each call and generates its SQL without a prior verifyUpgradability
    // run.
    return getFailureMessage( createQuery() );
  }

  protected String getFailureMessage( final IBeforeUpgradeSelectBuilder query )
  {
    // A null default is shown as the bare word null, and a default of N is shown quoted as "N".
    // The trailing SQL is the query rendered with a * select list, so users can find the offending
    // rows themselves.
    return "The column \"" + _columnName + "\" of table \"" + _tableName + "\" has been removed from the datamodel," +
      " but some rows do not have the default value of " + (_defaultValue == null ? "null" : "\"" + _defaultValue.toString() + "\"") +
      ", indicating that the column may be in use. \n" +
      " * To preserve the data in this column, please either (a) add this column to the datamodel extensions to keep it as-is, or "
      + "(b) rename or migrate the column to another table. \n * To let the column be deleted, overwrite the non-default values with "
      + "the default value using a SQL UPDATE statement.\n"
      + "The SQL to find the rows with non-default values is:\n"
      + query.generateQueryButDontExecute( "*" );
  }

  private IBeforeUpgradeSelectBuilder createQuery()
  {
    final IBeforeUpgradeSelectBuilder query = getTable( _tableName ).query();
    // The default is passed to compare unchanged, including null, and the comparison uses
    // NotEquals.
    query.compare( _columnName, Relop.NotEquals, _defaultValue );
    return query;
  }

  @Override
  public String getDescription()
  {
    return "Checks that column " + _columnName + " on table " + getTable( _tableName ).getName() + " is safe to drop, i.e. "
           + "it is not defined in the datamodel and " + (_defaultValue == null ? "only contains nulls" : "only contains the default value of \"" + _defaultValue + "\".");
  }

  private boolean columnExistsInDatamodel()
  {
    // The name is resolved through getTable before the metadata lookup. A table with no metadata
    // root type counts as the column not being in the datamodel.
    final TableMetadata table = DatabaseDependencies.getTableMetadataFactory().getRootTypeForTableName( this.getTable( _tableName ).getName() );
    return table != null && table.getColumnByName( _columnName ) != null;
  }
}
