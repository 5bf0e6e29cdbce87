/*
 * Mixes an object's hash code by multiply, rotate and multiply; null is mixed from zero.
 */
package app.crash.report;

public abstract class HashUtils {
    public static int hashOf(Object obj) {
        return Integer.rotateLeft((obj == null ? 0 : obj.hashCode()) * -862048943, 15) * 461845907;
    }
}
