package com.elnovio.pl.web.render.ext;

/**
 * Lower camel case names let name() and valueOf() use the command strings exactly as written.
 */
public enum ExtCommand {
  // Note: These are the commands supported by GW in Ext JS
  hide,
  showErrors,
  updateData,
  disable,
  remove,
  replaceItems,
  replace,
  replaceMatches,
  exitPoint,

  updateProgBar,
  focusId,
  focusDataRecordIndex,
  updateValues,
  updateProp,
  reflectionInit,
  updateSum,
  updateAlt,
  hideMatches,
  docCmd,
  warnUnsavedWork,
  updateAppConfig,
  serverResponseTime,
  restoreScroll

}
