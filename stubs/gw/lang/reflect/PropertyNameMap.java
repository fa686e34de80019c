// Stand-in for the scripting-language runtime's properties by name, in the order they were added (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PropertyNameMap<K extends CharSequence> extends LinkedHashMap<K, IPropertyInfo>
{
  @Override
  public List<IPropertyInfo> values()
  {
    return new ArrayList<IPropertyInfo>( super.values() );
  }
}
