/*
 * Plays the sound held in soundId once a sample finishes loading, at full volume on both channels,
 * priority 1, no loop and normal rate. The loaded sample id and the load status are not checked.
 */
package app.face;

import android.media.SoundPool;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public final class SoundLoadListener
  implements SoundPool.OnLoadCompleteListener {

  public int soundId;

  @Override
  public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
    WLogger.d("T", "PlayVoice BEGIN");
    soundPool.play(soundId, 1.0F, 1.0F, 1, 0, 1.0F);
  }
}
