// Stand-in for the scripting-language runtime's category features are grouped in for display (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public class FeatureCategory
{
  private final String _name;
  private final int _priority;
  private final boolean _expanded;

  public FeatureCategory( String name, int priority, boolean expanded )
  {
    _name = name;
    _priority = priority;
    _expanded = expanded;
  }

  public String getName()
  {
    return _name;
  }

  public int getPriority()
  {
    return _priority;
  }

  public boolean isExpanded()
  {
    return _expanded;
  }
}
