/*
 * Builds Apache Axis SOAP client proxies for a service interface. The WSDL service name is the
 * interface's short class name plus "Service". Before each service is created, init sets a system
 * property that names this class as the Axis engine configuration factory, so the client engine
 * configuration comes from the gw-client-config.wsdd file. clear removes that property again.
 */
package com.elnovio.pl.system.integration.api;

import com.elnovio.util.webservices.Globals;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.EngineConfigurationFactory;
import org.apache.axis.client.Service;
import org.apache.axis.client.ServiceFactory;
import org.apache.axis.configuration.FileProvider;
import org.apache.commons.lang.ClassUtils;

public class SOAPClientAPILocator implements EngineConfigurationFactory {

    public static <T> T getProxy(Class<? extends T> clazz, URL serverURL) throws AxisFault, MalformedURLException,
    ServiceException, ConnectException {
        return getProxy(clazz, serverURL.toString());
    }

    public static <T> T getProxy(Class<? extends T> clazz, String serverURL) throws AxisFault, MalformedURLException,
    ServiceException, ConnectException {
        // This default namespace is used when the caller gives none.
        return getProxy(clazz, serverURL, "http://www.vendor.example/soap/");
    }

    public static <T> T getProxy(Class<? extends T> clazz, String serverURL, String strNamespace)
    throws MalformedURLException, ServiceException, ConnectException {
        // The short class name sets both the URL lookup and the service name. For example,
        // a.b.FooAPI gives FooAPI, and the service is FooAPIService.
        serverURL = Globals.getServerApiUrl(serverURL, ClassUtils.getShortClassName(clazz));
        // init runs before the service is created, so the factory property is already set when
        // Axis builds its engine.
        init();
        String wsdlServiceName = ClassUtils.getShortClassName(clazz) + "Service";

        try {
            // The thread's context loader becomes the interface's class loader, so class lookups
            // during service and port creation go through that loader.
            Thread.currentThread().setContextClassLoader(clazz.getClassLoader());
            Service s = (Service) ServiceFactory.newInstance().createService(
                    new URL(serverURL),
                    new QName(strNamespace, wsdlServiceName));
            return (T) s.getPort(clazz);
        } catch (ServiceException e) {
            // A connection failure is unwrapped, so callers get a ConnectException instead of the
            // wrapping ServiceException.
            if (e.getLinkedCause() instanceof ConnectException) {
                throw (ConnectException) e.getLinkedCause();
            } else {
                throw e;
            }
        }
    }

    /**
     * INSTANCE only records that init has already set the property.
     */
    private static SOAPClientAPILocator INSTANCE = null;
    private EngineConfiguration _engineConfiguration;

    public static synchronized void init() {
        if (INSTANCE == null) {
            // Axis reads this property to find the factory class, which it creates through the
            // static newFactory method.
            System.setProperty("axis.EngineConfigFactory", SOAPClientAPILocator.class.getName());
            INSTANCE = new SOAPClientAPILocator();
        }
    }

    public static synchronized void clear() {
        INSTANCE = null;
        // clear resets INSTANCE, so the next init sets the property again.
        Properties props = System.getProperties();
        props.remove("axis.EngineConfigFactory");
        System.setProperties(props);
    }

    private SOAPClientAPILocator() {
        _engineConfiguration = new FileProvider("gw-client-config.wsdd");
    }

    public EngineConfiguration getClientEngineConfig() {
        return _engineConfiguration;
    }

    public EngineConfiguration getServerEngineConfig() {
        // There is no server-side configuration, so the factory serves client engines only.
        return null;
    }

    /**
     * The argument is ignored. Each call returns a new locator with its own FileProvider.
     */
    public static EngineConfigurationFactory newFactory( Object ignored ) {
        return new SOAPClientAPILocator();
    }

}
