package com.elnovio.commons.smoketest;

import gw.smoketest.platform.web.PCFElementId;
import gw.testharness.ISmokeTestHelper;

import java.nio.ByteBuffer;

/**
 * This represents the ISmokeTestHelper interface with additional "internal" methods that Elnovio uses
 * for testing purposes only.
 */
public interface ISmokeTestHelperInternal
    extends ISmokeTestHelper, ISmokeTestPageRecorder.Source {

  /**
   * This should be called before any new test method is run.
   */
  void beforeMethod(ISmokeTestPageRecorder pageRecorder);

  /**
   * This should be called after any test method is run. If the test method succeeded, the throwable parameter
   * should be null.
   */
  void afterMethod( Throwable failureCause );

  /**
   * Also satisfies ISmokeTestPageRecorder.Source, so the helper itself can be handed to a
   * recorder.
   */
  @Override
  ByteBuffer getHtmlSource();

  /**
   * Returned as a plain Object, so callers must cast it to whatever type the implementation
   * stores.
   */
  Object getPersistentState();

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

  Boolean isVisible( PCFElementId elementId );

  boolean isDisabled( PCFElementId elementId );

  Object click( PCFElementId elementId );

  String getDisplayText( PCFElementId elementId );

  int getNumEntries( PCFElementId elementId );

  void openPreferencesMenu();

  /**
   * When the recorder in use is NULL_RECORDER, an implementation that delegates to it will throw
   * UnsupportedOperationException.
   */
  ISmokeTestPageRecorder.Screenshot takeScreenshot();

}
