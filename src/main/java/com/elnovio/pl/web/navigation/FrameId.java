package com.elnovio.pl.web.navigation;

/**
 * Identifies one frame (location stack) of a navigator: the main frame, the print frame or one
 * worksheet of the workspace.
 */
public class FrameId {

  public static final FrameId MAIN = new FrameId(FrameType.MAIN, "main");
  public static final FrameId PRINT = new FrameId(FrameType.PRINT, "print");

  private final FrameType _type;
  private final String _name;

  protected FrameId(FrameType type, String name) {
    _type = type;
    _name = name;
  }

  public FrameType getType() {
    return _type;
  }

  public boolean isInWorkspace() {
    return _type == FrameType.WORKSPACE;
  }

  /**
   * A null frame id is not in the workspace.
   */
  public static boolean isInWorkspace(FrameId frameId) {
    return frameId != null && frameId.isInWorkspace();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof FrameId && _type == ((FrameId) o)._type && _name.equals(((FrameId) o)._name);
  }

  @Override
  public int hashCode() {
    return _type.hashCode() * 31 + _name.hashCode();
  }

  @Override
  public String toString() {
    return _name;
  }
}
