// Stand-in for the scripting-language runtime's gw.internal.xml.gx.GxChangeAwareService (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.gx;

import gw.xml.TypeRef;
import gw.xml.TypeRefProperty;

/**
 * Tells the XML model mapper which types and properties track their changes, so that only changed values are
 * written.
 */
public interface GxChangeAwareService {

  boolean isChangeAware(TypeRef typeRef);

  boolean isChangeAware(TypeRef typeRef, TypeRefProperty typeRefProperty);

  boolean isChanged(Object obj, TypeRefProperty typeRefProperty);

  Object getIdentity(Object obj);

  Object getPropertyValue(Object obj, TypeRefProperty typeRefProperty);
}
