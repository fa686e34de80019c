package gw.plugin;

/**
 * Public alias of {@link com.elnovio.pl.plugin.InitializablePlugin}.
 */
public interface InitializablePlugin extends com.elnovio.pl.plugin.InitializablePlugin {
}
