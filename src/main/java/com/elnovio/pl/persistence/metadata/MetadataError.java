/*
 * Represents one metadata error as a declaration location plus a message key and arguments for the
 * "entity-metadata" bundle, and renders it as text. fullMessage puts the path and line number in
 * front of the message, localized through a default bundle that is built lazily for the US locale.
 * Callers that need another bundle pass it to localizedMessage. Equality and hashing cover the
 * location, the key and the contents of the argument array.
 */
package com.elnovio.pl.persistence.metadata;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.metadata.codegen.common.progressmonitor.Reportable;
import com.elnovio.pl.pli18n.api.PropertiesBundle;
import com.elnovio.pl.pli18n.impl.PropertiesBundleFactoryImpl;
import com.ibm.icu.util.ULocale;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class MetadataError implements Reportable {
  public static final String MESSAGE_BUNDLE_NAME = "entity-metadata";
  @NotNull private final DeclLocation _declLocation;
  @NotNull private final String _messageKey;
  /**
   * Stored as passed and returned by messageArguments without copying, so changing the array's
   * contents changes equals and hashCode.
   */
  @NotNull private final Object[] _messageArguments;

  /**
   * Takes the location from the metadata object and delegates to the location-based constructor.
   */
  public MetadataError(@NotNull MetadataObject metadataObject, @NotNull @PropertyKey(resourceBundle = MESSAGE_BUNDLE_NAME) String messageKey, @NotNull Object... messageArguments) {
    this(metadataObject.getDeclLocation(), messageKey, messageArguments);
  }

  public MetadataError(@NotNull DeclLocation declLocation, @NotNull @PropertyKey(resourceBundle = MESSAGE_BUNDLE_NAME) String messageKey, @NotNull Object... messageArguments) {
    _declLocation = declLocation;
    _messageKey = messageKey;
    _messageArguments = messageArguments;
  }

  @NotNull
  public String configFilePath() {
    return _declLocation.path();
  }

  @NotNull
  public String messageKey() {
    return _messageKey;
  }

  @NotNull
  public Object[] messageArguments() {
    return _messageArguments;
  }

  @NotNull
  public DeclLocation declLocation() {
    return _declLocation;
  }

  @NotNull
  public String fullMessage() {
    return String.format("%s:%d %s", _declLocation.path(), _declLocation.lineNumber(), localizedMessage(DefaultMessageBundleHolder.MESSAGE_BUNDLE));
  }

  @NotNull
  public String localizedMessage(@NotNull PropertiesBundle propertiesBundle) {
    return propertiesBundle.localize(_messageKey, _messageArguments);
  }

  @NotNull
  public String messageBundleName() {
    return MESSAGE_BUNDLE_NAME;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof MetadataError)) return false;
    MetadataError that = (MetadataError) o;
    // Arguments are compared element by element with Arrays.equals, so errors built from distinct
    // but equal argument arrays are equal.
    return _declLocation.equals(that._declLocation) && _messageKey.equals(that._messageKey) && Arrays.equals(_messageArguments, that._messageArguments);
  }

  @Override
  public int hashCode() {
    // Hashes the same three parts as equals, with the usual multiplier of 31, so equal errors get
    // equal hash codes.
    int result = _declLocation.hashCode();
    result = 31 * result + (_messageKey.hashCode());
    result = 31 * result + (Arrays.hashCode(_messageArguments));
    return result;
  }

  /**
   * Initialization-on-demand holder: the nested class, and with it the bundle, is initialized when
   * MESSAGE_BUNDLE is first read, and the JVM runs that initialization once.
   */
  private static class DefaultMessageBundleHolder {
    @NotNull private static final PropertiesBundle MESSAGE_BUNDLE;
    static {
      PropertiesBundleFactoryImpl propertiesBundleFactory = new PropertiesBundleFactoryImpl();
      // The default bundle uses ULocale.US; callers that need another locale pass their own bundle
      // to localizedMessage.
      propertiesBundleFactory.init(ULocale.US, null);
      MESSAGE_BUNDLE = propertiesBundleFactory.loadPropertiesBundle(MESSAGE_BUNDLE_NAME);
    }
  }
}
