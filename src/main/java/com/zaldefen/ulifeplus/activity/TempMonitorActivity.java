package com.zaldefen.ulifeplus.activity;

/**
 * The temperature alarm screen of one camera (extra_p2p_uid).
 */
public class TempMonitorActivity extends TempMonitorActivityBase {
}
