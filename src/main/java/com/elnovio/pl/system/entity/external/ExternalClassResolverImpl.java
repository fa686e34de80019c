/*
 * Resolves the class name that a platform type takes on the external side, and resolves an
 * external class back to an internal type name. getExternalClassName tests a type against ordered
 * rules and returns one of several strategy objects that the instance holds. Callers then ask that
 * strategy isValid, hasExternalType or get(type). getInternalTypeName runs the reverse path
 * through the inverse of the same bidirectional table, through prefix rules and through a
 * TypeNameMapper that is created on first use. The mapping strategy shares that mapper. Error
 * strategies only report invalid; they throw when get is called.
 */
package com.elnovio.pl.system.entity.external;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashBiMap;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.pl.web.config.metadata.pcfsmoketest.PCFSmokeTestConstants;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.document.DocumentContentsInfo;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.i18n.ILocale;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.java.IJavaType;
import gw.lang.reflect.java.JavaTypes;
import com.elnovio.external.ExternalEnum;
import com.elnovio.external.ExternalProxy;
import com.elnovio.external.Type;
import com.elnovio.external.entity.Entity;
import com.elnovio.external.entity.KeyableEntity;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;
import gw.pl.util.GWRunnable;
import gw.plugin.IPlugin;
import gw.plugin.PluginCallbackHandler;
import gw.plugin.SharedBundlePlugin;
import gw.plugin.addressbook.AddressBookRemotableSearchResultSpec;
import gw.plugin.addressbook.ContactRelationshipUpdateType;
import gw.plugin.approval.ApprovalResult;
import gw.plugin.approval.UserGroupPair;
import gw.plugin.assignment.AssignmentCommand;
import gw.plugin.assignment.AssignmentResponse;
import gw.plugin.credentials.UsernamePasswordPairBase;
import gw.plugin.custompicker.CustomPickerCode;
import gw.plugin.dbauth.UsernamePasswordPair;
import gw.plugin.document.IDocumentCreationOptions;
import gw.plugin.management.Attribute;
import gw.plugin.management.AttributeInfo;
import gw.plugin.management.GWMBean;
import gw.plugin.management.GWMBeanInfo;
import gw.plugin.management.ManagementAuthorizationCallbackHandler;
import gw.plugin.management.Notification;
import gw.plugin.management.NotificationInfo;
import gw.plugin.management.NotificationSenderMarker;
import gw.plugin.search.RemotableSearchResultSpec;
import gw.plugin.search.RemotableSortColumn;
import gw.plugin.security.AuthenticationServicePluginCallbackHandler;
import gw.plugin.security.AuthenticationSource;
import gw.plugin.security.AuthenticationSourceCallback;
import gw.plugin.security.CredentialVerificationResult;
import gw.plugin.security.UserNamePasswordAuthenticationSource;
import gw.plugin.security.UserValueNVP;
import gw.plugin.validation.FieldValidationData;
import gw.plugin.validation.GeneralValidationData;
import gw.plugin.validation.ValidationCommand;
import gw.plugin.validation.ValidationResponse;
import gw.plugin.validation.ValidationType;
import gw.util.concurrent.LocklessLazyVar;

  public class ExternalClassResolverImpl implements ExternalClassResolver {

  /**
   * Each prefix ends in a dot, so "gw." matches a name such as "gw.plugin.IPlugin" but not a
   * package that merely starts with the letters gw.
   */
  private static final String GW_PREFIX = "gw.";
  private static final String PRODUCTMODEL_PREFIX = "productmodel.";
  private static final String JAVA_PREFIX = "java.";
  private static final String JAVAX_PREFIX = "javax.";
  private static final String PCFTEST_PREFIX = PCFSmokeTestConstants.PCF_SMOKE_TEST_PREFIX + ".";
  private static final String GOSU_PROXY_PREFIX = "_proxy_.";
  /**
   * Used both ways: mapExternalClassName prepends it when the mapper has no name, and
   * getInternalTypeName strips it, so those names round-trip.
   */
  private static final String EXTERNAL_PREFIX = "external.";

  /**
   * Keys are internal classes and values are their external classes. getInternalTypeName reads the
   * inverse view, so each value may be bound to only one key; Guava's put throws
   * IllegalArgumentException for a value already held under a different key. Entries that map a
   * class to itself keep that class's own name on both sides.
   */
  private static final HashBiMap<Class<?>, Class<?>> SPECIAL_JAVA_TYPES = HashBiMap.create();
  static {
    // These first entries translate platform persistence, typelist, locale and plugin types to
    // distinct external counterparts.
    SPECIAL_JAVA_TYPES.put(KeyableBean.class, KeyableEntity.class);
    SPECIAL_JAVA_TYPES.put(Bean.class, Entity.class);
    SPECIAL_JAVA_TYPES.put(Key.class, com.elnovio.external.entity.Key.class);
    SPECIAL_JAVA_TYPES.put(TypeKey.class, com.elnovio.external.typelist.TypeKey.class);
    SPECIAL_JAVA_TYPES.put(ILocale.class, com.elnovio.external.i18n.ILocale.class);
    SPECIAL_JAVA_TYPES.put(InternalPlugin.class, IPlugin.class);
    SPECIAL_JAVA_TYPES.put(ExternalEnum.class, ExternalEnum.class);
    SPECIAL_JAVA_TYPES.put(ExternalProxy.class, ExternalProxy.class);
    SPECIAL_JAVA_TYPES.put(AddressBookRemotableSearchResultSpec.class, AddressBookRemotableSearchResultSpec.class);
    SPECIAL_JAVA_TYPES.put(ContactRelationshipUpdateType.class, ContactRelationshipUpdateType.class);
    SPECIAL_JAVA_TYPES.put(ApprovalResult.class, ApprovalResult.class);
    SPECIAL_JAVA_TYPES.put(UserGroupPair.class, UserGroupPair.class);
    SPECIAL_JAVA_TYPES.put(AssignmentCommand.class, AssignmentCommand.class);
    SPECIAL_JAVA_TYPES.put(AssignmentResponse.class, AssignmentResponse.class);
    SPECIAL_JAVA_TYPES.put(CustomPickerCode.class, CustomPickerCode.class);
    SPECIAL_JAVA_TYPES.put(UsernamePasswordPairBase.class, UsernamePasswordPairBase.class);
    SPECIAL_JAVA_TYPES.put(UsernamePasswordPair.class, UsernamePasswordPair.class);
    SPECIAL_JAVA_TYPES.put(DocumentContentsInfo.class, DocumentContentsInfo.class);
    // This is a different class from the DocumentContentsInfo on the line above, so both keys can
    // map to themselves without clashing.
    SPECIAL_JAVA_TYPES.put(gw.api.document.DocumentContentsInfo.class, gw.api.document.DocumentContentsInfo.class);
    SPECIAL_JAVA_TYPES.put(IDocumentCreationOptions.class, IDocumentCreationOptions.class);
    SPECIAL_JAVA_TYPES.put(Attribute.class, Attribute.class);
    SPECIAL_JAVA_TYPES.put(AttributeInfo.class, AttributeInfo.class);
    SPECIAL_JAVA_TYPES.put(GWMBean.class, GWMBean.class);
    SPECIAL_JAVA_TYPES.put(GWMBeanInfo.class, GWMBeanInfo.class);
    SPECIAL_JAVA_TYPES.put(ManagementAuthorizationCallbackHandler.class, ManagementAuthorizationCallbackHandler.class);
    SPECIAL_JAVA_TYPES.put(Notification.class, Notification.class);
    SPECIAL_JAVA_TYPES.put(NotificationInfo.class, NotificationInfo.class);
    SPECIAL_JAVA_TYPES.put(NotificationSenderMarker.class, NotificationSenderMarker.class);
    SPECIAL_JAVA_TYPES.put(RemotableSearchResultSpec.class, RemotableSearchResultSpec.class);
    SPECIAL_JAVA_TYPES.put(RemotableSortColumn.class, RemotableSortColumn.class);
    SPECIAL_JAVA_TYPES.put(AuthenticationServicePluginCallbackHandler.class, AuthenticationServicePluginCallbackHandler.class);
    SPECIAL_JAVA_TYPES.put(AuthenticationSource.class, AuthenticationSource.class);
    SPECIAL_JAVA_TYPES.put(AuthenticationSourceCallback.class, AuthenticationSourceCallback.class);
    SPECIAL_JAVA_TYPES.put(CredentialVerificationResult.class, CredentialVerificationResult.class);
    SPECIAL_JAVA_TYPES.put(PluginCallbackHandler.class, PluginCallbackHandler.class);
    SPECIAL_JAVA_TYPES.put(PluginCallbackHandler.Block.class, PluginCallbackHandler.Block.class);
    SPECIAL_JAVA_TYPES.put(UserNamePasswordAuthenticationSource.class, UserNamePasswordAuthenticationSource.class);
    SPECIAL_JAVA_TYPES.put(UserValueNVP.class, UserValueNVP.class);
    SPECIAL_JAVA_TYPES.put(FieldValidationData.class, FieldValidationData.class);
    SPECIAL_JAVA_TYPES.put(GeneralValidationData.class, GeneralValidationData.class);
    SPECIAL_JAVA_TYPES.put(ValidationCommand.class, ValidationCommand.class);
    SPECIAL_JAVA_TYPES.put(ValidationResponse.class, ValidationResponse.class);
    SPECIAL_JAVA_TYPES.put(ValidationType.class, ValidationType.class);
    SPECIAL_JAVA_TYPES.put(SharedBundlePlugin.class, SharedBundlePlugin.class);
    SPECIAL_JAVA_TYPES.put(GWRunnable.class, GWRunnable.class);
  }


  /**
   * The TypeNameMapper is built on the first get() by any of the mapping, unmapping or
   * getExternalName paths, not when the resolver is constructed.
   */
  private final LocklessLazyVar<TypeNameMapper> _typeNameMapper = new LocklessLazyVar<TypeNameMapper>() {
    @Override
    public TypeNameMapper init() {
      return new TypeNameMapper();
    }
  };

  /**
   * These strategy objects are created once per resolver, and getExternalClassName returns them by
   * reference. _typeNameMapper is declared above, so it already exists whenever the mapping
   * strategy calls get.
   */
  private final ExternalClassName _identity = createIdentityExternalClassName();
  private final ExternalClassName _special = createSpecialExternalClassName();
  private final ExternalClassName _mapper = createMappingExternalClassName();
  private final ExternalClassName _errorIllegalJavaType;
  private final ExternalClassName _errorIllegalGosuType;
  private final ExternalClassName _errorUnhandledType;
  private final ExternalClassName _meta = createMetaExternalClassName();

  public ExternalClassResolverImpl() {
    // The %s placeholder is filled with the rejected type when ErroneousExternalClassName.get
    // formats this message.
    _errorIllegalJavaType = new ErroneousExternalClassName("Type %s is not legal for external conversion: does not exist in the gw. or java. namepsace.");
    _errorIllegalGosuType = new ErroneousExternalClassName("Type %s is not legal for external conversion: pcf types are not allowed.");
    _errorUnhandledType = new ErroneousExternalClassName("Type %s has no external equivalent.");
  }

  @Override
  public ExternalClassName getExternalClassName(IType type) {
    // A null type fails here with IllegalArgumentException, before any method is called on it.
    Preconditions.checkArgument(type != null, "Type must not be null.");
    assert type != null;
    // Parameterized and array types are rejected up front, so callers must pass the raw or
    // component type.
    Preconditions.checkArgument(!type.isParameterizedType(), "Type must not be a parametrized type. Got: %s", type);
    Preconditions.checkArgument(!type.isArray(), "Type must not be an array type. Got: %s", type);

    IJavaType itype = JavaTypes.ITYPE();
    if (itype == null) {
      throw new NullPointerException("What?");
    }

    ExternalClassName result;
    // This rule runs first, so any type assignable to IType resolves to the meta strategy, even a
    // gw. Java class that would otherwise reach the mapper.
    if (TypeUtil.isNominallyOrStructurallyAssignable(itype, type)) {
      result = _meta;
    } else if (isFormerCustomType(type)) {
      result = _mapper;
    } else if (type instanceof IJavaType) {
      // The special table is consulted before the prefix checks. For example,
      // gw.plugin.approval.ApprovalResult starts with "gw." and would otherwise be mapped, but the
      // table maps it to itself, so it keeps its own name.
      Class <?> specialJavaType = SPECIAL_JAVA_TYPES.get(((IJavaType) type).getIntrinsicClass());
      if (specialJavaType != null) {
        result = _special;
      } else if (type.isPrimitive()) {
        result = _identity;
      } else {
        String name = type.getName();
        // java.lang.String, for example, takes the identity strategy, and get returns
        // "java.lang.String" unchanged.
        if (name.startsWith(JAVA_PREFIX) || name.startsWith(JAVAX_PREFIX)) {
          result = _identity;
        } else if (name.startsWith(GW_PREFIX)) {
          result = _mapper;
        } else {
          // Choosing an error strategy does not throw; the exception comes only when the caller
          // invokes get on it.
          result = _errorIllegalJavaType;
        }
      }
    } else if (type instanceof IGosuClass) {
      String name = type.getName();
      // The PCF code package is read from the service on every call rather than cached.
      String pcfPrefix = PLDependencies.getPCFService().getCodePackage();
      // Gosu classes in the PCF package, in the smoke-test package or under _proxy_. are rejected;
      // every other Gosu class is mapped.
      if (name.startsWith(pcfPrefix) || name.startsWith(PCFTEST_PREFIX) || name.startsWith(GOSU_PROXY_PREFIX)) {
        result = _errorIllegalGosuType;
      } else {
        result = _mapper;
      }
    } else if (type instanceof IExternalType) {
      result = _mapper;
    } else {
      // Any type that is neither Java, Gosu nor external gets the no-equivalent error.
      result = _errorUnhandledType;
    }
    return result;
  }

  /**
   * True for entity types, for typelists, and for any type whose name begins "productmodel.".
   */
  private boolean isFormerCustomType(IType type) {
    return type instanceof IEntityType || type instanceof ITypeList || type.getName().startsWith(PRODUCTMODEL_PREFIX);
  }



  @Override
  public String getInternalTypeName(Class<?> clazz) {
    // A null class fails here with NullPointerException from isArray; array classes are rejected
    // with IllegalArgumentException.
    Preconditions.checkArgument(!clazz.isArray(), "Class must not be an array type. Got: %s", clazz);

    // Example: Entity.class finds Bean.class in the inverse view, so the result is
    // "gw.pl.persistence.core.Bean". An identity entry returns the class's own name.
    Class<?> specialInternalClass = SPECIAL_JAVA_TYPES.inverse().get(clazz);
    String result;
    if (specialInternalClass != null) {
      result = specialInternalClass.getName();
    } else if( clazz.isPrimitive() || clazz.getName().startsWith(JAVA_PREFIX) || clazz.getName().startsWith(JAVAX_PREFIX) ) {
      result = clazz.getName();
    } else if( clazz.getName().startsWith(EXTERNAL_PREFIX) ) {
      result = clazz.getName().substring(EXTERNAL_PREFIX.length());
    } else {
      // Every remaining class is resolved by the lazily built TypeNameMapper.
      result = unmapExternalClassName(clazz);
    }
    return result;
  }

  private String unmapExternalClassName(Class<?> clazz) {
    return _typeNameMapper.get().toInternalTypeName(clazz);
  }

  private String mapExternalClassName(IType type) {
    String externalName = _typeNameMapper.get().toExternalClassName(type);
    // When the mapper has no name for the type, the result falls back to the type name with
    // "external." in front, e.g. "gw.foo.Bar" becomes "external.gw.foo.Bar".
    return externalName == null ? EXTERNAL_PREFIX + type.getName() : externalName;
  }

  /**
   * The mapping strategy is the only strategy here whose hasExternalType is true; its names come
   * from TypeNameMapper or from the prefixed fallback.
   */
  private ExternalClassName createMappingExternalClassName() {
    return new ExternalClassName() {
      @Override
      public boolean isValid() {
        return true;
      }

      @Override
      public boolean hasExternalType() {
        return true;
      }

      @Override
      public String get(IType type) {
        return mapExternalClassName(type);
      }
    };
  }

  /**
   * Keeps the type's own name and reports no separate external type; used for primitives and for
   * java. and javax. types.
   */
  private ExternalClassName createIdentityExternalClassName() {
    return new ExternalClassName() {
      @Override
      public boolean isValid() {
        return true;
      }

      @Override
      public boolean hasExternalType() {
        return false;
      }

      @Override
      public String get(IType type) {
        return type.getName();
      }
    };
  }

  /**
   * get casts the type to IJavaType and looks it up in the table. getExternalClassName chooses
   * this strategy only for Java types found there, so the lookup succeeds on that path.
   */
  private ExternalClassName createSpecialExternalClassName() {
    return new ExternalClassName() {
      @Override
      public boolean isValid() {
        return true;
      }

      @Override
      public boolean hasExternalType() {
        return false;
      }

      @Override
      public String get(IType type) {
        return SPECIAL_JAVA_TYPES.get(((IJavaType) type).getIntrinsicClass()).getName();
      }
    };
  }

  /**
   * Ignores its argument and always returns the name of the external Type class, for every type
   * assignable to IType.
   */
  private ExternalClassName createMetaExternalClassName() {
    return new ExternalClassName() {
      @Override
      public boolean isValid() {
        return true;
      }

      @Override
      public boolean hasExternalType() {
        return false;
      }

      @Override
      public String get(IType type) {
        return Type.class.getName();
      }
    };
  }

  /**
   * isValid reports false so callers can skip the type; a caller that calls get anyway gets an
   * IllegalArgumentException carrying the formatted message.
   */
  private static class ErroneousExternalClassName implements ExternalClassName {
    private final String _message;

    private ErroneousExternalClassName(String message) {
      _message = message;
    }

    @Override
    public String get(IType type) {
      // The type is inserted through %s, so the message shows the type's toString value.
      throw new IllegalArgumentException(String.format(_message, type));
    }

    @Override
    public boolean isValid() {
      return false;
    }

    @Override
    public boolean hasExternalType() {
      return false;
    }
  }

  @Override
  public String getExternalName(String typeName) {
    // Looks the name up by string and returns the mapper's result directly; unlike
    // mapExternalClassName, no "external." fallback is applied here.
    return _typeNameMapper.get().toExternalClassName(typeName);
  }
}
