/*
 * Base for the adapter configuration builders: each setter stores its value under a configuration
 * key in one property map, which get_properties exposes. The constructor seeds "component.name"
 * with the work agent class name. putOp drops any null key or value, so an option that is never
 * set is simply absent from the map. The name and plugin handler are also kept in fields for
 * direct reads.
 */
package com.elnovio.pl.system.integration.inbound.config.assembler;

import com.elnovio.execution.ConfigParameter;

import gw.api.integration.inbound.WorkAgent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AbstractIntegrationAssembly {

    protected String _name;
    protected String _pluginhandler;

    /**
     * ConcurrentHashMap rejects null keys and values, and the null guard in putOp keeps such calls
     * from throwing.
     */
    protected Map<String, Object> props = new ConcurrentHashMap<>();

    public AbstractIntegrationAssembly() {
        this.augmentWA();
    }

    private void augmentWA() {
        putOp("component.name", WorkAgent.class.getName());
    }

    protected void putOp(String k, Object v) {
        if (k == null || v == null) {
            return;
        }
        props.put(k, v);
    }

    public String get_name() {
        return _name;
    }

    /**
     * Returns the map itself rather than a copy, so later setter calls show through to holders.
     */
    public Map<String, Object> get_properties() {
        return props;
    }
    
    public String get_pluginhandler()
    {
        return _pluginhandler;
    }

    /**
     * The field is updated even for null, but a null name leaves any earlier map entry in place.
     */
    public void set_name(String name) {
        this._name = name;
        putOp(ConfigParameter.NAME.prop.getName(), name);
    }

    /**
     * Reads back whatever is stored under the work-agent key, which subclasses may replace. The
     * cast assumes a String was stored there.
     */
    public String getworkagent() {
        return (String) props.get(com.elnovio.integration.inbound.util.ConfigParameter.WORKAGENTIMPL.prop.getName());
    }

    public void addworkagentimpl(String wa) {
        putOp(com.elnovio.integration.inbound.util.ConfigParameter.WORKAGENTIMPL.prop.getName(), wa);
    }

    public void addosgiservice(String osgi) {
        putOp(com.elnovio.integration.inbound.util.ConfigParameter.OSGISERVICE.prop.getName(), osgi);
    }

    public void addpollinginterval(String poll) {
        putOp(com.elnovio.integration.inbound.util.ConfigParameter.POLLINGINTERVAL.prop.getName(), poll);
    }

    public void addthrottleinterval(String t) {
        putOp(com.elnovio.integration.inbound.util.ConfigParameter.THROTTLEINTERVAL.prop.getName(), t);
    }

    public void addtransactional(String t) {
        putOp(com.elnovio.integration.inbound.util.ConfigParameter.TRANSACTIONAL.prop.getName(), t);
    }

    public void addordered(String o) {
        putOp(com.elnovio.integration.inbound.util.ConfigParameter.ORDERED.prop.getName(), o);
    }

    /**
     * Uses the execution ConfigParameter keys, as set_name and setgwservermode do. The other
     * options use the inbound util keys.
     */
    public void addthreadpool(String tpname) {
        putOp(ConfigParameter.THREADPOOL.prop.getName(), tpname);
    }

    public void addstoponerror(String soe) {
        putOp(com.elnovio.integration.inbound.util.ConfigParameter.STOPONERROR.prop.getName(), soe);
    }

    public void addtraceabilityidcreationpoint(String tidcp) {
        putOp(com.elnovio.integration.inbound.util.ConfigParameter.TRACEABILITYIDCREATIONPOINT.prop.getName(), tidcp);
    }

    /**
     * Also stored in the field read by get_pluginhandler. A null clears the field but leaves the
     * map entry.
     */
    public void addpluginhandler(String plh) {
        this._pluginhandler = plh;
        putOp(com.elnovio.integration.inbound.util.ConfigParameter.PLUGINHANDLER.prop.getName(), plh);
    }

    public void setgwservermode(String val) {
        putOp(ConfigParameter.SERVERMODE.prop.getName(), val);
    }

}
