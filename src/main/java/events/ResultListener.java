package events;

/** Tells how many results there are. */
public interface ResultListener {
    int getCount();
}
