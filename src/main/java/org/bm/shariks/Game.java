/*
 * Opens a game window or wraps a supplied component, builds the skin, renderer and field around
 * it, and drives a render loop on its own thread. Startup calls start() before load(), so the loop
 * is already drawing the status text while a second thread reads the skin. That thread then
 * installs a key listener that shows a player-count menu and hands the chosen Keyboarder players
 * to the field. The loop and update() share the update flag under the Game monitor. stop() ends
 * the loop by clearing renderThread, which run() checks once per frame.
 */
package org.bm.shariks;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferStrategy;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Random;

public class Game implements Runnable {
    public static final String TITLE = "Shariks";
    public static final String VERSION = "0.2.2";

    private static final long FRAME_TIME_FAST =  20000000; // 50 fps
    private static final long FRAME_TIME_SLOW = 500000000L; //  2 fps

    /**
     * Starts at the slow budget, so until setLazyRenderMode(false) is called the loop redraws
     * twice a second unless update() wakes it.
     */
    private long minFrameTime = FRAME_TIME_SLOW;
    /**
     * Set by update() only in slow mode and cleared once a frame has been shown intact; while it
     * is true, run() skips its wait.
     */
    private boolean update = false;
    private final int DEFAULT_WIDTH  = 780;
    private final int DEFAULT_HEIGHT = 546;

    static final Random random = new Random();

    final Component component;
    final Skin      skin;
    final Renderer  renderer;
    final BufferStrategy bufferStrategy;
    final Field     field;

    /**
     * Window border sizes; they stay zero when a component is supplied, so drawing and
     * getWidth/getHeight then use the whole component.
     */
    private Insets insets = new Insets(0, 0, 0, 0);
    private Thread loaderThread;
    /**
     * Volatile so that a null written by stop() on another thread is seen by the loop condition in
     * run().
     */
    private volatile Thread renderThread = null;

    /**
     * Sizes the frame so its inner area is 780 by 546 after borders. addNotify() creates the
     * native peer first so getInsets() returns real border sizes. The buffer strategy is created
     * only after setVisible, when the frame is displayable.
     */
    public Game() {
        Frame w = new Frame(TITLE + " " + VERSION);
        w.setIgnoreRepaint(true);
        component = w;
        skin = new Skin(this);
        renderer = new Renderer(this);
        field = new Field(this);
        component.addKeyListener(field);
        // Closing the window ends the render loop, marks the game finished and releases the frame.
        w.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                stop();
                if(field != null) {
                    field.changeGameState(Field.GAME_FINISHED);
                }
                w.dispose();
            }
        });
        w.addNotify();
        insets = w.getInsets();
        w.setSize(DEFAULT_WIDTH  + insets.left + insets.right,
                  DEFAULT_HEIGHT + insets.top  + insets.bottom);
        w.setVisible(true);
        w.createBufferStrategy(2);
        bufferStrategy = w.getBufferStrategy();
    }

    /**
     * Uses a caller-owned component and buffer strategy; insets stay zero and no window listener
     * is added.
     */
    public Game(Component main, BufferStrategy bs) {
        component = main;
        bufferStrategy = bs;
        skin = new Skin(this);
        renderer = new Renderer(this);
        field = new Field(this);
        component.addKeyListener(field);
    }

    /**
     * Starts the render loop before loading so the loading status is drawn while the skin loads.
     */
    public void init(InputStream resourceStream) {
        System.err.println("*** 1");
        start();
        System.err.println("*** 2");
        load(resourceStream);
        System.err.println("*** 3");
    }

    /**
     * Returns at once because the skin loads on a new thread. Whether or not skin.load throws,
     * that thread goes on to show the menu, whose constructor replaces the status text straight
     * away.
     */
    public void load(final InputStream resourceStream) {
        setStatus(TITLE + " " + VERSION + "\nLoading...");
        loaderThread = new Thread() {
            public void run() {
                try {
                    skin.load(resourceStream);
                } catch(Exception e) {
                    setStatus("Error loading skin:\n" + e);
                }
                renderer.setMessage(TITLE + " " + VERSION + "\nby Robin Vale");
                displayMenu();
            }
        };
        loaderThread.start();
    }

    public void start() {
        renderThread = new Thread(this);
        renderThread.start();
    }

    public void stop() {
        renderThread = null;
    }

    /**
     * Lazy mode waits up to 500 ms between frames; otherwise the wait is 20 ms.
     */
    public void setLazyRenderMode(boolean lazy) {
        if(lazy) {
            minFrameTime = FRAME_TIME_SLOW;
        } else {
            minFrameTime = FRAME_TIME_FAST;
        }
    }

    /**
     * Lets a frame be drawn early in slow mode; in fast mode the next frame is at most 20 ms away,
     * so the flag is left alone.
     */
    public synchronized void update() {
        if(minFrameTime == FRAME_TIME_SLOW) {
            update = true;
        }
    }

    /**
     * Each pass advances the field by lag, which is 0 on the first pass. It then renders and shows
     * a frame and sleeps until minFrameTime has passed since rtime or update is set. Example: in
     * slow mode, a frame started at t=0 that finishes rendering at 30 ms waits until 500 ms, so
     * the next field.update receives about 500,000,000.
     */
    public void run() {
        long lag = 0;
        long rtime = System.nanoTime();
        while(Thread.currentThread() == renderThread) {
            // Holding the monitor keeps update() from setting the flag between the show and the
            // clear below.
            synchronized(this) {
                // Redraws while the buffer contents were restored or lost, so a frame counts only
                // once it has been shown intact; field.update runs again on each retry with the
                // same lag.
                do {
                    Graphics2D g = (Graphics2D)bufferStrategy.getDrawGraphics();
                    g.translate(insets.left, insets.top);
                    g.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
                    if(field != null) {
                        field.update(lag);
                    }
                    renderer.render(g);
                    g.dispose();
                    if(!bufferStrategy.contentsRestored()) {
                        bufferStrategy.show();
                        if(!bufferStrategy.contentsLost()) {
                            update = false;
                            break;
                        }
                    }
                } while(true);
            }
            // Sleeping in 1 ms steps lets an update() call end the wait within about a
            // millisecond; an interrupt ends the whole loop.
            while(!update && System.nanoTime() - rtime < minFrameTime) {
                try {
                    Thread.sleep(1);
                } catch(InterruptedException e) {
                    return;
                }
            }
            // rtime moves forward by exactly the measured lag, so it stays equal to the time of
            // this check.
            lag = System.nanoTime() - rtime;
            rtime += lag;
        }
    }

    /**
     * Up and Down move the selection with wrap-around. Enter removes the listener, clears the
     * status and starts the field with one to four Keyboarder players.
     */
    public void displayMenu() {
        final String[] items = {
            "Single Player",
            "Two Players",
            "Three Players",
            "Four Players"
        };
        class MenuKeyListener extends KeyAdapter {
            private int selected = 0;

            MenuKeyListener() {
                repaintMenu();
            }

            public void keyPressed(KeyEvent e) {
                Player[] players;
                switch(e.getKeyCode()) {
                    case KeyEvent.VK_UP:
                        selected--;
                        break;
                    case KeyEvent.VK_DOWN:
                        selected++;
                        break;
                    case KeyEvent.VK_ENTER:
                        component.removeKeyListener(this);
                        setStatus(null);
                        // Two players get KEYS_1 and KEYS_4, three get KEYS_1, KEYS_2 and KEYS_4,
                        // and four get all sets. With two or more players, the arrow keys and
                        // W/A/S/D are therefore both in use.
                        switch(selected) {
                            case 0:
                                players = new Player[1];
                                players[0] = new Keyboarder(field, Color.GREEN, "Green player", Keyboarder.KEYS_1);
                                field.start(players);
                                break;
                            case 1:
                                players = new Player[2];
                                players[0] = new Keyboarder(field, Color.GREEN, "Green player", Keyboarder.KEYS_1);
                                players[1] = new Keyboarder(field, Color.BLUE, "Blue player", Keyboarder.KEYS_4);
                                field.start(players);
                                break;
                            case 2:
                                players = new Player[3];
                                players[0] = new Keyboarder(field, Color.GREEN, "Green player", Keyboarder.KEYS_1);
                                players[1] = new Keyboarder(field, Color.BLUE, "Blue player", Keyboarder.KEYS_2);
                                players[2] = new Keyboarder(field, Color.RED, "Red player", Keyboarder.KEYS_4);
                                field.start(players);
                                break;
                            case 3:
                                players = new Player[4];
                                players[0] = new Keyboarder(field, Color.GREEN, "Green player", Keyboarder.KEYS_1);
                                players[1] = new Keyboarder(field, Color.BLUE, "Blue player", Keyboarder.KEYS_2);
                                players[2] = new Keyboarder(field, Color.RED, "Red player", Keyboarder.KEYS_3);
                                players[3] = new Keyboarder(field, Color.BLACK, "Black player", Keyboarder.KEYS_4);
                                field.start(players);
                                break;
                        }
                        return;
                    case KeyEvent.VK_ESCAPE:
                        // Escape acts only while the field reports GAME_MENU; otherwise the menu
                        // stays up.
                        if(field != null && field.getGameState() == Field.GAME_MENU) {
                            component.removeKeyListener(this);
                            setStatus(null);
                            field.changeGameState(Field.GAME_RUNNING);
                        }
                        return;
                    default:
                        return;
                }
                // Wraps the index: Up from item 0 gives 3, and Down from item 3 gives 0.
                if(selected < 0) {
                    selected = items.length - 1;
                }
                if(selected >= items.length) {
                    selected = 0;
                }
                repaintMenu();
            }

            /**
             * Marks the selected item as "> item <" under the two title lines. The space after the
             * second title line plus the loop's first newline leaves a blank line before the
             * items.
             */
            private void repaintMenu() {
                StringBuffer sb = new StringBuffer();
                sb.append(TITLE + " " + VERSION + "          \n");
                sb.append("          by Robin Vale\n ");
                for(int i = 0; i < items.length; i++) {
                    sb.append('\n');
                    if(i == selected) {
                        sb.append("> ");
                    }
                    sb.append(items[i]);
                    if(i == selected) {
                        sb.append(" <");
                    }
                }
                setStatus(sb.toString());
            }
        };
        component.addKeyListener(new MenuKeyListener());
    }

    /**
     * With -server a Server is built, and it still opens a window through Game's constructor. The
     * skin is read from skins/default.bin relative to the working directory, and a missing file is
     * shown as status text.
     */
    public static void main(String[] args) {
        Game game = null;
        for(int i = 0; i < args.length; i++) {
            if("-server".equals(args[i])) {
                game = new Server();
            }
        }
        if(game == null) {
            game = new Game();
        }
        game.start();
        try {
            game.load(new FileInputStream("skins/default.bin"));
        } catch(Exception e) {
            game.setStatus("Error loading skin:\n" + e);
        }
    }

    /**
     * Null clears the message. Printing to stderr happens only while renderer is still null.
     */
    void setStatus(String text) {
        if(renderer != null) {
            renderer.setMessage(text);
        } else if(text != null) {
            System.err.println(text);
        }
    }

    /**
     * Inner drawable size, excluding window borders.
     */
    public int getWidth() {
        return component.getWidth() - insets.left - insets.right;
    }

    public int getHeight() {
        return component.getHeight() - insets.top - insets.bottom;
    }
}
