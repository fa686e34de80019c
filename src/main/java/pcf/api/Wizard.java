package pcf.api;

import gw.lang.PublishInGosu;

/**
 * A wizard location as page configuration code sees it: moving between its steps and finishing or
 * cancelling it.
 */
@PublishInGosu
public interface Wizard extends Location {
  void next();

  void previous();

  /**
   * @return true when the draft was saved
   */
  boolean saveDraft();

  void finish();

  String getCurrentStepId();

  void advanceToVisitableStep();

  boolean hasCancel();

  boolean hasNext();

  boolean isNextAvailable();

  boolean hasPrev();

  boolean hasFinish();
}
