/*
 * Loads skins through Game.init and reads back the status texts the game shows, which an
 * overridden setStatus records. It checks the shipped skin, a stream with another title and a
 * stream cut short. load waits for the menu and returns the status shown just before the menu's
 * own.
 */
package org.bm.shariks;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class SkinTest extends ShariksTest {
    /**
     * The list is copy-on-write because statuses may be added while the test thread is reading it.
     */
    private final List<String> statuses = new CopyOnWriteArrayList<String>();

    @Override
    Game newGame() {
        return new Game(frame, frame.getBufferStrategy()) {
            @Override
            void setStatus(String text) {
                // String.valueOf stores a null text as "null" instead of failing.
                statuses.add(String.valueOf(text));
                super.setStatus(text);
            }
        };
    }

    /**
     * Starts the game on the stream and returns the status shown before the menu.
     */
    private String load(InputStream in) throws Exception {
        game.init(in);
        // The menu sets its status, then listens beside the field.
        assertTrue(waitFor(() -> frame.getKeyListeners().length == 2));
        assertTrue(statuses.get(statuses.size() - 1).contains("> Single Player <"));
        // The entry before the menu's is the loader's last status: the 100% text on success or the
        // error text on failure.
        return statuses.get(statuses.size() - 2);
    }

    @Test
    public void theShippedSkinHoldsEveryImage() throws Exception {
        assertEquals("Loading Skin (100%)...", load(Files.newInputStream(Paths.get("skins/default.bin"))));
        Skin skin = game.skin;
        for (int i = 0; i < 8; i++) {
            // A width above zero shows that each of the 8 head images was decoded.
            assertTrue(skin.getHeadImage(i).getWidth(null) > 0);
        }
        for (java.awt.Image image : Arrays.asList(skin.getTailImage(), skin.getCrazyImage(), skin.getBackground(), skin.getForeground())) {
            assertTrue(image.getWidth(null) > 0);
        }
    }

    @Test
    public void aStreamWithAnotherTitleIsRefused() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("Other Skin");
        // The count is never read, because the title check throws first.
        out.writeInt(0);
        String status = load(new ByteArrayInputStream(bytes.toByteArray()));
        assertTrue(status, status.startsWith("Error loading skin:\njava.io.IOException"));
        // After the failure the skin holds no tail image, yet the menu still comes up.
        assertNull(game.skin.getTailImage());
    }

    @Test
    public void aTruncatedSkinEndsInAnError() throws Exception {
        byte[] skin = Files.readAllBytes(Paths.get("skins/default.bin"));
        // Cutting the file in half makes a read run past its end, which the status reports as an
        // EOFException.
        String status = load(new ByteArrayInputStream(Arrays.copyOf(skin, skin.length / 2)));
        assertTrue(status, status.startsWith("Error loading skin:\njava.io.EOFException"));
    }
}
