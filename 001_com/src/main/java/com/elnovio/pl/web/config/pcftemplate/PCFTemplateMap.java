/*
 * Collects parsed templates from a Widgets document into a map keyed by template name, so they can
 * be fetched by name or all at once. Adding a second template with a name already present, or any
 * child that is not a PCFTemplate, throws.
 */
package com.elnovio.pl.web.config.pcftemplate;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;
import com.elnovio.util.ClassUtil;

import java.util.Collection;
import java.util.HashMap;

public class PCFTemplateMap extends AbstractNode implements ParentNode
{
  public static final String TAG_NAME = "Widgets";

  private HashMap _configFiles = new HashMap();

  public void addChild(Object obj)
  {
    if (obj instanceof PCFTemplate) {
      PCFTemplate pcfTemplate = (PCFTemplate) obj;
      if (_configFiles.containsKey(pcfTemplate.getName()))
        throw new RuntimeException("Two templates are defined with the same name : " + pcfTemplate.getName());

      _configFiles.put( pcfTemplate.getName(), pcfTemplate );
      return;
    }
    throw new IllegalArgumentException("Top-level config file element \"" + ClassUtil.getClassNameNoPackage(obj.getClass()) + "\" not a subclass of PCFTemplate");
  }

  /**
   * Returns null for an unknown name; the lookup is exact and case-sensitive.
   */
  public PCFTemplate getTemplate(String templateName)
  {
    return (PCFTemplate) _configFiles.get(templateName);
  }

  public Collection getTemplates(){
    return _configFiles.values();
  }
}
