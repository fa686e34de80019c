package com.elnovio.pl.system.database.upgrade.step;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.ExecOrderKey;

/**
 * Upgrade step that creates one sequence. A sequence has no table or column, so its name is
 * reported instead.
 */
public class CreateSequenceStep extends UpgradeStep
{
  private final String _sequenceName;

  public CreateSequenceStep( String sequenceName )
  {
    super( ExecOrderKey.CREATE_SEQUENCE, "Creating sequence " + sequenceName + "." );
    _sequenceName = sequenceName;
  }

  public String getTableName()
  {
    return null;
  }

  public String getColumnName()
  {
    return null;
  }

  public String getOtherInfo()
  {
    return _sequenceName;
  }

  public void execute()
  {
    // The current database supplies the create statement.
    String sql = DatabaseDependencies.getDatabase().getDBDdlSupport().getCreateSequenceSQL( _sequenceName );
    DatabaseDependencies.getDatabaseAccessor().update( sql );
  }

  public String getDescription()
  {
    return "Create sequence " + _sequenceName;
  }
}
