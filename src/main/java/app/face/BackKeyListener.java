package app.face;

import android.view.KeyEvent;
import android.view.View;

public final class BackKeyListener implements android.view.View.OnKeyListener
 {
 public final FacePage page;

public BackKeyListener( FacePage page )
 {
    this.page = page;
 }

@Override
public final boolean onKey( View view, int keyCode, KeyEvent event )
 {
    // Only ACTION_UP counts, so the exit request fires once per press. Returning true consumes the
    // key.
    if( event.getAction()==KeyEvent.ACTION_UP && keyCode==KeyEvent.KEYCODE_BACK )
        {
        FacePage.onExitRequested( page, "返回键：用户验证中取消" );
        return true;
        }
    return false;
 }
}
