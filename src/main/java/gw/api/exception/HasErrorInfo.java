/*
 * Lets a type expose its error details as an ErrorInfo.
 */
package gw.api.exception;

public interface HasErrorInfo {

  ErrorInfo getErrorInfo();

}
