/*
 * Reads named images from a resource stream and keeps them for the renderer: tail, crazy,
 * background, foreground and up to eight head images indexed by orientation. Progress is reported
 * through the game status text while loading runs.
 */
package org.bm.shariks;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;

import org.bm.util.ResourceLoader;

class Skin {
    private final Game game;
    private Image[] head = new Image[8];
    private Image tail = null;
    private Image crazy = null;
    private Image background = null;
    private Image foreground = null;
    Thread loadThread;

    Skin(Game game) {
        this.game = game;
    }

    void load(InputStream in) throws IOException, InterruptedException {
        ResourceLoader resourceLoader = new ResourceLoader(game.component, "Shariks Skin", in);
        while (true) {
            // loadNext() reports progress on a 0 to 255 scale, where 255 means done; for example,
            // 128 shows as 50%.
            int progress = resourceLoader.loadNext();
            game.setStatus("Loading Skin (" + (progress * 100 / 255) + "%)...");
            if (progress == 255) {
                break;
            }
            String name = resourceLoader.getResourceName();
            switch (resourceLoader.getResourceType()) {
                case ResourceLoader.TYPE_IMAGE:
                    if ("sharik-tail".equals(name)) {
                        tail = resourceLoader.getImage();
                    } else if ("sharik-crazy".equals(name)) {
                        crazy = resourceLoader.getImage();
                    } else if ("background".equals(name)) {
                        background = resourceLoader.getImage();
                    } else if ("foreground".equals(name)) {
                        foreground = resourceLoader.getImage();
                    } else if (name.startsWith("sharik-head")) {
                        // The digits after the 11-character prefix choose the slot, so
                        // sharik-head3 fills head[3]. Indices of 8 and above are skipped, and a
                        // non-numeric suffix throws NumberFormatException out of load().
                        int index = Integer.parseInt(name.substring(11));
                        if (index < head.length) {
                            head[index] = resourceLoader.getImage();
                        }
                    }
                    break;
            }
        }
    }

    Image getCrazyImage() {
        return crazy;
    }

    Image getTailImage() {
        return tail;
    }

    /**
     * Orientation must be 0 to 7; a slot the skin did not supply returns null.
     */
    Image getHeadImage(int orientation) {
        return head[orientation];
    }

    Image getBackground() {
        return background;
    }

    Image getForeground() {
        return foreground;
    }
}
