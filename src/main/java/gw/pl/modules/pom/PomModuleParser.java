/*
 * Builds a module spec from a Maven POM by parsing it into a DOM and reading elements directly
 * under the root. The required name comes from artifactId, each dependency's artifactId adds a
 * dependency, build/sourceDirectory gives the one source path, and packaging "include" marks an
 * include module. The helpers match only direct children by tag name, and PomModuleSpec holds the
 * result.
 */
package gw.pl.modules.pom;

import com.elnovio.modules.IModuleParser;
import com.elnovio.modules.IModuleSpec;
import com.elnovio.modules.IModuleSrcSpec;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads a module from its Maven POM: the name is the artifactId, the dependencies are the
 * artifactIds of its dependencies, and its sources are the build's source directory ("src/main/java"
 * when none is given). A POM whose packaging is "include" describes an include module.
 */
public class PomModuleParser implements IModuleParser {
  private static final String DEFAULT_SOURCE_DIR = "src/main/java";
  private static final String INCLUDE_PACKAGING = "include";

  public IModuleSpec parse(File pomFile) {
    Element project;
    try {
      // The factory is not namespace aware by default, so getNodeName returns tag names as
      // written, and these match plain tags such as artifactId under a default namespace.
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      Document doc = factory.newDocumentBuilder().parse(pomFile);
      project = doc.getDocumentElement();
    } catch (Exception e) {
      // Any read or parse failure becomes an unchecked exception that names the file and keeps the
      // original as its cause.
      throw new IllegalArgumentException("Cannot read module descriptor " + pomFile, e);
    }
    // Only a direct child counts, so an artifactId inside parent or dependencies is never taken as
    // the name; an empty element gives "" and passes this check.
    String name = childText(project, "artifactId");
    if (name == null) {
      throw new IllegalArgumentException("No artifactId in " + pomFile);
    }
    List<String> dependencies = new ArrayList<String>();
    Element dependenciesElement = child(project, "dependencies");
    if (dependenciesElement != null) {
      // Dependencies keep their file order and duplicates are kept; one without an artifactId is
      // skipped, and groupId and version are ignored.
      for (Element dependency : children(dependenciesElement, "dependency")) {
        String artifactId = childText(dependency, "artifactId");
        if (artifactId != null) {
          dependencies.add(artifactId);
        }
      }
    }
    Element build = child(project, "build");
    String sourceDir = build == null ? null : childText(build, "sourceDirectory");
    // With no build element or no sourceDirectory, the source is "src/main/java".
    final String source = sourceDir != null ? sourceDir : DEFAULT_SOURCE_DIR;
    // A missing packaging gives null, for which equals returns false, so the module is not an
    // include module.
    boolean include = INCLUDE_PACKAGING.equals(childText(project, "packaging"));
    return new PomModuleSpec(name, dependencies, new IModuleSrcSpec[] {new IModuleSrcSpec() {
      public String getValue() {
        return source;
      }
    }}, include);
  }

  private static Element child(Element parent, String name) {
    List<Element> children = children(parent, name);
    // When a tag repeats, only the first one in document order is used.
    return children.isEmpty() ? null : children.get(0);
  }

  private static List<Element> children(Element parent, String name) {
    List<Element> result = new ArrayList<Element>();
    NodeList nodes = parent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      if (node instanceof Element && name.equals(node.getNodeName())) {
        result.add((Element) node);
      }
    }
    return result;
  }

  private static String childText(Element parent, String name) {
    Element child = child(parent, name);
    // The text is trimmed, so whitespace and line breaks around a value are dropped.
    return child == null ? null : child.getTextContent().trim();
  }

  private static class PomModuleSpec implements IModuleSpec {
    private final String _name;
    private final List<String> _dependencies;
    private final IModuleSrcSpec[] _sources;
    private final boolean _include;

    PomModuleSpec(String name, List<String> dependencies, IModuleSrcSpec[] sources, boolean include) {
      _name = name;
      _dependencies = Collections.unmodifiableList(dependencies);
      _sources = sources;
      _include = include;
    }

    public String getName() {
      return _name;
    }

    public List<String> getDependencies() {
      return _dependencies;
    }

    public IModuleSrcSpec[] getSources() {
      // Cloning gives each caller its own array, but the spec objects inside it are shared.
      return _sources.clone();
    }

    public boolean isIncludeModule() {
      return _include;
    }
  }
}
