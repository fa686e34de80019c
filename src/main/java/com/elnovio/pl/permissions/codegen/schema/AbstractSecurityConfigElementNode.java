/*
 * Common schema base for security config elements, adding only an explicit no-argument
 * constructor.
 */
package com.elnovio.pl.permissions.codegen.schema;

import com.elnovio.simplexmlschema.decl.XmlElementSchema;

public class AbstractSecurityConfigElementNode extends XmlElementSchema
{

  //default constructor
  public AbstractSecurityConfigElementNode() {
  }
}
