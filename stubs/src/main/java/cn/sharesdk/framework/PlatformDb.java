package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's PlatformDb (no registry serves ShareSDK): the signed-in user of a
 * platform; no one signs in here, so there is none.
 */
public class PlatformDb {

    public String getUserId() {
        return null;
    }

    public String getUserName() {
        return null;
    }
}
