package com.zaldefen.ulifeplus.activity;

/**
 * The QR scanner screen of the add-device steps.
 */
public class CaptureActivity extends CaptureActivityBase {
}
