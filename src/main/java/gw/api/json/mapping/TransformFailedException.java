/*
 * Unchecked exception wrapping a TransformResult and reporting each nested error it holds. The
 * constructor builds a message from a localized header plus one bullet per failing property. Both
 * printStackTrace overloads append each nested exception's own trace. getErrorInfo turns the same
 * errors into ErrorDetail entries. All of these walk the result through forEachNestedError.
 */
package gw.api.json.mapping;

import gw.api.exception.ErrorDetail;
import gw.api.exception.ErrorInfo;
import gw.api.exception.HasErrorInfo;
import gw.api.locale.DisplayKey;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.function.BiConsumer;

public class TransformFailedException extends RuntimeException implements HasErrorInfo {

  public final static String HEADER_MSG_KEY = "Java.Json.Mapping.Transform.TransformFailedExceptionHeader";

  private TransformResult _transformResult;

  public TransformFailedException(TransformResult transformResult) {

    // The message is built before the field is set, so constructMessage is static and takes the
    // result as a parameter.
    super(constructMessage(transformResult));
    _transformResult = transformResult;

  }

  public TransformResult getTransformResult() {
    return _transformResult;
  }

  @Override
  public void printStackTrace(PrintStream s) {

    super.printStackTrace(s);

    // A one-element array lets the lambda flip the flag, since captured locals must be effectively
    // final; the localized heading prints only before the first entry with an exception, and
    // entries without one are skipped.
    boolean[] first = new boolean[1];
    first[0] = true;

    forEachNestedError(_transformResult, (message, exception) -> {
      if (exception != null) {
        if (first[0]) {
          first[0] = false;
          s.append("\n").append(DisplayKey.get("Java.Json.Mapping.Transform.TransformFailedExceptionNested"));
        }
        s.append("\n-----\n");
        if (message != null) {
          s.append(message).append("\n");
        }
        exception.printStackTrace(s);
      }
    });

  }

  @Override
  public void printStackTrace(PrintWriter s) {

    super.printStackTrace(s);

    boolean[] first = new boolean[1];
    first[0] = true;

    forEachNestedError(_transformResult, (message, exception) -> {
      if (exception != null) {
        if (first[0]) {
          first[0] = false;
          s.append("\n").append(DisplayKey.get("Java.Json.Mapping.Transform.TransformFailedExceptionNested"));
        }
        s.append("\n-----\n");
        if (message != null) {
          s.append(message).append("\n");
        }
        exception.printStackTrace(s);
      }
    });

  }

  private static String constructMessage(TransformResult transformResult) {

    StringBuilder sb = new StringBuilder();
    sb.append(DisplayKey.get(HEADER_MSG_KEY));

    forEachNestedError(transformResult, (message, exception) -> {
      // For example, message "bad date" with an IllegalArgumentException whose message is "x"
      // gives "* bad date (java.lang.IllegalArgumentException: x)"; with no message the
      // parentheses are dropped.
      sb.append("\n* ");
      if (message != null) {
        sb.append(message);
      }
      if (exception != null) {
        if (message != null) {
          sb.append(" (");
        }
        if (exception.getMessage() != null) {
          sb.append(exception.getClass().getName()).append(": ").append(exception.getMessage());
        }
        else {
          sb.append(exception.getClass().getName());
        }
        if (message != null) {
          sb.append(")");
        }
      }
    });

    return sb.toString();

  }

  private static void forEachNestedError(TransformResult transformResult, BiConsumer<? super String, ? super Throwable> consumer) {

    transformResult.forEachPropertyInTree((name, value) -> {
      // A property counts as failed when it has a message, an exception or both; either may still
      // reach the consumer as null.
      if (value.getTransformErrorMessage() != null || value.getTransformException() != null) {
        consumer.accept(value.getTransformErrorMessage(), value.getTransformException());
      }
    });

  }

  @Override
  public ErrorInfo getErrorInfo() {

    ErrorInfo rtn = new ErrorInfo(HEADER_MSG_KEY)
      .withErrorCode(getClass().getName());

    forEachNestedError(_transformResult, (message, exception) -> {
      ErrorDetail errorDetail = new ErrorDetail();
      if (message != null) {
        errorDetail.withMessage(message);
      }
      if (exception != null) {
        errorDetail.withCause(exception);
      }
      rtn.withDetail(errorDetail);
    });

    return rtn;

  }

}
