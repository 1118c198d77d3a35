package org.bm.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads named resources one at a time from a stream written with DataOutputStream: the title
 * (UTF), the number of resources (int), then for each its type (byte, 8 for an image), its name
 * (UTF), its length (int) and that many bytes (an image in PNG, GIF or JPEG).
 */
public class ResourceLoader {
    public static final int TYPE_IMAGE = 8;

    private final Component component;
    private final DataInputStream in;
    private final int count;
    private int loaded = 0;
    private String name;
    private int type;
    private Image image;

    /**
     * Refuses a stream whose title is not the one asked for.
     */
    public ResourceLoader(Component component, String title, InputStream in) throws IOException {
        this.component = component;
        this.in = new DataInputStream(in);
        String found = this.in.readUTF();
        if (!title.equals(found)) {
            throw new IOException("Not a " + title + ": " + found);
        }
        count = this.in.readInt();
    }

    /**
     * Returns the progress after reading the next resource, 0 to 254, or 255 once all are read.
     * An image is waited for until it is complete.
     */
    public int loadNext() throws IOException, InterruptedException {
        if (loaded >= count) {
            in.close();
            return 255;
        }
        type = in.readByte();
        name = in.readUTF();
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        image = null;
        if (type == TYPE_IMAGE) {
            image = component.getToolkit().createImage(data);
            MediaTracker tracker = new MediaTracker(component);
            tracker.addImage(image, 0);
            tracker.waitForID(0);
            if (tracker.isErrorID(0)) {
                throw new IOException("Bad image: " + name);
            }
        }
        loaded++;
        return loaded * 254 / count;
    }

    public String getResourceName() {
        return name;
    }

    public int getResourceType() {
        return type;
    }

    public Image getImage() {
        return image;
    }
}
