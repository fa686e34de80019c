/*
 * Enumerates four top-level panel names: NORTH, WEST, SOUTH and CENTER.
 */
package com.elnovio.pl.web.widget;

public enum TopLevelPanelName
{
  NORTH,
  WEST,
  SOUTH,
  CENTER
}
