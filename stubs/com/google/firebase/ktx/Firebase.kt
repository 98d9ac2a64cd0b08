// Stands in for com.google.firebase.ktx.Firebase (firebase-common-ktx), the receiver of the
// Firebase Kotlin extensions. Minimal: the Firestore stand-in's `Firebase.firestore` needs it.
package com.google.firebase.ktx

object Firebase
