// Stand-in for appcompat's cascading menu entry: the popup window it shows.
package menu;

public class MenuPopup {
    public Helper helper;

    public interface Helper {
        void setVisible(boolean visible);
    }
}
