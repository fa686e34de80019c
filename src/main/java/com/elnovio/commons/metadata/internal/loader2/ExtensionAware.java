package com.elnovio.commons.metadata.internal.loader2;

/**
 * A metadata node that knows whether it was defined by a customer extension.
 */
public interface ExtensionAware {

	public boolean isCustomerExtension();

	public void setCustomerExtension(boolean extension);
}
