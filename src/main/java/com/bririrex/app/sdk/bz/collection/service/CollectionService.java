/*
 * Collects log events and uploads them to a server. addEvent hands each event to a per-type plan
 * on a three-thread pool, and the plan calls back into cacheEvent, reportEvent or reportEvents
 * through IReportCore. Reported events go into a bounded in-memory queue. A single scheduled task
 * drains that queue, then uploads unreported database rows in batches of up to 20, recording
 * status 1 for success and 2 for failure. The task cancels itself once nothing is left, and the
 * next report call restarts it; preInit must run first, since it creates the DAOs and the queue.
 */
package com.bririrex.app.sdk.bz.collection.service;

import android.content.Context;
import android.util.SparseArray;

import com.bririrex.app.sdk.bz.collection.db.CollectionDao;
import com.bririrex.app.sdk.bz.collection.db.CollectionNao;
import com.bririrex.app.sdk.bz.collection.model.CollectionBusiness;
import com.bririrex.app.sdk.bz.collection.model.CommunityCollectionBusiness;
import com.bririrex.app.sdk.bz.collection.plan.ICollectionPlan;
import com.bririrex.app.sdk.bz.collection.plan.ImmediatePlan;
import com.bririrex.app.sdk.bz.collection.plan.SilentPlan;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 日志数据收集
 * <ul>
 * <strong>更多内部信息请看:</strong>
 * <li>{@link IReportCore}</li>
 * <li>{@link ICollectionPlan}</li>
 * <li>{@link CollectionDao}</li>
 * <li>{@link CollectionBusiness}</li>
 * <li>{@link CommunityCollectionBusiness}</li>
 * </ul>
 */

public class CollectionService extends AbsService implements IReportCore {
	/**
	 * Capacity of the in-memory wait queue; when it is full, the oldest entry is dropped to make
	 * room (see addToQueue).
	 */
	private static final int SIZE_WAITING_QUEUE = 100;
    private static final int ONE_SHOT_REPORT_COUNT = 20;
    /**
     * Delay in milliseconds between the end of one report round and the start of the next; the
     * first round starts with no delay.
     */
    private static final int DELAY_SCHEDULE_REPORT = 2000;
    /**
     * Static, so every service instance shares the same plans; keys 0 and 1 are preset, and other
     * keys are added lazily by planOf.
     */
    private final static SparseArray<ICollectionPlan> planArray = new SparseArray<>();
    static {
	    planArray.put(0, new ImmediatePlan());
	    planArray.put(1, new SilentPlan());
    }

    /**
     * Set by initData and by each report call; the database queries use it as their time bound
     * when picking cached events.
     */
    private long lastReportTimestamp;
	private CollectionNao reportNao;
	private CollectionDao collectionDao;
	private Queue<CollectionBusiness> waitReportQueue;
	private ScheduledFuture<?> scheduledFuture;
	private final ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Runs AddEventRunnable jobs, so up to three events are handled by their plans at the same
	 * time.
	 */
	private final ExecutorService threadPool = Executors.newFixedThreadPool(3);

	public CollectionService(Context context) {
		super(context);
	}

	@Override
	public void preInit() {
		// Makes preInit idempotent: a second call keeps the existing DAOs and queue, so queued
		// events are not lost.
		if (reportNao != null) {
			return;
		}
		reportNao = new CollectionNao();
		collectionDao = new CollectionDao(mContext);
		waitReportQueue = new ArrayBlockingQueue<>(SIZE_WAITING_QUEUE);
	}

	@Override
	public void init() {

	}

	@Override
	public void initData() {
		lastReportTimestamp = System.currentTimeMillis();
		// Starts a round right away, so unreported rows already in the database are picked up
		// without waiting for a new event.
		startScheduleTask();
	}

	@Override
	public void destroy() {
		super.destroy();
		// Plans are static, so this exits them for every instance, not just this one.
		exitAllPlan();
		if (scheduledFuture != null) {
			// Passing true interrupts a round in progress, which makes the sleep in vrun end that
			// round early.
			scheduledFuture.cancel(true);
        }
		// These executors belong to this instance, so a service created later has its own.
		scheduledExecutor.shutdown();
		threadPool.shutdown();
	}

	// 提交4G盒子,出现故障时(不能与核心云联网)的日志到服务端
	public void submit4GLog(final File logFile, final String deviceId, final String logContent) {
		// Runs on its own thread rather than the pool, so the caller is not blocked by the network
		// call.
		new VRunnable("CollectionService_submit4GLog") {
			@Override
			public void vrun() {
				VLog.v(TAG, "[4G log]begin submit device offline log to server");
				int submitLogInfo = reportNao.submit4GLog(deviceId, logContent);
				// Only a result of 0 counts as success; on any other result the log file is kept.
				if (submitLogInfo == 0) {
					VLog.v(TAG, "[4G log]submit device offline log to server successfully");
					logFile.delete();
				} else {
					VLog.v(TAG, "[4G log]submit device offline log to server fail");
				}
			}
		}.start();
	}

	/**
	 * 尝试执行收集策略
	 *
	 * @param business
	 *            被收集事件业务实体
	 */
	public void addEvent(CollectionBusiness business) {
		// Runs asynchronously on three threads, so events can reach their plans in a different
		// order than they were added.
		AddEventRunnable runnable = new AddEventRunnable(business, this);
		threadPool.execute(runnable);
	}

	/**
	 * 缓存收集事件到数据库
	 *
	 * @param business
	 *            被收集事件业务实体
	 */
	@Override
	public void cacheEvent(CollectionBusiness business) {
		// An id of 0 or less marks an event not yet stored, so an event that already has a
		// database id is not inserted again.
		if (business.getId() <= 0) {
			printLog(business, "cache");
			collectionDao.insert(business);
		}
	}

	/**
	 * 上报事件
	 *
	 * @param business
	 *            被收集事件业务实体
	 */
	@Override
	public void reportEvent(CollectionBusiness business) {
		lastReportTimestamp = System.currentTimeMillis();
		addToQueue(business);
		startScheduleTask();
	}

	/**
	 * 批量上报
	 *
	 * @param businesses
	 *            被收集事件业务实体的集合
	 */
	@Override
	public void reportEvents(Collection<CollectionBusiness> businesses) {
		lastReportTimestamp = System.currentTimeMillis();
		if (businesses == null) {
			return;
		}

		Iterator<CollectionBusiness> iterator = businesses.iterator();
		while (iterator.hasNext()) {
			// Stops at the first null element; any elements after it are not queued.
			if (!addToQueue(iterator.next())) {
				break;
			}
		}

		startScheduleTask();
	}

	private boolean addToQueue(CollectionBusiness business) {
		if (business == null) {
			return false;
		}

		// When the queue already holds 100 items, the head (oldest) is removed and the offer is
		// retried, e.g. the 101st event evicts the 1st.
		if (!waitReportQueue.offer(business)) {
			waitReportQueue.remove();
			return waitReportQueue.offer(business);
		}

		return true;
	}

	private static void exitAllPlan() {
		for (int i = 0, size = planArray.size(); i < size; i++) {
			ICollectionPlan plan = planArray.valueAt(i);
			plan.exit();
		}
	}

	private static void printLog(CollectionBusiness business, String line) {
		if (business == null) {
			return;
		}

		VLog.v("Collection", "operate detail:" +
				"\n[" + line + "]" + TimeUtils.formatFull(business.getCreateTime(), true) +
				"\n[content]" + business.getData());
	}

	private synchronized void startScheduleTask() {
		// Synchronized together with this null/cancelled/done check, so concurrent report calls
		// start at most one repeating task.
		if (scheduledFuture == null || scheduledFuture.isCancelled() || scheduledFuture.isDone()) {
			scheduledFuture = scheduledExecutor.scheduleWithFixedDelay(new ScheduleReportRunnable(),
					0, DELAY_SCHEDULE_REPORT, TimeUnit.MILLISECONDS);
		}
	}

	private abstract class AbsReportRunnable extends VRunnable {

		private AbsReportRunnable() {
			super("report_event");
		}

        /**
         * Only a result code of -3 counts as failure; any other code is treated as delivered.
         */
        final boolean reportBusiness(CollectionBusiness bz) {
	        printLog(bz, "report");
	        if (reportNao.reportEvent(bz) == -3) {
		        printLog(bz, "report_error");
		        return false;
	        }

            return true;
        }

		final void updateStatus(CollectionBusiness bzBusiness, int newStatus) {
			// Skips the database write when the status is already the requested one.
			if (bzBusiness.getStatus() == newStatus) {
				return;
			}

			bzBusiness.setStatus(newStatus);
			collectionDao.update(bzBusiness);
		}

    }

	private class ScheduleReportRunnable extends AbsReportRunnable {

		/**
		 * Returns true only when the query finds nothing; each event found is reported on its own
		 * and marked 1 or 2.
		 */
		private boolean reportCacheEvent() {
			List<CollectionBusiness> cacheEventList = collectionDao.queryUnreportedEventExclude(1,
					lastReportTimestamp, ONE_SHOT_REPORT_COUNT);
			if (cacheEventList == null || cacheEventList.isEmpty()) {
				return true;
			}

			for (CollectionBusiness pollBusiness : cacheEventList) {
				updateStatus(pollBusiness, reportBusiness(pollBusiness) ? 1 : 2);
			}

			return false;
		}

		/**
		 * Unlike reportCacheEvent, the rows are merged into one CommunityCollectionBusiness and
		 * sent as a single report, so they all get the same status; if makeUp fails, all are
		 * marked 2 and nothing is sent.
		 */
		private boolean reportCommunityCacheEvent() {
			List<CollectionBusiness> communityBusinessReportList = collectionDao.
					queryUnreportedEventInclude(1, lastReportTimestamp, ONE_SHOT_REPORT_COUNT);

			if (communityBusinessReportList == null || communityBusinessReportList.isEmpty()) {
                return true;
            }

			CommunityCollectionBusiness business = new CommunityCollectionBusiness(communityBusinessReportList);
			boolean isSuccess = business.makeUp() && reportBusiness(business);

            for (CollectionBusiness bzBusiness : communityBusinessReportList) {
                updateStatus(bzBusiness, isSuccess ? 1 : 2);
            }

			return false;
		}

		@Override
		public void vrun() {
			CollectionBusiness business;
			// Drains the queue before touching the database, with a 3-second pause after each
			// event.
			while ((business = waitReportQueue.poll()) != null) {
				updateStatus(business, reportBusiness(business) ? 1 : 2);
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Restores the interrupt flag and ends the round; events still in the queue
					// stay there for a later round.
					Thread.currentThread().interrupt();
					return;
				}
			}

			collectionDao.deleteHasReportedEvent();

            // Short-circuits: while the first query still returns events, the community query is
            // not run in that round. The task is cancelled only when both queries return nothing.
            if (reportCacheEvent() && reportCommunityCacheEvent() && scheduledFuture != null) {
				scheduledFuture.cancel(false);
            }
		}

	}

	private static class AddEventRunnable extends VRunnable {
		private final CollectionBusiness bz;
		private final IReportCore core;

		public AddEventRunnable(CollectionBusiness bz, IReportCore core) {
			super("AddEventRunnable");
			this.bz = bz;
			this.core = core;
		}

		@Override
		public void vrun() {
			// The event type is the key that selects the plan.
			planOf(bz.getType()).handleEvent(bz, core);
		}

		private ICollectionPlan planOf(int who) {
			// Guarded because up to three pool threads may look up or insert plans at once.
			synchronized (planArray) {
				ICollectionPlan plan = planArray.get(who);
				if (plan == null) {
					// An unknown type gets a new plan, a SilentPlan for 1 and an ImmediatePlan for
					// any other value, which is cached for later events of that type.
					plan = who == 1 ? new SilentPlan() : new ImmediatePlan();
					planArray.put(who, plan);
				}

				return plan;
			}
		}
	}
}
