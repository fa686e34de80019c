package com.elnovio.simplexmlschema.info;

import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A schema: its version and the packages whose {@link XmlElementSchema} classes describe its
 * elements. Element names are resolved through the mapper when one is given, else through the
 * element names of the classes found in the packages.
 */
public class XmlSchemaInfo {
  private final String _wrapperElementName;
  private final SchemaVersion _version;
  private final ClassLoader _classLoader;
  private final ElementToClassNameMapper _mapper;
  private final List<String> _packages;
  private Map<String, Class<? extends XmlElementSchema>> _elementsByName;

  public XmlSchemaInfo(SchemaVersion version, ClassLoader classLoader, ElementToClassNameMapper mapper, String... packages) {
    this(null, version, classLoader, mapper, packages);
  }

  /**
   * A schema whose documents are wrapped in one root element of the given name, which may hold
   * any element of the schema.
   */
  public XmlSchemaInfo(String wrapperElementName, SchemaVersion version, String[] packages) {
    this(wrapperElementName, version, XmlSchemaInfo.class.getClassLoader(), null, packages);
  }

  private XmlSchemaInfo(String wrapperElementName, SchemaVersion version, ClassLoader classLoader, ElementToClassNameMapper mapper, String[] packages) {
    _wrapperElementName = wrapperElementName;
    _version = version;
    _classLoader = classLoader;
    _mapper = mapper;
    _packages = Collections.unmodifiableList(Arrays.asList(packages));
  }

  public String getWrapperElementName() {
    return _wrapperElementName;
  }

  public SchemaVersion getVersion() {
    return _version;
  }

  public ClassLoader getClassLoader() {
    return _classLoader;
  }

  public List<String> getPackages() {
    return _packages;
  }

  /**
   * @return the schema class of an element, or null when no package has one
   */
  public Class<? extends XmlElementSchema> getSchemaClass(String elementName) {
    if (_mapper != null) {
      String className = _mapper.classNameForElement(elementName);
      if (className == null) {
        return null;
      }
      for (String pkg : _packages) {
        try {
          Class<?> clazz = Class.forName(pkg + "." + className, true, _classLoader);
          if (XmlElementSchema.class.isAssignableFrom(clazz) && !Modifier.isAbstract(clazz.getModifiers())) {
            return clazz.asSubclass(XmlElementSchema.class);
          }
        } catch (ClassNotFoundException e) {
          // try the next package
        }
      }
      return null;
    }
    if (_elementsByName == null) {
      Map<String, Class<? extends XmlElementSchema>> byName = new LinkedHashMap<>();
      for (Class<? extends XmlElementSchema> clazz : findSchemaClasses(_classLoader)) {
        byName.putIfAbsent(XmlElementSchema.getElementName(clazz), clazz);
      }
      _elementsByName = byName;
    }
    return _elementsByName.get(elementName);
  }

  /**
   * Every concrete schema class in the schema's packages (not their subpackages), in name order.
   */
  public List<Class<? extends XmlElementSchema>> findSchemaClasses(ClassLoader classLoader) {
    List<Class<? extends XmlElementSchema>> classes = new ArrayList<>();
    for (String pkg : _packages) {
      for (String className : listTopLevelClasses(classLoader, pkg)) {
        Class<?> clazz;
        try {
          clazz = Class.forName(className, true, classLoader);
        } catch (ClassNotFoundException | LinkageError e) {
          continue;
        }
        if (XmlElementSchema.class.isAssignableFrom(clazz) && !Modifier.isAbstract(clazz.getModifiers())) {
          classes.add(clazz.asSubclass(XmlElementSchema.class));
        }
      }
    }
    return classes;
  }

  /**
   * Names of the top-level classes of one package, from the directories and jars the class loader
   * has it in.
   */
  private static TreeSet<String> listTopLevelClasses(ClassLoader classLoader, String pkg) {
    TreeSet<String> names = new TreeSet<>();
    String path = pkg.replace('.', '/');
    try {
      Enumeration<URL> urls = classLoader.getResources(path);
      while (urls.hasMoreElements()) {
        URL url = urls.nextElement();
        if ("file".equals(url.getProtocol())) {
          File[] files = new File(url.toURI()).listFiles();
          if (files != null) {
            for (File file : files) {
              addClassName(names, pkg, file.getName());
            }
          }
        } else if ("jar".equals(url.getProtocol())) {
          JarURLConnection connection = (JarURLConnection) url.openConnection();
          connection.setUseCaches(false);
          try (JarFile jar = connection.getJarFile()) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
              String entry = entries.nextElement().getName();
              if (entry.startsWith(path + "/") && entry.indexOf('/', path.length() + 1) < 0) {
                addClassName(names, pkg, entry.substring(path.length() + 1));
              }
            }
          }
        }
      }
    } catch (IOException | URISyntaxException e) {
      throw new IllegalStateException("Cannot list the classes of package " + pkg, e);
    }
    return names;
  }

  private static void addClassName(TreeSet<String> names, String pkg, String fileName) {
    if (fileName.endsWith(".class") && fileName.indexOf('$') < 0) {
      names.add(pkg + "." + fileName.substring(0, fileName.length() - ".class".length()));
    }
  }
}
