// Stand-in for firebase-config's com.google.firebase.remoteconfig.FirebaseRemoteConfigValue:
// one value as read by getValue / the ktx get operator.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();
}
