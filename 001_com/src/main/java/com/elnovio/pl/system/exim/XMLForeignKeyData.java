/*
 * Handles foreign-key link fields. In the schema a link is an element of a public-ID type,
 * required or nullable. On import, the element's "public-id" attribute is handed to ImportManager
 * to resolve later. On export, the referenced bean is loaded from the source bean's bundle, its
 * public ID is written as an attribute, and the bean is returned so the caller can export it as
 * well.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;

import gw.entity.ILinkPropertyInfo;
import gw.xml.XMLWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.w3c.dom.Node;

public class XMLForeignKeyData {
  public static final String OPTIONAL_PUBLIC_ID_TYPE = "PublicIdNullableType";
  public static final String PUBLIC_ID_TYPE = "PublicIdType";


  public static final String TYPEKEY_LIKE_PREFIX = "TypeKeyLike";
  public static final String TYPEKEY_LIKE_OPTIONAL_PUBLIC_ID_TYPE = TYPEKEY_LIKE_PREFIX + OPTIONAL_PUBLIC_ID_TYPE;
  public static final String TYPEKEY_LIKE_PUBLIC_ID_TYPE = TYPEKEY_LIKE_PREFIX + PUBLIC_ID_TYPE;

  /**
   * Required links use PublicIdType, and all others use the nullable variant.
   */
  static void xsdGenerate(Node node, ILinkPropertyInfo fk, boolean valueRequired) {
    XSDUtil.appendXSDElement(node, fk.getName(),
        valueRequired ? PUBLIC_ID_TYPE : OPTIONAL_PUBLIC_ID_TYPE,
        valueRequired);
  }

  static void xmlImport(XMLImport.ImportNode node, ILinkPropertyInfo fk, ImportManager manager, KeyableBean bean) {
    // SAX returns null for a missing attribute, so a link element without "public-id" passes null
    // to the manager.
    String externalID = node.getAttribute("public-id");

    // Let the ImportManager keep track of the foreign key field
    // so that it can be resolved later
    manager.addLinkReference(bean, fk, externalID);
  }

  /**
   * @return The foreign key object
   */
  static KeyableBean xmlExport(XMLWriter xmlBuilder, ILinkPropertyInfo fk, KeyableBean bean) throws IOException {
    // A null key writes an empty element with no attributes and returns null. Otherwise the
    // element carries only the target's public ID, and its content is always null.
    String fieldNameAsObject = fk.getName();
    Map attributes = Collections.EMPTY_MAP;
    KeyableBean fkRef = null;
    Key id = (Key) bean.getFieldValue(fk);
    if (id != null) {
      fkRef = bean.getBundle().loadBean(id);
      attributes = Collections.singletonMap("public-id", fkRef.getPublicID());
    }

    xmlBuilder.writeElement(fieldNameAsObject, attributes, null);

    return fkRef;
  }


  /**
   * @return The foreign key object
   */
  static KeyableBean getBeanForXMLExport(ILinkPropertyInfo fk, KeyableBean bean) {
    // Performs the same lookup as xmlExport without writing anything, and returns null when the
    // link is unset.
    Map attributes = Collections.EMPTY_MAP;
    KeyableBean fkRef = null;
    Key id = (Key) bean.getFieldValue(fk);
    if (id != null) {
      fkRef = bean.getBundle().loadBean(id);
    }
    return fkRef;
  }
}
