package com.zaldefen.ulifeplus.activity.um;

public class FindPasswdActivity extends FindPasswdActivityBase {
}
