/*
 * Holds three arrays of check nodes given at construction and returns each one, unchanged, from
 * its getter; nothing here validates or combines them.
 */
package com.elnovio.pl.system.database.metadata;

import com.elnovio.commons.metadata.schema.dm2.CustomConsistencyCheckNode;
import com.elnovio.commons.metadata.schema.dm2.DBCheckBuilderNode;
import com.elnovio.commons.metadata.schema.dm2.JoinTableConsistencyCheckNode;

/**
 * The consistency checks that a table's entity and its subtypes declare: join table checks, custom
 * checks and check builder classes.
 */
public class ConsistencyChecks
{
  /**
   * The references are final, but anyone holding one of these arrays can still replace its
   * elements.
   */
  private final JoinTableConsistencyCheckNode[] _joinTableConsistencyChecks;
  private final CustomConsistencyCheckNode[] _customConsistencyChecks;
  private final DBCheckBuilderNode[] _dbCheckBuilders;

  /**
   * Stores the caller's arrays themselves, not copies, and any of them may be null, so later edits
   * to an array show through the getters and a null comes back as null.
   */
  public ConsistencyChecks( JoinTableConsistencyCheckNode[] joinTableConsistencyChecks,
                            CustomConsistencyCheckNode[] customConsistencyChecks,
                            DBCheckBuilderNode[] dbCheckBuilders )
  {
    _joinTableConsistencyChecks = joinTableConsistencyChecks;
    _customConsistencyChecks = customConsistencyChecks;
    _dbCheckBuilders = dbCheckBuilders;
  }

  public JoinTableConsistencyCheckNode[] getJointableconsistencychecks()
  {
    return _joinTableConsistencyChecks;
  }

  public CustomConsistencyCheckNode[] getCustomconsistencychecks()
  {
    return _customConsistencyChecks;
  }

  public DBCheckBuilderNode[] getDbcheckbuilders()
  {
    return _dbCheckBuilders;
  }
}
