/*
 * When the Firebase instance-ID task succeeds, its token goes to the splash activity's
 * refreshFireBaseToken, which hands it to serverManager; failed tasks are dropped without any
 * report.
 */
package com.obratix.lms.app.splash

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.InstanceIdResult

internal class FirebaseTokenListener(private val activity: splash) : OnCompleteListener<InstanceIdResult> {

    override fun onComplete(task: Task<InstanceIdResult>) {
        if (!task.isSuccessful) {
            return
        }

        // Get the Instance ID token
        val token = task.result!!.token
        activity.refreshFireBaseToken(token)

    }
}
