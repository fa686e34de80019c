/*
 * Represents one WSDL binding as a Gosu type whose supertype is SOAPServiceBase and which has no
 * interfaces. The namespace and relative name are split from the fully qualified name once, at
 * construction. The type info is built from the binding and the Axis symbol table at the same time
 * and reused for every call.
 */
package com.elnovio.pl.system.webservices.typeloader;

import gw.api.soap.SOAPServiceBase;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeBase;
import gw.lang.reflect.TypeSystem;
import gw.util.GosuClassUtil;

import java.util.Collections;
import java.util.List;

import org.apache.axis.wsdl.symbolTable.SymbolTable;

public class SOAPServiceType extends TypeBase implements ISOAPType
{
  private final ITypeLoader _typeLoader;
  private final String _fullyQualifiedTypeName;
  private final String _namespace;
  private final String _relativeTypeName;
  private final ITypeInfo _typeInfo;
  public SOAPServiceType(SOAPLoader soapLoader,
                         ITypeLoader typeLoader, 
                         String fullyQualifiedTypeName, 
                         WSDLBinding binding,
                         SymbolTable symbolTable)
  {
    _typeLoader = typeLoader;
    _fullyQualifiedTypeName = fullyQualifiedTypeName;
    _namespace = GosuClassUtil.getPackage(_fullyQualifiedTypeName);
    _relativeTypeName = GosuClassUtil.getNameNoPackage(_fullyQualifiedTypeName);
    // Receives this type as a back reference; every other field is assigned before this line.
    _typeInfo = new SOAPServiceTypeInfoClass( soapLoader, this, binding, symbolTable );
  }

  public String getName()
  {
    return _fullyQualifiedTypeName;
  }

  public String getRelativeName() {
    return _relativeTypeName;
  }

  public String getNamespace()
  {
    return _namespace;
  }

  public ITypeLoader getTypeLoader()
  {
    return _typeLoader;
  }
  
  public IType getSupertype() {
    // Makes every service type assignable to SOAPServiceBase, the instance type that
    // SOAPLoader.createService passes to its call handlers.
    return TypeSystem.get(SOAPServiceBase.class);
  }
  
  public List<? extends IType> getInterfaces() {
    return Collections.emptyList();
  }

  public ITypeInfo getTypeInfo()
  {
    return _typeInfo;
  }
}
