// Stand-in for the scripting-language runtime's gw.xml.XmlSchemaAccess (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

/**
 * Access to the schema a package of generated types was made from, by the module and package that hold it.
 */
public abstract class XmlSchemaAccess<T> {

  /** The module the schema belongs to. */
  public abstract String getModuleName();

  /** The package of the generated types. */
  public abstract String getPackageName();
}
