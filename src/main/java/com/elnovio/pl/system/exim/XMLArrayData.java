/*
 * Handles one array property of an entity across schema generation, import and export. xsdGenerate
 * adds an optional wrapper element holding an unbounded sequence of the component type. For owned
 * arrays, xmlImport imports the members inline, points each member's container foreign key at the
 * bean, and removes existing members absent from the input. For non-owned arrays, it queues link
 * references by public id with the manager. xmlExport writes the members sorted by public id,
 * inlining owned beans and writing only a public-id reference for the rest, and returns the beans
 * it wrote.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.internal.xml.XmlWriter;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;
import gw.pl.util.Assert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Functionality related to processing array fields of entity classes
 */
@SuppressWarnings("unchecked")
class XMLArrayData {
  static void xsdGenerate(Node node, IArrayPropInfoInternal array) {
    IEntityType arrayData = array.getComponentEntityType();

    Element elem = node.getOwnerDocument().createElement("xsd:element");
    elem.setAttribute("name", array.getName());
    elem.setAttribute("minOccurs", "0");
    elem.setAttribute("maxOccurs", "1");

    node.appendChild(elem);

    Element complex = node.getOwnerDocument().createElement("xsd:complexType");
    elem.appendChild(complex);

    Element seq = node.getOwnerDocument().createElement("xsd:sequence");
    complex.appendChild(seq);

    if (!arrayData.isAbstract()) { // abstract component types get no element
      createOwnedArrayElement(seq, arrayData.getRelativeName());
    }
  }

  private static void createOwnedArrayElement(Node seq, String entityName) {
    Element elem = seq.getOwnerDocument().createElement("xsd:element");

    // The element's type names the complex type generated for the entity; for example, entity Foo
    // gives element Foo with type FooXSDType.
    String inlineType = entityName + "XSDType";
    elem.setAttribute("name", entityName);
    elem.setAttribute("type", inlineType);
    elem.setAttribute("minOccurs", "0");
    elem.setAttribute("maxOccurs", "unbounded");

    seq.appendChild(elem);
  }

  static void xmlImport(XMLImport.ImportNode node, IArrayPropertyInfo field, ImportManager manager, KeyableBean bean) {
    // Each check passes a null message when its condition holds and the error text otherwise; the
    // container id is needed because every imported member's foreign key is set to it.
    Assert.check(bean != null ? null : "Containing bean is null.  Possibly a wrong parent type in your array entry.");
    Assert.check(bean.getID() != null ? null : "Containers id is null.  Perhaps you have a duplicate entity with the same id?");
    // For owned members, the input replaces the array's contents: nested members are imported, and
    // the rest are dropped below.
    if (field.isOwned()) {
      // Grab any existing array members
      List<KeyableBean> current = InternalMethods.asBeanInternal(bean).loadArray(field);

      // Holds the ids of imported members so the removal pass below keeps them; it must be
      // complete before that pass runs.
      Set<Key> importedBeanKeyList = new HashSet<>();

      // Import any members specified in the input doc
      List<KeyableBean> beanList = XMLClassData.xmlImportBeanList(node, manager, bean);
      for (KeyableBean arrayBean : beanList) {
        importedBeanKeyList.add(arrayBean.getID());

        IEntityPropertyInfo fkToContainerProp = InternalMethods.asIArrayPropInfoInternal(field).getAssociatedProperty();
        Key fkToContainer = (Key) InternalMethods.asKeyableBeanInternal(arrayBean).getRawFieldValue(fkToContainerProp);

        // A member with no container key is silently attached to this bean, while one pointing at
        // a different container is reassigned and also logged as InvalidOwner.
        if (fkToContainer == null || fkToContainer.getValue() != bean.getID().getValue()) {
          arrayBean.setFieldValue(fkToContainerProp, bean.getID());

          if (fkToContainer != null && fkToContainer.getValue() != bean.getID().getValue()) {
            manager.getLog().error("ExportImport.Field.Array.InvalidOwner",
                    "entityType", arrayBean.getIntrinsicType().getRelativeName(),
                    "publicId", arrayBean.getPublicID(),
                    "fieldName", fkToContainerProp.getName(),
                    "referencedEntityType", bean.getIntrinsicType().getRelativeName(),
                    "referencedEntityPublicId", bean.getPublicID());
          }
        }
      }

      // Remove existing array members that weren't part of the input doc
      for (KeyableBean aCurrent : current) {
        // Existing members whose id was not among the imported ones are removed from the array.
        if (!importedBeanKeyList.contains(aCurrent.getID())) {
          InternalMethods.asKeyableBeanInternal(bean).removeArrayElement(field, aCurrent);
        }
      }
    }
    else {
      // Non-owned arrays are resolved later by the manager: each child element contributes its
      // public-id attribute, and nodes whose name starts with '#', such as text, are skipped.
      for (XMLImport.ImportNode entityNode : node.getChildNodes()) {
        if (entityNode.getNodeName().startsWith("#")) {
          continue;
        }
        String externalID = entityNode.getAttribute("public-id");
        manager.addLinkReference(bean, field, externalID);
      }
    }
  }

  static List<Bean> xmlExport(XmlWriter builder, IArrayPropInfoInternal field, MessageLog log,
                              KeyableBean container, boolean followReferences)
          throws IOException {
    List<Bean> returnBeans = new ArrayList<>();
    List<KeyableBean> arrayBeans = InternalMethods.asBeanInternal(container).loadArray(field);
    // An empty array is still written as an empty element rather than omitted.
    if (arrayBeans.isEmpty()) {
      builder.writeElement(field.getName(), Collections.EMPTY_MAP, null);
      return returnBeans;
    }

    builder.startElement(field.getName());
    // Sorting by public id gives a stable member order in the output; the list returned by
    // loadArray is sorted in place.
    arrayBeans.sort(KeyableBeanComparator.PUBLIC_ID_COMPARATOR);
    for (KeyableBean arrayBean : arrayBeans) {
      // Owned members are exported inline, and the beans that export returns are passed up.
      // Non-owned members become an empty element carrying only the public id, and the member
      // itself is added to the returned list.
      if (field.isOwned()) {
        returnBeans.addAll(XMLClassData.xmlExport(builder, log, arrayBean, followReferences));
      }
      else {
        String externalID = arrayBean.getPublicID();
        if (externalID == null) {
          // A null public id is written as an empty attribute value instead of dropping the
          // attribute.
          externalID = "";
        }
        builder.writeElement(arrayBean.getIntrinsicType().getRelativeName(),
                Collections.singletonMap("public-id", externalID),
                null);
        returnBeans.add(arrayBean);
      }
    }
    builder.endElement();
    return returnBeans;
  }


  /**
   * Formats a bean as its type name, plus the public id in parentheses for keyable beans, for
   * example Foo(abc).
   */
  private static String toString(Bean e) {
    String entityName = e.getIntrinsicType().getRelativeName();
    String key = "";
    if (e instanceof KeyableBean) {
      KeyableBean k = (KeyableBean) e;
      key = "(" + k.getPublicID() + ")";
    }
    return entityName + key;
  }
}
