/*
 * Builds three XML Schema files for an application's import format from the entity and typelist
 * metadata, and writes them to an output directory. generateXSDFiles writes the typelists schema,
 * then the entities schema, which includes the typelists file by name, then the import schema,
 * which includes the entities file. Each step creates a fresh DOM document with a schema root,
 * fills it, and passes it to writeXsd. Entities and typelists are read from metadata singletons
 * and sorted, so declarations come out in sorted order. The only state is the application name and
 * output directory set by the constructor; the app name is the prefix of every file name.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.util.FileUtil;
import com.elnovio.util.xml.DOMWriter;

import gw.entity.IEntityType;
import gw.entity.ITypeList;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XSDGeneratorManagerImpl implements XSDGeneratorManager
{
  /**
   * Directory all three files go into; file names are joined to it with File.separator.
   */
  protected String _outputDir;

  private String _appName;
  public XSDGeneratorManagerImpl(String appName, String outputDir)
  {
    _appName = appName;
    _outputDir = outputDir;
  }

  /**
   * The order follows the include chain, typelists, then entities, then import; if a step throws,
   * the files after it are not written.
   */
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

  protected void writeXsd(String xsdPath, Document doc) throws IOException {

    System.out.println(" - generating " + xsdPath);
    File file = new File(xsdPath);
    // Creates any missing directories above the file so the writer can open it.
    file.getParentFile().mkdirs();
    Writer writer = new BufferedWriter(FileUtil.getFileWriter(xsdPath));
    writeDocument(doc, writer);
    // Closing the buffered writer flushes it; without this the file could be left incomplete.
    writer.close();
  }

  private void generateEntityXSD(Node node)
  {
    // Only concrete entity types are returned, already sorted, so abstract types get no class
    // definition here.
    IEntityType[] classDataList = getSortedEntities();
    for (int i = 0; i < classDataList.length; i++)
    {
      // Every concrete entity type must also be an IEntityTypeInternal, or this cast throws
      // ClassCastException.
      XMLClassData.xsdGenerate(node, (IEntityTypeInternal) classDataList[i]);
    }
  }

  private void generateEntityXSDFile() throws Exception
  {
    Document doc = DOMWriter.create();
    Element schema = XSDUtil.addSchemaNode(doc);
    //
    //  <!-- Include the Typelist definitions -->
    //  <xsd:include schemaLocation="appName_typelists.xsd"/>
    //
    Element listImport = doc.createElement("xsd:include");
    // The location is a bare file name, so the typelists file must sit in the same directory; app
    // name "pl" gives "pl_typelists.xsd".
    listImport.setAttribute("schemaLocation", _appName + "_typelists.xsd");
    schema.appendChild(listImport);
    //
    //  <xsd:simpleType name="GosuIdentifierType">
    //    <xsd:annotation/>
    //    <xsd:restriction base="xsd:string">
    //      <xsd:pattern value="[a-zA-Z_][a-zA-Z0-9_]*" />
    //    </xsd:restriction>
    //  </xsd:simpleType>
    //
    Element gosuIdType = doc.createElement("xsd:simpleType");
    gosuIdType.setAttribute("name", "GosuIdentifierType");
    gosuIdType.appendChild(doc.createElement("xsd:annotation"));
    Element restriction = doc.createElement("xsd:restriction");
    restriction.setAttribute("base", "xsd:string");
    Element pattern = doc.createElement("xsd:pattern");
    // XSD patterns match the whole value: "_a1" and "Name2" are accepted, "1a" and "a-b" are not.
    pattern.setAttribute("value", "[a-zA-Z_][a-zA-Z0-9_]*");
    restriction.appendChild(pattern);
    gosuIdType.appendChild(restriction);
    schema.appendChild(gosuIdType);
    //
    //  Public id reference types, plain and typekey-like, each in a required and a nullable form
    //
    Element keyType = doc.createElement("xsd:complexType");
    keyType.setAttribute("name", "PublicIdType");
    schema.appendChild(keyType);
    // The two boolean flags take all four combinations across these types, and each type name
    // spells out its combination.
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
    //
    //  <xsd:simpleType name="dateTime">
    //    <xsd:annotation/>
    //    <xsd:union>{one string pattern type per accepted date format}</xsd:union>
    //  </xsd:simpleType>
    //
    Element dateTimeType = doc.createElement("xsd:simpleType");
    // A value is valid if it matches any one of the union members added below.
    dateTimeType.setAttribute("name", "dateTime");
    dateTimeType.appendChild(doc.createElement("xsd:annotation"));
    Element union = doc.createElement("xsd:union");
    dateTimeType.appendChild(union);

    // Three accepted shapes, in order: year-month-day with time and milliseconds, month/day/year
    // with a two- or four-digit year, and a 12-hour time with AM or PM.
    XSDUtil.appendPossibleDateFormat(doc, union, "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3}");
    XSDUtil.appendPossibleDateFormat(doc, union, "\\d{1,2}\\/\\d{1,2}\\/(\\d{4}|\\d{2})");
    XSDUtil.appendPossibleDateFormat(doc, union, "\\d{1,2}:\\d{2}:\\d{2} (AM|PM)");

    schema.appendChild(dateTimeType);
    XMLFieldData.generateIntrinsicNullables(doc, schema);
    //
    //  {class and column definitions}
    //
    generateEntityXSD(schema);
    //
    //  write the file
    //
    String filename = _outputDir + File.separator + _appName + "_entities.xsd";
    writeXsd(filename, doc);
  }

  private void generateImportXSD(Node node)
  {
    // Uses the same sorted concrete entities as the entities schema, so each element here has a
    // matching entity there.
    IEntityType[] classDataList = getSortedEntities();

    //
    //  <xsd:element name="import">: any number of entity elements, plus a default-source attribute
    //
    Element importNode = node.getOwnerDocument().createElement("xsd:element");
    importNode.setAttribute("name", "import");
    node.appendChild(importNode);
    Element complex = node.getOwnerDocument().createElement("xsd:complexType");
    importNode.appendChild(complex);
    Element seq = node.getOwnerDocument().createElement("xsd:sequence");
    complex.appendChild(seq);

    Element choice = node.getOwnerDocument().createElement("xsd:choice");
    // minOccurs 0 and maxOccurs unbounded let an import hold any number of entity elements in any
    // order, and an empty import is valid.
    choice.setAttribute("minOccurs", "0");
    choice.setAttribute("maxOccurs", "unbounded");
    seq.appendChild(choice);

    for (int i = 0; i < classDataList.length; i++)
    {
      Element classDataElem = node.getOwnerDocument().createElement("xsd:element");
      classDataElem.setAttribute("name", classDataList[i].getRelativeName());
      // The type name is the entity's relative name plus "XSDType", which must resolve against the
      // included entities schema.
      classDataElem.setAttribute("type", classDataList[i].getRelativeName() + "XSDType");
      choice.appendChild(classDataElem);
    }

    Element defaultSource = node.getOwnerDocument().createElement("xsd:attribute");
    defaultSource.setAttribute("name","default-source");
    defaultSource.setAttribute("type","xsd:NMTOKEN");
    // If the attribute is absent from an import document, its value is taken as IMPORT.
    defaultSource.setAttribute("default","IMPORT");
    complex.appendChild(defaultSource);

  }

  private void generateImportXSDFile() throws Exception
  {
    //
    //  top level node
    //
    Document doc = DOMWriter.create();
    Element schema = XSDUtil.addSchemaNode(doc);
    //    <!-- Includes the class and column definitions -->
    //    <xsd:include schemaLocation="appName_entities.xsd"/>
    //
    Element listImport = doc.createElement("xsd:include");
    listImport.setAttribute("schemaLocation", _appName + "_entities.xsd");
    schema.appendChild(listImport);
    //
    //  {Import definitions}
    //
    generateImportXSD(schema);
    //
    //  write the file
    //
    String filename = _outputDir + File.separator + _appName + "_import.xsd";
    writeXsd(filename, doc);
  }

  private void generateTypeListsXSD(Node node)
  {
    List<ITypeList>typelists = getSortedTypelists();

    // Emitted once before the loop, because every nullable union below names EmptyType as a
    // member.
    XMLTypeListData.generateEmptyTypelist(node);
    //
    //Generate a _nullable version for each type list found, as well as the type list itself as usual
    for (int i = 0; i < typelists.size(); i++)
    {
      ITypeList typelist = typelists.get(i);
      XMLTypeListData.generate(node, typelist);
      // For a typelist named "State" this adds "State_nullable", a union of EmptyType and State.
      XMLUnionTypeListData.generate(node, new String[] {"EmptyType", typelist.getRelativeName()}, typelist.getRelativeName() + "_nullable");
    }
  }

  private void generateTypeListsXSDFile() throws Exception
  {
    Document doc = DOMWriter.create();
    Element schema = XSDUtil.addSchemaNode(doc);
    //
    //  {Typelist definitions}
    //
    generateTypeListsXSD(schema);
    //
    //  write the file
    //
    String filename = _outputDir + File.separator + _appName + "_typelists.xsd";
    writeXsd(filename, doc);
  }
  protected List<ITypeList> getSortedTypelists()
  {
    List<ITypeList> typeLists = new ArrayList<ITypeList>();

    Set<String> listNames = MetadataLoader.getInstance().getTypelistNames();
    for (String typeListName: listNames) {
      // Each name from the loader is resolved to its typelist through the typelist type factory.
      ITypeList typeList = MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(typeListName);
      typeLists.add(typeList);
    }
    // Sorting uses ITypeList's natural ordering, because the set of names gives no fixed order.
    Collections.sort(typeLists);
    return typeLists;
  }
  protected IEntityType[] getSortedEntities()
  {
    Iterator it = MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes().iterator();

    ArrayList entities = new ArrayList();

    while( it.hasNext() )
    {
      IEntityType type = (IEntityType) it.next();
      // Abstract types are skipped, so they get neither a class definition in the entities schema
      // nor an element in the import schema.
      if(!type.isAbstract()) {
        entities.add(type);
      }
    }

    // IEntityType.COMPARATOR sets the order of class definitions and import choice elements alike.
    Collections.sort(entities, IEntityType.COMPARATOR);
    return (IEntityType[]) entities.toArray(new IEntityType[entities.size()]);
  }


}
