package app.core

import android.view.View
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.R

/**
 * Manually set the [ViewModelStoreOwner] for the [View]; a null [owner] clears it.
 */
fun View.setViewModelStoreOwner(owner: ViewModelStoreOwner?) {
    // Uses the lifecycle library's own tag key, so its view-tree lookup finds this owner.
    setTag(R.id.view_tree_view_model_store_owner, owner)
}
