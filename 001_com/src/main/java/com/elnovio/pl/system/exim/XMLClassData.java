package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EditableRetireable;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.commons.metadata.types.DynPropertyInfo;
import com.elnovio.pl.system.entity.Subtype;
import com.elnovio.pl.system.entity.Validatable;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.TypeSystem;
import gw.xml.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XMLClassData handles Import/Export tasks for imported classes
 * <p/>
 */
public class XMLClassData {
  /** the publicId attribute */
  public static final String PUBLIC_ID = "public-id";

  /** the suffix to add "implemented" entity types */
  public static final String XSD_TYPE_SUFFIX = "XSDType";
  /**
   * Appended with the reverse key's name, e.g. entity "Note" owned through "Claim" gives
   * "NoteXSDTypeOwnedByClaim".
   */
  public static final String XSD_OWNED_BY_SUFFIX = "OwnedBy";

  static final String publicIdType = "xsd:string";
  static final String typekeyLikePublicIdType = "GosuIdentifierType";

  static final String getTypeNameForEntity(IEntityType entity) {
    return getTypeNameForEntity(entity, null);
  }

  /**
   * Only element nodes are written; text content is not included.
   */
  public static String dumpXML(Node rootNode) {
    StringBuilder sb = new StringBuilder();
    String spacer = "";
    dumpXML(sb, rootNode, spacer);
    return sb.toString();
  }

  private static void dumpXML(StringBuilder sb, Node node, String spacer) {
    sb.append("\n").append(spacer).append("<").append(node.getNodeName());
    NamedNodeMap attributes = node.getAttributes();
    for (int i = 0; i != attributes.getLength(); i++) {
      Attr attr = (Attr) attributes.item(i);
      sb.append(" ").append(attr.getName()).append("=\"").append(attr.getValue()).append("\"");
    }

    NodeList nl = node.getChildNodes();
    boolean hasChildren = false;
    for (int i = 0; i < nl.getLength(); i++) {
      Node child = nl.item(i);
      if (child instanceof Element) {
        // Closes the opening tag once, just before the first child element; with no element
        // children the tag is self-closed below.
        if (!hasChildren) {
          sb.append(">");
        }
        dumpXML(sb, nl.item(i), spacer + "  ");
        hasChildren = true;
      }
    }

    if (!hasChildren) {
      sb.append("/>");
    } else {
      sb.append("\n").append(spacer).append("  </").append(node.getNodeName()).append(">");
    }
  }

  /**
   * builds the name of the XSD type generated for the given entity.
   *
   * @param entity             the entity the type is generated for
   * @param reverseFk          the property this type will "own", if any
   * @return the XSD type name
   */
  static String getTypeNameForEntity(IEntityType entity, IEntityPropertyInfo reverseFk) {
    // A null reverse key gives the plain name, e.g. "Note" becomes "NoteXSDType".
    return entity.getRelativeName() + XSD_TYPE_SUFFIX + (reverseFk == null ? "" : (XSD_OWNED_BY_SUFFIX + reverseFk.getName()));
  }

  /**
   * a comparator for sorting a list of IFields by their name
   */
  public static final Comparator FIELD_COMPARATOR = new Comparator() {
    public int compare(Object o1, Object o2) {
      IEntityPropertyInfo f1 = (IEntityPropertyInfo) o1;
      IEntityPropertyInfo f2 = (IEntityPropertyInfo) o2;
      // Plain String comparison, so it is case-sensitive and uppercase names sort before lowercase
      // ones.
      return f1.getName().compareTo(f2.getName());
    }
  };

  /**
   * Appends the xsd types for this entity type.
   *
   * @param node         the node to write the xsd types to
   * @param entity       the entity to generate the xsd types for
   */
  public static void xsdGenerate(Node node, IEntityTypeInternal entity) {
    // With no reverse key, the plain type name is used and a public-id attribute is added for
    // keyable entities.
    generateTypesForEntity(node, entity, null, null, ""); // initialize the generation process
  }

  /**
   * Does the work of generating the types
   *
   * @param node                          the node to write all the type definitions to
   * @param entity                        the entity to generate the type for
   * @param foreignKeyUsedByOwnedArray    used during processing of sub-types, this variable
   *                                      stores the "backwards" foreign key that is primed to be used by a owned-array
   *                                      of the actual data rather than as a fk to a container
   * @param ownedArraysUsingForeignKey    the owned arrays for which an optional foreign key element is
   *                                      added when foreignKeyUsedByOwnedArray is set
   * @param path                          the (presumably human readable) context of how a type is being processed
   */
  private static void generateTypesForEntity(Node node, IEntityTypeInternal entity, IEntityPropertyInfo foreignKeyUsedByOwnedArray,
                                             IArrayPropertyInfo[] ownedArraysUsingForeignKey, String path) {
    // The type holds an xsd:choice: one single-element sequence per owned array as alternatives,
    // followed by the sequence of ordinary fields.
    Element complexType = node.getOwnerDocument().createElement("xsd:complexType");
    String value = getTypeNameForEntity(entity, foreignKeyUsedByOwnedArray);

    complexType.setAttribute("name", value);
    node.appendChild(complexType);

    Element choice = node.getOwnerDocument().createElement("xsd:choice");
    complexType.appendChild(choice);

    // ownedArraysUsingForeignKey must be non-null whenever foreignKeyUsedByOwnedArray is set,
    // because its length is read.
    if (foreignKeyUsedByOwnedArray != null) {
      addOptionalForeignKeysForOwnedArrays(ownedArraysUsingForeignKey, choice);
    }

    Element seq = node.getOwnerDocument().createElement("xsd:sequence");
    choice.appendChild(seq);

    List fields = getOrderedFields(entity);
    for (int i = 0; i < fields.size(); i++) {
      IEntityPropInfoInternal field = (IEntityPropInfoInternal) fields.get(i);
      generateXsdForFieldOnEntity(field, seq, foreignKeyUsedByOwnedArray);
    }

    // Only the plain type carries the public-id attribute; the owned-by variants never do.
    // Abstract keyable entities get it too.
    if (foreignKeyUsedByOwnedArray == null && entity.isKeyable()) { // allow abstract entities to be fk'd to
      appendPublicIdXSDAttribute(complexType, false, false);
    }
  }

  private static void addOptionalForeignKeysForOwnedArrays(IArrayPropertyInfo[] ownedArrays, Element elem) {
    for (int i = 0; i < ownedArrays.length; i++) {
      IArrayPropertyInfo arrayPropertyInfo = ownedArrays[i];

      Element seq = elem.getOwnerDocument().createElement("xsd:sequence");
      elem.appendChild(seq);

      Element fk = elem.getOwnerDocument().createElement("xsd:element");
      fk.setAttribute("maxOccurs", "1");
      fk.setAttribute("minOccurs", "1");
      fk.setAttribute("name", arrayPropertyInfo.getName());
      // "PublicIdType" is referenced by name, so the schema this is written into has to declare
      // that type.
      fk.setAttribute("type", "PublicIdType");
      seq.appendChild(fk);
    }
  }

  private static void generateXsdForFieldOnEntity(IEntityPropInfoInternal field, Element node, IEntityPropertyInfo foreignKeyUsedByInlineOwnedArray) {
    if (field.isTypekey()) {
      XMLTypeKeyData.xsdGenerate(node, field.asTypekey(), field.allowNullValue());
    } else if (field.isLink() && (!field.asLink().isVirtual() || field.asLink().isEdgeLink())) {
      // The reverse key of an owned-by type is left out of its fields, because the containing
      // array supplies it.
      if ((foreignKeyUsedByInlineOwnedArray == null) || !field.getName().equals(foreignKeyUsedByInlineOwnedArray.getName())) {
        XMLForeignKeyData.xsdGenerate(node, field.asLink(), field.requiresUserSuppliedValue());
      }
    } else if (field.isArray()) {
      // An array gets schema output only when its associated property is a non-virtual link; other
      // arrays produce nothing.
      IEntityPropertyInfo associatedProperty = field.asArray().getAssociatedProperty();
      if (associatedProperty != null) {
        ILinkPropInfoInternal reverseLink = (ILinkPropInfoInternal) associatedProperty.asLink();
        if (reverseLink != null &&
            !reverseLink.isVirtual()) {
          if (!((ILinkPropInfoInternal) field.asArray().getAssociatedProperty().asLink()).isVirtual()) {
            XMLArrayData.xsdGenerate(node, field.asArray());
          }
        }
      }
    } else {
      XMLFieldData.xsdGenerate(node, field);
    }
  }

  /** a map of previously processed entities */
  private static final Map _fieldsMap = new HashMap();
  /**
   * This cache holds one field list per entity and is cleared whole when the type-system refresh
   * checksum changes.
   */
  private static int _typeSystemChecksum = -1;
  private static DynPropertyInfo[] IGNORE_FIELDS;

  static {
    // These fields are matched by name, ignoring case, in isIgnoreField.
    List ignoreFields = new ArrayList();
    ignoreFields.addAll(Arrays.asList(EditableRetireable.EDITABLE_RETIREABLE_FIELDS));
    ignoreFields.addAll(Arrays.asList(Validatable.VALIDATION_FIELDS));
    ignoreFields.add(Bean.LOADCOMMANDID_DYNPROP);
    ignoreFields.add(Subtype.SUBTYPE_DYNPROP);

    IGNORE_FIELDS = (DynPropertyInfo[]) ignoreFields.toArray(new DynPropertyInfo[ignoreFields.size()]);
  }

  /**
   * Returns the ordered list of fields used for this type when importing/exporting.  All fields of a class type
   * get included except for the primary key field, ignore fields, virtual non-edge links and fields that are
   * not columns in the data model file.
   *
   * @param entity the entity whose fields this method orders
   * @return the fields of the given entity data
   */
  public static List getOrderedFields(IEntityTypeInternal entity) {
    // One lock covers the lookup, invalidation and fill, so no caller sees a half-built list. The
    // returned list is the shared cached instance and must not be modified.
    synchronized (_fieldsMap) {
      List fields = (List) _fieldsMap.get(entity);

      int refreshedChecksum = TypeSystem.getRefreshChecksum();
      // A list fetched before a checksum change is discarded and rebuilt from the current type
      // system.
      if (_typeSystemChecksum != refreshedChecksum) {
        fields = null;
        _fieldsMap.clear();
        _typeSystemChecksum = refreshedChecksum;
      }

      if (fields == null) {
        fields = new ArrayList();

        for (Iterator iter = entity.getEntityProperties(); iter.hasNext();) {
          IEntityPropInfoInternal field = (IEntityPropInfoInternal) iter.next();

          if (isPrimaryKey(field)) {
            continue;
          }

          if (isIgnoreField(field)) {
            continue;
          }

          // skip virtual links unless they are edge links
          if (field.isLink() && field.asLink().isVirtual() && !field.asLink().isEdgeLink()) {
            continue;
          }

          if (!field.isColumnInDMFile()) {
            continue;
          }

          fields.add(field);
        }

        // The name order fixes both the xsd:sequence order in the schema and the element order on
        // export, so exported XML follows the generated sequence.
        Collections.sort(fields, FIELD_COMPARATOR);   // sort the fields by their name
        _fieldsMap.put(entity, fields);
      }

      return fields;
    }
  }

  /**
   * imports xmlFieldData for the given fields and subfields into the given bean
   *
   * @param fieldNodes a comprised list of all the individual &lt;mydata>&lt;field>... elements
   * @param classData  the meta data describing the entity of which the fields are part
   * @param manager    the import manager
   * @param bean       the bean to import the fields into
   */
  private static void importFields(List<XMLImport.ImportNode> fieldNodes, IEntityType classData, ImportManager manager, KeyableBean bean) {
    for (XMLImport.ImportNode fieldNode : fieldNodes) {
      String fieldName = fieldNode.getNodeName();
      if (fieldName.startsWith("#")) {
        continue;  // skip attributes and comment-nodes
      }

      IPropertyInfo prop = classData.getTypeInfo().getProperty(fieldName);
      // Fallback for names ending in "id" in any case: the last two characters are dropped and the
      // lookup retried, e.g. "ClaimID" becomes "Claim".
      if (prop == null && fieldName.toLowerCase().endsWith("id")) {
        prop = classData.getTypeInfo().getProperty(fieldName.substring(0, fieldName.length() - 2));
      }

      // This is also false for null, so unknown names are logged and skipped.
      if (!(prop instanceof IEntityPropInfoInternal)) {
        manager.getErrorLog().add(bean, fieldName,
            "The field \"" + fieldName + "\" doesn't exist on \"" + classData.getRelativeName() + "\"; ignoring the field");
        continue;
      }

      IEntityPropInfoInternal field = (IEntityPropInfoInternal) prop;
      try {
        if (field.isTypekey()) {
          XMLTypeKeyData.xmlImport(fieldNode, field.asTypekey(), manager, bean);
        } else if (field.isLink() && (!field.asLink().isVirtual() || field.asLink().isEdgeLink())) {
          XMLForeignKeyData.xmlImport(fieldNode, field.asLink(), manager, bean);
        } else if (field.isArray()) {
          XMLArrayData.xmlImport(fieldNode, field.asArray(), manager, bean);
        } else {
          XMLFieldData.xmlImport(fieldNode, field, manager, bean);
        }
      } catch (Throwable t) {
        String unexpectedErrorMsg = createUnexpectedErrorMsg(t);
        PLLoggerCategory.IMPORT.error(unexpectedErrorMsg, t);
        manager.getErrorLog().add(bean, field.getName(), unexpectedErrorMsg);
      }

      fieldNode = fieldNode.getNextSibling();
    }
  }

  private static String createUnexpectedErrorMsg(Throwable t) {
    return "Unexpected error: " + t.getMessage() + "; skipping field";
  }

  /**
   * exports the given bean into a XML document.
   *
   * @param xmlWriter        the xml builder to output to
   * @param log              the log to output errors to
   * @param bean             the bean to export
   * @param followReferences true to follow reference-fields, and return them
   * @return a comprised list of additional entities that must be imported in order for the XML to be imported into
   *         another platform instance.
   */
  static List xmlExport(XMLWriter xmlWriter, EximLog log, KeyableBean bean, boolean followReferences) throws IOException {
    return xmlExport(xmlWriter, log, bean, followReferences, false);
  }

  /**
   * exports a particular entity.  This method handles exporting entity-specific meta/bookkeeping
   * as well as calling the appropriate export routines for its fields.
   *
   * @param xmlWriter        the xml builder to output to
   * @param log              the log to output errors to
   * @param bean             the bean whose fields to export
   * @param followReferences true to follow reference-fields, and return them
   * @param copyVirtual      together with followReferences, whether to export non-owned arrays as well
   * @return a comprised list of additional entities that must be imported in order for the XML to be imported into
   *         another platform instance.
   */
  static List<Bean> xmlExport(XMLWriter xmlWriter, EximLog log, KeyableBean bean, boolean followReferences, boolean copyVirtual) throws IOException {
    List<Bean> additionalEntities = new ArrayList<Bean>();
    IEntityTypeInternal classData = (IEntityTypeInternal) bean.getIntrinsicType();

    // Written as an empty attribute when missing; on import a blank public-id is accepted only for
    // entries of an owned array.
    String externalID = bean.getPublicID();
    if (externalID == null) {
      externalID = "";
    }

    xmlWriter.startElement(classData.getRelativeName());
    xmlWriter.addAttribute(PUBLIC_ID, externalID);

    List fields = getOrderedFields(classData);
    for (int i = 0; i < fields.size(); i++) {
      IEntityPropInfoInternal field = (IEntityPropInfoInternal) fields.get(i);

      // skip edge foreign key arrays
      if (field.isArray() && field.asArray().isEdgeFKArray()) {
        continue;
      }
      // non-owned arrays are only exported when both copyVirtual and followReferences are set
      if (field.isArray() && !(field.asArray().isOwned() || copyVirtual && followReferences)) {
        continue;
      }

      try {
        if (field.isTypekey()) {
          XMLTypeKeyData.xmlExport(xmlWriter, field.asTypekey(), bean);
        } else if (field.isLink() && (!field.asLink().isVirtual() || field.asLink().isEdgeLink())) {
          KeyableBean likeBean = XMLForeignKeyData.xmlExport(xmlWriter, field.asLink(), bean);
          if (followReferences && (likeBean != null)) {
            // Inserted at index 0, so references from later fields come before those from earlier
            // fields in the returned list.
            additionalEntities.add(0, likeBean); //since it's not owned, export this sub entity
          }
        } else if (field.isLink() && field.asLink().isVirtual()) { // virtual fk ==> backlink
          additionalEntities.add(0, (Bean) bean.getFieldValue(field));
        } else if (field.isArray()) {
          List arrayEntities = XMLArrayData.xmlExport(xmlWriter, field.asArray(), log, bean, followReferences);
          if (followReferences && arrayEntities != null) {
            // The whole batch goes in at the front, keeping its own order but preceding anything
            // gathered from earlier fields.
            additionalEntities.addAll(0, arrayEntities);
          }
        } else {
          XMLFieldData.xmlExport(xmlWriter, field, bean);
        }
      } catch (Throwable t) {
        // A failing field is logged and skipped; the remaining fields are still exported and the
        // element is still closed.
        t.printStackTrace();
        String unexpectedErrorMsg = createUnexpectedErrorMsg(t);
        PLLoggerCategory.IMPORT.error(unexpectedErrorMsg, t);
        log.add(bean, field.getName(), unexpectedErrorMsg);
      }
    }

    xmlWriter.endElement();
    return additionalEntities;
  }

  /**
   * imports a list of beans.  Does no processing on them (such as call refresh)
   *
   * @param node      the element containing all entities to import
   * @param manager   the manager
   * @param container (if imported as an owned array) the parent bean that is the container for the beans
   *
   * @return a list of beans
   */
  static List xmlImportBeanList(XMLImport.ImportNode node, ImportManager manager, KeyableBean container) {
    List beanList = new ArrayList();
    // Entries that are skipped or fail come back as null and are left out. In an owned-array
    // import, the existing bean for such an entry is then removed.
    for (XMLImport.ImportNode entityNode : node.getChildNodes()) {
      KeyableBean bean = xmlImportBeanNode(entityNode, manager, container);
      if (bean != null) {
        beanList.add(bean);
      }
    }
    return beanList;
  }

  /**
   * imports a bean from an xml element
   *
   * @param entityNode the xml representation of the entity
   * @param manager    the manager
   * @param container  for owned beans, the bean that contains the array into which this bean is imported
   *
   * @return the imported bean
   */
  static KeyableBean xmlImportBeanNode(XMLImport.ImportNode entityNode, ImportManager manager, KeyableBean container) {
    if (entityNode.getNodeName().startsWith("#")) {
      return null; // skip any attribute ndoes
    }

    String entityName = entityNode.getNodeName();     // get the entity type
    // The checks run in order: unknown name, non-keyable, abstract. Each one logs an error and
    // skips the entity.
    IEntityTypeInternal classData = (IEntityTypeInternal) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(entityName));
    if (classData == null) {
      manager.getErrorLog().add("\"" + entityName + "\" is not a valid name of an entity; skipping entity");
      return null;
    } else if (!classData.isKeyable()) {
      manager.getErrorLog().add(classData, "\"" + entityName + "\" is a non-keyed entity; non-keyed entities cannot be imported; skipping entity");
      return null;
    } else if (classData.isAbstract()) {
      manager.getErrorLog().add(classData, "\"" + entityName + "\" is abstract; abstract entities can't " +
          " be imported, only a concrete sub-type instance can be imported; skipping entity");
      return null;
    }

    try {
      KeyableBean bean = null;
      XMLImport.ImportNode keyElem = entityNode;
      String externalID = keyElem.getAttribute(PUBLIC_ID);

      // A blank public-id is allowed only inside an owned array, where a fresh bean is created;
      // top-level entities must carry one.
      if (StringUtils.isBlank(externalID)) {
        if (container == null) {
          manager.getErrorLog().add(classData, "Must define a \"" + PUBLIC_ID + "\" attribute to identify the entity; skipping entity");
          return null;
        } else {
          bean = manager.newBeanInstance(classData);
        }
      } else {
        bean = manager.getOrCreateNewBeanFromPublicId(classData, externalID);
        if (bean == null) {
          // A null from the manager skips the entity with no further error logged here.
          return null;
        }
      }

      importFields(entityNode.getChildNodes(), classData, manager, bean);       // import the fields in the bean

      return bean;
    } catch (Throwable t) {
      t.printStackTrace();
      manager.getErrorLog().add(classData, "Unexpected error: " + t.getMessage() + "; skipping entity");
      return null;
    }
  }

  /** @return true if and only if the given field is the primary key for the underlying table for the object */
  public static boolean isPrimaryKey(IEntityPropertyInfo field) {
    IDataType dataType = DataTypes.get(field);
    // A field with no data type is never treated as the primary key.
    return dataType != null && dataType.asPersistentDataType().isPrimaryKey();
  }

  /** @return true if this field is one of the ignore fields. Ignore fields should not be handled by the X-NG import/export code. */
  public static boolean isIgnoreField(IEntityPropertyInfo field) {
    for (int cntr = 0; cntr < IGNORE_FIELDS.length; cntr++) {
      // Compared as a CaseInsensitiveCharSequence, so names differing only in case still match.
      if (IGNORE_FIELDS[cntr].getPropertyName().equals(CaseInsensitiveCharSequence.get(field.getName()))) {
        return true;
      }
    }
    return false;
  }

  /** appends an xsd-attribute for a public-id value for the given entity */
  static void appendPublicIdXSDAttribute(Element node, boolean typekeyLike, boolean nullOk) {
    // typekeyLike selects the GosuIdentifierType name instead of xsd:string.
    String type = typekeyLike ? typekeyLikePublicIdType : publicIdType;
    XSDUtil.appendXSDAttribute(node, PUBLIC_ID, type, nullOk);
  }
}
