/*
 * Holds a 1000 by 700 world-unit playing area, its balls and the game state, and advances the
 * physics. start places the balls at random spots without overlap and sets the running state;
 * update then takes the elapsed nanoseconds, moves the balls by stepping from one contact to the
 * next, and about once a second checks whether a single player owns every tail ball in one linked
 * chain. The same winner on two checks in a row ends the game. Escape and Pause switch states, and
 * changeGameState stops or restarts the players and toggles lazy rendering.
 */
package org.bm.shariks;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class Field extends KeyAdapter {

	public static final int GAME_NOT_STARTED = -1;
	public static final int GAME_PAUSED = 0;
	public static final int GAME_MENU = 1;
	public static final int GAME_FINISHED = 2;
	public static final int GAME_RUNNING = 3;
	public static final long WINNER_CHECK_TIME = 1000L*1000*1000;

	final float width; 
	final float height;
	
	final Game game;
	private Player[] players = new Player[0];
	private List<Sharik> shariks = new ArrayList<Sharik>();
	private List<Sharik> shuffledShariks;
	final Player NOBODY = new Player(this,Color.WHITE,"Nobody");
	private int state = GAME_NOT_STARTED;
	private boolean resumed = false;
	/**
	 * Elapsed time is counted upward from Long.MIN_VALUE and reset to it after each winner check.
	 */
	private long timeSinceWinnerCheck = Long.MIN_VALUE;
	private Player candidate = null;
	
	/**
	 * Negative collision ids mark the last hit as a wall; pair hits use positive ids from
	 * updatePositions, and 0 means no hit yet this frame.
	 */
	private static final int BORDER_VERTICAL = -1;
	private static final int BORDER_HORIZONTAL = -2;	
	
	Field(Game game) {
		width = 1000;
		height = 700;
		this.game = game;
	}
		
	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_ESCAPE:
			if (state == GAME_RUNNING || state == GAME_PAUSED) {
				changeGameState(GAME_MENU);
				game.displayMenu();
			}
			break;
		case KeyEvent.VK_PAUSE:
			if (state == GAME_RUNNING) {
				changeGameState(GAME_PAUSED);
				game.renderer.setMessage("*** Pause ***");
			} else if (state == GAME_PAUSED) {
				game.renderer.setMessage(null);
				changeGameState(GAME_RUNNING);
			}
			break;
		}
	}
			
	synchronized void render(Graphics2D g) {
		float scale = getScale();
		for (Sharik s1: shariks)
			if (s1 instanceof TailSharik) {
				Sharik s2 = ((TailSharik) s1).link;
				if (s2 != null) {
					// The rope fades linearly with length, opaque at zero and invisible at
					// ROPE_MAX_LENGTH; e.g. half that length gives 255 - 127 = 128.
					int alpha = 255 - (int) (Math.sqrt(
							(s1.x - s2.x) * (s1.x - s2.x) +
							(s1.y - s2.y) * (s1.y - s2.y)) * 255.0 / TailSharik.ROPE_MAX_LENGTH);
					if (alpha > 0) {
						g.setColor(new Color(255, 255, 255, alpha));
						g.draw(new Line2D.Float(s1.x * scale, s1.y * scale, s2.x * scale, s2.y * scale));
					}
				} else {
					// An unlinked tail ball gets a half-transparent stub toward its upper left,
					// reaching one unit past its radius on each axis.
					g.setColor(new Color(255, 255, 255, 127));
					g.draw(new Line2D.Float(
							(s1.x - s1.r - 1.0f) * scale, (s1.y - s1.r - 1.0f) * scale, s1.x * scale, s1.y * scale));
				}
			}
		for (Sharik s: shariks) {
			int x = (int) (s.x * scale);
			int y = (int) (s.y * scale);
			g.translate(x, y);
			s.look.render(s, g, 0);
			g.translate(-x, -y);
		}
	}
		
	float getScale() {
		// The smaller ratio keeps the whole field visible; e.g. a 500 by 700 area gives min(0.5,
		// 1.0) = 0.5.
		return Math.min((float) game.getWidth() / width, (float) game.getHeight() / height);
	}
	
	synchronized void start(Player[] players) {
		this.players = players;
		shariks.clear();
		// One player gets 3 crazy and 20 tail balls, any other count 1 and 11; players are added
		// last, so they are placed last.
		if (players.length == 1) {
			for (int i=1; i<=3; i++) shariks.add(new CrazySharik(this));
			for (int i=1; i<=20; i++) shariks.add(new TailSharik(this));
		} else {
			for (int i=1; i<=1; i++) shariks.add(new CrazySharik(this));
			for (int i=1; i<=11; i++) shariks.add(new TailSharik(this));
		}
		for (Player p: players) shariks.add(p);
		
		shuffledShariks = new ArrayList<Sharik>(shariks);
		
		for (int i=0; i<shariks.size(); i++) {
			Sharik s1 = shariks.get(i);
			// Retries a random spot that keeps the ball inside the walls until it overlaps none
			// placed before it; the loop has no retry limit.
			do {
				s1.x = (width - s1.r * 2) * (float) Math.random() + s1.r;
				s1.y = (height - s1.r * 2) * (float) Math.random() + s1.r;
				boolean free = true;
				for (int j=0; j<i; j++) {
					Sharik s2 = shariks.get(j); 
					if ((s2.x - s1.x) * (s2.x - s1.x) + (s2.y - s1.y) * (s2.y - s1.y) <= (s2.r + s1.r) * (s2.r + s1.r)) {
						free = false;
						break;
					}
				}
				if (free) break;
			} while (true);
		}
		changeGameState(GAME_RUNNING);
	}
	
	synchronized void changeGameState(int state) {
		this.state = state;
		switch (state) {
		case GAME_PAUSED:
		case GAME_MENU:
		case GAME_FINISHED:
			stop();
			game.setLazyRenderMode(true);
			break;
		case GAME_RUNNING:
			resume();
			game.setLazyRenderMode(false);
			break;
		}
	}
	
	public int getGameState() {
		return state;
	}	
	
	private void stop() {		
		for (Player p: players) p.stop();
	}
	
	private void resume() {
		for (Player p: players) p.start();
		resumed = true;
	}	
	
	/**
	 * The first call after resume discards its lag, which may span the time the game was not
	 * running.
	 */
	void update(long lag) {
		if (state != GAME_RUNNING) return;
		if (resumed) {
			resumed = false;
			return;
		}
		updatePositions(lag);
		timeSinceWinnerCheck += lag;
		// Fires once more than WINNER_CHECK_TIME nanoseconds, one second, have been added since
		// the last reset.
		if (timeSinceWinnerCheck > Long.MIN_VALUE + WINNER_CHECK_TIME) {
			timeSinceWinnerCheck = Long.MIN_VALUE;
			if (candidate == null)
				candidate = findWinner();
			else {
				Player oldCandidate = candidate;
				candidate = findWinner(); 
				// The same player must win two checks in a row; a null result in between clears
				// the candidate.
				if (oldCandidate == candidate) {
					changeGameState(GAME_FINISHED);
					game.renderer.setMessage(candidate.getName() + " wins!");
					// The menu comes up three seconds later on its own thread, so update returns
					// at once.
					new Thread() {
						public void run() {
							try {
								sleep(3000);
							}
							catch (InterruptedException e) {
								return;
							}
							game.displayMenu();
						}
					}.start();
				}
			}
		}
	}
	
	/**
	 * Gives a player only if every tail ball wears that player's look and all of them join one
	 * chain. The first loop marks balls linked straight to the player and counts the rest in n;
	 * the sweeps then spread the mark along links, lowering n once per newly marked ball, so n
	 * reaches zero only when none is left unmarked.
	 */
	private Player findWinner() {
		Player candidate = null;
		TailSharik ts = null;
		int n = 0;
		boolean linkedToPlayer = false;
		for (Sharik s: shariks) {
			if (s instanceof TailSharik) {
				ts = (TailSharik) s;
				Player player = null;
				for (Player p: players)
					if (ts.look == p.look) player = p;
				if (ts.link == player) {
					linkedToPlayer = true;
					ts.linked = true;
				} else {
					ts.linked = false;
					n++;
				}
				// A tail ball of no player's look, or a second player's look, rules out any
				// winner.
				if (player == null) return null;
				if (candidate == null)
					candidate = player;
				else if (candidate != player)
					return null;
			}
		}
		// With no ball hanging on the player, the last tail ball seeds the chain, so balls linked
		// only among themselves can still count.
		if (!linkedToPlayer) {
			ts.linked = true;
			n--;
		}
		// Repeating the sweep once per ball lets the mark cross a chain of any length in any list
		// order.
		for (int i=1; i<=shariks.size(); i++) 
			for (Sharik s: shariks) {
				if (s instanceof TailSharik) {
					ts = (TailSharik) s;
					if (ts.link instanceof TailSharik && (((TailSharik) ts.link).linked || ts.linked)) {
						// Only a link with exactly one marked end marks a new ball, keeping n
						// exact.
						if (!(((TailSharik) ts.link).linked && ts.linked)) {
							n--;
							((TailSharik) ts.link).linked = true;
							ts.linked = true;
						}
					}
				}
			}
		return (n == 0) ? candidate : null; 
	}
	
	/**
	 * Forces fix each ball's acceleration for the frame; then each pass finds the earliest ball or
	 * wall contact in the time left, moves all balls to it and resolves just that contact, until
	 * the frame's t milliseconds are used.
	 */
	private void updatePositions(long lag) {
		float t = lag * 1e-6f; // milliseconds
		int n = shariks.size();
		// Shuffling varies which of several equal-time contacts wins the strict comparison below.
		Collections.shuffle(shuffledShariks, Game.random);
		int cid = 1;
		for (int i=0; i<n; i++) {
			Sharik s1 = shuffledShariks.get(i);
			Vector2D f = s1.getDrivingForce();
			f.add(-s1.vx * s1.drag, -s1.vy * s1.drag);
			for (int j=0; j<n; j++) if (i != j) {
				Sharik s2 = shuffledShariks.get(j);
				f.add(s2.getAttractingForce(s1));
				f.sub(s1.getAttractingForce(s2));
			}
			s1.ax = f.x / s1.m;
			s1.ay = f.y / s1.m;
			// Clearing the last-contact time and id lets balls already touching be hit at time
			// zero.
			s1.ct = -1.0f;
			s1.cid = 0;
		}
		float dt = 0.0f;
		while (dt < t) {
			float ct = t - dt;
			Sharik cs1 = null, cs2 = null;
			for (int i=0; i<n; i++) {
				Sharik s1 = shuffledShariks.get(i);
				for (int j=i+1; j<n; j++) {
					Sharik s2 = shuffledShariks.get(j);
					// Solves |Δp + Δv·τ| = r1 + r2, that is a·τ² + 2b·τ + c = 0, with roots (-b ±
					// √(b² - ac)) / a; c below zero means they already overlap.
					float a = (s1.vx - s2.vx) * (s1.vx - s2.vx) +
							  (s1.vy - s2.vy) * (s1.vy - s2.vy);
					if (a == 0.0f) continue;
					float b = (s1.vx - s2.vx) * (s1.x - s2.x) +
							  (s1.vy - s2.vy) * (s1.y - s2.y);
					float c = (s1.x - s2.x) * (s1.x - s2.x) +
							  (s1.y - s2.y) * (s1.y - s2.y)
							  - (s1.r + s2.r) * (s1.r + s2.r);
					float d = b * b - a * c;
					if (d < 0) continue;
					float t1 = (-b - (float) Math.sqrt(d)) / a;
					float t2 = (-b + (float) Math.sqrt(d)) / a;
					if (t2 >= 0 && t2 < t1)
						t1 = t2;
					// A contact at exactly zero counts only if this pair was not the one just
					// resolved at this instant, so one hit is not resolved again and again.
					if (t1 < ct && (t1 > 0 ||
							(t1 == 0 && (s1.ct < dt + t1 || s2.ct < dt + t1 || s1.cid != s2.cid)))) {
						ct = t1;
						cs1 = s1;
						cs2 = s2;
					}
				}
				// Time to a side wall is the gap to x = r or x = width - r divided by the x
				// velocity.
				if (s1.vx < 0) {
					float t1 = (s1.r - s1.x) / s1.vx;
					if (t1 < ct && (t1 > 0 || (t1 == 0 && (s1.ct < dt + t1 || s1.cid != BORDER_VERTICAL)))) {
						ct = t1;
						cs1 = s1;
						cs2 = null;
					}
				} else if (s1.vx > 0) {
					float t1 = (width - s1.r - s1.x) / s1.vx; 
					if (t1 < ct && (t1 > 0 || (t1 == 0 && (s1.ct < dt + t1 || s1.cid != BORDER_VERTICAL)))) {
						ct = t1;
						cs1 = s1;
						cs2 = null;
					}
				}
				// Floor and ceiling hits are stored with cs1 null and the ball in cs2, which is
				// how the step below tells them from side-wall hits.
				if (s1.vy < 0) {
					float t1 = (s1.r - s1.y) / s1.vy;
					if (t1 < ct && (t1 > 0 || (t1 == 0 && (s1.ct < dt + t1 || s1.cid != BORDER_HORIZONTAL)))) {
						ct = t1;
						cs1 = null;
						cs2 = s1;
					}
				} else if (s1.vy > 0) {
					float t1 = (height - s1.r - s1.y) / s1.vy; 
					if (t1 < ct && (t1 > 0 || (t1 == 0 && (s1.ct < dt + t1 || s1.cid != BORDER_HORIZONTAL)))) {
						ct = t1;
						cs1 = null;
						cs2 = s1;
					}
				}				
			}
			dt += ct;
			// Positions move with the old velocity, then acceleration is added over the same ct.
			for (int i=0; i<n; i++) {
				Sharik s = shuffledShariks.get(i);
				s.x = s.x + s.vx * ct;
				s.y = s.y + s.vy * ct;
				s.vx = s.vx + s.ax * ct;
				s.vy = s.vy + s.ay * ct;
			}
			if (cs1 != null) {
				if (cs2 != null) {
					float rx = cs1.x - cs2.x;
					float ry = cs1.y - cs2.y;
					float lr = (float) Math.sqrt(rx * rx + ry * ry);
					float v1 = (rx * cs1.vx + ry * cs1.vy) / lr;
					float v2 = (rx * cs2.vx + ry * cs2.vy) / lr;
					float vtx1 = cs1.vx - rx * v1 / lr;
					float vty1 = cs1.vy - ry * v1 / lr;
					float vtx2 = cs2.vx - rx * v2 / lr;
					float vty2 = cs2.vy - ry * v2 / lr;
					float oldV1 = v1;
					// One-dimensional elastic collision along the line of centres, tangential
					// parts kept; with equal masses the two normal speeds simply swap.
					v1 = ((cs1.m - cs2.m) * v1 + 2 * cs2.m * v2) / (cs1.m + cs2.m);
					v2 = ((cs2.m - cs1.m) * v2 + 2 * cs1.m * oldV1) / (cs2.m + cs1.m);
					cs1.vx = vtx1 + rx * v1 / lr; 
					cs1.vy = vty1 + ry * v1 / lr;
					cs2.vx = vtx2 + rx * v2 / lr;
					cs2.vy = vty2 + ry * v2 / lr;
					cs1.ct = dt;
					cs2.ct = dt;
					// A fresh shared id marks the pair so the zero-time check skips it.
					int i = cid++;
					cs2.cid = i;
					cs1.cid = i;
				} else {
					cs1.vx = -cs1.vx;
					cs1.ct = dt;
					cs1.cid = BORDER_VERTICAL;
				}
			} else {
				if (cs2 != null) {
					cs2.vy = -cs2.vy;
					cs2.ct = dt;
					cs2.cid = BORDER_HORIZONTAL;
				}
			}
		}
	}
}
