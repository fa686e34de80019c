// Stand-in for the scripting-language runtime's gw.internal.xml.schemabuilder.AppinfoBuilder (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.schemabuilder;

/**
 * Builds an {@code xs:appinfo} element: information for programs.
 */
public class AppinfoBuilder extends XmlElementBuilder<AppinfoBuilder> {

  public AppinfoBuilder() {
    super(xsd("appinfo"));
  }

  public AppinfoBuilder with_XmlElement(gw.xml.XmlElement value) {
    return withChild(value);
  }
}
