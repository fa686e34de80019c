package com.elnovio.pl.domain.archiving;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.util.TypeUtil;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.util.ArgCheck;
import gw.util.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * One node of the archiving domain graph: a root entity table, the subtypes of it that the graph
 * approves or that overlap another graph, and the links that connect it to other tables in either
 * direction.
 */
public class TableInfo implements Comparable<TableInfo> {

  /**
   * Root table entity
   */
  private final IEntityType _tableType;

  /**
   * The set of entity types belonging to the domain graph that are 'approved' for retrieve, archive, restore and delete.
   */
  private final Set<IEntityType> _typesInGraph;

  /**
   * The set of entity types that are non-retrievable, non-archivable, non-restorable and non-deletable,
   * because they belong to a different DomainGraph.
   */
  private final Set<IEntityType> _typesOverlap;

  private final Map<IEntityType, TypeInfo> _typeInfoMap;

  /**
   * Link references from me to another table
   */
  private final List<TableLinkInfo> _referenceFromMe;

  /**
   * Link references to me from another table
   */
  private final List<TableLinkInfo> _referenceToMe;

  /**
   * Links that point to an object that owns me.
   */
  private final List<TableLinkInfo> _linksToOwner;

  /**
   * Links that point to an object that is owned by me.
   */
  private final List<TableLinkInfo> _linksToOwned;

  /**
   * Set by defineAsCycleOwner
   */
  private boolean _isCycleOwner;

  public TableInfo(IEntityType tableType) {
    _typesInGraph = new HashSet<>();
    _typesOverlap = new HashSet<>();
    _typeInfoMap = new HashMap<>();
    _referenceFromMe = new ArrayList<>();
    _referenceToMe = new ArrayList<>();
    _linksToOwner = new ArrayList<>();
    _linksToOwned = new ArrayList<>();
    ArgCheck.nonNull(tableType, "tableType");
    // Only root types are accepted, so each table has exactly one node and the subtype sets below
    // hang off it.
    ArgCheck.isTrue(tableType.getRootType() == tableType, "tableType is root type");
    _tableType = tableType;
    _isCycleOwner = false;
  }

  public IEntityType getEntityType() {
    return _tableType;
  }

  public String getEntityName() {
    return _tableType.getName();
  }

  void addTypeInGraph(IEntityType entityType) {
    addType(_typesInGraph, entityType);
  }

  void addTypeOverlap(IEntityType entityType) {
    addType(_typesOverlap, entityType);
  }

  /**
   * Keeps the set minimal, holding only the most general types. With {A}, adding a subtype of A
   * leaves {A}; adding a supertype P of A removes A and gives {P}. In a minimal set, a new type
   * cannot have both a supertype and a subtype already present, so breaking early never leaves a
   * subtype behind.
   */
  private void addType(Set<IEntityType> types, IEntityType entityType) {
    boolean toBeAdded = true;
    Iterator<IEntityType> typesInGraphIt = types.iterator();
    while (typesInGraphIt.hasNext()) {
      IEntityType typeInGraph = typesInGraphIt.next();
      // The first argument is the wider type: true when entityType is the same as, or a subtype
      // of, typeInGraph.
      if (TypeUtil.isNominallyOrStructurallyAssignable(typeInGraph, entityType)) {
        toBeAdded = false;
        break;
      } else if (TypeUtil.isNominallyOrStructurallyAssignable(entityType, typeInGraph)) {
        typesInGraphIt.remove();
      }
    }
    if (toBeAdded) {
      types.add(entityType);
    }
  }

  boolean isTypeInGraph(final IEntityType entityType) {
    return isTypeInSet(_typesInGraph, entityType);
  }

  boolean isTypeOverlapTable(final IEntityType entityType) {
    return isTypeInSet(_typesOverlap, entityType);
  }

  /**
   * A type counts as in the set when it or any of its supertypes was added, which matches how
   * addType collapses subtypes. An exact match is checked first, before the linear scan.
   */
  boolean isTypeInSet(Set<IEntityType> types, final IEntityType entityType) {
    if (!types.contains(entityType)) {
      Iterator<IEntityType> typesInGraphIt = types.iterator();
      while (typesInGraphIt.hasNext()) {
        IEntityType typeInGraph = typesInGraphIt.next();
        if (TypeUtil.isNominallyOrStructurallyAssignable(typeInGraph, entityType)) {
          return true;
        }
      }
      return false;
    }

    return true;
  }

  boolean hasInGraphType() {
    return !_typesInGraph.isEmpty();
  }

  /**
   * The reverse direction of isTypeInSet: true when some graph type is the same as, or a subtype
   * of, the given type.
   */
  public boolean hasSubtypeInGraphType(IEntityType entityType) {
    for (IEntityType type : _typesInGraph) {
      if (TypeUtil.isNominallyOrStructurallyAssignable(entityType, type)) {
        return true;
      }
    }
    return false;
  }

  public List<IEntityType> getSubtypesInGraph(IEntityType entityType) {
    List<IEntityType> subtypes = new ArrayList<>();

    for (IEntityType type : _typesInGraph) {
      if (TypeUtil.isNominallyOrStructurallyAssignable(entityType, type)) {
        subtypes.add(type);
      }
    }

    return subtypes;
  }

  boolean hasOverlapTableType() {
    return !_typesOverlap.isEmpty();
  }

  protected void addReferenceFrom(TableLinkInfo tableLink) {
    _referenceFromMe.add(tableLink);
    if (tableLink.isToOwnerTable()) {
      _linksToOwner.add(tableLink);
    } else {
      _linksToOwned.add(tableLink);
    }
  }

  /**
   * For a link into this table the roles flip. If the far end is not the owner, then the "from"
   * end owns this table, so the link goes to _linksToOwner.
   */
  protected void addReferenceTo(TableLinkInfo tableLink) {
    _referenceToMe.add(tableLink);
    if (!tableLink.isToOwnerTable()) {
      _linksToOwner.add(tableLink);
    } else {
      _linksToOwned.add(tableLink);
    }
  }

  /**
   * A link that touches neither end of this table is ignored. A self-link is recorded once, as an
   * outgoing link.
   */
  void addReference(TableLinkInfo tableLink) {
    if (tableLink.getFrom() == this) {
      addReferenceFrom(tableLink);
    } else if (tableLink.getTo() == this) {
      addReferenceTo(tableLink);
    }
  }

  public void defineAsCycleOwner() {
    EntityGraphConstructor.log("Marking ", getEntityName(), " as a cycle owner");
    _isCycleOwner = true;
  }

  public boolean isCycleOwner() {
    return _isCycleOwner;
  }

  public List<TableLinkInfo> getLinksToMe() {
    return Collections.unmodifiableList(_referenceToMe);
  }

  public List<TableLinkInfo> getLinksFromMe() {
    return Collections.unmodifiableList(_referenceFromMe);
  }

  public boolean isEdgeTable() {
    return InternalMethods.asIEntityTypeInternal(getEntityType()).isEdgeTable();
  }

  @Override
  public String toString() {
    // super.toString adds the identity hash, so two equal nodes with the same name still print
    // differently.
    return super.toString() + ":" + _tableType.getName();
  }

  public boolean hasLinkFromTableWithNameInSet(Set<String> nameSet) {
    for (final TableLinkInfo tableLinkInfo : _referenceToMe) {
      if (nameSet.contains(tableLinkInfo.getFrom().getEntityName())) {
        return true;
      }
    }
    return false;
  }

  public boolean hasReferenceTo(TableInfo toTable, IEntityPropertyInfo propertyInfo) {
    for (final TableLinkInfo tableLinkInfo : _referenceFromMe) {
      if (tableLinkInfo.getTo().equals(toTable) && tableLinkInfo.getPropertyInfo().equals(propertyInfo)) {
        return true;
      }
    }
    return false;
  }

  public List<TableLinkInfo> getLinksToOwner() {
    return Collections.unmodifiableList(_linksToOwner);
  }

  public List<TableLinkInfo> getLinksToOwned() {
    return Collections.unmodifiableList(_linksToOwned);
  }

  /**
   * Populate all the owner nodes (owner nodes of the owner nodes)
   *
   * @return the set of all owner nodes
   */
  public Set<TableInfo> getAllOwners() {
    return collectOwners(new HashSet<TableInfo>());
  }

  /**
   * Populate all the non-cyclic owner nodes of the current table
   *
   * @return the set of owner nodes
   */
  public Set<TableInfo> getAllOwnersNoOwnershipCycle() {
    return collectOwnersNoOwnershipCycle(new HashSet<TableInfo>());
  }

  /**
   * Populate all the non-cyclic owner nodes of the current table
   *
   * @param tableInfos a set of owners.
   * @return the original set of owners with the new added owner nodes
   */
  private Set<TableInfo> collectOwnersNoOwnershipCycle(Set<TableInfo> tableInfos) {
    // Cycle links are checked only for this table's direct owners. Owners found from there are
    // expanded with collectOwners.
    for (final TableLinkInfo link : getLinksToOwner()) {
      final TableInfo owner = link.getOwnerTable();
      if (!link.isOwnershipCycleLink()) {
        // Set.add returning false stops the recursion at tables already collected, so ownership
        // loops terminate.
        if (tableInfos.add(owner)) {
          owner.collectOwners(tableInfos);
        }
      }
    }

    return tableInfos;
  }

  /**
   * Populate all the owner nodes
   *
   * @param tableInfos a set of owners.
   * @return the original set of owners with the new added owner nodes
   */
  private Set<TableInfo> collectOwners(Set<TableInfo> tableInfos) {
    for (final TableLinkInfo link : getLinksToOwner()) {
      final TableInfo owner = link.getOwnerTable();
      if (tableInfos.add(owner)) {
        owner.collectOwners(tableInfos);
      }
    }
    return tableInfos;
  }

  /**
   * Populate all the owned nodes reached through non-cyclic links
   *
   * @return the set of owned nodes
   */
  public Set<TableInfo> getAllDescendantsNoOwneds() {
    return collectDescendantsNoOwneds(new HashSet<>());
  }

  /**
   * Populate all the owned nodes reached through non-cyclic links
   *
   * @param tableInfos a set of owned nodes.
   * @return the original set of owned nodes with the new added owned nodes
   */
  private Set<TableInfo> collectDescendantsNoOwneds(Set<TableInfo> tableInfos) {
    // Cycle links are checked only for this table's direct owned links. Tables found from there
    // are expanded with collectDescendants.
    for (final TableLinkInfo link : getLinksToOwned()) {
      final TableInfo owned = link.getOwnedTable();
      if (!link.isOwnershipCycleLink()) {
        if (tableInfos.add(owned)) {
          owned.collectDescendants(tableInfos);
        }
      }
    }

    return tableInfos;
  }

  /**
   * Populate all the owned nodes recursively
   *
   * @return the set of owned nodes
   */
  public Set<TableInfo> getAllDescendants() {
    return collectDescendants(new HashSet<>());
  }

  /**
   * Populate all the owned nodes recursively
   *
   * @param tableInfos a set of owned nodes.
   * @return the original set of owned with their recursive owned nodes
   */
  private Set<TableInfo> collectDescendants(Set<TableInfo> tableInfos) {
    for (final TableLinkInfo link : getLinksToOwned()) {
      final TableInfo owned = link.getOwnedTable();
      if (tableInfos.add(owned)) {
        owned.collectDescendants(tableInfos);
      }
    }
    return tableInfos;
  }

  /**
   * Find an unprocessed table where all of its owner nodes have been processed.
   *
   * @param candidates a collection of tables in a raw order
   * @param owners     a set of processed owner tables
   * @return next owned to process
   */
  public static TableInfo findNextOwned(final Collection<TableInfo> candidates, final Set<TableInfo> owners) {
    return CollectionUtil.find(candidates, tableWithAllDirectOwnerIn(owners));
  }

  static Predicate<TableInfo> tableWithAllDirectOwnerIn(final Set<TableInfo> tableInfos) {
    return new Predicate<TableInfo>() {
      @Override
      public boolean evaluate(TableInfo item) {
        for (final TableLinkInfo link : item.getLinksToOwner()) {
          if (!link.isOwnershipCycleLink() && !tableInfos.contains(link.getOwnerTable())) {
            // is an unprocessed owner
            return false;
          }
        }
        return true;
      }
    };
  }

  /**
   * Find an owner whose owned nodes have all been processed
   *
   * @param candidates a set of tables in a raw order
   * @param owneds     a set of processed nodes
   * @return next owner to process in that order
   */
  public static TableInfo findNextOwner(final Set<TableInfo> candidates, final Set<TableInfo> owneds) {
    return CollectionUtil.find(candidates, tableWithAllDirectOwnedsIn(owneds));
  }

  private static Predicate<TableInfo> tableWithAllDirectOwnedsIn(final Set<TableInfo> tableInfos) {
    return new Predicate<TableInfo>() {
      @Override
      public boolean evaluate(TableInfo item) {
        for (final TableLinkInfo link : item.getLinksToOwned()) {
          if (!link.isOwnershipCycleLink() && !tableInfos.contains(link.getOwnedTable())) {
            // is an unprocessed owned
            return false;
          }
        }
        return true;
      }
    };
  }

  @Override
  public int compareTo(@NotNull TableInfo o) {
    return getEntityName().compareTo(o.getEntityName());
  }

  @Override
  public boolean equals(Object o) {
    return (o instanceof TableInfo) && compareTo((TableInfo) o) == 0;
  }

  @Override
  public int hashCode() {
    return getEntityName().hashCode();
  }

  public List<IEntityType> getTypesInGraph() {
    // These are snapshots in HashSet order, which is not stable between runs.
    return ImmutableList.copyOf(_typesInGraph);
  }

  public List<IEntityType> getTypesOverlap() {
    return ImmutableList.copyOf(_typesOverlap);
  }

  Map<IEntityType, TypeInfo> getTypeInfoMap() {
    return _typeInfoMap;
  }

  /**
   * Only the table type or its subtypes may be keyed here. The TypeInfo is created on first
   * request and reused after that.
   */
  TypeInfo getOrCreateTypeInfoByType(IEntityType type) {
    Preconditions.checkArgument(TypeUtil.isNominallyOrStructurallyAssignable(getEntityType(), type), //
            "type must be the same or subtype of " + getEntityName() + ", but it is " + type.getName());
    TypeInfo typeInfo = _typeInfoMap.get(type);
    if (null == typeInfo) {
      typeInfo = new TypeInfo(this, type);
      _typeInfoMap.put(type, typeInfo);
    }
    return typeInfo;
  }

  /**
   * Unlike getOrCreateTypeInfoByType, this returns null for a valid type that has not been
   * registered.
   */
  TypeInfo getTypeInfoByType(IEntityType type) {
    Preconditions.checkArgument(TypeUtil.isNominallyOrStructurallyAssignable(getEntityType(), type), //
            "type must be the same or subtype of " + getEntityName() + ", but it is " + type.getName());
    return _typeInfoMap.get(type);
  }
}
