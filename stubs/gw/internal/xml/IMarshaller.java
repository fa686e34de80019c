// Stand-in for the scripting-language runtime's gw.internal.xml.IMarshaller (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml;

/**
 * The service that turns values into XML for web services; implementations are chosen through
 * {@link gw.internal.xml.config.XmlServices}.
 */
public interface IMarshaller {
}
