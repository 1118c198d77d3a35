/*
 * Turns one of four key sets into an eight-way direction for a Player by listening for key presses
 * on the game component. Pressing two keys a quarter-turn apart gives the diagonal between them,
 * and releasing one of them falls back to the other. start, stop and setField attach or detach the
 * listener on the field's game component. The direction is not serialized and is reset to -1 after
 * deserialization.
 */
package org.bm.shariks;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.ObjectInputStream;

class Keyboarder extends Player implements KeyListener {
    public static final int KEYS_1 = 0;
    public static final int KEYS_2 = 1;
    public static final int KEYS_3 = 2;
    public static final int KEYS_4 = 3;

    private transient int direction = -1;
    private int keys;

    Keyboarder(Field field, Color color, String name, int keys) {
        super(field, color, name);
        this.keys = keys;
    }

    /**
     * Moves the key listener from the old field's component to the new one; a null field leaves it
     * unregistered.
     */
    void setField(Field field) {
        if (this.field != null) {
            this.field.game.component.removeKeyListener(this);
        }
        super.setField(field);
        if (this.field != null) {
            this.field.game.component.addKeyListener(this);
        }
    }

    void start() {
        field.game.component.addKeyListener(this);
    }

    void stop() {
        field.game.component.removeKeyListener(this);
    }

    public void keyPressed(KeyEvent e) {
        int d = keyCodeToDirection(e.getKeyCode());
        if(d < 0) {
            return; // Ignore unbound keys
        }
        // Directions count clockwise from NORTH=0 in 45-degree steps. If the two keys are 90
        // degrees apart, the diagonal between them is chosen. Example: holding NORTH (0) and
        // pressing EAST (2) fails the first test, passes (0+2)%8==2 and gives 1, NORTHEAST;
        // holding EAST and pressing NORTH gives 1 as well. Any other key, including the opposite
        // one, replaces the direction.
        if(direction < 0) {
            direction = d;
        } else if((d + 2)%8 == direction) {
            direction = (d + 1)%8;
        } else if((direction + 2)%8 == d) {
            direction = (direction + 1)%8;
        } else {
            direction = d;
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * Releasing the key of the current direction stops movement. Example: at NORTHEAST (1),
     * releasing NORTH (0) passes (0+1)%8==1 and gives 2, EAST; releasing EAST (2) passes
     * (1+1)%8==2 and gives (1+7)%8=0, NORTH. Any other release is ignored.
     */
    public void keyReleased(KeyEvent e) {
        if(direction < 0) {
            return; // Not moving
        }
        int d = keyCodeToDirection(e.getKeyCode());
        if(d < 0) {
            return; // Ignore unbound keys
        }
        if(direction == d) {
            direction = -1;
        } else if((d + 1)%8 == direction) {
            direction = (direction + 1)%8;
        } else if((direction + 1)%8 == d) {
            direction = (direction + 7)%8;
        }
    }

    /**
     * Returns -1 for keys outside this player's set, or when keys holds none of the four known
     * sets.
     */
    private int keyCodeToDirection(int keyCode) {
        switch(keys) {
            case KEYS_1:
                switch(keyCode) {
                    case KeyEvent.VK_UP:    return NORTH;
                    case KeyEvent.VK_LEFT:  return WEST;
                    case KeyEvent.VK_DOWN:  return SOUTH;
                    case KeyEvent.VK_RIGHT: return EAST;
                }
                break;                       
            case KEYS_2:
                switch(keyCode) {
                    case KeyEvent.VK_P:
                        return NORTH;
                    case KeyEvent.VK_SEMICOLON:
                        return SOUTH;
                    case KeyEvent.VK_L:
                        return WEST;
                    case KeyEvent.VK_QUOTE:
                        return EAST;
                }
                break;                       
            case KEYS_3:
                switch(keyCode) {
                    case KeyEvent.VK_Y:     return NORTH;
                    case KeyEvent.VK_G:     return WEST;
                    case KeyEvent.VK_H:     return SOUTH;
                    case KeyEvent.VK_J:     return EAST;
                }
                break;                       
            case KEYS_4:
                switch(keyCode) {
                    case KeyEvent.VK_W:     return NORTH;
                    case KeyEvent.VK_A:     return WEST;
                    case KeyEvent.VK_S:     return SOUTH;
                    case KeyEvent.VK_D:     return EAST;
                }
                break;                       
        }
        return -1;
    }

    protected int getDirection() {
        return direction;
    }

    /**
     * A deserialized direction would otherwise be 0, which is NORTH and moves the player;
     * resetting it to -1 leaves the player still.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

        in.defaultReadObject();
        direction = -1;
    }
}
