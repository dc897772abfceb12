// Stands in for the Facebook SDK's CallbackManager: hands each FacebookActivity answer to the callback registered for its request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    public interface Answer<T> {
        T make();
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, Runnable[]> mCallbacks = new HashMap<>();

    /** On RESULT_OK the callback gets what answer makes, on any other result onCancel. */
    public <T> void register(int requestCode, FacebookCallback<T> callback, Answer<T> answer) {
        mCallbacks.put(requestCode, new Runnable[]{() -> callback.onSuccess(answer.make()), callback::onCancel});
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Runnable[] callback = mCallbacks.get(requestCode);
        if (callback != null) {
            callback[resultCode == Activity.RESULT_OK ? 0 : 1].run();
        }
        return callback != null;
    }
}
