// Stand-in for the scripting-language runtime's gw.xml.parser2.XMLFieldChoiceGroup (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.parser2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fields whose children share one place in the order, in any order among themselves.
 */
public class XMLFieldChoiceGroup implements XMLFieldOrderingElement {

  private final List<XMLFieldDeclaration> _fields;

  public XMLFieldChoiceGroup(XMLFieldDeclaration... fields) {
    _fields = Arrays.asList(fields);
  }

  public List<XMLFieldDeclaration> getFields() {
    return _fields;
  }

  public boolean matches(XMLFieldDeclaration field) {
    for (XMLFieldDeclaration f : _fields) {
      if (f.matches(field)) {
        return true;
      }
    }
    return false;
  }

  public List<Class<? extends PLXMLNode>> getClasses() {
    List<Class<? extends PLXMLNode>> classes = new ArrayList<>();
    for (XMLFieldDeclaration f : _fields) {
      classes.addAll(f.getClasses());
    }
    return classes;
  }
}
