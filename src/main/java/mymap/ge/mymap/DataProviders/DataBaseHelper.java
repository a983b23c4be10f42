/*
 * One shared instance returns the fixed schema version that MyApplication passes to the database
 * source when it first builds the store.
 */
package mymap.ge.mymap.DataProviders;

/**
 * Carries the local database schema version; a change clears the stored catalog and radar versions.
 */
public class DataBaseHelper {
    private static final int DB_VERSION = 1;
    private static final DataBaseHelper instance = new DataBaseHelper();

    public static DataBaseHelper getInstance() {
        return instance;
    }

    public int getVersion() {
        return DB_VERSION;
    }
}
