package app.core;

/** Something that is told which state to show; 0 is its initial state. */
public interface StateHolder {
    void setState(int state);
}
