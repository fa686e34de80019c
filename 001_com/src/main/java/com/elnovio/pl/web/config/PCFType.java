/*
 * Builds a PCF page type for the type system on demand: the constructor only records the names,
 * and the first call that needs members runs a declaration compile. That compile loads the element
 * config, generates the root scope from it and builds the type info. A later definition compile
 * fills in the scope's bodies and wraps the parse errors and warnings it collects. The compilation
 * state moves from NotCompiled through DeclCompiling and DeclCompiled to DefnCompiled under the
 * type system lock, and a declaration compile that throws drops back to NotCompiled so the next
 * caller retries. Static helpers keep a per-thread stack of widget frames and {widget, args}
 * function-call frames, which callers such as PCFVarSymbolFromCodeBlock push and pop around
 * evaluation.
 */
package com.elnovio.pl.web.config;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.metadata.LocalResourceLoader;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;
import com.elnovio.pl.web.config.metadata.PCFParseException;
import com.elnovio.pl.web.config.metadata.PCFParseWarning;
import com.elnovio.pl.web.navigation.EntryPoint;
import com.elnovio.pl.web.navigation.EntryPointConfig;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.schema.current.CodeNode;

import gw.lang.GosuShop;
import gw.lang.parser.IScriptPartId;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeBase;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.ISourceRoot;
import gw.lang.tidb.IFeatureInfoId;
import gw.lang.tidb.IFeatureInfoRecord;
import gw.lang.tidb.IFeatureInfoRecordFactory;
import gw.util.Predicate;
import gw.util.PredicatedSet;
import gw.util.fingerprint.FP64;
import gw.xml.parser2.PLXMLNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * Represents a PCF type and is used by the type system to resolve/retrieve types
 */
public class PCFType extends TypeBase implements IPCFTypeInternal, ISourceRoot, IPCFIndexableFeature {
  // per-thread stack of widgets and function call frames ({widget, args})
  private static ThreadLocal<LinkedList<Object>> _currentWidgetStack = new ThreadLocal<>();

  /**
   * Loader that created this type; it also supplies local resource loaders and fingerprints.
   */
  private PCF2TypeLoader _loader;
  /**
   * Set only by the declaration compile; getConfig forces that compile before reading it.
   */
  private PCFElementConfig _config;
  /**
   * Stays null until the first definition compile completes.
   */
  private PCFTypeParseResultsException _pe;
  /**
   * Root symbol scope, rebuilt on every declaration compile and read by getInterfaces and
   * getNodeForFIR.
   */
  private PCFTypeScope _rootScope;

  /**
   * The stack is created lazily for each thread and new frames go to the head, so peek sees the
   * latest push; each push must be matched by popWidget, ideally in a finally block.
   */
  public static void pushWidget(PCFElement widget) {
    if (_currentWidgetStack.get() == null) {
      _currentWidgetStack.set(new LinkedList<>());
    }
    assert widget != null : "Widget is null!";
    _currentWidgetStack.get().addFirst(widget);
  }

  /**
   * Pushes a two-element {widget, args} frame; popWidget removes it like any other frame because
   * it only drops the head.
   */
  public static void pushFunctionCall(PCFElement widget, Object[] args) {
    if (_currentWidgetStack.get() == null) {
      _currentWidgetStack.set(new LinkedList<>());
    }

    _currentWidgetStack.get().addFirst(new Object[]{widget, args});
  }

  /**
   * Throws NullPointerException on a thread that never pushed, and NoSuchElementException if the
   * stack is empty.
   */
  public static void popWidget() {
    _currentWidgetStack.get().removeFirst();
  }

  /**
   * Returns the widget of either frame kind, so inside a function call it yields the calling
   * widget; unlike peekFunctionArgs it has no guard for a thread without a stack.
   */
  public static PCFElement peekWidget() {
    Object frame = _currentWidgetStack.get().getFirst();
    if (frame instanceof PCFElement) {
      return (PCFElement)frame;
    } else {
      return (PCFElement)((Object[])frame)[0];
    }
  }

  /**
   * Returns null only when this thread never pushed anything; an empty stack still fails in
   * getFirst.
   */
  public static Object[] peekFunctionArgs() {
    if (_currentWidgetStack.get() == null) {
      return null;
    }

    Object frame = _currentWidgetStack.get().getFirst();

    // The top frame must be a function call, otherwise the arguments would belong to another
    // frame.
    if (frame instanceof PCFElement) {
      throw new IllegalStateException("Stack is not correct, expected a function call, got widget " + frame);
    }

    return (Object[])((Object[])frame)[1];
  }

  /**
   * First walks up from obj's element chain looking for the element whose compiled element is
   * config, compared by identity; obj must be a PCFElement or null, and null gives null.
   */
  public static PCFElement getWidget(PCFElementConfig config, Object obj) {
    PCFElement element = (PCFElement) obj;
    while (element != null && element.getCompiledElement() != config) {
      element = element.getParent();
    }
    // No ancestor matched, so config is replaced by its nearest ancestor that generates class code
    // and the walk restarts from obj; if that also fails, null is returned.
    if (element == null) {
      element = (PCFElement) obj;
      while (config != null && !GeneratesClassCode.Util.hasCode(config)) {
        config = config.getParent();
      }
      while (element != null && element.getCompiledElement() != config) {
        element = element.getParent();
      }
    }
    return element;
  }

  /**
   * Volatile so the unlocked fast-path checks in the compile methods see state written by another
   * thread under the lock.
   */
  private volatile IPCFType.CompilationState _compilationState = IPCFType.CompilationState.NotCompiled;
  private String _name;
  private String _relativeName;
  private PCFTypeInfo _typeInfo;

  public PCFType(PCF2TypeLoader loader, String fullName) {
    super(null);
    _loader = loader;
    // Drops the prefix plus the one separator character after it; a full name shorter than that
    // throws StringIndexOutOfBoundsException.
    _relativeName = fullName.substring(PCF2TypeLoader.PCF_FQN_PREFIX.length() + 1);
    _name = fullName;
  }

  /**
   * Get the compilation state of this type.
   * @see IPCFType.CompilationState
   */
  public IPCFType.CompilationState getCompilationState() {
    return _compilationState;
  }

  /**
   * Return this type as a source root.
   */
  public List<? extends ISourceRoot> getSourceRoots() {
    // The single source root is the type system's reference for this type, not this object itself.
    return Collections.singletonList((ISourceRoot)TypeSystem.getOrCreateTypeReference(this));
  }

  public IPCFIndexableFeature getNodeForFIR(IFeatureInfoId record) {
    // Runs the declaration compile first so that _rootScope exists before it is indexed below.
    maybeDeclCompile();
    String featureName = record.getFeatureName().toString();
    if (featureName.matches("[.0-9]+")) {
      // return symbol scope using features info id scheme.
      // feature name is of the form I.J.K where I, J and K are all indexes and correspond to
      //  the root symbol scope, I-th inner symbol scope,
      //  J-th inner inner symbol scope, and K-th symbol in the inner inner symbol scope
      // the scope reference returned by this method is of the form I.J where I and J correspond
      //  to the same indices mentioned above, K is typically a symbol in the scope of reference I.J
      String[] features = featureName.split("\\.");

      PCFSymbolScope scope = _rootScope;
      // The first segment is skipped and the last segment is kept as the feature index; for
      // "0.2.5" the loop takes child 2 of the root and then returns feature 5 of that child, while
      // "0.5" asks the root for feature 5.
      for (int i = 1; i < (features.length) - 1; i++) {
        int scopeId = Integer.parseInt(features[i]);
        scope = scope.getChildByIndex(scopeId);
        // An index with no child scope stops the descent, and the method then returns null.
        if (scope == null) {
          break;
        }
      }

      // The length check covers names made only of dots, such as "..", which split into an empty
      // array.
      if (scope != null && features.length > 0) {
        int index = Integer.parseInt(features[features.length - 1]);
        return scope.getFeatureByIndex(index);
      } else {
        return null; // with a scope id of 0 or null.
      }
    } else if (record.getFeatureType().equals(IFeatureInfoId.FeatureType.TYPEREF)) {
      // TYPEREF records resolve to the type reference, which must also implement
      // IPCFIndexableFeature.
      return (IPCFIndexableFeature)TypeSystem.getOrCreateTypeReference(this);
    } else {
      // Every other non-numeric record maps to the config's code child element.
      return new CodeBlockFeature((CodeNode)getConfig().getXMLNode().getChildElement(CodeNode.class));
    }
  }

  /**
   * Builds a Location or EntryPoint from the config and verifies it with its children, or checks
   * section requirements across modes; other configs only get their errors merged.
   */
  public void verifySecondPass(PCFVerificationContextImpl context) {
      PCFElementConfig config = getConfig();
      try {
        if (config instanceof LocationConfig) {
          Location location = ((LocationConfig)config).buildLocation();
          location.secondPassVerifyElementAndChildren(context);
        } else if (config instanceof EntryPointConfig) {
          EntryPoint entryPoint = ((EntryPointConfig)config).buildEntryPoint();
          entryPoint.secondPassVerifyElementAndChildren(context);
        } else if (config instanceof SectionWidgetConfig) {
          ((SectionWidgetConfig)config).verifyRequiresAcrossModes(context);
        }
        // Errors reach the second-pass context only when verification did not throw.
        context.getSecondPassContext().addErrors(context);
      } catch (Throwable t) {
        // Any throwable, including errors, is reported to the context as a verification failure
        // instead of propagating.
        context.handleException(config, PCFExceptionContext.VERIFICATION, t);
      } finally {
        // The verify cache for this config is cleared on every path.
        context.clearVerifyCacheMapForConfig();
      }
  }

  public boolean shouldIndex() {
    return true;
  }

  public FP64 getFingerprint() {
    // The fingerprint comes from the loader and is keyed by the full type name.
    FP64 type = ((PCF2TypeLoader)getTypeLoader()).getFingerprint(getName());
    return type;
  }

  /**
   * Return the set of feature info records for this type as a whole.
   */
  public Set<? extends IFeatureInfoRecord> getFeatureInfoRecords(Predicate predicate) {
    Set<IFeatureInfoRecord> result = new PredicatedSet(predicate);
    TypeSystem.lock();
    try {
      // Resetting to NotCompiled makes getTypeInfo below redo the declaration compile and
      // maybeDefnCompile redo the definition compile, so records are emitted into result.
      _compilationState = IPCFType.CompilationState.NotCompiled;
      Stack<IFeatureInfo> enclosingFeatureInfos = new Stack<>();
      enclosingFeatureInfos.add(getTypeInfo());
      IFeatureInfoRecordFactory featureInfoRecordFactory = GosuShop.getFeatureInfoRecordFactory();
      IFeatureInfoId featureId = featureInfoRecordFactory.createID(IFeatureInfoId.FeatureType.TYPEREF, getName() );
      // The first record declares the type name itself, spanning offsets 0 to the name's length,
      // with the type info as both enclosing feature and owner.
      result.add(featureInfoRecordFactory.create(
          featureId, null, enclosingFeatureInfos.peek(), (ITypeInfo)enclosingFeatureInfos.firstElement(), 0, getName().length(), 1, 0, IFeatureInfoRecord.DefUse.DECL,
          null));
      // The definition compile adds the records for the scope's features to the same result set.
      maybeDefnCompile(result, enclosingFeatureInfos);
    } finally {
      TypeSystem.unlock();
    }
    return result;
  }

  /**
   * No verification information is kept for PCF types, so there is nothing to drop.
   */
  public void dropInfoForVerification() {
  }

  public String getId() {
    return getName();
  }

  public String getSource() {
    throw new UnsupportedOperationException();
  }

  /**
   * Ignores both arguments and asks the type system to refresh this type's reference.
   */
  public void update( IScriptPartId partId, String strSource ) {
    TypeSystem.refresh(TypeSystem.getOrCreateTypeReference(this), true);
  }

  public String getName() {
    return _name;
  }

  public String getDisplayName() {
    return null;
  }

  public String getRelativeName() {
    return _relativeName;
  }

  public String getNamespace() {
    // The namespace is fixed and does not depend on the type's name.
    return "pcf";
  }

  public ITypeLoader getTypeLoader() {
    return _loader;
  }

  public IType getSupertype() {
    return null;
  }

  public List<? extends IType> getInterfaces() {
    maybeDeclCompile();
    // These interfaces are filled in by the config through addInterface during the declaration
    // compile.
    return _rootScope.getInterfaces();
  }

  public ITypeInfo getTypeInfo() {
    maybeDeclCompile();
    return _typeInfo;
  }

  public boolean isValid() {
    // Validity needs the full definition compile, because parse errors are only collected there.
    maybeDefnCompile();
    return !_pe.hasParseExceptions();
  }

  private PCFElementConfig getConfigForType(String strFullyQualifiedName) {
    // A config cached by the local resource loader is reused only if it is still valid; otherwise
    // the PCF service loads it again outside the lock.
    synchronized (this) {
      LocalResourceLoader loaderForType = _loader.getLocalResourceLoader(strFullyQualifiedName);
      if (loaderForType != null) {
        PCFElementConfig configElement = loaderForType.getConfigForType(strFullyQualifiedName);
        if (configElement != null && configElement.isValid()) {
          return configElement;
        }
      }
    }

    return loadConfigForType(strFullyQualifiedName);
  }

  /**
   * Load the PCFElementConfig for this type. Only types in the pcf package will be loaded
   */
  private PCFElementConfig loadConfigForType(String type) {
    // Only types in the pcf package will ever be loaded
    if (!type.startsWith("pcf.")) {
      return null;
    }
    // Marks this type as compiling while the node map loads the config, and pops it even if
    // loading throws.
    TypeSystem.pushCompilingType(this);
    try {
      return PLDependencies.getPCFService().getPCFNodeMap().loadConfigForType(type);
    } finally {
      TypeSystem.popCompilingType();
    }
  }

  /**
   * Create the ITypeInfo for this type
   */
  private void maybeDeclCompile() {
    // Fast path without the lock; DeclCompiling is included so other threads wait on the lock for
    // a compile in progress.
    if (_compilationState == IPCFType.CompilationState.NotCompiled ||
        _compilationState == IPCFType.CompilationState.DeclCompiling) {
      TypeSystem.lock();
      try {
        // Rechecked under the lock, so re-entry during generateType sees DeclCompiling and returns
        // without a type info, the only case the final assertion allows.
        if (_compilationState == IPCFType.CompilationState.NotCompiled) {
          _compilationState = IPCFType.CompilationState.DeclCompiling;
          try {
            _rootScope = new PCFTypeScope((IPCFType)TypeSystem.getOrCreateTypeReference(this));

            _config = getConfigForType(_name);
            // Generation fills the root scope with methods, variables and interfaces, so it must
            // finish before the scope is compiled and read into the type info.
            _config.generateType(_rootScope, true, Collections.emptyList(), false);
           
            _rootScope.declCompile(TypeSystem.getCompiledGosuClassSymbolTable());

            // The type info copies the scope's methods and public variables, so it is built after
            // declCompile.
            _typeInfo = new PCFTypeInfo((IPCFType)TypeSystem.getOrCreateTypeReference(this), _rootScope);
            _compilationState = IPCFType.CompilationState.DeclCompiled;
          } finally {
            // Any exception above leaves the state at DeclCompiling, and it is reset so the next
            // call retries; _rootScope and _config may keep partial values.
            if (_compilationState == IPCFType.CompilationState.DeclCompiling) {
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
   * Fill in the ITypeInfo for this type
   */
  private void maybeDefnCompile() {
    // A plain definition compile collects no feature info records.
    maybeDefnCompile(null, null);
  }

  private void maybeDefnCompile(Set<IFeatureInfoRecord> featureInfoRecords, Stack<IFeatureInfo> enclosingFeatureInfos) {
    if (_compilationState != IPCFType.CompilationState.DefnCompiled) {
      TypeSystem.lock();
      // The type stays marked as compiling for the whole definition compile, and both the mark and
      // the lock are released in finally.
      TypeSystem.pushCompilingType(this);
      try {
        if (_compilationState != IPCFType.CompilationState.DefnCompiled) {
          // The definition compile works on _rootScope, so the declaration compile has to run
          // first.
          maybeDeclCompile();
          if (getName().contains("GLAuditStateCostRowSet_total")) {
            System.out.println("maybeDefnCompile() -- " + getName());
          }

          // Problems are collected into these lists instead of thrown, and they are then wrapped
          // in _pe.
          ArrayList<PCFParseException> parseErrors = new ArrayList<>();
          ArrayList<PCFParseWarning> parseWarnings = new ArrayList<>();
          
          ISymbolTable nonStaticSymbolTable = CompiledPCFSymbolTable.getNonStaticScope();
          ISymbolTable staticSymbolTable = CompiledPCFSymbolTable.getStaticScope();

          _rootScope.definitionCompile(nonStaticSymbolTable, staticSymbolTable, featureInfoRecords, enclosingFeatureInfos, parseErrors, parseWarnings);

          _pe = new PCFTypeParseResultsException(getName(), parseWarnings, parseErrors);

          // If definitionCompile throws, the state is left unchanged, so the next call compiles
          // again and _pe keeps its previous value.
          _compilationState = IPCFType.CompilationState.DefnCompiled;
        }
      } finally {
        TypeSystem.popCompilingType();
        TypeSystem.unlock();
      }
    }
  }

  public PCFTypeParseResultsException getParseResultsException() {
    // Forces the definition compile so that _pe is not null.
    maybeDefnCompile();
    return _pe;
  }

  public PCFElementConfig getConfig() {
    maybeDeclCompile();
    return _config;
  }

  public PLXMLNode getPCFNode() {
    return getConfig().getXMLNode();
  }

  public int translateOffset(int recordOffset) {
    // locations are already translated
    return recordOffset;
  }

  public int translateLength(int recordLength) {
    return recordLength;
  }

  public String getCodeValue(PLXMLNode plxmlNode) {
    // The node is ignored; the code value is always the type's full name.
    return getName();
  }

  public void setCodeValue(PLXMLNode targetNode, String value) {
    throw new UnsupportedOperationException();
  }

  public String getAttributeName() {
    return "";
  }


}
