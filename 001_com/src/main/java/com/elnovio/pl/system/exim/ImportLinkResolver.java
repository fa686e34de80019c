package com.elnovio.pl.system.exim;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.ObjectPair;

import gw.entity.IEntityPropertyInfo;

import java.util.Map;

/**
 * This class keeps track of "foreign key" references in beans being
 * imported.  It is intended to handle cases where a bean references another
 * object in the same XML file, but the object is not defined before the
 * object that refers to it.  So, for example, let's say that in a
 * document.xml file, you have a document called "daytimer", and that
 * document has a comment embedded directly within its XML tag (that's
 * allowed, see the DTD).  And let's say that the comment has a link back
 * to the containing document.  So, in the XML, you'd have:
 * <pre>
 *   &lt;document public-id='daytimer' title='My new day-timer'>
 *    &lt;comments>
 *     &lt;comment>
 *      &lt;text>My new day-timer should be ready soon&lt;/text>
 *      &lt;document-id>daytimer&lt;/document-id>
 *     &lt;/comment>
 *    &lt;/comments>
 *   &lt;/document>
 *  </pre>
 *
 * The problem here is that the document with public-id = "daytimer"
 * hasn't been created yet when the comment is being imported and linked
 * to the document on which it's a comment.  The ImportLinkResolver
 * keeps track of these links and pieces them together once the containing
 * object has been created.
 */
public class ImportLinkResolver {

  /**
   * One dangling bean plus the link property in it that must later point at the missing target.
   */
  private static class BeanAndLinkDataPair extends ObjectPair<Bean, IEntityPropertyInfo> {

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
   * This is a map of external id's to the beans that are dangling, waiting
   * for their foreign keys to be resolved.  The FK's are kept separate,
   * and names of fields are recorded, because an entity may refer to
   * other entities through different links (for example, a car claim could
   * have two different FK's to a single driver: the LiabilityDriver and the
   * NamedInsuredDriver.
   */
  private Multimap<ExternalIdentifier,BeanAndLinkDataPair> _danglingLinkRefsByExternalID = ArrayListMultimap.create();

  /**
   * Records the fact that, during the import process, a link field in this
   * bean has a null value and is refering to the specified object in the
   * source XML.  The link will be resolved from the entity whose name and
   * public-id are specified by the external-id.
   */
  public void addLinkReference(Bean bean, IEntityPropertyInfo linkData, ExternalIdentifier externalId) {
    // Several beans, or several fields of one bean, may wait on the same identifier; every entry
    // is kept, in insertion order.
    _danglingLinkRefsByExternalID.put(externalId, new BeanAndLinkDataPair(bean, linkData));
  }

  /**
   * Resolves any references to the specified new bean that have
   * previously been recorded using addLinkReference().  This is called
   * when we get to the point where we are actually importing the beans
   * that were not previously defined when a link reference was recorded for
   * the specified bean.
   */
  public void resolveLinksToNewObject(KeyableBean bean) {
    // Built from the bean's intrinsic type; the identifier reduces it to the root type, so it
    // matches keys recorded with the link's declared type.
    ExternalIdentifier externalId = new ExternalIdentifier(bean.getEntityIntrinsicType(),
            bean.getPublicID());

    // removeAll takes the waiting entries out, so each is applied once; with nothing waiting, the
    // loop does not run.
    for(final BeanAndLinkDataPair beanAndLinkData : _danglingLinkRefsByExternalID.removeAll(externalId)) {
      Bean fkBean = beanAndLinkData.getBean();
      IEntityPropertyInfo linkData = beanAndLinkData.getLinkData();

      // set the specified field in the specified dangling bean to point
      // to the new bean that was just created.
      if (linkData.isArray()) {
        // Array links get the new bean appended; scalar links get its id.
        fkBean.addArrayElement(linkData.asArray(), bean);
      } else {
        fkBean.setFieldValue(linkData, bean.getId());
      }
    }
  }

  /**
   * Called after import; every entry still here never found its target. This only logs and leaves
   * the entries and bean fields as they are.
   */
  public void checkLinks(EximLog log) {
    for (final Map.Entry<ExternalIdentifier, BeanAndLinkDataPair> entry : _danglingLinkRefsByExternalID.entries()) {
      ExternalIdentifier externalID = entry.getKey();
      IEntityPropertyInfo linkData = entry.getValue().getLinkData();
       log.add(
         linkData.getFeatureType(), linkData.getName(),
         "No entity of type \"" + externalID.getEntityName() + "\"" +
         " exists with " + "\"" + "public-id" +
         " = " + externalID.getPublicID()+ "\"; will set the field to null");
    }
  }
}
