package gw.plugin;

/**
 * Marker interface used to render a class as a plugin. See also
 * {@link InitializablePlugin}.
 */
public interface IPlugin {

}
