// Stand-in for androidx.lifecycle: Observer (renamed).
package androidx.lifecycle;

public interface A_2 {
}
