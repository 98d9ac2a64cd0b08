/*
 * Defines a protobuf-lite message that carries a document string, an optional read timestamp and a
 * list of integer target ids. A static initializer creates and registers one shared default
 * instance. The builder, the parser and the dispatch method all reuse that instance. The runtime
 * calls dynamicMethod to get the field layout, new instances, builders and a lazily built parser.
 * The getters read the fields, and the timestamp falls back to its default when it is unset.
 */
package app.values;

import protobuf.GeneratedMessageLite;
import protobuf.IntArrayList;
import protobuf.Internal;
import protobuf.MessageLiteOrBuilder;
import protobuf.Parser;
import protobuf.RawMessageInfo;
import protobuf.Timestamp;

import java.util.List;

public final class DocumentRemoval extends GeneratedMessageLite<DocumentRemoval, DocumentRemoval.Builder> implements MessageLiteOrBuilder {
    public static final int DOCUMENT_FIELD_NUMBER = 1;
    /**
     * Created once in the static block and shared: getDefaultInstance returns it, and the Builder
     * uses it as its starting prototype.
     */
    private static final DocumentRemoval DEFAULT_INSTANCE;
    public static final int READ_TIME_FIELD_NUMBER = 4;
    public static final int REMOVED_TARGET_IDS_FIELD_NUMBER = 6;
    /**
     * Volatile so that the double-checked creation in dynamicMethod publishes a fully built parser
     * to other threads.
     */
    private static volatile Parser<DocumentRemoval> PARSER;
    /**
     * Stays null until set; getReadTime hides this from callers.
     */
    private Timestamp readTime_;
    private int removedTargetIdsMemoizedSerializedSize = -1;
    private String document_ = "";
    /**
     * Starts as the shared empty list, so a fresh message reports an empty list rather than null.
     */
    private Internal.IntList removedTargetIds_ = IntArrayList.EMPTY_LIST;

    public static final class Builder extends GeneratedMessageLite.Builder<DocumentRemoval, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DocumentRemoval.DEFAULT_INSTANCE);
        }
    }

    static {
        DocumentRemoval defaultInstance = new DocumentRemoval();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(DocumentRemoval.class, defaultInstance);
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        // Dispatch on the ordinal of the requested operation
        switch (methodToInvoke.ordinal()) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                // The runtime maps these member names, in this order, onto the message's fields.
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"document_", "readTime_", "removedTargetIds_"});
            case 3:
                return new DocumentRemoval();
            case 4:
                return new Builder();
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked locking reads once without the lock, then rechecks inside it so
                // that only one parser is ever stored.
                Parser<DocumentRemoval> parser = PARSER;
                if (parser == null) {
                    synchronized (DocumentRemoval.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static DocumentRemoval getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public String getDocument() {
        return this.document_;
    }

    public Timestamp getReadTime() {
        Timestamp timestamp = this.readTime_;
        // A message built without a read time returns Timestamp's default instance here instead of
        // null.
        return timestamp == null ? Timestamp.getDefaultInstance() : timestamp;
    }

    public List<Integer> getRemovedTargetIdsList() {
        // Returns the internal list itself, not a copy.
        return this.removedTargetIds_;
    }
}
