package com.solvenor.billing

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A MutableLiveData that hands each value to its observers once; a value set before anyone
 * observes is delivered to the first observer and then consumed.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {
    /**
     * One flag for all observers, so when there are several, only the first to run receives each
     * value.
     */
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, Observer { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    override fun setValue(t: T?) {
        // Set first because super.setValue dispatches to active observers before returning.
        pending.set(true)
        super.setValue(t)
    }

    /**
     * Posts an empty event; safe from any thread.
     */
    fun backgroundCall() {
        postValue(null)
    }
}
