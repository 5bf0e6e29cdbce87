// Stand-in for the mobile_scanner plugin: AlreadyStartedException (the scanner was already started).
package scanner;

public class AlreadyStartedException extends Exception {
}
