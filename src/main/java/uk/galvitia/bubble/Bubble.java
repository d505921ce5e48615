/*
 * Holds one bubble's position, type, speed, points and special value as plain mutable fields. The
 * constructor sets all of them together, and each can then be read or changed one at a time
 * through its getter and setter.
 */
package uk.galvitia.bubble;

public class Bubble {

    private float x_coord;
    private float y_coord;

    private int bub_type;

    private float bub_speed;

    private int bub_points;

    private int bub_special;

    /**
     * Package-private, so only classes in this package can create a bubble. Each argument is
     * stored exactly as given, with no range checks.
     */
    Bubble(float x_set, float y_set, int type_set, float speed_set, int points_set, int special) {

        x_coord = x_set;
        y_coord = y_set;

        bub_type = type_set;

        bub_speed = speed_set;

        bub_points = points_set;

        bub_special = special;

    }

    public void setX(float x) {
        x_coord = x;
    }

    public float getX() {
        return x_coord;
    }

    public void setY(float y) {
        y_coord = y;
    }

    public float getY() {
        return y_coord;
    }

    public void setType(int type) {
        bub_type = type;
    }

    public int getType() {
        return bub_type;
    }

    public void setSpeed(float speed) {
        bub_speed = speed;
    }

    public float getSpeed() {
        return bub_speed;
    }

    public void setPoints(int points) {
        bub_points = points;
    }

    public int getPoints() {
        return bub_points;
    }

    public void setSpecial(int spec) {
        bub_special = spec;
    }

    public int getSpec() {
        return bub_special;
    }

}
