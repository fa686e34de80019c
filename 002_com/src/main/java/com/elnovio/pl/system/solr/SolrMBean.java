/*
 * Management bean that exposes six read-only Solr counters under a fixed name. constructMBeanInfo
 * describes each attribute as a Long, and getAttribute fetches the live value on every call:
 * search totals and search errors come from the search monitor, while sends, send errors, updated
 * documents and deletes come from the message monitor. Nothing is cached in the bean, so each read
 * reflects the monitors at that moment. Unknown names raise AttributeNotFoundException, and every
 * write is refused.
 */
package com.elnovio.pl.system.solr;

import com.elnovio.pl.system.management.AbstractMBean;

import gw.plugin.management.Attribute;
import gw.plugin.management.AttributeInfo;
import gw.plugin.management.AttributeNotFoundException;
import gw.plugin.management.GWMBeanInfo;
import gw.plugin.management.InvalidAttributeValueException;
import gw.plugin.management.SolrMessageMonitor;
import gw.plugin.management.SolrSearchMonitor;

import java.util.ArrayList;
import java.util.List;

public class SolrMBean extends AbstractMBean {

  /**
   * Also serves as the prefix PLSolrServerMgr uses to unregister this bean on stop.
   */
  public static final String SOLR_MBEAN_NAME = "com.elnovio.pl.system.solr:type=solr";
  private static final String TOTAL_SEARCHES = "TotalSearches";
  private static final String TOTAL_SEARCH_ERRORS = "TotalSearchErrors";
  private static final String TOTAL_SENDS = "TotalSends";
  private static final String TOTAL_SEND_ERRORS = "TotalSendErrors";
  private static final String TOTAL_UPDATED_DOCUMENTS = "TotalUpdatedDocuments";
  private static final String TOTAL_DELETES = "TotalDeletes";

  public SolrMBean() {
    init();
  }

  @Override
  public String getBeanName() {
    return SOLR_MBEAN_NAME;
  }

  @Override
  protected GWMBeanInfo constructMBeanInfo() {
    // Each attribute name here must match a case in getAttribute, or a listed attribute would fail
    // when read.
    List<AttributeInfo> attributeList = new ArrayList<AttributeInfo>();
    attributeList.add(new AttributeInfo(TOTAL_SEARCHES, "Total number of searches", Long.class, true, false));
    attributeList.add(new AttributeInfo(TOTAL_SEARCH_ERRORS, "Total number of errors during searches", Long.class, true, false));
    attributeList.add(new AttributeInfo(TOTAL_SENDS, "Total number of sends", Long.class, true, false));
    attributeList.add(new AttributeInfo(TOTAL_SEND_ERRORS, "Total number of errors during sends", Long.class, true, false));
    attributeList.add(new AttributeInfo(TOTAL_UPDATED_DOCUMENTS, "Total number of updated documents", Long.class, true, false));
    attributeList.add(new AttributeInfo(TOTAL_DELETES, "Total number of deletes", Long.class, true, false));

    return new GWMBeanInfo(SolrMBean.class.getName(),
        "Solr Monitor",
        attributeList);
  }

  @Override
  public Object getAttribute(String attributeName) throws AttributeNotFoundException {
    // Switching on a String throws NullPointerException when attributeName is null, before any
    // case is tried.
    switch (attributeName) {
      case TOTAL_SEARCHES:
        return SolrSearchMonitor.getInstance().getTotalSearches();
      case TOTAL_SEARCH_ERRORS:
        return SolrSearchMonitor.getInstance().getTotalSearchErrors();
      case TOTAL_SENDS:
        return SolrMessageMonitor.getInstance().getTotalSends();
      case TOTAL_SEND_ERRORS:
        return SolrMessageMonitor.getInstance().getTotalSendErrors();
      case TOTAL_UPDATED_DOCUMENTS:
        return SolrMessageMonitor.getInstance().getTotalUpdatedDocuments();
      case TOTAL_DELETES:
        return SolrMessageMonitor.getInstance().getTotalDeletes();
      default:
        throw new AttributeNotFoundException(attributeName);
    }
  }

  /**
   * Refuses every write, including writes to known attribute names, by reporting the attribute as
   * not found.
   */
  @Override
  public void setAttribute(Attribute attribute)
      throws AttributeNotFoundException, InvalidAttributeValueException {
    //There are no writeable attributes.
    throw new AttributeNotFoundException(attribute.getName());
  }

}
