// Stand-in for androidx.core: OnApplyWindowInsetsListener (renamed).
package k0;

public interface h {
    S_2 c(S_2 insets);
}
