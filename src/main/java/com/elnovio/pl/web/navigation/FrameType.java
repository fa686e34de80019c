package com.elnovio.pl.web.navigation;

/**
 * The kinds of frame a location can be shown in.
 */
public enum FrameType {
  MAIN,
  PRINT,
  WORKSPACE
}
