package gw.plugin;

/**
 * Lets messaging plugins do entity work inside whichever bundle the current context offers: the
 * message bundle if there is one, otherwise a temporary one.
 */
public interface PluginCallbackHandler {
    public interface Block {
        /**
         * Declared to throw Throwable so any failure in the block reaches execute, which commits
         * changes only when run completes normally.
         */
        public void run() throws Throwable;
    }

    /**
     * If you are adding to a bundle within a message context, you should call this method
     * to add to the bundle.
     *
     * @param entity the entity to add
     */
    public Object add(Object entity);

    /**
     * If you need to do some entity-level operation within a messaging plugin, be it querying
     * or some kind of update, you should attach to the message bundle if there is one available.
     * The safest way to do this is with this execute method, which has the following behavior:
     * <p/>
     * <ul>
     * <li>If this plugin is running in a message context (i.e. it has a message bundle configured
     * for it), then attempt to attach to the message bundle and run the "command", committing
     * any changes if and only if the command completes successfully.</li>
     * <li>If this plugin is not running in a message context, it will create a temporary
     * bundle for the operation and commit changes if the command executes successfully.</li>
     * </ul>
     *
     * @param block the piece of code to execute, i.e. command to run. it will have an entity bundle
     *              set on the bundle threadlocal while it is running, either the one
     *              associated with the message (in the message context case) or a temporary one (in
     *              the non message context case).
     * @throws Throwable
     */
    public void execute(Block block) throws Throwable;
}
