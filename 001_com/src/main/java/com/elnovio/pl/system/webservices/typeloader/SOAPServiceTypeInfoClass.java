/*
 * Presents one WSDL binding to the Gosu type system as a type whose methods are the binding's
 * operations and whose constructors create a SOAPService for the binding's service.
 * getDeclaredMethods sorts the operations and builds one Axis OperationDesc per operation with
 * makeOperationDesc. It wraps each descriptor in a call handler that forwards the call to
 * SOAPServiceBase.makeCall, then reshapes the result to fit the declared array return type.
 * Deprecation text comes from the binding documentation through SOAPLoader.getDeprecated, and the
 * type declares no properties.
 */
package com.elnovio.pl.system.webservices.typeloader;

import gw.api.soap.SOAPServiceBase;
import gw.lang.GosuShop;
import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.parser.Keyword;
import gw.lang.reflect.ConstructorInfoBuilder;
import gw.lang.reflect.ExceptionInfoBuilder;
import gw.lang.reflect.FeatureManagerTypeInfoBase;
import gw.lang.reflect.IConstructorHandler;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.MethodInfoBuilder;
import gw.lang.reflect.ParameterInfoBuilder;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.wsdl.BindingOperation;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.OperationType;
import javax.wsdl.Part;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.QName;

import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.FaultDesc;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.Parameter;
import org.apache.axis.wsdl.symbolTable.Parameters;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.toJava.Utils;

public class SOAPServiceTypeInfoClass extends FeatureManagerTypeInfoBase<CaseInsensitiveCharSequence> {
  /**
   * Source of the operations, documentation, port QName, Axis binding entry and service QName used
   * throughout this type.
   */
  private final WSDLBinding _binding;
  /**
   * Read only to decide whether a document-style operation is treated as wrapped.
   */
  private final SymbolTable _symbolTable;
  private final SOAPLoader _soapLoader;

  public SOAPServiceTypeInfoClass(SOAPLoader soapLoader, SOAPServiceType ownersType, WSDLBinding binding, SymbolTable symbolTable) {
    super(ownersType);
    _binding = binding;
    _symbolTable = symbolTable;
    _soapLoader = soapLoader;
  }

  public List<? extends IPropertyInfo> getDeclaredProperties() {
    return Collections.emptyList();

  }

  /**
   * Whatever SOAPLoader extracts from the binding documentation; isDeprecated treats any non-null
   * result as deprecated.
   */
  public String getDeprecated() {
    return SOAPLoader.getDeprecated(getDescription());
  }

  @Override
  public String getDescription() {
    return _binding.getDocumentation();
  }

  @Override
  public boolean isDeprecated() {
    return getDeprecated() != null;
  }

  public List<? extends IMethodInfo> getDeclaredMethods() {
    List<WSDLBinding.WSDLOperation> operations = _binding.getOperations();
    // Sorts the list returned by getOperations in place, so the method order follows the natural
    // ordering of WSDLOperation.
    Collections.sort(operations);

    IMethodInfo[] methods = new IMethodInfo[operations.size()];
    int idx = 0;
    for (WSDLBinding.WSDLOperation operation : operations) {
      // A null return type name means the operation returns nothing, and no return type is set on
      // the method at all.
      final IType returnType = operation.getReturnType() == null ? null : TypeSystem.getByFullName(operation.getReturnType());
      BindingOperation bindingOperation = operation.getBindingOperation();
      final OperationDesc operationDesc = makeOperationDesc(operation);
      // The Axis descriptor carries the WSDL binding operation name, while the Gosu method name
      // comes from getMethodName.
      operationDesc.setName(bindingOperation.getName());

      ParameterInfoBuilder[] pib = new ParameterInfoBuilder[operation.getParameters().size()];
      int pidx = 0;
      for (WSDLBinding.WSDLOperationParameter param : operation.getParameters()) {
        pib[pidx++] = new ParameterInfoBuilder()
                .withName(param.getName())
                .withType(TypeSystem.getByFullName(param.getType()))
                .withDescription(param.getDocumentation());
      }

      ExceptionInfoBuilder[] eib = new ExceptionInfoBuilder[operation.getFaults().size()];
      int eidx = 0;
      for (WSDLBinding.WSDLOperationFault fault : operation.getFaults()) {
        // Both the exception name and its Gosu type come from the fault's type name.
        eib[eidx++] = new ExceptionInfoBuilder()
                .withName(fault.getTypeName())
                .withType(TypeSystem.getByFullName(fault.getTypeName()))
                .withDescription(fault.getDocumentation());
      }

      // Reserved Gosu words are escaped with a trailing underscore so the operation stays callable
      // as a method.
      MethodInfoBuilder mib = new MethodInfoBuilder()
              .withName(escapeGosuName(operation.getMethodName()))
              .withParameters(pib)
              .withDescription(operation.getDocumentation())
              .withDeprecated(SOAPLoader.getDeprecated(operation.getDocumentation()))
              .withExceptions(eib)
              .withCallHandler(new IMethodCallHandler() {
                // ctx is the object the method was called on and must be a SOAPServiceBase. Style
                // and use are passed on as their string values, together with the port, the SOAP
                // action and the MIME flag.
                public Object handleCall(Object ctx, Object... args) {
                  final SOAPServiceBase service = (SOAPServiceBase) ctx;
                  try {
                    Object ret = service.makeCall(_binding.getPortQName(), operationDesc, operation.getAction(), operation.getStyle().getValue(), operation.getUse().getValue(), operation.getHasMIME(), args);
                    // Results for void or non-array return types are passed through untouched.
                    if (returnType == null || !returnType.isArray()) {
                      return ret;
                    } else if (ret == null) {
                      // A null result for an array return type becomes an empty array, so callers
                      // get length zero and never null.
                      return returnType.getComponentType().makeArrayInstance(0);
                    } else if (ret instanceof Collection) {
                      Collection collection = (Collection) ret;
                      // Collections are copied in iteration order into a fresh array of the
                      // component type; for example, a three-element list gives an array of length
                      // 3.
                      ret = returnType.getComponentType().makeArrayInstance(collection.size());
                      int idx = 0;
                      for (Object obj : collection) {
                        returnType.setArrayComponent(ret, idx++, obj);
                      }
                      return ret;
                    } else {
                      IType retType = TypeSystem.getFromObject(ret);
                      if (returnType.isAssignableFrom(retType)) {
                        return ret; // A method that already returns an array.
                      } else if (!returnType.getComponentType().isAssignableFrom(retType)) {
                        return ret; // The return value cannot be reconciled with the declared (array) return type
                      } else {
                        // A single value of the component type is wrapped in a one-element array.
                        Object array = returnType.getComponentType().makeArrayInstance(1);
                        returnType.setArrayComponent(array, 0, ret);
                        return array;
                      }
                    }
                  } catch (Exception e) {
                    // Any failure, including one raised by makeCall itself, reaches the caller
                    // wrapped as a Gosu evaluation exception.
                    throw GosuShop.wrapInEvaluationException(e);
                  }                  
                }
              });
      if (returnType != null) {
        mib.withReturnType(returnType);
        mib.withReturnDescription(operation.getReturnDocumentation());
      }

      // Each built method is bound to this type info as its owner.
      methods[idx++] = mib.build(this);
    }
    return Arrays.asList(methods);
  }

  /**
   * Builds the Axis descriptor that makeCall needs. It holds the parameter and return QNames with
   * their XSI types, an element QName for wrapped operations, the style and use, and one FaultDesc
   * per fault. Java classes are left null throughout, so typing rests on the XML QNames.
   */
  private OperationDesc makeOperationDesc(WSDLBinding.WSDLOperation wsdlOperation) {
    final BindingOperation operation = wsdlOperation.getBindingOperation();
    BindingEntry bEntry = _binding.getBindingEntry();
    Parameters parameters = bEntry.getParameters(operation.getOperation());

    // If the operation style ("rpc", "document", "message", "wrapped") isn't
    // defined, use the binding style.
    String opStyle = null;
    // A SOAP 1.1 operation element ends the scan. SOAP 1.2 operation elements arrive as unknown
    // extensibility elements, and their style attribute is read without stopping, so a later
    // matching element overrides an earlier one.
    for (Iterator operationExtensibilityIterator = operation.getExtensibilityElements().iterator();
         operationExtensibilityIterator.hasNext();) {
      Object obj = operationExtensibilityIterator.next();
      if (obj instanceof SOAPOperation) {
        opStyle = ((javax.wsdl.extensions.soap.SOAPOperation) obj).getStyle();
        break;
      } else if (obj instanceof javax.wsdl.extensions.UnknownExtensibilityElement) {
        UnknownExtensibilityElement unkElement = (javax.wsdl.extensions.UnknownExtensibilityElement) obj;
        javax.xml.namespace.QName name = unkElement.getElementType();
        if (name.getNamespaceURI().equals("http://schemas.xmlsoap.org/wsdl/soap12/") &&
                name.getLocalPart().equals("operation")) {
          opStyle = unkElement.getElement().getAttribute("style");
        }
      }
    }

    // I) Construct the OperationDesc
    Operation ptOperation = operation.getOperation();
    OperationType type = ptOperation.getStyle();

    if (OperationType.NOTIFICATION.equals(type)) {
      // Notification?
    } else if (OperationType.SOLICIT_RESPONSE.equals(type)) {
      // Solicit-response?
    }

    String operName = operation.getName();
    OperationDesc oper = new OperationDesc();
    oper.setName(operName);

    // set up for doc/lit or doc/enc
    // Must set ElementQname based on input message part
    if (Style.WRAPPED.equals(wsdlOperation.getStyle())) {
      // Each null step here (no input, no message or no "parameters" part) leaves the element
      // QName unset.
      Input input = ptOperation.getInput();

      // The input may be null; don't set an element QName if so.
      Message message = input == null ? null : input.getMessage();

      Part params = message == null ? null : message.getPart("parameters");
      QName eltName =  params == null ? null : params.getElementName();

      if (eltName != null) {
        oper.setElementQName(eltName);
      }
    }

    // Each parameter name is reduced to the last local part through Utils.getLastLocalPart,
    // keeping its namespace. An item QName is added only for parameters whose type declares array
    // items.
    for (int j = 0; j < parameters.list.size(); ++j) {
      Parameter p = (Parameter) parameters.list.get(j);
      QName paramType = org.apache.axis.wsdl.toJava.Utils.getXSIType(p);
      Class javaType =  null;

      QName paramNameText = new QName(p.getQName().getNamespaceURI(), org.apache.axis.wsdl.toJava.Utils.getLastLocalPart(p.getQName().getLocalPart()));
      ParameterDesc param = new ParameterDesc(paramNameText,
              p.getMode(), paramType, javaType,
              p.isInHeader(), p.isOutHeader());

      QName itemQName = org.apache.axis.wsdl.toJava.Utils.getItemQName(p.getType());
      if (itemQName != null) {
        param.setItemQName(itemQName);
      }
      oper.addParameter(param);
    }

    Parameter returnParam = parameters.returnParam;
    // With no return parameter the operation is marked void with XMLType.AXIS_VOID.
    if (returnParam != null) {
      QName returnType = org.apache.axis.wsdl.toJava.Utils.getXSIType(returnParam);
      Class javaType = null;
      oper.setReturnType(returnType);
      oper.setReturnClass(javaType);

      QName returnQName = returnParam.getQName();

      if (returnQName != null) {
        oper.setReturnQName(new QName(returnQName.getNamespaceURI(), org.apache.axis.wsdl.toJava.Utils.getLastLocalPart(returnQName.getLocalPart())));
      }
      if (returnParam.isOutHeader()) {
        oper.setReturnHeader(true);
      }

      QName itemQName = org.apache.axis.wsdl.toJava.Utils.getItemQName(returnParam.getType());
      if (itemQName != null) {
        // The item QName goes onto the return parameter descriptor that setReturnType and
        // setReturnQName have already filled.
        ParameterDesc param = oper.getReturnParamDesc();
        param.setItemQName(itemQName);
      }
    } else {
      oper.setReturnType(XMLType.AXIS_VOID);
    }

    boolean hasMIME = org.apache.axis.wsdl.toJava.Utils.hasMIME(bEntry, operation);


    // A null operation style falls back to the style of the binding.
    Style style = Style.getStyle(opStyle, bEntry.getBindingStyle());
    Use use = bEntry.getInputBodyType(operation.getOperation());

    // are we doc/wrapped?
    if (style == Style.DOCUMENT && _symbolTable.isWrapped()) {
      // A document-style operation is promoted to wrapped when the symbol table reports the WSDL
      // as wrapped.
      style = Style.WRAPPED;
    }


      // Don't set the style/use if the operation has attachments.
      if (!hasMIME) {
        oper.setStyle(style);
        oper.setUse(use);
      }

    // Each fault becomes a FaultDesc built from its QName, type name, XML type and complex-type
    // flag.
    for (final WSDLBinding.WSDLOperationFault fault : wsdlOperation.getFaults()) {
      final FaultDesc faultDesc = new FaultDesc(
              fault.getQName(),
              fault.getTypeName(),
              fault.getXMLType(),
              fault.isComplexType());
      oper.addFault(faultDesc);
    }

    return oper;
  }

  /**
   * Two constructors share one handler: the first takes no arguments and the second takes one
   * urlOverride String. The handler treats a first argument, when there is one, as the URL
   * override and otherwise passes null to SOAPService.
   */
  public List<? extends IConstructorInfo> getDeclaredConstructors() {
    IConstructorHandler handler = new IConstructorHandler() {
      public Object newInstance(Object... args) {
        String urlOverride = null;
        if (args.length > 0) {
          urlOverride = (String) args[0];
        }
        return new SOAPService(_soapLoader, getOwnersType(), _binding.getService().getQName(), urlOverride);
      }

      // Any enclosing instance is ignored, and the call is handled the same way as the plain form.
      public Object newInstance(IGosuClassInstance enclosingClassInstance, Object... args) {
        return newInstance(args);
      }
    };
    List<IConstructorInfo> constructors = new ArrayList<IConstructorInfo>(2);
    constructors.add(new ConstructorInfoBuilder().withConstructorHandler(handler).build(this));
    constructors.add(new ConstructorInfoBuilder()
            .withParameters(new ParameterInfoBuilder[]{new ParameterInfoBuilder()
                    .withName("urlOverride")
                    .withType(String.class)})
            .withConstructorHandler(handler)
            .build(this));
    return constructors;
  }

  /**
   * Appends "_" to any name that Keyword.isReserved reports, so reserved word w becomes w_; other
   * names are returned unchanged.
   */
  public static String escapeGosuName(String name) {
    if (Keyword.isReserved(name)) {
      return name + "_";
    }
    return name;
  }
}
