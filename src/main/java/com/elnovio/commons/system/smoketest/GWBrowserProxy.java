/*
 * Drives a GW web application through Selenium, sending most user actions through custom commands
 * and JavaScript evaluated in the current window rather than through plain Selenium calls, so that
 * each action can wait for the application's own operation to finish. start injects the SeleniumGW
 * script into the page and waits for it to define its default timeout. A page change after a click
 * is reported by the custom click command as a SeleniumException whose message carries the new
 * page name. When enableProfiling was called before a proxy is built, its clicks and refreshes run
 * inside WebProfiler blocks that share a current-location id with the inner BrowserProfilingBlock,
 * and dumpProfilerData writes the recorded stacks to a zip and starts a fresh profiler. A
 * confirmation raised while opening the app is cached and handed out once by getConfirmation.
 */
package com.elnovio.commons.system.smoketest;

import com.elnovio.pl.web.internaltools.profiler.RemoteProfilingBlock;
import com.elnovio.pl.web.internaltools.profiler.WebProfiler;
import com.elnovio.util.StringUtil;
import com.thoughtworks.selenium.SeleniumException;

import gw.api.profiler.ProfilerStacksDownloaderUploader;
import gw.api.system.PLLoggerCategories;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class GWBrowserProxy extends BrowserProxyBase {
	public static final String LOGOUT_LINK_ID = "TabBar:LogoutTabBarLink";
	private final String _baseURL;
	/**
	 * Returned as is by getCurrentScopeElementExpr; like the tree and count queries below, it
	 * names the browserbot window directly instead of using getCurrentWindowExpression.
	 */
	private static final String CURRENT_KEYBOARD_SCOPE_EXPR = "selenium.browserbot.getCurrentWindow().findCurrentKeyboardScope()";
	/**
	 * The clickGwAndGetPageName command reports a page change as a SeleniumException whose message
	 * starts with this prefix; _doClickAndReturnGWPageName strips it off to get the page name.
	 */
	private static final String RESULT_PAGE_NAME_PREFIX = "RESULT PAGE: ";
	/**
	 * Selected by openGWApp after loading, so later locators and evaluations resolve inside this
	 * frame.
	 */
	public static final String VISIBLE_GW_FRAME_ID = "top_frame";

	/**
	 * Non-empty means a confirmation taken by openGWApp is still pending; getConfirmation returns
	 * it once and then clears it.
	 */
	private String _confirmationMsg;
	/**
	 * Stays null unless profiling was enabled when this proxy was built; isProfilerOn only tests
	 * this field.
	 */
	private WebProfiler _profiler = null;
	/**
	 * Static, so it affects every proxy constructed after enableProfiling; nothing here sets it
	 * back to false.
	 */
	private static boolean _profilerEnabled = false;
	/**
	 * Location id (page name) left by the last profiled operation, passed to the next block as its
	 * starting location; it starts as null.
	 */
	private String _profilerCurrentLocationId;

	/**
	 * Enables profiling on browser requests for proxies created after calling this method. Use
	 * dumpProfilerData to write the profiling result to a zip file.
	 */
	public static void enableProfiling() {
		GWBrowserProxy._profilerEnabled = true;
	}

	/**
	 * Called from the constructor and again by dumpProfilerData, where it replaces the old
	 * profiler and its recorded stacks with a new one.
	 */
	private void initProfiler() {
		if (GWBrowserProxy._profilerEnabled) {
			_profiler = new WebProfiler("Browser profiler", false, false, false, false, 0, false);
		}
	}

	public GWBrowserProxy(String serverHost, int serverPort,
	                      BrowserStartCommand browserStartCommand,
	                      String baseURL) {
		super(serverHost, serverPort, browserStartCommand, baseURL);
		_baseURL = baseURL;
		initProfiler();
	}

	public String getBaseURL() {
		return _baseURL;
	}

	/**
	 * The submit goes through the page-name click so that it waits for the login operation, and is
	 * profiled when profiling is on.
	 */
	public void login(String username, String password) {
		type("Login:LoginScreen:LoginDV:username", username);
		type("Login:LoginScreen:LoginDV:password", password);
		clickAndReturnGWPageName("Login:LoginScreen:LoginDV:submit");
	}

	/**
	 * Does nothing when the logout link is absent.
	 */
	public void logout() {
		if (isElementPresent(LOGOUT_LINK_ID)) {
			// log out screen may add a confirmation dialog
			if (isConfirmationPresent()) {
				getConfirmation(); //ack
			}
			click(LOGOUT_LINK_ID);
			// might have to ack again?
			if (isConfirmationPresent()) {
				getConfirmation(); //ack
			}
		}
	}

	public void start() {
		super.start();
		// Add Selenium's GW subclass (i.e. SeleniumGW) to the current page.
		StringBuffer js = new StringBuffer()
				.append("var e = document.createElement('<SCRIPT>'); e.src='")
				.append(_baseURL).append("/resources/javascript/smoketest/SeleniumGW.js");
		js.append("'; document.body.appendChild(e);");
		getEval(js.toString());
		waitForCondition("Selenium.GW_DEFAULT_TIMEOUT != null", "120000");
	}

	public void openGWApp(String appURL) {
		openInFrame(appURL, "relative=top");
		if (isConfirmationPresent()) {
			// Taken through super so the GW wait in this class's getConfirmation is skipped; the
			// cached text then keeps isConfirmationPresent true for later callers.
			_confirmationMsg = super.getConfirmation();
		}
		// Fix the top level unload handler after loading the app.
		commandProcessor.doCommand("fixTopLevelUnloadHandler", new String[]{});
		selectFrame(VISIBLE_GW_FRAME_ID);
	}

	public void goToEntryPoint(String baseUrl, String pcfBased) {
		goToEntryPoint(baseUrl, pcfBased, null);
	}

	public void goToEntryPoint(String baseUrl, String pcfBased, Map<String, String> requestParameters) {
		StringBuilder entryPointUrl = new StringBuilder();
		entryPointUrl.append(baseUrl).append("/").append(pcfBased).append(".do");
		if (requestParameters != null && !requestParameters.isEmpty()) {
			boolean isFirst = true;
			for (Map.Entry<String, String> entry : requestParameters.entrySet()) {
				if (isFirst) {
					entryPointUrl.append("?");
					isFirst = false;
				} else {
					entryPointUrl.append("&");
				}
				entryPointUrl.append(entry.getKey()).append("=").append(entry.getValue());
			}
		}
		openGWApp(entryPointUrl.toString());
	}


	public String getGWPageName() {
		return getEval(getCurrentWindowExpression() + ".Test.getPageName()");
	}

	public String getWorksheetName() {
		String name = getEval(getCurrentWindowExpression() + ".Test.getWsName()");
		// An empty evaluation result is reported as null.
		return StringUtils.isEmpty(name) ? null : name;
	}

	public void refreshGWPage() {
		if (isProfilerOn()) {
			_doRefreshGWPageWithProfiling();
		} else {
			_doRefreshGWPage();
		}
	}

	/**
	 * Records the operation as "RefreshPage"; doRun returns null, so afterRun keeps the current
	 * location. An IOException from the profiler is rethrown unchecked.
	 */
	private void _doRefreshGWPageWithProfiling() {
		try {
			_profiler.profilingBlock(new BrowserProfilingBlock(_profilerCurrentLocationId, "RefreshPage") {
				protected String doRun() {
					_doRefreshGWPage();
					return null;
				}
			});
		} catch (IOException e) {
			throw new RuntimeException("Error when profiling browser request", e);
		}
	}

	private void _doRefreshGWPage() {
		commandProcessor.doCommand("refreshGWPage", new String[0]);
	}

	/**
	 * Focuses the element only when it is not already active, then fires a keydown with key code
	 * 13 on it and waits for the GW operation or an alert.
	 */
	public void pressEnter(String locator) {
		if (!isActiveElement(locator)) {
			focus(locator);
		}
		// simulate pressing the Enter key with a keydown event
		String elt = getFindElementExpression(locator);
		fireKeyEvent("13", elt, "onkeydown");
		waitForGwUserOperationToFinish();
	}

	public void type(String locator, String value) {
		// we simply reroute this to setValue
		setValue(locator, value);
	}


	public void setValue(String locator, String value) {
		// A null value is sent as an empty string.
		commandProcessor.doCommand("setValue", new String[]{locator, StringUtil.asStringOrEmpty(value)});
	}

	public void setValues(String locator, String[] values) {
		// Values travel as a JSON array string; a null array is sent as "[]".
		commandProcessor.doCommand("setValues", new String[]{locator, new JSONArray(values == null ? new String[0] : values).toString()});
	}

	public void select(String selectLocator, String optionLocator) {
		commandProcessor.doCommand("selectGW", new String[]{selectLocator, optionLocator});
	}

	public String getValue(String locator) {
		return getEval(getValueExpr(locator));
	}

	public String[] getValues(String locator) {
		String value = getEval(getValueExpr(locator));
		// Splits on commas, so "a,b" gives ["a", "b"]; a null or empty result gives an empty
		// array.
		return StringUtils.isEmpty(value) ? new String[]{} : value.split(",");
	}

	public String getLabel(String locator) {
		return getEval(getFindElementExpression(locator) + ".label");
	}

	public String getValueExpr(String locator) {
		return getCurrentWindowExpression() + ".DHTML.getValue(" + getFindElementExpression(locator) + ")";
	}

	public String getCurrentScopeElementExpr() {
		return CURRENT_KEYBOARD_SCOPE_EXPR;
	}

	public String getText(String locator) {
		return getEval(getCurrentWindowExpression() + ".DHTML.getText(" + getFindElementExpression(locator) + ")");
	}

	public boolean isConfirmationPresent() {
		// a confirmation message cached by openGWApp counts as present until
		// getConfirmation has returned it
		return !StringUtils.isEmpty(_confirmationMsg) || super.isConfirmationPresent();
	}

	public String getConfirmation() {
		// return the cached confirmation message once, if there is one
		String confirmationMessage;
		if (!StringUtils.isEmpty((_confirmationMsg))) {
			confirmationMessage = _confirmationMsg;
			_confirmationMsg = null;
		} else {
			// A live confirmation is read from Selenium, and then the call waits for the GW
			// operation or an alert, as getAlert does.
			confirmationMessage = super.getConfirmation();
			waitForGwUserOperationToFinish();
		}
		return confirmationMessage;
	}

	public String getAlert() {
		String alert = super.getAlert();
		waitForGwUserOperationToFinish();
		return alert;
	}

	/**
	 * This method is calling through to a SeleniumGW JS function, instead of directly calling
	 * click on the clicked element.
	 */
	public void click(String locator) {
		commandProcessor.doCommand("clickGW", new String[]{locator});
	}

	/**
	 * We also provide this version of click that does not expect a GW page transition
	 */
	public void clickNonGw(String locator, int timeout) {
		// Plain Selenium click; the wait goes to super because this class's waitForPageToLoad
		// throws. A timeout of zero or less skips the wait.
		super.click(locator);
		if (timeout > 0)
			super.waitForPageToLoad(Integer.toString(timeout));
	}


	/**
	 * This version of click returns the GW page landed on, or null, if landed on the same page.
	 *
	 * @param locator
	 * @return the page name, or null if same name
	 */
	public String clickAndReturnGWPageName(String locator) {
		// With profiling on, the result is the location id left by afterRun: the new page name, or
		// the earlier location when the page did not change.
		return isProfilerOn() ? _doClickAndReturnGWPageNameWithProfiling(locator) : _doClickAndReturnGWPageName(locator);
	}

	private boolean isProfilerOn() {
		return _profiler != null;
	}

	private String _doClickAndReturnGWPageNameWithProfiling(String locator) {
		try {
			_profiler.profilingBlock(new BrowserProfilingBlock(_profilerCurrentLocationId,
					locator.replaceFirst(".*:", "")/* we remove the parent widgets*/) {
				protected String doRun() {
					return _doClickAndReturnGWPageName(locator);
				}
			});
		} catch (IOException e) {
			throw new RuntimeException("Error when profiling browser request", e);
		}
		return _profilerCurrentLocationId;
	}

	/**
	 * Non-static, so it reads and writes this proxy's _profilerCurrentLocationId. It holds the
	 * starting location and the operation name, which getTopLocationId joins into one label.
	 */
	private abstract class BrowserProfilingBlock extends RemoteProfilingBlock {
		private String _locationId;
		private String _operation;

		private BrowserProfilingBlock(String currentPage, String operation) {
			_locationId = currentPage;
			_operation = operation;
		}

		public final void run() throws IOException {
			// the current location is unknown until the operation has run
			_profilerCurrentLocationId = null;

			afterRun(doRun());
		}

		/**
		 * @return The new page that was just landed on, or null if it stayed on the same page.
		 */
		protected abstract String doRun();

		/**
		 * Updates the current location from the page the operation landed on.
		 */
		protected final void afterRun(String newLocationId) {
			// Clearing the operation makes getTopLocationId return only the location once the run
			// has finished.
			_operation = null;
			if (newLocationId == null) {
				// still on the same page
				_profilerCurrentLocationId = _locationId;
			} else if ("null".equals(newLocationId)) {
				// treated as a dialog being shown
				_profilerCurrentLocationId = _locationId;
				// The shared location stays on the page under the dialog, so the next operation
				// starts from that page, while this block's location is marked as a dialog.
				_locationId = "[DialogOn]";
			} else {
				_locationId = newLocationId;
				_profilerCurrentLocationId = newLocationId;
			}
		}

		public final String getTopLocationId() {
			// Before the run, location "Desktop" and operation "Submit" give "Desktop (Submit)"; a
			// null starting location gives "null (Submit)" by string concatenation.
			return StringUtils.isEmpty(_operation) ? _locationId :
					(_locationId + " (" + StringUtil.asStringOrEmpty(_operation) + ')');
		}
	}

	private String _doClickAndReturnGWPageName(String locator) {
		// Normal completion means the page did not change, so null is returned. A message "RESULT
		// PAGE: Summary" yields "Summary", and any other SeleniumException is rethrown.
		try {
			commandProcessor.doCommand("clickGwAndGetPageName", new String[]{locator});
			return null;
		} catch (SeleniumException e) {
			String message = e.getMessage();
			if (message.startsWith(RESULT_PAGE_NAME_PREFIX)) {
				return message.substring(RESULT_PAGE_NAME_PREFIX.length());
			}
			throw e;
		}
	}

	public void clickButNotWaitForGWOpToFinish(String locator) {
		// Plain Selenium click with no GW wait afterwards.
		super.click(locator);
	}

	// This method may be ND for GW operations that delay page load events
	public void waitForPageToLoad(String string) {
		// Every call fails; clickNonGw reaches the base implementation through super instead.
		throw new UnsupportedOperationException("This method may be ND for GW operations that delay page load events.");
	}

	/**
	 * Waits until either an alert is present or the current GW operation is done.
	 */
	public void waitForGwUserOperationToFinish() {
		commandProcessor.doCommand("waitForAlertPresentOrGwOperationDone", new String[]{});
	}

	public void setElementInSelectByLabel(String locator, String label) {
		commandProcessor.doCommand("selectOptionByLabel", new String[]{locator, label});
	}

	public String[] getOptionValuesInSelect(String locator) {
		String retVal = getEval(getCurrentWindowExpression() + ".Test.getOptionValuesInSelect(" + getFindElementExpression(locator) + ")");
		// The page returns the option values as one comma-separated string with backslash escapes,
		// which parseCSV splits.
		return parseCSV(retVal);
	}

	public String[] getOptionLabelsInSelect(String locator) {
		String retVal = getEval(getCurrentWindowExpression() + ".Test.getOptionLabelsInSelect(" + getFindElementExpression(locator) + ")");
		return parseCSV(retVal);
	}

	/**
	 * Splits on commas; a backslash makes the next character literal. For example, "a\,b,c" gives
	 * ["a,b", "c"], and an empty input gives [""] rather than an empty array.
	 */
	private static String[] parseCSV(String input) {
		List<String> output = new ArrayList<String>();
		char c;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < input.length(); i++) {
			c = input.charAt(i);
			switch (c) {
				// escape character
				case '\\':
					// Falls through on purpose, so the character after the backslash is appended
					// as data.
					c = input.charAt(++i);
				default:
					sb.append(c);
					break;
				// delimeter character
				case ',':
					output.add(sb.toString());
					sb = new StringBuffer();
					break;
			}
		}
		// Adds the last field, so n unescaped commas always give n + 1 entries.
		output.add(sb.toString());
		return output.toArray(new String[0]);
	}

	public String[] getAllMessages() {
		String result = getEval(getCurrentWindowExpression() + ".Test.getAllMessages()");
		// The string "null" maps to null; StringUtils.split drops empty tokens, so "a||b" gives
		// ["a", "b"].
		return "null".equals(result) ? null : StringUtils.split(result, '|');
	}

	public String[] getMessages(String locator) {
		String result = getEval(getCurrentWindowExpression() + ".Test.getMessages(" + getFindElementExpression(locator) + ")");
		// Returns null when the page reports "null" or when the result is not a valid JSON array.
		if (!"null".equals(result)) {
			try {
				JSONArray jsonArray = new JSONArray(result);
				String[] messages = new String[jsonArray.length()];
				for (int i = 0; i < messages.length; i++) {
					messages[i] = jsonArray.getString(i);
				}
				return messages;
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}

	public boolean isActiveElement(String locator) {
		// Compares the element identities in the browser; Boolean.valueOf yields true only for
		// "true", ignoring case.
		return Boolean.valueOf(getEval(getCurrentWindowExpression() + ".DHTML.getActiveElement() == " + getFindElementExpression(locator)));
	}

	public boolean isElementClickable(String locator) {
		String result = getEval(getCurrentWindowExpression() + ".Test.isClickable(" + getFindElementExpression(locator) + ")");
		return "true".equals(result);
	}

	public boolean isElementEditable(String locator) {
		String result = getEval(getCurrentWindowExpression() + ".Test.isEditable(" + getFindElementExpression(locator) + ")");
		return "true".equals(result);
	}

	public void paste(String locator, String value) {
		super.paste(locator, value);
		waitForGwUserOperationToFinish();
	}

	public String getIcon(String locator) {
		return getEval(getCurrentWindowExpression() + ".DHTML.getIcon(" + getFindElementExpression(locator) + ")");
	}

	public String getAltValue(String locator) {
		// Reads the text of the element whose locator is this one followed by "_altFooter".
		return getText(locator + "_altFooter");
	}

	public int getElementCount(String element) {
		// The name is put inside single quotes in the script, and Integer.parseInt throws
		// NumberFormatException if the evaluation returns something that is not a number.
		return Integer.parseInt(getEval("selenium.browserbot.getCurrentWindow().Test.getElementCount('" + element + "')"));
	}

	public int getNumChildTreeNodes(String id) {
		return Integer.parseInt(getEval("selenium.browserbot.getCurrentWindow().Test.getNumChildTreeNodes('" + id + "')"));
	}

	public boolean isTreeFolderOpen(String id) {
		return Boolean.parseBoolean(getEval("selenium.browserbot.getCurrentWindow().Test.isTreeFolderOpen('" + id + "')"));
	}

	/**
	 * Writes <dir>/<testName>.profiler.zip, so testName "Login" gives "Login.profiler.zip". It
	 * does nothing without a profiler; an IOException is logged, not thrown, and the profiler is
	 * replaced either way.
	 */
	public void dumpProfilerData(File dir, String testName) {
		if (isProfilerOn()) {
			File zipFile = new File(dir, testName + ".profiler.zip");
			try {
				final ByteArrayOutputStream byteArrayOutputStream = ProfilerStacksDownloaderUploader.zipProfilerStacks(_profiler);
				FileOutputStream fos = new FileOutputStream(zipFile);
				fos.write(byteArrayOutputStream.toByteArray());
				fos.close();
			} catch (IOException e) {
				PLLoggerCategories.TEST.error("failed to write profiler info to file", e);
			}
			initProfiler(); // Reinit profiler for a clean start.
		}
	}
}
