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
     * Instantiates a new extra command. The action argument is ignored.
     *
     * @param key    the key
     * @param type   the command type
     * @param idx    the command priority
     * @param data   the data
     * @param value  the value
     * @param label  the label
     * @param action ignored
     */
    private ExtraCommand(String key, int type, int idx, String data, String value, String label, Runnable action){
        // The action argument is never kept, so getAction always returns null.
        super(label, type, idx);
        this.key = key;
        this.data = data;
        this.value = value;
        this.action = null;
    }

    /**
     * Instantiates a new extra command without a key.
     *
     * @param key   ignored
     * @param type  the command type
     * @param idx   the command priority
     * @param data  the data
     * @param value the value
     * @param label the label
     */
    public ExtraCommand(String key, int type, int idx, String data, String value, String label){
        // The key argument is replaced by null, so getKey returns null for every command built
        // through this constructor.
        this(null, type, idx, data, value, label, null);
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
     * @return the action; always null, as no constructor stores one
     */
    public final Runnable getAction(){
        return action;
    }
}
