/*
 * Builds three XML Schema files from the loaded metadata: one for typelists, one for entities, and
 * one for the import document. Each file is a DOM document whose schema root is made by
 * XSDUtil.addSchemaNode with the namespace and version fixed in the constructor. Each is written
 * by writeXsd to "<outputDir>/<appName>_<kind>.xsd". The entities file includes the typelists
 * file, and the import file includes the entities file, so generateXSDFiles writes them in that
 * order. Typelists and non-abstract entities are sorted by their comparators, so their order in
 * the output follows those comparators rather than the metadata's iteration order.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.type.ITypeListTypeInternal;
import com.elnovio.commons.entity.type2.IEntityTypeDataInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.pl.util.FileUtil;
import gw.pl.util.xml.DOMWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import typekey.LanguageType;

public class XSDGeneratorManagerImpl implements XSDGeneratorManager {
  /**
   * Directory that all three files are written into directly; the include elements name sibling
   * files only, so the files must stay together in this directory.
   */
  protected String _outputDir;
  private final String _appName;
  private final String _version;
  private final String _namespace;

  /**
   * Version and namespace are computed once here, so all three generated files carry identical
   * values.
   */
  public XSDGeneratorManagerImpl(String appName, String outputDir) {
    _appName = appName;
    _outputDir = outputDir;

    _version = XSDUtil.createVersionString();
    _namespace = XSDUtil.createNamespace(appName);
  }

  /**
   * Each later file names the earlier one in an xsd:include. Any exception stops the sequence, so
   * the files after the failing one are not written.
   */
  @Override
  public void generateXSDFiles() throws Exception
  {
    generateTypeListsXSDFile();
    generateEntityXSDFile();
    generateImportXSDFile();
  }

  protected void writeDocument(Document doc, Writer writer)
  {
    DOMWriter.write(doc, writer, true, -1);
  }

  /**
   * Parent directories are created first. A path built from _outputDir plus a separator always has
   * a parent, so getParentFile is non-null for the paths this class builds.
   */
  protected void writeXsd(String xsdPath, Document doc)
      throws IOException
  {
    System.out.println(" - generating " + xsdPath);
    File file = new File(xsdPath);
    file.getParentFile().mkdirs();
    Writer writer = new BufferedWriter(FileUtil.getFileWriter(xsdPath));
    writeDocument(doc, writer);
    writer.close();
  }

  /**
   * Hands each non-abstract entity, in comparator order, to XMLClassData as its internal type.
   * Each call appends that entity's definitions under the given node.
   */
  private void generateEntityXSD(Node node)
  {
    IEntityType[] classDataList = getSortedEntities();
    for (IEntityType classData : classDataList)
    {
      XMLClassData.xsdGenerate(node, InternalMethods.asIEntityTypeInternal(classData));
    }
  }

  /**
   * The include comes first, then the shared helper types, then the intrinsic nullables, and the
   * per-entity types last.
   */
  private void generateEntityXSDFile() throws Exception
  {
    Document doc = DOMWriter.create();
    Element schema = XSDUtil.addSchemaNode(doc, _namespace, true, _version);
    Element listImport = doc.createElement("xsd:include");
    listImport.setAttribute("schemaLocation", _appName + "_typelists.xsd");
    schema.appendChild(listImport);

    // Identifier strings must start with a letter or underscore, followed by letters, digits or
    // underscores; "_a1" matches, "1a" does not.
    Element gosuIdType = doc.createElement("xsd:simpleType");
    gosuIdType.setAttribute("name", "GosuIdentifierType");
    gosuIdType.appendChild(doc.createElement("xsd:annotation"));
    Element restriction = doc.createElement("xsd:restriction");
    restriction.setAttribute("base", "xsd:string");
    Element pattern = doc.createElement("xsd:pattern");
    pattern.setAttribute("value", "[a-zA-Z_][a-zA-Z0-9_]*");
    restriction.appendChild(pattern);
    gosuIdType.appendChild(restriction);
    schema.appendChild(gosuIdType);

    // The four public-id types cover every combination of the two boolean flags. Names containing
    // "TypeKeyLike" pass true as the first flag, and names containing "Nullable" pass true as the
    // second. The element is appended before its attribute is added, which works because the DOM
    // tree is live.
    Element keyType = doc.createElement("xsd:complexType");
    keyType.setAttribute("name", "PublicIdType");
    schema.appendChild(keyType);
    XMLClassData.appendPublicIdXSDAttribute(keyType, false, false);

    Element nullOkKeyType = doc.createElement("xsd:complexType");
    nullOkKeyType.setAttribute("name", "PublicIdNullableType");
    schema.appendChild(nullOkKeyType);
    XMLClassData.appendPublicIdXSDAttribute(nullOkKeyType, false, true);

    Element typekeyLikeKeyType = doc.createElement("xsd:complexType");
    typekeyLikeKeyType.setAttribute("name", "TypeKeyLikePublicIdType");
    schema.appendChild(typekeyLikeKeyType);
    XMLClassData.appendPublicIdXSDAttribute(typekeyLikeKeyType, true, false);

    Element typekeyLikeNullOkKeyType = doc.createElement("xsd:complexType");
    typekeyLikeNullOkKeyType.setAttribute("name", "TypeKeyLikePublicIdNullableType");
    schema.appendChild(typekeyLikeNullOkKeyType);
    XMLClassData.appendPublicIdXSDAttribute(typekeyLikeNullOkKeyType, true, true);

    // String content extended with two attributes, displayKey and language. The language
    // attribute's type name is taken from the LanguageType typelist's relative name.
    Element localizedFieldType = doc.createElement("xsd:complexType");
    localizedFieldType.setAttribute("name", "LocalizedFieldType");
    Element simpleContent = doc.createElement("xsd:simpleContent");
    localizedFieldType.appendChild(simpleContent);
    Element extension = doc.createElement("xsd:extension");
    extension.setAttribute("base", "xsd:string");
    XSDUtil.appendXSDAttribute(extension, "displayKey", "xsd:boolean", true);
    XSDUtil.appendXSDAttribute(extension, "language", LanguageType.TYPE.get().getRelativeName(), true);
    simpleContent.appendChild(extension);
    schema.appendChild(localizedFieldType);

    // A value is valid if it matches any one of three patterns: a date-time with three fractional
    // digits, a slash-separated date with a two- or four-digit year, or a 12-hour time ending in
    // AM or PM.
    Element dateTimeType = doc.createElement("xsd:simpleType");
    dateTimeType.setAttribute("name", "dateTime");
    dateTimeType.appendChild(doc.createElement("xsd:annotation"));
    Element union = doc.createElement("xsd:union");
    dateTimeType.appendChild(union);
    XSDUtil.appendPossibleDateFormat(doc, union, "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3}");
    XSDUtil.appendPossibleDateFormat(doc, union, "\\d{1,2}\\/\\d{1,2}\\/(\\d{4}|\\d{2})");
    XSDUtil.appendPossibleDateFormat(doc, union, "\\d{1,2}:\\d{2}:\\d{2} (AM|PM)");
    schema.appendChild(dateTimeType);

    XMLFieldData.generateIntrinsicNullables(doc, schema);

    generateEntityXSD(schema);

    // For example, outputDir "out" and appName "app" give "out/app_entities.xsd", where the
    // separator is platform-specific.
    String filename = _outputDir + File.separator + _appName + "_entities.xsd";
    writeXsd(filename, doc);
  }

  /**
   * Declares a root element "import" whose content is one repeatable choice among every
   * non-abstract entity. Each choice element refers to a type named "<EntityName>XSDType". The
   * included entities schema has to define that type, or the import schema will not resolve.
   */
  private void generateImportXSD(Node node)
  {
    IEntityType[] classDataList = getSortedEntities();

    Element importNode = node.getOwnerDocument().createElement("xsd:element");
    importNode.setAttribute("name", "import");

    node.appendChild(importNode);

    Element complex = node.getOwnerDocument().createElement("xsd:complexType");

    importNode.appendChild(complex);

    Element seq = node.getOwnerDocument().createElement("xsd:sequence");
    complex.appendChild(seq);

    Element choice = node.getOwnerDocument().createElement("xsd:choice");
    // With minOccurs 0 and maxOccurs unbounded, an import can be empty or hold any number of
    // entity elements, in any mix and order.
    choice.setAttribute("minOccurs", "0");
    choice.setAttribute("maxOccurs", "unbounded");
    seq.appendChild(choice);

    for (IEntityType classData : classDataList)
    {
      Element classDataElem = node.getOwnerDocument().createElement("xsd:element");
      classDataElem.setAttribute("name", classData.getRelativeName());
      classDataElem.setAttribute("type", classData.getRelativeName() + "XSDType");
      choice.appendChild(classDataElem);
    }

    // The attributes are appended after the sequence because XSD requires attribute declarations
    // to follow the content model inside a complexType.
    Element defaultSource = createAttribute(node, "default-source", "xsd:NMTOKEN");
    defaultSource.setAttribute("default", "IMPORT");
    complex.appendChild(defaultSource);

    complex.appendChild(createAttribute(node, "version", "xsd:string"));

    complex.appendChild(createAttribute(node, "usePeriodicFlushes", "xsd:boolean"));
  }

  /**
   * Every attribute built here is optional. The element is created from the node's own document so
   * it can be appended into that tree.
   */
  private Element createAttribute(Node node, String name, String xsdType)
  {
    Element attribElem = node.getOwnerDocument().createElement("xsd:attribute");
    attribElem.setAttribute("name", name);
    attribElem.setAttribute("type", xsdType);
    attribElem.setAttribute("use", "optional");
    return attribElem;
  }

  /**
   * Includes only the entities file; typelist types reach this schema through the entities file's
   * own include.
   */
  private void generateImportXSDFile() throws Exception
  {
    Document doc = DOMWriter.create();
    Element schema = XSDUtil.addSchemaNode(doc, _namespace, true, _version);
    Element listImport = doc.createElement("xsd:include");
    listImport.setAttribute("schemaLocation", _appName + "_entities.xsd");
    schema.appendChild(listImport);

    generateImportXSD(schema);

    String filename = _outputDir + File.separator + _appName + "_import.xsd";
    writeXsd(filename, doc);
  }

  /**
   * The empty typelist is generated once, before all typelists. Then each typelist gets its own
   * type and a union named "<Name>_nullable" over "EmptyType" and that typelist; for example,
   * "Foo" yields "Foo" and "Foo_nullable".
   */
  private void generateTypeListsXSD(Node node)
  {
    List<ITypeList<?>> typeLists = getSortedTypelists();
    XMLTypeListData.generateEmptyTypelist(node);
    for (ITypeList<?> typelist : typeLists)
    {
      XMLTypeListData.generate(node, typelist);
      // Generate the nullable variant of each typelist
      XMLUnionTypeListData.generate(node, new String[] { "EmptyType", typelist.getRelativeName() },
                                    typelist.getRelativeName() + "_nullable");
    }
  }

  /**
   * The typelists file has no include, because the other two files build on it.
   */
  private void generateTypeListsXSDFile() throws Exception
  {
    Document doc = DOMWriter.create();
    Element schema = XSDUtil.addSchemaNode(doc, _namespace, true, _version);
    generateTypeListsXSD(schema);

    String filename = _outputDir + File.separator + _appName + "_typelists.xsd";
    writeXsd(filename, doc);
  }

  /**
   * Each name is resolved through the typelist factory and the results are sorted. With no names,
   * the list is empty and the typelists file holds only the empty typelist.
   */
  protected List<ITypeList<?>> getSortedTypelists()
  {
    List<ITypeList<?>> typeLists = new ArrayList<>();
    Set<String> listNames = MetadataLoader.getInstance().getTypelistNames();
    for (String typeListName : listNames)
    {
      ITypeList typeList = MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(typeListName);
      typeLists.add(typeList);
    }
    Collections.sort(typeLists, ITypeListTypeInternal.COMPARATOR);
    return typeLists;
  }

  /**
   * Abstract entity types are skipped, so they appear in neither the entities file nor the import
   * choice.
   */
  protected IEntityType[] getSortedEntities()
  {
    ArrayList<IEntityType> entities = new ArrayList<>();
    for( IEntityType type : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes() ) {
      if (!type.isAbstract()) {
        entities.add(type);
      }
    }
    Collections.sort( entities, IEntityTypeDataInternal.COMPARATOR );
    return entities.toArray( new IEntityType[entities.size()] );
  }

}
