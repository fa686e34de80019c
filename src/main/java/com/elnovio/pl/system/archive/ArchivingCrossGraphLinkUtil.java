package com.elnovio.pl.system.archive;

import com.elnovio.pl.domain.archiving.CrossGraphLinks;
import com.elnovio.pl.domain.archiving.DomainGraphSupport;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Collects the records outside the archived domain graph that archived records point to through
 * cross-graph links.
 */
public class ArchivingCrossGraphLinkUtil {

  /**
   * Get a list of records in another domain graph that is referred to by one of the "being tagged" records.
   * @param archivedBeans the archived beans that are affected by an archived record's domain graph
   * @return a set of records in other domain graphs that are referred to by the archivedBeans passed in.
   */
  public static Set<KeyableBean> getArchiveDocumentCrossGraphLinkReferenceBeans(Set<KeyableBean> archivedBeans) {
    final Set<KeyableBean> crossGraphLinkReferenceBeans = new HashSet<>();

    DomainGraphSupport graphSupport = PLDependencies.getDomainGraphSupport();
    Map<ILinkPropertyInfo, IEntityPropertyInfo> crossGraphLinkMap = CrossGraphLinks.getInstance().getCrossGraphLinkMap();
    // With no cross-graph links the result is an empty set.
    if (!crossGraphLinkMap.isEmpty()) {
      for (Map.Entry<ILinkPropertyInfo, IEntityPropertyInfo> entry : crossGraphLinkMap.entrySet()) {
        ILinkPropertyInfo linkField = entry.getKey();

        IEntityType ownersType = linkField.getOwnersType_Entity();
        if (graphSupport.getDomainGraph().isTypeInGraph(ownersType)) {
          // owner type is directly in the domain graph - add any references
          // from it to cross-domain-graph types
          addReferenceFromCrossGraphLinkInToBeArchivedType(archivedBeans, ownersType, crossGraphLinkReferenceBeans, linkField);
        }

        else {
          // the owner type is not in the domain graph - maybe one or more of the concrete subtypes is.
          List<IEntityType> subtypesInGraph = graphSupport.getDomainGraph().getSubtypesInGraph(ownersType);
          if (!subtypesInGraph.isEmpty()) {
            for (IEntityType subtype : subtypesInGraph) {
              addReferenceFromCrossGraphLinkInToBeArchivedType(archivedBeans, subtype, crossGraphLinkReferenceBeans, linkField);
            }
          }
        }
      }
    }

    return crossGraphLinkReferenceBeans;
  }

  private static void addReferenceFromCrossGraphLinkInToBeArchivedType(Set<KeyableBean> archivedBeans, IEntityType ownersType, Set<KeyableBean> crossGraphLinkReferenceBeans, ILinkPropertyInfo linkField) {
    // The assignability test matches subtypes as well. A bean can therefore be read once for a
    // subtype and again for its own subtype; the result set removes the duplicates.
    List<KeyableBean> inGraphBeans = archivedBeans.stream().filter(bean -> TypeUtil.isNominallyOrStructurallyAssignable(ownersType, bean.getIntrinsicType())).collect(Collectors.toList());
    for (KeyableBean bean : inGraphBeans) {
      KeyableBean referencedBean = (KeyableBean) bean.getFieldValue(linkField);
      // An unset link adds nothing. When several beans point to the same record, the set keeps
      // that record once.
      if (referencedBean != null) {
        crossGraphLinkReferenceBeans.add(referencedBean);
      }
    }
  }

}
