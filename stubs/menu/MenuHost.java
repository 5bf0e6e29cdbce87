// Stand-in for appcompat's cascading menu popup: its refresh guard.
package menu;

public class MenuHost {
    public boolean suppressRefresh;
}
