package com.elnovio.commons.system.smoketest;

import com.elnovio.logging.LoggerCategory;
import com.thoughtworks.selenium.CommandProcessor;
import com.thoughtworks.selenium.DefaultSelenium;

import java.awt.Point;
import java.awt.event.KeyEvent;

/**
 * Extends Selenium to add browser-related functionality.
 */
public class BrowserProxyBase extends DefaultSelenium {

  /**
   * These are JavaScript expressions evaluated through getEval. The page expression is used for
   * findElement, and the window expression reaches the DHTML and Test helpers.
   */
  private static final String CURRENT_PAGE_EXPR = "selenium.browserbot.getCurrentPage()";
  protected static final String CURRENT_WINDOW_EXPR = "selenium.browserbot.getCurrentWindow()";
  public static final String DOCUMENT_EXPR = CURRENT_WINDOW_EXPR + ".document";

  public static final String TOP_FRAME = "relative=top";

  private BrowserStartCommand _browserStartCommand;
  protected static final String KEY_BACKSPACE = "8";

  /**
   * See Selenium.DefaultSelenium.
   *
   * @param serverHost        the host running the Selenium RC server
   * @param serverPort        the port number of the Selenium RC server
   * @param browserStartCommand the type of browser to run Selenium against
   * @param browserURL        the base URL of the application under test
   */
  public BrowserProxyBase(String serverHost, int serverPort, BrowserStartCommand browserStartCommand, String browserURL) {
    // The Selenium browser string comes from browserStartCommand.command. The object itself is
    // kept for the Firefox checks.
    super(serverHost, serverPort, browserStartCommand.command, browserURL);
    _browserStartCommand = browserStartCommand;
  }

  /**
   * See Selenium.DefaultSelenium.
   *
   * @param processor the command processsor to send commands to Selenium RC
   */
  public BrowserProxyBase(CommandProcessor processor) {
    // This constructor leaves _browserStartCommand null. getElementProperty, setElementProperty,
    // getPropertyForElementWithClass and every getter built on them dereference it, so they need
    // the other constructor.
    super(processor);
  }

  /**
   * Simulate the pressing of a key to be entered into the specified element
   * in the current window.
   *
   * @param locator identifies the element to target
   * @param keycode key value to be inserted, E.g. 27 for escape
   */
  public void keystroke(String locator, String keycode) {
    keystroke(locator, keycode, false);
  }

  /**
   * Simulate the pressing of a key to be entered into the specified element
   * in the current window.
   *
   * @param locator identifies the element to target
   * @param keycode key value to be inserted, E.g. 27 for escape
   * @param shift   true if shift is being held
   */
  public void keystroke(String locator, String keycode, boolean shift) {
    // The order is keydown, then the value change, then keyup and keypress. Handlers on keydown
    // see the old value.
    String elt = getFindElementExpression(locator);
    fireKeyEvent(keycode, elt, "onkeydown");

    String oldValue = getValue(locator);
    // keycode must be a decimal integer string, or NumberFormatException is thrown.
    int keycodeInt = Integer.parseInt(keycode);
    // TODO Change me when we need to handle other keys such as other punctuation
    char keyChar = keycodeInt == KeyEvent.VK_SPACE ? ' ' :
        keycodeInt == 188 ? (shift ? '<' : ',') :
        keycodeInt == 190 ? (shift ? '>' : '.') :
        keycodeInt >= KeyEvent.VK_A ? (char) ((shift ? 'A' : 'a') + keycodeInt - KeyEvent.VK_A) :
            (char) ('0' + keycodeInt - KeyEvent.VK_0);

    // Any selection is removed before inserting. For example, "hello" with range (1,3) becomes
    // "hlo", and 'x' is then inserted at 1, giving "hxlo".
    Point selection = getSelectedRange(locator);
    int cursorPos = selection.x;
    if (cursorPos != selection.y) {
      // Remove any previously selected text
      oldValue = oldValue.substring(0, cursorPos) + oldValue.substring(selection.y);
    }
    // If the cursor lies past the end of the value, the character is appended.
    String newValue = cursorPos <= oldValue.length() ?
        oldValue.substring(0, cursorPos) + keyChar + oldValue.substring(cursorPos) :
        oldValue + keyChar;
    // The new value is embedded inside a single-quoted JavaScript literal.
    getEval(elt + ".value = '" + newValue.replace("\\", "\\\\").replace("'", "\\'") + "'");

    fireKeyEvent(keycode, elt, "onkeyup");
    fireKeyEvent(keycode, elt, "onkeypress");
  }

  /**
   * Simulate the pressing of a key to be entered into the specified element
   * in the current window.
   *
   * @param locator identifies the element to target
   * @param key     character to be inserted
   */
  public void keystroke(String locator, char key) {
    // Shift is implied by the character's case, or by '<' and '>', the shifted ',' and '.'.
    keystroke(locator, getKeyCode(key), Character.isUpperCase(key) || key == '<' || key == '>');
  }

  /**
   * Both cases of a letter give the same code, e.g. 'b' and 'B' both give "66"; case travels
   * separately as the shift flag. ',' shares a code with '<', and '.' with '>'. Any other
   * character throws UnsupportedOperationException.
   */
  private String getKeyCode(char key) {
    String code;
    if (Character.isLetter(key)) {
      if (Character.isLowerCase(key)) {
        // lowercase likes its keycode to be capitalized
        code = (KeyEvent.VK_A + key - 'a') + "";
      } else {
        code = (KeyEvent.VK_A + key - 'A') + "";
      }
    } else if (Character.isDigit(key)) {
      code = (KeyEvent.VK_0 + key - '0') + "";
    } else if (key == ' ') {
      code = KeyEvent.VK_SPACE + "";
    } else if (key == ',' || key == '<') {
      code = "188";
    } else if (key == '.' || key == '>') {
      code = "190";
    } else {
      throw new UnsupportedOperationException("keycode isn't hardcoded yet for " + key);
    }
    return code;
  }

  /**
   * Simulate the pressing of the backspace key to be entered into the
   * specified element in the current window.
   *
   * @param locator id of element in current window
   */
  public void backspace(String locator) {
    // With a selection, only the selected text is deleted. Otherwise the character before the
    // cursor goes, e.g. "abc" with the cursor at 2 gives "ac". With no selection the cursor must
    // be above 0, or substring throws.
    String elt = getFindElementExpression(locator);
    fireKeyEvent(KEY_BACKSPACE, elt, "onkeydown");

    String oldValue = getValue(locator);
    String newValue;
    Point selection = getSelectedRange(locator);
    int cursorPos = selection.x;
    if (cursorPos != selection.y) {
      // Remove any previously selected text
      newValue = oldValue.substring(0, cursorPos) + oldValue.substring(selection.y);
    } else {
      newValue = oldValue.substring(0, cursorPos - 1) + oldValue.substring(cursorPos);
    }
    getEval(elt + ".value = '" + newValue + "'");

    fireKeyEvent(KEY_BACKSPACE, elt, "onkeyup");
    fireKeyEvent(KEY_BACKSPACE, elt, "onkeypress");
  }


  /**
   * Removes keyboard focus from the specified element in the current window.
   *
   * @param locator id of element in current window
   */
  public void blur(String locator) {
    getEval(getFindElementExpression(locator) + ".blur()");
  }

  /**
   * Focus on the specified element in the current window.
   *
   * @param locator id of element in current window
   */
  public void focus(String locator) {
    getEval(getFindElementExpression(locator) + ".focus()");
  }

  /**
   * Put cursor at the end of the text box.
   *
   * @param locator id of element in current window
   */
  public void putCursorAtEnd(String locator) {
    // Start and end are both set to the value length, which collapses the caret at the end of the
    // text.
    getEval(CURRENT_WINDOW_EXPR + ".DHTML.setSelectionRange(" + getFindElementExpression(locator)
        + ", " + getFindElementExpression(locator) + ".value.length, "
        + getFindElementExpression(locator) + ".value.length)");
  }

  /**
   * Returns the tooltip of the specified element in the current window.
   *
   * @param locator id of element in current window
   * @return a string representation of the value of a mapped tooltip attribute
   */
  public String getTooltip(String locator) {
    return getElementProperty(locator, "title");
  }

  /**
   * Returns the display style of the specified element in the current window.
   *
   * @param locator id of element in current window
   * @return a string representation of the value of a style display attribute
   */
  public String getDisplayStyle(String locator) {
    return getElementProperty(locator, "style.display");
  }

  /**
   * Returns the background color style of the specified element in the current window.
   *
   * @param locator id of element in current window
   * @return a string representation of the value of a background color style attribute
   */
  public String getBackgroundColorStyle(String locator) {
    return getElementProperty(locator, "style.backgroundColor");
  }

  /**
   * Returns property of the specified element in the current window.
   *
   * @param locator      id of element in current window
   * @param propertyName name of the property
   * @return string representation of the property; this may include the properties of compound objects (i.e. style.display)
   */
  public String getElementProperty(String locator, String propertyName) {
    // propertyName may be a dotted path such as style.display. On Firefox, innerText is rewritten
    // first.
    return getEval(getFindElementExpression(locator) + '.'
        + fixHTMLPropertyNameForFirefox(propertyName));
  }

  /**
   * Sets property of the specified element in the current window.
   *
   * @param locator      id of element in current window
   * @param propertyName name of the property
   * @param jsExpr       JavaScript expression that is assignable to the property
   */
  public void setElementProperty(String locator, String propertyName, String jsExpr) {
    getEval(getFindElementExpression(locator) + '.'
        + fixHTMLPropertyNameForFirefox(propertyName) + '=' + jsExpr);
  }

  /**
   * Every occurrence of "innerText" in the path is replaced, not just a whole name.
   */
  private String fixHTMLPropertyNameForFirefox(String propertyName) {
    if (_browserStartCommand.isFirefox()) {
      propertyName = propertyName.replace("innerText", "textContent");
    }
    return propertyName;
  }

  /**
   * Selects the specified frame within the current frame, then opens a URL in the frame.
   *
   * @param url  URL to go to
   * @param frame  Frame name to select
   */
  public void openInFrame(String url, String frame) {
    // The frame stays selected after this returns. selectFrame(TOP_FRAME) goes back to the top.
    selectFrame(frame);
    open(url);
  }

  /**
   * Waits for the specified period of time.
   *
   * @param milliseconds the amount of time to wait
   */
  public void waitForTimeout(long milliseconds) {
    // Zero or negative waits return at once. Thread.sleep rejects negative values.
    if (milliseconds <= 0){
      return;
    }
    try {
      // An interrupt ends the wait early and is swallowed, and the thread's interrupt status is
      // cleared.
      Thread.sleep(milliseconds);
    } catch (InterruptedException e) {
      // do nothing
    }
  }

  /**
   * Simulates a click with shift key event on the specified element.
   *
   * @param locator identifies the element to target
   */
  public void shiftClick(String locator) {
    String elt = getFindElementExpression(locator);
    // Shift is held and alt is not.
    fireMouseEvent(elt, "onclick", true, false);
  }

  /**
   * Fires a keydown event.
   *
   * @param locator identifies the element to target
   * @param keycode keycode (*not* the ascii character code)
   */
  public void keyDown(String locator, String keycode) {
    String elt = getFindElementExpression(locator);
    fireKeyEvent(keycode, elt, "onkeydown");
  }

  /**
   * Fires a keydown event.
   *
   * @param keycode keycode (*not* the ascii character code)
   * @param alt indicates whether alt key is to me held, true means held
   * @param shift indicates whether shift key is to be held, true means held
   */
  public void keyDown(String keycode, boolean alt, boolean shift) {
    // No element is passed, so the event is not tied to a locator.
    fireGlobalKeyEvent(keycode, alt, shift, "onkeydown");
  }

  /**
   * Fires a keydown event on the element with the key
   * code for the specified character
   *
   * @param key character that we want to type
   */
  public void keyDown(char key) {
    keyDown(key, false);
  }

  /**
   * Fires a keydown event on the element with the key
   * code for the specified character
   *
   * @param key character that we want to type
   * @param alt indicates whether the alt key is to be held
   */
  public void keyDown(char key, boolean alt) {
    keyDown(key, alt, Character.isUpperCase(key));
  }

  /**
   * Fires a keydown event on the element with the key
   * code for the specified character
   *
   * @param key character that we want to type
   * @param alt indicates whether the alt key is to be held
   * @param shift indicates whether the shift key is to be held
   */
  public void keyDown(char key, boolean alt, boolean shift) {
    keyDown(getKeyCode(key), alt, shift);
  }

  /**
   * Fires a keyup event.
   *
   * @param keycode keycode (*not* the ascii character code)
   * @param alt indicates whether alt key is to me held, true means held
   * @param shift indicates whether shift key is to be held, true means held
   */
  public void keyUp(String keycode, boolean alt, boolean shift) {
    fireGlobalKeyEvent(keycode, alt, shift, "onkeyup");
  }

  /**
   * Get the number of elements with a specific class and tag name.
   *
   * @param tagName   tag name (e.g., "td")
   * @param className simple class name, with no "."
   * @return int
   */
  public int getNumElementsWithClass(String tagName, String className) {
    // The script result is parsed as an int. className is wrapped in a one-element array.
    return Integer.parseInt(getEval(
        CURRENT_WINDOW_EXPR + ".DHTML.getElementsByTagNameAndClass('" + tagName + "', ['" + className + "']).length"));
  }

  /**
   * Get the value for aproperty of the first element with the given class. This
   * is based on the assumption that all of the elements in the table that have
   * said class will have the same value.
   *
   * @param className    simple class name, with no "."
   * @param propertyName name of property
   * @return String
   */
  public String getPropertyForElementWithClass(String className, String propertyName) {
    // The XPath attribute name depends on the browser: "class" on Firefox, "className" otherwise.
    return getElementProperty(
        getLocator(_browserStartCommand.isFirefox() ? "class" : "className", className),
        propertyName);
  }

  /**
   * Simulates the behavior of hovering over the specified element.
   *
   * @param locator identifies the element to target
   */
  @Override
  public void mouseOver(String locator) {
    // Selenium's own mouseOver runs first, and onmouseenter is fired after it.
    super.mouseOver(locator);
    String elt = getFindElementExpression(locator);
    fireMouseEvent(elt, "onmouseenter");
  }

  /**
   * Simulates the behavior of moving the mouse out of the specified element.
   *
   * @param locator identifies the element to target
   */
  public void mouseOut(String locator) {
    String elt = getFindElementExpression(locator);
    // onmouseout fires before onmouseleave.
    fireMouseEvent(elt, "onmouseout");
    fireMouseEvent(elt, "onmouseleave");
  }

  /**
   * Fires a key event on the specified element.
   *
   * @param keycode numeric key code for the key that is "pressed"
   * @param elt     element to which the event is fired
   * @param event   name of the event
   */
  protected void fireKeyEvent(String keycode, String elt, String event) {
    // keycode is inserted unquoted, so it must be a numeric literal.
    getEval(CURRENT_WINDOW_EXPR + ".Test.fireEvent(" + elt + ", "
        + keycode + ", '" + event + "')");
  }


  /**
   * Fires a key event on the specified element.
   *
   * @param keycode keycode (*not* the ascii character code)
   * @param alt indicates whether alt key is to me held, true means held
   * @param shift indicates whether shift key is to be held, true means held
   * @param event either "onkeydown" or "onkeyup"
   */
  protected void fireGlobalKeyEvent(String keycode, boolean alt, boolean shift, String event) {
    // Test.fireEvent takes shift before alt, the reverse of this method's parameter order.
    getEval(CURRENT_WINDOW_EXPR + ".Test.fireEvent(null, "
        + keycode + ", '" + event + "', " + shift + ", " + alt + ")");
  }  

  /**
   * Fires a mouse event, using the event name specified.
   *
   * @param elt    element to which the event is fired
   * @param eventName name of the event
   */
  protected void fireMouseEvent(String elt, String eventName) {
    getEval(CURRENT_WINDOW_EXPR + ".Test.fireEvent(" + elt
        + ", null, '" + eventName + "')");
  }

  /**
   * Fires a mouse event, using the event name specified.
   *
   * @param elt    element to which the event is fired
   * @param eventName name of the event
   * @param shiftKeyDown indicates whether the shift key is activated
   * @param altKeyDown indicates whether the alt key is activated
   */
  protected void fireMouseEvent(String elt, String eventName, boolean shiftKeyDown, boolean altKeyDown)
  {
    // The argument order is shift then alt, matching this method's parameters.
    getEval(CURRENT_WINDOW_EXPR + ".Test.fireEvent(" + elt
            + ", null, '" + eventName + "', " + shiftKeyDown + ", " + altKeyDown + ")");
  }

  /**
   * Compose a Selenium locator for an element having the given attributeValue.
   *
   * @param attribute      attribute name
   * @param attributeValue value for the attribute
   * @return Selenium locator
   */
  public static String getLocator(String attribute, String attributeValue) {
    return "//*[@" + attribute + "=\"" + attributeValue + "\"]";
  }

  /**
   * Construct the JavaScript expression to check if an element is present.
   *
   * @param locator element locator
   * @return JavaScript expression
   */
  public static String getIsElementPresentExpression(String locator) {
    return "selenium.isElementPresent('" + locator + "')";
  }

  /**
   * Construct the JavaScript expression to get an element by a given locator.
   *
   * @param locator element locator
   * @return JS expression
   */
  protected static String getFindElementExpression(String locator) {
    // The locator is wrapped in single quotes inside the script.
    return CURRENT_PAGE_EXPR + ".findElement('" + locator + "')";
  }

   /**
   * Construct the JavaScript expression for getting the current window.  This
   * expression can be used to fire DHTML events.
   *
   * @return JavaScript expression
   */
  public String getCurrentWindowExpression()
  {
    return CURRENT_WINDOW_EXPR;
  }

  /**
   * Gets the number of options in an HTML select element identified by elem.
   *
   * @param elem Element locator
   * @return Number of options in the select element.
   */
  public int getOptionCountInSelect(String elem) {
    return Integer.parseInt(getEval(getFindElementExpression(elem) + ".options.length"));
  }


  /**
   * Gets the index of a named option in a select element.
   *
   * @param elem element locator
   * @param opt  option in select
   * @return index of the option in the select element (based on 0)
   */
  public int getSelectOptionIndex(String elem, String opt) {
    // elem goes to the helper as a quoted string, not as a findElement expression.
    return Integer.parseInt(getEval(CURRENT_WINDOW_EXPR + ".Test.elementIndexInSelect('" + elem + "','" + opt + "')"));
  }

  /**
   * Gets the index of a select option represented by a label passed into a select element
   * identified by elem.
   *
   * @param elem element locator
   * @param label label of the target option
   * @return index of the option in the select element (based on 0)
   */
  public int getSelectOptionIndexByLabel(String elem, String label) {
    return Integer.parseInt(
        getEval(CURRENT_WINDOW_EXPR + ".Test.elementIndexInSelectByLabel('" + elem + "','" + label + "')")
    );
  }

  /**
   * Gets the value of a select option represented by a label passed into a select element
   * identified by elementId.
   * @param elementId id element locator
   * @param label label of the target option
   * @return value of the option
   */
  public String getOptionValueInSelectByLabel(String elementId, String label){
    return getEval(
        CURRENT_WINDOW_EXPR + ".Test.elementValueInSelectByLabel('" + elementId + "','" + label + "')");
  }


  /**
   * Return a locator to match a link with the given text.  The link text must
   * match exactly.
   *
   * @param linkText the text of the link
   * @return locator string to match link
   */
  public String getLinkLocatorByText(String linkText)
  {
    // The exact: prefix makes Selenium match the link text exactly rather than by pattern.
    return "link=exact:" + linkText;
  }

  /**
   * Checks if option with value optoinValue exists within select element selectLocator
   * @param selectLocator  id of the select element
   * @param optoinValue    value of the option
   * @return   true if option exists in the select element, false otherwise
   */
  public boolean isOptionValueInSelect(String selectLocator, String optoinValue) {
    // selectLocator is used as an id value in the XPath, not as a general locator.
    return isElementPresent("//select[@id='" + selectLocator + "']/option[@value='" + optoinValue + "']");
  }

  /**
   * Takes a screenshot of the current screen without throwing
   * errors when something goes wrong. Also maximizes
   * the window to give the screenshot more visual context
   *
   * @param filePath the path to save the screenshot to
   */
  @Override
  public void captureScreenshot(String filePath) {
    // Maximize the window to give the screenshot more visual context
    windowMaximize();
    // Throwable is caught so that no failure, including Errors, escapes a screenshot.
    // windowMaximize also logs rather than throws.
    try {
      super.captureScreenshot(filePath);
    } catch (Throwable e) {
      // A failed screenshot must not fail the test; just log it.
      LoggerCategory.TEST.warn("Failed to capture screenshot.", e);
    }
  }

  /**
   * Minimize the window by moving it to the corner and resizing to 0x0
   */
  public void windowMinimize(){
    try {
      // Script failures are logged, not thrown.
      getEval("top.resizeTo(0,0);"
              + "top.moveTo(screen.width-20,screen.height-20);");
    } catch (RuntimeException e) {
      LoggerCategory.TEST.warn("error occured when trying to minimize window", e);
    }
  }

  /**
   * Maximize the window by moving it to the corner and resizing to full screen size
   */
  public void windowMaximize(){
    try {
      // Script failures are logged, not thrown.
      getEval("top.resizeTo(screen.width,screen.height);"
              + "top.moveTo(0,0);"
              + "top.focus()");
    } catch (RuntimeException e) {
      LoggerCategory.TEST.warn("error occured when trying to maximize window", e);
    }
  }

  /**
   * Resize the current window to the size specified
   * @param width  width of the current winow
   * @param height height of the current window
   */
  public void resizeCurrentWindow(int width, int height) {
    // The top window is made taller than requested. Only the current window gets exactly width by
    // height.
    getEval("top.resizeTo(" + width + "," + (height + 400) + ");"
            + CURRENT_WINDOW_EXPR + ".resizeTo(" + width + "," + height + ");");
  }

  /**
   * Get any text that is currently selected.
   * @param locator  locator of the element
   * @return selected text in the given element
   */
  public String getSelectedText(String locator) {
    return getEval(CURRENT_WINDOW_EXPR + ".DHTML.getSelectedText(" + getFindElementExpression(locator) + ")");
  }

  /**
   * Get the two points indicating the currently selected range of the given element.
   * @param locator  locator of the element
   * @return x is the start of the range and y is the end of the range.
   */
  private Point getSelectedRange(String locator) {
    // The script returns "start,end", e.g. "2,5" gives Point(2,5). x is the start and y is the
    // end.
    String rangeStr = getEval("var range = " + CURRENT_WINDOW_EXPR + ".DHTML.getSelectionRange(" + getFindElementExpression(locator) + "); range.start + ',' + range.end");
    String[] rangeStrs = rangeStr.split(",");
    return new Point(Integer.parseInt(rangeStrs[0]), Integer.parseInt(rangeStrs[1]));
  }

  /**
   * Paste the given string into the clipboard data and then fire a paste event on the given element.
   * @param locator  locator of the element
   * @param srcString  string to paste
   */
  public void paste(String locator, String srcString) {
    focus(locator); // pasting doesn't work when there's no focus on the elt
    String elt = getFindElementExpression(locator);

    // In IE, this works for the onpaste event to be fired with the new clipboard data
    getEval(CURRENT_WINDOW_EXPR + ".clipboardData.setData('Text', '" + srcString + "')");
    // onpaste fires before onchange.
    fireMouseEvent(elt, "onpaste");

    // Fire change event to update any JavaScript that tracks element value
    fireMouseEvent(elt, "onchange");
  }

  /**
   * Returns style class name of the element
   *
   * @param locator id of element in current window
   * @return string representation CSS class name
   */
  public String getStyleClass(String locator) {
    // The DOM property is className, not the class attribute.
    return getElementProperty(locator, "className");
  }
}
