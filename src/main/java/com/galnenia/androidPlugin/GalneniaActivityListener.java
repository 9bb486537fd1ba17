/*
 * Declares one callback that receives an activity result's request code, result code and intent.
 */
package com.galnenia.androidPlugin;

import android.content.Intent;

public interface GalneniaActivityListener {
    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
