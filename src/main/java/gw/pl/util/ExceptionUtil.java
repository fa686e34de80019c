package gw.pl.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Helpers for walking an exception's chain of causes and rethrowing it.
 */
public class ExceptionUtil {

  protected ExceptionUtil() {
  }

  /**
   * Returns the root cause: the last throwable in the chain of causes.
   */
  public static Throwable findExceptionCause(Throwable t) {
    Throwable cause = t;
    while (cause != null && cause.getCause() != null && cause.getCause() != cause) {
      cause = cause.getCause();
    }
    return cause;
  }

  /**
   * Returns the first throwable in the chain, starting with t itself, that is an instance of one of
   * the given types, or null if there is none.
   */
  public static Throwable findExceptionCause(Throwable t, Class<?>... types) {
    for (Throwable cause = t; cause != null; cause = cause.getCause() == cause ? null : cause.getCause()) {
      for (Class<?> type : types) {
        if (type.isInstance(cause)) {
          return cause;
        }
      }
    }
    return null;
  }

  /**
   * Returns the first throwable in the chain, starting with t itself, of the given type, or null.
   */
  public static <T extends Throwable> T findExceptionOfTypeInCausalityChain(Class<T> type, Throwable t) {
    return type.cast(findExceptionCause(t, type));
  }

  /**
   * Returns the first throwable in the chain of the given type or, if there is none, the root cause.
   */
  public static Throwable findExceptionTypeOrCause(Class<? extends Throwable> type, Throwable t) {
    Throwable found = findExceptionCause(t, type);
    return found != null ? found : findExceptionCause(t);
  }

  /**
   * Takes off the wrappers that reflection and executors put around an exception.
   */
  public static Throwable unwrapException(Throwable t) {
    Throwable result = t;
    while (result != null && result.getCause() != null
           && (result instanceof InvocationTargetException || result instanceof UndeclaredThrowableException
               || result instanceof ExecutionException)) {
      result = result.getCause();
    }
    return result;
  }

  /**
   * Throws t as it is if it is unchecked, else wrapped in a RuntimeException. Never returns.
   */
  public static void throwUnchecked(Throwable t) {
    if (t instanceof RuntimeException) {
      throw (RuntimeException) t;
    }
    if (t instanceof Error) {
      throw (Error) t;
    }
    throw new RuntimeException(t);
  }

  /**
   * Returns t itself if it is a RuntimeException, else a RuntimeException wrapping it, for callers
   * to throw.
   */
  public static RuntimeException convertToRuntimeException(Throwable t) {
    if (t instanceof RuntimeException) {
      return (RuntimeException) t;
    }
    return new RuntimeException(t);
  }

  public static String getStackTrace(Throwable t) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    t.printStackTrace(pw);
    pw.flush();
    return sw.toString();
  }

  /**
   * The stack trace of t followed by those of its causes (printStackTrace already includes them, with
   * "Caused by:" lines).
   */
  public static String getCompleteStackTrace(Throwable t) {
    return getStackTrace(t);
  }

  /**
   * One "ClassName: message" string for t and each of its causes, outermost first.
   */
  public static List<String> getCausesStrings(Throwable t) {
    List<String> result = new ArrayList<String>();
    for (Throwable cause = t; cause != null; cause = cause.getCause() == cause ? null : cause.getCause()) {
      result.add(cause.toString());
    }
    return result;
  }

  /**
   * Writes the stack of every live thread, at most maxDepth frames each.
   */
  public static void writeAllStackDump(Writer writer, int maxDepth) {
    PrintWriter pw = new PrintWriter(writer);
    for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
      pw.println("\"" + entry.getKey().getName() + "\" " + entry.getKey().getState());
      StackTraceElement[] frames = entry.getValue();
      for (int i = 0; i < frames.length && i < maxDepth; i++) {
        pw.println("\tat " + frames[i]);
      }
      pw.println();
    }
    pw.flush();
  }
}
