/*
 * Routes custom work agents through fixed wrapper agent classes: Gosu agents always, and Java
 * agents when osgiservice is not true. addworkagentimpl must run before addosgiservice, because
 * the latter reads the stored agent and the Gosu flag.
 */
package com.elnovio.pl.system.integration.inbound.config.assembler;

import gw.api.integration.inbound.CustomWorkAgent;

@SuppressWarnings("deprecation")
public class CustomIntegrationAssembly extends AbstractIntegrationAssembly {
  public static final String GW_CUSTOM_GOSU_AGENT = "com.elnovio.integration.inbound.custom.CustomGosuInboundIntegration";
  public static final String GW_CUSTOM_JAVA_AGENT = "com.elnovio.integration.inbound.custom.CustomJavaInboundIntegration";
  
  private boolean _isJava = false;

  private boolean _isGosu = false;

  public CustomIntegrationAssembly() {
  }

  public void addcustomproperty(String k, String v) {
    putOpRaw(k, v);
  }

  public void addworkagentimpl(String wa) {
    // A name such as "a.b.Agent.gs" sets the Gosu flag, stores "a.b.Agent" under the custom Gosu
    // key, and points workagentimpl at the Gosu wrapper with osgiservice "true".
    if(wa.toLowerCase().endsWith(".gs")){
      _isGosu = true;
      putOpRaw(CustomWorkAgent.GW_INBOUND_INTEGRATION_CUSTOM_GOSU_WORK_AGENT, wa.substring(0, wa.length() - ".gs".length()));
      putOp("workagentimpl", GW_CUSTOM_GOSU_AGENT);
      putOp("osgiservice", "true");
    }
    else
      putOp("workagentimpl", wa);
  }
  
  public void addosgiservice(String osgi) {
    // parseBoolean gives false for null or anything but "true" in any case. Such a value takes the
    // Java path: the configured agent moves to the custom Java key and the Java wrapper replaces
    // it.
    if(Boolean.parseBoolean(osgi) || isGosu()){
      putOp("osgiservice", osgi);
    }
    else{
      _isJava = true;
      putOpRaw(CustomWorkAgent.GW_INBOUND_INTEGRATION_CUSTOM_JAVA_WORK_AGENT, this.getworkagent());
      putOp("workagentimpl", GW_CUSTOM_JAVA_AGENT);
      putOp("osgiservice", "true");
    }
  }
  
  public boolean isGosu() {
    return _isGosu;
  }

  public boolean isJava(){
    return _isJava;
  }
}
