package gw.api.archiving;

import com.google.common.collect.Lists;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.ArchiveDocumentReferenceItem;
import entity.ArchiveDocumentReferences;
import entity.KeyableBean;

import gw.api.database.IQueryResult;
import gw.api.database.InOperation;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.QueryRow;
import gw.api.database.QuerySelectColumns;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Reference checking utility functions, built on top of the archive reference tracker.
 */
@PublishInGosu
public final class ArchiveDocumentReferencesUtil {

  public static boolean isReferenceTrackingInSync() {
    return PLDependencies.getArchiveReferenceTracker().isArchiveReferenceTrackingInSync();
  }

  public static boolean isReferencedFromArchiveDocument(KeyableBean bean) {
    return isReferencedFromArchiveDocument(Collections.singleton(bean));
  }

  public static boolean isReferencedFromArchiveDocument(Collection<? extends KeyableBean> beans) {
    return partitionBeansByRootTypeAndSizeLimit(beans).anyMatch(ArchiveDocumentReferencesUtil::areAnyReferencedFromArchiveDocument);
  }

  private static boolean areAnyReferencedFromArchiveDocument(Collection<? extends KeyableBean> beans) {
    return !PLDependencies.getArchiveReferenceTracker().findReferencesTo(beans).select().isEmpty();
  }

  public static Collection<String> getRootPublicIDsOfArchiveDocumentsReferencing(KeyableBean bean) {
    return getRootPublicIDsOfArchiveDocumentsReferencing(Collections.singleton(bean));
  }

  public static Collection<String> getRootPublicIDsOfArchiveDocumentsReferencing(Collection<? extends KeyableBean> beans) {
    return partitionBeansByRootTypeAndSizeLimit(beans).flatMap(ArchiveDocumentReferencesUtil::publicIDsOfArchiveDocumentsReferencing).collect(Collectors.toSet());
  }

  private static Stream<List<KeyableBean>> partitionBeansByRootTypeAndSizeLimit(Collection<? extends KeyableBean> beans) {
    final Map<IEntityType, List<KeyableBean>> beansByRootType =
            beans.stream()
                    .filter(bean -> !InternalMethods.asIEntityTypeInternal(bean.getIntrinsicType()).isEffDated())
                    .collect(
                            Collectors.groupingBy(
                                    bean -> bean.getIntrinsicType().getRootType(),
                                    Collectors.toList()));

    final int maxBeansForReferencesQuery = PLDependencies.getArchiveReferenceTracker().getMaxBeansForReferencesQuery();

    return beansByRootType.values().stream()
            .flatMap(beansOfSameRootType -> Lists.partition(beansOfSameRootType, maxBeansForReferencesQuery).stream());
  }

  private static Stream<String> publicIDsOfArchiveDocumentsReferencing(Collection<? extends KeyableBean> beans) {
    final Query<ArchiveDocumentReferenceItem> referencesQuery = PLDependencies.getArchiveReferenceTracker().findReferencesTo(beans);

    final IQueryResult<ArchiveDocumentReferences, QueryRow> rows =
            Queries
                    .createQuery(ArchiveDocumentReferences.TYPE)
                    .subselect(ArchiveDocumentReferences.ID_PROP.get(), InOperation.CompareIn, referencesQuery, ArchiveDocumentReferenceItem.ROOT_PROP.get())
                    .select(QuerySelectColumns.path(ArchiveDocumentReferences.ROOTPUBLICID_PROP.get()));

    return StreamSupport.stream(
            rows.spliterator(), false)
            .map(row -> (String) row.getColumn(0));
  }
}
