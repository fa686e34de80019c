/*
 * Holds an in-memory catalog of a database's tables, materialized views, sequences, stored
 * procedures and MaterializedViewNVPairSchema entries. Tables, materialized views and stored
 * procedures are keyed by their own getName(), so adding an object under an existing name replaces
 * the old entry. Sequences are kept sorted in a TreeSet, and the MaterializedViewNVPairSchema
 * entries stay in insertion order. During an upgrade, callers remove a table with
 * invalidateTableSchemaDuringUpgrade and put it back with refreshTableSchemaDuringUpgrade.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.util.NameableComparator;
import com.elnovio.pl.system.database.DatabaseInfoSource;
import com.elnovio.pl.system.database.datamodel.upgrade.MaterializedViewNVPairSchema;

import gw.util.CaseInsensitiveSet;
import gw.util.CiHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class DatabaseSchema implements DatabaseInfoSource {

  private Map<String, TableSchema> _tables = new CiHashMap<String, TableSchema>();

  private Map<String, MaterializedViewSchema> _mViews = new CiHashMap<String, MaterializedViewSchema>();

  /**
   * Ordered by SequenceSchema's own compareTo; an entry that compares equal to one already held is
   * not added again.
   */
  private Set<SequenceSchema> _sequences = new TreeSet<SequenceSchema>();

  private Map<String, StoredProcedureSchema> _storedProcedures = new CiHashMap<String, StoredProcedureSchema>();

  private List<MaterializedViewNVPairSchema> _materializedViewNVPairSchemas = new ArrayList<MaterializedViewNVPairSchema>();

  public String[] getSortedTableNames() {
    // Built from a fresh name-sorted array, so each call returns a new array, which is empty when
    // no tables are held.
    TableSchema[] tableSchemas = getTableSchemasOrderedByName();
    String[] tableNames = new String[tableSchemas.length];
    for( int ctr=0; ctr<tableSchemas.length; ctr++ ) {
      TableSchema tableSchema = tableSchemas[ctr];
      tableNames[ctr] = tableSchema.getName();
    }
    return tableNames;
  }

  public void invalidateTableSchemaDuringUpgrade(String tableName) {
    // Afterwards getTable returns null for this name until a table with that name is added again.
    _tables.remove(tableName);
  }

  /**
   * Reset a table during or after an upgrade
   */
  public void refreshTableSchemaDuringUpgrade(TableSchema table) {
    // Behaves like addTable, so an entry held under the same name is replaced.
    addTable(table);
  }

  public void addTable(TableSchema table) {
    // A later table whose name maps to the same key replaces the earlier one.
    _tables.put(table.getName(), table);
  }

  public TableSchema getTable(String tableName) {
    return _tables.get(tableName);
  }

  public Collection<TableSchema> getTableSchemas() {
    // A read-only view of the map values rather than a copy, so it reflects tables added or
    // removed later.
    return Collections.unmodifiableCollection(_tables.values());
  }

  public TableSchema[] getTableSchemasOrderedByName() {
    Collection<TableSchema> values = _tables.values();
    // The values are copied into a new array before sorting, so the map itself is never reordered.
    TableSchema[] tableSchemas = values.toArray(new TableSchema[values.size()]);
    Arrays.sort(tableSchemas, new NameableComparator());
    return tableSchemas;
  }

  public void addMView(MaterializedViewSchema mview) {
    _mViews.put(mview.getName(), mview);
  }

  public MaterializedViewSchema getMView(String mviewName) {
    return _mViews.get(mviewName);
  }

  public Collection<MaterializedViewSchema> getMViewSchemas() {
    return Collections.unmodifiableCollection(_mViews.values());
  }

  public MaterializedViewSchema[] getMViewSchemasOrderedByName() {
    Collection<MaterializedViewSchema> values = _mViews.values();
    MaterializedViewSchema[] mviewSchemas = values.toArray(new MaterializedViewSchema[values.size()]);
    Arrays.sort(mviewSchemas, new NameableComparator());
    return mviewSchemas;
  }
  /**
   * Method to get a list of MVNVPair
   * @return the list of MVNVPair 
   */
  public List<MaterializedViewNVPairSchema> getMaterializedViewNVPairSchemas() {
    // The internal list itself is returned, so additions made through it change this schema.
    return _materializedViewNVPairSchemas;
  }
  /**
   * Method to add a MVNVPair. 
   * @param materializedViewNVPairSchema the MViewNVPair to be added
   */
  public void addMaterializedViewNVPairSchema(MaterializedViewNVPairSchema materializedViewNVPairSchema) {
    _materializedViewNVPairSchemas.add(materializedViewNVPairSchema);
  }

  public void addSequenceSchema(SequenceSchema sequenceSchema) {
    _sequences.add(sequenceSchema);
  }

  public Set<SequenceSchema> getSequenceSchemasOrderedByName() {
    // Returns the live set in its TreeSet order, not a copy.
    return _sequences;
  }

  public Set<String> getSequenceNames() {
    // Each call collects the names into a new CaseInsensitiveSet.
    Set<String> sequenceNames = new CaseInsensitiveSet();
    for (SequenceSchema sequenceSchema : _sequences) {
      sequenceNames.add(sequenceSchema.getName());
    }
    return sequenceNames;
  }

  public void addStoredprocedureSchema(StoredProcedureSchema storedProcedureSchema) {
    _storedProcedures.put(storedProcedureSchema.getName(), storedProcedureSchema);
  }

  public Map<String, StoredProcedureSchema> getDatabaseStoredProcedures() {
      // The internal map itself is returned, not a copy.
      return _storedProcedures;
  }
}
