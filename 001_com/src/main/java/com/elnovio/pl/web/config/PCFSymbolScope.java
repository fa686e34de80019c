/*
 * Holds one level of a tree of symbol scopes used to compile a page config's expressions and code
 * block against Gosu symbol tables. Each scope collects page variables, properties, callable
 * methods, anonymous methods, location constructors, an optional code block and child scopes, and
 * gives features and children dotted string IDs built from its own ID. declCompile parses only the
 * code block's declarations, while definitionCompile pushes a scope on two symbol tables, compiles
 * every collected feature in a fixed order and recurses into children. Children can no longer be
 * added once either compile step runs, and parser issues are wrapped into page-config errors and
 * warnings with a line offset.
 */
package com.elnovio.pl.web.config;

import com.elnovio.pl.web.config.metadata.PCFParseException;
import com.elnovio.pl.web.config.metadata.PCFParseWarning;
import com.elnovio.pl.web.navigation.ConstructorConfig;
import com.elnovio.pl.web.navigation.page.CodeConfig;
import com.elnovio.pl.web.symbol.VariableTypeConfig;

import gw.lang.debugger.AbstractActivationContext;
import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.parser.GlobalScope;
import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IDynamicFunctionSymbol;
import gw.lang.parser.IDynamicPropertySymbol;
import gw.lang.parser.IFunctionSymbol;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.IParseIssue;
import gw.lang.parser.IProgramCompilerCallback;
import gw.lang.parser.IScope;
import gw.lang.parser.IScriptPartId;
import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.StandardScope;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.parser.exceptions.ParseException;
import gw.lang.parser.exceptions.ParseIssue;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.parser.exceptions.ParseWarning;
import gw.lang.parser.expressions.IProgram;
import gw.lang.parser.expressions.IVarStatement;
import gw.lang.parser.statements.IPropertyStatement;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.TypeSystem;
import gw.lang.tidb.AllFeatureInfoRecordsPredicate;
import gw.lang.tidb.IFeatureInfoRecord;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class PCFSymbolScope {
  /**
   * Each scope moves forward only: NotCompiled, then DeclCompiled, then DefnCompiled, so each
   * compile step runs at most once.
   */
  private enum CompilationState  {
    NotCompiled,
    DeclCompiled,
    DefnCompiled
  };

  /**
   * The ordinal is stored in the high 16 bits of a feature index (see makeFeatureID), so
   * reordering these constants changes every stored index.
   */
  private enum FeatureType  {
    AnonMethod,
    VariableType,
    LocationConstructor
  };

  private CompilationState _compilationState = CompilationState.NotCompiled;
  private PCFSymbolScope _parent;
  private ArrayList<PCFSymbolScope> _innerClasses;
  /**
   * Set by either compile step; after that addChild throws, because children compiled later would
   * miss the parent's pass.
   */
  private boolean _innerClassesLocked;
  private ArrayList<AnonymousMethod> _anonymousMethods;
  /**
   * Set by addCodeSegment; a later call replaces the earlier block.
   */
  private CodeConfig _codeSegement;
  /**
   * Filled from the code block's function declarations, keyed case-insensitively; stays null while
   * no code block has been parsed.
   */
  private Map<CaseInsensitiveCharSequence, IDynamicFunctionSymbol> _codeBlockFunctions;
  private ArrayList<PCFVariableSymbol> _pageVariables;
  private ArrayList<LocationConstructorDefinition> _locationConstructors;
  private ArrayList<MethodDefinition> _callableMethods;
  /**
   * Dotted path of child positions from the root, whose ID is the empty string; feature IDs are
   * this value plus a suffix.
   */
  private String _featureInfoID;

  /**
   * A root (null parent) gets the empty ID here; a child gets its ID from the parent's addChild,
   * e.g. the root's first child ".0" and that child's second child ".0.1".
   */
  public PCFSymbolScope(PCFSymbolScope parent) {
    _parent = parent;
    if(_parent != null) {
      _parent.addChild(this);
    }
    else {
      _featureInfoID = "";
    }
  }

  /**
   * The new child's ID is the parent ID plus its position before insertion, interned so equal IDs
   * share one String instance.
   */
  private void addChild(PCFSymbolScope pcfType) {
    if (_innerClassesLocked) {
      throw new IllegalStateException();
    }
    if(_innerClasses == null) {
      _innerClasses = new ArrayList<PCFSymbolScope>(2);
    }
    pcfType._featureInfoID = (_featureInfoID + "." + _innerClasses.size()).intern();
    _innerClasses.add(pcfType);
  }

  /**
   * Returns null for a missing list or any position out of range instead of throwing.
   */
  public PCFSymbolScope getChildByIndex(int scopeId) {
    if(_innerClasses != null && scopeId >= 0 && scopeId < _innerClasses.size())
      return _innerClasses.get(scopeId);

    return null;
  }

  /**
   * Decodes an index from makeFeatureID: for 65539, 65539 >> 16 = 1 picks VariableType and 65539 &
   * 0xFFFF = 3 picks the fourth page variable. A high part outside 0..2 is not a valid ordinal,
   * and values() indexing then throws; an out-of-range low part returns null.
   */
  public IPCFIndexableFeature getFeatureByIndex(int index) {
    FeatureType type= FeatureType.values()[index >> 16];
    switch (type) {
      case AnonMethod: {
        int anonIndex = index & 0xFFFF;
        return _anonymousMethods != null && anonIndex >= 0 && anonIndex < _anonymousMethods.size() ? _anonymousMethods.get(anonIndex) : null;
      }
      case VariableType:{
        int varIndex = index & 0xFFFF;
        return _pageVariables != null && varIndex >= 0 && varIndex < _pageVariables.size() ? _pageVariables.get(varIndex) : null;
      }
      case LocationConstructor:{
        int constructorIndex = index & 0xFFFF;
        return _locationConstructors != null && constructorIndex >= 0 && constructorIndex < _locationConstructors.size() ? _locationConstructors.get(constructorIndex) : null;
      }
    }
    return null;
  }

  /**
   * Walks up the parent chain; on a scope with no parent this body would dereference null, so only
   * nested scopes rely on it.
   */
  protected IScriptPartId getScriptPartId() {
    return _parent.getScriptPartId();
  }

  /**
   * Builds a table for declaration-only parsing by recursing to the root, which creates the table
   * and pushes the single scope that every level then writes into; outer levels add their symbols
   * before inner ones. The type system lock is taken at each level and released in finally even if
   * parsing throws.
   */
  public ISymbolTable getDeclCompileSymbolTable(boolean includeCodeBlock) {
    TypeSystem.lock();
    try {
      ISymbolTable symbolTable;
      if(_parent != null) {
        symbolTable = _parent.getDeclCompileSymbolTable(includeCodeBlock);
      }
      else {
        symbolTable = new StandardSymbolTable(true);
        IScope<CaseInsensitiveCharSequence, ISymbol> scope = makeScope();
        symbolTable.pushScope(scope);
      }

      Map<CaseInsensitiveCharSequence, Set<IFunctionSymbol>> declSymbols = new HashMap<CaseInsensitiveCharSequence, Set<IFunctionSymbol>>();
      for (Object symbol : symbolTable.getSymbols().values()) {
        if (symbol instanceof IDynamicFunctionSymbol) {
          addDeclSymbol(declSymbols, (IDynamicFunctionSymbol) symbol);
        }
      }

      // Callables are declared before page variables and the code block so both can refer to them.
      if (_callableMethods != null) {
        _callableMethods.trimToSize();
        // Code blocks below may use functions defined in later callables so declCompile all callables up front
        for (MethodDefinition methodDefinition : _callableMethods) {
          methodDefinition.declCompile(symbolTable, symbolTable);
        }
      }

      if(_pageVariables != null) {
        _pageVariables.trimToSize();
        for (PCFVariableSymbol variable : _pageVariables) {
          symbolTable.putSymbol(variable);
        }
      }
      // Only declarations of the code block are parsed here; their function and property symbols
      // are added so nested scopes can call them.
      if(_codeSegement != null && includeCodeBlock) {
        IGosuParser parser = GosuParserFactory.createParser(_codeSegement.getBodyText(), symbolTable, null);
        parser.setCaptureSymbolsForEval(true);
        parser.setTypeUsesMap(PCFClassMapImpl.getTypeUsesMap());
        try {
          ISymbol[] dynamicSymbols = parser.parseProgramFunctionsOrPropertyDecls(getScriptPartId(), true, true);
          for (ISymbol symbol : dynamicSymbols) {
            symbolTable.putSymbol(symbol);
          }
        } catch (ParseResultsException e) {
          //Ignore any parse exceptions here since the actual pcf compile reports them
        }
      }
      return symbolTable;
    }
    finally {
      TypeSystem.unlock();
    }
  }

  /**
   * Parses the code block's declarations in a temporary scope that is popped in finally, so the
   * caller's table is left as it was. The state becomes DeclCompiled even when the parse fails,
   * and a repeated call does nothing.
   */
  public void declCompile(ISymbolTable symbolTable) {
    if(_compilationState == CompilationState.NotCompiled) {
      _innerClassesLocked = true;
      IScope<CaseInsensitiveCharSequence, ISymbol> scope = makeScope();
      symbolTable.pushScope(scope);
      try {

        if(_codeSegement != null) {
          IGosuParser parser = GosuParserFactory.createParser(_codeSegement.getBodyText(), symbolTable, null);
          parser.setCaptureSymbolsForEval(true);
          parser.setTypeUsesMap(PCFClassMapImpl.getTypeUsesMap());
          try {
            ISymbol[] dynamicSymbols = parser.parseProgramFunctionsOrPropertyDecls(getScriptPartId(), false, false);
            // The map is created only after a successful parse, so a failed parse leaves
            // getCodeBlockFunctions returning null.
            _codeBlockFunctions = new HashMap<CaseInsensitiveCharSequence, IDynamicFunctionSymbol>();
            for (ISymbol symbol : dynamicSymbols) {
              if (symbol instanceof IDynamicFunctionSymbol) {
                _codeBlockFunctions.put(symbol.getCaseInsensitiveName(), (IDynamicFunctionSymbol) symbol);
              }
            }
          } catch (ParseResultsException e) {
            //Ignore any parse exceptions here since the actual pcf compile reports them
          }
        }
        _compilationState = CompilationState.DeclCompiled;
      } finally {
        symbolTable.popScope();
      }
    }
  }

  /**
   * Runs from NotCompiled or DeclCompiled, so each scope is defined at most once. The order is
   * callables, page variables, code block, anonymous methods, constructors, then child scopes,
   * which recurse with this level's scopes still pushed so they see its symbols. Both scopes are
   * popped in finally; the state becomes DefnCompiled only if nothing threw.
   */
  public void definitionCompile(ISymbolTable nonStaticSymbolTable, ISymbolTable staticSymbolTable, Set<IFeatureInfoRecord> featureInfoRecords, Stack<IFeatureInfo> enclosingFeatureInfos, ArrayList<PCFParseException> parseErrors, ArrayList<PCFParseWarning> parseWarnings) {
    if(_compilationState == CompilationState.NotCompiled || _compilationState == CompilationState.DeclCompiled) {
      _innerClassesLocked = true;
      Map<CaseInsensitiveCharSequence, Set<IFunctionSymbol>> declSymbols = new HashMap<CaseInsensitiveCharSequence, Set<IFunctionSymbol>>();

      IScope<CaseInsensitiveCharSequence, ISymbol> scope = makeScope();
      nonStaticSymbolTable.pushScope(scope);
      IScope<CaseInsensitiveCharSequence, ISymbol> staticScope = makeScope();
      staticSymbolTable.pushScope(staticScope);
      try {

        // Gathers the dynamic functions already visible, grouped by name; the map is handed to the
        // code block parser and to each anonymous method, and the code block adds its own
        // functions to it.
        for (Object symbol : nonStaticSymbolTable.getSymbols().values()) {
          if(symbol instanceof IDynamicFunctionSymbol) {
            addDeclSymbol(declSymbols, (IDynamicFunctionSymbol) symbol);
          }
        }

        if (_callableMethods != null) {
          _callableMethods.trimToSize();
          // Code blocks below may use functions defined in later callables so declCompile all callables up front
          for (MethodDefinition methodDefinition : _callableMethods) {
            methodDefinition.declCompile(nonStaticSymbolTable, staticSymbolTable);
          }
        }
        if(_pageVariables != null) {
          _pageVariables.trimToSize();
          for (PCFVariableSymbol variable : _pageVariables) {
            // Each variable goes into the scope before it compiles, so it sees itself and earlier
            // variables but not later ones.
            scope.put(variable.getCaseInsensitiveName(), variable);
            variable.compile(nonStaticSymbolTable, featureInfoRecords, enclosingFeatureInfos, parseErrors, parseWarnings);
          }
        }

        if(_codeSegement != null) {
          parseCodeSegment(_codeSegement, nonStaticSymbolTable, staticSymbolTable, scope, declSymbols, featureInfoRecords, parseErrors, parseWarnings);
        }

        if(_anonymousMethods != null) {
          _anonymousMethods.trimToSize();
          for (int i = 0; i < _anonymousMethods.size(); i++) {
            AnonymousMethod method = _anonymousMethods.get(i);
            // Anonymous method IDs use the plain list position, e.g. ".0.2" for the third one
            // under ".0", without the feature-type bits used for variables and constructors.
            method.compile(nonStaticSymbolTable, staticSymbolTable, declSymbols, (_featureInfoID + "." + i).intern(), featureInfoRecords, enclosingFeatureInfos, getScriptPartId(), parseErrors, parseWarnings);
          }
        }
        if(_locationConstructors != null) {
          _locationConstructors.trimToSize();
          for (LocationConstructorDefinition constructorDefinition : _locationConstructors) {
            constructorDefinition.compile(nonStaticSymbolTable, featureInfoRecords, enclosingFeatureInfos, parseErrors);
          }
        }
        if(_innerClasses != null) {
          _innerClasses.trimToSize();
          for (PCFSymbolScope innerClass : _innerClasses) {
            innerClass.definitionCompile(nonStaticSymbolTable, staticSymbolTable, featureInfoRecords, enclosingFeatureInfos, parseErrors, parseWarnings);
          }
        }
        _compilationState = CompilationState.DefnCompiled;
      } finally {
        nonStaticSymbolTable.popScope();
        staticSymbolTable.popScope();
      }
    }
  }

  /**
   * Groups function symbols by case-insensitive display name, so overloads share one set; adding
   * the same symbol twice keeps one entry.
   */
  static void addDeclSymbol(Map<CaseInsensitiveCharSequence, Set<IFunctionSymbol>> declSymbols, IFunctionSymbol functionSymbol) {
    CaseInsensitiveCharSequence displayName = CaseInsensitiveCharSequence.get(functionSymbol.getDisplayName());
    Set<IFunctionSymbol> set = declSymbols.get(displayName);
    if(set == null) {
      set = new HashSet<IFunctionSymbol>();
      declSymbols.put(displayName, set);
    }
    set.add(functionSymbol);
  }

  /**
   * Only the root scope gets an activation context, one that is transparent and has no label;
   * nested levels use a plain StandardScope.
   */
  private IScope<CaseInsensitiveCharSequence, ISymbol> makeScope() {
    IScope<CaseInsensitiveCharSequence, ISymbol> scope;
    if (_parent == null) {
      scope = (IScope) new StandardScope(
          new AbstractActivationContext(null) {
            public String getLabel() {
              return null;
            }

            public boolean isTransparent() {
              return true;
            }
          });
    } else {
      scope = (IScope) new StandardScope();
    }
    return scope;
  }

  /**
   * Parses the whole code block as a program. Top-level var statements become
   * PCFVarSymbolFromCodeBlock symbols tied to the code block's parent config, while vars inside
   * blocks or functions go to the parser's default callback, captured before it is replaced.
   */
  private void parseCodeSegment(CodeConfig config, ISymbolTable nonStaticSymbolTable, ISymbolTable staticSymbolTable, IScope<CaseInsensitiveCharSequence, ISymbol> scope, Map<CaseInsensitiveCharSequence, Set<IFunctionSymbol>> declSymbols, Set<IFeatureInfoRecord> featureInfoRecords, ArrayList<PCFParseException> parseErrors, ArrayList<PCFParseWarning> parseWarnings) {
    ISymbolTable symbolTable = nonStaticSymbolTable;
    IGosuParser parser = GosuParserFactory.createParser(config.getBodyText(), symbolTable, null);
    parser.setCaptureSymbolsForEval(true);
    parser.setTypeUsesMap(PCFClassMapImpl.getTypeUsesMap());
    final IProgramCompilerCallback defaultCallback = parser.getProgramCompilerCallback();
    IProgramCompilerCallback compilerCallback = new IProgramCompilerCallback() {
      @Override
      public ISymbol createLocalVarSymbol(IGosuParser parser, CaseInsensitiveCharSequence insensitiveIdentifier, IType type, GlobalScope scope, ISymbolTable symTable, IVarStatement varStmt) {
        if(!parser.isParsingBlock() && !parser.isParsingFunction()) {
          return new PCFVarSymbolFromCodeBlock(_codeSegement.getParent(), insensitiveIdentifier, type,  varStmt);
        }
        return defaultCallback.createLocalVarSymbol(parser, insensitiveIdentifier, type, scope, symTable, varStmt);
      }
    };
    parser.setProgramCompilerCallback(compilerCallback);
    try {
      parser.setDfsDeclInSetByName(declSymbols);
      IProgram iProgram = parser.parseProgram(getScriptPartId(), false, null);
      extractStuffFromProgram(nonStaticSymbolTable, staticSymbolTable, declSymbols, iProgram, featureInfoRecords);
      translateParseWarnings(config, "", 0, parseWarnings, iProgram.getParseWarnings());

    } catch (ParseResultsException e) {
      translateParseExceptions(config, "", 0, parseErrors, e.getParseExceptions());
      translateParseWarnings(config, "", 0, parseWarnings, e.getParseWarnings());
      if (e.getParsedElement() instanceof IProgram) {
        IProgram iProgram = (IProgram) e.getParsedElement();
        extractStuffFromProgram(nonStaticSymbolTable, staticSymbolTable, declSymbols, iProgram, featureInfoRecords);
      }
    }
  }

  /**
   * Registers every function and property of the parsed program in the non-static table, and
   * static ones also in the static table. It also records functions for getCodeBlockFunctions,
   * adds them to the overload map, and points the matching type-info method, found by display name
   * and argument types, at the new symbol.
   */
  private void extractStuffFromProgram(ISymbolTable nonStaticSymbolTable, ISymbolTable staticSymbolTable, Map<CaseInsensitiveCharSequence, Set<IFunctionSymbol>> declSymbols, IProgram iProgram, Set<IFeatureInfoRecord> featureInfoRecords) {
    Map<String, IDynamicFunctionSymbol> functions = iProgram.getFunctions();
    for (IDynamicFunctionSymbol functionSymbol : functions.values()) {
      if(functionSymbol.isStatic()) {
        staticSymbolTable.putSymbol(functionSymbol);
        functionSymbol.setDynamicSymbolTable(staticSymbolTable);
      }

      nonStaticSymbolTable.putSymbol(functionSymbol);
      functionSymbol.setDynamicSymbolTable(nonStaticSymbolTable);
      addDeclSymbol(declSymbols, functionSymbol);
      // The map is missing when declCompile was skipped or its parse failed
      if (_codeBlockFunctions == null) {
        _codeBlockFunctions = new HashMap<CaseInsensitiveCharSequence, IDynamicFunctionSymbol>();
      }
      _codeBlockFunctions.put(functionSymbol.getCaseInsensitiveName(), functionSymbol);
      PCFTypeInfo typeInfo = (PCFTypeInfo) getPCFType().getTypeInfo();
      PCFDFSMethodInfo methodInfo = (PCFDFSMethodInfo) typeInfo.getMethod(functionSymbol.getDisplayName(), functionSymbol.getArgTypes());
      if(methodInfo != null) {
        methodInfo.updateFunctionSymbol(functionSymbol);
      }
    }

    ArrayList<IPropertyStatement> propertyStatements = new ArrayList<IPropertyStatement>();
    iProgram.getContainedParsedElementsByType(IPropertyStatement.class, propertyStatements);
    for (IPropertyStatement propertyStatement : propertyStatements) {
      IDynamicPropertySymbol dps = propertyStatement.getDps();
      if(dps.isStatic()) {
        staticSymbolTable.putSymbol(dps);
        dps.setDynamicSymbolTable(staticSymbolTable);
      }

      nonStaticSymbolTable.putSymbol(dps);
      dps.setDynamicSymbolTable(nonStaticSymbolTable);
    }

    // A null set means the caller does not want feature info records; nothing is collected then.
    if(featureInfoRecords != null) {
      featureInfoRecords.addAll(iProgram.getFeatureInfoRecords(AllFeatureInfoRecordsPredicate.INSTANCE));
    }
  }

  /**
   * Returns null when no code block functions were recorded; otherwise it is the map's live values
   * view.
   */
  public Collection<IDynamicFunctionSymbol> getCodeBlockFunctions() {
    return _codeBlockFunctions == null ? null : _codeBlockFunctions.values();
  }

  /**
   * Names in varsToIgnore are skipped without taking a position, so IDs stay dense. Each kept
   * variable gets an ID from its position, e.g. the first one in scope ".0" gets ".0.65536",
   * because makeFeatureID(VariableType, 0) is 1 << 16.
   */
  public void addVariables(PCFElementConfig parent, Collection<? extends VariableTypeConfig> variables, List<String> varsToIgnore, boolean shouldIndex) {
    if (_pageVariables == null) {
      _pageVariables = new ArrayList<PCFVariableSymbol>(variables.size());
    }
    for (VariableTypeConfig variable : variables) {
      if(varsToIgnore != null && varsToIgnore.contains(variable.getName())){
        continue;
      }
      variable.addInitialValueExpressionAsMethod(this, parent);
      PCFVariableSymbol pcfVariableSymbol = new PCFVariableSymbol(parent, variable, (_featureInfoID + "." + makeFeatureID(FeatureType.VariableType, _pageVariables.size())).intern(), variable.getName(), variable.getTypeReference());
      pcfVariableSymbol.setShouldIndex(shouldIndex);
      _pageVariables.add(pcfVariableSymbol);
    }
  }

  /**
   * Unlike addVariables, this adds no feature ID and no ignore filtering, but the property still
   * takes a position in the same list that getFeatureByIndex reads.
   */
  public void addProperty(PCFElementConfig config, CaseInsensitiveCharSequence entryName, LazyType type, boolean isWriteable, IPropertyAccessor accessor, boolean isPublic) {
    if (_pageVariables == null) {
      _pageVariables = new ArrayList<PCFVariableSymbol>(2);
    }
    _pageVariables.add(new PCFVariableSymbol(config, entryName, type, isWriteable, isPublic, accessor));
  }

  public void addCodeSegment(CodeConfig config) {
    _codeSegement = config;
  }

  /**
   * Shortcut for a method with no arguments whose return type is the reflected type of the given
   * class.
   */
  public void addCallableMethod(PCFElementConfig config, String methodName, Class<?> returnType, IMethodCallHandler methodCallHandler, Annotation... annotations) {
    assertNotCompiled();
    addCallableMethod(config, methodName, new LazyType(TypeSystem.get(returnType)), new LazyType[0], methodCallHandler, annotations);
  }

  public void addCallableMethod(PCFElementConfig config, String methodName, LazyType returnType, LazyType[] argTypes, IMethodCallHandler methodCallHandler, Annotation... annotations) {
    assertNotCompiled();
    if(_callableMethods == null) {
      _callableMethods = new ArrayList<MethodDefinition>(2);
    }
    _callableMethods.add(new MethodDefinition(config,
        methodName, returnType, argTypes, false, methodCallHandler, annotations));
  }

  public void addLocationConstructor(ConstructorConfig constructorConfig) {
    assertNotCompiled();
    if(_locationConstructors == null) {
      _locationConstructors = new ArrayList<LocationConstructorDefinition>(2);
    }
    // The ID encodes the constructor's position with LocationConstructor's ordinal, e.g. the first
    // one gets (2 << 16) + 0 = 131072 after the scope's ID and a dot.
    _locationConstructors.add(new LocationConstructorDefinition((_featureInfoID + "." + makeFeatureID(FeatureType.LocationConstructor, _locationConstructors.size())).intern(), constructorConfig));
  }

  public AnonymousMethod addAnonymousMethod(PCFElementConfig config, String attributeName, boolean isStatement, String expression, CharSequence[] argNames, CharSequence[] argTypes, boolean isStatic, LazyType returnType) {
    assertNotCompiled();
    if(_anonymousMethods == null) {
      _anonymousMethods = new ArrayList<AnonymousMethod>(2);
    }
    AnonymousMethod method = new AnonymousMethod(config, attributeName, argNames, argTypes, isStatement, expression, isStatic, returnType);
    _anonymousMethods.add(method);
    return method;
  }

  /**
   * Packs the ordinal into the high 16 bits and the position into the low 16, so positions must
   * stay below 65536 for getFeatureByIndex to decode them.
   */
  public static int makeFeatureID(FeatureType anonMethod, int position) {
    return (anonMethod.ordinal() << 16) + position;
  }

  /**
   * Delegates to the parent, so the check a call reaches depends on the chain ending in a scope
   * that overrides it.
   */
  protected void assertNotCompiled() {
    _parent.assertNotCompiled();
  }

  public List<PCFVariableSymbol> getPageVariables() {
    return _pageVariables;
  }

  public Collection<MethodDefinition> getCallableMethods() {
    return _callableMethods;
  }

  /**
   * Each source issue is cast to ParseIssue before dispatch by its concrete type.
   */
  static void translateParseIssues(PCFElementConfig config, String attributeName, int offset, List<ParseIssue> intoIssues, List<? extends IParseIssue> sourceIssues) {
    for (IParseIssue parseIssue : sourceIssues) {
      ParseIssue issue = (ParseIssue) parseIssue;
      translateParseIssue(config, attributeName, offset, intoIssues, issue);
    }
  }

  /**
   * Every source entry must be a ParseException, or the cast fails.
   */
  static void translateParseExceptions(PCFElementConfig config, String attributeName, int offset, List<PCFParseException> intoIssues, List<IParseIssue> sourceIssues) {
    for (IParseIssue parseIssue : sourceIssues) {
      translateParseException(config, attributeName, offset, intoIssues, (ParseException) parseIssue);
    }
  }

  static void translateParseWarnings(PCFElementConfig config, String attributeName, int offset, List<PCFParseWarning> intoIssues, List<IParseIssue> sourceIssues) {
    for (int i = 0; i < sourceIssues.size(); i++) {
      IParseIssue parseIssue = sourceIssues.get(i);
      translateParseWarning(config, attributeName, offset, intoIssues, (ParseWarning) parseIssue);
    }
  }

  public static void translateParseIssue(PCFElementConfig config, String attributeName, int offset, List<ParseIssue> intoIssues, ParseIssue issue) {
    if (issue instanceof ParseWarning) {
      gw.xml.FileNameAndLineNumber lineNumber = config == null ? null : config.getFileAndLineNumber();
      PCFParseWarning parseWarning = new PCFParseWarning(config, attributeName, offset,  lineNumber == null ? 0 : -(lineNumber.getLineNumber() - 1), (ParseWarning) issue);
      if (issue.getStateSource() != null) {
        parseWarning.setStateSource(issue.getStateSource());
      }
      ((List) intoIssues).add(parseWarning);
    } else if (issue instanceof ParseException) {
      gw.xml.FileNameAndLineNumber lineNumber = config == null ? null : config.getFileAndLineNumber();
      PCFParseException parseException = new PCFParseException(config, attributeName, offset, lineNumber == null ? 0 : -(lineNumber.getLineNumber() - 1), (ParseException) issue);
      if (issue.getStateSource() != null) {
        parseException.setStateSource(issue.getStateSource());
      }
      ((List) intoIssues).add(parseException);
    } else {
      intoIssues.add(issue);
    }
  }

  /**
   * Same offset rule as translateParseIssue; the state source is copied only when the issue
   * carries one.
   */
  public static void translateParseException(PCFElementConfig config, String attributeName, int offset, List<PCFParseException> intoIssues, ParseException issue) {
    gw.xml.FileNameAndLineNumber lineNumber = config == null ? null : config.getFileAndLineNumber();
    PCFParseException parseException = new PCFParseException(config, attributeName, offset, lineNumber == null ? 0 : -(lineNumber.getLineNumber() - 1), issue);
    if (issue.getStateSource() != null) {
      parseException.setStateSource(issue.getStateSource());
    }
    intoIssues.add(parseException);
  }

  /**
   * The instanceof test fails only for a null entry, which is therefore skipped rather than
   * wrapped.
   */
  public static void translateParseWarning(PCFElementConfig config, String attributeName, int offset, List<PCFParseWarning> intoIssues, ParseWarning issue) {
    if (issue instanceof ParseWarning) {
      gw.xml.FileNameAndLineNumber lineNumber = config == null ? null : config.getFileAndLineNumber();
      PCFParseWarning parseWarning = new PCFParseWarning(config, attributeName, offset,  lineNumber == null ? 0 : -(lineNumber.getLineNumber() - 1), issue);
      if (issue.getStateSource() != null) {
        parseWarning.setStateSource(issue.getStateSource());
      }
      intoIssues.add(parseWarning);
    }
  }

  public IPCFType getPCFType() {
    return _parent.getPCFType();
  }

  /**
   * Always returns null here; the block set by addCodeSegment is kept in _codeSegement and not
   * returned by this method.
   */
  protected CodeConfig getCodeSegment() {
    return null;
  }
}
