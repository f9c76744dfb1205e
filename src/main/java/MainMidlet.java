/*
 * Connects the game's forms and text boxes to the game canvas. commandAction compares the command
 * with each stored Command and then sets a GameScreen state code. Some commands first copy entered
 * text into the game or send a request, and most branches end by showing the game again. The
 * fields must be set before startApp or commandAction run, and none of them are set in this class.
 * On destroy, the game timer is stopped and shutdown is passed to WRAPPER.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet implements CommandListener{
    public Display display;
    public GameScreen game;
    public StartScreen startScreen;
    public Form form;
    public TextField nameField;
    public TextField tableNumberField;
    public TextField passwordField;
    public TextField newPasswordField;
    public TextField confirmPasswordField;
    public TextBox messageBox;
    public StringItem nameItem, aboutItem, bankRollItem;
    public Command changeNameCmd;
    public Command changePasswordCmd;
    public Command changeAvatarCmd;
    public Command changeAboutCmd;
    public Command okCmd;
    public Command cancelCmd;
    public Command saveCmd;
    public Command replyCmd;
    public Command sendCmd;
    public Command addBuddyCmd;
    public Command loginCmd;
    /**
     * messageMode is 1 while the Reply text box is open and 0 otherwise, and Cancel uses it to
     * choose state 92.
     */
    public int messageMode;

    public void startApp(){
        // A new Thread is made on every startApp, so each resume after a pause starts the start
        // screen again.
        startScreen.thread = new Thread(startScreen);
        startScreen.thread.start();
        display.setCurrent(startScreen);
    }

    public void pauseApp(){}

    public void destroyApp(boolean unconditional){
        // Any exception, for example game or its timer still being null, is ignored so that
        // shutdown still runs.
        try{
            game.timer.cancel();
        }catch(Exception e){}
        System.gc();
        WRAPPER.shutdown(this);
    }

    /**
     * GameScreen.screenState is read through the class name, so it is static, and game.screenState
     * writes that same field.
     */
    public void commandAction(Command command, Displayable displayable){
        if (command==changeNameCmd) {
            game.screenState = 84;
            display.setCurrent(game);
        }else if (command==changePasswordCmd) {
            game.screenState = 89;
            display.setCurrent(game);
        }else if (command==changeAvatarCmd) {
            game.screenState = 86;
            display.setCurrent(game);
        }else if (command==changeAboutCmd) {
            game.screenState = 85;
            display.setCurrent(game);
        }else if (command==saveCmd) {
            game.setScreen(1003);
            display.setCurrent(game);
        }else if (command==loginCmd) {
            game.screenState = 12;
            display.setCurrent(game);
            // Every part of userKey ends with a bar, for example
            // "ann|<gameId>|<playerName>|pw|<platform>|<sessionId>|". The trailing bar lets later
            // requests append their own fields right after the key.
            game.userKey = nameField.getString() + "|"
                    + GameScreen.gameId + "|"
                    + game.playerName + "|"
                    + passwordField.getString() + "|"
                    + game.platform + "|"
                    + game.playerData.sessionId + "|";
            GameScreen.menuVisible = false;
            game.setScreen(101);
        }else if (command==okCmd) {
            // Each editing state stores its input and returns to state 60. A state with no branch
            // here only shows the game again.
            if (GameScreen.screenState==84) {
                game.playerName = nameField.getString();
                game.screenState = 60;
            }else if (GameScreen.screenState==89) {
                // If the confirmation does not match, the state stays 89 while the game canvas is
                // shown again.
                if (newPasswordField.getString().equals(confirmPasswordField.getString())) {
                    // the entered passwords are kept for Save (1003), which sends the old and the new one
                    game.oldPassword = passwordField.getString();
                    game.newPassword = newPasswordField.getString();
                    game.screenState = 60;
                }
            }else if (GameScreen.screenState==85) {
                game.aboutMe = messageBox.getString();
                game.screenState = 60;
            }else if (GameScreen.screenState==87) {
                // An empty or non-numeric table number leaves the form open.
                try {
                    game.tableNumber = Integer.parseInt(tableNumberField.getString());
                } catch (NumberFormatException e) {
                    return;
                }
                // Request format is "q=2001|" + userKey + table number + "|" + buy-in + "|"; for
                // example, table 3 and a buy-in of 50 give "...|3|50|" after the key.
                GameScreen.serverLink.submit("q=2001|"+game.userKey+game.tableNumber+"|"+game.betAmount+"|");
                game.sendRequest(2001);

                // errorShown is read as soon as sendRequest returns, so the game moves to state 91
                // only when that call left no error flagged.
                if (!GameScreen.errorShown) {
                    game.setScreen(91);
                }
            }
            display.setCurrent(game);
        }else if (command==sendCmd) {
            // An empty message sends nothing and leaves the text box on screen.
            if (!messageBox.getString().equals("")) {
                GameScreen.serverLink.submit("q=205|"+game.userKey+game.tableCode+"|"+GameScreen.escapeField(messageBox.getString())+"|");
                messageBox.setString("");
                game.sendRequest(205);
                display.setCurrent(game);
                messageMode = 0;
            }
        }else if (command==replyCmd) {
            // Every Reply builds a new box of up to 255 characters. It replaces the box that OK
            // reads in state 85.
            messageBox = new TextBox("Write Message", null, 255, TextField.ANY);
            messageBox.addCommand(sendCmd);
            messageBox.addCommand(cancelCmd);
            messageBox.setCommandListener(this);
            messageMode = 1;
            display.setCurrent(messageBox);
        }else if (command==addBuddyCmd) {
            game.setScreen(1004);
            display.setCurrent(game);
        }else if (command==cancelCmd) {
			// The branches are checked in order. messageMode decides only when the state is not
			// 84, 85, 89, 87, 88, 60 or 95, and states 92 and 94 are reached only when messageMode
			// is not 1.
			if (GameScreen.screenState==84) {
				game.screenState = 60;
			}else if (GameScreen.screenState==85) {
				game.screenState = 60;
			}else if (GameScreen.screenState==89) {
				game.screenState = 60;
			}else
            if (GameScreen.screenState==87) {
                game.screenState = 81;
            }else if (GameScreen.screenState==88) {
				game.screenState = 80;
			}else if (GameScreen.screenState==60) {
				game.screenState = 12;
				GameScreen.subState = 2;
            }else if (GameScreen.screenState==95) {
                game.screenState = 12;
            }else if (messageMode==1) {
                game.screenState = 92;
                messageMode = 0;
            }else if (GameScreen.screenState==92) {
                game.screenState = 91;
                GameScreen.menuVisible = false;
            }else if (GameScreen.screenState==94) {
                game.screenState = 93;
            }
            display.setCurrent(game);
        }
    }
}
