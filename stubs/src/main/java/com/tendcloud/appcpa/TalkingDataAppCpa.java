package com.tendcloud.appcpa;

/**
 * Stand-in for TalkingData's ad tracking (no registry serves it): accepts every call and reports
 * nothing.
 */
public class TalkingDataAppCpa {

    public static void onCustEvent2() {
    }

    public static void onCustEvent3() {
    }

    public static void onCustEvent4() {
    }

    public static void onCustEvent5() {
    }

    public static void onCustEvent6() {
    }

    public static void onLogin(String userId) {
    }

    public static void onRegister(String userId) {
    }
}
