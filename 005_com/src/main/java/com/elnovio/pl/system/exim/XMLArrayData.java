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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Utility methods for creating XML schema, exports and imports for
 * Elnovio entity arrays.
 */
class XMLArrayData {

  /**
   * Adds an optional wrapper element named after the array. It holds a sequence of zero or more
   * component elements.
   */
  static void xsdGenerate(Node node, IArrayPropInfoInternal array) {
    IEntityType arrayData = array.getComponentEntityType();
    Element elem = node.getOwnerDocument().createElement("xsd:element");
    elem.setAttribute("name", array.getName());
    // The wrapper may appear at most once; repetition comes from the inner elements.
    elem.setAttribute("minOccurs", "0");
    elem.setAttribute("maxOccurs", "1");
    node.appendChild(elem);

    Element complex = node.getOwnerDocument().createElement("xsd:complexType");
    elem.appendChild(complex);

    Element seq = node.getOwnerDocument().createElement("xsd:sequence");
    complex.appendChild(seq);

    // Only a concrete component type gets an element in the sequence.
    if (!arrayData.isAbstract()) {
      createOwnedArrayElement (seq, arrayData.getRelativeName());
    }
  }

  /**
   * For an entity Foo, the element is named Foo and refers by name to the type FooXSDType.
   */
  private static void createOwnedArrayElement (Node seq, String entityName){
      Element elem = seq.getOwnerDocument().createElement("xsd:element");
      String inlineType = entityName + "XSDType";

      elem.setAttribute("name", entityName);
      elem.setAttribute("type", inlineType);
      elem.setAttribute("minOccurs", "0");
      elem.setAttribute("maxOccurs", "unbounded");
      seq.appendChild(elem);
    }

  /**
   * Owned arrays are made to match the imported elements. For a non-owned array, each child
   * element becomes a link reference by public id, recorded on the manager.
   */
  static void xmlImport(XMLImport.ImportNode node, IArrayPropertyInfo field, ImportManager manager, KeyableBean bean) {
    // Assert.check takes a failure message, or null when the condition holds.
    Assert.check(bean != null ? null : "Containing bean is null.  Possibly a wrong parent type in your array entry.");
    Assert.check(bean.getID() != null ? null : "Containers id is null.  Perhaps you have a duplicate entity with the same id?");

    if (field.isOwned()) {
      // Get a list of all the existing elements in the array, in order to ensure that ones that are no longer included
      // in this uploaded data set are removed, rather than simply left in place.
      KeyableBean[] current = (KeyableBean[]) bean.getFieldValue(field);

      // We'll need to keep track of the list of beans we handled.  The above 'current' will ultimately be compared against this
      // information so that we can ensure we get rid of those no longer being used.
      Set<Key> importedBeanKeyList = new HashSet<Key>();

      // XMLClassData will create a list of beans corresponding to each array element.  These bean array elements will actually contain the data,
      // so what we are doing here is ensuring that they get added to the containers array element.
      for (KeyableBean arrayBean : XMLClassData.xmlImportBeanList(node, manager, bean)) {
        // Each of these beans has been imported.
        importedBeanKeyList.add(arrayBean.getID());

        // But we also need to ensure the foreign key is properly set.
        IEntityPropertyInfo fkToContainerProp = InternalMethods.asIArrayPropInfoInternal(field).getAssociatedProperty();

        Key fkToContainer = (Key) InternalMethods.asKeyableBeanInternal(arrayBean).getRawFieldValue(fkToContainerProp);
        // An element pointing at another container is moved to this one and logged as an error.
        // One with no foreign key is attached silently.
        if (fkToContainer == null || fkToContainer.getValue() != bean.getID().getValue()) {
          arrayBean.setFieldValue(fkToContainerProp, bean.getID());
          if (fkToContainer != null && fkToContainer.getValue() != bean.getID().getValue()) {
            manager.getLog().error("ExportImport.Field.Array.InvalidOwner", "entityType", arrayBean.getIntrinsicType().getRelativeName(), "publicId", arrayBean.getPublicID(),
                                       "fieldName", fkToContainerProp.getName(), "referencedEntityType", bean.getIntrinsicType().getRelativeName(), "referencedEntityPublicId", bean.getPublicID());
          }
        }
      }

      // Now that we have the list of beans that we imported in importedBeanKeyList...
      // we'll compare against the 'current' list and remove sub-entities that were already previously created.
      for (KeyableBean aCurrent : current) {
        // Existing elements absent from the import are removed, so the array ends up holding
        // exactly the imported elements.
        if (!importedBeanKeyList.contains(aCurrent.getID())) {
          // Not on the list imported in.  This must have been created earlier and was not updated.
          InternalMethods.asKeyableBeanInternal(bean).removeArrayElement(field, aCurrent);
        }

      }
    } else {
      for (XMLImport.ImportNode entityNode : node.getChildNodes()) {
        // Skips DOM pseudo nodes such as #text and #comment that sit between elements.
        if (entityNode.getNodeName().startsWith("#")) {
          continue;
        }
        String externalID = entityNode.getAttribute("public-id");
        manager.addLinkReference(bean, field, externalID);
      }
    }
  }

  /**
   * Writes the array under an element named after the field and returns the beans written. Owned
   * elements may add further beans from their own export.
   */
  static List<Bean> xmlExport(XmlWriter builder, IArrayPropInfoInternal field, MessageLog log, KeyableBean container, boolean followReferences) throws IOException {
    List<Bean> returnBeans = new ArrayList<Bean>();

    KeyableBean[]arrayBeans = (KeyableBean[]) container.getFieldValue(field);
    if (arrayBeans != null && arrayBeans.length > 0) {
      builder.startElement(field.getName());
      // Sorting by public id gives the same element order on every export.
      Arrays.sort(arrayBeans, KeyableBeanComparator.PUBLIC_ID_COMPARATOR);
      for (KeyableBean arrayBean : arrayBeans) {
        // Owned elements are written in full; others only as a reference element carrying their
        // public id.
        if (field.isOwned()) {
          returnBeans.addAll(XMLClassData.xmlExport(builder, log, arrayBean, followReferences));
        } else {
          String externalID = arrayBean.getPublicID();
          // A null public id is written as an empty attribute value.
          if (externalID == null) {
            externalID = "";
          }
          builder.writeElement(arrayBean.getIntrinsicType().getRelativeName(), Collections.singletonMap("public-id", externalID), null);
          returnBeans.add(arrayBean);
        }
      }

      builder.endElement();
    } else {
      // A null or empty array still writes an empty element for the field.
      builder.writeElement(field.getName(), Collections.EMPTY_MAP, null);
    }

    return returnBeans;
  }

  private static String toString(Bean bean) {
    String entityName = bean.getIntrinsicType().getRelativeName();
    // By default, just have the key reference
    String key = "";
    if (bean instanceof KeyableBean) {
      KeyableBean keyableBean = (KeyableBean) bean;
      key = "("+keyableBean.getPublicID()+")";
    }
    return entityName + key;
  }
}
