/*
 * Declares the template tool calls published to Gosu: validate one or all templates, list
 * templates, and import form fields. Every method is scriptable at all levels. The first three
 * declare SOAPException, while importFormFields declares no checked exception.
 */
package com.elnovio.pl.system.webservices.templateTools;

import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.templateTools.TemplateImportResults;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface ITemplateToolsBaseAPI {

  @Scriptable(ScriptabilityModifier.ALL)
  String validateTemplate(String templateName) throws SOAPException;

  @Scriptable(ScriptabilityModifier.ALL)
  String validateAllTemplates() throws SOAPException;

  @Scriptable(ScriptabilityModifier.ALL)
  String listTemplates() throws SOAPException;

  @Scriptable(ScriptabilityModifier.ALL)
  TemplateImportResults importFormFields (String docTypeName, String payloadString, String templateName, String createdBy);
}
