/*
 * UI task that applies value to one of two views: mode 0 sets it as the status text colour, and
 * any other mode passes it to the status indicator's e method.
 */
package app.face;

public final class ViewUpdateTask implements Runnable {

  public final int mode;
  public final FacePage page;
  public final int value;

  public ViewUpdateTask(FacePage page, int value, int mode) {
    this.mode = mode;
    this.page = page;
    this.value = value;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        page.statusText.setTextColor(value);
        break;
      default:
        page.statusIndicator.e(value);
        break;
    }
  }

}
