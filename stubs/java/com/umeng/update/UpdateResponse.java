// Stand-in for the update description of the Umeng update SDK (com.umeng.update), which no
// package registry serves. The app only passes it on, so it carries nothing.
package com.umeng.update;

public class UpdateResponse {
}
