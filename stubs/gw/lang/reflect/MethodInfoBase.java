// Stand-in for the scripting-language runtime's base of method descriptions (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import java.util.Collections;
import java.util.List;

public abstract class MethodInfoBase extends BaseFeatureInfo implements IMethodInfo
{
  protected MethodInfoBase( IFeatureInfo container )
  {
    super( container );
  }

  public String getReturnDescription()
  {
    return "";
  }

  public List<IExceptionInfo> getExceptions()
  {
    return Collections.emptyList();
  }
}
