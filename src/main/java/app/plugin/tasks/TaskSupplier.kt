/*
 * A function object whose kind decides how payload is cast and what invoke does. Kind 0 runs a
 * PushBroadcastTask and returns Unit. Kind 1 returns whatever finishResult gives for a broadcast
 * PendingResult. Kind 2 returns the CameraManager, and kind 3 removes a file's path from
 * FileRegistry. Any other kind returns a produced file after checking that it is a preferences_pb
 * file. A payload of the wrong type for its kind throws ClassCastException.
 */
package app.plugin.tasks

import android.content.BroadcastReceiver
import android.hardware.camera2.CameraManager

import com.caltetro.wedo.WedoJPushDeliveryReceiver

import device.CameraContext

import files.FileSource

import java.io.File

import storage.FileRegistry

class TaskSupplier(
    val payload: Any,
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        val value = when (kind) {
            0 -> {
                (payload as PushBroadcastTask).run()
                Unit
            }

            1 -> {
                WedoJPushDeliveryReceiver.finishResult(payload as BroadcastReceiver.PendingResult)
            }

            2 -> {
                (payload as CameraContext).context.getSystemService("camera") as CameraManager
            }

            3 -> {
                val file = payload as File
                // The removal happens under FileRegistry.lock and is keyed by absolute path; a
                // path that is not registered is a no-op.
                synchronized(FileRegistry.lock) {
                    FileRegistry.paths.remove(file.absolutePath)
                }
                Unit
            }

            else -> {
                val file = (payload as FileSource).produce() as File
                val string = file.name
                // With no dot the extension is "", which throws. "settings.preferences_pb" passes,
                // but "a.PREFERENCES_PB" fails because equals is case-sensitive.
                val extension = string.substringAfterLast('.', "")
                if (!extension.equals("preferences_pb")) {
                    throw IllegalStateException(("File extension for file: $file does not match required extension for Preferences file: preferences_pb").toString())
                }
                file.absoluteFile
            }
        }
        return value
    }
}
