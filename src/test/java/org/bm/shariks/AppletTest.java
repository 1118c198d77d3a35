/*
 * Runs the applet the way the standalone host does and checks whether its skin loads far enough to
 * show a menu that Enter turns into a game. enterStartsAGame builds the stub, shows a frame, calls
 * init() and start(), and then presses Enter by calling the applet's key listeners directly. The
 * two tests differ only in the skin path and in whether a menu is expected.
 */
package org.bm.shariks;

import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;

@SuppressWarnings("removal")
public class AppletTest {

    /**
     * Takes the host's steps: a stub whose code base is the working folder, a shown frame, then
     * init() and start(). Returns whether Enter started a game.
     */
    private boolean enterStartsAGame(String skin, boolean menuExpected) throws Exception {
        URL base = new File(".").toURI().toURL();
        Applet applet = new Applet();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return base; }
            public URL getCodeBase() { return base; }
            // Only the skin parameter is answered; every other name gets null.
            public String getParameter(String name) { return "skin".equals(name) ? skin : null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        Frame frame = new Frame();
        frame.add(applet);
        // Unlike the host, which adds the frame insets, this sets the whole frame to 780 x 546.
        frame.setSize(780, 546);
        frame.setVisible(true);
        try {
            applet.init();
            applet.start();
            // The field listens from the start; the menu comes once the skin has loaded.
            if (menuExpected) {
                // waitFor polls up to 200 times, 50 ms apart, so the menu's listener has about ten
                // seconds to join the field's.
                assertTrue(ShariksTest.waitFor(() -> applet.getKeyListeners().length == 2));
            } else {
                // With no menu to wait for, a fixed half second gives the failed load time to
                // finish before the listeners are counted.
                Thread.sleep(500);
                assertEquals(1, applet.getKeyListeners().length);
            }
            ShariksTest.key(applet, KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER);
            // A Keyboarder among the listeners means Enter created a keyboard player, so a game
            // started.
            return Arrays.stream(applet.getKeyListeners()).anyMatch(l -> l instanceof Keyboarder);
        } finally {
            // The game is read from the applet's game field and stopped first, so its render loop
            // has ended before the frame is disposed.
            ShariksTest.stop(ShariksTest.get(applet, "game"));
            applet.destroy();
            frame.dispose();
        }
    }

    @Test
    public void theAppletPlaysWithItsSkin() throws Exception {
        assertTrue(enterStartsAGame("skins/default.bin", true));
    }

    @Test
    public void aMissingSkinShowsNoMenu() throws Exception {
        assertFalse(enterStartsAGame("skins/none.bin", false));
    }
}
