package com.zaldefen.ulifeplus.activity;

/**
 * The player screen: live view, four-pane view, camera settings and event list of one camera.
 */
public class PlayerActivity extends PlayerActivityBase {
}
