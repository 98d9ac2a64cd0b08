/*
 * Bundles many callback interfaces into one class. Each constructor stores a fixed kind code, a
 * target and an argument. Each interface method casts those two fields to the types it expects and
 * forwards them, along with its own parameters, to a static helper. The two call overloads choose
 * the helper by kind. hasEvents, get, handleResult and lookupEntity carry their own logic instead:
 * an event-existence query, a size-gated LRU garbage-collection pass over SQLite, and completing a
 * task.
 */
package app.dispatch;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;

import com.dordavel.channel.plugin.android.action.UserAction;
import com.dordavel.channel.plugin.android.activity.chat.ChatActivity;
import com.dordavel.channel.plugin.android.activity.chat.ChatPresenter;
import com.dordavel.channel.plugin.android.activity.chat.binder.ChatHeaderBinder;
import com.dordavel.channel.plugin.android.activity.chat.model.ChatMessageItem;
import com.dordavel.channel.plugin.android.activity.chat.model.SupportBotMessageItem;
import com.dordavel.channel.plugin.android.activity.lounge.LoungePresenter;
import com.dordavel.channel.plugin.android.activity.lounge.contract.LoungeContract;
import com.dordavel.channel.plugin.android.model.entity.Entity;
import com.dordavel.channel.plugin.android.model.repo.MessageRepo;
import com.dordavel.channel.plugin.android.model.rest.Block;
import com.dordavel.channel.plugin.android.model.rest.Channel;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.Plugin;
import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.network.ApiCaller;
import com.dordavel.channel.plugin.android.network.RetrofitException;
import com.dordavel.channel.plugin.android.open.option.Language;
import com.dordavel.channel.plugin.android.selector.AppMessengerSelector;
import com.dordavel.channel.plugin.android.selector.ProfileSelector;
import com.dordavel.channel.plugin.android.selector.UserSelector;
import com.dordavel.channel.plugin.android.store.binder.Binder2;
import com.dordavel.channel.plugin.android.store.binder.Binder3;
import com.dordavel.channel.plugin.android.store.state.EntityMapState;
import com.dordavel.channel.plugin.android.store.state.ExpirableEntityMapState;
import com.dordavel.channel.plugin.android.view.dialog.bottom_sheet.listener.OnIconButtonClickListener;
import com.dordavel.channel.plugin.android.view.layout.message.TextMessageView;

import app.adapters.CursorHandlers;
import app.adapters.EventStore;
import transport.EventEncoding;
import transport.Step;
import readers.RowReaders;
import runtime.TransportContext;
import listeners.ActionListener;
import guard.Backend;
import functions.Action2;
import functions.Consumer;
import functions.Function;
import functions.QuadConsumer;
import functions.TripleConsumer;
import cache.BoundCursorFactory;
import cache.BufferConsumer;
import cache.GarbageCollector;
import cache.LocalStore;
import cache.ReferenceTracker;
import cache.RowCallback;
import cache.TargetCache;
import cache.TargetRowCallback;
import cache.TargetState;
import tasks.TaskCompletion;
import results.TaskResult;
import util.Logger;
import util.Observer;
import timer.Timer;
import timers.Timers;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One instance serves exactly one role. The constructor that built it fixes which interface method
 * is meaningful, and calling any other method casts target or argument to the wrong type and
 * throws ClassCastException.
 */
public final class ActionCallback implements Backend.Handler, EventStore.Converter, Step, Observer, Function, OnIconButtonClickListener, ApiCaller.SuccessFunction, ApiCaller.ErrorFunction, ActionListener, QuadConsumer, Consumer {

	/**
	 * Tag set once by the constructor; only the call(RetrofitException) and call(Object) switches
	 * read it to pick a forwarding target.
	 */
	public final int kind;
	/**
	 * Receiver of the forwarded call, stored as Object and cast back by each method to the type
	 * its constructor accepted.
	 */
	public final Object target;
	/**
	 * Second captured value, paired with target; its runtime type is likewise fixed by the
	 * constructor used.
	 */
	public final Object argument;

	/** Tells whether any event is stored for the transport context. */
	@Override
	public Object hasEvents(final Object databaseObject) {
		final EventStore eventStore = (EventStore) target;
		final TransportContext transportContext = (TransportContext) argument;
		final SQLiteDatabase database = (SQLiteDatabase) databaseObject;
		final EventEncoding encoding = EventStore.ENCODING;
		// An unknown context yields a null id, which short-circuits to FALSE without running the
		// query.
		final Long contextId = eventStore.getContextId(database, transportContext);
		// LIMIT 1 stops at the first matching row, so the cost does not grow with the number of
		// stored events; the Boolean comes from CursorHandlers.ANY_ROW applied to that cursor.
		return contextId == null ? Boolean.FALSE
				: (Boolean) EventStore.tryWithCursor(eventStore.getDatabase()
				.rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", new String[]{contextId.toString()}), CursorHandlers.ANY_ROW);
	}

	/** Runs one LRU garbage collection pass once the cache grows past its threshold. */
	@Override
	public Object get() {
		final LocalStore localStore = (LocalStore) target;
		final GarbageCollector collector = (GarbageCollector) argument;
		final SparseArray<TargetState> activeTargets = localStore.activeTargets;
		long upperBound = -1L;
		// A threshold of -1 disables collection entirely, returning a not-run result with all
		// counts zero before touching the database.
		if (collector.params.cacheSizeThreshold == -1L) {
			Logger.log(1, "LruGarbageCollector", "Garbage collection skipped; disabled");
			return new GarbageCollector.Results(false, 0, 0, 0);
		}

		final Object pageCountValue;
		Cursor pageCountCursor = null;
		try {
			// The cursor is closed in the finally block even when reading the first column throws.
			pageCountCursor = ((ReferenceTracker) collector.delegate).persistence.db.rawQuery("PRAGMA page_count", null);
			pageCountValue = pageCountCursor.moveToFirst() ? RowReaders.FIRST_LONG.read(pageCountCursor) : null;
		} finally {
			if (pageCountCursor != null) {
				pageCountCursor.close();
			}
		}
		final long pageCount = (Long) pageCountValue;

		final Long pageSize;
		Cursor pageSizeCursor = null;
		try {
			pageSizeCursor = ((ReferenceTracker) collector.delegate).persistence.db.rawQuery("PRAGMA page_size", null);
			pageSize = pageSizeCursor.moveToFirst() ? Long.valueOf(pageSizeCursor.getLong(0)) : null;
		} finally {
			if (pageSizeCursor != null) {
				pageSizeCursor.close();
			}
		}
		// SQLite reports page_size in bytes, so the product is the database file size; e.g. 4096 ×
		// 2500 pages = 10,240,000 bytes, which is skipped under a 104,857,600 threshold.
		final long cacheSize = pageSize * pageCount;
		if (cacheSize < collector.params.cacheSizeThreshold) {
			Logger.log(1, "LruGarbageCollector",
					"Garbage collection skipped; Cache size " + cacheSize + " is lower than threshold " + collector.params.cacheSizeThreshold);
			return new GarbageCollector.Results(false, 0, 0, 0);
		}

		final long startTime = System.currentTimeMillis();
		final long targetCount = ((ReferenceTracker) collector.delegate).persistence.targetCache.targetCount;
		final Long orphanedCount;
		Cursor countCursor = null;
		try {
			// Counts paths with exactly one row in target_documents whose target_id is 0, i.e.
			// documents referenced by no target.
			countCursor = ((ReferenceTracker) collector.delegate).persistence.db.rawQuery(
					"SELECT COUNT(*) FROM (SELECT sequence_number FROM target_documents GROUP BY path HAVING COUNT(*) = 1 AND target_id = 0)",
					null);
			orphanedCount = countCursor.moveToFirst() ? Long.valueOf(countCursor.getLong(0)) : null;
		} finally {
			if (countCursor != null) {
				countCursor.close();
			}
		}
		// Collect the 10th percentile of all sequence numbers, at most 1000 of them.
		int toCollect = (int) (10 / 100.0F * (targetCount + orphanedCount));
		if (toCollect > 1000) {
			Logger.log(1, "LruGarbageCollector",
					"Capping sequence numbers to collect down to the maximum of " + 1000 + " from " + toCollect);
			toCollect = 1000;
		}

		final long countedTime = System.currentTimeMillis();
		// With nothing to collect, upperBound stays -1, so the later removal queries only match
		// rows whose sequence number is at most -1.
		if (toCollect != 0) {
			// The buffer is sized to toCollect and fed first with each target row through the
			// RowCallback, then with each orphaned document's sequence number; the head of its
			// queue afterwards becomes the cutoff.
			final GarbageCollector.SequenceNumberBuffer buffer = new GarbageCollector.SequenceNumberBuffer(toCollect);
			final BufferConsumer bufferConsumer = new BufferConsumer(buffer, 0);
			final TargetCache targetCache = ((ReferenceTracker) collector.delegate).persistence.targetCache;
			final RowCallback targetRowCallback = new RowCallback(targetCache, bufferConsumer);
			try (Cursor targetCursor = targetCache.persistence.db.rawQuery("SELECT target_proto FROM targets", null)) {
				while (targetCursor.moveToNext()) {
					targetRowCallback.accept(targetCursor);
				}
			}
			try (Cursor documentCursor = ((ReferenceTracker) collector.delegate).persistence.db
					.rawQuery("select sequence_number from target_documents group by path having COUNT(*) = 1 AND target_id = 0", null)) {
				while (documentCursor.moveToNext()) {
					buffer.add(documentCursor.getLong(0));
				}
			}
			upperBound = buffer.queue.peek().longValue();
		}

		final long determinedTime = System.currentTimeMillis();
		final TargetCache targetCache = ((ReferenceTracker) collector.delegate).persistence.targetCache;
		final int[] removedTargets = new int[1];
		// The factory binds upperBound to the single ? placeholder, so every target last listened
		// to at or before the cutoff is passed to targetRemover.
		final BoundCursorFactory targetQueryFactory = new BoundCursorFactory(new Object[]{upperBound});
		// The one-element array lets the callback report its removal count back to this method;
		// activeTargets is handed over alongside the cache.
		final TargetRowCallback targetRemover = new TargetRowCallback(targetCache, activeTargets, removedTargets);
		try (Cursor targetCursor = targetCache.persistence.db.rawQueryWithFactory(targetQueryFactory,
				"SELECT target_id FROM targets WHERE last_listen_sequence_number <= ?", null, null)) {
			while (targetCursor.moveToNext()) {
				targetRemover.accept(targetCursor);
			}
		}
		// Target cache metadata is written once, after the whole removal loop rather than per row.
		targetCache.writeMetadata();
		final int targetsRemoved = removedTargets[0];

		final long removedTargetsTime = System.currentTimeMillis();
		final ReferenceTracker tracker = (ReferenceTracker) collector.delegate;
		// Like removedTargets, this array is shared by every page's callback, so its final value
		// totals all pages.
		final int[] removedDocuments = new int[1];
		// Remove orphaned documents in pages of 100 until a page comes back short.
		int rowCount;
		do {
			// Binds the cutoff and a page size of 100 to the two placeholders; e.g. 250 matching
			// paths come back as pages of 100, 100 and 50, and the loop ends after the short third
			// page.
			final BoundCursorFactory documentQueryFactory = new BoundCursorFactory(new Object[]{upperBound, 100});
			final RowCallback documentRemover = new RowCallback(tracker, removedDocuments);
			// Reset per page so the while condition sees only this page's row count.
			rowCount = 0;
			try (Cursor documentCursor = tracker.persistence.db.rawQueryWithFactory(documentQueryFactory,
					"select path from target_documents group by path having COUNT(*) = 1 AND target_id = 0 AND sequence_number <= ? LIMIT ?",
					null, null)) {
				while (documentCursor.moveToNext()) {
					rowCount++;
					documentRemover.accept(documentCursor);
				}
			}
		} while (rowCount == 100);
		final int documentsRemoved = removedDocuments[0];

		final long endTime = System.currentTimeMillis();
		// Locale.ROOT keeps the report's number formatting independent of the device locale.
		final Locale locale = Locale.ROOT;
		final StringBuilder report = new StringBuilder("LRU Garbage Collection:\n");
		report.append("\tCounted targets in ").append(countedTime - startTime).append("ms\n");
		report.append(String.format(locale, "\tDetermined least recently used %d sequence numbers in %dms\n",
				toCollect, determinedTime - countedTime));
		report.append(String.format(locale, "\tRemoved %d targets in %dms\n",
				targetsRemoved, removedTargetsTime - determinedTime));
		report.append(String.format(locale, "\tRemoved %d documents in %dms\n",
				documentsRemoved, endTime - removedTargetsTime));
		report.append(String.format(locale, "Total Duration: %dms", endTime - startTime));
		Logger.log(1, "LruGarbageCollector", report.toString());
		// Reports that the pass ran, with the number of sequence numbers chosen and the counts of
		// removed targets and documents.
		return new GarbageCollector.Results(true, toCollect, targetsRemoved, documentsRemoved);
	}

	/**
	 * Completes the stored task: a non-null exception is recorded on the completion; otherwise the
	 * TaskResult captured at construction is set, whatever the outcome that triggered this call.
	 */
	@Override
	public void handleResult(final Exception exc) {
		final TaskCompletion completion = (TaskCompletion) target;
		final TaskResult result = (TaskResult) argument;
		final Timer timer = Timers.DEFAULT;
		if (exc != null) {
			completion.setException(exc);
		} else {
			completion.task.setResult(result);
		}
	}

	@Override
	public Object lookupEntity() {
		final EntityStore store = (EntityStore) target;
		final TransportContext transportContext = (TransportContext) argument;
		return store.eventStore.loadEvents(transportContext);
	}

	/**
	 * Each constructor below pairs a target type with an argument type and a kind code; the casts
	 * in the interface methods depend on that pairing.
	 */
	public ActionCallback(final Context target, final Function function) {
		kind = 13;
		this.target = target;
		argument = function;
	}

	public ActionCallback(final ChatActivity target, final Message message) {
		kind = 5;
		this.target = target;
		argument = message;
	}

	public ActionCallback(final ChatPresenter target, final ChatMessageItem item) {
		kind = 6;
		this.target = target;
		argument = item;
	}

	public ActionCallback(final ChatPresenter target, final SupportBotMessageItem item) {
		kind = 7;
		this.target = target;
		argument = item;
	}

	public ActionCallback(final ChatHeaderBinder target, final Function function) {
		kind = 8;
		this.target = target;
		argument = function;
	}

	public ActionCallback(final LoungePresenter target, final LoungeContract.View view) {
		kind = 11;
		this.target = target;
		argument = view;
	}

	public ActionCallback(final LoungePresenter target, final String hash) {
		kind = 12;
		this.target = target;
		argument = hash;
	}

	public ActionCallback(final Binder2 target, final Consumer consumer) {
		kind = 16;
		this.target = target;
		argument = consumer;
	}

	public ActionCallback(final Binder3 target, final TripleConsumer consumer) {
		kind = 17;
		this.target = target;
		argument = consumer;
	}

	public ActionCallback(final EntityMapState target, final Function function) {
		kind = 14;
		this.target = target;
		argument = function;
	}

	public ActionCallback(final ExpirableEntityMapState target, final Entity entity) {
		kind = 18;
		this.target = target;
		argument = entity;
	}

	/**
	 * Used by both hasEvents and lookupEntity, which read target as an event source and argument
	 * as the transport context.
	 */
	public ActionCallback(final EntityStore target, final TransportContext ctx) {
		kind = 0;
		this.target = target;
		argument = ctx;
	}

	/**
	 * The counter is held as target and handed to UserSelector.a together with the function when
	 * call(Object) runs with kind 15.
	 */
	public ActionCallback(final AtomicInteger aint, final Function function) {
		kind = 15;
		target = aint;
		argument = function;
	}

	public ActionCallback(final Action2 target, final String hash) {
		kind = 4;
		this.target = target;
		argument = hash;
	}

	/**
	 * Supplies the cache and collector that get() uses for the garbage-collection pass.
	 */
	public ActionCallback(final LocalStore target, final GarbageCollector collector) {
		kind = 3;
		this.target = target;
		argument = collector;
	}

	public ActionCallback(final TaskCompletion target, final TaskResult result) {
		kind = 2;
		this.target = target;
		argument = result;
	}

	@Override
	public void bindText(final Object data) {
		// Passes the incoming data as the String third parameter after the captured Block and
		// builder.
		TextMessageView.a((Block) target, (SpannableStringBuilder) argument, (String) data);
	}

	@Override
	public void selectProfile(final Object data, final Object data2) {
		// Forwards the state and function together with a String key and a Channel from the
		// caller.
		ProfileSelector.a((EntityMapState) target, (Function) argument, (String) data, (Channel) data2);
	}

	@Override
	public void call(final RetrofitException ex) {
		// Only kind 7 goes to the chat presenter; every other kind, including kind 12 built from a
		// LoungePresenter and a String, is sent to the lounge helper.
		switch (kind) {
			case 7: {
				ChatPresenter.a((ChatPresenter) target, (SupportBotMessageItem) argument, ex);
				break;
			}
			default: {
				LoungePresenter.g((LoungePresenter) target, (String) argument, ex);
				break;
			}
		}
	}

	@Override
	public void call(final Object data) {
		// The incoming data is cast per branch to the type the chosen helper takes, e.g. User for
		// kinds 4 and 15 and Channel for kinds 8 and 11.
		switch (kind) {
			case 4: {
				UserAction.a((Action2) target, (String) argument, (User) data);
				break;
			}
			case 6: {
				ChatPresenter.g((ChatPresenter) target, (ChatMessageItem) argument, (MessageRepo) data);
				break;
			}
			case 8: {
				ChatHeaderBinder.a((ChatHeaderBinder) target, (Function) argument, (Channel) data);
				break;
			}
			case 11: {
				LoungePresenter.k((LoungePresenter) target, (LoungeContract.View) argument, (Channel) data);
				break;
			}
			case 15: {
				UserSelector.a((AtomicInteger) target, (Function) argument, (User) data);
				break;
			}
			case 16: {
				Binder2.b((Binder2) target, (Consumer) argument, data);
				break;
			}
			case 17: {
				Binder3.c((Binder3) target, (TripleConsumer) argument, data);
				break;
			}
			// Serves kind 18, which stores an ExpirableEntityMapState and an Entity; any other
			// kind without its own case also lands here and is cast to those types.
			default: {
				ExpirableEntityMapState.a((ExpirableEntityMapState) target, (Entity) argument, (Long) data);
				break;
			}
		}
	}

	@Override
	public void startMessenger(final Object data, final Object data2, final Object data3, final Object data4) {
		// The four data parameters are cast positionally to Channel, Plugin, Collection and
		// Language before forwarding with the stored Context and function.
		AppMessengerSelector.a((Context) target, (Function) argument, (Channel) data, (Plugin) data2, (Collection) data3, (Language) data4);
	}

	@Override
	public void onButtonClick() {
		// Meaningful only for the kind 5 constructor, which stores a ChatActivity and the Message
		// to hand back on click.
		ChatActivity.v((ChatActivity) target, (Message) argument);
	}
}
