/*
 * Builds a single shared set of foreign-key links tagged ExcludeFromNonRevisionedOwner, from every
 * eligible domain-graph entity type, on the first getInstance call. For each type it scans the
 * link properties that type declares itself and keeps tagged links whose owning side is
 * non-revisioned and whose owned side is revisioned. Each tagged link that fails this check adds a
 * message to an error list. Callers query membership with isTraversalExcludedLink, and clear drops
 * the cached instance so that the next getInstance rebuilds it.
 */
package com.elnovio.pl.domain.archiving;

import com.elnovio.commons.metadata.schema.dm2.ArchivingOwner;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.locale.DisplayKey;
import gw.entity.IEntityType;
import gw.entity.IForeignKeyPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.util.concurrent.LockingLazyVar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
* List of links annotated with ExcludeFromNonRevisionedOwner
* These links must be excluded when traversing from the non-revisioned owner to the revisioned owned
*/
public class TraversalExcludedLinks {
  private static final String TAG_EXCLUDE_FROM_NON_REVISIONED_OWNER = "ExcludeFromNonRevisionedOwner";

  /**
   * Built under a lock on first access, so concurrent callers share one fully collected instance.
   */
  private static final LockingLazyVar<TraversalExcludedLinks> _instance = new LockingLazyVar<TraversalExcludedLinks>() {
    @Override
    protected TraversalExcludedLinks init() {
      final TraversalExcludedLinks instance = new TraversalExcludedLinks();
      final Collection<IEntityType> domainGraphSet = new DomainGraphEntitySet(DomainGraphEntitySet.Option.ALL_ELIGIBLE).getEntityTypes();
      instance.collectExcludedLinks(domainGraphSet);
      return instance;
    }
  };

  private Set<ILinkPropertyInfo> _links;
  /**
   * Filled only while the instance is being built; it holds one entry for each tagged link
   * rejected by isValidExclusion.
   */
  private List<String> _errors;

  private TraversalExcludedLinks() {
    _links = new HashSet<>();
    _errors = new ArrayList<>();
  }

  public static TraversalExcludedLinks getInstance() {
    return _instance.get();
  }

  /**
   * Clear the instance.
   */
  public void clear() {
    // Resets only the shared lazy holder; an instance obtained earlier keeps its links and errors.
    _instance.clear();
  }

  /**
   * Returns the live list, not a copy.
   */
  public List<String> getErrors() {
    return _errors;
  }

  private void addError(String error) {
    _errors.add(error);
  }

  private void addTraversalExcludedLink(ILinkPropertyInfo linkPropertyInfo) {
    _links.add(linkPropertyInfo);
  }

  public boolean isTraversalExcludedLink(ILinkPropertyInfo link) {
    return _links.contains(link);
  }

  public Set<ILinkPropertyInfo> getTraversalExcludedLinks() {
    return Collections.unmodifiableSet(_links);
  }

  private void collectExcludedLinks(Collection<IEntityType> entityTypes) {
    PLLoggerCategory.ARCHIVING_GRAPH.debug("***** Traversal Excluded Links collection *****");
    for (final IEntityType entityType : entityTypes) {
      for (final IQueryablePropertyInfo propertyInfo : entityType.getTypeInfo_Entity().getProperties()) {
        // Only properties that are true links stored as database columns are considered.
        if (propertyInfo instanceof ILinkPropertyInfo &&
                InternalMethods.asILinkPropInfoInternal((ILinkPropertyInfo) propertyInfo).isLink() &&
                InternalMethods.asILinkPropInfoInternal((ILinkPropertyInfo) propertyInfo).isColumnInDb()) {
          final IForeignKeyPropertyInfo linkPropertyInfo = InternalMethods.asILinkPropInfoInternal((ILinkPropertyInfo) propertyInfo).asForeignKey();
          // A subtype also lists inherited properties, so each link is handled only by the type
          // that declares it.
          if (linkPropertyInfo.getOwnersType().equals(entityType)) {
            final boolean isExcludedLink = InternalMethods.asIForeignKeyPropInfoInternal(linkPropertyInfo) //
                    .getDatamodelTags().containsKey(TAG_EXCLUDE_FROM_NON_REVISIONED_OWNER);
            // Validation runs only for tagged links, so untagged links never produce errors.
            if (isExcludedLink && isValidExclusion(linkPropertyInfo)) {
              PLLoggerCategory.ARCHIVING_GRAPH.debug("Found valid traversal excluded link "
                      + entityType.getName() + "." + linkPropertyInfo.getName() + " with tag " + TAG_EXCLUDE_FROM_NON_REVISIONED_OWNER);
              addTraversalExcludedLink(linkPropertyInfo);
            }
          }
        }
      }
    }
    PLLoggerCategory.ARCHIVING_GRAPH.debug("***** Traversal Excluded Links Info: Done collecting *****");
  }

  private boolean isValidExclusion(final IForeignKeyPropertyInfo linkPropertyInfo) {
    boolean result;
    final ArchivingOwner archivingOwner = InternalMethods.asIForeignKeyPropInfoInternal(linkPropertyInfo).getArchivingOwner();
    // The archiving owner decides which end must be non-revisioned: the declaring type for source,
    // the target type for target. A link with no owner is always rejected.
    switch (archivingOwner) {
      case none:
        // a strange link anyway
        result = false;
        break;
      case source:
        result = isNonRevisioned(linkPropertyInfo.getOwnersType_Entity()) && isRevisioned(linkPropertyInfo.getFeatureType_Entity());
        break;
      case target:
        result = isNonRevisioned(linkPropertyInfo.getFeatureType_Entity()) && isRevisioned(linkPropertyInfo.getOwnersType_Entity());
        break;
      default:
        // Any other enum constant fails with an AssertionError rather than being silently
        // accepted.
        throw new AssertionError(archivingOwner);
    }
    if (!result) {
      addError(DisplayKey.get("Java.TraversalExcludedLinks.Validation.InvalidOwnerOrOwnedType",
              linkPropertyInfo.getName(), linkPropertyInfo.getOwnersType_Entity().getName()));
    }
    return result;
  }

  /**
   * A type counts as non-revisioned only if it is neither eff-dated nor an eff-dated branch.
   */
  private static boolean isNonRevisioned(IEntityType entityType) {
    return !InternalMethods.asIEntityTypeInternal(entityType).isEffDatedBranch() && !InternalMethods.asIEntityTypeInternal(entityType).isEffDated();
  }

  /**
   * Only eff-dated counts as revisioned, so a type that is an eff-dated branch but not eff-dated
   * is neither revisioned nor non-revisioned.
   */
  private static boolean isRevisioned(IEntityType entityType) {
    return InternalMethods.asIEntityTypeInternal(entityType).isEffDated();
  }
}
