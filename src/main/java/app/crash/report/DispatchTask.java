/*
 * Runs one of five actions when run() is called, chosen by kind, with the four Object slots
 * holding that action's inputs. Kinds 0 and 1 build a ReportData from a reporter's app details,
 * cached system locale tags and a device id, attach it to a holder and pass the holder to the
 * reporter's sender. Kind 2 deletes a database file and answers a Flutter method result, kind 3
 * resolves a path and installs a plugin, and any other kind hides a popup and dispatches a menu
 * item. The typed constructors fix kind and fill the slots in the order run() reads them.
 */
package app.crash.report;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.LocaleList;
import android.util.Log;

import common.Tracker;

import builders.LanguageTagsBuilder;

import locales.LocaleSource;
import locales.LocaleWrapper;

import tasks.TaskHolder;

import requeststate.RequestState;

import reporting.ErrorLog;
import reporting.Holder;
import reporting.LocaleSet;
import reporting.MessageInfo;
import reporting.ReportSource;
import reporting.ZoomState;

import crashlog.CrashReporter;

import request.RequestContext;

import sqlitedb.DatabaseHandle;
import sqlitedb.SqfliteLog;
import sqlitedb.SqfliteRegistry;

import plugin.PluginInstaller;

import io.flutter.plugin.common.MethodChannel.Result;

import sync.NativeSync;

import menu.MenuCallback;
import menu.MenuHost;
import menu.MenuItem;
import menu.MenuPopup;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(); values other than 0 to 3 take the menu branch.
     */
    public final int kind;
    /**
     * The meaning of each slot depends on kind; each constructor stores its arguments where the
     * matching branch reads them.
     */
    public final Object thirdArg;
    public final Object firstArg;
    public final Object secondArg;
    public final Object fourthArg;

    @Override
    public final void run() {
        // Shared loop counter for the locale scans in cases 0 and 1; only one case runs per call,
        // so it starts at 0 in each.
        int index = 0;
        switch (this.kind) {
            case 0:
                ReportContext reporter = (ReportContext) this.firstArg;
                final TaskHolder taskHolder = (TaskHolder) this.secondArg;

                RequestState state = (RequestState) taskHolder.state;

                // The zoom reason is written into the holder's state before the report is built.
                state.zoomReason = (ZoomReason) fourthArg;
                String tag = (String) thirdArg;

                // Stays "NA" when there is no profile or its device id is null or empty; only a
                // usable id is passed to Tracker.record.
                String deviceId = "NA";
                ProfileInfo config = (ProfileInfo) state.profile;
                if (config != null) {
                    String configDeviceId = config.deviceId;
                    if (configDeviceId != null && !configDeviceId.isEmpty()) {
                        Tracker.record(configDeviceId);
                        deviceId = configDeviceId;
                    }
                }

                final ReportData reportData = new ReportData();
                reportData.appKey = reporter.appKey;
                reportData.appName = reporter.appName;

                // Language tags of the system locales, built once and cached
                LanguageTags cachedLocales;
                // The class lock makes concurrent tasks build the tag list only once; later runs
                // reuse the static value instead of reading the system locales again.
                synchronized (ReportContext.class) {
                    cachedLocales = ReportContext.cachedLocales;
                    if (cachedLocales == null) {
                        LocaleList localeList = Resources.getSystem().getConfiguration().getLocales();
                        LocaleWrapper localeWrapper = new LocaleWrapper(new LocaleSource(localeList));
                        LanguageTagsBuilder languageTagsBuilder = new LanguageTagsBuilder();
                        int size = localeWrapper.items.list.size();
                        while (index < size) {
                            Locale locale = localeWrapper.items.list.get(index);
                            languageTagsBuilder.add(locale.toLanguageTag());
                            index++;
                        }

                        cachedLocales = languageTagsBuilder.build();

                        ReportContext.cachedLocales = cachedLocales;
                    }
                }

                reportData.locales = cachedLocales;

                reportData.enabled = Boolean.TRUE;
                reportData.deviceId = deviceId;
                reportData.tag = tag;

                String version;
                // A present optional version wins; otherwise the fallback supplier is asked.
                if (reporter.optionalVersion.isPresent()) {
                    version = (String) reporter.optionalVersion.get();
                } else {
                    version = reporter.fallbackVersion.get();
                }

                reportData.version = version;

                reportData.limit = 10;
                reportData.timeout = reporter.timeout;

                // The report must be attached before send, which receives the holder rather than
                // the report.
                taskHolder.report = reportData;

                reporter.sender.send(taskHolder);
                return;

            case 1:
                ReportSource source = (ReportSource) this.firstArg;
                CrashReporter crashReporter = (CrashReporter) this.secondArg;

                ZoomState zoomState = (ZoomState) fourthArg;
                Holder payload = (Holder) crashReporter.payload;
                payload.zoomState = zoomState;
                String tag2 = (String) thirdArg;

                // Unlike case 0, the id comes from the message info's version field, becomes "NA"
                // when that is missing, null or empty, and is not recorded.
                final String deviceId2;
                final MessageInfo messageInfo = (MessageInfo) payload.info;
                if (messageInfo != null) {
                    String udid = messageInfo.version;
                    if (udid == null || udid.isEmpty()) {
                        udid = "NA";
                    }
                    deviceId2 = udid;
                } else {
                    deviceId2 = "NA";
                }

                ReportData report = new ReportData();
                report.appKey = source.appKey;
                report.appName = source.appName;

                LocaleSet localeTags;
                synchronized (ReportSource.class) {
                    localeTags = ReportSource.cachedLocales;
                    if (localeTags == null) {
                        LocaleList localeList = Resources.getSystem().getConfiguration().getLocales();
                        LocaleWrapper localeWrapper = new LocaleWrapper(new LocaleSource(localeList));
                        int size = localeWrapper.items.list.size();
                        // Tags are collected in a growable array that starts with four slots, then
                        // wrapped together with their count.
                        Object[] elements = new Object[4];
                        int lastIndex = 0;
                        while (index < size) {
                            Locale locale = localeWrapper.items.list.get(index);
                            String languageTag = locale.toLanguageTag();

                            Objects.requireNonNull(languageTag);
                            lastIndex++;
                            // Grow the array by about half when it is full
                            if (elements.length < lastIndex) {
                                // Growth example: at the fifth tag, length 4 < 5, so capacity
                                // becomes 2 + 4 + 1 = 7.
                                int newCapacity = (elements.length >> 1) + elements.length + 1;
                                if (newCapacity < lastIndex) {
                                    // If growing by half is still too small, twice the highest one
                                    // bit of lastIndex - 1 is used; a negative, overflowed
                                    // capacity is clamped to Integer.MAX_VALUE below.
                                    newCapacity = Integer.highestOneBit(lastIndex - 1) + Integer.highestOneBit(lastIndex - 1);
                                }

                                if (newCapacity < 0) {
                                    newCapacity = Integer.MAX_VALUE;
                                }

                                elements = Arrays.copyOf(elements, newCapacity);
                            }

                            elements[lastIndex - 1] = languageTag;
                            index++;
                        }

                        // An empty locale list gives the shared LocaleSet.EMPTY instead of a new
                        // set.
                        if (lastIndex == 0) {
                            localeTags = LocaleSet.EMPTY;
                        } else {
                            localeTags = new LocaleSet(lastIndex, elements);
                        }
                        ReportSource.cachedLocales = localeTags;

                    }
                }

                report.locales = localeTags;
                report.enabled = Boolean.TRUE;
                report.deviceId = deviceId2;
                report.tag = tag2;

                String version2;
                if (source.optionalVersion.isPresent()) {
                    version2 = (String) source.optionalVersion.get();
                } else {
                    version2 = source.fallbackVersion.get();
                }

                report.version = version2;
                report.limit = 10;
                report.timeout = source.timeout;

                crashReporter.holder = report;
                source.sender.send(crashReporter);
                return;

            case 2:
                // Unregistering the handle and deleting the file both happen under the registry
                // lock. A failed delete is only logged, and the method result still gets
                // success(null) once the lock is released.
                synchronized (SqfliteRegistry.LOCK) {
                    DatabaseHandle sqfliteDatabase = (DatabaseHandle) this.firstArg;
                    if (sqfliteDatabase != null) {
                        // A null handle skips unregistering, but the file at the given path is
                        // still deleted.
                        SqfliteRegistry.removeHandle((SqfliteRegistry) fourthArg, sqfliteDatabase);
                    }

                    try {
                        if (SqfliteLog.isLoggable(SqfliteRegistry.DEBUG_LOGS)) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("delete database ");
                            sb.append((String) thirdArg);
                            Log.d("Sqflite", sb.toString());
                        }

                        SQLiteDatabase.deleteDatabase(new File((String) thirdArg));

                    } catch (Exception exc) {
                        StringBuilder builder = new StringBuilder();
                        builder.append("error ");
                        builder.append(exc);
                        builder.append(" while closing database ");
                        builder.append(SqfliteRegistry.DATABASE_ID);
                        Log.e("Sqflite", builder.toString());
                    }
                }
                ((Result) this.secondArg).success(null);
                return;
            case 3:
                try {
                    Context context = (Context) this.firstArg;

                    // thirdArg is a path resolved against the request context's paths before
                    // install; any Throwable from resolving or installing goes to ErrorLog instead
                    // of escaping run().
                    String resolve = ((RequestContext) this.secondArg).paths.resolve((String) this.thirdArg);

                    String str = (String) this.fourthArg;

                    PluginInstaller.install(context, resolve, str);

                } catch (Throwable t) {
                    ErrorLog.log(t);
                }

                return;
            default:
                MenuPopup popup = (MenuPopup) this.firstArg;
                MenuItem menuItem = (MenuItem) this.secondArg;

                MenuHost host = (MenuHost) ((NativeSync) this.thirdArg).host;
                // suppressRefresh is set only while the popup is being hidden and is cleared right
                // after.
                if (popup != null) {
                    host.suppressRefresh = true;
                    popup.helper.setVisible(false);
                    host.suppressRefresh = false;
                }

                // Only an enabled item with a submenu is dispatched to the callback, with null and
                // 4; otherwise the task ends after hiding the popup.
                if (menuItem.isEnabled()) {
                    if (menuItem.hasSubMenu()) {
                        ((MenuCallback) fourthArg).dispatch(menuItem, null, 4);
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
        }
    }

    /**
     * Generic constructor for the report kinds: third is stored in thirdArg as the tag and fourth
     * in fourthArg as the zoom value, whatever the parameter order.
     */
    public DispatchTask(Object first, Object second, Enum fourth, String third, int kind) {
        this.kind = kind;
        this.firstArg = first;
        this.secondArg = second;
        this.fourthArg = fourth;
        this.thirdArg = third;
    }

    /**
     * Kind 3: the context, the paths, the relative path and the extra string go to the slots that
     * case 3 reads.
     */
    public DispatchTask(Context context, String resolvePath, String str, RequestContext paths) {
        this.kind = 3;
        this.firstArg = context;
        this.secondArg = paths;
        this.thirdArg = resolvePath;
        this.fourthArg = str;
    }

    /**
     * Kind 4: the popup, the item, the sync owner and the callback for the menu branch.
     */
    public DispatchTask(NativeSync nativeSync, MenuPopup menuPopup, MenuItem menuItem, MenuCallback callback) {
        this.kind = 4;
        this.thirdArg = nativeSync;
        this.firstArg = menuPopup;
        this.secondArg = menuItem;
        this.fourthArg = callback;
    }

    /**
     * Kind 2: the registry, the handle, the database path and the result to answer.
     */
    public DispatchTask(SqfliteRegistry registry, DatabaseHandle sqfliteDatabase, String str, Result methodResult) {
        this.kind = 2;
        this.fourthArg = registry;
        this.firstArg = sqfliteDatabase;
        this.thirdArg = str;
        this.secondArg = methodResult;
    }
}
