// Stand-in for the Remote Config component Firebase Performance reads its settings from
// (remoteconfig.RemoteConfigSource, not on Maven Central). Performance monitoring is not rebuilt
// here.
package remoteconfig;

public class RemoteConfigSource {
}
