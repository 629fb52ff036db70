package com.zaldefen.ulifeplus.activity.um;

public class LoginActivity extends LoginActivityBase {
}
