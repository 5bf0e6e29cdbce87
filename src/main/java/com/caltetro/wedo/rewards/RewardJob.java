/*
 * Packs three unrelated jobs into one set of untyped fields, and the caller's choice of interface
 * method decides how those fields are cast. The five-argument constructor lets the caller pick
 * kind. The typed constructor fixes kind at 1 and sets things up for execute(). execute() gives a
 * batch of events one more attempt, drops every row that has hit the 16-attempt limit and records
 * it as dropped, then schedules the next run. run() returns the binding's checked certificate
 * chain through the file lock.
 */
package com.caltetro.wedo.rewards;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import callbacks.ScheduleCallback;
import eventstore.EventStore;
import eventstore.ScheduledEvent;
import filestore.OwnerRecordFiles;
import jobs.RewardCallback;
import listeners.RewardTaskListener;
import ownership.RewardKeyStorage;
import reasons.RetryReason;
import scheduling.RewardScheduledTask;
import scheduling.RewardScheduler;
import scheduling.ScheduledCallableTask;
import scheduling.ScheduledRunnableTask;
import tasks.RewardTaskContext;

/**
 * Behavior depends on kind and on which interface method is called. schedule() uses kind 2 for a
 * Runnable and otherwise a Callable. execute() reads the fields as context, events and callback.
 * run() reads them as RewardKeyStorage, UUID and origin, with offset as the account id.
 */
public final class RewardJob implements RewardAction, RewardTaskListener, RewardScheduledTask {
  public final Object owner;
  public final Object payload;
  public final long offset;
  public final Object context;

  /**
   * Only schedule() reads this field. A value of 2 means the payload is a Runnable, and any other
   * value treats it as a Callable.
   */
  public final int kind;

  public RewardJob(Object owner, Object payload, long offset, Object context, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.payload = payload;
    this.offset = offset;
    this.context = context;
  }

  /**
   * Fixes kind at 1, so schedule() would treat this payload as a Callable. Only execute() fits
   * this layout.
   */
  public RewardJob(RewardTaskContext context,
             Iterable payload,
             RewardCallback callback,
             long offset) {
    kind = 1;
    this.owner = context;
    this.payload = payload;
    this.offset = offset;
    this.context = callback;
  }

  @Override
  public ScheduledFuture schedule(ScheduleCallback scheduleCallback) {
    switch (kind) {
      case 2: {
        RewardScheduler rewardScheduler = (RewardScheduler) this.owner;
        Runnable runnable = (Runnable) this.payload;
        TimeUnit timeUnit = (TimeUnit) this.context;
        ScheduledRunnableTask task = new ScheduledRunnableTask(rewardScheduler, runnable, scheduleCallback, 1);
        // The delay is offset, measured in the TimeUnit held in context. For example, offset 30
        // with SECONDS runs the task after 30 seconds.
        return rewardScheduler.executor.schedule(task, this.offset, timeUnit);
      }

      default:
        RewardScheduler rewardScheduler = (RewardScheduler) this.owner;
        ScheduledCallableTask task = new ScheduledCallableTask(rewardScheduler, (Callable) this.payload, scheduleCallback);
        return rewardScheduler.executor.schedule(task, this.offset, (TimeUnit) this.context);
    }
  }

  @Override
  public Object execute() {
    RewardTaskContext taskContext = (RewardTaskContext) this.owner;
    Iterable events = (Iterable) this.payload;
    RewardCallback callback = (RewardCallback) this.context;
    EventStore store = (EventStore) taskContext.eventStore;
    // An empty batch skips the UPDATE, which avoids building a query with an empty id list. The
    // next run is still scheduled below.
    if (events.iterator().hasNext()) {
      String query = "UPDATE events SET num_attempts = num_attempts + 1 WHERE _id in "
              + EventStore.toIdList(events);
      SQLiteDatabase database = store.getDatabase();
      // The increment, the dropped-count records and the delete all commit together. If any step
      // throws, endTransaction runs without setTransactionSuccessful and rolls everything back.
      database.beginTransaction();
      try {
        database.compileStatement(query).execute();
        // Counts every row in the table at or above 16 attempts, not just rows in this batch,
        // grouped per transport. For example, an event at 15 attempts becomes 16 and is counted
        // here.
        Cursor cursor = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= " + 16 + " GROUP BY transport_name", null);
        try {
          while (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            String transportName = cursor.getString(1);
            store.recordDropped(count, RetryReason.MAX_RETRIES_REACHED, transportName);
          }
        }
        finally {
          cursor.close();
        }
        // Uses the same threshold of 16 as the count, so the rows deleted are exactly the rows
        // just recorded as dropped.
        database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
        database.setTransactionSuccessful();
      }
      finally {
        database.endTransaction();
      }
    }
    // The next run time is the current clock plus offset. For example, a clock of 1000 and an
    // offset of 500 give 1500.
    long nextRunTime = taskContext.clock.getTime() + this.offset;
    store.runInTransaction(new ScheduledEvent(nextRunTime, callback));
    return null;
  }

  @Override
  public Object run() throws IOException, GeneralSecurityException {
    RewardKeyStorage keyStorage = (RewardKeyStorage) this.owner;
    UUID uuid = (UUID) this.payload;
    String origin = (String) this.context;
    byte[] ownerRecord = keyStorage.ownerFiles.readOwnerRecord(uuid);
    // A missing owner record fails here, before any keystore access.
    if (ownerRecord == null) {
      throw new GeneralSecurityException("Reward key owner unavailable");
    }
    RewardKeyOwner rewardKeyOwner = RewardKeyStorage.parseOwnerRecord(ownerRecord);
    // offset carries the account id in this role.
    RewardKeyStorage.checkOwnerMismatch(rewardKeyOwner, this.offset, origin, uuid);
    List list = RewardKeystore.getCertificateChain(uuid);
    // The validated chain is returned as Object, and callers of runWithFileLock cast it to a List.
    return RewardKeyStorage.validateCertChain(list);
  }
}
