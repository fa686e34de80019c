/*
 * Merges the before-send and after-send hooks into one plugin type, adding nothing.
 */
package gw.plugin.messaging;

import com.elnovio.pl.system.integration.plugins.internal.MultiplePlugin;

import gw.lang.PublishInGosu;

@MultiplePlugin
@PublishInGosu
public interface MessageRequest extends MessageAfterSend, MessageBeforeSend {
}
