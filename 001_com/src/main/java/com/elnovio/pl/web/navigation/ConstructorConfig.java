/*
 * Holds the configuration of one location entry-point constructor: its signature, the parameters
 * parsed from that signature with the Gosu parser, canVisit and title expressions, a parent
 * location reference and body text. Setting the signature reparses the parameters, so
 * getParameters reflects the last setSignature call and is null after a failed parse. The parsed
 * parameters are used twice later. addParameterTypeUses records a type use or reports an invalid
 * type for each parameter, and onVerifyWithTypesPopulated checks each parameter against the
 * enclosing location's variables by name and type.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.config.PCFClassMapImpl;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsBoolean;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;
import com.elnovio.pl.web.config.metadata.PCFParseException;
import com.elnovio.pl.web.navigation.Constructor.Parameter;
import com.elnovio.pl.web.symbol.VariableElementConfig;
import com.elnovio.pl.web.util.PCFLocationReference;

import gw.lang.GosuShop;
import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.IParseIssue;
import gw.lang.parser.IParseTree;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.exceptions.ParseException;
import gw.lang.parser.expressions.IIdentifierExpression;
import gw.lang.parser.expressions.IParameterDeclaration;
import gw.lang.parser.expressions.ITypeLiteralExpression;
import gw.lang.parser.resources.Res;
import gw.lang.reflect.IErrorType;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IMetaType;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.TypeSystem;
import gw.lang.tidb.IFeatureInfoId;
import gw.lang.tidb.IFeatureInfoRecord;
import gw.lang.tidb.IFeatureInfoRecordFactory;
import gw.xml.FileNameAndLineNumber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.lang.StringUtils;

public class ConstructorConfig extends PCFElementConfig {
  
  private String _signature;
  /**
   * Starts empty so a config with no signature has no parameters; becomes null when parsing fails,
   * which is why readers check for null.
   */
  private List<Parameter> _parameters = Collections.emptyList();
  private NoArgExpression _canVisit = new NoArgExpressionAsBoolean(this, "canVisit");
  private NoArgExpression _title = new NoArgExpressionAsString(this, "title");
  protected String _bodyText;

  private PCFLocationReference _parent;
  private String _canVisitExpr;

  public ConstructorConfig() {
  }
  
  public ConstructorConfig(String signature) {
    super();
    _signature = signature;
  }

  public String getBodyText() {
    return _bodyText;
  }

  @Override
  public void initNode(String elementName, FileNameAndLineNumber location, Map<String, String> attributes, String nodeValue) {
    // The body text is kept here, and the superclass receives an empty node value instead.
    super.initNode(elementName, location, attributes, "");
    _bodyText = nodeValue;
  }

  public String getSignature() {
    return _signature;
  }

  public void setSignature(String signature) {
    _signature = signature;
    parseParameters();
  }

  public List<String> getParamNames(){
    List<String> result = new ArrayList<String>();
    if (_parameters != null) {
      for (int i = 0; i < _parameters.size(); i++) {
        Parameter parameter = _parameters.get(i);
        result.add(parameter.getName());
      }
    }
    return result;
  }

  public PCFLocationReference getParentExpression() {
    return _parent;
  }

  public BaseMethodCall getCanVisit() {
    return _canVisit.get();
  }

  public BaseMethodCall getTitle() {
    return _title.get(); 
  }

  public void setCanVisit(String canVisit) {
    _canVisit.set(canVisit);
    _canVisitExpr = canVisit;
  }
  
  public String getCanVisitExpr() {
    return _canVisitExpr;
  }

  public void setParent(String parent) {
    // Once a non-empty parent is set, later calls are ignored; an empty or null value leaves it
    // null, so a later call can still set it.
    if (_parent == null) {
      _parent = StringUtils.isEmpty(parent) ? null : new PCFLocationReference(this, parent, "parent");
    }
  }

  public void setTitle(String title) {
    _title.set(title);
  }

  public List<Parameter> getParameters() {
    return _parameters;
  }

  private void parseParameters() {
    _parameters = parseParameters(_signature, this);
  }

  public void addParameterTypeUses(ISymbolTable symbolTable, Set<IFeatureInfoRecord> featureInfoRecords, Stack<IFeatureInfo> enclosingFeatureInfos, ArrayList<PCFParseException> parseErrors) {
    // Length of the name plus the opening parenthesis, e.g. 4 for "foo(", added to each
    // parameter's offset so positions are measured from the start of the full signature.
    int constructorPrefixLength = this.getSignature().indexOf("(") + 1;

    IFeatureInfoRecordFactory featureInfoRecordFactory = GosuShop.getFeatureInfoRecordFactory();

    if (this.getParameters() == null) {
      return;
    }
    for (Constructor.Parameter parameter : this.getParameters()) {
      LazyType type = parameter.getTypeReference();
      // An unresolved type is reported as an error on the type attribute, spanning the type name's
      // length, instead of being recorded as a use.
      if (type.get() instanceof IErrorType) {
        ParseException parseException = new ParseException(1, 0, 0, 0,
            type.getName().length(), symbolTable,
            Res.MSG_INVALID_TYPE_WITH_QUALIFIED_NAME,
            new Object[]{parameter.getName(), type.getName()});
        parseException.setStateSource(type.getName());
        PCFSymbolScope.translateParseException(this, "type", 0, parseErrors, parseException);
      } else {
        // The record is tied to the innermost enclosing feature and to the outermost one, cast to
        // type info; e.g. prefix 4 plus type offset 2 places the use at 6.
        featureInfoRecords.add(featureInfoRecordFactory.create(
            featureInfoRecordFactory.createID(IFeatureInfoId.FeatureType.TYPEREF, type.getName()),
            null,
            enclosingFeatureInfos.peek(),
            (ITypeInfo) enclosingFeatureInfos.firstElement(),
            constructorPrefixLength + parameter.getTypeOffsetInSignature(),
            parameter.getTypeLengthInSignature(),
            1,
            constructorPrefixLength + parameter.getTypeOffsetInSignature(),
            IFeatureInfoRecord.DefUse.READ,
            null));
      }
    }
  }

  /**
   * Parses without a config, so errors are reported against null; a failed parse yields an empty
   * list here rather than null.
   */
  public static List<String> getParamNames(String signature) {
    List<String> paramNames = new ArrayList<String>();
    List<Parameter> params = parseParameters(signature, null);
    if (params != null) {
      for (Parameter param : params) {
        paramNames.add(param.getName());
      }
    }
    return paramNames;
  }

  private static List<Parameter> parseParameters(String signature, ConstructorConfig config) {
    // A missing closing parenthesis is tolerated by appending one, so "foo(String a" is treated as
    // "foo(String a)".
    if (!signature.endsWith(")")) {
      signature += ")";
    }
    /**
     * The signature must be a name made of letters, digits, underscores or spaces,
     * followed by a parenthesized parameter list. If it is not, an error is
     * reported and null is returned.
     */
    if (!signature.matches("[a-zA-Z0-9_ ]+\\([^)]*\\)")) {
      PCFVerificationContextImpl.getCurrent().addError(
          config, "Invalid LocationEntryPoint signature: " + signature, 
          null);
      return null;
    }
      
    // Keeps the trimmed text between the parentheses, e.g. "foo( a : String )" gives "a : String".
    String strSignature = signature.substring(signature.indexOf("(") + 1, signature.lastIndexOf(")")).trim();
    // An empty list such as "foo()" returns an empty list without invoking the parser.
    if (strSignature.length() == 0) {
      return Collections.emptyList();
    }
    IGosuParser parser = GosuParserFactory.createParser(strSignature);
    parser.setTypeUsesMap(PCFClassMapImpl.getTypeUsesMap());
    try {
      // The tokenizer is advanced to the first token before the declaration list is parsed; an I/O
      // failure here is reported as an invalid signature.
      parser.getTokenizer().nextToken();
    } catch (IOException e) {
      PCFVerificationContextImpl.getCurrent().addError(
          config, "Invalid LocationEntryPoint signature: " + signature, 
          null);
      return null;
    }
    IIdentifierExpression pe = GosuShop.createIdentifierExpression();
    // Parse issues are collected on pe rather than thrown, and are checked only after all
    // parameters are built.
    parser.parseParameterDeclarationList(pe, false, null);
    List<Parameter> parameters = new ArrayList<Parameter>();
    // Each parse location is cast to a parameter declaration; the type literal's offset and length
    // are relative to strSignature.
    for (IParseTree parseTree : parser.getLocations()) {
      IParameterDeclaration element = (IParameterDeclaration) parseTree.getParsedElement();
      ITypeLiteralExpression typeLiteralExpression = element.getTypeLiteral();
      parameters.add(new Parameter(element.getParameterName().toString(), typeLiteralExpression.getType().getType().getName(),
          typeLiteralExpression.getLocation().getOffset(), typeLiteralExpression.getLocation().getLength()));
    }
    // Any parse issue discards the parameters already built and reports only the first issue's
    // console message.
    if (pe.hasParseExceptions()) {
      PCFVerificationContextImpl.getCurrent().addError(config, "Invalid LocationEntryPoint signature: " + signature + ": " +
          ((IParseIssue) pe.getParseExceptions().get(0)).getConsoleMessage(), null);
      return null;
    }
    return parameters;
  }

  @Override
  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
    // Skipped when the signature failed to parse, since that error was already reported.
    if (_parameters != null) {
      for (Parameter parameter : _parameters) {
        String specifiedType = parameter.getTypeReference().getNameFromType();
        String name = parameter.getName();
        
        boolean found = false;
        // Names match ignoring case against the parent's variables; the parent must be a
        // LocationConfig, and the first typed match decides.
        for (VariableElementConfig variable : ((LocationConfig) getParent()).getVariables()) {
          if (variable.getName() != null && StringUtils.equalsIgnoreCase(variable.getName().toString(), name)) {
            found = true;
            LazyType type = variable.getTypeReference();
            // A same-named variable without a type still counts as found; the loop moves on, so
            // only a later same-named variable with a type is compared.
            if (type == null) {
              continue;
            }
            IType varType = type.get();
            // Raw generic types, including array component types, are replaced by their default
            // parameterization before the names are compared.
            if (varType.isArray()) {
              varType = getFullyGenerifiedType(varType.getComponentType()).getArrayType();
            } else {
              varType = getFullyGenerifiedType(varType);
            }
            String strVarType = varType.getName();
  
            if (!StringUtils.equalsIgnoreCase(strVarType, specifiedType)) {
              context.addError(this, "The type specified for the " + name + " argument should be " + strVarType + ", but it is " + parameter.getTypeReference().getName(),
                  "signature", null);
            }
            break;
          }
        }
        if (!found) {
          context.addError(this, "The parameter name " + name + " must match one of the variables on the location.",
              "signature", null);
        }
      }
    }
  }

  private IType getFullyGenerifiedType(IType varType) {
    // Only raw generic types are converted; parameterized, meta and non-generic types come back
    // unchanged.
    if (varType.isGenericType() && !varType.isParameterizedType() && !(varType instanceof IMetaType)) {
      return TypeSystem.getDefaultParameterizedType(varType);
    }
    return varType;
  }

}
