/*
 * Runs one of five small jobs, selected by kind, all sharing a single int argument and an untyped
 * payload. Kind 0 sets the reflect color on the owner page's preview mask, and kind 1 tries the
 * hosts of a HostList in turn. Kind 2 makes guarded calls on a G_2 payload under a lock it
 * supplies. Kind 3 reports a load result to a copied list of InitListener objects, and every other
 * kind passes the int to an IntCallback.
 */
package app.face;

import android.content.Context;

import com.ss.android.ttvecamera.D_2;
import com.ss.android.ttvecamera.G_2;
import com.ss.android.ttvecamera.h;
import com.tencent.cloud.huiyansdkface.facelight.ui.widget.PreviewMask;
import com.tencent.turingcam.HDnuc;
import com.tencent.turingcam.yiZAu;
import com.tencent.turingcam.yio3k;

import callback.IntCallback;
import init.InitListener;
import net.HostRequest;
import probe.HostList;
import probe.HostProbe;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class TaskRunnable implements Runnable
 {
 /**
  * Its meaning depends on kind: the color in kind 0, both timeouts in kind 1, and the load result
  * in kind 3, where 1 means loaded.
  */
 public final int arg;
 public final int kind;
 public final Object payload;

public TaskRunnable( int arg, int kind, Object callback )
 {
    this.kind = kind;
    payload = callback;
    this.arg = arg;
 }

/**
 * Builds a kind-3 task. A null list fails here with the given message. The list is copied, so
 * later changes to the caller's list do not change who is notified, and the Throwable is not kept.
 */
public TaskRunnable( List list, int i, Throwable th )
 {
    kind = 3;
    Intrinsics.checkNotNull( list, "initCallbacks cannot be null" );
    payload = new ArrayList( list );
    arg = i;
 }

@Override
public final void run()
 {
    switch( kind )
        {
        case 0:
            // If the owner page's mask is null, the color is dropped.
            PreviewMask previewMask = ((ReflectListener)payload).owner.previewMask;
            if( previewMask!=null )
                previewMask.setReflectColor( arg );
            return;
        case 1:
            Context context;
            // The context is read under the class lock of yio3k; if yiZAu.b returns false for it,
            // no host is tried.
            synchronized( yio3k.class )
                {
                context = yio3k.a;
                }
            if( ! yiZAu.b( context ) )
                return;
            // Tries each host in turn until one probe starts without an error.
            for( int i = 0; i < ((HostList)payload).hosts.length; i++ )
                {
                try
                    {
                    HostRequest request = new HostRequest( ((HostList)payload).hosts[ i ] );
                    // The same arg sets both timeouts, so an arg of 3000 sets each to 3000, while
                    // zero or a negative value leaves the HostRequest defaults in place.
                    int connectTimeout = arg;
                    if( connectTimeout > 0 )
                        request.connectTimeout = connectTimeout;
                    int readTimeout = arg;
                    if( readTimeout > 0 )
                        request.readTimeout = readTimeout;
                    HostProbe probe = new HostProbe( request );
                    HDnuc.a( probe, probe.handler, probe.payload );
                    ((HostList)payload).activeIndex = i;
                    return;
                    }
                catch( Throwable unused )
                    {
                    }
                }
            return;
        case 2:
            // Nothing below runs unless G_2.x returns non-null; the final calls further need G_2.f
            // to be true and n(arg) to return true.
            synchronized( G_2.d( (G_2)payload ) )
                {
                if( G_2.x( (G_2)payload )!=null )
                    {
                    boolean isSupported = G_2.x( (G_2)payload ).n( arg );
                    if( G_2.f( (G_2)payload ) && isSupported )
                        {
                        h camera = G_2.i( (G_2)payload );
                        G_2.x( (G_2)payload );
                        ((D_2)camera).d( 115, 0, "exposure compensation" );
                        G_2.h( (G_2)payload );
                        }
                    }
                }
            return;
        case 3:
            ArrayList arrayList = (ArrayList)payload;
            int size = arrayList.size();
            int i2 = arg;
            // Only exactly 1 counts as loaded; any other value, such as 0 or 2, makes every
            // listener get onLoadFailed.
            if( i2==1 )
                {
                for( int i3 = 0; i3 < size; i3++ )
                    ((InitListener)arrayList.get( i3 )).onLoaded();
                }
            else
                {
                for( int i4 = 0; i4 < size; i4++ )
                    ((InitListener)arrayList.get( i4 )).onLoadFailed();
                }
            return;
        default:
            ((IntCallback)payload).onValue( arg );
            return;
        }
 }
}
