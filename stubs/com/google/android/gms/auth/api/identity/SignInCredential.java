// Stand-in for play-services-auth's One Tap SignInCredential: the chosen account's id, name,
// and its Google ID token or saved password.
package com.google.android.gms.auth.api.identity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels its four strings raw in field order, not in the library's SafeParcelable layout, so it
 * reads back only parcels this class wrote.
 */
public final class SignInCredential implements Parcelable {
    private final String id;
    private final String displayName;
    private final String googleIdToken;
    private final String password;

    public SignInCredential(String id, String displayName, String googleIdToken, String password) {
        this.id = id;
        this.displayName = displayName;
        this.googleIdToken = googleIdToken;
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGoogleIdToken() {
        return googleIdToken;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(displayName);
        out.writeString(googleIdToken);
        out.writeString(password);
    }

    public static final Creator<SignInCredential> CREATOR = new Creator<SignInCredential>() {
        @Override
        public SignInCredential createFromParcel(Parcel in) {
            return new SignInCredential(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public SignInCredential[] newArray(int size) {
            return new SignInCredential[size];
        }
    };
}
