// Stand-in for zg.DeviceInfo of the HamiApps ad SDK (not published): the product id sent with each
// ad request. No HamiApps product id exists here, so it is empty.
package zg;

public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static String getPid() {
        return "";
    }
}
