/*
 * A ContentProvider whose query, insert, update, delete and getType are stubs returning null or 0.
 * Its only real work is in onCreate, which the system runs during app process startup: it
 * initialises EventReport with the context and queues an InstallTask on TaskExecutor.executor.
 * reportDailyActive and reportInstall send 'dau' and 'install' events through EventReport and keep
 * their markers in the install_cache store.
 */
package com.ts.sdk.provider;

import reporting.EventFactory;

import events.EventConfig;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ts.sdk.bean.Event;
import com.ts.sdk.report.EventReport;

import startup.InstallTask;

import g1.CacheStore;
import g1.StringUtils;
import g1.TaskExecutor;

import java.util.Calendar;
import java.util.Objects;

public class TsInitProvider extends ContentProvider {

    public static final int DEFAULT_FLAG = 0;
    public TsInitProvider() {
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * EventReport is initialised before the task is queued. Returning true marks the provider as
     * loaded.
     */
    @Override
    public final boolean onCreate() {
        EventReport.getInstance().init(Objects.requireNonNull(getContext()));
        InstallTask task = new InstallTask(this, 0);
        TaskExecutor.executor.execute(task);
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    /**
     * The marker holds the time of the last report, or -1 when absent. A report is sent on the
     * first run and whenever the stored time falls on a different calendar day, meaning a
     * different year or day-of-year in the default time zone. For example, a report stored at
     * 23:50 and checked at 00:05 the next day reports again, but a check at 23:59 the same day
     * does not. The new time is written before the event is sent.
     */
    public final void reportDailyActive() {
        CacheStore store = CacheStore.open(Objects.requireNonNull(getContext()), "install_cache");
        long cache = store.prefs.getLong("active_cache_key", -1);
        if (cache == -1) {
            // 如果用户是第一次打开 app，那么此用户在此天应该算到激活用户内
            // 将激活事件缓存到本地，表示今天该用户已经被上报过了
            CacheStore.open(Objects.requireNonNull(getContext()), "install_cache").prefs.edit().putLong("active_cache_key", System.currentTimeMillis()).apply();
            EventReport.getInstance().reportEvent(
                    new Event("dau", "DAU_" + System.currentTimeMillis() + "_" + StringUtils.randomString(4)), new EventFactory(9)
            );
        } else {
            // 如果用户不是第一次打开 app
            // 判断最后一次激活事件是否大于等于一天
            Calendar last = Calendar.getInstance();
            last.setTimeInMillis(cache);

            Calendar now = Calendar.getInstance();

            if (last.get(Calendar.YEAR) == now.get(Calendar.YEAR) && last.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                // 同一天，不操作
            } else {
                // 不是同一天
                CacheStore.open(Objects.requireNonNull(getContext()), "install_cache").prefs.edit().putLong("active_cache_key", System.currentTimeMillis()).apply();
                EventReport.getInstance().reportEvent(
                        new Event("dau", "DAU_" + System.currentTimeMillis() + "_" + StringUtils.randomString(4)), new EventFactory(9)
                );
            }
        }
    }
    
    /**
     * An install event is sent when the flag is true or when install_cache_key is not yet set.
     * This method never writes install_cache_key itself. reportCache is called on every path.
     */
    public final void reportInstall(boolean isInstallByPlayStore) {
        CacheStore store = CacheStore.open(Objects.requireNonNull(getContext()), "install_cache");
        boolean installBool = store.prefs.getBoolean("install_cache_key", false);
        if (isInstallByPlayStore || !installBool) {
            // 安装用户上报给平台
            EventReport.getInstance().reportEvent(
                    new Event("install", "INSTALL_" + System.currentTimeMillis() + "_" + StringUtils.randomString(4)),
                    new EventConfig(this, 22)
            );
        }
        EventReport.getInstance().reportCache();
    }


}
