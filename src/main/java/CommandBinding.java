import javax.microedition.lcdui.Command;

// Adds one Command to the canvas when executed and passes errors on to
// the canvas.
final class CommandBinding implements CommandHandler {
    private final AppCanvas canvas;
    private final Command command;

    public CommandBinding(AppCanvas canvas, Command command) {
        this.canvas = canvas;
        this.command = command;
    }

    @Override
    public final void execute() {
        this.canvas.addCommand(this.command);
    }

    @Override
    public final void cancel() {
    }

    @Override
    public final void onError(Exception e) {
        this.canvas.showError(e);
    }
}
