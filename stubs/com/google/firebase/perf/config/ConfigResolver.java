// Stand-in for com.google.firebase.perf.config.ConfigResolver (firebase-perf internal, not on Maven
// Central): only the type its Dagger component provides.
package com.google.firebase.perf.config;

public class ConfigResolver {
}
