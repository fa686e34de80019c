package com.elnovio.pl.system.webservices.templateTools.validation;

import gw.api.webservice.templateTools.validation.NameTypePair;
import gw.document.TemplatePluginUtils;
import gw.plugin.script.IScriptHost;

import java.util.List;

/**
 * Declares the given symbols, each of its named type and with no value, in the script host that
 * a template is resolved in.
 */
public class DefaultTemplateSetupBlock implements TemplatePluginUtils.TemplateSetupBlock {
  private final List<NameTypePair> params;

  public DefaultTemplateSetupBlock(List<NameTypePair> params) {
    this.params = params;
  }

  public List<NameTypePair> getParams() {
    return params;
  }

  @Override
  public void execute(IScriptHost scriptHost) {
    for (NameTypePair param : params) {
      scriptHost.putSymbol(param.getName(), param.getType(), null);
    }
  }
}
