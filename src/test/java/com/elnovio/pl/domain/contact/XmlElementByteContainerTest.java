package com.elnovio.pl.domain.contact;

import static org.junit.Assert.assertNull;

import gw.xml.XmlElement;

import org.junit.Test;

/**
 * A container made from no element, as ContactImpl.setOriginalValuesXML(null) makes, yields no element.
 */
public class XmlElementByteContainerTest {

  @Test
  public void containerOfNullElementYieldsNull() {
    XmlElementByteContainer<XmlElement> container = XmlElementByteContainer.getContainerForElement(null);
    assertNull(container.getElement());
  }
}
