// Stand-in for the scripting-language runtime's properties by name (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import java.util.LinkedHashMap;

public class PropertyNameMap<K extends CharSequence> extends LinkedHashMap<K, IPropertyInfo>
{
}
