package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ SDK's error (com.tencent.tauth), which no reachable registry serves.
 */
public class UiError {
}
