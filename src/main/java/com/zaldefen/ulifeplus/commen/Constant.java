package com.zaldefen.ulifeplus.commen;

public class Constant {
    /** The page a started activity opens on (intent extra "extra_page"). */
    public enum START_ACTIVITY_PAGE {
        LOGIN
    }
}
