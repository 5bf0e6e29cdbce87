/*
 * Routes Flutter method-channel calls to native Android actions, and the handlerType given at
 * construction decides which group of method names an instance answers. The groups are predictive
 * back, sending the task to the background, downloading and installing an app update, and checking
 * for a fixed package and starting a payment task. Each path answers the Flutter Result once:
 * every early exit calls success, error or notImplemented and then returns. The update methods fit
 * together: enqueueDownload returns the id that getDownloadProgress takes, and installApk takes a
 * path such as the file the download writes into the app's external Downloads folder.
 */
package app.plugin.tasks

import app.ui.PredictiveBackRunnable

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Log

import androidx.core.content.FileProvider

import com.caltetro.wedo.MainActivity

/**
 * activity supplies the context, package manager and UI thread for every branch. Any handlerType
 * other than 0, 1 or 2 falls through to the payment branch.
 */
class MainMethodCallHandler(val activity: MainActivity, val handlerType: Int) : io.flutter.plugin.common.MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: io.flutter.plugin.common.MethodCall, result: io.flutter.plugin.common.MethodChannel.Result) {
        // handlerType selects which method channel this handler serves
        when (handlerType) {
            // The call's arguments are ignored here. Below SDK 33 nothing is run, but the call
            // still reports true.
            0 -> {
                if (call.method != "setPredictiveBackEnabled") {
                    result.notImplemented()
                    return
                }
                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    activity.runOnUiThread(PredictiveBackRunnable(activity, 3))
                }
                result.success(true)
            }
            1 -> {
                if (call.method == "moveTaskToBack") {
                    // Passing true moves the task back even when this activity is not the root of
                    // its task.
                    activity.moveTaskToBack(true)
                    result.success(true)
                } else {
                    result.notImplemented()
                }
            }
            2 -> when (call.method) {
                "enqueueDownload" -> try {
                    // orEmpty turns a missing url into an empty string, so it fails the check
                    // below instead of throwing. fileName, title and description fall back to
                    // their defaults only when absent, not when blank.
                    val url = call.argument<String>("url").orEmpty().trim()
                    val fileName = (call.argument<String>("fileName") ?: "update.apk").trim()
                    val title = (call.argument<String>("title") ?: "应用更新").trim()
                    val description = (call.argument<String>("description") ?: "正在下载更新…").trim()
                    Log.d("AppUpdate", "enqueueDownload url=$url fileName=$fileName")
                    if (url.isEmpty()) {
                        result.error("INVALID_ARGUMENT", "url is empty", null)
                        return
                    }

                    val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as android.app.DownloadManager
                    // Wi-Fi or mobile, metered and roaming networks are all allowed, with no
                    // charging or idle requirement. The file goes to the app-specific external
                    // Downloads directory under fileName.
                    val request = android.app.DownloadManager
                        .Request(Uri.parse(url))
                        .setTitle(title)
                        .setDescription(description)
                        .setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setAllowedOverMetered(true)
                        .setAllowedOverRoaming(true)
                        .setAllowedNetworkTypes(
                            android.app.DownloadManager.Request.NETWORK_WIFI or android.app.DownloadManager.Request.NETWORK_MOBILE
                        )
                        .setRequiresCharging(false)
                        .setRequiresDeviceIdle(false)
                        .setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, fileName)
                        .setMimeType("application/vnd.android.package-archive")

                    // The long id is what getDownloadProgress later expects as downloadId.
                    val downloadId = downloadManager.enqueue(request)
                    result.success(downloadId)
                } catch (error: Exception) {
                    // Any exception becomes ENQUEUE_FAILED with its message, for example the
                    // IllegalArgumentException that Request throws for a URL whose scheme is not
                    // http or https.
                    result.error("ENQUEUE_FAILED", error.message, null)
                }
                "getDownloadProgress" -> {
                    val downloadId = try {
                        // Taking Number accepts both Int and Long from Dart. A missing id becomes
                        // -1, so it fails the positive check below.
                        call.argument<Number>("downloadId")?.toLong() ?: -1L
                    } catch (error: Exception) {
                        result.error("PROGRESS_QUERY_FAILED", error.message, null)
                        return
                    }
                    Log.d("AppUpdate", "getDownloadProgress downloadId=$downloadId")
                    // Ids of zero or below are rejected, which also covers the -1 default.
                    if (downloadId <= 0) {
                        result.error("INVALID_ARGUMENT", "downloadId is invalid", null)
                        return
                    }
                    try {
                        val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as android.app.DownloadManager
                        val query = android.app.DownloadManager.Query().setFilterById(downloadId)
                        // use closes the cursor on every path, including the early return inside
                        // it. A null cursor goes to the run branch below.
                        downloadManager.query(query)?.use { cursor ->
                            if (!cursor.moveToFirst()) {
                                result.success(mapOf("found" to false))
                                // use is inline, so this return leaves onMethodCall itself and the
                                // result map is never built.
                                return
                            }

                            val status = cursor.getInt(cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_STATUS))
                            val downloaded = cursor.getLong(cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                            val total = cursor.getLong(cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                            // reason is passed on raw; DownloadManager gives it a meaning only for
                            // paused or failed downloads.
                            val reason = cursor.getInt(cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_REASON))

                            // Only the two terminal states set done, so pending, running and
                            // paused downloads report done as false.
                            val done = status == android.app.DownloadManager.STATUS_SUCCESSFUL ||
                                status == android.app.DownloadManager.STATUS_FAILED
                            // Unknown status codes keep their number in the text so they stay
                            // distinguishable.
                            val statusText = when (status) {
                                android.app.DownloadManager.STATUS_PENDING -> "未开始"
                                android.app.DownloadManager.STATUS_RUNNING -> "正在下载"
                                android.app.DownloadManager.STATUS_PAUSED -> "已暂停"
                                android.app.DownloadManager.STATUS_SUCCESSFUL -> "已完成"
                                android.app.DownloadManager.STATUS_FAILED -> "下载失败"
                                else -> "未知状态($status)"
                            }
                            // For example, 2,500,000 of 10,000,000 bytes gives 25.0. While the
                            // size is unknown DownloadManager reports a total of -1, which yields
                            // null instead of a negative or divide-by-zero value.
                            val progress = if (total > 0) downloaded * 100.0 / total else null
                            Log.d("AppUpdate", "getDownloadProgress id=$downloadId status=$status bytes=$downloaded total=$total progress=$progress reason=$reason")
                            result.success(
                                mapOf(
                                    "found" to true,
                                    "done" to done,
                                    "success" to (status == android.app.DownloadManager.STATUS_SUCCESSFUL),
                                    "status" to status,
                                    "statusText" to statusText,
                                    "bytesDownloaded" to downloaded,
                                    "totalBytes" to total,
                                    "progressPercent" to progress,
                                    "reason" to reason
                                )
                            )
                        } ?: run {
                            // A null cursor is reported the same way as an id with no row, not as
                            // an error.
                            result.success(mapOf("found" to false))
                        }
                    } catch (error: Exception) {
                        result.error("PROGRESS_QUERY_FAILED", error.message, null)
                    }
                }
                "installApk" -> {
                    try {
                        // Only a literal true enables the foreground check; a missing or
                        // non-boolean value disables it.
                        val foregroundOnly = call.argument<Any>("requireForeground") == true
                        if (foregroundOnly && !activity.resumed) {
                            // A deferred call is a success with nothing installed.
                            result.success(mapOf("status" to "deferred"))
                            return
                        }
                        val filePath = call.argument<String>("filePath").orEmpty().trim()
                        Log.d("AppUpdate", "installApk filePath=$filePath")
                        if (filePath.isEmpty()) {
                            result.error("INVALID_ARGUMENT", "filePath is empty", null)
                            return
                        }

                        val apkFile = java.io.File(filePath)
                        if (!apkFile.exists()) {
                            result.error("FILE_NOT_FOUND", "apk file not found", null)
                            return
                        }
                        // The archive must be this app, newer than the installed build and, if given, the expected build
                        val downloadedPackage = activity.packageManager.getPackageArchiveInfo(apkFile.path, 0)
                        // longVersionCode exists from API 28, so older SDKs widen the int
                        // versionCode. An archive that cannot be parsed leaves this null, which
                        // the check below rejects.
                        val downloadedVersion = downloadedPackage?.let {
                            if (Build.VERSION.SDK_INT >= 28) it.longVersionCode else it.versionCode.toLong()
                        }
                        val expectedBuild = call.argument<Number>("expectedArtifactBuild")?.toLong()
                        val installedInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
                        val installedVersion = if (Build.VERSION.SDK_INT >= 28) installedInfo.longVersionCode else installedInfo.versionCode.toLong()
                        // Example: with installed 41, archive 42 and expected 42 the check passes.
                        // An archive of 41, or an expected build of 43, makes it fail. A missing
                        // expectedArtifactBuild skips only the last condition.
                        if (
                            downloadedPackage?.packageName != activity.packageName ||
                            downloadedVersion == null ||
                            downloadedVersion <= installedVersion ||
                            (expectedBuild != null && downloadedVersion != expectedBuild)
                        ) {
                            result.error("INVALID_UPDATE_PACKAGE", "APK package or version does not match this update", null)
                            return
                        }

                        // From API 26 the user must allow this app to install unknown apps.
                        // Without that grant the call returns permission_required as a success
                        // rather than an error.
                        if (Build.VERSION.SDK_INT >= 26 && !activity.packageManager.canRequestPackageInstalls()) {
                            // Only an explicit false suppresses opening the settings screen, so a
                            // missing flag opens it.
                            if (call.argument<Any>("openSettingsOnPermissionRequired") != false) {
                                val intent = Intent(
                                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                    Uri.parse("package:${activity.packageName}")
                                )
                                activity.startActivity(intent)
                            }
                            result.success(mapOf("status" to "permission_required"))
                            return
                        }

                        // getUriForFile throws IllegalArgumentException when the file is outside
                        // the paths configured for this authority, which triggers the fallback
                        // below.
                        val contentUri = try {
                            FileProvider.getUriForFile(
                                activity,
                                "${activity.applicationContext.packageName}.fileprovider",
                                apkFile
                            )
                        } catch (e: IllegalArgumentException) {
                            // Files outside the FileProvider roots are shared from a copy in the cache directory
                            Log.e("AppUpdate", "FileProvider root mismatch, fallback to cacheDir. file=${apkFile.absolutePath}", e)
                            val fallbackFile = java.io.File(activity.cacheDir, apkFile.name)
                            // overwrite replaces an older copy with the same name. If the cache
                            // directory is not a configured root either, the second getUriForFile
                            // throws, and the outer catch reports INSTALL_FAILED.
                            apkFile.copyTo(fallbackFile, overwrite = true)
                            FileProvider.getUriForFile(
                                activity,
                                "${activity.applicationContext.packageName}.fileprovider",
                                fallbackFile
                            )
                        }
                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            setDataAndType(contentUri, "application/vnd.android.package-archive")
                            // Setting clipData to the same URI makes the read grant from
                            // FLAG_GRANT_READ_URI_PERMISSION reach the installer along with the
                            // data URI.
                            clipData = ClipData.newRawUri("WeDo update", contentUri)
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            // NEW_TASK starts the installer in its own task, and NO_HISTORY keeps
                            // it off the back stack once the user leaves it.
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                        }

                        // Checking first turns a missing installer into NO_INSTALL_ACTIVITY
                        // instead of an ActivityNotFoundException from startActivity.
                        if (activity.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                            result.error("NO_INSTALL_ACTIVITY", "No Activity found to handle APK install intent", null)
                            return
                        }

                        activity.startActivity(intent)
                        // true only means the installer screen was started; the outcome of the
                        // install is not reported back.
                        result.success(true)
                    } catch (e: Exception) {
                        Log.e("AppUpdate", "installApk failed: ${e.message}", e)
                        result.error("INSTALL_FAILED", e.message, null)
                    }
                }
                else -> result.notImplemented()
            }
            else -> when (call.method) {
                "isInstalled" -> try {
                    val packageManager = activity.applicationContext.packageManager
                    // getPackageInfo throws NameNotFoundException when the package is not visible
                    // or not installed, and only that exception maps to false. Any other failure
                    // reaches CHECK_ALIPAY_FAILED.
                    val installed = try {
                        packageManager.getPackageInfo("com.eg.android.AlipayGphone", 0)
                        true
                    } catch (e: PackageManager.NameNotFoundException) {
                        false
                    }
                    result.success(installed)
                } catch (e: Exception) {
                    result.error("CHECK_ALIPAY_FAILED", e.message, null)
                }

                "pay" -> try {
                    val orderString = call.argument<String>("orderString").orEmpty()
                    // Whitespace-only orders are rejected, but the untrimmed string is what gets
                    // passed on.
                    if (orderString.trim().isEmpty()) {
                        result.error("INVALID_ARGUMENT", "orderString is empty", null)
                        return
                    }

                    // The Result is handed to PluginTaskRunner on a new thread, so this branch
                    // returns without answering. The surrounding catch covers only failures before
                    // the thread starts.
                    Thread(PluginTaskRunner(activity, orderString, result, 1)).start()
                } catch (e: Exception) {
                    result.error("ALIPAY_FAILED", e.message, null)
                }

                else -> result.notImplemented()
            }
        }
    }
}
