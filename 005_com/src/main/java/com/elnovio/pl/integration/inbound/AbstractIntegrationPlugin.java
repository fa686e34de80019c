/*
 * Adapts an inbound integration service, named by the 'integrationservice' parameter, into a
 * startable plugin. setParameters merges parameters into the shared props map and sets the name.
 * On the first start, prepare fetches the work agent and handler from the inbound integration
 * service and pushes the props to the agent, and then the subclass init runs. After that, start,
 * stop, teardown, factory and transactional forward to the work agent. teardown clears the agent,
 * so the next start looks it up again, and a failure during preparation is wrapped in a
 * ConfigurationException and leaves the plugin uninitialized.
 */
package com.elnovio.pl.integration.inbound;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elnovio.integration.cm.ConfigurationException;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.integration.inbound.Factory;
import gw.api.integration.inbound.WorkAgent;
import gw.api.integration.inbound.work.Handler;
import gw.api.plugin.StartablePluginBase;
import gw.api.system.PLConfigParameters;
import gw.plugin.InitializablePlugin;
import gw.plugin.integration.inbound.InboundIntegrationPlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class AbstractIntegrationPlugin extends StartablePluginBase
  implements InboundIntegrationPlugin, InitializablePlugin {

  /**
   * Key in the parameter map whose value becomes _name, which is used to look up both the work
   * agent and the handler.
   */
  private static final String INTEGRATION_SERVICE = "integrationservice";

  protected String _name = "unnamed";
  /**
   * Filled by setParameters with keys stored as strings, where a later value replaces an earlier
   * one with the same key; prepare hands this same map to the work agent.
   */
  protected Map<String, Object> _p = new HashMap<String, Object>();
  protected WorkAgent wa;
  protected Handler _h;

  /**
   * Set by prepare once agent and handler are found, and reset if init then throws or by teardown;
   * while true, start skips preparation.
   */
  private boolean initialized = false;

  public AbstractIntegrationPlugin() {
    this._name = "unnamed";
  }

  /**
   * Returns the Handler
   *
   */
  protected Handler getHandler() {
    return this._h;
  }

  /**
   * Formats the entries of a map as a string
   *
   */
  protected static String printProps(Map m) {
    Iterator<Map.Entry> i = m.entrySet().iterator();
    if (!i.hasNext()) {
      return "{}";
    }

    StringBuilder sb = new StringBuilder();
    sb.append('{');
    // The loop checks hasNext after each entry, so the separator goes only between entries: a map
    // of a=1 and b=2 gives "{a=1, b=2}", and an empty map has already returned "{}".
    for (;;) {
      Map.Entry e = i.next();
      Object key = e.getKey();
      Object value = e.getValue();
      sb.append(key);
      sb.append('=');
      sb.append(value);
      if (!i.hasNext()) {
        return sb.append('}').toString();
      }
      sb.append(',').append(' ');
    }
  }

  /**
   * Returns map of properties
   *
   */
  public Map<String, Object> getProps() {
    return _p;
  }

  /**
   * Called on start after the work agent and handler have been prepared
   *
   */
  public abstract void init();

  /*
   * look up the work agent and the handler for the integration service
   */
  private void prepare() {
    if (!this.initialized) {
      PLLoggerCategory.INTEGRATION.info("Initializing integration plugin {}", _name);
      try {
        // The agent must be found before the props can be pushed to it, and both agent and handler
        // must be found for the plugin to count as initialized.
        this.wa = PLDependencies.getInboundIntegrationService().getWorkAgentService(_name);
        PLLoggerCategory.INTEGRATION.debug("{} agent: {}", _name, wa);
        if (null == this.wa) {
          throw new IllegalStateException("Unable to find Integration service "+_name);
        }
        this.wa.setup(getProps());// pushing the config & props

        this._h = PLDependencies.getInboundIntegrationService().getHandler(this._name);
        PLLoggerCategory.INTEGRATION.debug("{} handler: {}", this._name, this._h);

        if (null == this._h) {
          throw new IllegalStateException("Unable to find plugin handler for integration: "+this._name);
        }

      }
      catch (Exception e) {
        // Any failure, including the two IllegalStateExceptions above, reaches the caller as a
        // ConfigurationException with the original as its cause.
        this.initialized = false;
        ConfigurationException ce = new ConfigurationException("Initialization failed", e);
        PLLoggerCategory.INTEGRATION.error("ConfigurationException", ce);
        throw ce;
      }
      this.initialized = true;
    }
  }

  @Override
  public void setup(Map<String, Object> props) {
    PLLoggerCategory.INTEGRATION.info("{} setup({})", this.wa, props);
    // Requires the agent already found by start; props passed here go only to the agent and are
    // not merged into _p.
    this.wa.setup(props);
  }

  @Override
  public void teardown() {
    PLLoggerCategory.INTEGRATION.debug("{} teardown()", wa);
    if (null != wa) {
      wa.teardown();
      // Clearing both the agent and the flag makes the next start run prepare and init again with
      // a fresh lookup.
      wa = null;
      this.initialized = false;
    }
  }

  @Override
  public void start() {
    if (!this.initialized) {
      prepare();
      try {
        // Runs only on the first start after construction or teardown; if it throws, the flag is
        // reset so the next start repeats preparation.
        init();
      } catch (RuntimeException e) {
        this.initialized = false;
        throw e;
      }
    }
    PLLoggerCategory.INTEGRATION.debug("{} start()", wa);
    this.checkWA();
    // The current handler is attached on every start: on a first start it is the one prepare
    // looked up, and later starts use any handler set through setHandler.
    this.wa.setHandler(this._h);
    this.wa.start();
  }

  @Override
  public void stop() {
    PLLoggerCategory.INTEGRATION.debug("{} stop()", wa);
    if (null != wa) {
      this.wa.stop();
    }
  }

  @Override
  public Factory factory() {
    this.checkWA();
    return this.wa.factory();
  }

  private void checkWA() {
    if (null == this.wa) {
      throw new IllegalStateException("Work Agent not initialized");
    }
  }

  @Override
  public boolean transactional() {
    this.checkWA();
    return this.wa.transactional();
  }

  private Integer getWaitTimeout(){
    return PLConfigParameters.PluginStartupTimeout.getValue().intValue() * 1000;
  }

  @Override
  public void setParameters(Map _m) {
    Map<String, Object> p = getProps();
    // Keys go through String.valueOf, so a null key is stored under "null".
    for (Map.Entry<Object, Object> mi : (Set<Map.Entry<Object, Object>>) _m.entrySet()) {
      p.put(String.valueOf(mi.getKey()), mi.getValue());
    }
    // The name is read from the merged props, so it may come from this call or an earlier one.
    setName();
  }

  private void setName() {
    String name = getName();
    Preconditions.checkArgument(!Strings.isNullOrEmpty(name), "The '" + INTEGRATION_SERVICE + "' parameter not set in integration plugin");
    setName(name);
  }

  private String getName() {
    return String.valueOf(getProps().get(INTEGRATION_SERVICE));
  }

  protected void setName(String name) {
    this._name = name;
  }

  @Override
  public void setHandler(Handler h) {
    this._h = h;
  }
}
