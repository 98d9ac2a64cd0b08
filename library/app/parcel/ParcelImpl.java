/*
 * Reads and writes values in an Android Parcel, grouped into numbered fields that each start with
 * a two-int header holding a size and a field id. On the write side, p opens a field and remembers
 * where its header sits, and a goes back to fill in the size once the field is done. On the read
 * side, i walks the headers from the start offset until it reaches the wanted id, leaving the
 * parcel positioned at that field's data. For nested objects, b makes a child instance that covers
 * only the current field.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

import t.b_2;

public class ParcelImpl extends androidx.versionedparcelable.a_2 {
    public final Parcel parcel;
    public final int acceptsMethodParams;
    public final String addOnDestroyViewListener;
    public final int appendMethodParams;
    public final SparseIntArray buildParamList = new SparseIntArray();
    /**
     * Id of the field being written; -1 means no field is open, so a() has nothing to close.
     */
    public int componentId = -1;
    /**
     * Read cursor: the offset of the next unread header, which begins at the start offset.
     */
    public int writeMethod = 0;
    /**
     * Id of the header the reader read last; it starts at -1 so no id matches before the first
     * scan.
     */
    public int writeReturnType = -1;

    @Override
    public void p(int fieldId) {
        // Closes the previous field first, so its size is written before a new header begins.
        a();
        this.componentId = fieldId;
        this.buildParamList.put(fieldId, parcel.dataPosition());
        // Placeholder size, which a() overwrites when the field closes.
        parcel.writeInt(0);
        parcel.writeInt(fieldId);
    }

    public ParcelImpl(Parcel parcel, int start, int end, String prefix, s.a_2<String, Method> readCache, s.a_2<String, Method> writeCache, s.a_2<String, Class> parcelCache) {
        super(readCache, writeCache, parcelCache);
        this.parcel = parcel;
        this.acceptsMethodParams = start;
        this.appendMethodParams = end;
        this.writeMethod = start;
        this.addOnDestroyViewListener = prefix;
    }

    // Writes the size of the field that is currently open into its header
    @Override
    public void a() {
        int i = this.componentId;
        if (i >= 0) {
            int j = this.buildParamList.get(i);
            int k = parcel.dataPosition();
            parcel.setDataPosition(j);
            // Size counts from the header start, so a header at 100 and a field ending at 120
            // store 20, header included; the old position is then restored so writing carries on
            // at the end.
            parcel.writeInt(k - j);
            parcel.setDataPosition(k);
        }
    }

    @Override
    public androidx.versionedparcelable.a_2 b() {
        // The child starts at the current position and ends at the reader's next header, or at
        // this object's end if no header has been read yet.
        return new ParcelImpl(parcel, parcel.dataPosition(), writeMethod == acceptsMethodParams ? appendMethodParams : writeMethod, b_2.a(new StringBuilder(), addOnDestroyViewListener, "  "), a, b, c);
    }

    @Override
    public boolean f() {
        return parcel.readInt() != 0;
    }

    @Override
    public byte[] g() {
        int length = parcel.readInt();
        // A length of -1, which r writes for a null array, reads back as null.
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        parcel.readByteArray(bytes);
        return bytes;
    }

    @Override
    public CharSequence h() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

    // Skips forward over field headers until the requested field is reached
    @Override
    public boolean i(int fieldId) {
        while (true) {
            int i = writeMethod;
            int j = appendMethodParams;
            if (i >= j) {
                if (writeReturnType != fieldId) {
                    return false;
                }
                return true;
            }
            int k = writeReturnType;
            if (k == fieldId) {
                return true;
            }
            // Ids are compared as decimal strings, so 10 sorts before 9 and the scan goes on past
            // a field 10 when 9 is wanted.
            if (String.valueOf(k).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }
            parcel.setDataPosition(writeMethod);
            int size = parcel.readInt();
            this.writeReturnType = parcel.readInt();
            // Adding the stored size lands on the next header, because the size includes the
            // header; the parcel itself stays just after this header, at the field's data.
            this.writeMethod += size;
        }
    }

    @Override
    public int j() {
        return parcel.readInt();
    }

    @Override
    public <T extends Parcelable> T l() {
        return parcel.readParcelable(ParcelImpl.class.getClassLoader());
    }

    @Override
    public String n() {
        return parcel.readString();
    }

    @Override
    public void q(boolean val) {
        parcel.writeInt(val ? 1 : 0);
    }

    @Override
    public void r(byte[] b) {
        if (b != null) {
            parcel.writeInt(b.length);
            parcel.writeByteArray(b);
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public void s(CharSequence val) {
        TextUtils.writeToParcel(val, parcel, 0);
    }

    @Override
    public void t(int val) {
        parcel.writeInt(val);
    }

    @Override
    public void u(Parcelable val) {
        parcel.writeParcelable(val, 0);
    }

    @Override
    public void v(String val) {
        parcel.writeString(val);
    }

    public ParcelImpl(Parcel p) {
        // Covers the parcel from its current position up to its data size.
        this(p, p.dataPosition(), p.dataSize(), "", new s.a_2<String, Method>(), new s.a_2<String, Method>(), new s.a_2<String, Class>());
    }
}
