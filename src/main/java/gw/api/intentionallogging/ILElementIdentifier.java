package gw.api.intentionallogging;

import com.google.common.base.MoreObjects;

import java.util.Objects;

import typekey.ILElementType;

/**
 * Represents the identifier for {@link ILElement}.
 * This is used for identifying a specific {@link ILElement} when enabling/disabling it.
 */
public final class ILElementIdentifier {
  private final ILElementType _ilElementType;
  private final String _name;

  /**
   * Instantiates a new instance of {@link ILElementIdentifier}.
   *
   * @param ilElementType type of this element
   * @param name name of the identifier
   */
  public ILElementIdentifier(ILElementType ilElementType, String name) {
    // Neither argument is checked, so a null type or name is accepted. A null compares equal to
    // another null in equals.
    _ilElementType = ilElementType;
    _name = name;
  }

  /**
   * The name of this {@link ILElementIdentifier}.
   *
   * @return {@link String} the name.
   */
  public String getName() {
    return _name;
  }

  /**
   * The type of this {@link ILElementIdentifier}.
   *
   * @return {@link ILElementType} the type.
   */
  public ILElementType getType() {
    return _ilElementType;
  }

  /**
   * Creates a new instance of {@link ILElementIdentifier}.
   * @param elementtype type of the identifier
   * @param name name of the identifier
   * @return new instance of {@link ILElementIdentifier}
   */
  public static ILElementIdentifier of(ILElementType elementtype, String name) {
    return new ILElementIdentifier(elementtype, name);
  }

  /**
   * Two identifiers are equal when both type and name match, which lets a freshly built identifier
   * stand for the same element when enabling or disabling it. The hashCode below uses the same two
   * fields so hash-based lookups agree with equals.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The class is final, so this class comparison accepts exactly the instances an instanceof
    // check would.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ILElementIdentifier that = (ILElementIdentifier) o;
    return Objects.equals(_ilElementType, that._ilElementType) &&
        Objects.equals(_name, that._name);
  }

  @Override
  public int hashCode() {
    return Objects.hash(_ilElementType, _name);
  }

  @Override
  public String toString() {
    // This produces the class name followed by the type and name fields in braces, for log output
    // only.
    return MoreObjects.toStringHelper(ILElementIdentifier.class)
        .add("type", _ilElementType)
        .add("name", _name)
        .toString();
  }
}
