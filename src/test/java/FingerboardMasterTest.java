/*
 * Drives FingerboardMaster inside MicroEmulator's Headless mode. Before each test, a fresh MIDlet
 * is launched with in-memory record stores, and the setup waits until its settings Form is
 * current. The MIDlet, its DisplayAccess, that Form and the game canvas are kept in fields for the
 * test to use. Tests pick choices, send commands, keys and touches through the DisplayAccess, then
 * read the game's fields or check pixels of an off-screen repaint. The emulator handles events on
 * its own thread while the game keeps its own timing. So each step is followed by settle, which
 * waits for a callSerially marker, or by waitFor, which polls a condition for up to ten seconds.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.ui.CommandUI;

/**
 * The jobs of shared/jobs.md, each through FingerboardMaster as MicroEmulator runs it, then the
 * rules they rest on. Each test starts the MIDlet anew in MicroEmulator's Headless mode.
 */
public class FingerboardMasterTest {
    /** Phone keys and letters for C..B, in the order of the on-screen keys. */
    static final int[] KEYPAD = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '0', '#'};
    /**
     * Index i here and in KEYPAD press the same key i, so one loop checks both inputs; index 1 is
     * 'C', the key whose nazwa2 is "Db".
     */
    static final String LETTERS = "cCdDefFgGaAb";
    /**
     * Plain 24-bit RGB values, compared against pixel(), which strips the alpha byte.
     */
    static final int WHITE = 0xFFFFFF, GREEN = 0x00FF00, RED = 0xFF0000, BOARD = 0x482400, FRET = 0x787800;

    /**
     * Set anew by open() before every test, so no test sees another's MIDlet, Form or canvas.
     */
    FingerboardMaster midlet;
    DisplayAccess display;
    Form settings;
    program game;

    @Before
    public void open() throws Exception {
        // With "memory" record stores nothing is kept between launches. Loading with the system
        // class loader lets the cast to FingerboardMaster below and the direct field reads work.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "FingerboardMaster"});
        // Launching is asynchronous, so this polls until the MIDlet is current, has a
        // DisplayAccess and shows a Form; the && order keeps getDisplayAccess() from being called
        // on a null access.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof FingerboardMaster
                && MIDletBridge.getMIDletAccess().getDisplayAccess() != null
                && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof Form);
        midlet = (FingerboardMaster) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        settings = (Form) display.getCurrent();
        // The canvas object that waitForCurrent later compares with display.getCurrent() by
        // identity.
        game = midlet.game;
    }

    @Test
    public void opensOnTheSettingsForm() {
        assertEquals("Fingerboard Master", settings.getTitle());
        assertTrue(((StringItem) settings.get(0)).getText().startsWith("(c) "));
        assertChoices(1, "Language (j\u0119zyk)", "English", "Polski");
        assertChoices(2, "Instrument", "Guitar", "Bass", "Doublenecked guitar");
        assertChoices(3, "Fretboard (gryf)", "Standard", "Left-handed (lewor\u0119czny)");
        assertChoices(4, "Position (orientacja)", "Portrait (pionowa)", "Landscape (pozioma)");
        assertEquals(new HashSet<String>(Arrays.asList("Start", "Exit")), commandLabels());
    }

    @Test
    public void exitGoesBackToTheLauncher() throws Exception {
        // Not press: the MIDlet's event thread ends with it.
        display.commandAction(command("Exit"), settings);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    @Test
    public void startShowsTheCountdownThenTheFretboard() throws Exception {
        choose(0, 0, 0, 0);
        press("Start");
        waitForCurrent(game);
        assertEquals("the splash shows foto.png in the middle", 0x808080,
                pixel(paint(), game.getWidth() / 2, game.getHeight() / 2));
        final Set<Integer> seen = new HashSet<Integer>();
        // Polled every 20 ms, so each countdown value must stay long enough to be sampled; the
        // loop stops once the keys unlock.
        waitFor(() -> {
            seen.add(game.odliczanie);
            return !game.blokada_klawiszy;
        });
        assertTrue(seen.containsAll(set(3, 2, 1)) && game.odliczanie == 0);
        Image screen = paint();
        assertTrue(game.d.wylosowany[2] >= 0 && game.d.wylosowany[2] <= 12);
        assertEquals(WHITE, pixel(screen, keyCentre(0)[0], keyCentre(0)[1]));
        assertEquals(BOARD, pixel(screen, game.xx(300), game.yy(340)));
        assertTrue("the status line is written", rowHas(screen, 8, WHITE));
    }

    @Test
    public void eachInstrumentDrawsItsNecksAndNotes() throws Exception {
        // Expected string rows per instrument: the second instrument only draws rows 2 to 5, the
        // others all six.
        List<Set<Integer>> strings = Arrays.asList(set(0, 1, 2, 3, 4, 5), set(2, 3, 4, 5), set(0, 1, 2, 3, 4, 5));
        for (int instrument = 0; instrument < 3; instrument++) {
            startGame(0, instrument, 0, 0);
            Image screen = paint();
            assertEquals("upper neck", instrument == 2, pixel(screen, game.xx(300), game.yy(70)) == BOARD);
            assertEquals("six strings", instrument != 1, pixel(screen, game.xx(300), game.yy(238)) == BOARD);
            Set<Integer> rows = new HashSet<Integer>(), necks = new HashSet<Integer>();
            int previousFret = -1;
            // 150 right answers give enough draws for every expected row and neck to appear. Each
            // draw also keeps the fret within 0..12 and never repeats the fret before it.
            for (int n = 0; n < 150; n++) {
                int fret = game.d.wylosowany[2];
                assertTrue(fret >= 0 && fret <= 12 && fret != previousFret);
                previousFret = fret;
                rows.add(game.d.wylosowany[1]);
                necks.add(game.d.wylosowany[0]);
                answerRight();
            }
            assertEquals(strings.get(instrument), rows);
            // Only the third instrument also draws on neck 0.
            assertEquals(instrument == 2 ? set(0, 1) : set(1), necks);
            press("Back");
            waitForCurrent(settings);
        }
    }

    @Test
    public void leftHandedMirrorsTheNeckAndLandscapeTurnsThePictureAndTheTouches() throws Exception {
        startGame(0, 0, 1, 0);
        Image screen = paint();
        // Left-handed, the first fret coordinate is 710 rather than the start of the board.
        assertEquals(710, game.wspolrzedne_x_progow[0]);
        assertEquals(FRET, pixel(screen, game.xx(710), game.yy(340)));

        press("Back");
        waitForCurrent(settings);
        startGame(0, 0, 0, 1);
        screen = paint();
        assertEquals("the keys stand on the left", WHITE, pixel(screen, game.yy(600 - 500), game.xx(15)));
        int key = noteIndex();
        int[] source = keyCentre(key);
        // A key's portrait centre (a, b) is touched in landscape at (wys_app - b, a), so the touch
        // should land on the same key.
        int x = game.d.klawisze[key].wys_app - source[1], y = source[0];
        display.pointerPressed(x, y);
        settle();
        assertEquals(1, count("punkty"));
        assertEquals("the touched key is drawn green where it was touched", GREEN, pixel(paint(), x, y));
    }

    @Test
    public void keysAndLettersAnswerWithTheirNotes() throws Exception {
        startGame(0, 0, 0, 0);
        for (int i = 0; i < 12; i++) {
            assertPressedBy(KEYPAD[i], i);
            assertPressedBy(LETTERS.charAt(i), i);
        }
    }

    @Test
    public void touchingAKeyAnswersWithItsNote() throws Exception {
        startGame(0, 0, 0, 0);
        int key = noteIndex();
        display.pointerPressed(keyCentre(key)[0], keyCentre(key)[1]);
        settle();
        assertEquals(1, count("punkty"));
        assertTrue(game.d.klawisze[key].wcisniety);
        display.pointerReleased(keyCentre(key)[0], keyCentre(key)[1]);
        settle();
        assertFalse(game.d.klawisze[key].wcisniety);
    }

    @Test
    public void scoringCountsColoursVibratesAndReports() throws Exception {
        // An array, so the proxy's lambda can change the count.
        final int[] vibrations = {0};
        final Device phone = DeviceFactory.getDevice();
        // Installed before the game starts, so its vibrate calls pass through this proxy; every
        // call, counted or not, is forwarded to the real device.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class<?>[] {Device.class}, (proxy, method, args) -> {
                    if (method.getName().equals("vibrate"))
                        vibrations[0]++;
                    return method.invoke(phone, args);
                }));
        startGame(0, 0, 0, 0);
        // The next index mod 12 always differs from the right one; index 11 wraps to 0.
        int wrong = (noteIndex() + 1) % 12;
        display.keyPressed(KEYPAD[wrong]);
        settle();
        assertEquals(1, count("bledy"));
        assertEquals(1, vibrations[0]);
        assertEquals(RED, pixel(paint(), keyCentre(wrong)[0], keyCentre(wrong)[1]));
        // The percentage is score over score plus errors, truncated: 0 of 1 gives 0%, then 1 of 2
        // gives 50%, then 1 of 3 gives 33%.
        assertEquals(Arrays.asList("Error!!! Try again", "Time: " + game.p.czas + " Scr: 0  Err: 1 (0%)"),
                statusLine());

        int right = noteIndex(), fret = game.d.wylosowany[2];
        // The wrong key is released first, so only the right key is held when it is pressed.
        display.keyReleased(KEYPAD[wrong]);
        display.keyPressed(KEYPAD[right]);
        settle();
        assertEquals(1, count("punkty"));
        // A right answer draws a new fret, which never equals the previous one.
        assertNotEquals(fret, game.d.wylosowany[2]);
        assertEquals(GREEN, pixel(paint(), keyCentre(right)[0], keyCentre(right)[1]));
        assertEquals(Arrays.asList("Time: " + game.p.czas + " Scr: 1  Err: 1 (50%)"), statusLine());

        key(KEYPAD[(noteIndex() + 1) % 12]);
        // rysuj_punkty reads english when it draws, so the Polish wording shows without restarting
        // the game.
        game.english = false;
        assertEquals(Arrays.asList("B\u0142\u0105d!!! Spr\u00F3buj ponownie",
                "Czas:" + game.p.czas + " Pkt:1 B\u0142\u0119dy:2(33%)"), statusLine());
    }

    @Test
    public void theGameEndsWithTheScoreAndLocksTheKeysLater() throws Exception {
        startGame(0, 0, 0, 0);
        // Lowers czas_gry so that koniec is reached within the waitFor timeout.
        game.p.czas_gry = 2;
        answerRight();
        answerRight();
        key(KEYPAD[(noteIndex() + 1) % 12]);
        waitFor(() -> game.p.koniec);
        long end = System.currentTimeMillis();
        Image screen = paint();
        assertEquals(1, game.wynik);
        assertTrue("the end text is drawn in red", rowHas(screen, game.yy(190) + 5, RED));
        assertFalse(game.blokada_klawiszy);
        waitFor(() -> game.blokada_klawiszy);
        // The keys lock again no sooner than 1.5 s after the end.
        assertTrue(System.currentTimeMillis() - end >= 1500);
        answerRight();
        // Once locked, a right key no longer scores, so punkty stays at 2.
        assertEquals(2, count("punkty"));
    }

    @Test
    public void backShowsTheSettingsAndStartBeginsAFreshGameInEitherLanguage() throws Exception {
        startGame(0, 0, 0, 0);
        answerRight();
        press("Back");
        long back = System.currentTimeMillis();
        waitForCurrent(settings);
        beginGame(1, 0, 0, 0);
        answerRight();
        // Pressed during the new countdown, so it must not score.
        assertEquals("the new countdown locks the keys", 0, count("punkty"));
        answerAfterTheOldGame(back);

        // With Polish chosen, the Back command carries this label.
        press("Powr\u00F3t");
        waitForCurrent(settings);
        beginGame(0, 0, 0, 0);
        press("Back");
        back = System.currentTimeMillis();
        waitForCurrent(settings);
        startGame(1, 0, 0, 0);
        answerAfterTheOldGame(back);
        press("Powr\u00F3t");
        waitForCurrent(settings);
    }

    @Test
    public void noteTablesRunUpInSemitonesFromTheirTunings() throws Exception {
        // Built directly from the canvas size, so the tables are checked apart from any running
        // game.
        dzwieki d = new dzwieki(game.getWidth(), game.getHeight());
        String[][][] necks = {d.gryf1, d.gryf2};
        String[][] tunings = {{"E", "B", "G", "D", "A", "E"}, {"B", "G", "D", "A", "E", "B"}};
        // Covers both necks, six strings each, and frets 0 to 24 inclusive.
        for (int n = 0; n < 2; n++)
            for (int s = 0; s < 6; s++)
                for (int f = 0; f <= 24; f++)
                    assertEquals(d.nazwa_dzwieku((Arrays.asList(d.chromat).indexOf(tunings[n][s]) + f) % 12),
                            necks[n][s][f]);
        // Only the five keys between naturals carry a second name.
        String[] flats = {null, "Db", null, "Eb", null, null, "Gb", null, "Ab", null, "Bb", null};
        for (int i = 0; i < 12; i++)
            assertEquals(flats[i], d.klawisze[i].nazwa2);
    }

    /* ---- helpers ---- */

    static Set<Integer> set(Integer... values) {
        return new HashSet<Integer>(Arrays.asList(values));
    }

    void assertChoices(int index, String label, String... choices) {
        ChoiceGroup group = (ChoiceGroup) settings.get(index);
        assertEquals(label, group.getLabel());
        String[] found = new String[group.size()];
        for (int i = 0; i < found.length; i++)
            found[i] = group.getString(i);
        assertArrayEquals(choices, found);
    }

    /**
     * While held, exactly the given key is marked wcisniety; after release, none is.
     */
    void assertPressedBy(int keyCode, int key) throws Exception {
        display.keyPressed(keyCode);
        settle();
        for (int i = 0; i < 12; i++)
            assertEquals("key code " + keyCode, i == key, game.d.klawisze[i].wcisniety);
        display.keyReleased(keyCode);
        settle();
        for (int i = 0; i < 12; i++)
            assertFalse(game.d.klawisze[i].wcisniety);
    }

    Set<String> commandLabels() {
        Set<String> labels = new HashSet<String>();
        // Commands are read from the current screen's UI, since the Form and the canvas each carry
        // their own.
        for (Object ui : display.getCurrentUI().getCommandsUI())
            labels.add(((CommandUI) ui).getCommand().getLabel());
        return labels;
    }

    Command command(String label) {
        for (Object ui : display.getCurrentUI().getCommandsUI())
            if (((CommandUI) ui).getCommand().getLabel().equals(label))
                return ((CommandUI) ui).getCommand();
        // The error lists the labels that are on screen, to show what was there instead.
        throw new AssertionError("no command " + label + " on screen, only " + commandLabels());
    }

    void press(String label) throws Exception {
        // Sent as if chosen on whatever screen is current, then settled so the command has been
        // handled on return.
        display.commandAction(command(label), display.getCurrent());
        settle();
    }

    /** Language, instrument, fretboard and position, as indices of their choices. */
    void choose(int... choices) {
        for (int i = 0; i < 4; i++)
            ((ChoiceGroup) settings.get(i + 1)).setSelectedIndex(choices[i], true);
    }

    /** Chooses, presses Start and sees the countdown begin, with the first note drawn. */
    void beginGame(int... choices) throws Exception {
        choose(choices);
        press("Start");
        waitForCurrent(game);
        // The countdown starts at 3 as soon as the canvas is current.
        assertEquals(3, game.odliczanie);
        waitFor(() -> game.d.wylosowano == 1);
    }

    /** Begins a game and waits until its countdown ends. */
    void startGame(int... choices) throws Exception {
        beginGame(choices);
        waitFor(() -> !game.blokada_klawiszy);
    }

    /** A right key scores once the old game's timer thread has had time to lock the keys. */
    void answerAfterTheOldGame(long back) throws Exception {
        // Math.max keeps the sleep from going negative, which Thread.sleep would reject when 3.2 s
        // have already passed.
        Thread.sleep(Math.max(0, back + 3200 - System.currentTimeMillis()));
        waitFor(() -> !game.blokada_klawiszy);
        answerRight();
        assertEquals(1, count("punkty"));
    }

    int noteIndex() {
        // Gives -1 if the drawn note is not in chromat, which would make KEYPAD[-1] throw in
        // answerRight.
        return Arrays.asList(game.d.chromat).indexOf(game.d.wylosowany_dzwiek);
    }

    void key(int keyCode) throws Exception {
        display.keyPressed(keyCode);
        // Press and release go out together, and one settle covers both.
        display.keyReleased(keyCode);
        settle();
    }

    void answerRight() throws Exception {
        key(KEYPAD[noteIndex()]);
    }

    /** Waits until MicroEmulator's event thread has handled every event sent so far. */
    void settle() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The runnable is queued behind the events already sent, so counting down marks them
        // handled. The 5 s bound fails the test instead of letting it hang.
        display.getDisplay().callSerially(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    int count(String name) throws Exception {
        // Read by reflection with setAccessible, so the field's access level does not matter.
        Field f = program.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(game);
    }

    int[] keyCentre(int i) {
        klawisz k = game.d.klawisze[i];
        // A point 8 left of x + szerokosc and 15 below y, passed through k.xx and k.yy.
        return new int[] {k.xx(k.x + k.szerokosc - 8), k.yy(k.y + 15)};
    }

    Image paint() {
        Image image = Image.createImage(game.getWidth(), game.getHeight());
        // Paints the current screen into a mutable image, so pixels can be read back without a
        // real display.
        display.paint(image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masks off the alpha byte, so results compare equal to the RGB constants.
        return rgb[0] & 0xFFFFFF;
    }

    static boolean rowHas(Image image, int y, int colour) {
        for (int x = 0; x < image.getWidth(); x++)
            if (pixel(image, x, y) == colour)
                return true;
        return false;
    }

    /** The strings that rysuj_punkty writes, in order. */
    List<String> statusLine() {
        final List<String> written = new ArrayList<String>();
        // Records only drawString text, in call order; setColor and setFont do nothing, so no
        // pixels are touched.
        game.rysuj_punkty(new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                written.add(s);
            }

            public void setColor(int rgb) {
            }

            public void setFont(Font font) {
            }
        });
        return written;
    }

    void waitForCurrent(Object screen) throws Exception {
        // Compares by reference, so only that exact screen object counts.
        waitFor(() -> display.getCurrent() == screen);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is tried before any sleep, so an already true condition returns at once.
        // An exception from it ends the wait and fails the test.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
