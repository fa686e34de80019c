package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.TLTemplate;
import com.elnovio.pl.system.database.gen.TLTemplateStub;

/**
 * Implementation for TLTemplateStub which contains all the generated code.
 */
public class TLTemplateImpl
  extends TLTemplateStub
  implements TLTemplate
{
}
