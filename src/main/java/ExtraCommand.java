import javax.microedition.lcdui.Command;

/**
 * The Class ExtraCommand is a Command containing some additional information
 */
final class ExtraCommand extends Command{
    private final String key;
    private final String value;
    private final String data;
    private final Runnable action;

    /**
     * Instantiates a new extra command.
     *
     * @param key    the key
     * @param type   the command type
     * @param idx    the command priority
     * @param data   the data
     * @param value  the value
     * @param label  the label
     * @param action the action to execute
     */
    private ExtraCommand(String key, int type, int idx, String data, String value, String label, Runnable action){
        super(label, type, idx);
        this.key = key;
        this.data = data;
        this.value = value;
        this.action = action;
    }

    /**
     * Instantiates a new extra command without an action.
     *
     * @param key   the key
     * @param type  the command type
     * @param idx   the command priority
     * @param data  the data
     * @param value the value
     * @param label the label
     */
    public ExtraCommand(String key, int type, int idx, String data, String value, String label){
        this(key, type, idx, data, value, label, null);
    }

    /**
     * Instantiates a new extra command without a key or value.
     *
     * @param data  the data
     * @param label the label
     * @param type  the command type
     * @param idx   the command priority
     */
    public ExtraCommand(String data, String label, int type, int idx){
        // The value is null here, so callers must handle a null from getValue.
        this(null, type, idx,data, null, label, null);
    }

    /**
     * Returns the key.
     *
     * @return the key
     */
    public final String getKey(){
        return key;
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public final String getValue(){
        return value;
    }

    /**
     * Gets the data.
     *
     * @return the data
     */
    public final String getData(){
        return data;
    }

    /**
     * Returns the action to execute.
     *
     * @return the action, or null when the command was built without one
     */
    public final Runnable getAction(){
        return action;
    }
}
