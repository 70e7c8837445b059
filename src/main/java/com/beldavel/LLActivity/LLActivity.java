/*
 * Activity that keeps the most recently created instance in a static field, where other code can
 * look it up, and passes each onResume on to the listeners added with AddHandler. The listener
 * list is static, so handlers added through one instance are also called when any later instance
 * resumes.
 */
package com.beldavel.LLActivity;

import android.app.Activity;
import android.os.Bundle;

import com.beldavel.LLActivity.util.ActivityListenerImpl;

import java.util.ArrayList;
import java.util.List;

public class LLActivity extends Activity {

    private static LLActivity selfInstance;
    private static final List<ActivityListenerImpl> handlers = new ArrayList<>();

    public static LLActivity getSelfInstance() {
        return selfInstance;
    }

    public void AddHandler(ActivityListenerImpl handler) {
        handlers.add(handler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each onCreate overwrites this, so the newest activity wins; getSelfInstance returns null
        // until the first onCreate.
        selfInstance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Iterating over a copy lets a handler add another handler during onResume without a
        // ConcurrentModificationException; one added this way runs only on the next resume.
        for (ActivityListenerImpl handler : new ArrayList<>(handlers)) {
            handler.onResume();
        }
    }
}
