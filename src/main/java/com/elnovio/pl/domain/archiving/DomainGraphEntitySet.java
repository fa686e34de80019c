package com.elnovio.pl.domain.archiving;

import com.google.common.collect.ImmutableSet;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Message;
import entity.MessageHistory;
import entity.WorkItem;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.pl.persistence.type.EntityTypeReference;
import gw.util.concurrent.LockingLazyVar;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * Contains the entities that are eligible for the domain graph: persistent entities that are not instrumentation tables.
 *
 * Depending on the option, the optional graph entities are included or excluded.
 * Both immutable sets are computed lazily and cached.
 */
class DomainGraphEntitySet
{

  /**
   * Contains all the entities that are separated and archived together with domain graph but can optionally be excluded.
   */
  private static final ImmutableSet<EntityTypeReference> OPTIONAL_GRAPH_ENTITY_TYPES =
          ImmutableSet.of(WorkItem.TYPE, Message.TYPE, MessageHistory.TYPE);

  /**
   * Caches all entity types eligible for the domain graph
   */
  private static final LockingLazyVar<Set<IEntityType>> ALL_ELIGIBLE_ENTITY_TYPES = DomainGraphEntitySet.computeEntityTypes(Option.ALL_ELIGIBLE);

  /**
   * Each option gets its own lazy var, so each set is computed once and shared by every
   * DomainGraphEntitySet instance.
   */
  private static final LockingLazyVar<Set<IEntityType>> EXCLUDING_OPTIONAL_ENTITY_TYPES = DomainGraphEntitySet.computeEntityTypes(Option.EXCLUDING_OPTIONAL_ENTITIES);

  /**
   * Whether the optional graph entities are included.
   */
  enum Option { ALL_ELIGIBLE, EXCLUDING_OPTIONAL_ENTITIES }

  private final Option _entitiesToInclude;

  DomainGraphEntitySet( final Option entitiesToInclude )
  {
    _entitiesToInclude = entitiesToInclude;
  }

  public Set<IEntityType> getEntityTypes() {
    // Any option other than ALL_ELIGIBLE reads the set that excludes optional entities.
    return _entitiesToInclude == Option.ALL_ELIGIBLE ?
            ALL_ELIGIBLE_ENTITY_TYPES.get() : EXCLUDING_OPTIONAL_ENTITY_TYPES.get();
  }

  private static LockingLazyVar<Set<IEntityType>> computeEntityTypes( final Option entitiesToInclude )
  {
    return new LockingLazyVar<Set<IEntityType>>() {
      @Override
      protected Set<IEntityType> init() {
        // Computed on the first get, so entity metadata must be loaded by then. The immutable copy
        // keeps callers from altering the cached set.
        return ImmutableSet.copyOf(
                MetadataDependencies.getIntrinsicTypeFactory()
                        .getAllEntityTypes().stream()
                        .filter(entityType -> isEntityEligibleForDomainGraph(entityType, entitiesToInclude))
                        .collect(Collectors.toSet())
        );
      }
    };
  }

  /**
   * Select the entity types eligible for a domain graph. Particularly this filter out all the instrumentation tables.
   *
   * @param entityType the type of the entity to check
   * @param entitiesToInclude whether optional graph entities are included
   * @return true when the entity is eligible to be included in a domain graph. false otherwise.
   */
  private static boolean isEntityEligibleForDomainGraph( final IEntityType entityType, final Option entitiesToInclude ) {
    // The optional-entity check is evaluated only for EXCLUDING_OPTIONAL_ENTITIES, after the
    // persistence and instrumentation checks.
    return InternalMethods.asIEntityTypeInternal(entityType).isPersistent() &&
            !TableMetadata.getTableMetadata(entityType).isInstrumentationTable() &&
            ( entitiesToInclude == Option.ALL_ELIGIBLE || !isOptionalGraphEntity( entityType ) );
  }

  /**
   * Check whether the given entity is one that can be optionally excluded. The method also includes all subtypes of OPTIONAL_GRAPH_ENTITY_TYPES.
   *
   * @param entityType the type of the entity to check
   * @return true when we can optionally exclude given entity type
   */
  private static boolean isOptionalGraphEntity( final IEntityType entityType ) {
    // Uses assignability, not equality, so a subtype of WorkItem is also excluded under
    // EXCLUDING_OPTIONAL_ENTITIES.
    return OPTIONAL_GRAPH_ENTITY_TYPES.stream().anyMatch(
            optionalGraphEntity -> TypeUtil.isNominallyOrStructurallyAssignable(optionalGraphEntity.get(), entityType) );
  }
}
