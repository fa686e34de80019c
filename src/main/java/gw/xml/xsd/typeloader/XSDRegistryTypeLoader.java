/*
 * Lazily builds a map from namespace names, prefixed with "xsd.", to XSD sources read from the
 * registry files that PlXmlConfigService lists, and answers schema lookups and namespace listings
 * from that map. Both overridden loader methods call maybeInit first, so the map is filled on
 * first use and then reused.
 */
package gw.xml.xsd.typeloader;

import com.elnovio.pl.services.PlXmlConfigService;

import gw.xml.XMLNode;
import gw.xml.XMLParser;
import gw.xml.xsd.URLXSDSource;
import gw.xml.xsd.XSDSchemaIndex;
import gw.xml.xsd.XSDSource;
import gw.xml.xsd.typeloader.registry.XSDNode;
import gw.xml.xsd.typeloader.registry.XSDRegistryNode;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Type loader for XML schemas listed in XSD registry files
 */
public class XSDRegistryTypeLoader extends XSDTypeLoaderBase<Object>{
    private static final String XSD_PACKAGE_DOT = "xsd.";

    /**
     * Null until maybeInit runs; keys are "xsd." plus the registry namespace.
     */
    private Map<String, XSDSource> _namespaceMapping;

    public XSDRegistryTypeLoader() {
        super(null);
    }

    @Override
    protected XSDSchemaIndex<Object> loadSchemaForNamespace(String namespace) {
        maybeInit();
        XSDSource xsdSource = _namespaceMapping.get(namespace);
        // A namespace absent from the registry yields null rather than an exception.
        return xsdSource == null ? null : new XSDSchemaIndex<Object>(namespace, xsdSource, null);
    }

    @Override
    protected Collection<String> loadAllSchemaNamespaces() {
        maybeInit();
        // Returns the map's own key set, so it reflects the map's current entries.
        return _namespaceMapping.keySet();
    }

    private void maybeInit() {
        if(_namespaceMapping == null) {
            _namespaceMapping = new HashMap<String, XSDSource>();
            File[] xsdRegistries = PlXmlConfigService.getXsdFilesInReverseOrder();
            for (File xsdRegistry : xsdRegistries) {
                // Maps the registry's element names to the node classes the parser builds for
                // them.
                Map<String, Class<? extends XMLNode>> classMap = new HashMap<String, Class<? extends XMLNode>>();
                classMap.put("xsd-registry", XSDRegistryNode.class);
                classMap.put("xsd", XSDNode.class);
                XSDRegistryNode registryNode = (XSDRegistryNode) XMLParser.parseFile(classMap, xsdRegistry);
                //We read in these files in order, and the later ones take priority over the earlier ones
                for (XSDNode nextXSD : registryNode.getXSDs()) {
                    File file = PlXmlConfigService.getXsd(nextXSD.getFileLocation());
                    // A missing XSD file or a namespace named "base" aborts the whole load with
                    // IllegalArgumentException.
                    if (!file.exists()) {
                        throw new IllegalArgumentException("Cannot locate XSD file " + nextXSD.getFileLocation() + " specified in " + PlXmlConfigService.getXsdDirName());
                    } else if (nextXSD.getNamespace().equals("base")) {
                        throw new IllegalArgumentException("Error in XSD file " + nextXSD.getFileLocation() + ": The XSD namespace cannot be named \"base\"");
                    } else {
                        try {
                            // put overwrites, so when two registries list the same namespace, the
                            // last one processed wins; namespace "foo" is stored as "xsd.foo".
                            _namespaceMapping.put(XSD_PACKAGE_DOT + nextXSD.getNamespace(), new URLXSDSource(file.toURI().toURL()));
                        } catch (MalformedURLException e) {
                            // The checked URL exception is rethrown unchecked.
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        }
    }

    public String getDeprecatedReason() {
        return "The use of registry-xsd.xml is deprecated. Please place your XSD file into your Gosu path.";
    }
}
