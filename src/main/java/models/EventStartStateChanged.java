/*
 * Holds one boolean start flag, set by the constructor.
 */
package models;

public class EventStartStateChanged {
    public boolean isStart;

    public EventStartStateChanged(boolean isStart) {
        this.isStart = isStart;
    }
}
