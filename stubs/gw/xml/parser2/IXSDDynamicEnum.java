// Stand-in for the scripting-language runtime's gw.xml.parser2.IXSDDynamicEnum (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.parser2;

/**
 * A type whose values, listed at run time, are the enumeration of an attribute in generated schemas.
 */
public interface IXSDDynamicEnum {
}
