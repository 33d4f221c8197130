package com.belmebex.herbuy101.activity;

/**
 * 关于（版本）页面，即InRegardToActivity
 */
public class VersionActivity extends InRegardToActivity {
}
