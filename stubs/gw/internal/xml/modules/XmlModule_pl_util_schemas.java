// Stand-in for the scripting-language runtime's module of its own utility schemas (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.modules;

import gw.internal.xml.module.RuntimeModule;
import gw.internal.xml.module.XmlModule;

import java.util.Collections;

/**
 * The module the {@code pl} module depends on for the runtime's own schemas; it registers none of its own.
 */
public final class XmlModule_pl_util_schemas extends RuntimeModule {

  public static final XmlModule_pl_util_schemas INSTANCE = new XmlModule_pl_util_schemas();

  private XmlModule_pl_util_schemas() {
    super("pl_util_schemas", XmlModule_pl_util_schemas.class.getClassLoader(), Collections.<XmlModule>emptyList(),
          Collections.<String, String>emptyMap());
  }
}
