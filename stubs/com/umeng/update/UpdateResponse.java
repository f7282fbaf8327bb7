package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's update description (com.umeng.update), which no reachable
 * registry serves. No newer version is ever published here, so it carries nothing.
 */
public class UpdateResponse {
}
