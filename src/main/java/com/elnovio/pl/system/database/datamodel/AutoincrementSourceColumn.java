package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;

/**
 * Subclass of {@link SourceColumn} that describes an automatically incremented column.
 *
 */
public class AutoincrementSourceColumn
    extends SourceColumn
{
  private DBSequence _sequence;

  /**
   * Creates a new AutoincrementSourceColumn
   *
   * @param sequence the sequence that populates this column
   * @param name the name of this column
   * @param fieldData the metadata associated with this column's contents
   * @param table the table we're adding to
   */
  public AutoincrementSourceColumn( DBSequence sequence, String name, DBColumnMetadata fieldData, AbstractDBTable table )
  {
    super( name, fieldData, table );
    _sequence = sequence;
  }

  /**
   * This answer depends only on the current database support, so every autoincrement column gets
   * the same result on a given database.
   */
  public boolean isIdentity()
  {
    return DatabaseDependencies.getDatabase().getDBSupport().usesIdentityForAutoIncrement();
  }

  public DBSequence getSequence()
  {
    return _sequence;
  }
}
