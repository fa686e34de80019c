package com.elnovio.commons.metadata.schema.typelists2;

import com.elnovio.commons.metadata.internal.loader2.ExtensionAware;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * An extension of a typelist: its typecodes and typefilters are merged into the typelist of the
 * same name.
 */
public abstract class TypelistExtensionNodeBase extends TypelistNodeBase implements ExtensionAware {
  public static final XMLAttributeDeclaration<String> DESC = XMLNodeMetadataBuilder.attribute("desc", String.class)
      .withDescription("Description of the typelist.")
      .build();

  private boolean _customerExtension;

  public String getDesc() {
    return getAttributeValue(DESC);
  }

  /**
   * The java class that represents the typelist, or null if the extension names none.
   */
  public abstract String getJavaClassName();

  public boolean isCustomerExtension() {
    return _customerExtension;
  }

  public void setCustomerExtension(boolean extension) {
    _customerExtension = extension;
  }
}
