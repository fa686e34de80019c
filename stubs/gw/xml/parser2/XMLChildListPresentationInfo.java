// Stand-in for the scripting-language runtime's gw.xml.parser2.XMLChildListPresentationInfo (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.parser2;

import gw.lang.reflect.IPresentationInfo;

/**
 * How the property is shown in the editors; nothing beyond the defaults.
 */
public class XMLChildListPresentationInfo implements IPresentationInfo {
}
