/**
 * STAND-IN for the ad SDK's command callback interface (outside code; ad services are not rebuilt
 * here). CommandBinding implements it.
 */
public interface CommandHandler {
    void execute();

    void cancel();

    void onError(Exception e);
}
