/*
 * Models an HTTP media type as a type, a subtype and an immutable parameter map. parse turns a
 * string into an instance. It returns one of the shared constants when the string matches one
 * exactly, and otherwise parses the string with javax.activation MimeType. toString renders
 * type/subtype followed by the parameters sorted by name, quoting values that need it, and this
 * rendering is the key each constant registers under. equals and hashCode compare all three parts,
 * while isCompatible compares only type and subtype and honours "*".
 */
package gw.api.rest;

import com.google.common.collect.ImmutableMap;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;

import org.jetbrains.annotations.NotNull;

/**
 * Utility class that models a HTTP media type (aka MIME type when used in email).
 * This class is immutable.
 */
public class MediaType {

  /**
   * Must be declared above the constants, because static fields initialize in textual order and
   * createConstant would otherwise find this map still null. Keys are the constants' toString
   * text, for example "application/json".
   */
  private static final Map<String, MediaType> BUILT_IN_TYPES = new HashMap<>();

  public static final MediaType APPLICATION_JSON = createConstant("application", "json");
  public static final MediaType APPLICATION_OCTET_STREAM = createConstant("application", "octet-stream");
  public static final MediaType APPLICATION_XML = createConstant("application", "xml");
  public static final MediaType MULTIPART_FORM_DATA = createConstant("multipart", "form-data");
  public static final MediaType TEXT_HTML = createConstant("text", "html");
  public static final MediaType TEXT_PLAIN = createConstant("text", "plain");
  public static final MediaType TEXT_XML = createConstant("text", "xml");
  public static final MediaType WILDCARD = createConstant("*", "*");

  private final String _type;
  private final String _subtype;
  private final ImmutableMap<String, String> _parameters;

  /**
   * Only an exact text match skips parsing. "application/json" returns APPLICATION_JSON itself,
   * while "application/json; charset=utf-8" builds a new instance. Parse failures surface as
   * IllegalArgumentException carrying only the parser's message.
   */
  public static MediaType parse(String typeString) {
    // Shortcut some common cases
    MediaType builtInType = BUILT_IN_TYPES.get(typeString);
    if (builtInType != null) {
      return builtInType;
    }

    try {
      MimeType mimeType = new MimeType(typeString);
      if (mimeType.getParameters().isEmpty()) {
        return new MediaType(mimeType.getPrimaryType(), mimeType.getSubType(), ImmutableMap.of());
      } else {
        ImmutableMap.Builder<String, String> parameterMapBuilder = ImmutableMap.builder();

        for (Enumeration<String> names = mimeType.getParameters().getNames(); names.hasMoreElements(); ) {
          String name = names.nextElement();
          String value = mimeType.getParameters().get(name);
          parameterMapBuilder.put(name, value);
        }

        return new MediaType(mimeType.getPrimaryType(), mimeType.getSubType(), parameterMapBuilder.build());
      }
    } catch (MimeTypeParseException e) {
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  private MediaType(@NotNull String type, @NotNull String subtype, @NotNull ImmutableMap<String, String> parameters) {
    _type = type;
    _subtype = subtype;
    _parameters = parameters;
  }

  private static MediaType createConstant(@NotNull String type, @NotNull String subtype) {
    MediaType mediaType = new MediaType(type, subtype, ImmutableMap.of());
    BUILT_IN_TYPES.put(mediaType.toString(), mediaType);
    return mediaType;
  }

  @NotNull
  public String getType() {
    return _type;
  }

  @NotNull
  public String getSubtype() {
    return _subtype;
  }

  @NotNull
  public Map<String, String> getParameters() {
    return _parameters;
  }

  public boolean isCompatible(@NotNull MediaType other) {
    // Type and subtype each match if equal or if either side is the "*" wildcard
    return (_type.equals("*") || other.getType().equals("*") || getType().equals(other.getType())) &&
           (_subtype.equals("*") || other.getSubtype().equals("*") || getSubtype().equals(other.getSubtype()));
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(_type).append("/").append(_subtype);
    if (!_parameters.isEmpty()) {
      // Keys are sorted so equal parameter maps always render the same text. For example,
      // charset=utf-8 gives "application/json; charset=utf-8".
      _parameters.keySet().stream().sorted().forEach(key -> {
        sb.append("; ");
        sb.append(key);
        sb.append("=");
        sb.append(quoteIfNeeded(_parameters.get(key)));
      });
    }
    return sb.toString();
  }

  /**
   * "utf-8" stays bare, but "a b" is returned wrapped in double quotes because the space (code 32)
   * counts as special.
   */
  private String quoteIfNeeded(String parameterValue) {
    // Check if the parameter value needs quoting
    for (int i = 0; i < parameterValue.length(); i++) {
      if (isSpecialCharacter(parameterValue.charAt(i))) {
        return quoteValue(parameterValue);
      }
    }
    return parameterValue;
  }

  private String quoteValue(String parameterValue) {
    StringBuilder sb = new StringBuilder(parameterValue.length() + 4);
    sb.append('"');
    for (int i = 0; i < parameterValue.length(); i++) {
      char c = parameterValue.charAt(i);
      // Escape CR, backslash and double quote
      if (c == '\r' || c == '\\' || c == '"') {
        sb.append('\\');
      }
      sb.append(c);
    }
    sb.append('"');
    return sb.toString();
  }

  private boolean isSpecialCharacter(char c) {
    // Special means control characters and space (code 32 and below), DEL and everything above
    // ASCII (127 and up), or one of the listed separator characters.
    return c <= 32
           || c >= 127
           || "()<>@,;:/[]?=\\\"".indexOf(c) >= 0; // tspecials
  }

  /**
   * Instances are equal only when type, subtype and every parameter match exactly. hashCode folds
   * in the same three parts, so equal instances hash alike.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    MediaType mediaType = (MediaType) o;

    if (!_type.equals(mediaType._type)) return false;
    if (!_subtype.equals(mediaType._subtype)) return false;
    return _parameters.equals(mediaType._parameters);
  }

  @Override
  public int hashCode() {
    int result = _type.hashCode();
    result = 31 * result + _subtype.hashCode();
    result = 31 * result + _parameters.hashCode();
    return result;
  }
}
