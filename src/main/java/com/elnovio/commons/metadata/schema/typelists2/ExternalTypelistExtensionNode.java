/*
 * Maps the typelistextension element; unlike the internal variant, it declares no javaClass
 * attribute, so getJavaClassName always returns null.
 */
package com.elnovio.commons.metadata.schema.typelists2;

import javax.xml.namespace.QName;

public class ExternalTypelistExtensionNode
  extends TypelistExtensionNodeBase
{
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/typelists", "typelistextension");

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  @Override
  public String getJavaClassName() {
    return null;
  }
}
