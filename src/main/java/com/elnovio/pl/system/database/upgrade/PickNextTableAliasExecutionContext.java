package com.elnovio.pl.system.database.upgrade;

abstract class PickNextTableAliasExecutionContext implements AutoCloseable
{
  /**
   * Shared static counter. It is reset to 1 only when the outermost context is opened.
   */
  static int NEXT_SUFFIX=1;

  @Override
  public abstract void close();
  private static int IN_EXECUTION=0;

  /**
   * Should only be called in a try-with-resources statement so the context is always closed.
   * The alias suffix counter is reset only when no other context is open, so nested contexts share it.
   * @return a context that must be closed when the execution is done
   */
  public static PickNextTableAliasExecutionContext createExecutionCloseableContext() {
    if(IN_EXECUTION==0)
    {
      NEXT_SUFFIX=1;
    }
    IN_EXECUTION++;// every context created must be closed again
    return new PickNextTableAliasExecutionContext() {
      @Override
      public void close()
      {
        IN_EXECUTION--;
        // Checked only with assertions enabled. Without them, an extra close leaves the count
        // negative, and a later open then skips the suffix reset.
        assert IN_EXECUTION>=0;
      }
    };
  }
}
