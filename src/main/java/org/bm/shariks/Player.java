/*
 * A controllable sharik with fixed mass and radius that turns the value of getDirection() into a
 * driving force. The base getDirection() returns -1, so a plain Player never pushes itself;
 * subclasses supply directions 0 to 7 clockwise from NORTH. The last non-negative direction is
 * kept as the orientation.
 */
package org.bm.shariks;

import java.awt.Color;

public class Player extends Sharik {
    static final int NORTH     = 0;
    static final int NORTHEAST = 1;
    static final int EAST      = 2;
    static final int SOUTHEAST = 3;
    static final int SOUTH     = 4;
    static final int SOUTHWEST = 5;
    static final int WEST      = 6;
    static final int NORTHWEST = 7;
    static final float DRIVING_FORCE = 18.0f;
    static final float P_DRIVING_FORCE = DRIVING_FORCE / (float)Math.sqrt(2.0); // f1^2 + f2^2 == f^2, f1 == f2
    static final float MASS = 34000.0f;
    static final float RADIUS = 12.0f;

    private int orientation = NORTH;
    private String name;

    public Player(Field field, Color color, String name) {
        super(field);
        m = MASS;
        r = RADIUS;
        this.name = name;
        look = new DefaultSharikLook(color);
    }

    public String getName() {
        return name;
    }

    protected int getDirection() {
        return -1;
    }

    int getOrientation() {
        return orientation;
    }

    void start() {
    }

    void stop() {
    }

    /**
     * Adds a push of size DRIVING_FORCE to the base force. Cardinal directions use one axis;
     * diagonals put P_DRIVING_FORCE (about 12.73) on both. Y grows downward, so NORTH is negative
     * y. With no direction, the orientation keeps its last value.
     */
    Vector2D getDrivingForce() {
        Vector2D f = super.getDrivingForce();
        int direction = getDirection();
        if(direction < 0) {
            return f;
        }
        orientation = direction;
        switch (direction) {
            case NORTH:
                f.add(0, -DRIVING_FORCE);
                break;
            case NORTHEAST:
                f.add(P_DRIVING_FORCE, -P_DRIVING_FORCE);
                break;
            case EAST:
                f.add(DRIVING_FORCE, 0);
                break;
            case SOUTHEAST:
                f.add(P_DRIVING_FORCE, P_DRIVING_FORCE);
                break;
            case SOUTH:
                f.add(0, DRIVING_FORCE);
                break;
            case SOUTHWEST:
                f.add(-P_DRIVING_FORCE, P_DRIVING_FORCE);
                break;
            case WEST:
                f.add(-DRIVING_FORCE, 0);
                break;
            case NORTHWEST:
                f.add(-P_DRIVING_FORCE, -P_DRIVING_FORCE);
                break;
        }
        return f;
    }
}
