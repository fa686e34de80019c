/*
 * Builds and queries reference-tracking records for archived documents. For one archived document
 * it upgrades the stored content into a graph and records a reference item for each referenced or
 * cross-graph-linked entity. The items go on an ArchiveDocumentReferences bean in the caller's
 * bundle. The query methods do three things: find archived root infos that have no references
 * record, find records that point at given beans, and fetch the record for one root public ID.
 * Entity names are stored and queried in the same root-type relative form, so recorded items and
 * lookups by bean agree.
 */
package com.elnovio.pl.domain.archiving.impl;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.domain.archiving.ArchiveReferenceTracker;
import com.elnovio.pl.domain.archiving.upgrade.ArchivedDocumentUpgrader;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.ArchiveDocumentReferenceItem;
import entity.ArchiveDocumentReferences;
import entity.KeyableBean;
import entity.RootInfo;

import gw.api.archiving.ArchivingLogger;
import gw.api.archiving.upgrade.Issue;
import gw.api.database.IQueryBuilder;
import gw.api.database.InOperation;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.importing.graph.CrossGraphLinkInfo;
import gw.api.importing.graph.Element;
import gw.api.importing.graph.Graph;
import gw.api.locale.DisplayKey;
import gw.api.system.PLConfigParameters;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.BundleProvider;
import gw.util.Pair;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import typekey.ArchiveState;

/**
 * The default implementation for ArchiveReferenceTracker.
 */
public final class ArchiveReferenceTrackerImpl implements ArchiveReferenceTracker {
  /**
   * Maximum number of beans accepted by a single references query.
   */
  private static final int MAX_BEAN_LIST_SIZE_FOR_QUERY = 1048;

  /**
   * Private, so the only instance is the one that init creates and registers.
   */
  private ArchiveReferenceTrackerImpl() {

  }

  /**
   * Callers that fetch the tracker through PLDependencies, such as the sync work queue, depend on
   * this having run first.
   */
  public static void init() {
    PLDependencies.setArchiveReferenceTracker(new ArchiveReferenceTrackerImpl());
  }

  @Override
  public boolean isArchiveReferenceTrackingEnabled() {
    // Reads the config parameter on every call, so a changed value takes effect without
    // re-registering the tracker.
    return PLConfigParameters.ArchiveReferenceTrackingEnabled.getValue();
  }

  @Override
  public ArchiveDocumentReferences buildArchiveDocumentReferences(BundleProvider bundleProvider, RootInfo rootInfo, InputStream archiveDocument) {
    final ArchivedDocumentUpgrader archivedDocumentUpgrader = new ArchivedDocumentUpgrader();
    Pair<Graph, List<Issue>> upgradeResult = archivedDocumentUpgrader.upgrade(rootInfo, archiveDocument);
    Graph archiveGraph = upgradeResult.getFirst();
    List<Issue> issues = upgradeResult.getSecond();
    // Any upgrade issue aborts the whole build before this method creates a bean. The message
    // lists each issue on its own indented line under a preamble naming the root.
    if (!issues.isEmpty()) {
      StringBuilder msgBuf = new StringBuilder();
      msgBuf.append(DisplayKey.get("Java.Archive.ReferenceTracking.DocumentProcessingIssues.Preamble",
              PLDependencies.getDomainGraphSupport().getInformationalString(rootInfo)));
      for (Issue issue : issues) {
        msgBuf.append("\n  ").append(issue);
      }
      throw new UserDisplayableException(msgBuf.toString());
    }

    // The record is created in the caller's bundle and is not committed here; committing is left
    // to the caller.
    ArchiveDocumentReferences archiveDocumentReferences = new ArchiveDocumentReferences(bundleProvider);
    InternalMethods.asArchiveDocumentReferencesInternal(archiveDocumentReferences).setRootPublicID(rootInfo.getPublicIDOfRoot());
    for (String elementID : archiveGraph.getElementIds()) {
      Element element = archiveGraph.getElement(elementID);
      // Type-key elements are skipped. Reference elements are recorded directly from their own
      // public ID and type name. Any other element is scanned for the cross-graph link fields
      // owned by its entity type.
      if (!element.isTypeKey()) {
        if (element.isReference()) {
          addReferenceItem(archiveDocumentReferences, element.getPublicId(), element.getEntityTypeName());
        } else {
          // Links are looked up by the bare entity name, so an element typed "entity.Account"
          // finds the links owned by "Account".
          List<CrossGraphLinkInfo> crossGraphLinks = archiveGraph.getCrossGraphInfo().getCrossGraphLinkInfoByOwner(toEntityName(element.getEntityTypeName()));
          for (CrossGraphLinkInfo crossGraphLink : crossGraphLinks) {
            String publicID = element.getAttribute(crossGraphLink.getCrossDomainPublicIDFieldName());
            // A null link field means that link is unset on this element, so no item is added for
            // it.
            if (publicID != null) {
              addReferenceItem(archiveDocumentReferences, publicID, crossGraphLink.getTargetEntityName());
            }
          }
        }
      }
    }
    // Let the root info add any further references derived from the archive graph.
    InternalMethods.asRootInfoInternal(rootInfo).onArchiveReferenceTracking(bundleProvider, archiveGraph);

    return archiveDocumentReferences;
  }

  @Override
  public void addUntrackedArchiveDocumentRestrictions(IQueryBuilder<?> rootInfoQueryBuilder) {
    // Retired rows are included, only ARCHIVED root infos qualify, and any root whose public ID
    // already appears as a references root public ID is excluded. This leaves the archived
    // documents with no tracking record. The sync work queue applies the same restriction to its
    // own source query.
    rootInfoQueryBuilder.withFindRetired(true)
            .compare(RootInfo.ARCHIVESTATE_DYNPROP.get(rootInfoQueryBuilder.getEntityType()), Relop.Equals, ArchiveState.TC_ARCHIVED)
            .subselect(PLDependencies.getDomainGraphSupport().getPublicIDOfRootProperty(), InOperation.CompareNotIn, ArchiveDocumentReferences.ROOTPUBLICID_PROP.get());
  }

  @Override
  public Query<RootInfo> findUntrackedArchiveDocuments() {
    IEntityType archiveRootInfoType = PLDependencies.getDomainGraphSupport().getRootInfoType();
    Query<RootInfo> query = Queries.createQuery(archiveRootInfoType);
    addUntrackedArchiveDocumentRestrictions(query);
    return query;
  }

  @Override
  public Query<ArchiveDocumentReferences> findReferencesTo(Collection<? extends KeyableBean> beans) {
    // The cap is checked before grouping. For example, 1049 beans throw, while 1048 are accepted.
    if (beans.size() > getMaxBeansForReferencesQuery()) {
      throw new IllegalArgumentException(beans.size() + " is greater than the maximum allowed number of beans (" + getMaxBeansForReferencesQuery() + ")");
    }

    // Group the beans by the reference entity name (the relative name of the entity's root type).
    Map<String, List<KeyableBean>> beansByRootEntity = beans.stream().collect(Collectors.groupingBy(ArchiveReferenceTrackerImpl::getReferenceEntityName));
    Query<ArchiveDocumentReferences> query = Queries.createQuery(ArchiveDocumentReferences.TYPE.get());
    // An empty collection adds a single comparison of the root public ID with null, instead of an
    // OR group with no branches.
    if (beansByRootEntity.isEmpty()) {
      query.compare(ArchiveDocumentReferences.ROOTPUBLICID_PROP.get(), Relop.Equals, null);
    } else {
      // Each entity-name group becomes one AND branch: the referenced entity equals the group name
      // and the public ID is in that group's IDs. Two Accounts and one Contact give two branches
      // joined by OR.
      query.join(ArchiveDocumentReferenceItem.ROOT_PROP.get())
              .or(or -> {
                for (Map.Entry<String, List<KeyableBean>> entry : beansByRootEntity.entrySet()) {
                  or.and(and -> {
                    and.compare(ArchiveDocumentReferenceItem.REFERENCEDENTITY_PROP.get(), Relop.Equals, entry.getKey())
                            .compareIn(ArchiveDocumentReferenceItem.REFERENCEDENTITYPUBLICID_PROP.get(), entry.getValue().stream().map(KeyableBean::getPublicID).collect(Collectors.toList()));
                  });
                }
              });
    }
    return query;
  }

  @Override
  public int getMaxBeansForReferencesQuery() {
    return MAX_BEAN_LIST_SIZE_FOR_QUERY;
  }

  @Override
  public Optional<ArchiveDocumentReferences> getReferencesFor(String rootPublicID) {
    // No matching row yields an empty Optional.
    return Optional.ofNullable(Queries.createQuery(ArchiveDocumentReferences.TYPE.get())
            .compare(ArchiveDocumentReferences.ROOTPUBLICID_PROP.get(), Relop.Equals, rootPublicID)
            .select().getAtMostOneRow());
  }

  private static String getReferenceEntityName(Bean bean) {
    return getReferenceEntityName(bean.getIntrinsicType());
  }

  private static String getReferenceEntityName(IEntityType entityType) {
    // A subtype resolves to its root type's relative name. This matches the key used by
    // findReferencesTo.
    return entityType.getRootType().getRelativeName();
  }

  private void addReferenceItem(ArchiveDocumentReferences archiveDocumentReferences, String publicID, String entityTypeOrName) {
    String entityName = toEntityName(entityTypeOrName);
    // The type is looked up by its bare name, after any "entity." prefix is removed.
    IEntityType entityType = MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(entityName);
    // An unknown type is logged and skipped, so one bad name does not abort the build of the other
    // items.
    if (entityType == null) {
      // Log and skip entities whose type can't be found rather than failing.
      ArchivingLogger.error("Unable to locate entity type for entity with name '{}' (publicID: '{}')", entityName, publicID);
      return;
    }

    ArchiveDocumentReferenceItem newItem = new ArchiveDocumentReferenceItem(archiveDocumentReferences);
    // The item stores the root-type name even when the graph named a subtype, so findReferencesTo
    // can match it by bean.
    InternalMethods.asArchiveDocumentReferenceItemInternal(newItem).setReferencedEntity(getReferenceEntityName(entityType));
    InternalMethods.asArchiveDocumentReferenceItemInternal(newItem).setReferencedEntityPublicID(publicID);
    InternalMethods.asArchiveDocumentReferencesInternal(archiveDocumentReferences).addToReferenceItems(newItem);
  }

  private String toEntityName(String entityTypeOrName) {
    String result;
    // Names without the prefix are returned unchanged. A null name throws a NullPointerException
    // from startsWith.
    if (entityTypeOrName.startsWith("entity.")) {
      // Convert entity.Account to Account.
      result = entityTypeOrName.substring("entity.".length());
    } else {
      result = entityTypeOrName;
    }
    return result;
  }
}
