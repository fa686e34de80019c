/*
 * Declares a plugin contract that turns an array of string parameters into an array of
 * CustomPickerCode values and may fail with RemoteException.
 */
package gw.plugin.custompicker;

import gw.plugin.custompicker.CustomPickerCode;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.rmi.RemoteException;

@PublishInGosu
public interface ICustomPickerAdapter extends InternalPlugin
{
  @Scriptable( ScriptabilityModifier.ALL )
  public CustomPickerCode[] getCustomCodes( String[] params ) throws RemoteException;
}
