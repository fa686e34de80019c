/*
 * Collects the errors and warnings found while checking PCF configuration, keeping one context per
 * thread through a ThreadLocal that getCurrent creates on demand. Callers run compile or verify on
 * a config, and failures pass through handleException into addError, which wraps them in
 * VerificationError records holding a file position, optional template location, attribute and
 * message. Errors are kept in a HashSet, so duplicates are judged by VerificationError.equals and
 * hashCode, while single warnings are also screened with compareTo. A cache of section widget
 * elements lives only for one verify call, and a second-pass context gathers unresolved toolbar
 * flags and filter iterators that later become errors. logResults sorts both sets and writes them
 * to the UI logger.
 */
package com.elnovio.pl.web.config;

import com.elnovio.pl.system.expression.InvalidExpressionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.find.PCFElementConfigFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.metadata.PCFParseException;
import com.elnovio.pl.web.config.metadata.PCFParseWarning;
import com.elnovio.pl.web.config.pcftemplate.TemplateCellWidget;
import com.elnovio.pl.web.config.pcftemplate.TemplateCellWidgetConfig;
import com.elnovio.pl.web.config.pcftemplate.TemplateInputWidget;
import com.elnovio.pl.web.config.pcftemplate.TemplateInputWidgetConfig;
import com.elnovio.pl.web.navigation.EntryPoint;
import com.elnovio.pl.web.navigation.EntryPointConfig;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.panel.toolbar.ToolbarButtonWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarFilterWidget;

import gw.lang.parser.IParseIssue;
import gw.lang.parser.exceptions.ParseException;
import gw.lang.reflect.TypeSystem;
import gw.xml.FileNameAndLineNumber;
import gw.xml.parser2.IVerificationError;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.map.MultiValueMap;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class PCFVerificationContextImpl implements PCFVerificationContext {

  /**
   * Maps a compiled element to its section-widget-config cache. verify empties it in its finally
   * block, so entries made during one verify never carry into the next.
   */
  private Map<PCFElement, Map<SectionWidgetConfig, PCFElement>> _verifyElementCache = new HashMap<PCFElement, Map<SectionWidgetConfig, PCFElement>>();

  /**
   * Each thread sees only its own context, so verification on one thread cannot add errors to
   * another thread's context.
   */
  private static ThreadLocal<PCFVerificationContextImpl> _errorContext = new ThreadLocal<PCFVerificationContextImpl>();
  /**
   * Maps a section key ("id" or "id.mode") to the ids of the locations that use it. It is filled
   * only while _maintainUsageMap is true, which is false by default.
   */
  private Map<String, Set<String>> _usageMap = new HashMap<String, Set<String>>();
  private boolean _maintainUsageMap = false;

  /**
   * Holds the class-generating ancestors that already had a parse failure reported beneath them.
   * containingClassHasError reads and fills it to suppress repeated errors.
   */
  private HashSet<PCFElementConfig> _configsWithTypeError = new HashSet<PCFElementConfig>();
  /**
   * clearErrorsForFile resets this context's state, and its addErrors method empties it after
   * reporting.
   */
  private SecondPassContext _secondPassCtx = new SecondPassContext();

  /**
   * Never returns null, because a missing context is created first.
   */
  public static PCFVerificationContextImpl getCurrent() {
    if (_errorContext.get() == null) {
      initializeContext();
    }
    return _errorContext.get();
  }

  /**
   * Always installs a fresh instance, so errors, warnings and caches gathered earlier on this
   * thread are dropped.
   */
  public static void initializeContext() {
    if (_errorContext.get() != null) {
      destroyContext();
    }
    _errorContext.set(new PCFVerificationContextImpl());
  }

  /**
   * The next getCurrent call on this thread then builds a new, empty context.
   */
  public static void destroyContext() {
    _errorContext.set(null);
  }

  /**
   * Both sets are HashSets. An error counts as a duplicate when equals matches, which for
   * VerificationError can ignore the message text.
   */
  private Set<IVerificationError> _errors = new HashSet<IVerificationError>();
  private Set<IVerificationError> _warnings = new HashSet<IVerificationError>();

  @Override
  public void addError(String message, Throwable cause) {
    addError(new VerificationError(message, cause));
  }

  @Override
  public void addError(PCFElement pcfElement, String message, Throwable cause) {
    addError(new VerificationError(pcfElement, message, cause));
  }

  @Override
  public void addError(PCFElementConfig pcfElement, String message, String attribute, Throwable cause) {
    addError(new VerificationError(pcfElement, message, attribute, cause));
  }

  public void addError(PCFElementConfig pcfElement, String message, Throwable cause) {
    addError(new VerificationError(pcfElement, message, cause));
  }

  @Override
  public void addError(PCFElementConfig pcfElement, String message, int lineNumberOffset, Throwable optionalCause) {
    addError(new VerificationError(pcfElement, message, lineNumberOffset, optionalCause));
  }

  public void addError(FileNameAndLineNumber fileNameAndLineNumber, String message, Throwable cause) {
    addError(new VerificationError(fileNameAndLineNumber, message, cause));
  }

  public void addError(PCFParseException ve) {
    addError(new VerificationError(ve));
  }

  /**
   * Every addError overload ends here. Two VerificationErrors at the same position with the same
   * non-empty attribute are equal, so only the first is kept even if the messages differ.
   */
  public void addError(IVerificationError ve) {
    _errors.add(ve);
  }

  /**
   * containingClassHasError is called on every parse failure, even when it returns false, because
   * the call also marks the enclosing class. The first failure under a class is therefore
   * reported, and later ones under the same class are dropped.
   */
  public void addParseFailedError(PCFElementConfig pcfElement, String message, Throwable ex) {
    // Skip the error when an enclosing class already has one.
    if (!containingClassHasError(pcfElement)) {
      addError(pcfElement, message, ex);
    }
  }


  /**
   * First walks all ancestors to see whether any is already marked, then marks the nearest
   * ancestor that generates class code. Example: element E1 under widget W under page P, where
   * only P has code. The first call finds nothing and adds P, returning false. A call for sibling
   * E2 then finds P and returns true. The walk starts at the parent, so the element itself is
   * never checked or marked.
   */
  private boolean containingClassHasError(PCFElementConfig pcfElement) {
    PCFElementConfig config = pcfElement.getParent();
    boolean containingClassHasError = false;
    // The loop keeps walking to the root after a hit; only the boolean result matters.
    while (config != null) {
      if (_configsWithTypeError.contains(config)) {
        containingClassHasError = true;
      }
      config = config.getParent();
    }
    PCFElementConfig containingClass = pcfElement.getParent();
    // Climbs past ancestors without class code. If none has code, nothing is marked.
    while (containingClass != null && !GeneratesClassCode.Util.hasCode(containingClass)) {
      containingClass = containingClass.getParent();
    }
    if (containingClass != null) {
      _configsWithTypeError.add(containingClass);
    }

    return containingClassHasError;
  }

  public void addWarning(PCFParseWarning ve) {
    addWarning(new VerificationError(ve));
  }

  public void addWarning(PCFElementConfig pcfElement, String message, String attribute, Throwable cause) {
    addWarning(new VerificationError(pcfElement, message, attribute, cause));
  }

  /**
   * For VerificationError entries, compareTo returns 0 for the same position with equal non-empty
   * attributes, or with no attributes and equal messages. A warning that differs only in message
   * on the same attribute is therefore dropped. The scan is linear in the number of warnings.
   */
  private void addWarning(VerificationError ve) {
    for (IVerificationError verificationError : _warnings) {
      if (verificationError.compareTo(ve) == 0) {
        // don't add duplicates
        return;
      }
    }
    _warnings.add(ve);
  }

  /* -----------------------------------------------------------------------
   * Outputting the error log
   * --------------------------------------------------------------------- */

  /**
   * Return the number of errors.
   */
  @Override
  public int getNumErrors() {
    // Counts only errors; warnings are not included.
    return _errors.size();
  }

  /**
   * Return the error set.
   */
  @Override
  public Collection<IVerificationError> getErrors() {
    // Returns the backing set itself, so a caller that changes it changes this context.
    return _errors;
  }

  @Override
  public Collection<IVerificationError> getWarnings() {
    return _warnings;
  }

  /**
   * Log results to the UI logger.
   */
  public void logResults() {
    // Sorts a copy, which leaves the sets unordered. Entries without a file position come first,
    // as compareTo puts them.
    List<IVerificationError> errors = new ArrayList<IVerificationError>(getErrors());
    Collections.sort(errors);
    if (errors.size() > 0) {
      PLLoggerCategory.UI.error("***************************");
      PLLoggerCategory.UI.error("" + errors.size() + " ERRORS IN PCF CONFIGURATION");
      for (IVerificationError error : errors) {
        PLLoggerCategory.UI.error(error);
      }
    }
    List<IVerificationError> warnings = new ArrayList<IVerificationError>(getWarnings());
    Collections.sort(warnings);
    if (warnings.size() > 0) {
      PLLoggerCategory.UI.warn("***************************");
      PLLoggerCategory.UI.warn("" + warnings.size() + " WARNINGS IN PCF CONFIGURATION");
      for (IVerificationError warning : warnings) {
        PLLoggerCategory.UI.warn(warning);
      }
    }
  }

  /**
   * Looks up the generated type by the config's Gosu class name. The boolean from isValid is not
   * used; problems are read only from the parse results exception checked next.
   */
  public void compile(PCFElementConfig config) {
    IPCFType type = (IPCFType) TypeSystem.getByFullName(config.getGosuClassName());
    type.isValid();
    // Report any parse issues left on the type as a compilation error.
    if (type.getParseResultsException() != null && type.getParseResultsException().hasParseIssues()) {
      handleException(config, PCFExceptionContext.COMPILATION, type.getParseResultsException());
    }
  }

  /**
   * Only LocationConfig and EntryPointConfig are verified; any other config passes without checks.
   * Any Throwable, including Errors, is recorded as a VERIFICATION error on the config instead of
   * propagating. The finally block clears the cache even on failure.
   */
  public void verify(PCFElementConfig config) {
    try {
      if (config instanceof LocationConfig) {
        Location location = ((LocationConfig) config).buildLocation();
        location.secondPassVerifyElementAndChildren(this);
      } else if (config instanceof EntryPointConfig) {
        EntryPoint entryPoint = ((EntryPointConfig) config).buildEntryPoint();
        entryPoint.secondPassVerifyElementAndChildren(this);
      }
    }
    catch (Throwable t) {
      handleException(config, PCFExceptionContext.VERIFICATION, t);
    }
    finally {
      // Clear cache map
      clearVerifyCacheMapForConfig();
    }
  }


  @Override
  public void handleException(PCFElement element, PCFExceptionContext ctx, Throwable t) {
    // The text starts with ctx's string form. A ClassCastException is reported by class name plus
    // the file and line of its top stack frame, for example "VERIFICATION:
    // java.lang.ClassCastException (Foo.java:42)". A null message falls back to the exception's
    // Class, which prints as "class java.lang.NullPointerException".
    if (t instanceof ClassCastException) {
      StackTraceElement stackTraceElement = t.getStackTrace()[0];
      addError(element, ctx + ": " + t.getClass().getName() + " (" + stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber() + ")", t);
    } else if (t.getMessage() == null) {
      addError(element, ctx + ": " + t.getClass(), t);
    } else {
      addError(element, ctx + ": " + t.getMessage(), t);
    }
  }

  @Override
  public void handleException(PCFElementConfig element, PCFExceptionContext ctx, Throwable t) {
    if (t.getMessage() == null) {
      addError(element, ctx + ": " + t.getClass(), t);
    } else {
      addError(element, ctx + ": " + t.getMessage(), t);
    }
  }

  @Override
  public void addErrors(List<? extends IVerificationError> parseErrors) {
    _errors.addAll(parseErrors);
  }

  @Override
  public void addToUsageMap(SectionWidget section) {
    if (!_maintainUsageMap) {
      return;
    }

    String key = section.getId();
    if (!StringUtils.isEmpty(section.getMode())) {
      key += "." + section.getMode();
    }
    Set<String> usages = _usageMap.get(key);
    if (usages == null) {
      usages = new HashSet<String>();
    }
    if (section.getLocation() != null) {
      usages.add(section.getLocation().getId());
    }
    _usageMap.put(key, usages);
  }

  @Override
  public void setMaintainUsageMap(boolean maintainUsageMap) {
    _maintainUsageMap = maintainUsageMap;
  }

  @Override
  public Map getUsageMap() {
    return _usageMap;
  }

  /**
   * Returns false for a ParseException, for an InvalidExpressionException caused by one, for a
   * RuntimeException caused by ClassNotFoundException, and for null; any other Throwable gives
   * true. Null reaches the last branch because instanceof is false for null.
   */
  private boolean shouldPrintStackTrace(Throwable t) {
    boolean shouldPrint = true;
    if (t instanceof InvalidExpressionException) {
      if (t.getCause() instanceof ParseException) {
        shouldPrint = false;
      }
    } else if (t instanceof ParseException) {
      shouldPrint = false;
    } else if (t instanceof RuntimeException && t.getCause() instanceof ClassNotFoundException) {
      shouldPrint = false;
    } else if (t == null) {
      shouldPrint = false;
    }
    return shouldPrint;
  }

  /**
   * Looks only at errors, so a context that holds only warnings counts as empty.
   */
  public boolean isEmpty() {
    return _errors.isEmpty();
  }

  @Override
  public void addWarning(PCFElement pcfElement, String message, Throwable cause) {
    addWarning(new VerificationError(pcfElement, message, cause));
  }

  @Override
  public void addWarning(PCFElementConfig pcfConfig, String message, Throwable cause) {
    // Uses the offset constructor with 0, which places the warning at the config's own line.
    addWarning(new VerificationError(pcfConfig, message, 0, cause));
  }

  /**
   * Bypasses the compareTo check in addWarning, so duplicates are removed only by set equality.
   */
  public void addWarnings(List<? extends IVerificationError> loadWarnings) {
    _warnings.addAll(loadWarnings);
  }

  /* -----------------------------------------------------------------------
   * Class for tracking exceptions.
   * --------------------------------------------------------------------- */

  public static class VerificationError implements IVerificationError {
    /**
     * Holds the element id prefix and the text; getMessage adds the template location on top of
     * it.
     */
    private String _message;
    private Throwable _cause;
    /**
     * Package-private and read directly in equals. It is null when an error is created without an
     * element or a position.
     */
    FileNameAndLineNumber _fileNameAndLineNumber;
    private String _attribute;
    /**
     * Set only when the element sits inside a template input or cell widget, and shown in
     * getMessage as " (in ...)".
     */
    private FileNameAndLineNumber _templateLocation;
    /**
     * _parseIssueLine and _parseIssueColumn are filled only by the VerificationException
     * constructor; the others leave them at 0.
     */
    private int _parseIssueLine;
    private int _parseIssueColumn;
    private IParseIssue _parseIssue;
    /**
     * For runtime elements this is the compiled config, so every error can point back to a config.
     */
    private PCFElementConfig _config;


    /**
     * Example: element id "Summary", attribute "available", console text "bad" gives "Summary has
     * an invalid available expression: bad", while a PCFParseWarning gives "Summary has warnings
     * on its available expression: bad". A null attribute becomes "" through ObjectUtils.toString,
     * and compareTo and equals treat that the same as no attribute.
     */
    public VerificationError(VerificationException ve) {
      PCFElementConfig pcfElement = ve.getElement();
      _config = pcfElement;
      if (pcfElement != null) {
        setLocationFromElement(pcfElement, ve.getLineNumberOffset());
        _message = getId(pcfElement);
      } else {
        _message = "";
      }
      if (ve.getAttribute() != null && !StringUtils.isEmpty(ve.getAttribute().toString())) {
        if (ve instanceof PCFParseWarning) {
          _message += " has warnings on its " + ve.getAttribute() + " expression";
        } else {
          _message += " has an invalid " + ve.getAttribute() + " expression";
        }
      }
      _message += ": " + ve.getConsoleMessage();
      _cause = ve.getCause();
      _parseIssue = null;
      _parseIssueLine = ve.getLine();
      _parseIssueColumn = ve.getColumn();
      _attribute = ObjectUtils.toString(ve.getAttribute());
    }

    /**
     * The prefix "PCF element" is replaced by the element's id or name when an element is given. A
     * null element leaves no position and no config.
     */
    public VerificationError(PCFElementConfig pcfElement, String message, String attribute, Throwable cause) {
      _message = "PCF element";
      _config = pcfElement;
      if (pcfElement != null) {
        setLocationFromElement(pcfElement, 0);
        _message = getId(pcfElement);
      }
      _message += ": " + message;
      _attribute = attribute;
      _cause = cause;
    }

    /**
     * Falls back from id to element name, then to the fixed text "PCF element".
     */
    private String getId(PCFElementConfig pcfElement) {
      String message;
      if (pcfElement.getId() != null) {
        message = pcfElement.getId();
      } else if (pcfElement.getElementName() != null) {
        message = pcfElement.getElementName();
      } else {
        message = "PCF element";
      }
      return message;
    }

    /**
     * Same fallback as above for runtime elements, taking the name from the compiled config.
     */
    private String getId(PCFElement pcfElement) {
      String message;
      if (pcfElement.getId() != null) {
        message = pcfElement.getId();
      } else if (pcfElement.getCompiledElement().getElementName() != null) {
        message = pcfElement.getCompiledElement().getElementName();
      } else {
        message = "PCF element";
      }
      return message;
    }

    /**
     * Sets the location of this error from a pcf element.  If this element is in
     * a template, then we need to report it as such.
     * @param pcfElement the element to get the location and template from
     * @param lineNumberOffset The offset for where the error occurs.  This is used when and expression spreads
     * across more than a single line in the pcf
     */
    private void setLocationFromElement(PCFElementConfig pcfElement, int lineNumberOffset) {
      PCFElementConfig template = PCFElementConfigFindUtil.findAncestor(pcfElement, new PCFElementConfigFindCriteria() {
        @Override
        public boolean isMatch(PCFElementConfig pcfElementConfig) {
          return pcfElementConfig instanceof TemplateInputWidgetConfig || pcfElementConfig instanceof TemplateCellWidgetConfig;
        }
      });
      if (template != null) {
        setLocationFromElement(template, lineNumberOffset);
        if (pcfElement.getFileAndLineNumber() == null) {
          _templateLocation = new FileNameAndLineNumber(new File(pcfElement.getId() + ".pcf"), 0);
        } else {
          FileNameAndLineNumber fileNameAndLineNumber = pcfElement.getFileAndLineNumber();
          _templateLocation = new FileNameAndLineNumber(fileNameAndLineNumber.getFile(), fileNameAndLineNumber.getLineNumber() + lineNumberOffset);
        }
      } else if (pcfElement.getFileAndLineNumber() == null) {
        _fileNameAndLineNumber = new FileNameAndLineNumber(new File(pcfElement.getId() + ".pcf"), 0);
      } else {
        FileNameAndLineNumber fileNameAndLineNumber = pcfElement.getFileAndLineNumber();
        if (fileNameAndLineNumber.getFile() != null) {
          _fileNameAndLineNumber = new FileNameAndLineNumber(fileNameAndLineNumber.getFile(), fileNameAndLineNumber.getLineNumber() + lineNumberOffset);
        } else {
          // no file object, fall back to the file name
          _fileNameAndLineNumber = new FileNameAndLineNumber(new File(fileNameAndLineNumber.getFileName()), fileNameAndLineNumber.getLineNumber() + lineNumberOffset);
        }
      }
    }

    /**
     * Runtime mirror of the config version above, finding template ancestors among
     * TemplateInputWidget and TemplateCellWidget elements.
     */
    private void setLocationFromElement(PCFElement pcfElement, int lineNumberOffset) {
      PCFElement template = PCFElementFindUtil.findAncestor(pcfElement, new PCFElementFindCriteria() {
        @Override
        public boolean isMatch(PCFElement pcfElement) {
          return pcfElement instanceof TemplateInputWidget || pcfElement instanceof TemplateCellWidget;
        }
      });
      if (template != null) {
        setLocationFromElement(template, lineNumberOffset);
        if (pcfElement.getFileAndLineNumber() == null) {
          _templateLocation = new FileNameAndLineNumber(new File(pcfElement.getId() + ".pcf"), 0);
        } else {
          FileNameAndLineNumber fileNameAndLineNumber = pcfElement.getFileAndLineNumber();
          _templateLocation = new FileNameAndLineNumber(fileNameAndLineNumber.getFile(), fileNameAndLineNumber.getLineNumber() + lineNumberOffset);
        }
      } else if (pcfElement.getFileAndLineNumber() == null) {
        _fileNameAndLineNumber = new FileNameAndLineNumber(new File(pcfElement.getId() + ".pcf"), 0);
      } else {
        FileNameAndLineNumber fileNameAndLineNumber = pcfElement.getFileAndLineNumber();
        if (fileNameAndLineNumber.getFile() != null) {
          _fileNameAndLineNumber = new FileNameAndLineNumber(fileNameAndLineNumber.getFile(), fileNameAndLineNumber.getLineNumber() + lineNumberOffset);
        } else {
          // no file object, fall back to the file name
          _fileNameAndLineNumber = new FileNameAndLineNumber(new File(fileNameAndLineNumber.getFileName()), fileNameAndLineNumber.getLineNumber() + lineNumberOffset);
        }
      }
    }

    /**
     * Takes the config from the compiled element so that getConfig works for runtime elements too.
     */
    public VerificationError(PCFElement pcfElement, String message, Throwable cause) {
      _message = "PCF element";
      _config = pcfElement != null ? pcfElement.getCompiledElement() : null;
      if (pcfElement != null) {
        setLocationFromElement(pcfElement, 0);
        _message = getId(pcfElement);
      }
      _message += ": " + message;
      _cause = cause;
    }

    public VerificationError(PCFElementConfig pcfElement, String message, Throwable cause) {
      _message = "PCF element";
      _config = pcfElement;
      if (pcfElement != null) {
        setLocationFromElement(pcfElement, 0);
        _message = getId(pcfElement);
      }
      _message += ": " + message;
      _cause = cause;
    }

    /**
     * Keeps the message as given, with no id prefix, position or config.
     */
    public VerificationError(String message, Throwable cause) {
      _message = message;
      _cause = cause;
    }

    /**
     * Takes the position as given, so no template lookup or line offset is applied.
     */
    public VerificationError(FileNameAndLineNumber fileNameAndLineNumber, String message, Throwable cause) {
      _fileNameAndLineNumber = fileNameAndLineNumber;
      _message = message;
      _cause = cause;
    }

    public VerificationError(PCFElementConfig pcfElement, String message, int lineNumberOffset, Throwable cause) {
      _message = "PCF element";
      _config = pcfElement;
      if (pcfElement != null) {
        setLocationFromElement(pcfElement, lineNumberOffset);
        _message = getId(pcfElement);
      }
      _message += ": " + message;
      _cause = cause;
    }

    @Override
    public String getMessage() {
      // Example: message "Summary: bad" with a template location gives "Summary: bad (in <template
      // location>)".
      return _message + (_templateLocation == null ? "" : " (in " + _templateLocation + ")");
    }

    @Override
    public String getAttribute() {
      return _attribute;
    }

    @Override
    public IParseIssue getIssue() {
      return _parseIssue;
    }

    @Override
    public int getIssueLine() {
      return _parseIssueLine;
    }

    @Override
    public int getIssueColumn() {
      return _parseIssueColumn;
    }

    public Throwable getCause() {
      return _cause;
    }

    @Override
    public FileNameAndLineNumber getFileNameAndLineNumber() {
      return _fileNameAndLineNumber;
    }

    @Override
    public PCFElementConfig getConfig() {
      return _config;
    }

    @Override
    public String toString() {
      // Puts the file position, when there is one, before the message, separated by a space.
      final StringBuilder sb = new StringBuilder();
      FileNameAndLineNumber location = getFileNameAndLineNumber();
      if (location != null) {
        sb.append(location).append(" ").append(getMessage());
      } else {
        sb.append(getMessage());
      }
      return sb.toString();
    }

    /**
     * Orders errors by file position, then attribute name, then message.
     *
     * @param   o   the Object to be compared.
     * @return  a negative integer, zero, or a positive integer as this object
     *      is less than, equal to, or greater than the specified object.
     */
    @Override
    public int compareTo(IVerificationError o) {
      // If only one has a file name and line number then sort the one without at the start
      if (this.getFileNameAndLineNumber() == null && o.getFileNameAndLineNumber() != null) {
        return -1;
      } else if (o.getFileNameAndLineNumber() == null && this.getFileNameAndLineNumber() != null) {
        return 1;
      }

      // Check file name and line number
      if (getFileNameAndLineNumber() != null) {
        // Both positions are non-null here, since the checks above return when only one is
        // missing.
        int result = getFileNameAndLineNumber().compareTo(o.getFileNameAndLineNumber());
        if (result != 0) {
          return result;
        }
      }

      // Check attribute name
      String myAttribute = _attribute != null && _attribute.equals("") ? null : _attribute;
      String otherAttribute = o.getAttribute() != null && o.getAttribute().equals("") ? null : o.getAttribute();
      // Empty attributes count as absent. An error with an attribute sorts after one without, and
      // two errors with attributes are ordered by attribute name alone, so their messages are
      // never compared.
      if (myAttribute != null) {
        return otherAttribute == null ? 1 : myAttribute.compareTo(otherAttribute);
      } else if (otherAttribute != null) {
        return -1;
      }

      // Finally compare messages
      if (getMessage() != null) {
        // Reached only when neither error has an attribute.
        return getMessage().compareTo(o.getMessage());
      } else if (o.getMessage() == null) {
        return 0;
      }
      // A null message sorts before a non-null one.
      return -1;
    }

    /**
     * Two errors are equal when their file positions match and either their
     * attribute names match, or neither has an attribute and their messages match.
     *
     * @param   obj   the reference object with which to compare.
     * @return  <code>true</code> if this object is the same as the obj
     *          argument; <code>false</code> otherwise.
     */
    @Override
    public boolean equals(Object obj) {
      if (obj instanceof VerificationError) {
        if(!ObjectUtils.equals(_fileNameAndLineNumber,
                               ((VerificationError) obj)._fileNameAndLineNumber)) {
            return false;
        }
        
        // Check if equal attributes
        String myAttribute = _attribute != null && _attribute.equals("") ? null : _attribute;
        String attribute = ((VerificationError) obj)._attribute;
        attribute = attribute != null && attribute.equals("") ? null : attribute;
        // With equal non-empty attributes the messages are ignored: two errors at one position on
        // attribute "value" are equal even when their text differs.
        if (myAttribute != null) {
          if (ObjectUtils.equals(myAttribute, attribute)) {
            // errors with the same file name and line number and attribute name
            return true;
          }
        }
        // Once the other error has a non-empty attribute that did not match, the errors are
        // unequal.
        if (attribute != null) {
          return false;
        }
        // Without attributes, equality falls to the raw message text; the template location is not
        // compared.
        return ObjectUtils.equals(_message, ((VerificationError) obj)._message);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // The message is left out, as equals can ignore it. ObjectUtils.hashCode gives 0 for null
      // and "".hashCode() is 0, so an empty attribute and a missing one hash alike, just as equals
      // treats them.
      int hashValue = ObjectUtils.hashCode(_fileNameAndLineNumber)*17;
      hashValue += ObjectUtils.hashCode(_attribute);
      return hashValue;
    }
  } //VerificationError

  @Override
  public boolean isShellContext() {
    return false;
  }

  @Override
  public Map<SectionWidgetConfig, PCFElement> getVerifyCacheMapForConfig(PCFElement compiledElement) {
    Map<SectionWidgetConfig, PCFElement> cacheForConfig = _verifyElementCache.get(compiledElement);
    if (cacheForConfig == null) {
      cacheForConfig = new HashMap<SectionWidgetConfig, PCFElement>();
      _verifyElementCache.put(compiledElement, cacheForConfig);
    }
    return cacheForConfig;
  }

  @Override
  public void clearVerifyCacheMapForConfig() {
    // Clears the caches of all elements at once, not only one element's.
    _verifyElementCache.clear();
  }

  public static boolean hasCurrent() {
    // getCurrent creates a context when none exists, so this check also creates one as a side
    // effect.
    return getCurrent() != null;
  }

  /**
   * Clears only errors; warnings and second-pass state stay.
   */
  public void clearErrors() {
    _errors.clear();
  }

  /**
   * Removes errors and warnings whose file equals f, and also every entry that has no position,
   * whatever file it came from. Matches are gathered first and removed after each loop, because
   * removing during iteration would throw ConcurrentModificationException. The whole second-pass
   * context is then reset, not just this file's part.
   */
  public void clearErrorsForFile(File f) {
    Set<IVerificationError> toRemove = new HashSet<IVerificationError>();
    for (IVerificationError error : _errors) {
      if (error.getFileNameAndLineNumber() == null || f.equals(error.getFileNameAndLineNumber().getFile())) {
        toRemove.add(error);
      }
    }
    _errors.removeAll(toRemove);
    toRemove.clear();
    for (IVerificationError error : _warnings) {
      if (error.getFileNameAndLineNumber() == null || f.equals(error.getFileNameAndLineNumber().getFile())) {
        toRemove.add(error);
      }
    }
    _warnings.removeAll(toRemove);

    _secondPassCtx.clear();
  }

  @Override
  public PCFSecondPassVerificationContext getSecondPassContext() {
    return _secondPassCtx;
  }

  /**
   * During verification, toolbar buttons register flags and filter widgets register iterator ids,
   * and callers remove the entries they resolve through removeFlag and removeFilterIterator.
   * Whatever is left when addErrors runs becomes an error, and the state is then cleared.
   */
  public static class SecondPassContext implements PCFSecondPassVerificationContext {
    /**
     * Maps each flag to every toolbar button that registered it.
     */
    private MultiValueMap _buttonFlags = new MultiValueMap();
    /**
     * Maps an iterator id to the filter widgets that name it.
     */
    MultiValueMap _toolbarFilterIterators = new MultiValueMap();

    @Override
    public void registerToolbarFlag(ToolbarButtonWidget toolbarButton, String flag) {
      _buttonFlags.put(flag, toolbarButton);
    }

    /**
     * Inverts the flag map to button → flags, so each button gets one error listing all its open
     * flags. Example: button B registered "a" and "b", both left, gives "Flags a,b not found on
     * any iterators".
     */
    private MultiValueMap getToolbarButtonFlags() {
      MultiValueMap missingFlags = new MultiValueMap();
      for (Object o : _buttonFlags.keySet()) {
        String flag = (String) o;
        Collection toolbarWidgets = (Collection) _buttonFlags.getCollection(o);
        for (Object t : toolbarWidgets) {
          missingFlags.put(t, flag);
        }
      }
      return missingFlags;
    }

    @Override
    public void removeFlag(String flag) {
      // Drops the flag for every button that registered it.
      _buttonFlags.remove(flag);
    }

    @Override
    public boolean hasFlags() {
      return !_buttonFlags.isEmpty();
    }

    @Override
    public void registerFilterIterator(ToolbarFilterWidget filterWidget) {
      _toolbarFilterIterators.put(filterWidget.getIteratorId(), filterWidget);
    }

    @Override
    public List<ToolbarFilterWidget> removeFilterIterator(String iteratorId) {
      // MultiValueMap.remove returns the removed values, or null when the id was never registered.
      return (List<ToolbarFilterWidget>) _toolbarFilterIterators.remove(iteratorId);
    }

    /**
     * Package-private; called by clearErrorsForFile and by addErrors after reporting.
     */
    void clear() {
      _buttonFlags.clear();
      _toolbarFilterIterators.clear();
    }

    @Override
    public void addErrors(PCFVerificationContext context) {
      MultiValueMap missingFlags = getToolbarButtonFlags();
      for (Object o : missingFlags.keySet()) {
        // Keys are cast to ToolbarButtonWidget because getToolbarButtonFlags keys the inverted map
        // by the buttons stored through registerToolbarFlag.
        context.addError((ToolbarButtonWidget) o, "Flags " + StringUtils.join(missingFlags.getCollection(o).iterator(), ",") + " not found on any iterators", null);
      }
      for (Object o : _toolbarFilterIterators.keySet()) {
        // Any filter widget still present had its iterator id left unresolved, and each one gets
        // its own error.
        for (Object t : _toolbarFilterIterators.getCollection(o)) {
          context.addError((ToolbarFilterWidget) t, "The \"iterator\" attribute does not refer to the id of an iterator widget.", null);
        }
      }
      clear();
    }
  }


}
