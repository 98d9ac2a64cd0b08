/*
 * Supplies several callbacks from one class, each reading four captured objects whose types depend
 * on which constructor filled them. One callback completes the first auth-user task and queues
 * later user changes. get() writes a mutation batch to the local store and returns the documents
 * with that batch applied. then() continues a config fetch once the installation ID and token
 * tasks finish. The two call() overloads pass a download result or a request error to static
 * handlers.
 */
package app.listeners;

import androidx.appcompat.widget.g1_2;

import com.tellaren.shaksapp.MainActivity;
import com.google.firebase.remoteconfig.internal.c_2;
import com.dordavel.channel.plugin.android.ChannelIO;
import com.dordavel.channel.plugin.android.activity.chat.ChatPresenter;
import com.dordavel.channel.plugin.android.activity.chat.model.ProfileBotMessageItem;
import com.dordavel.channel.plugin.android.activity.download.DownloadActivity;
import com.dordavel.channel.plugin.android.network.ApiCaller;
import com.dordavel.channel.plugin.android.network.RetrofitException;
import com.dordavel.channel.plugin.android.open.callback.BootCallback;
import com.dordavel.channel.plugin.android.open.enumerate.BootStatus;
import com.dordavel.channel.plugin.android.open.model.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import accounts.User2;
import auth.AuthUser;
import checks.Intrinsics;
import client.ListenerRegistry;
import collection.ImmutableMap;
import common.Assertions;
import common.Logger2;
import continuations.FetchContinuation;
import execution.QueuedRunnable;
import functions.Function;
import global.AppContext;
import handlers.UserChangeRunnable;
import local.LocalDocuments;
import local.LocalStore;
import local.WriteResult;
import model.Document;
import model.DocumentKey;
import model.MutableDocument;
import model.ObjectValue;
import model.SnapshotVersion;
import mutation.FieldTransform;
import mutation.Mutation;
import mutation.MutationBatch;
import mutation.PatchMutation;
import mutation.Precondition;
import remoteconfig.ConfigClientException;
import remoteconfig.ConfigException;
import tasks.Continuation;
import tasks.Task;
import tasks.TaskCompletion;
import tasks.TaskResultFactory;
import time.Timestamp;
import util.Supplier;
import util.WorkQueue;
import values.Value;

/**
 * Holds four captured values; each constructor prepares the instance for one of the implemented callbacks.
 */
public final class CallbackAdapter implements Supplier, Continuation, ApiCaller.ErrorFunction, Function {
    /**
     * What each field holds depends on the constructor, and only the callback that matches that
     * constructor casts the fields correctly.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Only the first result completes the first-user task. Every later result is wrapped as a user
     * change and put on the work queue instead.
     */
    public void onFirstResult(Object object) {
        ListenerRegistry registry = (ListenerRegistry) this.first;
        AtomicBoolean firstUser = (AtomicBoolean) this.second;
        TaskCompletion firstUserTask = (TaskCompletion) this.third;
        WorkQueue queue = (WorkQueue) this.fourth;
        AuthUser authUser = (AuthUser) object;
        Objects.requireNonNull(registry);
        // compareAndSet flips the flag from false to true atomically, so exactly one caller takes
        // this branch even when results arrive at the same time.
        if (firstUser.compareAndSet(false, true)) {
            Assertions.check(!firstUserTask.task.isComplete(), "Already fulfilled first user task");
            firstUserTask.task.setResult(authUser);
        } else {
            UserChangeRunnable changeRunnable = new UserChangeRunnable(registry, authUser);
            queue.enqueue(new QueuedRunnable(changeRunnable));
        }
    }

    @Override
    public Object get() {
        LocalStore localStore = (LocalStore) this.first;
        Set keys = (Set) this.second;
        List mutations = (List) this.third;
        Timestamp timestamp = (Timestamp) this.fourth;
        LocalDocuments localDocuments = localStore.localDocuments;
        // Loads every requested key and overlays local changes. The key set must cover each
        // mutation's key, because each document is read from this map without a null check.
        ImmutableMap<DocumentKey, Document> documents = localDocuments.getDocuments(localDocuments.remoteDocuments.getAll(keys));
        ArrayList<Mutation> baseMutations = new ArrayList<>();
        for (Mutation mutation : (List<Mutation>) mutations) {
            Document document = documents.get(mutation.key);
            ObjectValue baseValue = null;
            // For each field transform that yields a base value from the current field, that value
            // is set at the transform's path in one object per mutation.
            for (FieldTransform transform : mutation.fieldTransforms) {
                Value currentValue = document.getField(transform.fieldPath);
                Value computedValue = transform.operation.computeBaseValue(currentValue);
                if (computedValue != null) {
                    if (baseValue == null) {
                        baseValue = new ObjectValue();
                    }
                    baseValue.set(transform.fieldPath, computedValue);
                }
            }
            // A base patch is added only if some transform produced a value. It is masked to those
            // fields and requires the document to exist. For example, two transforms with one null
            // result give a patch with one field.
            if (baseValue != null) {
                baseMutations.add(new PatchMutation(mutation.key, baseValue, baseValue.extractFieldMask(baseValue.toValue().getMapValue()), Precondition.exists(true)));
            }
        }
        // Both the base patches and the original mutations are stored together in one new batch,
        // which assigns the batch id.
        MutationBatch batch = localStore.mutationQueue.addMutationBatch(timestamp, baseMutations, mutations);
        for (DocumentKey key : (HashSet<DocumentKey>) (HashSet) batch.getKeys()) {
            MutableDocument document = (MutableDocument) documents.get(key);
            // Each touched document has the batch applied. Any document that is no longer valid
            // becomes a no-document at version NONE.
            batch.applyTo(document);
            if (!document.isValidDocument()) {
                document.convertToNoDocument(SnapshotVersion.NONE);
            }
        }
        return new WriteResult(batch.batchId, documents);
    }

    @Override
    public Object then(Task task) {
        c_2 fetchHandler = (c_2) this.first;
        Task installationIdTask = (Task) this.second;
        Task installationTokenTask = (Task) this.third;
        Date date = (Date) this.fourth;
        Objects.requireNonNull(fetchHandler);
        ConfigClientException exception;
        if (!installationIdTask.isSuccessful()) {
            exception = new ConfigClientException("Firebase Installations failed to get installation ID for fetch.", installationIdTask.getException());
        } else {
            if (installationTokenTask.isSuccessful()) {
                String id = (String) installationIdTask.getResult();
                String token = ((com.google.firebase.installations.b_2) installationTokenTask.getResult()).a();
                try {
                    c_2.a_2 response = fetchHandler.a(id, token, date);
                    int status = response.a;
                    // A response with a nonzero status is returned as is. A zero status goes
                    // through one more asynchronous step before the fetch result is produced.
                    if (status != 0) {
                        return TaskResultFactory.forResult(response);
                    }
                    return fetchHandler.e_4.c(response.b).onSuccessTask(fetchHandler.c, new FetchContinuation(response));
                } catch (ConfigException fetchException) {
                    return TaskResultFactory.forException(fetchException);
                }
            }
            exception = new ConfigClientException("Firebase Installations failed to get installation auth token for fetch.", installationTokenTask.getException());
        }
        return TaskResultFactory.forException(exception);
    }

    public CallbackAdapter(c_2 fetchHandler, Task task, Task task2, Date date) {
        this.first = fetchHandler;
        this.second = task;
        this.third = task2;
        this.fourth = date;
    }

    /**
     * The string goes into second and the item into third, which is the reverse of the parameter
     * order. The error callback reads them back in that same reversed layout.
     */
    public CallbackAdapter(ChatPresenter chatPresenter, ProfileBotMessageItem profileBotMessageItem, String str, Object obj) {
        this.first = chatPresenter;
        this.second = str;
        this.third = profileBotMessageItem;
        this.fourth = obj;
    }

    public CallbackAdapter(DownloadActivity downloadActivity, String str, String str2, String str3) {
        this.first = downloadActivity;
        this.second = str;
        this.third = str2;
        this.fourth = str3;
    }

    public CallbackAdapter(ListenerRegistry listenerRegistry, AtomicBoolean atomicBoolean, TaskCompletion taskCompletion, WorkQueue workQueue) {
        this.first = listenerRegistry;
        this.second = atomicBoolean;
        this.third = taskCompletion;
        this.fourth = workQueue;
    }

    public CallbackAdapter(LocalStore localStore, Set set, List list, Timestamp timestamp) {
        this.first = localStore;
        this.second = set;
        this.third = list;
        this.fourth = timestamp;
    }

    @Override
    public void call(Object object) {
        // The incoming object is cast to Boolean and passed to the download handler together with
        // the three captured strings.
        DownloadActivity.w((DownloadActivity) this.first, (String) this.second, (String) this.third, (String) this.fourth, (Boolean) object);
    }

    @Override
    public void call(RetrofitException retrofitException) {
        // The request error is passed to the chat handler along with the captured item, the string
        // and the extra object.
        ChatPresenter.y((ChatPresenter) this.first, (ProfileBotMessageItem) this.third, (String) this.second, this.fourth, retrofitException);
    }
}
