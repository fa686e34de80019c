/*
 * Holds one language's name and description for a template descriptor as three mutable strings,
 * each null until its setter is called.
 */
package com.elnovio.commons.docmgmt.template;

import gw.xml.parser2.BaseAbstractNode;

/**
 * The DescriptorLocalization element of a DocumentTemplateDescriptor: the template's name and
 * description in one language.
 */
public class DescriptorLocalization extends BaseAbstractNode
{
  private String _language;
  private String _name;
  private String _description;

  public String getLanguage()
  {
    return _language;
  }

  public void setLanguage( String language )
  {
    // Stored as given, with no check of its form.
    _language = language;
  }

  public String getName()
  {
    return _name;
  }

  public void setName( String name )
  {
    _name = name;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription( String description )
  {
    _description = description;
  }
}
