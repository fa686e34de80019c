// Stand-in for the scripting-language runtime's gw.internal.xml.module.XmlModule (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.module;

/**
 * A module of generated XML types: a name and the modules it depends on.
 */
public interface XmlModule {

  String getName();
}
