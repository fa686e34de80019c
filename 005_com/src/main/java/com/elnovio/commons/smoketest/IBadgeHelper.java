package com.elnovio.commons.smoketest;

import gw.api.web.color.GWColor;
import gw.smoketest.platform.web.PCFElementId;

/**
 * Badge checks on the current screen. A false from hasBackgroundColor does not prove the badge
 * exists, since a missing badge also gives false.
 */
public interface IBadgeHelper {
  /**
   * @param badgeCode the id of the badge
   * @return the text displayed in the badge 
   */
  String getText(PCFElementId badgeCode);

  /**
   * @param badgeCode the id of the badge
   * @param color the expected background color
   * @return true if the badge has the background color passed up, or false if it does not
   * have it or if that badge is not on the current screen
   */
  boolean hasBackgroundColor(PCFElementId badgeCode, GWColor color);
}
