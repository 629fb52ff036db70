package com.zaldefen.ulifeplus.activity.um;

public class ResetPasswordActivity extends ResetPasswordActivityBase {
}
