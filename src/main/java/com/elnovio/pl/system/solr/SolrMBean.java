/*
 * Management bean exposing Solr counters. Its attribute list adds six Long counters to the
 * standard attributes. getAttribute serves the two search counts from the search monitor and the
 * four send counts from the message monitor, passing any other name to the base class. Every write
 * is refused.
 */
package com.elnovio.pl.system.solr;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.system.management.AbstractMBean;

import gw.plugin.management.Attribute;
import gw.plugin.management.AttributeInfo;
import gw.plugin.management.AttributeNotFoundException;
import gw.plugin.management.GWMBeanInfo;
import gw.plugin.management.InvalidAttributeValueException;
import gw.plugin.management.SolrMessageMonitor;
import gw.plugin.management.SolrSearchMonitor;

public class SolrMBean extends AbstractMBean {

  public static final String SOLR_MBEAN_NAME = "com.elnovio.pl.system.solr:type=solr";

  private static final String TOTAL_SEARCHES = "TotalSearches";
  private static final String TOTAL_SEARCH_ERRORS = "TotalSearchErrors";

  private static final String TOTAL_SENDS = "TotalSends";
  private static final String TOTAL_SEND_ERRORS = "TotalSendErrors";
  private static final String TOTAL_UPDATED_DOCUMENTS = "TotalUpdatedDocuments";
  private static final String TOTAL_DELETES = "TotalDeletes";

  public SolrMBean() {
    // Builds the bean's info at construction through the base class's init, which is taken to call
    // constructMBeanInfo.
    init();
  }

  public String getBeanName() {
    return SOLR_MBEAN_NAME;
  }

  protected GWMBeanInfo constructMBeanInfo() {
    // Starts from the standard attributes, so the six Solr counters are listed after them.
    ImmutableList.Builder<AttributeInfo> attributes = ImmutableList.<AttributeInfo>builder()
        .addAll(STD_ATTRIBS.get());

    attributes
        .add(new AttributeInfo(TOTAL_SEARCHES, "Total number of searches", Long.class, true, false))
        .add(new AttributeInfo(TOTAL_SEARCH_ERRORS, "Total number of errors during searches", Long.class, true, false))

        .add(new AttributeInfo(TOTAL_SENDS, "Total number of sends", Long.class, true, false))
        .add(new AttributeInfo(TOTAL_SEND_ERRORS, "Total number of errors during sends", Long.class, true, false))
        .add(new AttributeInfo(TOTAL_UPDATED_DOCUMENTS, "Total number of updated documents", Long.class, true, false))
        .add(new AttributeInfo(TOTAL_DELETES, "Total number of deletes", Long.class, true, false));

    return new GWMBeanInfo(SolrMBean.class.getName(), "Solr Monitor", attributes.build());
  }

  @Override
  public Object getAttribute(String attribute) throws AttributeNotFoundException {
    // Each case reads the live monitor singleton on every call, so values are current rather than
    // cached.
    switch (attribute) {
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
        // Names outside the six counters, including the standard ones, are resolved by the base
        // class, which may throw AttributeNotFoundException.
        return super.getAttribute(attribute);
    }
  }

  public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException {
    // Every write fails, reporting the attribute's name as not found, whether or not that name is
    // one of the counters.
    throw new AttributeNotFoundException(attribute.getName());
  }

}
