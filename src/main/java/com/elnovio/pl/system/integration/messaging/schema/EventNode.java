package com.elnovio.pl.system.integration.messaging.schema;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.regex.Pattern;

import javax.xml.namespace.QName;

/**
 * Backs one "event" element of a destination: the name of an event the destination listens to.
 * The name is a regular expression, so "\w*Added" matches every event whose name ends in Added;
 * a plain name matches only itself.
 */
public class EventNode extends PLXMLNode
{
  public static final QName ELEMENT_NAME = new QName( "http://elnovio.com/messaging-config", "event" );

  static public String getClassDescription() {return null;}

  public static final XMLAttributeDeclaration<String> NAME=XMLNodeMetadataBuilder.attribute("name", String.class).required().build();

  private Pattern _namePattern;

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public String getName() {
    return getAttributeValue(NAME);
  }

  public void setName(String name) {
    setAttributeValue(NAME, name);
    _namePattern = null;
  }

  /**
   * @return true if the event name equals the configured name or matches it as a whole as a
   * regular expression
   */
  public boolean doesEventMatch(String eventName) {
    String name = getName();
    if (name == null) {
      return false;
    }
    if (name.equals(eventName)) {
      return true;
    }
    if (_namePattern == null) {
      _namePattern = Pattern.compile(name);
    }
    return _namePattern.matcher(eventName).matches();
  }
}
