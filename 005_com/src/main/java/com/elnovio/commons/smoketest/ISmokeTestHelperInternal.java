package com.elnovio.commons.smoketest;

import gw.smoketest.platform.web.PCFElementId;
import gw.testharness.ISmokeTestHelper;

import java.nio.ByteBuffer;

/**
 * Internal helper used by running smoke test scripts to inspect and drive the current page.
 */
public interface ISmokeTestHelperInternal extends ISmokeTestHelper {

  void beforeMethod(ISmokeTestScreenshotRecorder screenshotRecord);

  void afterMethod(Throwable tex);

  /**
   * Return the HTML and Javascript source used by the currently displayed page.
   * 
   * @return a ByteBuffer containing the source
   */
  ByteBuffer getHTMLSource();
  
  Object getPersistentState();

  /**
   * Boxed Boolean, unlike isDisabled, so check for null before unboxing.
   */
  Boolean isVisible(PCFElementId code);

  boolean isDisabled(PCFElementId code);

  Object click(PCFElementId code);

  /**
   * @param code - the PCFElementId of the component
   * @return the display text of the component
   */
  String getDisplayText(PCFElementId code);
  
  /**
   * @param code - the PCFElementId of the component
   * @return the number of entries of the component
   */
  int getNumEntries(PCFElementId code);
    
  void openPreferencesMenu();
  
  /**
   * Helpers for specific kinds of widgets, reached through this interface.
   */
  ISelectHelper getSelectHelper();
  
  IValueHelper getValueHelper();
  
  IDateValueHelper getDateValueHelper();
  
  IPagingHelper getPagingHelper();
  
  ITreeViewHelper getTreeViewHelper();
  
  IMessagesHelper getMessagesHelper();

  ITileHelper getTileHelper();
  
  IPerformanceIndicatorHelper getPerformanceIndicatorHelper();
  
  IBadgeHelper getBadgeHelper();
  
  IDetailViewHelper getDetailViewHelper();
  
  IPickerHelper getPickerHelper();

  void captureScreenshot(String string);

}
