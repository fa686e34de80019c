/*
 * Decides how each internal type is named on the external side, and maps external classes back to
 * internal type names. getExternalClassName sorts a type by kind and name prefix and returns one
 * of six strategy objects built once per resolver: identity, special-table, mapping, or one of
 * three error objects that throw when asked for a name. SPECIAL_JAVA_TYPES is a static two-way
 * table shared by every instance. Most of its entries map a class to itself, and it is checked
 * before any prefix rule in both directions. getInternalTypeName walks the reverse path: table
 * inverse, then java./javax. pass-through, then stripping "external.", and finally TypeNameMapper.
 */
package com.elnovio.pl.system.entity.external;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashBiMap;
import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.external.ExternalEnum;
import com.elnovio.external.ExternalProxy;
import com.elnovio.external.entity.Entity;
import com.elnovio.external.entity.KeyableEntity;
import gw.plugin.IPlugin;
import gw.plugin.PluginCallbackHandler;
import gw.plugin.addressbook.AddressBookRemotableSearchResultSpec;
import gw.plugin.addressbook.ContactRelationshipUpdateType;
import gw.plugin.approval.ApprovalResult;
import gw.plugin.approval.UserGroupPair;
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
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;
import com.elnovio.pl.web.config.metadata.pcfsmoketest.PCFSmokeTestConstants;
import com.elnovio.util.GWRunnable;

import gw.document.DocumentContentsInfo;
import gw.entity.TypeKey;
import gw.i18n.ILocale;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.java.IJavaType;
import gw.plugin.assignment.AssignmentCommand;
import gw.plugin.assignment.AssignmentResponse;

public class ExternalClassResolverImpl implements ExternalClassResolver
{
  private static final String GW_PREFIX = "gw.";
  private static final String JAVA_PREFIX = "java.";
  private static final String JAVAX_PREFIX = "javax.";
  /**
   * The trailing dot makes only types inside the PCF namespace match, not names that merely begin
   * with the same characters.
   */
  private static final String PCF_PREFIX = PCF2TypeLoader.PCF_FQN_PREFIX + ".";
  private static final String PCFTEST_PREFIX = PCFSmokeTestConstants.PCF_SMOKE_TEST_PREFIX + ".";
  /**
   * Gosu class names starting with this prefix are rejected along with PCF types.
   */
  private static final String GOSU_PROXY_PREFIX = "_proxy_.";
  /**
   * Used both to build the fallback external name and to strip it off again in
   * getInternalTypeName, so the two directions stay inverse.
   */
  private static final String EXTERNAL_PREFIX = "external.";

  /**
   * A Guava BiMap keeps values unique as well as keys. put throws IllegalArgumentException if a
   * value is already bound to a different key, so each external class may appear only once. The
   * inverse view drives getInternalTypeName.
   */
  private static final HashBiMap<Class<?>, Class<?>> SPECIAL_JAVA_TYPES = HashBiMap.create();

  /**
   * Backs both the mapping strategy and the last fallback of the reverse lookup.
   */
  private final TypeNameMapper _typeNameMapper = new TypeNameMapper();
  /**
   * Each strategy is built once here and the same instance is returned for every type in its
   * category. The anonymous classes reach the resolver's methods only when get is called.
   */
  private final ExternalClassName _identity = createIdentityExternalClassName();
  private final ExternalClassName _special = createSpecialExternalClassName();
  private final ExternalClassName _mapper = createMappingExternalClassName();

  /**
   * The three error strategies report isValid false, so callers can test before calling get.
   * Calling get throws with the type formatted into the message.
   */
  private final ExternalClassName _errorIllegalJavaType = new ErroneousExternalClassName(
      "Type %s is not legal for external conversion: does not exist in the gw. or java. namepsace.");
  private final ExternalClassName _errorIllegalGosuType = new ErroneousExternalClassName(
      "Type %s is not legal for external conversion: pcf types are not allowed.");
  private final ExternalClassName _errorUnhandledType = new ErroneousExternalClassName(
      "Type %s has no external equivalent.");

  /**
   * Holds a format string with one %s, filled with the offending type's string form only when get
   * is called.
   */
  private static class ErroneousExternalClassName implements ExternalClassName
  {
    private final String _message;

    private ErroneousExternalClassName(String message)
    {
      _message = message;
    }

    @Override
    public String get(IType type)
    {
      throw new IllegalArgumentException(String.format(_message, type));
    }

    @Override
    public boolean isValid()
    {
      return false;
    }

    @Override
    public boolean hasExternalType()
    {
      return false;
    }
  }

  /**
   * Filled once at class load and only read afterwards.
   */
  static
  {
    // These pairs give internal entity and platform classes a differently named external
    // counterpart, so both lookup directions change the name.
    SPECIAL_JAVA_TYPES.put(KeyableBean.class, KeyableEntity.class);
    SPECIAL_JAVA_TYPES.put(Bean.class, Entity.class);
    SPECIAL_JAVA_TYPES.put(Key.class, com.elnovio.external.entity.Key.class);
    SPECIAL_JAVA_TYPES.put(TypeKey.class, com.elnovio.external.typelist.TypeKey.class);
    SPECIAL_JAVA_TYPES.put(ILocale.class, com.elnovio.external.i18n.ILocale.class);

    // Reverse lookup of IPlugin yields InternalPlugin's name, so plugin interfaces round-trip to
    // the internal class.
    SPECIAL_JAVA_TYPES.put(InternalPlugin.class, IPlugin.class);

    // Self-mapped entries pass through unchanged. Because the table is checked first, these
    // classes are accepted even though their names are outside the java., javax. and gw. prefixes.
    SPECIAL_JAVA_TYPES.put(ExternalEnum.class, ExternalEnum.class);
    SPECIAL_JAVA_TYPES.put(ExternalProxy.class, ExternalProxy.class);

    //addressbook
    SPECIAL_JAVA_TYPES.put(AddressBookRemotableSearchResultSpec.class, AddressBookRemotableSearchResultSpec.class);
    SPECIAL_JAVA_TYPES.put(ContactRelationshipUpdateType.class, ContactRelationshipUpdateType.class);

    //approval
    SPECIAL_JAVA_TYPES.put(ApprovalResult.class, ApprovalResult.class);
    SPECIAL_JAVA_TYPES.put(UserGroupPair.class, UserGroupPair.class);

    //assignment
    SPECIAL_JAVA_TYPES.put(AssignmentCommand.class, AssignmentCommand.class);
    SPECIAL_JAVA_TYPES.put(AssignmentResponse.class, AssignmentResponse.class);

    //custompicker
    SPECIAL_JAVA_TYPES.put(CustomPickerCode.class, CustomPickerCode.class);

    //dbauth
    SPECIAL_JAVA_TYPES.put(UsernamePasswordPair.class, UsernamePasswordPair.class);

    //document
    SPECIAL_JAVA_TYPES.put(DocumentContentsInfo.class, DocumentContentsInfo.class);
    // Same simple name as the class above but a different package; entries are keyed by Class, so
    // the two do not collide.
    SPECIAL_JAVA_TYPES.put(gw.api.document.DocumentContentsInfo.class, gw.api.document.DocumentContentsInfo.class);
    SPECIAL_JAVA_TYPES.put(IDocumentCreationOptions.class, IDocumentCreationOptions.class);

    //management
    SPECIAL_JAVA_TYPES.put(Attribute.class, Attribute.class);
    SPECIAL_JAVA_TYPES.put(AttributeInfo.class, AttributeInfo.class);
    SPECIAL_JAVA_TYPES.put(GWMBean.class, GWMBean.class);
    SPECIAL_JAVA_TYPES.put(GWMBeanInfo.class, GWMBeanInfo.class);
    SPECIAL_JAVA_TYPES.put(ManagementAuthorizationCallbackHandler.class, ManagementAuthorizationCallbackHandler.class);
    SPECIAL_JAVA_TYPES.put(Notification.class, Notification.class);
    SPECIAL_JAVA_TYPES.put(NotificationInfo.class, NotificationInfo.class);
    SPECIAL_JAVA_TYPES.put(NotificationSenderMarker.class, NotificationSenderMarker.class);

    //search
    SPECIAL_JAVA_TYPES.put(RemotableSearchResultSpec.class, RemotableSearchResultSpec.class);
    SPECIAL_JAVA_TYPES.put(RemotableSortColumn.class, RemotableSortColumn.class);

    //security
    SPECIAL_JAVA_TYPES
        .put(AuthenticationServicePluginCallbackHandler.class, AuthenticationServicePluginCallbackHandler.class);
    SPECIAL_JAVA_TYPES.put(AuthenticationSource.class, AuthenticationSource.class);
    SPECIAL_JAVA_TYPES.put(AuthenticationSourceCallback.class, AuthenticationSourceCallback.class);
    SPECIAL_JAVA_TYPES.put(CredentialVerificationResult.class, CredentialVerificationResult.class);

    SPECIAL_JAVA_TYPES.put(PluginCallbackHandler.class, PluginCallbackHandler.class);
    // The nested class needs its own entry because lookups match the exact class, not its
    // enclosing class.
    SPECIAL_JAVA_TYPES.put(PluginCallbackHandler.Block.class, PluginCallbackHandler.Block.class);

    SPECIAL_JAVA_TYPES.put(UserNamePasswordAuthenticationSource.class, UserNamePasswordAuthenticationSource.class);
    SPECIAL_JAVA_TYPES.put(UserValueNVP.class, UserValueNVP.class);

    //validation
    SPECIAL_JAVA_TYPES.put(FieldValidationData.class, FieldValidationData.class);
    SPECIAL_JAVA_TYPES.put(GeneralValidationData.class, GeneralValidationData.class);
    SPECIAL_JAVA_TYPES.put(ValidationCommand.class, ValidationCommand.class);
    SPECIAL_JAVA_TYPES.put(ValidationResponse.class, ValidationResponse.class);
    SPECIAL_JAVA_TYPES.put(ValidationType.class, ValidationType.class);

    //util
    SPECIAL_JAVA_TYPES.put(GWRunnable.class, GWRunnable.class);
  }

  ////////////////////////////////////////////////////////////////////////////
  // ExternalClassResolver

  @Override
  public ExternalClassName getExternalClassName(IType type)
  {
    // Each failed check throws IllegalArgumentException. Arrays and parameterized types must be
    // reduced first; ExternalClassIdentifierImpl does this by recursing on components and taking
    // the pure generic type.
    Preconditions.checkArgument(type != null, "Type must not be null.");
    assert type != null;
    Preconditions.checkArgument(!type.isParameterizedType(), "Type must not be a parametrized type. Got: %s", type);
    Preconditions.checkArgument(!type.isArray(), "Type must not be an array type. Got: %s", type);

    //noinspection IfStatementWithTooManyBranches
    ExternalClassName result;

    if (type instanceof IJavaType)
    {
      // Exact class lookup: a subclass of a listed class is not found here and falls through to
      // the prefix rules.
      Class<?> specialJavaType = SPECIAL_JAVA_TYPES.get(((IJavaType) type).getIntrinsicClass());
      if (specialJavaType != null)
      {
        result = _special;
      }
      // all primitive Java types are allowed
      else if (type.isPrimitive())
      {
        result = _identity;
      }
      else
      {
        // Example: java.util.List gets identity, a gw. type gets the mapper, and any other package
        // gets the illegal-Java-type error.
        String name = type.getName();

        // Only java., javax. and gw. names are accepted. Any other package, com.elnovio
        // included, is rejected unless it is listed in the table.
        if (name.startsWith(JAVA_PREFIX) || name.startsWith(JAVAX_PREFIX))
        {
          result = _identity;
        }
        else if (name.startsWith(GW_PREFIX))
        {
          result = _mapper;
        }
        else
        {
          result = _errorIllegalJavaType;
        }
      }
    }
    else if (type instanceof IGosuClass)
    {
      String name = type.getName();

      // Gosu page types and proxy classes have no external form and get the throwing error
      // strategy.
      if (name.startsWith(PCF_PREFIX) || name.startsWith(PCFTEST_PREFIX) || name.startsWith(GOSU_PROXY_PREFIX))
      {
        result = _errorIllegalGosuType;
      }
      else
      {
        // Any other Gosu class is mapped. If TypeNameMapper has no name for it, a class x.Foo
        // becomes external.x.Foo.
        result = _mapper;
      }
    }
    else if (type instanceof IExternalType)
    {
      // External types are always sent through the mapper, whatever their name.
      result = _mapper;
    }
    else
    {
      // Any type that is neither Java, Gosu class nor external gets a strategy whose get throws.
      result = _errorUnhandledType;
    }

    return result;
  }

  @Override
  public String getInternalTypeName(Class<?> clazz)
  {
    Preconditions.checkArgument(!clazz.isArray(), "Class must not be an array type. Got: %s", clazz);

    String result;
    // The inverse table turns an external class back into its internal partner. For example,
    // Entity gives Bean's name, and a self-mapped class gives its own name.
    Class<?> specialInternalClass = SPECIAL_JAVA_TYPES.inverse().get(clazz);
    if (specialInternalClass != null)
    {
      result = specialInternalClass.getName();
    }
    else if (clazz.isPrimitive() || clazz.getName().startsWith(JAVA_PREFIX) || clazz.getName().startsWith(JAVAX_PREFIX))
    {
      result = clazz.getName();
    }
    else if (clazz.getName().startsWith(EXTERNAL_PREFIX))
    {
      // Undoes the forward fallback, for example external.x.Foo gives x.Foo.
      result = clazz.getName().substring(EXTERNAL_PREFIX.length());
    }
    else
    {
      // Anything not matched above is left to TypeNameMapper.
      result = unmapExternalClassName(clazz);
    }

    return result;
  }

  private String unmapExternalClassName(Class<?> clazz)
  {
    return _typeNameMapper.toInternalTypeName(clazz);
  }

  private String mapExternalClassName(IType type)
  {
    String externalName = _typeNameMapper.toExternalClassName(type);
    // Falls back to prefixing the internal name with "external." when the mapper has no name for
    // the type.
    return externalName == null ? (EXTERNAL_PREFIX + type.getName()) : externalName;
  }

  /**
   * The mapping strategy is valid and marks the type as having a distinct external type; its names
   * come from mapExternalClassName.
   */
  private ExternalClassName createMappingExternalClassName()
  {
    return new ExternalClassName()
    {
      @Override
      public boolean isValid()
      {
        return true;
      }

      @Override
      public boolean hasExternalType()
      {
        return true;
      }

      @Override
      public String get(IType type)
      {
        return mapExternalClassName(type);
      }
    };
  }

  /**
   * The identity strategy is valid but has no separate external type; the external name is the
   * internal name unchanged.
   */
  private ExternalClassName createIdentityExternalClassName()
  {
    return new ExternalClassName()
    {
      @Override
      public boolean isValid()
      {
        return true;
      }

      @Override
      public boolean hasExternalType()
      {
        return false;
      }

      @Override
      public String get(IType type)
      {
        return type.getName();
      }
    };
  }

  /**
   * Used only for Java types found in the table, as getExternalClassName guarantees. On any other
   * type the cast or the table lookup fails.
   */
  private ExternalClassName createSpecialExternalClassName()
  {
    return new ExternalClassName()
    {
      @Override
      public boolean isValid()
      {
        return true;
      }

      @Override
      public boolean hasExternalType()
      {
        return false;
      }

      @Override
      public String get(IType type)
      {
        return SPECIAL_JAVA_TYPES.get(((IJavaType) type).getIntrinsicClass()).getName();
      }
    };
  }
}
