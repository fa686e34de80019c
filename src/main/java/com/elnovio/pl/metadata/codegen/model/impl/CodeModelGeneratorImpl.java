package com.elnovio.pl.metadata.codegen.model.impl;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elnovio.codegen.CGUtil;
import com.elnovio.codegen.api.CGExpr;
import com.elnovio.codegen.declarations.CGAnnotation;
import com.elnovio.codegen.declarations.CGClassBase;
import com.elnovio.codegen.declarations.CGConstructor;
import com.elnovio.codegen.declarations.CGField;
import com.elnovio.codegen.declarations.CGGosuEnhancement;
import com.elnovio.codegen.declarations.CGGosuGetProperty;
import com.elnovio.codegen.declarations.CGGosuProperty;
import com.elnovio.codegen.declarations.CGGosuSetProperty;
import com.elnovio.codegen.declarations.CGJavaClass;
import com.elnovio.codegen.declarations.CGJavaInterface;
import com.elnovio.codegen.declarations.CGMethod;
import com.elnovio.codegen.declarations.CGModifier;
import com.elnovio.codegen.declarations.CGParameter;
import com.elnovio.codegen.expressions.CGBinaryExpr;
import com.elnovio.codegen.expressions.CGIfThenElseExpr;
import com.elnovio.codegen.expressions.CGInvocation;
import com.elnovio.codegen.expressions.CGNewExpr;
import com.elnovio.codegen.types.CGArrayType;
import com.elnovio.codegen.types.CGPrimitiveType;
import com.elnovio.codegen.types.CGType;
import com.elnovio.pl.classanalyzer.api.AnnotationArgument;
import com.elnovio.pl.classanalyzer.api.AnnotationDescriptor;
import com.elnovio.pl.classanalyzer.api.ArrayTypeDescriptor;
import com.elnovio.pl.classanalyzer.api.ClassDescriptor;
import com.elnovio.pl.classanalyzer.api.ClassTypeDescriptor;
import com.elnovio.pl.classanalyzer.api.Language;
import com.elnovio.pl.classanalyzer.api.MethodDescriptor;
import com.elnovio.pl.classanalyzer.api.ParameterDescriptor;
import com.elnovio.pl.classanalyzer.api.ParametrizedTypeDescriptor;
import com.elnovio.pl.classanalyzer.api.PropertyFieldDescriptor;
import com.elnovio.pl.classanalyzer.api.PropertyMethodDescriptor;
import com.elnovio.pl.classanalyzer.api.TypeDescriptor;
import com.elnovio.pl.classanalyzer.api.TypeParameterDescriptor;
import com.elnovio.pl.classanalyzer.api.TypeVariableTypeDescriptor;
import com.elnovio.pl.classanalyzer.api.WildcardTypeDescriptor;
import com.elnovio.pl.metadata.codegen.Codegen;
import com.elnovio.pl.metadata.codegen.CodegenException;
import com.elnovio.pl.metadata.codegen.code.ClassDescriptorLoader;
import com.elnovio.pl.metadata.codegen.common.progressmonitor.ProgressMonitorProxy;
import com.elnovio.pl.metadata.codegen.metadata.Array;
import com.elnovio.pl.metadata.codegen.metadata.ArrayAssociation;
import com.elnovio.pl.metadata.codegen.metadata.ArrayAssociationKeyType;
import com.elnovio.pl.metadata.codegen.metadata.ArrayAssociationType;
import com.elnovio.pl.metadata.codegen.metadata.BaseEntityType;
import com.elnovio.pl.metadata.codegen.metadata.Column;
import com.elnovio.pl.metadata.codegen.metadata.DataType;
import com.elnovio.pl.metadata.codegen.metadata.Entity;
import com.elnovio.pl.metadata.codegen.metadata.Field;
import com.elnovio.pl.metadata.codegen.metadata.ImplementedInterface;
import com.elnovio.pl.metadata.codegen.metadata.Link;
import com.elnovio.pl.metadata.codegen.metadata.MetadataAnalyzer;
import com.elnovio.pl.metadata.codegen.metadata.MetadataException;
import com.elnovio.pl.metadata.codegen.metadata.MonetaryAmount;
import com.elnovio.pl.metadata.codegen.metadata.Parameter;
import com.elnovio.pl.metadata.codegen.metadata.TypeCode;
import com.elnovio.pl.metadata.codegen.metadata.TypekeyField;
import com.elnovio.pl.metadata.codegen.metadata.Typelist;
import com.elnovio.pl.metadata.codegen.metadata.Visibility;
import com.elnovio.pl.metadata.codegen.model.CodeModel;
import com.elnovio.pl.metadata.codegen.model.CodeModelGenerator;
import com.elnovio.pl.metadata.codegen.names.TypeNameMap;
import com.elnovio.pl.metadata.codegen.request.CodegenRequest;
import com.elnovio.pl.metadata.codegen.request.GeneratedEntityFileType;
import com.elnovio.pl.metadata.codegen.request.GeneratedFileSet;
import com.elnovio.pl.metadata.codegen.request.GeneratedTypelistFileType;
import com.elnovio.pl.metadata.codegen.validation.Validator;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

public class CodeModelGeneratorImpl implements CodeModelGenerator
{
  private static final String DELEGATE_MANAGER_FIELD_NAME = "_delegateManager";
  private static final String DELEGATE_MAP_FIELD_NAME = "DELEGATE_MAP";
  private static final String FRIEND_ACCESSOR_FIELD_NAME = "FRIEND_ACCESSOR";
  private static final String INTERNAL_FIELD_NAME = "_internal";
  private static final String TYPE_KEY_IMPL_MANAGER_FIELD_NAME = "_typeKeyImplManager";
  private static final String INTERNAL_INNER_TYPE_NAME = "_Internal";
  private static final String BRANCH_VAR_NAME = "branch";
  private static final String BUNDLE_PROVIDER_VAR_NAME = "bundleProvider";
  private static final String EFFECTIVE_DATE_VAR_NAME = "effectiveDate";
  private static final String EXPIRATION_DATE_VAR_NAME = "expirationDate";
  private static final String IGNORED_VAR_NAME = "ignored";
  private static final String PARAMETERS_VAR_NAME = "parameters";
  private static final String __CREATE_INTERNAL_INTERFACE_METHOD_NAME = "__createInternalInterface";
  private static final String __GET_DELEGATE_MANAGER_METHOD_NAME = "__getDelegateManager";
  private static final String __GET_DELEGATE_MAP_METHOD_NAME = "__getDelegateMap";
  private static final String __GET_INTERNAL_INTERFACE_METHOD_NAME = "__getInternalInterface";
  private static final String GET_INTERNAL_INTERFACE_METHOD_NAME = "getInternalInterface";
  private static final String NEW_EMPTY_INSTANCE_METHOD_NAME = "newEmptyInstance";
  private static final String BEAN_PARAMETER_NAME = "bean";
  private static final String INTERFACE_NAME_PARAMETER_NAME = "interfaceName";
  private static final String TYPE_KEY_PARAMETER_NAME = "typeKey";
  private static final int MAX_TYPECODES_PER_CLASS = 0x00000800;

  @NotNull
  private final MetadataAnalyzer _metadataAnalyzer;
  @NotNull
  private final ClassDescriptorLoader _classDescriptorLoader;
  @NotNull
  private final TypeNameMap _typeNameMap;
  @NotNull
  private final ProgressMonitorProxy _progressMonitorProxy;
  @NotNull
  private final Validator _validator;
  private CodeModelImpl _codeModel;

  public CodeModelGeneratorImpl(@NotNull MetadataAnalyzer metadataAnalyzer, @NotNull ClassDescriptorLoader classDescriptorLoader, @NotNull TypeNameMap typeNameMap, @NotNull ProgressMonitorProxy progressMonitorProxy, @NotNull Validator validator)
  {
    _metadataAnalyzer = metadataAnalyzer;
    _classDescriptorLoader = classDescriptorLoader;
    _typeNameMap = typeNameMap;
    _progressMonitorProxy = progressMonitorProxy;
    _validator = validator;
  }

  @Override
  public CodeModel generate(CodegenRequest request)
  {
    _codeModel = new CodeModelImpl(_typeNameMap);

    Map<Typelist, GeneratedFileSet<GeneratedTypelistFileType>> typelistsToGenerate = Maps.newHashMapWithExpectedSize(request.getTypelistsToGenerate().size());
    for (GeneratedFileSet<GeneratedTypelistFileType> generatedFileSet : request.getTypelistsToGenerate())
    {
      _progressMonitorProxy.checkCanceled();
      try
      {
        Typelist typelist = _metadataAnalyzer.getTypelist(generatedFileSet.getObjectName());
        typelistsToGenerate.put(typelist, generatedFileSet);
      }
      catch (MetadataException mde)
      {
        mde.report(_progressMonitorProxy);
      }
      catch (CodegenException e)
      {
        _progressMonitorProxy.error(e);
      }
    }

    Map<Entity, GeneratedFileSet<GeneratedEntityFileType>> entitiesToGenerate = Maps.newHashMapWithExpectedSize(request.getEntitiesToGenerate().size());
    for (GeneratedFileSet<GeneratedEntityFileType> generatedFileSet : request.getEntitiesToGenerate())
    {
      _progressMonitorProxy.checkCanceled();
      try
      {
        Entity entity = _metadataAnalyzer.getEntity(generatedFileSet.getObjectName());
        entitiesToGenerate.put(entity, generatedFileSet);
      }
      catch (MetadataException mde)
      {
        mde.report(_progressMonitorProxy);
      }
      catch (CodegenException e)
      {
        _progressMonitorProxy.error(e);
      }
    }

    _validator.validateExtensionsExtendExistingEntity();
    _validator.validateExtensionsExtendExistingTypelist();
    _validator.validateAll();

    for (Typelist typelist : typelistsToGenerate.keySet())
    {
      if (!isTypelistOrExtensionsInError(typelist))
      {
        try {
          generateTypesForTypelist(typelist, typelistsToGenerate.get(typelist).getFileTypes());
        } catch (CodegenException e) {
          _progressMonitorProxy.error(e);
        }
      }
    }

    for (Entity entity : entitiesToGenerate.keySet())
    {
      if (!isEntityOrExtensionsInError(entity))
      {
        try {
          generateTypesForEntity(entity, entitiesToGenerate.get(entity).getFileTypes());
        } catch (CodegenException e) {
          _progressMonitorProxy.error(e);
        }
      }
    }

    if (request.mustGenerateDataTypes())
    {
      try
      {
        CGGosuEnhancement dataTypesEnhancement = _codeModel.addGosuEnhancement(getDataTypesEnhancementName());
        dataTypesEnhancement.setEnhancedClass("gw.datatype.DataTypes");
        markGenerated(dataTypesEnhancement);
        for (DataType dataType : _metadataAnalyzer.getDataTypes())
        {
          generateGettersForDataType(dataTypesEnhancement, dataType);
        }
      }
      catch (CodegenException e)
      {
        _progressMonitorProxy.error(e);
      }
    }

    return _codeModel;
  }

  private boolean isEntityOrExtensionsInError(Entity entity)
  {
    boolean retVal = _validator.getErrorList().get(entity.getBasisMetadata()).size() != 0;
    if (!retVal)
    {
      retVal = entity.getExtensions().stream().anyMatch(ext ->
        _validator.getErrorList().get(ext).size() != 0
      );
    }

    return retVal;
  }

  private boolean isTypelistOrExtensionsInError(Typelist typelist)
  {
    boolean retVal = _validator.getErrorList().get(typelist.getBasisMetadata()).size() != 0;
    if (!retVal)
    {
      retVal = typelist.getExtensions().stream().anyMatch(ext ->
        _validator.getErrorList().get(ext).size() != 0
      );
    }

    return retVal;
  }

  private String getDataTypesEnhancementName()
  {
    return _typeNameMap.getDataTypesEnhancementName();
  }

  private void generateGettersForDataType(CGGosuEnhancement dataTypesEnhancement, DataType dataType)
  {
    List<Parameter> dataTypeParameters = dataType.getParameters();
    generateDataTypeGetter(dataTypesEnhancement, dataType, dataTypeParameters);

    // If the datatype has optional parameters, also generate a getter that
    // takes only the required parameters.

    ArrayList<Parameter> requiredParameters = new ArrayList<Parameter>();
    for (Parameter parameter : dataTypeParameters)
    {
      if (parameter.isRequired())
      {
        requiredParameters.add(parameter);
      }
    }

    if(requiredParameters.size() != dataTypeParameters.size())
    {
      generateDataTypeGetter(dataTypesEnhancement, dataType, requiredParameters);
    }
  }

  private void generateDataTypeGetter(CGGosuEnhancement dataTypesEnhancement, DataType dataType, List<Parameter> parameters)
  {
    CGMethod getter = dataTypesEnhancement.addMethod(CGUtil.type("gw.datatype.IDataType"), dataType.getName(), CGModifier.STATIC);
    CGType mapType = CGUtil.type(HashMap.class).narrow(CGUtil.type(String.class), CGUtil.type(String.class));
    CGParameter parametersVar = new CGParameter(PARAMETERS_VAR_NAME, mapType);
    getter.body().add(CGUtil.var(parametersVar, CGUtil._new(mapType)));
    for (Parameter parameter : parameters)
    {
      CGParameter param = getter.addParameter(parameter.getName(), parameter.getType());
      getter.body().add(CGUtil.invoke(parametersVar, "put").
        arg(CGUtil.lit(parameter.getName())).
        arg(CGUtil.cast(CGUtil.type(String.class), param.getRef())));
    }

    getter.body().add(CGUtil._return(CGUtil.invoke(CGUtil.type("gw.datatype.DataTypes").staticRef("get")).
      arg(CGUtil.lit(dataType.getName())).
      arg(parametersVar)));
  }

  private void generateCodeForTypelist(Typelist typelist)
  {
    CGJavaClass typelistClass = _codeModel.addJavaClass(getTypelistTypeName(typelist.getName()));
    markGeneratedTypelist(typelistClass, typelist.getName());

    typelistClass.annotate(CGUtil.type("gw.internal.gosu.parser.ExtendedType"));

    typelistClass.addInterface(CGUtil.type("gw.entity.TypeKey"));

    CGType typeCacheType = CGUtil.type("com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache").boxify().narrow(typelistClass);
    CGType typelistReferenceType = CGUtil.type("gw.pl.persistence.type.TypeListTypeReference").boxify().narrow(typelistClass);
    CGField typeCacheField = typelistClass.addField(typelistReferenceType, "TYPE",
        CGModifier.PUBLIC, CGModifier.STATIC, CGModifier.FINAL);
    typeCacheField.init(CGUtil._new(typeCacheType).arg(CGUtil.lit(typelist.getName())));

    CGType typeKeyImplManagerType = CGUtil.type("com.elnovio.commons.typelist.TypeKeyImplManager");
    CGField typeKeyImplManagerField = typelistClass.addField(typeKeyImplManagerType, TYPE_KEY_IMPL_MANAGER_FIELD_NAME,
        CGModifier.PRIVATE, CGModifier.FINAL);

    CGConstructor constructor = typelistClass.addConstructor(CGModifier.PRIVATE);
    CGParameter codeParam = constructor.addParameter("code", String.class);
    constructor.body().add(CGUtil.assign(CGUtil.ref(typeKeyImplManagerField),
        CGUtil.invoke(typeKeyImplManagerType.staticRef("newInstance")).
            arg(CGUtil._this()).
            arg(codeParam)));

    CGMethod getTypeKeyMethod = typelistClass.addMethod(typelistClass, "getTypeKey", CGModifier.PUBLIC, CGModifier.STATIC);
    codeParam = getTypeKeyMethod.addParameter("code", String.class);
    getTypeKeyMethod.body().add(CGUtil._return(
        CGUtil.invoke(CGUtil.invoke(typeCacheField, "get"), "getTypeKey")
        .arg(codeParam)));

    CGMethod getMethod = typelistClass.addMethod(typelistClass, "get", CGModifier.PUBLIC, CGModifier.STATIC);
    codeParam = getMethod.addParameter("code", String.class);
    getMethod.body().add(CGUtil._return(
        CGUtil.invoke(CGUtil.invoke(typeCacheField, "get"), "getTypeKey")
        .arg(codeParam)));

    CGMethod getTypeKeysMethod = typelistClass.addMethod(CGUtil.type(List.class).narrow(typelistClass), "getTypeKeys", CGModifier.PUBLIC, CGModifier.STATIC);
    CGParameter includeRetiredParam = getTypeKeysMethod.addParameter("includeRetired", boolean.class);
    getTypeKeysMethod.body().add(CGUtil._return(
        CGUtil.invoke(CGUtil.invoke(typeCacheField, "get"), "getTypeKeys")
        .arg(includeRetiredParam)));

    CGMethod getTypeKeysArrayMethod = typelistClass.addMethod(typelistClass.array(), "getTypeKeys", CGModifier.PUBLIC, CGModifier.STATIC);
    getTypeKeysArrayMethod.javadoc().append("All of the typekeys in this list, including retired typekeys.");
    getTypeKeysArrayMethod.annotate(Deprecated.class);
    getTypeKeysArrayMethod.javadoc().addDeprecated("Use getTypeKeys(boolean)");
    getTypeKeysArrayMethod.body().add(CGUtil._return(
        CGUtil.invoke(
            CGUtil.invoke(CGUtil.invoke(typeCacheField, "get"), "getTypeKeys").arg(CGUtil.lit(true)),
        "toArray").arg(CGUtil.newArray(typelistClass))));

    CGMethod getAllTypeKeysMethod = typelistClass.addMethod(CGUtil.type(List.class).narrow(typelistClass), "getAllTypeKeys", CGModifier.PUBLIC, CGModifier.STATIC);
    getAllTypeKeysMethod.body().add(CGUtil._return(
        CGUtil.invoke(CGUtil.invoke(typeCacheField, "get"), "getTypeKeys")
        .arg(CGUtil.lit(true))));

    // Deprecated get method that returns this typekey
    CGMethod get = typelistClass.addMethod(typelistClass, "get", CGModifier.PUBLIC);
    get.annotate(Deprecated.class);
    get.javadoc().addDeprecated("Use this object instead.");
    get.body().add(CGUtil._return(CGUtil._this()));

    // Implement the methods of TypeKey and its superinterfaces
    ClassDescriptor typeKeyClassDescriptor = _classDescriptorLoader.getClass("gw.entity.TypeKey");
    CGExpr delegateExpr = CGUtil.invoke(typeKeyImplManagerField, "getTypeKeyImpl");
    Set<MethodSignature> implemented = new HashSet<>();
    for (ParametrizedInterface typeKeyInterface : getAllInterfaces(typeKeyClassDescriptor, Optional.empty()))
    {
      for (MethodDescriptor md : typeKeyInterface.getClassDescriptor().getMethods())
      {
        CGMethod method;
        if ("getValue".equals(md.getName()) && md.getParameters().isEmpty())
        {
          // getValue() returns the typekey itself
          method = new CGMethod(md.getName(), typelistClass, CGModifier.PUBLIC);
          method.body().add(CGUtil._return(CGUtil._this()));
        }
        else if ("getCode".equals(md.getName()) && md.getParameters().isEmpty())
        {
          // getCode() is answered by the type key impl manager
          method = new CGMethod(md.getName(), CGUtil.type(String.class), CGModifier.PUBLIC);
          method.body().add(CGUtil._return(CGUtil.invoke(typeKeyImplManagerField, "getCode")));
        }
        else
        {
          method = generateMethod(md, typeKeyInterface.getTypeArguments(), delegateExpr, typeKeyInterface.getImplementedInterface());
        }

        // A method that TypeKey redeclares from a superinterface is implemented once, as TypeKey declares it
        if (implemented.add(MethodSignature.newInstance(method)))
        {
          typelistClass.addMethod(method);
        }
      }
    }

    if (typelist.isSubtype())
    {
      CGMethod getEntityIntrinsicType = typelistClass.addMethod("gw.entity.IEntityType", "getEntityIntrinsicType",
          CGModifier.PUBLIC);
      getEntityIntrinsicType.annotate(Deprecated.class);
      getEntityIntrinsicType.javadoc().addDeprecated("Use {@link #getEntityType} instead");
      getEntityIntrinsicType.body().add(CGUtil._return(
          CGUtil.invoke("getEntityType")));
    }

    // Override toString() to return the display name
    CGMethod toString = typelistClass.addMethod(String.class, "toString", CGModifier.PUBLIC);
    toString.body().add(CGUtil._return(
        CGUtil.invoke("getDisplayName")));

    // Add typecodes and apply filters
    addTypecodes(typelistClass, typelist);
    for (String filter : typelist.getFilters())
    {
      addFilter(typelistClass, typelist, filter);
    }

    // Serialize through a proxy and reject direct deserialization
    CGMethod writeReplace = typelistClass.addMethod(Object.class, "writeReplace", CGModifier.PRIVATE);
    writeReplace.body().add(CGUtil._return(CGUtil._new("com.elnovio.commons.typelist.TypeKeySerializationProxy").arg(CGUtil._this())));
    CGMethod readObject = typelistClass.addMethod(void.class, "readObject", CGModifier.PRIVATE);
    readObject.addParameter("in", ObjectInputStream.class);
    readObject._throws(CGUtil.type(InvalidObjectException.class));
    readObject.body()._throw(CGUtil._new(CGUtil.type(InvalidObjectException.class)).arg(CGUtil.lit("Proxy required")));

    // Add static initialization of the friend access class
    CGJavaClass friendAccessImplClass = typelistClass.addAnonymousClass();
    CGType friendAccessInterface = CGUtil.type("com.elnovio.pl.persistence.code.TypeKeyFriendAccess").narrow(typelistClass);
    friendAccessImplClass.addInterface(friendAccessInterface);

    CGMethod newInstanceMethod = friendAccessImplClass.addMethod(typelistClass, "newInstance", CGModifier.PUBLIC);
    CGParameter code = newInstanceMethod.addParameter("code", String.class);
    newInstanceMethod.body().add(CGUtil._return(CGUtil._new(typelistClass).arg(code.getRef())));

    CGMethod getInternalInterfaceMethod = friendAccessImplClass.addMethod("com.elnovio.commons.entity.type2.TypeKeyInternal", "getInternalInterface", CGModifier.PUBLIC);
    CGParameter typeKeyParam = getInternalInterfaceMethod.addParameter(TYPE_KEY_PARAMETER_NAME, typelistClass);
    getInternalInterfaceMethod.body().add(CGUtil._return(
      CGUtil.invoke(CGUtil.invoke(typeKeyParam, TYPE_KEY_IMPL_MANAGER_FIELD_NAME).asField(), "getTypeKeyImpl")));

    CGMethod clearCacheMethod = friendAccessImplClass.addMethod(void.class, "clearCache", CGModifier.PUBLIC);
    typeKeyParam = clearCacheMethod.addParameter(TYPE_KEY_PARAMETER_NAME, typelistClass);
    clearCacheMethod.body().add(CGUtil.invoke(CGUtil.invoke(typeKeyParam, TYPE_KEY_IMPL_MANAGER_FIELD_NAME).asField(), "resetTypeKeyImpl"));

    typelistClass.staticInitializer().add(CGUtil.invoke(CGUtil.type(getTypelistFriendTypeName(typelist.getName())).staticRef(FRIEND_ACCESSOR_FIELD_NAME), "init").
      arg(CGUtil._new(friendAccessImplClass)));
  }

  private String getTypelistFriendTypeName(String typelist)
  {
    return _typeNameMap.getTypelistInternalAccessTypeName(typelist);
  }

  private String getTypelistTypeName(String typelist)
  {
    return _typeNameMap.getTypelistTypeName(typelist);
  }

  private void addTypecodes(CGJavaClass primaryClass, Typelist typelist) {
    CGType typelistType = CGUtil.type(getTypelistTypeName(typelist.getName()));

    int count = 0;
    CGJavaClass classForNextTypeCode = primaryClass;
    for (TypeCode typeCode : coreTypecodesFollowedByExtensionTypecodes(typelist.getCodes()))
    {
      if ( count > 0 && (count % MAX_TYPECODES_PER_CLASS == 0) )
      {
        CGJavaClass innerClass = new CGJavaClass(
          "AdditionalConstants" + ( count / MAX_TYPECODES_PER_CLASS ),
          new CGModifier[]{CGModifier.PUBLIC, CGModifier.STATIC}
        );
        innerClass.addConstructor(CGModifier.PRIVATE);
        primaryClass.addInnerClass(innerClass);
        classForNextTypeCode = innerClass;
      }

      CGField field = classForNextTypeCode.addField(typelistType, makeTypeCodeIdentifier(typeCode),
        CGModifier.PUBLIC, CGModifier.STATIC, CGModifier.FINAL);

      if (typeCode.isRetired()) {
        field.annotate(Deprecated.class);
      }

      field.init(CGUtil._new(typelistType).arg(CGUtil.lit(typeCode.getCode())));
      field.javadoc().append(String.format("%s\n%s", Strings.nullToEmpty(typeCode.getName()), Strings.nullToEmpty(typeCode.getDesc())));
      count++;
    }
  }

  // Core typecodes first, then customer extension typecodes, each keeping the sorted order
  private List<TypeCode> coreTypecodesFollowedByExtensionTypecodes(SortedSet<TypeCode> sortedTypecodes)
  {
    List<TypeCode> coreTypecodes = new ArrayList<TypeCode>();
    List<TypeCode> extensionTypecodes = new ArrayList<TypeCode>();
    for (TypeCode typecode : sortedTypecodes)
    {
      if (typecode.isCustomerExtension())
      {
        extensionTypecodes.add(typecode);
      }
      else
      {
        coreTypecodes.add(typecode);
      }
    }

    return ImmutableList.<TypeCode>builder()
      .addAll(coreTypecodes)
      .addAll(extensionTypecodes)
      .build();
  }

  private String makeTypeCodeIdentifier(TypeCode typeCode)
  {
    String suffix;
    String identifierCode = typeCode.getIdentifierCode();
    if (identifierCode != null)
    {
      suffix = identifierCode.toUpperCase();
    }
    else
    {
      suffix = makeValidJavaIdentifierPart(typeCode.getCode().toUpperCase());
    }

    return "TC_" + suffix;
  }

  private void addFilter(CGJavaClass _class, Typelist typelist, String filter)
  {
    String typelistClassName = getTypelistTypeName(typelist.getName());
    CGType typekeyType = CGUtil.type(typelistClassName);
    CGType type = CGUtil.type("gw.entity.ITypeFilter").narrow(typekeyType);
    CGType impl = CGUtil.type("com.elnovio.commons.entity.type2.TypeFilterImpl").narrow(typekeyType);
    _class.addField(type, "TF_" + makeValidJavaIdentifierPart(filter.toUpperCase()),
        CGModifier.PUBLIC, CGModifier.STATIC, CGModifier.FINAL).
        init(CGUtil._new(impl).arg(CGUtil.lit(typelist.getName())).arg(CGUtil.lit(filter)));
  }

  private String makeValidJavaIdentifierPart(String s)
  {
    return s.replaceAll("[^\\p{javaJavaIdentifierPart}]", "_");
  }

  private void generateEventConstant(CGJavaInterface stubInterface, String event)
  {
    CGField constant = stubInterface.addConstant(CGUtil.type(String.class), event.toUpperCase() + "_EVENT");
    constant.annotate(Deprecated.class);
    constant.javadoc().addDeprecated("Please use the constant defined on the entity class instead.");
    constant.init(CGUtil.lit(event));
  }

  private void generateEventStaticField(CGJavaClass entityClass, String event)
  {
    entityClass.addField(CGUtil.type(String.class), event.toUpperCase() + "_EVENT", CGModifier.PUBLIC, CGModifier.STATIC, CGModifier.FINAL).init(CGUtil.lit(event));
  }

  private void generateGetVersionListMethodImpl(MethodMap methodMap, Entity entity)
  {
    CGType effDatedVersionListType = CGUtil.type(getEffDatedVersionListTypeName(entity.getName()));
    CGMethod methodImpl = new CGMethod("getVersionList", effDatedVersionListType, CGModifier.PUBLIC);
    methodImpl.body().add(CGUtil._return(
      CGUtil.cast(effDatedVersionListType,
        CGUtil.invoke("getVersionListUntyped"))));
    methodMap.addMethod(methodImpl, MethodSource.forEffDated(entity));
  }

  private String getEffDatedVersionListTypeName(String entity)
  {
    return _typeNameMap.getEntityVersionListTypeName(entity);
  }

  private void generateGetBasedOnMethodImpl(MethodMap methodMap, Entity entity)
  {
    CGType entityType = CGUtil.type(getEntityTypeName(entity.getName()));
    CGMethod methodImpl = new CGMethod("getBasedOn", entityType, CGModifier.PUBLIC);
    methodImpl.body().add(CGUtil._return(
      CGUtil.cast(entityType,
        CGUtil.invoke(CGUtil.invoke("__getInternalInterface"),
          "getBasedOnUntyped"))));
    methodMap.addMethod(methodImpl, MethodSource.forEffDated(entity));
  }

  private String getEntityTypeName(String entity)
  {
    return _typeNameMap.getEntityTypeName(entity);
  }

  private void generateGetSliceMethodImpl(MethodMap methodMap, Entity entity)
  {
    CGType entityType = CGUtil.type(getEntityTypeName(entity.getName()));
    CGMethod methodImpl = new CGMethod("getSlice", entityType, CGModifier.PUBLIC);
    CGParameter sliceDate = methodImpl.addParameter("sliceDate", Date.class);
    methodImpl.body().add(CGUtil._return(
      CGUtil.cast(entityType,
        CGUtil.invoke("getSliceUntyped").arg(sliceDate))));
    methodMap.addMethod(methodImpl, MethodSource.forEffDated(entity));
  }

  private void generateGetUnslicedMethodImpl(MethodMap methodMap, Entity entity)
  {
    CGType entityType = CGUtil.type(getEntityTypeName(entity.getName()));
    CGMethod methodImpl = new CGMethod("getUnsliced", entityType, CGModifier.PUBLIC);
    methodImpl.body().add(CGUtil._return(
      CGUtil.cast(entityType,
        CGUtil.invoke("getUnslicedUntyped"))));
    methodMap.addMethod(methodImpl, MethodSource.forEffDated(entity));
  }

  private void generateGetBranchMethodImpl(MethodMap methodMap, Entity entity)
  {
    CGType effDatedBranchType = CGUtil.type(getEntityTypeName(entity.getEffDatedBranchType()));
    CGMethod methodImpl = new CGMethod("getBranch", effDatedBranchType, CGModifier.PUBLIC);
    methodImpl.body().add(CGUtil._return(
      CGUtil.cast(effDatedBranchType,
        CGUtil.invoke("getBranchUntyped"))));
    methodMap.addMethod(methodImpl, MethodSource.forEffDated(entity));
  }

  private void generateSplitMethodImpl(MethodMap methodMap, Entity entity)
  {
    CGType entityType = CGUtil.type(getEntityTypeName(entity.getName()));
    CGMethod methodImpl = new CGMethod("split", entityType, CGModifier.PUBLIC);
    CGParameter splitDate = methodImpl.addParameter("splitDate", Date.class);
    methodImpl.body().add(CGUtil._return(
      CGUtil.cast(entityType,
        CGUtil.invoke("splitUntyped").arg(splitDate))));
    methodMap.addMethod(methodImpl, MethodSource.forEffDated(entity));
  }

  private void generateCloneMethodImpl(MethodMap methodMap, Entity entity)
  {
    CGType entityType = CGUtil.type(getEntityTypeName(entity.getName()));
    CGMethod methodImpl = new CGMethod("clone", entityType, CGModifier.PUBLIC);
    methodImpl.body().add(CGUtil._return(
      CGUtil.cast(entityType,
        CGUtil.invoke(CGUtil.invoke("__getInternalInterface"), "cloneUntyped"))));
    methodMap.addMethod(methodImpl, MethodSource.forEffDated(entity));
  }

  private String getRawTypeName(TypeDescriptor type, Optional<ImplementedInterface> implementedInterface)
  {
    String result;

    if (type instanceof ClassTypeDescriptor)
    {
      result = ((ClassTypeDescriptor) type).getClassName();
    }
    else if (type instanceof ParametrizedTypeDescriptor)
    {
      result = getRawTypeName(((ParametrizedTypeDescriptor) type).getRawType(), implementedInterface);
    }
    else
    {
      throw new CodegenException(implementedInterface.map(ImplementedInterface::getDeclLocation).orElse(null), "Java.EntityCodegen.InvalidTypeForInterface", type);
    }

    return result;
  }

  private String getRawTypeName(TypeDescriptor type, Map<String, CGType> typeVarMap, Optional<ImplementedInterface> implementedInterface)
  {
    String result;

    if (type instanceof TypeVariableTypeDescriptor)
    {
      CGType value = typeVarMap.get(((TypeVariableTypeDescriptor) type).getName());
      if (value == null)
      {
        throw new CodegenException(implementedInterface.map(ImplementedInterface::getDeclLocation).orElse(null), "Java.EntityCodegen.TypeVariableMissing", typeVarMap, type);
      }

      result = value.getName();
    }
    else
    {
      result = getRawTypeName(type, implementedInterface);
    }

    return result;
  }

  private CGType toTypeModel(TypeDescriptor td, Optional<ImplementedInterface> implementedInterface)
  {
    return toTypeModel(td, Collections.<String, CGType>emptyMap(), implementedInterface);
  }

  private CGType toTypeModel(TypeDescriptor td, Map<String, CGType> typeVarSubstitution, Optional<ImplementedInterface> implementedInterface)
  {
    CGType result;

    if (td instanceof ArrayTypeDescriptor)
    {
      result = toTypeModel(((ArrayTypeDescriptor) td).getComponentType(), typeVarSubstitution, implementedInterface).array();
    }
    else if (td instanceof ClassTypeDescriptor)
    {
      result = CGUtil.type(((ClassTypeDescriptor) td).getClassName());
    }
    else if (td instanceof ParametrizedTypeDescriptor)
    {
      ParametrizedTypeDescriptor ptd = (ParametrizedTypeDescriptor)td;

      CGType rawType = toTypeModel(ptd.getRawType(), typeVarSubstitution, implementedInterface);

      ArrayList<CGType> typeArguments = Lists.newArrayList();
      for (TypeDescriptor typeArgument : ptd.getTypeArguments())
      {
        typeArguments.add(toTypeModel(typeArgument, typeVarSubstitution, implementedInterface));
      }

      result = rawType.narrow(typeArguments.toArray(new CGType[typeArguments.size()]));
    }
    else if (td instanceof WildcardTypeDescriptor)
    {
      WildcardTypeDescriptor wildcardTypeDescriptor = (WildcardTypeDescriptor) td;
      if (!wildcardTypeDescriptor.getUpperBounds().isEmpty())
      {
        result = toTypeModel(wildcardTypeDescriptor.getUpperBounds().get(0), typeVarSubstitution, implementedInterface).wildcard();
      }
      else if (wildcardTypeDescriptor.getLowerBound() != null)
      {
        throw new CodegenException(implementedInterface.map(ImplementedInterface::getDeclLocation).orElse(null), "Java.EntityCodegen.WildCardLowerBoundsNotSupported", td);
      }
      else
      {
        result = CGUtil.type(Object.class).wildcard();
      }
    }
    else if (td instanceof TypeVariableTypeDescriptor)
    {
      String id = ((TypeVariableTypeDescriptor)td).getName();
      if (typeVarSubstitution.containsKey(id))
      {
        result = typeVarSubstitution.get(id);
      }
      else
      {
        result = CGUtil.type(id);
      }
    }
    else
    {
      throw new AssertionError(td.getClass());
    }
    return result;
  }

  private void generateAccessors(MethodMap methodMap, Field field, AccessorScope scope, MethodBodyType methodBodyType)
  {
    final CGType propertyType = getFieldType(field);

    if (field instanceof Column)
    {
      generateGetter(methodMap, field, propertyType, scope, methodBodyType);
      generateSetter(methodMap, field, propertyType, scope, methodBodyType);
    }
    else if (field instanceof TypekeyField)
    {
      generateGetter(methodMap, field, propertyType, scope, methodBodyType);
      generateSetter(methodMap, field, propertyType, scope, methodBodyType);
    }
    else if (field instanceof Link)
    {
      generateGetter(methodMap, field, propertyType, scope, methodBodyType);
      generateSetter(methodMap, field, propertyType, scope, methodBodyType);
      // Generate accessor for ID value in bean
      if( scope == AccessorScope.INTERNAL ) {
        generateIDGetter(methodMap, field, methodBodyType);
        generateIDSetter(methodMap, field, methodBodyType);
      }
    }
    else if (field instanceof Array)
    {
      Array array = (Array) field;
      generateGetter(methodMap, array, propertyType, scope, methodBodyType);
      generateSetter(methodMap, array, propertyType, scope, methodBodyType);
      // Adders and removers exist unless the array has no setter, and always on the internal scope
      if((field.getSetterVisibility() != Visibility.DOESNOTEXIST) || (scope == AccessorScope.INTERNAL))
      {
        generateArrayAdder(methodMap, array, ((CGArrayType)propertyType).getComponentType(), scope, methodBodyType);
        generateArrayRemover(methodMap, array, ((CGArrayType)propertyType).getComponentType(), scope, methodBodyType);
        // Add method for removing by ID
        generateArrayRemoverByID(methodMap, array, methodBodyType);
      }
      if (scope == AccessorScope.INTERNAL)
      {
        generateAssociativeArrayGetters(methodMap, array, methodBodyType);
      }
      else
      {
        generateAssociativeArrayAccessors(methodMap, array, methodBodyType);
      }
    }
    else if (field instanceof MonetaryAmount)
    {
      generateGetter(methodMap, field, propertyType, scope, methodBodyType);
      generateSetter(methodMap, field, propertyType, scope, methodBodyType);
    }
    else
    {
      throw unknownFieldType(field);
    }
  }

  private void generateIDSetter(MethodMap methodMap, Field field, MethodBodyType methodBodyType) {
    String idSetterName = "set" + field.getName() + "ID";
    CGMethod idSetter = new CGMethod(idSetterName, CGPrimitiveType.pVOID, CGModifier.PUBLIC);
    CGParameter idSetterParam = idSetter.addParameter("value", CGUtil.type("gw.pl.persistence.core.Key"));
    if (methodBodyType == MethodBodyType.CONCRETE) {
      idSetter.body().add(CGUtil.invoke("setFieldValue").arg(getPropertyExpression(field)).arg(idSetterParam));
    }
    methodMap.addMethod(idSetter, MethodSource.forField(field));
  }

  private void generateIDGetter(MethodMap methodMap, Field field, MethodBodyType methodBodyType) {
    CGType keyType = CGUtil.type("gw.pl.persistence.core.Key");
    String idGetterName = "get" + field.getName() + "ID";
    CGMethod idGetter = new CGMethod(idGetterName, CGUtil.type("gw.pl.persistence.core.Key"), CGModifier.PUBLIC);
    if (methodBodyType == MethodBodyType.CONCRETE)
    {
      idGetter.body().add(CGUtil._return( CGUtil.cast(keyType,
        CGUtil.invoke("getRawFieldValue").arg(getPropertyExpression(field)))));
    }
    methodMap.addMethod(idGetter, MethodSource.forField(field));
  }

  private void generateAssociativeArrayGetters(MethodMap methodMap, Array array, MethodBodyType methodBodyType)
  {
    CGType arrayElementType = CGUtil.type(getEntityTypeName(array.getArrayEntity()));

    for (ArrayAssociation arrayAssociation : array.getArrayAssociations())
    {
      generateAssociativeArrayGetter(methodMap, array, arrayAssociation, arrayElementType, methodBodyType);
    }
  }

  private void generateAssociativeArrayGetter(MethodMap methodMap, Array array, ArrayAssociation arrayAssociation, CGType elementType, MethodBodyType methodBodyType)
  {
    CGType propertyType = CGUtil.type("com.elnovio.commons.entity.type2.IAssociativeArrayPropertyInfo");

    final CGType methodType;
    final String methodSuffix;
    switch (arrayAssociation.getType())
    {
      case ARRAY:
        methodType = elementType.array();
        methodSuffix = "s";
        break;

      case LINK:
        methodType = elementType;
        methodSuffix = "";
        break;

      default:
        throw new AssertionError(arrayAssociation.getType());
    }
    String partitionName = array.getName() + "By" + arrayAssociation.getKeyFieldName() + methodSuffix;
    String getterName = "get" + partitionName;
    CGMethod getter = new CGMethod(getterName, methodType, CGModifier.PUBLIC);
    CGParameter getterParam = getter.addParameter("property", propertyType);
    getter.javadoc().append(String.format("Array association for partition %s on array %s", partitionName, array.getName()));
    if (methodBodyType == MethodBodyType.CONCRETE)
    {
      getter.body().add(CGUtil._return(CGUtil.cast(methodType,
        CGUtil.invoke(CGUtil.invoke("__getInternalInterface"), "getAssociativeArrayValue").arg(getterParam))));
    }

    methodMap.addMethod(getter, MethodSource.forField(array));
  }

  private void generateArrayRemover(MethodMap methodMap, Array array, CGType elementType, AccessorScope scope, MethodBodyType methodBodyType)
  {
    String removerName = "removeFrom" + toInitUpperCase(array.getName());
    CGMethod remover = new CGMethod(removerName, CGPrimitiveType.pVOID, CGModifier.PUBLIC);
    CGParameter removerParam = remover.addParameter("element", elementType);

    generateArrayRemoverDoc(remover, array, scope);

    if (methodBodyType == MethodBodyType.CONCRETE)
    {
      remover.body().add(CGUtil.invoke(CGUtil.invoke("__getInternalInterface"), "removeArrayElement").arg(getPropertyExpression(array)).arg(removerParam));
    }

    methodMap.addMethod(remover, MethodSource.forField(array));
  }

  private void generateArrayRemoverDoc(CGMethod method, Array array, AccessorScope scope)
  {
    method.javadoc().
      append(
        String.format(
          "Removes the given element from the %s array. " +
            "This is achieved by marking the element for removal.",
          array.getName()));

    generateArrayMutatorDoc(method, array, scope);
  }

  private void generateArrayRemoverByID(MethodMap methodMap, Array array, MethodBodyType methodBodyType)
  {
    String removerName = "removeFrom" + toInitUpperCase(array.getName());
    CGMethod remover = new CGMethod(removerName, CGPrimitiveType.pVOID, CGModifier.PUBLIC);
    CGParameter removerParam = remover.addParameter("elementID", "gw.pl.persistence.core.Key");

    generateArrayRemoverByIDDoc(remover, array);

    if (methodBodyType == MethodBodyType.CONCRETE)
    {
      remover.body().add(CGUtil.invoke(CGUtil.invoke("__getInternalInterface"), "removeArrayElement").arg(getPropertyExpression(array)).arg(removerParam));
    }

    methodMap.addMethod(remover, MethodSource.forField(array));
  }

  private void generateArrayRemoverByIDDoc(CGMethod method, Array array)
  {
    method.annotate(Deprecated.class);
    method.javadoc().
      append(
        String.format(
          "Removes the given element from the %s array. " +
          "This is achieved by marking the element for removal.",
        array.getName()));

    method.javadoc().addDeprecated("Please use the version that takes an entity instead.");
  }

  private void generateArrayAdder(MethodMap methodMap, Array array, CGType elementType, AccessorScope scope, MethodBodyType methodBodyType)
  {
    String adderName = "addTo" + toInitUpperCase(array.getName());
    CGMethod adder = new CGMethod(adderName, CGPrimitiveType.pVOID, CGModifier.PUBLIC);
    CGParameter adderParam = adder.addParameter("element", elementType);

    generateArrayAdderDoc(adder, array, scope);

    if (methodBodyType == MethodBodyType.CONCRETE)
    {
      adder.body().add(CGUtil.invoke(CGUtil.invoke("__getInternalInterface"), "addArrayElement").arg(getPropertyExpression(array)).arg(adderParam));
    }

    methodMap.addMethod(adder, MethodSource.forField(array));
  }

  private void generateArrayAdderDoc(CGMethod method, Array array, AccessorScope scope)
  {
    method.javadoc().
      append(
        String.format(
          "Adds the given element to the %s array. " +
            "This is achieved by setting the parent foreign key to this entity instance.",
          array.getName()));

    generateArrayMutatorDoc(method, array, scope);
  }

  private void generateArrayMutatorDoc(CGMethod method, Array array, AccessorScope scope)
  {
    // Deprecate public mutators of arrays whose setter is not visible
    if (scope == AccessorScope.PUBLIC && array.getSetterVisibility() != Visibility.VISIBLE)
    {
      method.annotate(Deprecated.class);
      method.javadoc().addDeprecated("This method is not intended to be available and will be removed in a future release.");
    }
    // Otherwise deprecate the mutator only if the array itself is deprecated
    else if( array.isDeprecated() )
    {
      deprecateAccessor(method, array);
    }
  }

  private static String toInitUpperCase(String s)
  {
    return Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }

  private void generateSetter(MethodMap methodMap, Field field, CGType propertyType, AccessorScope scope, MethodBodyType methodBodyType)
  {
    if (scope == AccessorScope.INTERNAL || field.getSetterVisibility() == Visibility.VISIBLE || methodBodyType == MethodBodyType.CONCRETE)
    {
      String setterName = "set" + field.getName();
      CGMethod setter = new CGMethod(setterName, CGPrimitiveType.pVOID, (scope != AccessorScope.INTERNAL && field.getSetterVisibility() != Visibility.VISIBLE) ? CGModifier.PRIVATE : CGModifier.PUBLIC);
      CGParameter setterParam = setter.addParameter("value", propertyType);
      generateSetterDoc(setter, field);

      if (methodBodyType == MethodBodyType.CONCRETE)
      {
        String setFieldValueMethodName;
        if (String.class.getName().equals(propertyType.getName()))
        {
          setFieldValueMethodName = "setFieldValueForCodegen";
        }
        else
        {
          setFieldValueMethodName = "setFieldValue";
        }
        setter.body().add(CGUtil.invoke(CGUtil.invoke("__getInternalInterface"),
                                        setFieldValueMethodName).
          arg(getPropertyExpression(field)).
          arg(setterParam));
      }

      methodMap.addMethod(setter, MethodSource.forField(field));
    }
  }

  private void generateSetterDoc(CGMethod method, Field field)
  {
    method.javadoc().append(String.format("Sets the value of the %s field.", field.getName()));
    if( field.isDeprecated() )
    {
      deprecateAccessor(method, field);
    }
  }

  private void generateGetter(MethodMap methodMap, Field field, CGType propertyType, AccessorScope scope, MethodBodyType methodBodyType)
  {
    String getterPrefix = Boolean.class.getName().equals(propertyType.getName()) ? "is" : "get";
    String getterName = getterPrefix + field.getName();
    CGMethod getter = new CGMethod(getterName, propertyType, CGModifier.PUBLIC);
    generateGetterDoc(getter, field, scope);
    getter.annotate(CGUtil.type("gw.internal.gosu.parser.ExtendedProperty"));

    if (methodBodyType == MethodBodyType.CONCRETE)
    {
      String getFieldValueMethodName;
      if (String.class.getName().equals(propertyType.getName()))
      {
        getFieldValueMethodName = "getFieldValueForCodegen";
      }
      else
      {
        getFieldValueMethodName = "getFieldValue";
      }

      getter.body().add(CGUtil._return(CGUtil.cast(propertyType, CGUtil.invoke(CGUtil.invoke("__getInternalInterface"), getFieldValueMethodName).arg(getPropertyExpression(field)))));
    }

    methodMap.addMethod(getter, MethodSource.forField(field));
  }

  private void generateGetterDoc(CGMethod method, Field field, AccessorScope scope)
  {
    if (scope == AccessorScope.PUBLIC && field.getGetterVisibility() != Visibility.VISIBLE)
    {
      method.annotate(Deprecated.class);
      method.javadoc().addDeprecated("This field is not intended to be accessed directly. This method may be removed in a future release.");
    }
    else
    {
      method.javadoc().append(String.format("Gets the value of the %s field.\n", field.getName()));
      if( field.isDeprecated() )
      {
        deprecateAccessor(method, field);
      }
      else
      {
        method.javadoc().append(Strings.nullToEmpty(field.getDescription()));
      }
    }
  }

  private void deprecateAccessor(CGMethod method, Field field)
  {
    method.annotate(Deprecated.class);
    method.javadoc().addDeprecated(Strings.nullToEmpty(field.getDescription()));
  }

  private CGExpr getPropertyExpression(Field field)
  {
    return CGUtil.invoke(CGUtil.ref(field.getName().toUpperCase() + "_PROP"), "get");
  }

  private void generatePropertyConstant(CGClassBase entityType, Field field, boolean onDelegate)
  {
    final CGType propertyConstantType;
    final CGType propertyConstantValueType;

    if (field instanceof Column)
    {
      if( onDelegate )
      {
        propertyConstantType = CGUtil.type("gw.pl.persistence.type.DynamicEntityPropertyInfoReference").boxify().narrow(
            CGUtil.type("gw.entity.IColumnPropertyInfo"));
        propertyConstantValueType = CGUtil.type("com.elnovio.commons.metadata.types.ColumnDynPropertyInfo");
      }
      else
      {
        propertyConstantType = CGUtil.type("gw.pl.persistence.type.EntityPropertyInfoReference").boxify().narrow(
            CGUtil.type("gw.entity.IColumnPropertyInfo"));
        propertyConstantValueType =CGUtil.type("com.elnovio.commons.metadata.types.ColumnPropertyInfoCache");
      }
    }
    else if (field instanceof TypekeyField)
    {
      if( onDelegate )
      {
        propertyConstantType = CGUtil.type("gw.pl.persistence.type.DynamicEntityPropertyInfoReference").boxify().narrow(
            CGUtil.type("gw.entity.ITypekeyPropertyInfo"));
        propertyConstantValueType = CGUtil.type("com.elnovio.commons.metadata.types.TypekeyDynPropertyInfo");
      }
      else
      {
        propertyConstantType = CGUtil.type("gw.pl.persistence.type.EntityPropertyInfoReference").boxify().narrow(
            CGUtil.type("gw.entity.ITypekeyPropertyInfo"));

        propertyConstantValueType = CGUtil.type("com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache");
      }
    }
    else if (field instanceof Link)
    {
      if( onDelegate )
      {
        propertyConstantType = CGUtil.type("gw.pl.persistence.type.DynamicEntityPropertyInfoReference").boxify().narrow(
            CGUtil.type("gw.entity.ILinkPropertyInfo"));
        propertyConstantValueType = CGUtil.type("com.elnovio.commons.metadata.types.LinkDynPropertyInfo");
      }
      else
      {
        propertyConstantType = CGUtil.type("gw.pl.persistence.type.EntityPropertyInfoReference").boxify().narrow(
            CGUtil.type("gw.entity.ILinkPropertyInfo"));
        propertyConstantValueType = CGUtil.type("com.elnovio.commons.metadata.types.LinkPropertyInfoCache");
      }
    }
    else if (field instanceof Array)
    {
      if( onDelegate )
      {
        propertyConstantType = CGUtil.type("gw.pl.persistence.type.DynamicEntityPropertyInfoReference").boxify().narrow(
            CGUtil.type("gw.entity.IArrayPropertyInfo"));
        propertyConstantValueType = CGUtil.type("com.elnovio.commons.metadata.types.ArrayDynPropertyInfo");
      }
      else
      {
        propertyConstantType = CGUtil.type("gw.pl.persistence.type.EntityPropertyInfoReference").boxify().narrow(
            CGUtil.type("gw.entity.IArrayPropertyInfo"));
        propertyConstantValueType = CGUtil.type("com.elnovio.commons.metadata.types.ArrayPropertyInfoCache");
      }
    }
    else if (field instanceof MonetaryAmount )
    {
      if ( onDelegate )
      {
        propertyConstantType = CGUtil.type("gw.pl.persistence.type.DynamicEntityPropertyInfoReference").boxify().narrow(
            CGUtil.type("gw.entity.IMonetaryAmountPropertyInfo"));
        propertyConstantValueType = CGUtil.type("com.elnovio.commons.metadata.types.MonetaryAmountDynPropertyInfo");
      }
      else
      {
        propertyConstantType = CGUtil.type("gw.pl.persistence.type.EntityPropertyInfoReference").boxify().narrow(
            CGUtil.type("gw.entity.IMonetaryAmountPropertyInfo"));
        propertyConstantValueType = CGUtil.type("com.elnovio.commons.metadata.types.MonetaryAmountPropertyInfoCache");
      }
    }
    else
    {
      throw unknownFieldType(field);
    }

    CGNewExpr initExpr = CGUtil._new(propertyConstantValueType);

    if( !onDelegate )
    {
      CGExpr argExpr = CGUtil.ref("TYPE");
      initExpr.arg(argExpr).	arg(CGUtil.lit(field.getName()));
    }
    else
    {
      initExpr.arg(CGUtil.lit(field.getName())).
          arg(CGUtil.lit(field.getColumnName()));
    }

    String name = field.getName().toUpperCase() + (onDelegate ? "_DYNPROP" : "_PROP");
    CGField propertyField = new CGField(
        propertyConstantType, name, CGModifier.PUBLIC, CGModifier.STATIC, CGModifier.FINAL);
    propertyField.init(initExpr);

    entityType.addField(propertyField);
  }

  private AssertionError unknownFieldType(Field field)
  {
    throw new AssertionError(String.format("Unknown field type: %s", field.getClass()));
  }

  private void generateTypeField(CGClassBase entityType, Entity entity)
  {
    String effDatedBranchType = entity.getEffDatedBranchType();

    final CGType typeFieldType;
    final CGType typeFieldValueType;
    if (effDatedBranchType != null)
    {
      typeFieldType = CGUtil.type("gw.pl.persistence.type.EffDatedEntityTypeReference").boxify().narrow(
        CGUtil.type(getEntityTypeName(entity.getName())).boxify(),
        CGUtil.type(getEntityTypeName(effDatedBranchType)).boxify());
      typeFieldValueType = CGUtil.type("com.elnovio.commons.metadata.types.EffDatedEntityIntrinsicTypeReference").boxify().narrow(
        CGUtil.type(getEntityTypeName(entity.getName())).boxify(),
        CGUtil.type(getEntityTypeName(effDatedBranchType)).boxify());
    }
    else
    {
      typeFieldType = CGUtil.type("gw.pl.persistence.type.EntityTypeReference").boxify().narrow(
        CGUtil.type(getEntityTypeName(entity.getName())).boxify());
      typeFieldValueType = CGUtil.type("com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference").boxify().narrow(
        CGUtil.type(getEntityTypeName(entity.getName())).boxify());
    }
    CGField typeField = new CGField(typeFieldType, "TYPE", CGModifier.PUBLIC, CGModifier.STATIC, CGModifier.FINAL);
    typeField.init(CGUtil._new(typeFieldValueType).
      arg(CGUtil.lit("entity." + entity.getName())));

    entityType.addField(typeField);
  }

  private void generateTypesForEntity(Entity entity, Set<GeneratedEntityFileType> fileTypes)
  {
    for (GeneratedEntityFileType fileType : fileTypes)
    {
      switch (fileType)
      {
        case ENTITY:
          generateEntityType(entity);
          break;

        case ENTITY_INTERNAL:
          generateInternalInterface(entity);
          break;

        case ENTITY_FRIEND:
          if( !entity.isDelegate() )
          {
            generateEntityFriendType(entity);
          }
          break;

        case ENHANCEMENT:
          generateGosuEnhancement(entity);
          break;

        case VERSION_LIST:
          if( entity.getBaseType() == BaseEntityType.EFFDATED || entity.getBaseType() == BaseEntityType.EFFDATEDBRANCH) {
            generateEffDatedVersionListType(entity);
          }
          break;

        case AUXILIARY:
          {
            for( Entity auxiliaryEntity : entity.getAuxiliaryEntities() )
            {
              _codeModel.addAuxiliaryEntity(entity.getName(), auxiliaryEntity.getName());
              generateTypesForEntity(auxiliaryEntity, EnumSet.allOf(GeneratedEntityFileType.class));
            }
          }
          break;

        default:
          throw new AssertionError(fileType);
      }
    }
  }

  private void generateTypesForTypelist(Typelist typelist, Set<GeneratedTypelistFileType> fileTypes)
  {
    for (GeneratedTypelistFileType fileType : fileTypes)
    {
      switch (fileType)
      {
        case TYPELIST:
          generateCodeForTypelist(typelist);
          break;

        case TYPELIST_FRIEND:
          generateTypelistFriendType(typelist);
          break;

        default:
          throw new AssertionError(fileType);
      }
    }
  }

  private void generateGosuEnhancement(Entity entity)
  {
    HashSet<String> interfacesAlreadyImplemented = new HashSet<String>();

    Entity supertype = entity.getSupertype();
    if( supertype != null )
    {
      interfacesAlreadyImplemented.addAll(getInterfaceToImplMap(supertype).keySet());
    }

    for( Entity delegate : entity.getImplementsDelegateDeclarations() )
    {
      interfacesAlreadyImplemented.addAll(getInterfaceToImplMap(delegate).keySet());
    }

    MethodMap methodMap = MethodMap.newInstance();

    Map<String, InterfaceImplementation> interfaceToImplMap = getDeclaredInterfaceToImplMap(entity);
    for (Map.Entry<String, InterfaceImplementation> entry : interfaceToImplMap.entrySet())
    {
      ParametrizedInterface interface_ = entry.getValue().getInterface();
      if (!interfacesAlreadyImplemented.contains(entry.getKey()))
      {
        // Only Gosu interfaces are implemented on the enhancement, delegating to their implementation.
        if( interface_.getClassDescriptor().getLanguage() == Language.GOSU)
        {
          CGExpr delegateExpr = CGUtil.cast(
            toType(interface_),
            CGUtil.invoke(
              CGUtil.type("com.elnovio.pl.persistence.code.EntityInternalAccess").staticRef("getImplementation")
              ).arg(CGUtil._this()).
              arg(CGUtil.lit(interface_.getClassDescriptor().getName())));

          implementInterface(methodMap, interface_, delegateExpr, entry.getValue().getImpl());
        }
      }
    }

    addGosuFeatures(entity, methodMap);
  }

  private void generateEntityFriendType(Entity entity)
  {
    CGJavaClass friendClass = _codeModel.addJavaClass(getEntityFriendTypeName(entity.getName()));
    markGeneratedEntity(friendClass, entity.getName());

    // Private constructor: this type is not meant to be instantiated.
    friendClass.addConstructor(new CGModifier[]{CGModifier.PRIVATE});

    CGType friendAccessInterface = CGUtil.type(
      entity.isAbstract() ? "com.elnovio.pl.persistence.code.EntityFriendAccess" :
                            "com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess").narrow(
      CGUtil.type(getEntityTypeName(entity.getName())),
      CGUtil.type(getEntityInternalTypeName(entity.getName())));

    CGType accessorType = CGUtil.type("com.elnovio.pl.system.internal.FriendAccessor").narrow(friendAccessInterface);

    friendClass.addField(accessorType, FRIEND_ACCESSOR_FIELD_NAME, CGModifier.PUBLIC, CGModifier.STATIC, CGModifier.FINAL).init(
      CGUtil._new(accessorType).
        arg(CGUtil.type(getEntityTypeName(entity.getName())).dotclass()));
  }

  private String getEntityInternalTypeName(String entity)
  {
    return _typeNameMap.getEntityInternalTypeName(entity);
  }

  private String getEntityFriendTypeName(String entity)
  {
    return _typeNameMap.getEntityInternalAccessTypeName(entity);
  }

  private void generateTypelistFriendType(Typelist typelist)
  {
    CGJavaClass friendClass = _codeModel.addJavaClass(getTypelistFriendTypeName(typelist.getName()));
    markGeneratedEntity(friendClass, typelist.getName());

    // Private constructor: this type is not meant to be instantiated.
    friendClass.addConstructor(new CGModifier[]{CGModifier.PRIVATE});

    CGType friendAccessInterface = CGUtil.type("com.elnovio.pl.persistence.code.TypeKeyFriendAccess").
      narrow(CGUtil.type(getTypelistTypeName(typelist.getName())));
    CGType accessorType = CGUtil.type("com.elnovio.pl.system.internal.FriendAccessor").narrow(friendAccessInterface);
    friendClass.addField(accessorType, FRIEND_ACCESSOR_FIELD_NAME, CGModifier.PUBLIC, CGModifier.STATIC, CGModifier.FINAL).init(
      CGUtil._new(accessorType).
        arg(CGUtil.type(getTypelistTypeName(typelist.getName())).dotclass()));
  }

  private List<CGParameter> buildRequiredParameters(CGMethod method, Entity entity)
  {
    ArrayList<CGParameter> requiredParameters = new ArrayList<CGParameter>();
    for( Field requiredField : entity.getRequiredFields() )
    {
      requiredParameters.add(method.addParameter("param_" + requiredField.getName(), getRequiredFieldType(requiredField)));
    }
    return requiredParameters;
  }

  private String getRequiredFieldType(Field requiredField)
  {
    String requiredFieldType;
    if( requiredField instanceof Column ) {
      requiredFieldType = (((Column)requiredField).getDataType().getValueType());
    }
    else if( requiredField instanceof Link ) {
      requiredFieldType = getEntityTypeName(((Link)requiredField).getTargetEntity());
    }
    else if( requiredField instanceof TypekeyField ) {
      requiredFieldType = getTypelistTypeName(((TypekeyField)requiredField).getTypelist());
    } else {
      throw new AssertionError(String.format("Unexpected field type %s", requiredField.getClass()));
    }
    return requiredFieldType;
  }

  private void generateAssociativeArrayGetterDoc(CGMethod method, Array array, ArrayAssociation arrayAssociation, String key)
  {
    if (arrayAssociation.getGetterVisibility() != Visibility.VISIBLE)
    {
      method.annotate(Deprecated.class);
      method.javadoc().addDeprecated("This field is not intended to be accessed directly. This method may be removed in a future release.");
    }
    else
    {
      method.javadoc().append(String.format("Array association accessor for key %s on array %s", key, array.getName()));
    }
  }

  private void generateAssociativeArraySetterDoc(CGMethod method, Array array, String key)
  {
    method.javadoc().append(String.format("Array association mutator for key %s on array %s", key, array.getName()));
  }

  private void generateEffDatedVersionListType(Entity entity)
  {
    CGType entityType = CGUtil.type(getEntityTypeName(entity.getName()));

    // Generate versionlist interface
    CGJavaInterface effDatedVersionListType = _codeModel.addJavaInterface(getEffDatedVersionListTypeName(entity.getName()));
    markGeneratedEntity(effDatedVersionListType, entity.getName());
    effDatedVersionListType.annotate(CGUtil.type("gw.lang.SimplePropertyProcessing"));

    if (entity.getSupertype() != null)
    {
      effDatedVersionListType.addInterface(getEffDatedVersionListTypeName(entity.getSupertype().getName()));
    }
    else
    {
      effDatedVersionListType.addInterface("gw.pl.persistence.core.effdate.EffDatedVersionList");
    }

    effDatedVersionListType.addMethod(entityType, "AsOf", new CGModifier[0]).addParameter("date", Date.class);
    effDatedVersionListType.addMethod(CGUtil.type(List.class).boxify().narrow(entityType.wildcard()), "getAllVersions", new CGModifier[0]);

    for (Entity ancestor : entity.getAllEntitiesInHierarchy())
    {
      for (Field field : ancestor.getDeclaredFields())
      {
        if (isEffDatedArray(field))
        {
          Array array = (Array) field;
          effDatedVersionListType.addMethod(CGUtil.type(List.class).boxify().narrow(CGUtil.type(getEffDatedVersionListTypeName(array.getArrayEntity())).wildcard()), "get" + array.getName(), new CGModifier[0]);
          effDatedVersionListType.addMethod(CGUtil.type(List.class).boxify().narrow(CGUtil.type(getEntityTypeName(array.getArrayEntity())).wildcard()), array.getName() + "AsOf", new CGModifier[0]).addParameter("date", Date.class);
          effDatedVersionListType.addMethod(void.class, "addTo" + array.getName(), new CGModifier[0]).addParameter(BEAN_PARAMETER_NAME, getEntityTypeName(array.getArrayEntity()));
        }
      }
    }

    // Generate versionlist impl
    CGJavaClass effDatedVersionListImplType = _codeModel.addJavaClass(getEffDatedVersionListTypeImplName(entity.getName()));
    markGeneratedEntity(effDatedVersionListImplType, entity.getName());
    effDatedVersionListImplType.setSuperClass("com.elnovio.pl.system.entity.proxy.EffDatedVersionListImpl");
    effDatedVersionListImplType.addInterface(getEffDatedVersionListTypeName(entity.getName()));

    CGConstructor constructor = effDatedVersionListImplType.addConstructor(CGModifier.PUBLIC);
    CGParameter param = constructor.addParameter("base", entityType);
    constructor.body().add(CGUtil.invoke("super").arg(param));

    CGConstructor bundleConstructor = effDatedVersionListImplType.addConstructor(CGModifier.PUBLIC);
    CGParameter bundleParam = bundleConstructor.addParameter("bundle", CGUtil.type("gw.pl.persistence.core.Bundle"));
    CGParameter effDatedKeyParam = bundleConstructor.addParameter("effDatedKey", CGUtil.type("gw.pl.persistence.core.effdate.EffDatedKey"));
    bundleConstructor.body().add(CGUtil.invoke("super").arg(bundleParam).arg(effDatedKeyParam));

    CGMethod asOfImpl = effDatedVersionListImplType.addMethod(entityType, "AsOf", CGModifier.PUBLIC);
    asOfImpl.annotate(Override.class);
    CGParameter dateParam = asOfImpl.addParameter("date", Date.class);
    asOfImpl.body().add(CGUtil._return(CGUtil.cast(entityType,
      CGUtil.invoke("getVersionAsOf").arg(dateParam))));

    CGMethod getAllVersionsImpl = effDatedVersionListImplType.addMethod(CGUtil.type(List.class).boxify().narrow(entityType.wildcard()), "getAllVersions", CGModifier.PUBLIC);
    getAllVersionsImpl.annotate(Override.class);
    getAllVersionsImpl.body().add(CGUtil._return(CGUtil.cast(CGUtil.type(List.class), CGUtil.invoke("getAllVersionsUntyped"))));

    for (Entity ancestor : entity.getAllEntitiesInHierarchy())
    {
      for (Field field : ancestor.getDeclaredFields())
      {
        if (isEffDatedArray(field))
        {
          Array array = (Array) field;

          CGMethod getArrayImpl = effDatedVersionListImplType.addMethod(CGUtil.type(List.class).boxify().narrow(CGUtil.type(getEffDatedVersionListTypeName(array.getArrayEntity())).wildcard()), "get" + array.getName(), CGModifier.PUBLIC);
          getArrayImpl.annotate(Override.class);
          getArrayImpl.body().add(CGUtil._return(CGUtil.cast(CGUtil.type(List.class),
            CGUtil.invoke("getArray").arg(
              CGUtil.invoke(entityType.boxify().staticRef(array.getName().toUpperCase() + "_PROP"), "get")))));

          CGMethod getArrayAsOfImpl = effDatedVersionListImplType.addMethod(CGUtil.type(List.class).boxify().narrow(CGUtil.type(getEntityTypeName(array.getArrayEntity())).wildcard()), array.getName() + "AsOf", CGModifier.PUBLIC);
          getArrayAsOfImpl.annotate(Override.class);
          CGParameter getArrayAsOfParam = getArrayAsOfImpl.addParameter("date", Date.class);
          getArrayAsOfImpl.body().add(CGUtil._return(CGUtil.cast(CGUtil.type(List.class),
            CGUtil.invoke("getArrayAsOf").arg(
              CGUtil.invoke(entityType.boxify().staticRef(array.getName().toUpperCase() + "_PROP"), "get")).arg(
                getArrayAsOfParam))));

          CGMethod addToArrayImpl = effDatedVersionListImplType.addMethod(void.class, "addTo" + array.getName(), CGModifier.PUBLIC);
          addToArrayImpl.annotate(Override.class);
          CGParameter addToArrayParam = addToArrayImpl.addParameter(BEAN_PARAMETER_NAME, getEntityTypeName(array.getArrayEntity()));
          addToArrayImpl.body().add(CGUtil.invoke("addToArray").arg(
            CGUtil.invoke(entityType.boxify().staticRef(array.getName().toUpperCase() + "_PROP"), "get")).arg(addToArrayParam));
        }
      }
    }
  }

  private String getEffDatedVersionListTypeImplName(String entity)
  {
    return _typeNameMap.getEntityVersionListImplTypeName(entity);
  }
  
  private boolean isEffDatedArray(Field field)
  {
    return field instanceof Array && ((Array) field).isEffDated();
  }

  private void generateEntityType(Entity entity)
  {
    if( entity.isDelegate() )
    {
      generateDelegateInterface(entity);
    }
    else {
      generateEntityClass(entity);
    }
  }

  private void generateInternalInterface(Entity entity)
  {
    CGJavaInterface internalInterface = _codeModel.addJavaInterface( getEntityInternalTypeName(entity.getName()) );
    markGeneratedEntity(internalInterface, entity.getName());
    
    // Always implement supertype
    Entity superEntity = entity.getSupertype();
    if (superEntity != null)
    {
      internalInterface.addInterface(getEntityInternalTypeName(superEntity.getName()));
    }
    
    // Without delegates, a root entity extends BeanInternal (or the internal type of its required type);
    // otherwise extend the internal type of each delegate.
    Collection<Entity> delegates = entity.getImplementsDelegateDeclarations();
    if (delegates.isEmpty())
    {
      if( entity.getSupertype() == null ) {
        if (entity.getRequiresType() == null)
        {
          internalInterface.addInterface("com.elnovio.pl.domain.persistence.core.impl.BeanInternal");
        }
        else
        {
          internalInterface.addInterface(getEntityInternalTypeName(entity.getRequiresType()));
        }
      }
    }
    else
    {
      for (Entity delegate : delegates)
      {
        internalInterface.addInterface(getEntityInternalTypeName(delegate.getName()));
      }
    }
    
    addJavaInterfaces(internalInterface, entity, InterfaceVisibility.PUBLIC, InterfaceVisibility.DOMAIN,
        InterfaceVisibility.INTERNAL);

    MethodMap methodMap = MethodMap.newInstance();
       
    for (Field field : entity.getDeclaredFields())
    {
      generateAccessors(methodMap, field, AccessorScope.INTERNAL, MethodBodyType.ABSTRACT);
    }
    
    addJavaMethodsToType(internalInterface, methodMap);

    for (String event : entity.getEvents()) 
    {
      generateEventConstant(internalInterface, event);
    }
  }
 
  private void generateEntityClass(Entity entity)
  {
    CGJavaClass entityClass = _codeModel.addJavaClass(getEntityTypeName(entity.getName()));
    entityClass.withUnsortedFields();
    markGeneratedEntity(entityClass, entity.getName());

    generateEntityDoc(entityClass, entity);
    
    entityClass.annotate(CGUtil.type("gw.internal.gosu.parser.ExtendedType"));
    entityClass.annotate(CGUtil.type("gw.lang.SimplePropertyProcessing"));

    if (entity.isAbstract())
    {
      entityClass.addModifier(CGModifier.ABSTRACT);
    }

    Entity superEntity = entity.getSupertype();
    if (superEntity != null)
    {
      entityClass.setSuperClass(getEntityTypeName(superEntity.getName()));
    }
    else
    {
      entityClass.setSuperClass("com.elnovio.pl.persistence.code.BeanBase");
    }

    addDelegateInterfaces(entityClass, entity);
    addJavaInterfaces(entityClass, entity, InterfaceVisibility.PUBLIC);

    generateTypeField(entityClass, entity);

    Collection<Field> fields = getFieldsToImplement(entity);

    List<Field> sortedFields = new ArrayList<Field>(fields);
    sortedFields.sort(Comparator.comparing(Field::getName));

    for (Field field : sortedFields)
    {
      generatePropertyConstant(entityClass, field, false);
    }

    // The root entity class holds the lazily created delegate manager and internal interface.
    if (superEntity == null)
    {
      entityClass.addField("com.elnovio.pl.persistence.code.DelegateLoader", DELEGATE_MANAGER_FIELD_NAME, CGModifier.PRIVATE);

      // Only generate an internal field for the base-most interface.
      entityClass.addField(getEntityInternalTypeName(entity.getName()), INTERNAL_FIELD_NAME, CGModifier.PRIVATE);
    }

    CGConstructor shellCtor = entityClass.addConstructor(CGModifier.PROTECTED);
    shellCtor.addParameter(IGNORED_VAR_NAME, Void.class);
    if (superEntity != null)
    {
      shellCtor.body().add(CGUtil.invoke(CGUtil._super()).arg(CGUtil.ref(IGNORED_VAR_NAME)));
    }

    if (!entity.isAbstract())
    {
      String effDatedBranchType = entity.getEffDatedBranchType();
      CGModifier accessibility = isConstructorVisible(entity) ? CGModifier.PUBLIC : CGModifier.PROTECTED;
      if (effDatedBranchType != null)
      {
        CGConstructor effDatedCtor = entityClass.addConstructor(accessibility);
        effDatedCtor.javadoc().append("Constructs a new instance of this entity in the given branch.");
        CGParameter branchParam = effDatedCtor.addParameter(BRANCH_VAR_NAME, getEntityTypeName(effDatedBranchType));
        effDatedCtor.body().add(CGUtil.invoke(CGUtil._this()).arg(CGUtil.cast(CGUtil.type(Void.class), CGUtil._null())));
        effDatedCtor.body().add(CGUtil.invoke(CGUtil.invoke(
            CGUtil.invoke(CGUtil.type(getEntityFriendTypeName(effDatedBranchType)).staticRef(FRIEND_ACCESSOR_FIELD_NAME), "access"), "getInternalInterface").arg(branchParam), "initNewBeanInstance").
              arg(CGUtil._this()).
              arg(listExpr(buildRequiredParameters(effDatedCtor, entity))));
        CGConstructor effDatedWindowCtor = entityClass.addConstructor(accessibility);
        effDatedWindowCtor.javadoc().append("Constructs a new <em>unsliced</em> instance of this entity in the given branch, and effective for the given date range.");
        branchParam = effDatedWindowCtor.addParameter(BRANCH_VAR_NAME, getEntityTypeName(effDatedBranchType));
        CGParameter effDateParam = effDatedWindowCtor.addParameter(EFFECTIVE_DATE_VAR_NAME, Date.class);
        CGParameter expDateParam = effDatedWindowCtor.addParameter(EXPIRATION_DATE_VAR_NAME, Date.class);
        effDatedWindowCtor.body().add(CGUtil.invoke(CGUtil._this()).arg(CGUtil.cast(CGUtil.type(Void.class), CGUtil._null())));
        effDatedWindowCtor.body().add(CGUtil.invoke(CGUtil.invoke(
            CGUtil.invoke(CGUtil.type(getEntityFriendTypeName(effDatedBranchType)).staticRef(FRIEND_ACCESSOR_FIELD_NAME), "access"), "getInternalInterface").arg(branchParam),
            "initUnslicedBeanInstance").
              arg(CGUtil._this()).
              arg(effDateParam).
              arg(expDateParam).
              arg(listExpr(buildRequiredParameters(effDatedWindowCtor, entity))));
      }
      else
      {
        CGConstructor baseCtor = entityClass.addConstructor(accessibility);
        baseCtor.javadoc().append(String.format("Constructs a new instance of this entity in the {@link %s#%s() current} bundle.",
          "gw.transaction.Transaction", "getCurrent")).append("\n");
        baseCtor.javadoc().append(String.format("@throws %s if there is no current bundle defined", NullPointerException.class.getName()));
        List<CGParameter> requiredParameters = buildRequiredParameters(baseCtor, entity);
        CGInvocation invocation = CGUtil.invoke(CGUtil._this());
        invocation.arg(CGUtil.invoke(CGUtil.type("gw.transaction.Transaction").ref(), "getCurrent"));
        for (CGParameter requiredParameter : requiredParameters)
        {
          invocation.arg(requiredParameter);
        }
        baseCtor.body().add(invocation);

        CGConstructor bundleProviderCtor = entityClass.addConstructor(accessibility);
        bundleProviderCtor.javadoc().append("Constructs a new instance of this entity in the bundle supplied by the given bundle provider.");
        CGParameter bundleProviderParam = bundleProviderCtor.addParameter(BUNDLE_PROVIDER_VAR_NAME, "gw.pl.persistence.core.BundleProvider");
        buildRequiredParameters(bundleProviderCtor, entity);
        bundleProviderCtor.body().add(CGUtil.invoke(CGUtil._this()).arg(CGUtil.cast(CGUtil.type(Void.class), CGUtil._null())));
        bundleProviderCtor.body().add(CGUtil.invoke(CGUtil.type("com.elnovio.pl.system.entity.proxy.BeanProxy").staticRef("initNewBeanInstance")).arg(CGUtil._this()).
            arg(CGUtil.invoke(bundleProviderParam, "getBundle")).
            arg(listExpr(requiredParameters)));
      }
      entityClass.annotate(CGUtil.type("gw.entity.EntityName")).arg("value", CGUtil.lit(entity.getName()));
    }

    Map<String, InterfaceImplementation> interfaceToImplMap = getInterfaceToImplMap(entity);

    // Delegate map accessor on concrete classes and the root class; the root class also gets the
    // lazily initializing delegate manager accessor.
    if( superEntity == null || !entity.isAbstract())
    {
      CGMethod getDelegateMapMethod = entityClass.addMethod("com.elnovio.pl.persistence.code.DelegateMap", __GET_DELEGATE_MAP_METHOD_NAME,
        CGModifier.PROTECTED);

      if( entity.isAbstract() )
      {
        getDelegateMapMethod.getModifiers().add(CGModifier.ABSTRACT);
      }
      else
      {
        generateDelegateMapField(entityClass, interfaceToImplMap);
        getDelegateMapMethod.body().add(CGUtil._return(CGUtil.ref(DELEGATE_MAP_FIELD_NAME)));
      }

      if( superEntity == null )
      {
        CGMethod getDelegateManagerMethod = entityClass.addMethod("com.elnovio.pl.persistence.code.DelegateLoader", __GET_DELEGATE_MANAGER_METHOD_NAME,
          CGModifier.PROTECTED, CGModifier.FINAL);

        CGExpr delegateManagerField = CGUtil.ref(DELEGATE_MANAGER_FIELD_NAME);
        CGIfThenElseExpr condExpr = CGUtil._if(new CGBinaryExpr(
          delegateManagerField,
          CGUtil._null(),
          "=="));

        condExpr.then().add(CGUtil.assign(
          delegateManagerField,
          CGUtil.invoke(CGUtil.type("com.elnovio.pl.persistence.code.DelegateLoader").
            staticRef("newInstance")).
            arg(CGUtil._this()).
            arg(CGUtil.invoke(getDelegateMapMethod))));

        getDelegateManagerMethod.body().add(condExpr);

        getDelegateManagerMethod.body().add(CGUtil._return(delegateManagerField));
      }
    }

    CGMethod createInternalInterfaceMethod = entityClass.addMethod(getEntityInternalTypeName(entity.getName()), __CREATE_INTERNAL_INTERFACE_METHOD_NAME,
        CGModifier.PROTECTED);

    if (entity.isAbstract())
    {
      createInternalInterfaceMethod.getModifiers().add(CGModifier.ABSTRACT);
    }
    else
    {
      generateInternalInnerClass(entityClass, entity);
      createInternalInterfaceMethod.body().add(CGUtil._return(CGUtil._new(CGUtil.type(INTERNAL_INNER_TYPE_NAME))));
    }

    CGMethod getInternalInterfaceMethod = entityClass.addMethod(getEntityInternalTypeName(entity.getName()), __GET_INTERNAL_INTERFACE_METHOD_NAME,
            CGModifier.PROTECTED);

    if( superEntity == null )
    {
      CGExpr internalField = CGUtil.ref(INTERNAL_FIELD_NAME);
      CGIfThenElseExpr condExpr = CGUtil._if(new CGBinaryExpr(
        internalField,
        CGUtil._null(),
        "=="));

      condExpr.then().add(CGUtil.assign(
        internalField,
        CGUtil.invoke(createInternalInterfaceMethod)));

      getInternalInterfaceMethod.body().add(condExpr);

      getInternalInterfaceMethod.body().add(CGUtil._return(internalField));
    }
    else
    {
      getInternalInterfaceMethod.body().add(CGUtil._return(CGUtil.cast(CGUtil.type(getEntityInternalTypeName(entity.getName())),
        CGUtil.invoke(CGUtil._super(), __GET_INTERNAL_INTERFACE_METHOD_NAME))));
    }

    // Eff-dated entities get typed wrappers around the untyped eff-dated methods.
    MethodMap methodMap = MethodMap.newInstance(
        superEntity == null ? Collections.emptySet() : getFieldAccessorMethodSignatures(superEntity));
    if( entity.getBaseType() == BaseEntityType.EFFDATED || entity.getBaseType() == BaseEntityType.EFFDATEDBRANCH) {
      generateGetBasedOnMethodImpl(methodMap, entity);
      generateGetSliceMethodImpl(methodMap, entity);
      generateGetVersionListMethodImpl(methodMap, entity);
    }
    if( entity.getBaseType() == BaseEntityType.EFFDATED ) {
      generateGetUnslicedMethodImpl(methodMap, entity);
      generateGetBranchMethodImpl(methodMap, entity);
      generateSplitMethodImpl(methodMap, entity);
      generateCloneMethodImpl(methodMap, entity);
    }

    List<CGField> interfaceFields = new ArrayList<CGField>();

    Set<String> superImplementedInterfaces = superEntity != null ? getInterfaceToImplMap(superEntity).keySet() : Collections.<String>emptySet();
    for (Map.Entry<String, InterfaceImplementation> entry : interfaceToImplMap.entrySet())
    {
      ParametrizedInterface interface_ = entry.getValue().getInterface();
      InterfaceVisibility visibility = entry.getValue().getVisibility();
      if (!superImplementedInterfaces.contains(entry.getKey()))
      {
        // Do not codegen 'internal' java interfaces, or gosu interfaces.
        // The internal class handles 'internal' ones; the enhancement handles gosu ones.
        if (interface_.getClassDescriptor().getLanguage() == Language.JAVA &&
            visibility != InterfaceVisibility.INTERNAL)
        {
          CGExpr delegateExpr = CGUtil.cast(
            toType(interface_),
            CGUtil.invoke(
              CGUtil.invoke(__GET_DELEGATE_MANAGER_METHOD_NAME), "getImplementation").
              arg(CGUtil.lit(interface_.getClassDescriptor().getName())));
          implementInterface(methodMap, interface_, delegateExpr, entry.getValue().getImpl());
          if (visibility == InterfaceVisibility.DOMAIN)
          {
            // Only 'domain' interfaces expose their interface fields on the entity.
            addInterfaceFields(interface_, interfaceFields);
          }
        }
      }
    }

    // Codegen interface field references.
    interfaceFields.sort(Comparator.comparing(CGField::getName));
    for (CGField interfaceField : interfaceFields) {
      entityClass.addField(interfaceField);
    }

    for (Field field : fields)
    {
      generateAccessors(methodMap, field, AccessorScope.PUBLIC, MethodBodyType.CONCRETE);
    }

    addJavaMethodsToType(entityClass, methodMap);

    generateFriendInitializer(entityClass, entity);

    // Event name constants
    for (String event : entity.getEvents()) {
      generateEventStaticField(entityClass, event);
    }
  }

  private boolean isImplementedOnBaseClass(MethodModel method)
  {
    return method.getSource().accept(new MethodSource.SimpleVisitor<Boolean>(false)
    {
      @Override
      public Boolean visitInterfaceSource(ClassDescriptor interface_, Collection<AnnotationDescriptor> annotations, String impl)
      {
        ClassDescriptor beanInternalDescriptor = CodeModelGeneratorImpl.this.getClassDescriptor("com.elnovio.pl.domain.persistence.core.impl.BeanInternal");
        if (beanInternalDescriptor != null)
        {
          for (ParametrizedInterface anInterface : CodeModelGeneratorImpl.this.getAllInterfaces(beanInternalDescriptor, Optional.empty()))
          {
            if (anInterface.getName().equals(interface_.getName()))
            {
              return true;
            }
          }
        }

        return false;
      }
    });
  }

  private Set<MethodSignature> getFieldAccessorMethodSignatures(Entity entity)
  {
    MethodMap methodMap = MethodMap.newInstance();

    for (Entity ancestor : entity.getAllEntitiesInHierarchy())
    {
      for (Field field : ancestor.getDeclaredFields())
      {
        generateAccessors(methodMap, field, AccessorScope.INTERNAL, MethodBodyType.ABSTRACT);
      }
    }

    return methodMap.getMethodSignatures();
  }

  private boolean isConstructorVisible(Entity entity)
  {
    Visibility visibility = getConstructorVisibility(entity);
    return visibility == Visibility.UNSPECIFIED || visibility == Visibility.VISIBLE;
  }

  private Visibility getConstructorVisibility(Entity entity)
  {
    Visibility result = Visibility.UNSPECIFIED;

    for (Entity delegate : entity.getImplementsDelegateDeclarations())
    {
      Visibility delegateConstructorVisibility = getConstructorVisibility(delegate);
      if (delegateConstructorVisibility != Visibility.UNSPECIFIED && result != Visibility.HIDDEN)
      {
        // Use visibility from delegate unless it has already been hidden
        result = delegateConstructorVisibility;
      }
    }

    Entity superEntity = entity.getSupertype();
    if (superEntity != null)
    {
      Visibility superConstructorVisibility = getConstructorVisibility(superEntity);
      if (superConstructorVisibility != Visibility.UNSPECIFIED)
      {
        // Use visibility from supertype if not unspecified
        result = superConstructorVisibility;
      }
    }

    if (entity.getConstructorVisibility() != Visibility.UNSPECIFIED)
    {
      // Use visibility from entity itself if not unspecified
      result = entity.getConstructorVisibility();
    }

    return result;
  }

  private void addGosuFeatures(Entity entity, MethodMap methodMap)
  {
    // Gosu methods and properties are added to the entity's enhancement.

    for (MethodModel method : methodMap.getGosuMethods())
    {
      CGMethod cgMethod = (CGMethod) method.getMethod();
      getEntityEnhancement(entity).addMethod(cgMethod);
    }

    for (MethodModel property : methodMap.getGosuProperties())
    {
      getEntityEnhancement(entity).addProperty((CGGosuProperty) property.getMethod());
    }
  }

  private CGGosuEnhancement getEntityEnhancement(Entity entity)
  {
    String enhancementName = getEntityEnhancementName(entity.getName());
    CGGosuEnhancement enhancement = (CGGosuEnhancement) _codeModel.getClass(enhancementName);
    if (enhancement == null)
    {
      enhancement = _codeModel.addGosuEnhancement(enhancementName);
      enhancement.setEnhancedClass(getEntityTypeName(entity.getName()));
      markGeneratedEntity(enhancement, entity.getName());
    }

    return enhancement;
  }

  private String getEntityEnhancementName(String entity)
  {
    return _typeNameMap.getEntityEnhancementName(entity);
  }

  private void generateDelegateMapField(CGJavaClass class_, Map<String, InterfaceImplementation> interfaceToImplMap)
  {
    CGField field = class_.addField("com.elnovio.pl.persistence.code.DelegateMap", DELEGATE_MAP_FIELD_NAME,
      CGModifier.PRIVATE, CGModifier.STATIC, CGModifier.FINAL);

    CGType mapType = CGUtil.type(HashMap.class).narrow(CGUtil.type(String.class), CGUtil.type(String.class));
    CGParameter mapVar = new CGParameter("config", mapType);
    class_.staticInitializer().add(CGUtil.var(mapVar, CGUtil._new(mapType)));

    TreeMap<String, InterfaceImplementation> sortedInterfaceToImplMap = new TreeMap<String, InterfaceImplementation>(interfaceToImplMap);
    for (Map.Entry<String, InterfaceImplementation> entry : sortedInterfaceToImplMap.entrySet())
    {
      class_.staticInitializer().add(CGUtil.invoke(mapVar, "put").
        arg(CGUtil.lit(entry.getKey())).
        arg(CGUtil.lit(entry.getValue().getImpl())));
    }

    class_.staticInitializer().add(CGUtil.assign(
      field.getRef(),
      CGUtil.invoke(CGUtil.type("com.elnovio.pl.persistence.code.DelegateMap").
        staticRef("newInstance")).
        arg(class_.dotclass()).
        arg(mapVar)));
  }

  private CGExpr listExpr(List<? extends CGParameter> parameters)
  {
    CGInvocation result = CGUtil.invoke(CGUtil.type(Arrays.class).staticRef("asList"));
    for (CGParameter parameter : parameters)
    {
      result.arg(parameter.getRef());
    }

    return result;
  }

  private void generateFriendInitializer(CGJavaClass class_, Entity entity)
  {
    CGJavaClass friendAccessImplClass = class_.addAnonymousClass();

    CGType friendAccessInterface = CGUtil.type(
      entity.isAbstract() ? "com.elnovio.pl.persistence.code.EntityFriendAccess" :
                            "com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess").narrow(
      CGUtil.type(getEntityTypeName(entity.getName())),
      CGUtil.type(getEntityInternalTypeName(entity.getName())));
    friendAccessImplClass.addInterface(friendAccessInterface);

    if( !entity.isAbstract() )
    {
      // Empty instances are created through the shell constructor.
      friendAccessImplClass.addMethod(CGUtil.type(getEntityTypeName(entity.getName())),
          NEW_EMPTY_INSTANCE_METHOD_NAME, CGModifier.PUBLIC).body().add(
            CGUtil._return(
              CGUtil._new(getEntityTypeName(entity.getName())).arg(CGUtil.cast(CGUtil.type(Void.class),CGUtil._null()))));

      friendAccessImplClass.addMethod(void.class,
          "validateImplementations", CGModifier.PUBLIC).body().add(
            CGUtil.invoke(CGUtil.ref(DELEGATE_MAP_FIELD_NAME), "validateImplementations"));
    }

    CGMethod getInternalInterfaceMethod = friendAccessImplClass.addMethod(
      CGUtil.type(getEntityInternalTypeName(entity.getName())),
      GET_INTERNAL_INTERFACE_METHOD_NAME, CGModifier.PUBLIC);

    CGParameter beanParam = getInternalInterfaceMethod.addParameter(BEAN_PARAMETER_NAME, getEntityTypeName(entity.getName()));

    CGIfThenElseExpr ifNullStatement = CGUtil._if(new CGBinaryExpr(
      beanParam.getRef(),
      CGUtil._null(),
      "=="));

    ifNullStatement.then().add(CGUtil._return(CGUtil._null()));

    getInternalInterfaceMethod.body().add(ifNullStatement);
    getInternalInterfaceMethod.body().add(CGUtil._return(CGUtil.invoke(beanParam, __GET_INTERNAL_INTERFACE_METHOD_NAME)));

    CGMethod getImplementationMethod = friendAccessImplClass.addMethod(Object.class, "getImplementation", CGModifier.PUBLIC);

    getImplementationMethod.addParameter(beanParam);
    CGParameter interfaceNameParam = getImplementationMethod.addParameter(INTERFACE_NAME_PARAMETER_NAME, String.class);

    getImplementationMethod.body().add(CGUtil._return(CGUtil.invoke(CGUtil.invoke(beanParam, __GET_DELEGATE_MANAGER_METHOD_NAME), "getImplementation").arg(interfaceNameParam)));

    class_.staticInitializer().add(CGUtil.invoke(CGUtil.type(getEntityFriendTypeName(entity.getName())).
      staticRef(FRIEND_ACCESSOR_FIELD_NAME), "init").
      arg(CGUtil._new(friendAccessImplClass)));
  }

  private void markGeneratedTypelist(CGClassBase class_, String typelistName)
  {
    markGenerated(class_, Optional.of(String.format("%s.tti;%s.tix;%s.ttx", typelistName, typelistName, typelistName)));
  }

  private void markGeneratedEntity(CGClassBase class_, String entityName)
  {
    markGenerated(class_, Optional.of(String.format("%s.eti;%s.eix;%s.etx", entityName, entityName, entityName)));
  }

  private void markGenerated(CGClassBase class_)
  {
    markGenerated(class_, Optional.empty());
  }

  private void markGenerated(CGClassBase class_, Optional<String> comments)
  {
    // The @Generated annotation is only added when it is available.
    Class<?> generatedCls;
    try
    {
      generatedCls = Class.forName("javax.annotation.Generated");
    }
    catch (ClassNotFoundException e)
    {
      generatedCls = null;
    }

    if (generatedCls != null)
    {
      switch (class_.getLanguage())
      {
        case JAVA:
        {
          CGAnnotation annotation = class_.annotate(CGUtil.type(generatedCls)).arg("value", CGUtil.lit(Codegen.class.getName()));
          comments.ifPresent( s -> annotation.arg("comments", CGUtil.lit(s)));
          // Suppress deprecation and unchecked warnings in generated Java classes.
          class_.annotate(CGUtil.type(SuppressWarnings.class))
              .arg("value", CGUtil.newArray()
                  .element(CGUtil.lit("deprecation"))
                  .element(CGUtil.lit("unchecked")));
          break;
        }
        case GOSU:
        {
          class_.annotate(CGUtil.type(generatedCls)).arg("value", CGUtil.lit(Codegen.class.getName())).arg("date", CGUtil.lit("")).arg("comments", CGUtil.lit(comments.orElse("")));
          break;
        }
        default:
        {
          assert false : class_.getLanguage();
        }
      }
    }
  }

  private void generateInternalInnerClass(CGJavaClass entityClass, Entity entity)
  {
    CGJavaClass internalClass = new CGJavaClass(INTERNAL_INNER_TYPE_NAME, CGModifier.PRIVATE);
    entityClass.addInnerClass(internalClass);

    internalClass.addInterface(getEntityInternalTypeName(entity.getName()));
    internalClass.setSuperClass("com.elnovio.pl.persistence.code.BeanInternalBase");

    internalClass.addMethod("com.elnovio.pl.persistence.code.DelegateLoader", __GET_DELEGATE_MANAGER_METHOD_NAME, CGModifier.PROTECTED).body().
      add(CGUtil._return(CGUtil.invoke(entityClass.staticRef(CGUtil._this()), __GET_DELEGATE_MANAGER_METHOD_NAME)));

    MethodMap methodMap = MethodMap.newInstance();

    Collection<InterfaceImplementation> interfaceImplementations = getInterfaceToImplMap(entity).values();
    for (InterfaceImplementation impl : interfaceImplementations)
    {
      ParametrizedInterface interface_ = impl.getInterface();

      // Implement every Java interface on the internal type by delegation.
      if( interface_.getClassDescriptor().getLanguage() == Language.JAVA )
      {
        CGExpr delegateExpr = CGUtil.cast(
          toType(interface_),
          CGUtil.invoke(CGUtil.invoke(__GET_DELEGATE_MANAGER_METHOD_NAME), "getImplementation").
            arg(CGUtil.lit(interface_.getClassDescriptor().getName())));

        implementInterface(methodMap, interface_, delegateExpr, impl.getImpl());
      }
    }

    for (Entity e : entity.getAllEntitiesInHierarchy())
    {
      for (Field field : e.getDeclaredFields())
      {
        generateAccessors(methodMap, field, AccessorScope.INTERNAL, MethodBodyType.CONCRETE);
      }
    }

    addJavaMethodsToType(internalClass, methodMap);
  }

  private void implementMethodViaDelegation(CGMethod method, CGExpr delegateExpr)
  {
    CGInvocation expr = CGUtil.invoke(delegateExpr, method.getName());
    for (CGParameter param : method.getParameters())
    {
      expr.arg(param);
    }

    if (void.class.getName().equals(method.getReturnType().getName()))
    {
      method.body().add(expr);
    }
    else
    {
      method.body().add(CGUtil._return(expr));
    }
  }

  private void generateDelegateInterface(Entity entity)
  {
    CGJavaInterface entityInterface = _codeModel.addJavaInterface(getEntityTypeName(entity.getName()));
    markGeneratedEntity(entityInterface, entity.getName());
    generateEntityDoc(entityInterface, entity);
    
    entityInterface.annotate(CGUtil.type("gw.internal.gosu.parser.ExtendedType"));
    entityInterface.annotate(CGUtil.type("gw.lang.SimplePropertyProcessing"));

    addDelegateInterfaces(entityInterface, entity);
    addJavaInterfaces(entityInterface, entity, InterfaceVisibility.PUBLIC);

    generateTypeField(entityInterface, entity);

    Collection<Field> fields = entity.getDeclaredFields();
    List<Field> sortedFields = new ArrayList<Field>(fields);
    sortedFields.sort(Comparator.comparing(Field::getName));
    for (Field field : sortedFields)
    {
      generatePropertyConstant(entityInterface, field, true);
    }

    List<CGField> interfaceFields = new ArrayList<CGField>();
    MethodMap methodMap = MethodMap.newInstance();
    for (InterfaceImplementation impl : getInterfaceToImplMap(entity).values())
    {
      // Only Java 'domain' interfaces are declared on the delegate interface.
      if( impl.getInterface().getClassDescriptor().getLanguage() == Language.JAVA )
      {
        InterfaceVisibility visibility = impl.getVisibility();
        if (visibility == InterfaceVisibility.DOMAIN)
        {
          implementInterface(methodMap, impl.getInterface(), null, null);
          addInterfaceFields(impl.getInterface(), interfaceFields);
        }
      }
    }

    interfaceFields.sort(Comparator.comparing(CGField::getName));
    for (CGField interfaceField : interfaceFields)
    {
      entityInterface.addField(interfaceField);
    }

    for (Field field : fields)
    {
      generateAccessors(methodMap, field, AccessorScope.PUBLIC, MethodBodyType.ABSTRACT);
    }

    addJavaMethodsToType(entityInterface, methodMap);
  }

  private void generateEntityDoc(CGClassBase class_, Entity entity)
  {
    if( entity.isSystemEntity() )
    {
      class_.annotate(CGUtil.type(Deprecated.class));
      class_.javadoc().addDeprecated("This entity is not intended to be accessed directly. This class may be removed in a future release.");
    }
    else
    {
      class_.javadoc().append(entity.getName()).append("\n");

      if (entity.getDescription() != null)
      {
        class_.javadoc().append(entity.getDescription());
      }
    }
  }

  private void addJavaMethodsToType(CGClassBase type, MethodMap methodMap)
  {
    for (MethodModel method : methodMap.getJavaMethods())
    {
      if (!isImplementedOnBaseClass(method))
      {
        type.addMethod((CGMethod) method.getMethod());
      }
    }
  }

  private void addInterfaceFields(ParametrizedInterface interface_, Collection<CGField> result)
  {
      for (PropertyFieldDescriptor pfd : interface_.getClassDescriptor().getPropertyFields())
      {
        CGField field = new CGField(
          toTypeModel(pfd.getType(), interface_.getImplementedInterface()),
          pfd.getName(), CGModifier.PUBLIC, CGModifier.STATIC, CGModifier.FINAL);
        field.init(CGUtil.type(interface_.getClassDescriptor().getName()).staticRef(pfd.getName()));
        result.add(field);
      }
  }

  private void addDelegateInterfaces(CGClassBase entityType, Entity entity)
  {
    Collection<Entity> delegates = entity.getImplementsDelegateDeclarations();
    if (delegates.isEmpty())
    {
      if( entity.getSupertype() == null ) {
        if (entity.getRequiresType() == null) {
          entityType.addInterface("gw.pl.persistence.core.Bean");
        } else {
          entityType.addInterface(getEntityTypeName(entity.getRequiresType()));
        }
      }
    }
    else
    {
      for (Entity delegate : delegates)
      {
        entityType.addInterface(getEntityTypeName(delegate.getName()));
      }
    }
  }

  private Map<String, InterfaceImplementation> getInterfaceToImplMap(Entity entity)
  {
    LinkedHashMap<String, InterfaceImplementation> result = new LinkedHashMap<String, InterfaceImplementation>();

    // Add declared interfaces to the map
    result.putAll(getDeclaredInterfaceToImplMap(entity));

    // Add inherited interfaces to the result.
    // Interface visibility can only increase.
    Entity superEntity = entity.getSupertype();
    if (superEntity != null)
    {
      for (Map.Entry<String, InterfaceImplementation> entry : getInterfaceToImplMap(superEntity).entrySet())
      {
        InterfaceImplementation implementation = result.get(entry.getKey());
        if (implementation != null)
        {
          implementation = resolveVisibility(implementation, entry.getValue().getVisibility());
        }
        else
        {
          implementation = entry.getValue();
        }

        result.put(entry.getKey(), implementation);
      }
    }

    // Collect the interface implementations of all delegates
    LinkedListMultimap<String, InterfaceImplementation> delegatesMap = LinkedListMultimap.create();

    for (Entity delegate : entity.getImplementsDelegateDeclarations())
    {
      for (Map.Entry<String, InterfaceImplementation> entry : getInterfaceToImplMap(delegate).entrySet())
      {
        delegatesMap.put(entry.getKey(), entry.getValue());
      }
    }

    // Add delegated interfaces to the result.
    // Interface visibility can only increase.
    for (Map.Entry<String, Collection<InterfaceImplementation>> entry : delegatesMap.asMap().entrySet())
    {
      InterfaceImplementation implementation = result.get(entry.getKey());
      if (implementation != null)
      {
        implementation = resolveVisibility(implementation, getVisibilityFromList(entry.getValue()));
      }
      else
      {
        implementation = getImplementationFromList(entry.getValue());
      }

      result.put(entry.getKey(), implementation);
    }

    if (!entity.isDelegate())
    {
      ensureBeanInterfacesAreImplemented(result);

      if( !entity.isAbstract() )
      {
        verifyAllInterfacesImplemented(entity, result);
      }
    }

    return result;
  }

  private InterfaceImplementation resolveVisibility(InterfaceImplementation implementation, InterfaceVisibility declaredVisibility)
  {
    return implementation.setVisibility(
      InterfaceVisibility.getHigherVisibility(implementation.getVisibility(), declaredVisibility)
    );
  }

  private InterfaceImplementation getImplementationFromList(Collection<InterfaceImplementation> implementations)
  {
    InterfaceImplementation result;

    // A single implementation needs no merging
    if (implementations.size() == 1)
    {
      result = implementations.iterator().next();
    }
    else
    {
      String impl = null;
      InterfaceVisibility visibility = InterfaceVisibility.INTERNAL;
      ParametrizedInterface interface_ = null;
      for (InterfaceImplementation implementation : implementations)
      {
        visibility = InterfaceVisibility.getHigherVisibility(visibility, implementation.getVisibility());

        if (impl == null)
        {
          impl = implementation.getImpl();
        }
        else if (implementation.getImpl() != null &&
            !impl.equals(implementation.getImpl()))
        {
          throw new CodegenException(implementation.getInterface().getImplementedInterface().map(ImplementedInterface::getDeclLocation).orElse(null), "Java.EntityCodegen.InterfaceImplementedByTwoClasses", implementation.getInterface(), impl, implementation.getImpl());
        }

        if (interface_ == null)
        {
          interface_ = implementation.getInterface();
        }
      }

      result = InterfaceImplementation.newInstance(interface_, impl, visibility);
    }

    return result;
  }

  private InterfaceVisibility getVisibilityFromList(Collection<InterfaceImplementation> implementations)
  {
    InterfaceVisibility result = InterfaceVisibility.INTERNAL;
    for (InterfaceImplementation implementation : implementations)
    {
      result = InterfaceVisibility.getHigherVisibility(result, implementation.getVisibility());
    }

    return result;
  }

  private void verifyAllInterfacesImplemented(Entity entity, Map<String, InterfaceImplementation> entityMap)
  {
    for (InterfaceImplementation implementation : entityMap.values())
    {
      // Every interface of a concrete entity must have an implementation.
      if (implementation.getImpl() == null)
      {
        throw new CodegenException(entity.getBasisMetadata().getDeclLocation(), "Java.EntityCodegen.InterfaceNotImplemented", implementation.getInterface().getName(), entity.getName());
      }
    }
  }

  private Map<String, InterfaceImplementation> getDeclaredInterfaceToImplMap(Entity entity)
  {
    LinkedHashMap<String, InterfaceImplementation> result = new LinkedHashMap<String, InterfaceImplementation>();

    for (ImplementedInterface implementedInterface : entity.getDeclaredImplementedInterfaces())
    {
      String interfaceName = implementedInterface.getInterface();
      String impl = implementedInterface.getImpl();
      ClassDescriptor classDescriptor = getClassDescriptor(interfaceName, entity);
      if (classDescriptor != null)
      {
        InterfaceVisibility visibility = getInterfaceVisibility(classDescriptor, implementedInterface);
        for (ParametrizedInterface interface_ : getAllInterfaces(classDescriptor, Optional.of(implementedInterface)))
        {
          addInterfaceImplementationToMap(result, InterfaceImplementation.newInstance(interface_, impl, visibility));
        }
      }
    }

    return result;
  }

  private InterfaceVisibility getInterfaceVisibility(ClassDescriptor classDescriptor, ImplementedInterface implementedInterface)
  {
    final InterfaceVisibility result;

    AnnotationDescriptor entityInterfaceDescriptor = getEntityInterfaceAnnotation(classDescriptor);
    if (entityInterfaceDescriptor == null)
    {
      result = InterfaceVisibility.PUBLIC;
    }
    else
    {
      List<AnnotationArgument> arguments = entityInterfaceDescriptor.getArguments();
      if (arguments.size() != 1)
      {
        throw new CodegenException(implementedInterface.getDeclLocation(), "Java.EntityCodegen.MoreThanOneArg", EntityInterface.class, arguments);
      }

      AnnotationArgument arg = arguments.get(0);
      result = parseVisibilityFromAnnotationText(arg.getProgramText());
    }

    return result;
  }

  private InterfaceVisibility parseVisibilityFromAnnotationText(String enumReferenceText)
  {
    int lastDotIndex = enumReferenceText.lastIndexOf('.');
    if (lastDotIndex != -1)
    {
      enumReferenceText = enumReferenceText.substring(lastDotIndex + 1);
    }

    return InterfaceVisibility.valueOf(enumReferenceText);
  }

  private AnnotationDescriptor getEntityInterfaceAnnotation(ClassDescriptor classDescriptor)
  {
    for (AnnotationDescriptor annotationDescriptor : classDescriptor.getAnnotations())
    {
      TypeDescriptor annotationType = annotationDescriptor.getAnnotationType();
      if (annotationType instanceof ClassTypeDescriptor &&
          EntityInterface.class.getName().equals(((ClassTypeDescriptor) annotationType).getClassName()))
      {
        return annotationDescriptor;
      }
    }

    return null;
  }

  private void addInterfaceImplementationToMap(Map<String, InterfaceImplementation> map, InterfaceImplementation implementation)
  {
    InterfaceImplementation existingImplementation = map.put(implementation.getInterface().getName(), implementation);
    if (existingImplementation != null)
    {
      // The interface was already reached through another path: the implementations must not conflict,
      // the known implementation is kept and the higher visibility wins.
      if (existingImplementation.getImpl() != null &&
          implementation.getImpl() != null &&
          !existingImplementation.getImpl().equals(implementation.getImpl()))
      {
        throw new CodegenException(existingImplementation.getInterface().getImplementedInterface().map(ImplementedInterface::getDeclLocation).orElse(null), "Java.EntityCodegen.InterfaceImplementedByTwoClasses", implementation.getInterface(), existingImplementation.getImpl(), implementation.getImpl());
      }

      String newImpl = existingImplementation.getImpl() != null ? existingImplementation.getImpl() : implementation.getImpl();
      InterfaceVisibility newVisibility = InterfaceVisibility.getHigherVisibility(existingImplementation.getVisibility(), implementation.getVisibility());

      map.put(implementation.getInterface().getName(), InterfaceImplementation.newInstance(implementation.getInterface(), newImpl, newVisibility));
    }
  }

  private void ensureBeanInterfacesAreImplemented(Map<String, InterfaceImplementation> entityMap)
  {
    ClassDescriptor beanDescriptor = getClassDescriptor("gw.pl.persistence.core.Bean");
    if (beanDescriptor != null)
    {
      for (ParametrizedInterface interface_ : getAllInterfaces(beanDescriptor, Optional.empty()))
      {
        InterfaceImplementation existingImpl = entityMap.get(interface_.getName());
        if (existingImpl == null)
        {
          entityMap.put(interface_.getName(), InterfaceImplementation.newInstance(
            interface_,
            "com.elnovio.pl.system.entity.proxy.BeanProxy",
            InterfaceVisibility.PUBLIC));
        }
        else
        {
          entityMap.put(interface_.getName(), existingImpl.setVisibility(InterfaceVisibility.PUBLIC));
        }
      }
    }

    ClassDescriptor beanInternalDescriptor = getClassDescriptor("com.elnovio.pl.domain.persistence.core.impl.BeanInternal");
    if (beanInternalDescriptor != null)
    {
      for (ParametrizedInterface interface_ : getAllInterfaces(beanInternalDescriptor, Optional.empty()))
      {
        if (!entityMap.containsKey(interface_.getName()))
        {
          entityMap.put(interface_.getName(), InterfaceImplementation.newInstance(
            interface_,
            "com.elnovio.pl.system.entity.proxy.BeanProxy",
            InterfaceVisibility.INTERNAL));
        }
      }
    }
  }

  private Collection<ParametrizedInterface> getAllInterfaces(ClassDescriptor interface_, Optional<ImplementedInterface> implementedInterface)
  {
    LinkedHashSet<ParametrizedInterface> interfaces = new LinkedHashSet<ParametrizedInterface>();
    collectAllInterfaces(ParametrizedInterface.newInstance(interface_, getMinimalTypeArguments(interface_, implementedInterface), implementedInterface), interfaces, implementedInterface);
    return interfaces;
  }

  private void collectAllInterfaces(ParametrizedInterface interface_, Set<ParametrizedInterface> interfaces, Optional<ImplementedInterface> implementedInterface)
  {
    if( interfaces.add(interface_) )
    {
      for( TypeDescriptor typeDescriptor : interface_.getClassDescriptor().getInterfaces() )
      {
        ClassDescriptor superInterfaceDescriptor = getClassDescriptor(getRawTypeName(typeDescriptor, implementedInterface));

        if( superInterfaceDescriptor != null )
        {
          collectAllInterfaces(ParametrizedInterface.newInstance(superInterfaceDescriptor,
              getMinimalTypeArguments(interface_.getClassDescriptor(), superInterfaceDescriptor, typeDescriptor, implementedInterface), implementedInterface), interfaces, implementedInterface);
        }
      }
    }
  }

  /**
   * Gets type arguments for a class based on non-parametrized type arguments such as Object and bounding type parameters.
   *
   * @param class_ The class type in which to lookup type parameters.
   * @param implementedInterface The interface instance that requested this interface implementation.
   * @return A map from type parameter name to actual type
   */
  private Map<String, CGType> getMinimalTypeArguments(ClassDescriptor class_, Optional<ImplementedInterface> implementedInterface)
  {
    return getMinimalTypeArguments(class_, class_, null, implementedInterface);
  }

  private Map<String, CGType> getMinimalTypeArguments(ClassDescriptor classDescriptor, ClassDescriptor interfaceDescriptor, TypeDescriptor interface_, Optional<ImplementedInterface> implementedInterface)
  {
    Map<String, CGType> result;

    if( !isGenericType(classDescriptor) && (!isGenericType(interfaceDescriptor) || !(interface_ instanceof ClassTypeDescriptor)) )
    {
      if( isGenericType(interfaceDescriptor) )
      {
        HashMap<String, CGType> typeArgs = new HashMap<String, CGType>();
        if (!(interface_ instanceof ParametrizedTypeDescriptor))
        {
          throw new CodegenException(implementedInterface.map(ImplementedInterface::getDeclLocation).orElse(null), "Java.EntityCodegen.ExpectedParameterizedType", interface_, interfaceDescriptor, classDescriptor);
        }

        List<TypeParameterDescriptor> typeParameters = interfaceDescriptor.getTypeParameters();
        List<TypeDescriptor> typeArguments = ((ParametrizedTypeDescriptor) interface_).getTypeArguments();
        if (typeParameters.size() != typeArguments.size())
        {
          throw new CodegenException(implementedInterface.map(ImplementedInterface::getDeclLocation).orElse(null), "Java.EntityCodegen.TypeParamMismatch", typeParameters, typeArguments);
        }

        Iterator<TypeParameterDescriptor> typeParametersIter = typeParameters.iterator();
        Iterator<TypeDescriptor> typeArgumentsIter = typeArguments.iterator();
        while( typeParametersIter.hasNext() )
        {
          assert typeArgumentsIter.hasNext();
          TypeParameterDescriptor typeParameter = typeParametersIter.next();
          TypeDescriptor typeArgument = typeArgumentsIter.next();
          String name = typeParameter.getName();
          CGType type = toTypeModel(typeArgument, implementedInterface);
          typeArgs.put(name, type);
        }

        result = typeArgs;
      }
      else
      {
        result = Collections.emptyMap();
      }
    }
    else
    {
      HashMap<String, CGType> typeArgs = new HashMap<String, CGType>();
      for( TypeParameterDescriptor typeParameter : interfaceDescriptor.getTypeParameters() )
      {
        String name = typeParameter.getName();
        CGType type;
        if (typeParameter.getBoundingTypes().isEmpty())
        {
          type = CGUtil.type(Object.class);
        }
        else
        {
          type = CGUtil.type(getRawTypeName(typeParameter.getBoundingTypes().get(0), typeArgs, implementedInterface));
        }
        typeArgs.put(name, type);
      }

      result = typeArgs;
    }

    return result;
  }

  private boolean isGenericType(ClassDescriptor classDescriptor)
  {
    return !classDescriptor.getTypeParameters().isEmpty();
  }

  private Collection<Field> getFieldsToImplement(Entity entity)
  {
    ArrayList<Field> result = new ArrayList<Field>();

    Collection<Entity> entitiesInSuperHierarchy = entity.getSupertype() != null ? entity.getSupertype().getAllEntitiesInHierarchy() :
      Collections.<Entity>emptyList();

    for (Entity e : entity.getAllEntitiesInHierarchy())
    {
      if (!entitiesInSuperHierarchy.contains(e))
      {
        result.addAll(e.getDeclaredFields());
      }
    }

    return result;
  }

  private void addJavaInterfaces(CGClassBase entityType, Entity entity, InterfaceVisibility... visibilities)
  {
    // sort the types for a stable order
    TreeSet<CGType> interfaces = new TreeSet<CGType>();

    EnumSet<InterfaceVisibility> visibilitySet = EnumSet.copyOf(Arrays.asList(visibilities));

    for (ImplementedInterface implementedInterface : entity.getDeclaredImplementedInterfaces())
    {
      String interfaceName = implementedInterface.getInterface();
      ClassDescriptor classDescriptor = getClassDescriptor(interfaceName, entity);
      if (classDescriptor != null)
      {
        InterfaceVisibility visibility = getInterfaceVisibility(classDescriptor, implementedInterface);
        if (visibilitySet.contains(visibility))
        {
          switch (classDescriptor.getLanguage())
          {
            case JAVA:
            {
              interfaces.add(toType(classDescriptor, getMinimalTypeArguments(classDescriptor, Optional.of(implementedInterface))));
              break;
            }
    
            case GOSU:
            {
              // For a Gosu interface, add the Java interfaces found in its interface hierarchy.
              for (TypeDescriptor interfaceDescriptor : classDescriptor.getInterfaces()) {
                getJavaInterfaces(interfaceDescriptor, new HashSet<String>(), interfaces, Optional.of(implementedInterface));
              }
              break;
            }
    
            default:
            {
              throw new AssertionError(classDescriptor.getLanguage());
            }
          }
        }
      }
    }

    for( CGType _interface : interfaces )
    {
      entityType.addInterface(_interface);
    }
  }

  private ClassDescriptor getClassDescriptor(String name)
  {
    return getClassDescriptor(name, null);
  }

  private ClassDescriptor getClassDescriptor(String name, Entity optionalEntity)
  {
    ClassDescriptor classDescriptor = _classDescriptorLoader.getClass(name);

    if (classDescriptor == null)
    {
      if (optionalEntity != null)
      {
        Path errorPath = Paths.get(optionalEntity.getBasisMetadata().getDeclLocation().path());
        _progressMonitorProxy.error(errorPath, -1, -1,
            String.format("Could not find definition of referenced type %s", name));
      }
      else
      {
        _progressMonitorProxy.error(String.format("Could not find definition of referenced type %s", name));
      }
    }

    return classDescriptor;
  }

  private void getJavaInterfaces(TypeDescriptor typeDescriptor, Set<String> visited, Collection<CGType> result, Optional<ImplementedInterface> implementedInterface)
  {
    String rawTypeName = getRawTypeName(typeDescriptor, implementedInterface);
    ClassDescriptor desc = getClassDescriptor(rawTypeName);
    if (desc != null)
    {
      switch (desc.getLanguage())
      {
        case JAVA:
        {
          result.add(toTypeModel(typeDescriptor, implementedInterface));
          break;
        }
    
        case GOSU:
        {
          if (visited.add(rawTypeName))
          {
            for (TypeDescriptor superInterfaceDesc : desc.getInterfaces())
            {
              getJavaInterfaces(superInterfaceDesc, visited, result, implementedInterface);
            }
          }
    
          break;
        }
    
        default:
        {
          throw new AssertionError(desc.getLanguage());
        }
      }
    }
  }

  private void implementInterface(MethodMap methodMap, ParametrizedInterface interface_, CGExpr delegateExpr, String impl)
  {
    ClassDescriptor classDescriptor = interface_.getClassDescriptor();
    Map<String, CGType> interfaceTypeArguments = interface_.getTypeArguments();

    for( MethodDescriptor md : classDescriptor.getMethods() )
    {
      CGMethod method = generateMethod(md, interfaceTypeArguments, delegateExpr, interface_.getImplementedInterface());
      methodMap.addMethod(method, MethodSource.forInterface(classDescriptor, md, impl));
    }

    for( PropertyMethodDescriptor pd : classDescriptor.getPropertyMethods() )
    {
      CGType type = toTypeModel(pd.getType(), interfaceTypeArguments, interface_.getImplementedInterface());
      switch( pd.getMethodType() )
      {
        case GETTER:
        {
          CGGosuGetProperty getter = new CGGosuGetProperty(pd.getName(), type, CGModifier.PUBLIC);
          CGInvocation invocation = CGUtil.invoke(delegateExpr, pd.getName()).asField();
          getter.body().add(CGUtil._return(invocation));
          methodMap.addMethod(getter, MethodSource.forInterface(classDescriptor, pd, impl));
          break;
        }

        case SETTER:
        {
          CGGosuSetProperty setter = new CGGosuSetProperty(pd.getName(), new CGParameter("p", type), CGModifier.PUBLIC);
          setter.body().add(CGUtil.assign(CGUtil.invoke(delegateExpr, pd.getName()).asField(), setter.getParameter().getRef()));
          methodMap.addMethod(setter, MethodSource.forInterface(classDescriptor, pd, impl));
          break;
        }

        default:
        {
          throw new AssertionError(pd.getMethodType());
        }
      }
    }
  }

  private CGMethod generateMethod(MethodDescriptor md, Map<String, CGType> classTypeArguments, CGExpr delegateExpr, Optional<ImplementedInterface> implementedInterface)
  {
    HashMap<String, CGType> typeVarMap = new HashMap<String, CGType>(classTypeArguments);
    for( TypeParameterDescriptor typeParameter : md.getTypeParameters() )
    {
      // Don't resolve known method type parameters from class-level type arguments.
      // Method-level type parameters take precedence over class-level type parameters.
      typeVarMap.remove(typeParameter.getName());
    }

    CGMethod method = new CGMethod(md.getName(), toTypeModel(md.getReturnType(), typeVarMap, implementedInterface), CGModifier.PUBLIC);

    for (TypeParameterDescriptor typeParameter : md.getTypeParameters())
    {
      if (typeParameter.getBoundingTypes().isEmpty())
      {
        method.addTypeParameter(typeParameter.getName());
      }
      else
      {
        method.addTypeParameter(typeParameter.getName(), toTypeModel(typeParameter.getBoundingTypes().get(0), typeVarMap, implementedInterface));
      }
    }

    for (ListIterator<ParameterDescriptor> iter = md.getParameters().listIterator(); iter.hasNext(); )
    {
      int i = iter.nextIndex();
      ParameterDescriptor pd = iter.next();
      CGType parameterType = toTypeModel(pd.getType(), typeVarMap, implementedInterface);
      if (pd.isVarArgs())
      {
        parameterType = ((CGArrayType)parameterType).getComponentType();
      }
      CGParameter parameter = method.addParameter(pd.getName() == null ? "arg" + i : pd.getName(), parameterType);
      if (pd.isVarArgs())
      {
        parameter.asVararg();
      }
    }

    for (TypeDescriptor exceptionType : md.getExceptionTypes())
    {
      method._throws(toTypeModel(exceptionType, implementedInterface));
    }

    if (delegateExpr != null)
    {
      implementMethodViaDelegation(method, delegateExpr);
    }

    for (AnnotationDescriptor ad : md.getAnnotations())
    {
      if (!shouldExcludeAnnotation(ad))
      {
        CGAnnotation annotation = method.annotate(toTypeModel(ad.getAnnotationType(), implementedInterface));
        for (AnnotationArgument argument : ad.getArguments())
        {
          annotation.arg(argument.getName(), CGUtil.raw(argument.getProgramText()));
        }
      }
    }

    String documentation = md.getDocumentation();
    if (documentation != null)
    {
      method.javadoc().append(documentation);
    }

    return method;
  }

  private boolean shouldExcludeAnnotation(AnnotationDescriptor ad)
  {
    // Exclude @Override annotations from the generated methods
    TypeDescriptor annotationType = ad.getAnnotationType();
    return annotationType instanceof ClassTypeDescriptor &&
      Override.class.getName().equals(((ClassTypeDescriptor) annotationType).getClassName());
  }

  private CGType toType(ParametrizedInterface interface_)
  {
    return toType(interface_.getClassDescriptor(), interface_.getTypeArguments());
  }

  private CGType toType(ClassDescriptor class_, Map<String, CGType> typeArguments)
  {
    CGType type = CGUtil.type(class_.getName());
    if (!typeArguments.isEmpty())
    {
      ArrayList<CGType> typeArgs = new ArrayList<CGType>();

      for( TypeParameterDescriptor typeParameter : class_.getTypeParameters() )
      {
        CGType typeArg = typeArguments.get(typeParameter.getName());
        Preconditions.checkArgument(typeArg != null,
                                    "Did not find mapping for type parameter %s in %s",
                                    typeParameter.getName(), typeArguments);
        typeArgs.add(typeArg);
      }

      type = type.narrow(typeArgs.toArray(new CGType[typeArgs.size()]));
    }

    return type;
  }

  private CGType getFieldType(Field field)
  {
    final CGType propertyType;

    if (field instanceof Column)
    {
      propertyType = CGUtil.type(((Column) field).getDataType().getValueType());
    }
    else if (field instanceof TypekeyField)
    {
      propertyType = CGUtil.type(getTypelistTypeName(((TypekeyField) field).getTypelist()));
    }
    else if (field instanceof Link)
    {
      propertyType = CGUtil.type(getEntityTypeName(((Link) field).getTargetEntity()));
    }
    else if (field instanceof Array)
    {
      propertyType = CGUtil.type(getEntityTypeName(((Array) field).getArrayEntity())).array();
    }
    else if (field instanceof MonetaryAmount )
    {
      propertyType = CGUtil.type("gw.pl.currency.MonetaryAmount");
    }
    else
    {
      throw unknownFieldType(field);
    }

    return propertyType;
  }

  private void generateAssociativeArrayAccessors(MethodMap methodMap, Array array, MethodBodyType methodBodyType)
  {
    for (ArrayAssociation arrayAssociation : array.getArrayAssociations())
    {
      generateAssociativeArrayAccessor(methodMap, array, arrayAssociation, methodBodyType);
    }
  }

  private void generateAssociativeArrayAccessor(MethodMap methodMap, Array array, ArrayAssociation arrayAssociation, MethodBodyType methodBodyType)
  {
    String accessorNamePrefix = Strings.nullToEmpty(arrayAssociation.getPropertyPrefix());

    for (String key : arrayAssociation.getKeys())
    {
      CGType methodType;

      if (arrayAssociation.isLocalization())
      {
        methodType = CGUtil.type(String.class);
      }
      else
      {
        if( arrayAssociation.getKeyType() == ArrayAssociationKeyType.SUBTYPE )
        {
          methodType = CGUtil.type(getEntityTypeName(key));
        }
        else
        {
          methodType = CGUtil.type(getEntityTypeName(array.getArrayEntity()));
        }

        if (arrayAssociation.getType() == ArrayAssociationType.ARRAY)
        {
          methodType = methodType.array();
        }
      }

      CGExpr assocPropArg = CGUtil.cast(CGUtil.type("com.elnovio.commons.entity.type2.IAssociativeArrayPropertyInfo"),
        CGUtil.invoke(
          CGUtil.invoke(
            CGUtil.invoke(
              CGUtil.ref("TYPE"),
              "get"),
            "getTypeInfo")
          , "getProperty").arg(CGUtil.lit(accessorNamePrefix + key))
      );

      CGMethod getter = new CGMethod("get" + accessorNamePrefix + key, methodType, CGModifier.PUBLIC);
      generateAssociativeArrayGetterDoc(getter, array, arrayAssociation, key);
      getter.annotate(CGUtil.type("gw.internal.gosu.parser.ExtendedProperty"));

      if (methodBodyType == MethodBodyType.CONCRETE)
      {
        if( arrayAssociation.isLocalization() )
        {
          getter.body().add(CGUtil._return(CGUtil.cast(methodType,
            CGUtil.invoke(
              CGUtil.invoke("__getInternalInterface"),
              "getLocalizedFieldValueForCodeGen").arg(assocPropArg))));
        }

        else
        {
          getter.body().add(CGUtil._return(CGUtil.cast(methodType,
            CGUtil.invoke(
              CGUtil.invoke("__getInternalInterface"),
              "getAssociativeArrayValue").arg(assocPropArg))));
        }
      }

      methodMap.addMethod(getter, MethodSource.forField(array));

      // Only Link elements should be implementing a setter.
      if (arrayAssociation.getSetterVisibility() == Visibility.VISIBLE && arrayAssociation.getType() == ArrayAssociationType.LINK)
      {
        CGMethod setter = new CGMethod("set" + accessorNamePrefix + key, CGPrimitiveType.pVOID, CGModifier.PUBLIC);
        CGParameter valueParameter = setter.addParameter("value", methodType);
        generateAssociativeArraySetterDoc(setter, array, key);

        if (methodBodyType == MethodBodyType.CONCRETE)
        {
          if( arrayAssociation.isLocalization() )
          {
            setter.body().add(CGUtil.invoke(
              CGUtil.invoke("__getInternalInterface"),
              "setLocalizedFieldValueForCodeGen").arg(assocPropArg).arg(valueParameter));
          }
          else
          {
            setter.body().add(CGUtil.invoke(
              CGUtil.invoke("__getInternalInterface"),
              "setAssociativeLinkValue").arg(assocPropArg).arg(valueParameter));
          }
        }

        methodMap.addMethod(setter, MethodSource.forField(array));
      }
    }
  }

  private enum AccessorScope
  {
    PUBLIC,
    INTERNAL
  }

  private enum MethodBodyType
  {
    ABSTRACT,
    CONCRETE
  }
}
