/*
 * Collects a database's table, sequence and stored procedure schemas through the add methods, and
 * answers lookups by name and sorted listings over them. Tables and stored procedures are keyed by
 * name case-insensitively, so adding one whose name differs from an earlier entry only in case
 * replaces that entry, and getTable finds it under either spelling.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.util.NameableComparator;
import com.elnovio.pl.system.database.DatabaseInfoSource;

import gw.util.CaseInsensitiveHashMap;
import gw.util.CaseInsensitiveSet;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Represents the complete schema for a database.
 */
public class DatabaseSchema implements DatabaseInfoSource {

  private Map<String, TableSchema> _tables = new CaseInsensitiveHashMap();

  /**
   * The TreeSet keeps sequences in SequenceSchema's own comparison order and drops any that
   * compare equal to one already added.
   */
  private Set<SequenceSchema> _sequences = new TreeSet<SequenceSchema>();

  private Map<String, StoredProcedureSchema> _storedProcedures = new CaseInsensitiveHashMap();

  @Override
  public String[] getSortedTableNames() {
    // The names come from the sorted TableSchema array, so they follow the NameableComparator
    // order, and the sort is redone on every call.
    TableSchema[] tableSchemas = getTableSchemasOrderedByName();
    String[] tableNames = new String[tableSchemas.length];
    for (int i = 0; i < tableNames.length; i++) {
      TableSchema tableSchema = tableSchemas[i];
      tableNames[i] = tableSchema.getName();
    }
    return tableNames;
  }

  public void addTable(TableSchema table) {
    _tables.put(table.getName(), table);
  }

  public TableSchema getTable(String tableName) {
    return _tables.get(tableName);
  }

  public TableSchema[] getTableSchemasOrderedByName() {
    Collection<TableSchema> values = _tables.values();
    // Copies the map's values into a fresh array before sorting, so sorting never touches the map.
    TableSchema[] tableSchemas = values.toArray(new TableSchema[values.size()]);
    Arrays.sort(tableSchemas, new NameableComparator());
    return tableSchemas;
  }

  public void addSequenceSchema(SequenceSchema sequenceSchema) {
    _sequences.add(sequenceSchema);
  }

  public Set<SequenceSchema> getSequenceSchemasOrderedByName() {
    // Returns the internal set itself, so a caller adding or removing entries changes this schema.
    return _sequences;
  }

  public Set<String> getSequenceNames() {
    // A case-insensitive set, so membership tests match a sequence name whatever its case.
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
    // Returns the internal map itself, not a copy, so changes made through it change this schema.
    return _storedProcedures;
  }
}
