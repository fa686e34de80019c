/*
 * Configuration builder for the JMS adapter. Like the file builder, it presets the implementation
 * class and sets the OSGi flag to "true". It then stores credentials, connection factory,
 * destination, listener, selector, batching and subscription options under the JMS key set. Every
 * option is stored as given except the JNDI properties, which become a flat list.
 */
package com.elnovio.pl.system.integration.inbound.config.assembler;

import com.elnovio.integration.inbound.util.ConfigParameter;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class JMSIntegrationAssembly extends AbstractIntegrationAssembly {

    public JMSIntegrationAssembly() {
        putOp(ConfigParameter.WORKAGENTIMPL.prop.getName(), "com.elnovio.integration.inbound.jms.JMSAdapter");
        putOp(ConfigParameter.OSGISERVICE.prop.getName(), "true");
    }

    public void adduser(String u) {
        putOp(com.elnovio.integration.inbound.jms.ConfigParameter.USER.prop.getName(), u);
    }

    public void addpassword(String p) {
        putOp(com.elnovio.integration.inbound.jms.ConfigParameter.PASSWORD.prop.getName(), p);
    }

    public void addconnectionfactoryjndi(String cf) {
        putOp(com.elnovio.integration.inbound.jms.ConfigParameter.CONNECTIONFACTORYJNDI.prop.getName(), cf);
    }

    public void adddestinationjndi(String d) {
        putOp(com.elnovio.integration.inbound.jms.ConfigParameter.DESTINATIONJNDI.prop.getName(), d);
    }

    public void addmessagelistener(String ml) {
        putOp(com.elnovio.integration.inbound.jms.ConfigParameter.MESSAGELISTENER.prop.getName(), ml);
    }

    public void addmessageselector(String ms) {
        putOp(com.elnovio.integration.inbound.jms.ConfigParameter.MESSAGESELECTOR.prop.getName(), ms);
    }

    public void addmessagereceivetimeout(String t) {
        putOp(com.elnovio.integration.inbound.jms.ConfigParameter.MESSAGERECEIVETIMEOUT.prop.getName(), t);
    }

    public void addbatchlimit(String b) {
        putOp(com.elnovio.integration.inbound.jms.ConfigParameter.BATCHLIMIT.prop.getName(), b);
    }

    /**
     * Flattens the map into alternating key and value entries in the map's iteration order, so
     * {a=1, b=2} becomes [a, 1, b, 2]. An empty map stores an empty list, which putOp keeps
     * because only null is dropped.
     */
    public void addjndiproperties(Map<String, String> jp) {
        List<String> list = jp.entrySet().stream().flatMap(e -> Stream.of(e.getKey(), e.getValue())).collect(Collectors.toList());
        putOp(com.elnovio.integration.inbound.jms.ConfigParameter.JNDIPROPERTIES.prop.getName(), list);
    }

    public void adddurablesubscription(String ds) {
        putOp(com.elnovio.integration.inbound.jms.ConfigParameter.DURABLESUBSCRIPTION.prop.getName(), ds);
    }

    public void addnolocal(String nl) {
        putOp(com.elnovio.integration.inbound.jms.ConfigParameter.NOLOCAL.prop.getName(), nl);
    }
}
