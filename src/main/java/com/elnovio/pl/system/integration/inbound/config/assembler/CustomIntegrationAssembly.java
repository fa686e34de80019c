/*
 * Configuration builder for custom work agents that rewrites the work-agent and OSGi service
 * options depending on the kind of implementation. An implementation name ending in ".gs", or an
 * OSGi flag that is not true, routes through a fixed wrapper class. In both cases the real name
 * goes under a separate key and the service flag is forced to "true". The result depends on call
 * order, because addosgiservice reads the work agent already stored.
 */
package com.elnovio.pl.system.integration.inbound.config.assembler;

import com.elnovio.integration.inbound.util.ConfigParameter;

import gw.api.integration.inbound.CustomWorkAgent;

import java.util.Map;

public class CustomIntegrationAssembly extends AbstractIntegrationAssembly {

    public static final String GW_CUSTOM_GOSU_AGENT = "com.elnovio.integration.inbound.custom.CustomGosuInboundIntegration";
    public static final String GW_CUSTOM_JAVA_AGENT = "com.elnovio.integration.inbound.custom.CustomJavaInboundIntegration";
    private boolean _isJava = false;
    private boolean _isGosu = false;

    @Override
    public void addworkagentimpl(String wa) {
        // The suffix match ignores case. For example, "a.b.Agent.gs" stores "a.b.Agent" under the
        // custom key and the wrapper class as the implementation.
        if (wa.toLowerCase().endsWith(".gs")) {
            this._isGosu = true;
            this.putOp(CustomWorkAgent.GW_INBOUND_INTEGRATION_CUSTOM_GOSU_WORK_AGENT, wa.substring(0, wa.length() - ".gs".length()));
            this.putOp(ConfigParameter.WORKAGENTIMPL.prop.getName(), GW_CUSTOM_GOSU_AGENT);
            this.putOp(ConfigParameter.OSGISERVICE.prop.getName(), "true");
        } else {
            this.putOp(ConfigParameter.WORKAGENTIMPL.prop.getName(), wa);
        }
    }

    @Override
    public void addosgiservice(String osgi) {
        // A flag other than "true" (case ignored) on an agent without ".gs" marks it as Java and
        // moves the stored implementation under the Java key. If addworkagentimpl has not run yet,
        // that value is null and putOp drops it.
        if (Boolean.parseBoolean(osgi) || this.isGosu()) {
            this.putOp(ConfigParameter.OSGISERVICE.prop.getName(), osgi);
        } else {
            this._isJava = true;
            this.putOp(CustomWorkAgent.GW_INBOUND_INTEGRATION_CUSTOM_JAVA_WORK_AGENT, getworkagent());
            this.putOp(ConfigParameter.WORKAGENTIMPL.prop.getName(), GW_CUSTOM_JAVA_AGENT);
            this.putOp(ConfigParameter.OSGISERVICE.prop.getName(), "true");
        }
    }

    /**
     * Every entry goes through putOp, so null keys or values are skipped and entries can overwrite
     * options set earlier.
     */
    public void addparameters(Map<String, String> cp) {
        cp.forEach((k, v) -> putOp(k, v));
    }

    public boolean isGosu() {
        return this._isGosu;
    }

    public boolean isJava() {
        return this._isJava;
    }
}
