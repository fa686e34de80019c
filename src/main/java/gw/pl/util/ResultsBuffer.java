/*
 * Collects an indented text log together with errors and warnings grouped by a context string, and
 * renders them as one report. Callers nest output with pushLevel and popLevel and write lines with
 * appendLine. They record problems with addError or addWarning, or with the append variants that
 * also log the line, under whatever setErrorContext last set. getResults joins the log with a
 * success, success-with-warnings or failure summary built from localized labels held in static
 * LockingLazyVar values.
 */
package gw.pl.util;

import gw.api.locale.DisplayKey;
import gw.util.concurrent.LockingLazyVar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ResultsBuffer {

  /**
   * Each label is read from DisplayKey inside init(); the suffix values further down build on
   * these labels through get().
   */
  public static final LockingLazyVar<String> OPERATION_SUCCESSFUL_STRING = new LockingLazyVar<String>() {
    @Override
    public String init() {
      return DisplayKey.get("DocumentTemplate.OperationSuccessful");
    }
  };
  public static final LockingLazyVar<String> OPERATION_SUCCESSFUL_BUT_WITH_WARNINGS_STRING = new LockingLazyVar<String>() {
    @Override
    public String init() {
      return DisplayKey.get("DocumentTemplate.OperationSuccessfulWithWarnings");
    }
  };
  public static final LockingLazyVar<String> OPERATION_FAILED_STRING = new LockingLazyVar<String>() {
    @Override
    public String init() {
      return DisplayKey.get("DocumentTemplate.OperationFailed");
    }
  };
  public static final LockingLazyVar<String> ERROR_SUMMARY_STRING = new LockingLazyVar<String>() {
    @Override
    public String init() {
      return DisplayKey.get("DocumentTemplate.ErrorSummary");
    }
  };
  public static final LockingLazyVar<String> ERRORS_FOR_STRING = new LockingLazyVar<String>() {
    @Override
    public String init() {
      return DisplayKey.get("DocumentTemplate.ErrorsFor");
    }
  };
  public static final LockingLazyVar<String> EXPRESSION_TYPE_VALIDATION_CONTEXT_STRING = new LockingLazyVar<String>() {
    @Override
    public String init() {
      return DisplayKey.get("DocumentTemplate.ExpressionTypeValidation");
    }
  };
    public static final LockingLazyVar<String> FILE_IMPORT_CONTEXT_STRING = new LockingLazyVar<String>() {
    @Override
    public String init() {
      return DisplayKey.get("DocumentTemplate.FileImport");
    }
  };

  public static final LockingLazyVar<String> WARNING_SUMMARY_STRING = new LockingLazyVar<String>() {
    @Override
    public String init() {
      return DisplayKey.get("DocumentTemplate.WarningSummary");
    }
  };

  /**
   * Two blank lines and the success label, the same tail getResults writes when there are neither
   * errors nor warnings.
   */
  public static final LockingLazyVar<String> OPERATION_COMPLETE_SUFFIX = new LockingLazyVar<String>() {
    @Override
    public String init() {
      return "\n\n"+ ResultsBuffer.OPERATION_SUCCESSFUL_STRING.get();
    }
  };

  /**
   * Matches the tail getResults writes for errors without warnings: the failed label followed
   * directly by the error summary label.
   */
  public static final LockingLazyVar<String> OPERATION_FAILED_SUFFIX = new LockingLazyVar<String>() {
    @Override
    public String init() {
      return "\n\n"+ ResultsBuffer.OPERATION_FAILED_STRING.get() + ResultsBuffer.ERROR_SUMMARY_STRING.get();
    }
  };
  
  public static final LockingLazyVar<String> OPERATION_WARNINGS_SUFFIX = new LockingLazyVar<String>() {
    @Override
    public String init() {
      return "\n\n"+ ResultsBuffer.OPERATION_SUCCESSFUL_BUT_WITH_WARNINGS_STRING.get() + ResultsBuffer.WARNING_SUMMARY_STRING.get();
    }
  };

  private StringBuilder _buffer = new StringBuilder();
  /**
   * Repeated once per depth level before each line; kept when a constructor receives null.
   */
  private String _depthMarker = "  ";
  /**
   * Appended on every pushLevel and popLevel; it is empty by default, so depth changes leave no
   * visible trace.
   */
  private String _depthSeparator = "";
  /**
   * If popLevel runs more often than pushLevel this goes negative, and the indent loop then adds
   * nothing.
   */
  private int _currentDepth = 0;

  /**
   * Keyed by the context that was current when each entry was added, or the empty string when none
   * is set; insertion order decides report order.
   */
  private Map<String, List<String>> _warnings = new LinkedHashMap<String, List<String>>();
  private String _errorContext = "";
  private Map<String, List<String>> _errors = new LinkedHashMap<String, List<String>>();

  public ResultsBuffer() {
    this(null);
  }

  public ResultsBuffer(String depthMarker) {
    this(depthMarker, null);
  }

  public ResultsBuffer(String depthMarker, String depthSeparator) {
    if (depthMarker != null){
      _depthMarker = depthMarker;
    }
    if (depthSeparator != null){
      _depthSeparator = depthSeparator;
    }
  }

  /**
   * With separator "-" and the default marker, pushLevel then appendLine("x") writes "-  x\n",
   * since the separator lands before the next line's indentation.
   */
  public void pushLevel() {
    _currentDepth++;
    _buffer.append(_depthSeparator);
  }

  public void popLevel() {
    _currentDepth--;
    _buffer.append(_depthSeparator);
  }

  public void appendLine() {
    this.appendLine("");
  }

  public void appendLine(String line) {
    appendDepthMarkers();
    _buffer.append(line);
    _buffer.append("\n");
  }

  private void appendDepthMarkers() {
    for (int i=0; i < _currentDepth; i++) {
      _buffer.append(_depthMarker);
    }
  }

  public void setErrorContext(String context) {
    _errorContext = context;
  }

  public void unsetErrorContext() {
    _errorContext = "";
  }

  /**
   * Creates the list for the current context on first use; duplicates are kept, so the same text
   * added twice is reported twice.
   */
  public void addError(String error) {
    List<String> errorList = _errors.get(_errorContext);
    if (errorList == null) {
      errorList = new ArrayList<String>();
      _errors.put(_errorContext, errorList);
    }
    errorList.add(error);
  }

  /**
   * The logged copy is indented at the current depth; the recorded copy is stored as given.
   */
  public void appendError(String errorString) {
    appendLine(errorString);
    addError(errorString);
  }

  public boolean hasErrors(){
    return _errors.size() > 0;
  }

  public void addWarning(String warning) {
    List<String> warningList = _warnings.get(_errorContext);
    if (warningList == null) {
      warningList = new ArrayList<String>();
      _warnings.put(_errorContext, warningList);
    }
    warningList.add(warning);
  }

  public void appendWarning(String warningString) {
    appendLine(warningString);
    addWarning(warningString);
  }

  public boolean hasWarnings() {
    return _warnings.size() > 0;
  }

  /**
   * Re-indents each line of the other log at this buffer's depth, on top of that line's own
   * indentation, and split drops trailing empty lines. putAll then replaces, rather than merges,
   * the list of any context both buffers share.
   */
  public void appendBuffer(ResultsBuffer bufferToAppend) {
    if(bufferToAppend._buffer.length() > 0) {
      String[] bufferToAppendLines = bufferToAppend._buffer.toString().split("\n");
      for(String bufferToAppendLine : bufferToAppendLines) {
        appendLine(bufferToAppendLine);
      }
    }
    _errors.putAll(bufferToAppend._errors);
    _warnings.putAll(bufferToAppend._warnings);
  }

  /**
   * With one error "bad" under context "A" and no warnings, the output is the log, two newlines,
   * the failed label, the error summary label, "Errors for: A\n" and "  bad\n\n". Warnings, if
   * any, come before the error summary.
   */
  public String getResults() {
    StringBuffer results = new StringBuffer();
    results.append(_buffer);
    results.append("\n\n");
    if (_errors.size() == 0) {
      if (_warnings.size() == 0) {
        results.append(ResultsBuffer.OPERATION_SUCCESSFUL_STRING.get());
      } else {
        results.append(ResultsBuffer.OPERATION_SUCCESSFUL_BUT_WITH_WARNINGS_STRING.get());
        appendWarnings(results);
      }
    } else {
      results.append(ResultsBuffer.OPERATION_FAILED_STRING.get());
      if (_warnings.size() > 0) {
        appendWarnings(results);
      }
      results.append(ResultsBuffer.ERROR_SUMMARY_STRING.get());
      for( Map.Entry<String, List<String>> stringListEntry : _errors.entrySet() ) {
        String context = stringListEntry.getKey();
        if(!StringUtils.isEmpty(context)) {
          results.append("Errors for: " + context + "\n");
        }
        List<String> errorList = stringListEntry.getValue();
        for( String s : errorList ) {
          results.append("  ").append(s).append("\n\n");
        }
      }
    }
    return results.toString();
  }

  /**
   * Uses the same layout as the error list and leaves out the header line for the empty context.
   */
  private void appendWarnings(StringBuffer results) {
    results.append(ResultsBuffer.WARNING_SUMMARY_STRING.get());
    for( Map.Entry<String, List<String>> stringListEntry : _warnings.entrySet() ) {
      String context = stringListEntry.getKey();
      if(!StringUtils.isEmpty(context)) {
        results.append("Warnings for: " + context + "\n");
      }
      List<String> warningList = stringListEntry.getValue();
      for( String s : warningList ) {
        results.append("  ").append(s).append("\n\n");
      }
    }
  }
}
