package org.bm.shariks;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;

/**
 * An embedded Game on a shown Frame, with keys sent to its listeners as AWT would.
 */
abstract class ShariksTest {
    Frame frame;
    Game game;

    @Before
    public void setUp() {
        // Seeded, so link breaks, crazy kicks and the update order are the same on every run.
        Game.random.setSeed(1);
        frame = new Frame();
        frame.setSize(780, 546);
        frame.setVisible(true);
        frame.createBufferStrategy(2);
        game = newGame();
    }

    Game newGame() {
        return new Game(frame, frame.getBufferStrategy());
    }

    @After
    public void tearDown() throws Exception {
        stop(game);
        frame.dispose();
    }

    /**
     * Stops the game and waits until its render loop has left, so no frame is drawn into a
     * disposed window.
     */
    static void stop(Game game) throws Exception {
        java.lang.reflect.Field f = Game.class.getDeclaredField("renderThread");
        f.setAccessible(true);
        Thread renderThread = (Thread) f.get(game);
        game.stop();
        if (renderThread != null) {
            renderThread.join(5000);
        }
    }

    static void key(Component c, int id, int... codes) {
        for (int code : codes) {
            KeyEvent e = new KeyEvent(c, id, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
            for (KeyListener l : c.getKeyListeners()) {
                if (id == KeyEvent.KEY_PRESSED) {
                    l.keyPressed(e);
                } else {
                    l.keyReleased(e);
                }
            }
        }
    }

    void press(int... codes) {
        key(frame, KeyEvent.KEY_PRESSED, codes);
    }

    void release(int... codes) {
        key(frame, KeyEvent.KEY_RELEASED, codes);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    List<Sharik> shariks() throws Exception {
        return get(game.field, "shariks");
    }

    Player[] players() throws Exception {
        return get(game.field, "players");
    }

    static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /**
     * Sets a sharik still at a spot.
     */
    static void place(Sharik s, float x, float y, float vx, float vy) {
        s.x = x;
        s.y = y;
        s.vx = vx;
        s.vy = vy;
    }

    /**
     * Puts every sharik but the kept ones still on a grid in the lower field, 110 units apart, so
     * no tail there reaches another.
     */
    void park(Sharik... kept) throws Exception {
        int slot = 0;
        for (Sharik s : shariks()) {
            if (!Arrays.asList(kept).contains(s)) {
                place(s, 50 + 110 * (slot % 9), 400 + 110 * (slot / 9), 0, 0);
                slot++;
            }
        }
    }
}
