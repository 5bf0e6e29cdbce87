// Stand-in for the sqflite plugin's open database handle.
package sqlitedb;

public class DatabaseHandle {
}
