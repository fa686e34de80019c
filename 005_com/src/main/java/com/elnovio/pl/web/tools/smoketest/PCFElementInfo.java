/*
 * Pairs a PCF element with its ancestor chain from the tree walker, from which generated code
 * derives navigation paths, mode suffixes, labels and the generated type name. The constructor
 * takes the first ancestor as the root, so the list must be non-empty, which the tree walker
 * ensures. Mode strings are '|'-separated: navigation paths and type names use only the first
 * mode, while property names join all modes.
 */
package com.elnovio.pl.web.tools.smoketest;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.expression.DisplayKeyMethodHandle;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.tools.PCFElementConfigWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class PCFElementInfo<T extends PCFElementConfig>
{
  protected T _element;
  protected List<PCFElementConfigWrapper> _parentsMinusRoot;
  protected PCFElementConfigWrapper _rootElement;


  protected PCFElementInfo(T element, List<PCFElementConfigWrapper> parents)
  {
    _element = element;
    _parentsMinusRoot = new ArrayList<PCFElementConfigWrapper>(parents);
    // The walker's list is copied so removing the root leaves it intact; an empty list makes
    // remove(0) throw.
    _rootElement = _parentsMinusRoot.remove(0);
  }

  /**
   * Example: ancestors root, a wrapper with ref id "Sec" and mode "X|Y", then element "F" give
   * "this.Sec_X.F"; ancestors without a ref id add nothing.
   */
  public String getPathToElement()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("this");
    for (PCFElementConfigWrapper parent : _parentsMinusRoot)
    {
      // only referenced parents that name their children or generate code appear in the path
      if (parent.getRefId() != null && (parent.getElement().isNamingContainer(null) || GeneratesClassCode.Util.hasCode(parent.getElement())))
      {
        sb.append(".");
        sb.append(parent.getRefId());
        if (parent.getElement().getModeString() != null)
        {
          sb.append("_").append(getFirstMode(parent.getElement().getModeString()));
        }
      }
    }
    sb.append(".").append(_element.getId());
    return sb.toString();
  }

  public String getCanonicalPathToElement()
  {
    // substring(4) drops the leading "this" and puts the root's id in its place, e.g.
    // "Root.Sec_X.F".
    return _rootElement.getElement().getId() + getPathToElement().substring(4);
  }

  public String getModesInPath()
  {
    StringBuilder sb = new StringBuilder();
    for (PCFElementConfigWrapper parent : _parentsMinusRoot)
    {
      if (parent.getElement().getModeString() != null)
      {
        String[] allModes = getAllModes(parent.getElement().getModeString());
        for (int i = 0; i < allModes.length; i++)
        {
          if (sb.length() > 0)
          {
            sb.append("_or_");
          }
          sb.append(allModes[i]);
        }
      }
    }
    // Returns null rather than an empty string so getPropertyName can tell that no ancestor has
    // modes.
    if (sb.length() == 0)
    {
      return null;
    }
    return sb.toString();
  }

  protected String getFirstMode(String modeString)
  {
    return getAllModes(modeString)[0];
  }

  protected String[] getAllModes(String modeString)
  {
    // Entries are trimmed, so " A | B " yields ["A", "B"].
    String[] strings = StringUtils.split(modeString, '|');
    for (int i = 0; i < strings.length; i++)
    {
      String string = strings[i];
      strings[i] = string.trim();
    }
    return strings;
  }

  protected static GSParam[] params(GSParam... params)
  {
    return params;
  }

  protected static GSParam param(String name, String type)
  {
    return new GSParam(name, type);
  }

  protected String getLabel(IMethodHandle label)
  {
    // Only display-key labels are resolved; a failed lookup is logged and, like any other label,
    // yields "Unknown".
    if (label != null && label instanceof DisplayKeyMethodHandle)
    {
      try
      {
        return PLDependencies.getLanguages().getPropertyInDefaultLocale(((DisplayKeyMethodHandle) label).getKey());
      }
      catch (Exception e)
      {
        System.out.println("No property found for " + ((DisplayKeyMethodHandle) label).getKey());
        return "Unknown";
      }
    }
    else
    {
      return "Unknown";
    }
  }

  /**
   * Follows getParent links up to the top; only the first element of that chain is ever in
   * testableChildren, and the set is cleared once it matches, so only the topmost ancestor
   * contributes. Example: chain Top (mode "M|N") then Mid, element "F" gives "pcftest.Top_M_gw_F".
   */
  protected String getElementTypeName()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("pcftest.");
    List<PCFElementConfig> pathToRoot = new ArrayList<PCFElementConfig>();
    PCFElementConfig parent = _element;
    while (parent.getParent() != null)
    {
      parent = parent.getParent();
      pathToRoot.add(0, parent);
    }
    if (!pathToRoot.isEmpty())
    {
      Set<PCFElementConfig> testableChildren = new HashSet<PCFElementConfig>();
      testableChildren.add(pathToRoot.get(0));

      for (PCFElementConfig element : pathToRoot)
      {
        if (testableChildren.contains(element))
        {
          testableChildren.clear();
          sb.append(element.getId());
          if (element.getModeString() != null)
          {
            sb.append("_").append(getFirstMode(element.getModeString()));
          }
          sb.append("_gw_");
        }
      }
    }
    sb.append(_element.getId());
    return sb.toString();
  }
}
