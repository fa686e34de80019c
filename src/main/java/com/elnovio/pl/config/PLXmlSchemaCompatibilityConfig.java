package com.elnovio.pl.config;

import gw.config.IXmlSchemaCompatibilityConfig;

/**
 * The platform's XML schema compatibility settings: the runtime's defaults apply.
 */
public class PLXmlSchemaCompatibilityConfig implements IXmlSchemaCompatibilityConfig {
}
