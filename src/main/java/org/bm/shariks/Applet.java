/*
 * Hosts the game in a browser applet: init reads the optional skin parameter, builds a Game on a
 * double-buffered blit strategy and loads the skin from the code base, while start and stop are
 * passed on to the Game.
 */
package org.bm.shariks;

import java.awt.BufferCapabilities;
import java.awt.Component;
import java.awt.ImageCapabilities;
import java.awt.image.BufferStrategy;
import java.net.URL;

public class Applet extends java.applet.Applet {

	private BufferStrategy bs = null;
	private Game game;
	
	public void init() {
		setIgnoreRepaint(true);
		String skin = getParameter("skin");		
		if (skin == null) {
			skin = "skins/default.bin";
		}
		// The strategy is built only when none exists yet, so a repeated init keeps the existing
		// one.
		if (bs == null) {
			BufferCapabilities bc =
				new BufferCapabilities(new ImageCapabilities(false), new ImageCapabilities(false), null);
			bs = new Component.BltBufferStrategy(2, bc) {};
		}
		game = new Game(this, bs);
		requestFocus();
		try {
			// A failed skin load is shown as a status message and not thrown, so init still
			// returns normally.
			game.load(new URL(getCodeBase(), skin).openStream());
		} catch (Exception e) {
			game.setStatus("Error loading skin:\n" + e);
		}
	}
	
	public void stop() {
		game.stop();
	}
	
	public void start() {
		game.start();
	}
	
	public void destroy() {
		removeAll();
	}
}
