package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.util.Assert;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.xml.XMLWriter;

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
 * XMLArrayData handles importing and exporting (both to and from XML files) of arrays for entities.
 * <p/>
 */
class XMLArrayData {
  /**
   * appends XSD types for the given array onto the given node.  This will not
   * generate types for the array if the type of the array is an abstract type.
   *
   * @param node  the parent node
   * @param array the array to generate the xsd type for
   */
  static void xsdGenerate(Node node, IArrayPropInfoInternal array) {
    // The element, complexType and sequence wrappers are written even for an abstract component
    // type; only the inner entry element is skipped in that case.
    IEntityType arrayData = array.getComponentEntityType();
    Element elem = node.getOwnerDocument().createElement("xsd:element");
    elem.setAttribute("name", array.getName());
    elem.setAttribute("minOccurs", "0");  // allow to be nullable
    // The array appears at most once, as a single wrapper element; its entries repeat inside it
    // (maxOccurs "unbounded" in createOwnedArrayElement).
    elem.setAttribute("maxOccurs", "1");
    node.appendChild(elem);

    Element complex = node.getOwnerDocument().createElement("xsd:complexType");
    elem.appendChild(complex);

    Element seq = node.getOwnerDocument().createElement("xsd:sequence");
    complex.appendChild(seq);

    if (!arrayData.isAbstract()) { // if we're abstract, then the sub-types will declare themselves properly
      createOwnedArrayElement(seq, arrayData.getRelativeName());
    }
  }

  /**
   * creates an element referring to the previously generated type of the owned array
   */
  private static void createOwnedArrayElement(Node seq, String entityName) {
    Element elem = seq.getOwnerDocument().createElement("xsd:element");
    // This must match the name getTypeNameForEntity builds with no reverse key, e.g. entity "Note"
    // gives type "NoteXSDType".
    String inlineType = entityName + XMLClassData.XSD_TYPE_SUFFIX;
    elem.setAttribute("name", entityName);
    elem.setAttribute("type", inlineType);
    elem.setAttribute("minOccurs", "0");   // allow to be nullable
    elem.setAttribute("maxOccurs", "unbounded");
    seq.appendChild(elem);
  }

  /**
   * imports (possibly) multiple array-elements into the given bean.  If owned,  each element in the XML file is
   * imported and added to the owned array; if not owned, the elements are imported as if they were
   * foreign keys.  If the array is owned, then all existing entries in the owned array not found in
   * the XML will be removed from the given bean.
   *
   * @param node     the XML representation of the array import
   * @param field    the array field definition
   * @param manager  the manager
   * @param bean     the bean into which the field data is imported
   */
  static void xmlImport(XMLImport.ImportNode node, IArrayPropertyInfo field, ImportManager manager, KeyableBean bean) {
    Assert.check(bean != null ? null : "Containing bean is null.  Possibly a wrong parent type in your array entry.");
    Assert.check(bean.getId() != null ? null : "Containers id is null.  Perhaps you have a duplicate entity with the same id?");

    if (field.isOwned()) {
      // This snapshot is taken before the import, so entries added while importing are never
      // candidates for the removal step below.
      KeyableBean[] current = (KeyableBean[]) bean.getFieldValue(field);

      Set<Key> importedBeanKeyList = new HashSet<Key>();   // first, import the beans
      List<KeyableBean> beanList = XMLClassData.xmlImportBeanList(node, manager, bean);

      for (KeyableBean arrayBean : beanList) {
        // The key is recorded before the container check, so entries whose foreign key is already
        // correct are also kept.
        importedBeanKeyList.add(arrayBean.getId());

        IEntityPropertyInfo fkToContainerProp = field.getAssociatedProperty();
        Key fkToContainer = (Key) arrayBean.getFieldValue(fkToContainerProp);
        if (fkToContainer != null && fkToContainer.getValue() == bean.getId().getValue()) {
          //correct container reference
          continue;
        }

        // A missing or wrong container key is re-pointed at this bean; only a wrong key is
        // reported, a missing one is set silently.
        arrayBean.setFieldValue(fkToContainerProp, bean.getId());

        if (fkToContainer != null && fkToContainer.getValue() != bean.getId().getValue()) {
          String reason = "refers to the wrong container";
          manager.getErrorLog().add(bean, fkToContainerProp.getName(),
              "The foreign key " + reason + "; setting field to " + toString(bean));
        }
      }

      // Any prior entry whose id was not imported is removed, so an array element with no entries
      // empties the owned array.
      for (KeyableBean aCurrent : current) { // find any missing beans
        if (!importedBeanKeyList.contains(aCurrent.getId())) {
          bean.removeArrayElement(field, aCurrent);
        }
      }
    } else { // !field.isOwned()
      for (XMLImport.ImportNode entityNode : node.getChildNodes()) {  // import the beans as FKs
        String entityName = entityNode.getNodeName();
        // Names starting with "#" are DOM pseudo-nodes such as #text and #comment.
        if (entityName.startsWith("#")) {
          continue;
        }

        String externalID = entityNode.getAttribute(XMLClassData.PUBLIC_ID);  // find the referred-to entity's public-id
        manager.addLinkReference(bean, field, externalID);
      }    // end for (ImportNode entityNode : node.getChildNodes())
    } // end else !field.isOwned()
  }

  /**
   * exports the array as specified by the field in the given bean.
   *
   * @param builder            the xml builder to output to
   * @param field              the field data
   * @param log                the log to output errors to
   * @param container          the bean containing the array data
   * @param followReferences   true to follow reference-fields, and return them
   *
   * @return a list of beans that were referenced by the export and should be exported as well
   */
  static List xmlExport(XMLWriter builder, IArrayPropInfoInternal field, EximLog log, KeyableBean container, boolean followReferences) throws IOException {
    List returnBeans = new ArrayList();
    KeyableBean[] arrayBeans = (KeyableBean[]) container.getFieldValue(field);
    // A null or empty array is still written, as one empty element named after the field.
    if (arrayBeans != null && arrayBeans.length > 0) {
      builder.startElement(field.getName());

      // Sorting by public id makes repeated exports of the same data produce the same entry order.
      Arrays.sort(arrayBeans, KeyableBeanComparator.PUBLIC_ID_COMPARATOR); // sort array by its public id

      for (KeyableBean arrayBean : arrayBeans) {
        // Owned entries are written in full and pass on the beans they reference; non-owned
        // entries are written as a public-id reference, and the bean itself is returned for
        // separate export.
        if (field.isOwned()) {
          returnBeans.addAll(XMLClassData.xmlExport(builder, log, arrayBean, followReferences));
        } else { // non-owned array: export public-id only
          String externalID = arrayBean.getPublicID();

          if (externalID == null) {
            // A missing public id is written as an empty attribute rather than left out.
            externalID = "";
          }

          builder.writeElement(arrayBean.getIntrinsicType().getRelativeName(),  // export public-id of beans in the array
              Collections.singletonMap(XMLClassData.PUBLIC_ID, externalID), null);
          returnBeans.add(arrayBean);
        }
      }

      builder.endElement();
    } else {
      builder.writeElement(field.getName(), Collections.EMPTY_MAP, null);
    }

    return returnBeans;
  }

  /** @return a informational string for the given bean */
  private static String toString(Bean e) {
    // Used in error-log messages, e.g. "Note(n1)" for a keyable bean, or just "Note" otherwise.
    String entityName = e.getIntrinsicType().getRelativeName();

    String key = "";
    if (e instanceof KeyableBean) {
      KeyableBean k = (KeyableBean) e;
      key = "(" + k.getPublicID() + ")";
    }

    return entityName + key;
  }
}
