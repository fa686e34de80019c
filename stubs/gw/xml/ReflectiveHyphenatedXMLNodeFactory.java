// Stand-in for the scripting-language runtime's gw.xml.ReflectiveHyphenatedXMLNodeFactory (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

/**
 * A {@link ReflectiveXMLNodeFactory} for hyphenated element names: {@code before-gen-callback} is the class
 * {@code BeforeGenCallback}.
 */
public class ReflectiveHyphenatedXMLNodeFactory extends ReflectiveXMLNodeFactory {

  public ReflectiveHyphenatedXMLNodeFactory(String... packages) {
    super(packages);
  }

  @Override
  protected String convertToBaseClassName(String elementName) {
    StringBuilder sb = new StringBuilder(elementName.length());
    boolean upper = true;
    for (int i = 0; i < elementName.length(); i++) {
      char c = elementName.charAt(i);
      if (c == '-') {
        upper = true;
      }
      else {
        sb.append(upper ? Character.toUpperCase(c) : c);
        upper = false;
      }
    }
    return sb.toString();
  }
}
