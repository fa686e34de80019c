package com.elnovio.pl.web.config;

import gw.xml.parser2.IVerificationError;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Collects errors and warnings found while verifying PCF configuration,
 * and tracks the usage of section widgets.
 */
public interface PCFVerificationContext {

  /**
   * adds an error to the context
   * @param message an explanation of the error
   * @param cause the cause if given, null otherwise
   */
  public void addError( String message, Throwable cause);
  /**
   * adds an error to the context
   * @param config the widget who caused the error
   * @param message an explanation of the error
   * @param cause the cause if given, null otherwise
   */
  public void addError( PCFElement config, String message, Throwable cause);
  /**
   * adds an error to the context
   * @param config the widget who caused the error
   * @param attribute the attribute the error refers to
   * @param message an explanation of the error
   * @param cause the cause if given, null otherwise
   */
  public void addError( PCFElementConfig config, String attribute, String message, Throwable cause );

  /**
   * adds an error to the context
   * @param config the widget who caused the error
   * @param attribute the attribute the error refers to
   * @param severity the severity of the error
   * @param cause the cause if given, null otherwise
   */
  public void addError( PCFElementConfig config, String attribute, int severity,  Throwable cause );

  /**
   * returns the number of errors in the context
   */
  public int getNumErrors();

  /**
   * Overloads below accept either a config or a built element, matching the addError and
   * addWarning pairs.
   */
  public boolean isShellContext();

  public void handleException( PCFElementConfig config, PCFExceptionContext context, Throwable cause );

  public void handleException( PCFElement config, PCFExceptionContext context, Throwable cause );

  /**
   * Accepts a list of any IVerificationError subtype.
   */
  public void addErrors(List<? extends IVerificationError> errors);

  /**
   * adds a section widget to the usage map
   */
  public void addToUsageMap(SectionWidget value);

  /**
   * Switches the usage map fed by addToUsageMap.
   */
  public void setMaintainUsageMap(boolean maintainUsageMap);

  /**
   * Raw Map: its key and value types are not declared here.
   */
  public Map getUsageMap();

  /**
   * gets errors for PCF
   */
  public Collection<IVerificationError> getErrors();

  /**
   * gets warnings for PCF
   */
  public Collection<IVerificationError> getWarnings();

  /**
   * Adds a warning to the verification context
   */
  public void addWarning(PCFElement config, String str, Throwable ti);


  /**
   * Adds a warning to the verification context
   */
  public void addWarning(PCFElementConfig config, String str, Throwable ti);

  /**
   * Returns a cache from section widget configs to elements for the given widget.
   */
  public Map<SectionWidgetConfig, PCFElement> getVerifyCacheMapForConfig(PCFElement widget);

  /**
   * Takes no widget, unlike the getter above.
   */
  public void clearVerifyCacheMapForConfig();

  public PCFSecondPassVerificationContext getSecondPassContext();

}
