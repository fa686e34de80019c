/*
 * Manages the SOAP layer on an Axis server. init registers one instance with PLDependencies;
 * construction sets up the id key factory and makes Axis build GWEmitter instances. deploy runs
 * once until undeploy: it turns off config saving, deploys each WSDD file from the web-services
 * config directories, and then publishes each WSDL in the registry. If publishing fails, it
 * undeploys and rethrows. _deployed guards deploy and undeploy, while _started guards publishAPIs.
 * The lifecycle methods are synchronized on the instance, so they do not interleave.
 */
package com.elnovio.pl.system.webservices;

import com.elnovio.commons.product.GWProduct;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.webservices.axis.GWEmitter;
import com.elnovio.pl.system.webservices.axis.GWIDKeyFactory;
import com.elnovio.pl.system.webservices.wsdl.WSDL;
import com.elnovio.pl.system.webservices.wsdl.WSDLRegistry;
import com.elnovio.util.FileUtil;
import com.elnovio.util.webservices.Globals;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.WSDDEngineConfiguration;
import org.apache.axis.deployment.wsdd.WSDDDeployment;
import org.apache.axis.deployment.wsdd.WSDDDocument;
import org.apache.axis.deployment.wsdd.WSDDService;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.server.AxisServer;
import org.apache.axis.utils.XMLUtils;
import org.apache.axis.wsdl.fromJava.Emitter;
import org.apache.axis.wsdl.fromJava.EmitterFactory;
import org.w3c.dom.Document;

public class WebServices {

    private WSDLRegistry _registry;

    /**
     * True only between a successful publishAPIs and the next undeploy.
     */
    private boolean _started = false;
    private AxisServer _server;
    /**
     * Set at the start of deploy and cleared in undeploy, so each deploy runs once per undeploy.
     */
    private boolean _deployed;

    public static synchronized void init() {
        // Each call replaces the registered instance with a fresh one built on the shared WSDL
        // registry.
        PLDependencies.setWebServices(new WebServices(WSDLRegistry.getWSDLRegistry()));
    }

    WebServices(WSDLRegistry registry) {
        _registry = registry;
        GWIDKeyFactory.init();
        
        // Make Axis create GWEmitter instances
        EmitterFactory.setCreator(
            new EmitterFactory.EmitterCreator() {
                public Emitter createEmitter() {
                    return new GWEmitter();
                }
            }
        );
    }

    public synchronized void deploy(AxisServer server) throws Exception {
        if (_deployed) {
            return;
        }
        // The first server is remembered for redeploy, while this deploy still works on the server
        // argument it was given.
        if (_server == null) {
            _server = server;
        }
        // Set before any work, so the undeploy in the failure path below does not return early.
        _deployed = true;

        PLLoggerCategory.SERVER_RUNLEVEL.debug("Web services starting up");

        initAxisEngine(server);

        publishInternalAPIs(server);

        PLLoggerCategory.SERVER_RUNLEVEL.debug("Web services started");

        try {
            publishAPIs(server);
            server.refreshGlobalOptions();
        } catch (Exception e) {
            // Unpublishes whatever WSDLs were published and resets both flags, so a later deploy
            // starts over.
            undeploy();
            throw e;
        }
    }

    private synchronized void undeploy() throws Exception {
        if (!_deployed) {
            return;
        }
        _deployed = false;

        PLLoggerCategory.SERVER_RUNLEVEL.debug("Unpublishing " + getName() + " web services");
        Iterator i = getRegistry().getAllWSDL().iterator();
        while (i.hasNext()) {
            WSDL wsdl = (WSDL) i.next();
            wsdl.unpublish();
        }
        // Cleared so the next publishAPIs republishes instead of skipping.
        _started = false;
        PLLoggerCategory.SERVER_RUNLEVEL.debug("Unpublished " + getName() + " web services");
        PLLoggerCategory.SERVER_RUNLEVEL.debug("Web services shut down");

    }

    public synchronized void redeploy() throws Exception {
        undeploy();
        // Reuses the server saved by the first deploy.
        deploy(_server);
    }

    public WSDLRegistry getRegistry() {
        return _registry;
    }

    private String getName() {
        return GWProduct.getEnabledProduct().getProductName();
    }

    private void initAxisEngine(AxisServer ae) throws InterruptedException {
        // Don't let the engine save its configuration
        ae.setShouldSaveConfig(false);
    }

    private void publishInternalAPIs(AxisServer server) throws Exception {
        // Deploy the WSDD files found in the web services config directories,
        // and initialize the description of each service they declare
        VirtualDirectory wsddDir = ConfigFileAccess.INSTANCE.get().getWebServicesDir();

        List<File> wsddFiles = new ArrayList<File>();
        // Collects the wsdd files of every config directory that exists, in the order the
        // directories are resolved.
        for(File dir : wsddDir.resolveFilesThatExist()) {
            wsddFiles.addAll(Arrays.asList(FileUtil.getFilesInDirectory(dir, "wsdd", false)));
        }

        for (int cntr = 0; cntr < wsddFiles.size(); cntr++) {
            FileInputStream fis = new FileInputStream((File) wsddFiles.get(cntr));
            Document document = XMLUtils.newDocument(fis);
            WSDDDocument wsddDoc = new WSDDDocument(document);

            // Deploy into the server's deployment, then initialize each service
            // so its wsdl can be served
            EngineConfiguration config = server.getConfig();
            // Assumes the server's configuration is WSDD-based; any other kind fails with a
            // ClassCastException here.
            WSDDDeployment deployment = ((WSDDEngineConfiguration) config).getDeployment();
            wsddDoc.deploy(deployment);

            WSDDService[] wsddServices = wsddDoc.getDeployment().getServices();
            for (int i = 0; i < wsddServices.length; i++) {
                WSDDService wsddService = wsddServices[i];
                SOAPService service = server.getService(wsddService.getQName().getLocalPart());
                // Builds each declared service's description now, so its WSDL can be served
                // without waiting for a first request.
                service.getInitializedServiceDesc(null);
            }
        }
        server.refreshGlobalOptions();
    }

    private void publishAPIs(AxisServer server) throws Exception {
        // Skipped once published, so repeated calls do not publish the registry twice.
        if (!_started) {
            PLLoggerCategory.SERVER_RUNLEVEL.info("Publishing " + getName() + " web services ...");
            // set default entity expansion limit
            Globals.setDefaultEntityExpansionLimit();

            Iterator it = getRegistry().getAllWSDL().iterator();
            while (it.hasNext()) {
                WSDL wsdl = (WSDL) it.next();
                PLLoggerCategory.SERVER_RUNLEVEL.info("Publishing " + wsdl.getName());
                wsdl.publish(server);
            }
            _started = true;
            PLLoggerCategory.SERVER_RUNLEVEL.info("Published " + getName() + " web services.");
        }
    }

    public boolean isStarted() {
        return _started;
    }
}
