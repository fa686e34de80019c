package com.elnovio.commons.metadata.internal.loader2;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.metadata.internal.validator.MetadataValidatorRegistry;
import com.elnovio.commons.metadata.schema.typelists2.TypecodeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistExtensionNodeBase;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;
import com.elnovio.modules.file.Directory;
import com.elnovio.modules.file.MultiDirectory;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.util.concurrent.LockingLazyVar;
import gw.xml.FileNameAndLineNumber;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLParseError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

/**
 * This class should not be used for public purposes whatsoever. It is here as a boostrap to load in typelists
 * before the entity classes have been generated is all. It purposely does not add anything to the registries
 * nor does it touch callbacks for anything. It just gives typecode information.
 */
public class BootstrapTypelistLoader {
  
  private final ConcurrentMap<String, TypelistNode> _typelists;
  private final ConcurrentMap<String, List<TypelistExtensionNodeBase>> _typelistExtensions;
    
  /**
   * Filled only when a typelist has at least one extension. A typelist without extensions is
   * parsed again on every request.
   */
  private final ConcurrentMap<String, TypelistNode> _mergedTypelists = new ConcurrentHashMap<>();
  private final EntityXMLNodeMerger _merger;
  
  private Directory _extensionsDir;
  private MultiDirectory _metadataDir;
  
  /**
   * Created on the first getInstance call under the lazy var's lock, so concurrent first calls
   * share one instance.
   */
  private static final LockingLazyVar<BootstrapTypelistLoader> _instanceCache = new LockingLazyVar<BootstrapTypelistLoader>() {
    @Override
    protected BootstrapTypelistLoader init() {
      return new BootstrapTypelistLoader();
    }
  };
  
  private MetadataNodeFactory _nodeFactory;
  
  public BootstrapTypelistLoader() {
    _typelists = new ConcurrentHashMap<>();
    _typelistExtensions = new ConcurrentHashMap<>();
    
    // need a nodefactory to create the nodes we want
    _nodeFactory = new MetadataNodeFactory();
    
    // we need to be able to parse extensions so that we can merge into the base files we parse now
    ExtensionAwareNodeConstructionListener extensionListener = new ExtensionAwareNodeConstructionListener();
    _nodeFactory.addNodeConstructionListener(extensionListener);
    // allow us to receive typelist specific nodes
    _nodeFactory.setParsingTypelists();
    
    _merger = new EntityXMLNodeMerger();
    
    _metadataDir = CommonsConfigResourceKeys.METADATA_TYPELIST_DIR.getDirs();
    _extensionsDir = CommonsConfigResourceKeys.EXTENSIONS_TYPELIST_DIR.getDir();
  }
  
  public static BootstrapTypelistLoader getInstance() {
    return _instanceCache.get();
  }
  
  /**
   * Drops the instance and builds a new one at once, so the next caller gets empty caches and
   * directories read again from configuration.
   */
  public static void clear() {
    _instanceCache.clear();
    // re-populate the instance right away
    _instanceCache.get();
  }
  
  /**
   * Synchronized so that parsing, the shared merger's mode and the three maps change under one
   * lock. The cache is checked again here because callers check it without the lock.
   */
  private synchronized TypelistNode getTypelistFromMetadata(String typelistName) throws MetadataGeneratorException {
    if(_mergedTypelists.containsKey(typelistName)) {
      return _mergedTypelists.get(typelistName);
    }
    // base typelist files: '<typelistname>.tti' and '<typelistname>.tix'
    MultiDirFileSource baseTypelistFileSource = new MultiDirFileSource(_metadataDir, XMLSourceType.TYPELIST, ".tti", ".tix");
    // extension typelist files: '<typelistname>.tti' and '<typelistname>.ttx'
    SingleDirFileSource extTypelistFileSource = new SingleDirFileSource(_extensionsDir, XMLSourceType.TYPELIST, ".tti", ".ttx");
    
    MetadataFileSource metadataFileSource = new MetadataFileSource(baseTypelistFileSource, extTypelistFileSource);
    // Restricts the sources to the files of this one typelist name.
    metadataFileSource.setFilterFileName(typelistName);
    
    Iterable<? extends XMLSource> sources = metadataFileSource.generate(null);
    
    // read in the typelist file and any extensions to it, so they can be merged afterwards
    for(XMLSource xmlSource : sources) {
      // we parse xml and use the NodeFactory instance that can make the correct nodes
      PLXMLNode xmlNode = xmlSource.parse(new PLXMLParser<>(_nodeFactory));

      SchemaValidationResults schemaValidationResults = new SchemaValidationResults();
      xmlNode.validateSchema(schemaValidationResults);
      // Every schema error is logged before failing, so one run reports all problems in the file.
      if(schemaValidationResults.hasErrors()) {
        // let the user know in detail there are schema requirements not met
        for(XMLParseError error : schemaValidationResults.getErrors()) {
          PLLoggerCategory.GLOBALIZATION_LOADER.error(error.getUnlocalizedMessage());
        }
        throw new RuntimeException("Parser error on " + xmlSource.getName());
      } else if(xmlNode instanceof TypelistNode) {
        TypelistNode typelist = (TypelistNode) xmlNode;
        // the node should also be validated
        MetadataValidatorRegistry.getInstance().validateTypelist(typelist);
        // A later base file with the same name replaces an earlier one.
        _typelists.put(typelistName, typelist);
      }
      else if(xmlNode instanceof TypelistExtensionNodeBase) {
        // Extensions collect per name in the order the sources are read, which is the order they
        // are merged in below.
        if(!_typelistExtensions.containsKey(typelistName))
          _typelistExtensions.put(typelistName, new ArrayList<>());
     
        List<TypelistExtensionNodeBase> extensionList = _typelistExtensions.get(typelistName);
        extensionList.add((TypelistExtensionNodeBase) xmlNode);
        _typelistExtensions.put(typelistName, extensionList);
      }
    }

    // finally, process overrides using merge
    // could be multiple per typelist name, they are merged in the order they were read
    TypelistNode baseNode = _typelists.get(typelistName);
    List<TypelistExtensionNodeBase> extensionNodes = _typelistExtensions.get(typelistName);
    if(extensionNodes != null) {
      for(TypelistExtensionNodeBase extension : extensionNodes) {
        // The merge mode is set for each extension from its file location, because the merger
        // instance is shared across extensions and calls.
        _merger.setMergingCustomerExtensions(isCustomerExtension(extension));
        baseNode = _merger.merge(baseNode, extension);
      }
      // merge complete, remember the merged node
      _mergedTypelists.put(typelistName, baseNode);
    }
    
    // Validation runs on the merged node, so errors that an extension introduces fail here too.
    List<String> validationErrors = baseNode.getValidationErrors();
    if(validationErrors.size() > 0) {
      // the typelist cannot be used, so log every error and fail
      validationErrors.forEach(PLLoggerCategory.GLOBALIZATION_LOADER::error);
      throw new RuntimeException("Validation Error for " + typelistName + " detected. Check logs for more details.");
    }
    return baseNode;
  }

  /**
   * Returns the typelist tree, merged with its extensions.
   */
  public TypelistNode getTypeListNode(String typelistName) {
    try {
      TypelistNode typelistNode;
      // Lock-free fast path. Only a cache miss enters the synchronized loader.
      if(_mergedTypelists.containsKey(typelistName)) {
        typelistNode = _mergedTypelists.get(typelistName);
      } else {
        typelistNode = getTypelistFromMetadata(typelistName);
      }
      return typelistNode;
    } catch (MetadataGeneratorException e) {
      // The checked exception is wrapped so callers of this public method need not declare it.
      throw new RuntimeException(e);
    }
  }

  /**
   * @return a direct List<String> of typeKeys, does not include the typelist internal name
   */
  public List<String> getTypeCodesFromTypeList(String typelistName, boolean includeRetired) {
    List<String> typeCodes = new ArrayList<>();
    TypelistNode typelistNode = getTypeListNode(typelistName);
    List<? extends TypecodeNode> nodes = typelistNode.getTypecodes();
    // Retired typecodes are dropped unless includeRetired is true. Order follows getTypecodes.
    typeCodes.addAll(nodes.stream().filter(node -> !node.isRetired() || includeRetired).map(TypecodeNode::getCode).collect(Collectors.toList()));
    return typeCodes;
  }

  /**
   * Decides the merger mode from the file the node was parsed from.
   */
  private boolean isCustomerExtension(PLXMLNode node) {
    FileNameAndLineNumber location = node.getLocation();
    return MetadataLoaderUtil.isExtensionFile(location.getIFile());
  }

}
