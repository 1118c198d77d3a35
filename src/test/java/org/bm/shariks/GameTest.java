/*
 * Plays the game through its key listeners on the shared frame. It covers choosing and wrapping
 * menu items, switching between the menu, running and paused states, and shutting down the
 * standalone window. startFromMenu presses the given keys and then Enter. It checks the players'
 * names, colours and listener registration and the sharik counts, then presses Escape to get back
 * to the menu.
 */
package org.bm.shariks;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import org.junit.Test;

public class GameTest extends ShariksTest {

    /**
     * Chooses an item from the menu, checks the game it starts, and goes back to the menu.
     */
    private void startFromMenu(int[] keys, String[] names, Color[] colors, int crazy, int tails) throws Exception {
        // While the menu is up, the field and the menu are the frame's two listeners.
        assertEquals(2, frame.getKeyListeners().length);
        press(keys);
        press(KeyEvent.VK_ENTER);
        assertEquals(Field.GAME_RUNNING, game.field.getGameState());
        Player[] players = players();
        assertEquals(names.length, players.length);
        for (int i = 0; i < names.length; i++) {
            assertTrue(players[i] instanceof Keyboarder);
            assertEquals(names[i], players[i].getName());
            // Reads the colour through reflection from the look's colorFilter object.
            assertEquals(colors[i], get(get(players[i].look, "colorFilter"), "color"));
            // Each player listens on the frame itself, so presses reach it directly.
            assertTrue(Arrays.asList(frame.getKeyListeners()).contains(players[i]));
        }
        assertEquals(crazy, shariks().stream().filter(s -> s instanceof CrazySharik).count());
        assertEquals(tails, shariks().stream().filter(s -> s instanceof TailSharik).count());
        press(KeyEvent.VK_ESCAPE);
    }

    @Test
    public void menuStartsOneToFourPlayersAndWraps() throws Exception {
        String[] names = {"Green player", "Blue player", "Red player", "Black player"};
        Color[] colors = {Color.GREEN, Color.BLUE, Color.RED, Color.BLACK};
        game.displayMenu();
        // A single player gets 3 crazy shariks and 20 tails, while the two, three and four player
        // games below all get 1 and 11.
        startFromMenu(new int[0], new String[] {names[0]}, new Color[] {colors[0]}, 3, 20);
        startFromMenu(new int[] {KeyEvent.VK_DOWN}, new String[] {names[0], names[1]},
                new Color[] {colors[0], colors[1]}, 1, 11);
        // Two downs land on the third item, which shows that the cursor is back on the first item
        // after each Escape.
        startFromMenu(new int[] {KeyEvent.VK_DOWN, KeyEvent.VK_DOWN}, Arrays.copyOf(names, 3),
                Arrays.copyOf(colors, 3), 1, 11);
        // Up from the first item wraps to the last, and down from the last back to the first.
        startFromMenu(new int[] {KeyEvent.VK_UP}, names, colors, 1, 11);
        startFromMenu(new int[] {KeyEvent.VK_UP, KeyEvent.VK_DOWN}, new String[] {names[0]},
                new Color[] {colors[0]}, 3, 20);
    }

    @Test
    public void pauseAndEscapeSwitchStates() throws Exception {
        game.displayMenu();
        // Escape in the first menu, before any game, keeps the menu up.
        press(KeyEvent.VK_ESCAPE);
        assertEquals(Field.GAME_NOT_STARTED, game.field.getGameState());
        press(KeyEvent.VK_ENTER);
        Player player = players()[0];
        press(KeyEvent.VK_PAUSE);
        assertEquals(Field.GAME_PAUSED, game.field.getGameState());
        // While paused, the player is taken off the frame's listeners, so its keys do nothing, and
        // resuming adds it back.
        assertFalse(Arrays.asList(frame.getKeyListeners()).contains(player));
        press(KeyEvent.VK_PAUSE);
        assertEquals(Field.GAME_RUNNING, game.field.getGameState());
        assertTrue(Arrays.asList(frame.getKeyListeners()).contains(player));
        press(KeyEvent.VK_ESCAPE);
        assertEquals(Field.GAME_MENU, game.field.getGameState());
        // Pause does nothing in the menu.
        press(KeyEvent.VK_PAUSE);
        assertEquals(Field.GAME_MENU, game.field.getGameState());
        // Escape in the menu during a game resumes it; getting the same player object back shows
        // nothing was restarted.
        press(KeyEvent.VK_ESCAPE);
        assertEquals(Field.GAME_RUNNING, game.field.getGameState());
        assertSame(player, players()[0]);
    }

    @Test
    public void closingTheStandaloneWindowEndsTheRenderLoop() throws Exception {
        // With no arguments, the game creates its own component, a Frame.
        Game standalone = new Game();
        Frame window = (Frame) standalone.component;
        assertEquals("Shariks 0.2.2", window.getTitle());
        // The reported size is the 780 x 546 drawing area used by the embedded tests as well.
        assertEquals(780, standalone.getWidth());
        assertEquals(546, standalone.getHeight());
        standalone.start();
        Thread renderThread = get(standalone, "renderThread");
        // The short sleep lets the render loop get going before its thread is checked.
        Thread.sleep(100);
        assertTrue(renderThread.isAlive());
        // The closing event goes straight to the window, as its close button would send. The
        // render thread must then end within 5 seconds, and the window must no longer be
        // displayable.
        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
        renderThread.join(5000);
        assertFalse(renderThread.isAlive());
        assertFalse(window.isDisplayable());
    }
}
