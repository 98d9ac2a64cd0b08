/*
 * Commits a transaction once the task this listener watches has finished. On success, a recorded
 * write error becomes a failed task at once. Otherwise, every key that was read but not written
 * gets a verify mutation, the transaction is marked committed, and all mutations are encoded into
 * one CommitRequest. That request is sent as a unary call over the datastore's channel, and the
 * response is parsed on the datastore worker queue. Either outcome goes to a SignInResultListener
 * on the runner's queue, along with the watched task. A failed task goes straight to
 * runner.handleFailure.
 */
package app.listeners;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import app.adapters.DispatchFunction;
import async.ResultListener;
import async.Task;
import async.TaskCompletion;
import async.TaskResultFactory;
import core.Transaction;
import core.TransactionRunner;
import firestoreproto.CommitRequest;
import firestoreproto.CommitResponse;
import firestoreproto.FirestoreGrpc;
import firestoreproto.Write;
import firmware.CommitResponseParser;
import model.Document;
import mutation.Mutation;
import mutation.VerifyMutation;
import protolite.ExtensionRegistry;
import protolite.MessageLite;
import remote.ChannelCallListener;
import remote.Datastore;
import remote.FirestoreChannel;
import rpc.GamepadConnectTask;
import rpcproto.ProtoLiteUtils;
import util.ExecutorHolder;

public final class PendingActionListener implements ResultListener {
    public final int kind;
    public final Object owner;
    public final Object payload;

    public PendingActionListener(TransactionRunner owner, Transaction state) {
        this.kind = 3;
        this.owner = owner;
        this.payload = state;
    }

    @Override
    public final void onComplete(Task task) {
        switch (kind) {
            default:
                TransactionRunner runner = (TransactionRunner) owner;
                Transaction transaction = (Transaction) payload;
                Objects.requireNonNull(runner);
                if (task.isSuccessful()) {
                    transaction.checkNotCommitted();
                    com.google.firebase.firestore.c_2 writeError = transaction.lastWriteError;
                    Task commitTask;
                    if (writeError != null) {
                        commitTask = TaskResultFactory.forException(writeError);
                    } else {
                        // Starts from every read-version key, then removes each written key,
                        // leaving reads that still need a version check. Example: reads of A and B
                        // and a write to A leave only B, so only B gets a VerifyMutation.
                        HashSet hashSet = new HashSet(transaction.readVersions.keySet());
                        for (Mutation written : transaction.mutations) {
                            hashSet.remove(written.key);
                        }
                        Iterator it = hashSet.iterator();
                        while (it.hasNext()) {
                            Document document = (Document) it.next();
                            transaction.mutations.add(new VerifyMutation(document, transaction.precondition(document)));
                        }
                        // Set before the request is built or sent, so the transaction stays marked
                        // committed even if encoding or the call fails later.
                        transaction.committed = true;
                        Datastore datastore = transaction.datastore;
                        List<Mutation> list = transaction.mutations;
                        Objects.requireNonNull(datastore);
                        MessageLite.Builder builder = CommitRequest.newBuilder();
                        String databaseName = datastore.serializer.databaseName;
                        // copyOnWrite runs before each direct change to builder.instance, so that
                        // edit lands on the builder's own message copy.
                        builder.copyOnWrite();
                        CommitRequest.setDatabase((CommitRequest) builder.instance, databaseName);
                        for (Mutation mutation : list) {
                            Write encodedMutation2 = datastore.serializer.encodeMutation(mutation);
                            builder.copyOnWrite();
                            CommitRequest.addWrites((CommitRequest) builder.instance, encodedMutation2);
                        }
                        final FirestoreChannel channel = datastore.channel;
                        GamepadConnectTask<CommitRequest, CommitResponse> methodDescriptor2 = FirestoreGrpc.commitMethod;
                        // Double-checked lazy creation of the Commit method descriptor. The
                        // unlocked read covers the usual case, and the second read under the class
                        // lock keeps two threads from each building and publishing one.
                        if (methodDescriptor2 == null) {
                            synchronized (FirestoreGrpc.class) {
                                methodDescriptor2 = FirestoreGrpc.commitMethod;
                                if (methodDescriptor2 == null) {
                                    GamepadConnectTask.MethodType call = GamepadConnectTask.MethodType.UNARY;
                                    GamepadConnectTask.Builder methodBuilder = GamepadConnectTask.newBuilder();
                                    methodBuilder.type = call;
                                    methodBuilder.fullMethodName = GamepadConnectTask.generateFullMethodName("google.firestore.v1.Firestore", "Commit");
                                    methodBuilder.sampledToLocalTracing = true;
                                    CommitRequest requestBody = CommitRequest.getDefaultInstance();
                                    ExtensionRegistry registry = ProtoLiteUtils.extensionRegistry;
                                    methodBuilder.requestMarshaller = new ProtoLiteUtils.MessageMarshaller(requestBody);
                                    CommitResponse requestBody2 = CommitResponse.getDefaultInstance();
                                    methodBuilder.responseMarshaller = new ProtoLiteUtils.MessageMarshaller(requestBody2);
                                    methodDescriptor2 = methodBuilder.build();
                                    FirestoreGrpc.commitMethod = methodDescriptor2;
                                }
                            }
                        }
                        GamepadConnectTask<CommitRequest, CommitResponse> methodDescriptor = methodDescriptor2;
                        CommitRequest requestContent = (CommitRequest) builder.build();
                        Objects.requireNonNull(channel);
                        TaskCompletion completion = new TaskCompletion();
                        // The client call is obtained asynchronously. The ChannelCallListener
                        // receives the encoded request and the completion, whose task the chain on
                        // the next line continues from.
                        channel.callProvider.createClientCall(methodDescriptor).addOnCompleteListener(channel.asyncQueue.executor, new ChannelCallListener(channel, completion, requestContent, 1));
                        commitTask = completion.task.continueWith(datastore.workerQueue.executor, new CommitResponseParser(datastore)).continueWithTask(ExecutorHolder.directExecutor, DispatchFunction.DISPATCH_2);
                    }
                    // Both branches end here, so a write error and a commit response reach the
                    // runner in the same way, on its async queue.
                    commitTask.addOnCompleteListener(runner.asyncQueue.executor, new SignInResultListener(runner, task));
                } else {
                    runner.handleFailure(task);
                }
                return;
        }
    }

}
