/*
 * Static helpers that read and write XML element attributes, trimming values so that blank and
 * missing attributes are treated alike. Reads return null for missing or whitespace-only values,
 * and writes store null for them.
 */
package com.elnovio.pl.permissions.codegen;

import com.google.common.base.Strings;
import com.elnovio.simplexml.api.IXmlElement;
import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;

public class SimpleXmlUtil
{

  private SimpleXmlUtil()
  {
  }

  private static String trimToNull(String value)
  {
    // For example, " a " becomes "a", while "   " and "" become null.
    return (value == null)
      ? null
      : Strings.emptyToNull(value.trim());
  }

  public static void setAttribute(IXmlElement<?> element, XmlAttributeDeclaration<String> attribute, String value)
  {
    element.setAttribute(attribute.getAttributeName(), trimToNull(value));
  }

  public static String getAttribute(IXmlElement<?> element, String name)
  {
    return trimToNull(element.getAttribute(name));
  }

  public static String getAttribute(IXmlElement<?> element, XmlAttributeDeclaration<String> attribute)
  {
    return getAttribute(element, attribute.getAttributeName());
  }

  public static boolean getBoolean(IXmlElement<?> element, String name)
  {
    // Missing or blank values give false; " TRUE " is trimmed and gives true, and any value other
    // than "true", ignoring case, gives false.
    return Boolean.parseBoolean(getAttribute(element, name));
  }

  public static boolean getBoolean(IXmlElement<?> element, XmlAttributeDeclaration<Boolean> attribute)
  {
    return getBoolean(element, attribute.getAttributeName());
  }

  public static boolean hasAttribute(IXmlElement<?> element, XmlAttributeDeclaration<?> attribute)
  {
    // A whitespace-only attribute counts as absent.
    return (getAttribute(element, attribute.getAttributeName()) != null);
  }
}
