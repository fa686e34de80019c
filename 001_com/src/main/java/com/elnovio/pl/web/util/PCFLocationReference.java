/*
 * Parses a location expression of the form id(args) into a location id and two generated
 * expression strings, one calling the location's createDestination and one calling its go, each
 * with the same argument list. The createDestination string is wrapped at construction in a
 * no-argument expression typed to Destination, which getDestination invokes against a this-object.
 * The id also names the location's type, its config and its XML node. Without an opening
 * parenthesis the constructor records a verification error and returns early, so every derived
 * field stays null.
 */
package com.elnovio.pl.web.util;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.util.StringUtil;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.xml.parser2.PLXMLNode;

import java.io.Serializable;

public class PCFLocationReference implements PCFTypeReference, Serializable {
  protected static final String CREATE_DESTINATION_METHOD = ".createDestination";
  private String _expression;
  private String _locationId;
  protected NoArgExpression _destinationExpression;
  private String _goExpressionStr;
  private String _newDestinationExpression;

  public PCFLocationReference(PCFElementConfig env, String expression, String attribute) {
    _expression = expression;
    int parenIndex = _expression.indexOf('(');
    if (parenIndex == -1) {
      PCFVerificationContextImpl.getCurrent().addError(env, attribute + " attribute must be of the form <location>(<arguments>)", attribute, null);
      return;
    }
    // The id is the text before the first parenthesis, and the rest is reused verbatim: "Foo(a,
    // b)" gives id "Foo" and argument list "(a, b)".
    _locationId = StringUtil.intern(_expression.substring(0, parenIndex == -1 ? _expression.length() : parenIndex));
    // With type prefix P this builds "P.Foo.createDestination(a, b)", and the go string below
    // builds "P.Foo.go(a, b)".
    _newDestinationExpression = PCF2TypeLoader.PCF_FQN_PREFIX + "." + _locationId + CREATE_DESTINATION_METHOD + _expression.substring(parenIndex);

    createDestinationExpression(env, attribute, Destination.class.getName(), _newDestinationExpression);

    _goExpressionStr = PCF2TypeLoader.PCF_FQN_PREFIX + "." + _locationId + ".go" + _expression.substring(parenIndex);
  }

  protected void createDestinationExpression(PCFElementConfig env, String attribute, String retType, String newDestinationExpression) {
    _destinationExpression = new NoArgExpression(env, attribute + "Destination", retType, attribute) {
      @Override
      public AnonymousMethod.IOffsetTranslator getOffsetTranslator() {
        return new AnonymousMethod.IOffsetTranslator() {
          public int getOffset(int expressionOffset) {
            // Offsets up to the end of the prefix-and-id part are returned as they are, and later
            // offsets are moved back by the length of the prefix, a dot and ".createDestination".
            if (expressionOffset < (PCF2TypeLoader.PCF_FQN_PREFIX + "." + _locationId).length()) {
              return expressionOffset;
            } else {
              return expressionOffset - (PCF2TypeLoader.PCF_FQN_PREFIX + "." + CREATE_DESTINATION_METHOD).length();
            }
          }

          public int getLength(int expressionLength) {
            return expressionLength - 4;
          }
        };
      }
    };
    // The field is passed here, not the method's own newDestinationExpression argument.
    _destinationExpression.set(_newDestinationExpression);
  }

  public String getGoExpression() {
    return _goExpressionStr;
  }

  public String getNewDestinationExpression() {
    return _newDestinationExpression;
  }

  public BaseMethodCall getDestinationExpression() {
    // This is null when the constructor returned early on a malformed expression.
    return _destinationExpression == null ? null : _destinationExpression.get();
  }

  public Destination getDestination(PCFThisSymbolProvider thisObj) {
    BaseMethodCall exp = getDestinationExpression();
    // This requires a successfully parsed expression, because otherwise exp is null.
    return (Destination) exp.invoke(thisObj);
  }

  public String getLocationId() {
    return _locationId;
  }

  public IType getType() {
    return TypeSystem.getByFullName(PCF2TypeLoader.PCF_FQN_PREFIX + "." + getLocationId());
  }

  public String getExpressionString() {
    return _expression;
  }

  public String getTypeName() {
    return PCF2TypeLoader.PCF_FQN_PREFIX + "." + getLocationId();
  }

  public String getRefName() {
    return getLocationId();
  }

  public PCFElementConfig getConfig() {
    // This requires the type resolved by name to be an IPCFType.
    return ((IPCFType)TypeSystem.getByFullName(getTypeName())).getConfig();
  }

  public PLXMLNode getLocationNode() {
    // The node is looked up by the bare location id, without the type prefix.
    return PLDependencies.getPCFService().getPCFNodeMap().getSingleNodeById(getLocationId());
  }
}
