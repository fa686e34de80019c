package com.elnovio.pl.system.entity;

import com.elnovio.pl.system.database.metadata.TableMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * One table of an {@link EntityGraphV3}, named by its entity, with the edges of the graph that
 * end at it (references to it from other tables) and those that start at it.
 */
public class TableInfo
{
  private final TableMetadata _table;
  private final List<TableReference> _referencesToMe = new ArrayList<TableReference>();
  private final List<TableReference> _referencesFromMe = new ArrayList<TableReference>();

  public TableInfo( TableMetadata table )
  {
    _table = table;
  }

  public String getName()
  {
    return _table.getEntityName();
  }

  /**
   * Records an edge from the given table to this one and returns it, so the other end can record
   * the same edge.
   */
  public TableReference addReferenceToMeFrom( TableInfo fromTable )
  {
    TableReference tableReference = new TableReference( fromTable, this );
    _referencesToMe.add( tableReference );
    return tableReference;
  }

  public void addAReferenceFromMe( TableReference tableReference )
  {
    _referencesFromMe.add( tableReference );
  }

  /**
   * The live list of edges that end at this table.
   */
  public List<TableReference> getAllReferencesToMe()
  {
    return _referencesToMe;
  }
}
