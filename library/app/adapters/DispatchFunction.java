/*
 * Bundles many small callbacks into one class whose shared constant instances differ only in kind.
 * apply switches on kind to pick a mapping, ranging from simple getters to building a code point
 * stream from a string, while test, resolve, createAdapters and read ignore kind. read parses a
 * JSON object into a ThreadEntry and reports every missing required property at once, and resolve
 * turns a finished task into a new completed task that keeps only its failure.
 */
package app.adapters;

import android.util.JsonReader;

import com.dordavel.channel.plugin.android.activity.chat.dialog.ReactionsDialog;
import com.dordavel.channel.plugin.android.activity.chat.view.attachment.AttachmentsLayout;
import com.dordavel.channel.plugin.android.antlr.TextBlockParser;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.model.rest.I18n;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.Reaction;
import com.dordavel.channel.plugin.android.model.rest.TimeRange;
import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.util.ParseUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.IntBuffer;
import java.util.Objects;
import java.util.concurrent.Executor;

import codepoints.CodePointBuffer;
import codepoints.CodePointStream;

import concurrency.TaskExecutors;

import encoding.JsonEncoder;

import enums.Ordinals;

import model.ReportList;
import model.ThreadEntry;

import readers.FlagReader;

import reports.ReportJsonParser;

import storage.JsonNames;

import sync.SynchronizationException;

import tasks.Task;
import tasks.TaskResultFactory;

import transport.EventLogger;

public final class DispatchFunction implements
        EventStore.Operation,
        functions.Listener,
        media.AdapterFactory,
        functions.ValueConsumer,
        tasks.Continuation,
        mapping.Mapper, ReportJsonParser.ObjectReader {
    /**
     * Kinds 1, 2, 4, 12 and 14 have no branch of their own in apply, so all of them read an escape
     * context's text.
     */
    public static final DispatchFunction DISPATCH_0 = new DispatchFunction(0);
    public static final DispatchFunction DISPATCH_1 = new DispatchFunction(1);
    public static final DispatchFunction DISPATCH_2 = new DispatchFunction(2);
    public static final DispatchFunction DISPATCH_3 = new DispatchFunction(3);
    public static final DispatchFunction DISPATCH_4 = new DispatchFunction(4);
    public static final DispatchFunction DISPATCH_5 = new DispatchFunction(5);
    public static final DispatchFunction DISPATCH_6 = new DispatchFunction(6);
    public static final DispatchFunction DISPATCH_7 = new DispatchFunction(7);
    public static final DispatchFunction DISPATCH_8 = new DispatchFunction(8);
    public static final DispatchFunction DISPATCH_9 = new DispatchFunction(9);
    public static final DispatchFunction DISPATCH_10 = new DispatchFunction(10);
    public static final DispatchFunction DISPATCH_11 = new DispatchFunction(11);
    public static final DispatchFunction DISPATCH_12 = new DispatchFunction(12);
    public static final DispatchFunction DISPATCH_14 = new DispatchFunction(14);

    // Selects which behaviour this shared instance provides.
    public final int kind;

    public DispatchFunction(int i) {
        kind = i;
    }

    @Override
    public Object apply(Object object) {
        switch (kind) {
            case 0: {
                // This kind never returns: it always wraps the given throwable as the cause of a
                // lock-timeout SynchronizationException.
                Throwable cause = (Throwable) object;
                EventLogger logger = EventStore.LOGGER;
                throw new SynchronizationException("Timed out while trying to acquire the lock.", cause);
            }
            case 3: {
                return ReactionsDialog.mapReaction((Reaction) object);
            }
            case 5: {
                return ((Message) object).getMarketing();
            }
            case 6: {
                return ((Message) object).getState();
            }
            case 7: {
                return ((I18n) object).get();
            }
            case 8: {
                return ((TimeRange) object).getMessage();
            }
            case 9: {
                return ((User) object).getId();
            }
            case 10: {
                return ParseUtils.parseJsonElement((com.dordavel.com.google.gson.o_2) object);
            }
            case 11: {
                // Copies the string into a code point buffer, widening its storage when wider characters appear.
                String str = (String) object;
                // The builder starts sized to the string's UTF-16 length; which of its three
                // buffers is active is given by builder.type.
                CodePointBuffer.Builder builder = new CodePointBuffer.Builder(str.length(), null);
                // The string is copied into a CharBuffer and flipped so position is 0 and limit is
                // the length; remaining is therefore the number of chars to append, for example 3
                // for "ab€".
                CharBuffer chars = CharBuffer.allocate(str.length());
                chars.put(str);
                chars.flip();
                int remaining = chars.remaining();
                int mode = Ordinals.ordinal(builder.type);
                // Mode 0 works on the byte buffer, 1 on the char buffer and 2 on the int buffer;
                // whichever is active must have room for every char before copying starts.
                if (mode != 0) {
                    if (mode != 1) {
                        if (mode == 2) {
                            if (builder.intBuffer.remaining() < remaining) {
                                // Growth copies the written part across by flipping the old buffer
                                // and putting it into a new one of grownCapacity(remaining + old
                                // capacity); with capacity 10, only 2 slots free and 3 chars to
                                // add, that is grownCapacity(13).
                                IntBuffer grown = IntBuffer.allocate(CodePointBuffer.Builder.grownCapacity(remaining + builder.intBuffer.capacity()));
                                builder.intBuffer.flip();
                                builder.intBuffer = grown.put(builder.intBuffer);
                            }
                        }
                    } else if (builder.charBuffer.remaining() < remaining) {
                        CharBuffer grown = CharBuffer.allocate(CodePointBuffer.Builder.grownCapacity(remaining + builder.charBuffer.capacity()));
                        builder.charBuffer.flip();
                        builder.charBuffer = grown.put(builder.charBuffer);
                    }
                } else if (builder.byteBuffer.remaining() < remaining) {
                    ByteBuffer grown = ByteBuffer.allocate(CodePointBuffer.Builder.grownCapacity(remaining + builder.byteBuffer.capacity()));
                    builder.byteBuffer.flip();
                    builder.byteBuffer = grown.put(builder.byteBuffer);
                }
                // CharBuffer.allocate always gives an array-backed buffer, so for this input the
                // direct array copy below is taken.
                if (chars.hasArray()) {
                    int appendMode = Ordinals.ordinal(builder.type);
                    copy: {
                        // In byte mode chars are copied straight between the backing arrays while
                        // each is at most 255, so a string like "abc" stays one byte per char.
                        if (appendMode == 0) {
                            char[] source = chars.array();
                            int sourceIndex = chars.arrayOffset() + chars.position();
                            int sourceEnd = chars.arrayOffset() + chars.limit();
                            byte[] target = builder.byteBuffer.array();
                            int targetIndex = builder.byteBuffer.arrayOffset() + builder.byteBuffer.position();
                            while (sourceIndex < sourceEnd) {
                                char c = source[sourceIndex];
                                if (c <= 255) {
                                    target[targetIndex] = (byte) (c & 255);
                                    sourceIndex++;
                                    targetIndex++;
                                    continue;
                                }
                                // At the first wider char, both buffer positions are set back from
                                // the array indexes, so the bytes already written and the chars
                                // still left are counted correctly before switching storage.
                                chars.position(sourceIndex - chars.arrayOffset());
                                builder.byteBuffer.position(targetIndex - builder.byteBuffer.arrayOffset());
                                // A char that is not a high surrogate fits in 16 bits, so storage
                                // widens to chars: the bytes written so far are copied into a
                                // buffer holding at least those bytes plus the chars left, then
                                // the rest is appended. For "ab€", "a" and "b" move across and "€"
                                // is appended, in a buffer of max(3, byte capacity / 2).
                                if (!Character.isHighSurrogate(c)) {
                                    int charsLeft = chars.remaining();
                                    builder.byteBuffer.flip();
                                    CharBuffer widened = CharBuffer.allocate(Math.max(charsLeft + builder.byteBuffer.remaining(), builder.byteBuffer.capacity() / 2));
                                    while (builder.byteBuffer.hasRemaining()) {
                                        widened.put((char) (builder.byteBuffer.get() & 255));
                                    }
                                    // Type 2 marks char storage and type 3 int storage; the old
                                    // byte buffer is dropped so only the new one stays active.
                                    builder.type = 2;
                                    builder.byteBuffer = null;
                                    builder.charBuffer = widened;
                                    builder.appendChars(chars);
                                } else {
                                    // A high surrogate starts a code point above 16 bits, so
                                    // storage widens to ints instead and the remaining chars go
                                    // through appendCodePoints.
                                    int charsLeft = chars.remaining();
                                    builder.byteBuffer.flip();
                                    IntBuffer widened = IntBuffer.allocate(Math.max(charsLeft + builder.byteBuffer.remaining(), builder.byteBuffer.capacity() / 4));
                                    while (builder.byteBuffer.hasRemaining()) {
                                        widened.put(builder.byteBuffer.get() & 255);
                                    }
                                    builder.type = 3;
                                    builder.byteBuffer = null;
                                    builder.intBuffer = widened;
                                    builder.appendCodePoints(chars);
                                }
                                // Leaving the block skips the position write-back below, which the
                                // widening path has already done.
                                break copy;
                            }
                            // Reached only when every char fit in a byte; the advanced array
                            // indexes are written back as buffer positions.
                            chars.position(sourceIndex - chars.arrayOffset());
                            builder.byteBuffer.position(targetIndex - builder.byteBuffer.arrayOffset());
                        } else if (appendMode == 1) {
                            builder.appendChars(chars);
                        } else if (appendMode == 2) {
                            builder.appendCodePoints(chars);
                        }
                    }
                    // The type is read again because widening may have changed it since mode was
                    // computed; the active buffer is flipped so it can be read from its start.
                    int flipMode = Ordinals.ordinal(builder.type);
                    if (flipMode == 0) {
                        builder.byteBuffer.flip();
                    } else if (flipMode == 1) {
                        builder.charBuffer.flip();
                    } else if (flipMode == 2) {
                        builder.intBuffer.flip();
                    }
                    int type = builder.type;
                    ByteBuffer bytes = builder.byteBuffer;
                    CharBuffer charData = builder.charBuffer;
                    IntBuffer ints = builder.intBuffer;
                    CodePointBuffer buffer = new CodePointBuffer(type, bytes, charData, ints, null);
                    // The stream class matches the final storage, and each stream gets the name
                    // "<unknown>" and the backing array with the buffer's position, remaining
                    // count and array offset.
                    int streamMode = Ordinals.ordinal(type);
                    if (streamMode == 0) {
                        return new CodePointStream.Bytes(buffer.position(), buffer.remaining(), "<unknown>", bytes.array(), buffer.arrayOffset(), null);
                    }
                    if (streamMode == 1) {
                        return new CodePointStream.Chars(buffer.position(), buffer.remaining(), "<unknown>", charData.array(), buffer.arrayOffset(), null);
                    }
                    if (streamMode == 2) {
                        return new CodePointStream.Ints(buffer.position(), buffer.remaining(), "<unknown>", ints.array(), buffer.arrayOffset(), null);
                    }
                    throw new UnsupportedOperationException("Not reached");
                }
                throw new UnsupportedOperationException("TODO");
            }
            default: {
                return ((TextBlockParser.EscapeContext) object).getText();
            }
        }
    }

    @Override
    public boolean test(Object object) {
        // Decides per File whether it passes; kind is ignored.
        return AttachmentsLayout.filterFile((File) object);
    }

    @Override
    public Object resolve(Task task) {
        Executor executor = TaskExecutors.EXECUTOR;
        // Keeps only the outcome: success becomes a completed task with a null result, failure
        // becomes a failed task carrying the original exception.
        return task.isSuccessful() ? TaskResultFactory.forResult(null) : TaskResultFactory.forException(task.getException());
    }

    @Override
    public media.Adapter[] createAdapters() {
        // Every kind gets a single FlagReader(0).
        return new media.Adapter[]{new FlagReader(0)};
    }

    @Override
    public Object read(JsonReader jsonReader) throws IOException {
        JsonEncoder typeAdapter = ReportJsonParser.ENCODER;
        jsonReader.beginObject();
        Integer importance = null;
        ReportList frames = null;
        String name = null;
        while (jsonReader.hasNext()) {
            // Unknown keys are skipped; frames are read as an array through ROLE_PREDICATE_Y, and
            // importance must be a JSON int.
            switch (JsonNames.nextName(jsonReader)) {
                case "frames":
                    frames = ReportJsonParser.readArray(jsonReader, PredicateDispatcher.ROLE_PREDICATE_Y);
                    break;
                case "name":
                    name = jsonReader.nextString();
                    Objects.requireNonNull(name, "Null name");
                    break;
                case "importance":
                    importance = jsonReader.nextInt();
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        // Names missing properties in the order name, importance, frames, so a body with only a
        // name fails with "Missing required properties: importance frames".
        String missing = name == null ? " name" : "";
        if (importance == null) {
            missing = missing + " importance";
        }
        if (frames == null) {
            missing = missing + " frames";
        }
        if (missing.isEmpty()) {
            return new ThreadEntry(name, importance, frames, null);
        }
        StringBuilder sb = new StringBuilder("Missing required properties:");
        sb.append(missing);
        throw new IllegalStateException(sb.toString());
    }
}
