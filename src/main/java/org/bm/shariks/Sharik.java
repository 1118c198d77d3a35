/*
 * Base physics body with mass, radius, drag, position, velocity and acceleration, plus a look used
 * for drawing. The driving and attracting forces default to zero vectors for subclasses to
 * override. The field and collision data are not serialized, so the field stays null until
 * setField is called.
 */
package org.bm.shariks;

import java.io.Serializable;

public abstract class Sharik implements Serializable {
    protected transient Field field = null;
    SharikLook look;
    float m;
    float drag = 10.0f;
    float vx = 0.0f, vy = 0.0f;
    float ax, ay;
    float x, y;
    float r; // radius
    transient int cid; // collision id
    transient float ct; // collision time

    public Sharik() {
    }

    public Sharik(Field field) {
        this.field = field;
    }

    void setField(Field field) {
        this.field = field;
    }

    Vector2D getDrivingForce() {
        return new Vector2D(0.0f, 0.0f);
    }

    Vector2D getAttractingForce(Sharik s) {
        return new Vector2D(0.0f, 0.0f);
    }

    public String toString() {
        return getClass().getName() + "[(" + x + "," + y + "),v=(" + vx + "," + vy + "),m=" + m + ",r=" + r + ")]";
    }
}
