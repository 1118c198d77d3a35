package org.bm.shariks;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class KeyboarderTest extends ShariksTest {

    /**
     * Up, right, down and left of each key set, in the order of the players of a four player game.
     */
    private static final int[][] KEYS = {
        {KeyEvent.VK_UP, KeyEvent.VK_RIGHT, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT},
        {KeyEvent.VK_P, KeyEvent.VK_QUOTE, KeyEvent.VK_SEMICOLON, KeyEvent.VK_L},
        {KeyEvent.VK_Y, KeyEvent.VK_J, KeyEvent.VK_H, KeyEvent.VK_G},
        {KeyEvent.VK_W, KeyEvent.VK_D, KeyEvent.VK_S, KeyEvent.VK_A},
    };

    private static void assertSteers(Player[] players, int steered, int direction) {
        for (int i = 0; i < players.length; i++) {
            assertEquals(i == steered ? direction : -1, players[i].getDirection());
        }
        Vector2D f = players[steered].getDrivingForce();
        if (direction < 0) {
            assertEquals(0, f.x, 0);
            assertEquals(0, f.y, 0);
            return;
        }
        // Clockwise from north, with y growing downward; a diagonal pushes as hard as a straight.
        double angle = Math.toRadians(45 * direction);
        assertEquals(Player.DRIVING_FORCE * Math.sin(angle), f.x, 1e-4);
        assertEquals(-Player.DRIVING_FORCE * Math.cos(angle), f.y, 1e-4);
        assertEquals(direction, players[steered].getOrientation());
    }

    @Test
    public void eachKeySetSteersItsOwnPlayer() throws Exception {
        game.displayMenu();
        press(KeyEvent.VK_UP, KeyEvent.VK_ENTER);
        Player[] players = players();
        for (int p = 0; p < KEYS.length; p++) {
            int up = KEYS[p][0], right = KEYS[p][1], down = KEYS[p][2], left = KEYS[p][3];
            press(up);
            assertSteers(players, p, Player.NORTH);
            press(right);
            assertSteers(players, p, Player.NORTHEAST);
            release(up);
            assertSteers(players, p, Player.EAST);
            press(down);
            assertSteers(players, p, Player.SOUTHEAST);
            release(down);
            assertSteers(players, p, Player.EAST);
            // Left is not 90 degrees from east, so it replaces it.
            press(left);
            assertSteers(players, p, Player.WEST);
            press(up);
            assertSteers(players, p, Player.NORTHWEST);
            release(up);
            assertSteers(players, p, Player.WEST);
            press(down);
            assertSteers(players, p, Player.SOUTHWEST);
            release(left);
            assertSteers(players, p, Player.SOUTH);
            // Releasing a key that is not held changes nothing.
            release(up);
            assertSteers(players, p, Player.SOUTH);
            release(down);
            assertSteers(players, p, -1);
        }
    }
}
