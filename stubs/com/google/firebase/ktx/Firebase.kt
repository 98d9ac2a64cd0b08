// Stand-in for firebase-common-ktx's com.google.firebase.ktx.Firebase: the object that the ktx
// extension properties (Firebase.crashlytics, Firebase.analytics, Firebase.auth, ...) hang on.
package com.google.firebase.ktx

import com.google.firebase.FirebaseApp

object Firebase

/** The default app, as in firebase-common-ktx. */
val Firebase.app: FirebaseApp
    get() = FirebaseApp.getInstance()
