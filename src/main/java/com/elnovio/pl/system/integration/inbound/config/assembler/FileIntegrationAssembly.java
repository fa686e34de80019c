/*
 * Configuration builder for the file adapter. The constructor fixes the work-agent implementation
 * to the file adapter class and sets the OSGi service flag to "true". Each add method stores one
 * directory, charset or processing option under the file adapter's own key set.
 */
package com.elnovio.pl.system.integration.inbound.config.assembler;

import com.elnovio.integration.inbound.util.ConfigParameter;

public class FileIntegrationAssembly extends AbstractIntegrationAssembly {

    /**
     * Runs after the base constructor, so component.name is already present. A later
     * addworkagentimpl or addosgiservice call overwrites these defaults.
     */
    public FileIntegrationAssembly() {
        this.putOp(ConfigParameter.WORKAGENTIMPL.prop.getName(), "com.elnovio.integration.inbound.files.FileAdapter");
        this.putOp(ConfigParameter.OSGISERVICE.prop.getName(), "true");
    }

    public void addincoming(String i) {
        putOp(com.elnovio.integration.inbound.files.ConfigParameter.INCOMING.prop.getName(), i);
    }

    public void addprocessing(String p) {
        putOp(com.elnovio.integration.inbound.files.ConfigParameter.PROCESSING.prop.getName(), p);
    }

    public void adderror(String e) {
        putOp(com.elnovio.integration.inbound.files.ConfigParameter.ERROR.prop.getName(), e);
    }

    public void adddone(String d) {
        putOp(com.elnovio.integration.inbound.files.ConfigParameter.DONE.prop.getName(), d);
    }

    public void addcharset(String c) {
        putOp(com.elnovio.integration.inbound.files.ConfigParameter.CHARSET.prop.getName(), c);
    }

    public void addprocessingmode(String p) {
        putOp(com.elnovio.integration.inbound.files.ConfigParameter.PROCESSINGMODE.prop.getName(), p);
    }

    public void addcreatedirectories(String c) {
        putOp(com.elnovio.integration.inbound.files.ConfigParameter.CREATEDIRECTORIES.prop.getName(), c);
    }
}
