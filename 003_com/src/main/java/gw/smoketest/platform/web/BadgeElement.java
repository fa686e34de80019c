/*
 * Smoke-test wrapper for a badge element. It passes text and background-colour queries, keyed by
 * the element's id, to the harness's badge helper.
 */
package gw.smoketest.platform.web;

import gw.api.web.color.GWColor;
import gw.testharness.ISmokeTest;

public class BadgeElement extends TestableElement {

  public BadgeElement(ISmokeTest helper, PCFElementId id) {
    super(helper, id);
  }

  public String getText() {
    return getHelper_internal().getBadgeHelper().getText(getNewId());
  }

  public boolean hasBackgroundColor(GWColor color) {
    return getHelper_internal().getBadgeHelper().hasBackgroundColor(getNewId(), color);
  }

}
