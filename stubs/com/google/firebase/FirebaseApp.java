// Stand-in for com.google.firebase.FirebaseApp (firebase-common, not on Maven Central): only the
// type that Firebase Performance's Dagger component provides.
package com.google.firebase;

public class FirebaseApp {
}
