/*
 * Builds an XML Schema from a list of node classes using reflection, and can find such classes by
 * scanning classpath packages. The constructor sorts the shared class list in place. buildXSD then
 * walks it in that order and sends each class to an enum, dynamic-enum or element builder. Element
 * builders read field declarations from XMLNodeIntrinsicTypeFactory and emit complex types made of
 * choices or sequences of refs, plus attributes. Ref targets are looked up only among the concrete
 * classes of that same list, so it is both the output order and the set of elements that can be
 * referenced.
 */
package gw.xml.parser2.xsd;

import gw.xml.AbstractXMLNode;
import gw.xml.IXMLNode;
import gw.xml.XMLUtilities;
import gw.xml.parser2.EnumWithDescription;
import gw.xml.parser2.IXSDDynamicEnum;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLFieldDeclaration;
import gw.xml.parser2.XMLFieldOrderingElement;
import gw.xml.parser2.XMLNodeInstanceTypeInfo;
import gw.xml.parser2.XMLNodeIntrinsicTypeFactory;
import gw.xml.parser2.XMLNodeValueDeclaration;
import gw.xml.xsd.XSDNodeFormat;
import gw.xml.xsd.schema.XSDAttribute;
import gw.xml.xsd.schema.XSDChoice;
import gw.xml.xsd.schema.XSDComplexType;
import gw.xml.xsd.schema.XSDElement;
import gw.xml.xsd.schema.XSDEnumeration;
import gw.xml.xsd.schema.XSDExtension;
import gw.xml.xsd.schema.XSDRestriction;
import gw.xml.xsd.schema.XSDSchema;
import gw.xml.xsd.schema.XSDSequence;
import gw.xml.xsd.schema.XSDSimpleContent;
import gw.xml.xsd.schema.XSDSimpleType;
import gw.xml.xsd.schema.XSDXMLNode;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class XSDGenerator {
  /**
   * The caller's list object itself, reordered by the constructor; a child class that is missing
   * from it gets no ref.
   */
  private final List<Class> _nodeClasses;
  /**
   * Null when the one-argument constructor is used; written to both targetNamespace and the
   * default xmlns.
   */
  private final String _targetNamespace;

  public XSDGenerator(List<Class> nodeClasses) {
    this(nodeClasses, null);
  }

  public XSDGenerator(List<Class> nodeClasses, String targetNamespace) {
    _nodeClasses = nodeClasses;
    _targetNamespace = targetNamespace;

    // The sort puts enums before all other classes and orders each group by element name.
    // getRefClassName may instantiate a class to do this. For example, [OrderNode, Color enum,
    // ItemNode] with no default QNames becomes [Color, Item, Order].
    Collections.sort(nodeClasses, new Comparator<Class>() {
      public int compare(Class o1, Class o2) {
        if(o1.isEnum() && !o2.isEnum()) {
          return -1;
        } else if(!o1.isEnum() && o2.isEnum()) {
          return 1;
        } else {
          return getRefClassName(o1).compareTo(getRefClassName(o2));
        }
      }
    });
  }

  /**
   * Each output method builds a fresh schema from _nodeClasses, so changes to the list after
   * construction show up in the next write.
   */
  public void printXSD() throws IOException {
    XSDSchema schema = buildXSD();
    schema.writeTo(System.out, new XSDNodeFormat());
  }

  public void writeXSD(File f) throws IOException {
    XSDSchema schema = buildXSD();
    schema.writeTo(f, new XSDNodeFormat());
  }

  public void writeXSD(OutputStream out) throws IOException {
    XSDSchema schema = buildXSD();
    schema.writeTo(out, new XSDNodeFormat());
  }

  private XSDSchema buildXSD() {
    final XSDSchema schema = new XSDSchema();
    schema.setAttributeValue("targetNamespace", _targetNamespace);
    schema.setAttributeValue("xmlns", _targetNamespace);
    schema.setAttributeValue("elementFormDefault", "qualified");

    // Interfaces and abstract classes add nothing here, because createElementOrType returns null
    // for them.
    for(Class c : _nodeClasses) {
      XSDXMLNode elementOrType = createElementOrType(c, schema);
      if(elementOrType != null) {
        schema.addChild((AbstractXMLNode) elementOrType);
      }
    }

    return schema;
  }

  /**
   * IXSDDynamicEnum is tested before isEnum, so an enum that implements it takes the dynamic
   * route.
   */
  private XSDXMLNode createElementOrType(Class c, XSDSchema schema) {
    if(IXSDDynamicEnum.class.isAssignableFrom(c)) {
      return createDynamicEnumType(c);
    } else if(c.isEnum()) {
      return createEnumType(c);
    } else if(!c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
      return createElement(c, schema);
    } else {
      return null;
    }
  }

  /**
   * Calls the enum's static values() by reflection and turns each constant into an NMTOKEN
   * enumeration. Any reflection failure is rethrown unchecked.
   */
  private XSDSimpleType createEnumType(Class c) {
    try {
      final Method m = c.getMethod("values");
      final Enum[] values = (Enum[]) m.invoke(null);

      XSDSimpleType type = new XSDSimpleType();
      XSDRestriction restriction = initEnumRestriction(c, type);
      for(Enum value : values) {
        // A constant named long_type is emitted as "long"; every other constant keeps its own
        // name, for example RED stays "RED".
        String name = value.name().equals("long_type") ? "long" : value.name();
        String desc = value instanceof EnumWithDescription ? ((EnumWithDescription) value).getDescription() : null;
        addChildEnum(restriction, name, desc);
      }
      sortRestrictions(restriction);

      return type;
    } catch(Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Needs a public values() returning a Collection of Strings and a public description(String);
   * both are invoked statically, and the descriptions become comments.
   */
  private XSDSimpleType createDynamicEnumType(Class c) {
    try {
      Method valuesMethod = c.getMethod("values");
      Method descMethod = c.getMethod("description", String.class);
      Collection<String> values = (Collection<String>) valuesMethod.invoke((Object[]) null);

      XSDSimpleType type = new XSDSimpleType();
      XSDRestriction restriction = initEnumRestriction(c, type);
      for(String key : values) {
        addChildEnum(restriction, key, descMethod != null ? (String) descMethod.invoke((Object[]) null, key) : null);
      }
      sortRestrictions(restriction);

      return type;
    } catch(Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * The simple type is named by the plain simple class name, without the "Node" stripping that
   * element names get; getTypeName uses the same name for attribute types.
   */
  private XSDRestriction initEnumRestriction(Class c, XSDSimpleType type) {
    type.setAttributeValue("name", c.getSimpleName());
    type.setComment(getClassDescription(c));

    XSDRestriction restriction = new XSDRestriction();
    restriction.setAttributeValue("base", "xsd:NMTOKEN");
    type.addChild(restriction);
    return restriction;
  }

  /**
   * A comment is set only when a description exists.
   */
  private void addChildEnum(XSDRestriction restriction, String code, String desc) {
    XSDEnumeration xsdEnum = new XSDEnumeration();
    xsdEnum.setAttributeValue("value", code);
    if(desc != null) {
      xsdEnum.setComment(desc);
    }
    restriction.addChild(xsdEnum);
  }

  /**
   * Orders enumerations by value string, so the output does not depend on declaration or
   * collection order; e.g. B, A, C becomes A, B, C.
   */
  private void sortRestrictions(XSDRestriction restriction) {
    restriction.sortChildren(new Comparator<IXMLNode>() {
      public int compare(IXMLNode o1, IXMLNode o2) {
        return o1.getAttributeValue("value").compareTo(o2.getAttributeValue("value"));
      }
    });
  }

  /**
   * Builds a top-level element whose complex type holds either string simple content or a
   * child-content model followed by attributes.
   */
  private XSDElement createElement(Class c, XSDSchema schema) {
    XSDElement element = new XSDElement(schema);
    element.setAttributeValue("name", getRefClassName(c));
    element.setComment(getClassDescription(c));

    final XMLNodeInstanceTypeInfo typeInfo = (XMLNodeInstanceTypeInfo) XMLNodeIntrinsicTypeFactory.getType(c).getTypeInfo();

    boolean hasValue = false;
    for(XMLFieldDeclaration field : typeInfo.getFields()) {
      if(field instanceof XMLNodeValueDeclaration) {
        hasValue = true;
        break;
      }
    }

    // A value field cannot sit beside any other field; for example, fields [value, someAttribute]
    // give size 2 and throw.
    if(hasValue && typeInfo.getFields().size() > 1) {
      throw new IllegalStateException(c.getSimpleName() + ": Cannot generate a valid XSD for nodes with both a value and either attributes or child elements");
    }

    XSDComplexType complexType = new XSDComplexType();
    element.addChild(complexType);

    if(hasValue) {
      XSDSimpleContent simpleContent = new XSDSimpleContent();
      complexType.addChild(simpleContent);

      XSDExtension extension = new XSDExtension();
      simpleContent.addChild(extension);

      extension.setAttributeValue("base", "xsd:string");
    } else {
      // Instantiates the class to read its ordering; with no ordering, children may appear in any
      // order, and otherwise they are placed in a sequence.
      List<XMLFieldOrderingElement> orderedFields = getOrderedFields(c);

      if(orderedFields.isEmpty()) {
        addUnorderedFields(complexType, typeInfo);
      } else {
        addOrderedFields(complexType, typeInfo, orderedFields);
      }

      addAttributes(typeInfo, complexType);

      // Puts the content model first and the attributes after it, sorted by name. The code above
      // adds a single choice or sequence, so two non-attribute children meet only if another is
      // added.
      complexType.sortChildren(new Comparator<IXMLNode>() {
        public int compare(IXMLNode o1, IXMLNode o2) {
          if(o1 instanceof XSDAttribute && o2 instanceof XSDAttribute) {
            return ((XSDAttribute) o1).getAttributeValue("name").compareTo(((XSDAttribute) o2).getAttributeValue("name"));
          } else if(o1 instanceof XSDAttribute) {
            return 1;
          } else if(o2 instanceof XSDAttribute) {
            return -1;
          } else {
            throw new IllegalArgumentException("Cannot compare two children of types " + o1.getClass() + " and " + o2.getClass());
          }
        }
      });
    }

    return element;
  }

  /**
   * Wraps every child field in one choice that repeats from zero to unbounded times, which allows
   * children in any order and any number.
   */
  private void addUnorderedFields(XSDComplexType complexType, XMLNodeInstanceTypeInfo typeInfo) {
    complexType.addChild(createChoiceForFields(typeInfo.getFields()));
  }

  /**
   * Turns each ordering element into one sequence item, in ordering order, and then adds child
   * fields not covered by any ordering as a trailing unordered choice.
   */
  private void addOrderedFields(XSDComplexType complexType, XMLNodeInstanceTypeInfo typeInfo, List<XMLFieldOrderingElement> orderedFields) {
    XSDSequence sequence = new XSDSequence();
    complexType.addChild(sequence);

    // Gathers every field matched by any ordering element, so that the leftovers can be found
    // below.
    Set<XMLFieldDeclaration> matchingDecls = new HashSet<XMLFieldDeclaration>();
    for(XMLFieldOrderingElement orderingElement : orderedFields) {
      List<XMLFieldDeclaration> matchingFields = new ArrayList<XMLFieldDeclaration>();
      for(XMLFieldDeclaration field : typeInfo.getFields()) {
        if(orderingElement.matches(field)) {
          matchingFields.add(field);
          matchingDecls.add(field);
        }
      }
      if(matchingFields.isEmpty()) {
        throw new IllegalStateException("Ordering field " + orderingElement + " is not actually a field on " + typeInfo.getName());
      } else if(matchingFields.size() == 1) {
        XMLFieldDeclaration field = matchingFields.get(0);
        List<Class> concreteSubclasses = getRefClasses(field);
        if(concreteSubclasses.size() == 1) {
          sequence.addChild(createRefForClass(concreteSubclasses.get(0), field, sequence));
        } else {
          XSDChoice choice = new XSDChoice();
          choice.setAttributeValue("minOccurs", getMinOccurs(field));
          choice.setAttributeValue("maxOccurs", getMaxOccurs(field));
          for(Class concreteClass : concreteSubclasses) {
            choice.addChild(createRefForClass(concreteClass, null, choice));
          }
          choice.sortChildren(new ElementRefComparator());
          sequence.addChild(choice);
        }
      } else {
        // Several fields matched by one ordering element become a free, unbounded choice among
        // them.
        sequence.addChild(createChoiceForFields(matchingFields));
      }
    }

    List<XMLFieldDeclaration> unmatchedDecls = new ArrayList<XMLFieldDeclaration>();
    for(XMLFieldDeclaration field : typeInfo.getFields()) {
      if((field instanceof XMLChildElementDeclaration || field instanceof XMLChildListDeclaration)
         && !matchingDecls.contains(field)) {
        unmatchedDecls.add(field);
      }
    }
    // The warning goes to standard output, and the unmatched children are still allowed by a
    // trailing choice.
    if(!unmatchedDecls.isEmpty()) {
      System.out.println("WARN: Element " + typeInfo.getName() + " doesn't fully specify the ordering of all elements");
      sequence.addChild(createChoiceForFields(unmatchedDecls));
    }
  }

  /**
   * Only child-element and child-list fields give refs; attribute and value fields are skipped.
   * Refs are sorted by name, and each carries its own field's limits inside a choice of 0 to
   * unbounded.
   */
  private XSDChoice createChoiceForFields(List<XMLFieldDeclaration> fields) {
    XSDChoice choice = new XSDChoice();
    choice.setAttributeValue("minOccurs", "0");
    choice.setAttributeValue("maxOccurs", "unbounded");

    for(XMLFieldDeclaration field : fields) {
      if(field instanceof XMLChildElementDeclaration || field instanceof XMLChildListDeclaration) {
        for(Class concreteClass : getRefClasses(field)) {
          choice.addChild(createRefForClass(concreteClass, field, choice));
        }
      }
    }

    choice.sortChildren(new ElementRefComparator());
    return choice;
  }

  /**
   * With a null field, no minOccurs or maxOccurs is set, so the enclosing choice's limits apply.
   */
  private XSDElement createRefForClass(Class concreteClass, XMLFieldDeclaration field, XSDXMLNode parent) {
    XSDElement ref = new XSDElement(parent);
    String refName = getRefClassName(concreteClass);
    ref.setAttributeValue("ref", refName);
    if(field != null) {
      ref.setAttributeValue("minOccurs", getMinOccurs(field));
      ref.setAttributeValue("maxOccurs", getMaxOccurs(field));
    }
    return ref;
  }

  /**
   * A required single child gives "1" and an optional one "0". Any other field is cast to a list
   * declaration, e.g. a list with getMinOccurs() 2 gives "2".
   */
  private String getMinOccurs(XMLFieldDeclaration field) {
    if(field instanceof XMLChildElementDeclaration) {
      XMLChildElementDeclaration decl = (XMLChildElementDeclaration) field;
      return decl.isRequired() ? "1" : "0";
    } else {
      XMLChildListDeclaration decl = (XMLChildListDeclaration) field;
      return "" + decl.getMinOccurs();
    }
  }

  /**
   * A single child may appear at most once; any other field kind is unbounded.
   */
  private String getMaxOccurs(XMLFieldDeclaration field) {
    if(field instanceof XMLChildElementDeclaration) {
      return "1";
    } else {
      return "unbounded";
    }
  }

  /**
   * Both declaration kinds resolve through their element class to the concrete classes in
   * _nodeClasses.
   */
  private List<Class> getRefClasses(XMLFieldDeclaration field) {
    if(field instanceof XMLChildElementDeclaration) {
      XMLChildElementDeclaration decl = (XMLChildElementDeclaration) field;
      return getConcreteSubclasses(decl.getElementClass());
    } else {
      XMLChildListDeclaration decl = (XMLChildListDeclaration) field;
      return getConcreteSubclasses(decl.getElementClass());
    }
  }

  /**
   * Each attribute declaration becomes an xsd:attribute; use is set only when it is required, and
   * default only when one exists.
   */
  private void addAttributes(XMLNodeInstanceTypeInfo typeInfo, XSDComplexType complexType) {
    for(XMLFieldDeclaration field : typeInfo.getFields()) {
      if(field instanceof XMLAttributeDeclaration) {
        XMLAttributeDeclaration att = (XMLAttributeDeclaration) field;
        XSDAttribute xsdAtt = new XSDAttribute();
        xsdAtt.setAttributeValue("name", att.getAttributeName());
        xsdAtt.setAttributeValue("type", getTypeName(att.getType(), att.getSubType()));
        if(att.isRequired()) {
          xsdAtt.setAttributeValue("use", "required");
        }
        if(att.getDefault() != null) {
          xsdAtt.setAttributeValue("default", att.getDefault());
        }
        xsdAtt.setComment(att.getDescription());

        complexType.addChild(xsdAtt);
      }
    }
  }

  /**
   * Maps String (or NMTOKEN when subType is "nmtoken"), boolean and int, boxed or primitive, to
   * built-in XSD types. Any other type falls back to its simple class name, which matches the
   * names given to generated enum types.
   */
  private String getTypeName(Class type, String subType) {
    if(type == String.class) {
      if("nmtoken".equals(subType)) {
        return "xsd:NMTOKEN";
      } else {
        return "xsd:string";
      }
    } else if(type == Boolean.class || type == boolean.class) {
      return "xsd:boolean";
    } else if(type == Integer.class || type == int.class) {
      return "xsd:integer";
    }
    return type.getSimpleName();
  }

  /**
   * Returns matches in the sorted list order and includes refClass itself when it is concrete and
   * listed.
   */
  private List<Class> getConcreteSubclasses(Class refClass) {
    List<Class> classes = new ArrayList<Class>();
    for(Class c : _nodeClasses) {
      if(!c.isEnum() && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())
         && refClass.isAssignableFrom(c)) {
        classes.add(c);
      }
    }
    return classes;
  }

  /**
   * Element declarations and refs both take their names from here, which keeps them matched.
   * Without a default QName, OrderNode becomes "Order"; a name without the suffix stays as it is.
   */
  private String getRefClassName(Class refClass) {
    final String defaultName = getDefaultName(refClass);
    if(defaultName != null) {
      return defaultName;
    } else {
      String name = refClass.getSimpleName();
      if(name.endsWith("Node")) {
        name = name.substring(0, name.length() - 4);
      }
      return name;
    }
  }

  /**
   * Any failure, such as no public no-arg constructor, a class that is not a PLXMLNode, or an
   * error while reading the QName, gives null so the simple-name fallback is used.
   */
  private String getDefaultName(Class nodeClass) {
    try {
      PLXMLNode node = (PLXMLNode) nodeClass.newInstance();
      return XMLUtilities.qnameToString(node.getDefaultQName());
    } catch(Exception e) {
      return null;
    }
  }

  /**
   * getMethod also finds inherited public methods, so the static and declaring-class checks make
   * sure a subclass does not reuse its parent's description.
   */
  private String getClassDescription(Class c) {
    try {
      Method method = c.getMethod("getClassDescription");
      if(!Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() != c) {
        return null;
      }
      return (String) method.invoke((Object[]) null);
    } catch(Exception e) {
      return null;
    }
  }

  /**
   * Unlike getDefaultName, a failure here is rethrown, so every concrete element class without a
   * value must be creatable as a PLXMLNode.
   */
  private List<XMLFieldOrderingElement> getOrderedFields(Class c) {
    try {
      PLXMLNode node = (PLXMLNode) c.newInstance();
      return node.getOrderedFields();
    } catch(Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Keeps classes that implement IXMLNode, IXSDDynamicEnum or EnumWithDescription; the result is
   * meant for the constructor, which sorts it.
   */
  public static List<Class> loadAllIXMLNodeClassesInPackage(ClassLoader loader, String... packageNames) throws IOException {
    List<Class> classes = new ArrayList<Class>();

    for(String packageName : packageNames) {
      loadAPackage(loader, classes, packageName);
    }

    return classes;
  }

  private static void loadAPackage(ClassLoader loader, List<Class> classes, String packageName) throws IOException {
    String name = packageName.replace('.', '/');

    // One URL is returned for each classpath root that contains the package directory, so a
    // package split across jars or directories is scanned in each.
    Enumeration<URL> urls = loader.getResources(name);
    while (urls.hasMoreElements()) {
      URL url = urls.nextElement();

      if(url != null) {
        loadAResource(classes, packageName, url);
      }

    }
  }

  private static void loadAResource(List<Class> classes, String packageName, URL url) {
    Set<String> classNames = getClassNames(packageName, url);
    for(String className : classNames) {
      try {
        // Class.forName uses the loader of XSDGenerator, not the loader passed in, and initializes
        // the class. Names are de-duplicated only per URL, so a class seen under two URLs is added
        // twice.
        Class clazz = Class.forName(className);
        if(IXMLNode.class.isAssignableFrom(clazz) || IXSDDynamicEnum.class.isAssignableFrom(clazz) || EnumWithDescription.class.isAssignableFrom(clazz)) {
          classes.add(clazz);
        }
      } catch(ClassNotFoundException e) {
        throw new IllegalStateException("Found class " + className + " on disk but couldn't load the class", e);
      }
    }
  }

  private static Set<String> getClassNames(String packageName, URL url) {
    Set<String> classNames = new HashSet<String>();

    if(url.getProtocol().equals("jar")) {
      // url.getFile() has the form "file:<jar path>!/<package path inside the jar>"
      String[] filename = url.getFile().substring("file:".length()).split("!");

      String jarName = filename[0];
      try {
        // Decoding turns escapes such as %20 back into spaces; if decoding fails, the raw path is
        // kept.
        jarName = URLDecoder.decode(jarName, "UTF-8");
      } catch(Exception ignore) {
        jarName = filename[0];
      }
      // Drops the leading slash, leaving "com/acme" in the example above.
      String jarPathName = filename[1].substring(1);

      addClassesFromJar(jarName, jarPathName, packageName, classNames);

      // For a name like core-test.jar, the sibling core.jar is also scanned, if it exists, for the
      // same package.
      if (jarName.endsWith("-test.jar")) {
        jarName = jarName.substring(0, jarName.length() - "-test.jar".length()) + ".jar";
        addClassesFromJar(jarName, jarPathName, packageName, classNames);
      }
    } else {
      // Ask for all files in the package
      File packageDir;
      try {
        // Decoded for the same reason as the jar path, falling back to the raw path.
        packageDir = new File(URLDecoder.decode(url.getFile(), "UTF-8"));
      } catch(Exception ignore) {
        packageDir = new File(url.getFile());
      }
      File[] files = packageDir.listFiles();
      for(File classFile : files) {
        addClassNameIfValid(packageName, classNames, classFile.getName());
      }
    }
    return classNames;
  }

  /**
   * A jar that cannot be opened adds nothing. The package prefix and the following slash are cut
   * from each entry name, which leaves only what is left for the filter.
   */
  public static void addClassesFromJar(String jarName, String jarPathName, String packageName, Set<String> classNames) {
    JarFile jar;
    try {
      jar = new JarFile(new File(jarName));
    }
    catch (IOException e) {
      // Jar doesn't exist. Fine.
      return;
    }
    for(JarEntry entry : Collections.list(jar.entries())) {
      if(entry.getName().startsWith(jarPathName)) {
        addClassNameIfValid(packageName, classNames, entry.getName().substring(jarPathName.length() + 1));
      }
    }
  }

  /**
   * Accepts only top-level classes directly in the package: "$" rules out nested and anonymous
   * classes, and "/" rules out subpackages. For example, Foo.class becomes pkg.Foo, while
   * Foo$1.class and sub/Bar.class are skipped.
   */
  private static void addClassNameIfValid(String packageName, Set<String> classNames, String classFilePath) {
    // we are only interested in the .class files
    if(classFilePath.endsWith(".class") && !classFilePath.contains("$") && !classFilePath.contains("/")) {
      // removes the .class extension
      String workClassName = classFilePath.substring(0, classFilePath.length() - ".class".length());
      String fullyQualifiedClassName = packageName + '.' + workClassName;
      classNames.add(fullyQualifiedClassName);
    }
  }

  /**
   * Orders ref elements by their ref name, so choice contents are deterministic.
   */
  private static class ElementRefComparator implements Comparator<IXMLNode> {
    public int compare(IXMLNode o1, IXMLNode o2) {
      return o1.getAttributeValue("ref").compareTo(o2.getAttributeValue("ref"));
    }
  }
}
