/*
 * Turns a model description, a root type plus mapped properties with dotted paths, into an XSD
 * schema or a sample XML document. The description comes from a gx-model XML document or is passed
 * in directly, and loading records the fields and any other models they reference. getTree builds
 * a GXModellerNode tree from the fields, and makeXSDorXML walks that tree recursively with one
 * shared writer. The RTF getters convert the same bytes, and getXSDSchema parses the XSD once and
 * caches it.
 */
package com.elnovio.commons.system.gx;

import com.google.gdata.util.common.base.Pair;

import gw.lang.reflect.IEnumType;
import gw.lang.reflect.IEnumValue;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;
import gw.util.StreamUtil;
import gw.xml.XMLWriter;
import gw.xml.XMLWriterFactory;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;
import gw.xml.xsd.XSDParser;
import gw.xml.xsd.XSDSource;
import gw.xml.xsd.schema.XSDSchema;
import gw.xml.xsd.typeloader.XSDBuiltInTypeFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class GXModellerXMLModel implements XSDSource {
  private String _name;
  private String _rootTypeName;
  private List<GXModellerMappedProperty> _fields;
  /**
   * Holds the shared empty set until the first reference to another model, then a TreeSet, so the
   * prefix numbers ns0, ns1 follow name order.
   */
  private Set<String> _referencedModels = Collections.emptySet();
  private static final String GX_NAMESPACE_PREFIX = "http://elnovio.com/gx/";
  private XSDSchema _schema;
  private final URL _blueprintURL;

  public GXModellerXMLModel(String namespace, URL url) throws IOException {
    _blueprintURL = url;
    InputStream in = url.openStream();
    try {
      init(namespace, in);
    } finally {
      in.close();
    }
  }

  /**
   * The caller's stream is closed here, whether or not init succeeds.
   */
  public GXModellerXMLModel(String namespace, URL url, InputStream in) throws IOException {
    _blueprintURL = url;
    try {
      init(namespace, in);
    } finally {
      in.close();
    }
  }

  public GXModellerXMLModel(String namespace, URL url, String rootTypeName, List<GXModellerMappedProperty> fields) {
    _blueprintURL = url;
    init(namespace, rootTypeName, fields);
  }

  /**
   * Expects a gx-model root whose type attribute names the root type. The root holds includes
   * elements, each with include entries that carry path, type, propertyInclusionType and an
   * optional model attribute; any other element name throws.
   */
  private void init(String name, InputStream in) {
    List<GXModellerMappedProperty> fields = new ArrayList<GXModellerMappedProperty>();
    PLXMLNode root = PLXMLParser.parseInputStream(in, name, Collections.<Class<? extends PLXMLNode>>emptyList());
    checkElementName(root, "gx-model");
    String rootTypeName = root.getAttributeValue("type");
    for (PLXMLNode child : root.getChildren()) {
      checkElementName(child, "includes");
      if ("includes".equals(child.getElementName())) {
        for (PLXMLNode includeElement : child.getChildren()) {
          checkElementName(includeElement, "include");
          String path = includeElement.getAttributeValue("path");
          // An id that isn't built in throws IllegalArgumentException and aborts the load.
          GXPropertyInclusionType propertyInclusionType = GXPropertyInclusionType.forId(includeElement.getAttributeValue("propertyInclusionType"));
          String type = includeElement.getAttributeValue("type");
          // Splits at the first dot, e.g. "a.b.c" gives prefix "a" and suffix ".b.c"; with no dot
          // the whole path is the prefix.
          int idx = path.indexOf('.');
          String prefix, suffix;
          if (idx < 0) {
            prefix = path;
            suffix = "";
          } else {
            prefix = path.substring(0, idx);
            suffix = path.substring(idx);
          }
          assert prefix != null;
          path = prefix + suffix;
          String referencedModel = includeElement.getAttributeValue("model");
          // A reference to this same model is not recorded, so it gets no import and maps to the
          // empty prefix.
          if (referencedModel != null && !referencedModel.equals(name)) {
            if (_referencedModels.isEmpty()) {
              _referencedModels = new TreeSet<String>();
            }
            _referencedModels.add(referencedModel);
          }
          GXModellerMappedProperty field = new GXModellerMappedProperty(path, type, propertyInclusionType, referencedModel);
          fields.add(field);
        }
      }
    }
    init(name, rootTypeName, fields);
  }

  public void init(String name, String rootTypeName, List<GXModellerMappedProperty> fields) {
    _name = name;
    _rootTypeName = rootTypeName;
    _fields = fields;
  }

  public GXModellerNode getTree() {
    return new GXModellerNode(_fields);
  }

  public String getXSDRTF() {
    return GXXMLToRTFConverter.xmlToRTF(StreamUtil.toString(getXSDorXMLBytes(false)));
  }

  @Override
  public byte[] getXSDBytes() {
    return getXSDorXMLBytes(false);
  }

  public String getSampleXMLRTF() {
    return GXXMLToRTFConverter.xmlToRTF(StreamUtil.toString(getXSDorXMLBytes(true)));
  }

  /**
   * With sampleXML false, the tree is wrapped in xsd:schema with namespaces, imports and a global
   * root element; with true, only an instance document is written from the same walk.
   */
  private byte[] getXSDorXMLBytes(boolean sampleXML) {
    try {
      Map<String, String> namespacePrefixMap = new HashMap<String, String>();
      // Maps this model to the empty prefix, so properties that reference it get bare type names,
      // resolved through the default namespace.
      namespacePrefixMap.put(getName(), "");
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      XMLWriterFactory factory = new XMLWriterFactory();
      factory.setIndent("    ");
      XMLWriter writer = factory.newXMLWriter(baos);
      String rootTypeName = getRootType().getRelativeName();
      if (!sampleXML) {
        writer.startElement("xsd:schema");
        writer.newLine();
        writer.addAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        writer.newLine();
        writer.addAttribute("xmlns:gw", "http://elnovio.com/xsd");
        writer.newLine();
        writer.addAttribute("xmlns", getTargetNamespace());
        writer.newLine();
        writer.addAttribute("targetNamespace", getTargetNamespace());
        writer.newLine();
        writer.addAttribute("elementFormDefault", "qualified");
        writer.newLine();

        // Two passes are needed because every xmlns attribute must be on xsd:schema before the
        // first import element. Models for which GXTypeLoader has no schema are skipped in both
        // passes and get no prefix, so their references become xsd:anyType.
        if (!_referencedModels.isEmpty()) {
          int prefixIdx = 0;
          for (String referencedModel : _referencedModels) {
            // Only include the model if it exists
            if (((GXTypeLoader) TypeSystem.getTypeLoader(GXTypeLoader.class)).findSchemaForNamespace(referencedModel) == null) {
              continue;
            }
            // Only models that were found are numbered, e.g. a, b, c with b missing give ns0 and
            // ns1.
            String prefix = "ns" + prefixIdx++;
            namespacePrefixMap.put(referencedModel, prefix);
            writer.addAttribute("xmlns:" + prefix, GX_NAMESPACE_PREFIX + referencedModel);
            writer.newLine();
          }
          writer.newLine();
          for (String referencedModel : _referencedModels) {
            // Only include the model if it exists
            if (((GXTypeLoader) TypeSystem.getTypeLoader(GXTypeLoader.class)).findSchemaForNamespace(referencedModel) == null) {
              continue;
            }
            writer.startElement("xsd:import");
            writer.addAttribute("namespace", GX_NAMESPACE_PREFIX + referencedModel);
            writer.addAttribute("schemaLocation", calculateRelativePathnameToReferencedModelXSD(getName(), referencedModel));
            writer.endElement();
          }
          writer.newLine();
        }
        writer.newLine();
        // This global element lets an instance's root element validate against the complexType
        // that the recursive call writes.
        writer.startElement("xsd:element");
        writer.addAttribute("name", rootTypeName);
        writer.addAttribute("type", rootTypeName);
        writer.addAttribute("nillable", "true");
        writer.endElement();
        writer.newLine();
      }
      makeXSDorXML(writer, rootTypeName, getTree(), false, sampleXML, true, namespacePrefixMap);
      if (!sampleXML) {
        writer.endElement();
      }
      writer.finish();
      return baos.toByteArray();
    } catch (Exception ex) {
      if (sampleXML) {
        throw new RuntimeException("Unable to create sample XML for model " + getName(), ex);
      } else {
        throw new RuntimeException("Unable to create XSD for model " + getName(), ex);
      }
    }
  }

  /**
   * Gives the schemaLocation of a referenced model's XSD relative to this one, reading dotted
   * names as folders plus a file name. Only the folders are compared: "a.b.c" against "a.d.e"
   * shares "a", climbs once and gives "../d/e.xsd"; "a.b" against "a.c" gives "c.xsd".
   */
  static String calculateRelativePathnameToReferencedModelXSD(String myModel, String referencedModel) {
    String[] myPath = myModel.split("\\.");
    String[] refPath = referencedModel.split("\\.");
    int idx = 0;
    while (idx < myPath.length-1 && idx < refPath.length-1 && myPath[idx].equals(refPath[idx])) {
      idx++;
    }
    StringBuilder path = new StringBuilder();

    // climb out of the non-shared package levels
    for (int i = idx; i < myPath.length-1; i++) {
      path.append("../");
    }

    // refPath suffix
    for (int i = idx; i < refPath.length; i++) {
      path.append(refPath[i]);
      if (i < refPath.length-1) {
        path.append('/');
      }
    }

    path.append(".xsd");
    return path.toString();
  }

  public String getTargetNamespace() {
    return GX_NAMESPACE_PREFIX + getName();
  }

  public IType getRootType() {
    // Never null: an unknown name yields the error type for that name.
    IType type = TypeSystem.getByFullNameIfValid(_rootTypeName);
    if (type == null) {
      type = TypeSystem.getErrorType(_rootTypeName);
    }
    return type;
  }

  /**
   * Writes one node. Each trailing "[]" makes a wrapper whose child is Entry plus the remaining
   * brackets, e.g. "items[][]" gives items, then "Entry[]", then a repeating "Entry" on the same
   * node. Nodes with children, arrays and the root become complex elements; other nodes with a
   * mapped property become typed leaves; the rest write nothing.
   */
  private void makeXSDorXML(XMLWriter writer, String name, GXModellerNode node, boolean parentIsArray, boolean sampleXML, boolean isRoot, Map<String, String> namespacePrefixMap)
          throws IOException {
    boolean hasChildren = !node.isEmpty();
    boolean hasData = node.getMappedProperty() != null;
    boolean isArray = name.endsWith("[]");
    if (isArray) {
      name = name.substring(0, name.length()-2);
    }
    String baseName, arrayBrackets;
    int idx = name.indexOf('[');
    if (idx < 0) {
      baseName = name;
      arrayBrackets = "";
    } else {
      baseName = name.substring(0, idx);
      arrayBrackets = name.substring(idx);
    }

    boolean complexType = hasChildren || isArray || isRoot;

    if (complexType) {
      if (sampleXML) {
        writer.startElement(baseName);
        if (parentIsArray) {
          writer.addComment("Zero or more");
        }
        if (isRoot) {
          writer.addAttribute("xmlns", getTargetNamespace());
        }
      } else {
        // The root becomes a named complexType because its global element already exists; other
        // complex nodes become optional elements with an anonymous complexType.
        if (isRoot) {
          writer.startElement("xsd:complexType");
          writer.addAttribute("name", baseName);
          writer.startElement("xsd:sequence");
        }
        else {
          writer.startElement("xsd:element");
          writer.addAttribute("name", baseName);
          writer.addAttribute("minOccurs", "0");
          if (parentIsArray) {
            writer.addAttribute("maxOccurs", "unbounded");
          }
          writer.startElement("xsd:complexType");
          writer.startElement("xsd:sequence");
        }
      }
      if (isArray) {
        makeXSDorXML(writer, "Entry" + arrayBrackets, node, true, sampleXML, false, namespacePrefixMap);
      } else {
        for (GXModellerNode subnode : node.values()) {
          makeXSDorXML(writer, subnode.getXMLName(), subnode, false, sampleXML, false, namespacePrefixMap);
        }
      }
      if (sampleXML) {
        writer.endElement();
      } else {
        // The first end closes xsd:sequence. Array entries then get an action attribute typed
        // gw.xml.xsd.ArrayAction inside the complexType. The next end closes xsd:complexType, and
        // non-root nodes also close xsd:element, balancing the two or three starts.
        writer.endElement();
        if (parentIsArray) {
          writer.startElement("xsd:attribute");
          writer.addAttribute("name", "action");
          writer.addAttribute("type", "xsd:string");
          writer.addAttribute("gw:type", "gw.xml.xsd.ArrayAction");
          writer.endElement();
        }
        writer.endElement();
        if (!isRoot) {
          writer.endElement();
        }
      }

    } else if (hasData) {
      if (sampleXML) {
        writer.startElement(baseName);
        writer.addText(node.getMappedProperty().getType().getName());
        writer.endElement();
      } else {
        writer.startElement("xsd:element");
        writer.addAttribute("name", name);
        writer.addAttribute("minOccurs", "0");
        if (parentIsArray) {
          writer.addAttribute("maxOccurs", "unbounded");
        }
        writer.addAttribute("nillable", "true");
        // No prefix entry, meaning the model was not found, gives xsd:anyType. The empty prefix of
        // this model gives the bare relative name. Otherwise the type is qualified, e.g.
        // ns0:Address.
        String referencedModel = node.getMappedProperty().getReferencedModel();
        if (referencedModel != null) {
          String nsPrefix = namespacePrefixMap.get(referencedModel);
          String xsdType;
          if (nsPrefix == null) {
            xsdType = "xsd:anyType";
          } else {
            xsdType = node.getMappedProperty().getType().getRelativeName();
            if (!nsPrefix.equals("")) {
              xsdType = nsPrefix + ":" + xsdType;
            }
          }
          writer.addAttribute("type", xsdType);
        } else {
          // Enums become an inline string restriction listing each value's code, with no type
          // attribute on the element.
          if (node.getMappedProperty().getType().isEnum()) {
            writer.startElement("xsd:simpleType");
            writer.startElement("xsd:restriction");
            writer.addAttribute("base", "xsd:string");
            IEnumType enumType = (IEnumType) node.getMappedProperty().getType();
            for (IEnumValue enumValue : enumType.getEnumValues()) {
              writer.startElement("xsd:enumeration");
              writer.addAttribute("value", enumValue.getCode());
              writer.endElement();
            }
            writer.endElement();
            writer.endElement();
          } else {
            String xsdType;
            xsdType = "xsd:" + node.getMappedProperty().getXSDType();
            IType gwType = node.getMappedProperty().getType();
            // Boxing makes gw:type name the wrapper type rather than the primitive.
            if (gwType.isPrimitive()) {
              gwType = TypeSystem.getBoxType(gwType);
            }
            String gwTypeName = gwType.getName();
            writer.addAttribute("type", xsdType);
            if (gwTypeName != null) {
              writer.addAttribute("gw:type", gwTypeName);
            }
          }
        }
        writer.endElement();
      }
    }
  }

  private static void checkElementName(PLXMLNode node, String... names) {
    List<String> allowed = Arrays.asList(names);
    if (!allowed.contains(node.getElementName())) {
      throw new RuntimeException("Unexpected element: " + node.getElementName() + ", not in set: " + allowed);
    }
  }

  public List<GXModellerMappedProperty> getMappedProperties() {
    return _fields;
  }

  public String getName() {
    return _name;
  }

  /**
   * Peels off Iterable and array layers, counting them, until the type has a built-in XSD wrapper
   * or is neither. An Iterable takes its first type parameter; a raw one falls through to the
   * array check. E.g. List<String[]>, with no wrapper for List or String[], yields String and 2.
   */
  public static Pair<IType, Integer> getBaseType(IType type) {
    int arrayLevel = 0;
    while (XSDBuiltInTypeFactory.getXSDTypeWrapperForType(type) == null) {
      if (IJavaType.ITERABLE.isAssignableFrom(type)) {
        IType[] params = type.getTypeParameters();
        if (params != null && params.length > 0) {
          type = params[0];
          arrayLevel++;
          continue;
        }
      }
      if (type.isArray()) {
        type = type.getComponentType();
        arrayLevel++;
      } else {
        break;
      }
    }
    return new Pair<IType, Integer>(type, arrayLevel);
  }

  public URL getBlueprintURL() {
    return _blueprintURL;
  }

  @Override
  public String getDescription() {
    return _name;
  }

  @Override
  public XSDSchema getXSDSchema() {
    // Parses this model's generated XSD once and reuses it on later calls.
    if (_schema == null) {
      _schema = (XSDSchema) new XSDParser().parseXSD(new ByteArrayInputStream(getXSDBytes()), _name);
    }
    return _schema;
  }

  public Set<String> getReferencedModels() {
    return _referencedModels;
  }



}
