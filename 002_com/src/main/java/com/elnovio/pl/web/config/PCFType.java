/*
 * Represents a PCF page configuration as a type in the Gosu type system and compiles it lazily in
 * two stages. A name of the form pcf.<id> or pcf.<id>_<mode> is resolved through the PCFNodeMap to
 * an XML node, and a config is built from that node. maybeDeclCompile builds the root scope, the
 * config and the type info. maybeDefnCompile then compiles the definitions, collects the parse
 * exceptions, warnings and parse trees, and turns any post-compile verification errors into parse
 * exceptions. Both stages run under TypeSystem.lock and record their progress in
 * _compilationState, and each accessor triggers only the stage it needs. Static helpers find the
 * source files; a modal base type with no mode expands to the files of its mode types.
 */
package com.elnovio.pl.web.config;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.config.loader.PCFNodeMap;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;
import com.elnovio.pl.web.config.metadata.PCFParseException;
import com.elnovio.pl.web.config.metadata.PCFParseWarning;
import com.elnovio.pl.web.navigation.EntryPoint;
import com.elnovio.pl.web.navigation.EntryPointConfig;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.navigation.page.PageConfig;
import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

import gw.config.CommonServices;
import gw.fs.IFile;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.exceptions.ParseException;
import gw.lang.parser.resources.ResourceKey;
import gw.lang.reflect.IFileBasedType;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeBase;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaClassInfo;
import gw.xml.FileNameAndLineNumber;
import gw.xml.parser2.IXMLParseIssue;
import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PCFType extends TypeBase implements IPCFType {
  public static final String DEFAULT = "default";

  private PCF2TypeLoader _loader;
  private PCFElementConfig _config;
  /**
   * volatile so the unlocked first check in maybeDeclCompile and maybeDefnCompile sees state
   * written under the TypeSystem lock. The state moves NotCompiled to DeclCompiling to
   * DeclCompiled to DefnCompiled, and falls back from DeclCompiling to NotCompiled if the
   * declaration compile throws.
   */
  private volatile IPCFType.CompilationState _compilationState = IPCFType.CompilationState.NotCompiled;
  private String _name;
  private String _relativeName;

  private PCFTypeInfo _typeInfo;
  /**
   * Null until maybeDefnCompile runs; isValid and getParseResultsException both force that first.
   */
  private PCFTypeParseResultsException _pe;
  private PCFTypeScope _rootScope;

  // these are created on definition compile
  private ArrayList<IParsedElement> _parseTrees;

  public PCFType(PCF2TypeLoader loader, String fullName) {
    super((IJavaClassInfo) null);
    _loader = loader;
    // Drops PCF_FQN_PREFIX plus the one separator character after it. fullName must therefore be
    // longer than the prefix, or substring throws.
    _relativeName = fullName.substring(PCF2TypeLoader.PCF_FQN_PREFIX.length() + 1);
    _name = fullName;
  }

  public IPCFType.CompilationState getCompilationState() {
    return _compilationState;
  }

  //---------------------------------------------------------------------------
  // Verification
  //---------------------------------------------------------------------------

  @Override
  public void verifySecondPass(PCFVerificationContext context) {
    // getConfig may itself trigger the declaration compile.
    PCFElementConfig config = getConfig();
    try {
      // Locations and entry points are built and verified recursively. Section widgets check their
      // requires across modes. Any other config only has its second-pass errors moved.
      if (config instanceof LocationConfig) {
        Location location = ((LocationConfig) config).buildLocation();
        location.secondPassVerifyElementAndChildren(context);
      } else if (config instanceof EntryPointConfig) {
        EntryPoint entryPoint = ((EntryPointConfig) config).buildEntryPoint();
        entryPoint.secondPassVerifyElementAndChildren(context);
      } else if (config instanceof SectionWidgetConfig) {
        ((SectionWidgetConfig) config).verifyRequiresAcrossModes(context);
      }

      // Move the errors collected in the second pass context into this context
      context.getSecondPassContext().addErrors(context);
    }

    // Any failure during the structural verification above is reported as a warning instead of propagating.
    catch (final Throwable t) {
      // When the throwable has no message, its class is used so the warning still says what
      // failed.
      if (t.getMessage() == null) {
        context.addWarning(config, PLDisplayKeys.Java_Web_PCFVerification_Base_UnknownError,
                PCFExceptionContext.VERIFICATION + ": " + t.getClass());
      } else {
        context.addWarning(config, PLDisplayKeys.Java_Web_PCFVerification_Base_UnknownError,
                PCFExceptionContext.VERIFICATION + ": " + t.getMessage());
      }
    }
    finally {
      /* We clear the verifications cache so that 'second-pass' verifications run the next time this config is
       * verified, also when a verification throws. */
      context.clearVerifyCacheMapForConfig();
    }
  }

  public String getId() {
    return getName();
  }

  public String getSource() {
    throw new UnsupportedOperationException();
  }

  public String getName() {
    return _name;
  }

  public String getDisplayName() {
    return _name;
  }

  public String getRelativeName() {
    return _relativeName;
  }

  public String getNamespace() {
    return "pcf";
  }

  public ITypeLoader getTypeLoader() {
    return _loader;
  }

  public IType getSupertype() {
    return null;
  }

  public List<? extends IType> getInterfaces() {
    // _rootScope is created only by the declaration compile, so it must run before the scope is
    // read.
    maybeDeclCompile();
    List<IType> interfaces = _rootScope.getInterfaces();
    return interfaces;
  }

  public ITypeInfo getTypeInfo() {
    maybeDeclCompile();
    return _typeInfo;
  }

  public boolean isValid() {
    // Forces the full definition compile; only parse exceptions make the type invalid, not
    // warnings.
    maybeDefnCompile();
    return !_pe.hasParseExceptions();
  }

  /**
   * The loop trims one _segment at a time until the remainder is a valid id, and mode is
   * everything after it. Example: for pcf.Foo_edit_x, if Foo_edit is not a valid id but Foo is,
   * the first pass gives baseName Foo_edit and mode x, and the second gives baseName Foo and mode
   * edit_x. Names that do not start with pcf. yield null.
   */
  private PCFElementConfig getConfigForType( String strFullyQualifiedName ) {
    if( !strFullyQualifiedName.startsWith( "pcf." ) ) {
      return null;
    }

    // Paired with popCompilingType in the outer finally, so the push is undone even when lookup
    // throws.
    TypeSystem.pushCompilingType( this );
    try {
      PCFNodeMap nodeMap = PLDependencies.getPCFService().getPCFNodeMap();

      // First, find the id of this pcf
      String baseName = strFullyQualifiedName.substring( "pcf.".length() );
      String mode = null;
      while( !nodeMap.isValidID( baseName ) && baseName.lastIndexOf( '_' ) != -1 ) {
        baseName = baseName.substring( 0, baseName.lastIndexOf( '_' ) );
        mode = strFullyQualifiedName.substring( baseName.length() + "pcf.".length() + 1 );
      }

      // Initialize the context if necessary
      boolean initialized = false;
      // A verification context is created only when none is current, and only this call destroys
      // it. A nested call therefore reuses the outer caller's context.
      if( PCFVerificationContextImpl.getCurrent() == null ) {
        initialized = true;
        PCFVerificationContextImpl.initializeContext();
      }

      try {
        // Get nodes by the id
        List<PLXMLNode> nodes = nodeMap.getNodesByID ( baseName );

        // Fallback for entry-point names: the last ten characters are cut off, so LoginEntryPoint
        // looks up Login and allPagesEntryPoint looks up the * entry point. No match leaves the
        // list empty and the method returns null.
        if( nodes.isEmpty() && baseName.toLowerCase().endsWith( "entrypoint" ) ) {
          // special casing for entry point types; "allPagesEntryPoint" maps to the "*" entry point
          PLXMLNode entryPoint;
          String entryPointId = baseName.substring( 0, baseName.length() - "EntryPoint".length() );
          if( "allPages".equalsIgnoreCase( entryPointId ) ) {
            entryPointId = "*";
          }
          entryPoint = nodeMap.getEntryPointByID(entryPointId);
          nodes = (entryPoint == null) ? Collections.<PLXMLNode>emptyList() : Collections.singletonList( entryPoint );
        }

        if( nodes.isEmpty() ) {
          return null;
        }

        // When the pcf defines modes, look up the node for the requested mode; if there is none,
        // the first node is used as the modal base.
        boolean returnModalBase = false;
        PLXMLNode configNode = null;

        // The pcf counts as modal when it has several nodes or a single node carrying a mode
        // attribute.
        if( nodes.size() > 1 || nodes.get( 0 ).getAttributeValue( "mode" ) != null ) {
          if( mode != null ) {
            // Look for config for the required mode
            for( PLXMLNode node : nodes ) {
              String modeFromNode = node.getAttributeValue( "mode" );
              if( !StringUtils.isEmpty( modeFromNode ) ) {
                // Only the text before the first | is compared, and case is ignored, so an
                // attribute of edit|view matches the requested mode edit.
                int barIndex = modeFromNode.indexOf( '|' );
                if( barIndex != -1 ) {
                  modeFromNode = modeFromNode.substring( 0, barIndex );
                }
              }
              if( mode.equalsIgnoreCase( modeFromNode ) ) {
                configNode = node;
                break;
              }
            }
          }

          // With no mode requested or no node matching it, the first node is built as the modal
          // base.
          if( configNode == null ) {
            // No config for the mode was found, so the modal base is returned as the actual class
            returnModalBase = true;
            configNode = nodes.get( 0 );
          }
        } else {
          // Only one config node without a mode attribute
          if( mode == null ) {
            assert nodes.size() == 1;
            configNode = nodes.get( 0 );
          }
        }

        // Build up a config based on the node we found
        return ((AbstractPCFXMLNode) configNode).makeNewConfig( returnModalBase );
      } finally {
        if( initialized ) {
          PCFVerificationContextImpl.destroyContext();
        }
      }
    } finally {
      TypeSystem.popCompilingType();
    }
  }

  /**
   * Double-checked under TypeSystem.lock. A call that finds DeclCompiling after taking the lock,
   * such as a re-entry during this same compile, skips the body. It then returns with _typeInfo
   * possibly still null, which the closing assert allows.
   */
  private void maybeDeclCompile() {
    if ( _compilationState == IPCFType.CompilationState.NotCompiled || _compilationState == IPCFType.CompilationState.DeclCompiling ) {
      TypeSystem.lock();
      try {
        if (_compilationState == IPCFType.CompilationState.NotCompiled) {
          _compilationState = IPCFType.CompilationState.DeclCompiling;
          try {
            // The scope and the type info are built on the type reference returned by TypeSystem
            // rather than on this object.
            IPCFType type = (IPCFType) TypeSystem.getOrCreateTypeReference( this );
            _rootScope = new PCFTypeScope( type );
            _config = getConfigForType( _name );
            _config.generateType( _rootScope, false );
            _rootScope.declCompile( TypeSystem.getCompiledGosuClassSymbolTable() );
            _typeInfo = new PCFTypeInfo( (IPCFType) TypeSystem.getOrCreateTypeReference( this ), _rootScope );
            _compilationState = IPCFType.CompilationState.DeclCompiled;
          } finally {
            // If any step above threw, the state returns to NotCompiled so the next call retries
            // the whole declaration compile.
            if ( _compilationState == IPCFType.CompilationState.DeclCompiling ) {
              _compilationState = IPCFType.CompilationState.NotCompiled;
            }
          }
        }
      } finally {
        TypeSystem.unlock();
      }
    }
    assert _typeInfo != null || _compilationState == IPCFType.CompilationState.DeclCompiling;
  }

  /**
   * Runs the declaration compile first if it is needed. The state is set to DefnCompiled before
   * verification, so a call made again during verifyAfterDefinitionCompile returns at once instead
   * of compiling again.
   */
  private void maybeDefnCompile() {
    if (_compilationState != IPCFType.CompilationState.DefnCompiled) {
      TypeSystem.lock();
      TypeSystem.pushCompilingType( this );
      try {
        if (_compilationState != IPCFType.CompilationState.DefnCompiled) {
          maybeDeclCompile();

          ArrayList<PCFParseException> pcfParseExceptions = new ArrayList<PCFParseException>();
          ArrayList<PCFParseWarning> pcfParseWarnings = new ArrayList<PCFParseWarning>();
          ArrayList<IParsedElement> parsedElements = new ArrayList<IParsedElement>();
          ISymbolTable nonStaticSymbolTable = CompiledPCFSymbolTable.getNonStaticScope();
          ISymbolTable staticSymbolTable = CompiledPCFSymbolTable.getStaticScope();

          definitionCompile( pcfParseExceptions, pcfParseWarnings, parsedElements, nonStaticSymbolTable, staticSymbolTable );

          _pe = new PCFTypeParseResultsException( getName(), pcfParseWarnings, pcfParseExceptions );
          _parseTrees = parsedElements;
          _compilationState = IPCFType.CompilationState.DefnCompiled;

          PCFElementConfig pcfElementConfig = getConfig();
          // Modal base classes are not verified after the definition compile.
          if( !pcfElementConfig.isModalBaseClass() ) {
            verifyAfterDefinitionCompile( pcfElementConfig, pcfParseExceptions );
          }
        }
      } finally {
        TypeSystem.popCompilingType();
        TypeSystem.unlock();
      }
    }
  }

  private void definitionCompile( ArrayList<PCFParseException> pcfParseExceptions, ArrayList<PCFParseWarning> pcfParseWarnings,
                                  ArrayList<IParsedElement> parsedElements, ISymbolTable nonStaticSymbolTable, ISymbolTable staticSymbolTable ) {
    // The count is taken first, so the summary error is added only when this compile added new
    // errors.
    int previousNumParseErrors = pcfParseExceptions.size();
    _rootScope.definitionCompile( nonStaticSymbolTable, staticSymbolTable, null, pcfParseExceptions, pcfParseWarnings, parsedElements );
    if( pcfParseExceptions.size() > previousNumParseErrors ) {
      addPCFTypeParseException( pcfParseExceptions );
    }
  }


  /**
   * Builds one PCF_ERR_Verify error naming this pcf's file. If getLinkedErrors finds no
   * template-related errors, a single generic page-level error is added; otherwise one error is
   * added per linked error.
   */
  private void addPCFTypeParseException( List<PCFParseException> pcfParseExceptions ) {
    ResourceKey pcfVerifyErrorResourceKey = new ResourceKey( "PCF_ERR_Verify" );
    ParseException typeParseException = new ParseException( null, pcfVerifyErrorResourceKey, new Object[]{getPCFFilename()} );

    List<PCFParseException> linkedErrors = getLinkedErrors( pcfParseExceptions, typeParseException );

    if( linkedErrors.isEmpty() ) {
      pcfParseExceptions.add( new PCFParseException( new PageConfig(), "page", 0, 0, typeParseException ) );
    } else {
      pcfParseExceptions.addAll( linkedErrors );
    }
  }

  /**
   * Picks out errors whose node is a widget template element declared in a different file from the
   * one the error was reported in, or in an unknown file. Each becomes an error placed at that
   * node's location and labelled elementName->attribute, so the failure also points at the
   * template usage.
   */
  private List<PCFParseException> getLinkedErrors( List<PCFParseException> pcfParseExceptions, ParseException typeParseException ) {
    List<PCFParseException> extraErrors = new ArrayList<PCFParseException>();
    for( PCFParseException ex : pcfParseExceptions ) {
      PLXMLNode node = ex.getNode();
      if( node != null && isWidgetTemplate( node ) ) {
        FileNameAndLineNumber nodeLoc = node.getLocation();
        FileNameAndLineNumber fl = ex.getFileNameAndLineNumber();
        if( fl != null && fl.getIFile() != null && fl.getIFile().equals( nodeLoc.getIFile() ) ) {
          continue;
        }
        PageConfig config = new PageConfig();
        config.setFileNameAndLineNumber( nodeLoc );
        config.setXMLNode( node );
        PCFParseException pcfTypeParseException = new PCFParseException( config, node.getElementName() + "->" + ex.getAttribute(), 0, 0, typeParseException );
        extraErrors.add( pcfTypeParseException );
      }
    }
    return extraErrors;
  }

  private boolean isWidgetTemplate( PLXMLNode node ) {
    String elementName = node.getElementName();
    return elementName != null && PLDependencies.getPCFClassMap().getTemplateForTagName( elementName ) != null;
  }

  private String getPCFFilename() {
    String pcfTypeName = getName();
    int lastDotIndex = pcfTypeName.lastIndexOf( '.' );
    // Example: pcf.MyPage_edit gives MyPage_edit.pcf.
    return pcfTypeName.substring( lastDotIndex + 1, pcfTypeName.length() ) + ".pcf";
  }

  private void verifyAfterDefinitionCompile( PCFElementConfig pcfElementConfig, List<PCFParseException> pcfParseExceptions ) {
    // Requires a current PCFVerificationContextImpl. Only errors appended after this snapshot of
    // the count are converted into parse exceptions.
    int previousNumVerificationErrors = PCFVerificationContextImpl.getCurrent().getErrors().size();
    pcfElementConfig.verifyAfterDefnCompile();
    Collection<IXMLParseIssue> pcfVerificationContextErrors = PCFVerificationContextImpl.getCurrent().getErrors();
    int numPcfVerificationContextErrors = pcfVerificationContextErrors.size();
    if( numPcfVerificationContextErrors > previousNumVerificationErrors ) {
      // subList assumes that new errors sit at the end of the collection's order; getList copies
      // the collection only when it is not already a List.
      List<IXMLParseIssue> newPcfVerificationContextErrors = getList( pcfVerificationContextErrors ).subList( previousNumVerificationErrors, numPcfVerificationContextErrors );
      addVerificationErrorsToPCFParseExceptions( newPcfVerificationContextErrors, pcfParseExceptions );
    }
  }

  private <T> List<T> getList( Collection<T> collection ) {
    List<T> list;
    if( collection instanceof List ) {
      list = (List<T>) collection;
    } else {
      list = new ArrayList<T>( collection );
    }
    return list;
  }

  /**
   * Each non-null issue that has a node adds one generic page-level PCF_ERR_Verify error; the
   * issue's own details are not copied.
   */
  private void addVerificationErrorsToPCFParseExceptions( List<IXMLParseIssue> pcfVerificationContextErrors, List<PCFParseException> pcfParseExceptions ) {
    for( IXMLParseIssue pcfVerificationContextError : pcfVerificationContextErrors ) {
      if( pcfVerificationContextError != null ) {
        PLXMLNode plXmlNode = pcfVerificationContextError.getNode();
        if( plXmlNode != null ) {
          ParseException parseException = new ParseException( null, new ResourceKey( "PCF_ERR_Verify" ), new Object[]{getPCFFilename()} );
          PCFParseException pcfTypeParseException = new PCFParseException( new PageConfig(), "page", 0, 0, parseException );
          pcfParseExceptions.add( pcfTypeParseException );
        }
      }
    }
  }

  /**
   * Gets the parse tree for this Type, as a list of parsed elements collected during definition compile.
   *
   * @return The parsed elements for this type.
   */
  public List<IParsedElement> getParseTrees() {
    maybeDefnCompile();
    return _parseTrees;
  }

  /**
   * Returns the parse results (warnings and exceptions) collected during definition compile.
   *
   * @return the parse results of the definition compile.
   */
  public PCFTypeParseResultsException getParseResultsException() {
    maybeDefnCompile();
    return _pe;
  }

  public PCFElementConfig getConfig() {
    maybeDeclCompile();
    return _config;
  }

  public IFile[] getSourceFiles() {
    return getSourceFilesImpl( this );
  }

  private static IFile[] getSourceFilesImpl( IPCFType pcfType ) {
    if( pcfType == null ) {
      return IFileBasedType.NO_FILES;
    }
    // The lookups run in the global module; popGlobalModule in finally restores the previous
    // module.
    TypeSystem.pushGlobalModule();
    try {
      PCFElementConfig config = getConfigIfValid( pcfType );
      // A modal base with no mode string stands for all of its modes. The files are gathered from
      // each pcf.<id>_<mode> type, keeping at most the first file of each.
      if( config != null && config.isModalBaseClass() && config.getModeString() == null ) {
        List<String> modes = getAllModes( pcfType );
        List<IFile> files = new ArrayList<IFile>();
        for( String mode : modes ) {
          IPCFType modeType = (IPCFType) TypeSystem.getByFullNameIfValid( "pcf." + config.getId() + (mode == null ? "" : "_" + mode) );
          IFile[] sourceFile = getSourceFile( modeType );
          if( sourceFile.length > 0 ) {
            files.add( sourceFile[0] );
          }
        }
        return files.toArray( new IFile[files.size()] );
      } else {
        return getSourceFile( pcfType );
      }
    }
    finally {
      TypeSystem.popGlobalModule();
    }
  }

  /**
   * Any Exception from getConfig becomes null, so the source-file lookup returns an empty array
   * instead of failing.
   */
  private static PCFElementConfig getConfigIfValid( IPCFType pcfType ) {
    try {
      return pcfType.getConfig();
    }
    catch( Exception e ) {
      return null;
    }
  }

  private static IFile[] getSourceFile( IPCFType pcfType ) {
    PCFElementConfig config = getConfigIfValid( pcfType );
    if( config != null ) {
      PLXMLNode pcfNode = config.getXMLNode();
      FileNameAndLineNumber location = pcfNode.getLocation();
      // When the location has no File, the file of its real location is used; if neither exists,
      // the result is empty.
      if( location != null ) {
        File file = location.getFile();
        if( file == null ) {
          FileNameAndLineNumber realLocation = location.getRealLocation();
          if( realLocation != null ) {
            file = realLocation.getFile();
          }
        }
        if( file != null ) {
          return new IFile[]{CommonServices.getFileSystem().getIFile( file )};
        }
      }
    }
    return new IFile[0];
  }

  //----------------------------------------------------------------------
  // Calculates all the 'modes' available for this page
  //----------------------------------------------------------------------
  private static Comparator<String> MODE_COMPARATOR = new Comparator<String>() {
    // Puts default first and sorts the other modes by natural string order: for example, view,
    // default, edit becomes default, edit, view.
    public int compare( String mode1, String mode2 ) {
      // We put the 'default' mode first, and then everything else
      if( mode1.equals( DEFAULT ) ) {
        return -1;
      }
      if( mode2.equals( DEFAULT ) ) {
        return 1;
      }
      return mode1.compareTo( mode2 );
    }
  };

  /**
   * Nodes without a mode attribute are skipped, only the text before the first | is kept, and
   * duplicate modes are not removed.
   */
  public static List<String> getAllModes( IPCFType type ) {
    PCFNodeMap pcfNodeMap = PLDependencies.getPCFService().getPCFNodeMap();
    List<PLXMLNode> nodes = pcfNodeMap.getNodesByID( type.getConfig().getId() );
    List<String> modes = new ArrayList<String>();

    for( PLXMLNode node : nodes ) {
      String mode = node.getAttributeValue( "mode" );
      if( mode == null ) {
        continue;
      }
      int i = mode.indexOf( '|' );
      if ( i >= 0) {
        mode = mode.substring(0, i);
      }

      modes.add( mode );
    }

    Collections.sort( modes, MODE_COMPARATOR );

    return modes;
  }
}
