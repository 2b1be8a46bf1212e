/*
 * Shows a single BackgroundView as the whole content of the activity once it is created.
 */
package com.example.unitv.activities

import android.app.Activity
import android.os.Bundle

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(BackgroundView(this))
    }
}
