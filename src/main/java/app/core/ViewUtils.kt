/*
 * Adds a throttled click listener to View and a short-toast helper to Context.
 */
package app.core

import android.content.Context
import android.view.View
import android.widget.Toast
import java.util.concurrent.TimeUnit

/**
 * Clicks pass a one-second throttle, then callback runs on AppSchedulers.main().
 */
fun View.onClickDebounced(callback: () -> Unit): Disposable = ViewEvents.clicks(this)
    .throttle(1L, TimeUnit.SECONDS)
    .observeOn(AppSchedulers.main())
    .subscribe({ callback() })

fun Context.showToast(resId: Int): Toast {
    val toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT)
    toast.show()
    return toast
}
