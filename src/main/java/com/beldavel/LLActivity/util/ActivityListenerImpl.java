/*
 * Base listener whose onResume does nothing; subclasses override it to react when LLActivity
 * resumes.
 */
package com.beldavel.LLActivity.util;

public class ActivityListenerImpl {
    public void onResume() {
    }
}
