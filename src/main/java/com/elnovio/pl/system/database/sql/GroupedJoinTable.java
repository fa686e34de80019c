package com.elnovio.pl.system.database.sql;

import java.util.List;

/**
 *
 * This class represents a collection of joined relations.
 *
 */
public interface GroupedJoinTable extends JoinTableReference
{
  /**
   * Several relations joined as one unit that still carries one join type and condition.
   */
  public List<Relation> getRelations();
}
