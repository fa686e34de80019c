/*
 * Checks the types that a SOAP service exposes by walking from a type through its serialized
 * public properties, its entity subtype typelist and its subtypes. getSoapVerificationErrors
 * reports errors and warnings for kinds of type that cannot travel over SOAP, such as lists, maps,
 * generics, interfaces, or Java classes that have neither an Axis mapping nor a bean shape.
 * buildTypeGraph maps each reachable type's SOAP name to its full name, starting from the
 * parameter and return types of methods marked for SOAP, and caches that map per type.
 * getNameConflicts then walks from a type against such a map and reports two distinct types that
 * share one SOAP name. Every walk keeps a visited set seeded with KeyableBean and GWEnumeration,
 * so those two types are never expanded and cycles end.
 */
package com.elnovio.pl.system.webservices.typeloader.verify;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.webservices.axis.EntitySOAPSerializer;
import com.elnovio.pl.system.webservices.axis.GWServiceDesc;
import com.elnovio.pl.system.webservices.axis.GWTypes;
import com.elnovio.pl.system.webservices.axis.SOAPTypeResolver;
import com.elnovio.pl.system.webservices.typeloader.ISOAPLoaderFinder;
import com.elnovio.util.webservices.GWEnumeration;

import gw.api.financials.CurrencyAmount;
import gw.api.system.PLConfigParameters;
import gw.entity.IEntityCollection;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.lang.IAnnotation;
import gw.lang.parser.resources.Res;
import gw.lang.parser.resources.ResourceKey;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.java.IJavaType;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.axis.AxisFault;
import org.apache.axis.encoding.DefaultSOAPEncodingTypeMappingImpl;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.utils.JavaUtils;

/**
 * Verifies that the types referenced in SOAP web service interfaces are OK. 
 */
public class SOAPTypeVerifier {
  /**
   * Axis's default SOAP-encoding type mapping. A non-null QName from it marks a Java class that
   * Axis serializes on its own, and such classes are neither flagged as unsupported nor walked
   * into.
   */
  private static TypeMapping _tm = DefaultSOAPEncodingTypeMappingImpl.getSingletonDelegate();
  /**
   * A cache of results from {@link #buildTypeGraph(IType, Map)}.  This cache needs to be cleared
   * with {@link #clearBuildTypeGraphCache(IType)} if a type graph needs to be built-up again for
   * a particular type, to avoid staleness.
   */
  private static Map<IType, Map<String, String>> _buildTypeGraphCache = new HashMap<IType, Map<String, String>>();

  /**
   * Returns a list of errors caused by the use of unsupported types in the service interface.
   */
  public static List<? extends SOAPVerificationIssue> getSoapVerificationErrors(IType type) {
    // A fresh visited set per call; seeding it with KeyableBean and GWEnumeration makes the walk
    // skip both types wherever they are referenced.
    Set<IType> refTypeCollection = new HashSet<IType>();
    refTypeCollection.add(TypeSystem.get(KeyableBean.class));
    refTypeCollection.add(TypeSystem.get(GWEnumeration.class)); // Ignore GWEnumeration.java
    // Passing the type as both reference and root, with a null property, marks it as the root, so
    // an entity collection at this level is reported.
    return getIssues(type,
                  type,
                  null,
                  refTypeCollection);
  }
  
  /**
   * Builds up a graph of all of the type names and their corresponding type references for the given type.
   * Note: The output map is not cleared prior to building the graph.
   */
  public static void buildTypeGraph(IType type, Map<String, String> relNames) {
    // The cache is static and keyed by type, so later calls for the same type reuse the first map
    // until clearBuildTypeGraphCache removes it, even if the type has changed since.
    Map<String, String> map = _buildTypeGraphCache.get(type);
    if (map == null) {
      map = new HashMap<String, String>();
      buildTypeGraphImpl(type, map);
      _buildTypeGraphCache.put(type, map);
    }
    // Entries are copied into the caller's map, overwriting any value already held under the same
    // SOAP name; the cached map itself is never handed out.
    relNames.putAll(map);
  }
  
  private static void buildTypeGraphImpl(IType type, Map<String, String> relNames) {
    try{
    // One visited set spans all methods, so a type reached from an earlier method's signature is
    // not walked again for a later one.
    Set<IType> refTypeCollection = new HashSet<IType>();
    refTypeCollection.add(TypeSystem.get(KeyableBean.class));
    refTypeCollection.add(TypeSystem.get(GWEnumeration.class)); // Ignore GWEnumeration.java
    for (IMethodInfo method : type.getTypeInfo().getMethods()) {
      // Only methods accepted by GWServiceDesc.belongsOnSOAP contribute; each of their parameter
      // types and any non-void return type becomes a starting point.
      if(GWServiceDesc.belongsOnSOAP(method)) {
        for (IParameterInfo param : method.getParameters()) {
          buildGraph(param.getFeatureType(), refTypeCollection, relNames);
        }
        IType returnType = method.getReturnType();
        if (returnType != null && returnType != IJavaType.pVOID) {
          buildGraph(returnType, refTypeCollection, relNames);
        }
      }
    }
    } catch (Throwable e) {
    	throw e;
    }
  }

  public static  void clearBuildTypeGraphCache(IType type) {
    // Drops only this type's cached graph, so the next buildTypeGraph call for it rebuilds from
    // scratch.
    _buildTypeGraphCache.remove(type);
  }
  /**
   * Walks from the type itself against relNames, which is usually filled by buildTypeGraph, and
   * adds names not yet present, so the caller's map grows as a side effect.
   */
  public static List<? extends SOAPVerificationIssue> getNameConflicts(IType type, Map<String, String> relNames) {
    Set<IType> refTypeCollection = new HashSet<IType>();
    refTypeCollection.add(TypeSystem.get(KeyableBean.class));
    refTypeCollection.add(TypeSystem.get(GWEnumeration.class)); // Ignore GWEnumeration.java
    return getConflictingNamespaceErrors(type,
                  type,
                  null,
                  refTypeCollection,
                  relNames);
  }

  static SOAPVerificationError createError(ResourceKey msg, IType type) {
    // With both trailing nulls this resolves to the private overload that takes an IPropertyInfo,
    // so the message carries the type name and an empty location.
    return createError(msg, type, null, null);
  }

  static SOAPVerificationError createError(ResourceKey msg, IType type, IType rootType, IType ownerType, String propName) {
    // Location text is built only when both owner and property name are given; see getIssueArgs.
    String[] getMsgArgs = getIssueArgs(type, rootType, ownerType, propName);
    return new SOAPVerificationError(msg, getMsgArgs);
  }

  static SOAPVerificationWarning createWarning(ResourceKey msg, IType type) {
    // Resolves to the private IPropertyInfo overload, giving a warning with an empty location.
    return createWarning(msg, type, null, null);
  }

  static SOAPVerificationWarning createWarning(ResourceKey msg, IType type, IType rootType, IType ownerType, String propName) {
    String[] getMsgArgs = getIssueArgs(type, rootType, ownerType, propName);
    return new SOAPVerificationWarning(msg, getMsgArgs);
  }

  /**
   * Returns the issues found for the given type, traversing its serializable properties
   * and subtypes.  The propInfo argument is needed to keep track of the nature of a
   * reference.  For example, how the subtypes of a particular entity is referenced makes a
   * difference in determining type conflicts.
   */
  private static List<? extends SOAPVerificationIssue> getIssues(IType refType, 
                                                                 IType rootType, 
                                                                 IPropertyInfo propInfo,
                                                                 Set<IType> refTypes) {
    boolean isJavaTypeWithMapping = false;
    // Null or already visited references fall through to the empty list at the end, which is how
    // cycles terminate.
    if (refType != null && !refTypes.contains(refType)) {
      refTypes.add(refType); // Prevent recursion
      // Both the reference as written and its array component are marked visited, so Foo[] and
      // Foo[][] share a single check with Foo.
      IType type = GWTypes.recursiveGetComponentFromArrayType(refType);
      refTypes.add(type);
      // Primitives and KeyableBean need no check and end the walk along this path.
      if (type.isPrimitive() || TypeSystem.get(KeyableBean.class).equals(type)) {
        return Collections.emptyList();
      }
      // gw.api.database.IEntityCollection<entity.ChargeCommissionRateAmt> is OK, treat it like ChargeCommissionRateAmt[]
      boolean isLegalEntityCollection = false;
      IType[] typeParams = type.getTypeParameters();
      // An IEntityCollection counts as legal, like an entity array, only with exactly one type
      // argument that is an entity type other than KeyableBean. A raw collection or one typed on
      // KeyableBean stays illegal.
      if (TypeSystem.get(IEntityCollection.class).isAssignableFrom(type) &&
               typeParams != null &&
               typeParams.length == 1 &&
               typeParams[0] instanceof IEntityType && !typeParams[0].equals(TypeSystem.getByFullName("entity.KeyableBean"))) {
        isLegalEntityCollection = true;
      }
      List <SOAPVerificationIssue> issues = new ArrayList<SOAPVerificationIssue>();
      // Only the starting type itself is root; subtypes of the root are visited with a null
      // property but a different type, so they are not.
      boolean isRootType = refType == rootType && propInfo == null;
      boolean isPropertyOwnedByEntity = propInfo != null && propInfo.getOwnersType() instanceof IEntityType;
      // Entity collections are reported unless reached through a property owned by an entity. They
      // are accepted as entity fields but not as service parameters, return values or properties
      // of non-entity classes.
      if ((isRootType || !isPropertyOwnedByEntity)) {
        if (TypeSystem.get(IEntityCollection.class).isAssignableFrom(type)) {
          issues.add(createError(Res.WSDL_ENTITY_COLLECTION, type));
        }
      }
      // Only the first matching kind in this chain is reported. A List that is also parameterized
      // gets the list error here and the parameterized-type error further down.
      if (GWTypes.isJavaAnnotation(type)) {
        issues.add(createError(Res.WSDL_REFERENCE_ANNOTATION, type, rootType, propInfo));
      } else if(type.getNamespace() != null && type.getNamespace().contains("gw.transaction")) {
        issues.add(createError(Res.WSDL_REFERENCE_TRANSACTION_TYPE, type, rootType, propInfo));
      } else if (IJavaType.LIST.isAssignableFrom(type)) {
        issues.add(createError(Res.WSDL_REFERENCE_LIST, type, rootType, propInfo));
      } else if (IJavaType.MAP.isAssignableFrom(type)) {
        issues.add(createError(Res.WSDL_REFERENCE_MAP, type, rootType, propInfo));
      } else if (IJavaType.COLLECTION.isAssignableFrom(type) && !isLegalEntityCollection) {
        issues.add(createError(Res.WSDL_REFERENCE_COLLECTION, type, rootType, propInfo));
      } else if (isAnnotation(type)) {
        issues.add(createError(Res.WSDL_REFERENCE_ANNOTATION, type, rootType, propInfo));
      } else if (isWebService(type)) {
        issues.add(createError(Res.WSDL_REFERENCE_WEBSERVICE, type, rootType, propInfo));
      }

      // A Java class that Axis maps by default is accepted outright. Otherwise it must be an
      // Axis-supported utility class, bean-compatible, a GWEnumeration or an enum.
      if (type instanceof IJavaType) {
        Class intrinsicClass = ((IJavaType) type).getIntrinsicClass();
        isJavaTypeWithMapping = (_tm.getTypeQName(intrinsicClass) != null);
        if (!isJavaTypeWithMapping) {
          if (!GWTypes.isAxisSupportedUtilClass(intrinsicClass) && !isBeanCompatible(intrinsicClass)
              && !GWEnumeration.class.isAssignableFrom(intrinsicClass) && !type.isEnum()) {
            issues.add(createError(Res.WSDL_UNSUPPORTED_TYPE, type, rootType, propInfo));
          }
          // An unmapped Java type whose namespace lacks the substring "gw." is reported separately
          // from the check above, so one type can receive both errors.
          if (type.getNamespace() != null && !type.getNamespace().contains("gw.")) {
            issues.add(createError(Res.WSDL_REFERENCE_UNSUPPORTED_NAMESPACE, type, rootType, propInfo));
          }
        }
      }
      if (type instanceof IGosuClass) {
        // These errors only capture the degenerate failure cases.
        if (!type.isInterface() && !SOAPTypeResolver.hasDefaultConstructor(type) && !type.isEnum()) {
          issues.add(createError(Res.WSDL_REFERENCE_CLASS_WITHOUT_DEFAULT_CONSTRUCTOR, type));
        }
      }
      // Types that come from a SOAP type loader are rejected, whatever else they are.
      if (type.getTypeLoader() instanceof ISOAPLoaderFinder) {
        issues.add(createError(Res.WSDL_REFERENCE_SOAP_TYPE, type, rootType, propInfo));
      }
      if (type.isParameterizedType() && !isLegalEntityCollection) {
        issues.add(createError(Res.WSDL_REFERENCE_PARAMETERIZED_TYPE, type, rootType, propInfo));
      }
      if (type.isGenericType()) {
        issues.add(createError(Res.WSDL_REFERENCE_GENERIC_TYPE, type, rootType,  propInfo));
      }
      // Entities, product model types and Axis-mapped Java types may be interfaces or abstract.
      // Any other interface or abstract class is reported, with the interface error taking
      // precedence.
      if (!(type instanceof IEntityType) && !SOAPTypeResolver.isProductModelType(type) && !isJavaTypeWithMapping) {
        if (type.isInterface()) {
          issues.add(createError(Res.WSDL_REFERENCE_INTERFACE, type, rootType, propInfo));
        } else if (type.isAbstract()) {
          issues.add(createError(Res.WSDL_REFERENCE_ABSTRACT_CLASS, type, rootType, propInfo));
        }
      }
      // Only drill down into properties and subtypes when the type itself has no issues
      if (!(type instanceof ITypeList) 
              && issues.size() == 0
              && !isJavaTypeWithMapping
              && !type.isEnum()
              && (type.getTypeInfo() != null)) {
        // Only check public properties that are serialized
        List<? extends IPropertyInfo> properties = type.getTypeInfo().getProperties(); 
        if (properties != null) {
          for (IPropertyInfo property : properties) {
            if (EntitySOAPSerializer.shouldSerialize(type, property) && property.isPublic()) {
              IType propType = property.getFeatureType();
              // For Gosu classes that are not entities or product model types, a serialized public
              // property that cannot be both read and written adds a warning naming the class and
              // property. The warnings do not stop the descent, because the issue count was
              // checked before this loop.
              if (SOAPTypeResolver.isGSClass(type) && !SOAPTypeResolver.isEntityOrProductModelType(type)) {
                if (!property.isReadable()) {
                  issues.add(createWarning(Res.WSDL_WRITEONLY_PROPERTIES, type, rootType, type, property.getName()));
                }

                if (!property.isWritable(property.getOwnersType())) {
                  issues.add(createWarning(Res.WSDL_READONLY_PROPERTIES, type, rootType, type, property.getName()));
                }
              } 

              // The property becomes the child's propInfo, so the child's errors name this owner
              // and property as their location.
              if (!refTypes.contains(propType)) {
                issues.addAll(getIssues(propType, rootType, property, refTypes));
              }
            }
          }
        }
        // Entities also pull in their root type's subtype typelist and all subtypes, while Gosu
        // classes pull in their subtypes. Both keep the propInfo of the reference that led here,
        // since how the supertype is referenced decides which errors apply to its subtypes.
        List<? extends IType> subtypes = Collections.emptyList(); 
        if (type instanceof IEntityType) {
          ITypeList subtypeTypeList = ((IEntityType)type).getRootType().getSubtypeTypeList();
          if (subtypeTypeList != null && !refTypes.contains(subtypeTypeList) && !isJavaTypeWithMapping) {
            issues.addAll(getIssues(subtypeTypeList, rootType, propInfo, refTypes));
          }
          subtypes = ((IEntityType)type).getAllSubtypes();
        } else if (type instanceof IGosuClass) {
          subtypes = ((IGosuClass)type).getSubtypes();
        }
        for (IType subtype : subtypes) {
          if (!refTypes.contains(subtype) && !isJavaTypeWithMapping) {
            issues.addAll(getIssues(subtype, rootType, propInfo, refTypes));
          }
        }
      }
      return issues;
    }
    return Collections.emptyList();
  }

  /**
   * Records SOAP name to full name for each reachable type, using the same visiting and descent
   * rules as getIssues but checking nothing.
   */
  private static void buildGraph(IType refType, Set<IType> refTypes, Map<String, String> relNames) {
    if (refType != null && !refTypes.contains(refType)) {
      refTypes.add(refType); // Prevent recursion
      IType type = GWTypes.recursiveGetComponentFromArrayType(refType);
      refTypes.add(type);
      if (type.isPrimitive() || TypeSystem.get(KeyableBean.class).equals(type)) {
        return;
      }
      // Axis-mapped Java classes keep their full name as their SOAP name and are not descended
      // into.
      boolean isJavaTypeWithMapping = type instanceof IJavaType  
              && _tm.getTypeQName(((IJavaType)type).getIntrinsicClass()) != null;
      String name = getSoapNameForType(type, isJavaTypeWithMapping);
      String collision = relNames.get(name);
      String typeFQN = type.getName();
      //type names for product model classes are relative to the PC root, so we need to add entity. namespace before comparison below
      if(type.getNamespace().equals("productmodel")) {
        typeFQN = "entity." + type.getRelativeName();
      }
      // A name already held by a different type stops this branch entirely, leaving its properties
      // and subtypes unrecorded; the first type to claim a name keeps it.
      if (collision != null && !collision.equals(typeFQN)) {
        return;
      } else if (!isJavaTypeWithMapping) {
        relNames.put(name, typeFQN);
      } 
      if (!(type instanceof ITypeList) && !isJavaTypeWithMapping) {
        // Only follow public properties that are serialized
        if (type.getTypeInfo() != null) {
          List<? extends IPropertyInfo> properties = type.getTypeInfo().getProperties(); 
          if (properties != null) {
            for (IPropertyInfo property : properties) {
              if (EntitySOAPSerializer.shouldSerialize(type, property) && property.isPublic()) {
                IType propType = property.getFeatureType();
                if (!refTypes.contains(propType)) {
                  buildGraph(propType, refTypes, relNames);
                }
              }
            }
          }
        }
        List<? extends IType> subtypes = Collections.emptyList(); 
        if (type instanceof IEntityType) {
          ITypeList subtypeTypeList = ((IEntityType)type).getRootType().getSubtypeTypeList();
          if (subtypeTypeList != null && !refTypes.contains(subtypeTypeList) && !isJavaTypeWithMapping) {
            buildGraph(subtypeTypeList, refTypes, relNames);
          }
          subtypes = ((IEntityType)type).getAllSubtypes();
        } else if (type instanceof IGosuClass) {
          subtypes = ((IGosuClass)type).getSubtypes();
        }
        for (IType subtype : subtypes) {
          if (!refTypes.contains(subtype) && !isJavaTypeWithMapping) {
            buildGraph(subtype, refTypes, relNames);
          }
        }
      }
    }
  }
  
  /**
   * Follows the same visiting rules as buildGraph, but reports a name held by a different type
   * instead of skipping it.
   */
  private static List<? extends SOAPVerificationIssue> getConflictingNamespaceErrors(IType refType,
          IType rootType,
          IPropertyInfo propInfo,
          Set<IType> refTypes,
          Map<String, String> nameMap) {
    if (refType != null && !refTypes.contains(refType)) {
      refTypes.add(refType); // Prevent recursion
      IType type = GWTypes.recursiveGetComponentFromArrayType(refType);
      refTypes.add(type);
      if (type.isPrimitive() || TypeSystem.get(KeyableBean.class).equals(type)) {
        return Collections.emptyList();
      }
      boolean isJavaTypeWithMapping = type instanceof IJavaType
      && (_tm.getTypeQName(((IJavaType) type).getIntrinsicClass()) != null);
      List<SOAPVerificationIssue> issues = new ArrayList<SOAPVerificationIssue>();
      String name = getSoapNameForType(type, isJavaTypeWithMapping);
      String collision = nameMap.get(name);
      String typeFQN = type.getName();
      //type names for product model classes are relative to the PC root, so we need to add entity. namespace before comparison below
      if(type.getNamespace().equals("productmodel")) {
        typeFQN = "entity." + type.getRelativeName();
      }
      if (collision != null && !collision.equals(typeFQN)) {
        // The location text reads owner.property, then "is referenced by" and the root, and it is
        // built only when the owner and property name are both present.
        StringBuffer buff = new StringBuffer();
        if (propInfo != null && propInfo.getOwnersType() != null && propInfo.getName() != null) {
          buff.append(propInfo.getOwnersType()).append(".").append(propInfo.getName());
          if (rootType != null) {
            buff.append(" is referenced by ").append(rootType);
          }
        }
        // Message arguments in order: the shared SOAP name, this type's name, the full name
        // already holding it, and the location.
        String[] args = new String[] {name, type.getName(), collision, buff.toString()};
        // The config flag downgrades each collision from an error to a warning; the walk is
        // otherwise unchanged.
        if (PLConfigParameters.IgnoreSoapWebServiceNamespaceCollisions.getValue().booleanValue()) {
          issues.add(new SOAPVerificationWarning(Res.WSDL_REFERENCE_CAUSES_NAMESPACE_COLLISION, args));
        } else {
          issues.add(new SOAPVerificationError(Res.WSDL_REFERENCE_CAUSES_NAMESPACE_COLLISION, args));
        }
      } else {
        // Otherwise the name is claimed in the caller's map, including for Axis-mapped Java types,
        // so a later type with the same name collides with this one.
        nameMap.put(name, typeFQN);
      } 
      // Unlike buildGraph, descent continues after a collision, so one walk can report several
      // conflicts.
      if (!(type instanceof ITypeList) && !isJavaTypeWithMapping) {
        // Only follow public properties that are serialized
        if (type.getTypeInfo() != null) {
          List<? extends IPropertyInfo> properties = type.getTypeInfo().getProperties(); 
          if (properties != null) {
            for (IPropertyInfo property : properties) {
              if (EntitySOAPSerializer.shouldSerialize(type, property) && property.isPublic()) {
                IType propType = property.getFeatureType();
                if (!refTypes.contains(propType)) {
                  issues.addAll(getConflictingNamespaceErrors(propType, rootType, property, refTypes, nameMap));
                }
              }
            }
          }
        }
        List<? extends IType> subtypes = Collections.emptyList(); 
        if (type instanceof IEntityType) {
          ITypeList subtypeTypeList = ((IEntityType)type).getRootType().getSubtypeTypeList();
          if (subtypeTypeList != null && !refTypes.contains(subtypeTypeList) && !isJavaTypeWithMapping) {
            issues.addAll(getConflictingNamespaceErrors(subtypeTypeList, rootType, propInfo, refTypes, nameMap));
          }
          subtypes = ((IEntityType)type).getAllSubtypes();
        } else if (type instanceof IGosuClass) {
          subtypes = ((IGosuClass)type).getSubtypes();
        }
        for (IType subtype : subtypes) {
          if (!refTypes.contains(subtype) && !isJavaTypeWithMapping) {
            issues.addAll(getConflictingNamespaceErrors(subtype, rootType, propInfo, refTypes, nameMap));
          }
        }
      }
      return issues;
    }
    return Collections.emptyList();
  }
  
  /**
   * Mapped Java types keep their full name. Other types get a prefix plus their relative name,
   * with prefixes tested in the order exception, enumeration, then entity, product model or Gosu
   * class, and no prefix otherwise. An exception type with relative name InvalidPolicyFault
   * becomes fault.InvalidPolicyFault.
   */
  private static String getSoapNameForType(IType refType, boolean isJavaType) {
    String name;      
    if (isJavaType) {
      name = refType.getName();
    } else {
      String namespace = "";
      // Prepend a namespace prefix for exceptions, enumerations, entities
      if (SOAPTypeResolver.isExceptionType(refType)) {
        namespace = "fault.";
      } else if(SOAPTypeResolver.isEnumerationType(refType)) {
        namespace = "enums.";
      } else if (SOAPTypeResolver.isEntityOrProductModelType(refType) || 
              SOAPTypeResolver.isGSClass(refType)) {
        namespace = "entity.";
      }
      name = namespace + refType.getRelativeName();
    }
    return name;
  }
  /**
   * Returns true if the javaType is a bean-compatible type that survive serialization in SOAP.
   */
  private static boolean isBeanCompatible(Class javaType) {
    // CurrencyAmount is accepted before any other rule can reject it.
    if (CurrencyAmount.class.equals(javaType)) {
      return true;
    }
    if (javaType.isArray() || // arrays are not bean types
        javaType.isPrimitive()) { // primitive types must be wrapped.
      return false;
    }

    // Classes in java. or javax. packages reach this point only when Axis has no mapping for them,
    // and they are rejected.
    if (javaType.getName().startsWith("java.") || javaType.getName().startsWith("javax.")) {
      return false;
    }

    if (JavaUtils.isEnumClass(javaType)) {
      return true;
    }

    // Non-throwable classes need a public no-argument constructor, because getConstructor finds
    // only public ones; throwables are exempt.
    if (!Throwable.class.isAssignableFrom(javaType)) {
      try {
        javaType.getConstructor(new Class[]{});
      } catch (NoSuchMethodException e) {
        return false;
      }
    }

    // The superclass chain must also be bean-compatible up to Object or one of the listed
    // exception bases. A class whose parent lacks a public no-argument constructor is rejected
    // even if the class itself has one.
    Class superClass = javaType.getSuperclass();
    if (superClass != null
            && superClass != Object.class &&
            superClass != Exception.class &&
            superClass != Throwable.class &&
            superClass != RemoteException.class &&
            superClass != AxisFault.class) {
      if (!isBeanCompatible(superClass)) {
        return false;
      }
    }
    return true;
  }

  private static boolean isWebService(IType type) {
    // Only Gosu classes can count as web services here: they need at least one gw.lang.WebService
    // annotation.
    if (type instanceof IGosuClass) {
      IGosuClass gsClass = (IGosuClass)type;
      List<? extends IAnnotationInfo> wsAnnotations = gsClass.findAnnotationsByType(TypeSystem.getByFullName("gw.lang.WebService"));
      return wsAnnotations != null && wsAnnotations.size() > 0;
    }
    return false;
  }

  private static boolean isAnnotation(IType type) {
    // Covers both Gosu-side IAnnotation types and plain Java annotation classes.
    if (TypeSystem.get(IAnnotation.class).isAssignableFrom(type)) {
      return true;
    }

    if (type instanceof IJavaType) {
      Class javaClass = ((IJavaType)type).getIntrinsicClass();
      return javaClass.isAnnotation();
    }
    return false;
  }

  private static String[] getIssueArgs(IType type, IType rootType,
                                       IType ownerType, String propName) {
    // Returns the type name plus a location text. An owner whose string form is Policy, property
    // Driver and root PolicyAPI give "Policy.Driver is referenced by PolicyAPI". A missing owner
    // or property name gives an empty string even when a root is known.
    StringBuffer typeMsg = new StringBuffer();
    if (ownerType != null && propName != null) {
      typeMsg.append(ownerType).append(".").append(propName);
      if (rootType != null) {
        typeMsg.append(" is referenced by ").append(rootType);
      }
    }
    return new String[] {type.getName(), typeMsg.toString()};
  }

  private static SOAPVerificationError createError(ResourceKey msg, IType type, IType rootType, IPropertyInfo propInfo) {
    // Unpacks owner type and property name from propInfo, leaving both null when no property led
    // to this type.
    IType ownerType = null;
    String propName = null;
    if (propInfo != null) {
      ownerType = propInfo.getOwnersType();
      propName = propInfo.getName();
    }
    return createError(msg, type, rootType, ownerType, propName);
  }
 
  private static SOAPVerificationWarning createWarning(ResourceKey msg, IType type, IType rootType, IPropertyInfo propInfo) {
    // Same unpacking as the error variant, so warnings and errors format their location
    // identically.
    IType ownerType = null;
    String propName = null;
    if (propInfo != null) {
      ownerType = propInfo.getOwnersType();
      propName = propInfo.getName();
    }
    return createWarning(msg, type, rootType, ownerType, propName);
  }
 
}
