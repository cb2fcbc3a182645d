package app.core;

/**
 * Supplies the database handle this object holds.
 */
public interface DatabaseSource {
    i1.c_2 getDatabase();
}
