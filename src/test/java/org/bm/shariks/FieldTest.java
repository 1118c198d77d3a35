/*
 * Drives Field.update by hand, with the random source seeded by the base class, to check
 * collisions, border bounces, drag, tail linking and the win rule. Each test starts a game with
 * players and parks every other sharik out of the way. It then places the shariks under test at
 * chosen spots and speeds and runs a number of updates with a fixed lag.
 */
package org.bm.shariks;

import static org.junit.Assert.*;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FieldTest extends ShariksTest {
    /**
     * The lag for one millisecond, so 20 * MS is a 20 ms step.
     */
    private static final long MS = 1000L * 1000;

    private Player[] start(int count) {
        Player[] players = new Player[count];
        for (int i = 0; i < count; i++) {
            // Names come from the index, so the first player is "Player 0", the name the win
            // message test expects.
            players[i] = new Player(game.field, Color.GREEN, "Player " + i);
        }
        game.field.start(players);
        // The first update after a start moves nothing.
        game.field.update(0);
        return players;
    }

    private void run(int steps, long lag) {
        for (int i = 0; i < steps; i++) {
            game.field.update(lag);
        }
    }

    /**
     * Keeps the field's list order, so get(0) and get(1) are the first two shariks of that class.
     */
    private <T extends Sharik> List<T> all(Class<T> type) throws Exception {
        List<T> found = new ArrayList<T>();
        for (Sharik s : shariks()) {
            if (type.isInstance(s)) {
                found.add(type.cast(s));
            }
        }
        return found;
    }

    @Test
    public void collidingShariksExchangeSpeedAlongTheLineBetweenThem() throws Exception {
        Player p = start(1)[0];
        CrazySharik c = all(CrazySharik.class).get(0);
        park(p, c);
        // Two units apart, closing at 0.2 per ms; both also drift the same way across that line.
        place(p, 300, 200, 0.1f, 0.03f);
        place(c, 300 + p.r + c.r + 2, 200, -0.1f, 0.03f);
        // At a closing speed of 0.2 per ms, the 2-unit gap closes in 10 ms, so they meet within
        // this 20 ms step.
        run(1, 20 * MS);
        float m1 = p.m, m2 = c.m;
        // This is a one-dimensional elastic collision along x; with equal masses the speeds simply
        // swap, leaving p at -0.1 and c at 0.1.
        assertEquals(((m1 - m2) * 0.1f + 2 * m2 * -0.1f) / (m1 + m2), p.vx, 0.002);
        assertEquals(((m2 - m1) * -0.1f + 2 * m1 * 0.1f) / (m1 + m2), c.vx, 0.002);
        // The shared drift runs across the line of centres, so the collision leaves it unchanged.
        assertEquals(0.03f, p.vy, 0.001);
        assertEquals(0.03f, c.vy, 0.001);
        // After the step the two no longer overlap, within 0.01.
        assertTrue(c.x - p.x >= p.r + c.r - 0.01);
    }

    @Test
    public void bordersBounceAndDragSlows() throws Exception {
        Player[] players = start(2);
        Player cornered = players[0], free = players[1];
        park(players);
        // Close to the right and top borders and moving toward both, so six 50 ms steps must
        // reverse both speeds and leave it inside.
        place(cornered, 975, 30, 0.1f, -0.1f);
        place(free, 500, 200, 0.1f, 0);
        // Each step must lower the free player's speed without reversing it, which shows drag
        // alone, with no border reached.
        for (int i = 0; i < 6; i++) {
            float speed = free.vx;
            run(1, 50 * MS);
            assertTrue(free.vx < speed && free.vx > 0);
        }
        assertTrue(cornered.vx < 0 && cornered.vy > 0);
        assertTrue(cornered.x <= 1000 - cornered.r && cornered.y >= cornered.r);
        // The free player starts with no vertical speed and touches nothing, so it gains none.
        assertEquals(0, free.vy, 0);
    }

    @Test
    public void tailsNearAPlayerLinkToIt() throws Exception {
        Player p = start(1)[0];
        List<TailSharik> tails = all(TailSharik.class);
        TailSharik near = tails.get(0), far = tails.get(1);
        park(p, near, far);
        place(p, 500, 150, 0, 0);
        // The near tail is 60 units off on each axis, about 85 from the player, while the far one
        // is 300 away, and only the near one may link.
        place(near, 560, 210, 0, 0);
        place(far, 800, 150, 0, 0);
        run(10, 10 * MS);
        assertSame(p, near.link);
        assertSame(p.look, near.look);
        // Once linked, the tail is pulled toward its player, so it moves up and left from where it
        // started.
        assertTrue(near.x < 560 && near.y < 210);
        assertNull(far.link);
        // An unlinked tail keeps the look of the field's NOBODY player.
        assertSame(game.field.NOBODY.look, far.look);
    }

    /**
     * Lines the tails up behind the player at rest length, each linked to the one before.
     */
    private void chain(Player p, float y, List<TailSharik> tails) {
        place(p, 100, y, 0, 0);
        Sharik previous = p;
        float x = 100 + p.r;
        for (TailSharik t : tails) {
            // The first step starts from the player's edge, so it adds only this tail's radius.
            // Later steps start from the previous tail's centre and add both radii, which for
            // tails of equal size leaves ROPE_MIN_LENGTH between surfaces.
            x += t.r + TailSharik.ROPE_MIN_LENGTH + (previous == p ? 0 : t.r);
            place(t, x, y, 0, 0);
            t.link = previous;
            t.look = p.look;
            previous = t;
        }
    }

    @Test
    public void aPlayerWithAllTailsWins() throws Exception {
        Player p = start(1)[0];
        park(p);
        List<TailSharik> tails = all(TailSharik.class);
        chain(p, 100, tails);
        // A single 1100 ms step leaves the game running, so a full chain does not end the game at
        // once.
        run(1, 1100 * MS);
        assertEquals(Field.GAME_RUNNING, game.field.getGameState());
        // The last tail breaks away before the second check, so that check does not count.
        TailSharik last = tails.get(tails.size() - 1);
        float x = last.x;
        place(last, 900, 250, 0, 0);
        run(1, 1100 * MS);
        assertEquals(Field.GAME_RUNNING, game.field.getGameState());
        // Putting the last tail back and linking it to the one before restores the full chain, and
        // two more long steps then finish the game.
        place(last, x, 100, 0, 0);
        last.link = tails.get(tails.size() - 2);
        run(2, 1100 * MS);
        assertEquals(Field.GAME_FINISHED, game.field.getGameState());
        // The text is read from the renderer's private message field.
        assertEquals("Player 0 wins!", get(game.renderer, "message"));
    }

    @Test
    public void splitTailsGiveNoWinner() throws Exception {
        Player[] players = start(2);
        park(players);
        List<TailSharik> tails = all(TailSharik.class);
        // Six tails go to the first player and the rest to the second, so neither holds all of
        // them and three long steps leave the game running.
        chain(players[0], 100, tails.subList(0, 6));
        chain(players[1], 300, tails.subList(6, tails.size()));
        run(3, 1100 * MS);
        assertEquals(Field.GAME_RUNNING, game.field.getGameState());
    }
}
