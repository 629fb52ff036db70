package com.zaldefen.ulifeplus.activity.um;

public class SignUpActivity extends SignUpActivityBase {
}
