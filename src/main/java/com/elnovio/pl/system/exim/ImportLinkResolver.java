/*
 * Keeps links from imported beans to targets that do not exist yet, keyed by the target's
 * ExternalIdentifier. ImportManager records a link here when it cannot find the target. When it
 * creates a new bean, resolveLinksToNewObject fills every pending link to that bean and removes
 * those links. checkLinks then logs an error for each link still pending.
 */
package com.elnovio.pl.system.exim;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.util.Pair;

import java.util.Map;

public class ImportLinkResolver {
  /**
   * Pairs the referring bean with the link property that must later be set on it.
   */
  private static class BeanAndLinkDataPair extends Pair<Bean, IEntityPropertyInfo> {
    public BeanAndLinkDataPair(Bean bean, IEntityPropertyInfo linkData) {
      super(bean, linkData);
    }

    public Bean getBean() {
      return getFirst();
    }

    public IEntityPropertyInfo getLinkData() {
      return getSecond();
    }
  }

  /**
   * A multimap lets several referrers wait on one target, and it keeps their order and any
   * duplicates.
   */
  private Multimap<ExternalIdentifier, BeanAndLinkDataPair> _danglingLinkRefsByExternalID = ArrayListMultimap.create();

  public void addLinkReference(Bean bean, IEntityPropertyInfo linkData, ExternalIdentifier externalId) {
    _danglingLinkRefsByExternalID.put(externalId, new BeanAndLinkDataPair(bean, linkData));
  }

  public void resolveLinksToNewObject(KeyableBean bean) {
    // ExternalIdentifier keys on the root type, so a link recorded against a supertype matches a
    // new bean of any subtype under that root.
    ExternalIdentifier externalId = new ExternalIdentifier(bean.getIntrinsicType(), bean.getPublicID());
    // removeAll returns the pending entries and drops them, so each link is applied once. An
    // identifier with nothing pending yields an empty list.
    for (BeanAndLinkDataPair beanAndLinkData : _danglingLinkRefsByExternalID.removeAll(externalId)) {
      Bean fkBean = beanAndLinkData.getBean();
      IEntityPropertyInfo linkData = beanAndLinkData.getLinkData();
      // An array link adds the new bean as an element. Any other link stores the new bean's ID in
      // the referrer's field.
      if (InternalMethods.asIQueryablePropertyInfoInternal(linkData).isArray()) {
        InternalMethods.asBeanInternal(fkBean).addArrayElement(InternalMethods.asIEntityPropInfoInternal(linkData).asArray(), bean);
      }
      else {
        fkBean.setFieldValue(linkData, bean.getID());
      }
    }
  }

  public void checkLinks(MessageLog log) {
    // Each remaining entry logs its own error, so a bean with two unresolved links produces two
    // errors.
    for (Map.Entry<ExternalIdentifier, BeanAndLinkDataPair> entry : _danglingLinkRefsByExternalID.entries()) {
      ExternalIdentifier externalID = entry.getKey();
      IEntityPropertyInfo linkData = entry.getValue().getLinkData();
      Bean bean = entry.getValue().getBean();
      // The publicId detail is null when the referring bean is not a KeyableBean.
      log.error("ExportImport.Field.InvalidReference",
              "entityType", bean.getIntrinsicType().getRelativeName(),
              "publicId", bean instanceof KeyableBean ? ((KeyableBean) bean).getPublicID() : null,
              "fieldName", linkData.getName(),
              "referencedEntityType", externalID.getEntityName(),
              "referencedEntityPublicId", externalID.getPublicID());
    }
  }
}
