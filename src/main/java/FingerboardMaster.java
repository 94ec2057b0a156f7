/*
 * Runs a note-naming game as a MIDlet: a settings form collects language, instrument, fretboard
 * handedness and screen orientation, and Start passes these choices to one program canvas, which
 * then takes the display. The canvas is built once with the MIDlet and reused for every game; each
 * Start resets it through setParameters and start. A Back command, added to the canvas for each
 * game, stops the game and shows the form again, while Exit on the form ends the MIDlet.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class FingerboardMaster extends MIDlet implements CommandListener{
    private Display display = null;
    private Form settingsForm;
    private ChoiceGroup jezyk;
    private ChoiceGroup instrument;
    private ChoiceGroup gryf;
    private ChoiceGroup orientacja;
    private Command exit;
    private Command go;
    private Command back = null;

    /**
     * One canvas instance serves all games; each Start renews only its parameters and per-game
     * state.
     */
    final program game = new program(Display.getDisplay(this), settingsForm);

    public FingerboardMaster() {
        settingsForm = new Form("Fingerboard Master");

        /*  Commandy menu  */
        go = new Command("Start", Command.OK, 1);
        exit = new Command("Exit", Command.EXIT, 2);

        settingsForm.append("(c) Sample Author 2012\nwww.sample.example\n");
        jezyk = new ChoiceGroup("Language (j\u0119zyk)", Choice.EXCLUSIVE);
        jezyk.append("English", null);
        jezyk.append("Polski", null);
        settingsForm.append(jezyk);
        instrument = new ChoiceGroup("Instrument", Choice.EXCLUSIVE);
        instrument.append("Guitar", null);
        instrument.append("Bass", null);
        instrument.append("Doublenecked guitar", null);
        settingsForm.append(instrument);
        gryf = new ChoiceGroup("Fretboard (gryf)", Choice.EXCLUSIVE);
        gryf.append("Standard", null);
        gryf.append("Left-handed (lewor\u0119czny)", null);
        settingsForm.append(gryf);
        orientacja = new ChoiceGroup("Position (orientacja)", Choice.EXCLUSIVE);
        orientacja.append("Portrait (pionowa)", null);
        orientacja.append("Landscape (pozioma)", null);
        settingsForm.append(orientacja);
    }

     protected void startApp() {
        // The null check runs the command and listener setup on the first start only, so a later
        // startApp call after a pause does not add the commands twice.
        if (display == null) {
            display = Display.getDisplay(this);

            /* dodanie do menu komend start i wyjdz */
            settingsForm.addCommand(go);
            settingsForm.addCommand(exit);         
            
            settingsForm.setCommandListener(this);
            display.setCurrent(settingsForm);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public void startGame() {
        // Made at each Start, with the label of the language chosen now, in place of the last one.
        if (back != null)
            game.removeCommand(back);
        back = new Command(jezyk.isSelected(0)?"Back":"Powr\u00F3t", Command.BACK, 0);
        int typgitary = 0;
        // Takes the index of the first selected instrument in menu order (0 Guitar, 1 Bass, 2
        // Doublenecked); setParameters remaps it to the canvas's own type codes.
        for (int i = 0 ; i < 3 ; i++ )
            if (instrument.isSelected(i)) {
                typgitary = i;
                break;
            }
        // English is language index 0, left-handed is fretboard index 1 and portrait is position
        // index 0, so each flag is a single isSelected test.
        game.setParameters("", jezyk.isSelected(0), gryf.isSelected(1), typgitary, orientacja.isSelected(0));
        game.start();
        game.addCommand(back);
        game.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable s) {
                String label = c.getLabel();
                // The language choice cannot change while the canvas is shown, so this label
                // equals the label of the Back command created above.
                if (label.equals(jezyk.isSelected(0)?"Back":"Powr\u00F3t")) {
                    game.stop();
                    display.setCurrent(settingsForm);
                }
            }
        });
        display = Display.getDisplay(this);
        display.setCurrent(game);
    }

    public void commandAction(Command c, Displayable s) {
        String label = c.getLabel();
        // Commands are told apart by label, so these strings must match the ones given in the
        // constructor.
        if (label.equals("Exit")) {
            destroyApp(false);
        } else if (label.equals("Start")) {
            startGame();
        }
    }
}
