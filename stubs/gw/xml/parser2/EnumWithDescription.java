// Stand-in for the scripting-language runtime's gw.xml.parser2.EnumWithDescription (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.parser2;

/**
 * An enumeration whose constants carry a description for generated schemas.
 */
public interface EnumWithDescription {

  String getDescription();
}
