package com.elnovio.pl.domain.archiving;

import com.elnovio.commons.entity.Editable;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.types.DynPropertyInfo;
import com.elnovio.commons.metadata.types.LinkDynPropertyInfo;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.util.ArgCheck;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.util.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Representation of a database physical table
 *
 * <p>Class knows how its table is related to other tables through links from and to it.</p>
 *
 */
public class TableInfo implements Comparable<TableInfo> {

  /**
   * Equality, hash and ordering all use the entity name only, so two instances for the same entity
   * are equal whatever links they hold.
   */
  private final TableMetadata _table;
  private final List<TableLinkInfo> _referenceFromMe = new ArrayList<TableLinkInfo>();
  private final List<TableLinkInfo> _referenceToMe = new ArrayList<TableLinkInfo>();
  /**
   * The parent and child lists go by role, not by direction. A link from this table goes to
   * parents when its target is the parent. A link to this table goes to parents when its target is
   * not the parent.
   */
  private final List<TableLinkInfo> _linksToParents = new ArrayList<TableLinkInfo>();
  private final List<TableLinkInfo> _linksToChildren = new ArrayList<TableLinkInfo>();
  private boolean _isCycleParent;

  /**
   * Constructor that signals strongly typed table.
   *
   * @param table Table this represents.
   */
  public TableInfo(final TableMetadata table) {
    ArgCheck.nonNull(table, "table");
    _table = table;
    _isCycleParent = false;
  }

  /**
   * Get table entity type.
   *
   * @return Type of the entity to create table information from.
   */
  public IEntityType getEntityType() {
    return _table.getType();
  }

  /**
   * Get table metadata information.
   *
   * @return Table metadata retrieved by entity type.
   *
   * @see #getEntityType()
   * @see TableMetadata#getTableMetadata(IEntityType)
   */
  public TableMetadata getMetadata() {
    return _table;
  }

  /**
   * Get the entity name of the table.
   *
   * @return The name of the entity stored in this table.
   */
  public String getEntityName() {
    return _table.getEntityName();
  }

  /**
   * Add a reference between two tables.
   *
   * @param tableLink Table link
   */
  void addReference(final TableLinkInfo tableLink) {
    // Ends are compared by identity. A link from this table to itself takes this branch on both
    // addGraphEdge calls, so it is stored twice and never in _referenceToMe. A link whose ends are
    // both other tables is ignored.
    if (tableLink.getFrom() == this) {
      _referenceFromMe.add(tableLink);
      if (tableLink.isToTableParent()) {
        _linksToParents.add(tableLink);
      } else {
        _linksToChildren.add(tableLink);
      }
    } else if (tableLink.getTo() == this) {
      _referenceToMe.add(tableLink);

      if (!tableLink.isToTableParent()) {
        _linksToParents.add(tableLink);
      } else {
        _linksToChildren.add(tableLink);
      }
    }
  }

  public void defineAsCycleParent() {
    EntityGraphConstructor.log("Marking ", getEntityName(), " as a cycle parent");
    _isCycleParent = true;
  }

  public boolean isCycleParent() {
    return _isCycleParent;
  }

  /**
   * @return links pointing to this table.
   */
  public List<TableLinkInfo> getLinksToMe() {
    return Collections.unmodifiableList(_referenceToMe);
  }

  /**
   * @return links starting from this table.
   */
  public List<TableLinkInfo> getLinksFromMe() {
    return Collections.unmodifiableList(_referenceFromMe);
  }

  /**
   * Return <code>true</code> if this table is an edge table.
   *
   * @return <code>true</code> if this table is an edge table.
   *
   * @see IEntityTypeInternal#isEdgeTable()
   */
  public boolean isEdgeTable() {
    // Throws ClassCastException if the entity type is not an IEntityTypeInternal.
    return ((IEntityTypeInternal) getEntityType()).isEdgeTable();
  }

  @Override
  public String toString() {
    // Prefixed with the identity hash from Object.toString, so equal instances print differently.
    return super.toString() + ':' + _table.getEntityName();
  }

  /**
   * Return <code>true</code> if table has at least one reference from one of table names passed as argument.
   *
   * @param nameSet Set of tables to search link from.
   *
   * @return <code>true</code> if table has at least one reference from one of table names passed as argument.
   */
  public boolean hasLinkFromTableWithNameInSet(final Set<String> nameSet) {
    // Only incoming links are checked, so a self-link never counts here.
    for (final TableLinkInfo tableLinkInfo : _referenceToMe) {
      if (nameSet.contains(tableLinkInfo.getFrom().getEntityName())) {
        return true;
      }
    }

    return false;
  }

  public boolean hasReferenceTo(final TableInfo toTable, final IEntityPropertyInfo propertyInfo) {
    for (final TableLinkInfo tableLinkInfo : _referenceFromMe) {
      // The target is matched through TableInfo.equals, that is by entity name, together with
      // property equality.
      if (tableLinkInfo.getTo().equals(toTable) &&
          tableLinkInfo.getPropertyInfo().equals(propertyInfo)) {
        return true;
      }
    }

    return false;
  }

  /**
   * @return links leading to a direct parent.
   */
  public List<TableLinkInfo> getLinksToParents() {
    return Collections.unmodifiableList(_linksToParents);
  }

  /**
   * @return links leading to a direct child.
   */
  public Collection<TableLinkInfo> getLinksToChildren() {
    return Collections.unmodifiableList(_linksToChildren);
  }

  public Set<TableInfo> getAllParents() {
    return collectParents(new HashSet<TableInfo>());
  }

  public Set<TableInfo> getAllParentsNoOwnershipCycle() {
    return collectParentsNoOwnershipCycle(new HashSet<TableInfo>());
  }

  /**
   * Only ownership-cycle links leaving this table are skipped. From each parent reached,
   * collectParents follows every link.
   */
  private Set<TableInfo> collectParentsNoOwnershipCycle(final Set<TableInfo> tableInfos) {
    for (final TableLinkInfo link : getLinksToParents()) {
      final TableInfo parent = link.getParentTable();
      if (!link.isOwnershipCycleLink() && tableInfos.add(parent)) {
        parent.collectParents(tableInfos);
      }
    }
    return tableInfos;
  }

  private Set<TableInfo> collectParents(final Set<TableInfo> tableInfos) {
    for (final TableLinkInfo link : getLinksToParents()) {
      final TableInfo parent = link.getParentTable();
      // A false result from Set.add stops revisits, so cycles terminate. This table is included
      // only if a cycle leads back to it.
      if (tableInfos.add(parent)) {
        parent.collectParents(tableInfos);
      }
    }
    return tableInfos;
  }

  /**
   * Retrieve descendant tables, skipping ownership cycle links leaving this table.
   *
   * @return All descendant by traversing graph following table to child links.
   */
  public Set<TableInfo> getAllDescendantsNoChildren() {
    return collectDescendantsNoChildren(new HashSet<TableInfo>());
  }

  private Set<TableInfo> collectDescendantsNoChildren(final Set<TableInfo> tableInfos) {
    for (final TableLinkInfo link : getLinksToChildren()) {
      final TableInfo child = link.getChildTable();
      // As with parents, the ownership-cycle filter applies only to this table's own child links.
      if (!link.isOwnershipCycleLink() && tableInfos.add(child)) {
        child.collectDescendants(tableInfos);
      }
    }
    return tableInfos;
  }

  /**
   * Retrieve all descendant table.
   *
   * <p/>
   * The descendants returned are all tables that are accessible by following the links to children starting from this table.
   *
   * @return All descendant by traversing graph following table to child links.
   */
  public Set<TableInfo> getAllDescendants() {
    return collectDescendants(new HashSet<TableInfo>());
  }

  private Set<TableInfo> collectDescendants(final Set<TableInfo> tableInfos) {
    for (final TableLinkInfo link : getLinksToChildren()) {
      final TableInfo child = link.getChildTable();
      if (tableInfos.add(child)) {
        child.collectDescendants(tableInfos);
      }
    }
    return tableInfos;
  }

  /**
   * Return the next table whose direct parents have all been processed.
   *
   * @param candidates Table to search the next table to query.
   * @param processed  Already queried tables.
   *
   * @return The next table to query for graph extraction.
   */
  public static TableInfo findNextChild(final Collection<TableInfo> candidates, final Set<TableInfo> processed) {
    return CollectionUtil.find(candidates, tableWithAllDirectParentIn(processed));
  }

  static Predicate<TableInfo> tableWithAllDirectParentIn(final Set<TableInfo> tableInfos) {
    return new Predicate<TableInfo>() {
      @Override
      public boolean evaluate(final TableInfo item) {
        for (final TableLinkInfo link : item.getLinksToParents()) {
          // Ownership-cycle parent links are ignored, and a table with no parents always matches.
          if (!link.isOwnershipCycleLink() && !tableInfos.contains(link.getParentTable())) {
            return false;
          }
        }
        return true;
      }
    };
  }

  /**
   * Return the next table whose direct children have all been processed.
   *
   * @param candidates Table to search the next table to query.
   * @param processed  Already queried tables.
   *
   * @return The next table to query.
   */
  public static TableInfo findNextParent(final Set<TableInfo> candidates, final Set<TableInfo> processed) {
    return CollectionUtil.find(candidates, tableWithAllDirectChildrenIn(processed));
  }

  private static Predicate<TableInfo> tableWithAllDirectChildrenIn(final Set<TableInfo> tableInfos) {
    return new Predicate<TableInfo>() {
      @Override
      public boolean evaluate(final TableInfo item) {
        // Every child link counts here, ownership-cycle links included.
        for (final TableLinkInfo link : item.getLinksToChildren()) {
          if (!tableInfos.contains(link.getChildTable())) {
            return false;
          }
        }
        return true;
      }
    };
  }

  @Override
  public int compareTo(final TableInfo o) {
    return getEntityName().compareTo(o.getEntityName());
  }

  public List<DBColumnMetadata> getColumnsExceptUpdateCreateUser() {
    // Either column is null when the entity has no such property. equals(null) is then false, so
    // no column is dropped for it.
    final DBColumnMetadata createUserColumn = getColumn(Editable.CREATEUSER_DYNPROP);
    final DBColumnMetadata updateUserColumn = getColumn(Editable.UPDATEUSER_DYNPROP);
    final Collection columns = _table.getColumns();
    final List<DBColumnMetadata> result = new ArrayList<DBColumnMetadata>(columns.size());
    for (final Object o : columns) {
      final DBColumnMetadata candidate = (DBColumnMetadata) o;
      if (!candidate.equals(createUserColumn) && !candidate.equals(updateUserColumn)) {
        result.add(candidate);
      }
    }
    return result;
  }

  private DBColumnMetadata getColumn(final LinkDynPropertyInfo dynamicProperty) {
    final ILinkPropertyInfo linkProperty = dynamicProperty.get(getEntityType());
    return linkProperty == null ? null : TableMetadata.getColumnMetadata(linkProperty);
  }

  public DBColumnMetadata getColumn(final DynPropertyInfo dynPropertyInfo) {
    return TableMetadata.getColumnMetadata(dynPropertyInfo.getProperty(getEntityType()));
  }

  @Override
  public boolean equals(final Object o) {
    // Null and other types give false. Like hashCode and compareTo, this goes by entity name.
    return o instanceof TableInfo && compareTo((TableInfo) o) == 0;
  }

  @Override
  public int hashCode() {
    return getEntityName().hashCode();
  }

}
