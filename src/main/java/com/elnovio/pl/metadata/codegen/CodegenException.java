package com.elnovio.pl.metadata.codegen;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.metadata.codegen.common.progressmonitor.Reportable;
import com.elnovio.pl.pli18n.api.PropertiesBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

/**
 * An {@code Exception} class that is used by the code generator.
 */
public class CodegenException extends RuntimeException implements Reportable {
  private static final String MESSAGE_BUNDLE_NAME = "entity-codegen";

  private String _messageKey;
  private Object[] _messageArguments;
  @Nullable
  private DeclLocation _declLocation;

  /**
   * Creates a {@code CodegenException} from an {@link Exception}.
   *
   * @param declLocation The location in the source that raised the exception.
   * @param exception    The exception that occurred.
   */
  CodegenException(@Nullable DeclLocation declLocation, @NotNull Exception exception) {
    // No message key is set, so localizedMessage falls back to the standard message, which for a
    // cause-only exception is the cause's toString().
    super(exception);
    _declLocation = declLocation;
  }

  /**
   * Creates a {@code CodegenException} from a message and optional arguments.
   *
   * @param declLocation The location in the source that raised the exception.
   * @param messageKey   The name of the message.
   * @param messageArgs  The message arguments.
   */
  public CodegenException(@Nullable DeclLocation declLocation, @NotNull @PropertyKey(resourceBundle = MESSAGE_BUNDLE_NAME) String messageKey, Object... messageArgs) {
    // No message is passed to the superclass, so getMessage() returns null; text comes only from
    // the bundle.
    _declLocation = declLocation;
    _messageKey = messageKey;
    _messageArguments = messageArgs;
  }

  @NotNull
  public String messageBundleName() {
    return MESSAGE_BUNDLE_NAME;
  }

  @NotNull
  public String localizedMessage(@NotNull PropertiesBundle localizer) {
    // A null key marks an exception that wraps another exception.
    if (_messageKey == null) {
      return getLocalizedMessage();
    } else {
      return localizer.localize(_messageKey, _messageArguments);
    }
  }

  @Nullable
  public DeclLocation declLocation() {
    return _declLocation;
  }
}
