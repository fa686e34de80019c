/*
 * Checks that QuickJumpHandler caps its suggestions when more commands match than it can show. The
 * global system configuration is replaced with a proxy answering 10 for every parameter, and the
 * quickjump configuration with one answering twice the suggestion limit of matching commands; the
 * handler must return one fewer than the limit and report that more results exist. Both globals
 * are saved first and restored in finally.
 */
package gw.api.web.quickjump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigator.QuickjumpConfig;
import com.elnovio.pl.web.navigator.commands.QuickjumpCommand;

import gw.api.contact.AutocompleteHandler;

import java.io.Writer;
import java.lang.reflect.Proxy;

import org.junit.Test;

public class QuickJumpHandlerTest {

  /** Commands that each suggest only their own name stop at the last slot kept for the notice. */
  @Test
  public void singleSuggestionCommandsAreCappedAtTheLimit() {
    SystemConfiguration savedConfiguration = ServerDependencies.getSystemConfiguration();
    QuickjumpConfig savedQuickjumpConfig = PLDependencies.getQuickjumpConfig();
    ServerDependencies.setSystemConfiguration((SystemConfiguration) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[]{SystemConfiguration.class}, (proxy, method, args) -> method.getName().equals("getParameterValue") ? 10 : null));
    // Twice SUGGESTION_LIMIT commands makes sure more commands match than the handler can return.
    final QuickjumpCommand[] commands = new QuickjumpCommand[AutocompleteHandler.SUGGESTION_LIMIT * 2];
    for (int i = 0; i < commands.length; i++) {
      // The quotes are part of each command's name; evaluate does nothing because only the listing
      // of suggestions is tested.
      commands[i] = new QuickjumpCommand("\"Cmd" + i + "\"") {
        @Override
        public void evaluate(String commandText, String[] args, Navigator navigator, Location topLocation, Writer out) {
        }
      };
    }
    PLDependencies.setQuickjumpConfig((QuickjumpConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[]{QuickjumpConfig.class}, (proxy, method, args) -> method.getName().equals("parseAndFindMatchingCommands") ? commands : null));
    try {
      QuickJumpHandler handler = new QuickJumpHandler();
      // With a limit of L the handler returns L - 1 entries: were SUGGESTION_LIMIT 10, 20 commands
      // would match and 9 come back.
      assertEquals(AutocompleteHandler.SUGGESTION_LIMIT - 1, handler.getSuggestions("Cmd", 3).length);
      // True because the matches outnumber what was returned.
      assertTrue(handler.moreResultsExist());
    } finally {
      ServerDependencies.setSystemConfiguration(savedConfiguration);
      PLDependencies.setQuickjumpConfig(savedQuickjumpConfig);
    }
  }
}
