/*
 * Loads PCF files and widget templates into a node map on first use, guarded by the type system's
 * global lock, and serves verification over the loaded types. On first use, the lazy node map
 * loads every node, registers any templates with the class map, validates the schema and logs the
 * results. `clearNodeMap`, `reload` and `stop` clear that lazy value so the next access loads
 * again. `verifyAll` runs every check under a temporary system-services token and a permission
 * check, and restores both in a finally block. `start` initializes the PCF type loader and checks
 * static location keys and location constructors.
 */
package com.elnovio.pl.web.config.service;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.JavaMethodCall;
import com.elnovio.pl.web.config.loader.NewPCFFileLoader;
import com.elnovio.pl.web.config.loader.PCFFileLoader;
import com.elnovio.pl.web.config.loader.PCFNodeMap;
import com.elnovio.pl.web.config.loader.WidgetTemplateFileLoader;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;
import com.elnovio.pl.web.config.metadata.PCFParseException;
import com.elnovio.pl.web.config.metadata.PCFParseWarning;
import com.elnovio.pl.web.navigation.LocationConstructor;
import com.elnovio.pl.web.navigation.LocationKey;
import com.elnovio.pl.web.navigation.LocationKeys;
import com.elnovio.pl.web.navigator.QuickjumpWidgetConfig;
import com.elnovio.pl.web.schema.AbstractPCFXMLNode;
import com.elnovio.pl.web.schema.current.PCFNode;

import gw.api.system.PLConfigParameters;
import gw.api.web.quickjump.QuickJumpHandler;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.TypeSystem;
import gw.util.concurrent.LazyVar;
import gw.xml.parser2.IVerificationError;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PCFServiceImpl implements PCFService {

    public final static String VERIFY_ALL_MODE = "all";
    public final static String VERIFY_INCREMENTAL_MODE = "incremental";
    public final static String VERIFY_NONE_MODE = "none";
    private PCFFileLoader _loader;
    private WidgetTemplateFileLoader _templateLoader;

    /**
     * The map is built once, on the first `get`, and again after each `clear`. Loading, template
     * registration and validation happen in that fixed order inside `init`.
     */
    private LazyVar<PCFNodeMap> _nodeMap = new LazyVar<PCFNodeMap>(TypeSystem.getGlobalLock()) {
        @Override
        protected PCFNodeMap init() {
            PCFNodeMap nodeMap = _loader.loadNodes();
            // A null template loader, possible through the protected two-argument constructor,
            // simply skips template registration.
            Collection templates = (_templateLoader == null) ? null : _templateLoader.loadFiles();
            if (templates != null) {
                PLDependencies.getPCFClassMap().registerTemplates(templates);
            }
            SchemaValidationResults results = nodeMap.validate();
            results.logResults(PLLoggerCategory.UI, "PCF FILES");
            return nodeMap;
        }
    };

    /**
     * Built once on first use. The setters must all run before `precompileTopLevelConfig`, and the
     * autocomplete handler returns a fresh `QuickJumpHandler` on every call.
     */
    private LazyVar<QuickjumpWidgetConfig> _quickJumpConfig = new LazyVar<QuickjumpWidgetConfig>(TypeSystem.getGlobalLock()) {
        @Override
        protected QuickjumpWidgetConfig init() {
            QuickjumpWidgetConfig config = new QuickjumpWidgetConfig();
            config.setAlwaysEditable(true);
            config.setId("QuickJump");
            config.setShortcut(PLConfigParameters.QuickJumpShortcut.getValue());
            config.setAutoComplete(new JavaMethodCall(new IMethodCallHandler() {
                public Object handleCall(Object ctx, Object[] args) {
                    return new QuickJumpHandler();
                }
            }));
            config.precompileTopLevelConfig();
            return config;
        }
    };

    public QuickjumpWidgetConfig getQuickJumpConfig() {
        return _quickJumpConfig.get();
    }

    public static void init() {
        // Registers a new service with the default loaders as the global PCF service; the node map
        // is not loaded until first requested.
        PCFServiceImpl service = new PCFServiceImpl();
        PLDependencies.setPCFService(service);
    }

    protected PCFServiceImpl(PCFFileLoader loader, WidgetTemplateFileLoader templateLoader) {
        _loader = loader;
        _templateLoader = templateLoader;
    }

    protected PCFServiceImpl() {
        _loader = NewPCFFileLoader.create();
        _templateLoader = WidgetTemplateFileLoader.create();
    }

    public PCFNodeMap getPCFNodeMap() {
        return _nodeMap.get();
    }

    protected LocationKey[] getStaticLocationKeys() {
        return LocationKeys.getStaticKeys();
    }

    protected Collection getLocationConstructors() {
        return Collections.EMPTY_LIST;
    }

    public void loadNewNode(File file) {
        // The type-system lock keeps the node map from being cleared or rebuilt while the new node
        // and its direct children are reported to it.
        TypeSystem.lock();
        try {
            PCFNode node = _loader.loadNode(file);

            _nodeMap.get().nodeCreated(node);
            for (PLXMLNode child : node.getChildren()) {
                _nodeMap.get().nodeCreated(child);
            }
        } finally {
            TypeSystem.unlock();
        }
    }

    public PCFVerificationContext verifyAll() {
        // A fresh verification context is set up first and then fetched, so errors from earlier
        // runs are not mixed in.
        PCFVerificationContextImpl.initializeContext();
        PCFVerificationContextImpl context = PCFVerificationContextImpl.getCurrent();
        TypeSystem.refresh();
        PermCheck.set();
        ServiceToken origToken = PLDependencies.getCommonDependencies().getServiceToken();
        ServiceToken internalToken = PLDependencies.getServiceTokenManager().createAuthenticatedToken(
                PLDependencies.getSuperUserIdentifier().getSystemServicesUserId());
        try {
            PLDependencies.getCommonDependencies().setServiceToken(internalToken);
            // For each top-level ID, every node sharing it is schema-checked and its own generated
            // class verified, then the shared "pcf." type for that ID is verified once.
            for (String topLevelNodeId : getPCFNodeMap().getTopLevelIDs()) {
                List<PLXMLNode> dups = getPCFNodeMap().getNodesByID(topLevelNodeId);
                for (PLXMLNode xmlNode : dups) {
                    SchemaValidationResults schemaValidationResults = xmlNode.validateSchema();
                    context.addErrors(schemaValidationResults.getErrors());
                    context.addWarnings(schemaValidationResults.getWarnings());
                    verifyType(context, ((AbstractPCFXMLNode) xmlNode).getConfig(false).getGosuClassName());
                }
                verifyType(context, "pcf." + topLevelNodeId);
            }
        } finally {
            // The finally block removes the internal token, restores the caller's token and clears
            // the permission check even when verification throws.
            PLDependencies.getServiceTokenManager().removeToken(internalToken);
            PLDependencies.getCommonDependencies().setServiceToken(origToken);
            PermCheck.clear();
        }

        return context;
    }

    private void verifyType(PCFVerificationContextImpl context, String typeName) {
        IPCFType type = (IPCFType) TypeSystem.getByFullName(typeName);
        // Called for its effect before the config and parse results are read; the returned flag is
        // not used.
        type.isValid();
        type.getConfig().verifyWithTypesPopulated();
        for (PCFParseException exception : type.getParseResultsException().getParseExceptions()) {
            context.addError(exception);
        }
        for (PCFParseWarning warning : type.getParseResultsException().getParseWarnings()) {
            context.addWarning(warning);
        }
        for (IVerificationError error : type.getConfig().getPrecompileErrors()) {
            context.addError(error);
        }
        // The second pass runs only after parse exceptions, warnings and precompile errors have
        // all been copied into the context.
        type.verifySecondPass(context);
    }

    /**
     * Each static location key whose type cannot be resolved, or resolves without a config, adds
     * an error; otherwise the key verifies itself against the context.
     */
    private void verifyLocationExistsForEachStaticKey(PCFVerificationContextImpl verifyCtx) {
        LocationKey[] staticKeys = getStaticLocationKeys();
        int length = staticKeys.length;
        int numErrors = 0;
        for (int i = 0; i < length; i++) {
            LocationKey staticKey = staticKeys[i];
            IPCFType type = (IPCFType) TypeSystem.getByFullNameIfValid(staticKey.getLocationType());
            PCFElementConfig config = type == null ? null : type.getConfig();
            if (config == null) {
                verifyCtx.addError("Static location key specifies an invalid location " + staticKey.getLocationId(), null);
            } else {
                staticKey.verify(verifyCtx, null);
                if (verifyCtx.getNumErrors() != numErrors) {
                }
                numErrors = verifyCtx.getNumErrors();
            }
        }
    }

    /**
     * Works like the static-key check, but for location constructors; with the default empty list
     * from `getLocationConstructors` nothing is checked.
     */
    private void verifyJavaPCFConstructors(PCFVerificationContext verifyCtx) {
        int numErrors = 0;
        for (Object o : getLocationConstructors()) {
            LocationConstructor cons = (LocationConstructor) o;

            IPCFType type = (IPCFType) TypeSystem.getByFullNameIfValid(cons.getLocationTypeName());
            PCFElementConfig config = type == null ? null : type.getConfig();
            if (config == null) {
                verifyCtx.addError("Static Java constructor " + cons.getClass().getName() + " specifies an invalid location "
                        + cons.getLocationTypeName(), null);
            } else {
                cons.verify(verifyCtx);
                if (verifyCtx.getNumErrors() != numErrors) {
                }
                numErrors = verifyCtx.getNumErrors();
            }
        }
    }

    /**
     * Takes the segment after the first dot and trims "_" suffixes until the node map accepts it.
     * For "pcf.Foo_Bar_Baz", if only "Foo" is a valid ID, it tries "Foo_Bar_Baz", then "Foo_Bar",
     * then returns "Foo". When no underscore is left, the last candidate is returned even if it is
     * not valid.
     */
    public String getRootIDForType(String className) {
        int nFirstDot = className.indexOf('.');
        int nSecondDot = className.indexOf('.', nFirstDot + 1);
        if (nSecondDot == -1)
            nSecondDot = className.length();
        String ret = className.substring(nFirstDot + 1, nSecondDot);
        while (!_nodeMap.get().isValidID(ret)) {
            int nLastUnderscore = ret.lastIndexOf('_');
            if (nLastUnderscore == -1)
                break;
            ret = ret.substring(0, nLastUnderscore);
        }
        return ret;
    }

    /**
     * While true, `stop` also drops the loaded node map and the loader's state.
     */
    private static boolean _shouldStopServer = true;

    public void start() throws Exception {
        PCF2TypeLoader.initMe();
        PCFVerificationContextImpl.initializeContext();
        PCFVerificationContextImpl context = PCFVerificationContextImpl.getCurrent();
        // Constructors are checked before static keys, and both report into the one context that
        // is logged at the end.
        verifyJavaPCFConstructors(context);
        verifyLocationExistsForEachStaticKey(context);
        context.logResults();
    }

    public void stop() throws Exception {
        if (_shouldStopServer) {
            _nodeMap.clear();
            _loader.clear();
        }
        // The type loader is uninitialized whatever the flag says.
        PCF2TypeLoader.uninit();
    }

    public void clearNodeMap() {
        // Unlike `reload`, this holds the type-system lock and clears the loader as well, but does
        // not refresh the type system.
        TypeSystem.lock();
        try {
            _nodeMap.clear();
            _loader.clear();
        } finally {
            TypeSystem.unlock();
        }
    }

    /**
     * Completely reloads all PCF and template nodes.  After this method is called, the first call to {@link #getPCFNodeMap()} will return a new value.
     */
    public void reload() {
        // Only the lazy map is dropped; the loader is not cleared, and the type system refresh
        // makes types be looked up again.
        _nodeMap.clear();
        TypeSystem.refresh();
    }

    /** Reports a new or changed {@link PCFNode} to the PCFNodeMap and rebuilds the indexes under it, but only when create is true.
     *  This does not reload the node as a resource; call {@link #reload} for that.
     */
    public void invalidateNode(PCFNode node, boolean create) {
        if (create) {
            _nodeMap.get().nodeCreated(node);
            // We are rebuilding only the index headed down by the input node
            _nodeMap.get().buildIndexes(node);
        }
    }
}
