/*
 * Handles the single-valued links of an entity. It writes schema elements typed by public id,
 * queues a link reference with the manager on import, and writes the target's public id on export.
 * Both export-side methods load the target bean through the source bean's bundle and return it, or
 * return null when the link is empty.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.ILinkPropertyInfo;
import gw.internal.xml.XmlWriter;
import gw.pl.persistence.core.Key;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Functionality related to foreign keys of an entity.
 */
public class XMLForeignKeyData {
  public static final String OPTIONAL_PUBLIC_ID_TYPE = "PublicIdNullableType";
  public static final String PUBLIC_ID_TYPE = "PublicIdType";

  public static final String TYPEKEY_LIKE_PREFIX = "TypeKeyLike";

  // XSD types for typecodes that point at entities, looked up by public id
  public static final String TYPEKEY_LIKE_OPTIONAL_PUBLIC_ID_TYPE = TYPEKEY_LIKE_PREFIX + OPTIONAL_PUBLIC_ID_TYPE;
  public static final String TYPEKEY_LIKE_PUBLIC_ID_TYPE = TYPEKEY_LIKE_PREFIX + PUBLIC_ID_TYPE;

  static void xsdGenerate(Node node, ILinkPropertyInfo fk, boolean valueRequired) {
    // Required links use the plain public-id type, and optional ones use the nullable variant;
    // valueRequired is also passed through to the element itself.
    XSDUtil.appendXSDElement(node, fk.getName(), valueRequired ? PUBLIC_ID_TYPE : OPTIONAL_PUBLIC_ID_TYPE, valueRequired);
  }

  static void xmlImport(XMLImport.ImportNode node, ILinkPropertyInfo fk, ImportManager manager, KeyableBean bean) {
    String externalID = node.getAttribute("public-id");
    // The link is not set here; the manager records the public id so the reference can be resolved
    // later.
    manager.addLinkReference(bean, fk, externalID);
  }


  static KeyableBean xmlExport(XmlWriter xmlBuilder, ILinkPropertyInfo fk, KeyableBean bean) throws IOException {
    String fieldNameAsObject = fk.getName();
    Map<String, String> attributes = Collections.emptyMap();
    KeyableBean fkRef = null;
    Key id = (Key) InternalMethods.asKeyableBeanInternal(bean).getRawFieldValue(fk);
    // An empty link produces an element with no attributes. Otherwise the target is loaded so its
    // public id can be written and the bean returned to the caller.
    if (id != null) {
      fkRef = bean.getBundle().loadBean(id);
      attributes = Collections.singletonMap("public-id", fkRef.getPublicID());
    }
    xmlBuilder.writeElement(fieldNameAsObject, attributes, null);
    return fkRef;
  }

  // Loads the bean referenced by the foreign key without writing any XML
  static KeyableBean getBeanForXMLExport(ILinkPropertyInfo fk, KeyableBean bean) {
    KeyableBean fkRef = null;
    Key id = (Key) InternalMethods.asKeyableBeanInternal(bean).getRawFieldValue(fk);
    if (id != null) {
      // Performs the same lookup as xmlExport, returning the loaded target or null for an empty
      // link.
      fkRef = bean.getBundle().loadBean(id);
    }
    return fkRef;
  }
}
