/*
 * Loads one place photo bitmap from the repository and exposes its progress as loading, success or
 * error states in a LiveData. The fetch subscribes on the io scheduler, delivers results on the
 * main thread, and its subscription goes to addDisposable.
 */
package app.core

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.libraries.places.api.model.PhotoMetadata
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PlacePhotoViewModel(val repository: PlacePhotoRepository) : BaseViewModel() {

    val placePhotoLiveData = MutableLiveData<PlacePhotoState>()

    fun getPlacePhoto(photoMetadata: PhotoMetadata): LiveData<PlacePhotoState> {
        // A non-null value means a load has already started or finished, so nothing is fetched
        // again and the photoMetadata passed on later calls is ignored.
        if (placePhotoLiveData.value != null) {
            return placePhotoLiveData
        } else {
            repository
                    .getPlacePhoto(photoMetadata)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { placePhotoLiveData.value = PlacePhotoState.loading() }
                    .subscribe(
                            { result: Bitmap -> placePhotoLiveData.value = PlacePhotoState.success(result) },
                            { placePhotoLiveData.value = PlacePhotoState.error(it) }
                    )
                    .addDisposable()
            return placePhotoLiveData
        }
    }
}
